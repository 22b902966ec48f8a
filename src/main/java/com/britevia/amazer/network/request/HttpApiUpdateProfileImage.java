/*
 * Uploads a user's profile image as a multipart/form-data POST body and returns the "wr_id" from
 * the server's JSON reply. getBody always adds the return_type and user_id text parts. It adds
 * profile_input_yn and the image file only when the stored path names a file that exists.
 * getMethod is not overridden, so the HTTP method comes from HttpApiRequest.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.MultipartContent;

import java.io.File;

import org.json.JSONObject;

/**
 * 프로필 이미지 업데이트
 */
public class HttpApiUpdateProfileImage extends HttpApiRequest<String> {

	private String mIdx;

	/**
	 * Local image path. Null, an empty string, or a path to a missing file means no image part and
	 * no profile_input_yn part are sent.
	 */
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
	public HttpContent getBody() throws Exception {

		MultipartContent entity = new MultipartContent();

		HttpMediaType contentType = new HttpMediaType("multipart/form-data");
		// A fixed boundary string separates the parts, so it must not appear inside any part's
		// bytes.
		contentType.setParameter("boundary", "__END_OF_PART__");
		entity.setMediaType(contentType);

        //return type json
		HttpHeaders returnTypeHeader = new HttpHeaders();
		// A new HttpHeaders carries a default Accept-Encoding value; clearing it leaves
		// content-disposition as the part's only header. The parts below follow the same pattern.
		returnTypeHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"return_type\"");
		MultipartContent.Part jsonField = new MultipartContent.Part(returnTypeHeader, new ByteArrayContent("text/plain", "json".getBytes("UTF-8")));
		entity.addPart(jsonField);

        //사용자 idx
		HttpHeaders userIdHeader = new HttpHeaders();
		userIdHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"user_id\"");
		// mIdx must be non-null, otherwise getBytes throws NullPointerException while the body is
		// built.
		MultipartContent.Part userIdField = new MultipartContent.Part(userIdHeader, new ByteArrayContent("text/plain", mIdx.getBytes("UTF-8")));
		entity.addPart(userIdField);

		if (mFilePath != null && !TextUtils.isEmpty(mFilePath)) {
			File file = new File(mFilePath);
			if (file.exists()) {
				//profile_input_yn 여부
				HttpHeaders profileInputYnHeader = new HttpHeaders();
				profileInputYnHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"profile_input_yn\"");
				// profile_input_yn travels only together with the file, so mProfileInputYN must be
				// non-null whenever the file exists.
				MultipartContent.Part profileInputYnField = new MultipartContent.Part(profileInputYnHeader, new ByteArrayContent("text/plain", mProfileInputYN.getBytes("UTF-8")));
				entity.addPart(profileInputYnField);

				HttpHeaders fileHeader = new HttpHeaders();
				// The file's own name goes into the filename attribute; for example, a path ending
				// in me.jpg is sent as filename="me.jpg".
				fileHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"profile_img\"; filename=\"" + file.getName() + "\"");
				FileContent fileBody = new FileContent("image/*", file);

				MultipartContent.Part fileField = new MultipartContent.Part(fileHeader, fileBody);
				entity.addPart(fileField);
			}
		}

		return entity;
	}

	@Override
	public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {

		JSONObject jsonObject = (JSONObject) parseJSONRespone(response);
		// optString yields an empty string, not null, when "wr_id" is missing from the reply.
		String wrIdx = jsonObject.optString("wr_id");
		return Response.success(wrIdx);
	}
}
