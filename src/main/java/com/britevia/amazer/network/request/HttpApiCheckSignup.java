/*
 * Posts whichever of email, password and sns_id are set to the user/check endpoint, and returns
 * the JSON reply as text.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiCheckSignup extends HttpApiRequest<String> {
    private String mEmail;
    private String mPasswd;
    private String mSnsId;

    public HttpApiCheckSignup(final Context context, String email, String password, String sns_id) {
        super(context);
        mEmail=email;
        mPasswd=password;
        mSnsId=sns_id;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params=new HashMap<>();
        // Each field is checked on its own. For example, email and sns_id with an empty password
        // send only email and sns_id, and all three empty give an empty form body.
        if(!TextUtils.isEmpty(mEmail)) {
            params.put("email", mEmail);
        }
        if(!TextUtils.isEmpty(mPasswd)) {
            // The password goes out under the key passwd.
            params.put("passwd", mPasswd);
        }
        if(!TextUtils.isEmpty(mSnsId)) {
            params.put("sns_id", mSnsId);
        }
        return new UrlEncodedContent(params);
    }
    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jo = (JSONObject) parseJSONRespone(response);
        String strJo=jo.toString();
        return Response.success(strJo);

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
        return "https://api.backend.example/user/check.json";
    }
}
