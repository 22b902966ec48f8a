/*
 * Updates a user's SNS links by POSTing a URL-encoded form to the same mypage/update endpoint the
 * other user-update requests use. The form carries user_id and email, plus whichever of instagram
 * and facebook are non-empty. The reply body is not read, and success carries null.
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
 * 사용자 SNS 정보 업데이트
 */
public class HttpApiUpdateSNS extends HttpApiRequest<String> {

	private UserInfo mUserInfo;

	public HttpApiUpdateSNS(Context context, UserInfo userInfo) {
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

		// Empty or null handles are left out rather than sent blank; for example, an empty
		// instagram value sends no "instagram" key at all.
		if (!TextUtils.isEmpty(mUserInfo.getInstagram())) {
			params.put("instagram", mUserInfo.getInstagram());
		}

		if (!TextUtils.isEmpty(mUserInfo.getFacebook())) {
			params.put("facebook", mUserInfo.getFacebook());
		}

		return new UrlEncodedContent(params);
	}

	@Override
	public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {

		// Returns success with a null value without parsing or reading the reply body.
		return Response.success(null);
	}

	@Override
	protected void saveResponseData(Response<String> response) {
		super.saveResponseData(response);
	}
	
}
