/*
 * Submits an email, an authCode and a new password to the changePassword endpoint as a form POST.
 * Of the JSON reply, only the result field is returned.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiChangePassword extends HttpApiRequest<String> {
    private String mEmail;
    private String mAuthCode;
    private String mPassword;

    public HttpApiChangePassword(final Context context, String email, String authCode, String password) {
        super(context);
        mEmail=email;
        mAuthCode=authCode;
        mPassword=password;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params=new HashMap<>();
        params.put("email", mEmail);
        // This key is camel case, authCode, while the other keys in these requests are plain or
        // snake case.
        params.put("authCode", mAuthCode);
        params.put("password", mPassword);
        return new UrlEncodedContent(params);
    }
    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jo = (JSONObject) parseJSONRespone(response);
        // optString returns "" when result is missing. Every other field of the reply is dropped.
        String msg=jo.optString("result");
        return Response.success(msg);

    }

    @Override
    protected void saveResponseData(Response<String> responsePacket) {
        super.saveResponseData(responsePacket);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
    @Override
    public String getUrl() {
        return "https://api.backend.example/user/changePassword.json";
    }
}
