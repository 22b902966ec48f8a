package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.d;
import com.google.api.client.http.e;
import com.google.api.client.http.g;
import com.google.api.client.http.k;
import com.google.api.client.http.m;
import com.google.api.client.http.q;
import com.google.api.client.http.y;

import java.io.File;

import org.json.JSONObject;

/**
 * 프로필 이미지 업데이트
 */
public class HttpApiUpdateProfileImage extends HttpApiRequest<String> {

	private String mIdx;

	private String mFilePath;

	private String mProfileInputYN;

	public HttpApiUpdateProfileImage(Context context, String userIdx, String filepath, String profile_input_yn) {
		super(context);
		mIdx = userIdx;
		mFilePath = filepath;
		mProfileInputYN = profile_input_yn;
	}

	@Override
	public String getUrl() {
		return "https://api.service.example/mypage/update_profile_img.json";
	}

	@Override
	public g getBody() throws Exception {

		// Parts go out in this order: return_type, user_id, then profile_input_yn and profile_img
		// together, only when the file exists.
		y entity = new y();

		m contentType = new m("multipart/form-data");
		contentType.a("boundary", "__END_OF_PART__");
		entity.a_6(contentType);

        //return type json
		k shotHeader = new k();
		shotHeader.a((String)null).set("content-disposition", "form-data; name=\"return_type\"");
		y.a_2 jsonField = new y.a_2(shotHeader, new d("text/plain", "json".getBytes("UTF-8")));
		entity.a(jsonField);

        //사용자 idx
		k activityHeader = new k();
		activityHeader.a((String)null).set("content-disposition", "form-data; name=\"user_id\"");
		// mIdx must be non-null, since getBytes is called on it unconditionally.
		y.a_2 activityNameField = new y.a_2(activityHeader, new d("text/plain", mIdx.getBytes("UTF-8")));
		entity.a(activityNameField);

		// A null, empty or nonexistent path drops both file-related parts silently, and the
		// request still goes out with only the first two.
		if (mFilePath != null && !TextUtils.isEmpty(mFilePath)) {
			File file = new File(mFilePath);
			if (file.exists()) {
				//profile_input_yn 여부
				k profileInputYnHeader = new k();
				profileInputYnHeader.a((String)null).set("content-disposition", "form-data; name=\"profile_input_yn\"");
				// mProfileInputYN is dereferenced only on this path, so it may be null when no
				// file is sent.
				y.a_2 profileInputYnField = new y.a_2(profileInputYnHeader, new d("text/plain", mProfileInputYN.getBytes("UTF-8")));
				entity.a(profileInputYnField);

				k fileHeader = new k();
				fileHeader.a((String)null).set("content-disposition", "form-data; name=\"profile_img\"; filename=\"" + file.getName() + "\"");
				e fileBody = new e("image/*", file);

				y.a_2 fileField = new y.a_2(fileHeader, fileBody);
				entity.a(fileField);
			}
		}

		return entity;
	}

	@Override
	public Response<String> parseResponse(Context context, q response) throws Exception {

		JSONObject jsonObject = (JSONObject) parseJSONRespone(response);
		// optString yields an empty string when wr_id is absent.
		String wrIdx = jsonObject.optString("wr_id");
		return Response.success(wrIdx);
	}
}
