/*
 * Turns push notifications on or off by posting the given flag under the key yn, and returns a
 * success that carries no value.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

/**
 * Push ON/OFF 설정 변경
 */

public class UpdatePushRequest extends JsonRequest<String> {

    private String pushYn;

    public UpdatePushRequest(Context context, String pushYn) {
        super(context);
        this.pushYn = pushYn;
    }
    @Override
    public String getUrl() {
        return "https://api.service.example/mypage/update_push_onoff.json";
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> map = new HashMap<>();
        // Whatever the caller passes, including null, is put under yn without any check.
        map.put("yn", pushYn);

        return new UrlEncodedContent(map);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // The response goes through parseJson, but nothing from it is returned; the success always
        // carries null.
        JSONObject json = (JSONObject) parseJson(response);
        return ApiResponse.success(null);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
