/*
 * Loads one page of either a user's followers or the users they follow, as chosen by isFollower,
 * which changes only the endpoint picked in getUrl. user_idx, offset and limit go into a
 * form-encoded POST body. parseResponse maps each result entry to a FollowInfo and flags the ones
 * whose follow_yn is Y.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.FollowInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetFollowerList extends HttpApiRequest<ArrayList<FollowInfo>>{
    /**
     * The constructor replaces both this default and mLimit's with its own arguments.
     */
    private String offset = "0";
    private int mLimit = 5000;
    private String user_idx = "";
    private boolean isFollower = true;  // true: follower, false: following

    public HttpApiGetFollowerList(Context context, String user_idx, boolean isfollow, String offset, int limit) {
        super(context);
        this.user_idx = user_idx;
        this.isFollower = isfollow;
        this.offset = offset;
        this.mLimit = limit;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("user_idx", user_idx);
        // offset is sent as the caller's string and limit as an int; UrlEncodedContent writes each
        // value as text.
        params.put("offset", offset);
        params.put("limit", mLimit);
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = null; // 파라미터가 필요한 경우 reset
        return params;
    }

    @Override
    protected void saveResponseData(Response<ArrayList<FollowInfo>> response) {
        super.saveResponseData(response);
    }

    @Override
    public String getUrl() {
        if (isFollower)
            return "https://api.service.example/user/followers.json";
        else
            return "https://api.service.example/user/followings.json";
    }

    @Override
    public Response<ArrayList<FollowInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jo = (JSONObject) parseJSONRespone(response);
        ArrayList<FollowInfo> al = new ArrayList<>();
        JSONArray jsonArray = jo.optJSONArray("result");
        // Expects a result array in the reply; there is no empty-list fallback here.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject subJo = jsonArray.optJSONObject(i);

            FollowInfo info = new FollowInfo();
            info.setId(subJo.optString("id"));
            // The user number comes from the idx key and is read with optInt, so a missing or
            // non-numeric value gives 0.
            info.setUser_idx(subJo.optInt("idx"));
            if(!TextUtils.isEmpty(subJo.optString("profile_img")) && !"null".equals(subJo.optString("profile_img"))) {
                info.setProfileImgUrl("https://cdn.service.example/up" + subJo.optString("profile_img"));
            }
            info.setName(subJo.optString("nickname"));
            info.setCountry(subJo.optString("country"));

            // Only an exact "Y" sets the flag to 1. Any other value, including an absent key
            // (optString returns ""), leaves FollowInfo's own default untouched.
            if (subJo.optString("follow_yn").equals("Y"))
                info.setIsFallow(1);

            al.add(info);
        }

        return Response.success(al);
    }
}
