/*
 * Casts a vote on contest content by POSTing a URL-encoded form and returns the whole JSON reply
 * as a string. Constructor arguments map to form keys as follows: id becomes user_id, email
 * becomes battle_idx, and passwd becomes content_idx. coin and score are sent as decimal text.
 * When a selected user index was given, the header set is replaced by a single myid entry carrying
 * it.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 투표
 */
public class HttpApiVote extends HttpApiRequest<String> {

	private String mId;

	private String mEmail;

	private String mPasswd;

	/**
	 * Sent as the coin field. The constructor taking contestId leaves this and mScore at 0, which
	 * are then sent as "0".
	 */
	private int mCoin;

	private int mScore;

	/**
	 * When non-empty, replaces the request headers with a single myid entry holding this value; it
	 * is set only by the seven-argument constructor.
	 */
	private String mSelectUserIdx;

	private String mContestId;

	public HttpApiVote(Context context, String id, String email, String passwd, int coin, int score) {
		super(context);
		mId = id;
		mEmail = email;
		mPasswd = passwd;
		mCoin = coin;
		mScore = score;
	}

	public HttpApiVote(Context context, String id, String email, String passwd, int coin, int score, String selectUserIdx) {
		super(context);
		mId = id;
		mEmail = email;
		mPasswd = passwd;
		mCoin = coin;
		mScore = score;
		mSelectUserIdx = selectUserIdx;
	}

	public HttpApiVote(Context context, String id, String email, String passwd, String contestId) {
		super(context);
		mId = id;
		mEmail = email;
		mPasswd = passwd;
		mContestId = contestId;
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public String getUrl() {
		return "https://api.service.example/contest/amaze.json";
	}

	@Override
	public Map<String, String> getParameters() {
		return null;
	}

	@Override
	public HttpContent getBody() throws Exception {

		Map<String, String> params = new HashMap<>();

		// mapping parameters
		params.put("user_id", mId);
		// battle_idx is sent only when mEmail is non-empty; the other four keys are always put.
		if (!TextUtils.isEmpty(mEmail)) {
			params.put("battle_idx", mEmail);
		}

		params.put("content_idx", mPasswd);
		// Concatenating with "" gives decimal text; for example, coin 5 becomes "5" and -2 becomes
		// "-2".
		params.put("coin", "" + mCoin);
		params.put("score", "" + mScore);

		return new UrlEncodedContent(params);
	}
	
	
	@Override
	public Map<String, String> getHeaderParams() {
		
		// 선택한 유저가 있으면 myid를 해당 유저의 것으로 설정
		if (TextUtils.isEmpty(mSelectUserIdx)) {
			return super.getHeaderParams();
			
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("myid", mSelectUserIdx);
			return map;			
		}
	}

	@Override
	public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {

		JSONObject jsonObject = (JSONObject) parseJSONRespone(response);
		
		String score = jsonObject.optString("score");
		// The caller gets the full reply serialized back to a JSON string rather than any single
		// field.
		return Response.success(jsonObject.toString());
	}

	@Override
	protected void saveResponseData(Response<String> response) {
		super.saveResponseData(response);
	}
}
