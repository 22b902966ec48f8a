/*
 * Uploads a user's profile image as a multipart form and returns the wr_id value from the
 * response. The body always carries return_type=json and user_id. The profile_input_yn flag and
 * the image file are added only when the path names an existing file; otherwise the server gets
 * just the first two parts. No getMethod or getParams override appears here, so those come from
 * JsonRequest.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.MultipartContent;

import com.google.api.client.http.ByteArrayContent;

/**
 * 프로필 이미지 업데이트 API
 * - parameter :
 * user_id : String
 * profile_input_yn : String
 * return_type : String, Json
 * <p>
 * file format
 * form-data; name="profile_img"; filename="...";
 */

public class UpdateProfileImageRequest extends JsonRequest<String> {

    private String userId;
    private String profileImagePath;
    private String profileInputYn;

    public UpdateProfileImageRequest(Context context, String userId, String profileImagePath, String profileInputYn) {
        super(context);
        this.userId = userId;
        this.profileImagePath = profileImagePath;
        this.profileInputYn = profileInputYn;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/mypage/update_profile_img.json";
    }

    @Override
    public HttpContent getContent() throws Exception {
        // userId must be non-null, since its bytes are taken without a check below.
        MultipartContent multiPart = new MultipartContent();
        // A multipart/form-data type with an explicit boundary lets the server split the parts.
        multiPart.setMediaType(new HttpMediaType("multipart/form-data").setParameter("boundary", "__END_OF_PART__"));

        // return_type
        multiPart.addPart(new MultipartContent.Part(new HttpHeaders()
                .setAcceptEncoding(null)
                .set("content-disposition", "form-data; name=\"return_type\""),
                new ByteArrayContent("text/plain", "json".getBytes("UTF-8"))));

        // user_id
        multiPart.addPart(new MultipartContent.Part(new HttpHeaders()
                .setAcceptEncoding(null)
                .set("content-disposition", "form-data; name=\"user_id\""),
                new ByteArrayContent("text/plain", userId.getBytes("UTF-8"))));

        // isEmpty already covers null; together the checks skip both the flag and the file for a
        // null or empty path.
        if (profileImagePath != null && !TextUtils.isEmpty(profileImagePath)) {
            File file = new File(profileImagePath);
            // A path to a missing file is skipped without error, and the request goes out with
            // only return_type and user_id.
            if (file.exists()) {
                // profile_input_yn is sent only alongside the file, and profileInputYn must be
                // non-null here or getBytes throws.
                multiPart.addPart(new MultipartContent.Part(new HttpHeaders()
                        .setAcceptEncoding(null)
                        .set("content-disposition", "form-data; name=\"profile_input_yn\""),
                        new ByteArrayContent("text/plain", profileInputYn.getBytes("UTF-8"))));

                multiPart.addPart(new MultipartContent.Part(new HttpHeaders()
                        .setAcceptEncoding(null)
                        .set("content-disposition", "form-data; name=\"profile_img\"; filename=\"" + file.getName() + "\""),
                        new FileContent("image/*", file)));
            }
        }

        return multiPart;
    }


    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject o = (JSONObject) parseJson(response);
        // optString gives an empty string when wr_id is absent.
        String idx = o.optString("wr_id");

        return ApiResponse.success(idx);
    }
}
