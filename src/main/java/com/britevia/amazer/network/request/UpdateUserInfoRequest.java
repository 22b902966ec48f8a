/*
 * Posts the full editable profile from a UserInfo to the profile-update endpoint and returns a
 * success that carries no value. Most fields are sent unconditionally. Facebook and country go
 * only when non-empty, and an empty nickname is replaced by a random_yn flag.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

/**
 * 업데이트 유저 정보
 */

public class UpdateUserInfoRequest extends JsonRequest<String> {

    private UserInfo userInfo;

    public UpdateUserInfoRequest(Context context, UserInfo userInfo) {
        super(context);
        this.userInfo = userInfo;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/mypage/update.json";
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> map = new HashMap<>();

        // user_id takes the UserInfo idx, not its id field.
        map.put("user_id", userInfo.getIdx());
        map.put("email", userInfo.getEmail());

        // With a null or empty nickname, the body has random_yn=Y and no nickname key; otherwise
        // it has the nickname and no random_yn.
        if (TextUtils.isEmpty(userInfo.getNickname()))
            map.put("random_yn", "Y");
        else
            map.put("nickname", userInfo.getNickname());

        // These six fields are sent even when null or empty.
        map.put("gender", userInfo.getGender());
        map.put("age", userInfo.getAge());
        map.put("sns_id", userInfo.getSns_id());
        map.put("data", userInfo.getData());
        map.put("type", userInfo.getType());
        map.put("uid", userInfo.getUid());

        if (!TextUtils.isEmpty(userInfo.getFacebook())) { // FACEBOOK
            map.put("facebook", userInfo.getFacebook());
        }

        // Country is left out when empty, unlike the six fields above.
        if (!TextUtils.isEmpty(userInfo.getCountry())) {
            map.put("country", userInfo.getCountry());
        }

        return new UrlEncodedContent(map);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }


    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // The response body is not read; the success always carries null.
        return ApiResponse.success(null);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
