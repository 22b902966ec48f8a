/*
 * Posts paging values to the recent-users endpoint and converts each result entry into a UserInfo,
 * keeping server order. getContent builds the form body from the offset and limit given at
 * construction. parseResponse copies fields one to one, except the profile image and the thank-you
 * message, which are normalized first.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.UserInfo;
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
 * 유저목록
 */

public class RecentUsersRequest extends JsonRequest<ArrayList<UserInfo>> {

    /**
     * Paging offset; left out of the body when null or empty, so a first page can be requested
     * with either.
     */
    private String offset;

    /**
     * -1 means the limit field is left out of the body.
     */
    private int limit = -1;

    public RecentUsersRequest(Context context, String offset, int limit) {
        super(context);

        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/user/recent.json";
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> map = new HashMap<>();

        if (!TextUtils.isEmpty(offset)) {
            map.put("offset", "" + offset);
        }

        if (limit != -1) {
            map.put("limit", "" + limit);
        }

        // Form-encoded POST body; getParams supplies no query parameters.
        return new UrlEncodedContent(map);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        return null;
    }


    @Override
    public ApiResponse<ArrayList<UserInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);

        ArrayList<UserInfo> infoList = new ArrayList<UserInfo>();

        JSONArray results = json.optJSONArray("result");
        for (int i = 0; i < results.length(); i++) {
            JSONObject jo = results.optJSONObject(i);

            UserInfo user = new UserInfo();
            user.setIdx(jo.optString("idx"));
            user.setStatus(jo.optString("status"));
            user.setId(jo.optString("id"));
            user.setNickname(jo.optString("nickname"));
            user.setEmail(jo.optString("email"));
            user.setGender(jo.optString("gender"));

            String profileImg = jo.optString("profile_img");
            // An empty path or the literal text "null" leaves profile_img unset. Any other path
            // gets the CDN base prefix.
            if (!TextUtils.isEmpty(jo.optString("profile_img")) && !"null".equals(jo.optString("profile_img"))) {
                profileImg = "https://cdn.service.example/up" + jo.optString("profile_img");
                user.setProfile_img(profileImg);
            }
            user.setCover_img(jo.optString("cover_img"));
            user.setDescription(jo.optString("description"));
            user.setThankmsg(jo.optString("thankmsg"));

            // A JSON null read through optString arrives as the text "null"; it is replaced with
            // an empty string so it is never shown as text.
            if (user.getThankmsg() != null && user.getThankmsg().equals("null")) {
                user.setThankmsg("");
            }
            user.setAge(jo.optString("age"));
            user.setCountry(jo.optString("country"));
            user.setCreated(jo.optString("created"));
            user.setUpdated(jo.optString("updated"));
            user.setPasswd(jo.optString("passwd"));
            user.setType(jo.optString("type"));
            user.setSns_id(jo.optString("sns_id"));
            user.setData(jo.optString("data"));
            user.setInstagram(jo.optString("instagram"));
            user.setFacebook(jo.optString("facebook"));
            user.setResult(jo.optString("result"));
            user.setPush_yn(jo.optString("push_yn"));
            // The "following" field is read as an int, and gives 0 when it is absent or not
            // numeric.
            user.setFollow(jo.optInt("following"));
            user.setUid(jo.optString("uid"));
            user.setRole(jo.optInt("role"));

            infoList.add(user);
        }

        return ApiResponse.success(infoList);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
