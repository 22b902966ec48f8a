/*
 * Posts sign-in data to the user check endpoint and returns the whole decoded JSON reply as a
 * string. Email, password and social id are each added to the body only when non-empty, so a
 * caller can supply any subset and the rest are left out.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

public class LoginRequest extends JsonRequest<String> {

    private String email;
    private String password;
    /**
     * Sent as sns_id.
     */
    private String snsId;


    public LoginRequest(Context context, String email, String password, String snsId) {
        super(context);
        this.email = email;
        this.password = password;
        this.snsId = snsId;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/user/check.json";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parmas = null;

        return parmas;
    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);

        return ApiResponse.success(json.toString());
    }

    @Override
    public HttpContent getContent() throws Exception {
        // For example, email "a@b", an empty password and snsId "123" produce a body with email
        // and sns_id only. The password key on the wire is "passwd".
        Map<String, String> params = new HashMap<>();
        if(!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }
        if(!TextUtils.isEmpty(password)) {
            params.put("passwd", password);
        }
        if(!TextUtils.isEmpty(snsId)) {
            params.put("sns_id", snsId);
        }
        return new UrlEncodedContent(params);
    }
}
