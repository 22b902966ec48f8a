/*
 * Posts an email address to the auth-code endpoint and returns the result field of the JSON reply
 * as a string. getParameters supplies nothing, so the email travels only in the form body.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiSendAuthCode extends HttpApiRequest<String> {
	private String mEmail;

	public HttpApiSendAuthCode(Context c, String email ) {
		super(c);
		mEmail = email;
	}

	@Override
	public String getUrl() {
		return "https://api.app.example/user/sendAuthCode.json";
	}

	@Override
	public String getMethod() { return "POST"; }

	@Override
	public HttpContent getBody() throws Exception {
		Map<String, Object> map = new HashMap<>();
		map.put("email", mEmail);
		return new UrlEncodedContent(map);
	}

	@Override
	public Map<String, String> getParameters() {
		return null;
	}

	@Override
	public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
		JSONObject root = (JSONObject)super.parseJSONRespone(response);
		// optString gives an empty string when result is missing, and a result that is not a
		// string, such as a number, comes back in its text form.
		return Response.success(root.optString("result"));
	}

	@Override
	protected void saveResponseData(Response<String> response) {
		super.saveResponseData(response);
	}
}
