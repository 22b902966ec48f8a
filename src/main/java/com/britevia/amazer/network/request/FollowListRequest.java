/*
 * Loads one page of a user's followers or followings, chosen by a boolean flag, and maps the
 * reply's "result" array into FollowInfo objects. The body carries user_idx, offset and limit.
 * Each entry gets its id, numeric idx, nickname and country, a CDN-prefixed profile image when one
 * is present, and a follow flag set only for "Y". getParams adds nothing.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.FollowInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowListRequest extends JsonRequest<ArrayList<FollowInfo>> {

    private boolean followers;
    private String userIdx;
    /**
     * The sole constructor overwrites both defaults, so "0" and 5000 apply only if a caller passes
     * those values, and a null offset stays null.
     */
    private String offset = "0";
    private int limit = 5000;

    public FollowListRequest(Context context, String userIdx, boolean followers, String offset, int limit) {
        super(context);
        this.userIdx = userIdx;
        this.followers = followers;
        this.offset = offset;
        this.limit = limit;
    }


    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        // true selects followers.json and false selects followings.json; every other part of the
        // request is the same.
        if(followers) {
            return "https://api.videoapp.example/user/followers.json";
        } else {
            return "https://api.videoapp.example/user/followings.json";
        }
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public ApiResponse<ArrayList<FollowInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);
        ArrayList<FollowInfo> list = new ArrayList<>();

        JSONArray result = json.optJSONArray("result");
        for(int i=0; i<result.length(); i++) {
            JSONObject each = result.optJSONObject(i);
            FollowInfo followInfo = new FollowInfo();
            followInfo.setId(each.optString("id"));
            // The reply's "idx" becomes user_idx as an int, with 0 when it is missing or not
            // numeric.
            followInfo.setUser_idx(each.optInt("idx"));
            // The image is only set when the value is non-empty and not the text "null" that
            // optString returns for a JSON null. Otherwise the URL stays unset.
            if(!TextUtils.isEmpty(each.optString("profile_img")) && !"null".equals(each.optString("profile_img"))) {
                followInfo.setProfileImgUrl("https://cdn.videoapp.example/up"+each.optString("profile_img"));
            }
            followInfo.setName(each.optString("nickname"));
            followInfo.setCountry(each.optString("country"));
            // Only the exact string "Y" calls setIsFallow(1); any other value, including "y" or a
            // missing key, leaves the field untouched.
            if(each.optString("follow_yn").equals("Y")) {
                followInfo.setIsFallow(1);
            }
            list.add(followInfo);
        }

        return ApiResponse.success(list);
    }

    @Override
    public HttpContent getContent() throws Exception {
        // The map holds Object values so the int limit can be put in directly beside the string
        // fields.
        Map<String, Object> params = new HashMap<>();
        params.put("user_idx", userIdx);
        params.put("offset", offset);
        params.put("limit", limit);

        return new UrlEncodedContent(params);
    }
}
