/*
 * Posts an email address to the sendAuthCode endpoint and returns only the reply's "result" value
 * as a string, not the whole JSON. The email is the sole body field and getParams adds nothing.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

public class SendAuthCodeRequest extends JsonRequest<String> {

    private String email;


    public SendAuthCodeRequest(Context context, String email) {
        super(context);
        this.email = email;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/user/sendAuthCode.json";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parmas = null;

        return parmas;
    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);

        // optString gives "" when "result" is missing and "null" for a JSON null. A number or
        // nested object comes back in its text form.
        String result = json.optString("result");

        return ApiResponse.success(result);
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> params = new HashMap<>();

        // Put in without an empty check, unlike LoginRequest.
        params.put("email", email);
        return new UrlEncodedContent(params);
    }
}
