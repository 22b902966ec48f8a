/*
 * Uploads one screenshot image as multipart/form-data together with a language code, and returns
 * the location the server reports for it. getContent always adds return_type and lang and adds the
 * image only if its file exists. parseResponse reads location from the shot object of the JSON
 * reply.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.MultipartContent;

import com.google.api.client.http.ByteArrayContent;

import java.io.File;

import org.json.JSONObject;

public class ScreenshotUploadRequest  extends JsonRequest<String> {

    private String filePath;
    /**
     * Sent as the lang field; it must be non-null, because getContent encodes it without a check.
     */
    private String lang;

    public ScreenshotUploadRequest(Context context, String filePath, String lang) {
        super(context);
        this.filePath = filePath;
        this.lang = lang;
    }


    @Override
    public String getUrl() {
        return "https://api.videoapp.example/landing/upload.json";
    }


    @Override
    public HttpContent getContent() throws Exception{

        MultipartContent content = new MultipartContent();

        // set content type to multipart/form-data and hard code the boundary:
        content.setMediaType(new HttpMediaType("multipart/form-data")
                .setParameter("boundary", "__END_OF_PART__"));



        // return_type
        MultipartContent.Part returnTypePart = new MultipartContent.Part(
                new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"return_type\""),
                new ByteArrayContent("text/plain", "json".getBytes("UTF-8")));
        content.addPart(returnTypePart);
        // lang
        MultipartContent.Part langPart = new MultipartContent.Part(
                new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"lang\""),
                new ByteArrayContent("text/plain", lang.getBytes("UTF-8")));
        content.addPart(langPart);


        // file
        if(filePath != null && !TextUtils.isEmpty(filePath)) {
            // A missing or nonexistent file adds no shot part, so the request still goes out
            // carrying only the two text fields.
            File file = new File(filePath);
            if (file.exists()) {
                MultipartContent.Part shotPart = new MultipartContent.Part(
                        new HttpHeaders().setAcceptEncoding(null).set("content-disposition",
                                "form-data; name=\"shot\"; filename=\"" + file.getName() + "\""),
                        new FileContent("image/*", file));
                content.addPart(shotPart);
            }
        }

        return content;
    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception{

        JSONObject json = (JSONObject)parseJson(response);


        String location = null;
        // Three results are possible: no shot object gives null, a shot object without location
        // gives "", otherwise the reported location string.
        JSONObject shot_json = json.optJSONObject("shot");

        if(shot_json != null){
            location = shot_json.optString("location");
        }

        return ApiResponse.success(location);
    }
}
