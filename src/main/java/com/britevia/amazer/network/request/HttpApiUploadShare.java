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
 * 외부앱 공유
 */
public class HttpApiUploadShare extends HttpApiRequest<String> {

    private String mImagePath;

    private String mLang;

    public HttpApiUploadShare(Context context, String imagePath, String lang) {
        super(context);
        mImagePath = imagePath;
        mLang = lang;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/landing/upload.json";
    }

    @Override
    public g getBody() throws Exception {

        // Parts go out as return_type, then lang, then shot, only when the image file exists.
        y entity = new y();

        m contentType = new m("multipart/form-data");
        contentType.a("boundary", "__END_OF_PART__");
        entity.a_6(contentType);

        //return type json
        k shotHeader = new k();
        shotHeader.a((String)null).set("content-disposition", "form-data; name=\"return_type\"");
        y.a_2 jsonField = new y.a_2(shotHeader, new d("text/plain", "json".getBytes("UTF-8")));
        entity.a(jsonField);

        //언어
        k langHeader = new k();
        langHeader.a((String)null).set("content-disposition", "form-data; name=\"lang\"");
        // mLang must be non-null, since getBytes is called on it unconditionally.
        y.a_2 langField = new y.a_2(langHeader, new d("text/plain", mLang.getBytes("UTF-8")));
        entity.a(langField);

        // A null, empty or nonexistent path omits the shot part silently, and the request is still
        // sent.
        if (mImagePath != null && !TextUtils.isEmpty(mImagePath)) {
            File file = new File(mImagePath);
            if (file.exists()) {
                k shotFileHeader = new k();
                shotFileHeader.a((String)null).set("content-disposition", "form-data; name=\"shot\"; filename=\"" + file.getName() + "\"");
                e shotFileBody = new e("image/*", file);

                y.a_2 shotFileField = new y.a_2(shotFileHeader, shotFileBody);
                entity.a(shotFileField);
            }
        }

        return entity;
    }

    @Override
    public Response<String> parseResponse(Context context, q response) throws Exception {

        JSONObject jsonObject = (JSONObject) parseJSONRespone(response);
        JSONObject shotObject = jsonObject.optJSONObject("shot");
        // The result is null when the response has no shot object, and an empty string when shot
        // has no location.
        String location = null;
        if(shotObject != null) {
            location = shotObject.optString("location");
        }

        return Response.success(location);
    }
}
