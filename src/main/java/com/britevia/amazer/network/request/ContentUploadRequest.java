/*
 * Builds a multipart/form-data upload of a video entry with its still image and text fields, then
 * reads back the id the server assigns. The constructor only stores its arguments. getContent
 * turns them into form parts, getUrl picks the endpoint from whether suggestions is set, and
 * parseResponse pulls wr_id from the JSON reply. The return_type, user_id and contest_id parts are
 * always added. The other text parts and the two files are added only when they hold a value, so
 * one request type covers uploads with and without optional data.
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

public class ContentUploadRequest extends JsonRequest<String> {

    private String userId;
    private String videoPath;
    private String stillcutPath;
    private String contestId;
    private String thankmsg;

    private String location;
    private String style;
    private String job;

    private String suggestions;
    private String audioIdx;
    private String encodingSuccessYn;
    private String userTagData;

    /**
     * Sent as the width and height fields; -1 in either one leaves both out of the body.
     */
    private int width;
    private int height;

    public ContentUploadRequest(Context context, String userId, String contestId, String videoPath, String stillcutPath, String thankmsg, String location, String style, String job, String suggestions, String audioIdx, String encodingSuccessYn, int width, int height, String userTagData) {
        super(context);
        this.userId = userId;
        this.contestId = contestId;
        this.videoPath = videoPath;
        this.stillcutPath = stillcutPath;
        this.thankmsg = thankmsg;
        this.location = location;
        this.style = style;
        this.job = job;
        this.suggestions = suggestions;
        this.audioIdx = audioIdx;
        this.encodingSuccessYn = encodingSuccessYn;
        this.width = width;
        this.height = height;
        this.userTagData = userTagData;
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
        // Each part calls setAcceptEncoding(null) to drop the gzip Accept-Encoding value a new
        // HttpHeaders starts with. That leaves content-disposition as the part's only header, and
        // its name value is the form field name the server reads.
        content.addPart(returnTypePart);

        // user_id
        MultipartContent.Part part = new MultipartContent.Part(
                new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"user_id\""),
                new ByteArrayContent("text/plain", userId.getBytes("UTF-8")));
        content.addPart(part);

        // contest_id
        MultipartContent.Part contestIdPart = new MultipartContent.Part(
                new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"contest_id\""),
                new ByteArrayContent("text/plain", contestId.getBytes("UTF-8")));
        content.addPart(contestIdPart);

        // thankmsg
        if(!TextUtils.isEmpty(thankmsg)) {
            // TextUtils.isEmpty is true for both null and "", so an unset field adds no part at
            // all rather than an empty one. The same rule holds for each optional text field
            // below.
            MultipartContent.Part thankmsgPart = new MultipartContent.Part(
                    new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"thankmsg\""),
                    new ByteArrayContent("text/plain", thankmsg.getBytes("UTF-8")));
            content.addPart(thankmsgPart);
        }

        // location
        if(!TextUtils.isEmpty(location)) {
            // Reusing the part variable is harmless because addPart has already taken the previous
            // Part object.
            part = new MultipartContent.Part(
                    new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"location\""),
                    new ByteArrayContent("text/plain", location.getBytes("UTF-8")));
            content.addPart(part);
        }

        // style
        if(!TextUtils.isEmpty(style)) {
            MultipartContent.Part stylePart = new MultipartContent.Part(
                    new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"style\""),
                    new ByteArrayContent("text/plain", style.getBytes("UTF-8")));
            content.addPart(stylePart);
        }

        // job
        if(!TextUtils.isEmpty(job)) {
            MultipartContent.Part jobPart = new MultipartContent.Part(
                    new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"job\""),
                    new ByteArrayContent("text/plain", job.getBytes("UTF-8")));
            content.addPart(jobPart);
        }

        // suggestions
        if(!TextUtils.isEmpty(suggestions)) {
            // The same suggestions value also decides, in getUrl, which endpoint receives the
            // whole upload.
            MultipartContent.Part suggestionsPart = new MultipartContent.Part(
                    new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"suggestions\""),
                    new ByteArrayContent("text/plain", suggestions.getBytes("UTF-8")));
            content.addPart(suggestionsPart);
        }

        // audio_idx
        if(!TextUtils.isEmpty(audioIdx)) {
            part = new MultipartContent.Part(
                    new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"audio_idx\""),
                    new ByteArrayContent("text/plain", audioIdx.getBytes("UTF-8")));
            content.addPart(part);
        }

        // encoding_success_yn
        if(!TextUtils.isEmpty(encodingSuccessYn)) {
            part = new MultipartContent.Part(
                    new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"encoding_success_yn\""),
                    new ByteArrayContent("text/plain", encodingSuccessYn.getBytes("UTF-8")));
            content.addPart(part);
        }

        // user_tag_data
        if(!TextUtils.isEmpty(userTagData)) {
            part = new MultipartContent.Part(
                    new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"user_tag_data\""),
                    new ByteArrayContent("text/plain", userTagData.getBytes("UTF-8")));
            content.addPart(part);
        }

        // width, height
        if(width != -1 && height != -1) {
            // The two sizes travel together: with width 720 and height -1 neither part is added.
            // String.valueOf gives the decimal text, so 720 is sent as "720".
            part = new MultipartContent.Part(
                    new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"width\""),
                    new ByteArrayContent("text/plain", String.valueOf(width).getBytes("UTF-8")));
            content.addPart(part);

            part = new MultipartContent.Part(
                    new HttpHeaders().setAcceptEncoding(null).set("content-disposition", "form-data; name=\"height\""),
                    new ByteArrayContent("text/plain", String.valueOf(height).getBytes("UTF-8")));
            content.addPart(part);
        }

        // video
        if(videoPath != null && !TextUtils.isEmpty(videoPath)) {
            // A path whose file does not exist is skipped without error, and the upload proceeds
            // without a video part. The filename in the header is only the last path segment from
            // getName. FileContent reads the file while the body is being written, not here.
            File file_video = new File(videoPath);
            if (file_video.exists()) {
                MultipartContent.Part videoPart = new MultipartContent.Part(
                        new HttpHeaders().setAcceptEncoding(null).set("content-disposition",
                                "form-data; name=\"video\"; filename=\"" + file_video.getName() + "\""),
                        new FileContent("video/*", file_video));
                content.addPart(videoPart);
            }
        }

        // stillcut
        if(stillcutPath != null && !TextUtils.isEmpty(stillcutPath)) {
            File file = new File(stillcutPath);
            if (file.exists()) {
                MultipartContent.Part stillcutPart = new MultipartContent.Part(
                        new HttpHeaders().setAcceptEncoding(null).set("content-disposition",
                                "form-data; name=\"stillcut\"; filename=\"" + file.getName() + "\""),
                        new FileContent("image/*", file));
                content.addPart(stillcutPart);
            }
        }


        return content;
    }

    @Override
    public String getUrl() {

        // A non-empty suggestions value sends the same multipart body to the suggestions upload
        // endpoint. Null or "" sends it to the regular upload endpoint.
        if(!TextUtils.isEmpty(suggestions)){
            return "https://api.videoapp.example/content/upload_suggestions.json";
        }
        else {
            return "https://api.videoapp.example/content/upload.json";
        }

    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception{

        JSONObject json = (JSONObject)parseJson(response);
        // optString returns "" when wr_id is missing, so the success result carries an empty
        // string rather than null in that case.
        String wr_id = json.optString("wr_id");

        return ApiResponse.success(wr_id);
    }
}
