/*
 * Unfollows a user by POSTing that user's index as the single form field user_idx, and returns the
 * reply JSON as text without inspecting it. The index is forwarded as given, with no check for
 * null or empty.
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

public class UnfollowRequest extends JsonRequest<String> {
    private String userIdx;

    public UnfollowRequest(Context ctx, String userIdx) {
        super(ctx);
        this.userIdx = userIdx;
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> param = new HashMap<>();
        param.put("user_idx", userIdx);
        return new UrlEncodedContent(param);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public ApiResponse<String> parseResponse(Context ctx, HttpResponse response) throws Exception {
        // The parsed body is cast to JSONObject, so if parseJson yields anything else the cast
        // throws ClassCastException.
        JSONObject json = (JSONObject) parseJson(response);
        return ApiResponse.success(json.toString());
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.battleapp.example/user/unfollow.json";
    }
}
