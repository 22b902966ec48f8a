/*
 * Reports a share event by posting the network type and two user ids as a form body, and returns
 * the response JSON as a string. Nothing in the response is inspected.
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
 * 유저 사용기록 API
 */

public class ShareLogRequest extends JsonRequest<String> {

    private String snsType;
    private String user1Id;
    private String user2Id;

    public ShareLogRequest(Context context, String snsType, String user1Id, String user2Id) {
        super(context);

        this.snsType = snsType;
        this.user1Id = user1Id;
        this.user2Id = user2Id;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/log/share.json";
    }

    @Override
    public HttpContent getContent() throws Exception {
        // All three values are put in unconditionally, null or not.
        Map<String, String> param = new HashMap<>();
        param.put("sns", snsType);
        param.put("user1", user1Id);
        param.put("user2", user2Id);

        return new UrlEncodedContent(param);
    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);
        // Callers receive the whole response object as JSON text, not a single field.
        return ApiResponse.success(json.toString());
    }

    @Override
    public String getMethod() {
        return "POST";
    }


    @Override
    public Map<String, String> getParams() {
        return null;
    }
}
