/*
 * Posts a user's linked social account values to the same profile-update endpoint that
 * UpdateUserInfoRequest uses. It sends only user id, email and whichever of instagram and facebook
 * are non-empty. The response body is not read, and the success carries no value.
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
 * Sns 연동 정보 업데이트
 */

public class UpdateSnsLinkRequest extends JsonRequest<String> {

    private UserInfo userInfo;

    public UpdateSnsLinkRequest(Context context, UserInfo userInfo) {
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

        // Empty links are left out, so an empty value is never sent as a link.
        if (!TextUtils.isEmpty(userInfo.getInstagram())) { // instagram
            map.put("instagram", userInfo.getInstagram());
        }

        if (!TextUtils.isEmpty(userInfo.getFacebook())) { // FACEBOOK
            map.put("facebook", userInfo.getFacebook());
        }

        return new UrlEncodedContent(map);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }


    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // The response is not parsed at all; the success always carries null.
        return ApiResponse.success(null);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
