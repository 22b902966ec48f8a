/*
 * Uploads a video entry as a multipart/form-data POST, with its still image and optional metadata,
 * and returns the server's "wr_id". Three constructors fill progressively more fields. The basic
 * one sets only ids and paths, the second adds text metadata, and the third adds audio, encoding,
 * size and user-tag data. getUrl and getBody both test suggestions, so a non-empty value switches
 * the endpoint and adds the suggestions part together. Text parts come first, then the video file,
 * then the still image. Each file is included only if its path names an existing file.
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
 * 영상 업로드
 */
public class HttpApiUploadVideo extends HttpApiRequest<String> {

    /**
     * User id sent as user_id; it must be non-null because getBody calls getBytes on it
     * unconditionally.
     */
    private String mIdx;

    /**
     * Sent as contest_id; it must be non-null for the same reason as mIdx.
     */
    private String mContestId;

    private String thankyouMsg;
    private String location;
    private String style;
    /**
     * Sent under the form name "job", not "occupation".
     */
    private String occupation;
    /**
     * A non-empty value selects the upload_suggestions endpoint in getUrl and adds a suggestions
     * part in getBody.
     */
    private String suggestions;
    /**
     * Local path of the video. Null, an empty string, or a missing file means no video part.
     */
    private String mVideoPath;

    /**
     * Local path of the still image, sent as the stillcut part. It follows the same existence rule
     * as the video, checked independently.
     */
    private String mStillcutPath;


    //sound
    private String mAudioIdx;
    /**
     * Sent as encoding_success_yn only when non-empty.
     */
    private String mEncodingSuccessYN;

    //width, height
    private int mVideoWidth;
    /**
     * Width and height are sent only as a pair; -1 in either one suppresses both parts.
     */
    private int mVideoHeight;

    /**
     * Passed through unchanged as the user_tag_data part when non-empty.
     */
    private String mUserTagData;


    /**
     * Leaves every metadata string null, so no optional text part is sent. Width and height keep
     * their default of 0.
     */
    public HttpApiUploadVideo(Context context, String idx, String contestId, String videoPath, String stillcutPath) {
        super(context);
        mIdx = idx;
        mContestId = contestId;
        mVideoPath = videoPath;
        mStillcutPath = stillcutPath;
    }

    //suggestions 업로드
    public HttpApiUploadVideo(Context context, String idx, String contestId,
                              String videoPath, String stillcutPath,
                              String thankyouMsg,
                              String location,
                              String style,
                              String occupation,
                              String suggestions) {

        // Audio, encoding and user-tag fields stay null here, and width and height stay 0.
        super(context);
        mIdx = idx;
        mContestId = contestId;
        mVideoPath = videoPath;
        mStillcutPath = stillcutPath;

        this.thankyouMsg = thankyouMsg;
        this.location = location;
        this.style = style;
        this.occupation = occupation;
        this.suggestions = suggestions;
    }

    //sound, 크기, 유저 태그 포함
    public HttpApiUploadVideo(Context context,
                              String idx,
                              String contestId,
                              String videoPath,
                              String stillcutPath,
                              String thankyouMsg,
                              String location,
                              String style,
                              String occupation,
                              String suggestions,
                              String audioIdx, String encodingSuccessYN,
                              int videoWidth, int videoHeight,
                              String userTagData) {
        // This is the only constructor that sets width and height; pass -1 for either to omit both
        // from the body.
        super(context);
        mIdx = idx;
        mContestId = contestId;
        mVideoPath = videoPath;
        mStillcutPath = stillcutPath;

        this.thankyouMsg = thankyouMsg;
        this.location = location;
        this.style = style;
        this.occupation = occupation;
        this.suggestions = suggestions;

        mAudioIdx = audioIdx;
        mEncodingSuccessYN = encodingSuccessYN;

        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;

        mUserTagData = userTagData;
    }

    @Override
    public String getUrl() {
        // For example, suggestions "abc" posts to content/upload_suggestions.json, while null or
        // "" posts to content/upload.json.
        if(!TextUtils.isEmpty(suggestions)) {
            return "https://api.service.example/content/upload_suggestions.json";
        } else {
            return "https://api.service.example/content/upload.json";
        }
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
        // Clearing the default Accept-Encoding of a new HttpHeaders leaves content-disposition as
        // the part's only header. Every part below repeats this pattern.
        returnTypeHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"return_type\"");
        MultipartContent.Part jsonField = new MultipartContent.Part(returnTypeHeader, new ByteArrayContent("text/plain", "json".getBytes("UTF-8")));
        entity.addPart(jsonField);

        //사용자 idx
        HttpHeaders userIdHeader = new HttpHeaders();
        userIdHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"user_id\"");
        // getBytes on a null mIdx throws NullPointerException before anything is sent; the same
        // holds for mContestId just below.
        MultipartContent.Part userIdField = new MultipartContent.Part(userIdHeader, new ByteArrayContent("text/plain", mIdx.getBytes("UTF-8")));
        entity.addPart(userIdField);

        //contest id
        HttpHeaders contestHeader = new HttpHeaders();
        contestHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"contest_id\"");
        MultipartContent.Part contestIdField = new MultipartContent.Part(contestHeader, new ByteArrayContent("text/plain", mContestId.getBytes("UTF-8")));
        entity.addPart(contestIdField);

        //감사 메시지
        if(!TextUtils.isEmpty(thankyouMsg)) {
            HttpHeaders thankMsgHeader = new HttpHeaders();
            thankMsgHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"thankmsg\"");
            MultipartContent.Part thankyouMsgField = new MultipartContent.Part(thankMsgHeader, new ByteArrayContent("text/plain", thankyouMsg.getBytes("UTF-8")));
            entity.addPart(thankyouMsgField);
        }

        //location
        if(!TextUtils.isEmpty(location)) {
            HttpHeaders locationHeader = new HttpHeaders();
            locationHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"location\"");
            MultipartContent.Part locationField = new MultipartContent.Part(locationHeader, new ByteArrayContent("text/plain", location.getBytes("UTF-8")));
            entity.addPart(locationField);
        }

        //style
        if(!TextUtils.isEmpty(style)) {
            HttpHeaders styleHeader = new HttpHeaders();
            styleHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"style\"");
            MultipartContent.Part styleField = new MultipartContent.Part(styleHeader, new ByteArrayContent("text/plain", style.getBytes("UTF-8")));
            entity.addPart(styleField);
        }

        //occupation
        if(!TextUtils.isEmpty(occupation)) {
            HttpHeaders jobHeader = new HttpHeaders();
            jobHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"job\"");
            MultipartContent.Part jobField = new MultipartContent.Part(jobHeader, new ByteArrayContent("text/plain", occupation.getBytes("UTF-8")));
            entity.addPart(jobField);
        }

        // This is the same test getUrl uses, so the suggestions part is present exactly when the
        // suggestions endpoint is chosen.
        if(!TextUtils.isEmpty(suggestions)) {
            //suggestions
            HttpHeaders suggestionsHeader = new HttpHeaders();
            suggestionsHeader.setAcceptEncoding((String) null).set("content-disposition", "form-data; name=\"suggestions\"");
            MultipartContent.Part suggestionsField = new MultipartContent.Part(suggestionsHeader, new ByteArrayContent("text/plain", suggestions.getBytes("UTF-8")));
            entity.addPart(suggestionsField);
        }

        //오디오 아이디
        if (!TextUtils.isEmpty(mAudioIdx)) {
            HttpHeaders audioIdxHeader = new HttpHeaders();
            audioIdxHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"audio_idx\"");
            MultipartContent.Part audioIdxField = new MultipartContent.Part(audioIdxHeader, new ByteArrayContent("text/plain", mAudioIdx.getBytes("UTF-8")));
            entity.addPart(audioIdxField);
        }

        //오디오 인코딩
        if (!TextUtils.isEmpty(mEncodingSuccessYN)) {
            HttpHeaders encodingHeader = new HttpHeaders();
            encodingHeader.setAcceptEncoding((String) null).set("content-disposition", "form-data; name=\"encoding_success_yn\"");
            MultipartContent.Part encodingField = new MultipartContent.Part(encodingHeader, new ByteArrayContent("text/plain", mEncodingSuccessYN.getBytes("UTF-8")));
            entity.addPart(encodingField);
        }

        //유저 태그
        if (!TextUtils.isEmpty(mUserTagData)) {
            HttpHeaders userTagDataHeader = new HttpHeaders();
            userTagDataHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"user_tag_data\"");
            MultipartContent.Part userTagDataField = new MultipartContent.Part(userTagDataHeader, new ByteArrayContent("text/plain", mUserTagData.getBytes("UTF-8")));
            entity.addPart(userTagDataField);
        }

        //비디오 width, height
        if (mVideoWidth != -1 && mVideoHeight != -1) {
            //width
            HttpHeaders widthHeader = new HttpHeaders();
            widthHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"width\"");
            // The int is written as decimal text; for example, 1920 becomes the bytes "1920".
            MultipartContent.Part widthField = new MultipartContent.Part(widthHeader, new ByteArrayContent("text/plain", String.valueOf(mVideoWidth).getBytes("UTF-8")));
            entity.addPart(widthField);
            //height
            HttpHeaders heightHeader = new HttpHeaders();
            heightHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"height\"");
            MultipartContent.Part heightField = new MultipartContent.Part(heightHeader, new ByteArrayContent("text/plain", String.valueOf(mVideoHeight).getBytes("UTF-8")));
            entity.addPart(heightField);
        }


        if (mVideoPath != null && !TextUtils.isEmpty(mVideoPath)) {
            File file = new File(mVideoPath);
            if (file.exists()) {
                HttpHeaders videoFileHeader = new HttpHeaders();
                // The filename attribute takes the file's base name; for example, a path ending in
                // clip.mp4 gives filename="clip.mp4".
                videoFileHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"video\"; filename=\"" + file.getName() + "\"");
                FileContent videoFileBody = new FileContent("video/*", file);

                MultipartContent.Part videoFileField = new MultipartContent.Part(videoFileHeader, videoFileBody);
                entity.addPart(videoFileField);
            }
        }

        // Checked independently of the video, so the still image can be sent without a video and
        // the other way round.
        if (mStillcutPath != null && !TextUtils.isEmpty(mStillcutPath)) {
            File file = new File(mStillcutPath);
            if (file.exists()) {
                HttpHeaders imageFileHeader = new HttpHeaders();
                imageFileHeader.setAcceptEncoding((String)null).set("content-disposition", "form-data; name=\"stillcut\"; filename=\"" + file.getName() + "\"");
                FileContent imageFileBody = new FileContent("image/*", file);

                MultipartContent.Part imageFileField = new MultipartContent.Part(imageFileHeader, imageFileBody);
                entity.addPart(imageFileField);
            }
        }

        return entity;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {

        JSONObject jsonObject = (JSONObject) parseJSONRespone(response);
        // optString gives "" rather than null if the reply lacks wr_id.
        String wr_id = jsonObject.optString("wr_id");
        return Response.success(wr_id);
    }
}
