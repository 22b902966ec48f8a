/*
 * Sends a user's push token to the server as a POST with a URL-encoded form body, and reports
 * success with no value. The constructor stores the token and user id. getBody later turns them
 * into form fields, so both are read only when the body is built.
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
 * 디바이스 정보 업데이트
 */
public class HttpApiUpdateDeviceInfo extends HttpApiRequest<String> {

    private String mToken, mUserIdx;

    public HttpApiUpdateDeviceInfo(Context context, String token, String userIdx) {
        super(context);
        mToken = token;
        mUserIdx = userIdx;
    }


    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/user/update_device_info.json";
    }

    /**
     * No parameter map is supplied here; all request data travels in the form body built by
     * getBody.
     */
    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Map<String, String> getHeaderParams() {
        // The platform marker "aos" is sent twice: as an "os" header here and as an "os" form
        // field in getBody.
        Map<String, String> map = new HashMap<>();
        map.put("os", "aos");
        return map;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("fcm_token", mToken);
        params.put("user_id", mUserIdx);
        params.put("os", "aos");

        return new UrlEncodedContent(params);
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // The parsed JSON is not read, and the success value is null.
        JSONObject jsonObject = (JSONObject) parseJSONRespone(response);
        return Response.success(null);
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
