/*
 * Uploads an image for sharing outside the app as a multipart/form-data POST and returns the
 * location the server reports for it. getBody always adds the return_type and lang text parts. It
 * appends the image as a "shot" file part only when the path points to an existing file.
 * parseResponse reads the "shot" object from the JSON reply and takes its "location" string.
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
 * 외부앱 공유
 */
public class HttpApiUploadShare extends HttpApiRequest<String> {

    /**
     * Path of the image to share. Null, an empty string, or a missing file produces a request
     * without the shot part.
     */
    private String mImagePath;

    /**
     * Sent as the lang part; it must be non-null, since getBytes is called on it unconditionally.
     */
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
    public HttpContent getBody() throws Exception {

        MultipartContent entity = new MultipartContent();

        HttpMediaType contentType = new HttpMediaType("multipart/form-data");
        // A fixed boundary string separates the parts, so it must not occur in any part's content.
        contentType.setParameter("boundary", "__END_OF_PART__");
        entity.setMediaType(contentType);

        //return type json
        HttpHeaders returnTypeHeader = new HttpHeaders();
        returnTypeHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"return_type\"");
        MultipartContent.Part jsonField = new MultipartContent.Part(returnTypeHeader, new ByteArrayContent("text/plain", "json".getBytes("UTF-8")));
        entity.addPart(jsonField);

        //언어
        HttpHeaders langHeader = new HttpHeaders();
        // As with every part here, clearing the default Accept-Encoding leaves content-disposition
        // as the part's only header.
        langHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"lang\"");
        MultipartContent.Part langField = new MultipartContent.Part(langHeader, new ByteArrayContent("text/plain", mLang.getBytes("UTF-8")));
        entity.addPart(langField);

        if (mImagePath != null && !TextUtils.isEmpty(mImagePath)) {
            File file = new File(mImagePath);
            if (file.exists()) {
                HttpHeaders shotFileHeader = new HttpHeaders();
                // The filename attribute takes the file's base name; for example, a path ending in
                // pic.png gives filename="pic.png".
                shotFileHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"shot\"; filename=\"" + file.getName() + "\"");
                FileContent shotFileBody = new FileContent("image/*", file);

                MultipartContent.Part shotFileField = new MultipartContent.Part(shotFileHeader, shotFileBody);
                entity.addPart(shotFileField);
            }
        }

        return entity;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {

        JSONObject jsonObject = (JSONObject) parseJSONRespone(response);
        // optJSONObject gives null when "shot" is missing or is not an object, and then the result
        // is null. When "shot" exists but lacks "location", optString gives "" instead.
        JSONObject shotObject = jsonObject.optJSONObject("shot");
        String location = null;
        if(shotObject != null) {
            location = shotObject.optString("location");
        }

        return Response.success(location);
    }
}
