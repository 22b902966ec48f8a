/*
 * Sends an invite as a POST whose path carries the user and invite indexes and whose form body
 * carries only the payload string, then hands back the whole JSON reply as text. The caller
 * supplies all three values up front, and getUrl and getContent read them later when the request
 * is built.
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

/**
 * 초대하기
 */
public class InviteRequest extends JsonRequest<String> {

    private String userIdx;
    private String inviteIdx;
    private String payload;

    public InviteRequest(Context context, String userIdx, String inviteIdx, String payload) {
        super(context);
        this.userIdx = userIdx;
        this.inviteIdx = inviteIdx;
        this.payload = payload;
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> param = new HashMap<>();
        param.put("payload", payload);
        return new UrlEncodedContent(param);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public ApiResponse<String> parseResponse(Context ctx, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);
        return ApiResponse.success(json.toString());
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        // Both indexes are put into the path as given. String.format writes a null index as the
        // text "null".
        return String.format("https://api.battleapp.example/user/%s/invite/%s", userIdx, inviteIdx);
    }
}
