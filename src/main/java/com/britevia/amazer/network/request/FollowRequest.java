/*
 * Posts a user_idx to the follow endpoint and returns the whole decoded JSON reply as a string. Of
 * the two constructors, only the one taking myId changes behaviour: getHeaders then replaces the
 * inherited headers with a map holding just myid. Without myId, the inherited headers are used
 * unchanged.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

public class FollowRequest extends JsonRequest<String> {

    private String userIdx;
    /**
     * Stays null when the two-argument constructor is used, which makes getHeaders fall back to
     * the parent's headers.
     */
    private String myId;


    public FollowRequest(Context context, String userIdx) {
        super(context);
        this.userIdx = userIdx;
    }

    public FollowRequest(Context context, String userIdx, String myId) {
        super(context);
        this.userIdx = userIdx;
        this.myId = myId;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/user/follow.json";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parmas = null;

        return parmas;
    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);

        return ApiResponse.success(json.toString());
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> params = new HashMap<>();
        // user_idx is the only body field; myId goes out as a header instead.
        params.put("user_idx", userIdx);
        return new UrlEncodedContent(params);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A null or empty myId defers to the parent. Otherwise a new map with only {myid=...} is
        // returned, for example {myid=abc}, so no header from super is merged in.
        if(TextUtils.isEmpty(myId))
            return super.getHeaders();
        else {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("myid", myId);
            return parmas;
        }
    }
}
