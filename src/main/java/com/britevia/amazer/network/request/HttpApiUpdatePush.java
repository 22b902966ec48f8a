/*
 * Turns the user's push notifications on or off by POSTing a single URL-encoded "yn" field, and
 * reports success with no value. The constructor takes the setting string, and getBody writes it
 * into the form unchanged.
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

/**
 * 사용자 푸시 on/off
 */
public class HttpApiUpdatePush extends HttpApiRequest<String>{

    /**
     * Value for the "yn" form field, passed through exactly as the caller gave it.
     */
    private String mYn;

    public HttpApiUpdatePush(Context context, String yn) {
        super(context);
        mYn = yn;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/mypage/update_push_onoff.json";
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<>();

        // mapping parameters
        params.put("yn", mYn);

        return new UrlEncodedContent(params);
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // The JSON reply is parsed but not inspected, and the success value is null.
        JSONObject jsonObject = (JSONObject) parseJSONRespone(response);
        return Response.success(null);
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
