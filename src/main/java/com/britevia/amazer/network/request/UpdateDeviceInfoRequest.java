/*
 * Sends the device's push token for a user by posting the token, the user id and an OS marker, and
 * returns a success that carries no value. The "aos" marker goes out twice, as a form field and as
 * a header.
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

/**
 * FCM Token을 전송
 */

public class UpdateDeviceInfoRequest extends JsonRequest<String> {

    private String userId;
    private String fcmToken;

    /**
     * The token comes first and the user id second, the reverse of the field order. Swapping them
     * at a call site would send each value under the wrong key.
     */
    public UpdateDeviceInfoRequest(Context context, String fcmToken, String userId) {

        super(context);
        this.fcmToken = fcmToken;
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/user/update_device_info.json";
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("fcm_token", fcmToken);
        map.put("user_id", userId);
        // The same OS marker also goes out in the header built by getHeaders.
        map.put("os", "aos");

        return new UrlEncodedContent(map);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("os", "aos");

        return headers;
    }


    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // The response still passes through parseJson, but its result is not used, and the success
        // carries null.
        JSONObject json = (JSONObject) parseJson(response);
        return ApiResponse.success(null);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
