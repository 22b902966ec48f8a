/*
 * Posts a keyword search for users and maps each result into a FollowInfo holding id, index,
 * nickname, country, profile image and follow flag. The endpoint comes from the caller unless
 * followOnly is set. In that case it is replaced by the fixed user-search endpoint, and
 * follow_yn=Y is added to the body. Offset and limit are strings and are sent as given.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.FollowInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 유저검색
 */

public class SearchUserRequest extends JsonRequest<ArrayList<FollowInfo>> {

    private String url;
    private String keyword;
    private String limit;
    /**
     * The "0" default is overwritten by both constructors.
     */
    private String offset = "0";
    private boolean followOnly;

    /**
     * This form leaves followOnly false, so the caller's url is used as is and no follow filter is
     * sent.
     */
    public SearchUserRequest(Context context, String url, String keyword, String offset, String limit) {
        super(context);
        this.url = url;
        this.keyword = keyword;
        this.offset = offset;
        this.limit = limit;
    }

    public SearchUserRequest(Context context, String url, String keyword, String offset, String limit, boolean followOnly) {
        super(context);
        // followOnly 일때는 전달받은 URL 대신 유저검색 URL을 사용한다.
        this.url = url;
        if (followOnly) {
            this.url = "https://api.service.example/search/user.json";
        }
        this.keyword = keyword;
        this.offset = offset;
        this.limit = limit;
        this.followOnly = followOnly;
    }

    @Override
    public String getUrl() {
            return url;
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> map = new HashMap<>();
        // keyword, offset and limit are put in unconditionally, whatever their value.
        map.put("keyword", keyword);
        map.put("offset", offset);
        map.put("limit", limit);

        if (followOnly) {
            map.put("follow_yn", "Y");
        }

        return new UrlEncodedContent(map);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public ApiResponse<ArrayList<FollowInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);

        ArrayList<FollowInfo> infoList = new ArrayList<FollowInfo>();

        JSONArray results = json.optJSONArray("result");
        for (int i = 0; i < results.length(); i++) {
            JSONObject jo = results.optJSONObject(i);

            FollowInfo item = new FollowInfo();
            item.setId(jo.optString("id"));
            // idx is read as an int, and gives 0 when it is absent or not numeric.
            item.setUser_idx(jo.optInt("idx"));

            // An empty path or the literal text "null" leaves the image URL unset; any other path
            // gets the CDN base prefix.
            if (!TextUtils.isEmpty(jo.optString("profile_img"))
                    && !"null".equals(jo.optString("profile_img"))) {
                String profileImgUrl = "https://cdn.service.example/up" + jo.optString("profile_img");
                item.setProfileImgUrl(profileImgUrl);
            }

            item.setName(jo.optString("nickname"));
            item.setCountry(jo.optString("country"));

            // Only an exact "Y" marks the user as followed with 1; any other value leaves isFallow
            // untouched.
            if (jo.optString("followed_yn").equals("Y")) {
                item.setIsFallow(1);
            }

            infoList.add(item);
        }

        return ApiResponse.success(infoList);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
