/*
 * Changes a password by POSTing email, authentication code and new password as a URL-encoded form
 * body, and returns only the reply's "result" field as a string. Nothing is sent in the query or
 * as custom headers.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordRequest extends JsonRequest<String> {
    private String email;
    private String password;
    private String authCode;

    //##########################################################################
    // constructor

    public ChangePasswordRequest(Context context, String email, String authCode, String password) {
        // Note the parameter order: authCode comes before password, while the form sends them
        // under the keys "authCode" and "password".
        super(context);
        this.email = email;
        this.authCode = authCode;
        this.password = password;
    }


    @Override
    public String getUrl() {
        return "https://api.clipapp.example/user/changePassword.json";
    }

    @Override
    public Map<String, String> getParams() {
        // Query parameters are null; the credentials go only in the POST body.
        return null;
    }
    @Override
    public HttpContent getContent() throws Exception {
        Map <String,String> params = new HashMap<>();
        params.put("email", email);
        params.put("authCode", authCode);
        params.put("password", password);
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }



    @Override
    public ApiResponse<String> parseResponse(final Context context, HttpResponse response) throws Exception {
        JSONObject jsonObject = (JSONObject)parseJson(response);

        // optString turns a missing "result" into "" and any non-string value into its text form,
        // so callers cannot tell an absent field from an empty one.
        return ApiResponse.success(jsonObject.optString("result"));
    }


}
