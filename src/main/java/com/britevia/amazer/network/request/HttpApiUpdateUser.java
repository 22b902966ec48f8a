/*
 * Sends a full user profile update as a URL-encoded POST form to mypage/update, built from the
 * UserInfo held by the request. Some keys are sent every time: user_id, email, gender, age,
 * sns_id, data, type and uid. Others are added only when non-empty: facebook and country. The
 * nickname is replaced by a random_yn flag when it is missing. The reply body is not read.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

/**
 * 사용자 정보 업데이트
 */
public class HttpApiUpdateUser extends HttpApiRequest<String> {

	private UserInfo mUserInfo;

	public HttpApiUpdateUser(Context context, UserInfo userInfo) {
		super(context);
		mUserInfo = userInfo;
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public String getUrl() {
		return "https://api.service.example/mypage/update.json";
	}

	@Override
	public Map<String, String> getParameters() {
		return null;
	}

	@Override
	public HttpContent getBody() throws Exception {

		Map<String, String> params = new HashMap<>();

		// mapping parameters
		params.put("user_id", mUserInfo.getIdx());
		params.put("email", mUserInfo.getEmail());

		// For example, a nickname of "" sends random_yn=Y and no nickname key, while "abc" sends
		// nickname=abc and no random_yn key.
		if (TextUtils.isEmpty(mUserInfo.getNickname())) {
			// 닉네임이 없으면 random_yn을 Y로 보낸다.
			params.put("random_yn", "Y");
		} else {
			params.put("nickname", mUserInfo.getNickname());
		}

		// These keys are put unconditionally, whatever the UserInfo getters return.
		params.put("gender", mUserInfo.getGender());
		params.put("age", mUserInfo.getAge());
		params.put("sns_id", mUserInfo.getSns_id());
		params.put("data", mUserInfo.getData());
		params.put("type", mUserInfo.getType());
		params.put("uid", mUserInfo.getUid());

        //facebook
		if (!TextUtils.isEmpty(mUserInfo.getFacebook())) {
			params.put("facebook", mUserInfo.getFacebook());
		}

		//국가
		if (!TextUtils.isEmpty(mUserInfo.getCountry())) {
			params.put("country", mUserInfo.getCountry());
		}

		return new UrlEncodedContent(params);
	}

	@Override
	public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {

		// Returns success with a null value without reading the reply body.
		return Response.success(null);
	}

	@Override
	protected void saveResponseData(Response<String> response) {
		super.saveResponseData(response);
	}
	
}
