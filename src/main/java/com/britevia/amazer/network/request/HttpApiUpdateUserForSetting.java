/*
 * Updates a user's settings through mypage/update in one of two modes chosen at construction. In
 * grade mode the body carries only user_id and amazer_grade, and the headers become a single myid
 * entry. Otherwise each non-empty profile field from UserInfo is added, and the headers come from
 * HttpApiRequest. getBody and getHeaderParams branch on the same flag, so the body and headers
 * always match the same mode.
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

import org.json.JSONObject;

/**
 * 사용자 정보 업데이트
 */
public class HttpApiUpdateUserForSetting extends HttpApiRequest<String> {

	private UserInfo mUserInfo;
	/**
	 * False unless the four-argument constructor is called with true. It selects grade mode in
	 * both getBody and getHeaderParams.
	 */
	private boolean mIsChangeAmazerGrade;
	/**
	 * Grade value sent as amazer_grade; it is read only in grade mode.
	 */
	private String mNewAmazerGrade;

	public HttpApiUpdateUserForSetting(Context context, UserInfo userInfo) {
		super(context);
		mUserInfo = userInfo;
	}

	public HttpApiUpdateUserForSetting(Context context, UserInfo userInfo, boolean isChangeAmazerGrade, String newAmazerGrade) {
		super(context);
		mUserInfo = userInfo;
		mIsChangeAmazerGrade = isChangeAmazerGrade;
		mNewAmazerGrade = newAmazerGrade;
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

		// In grade mode none of the profile fields below are sent, even if UserInfo holds them.
		if (mIsChangeAmazerGrade) {
			//등급
			params.put("amazer_grade", mNewAmazerGrade);
			
		} else {
            //id
			if (!TextUtils.isEmpty(mUserInfo.getId())) {
				params.put("id", mUserInfo.getId());
			}
			//nicname
			if (!TextUtils.isEmpty(mUserInfo.getNickname())) {
				params.put("nickname", mUserInfo.getNickname());
			}
            //하고 싶은 말
			if (!TextUtils.isEmpty(mUserInfo.getDescription())) {
				params.put("description", mUserInfo.getDescription());
			}
            //감사메세지
			if (!TextUtils.isEmpty(mUserInfo.getThankmsg())) {
				params.put("thankmsg", mUserInfo.getThankmsg());
			}
            //국가
			if (!TextUtils.isEmpty(mUserInfo.getCountry())) {
				params.put("country", mUserInfo.getCountry());
			}
			//1대1채팅
			if (!TextUtils.isEmpty(mUserInfo.getChat_yn())) {
				params.put("chat_yn", mUserInfo.getChat_yn());
			}
			//id_input_yn
			if (!TextUtils.isEmpty(mUserInfo.getId_input_yn())) {
				params.put("id_input_yn", mUserInfo.getId_input_yn());
			}
			//nick_input_yn
			if (!TextUtils.isEmpty(mUserInfo.getNick_input_yn())) {
				params.put("nick_input_yn", mUserInfo.getNick_input_yn());
			}
		}

		return new UrlEncodedContent(params);
	}

	@Override
	public Map<String, String> getHeaderParams() {


		// The map holds only myid and is not merged with super.getHeaderParams(), so headers the
		// base supplies are absent in grade mode.
		if (mIsChangeAmazerGrade) {
			Map<String, String> map = new HashMap<>();
			map.put("myid", mUserInfo.getIdx());
			return map;			
		} else {
			return super.getHeaderParams();
		}
	}

	@Override
	public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {

		// The reply is parsed but not inspected, and the success value is null.
		JSONObject jsonObject = (JSONObject) parseJSONRespone(response);
		return Response.success(null);
	}

	@Override
	protected void saveResponseData(Response<String> response) {
		super.saveResponseData(response);
	}
	
}
