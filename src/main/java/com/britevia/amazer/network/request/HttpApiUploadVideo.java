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
 * 영상 업로드
 */
public class HttpApiUploadVideo extends HttpApiRequest<String> {

    private String mIdx;

    private String mContestId;

    private String thankyouMsg;
    private String location;
    private String style;
    private String occupation;
    private String suggestions;
    private String mVideoPath;

    private String mStillcutPath;


    //sound
    private String mAudioIdx;
    private String mEncodingSuccessYN;

    //width, height
    private int mVideoWidth;
    private int mVideoHeight;

    private String mUserTagData;


    /**
     * With this form the text, audio and tag fields stay null and are skipped. Width and height
     * stay 0, not -1, so width=0 and height=0 are still sent.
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

        // Audio, encoding and user tag fields stay null here and are skipped. Width and height
        // stay 0, so both are sent as 0.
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
        // Pass -1 for either width or height to leave both dimensions out of the body.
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
        // A non-empty suggestions value switches to the suggestions endpoint. The suggestions part
        // is added under the same test, so the two always go together.
        if(!TextUtils.isEmpty(suggestions)) {
            return "https://api.service.example/content/upload_suggestions.json";
        } else {
            return "https://api.service.example/content/upload.json";
        }
    }

    @Override
    public g getBody() throws Exception {

        // Part order: return_type, user_id, contest_id, the optional text fields, width and
        // height, then the video file, then the stillcut.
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
        // mIdx and mContestId must be non-null, since getBytes is called on both unconditionally.
        y.a_2 activityNameField = new y.a_2(activityHeader, new d("text/plain", mIdx.getBytes("UTF-8")));
        entity.a(activityNameField);

        //contest id
        k contestHeader = new k();
        contestHeader.a((String)null).set("content-disposition", "form-data; name=\"contest_id\"");
        y.a_2 contestIdField = new y.a_2(contestHeader, new d("text/plain", mContestId.getBytes("UTF-8")));
        entity.a(contestIdField);

        //감사 메시지
        if(!TextUtils.isEmpty(thankyouMsg)) {
            k thankMsgHeader = new k();
            thankMsgHeader.a((String)null).set("content-disposition", "form-data; name=\"thankmsg\"");
            y.a_2 thankyouMsgField = new y.a_2(thankMsgHeader, new d("text/plain", thankyouMsg.getBytes("UTF-8")));
            entity.a(thankyouMsgField);
        }

        //location
        if(!TextUtils.isEmpty(location)) {
            k locationHeader = new k();
            locationHeader.a((String)null).set("content-disposition", "form-data; name=\"location\"");
            y.a_2 locationField = new y.a_2(locationHeader, new d("text/plain", location.getBytes("UTF-8")));
            entity.a(locationField);
        }

        //style
        if(!TextUtils.isEmpty(style)) {
            k styleHeader = new k();
            styleHeader.a((String)null).set("content-disposition", "form-data; name=\"style\"");
            y.a_2 styleField = new y.a_2(styleHeader, new d("text/plain", style.getBytes("UTF-8")));
            entity.a(styleField);
        }

        //occupation
        if(!TextUtils.isEmpty(occupation)) {
            k jobHeader = new k();
            jobHeader.a((String)null).set("content-disposition", "form-data; name=\"job\"");
            // occupation is sent under the field name job.
            y.a_2 jobField = new y.a_2(jobHeader, new d("text/plain", occupation.getBytes("UTF-8")));
            entity.a(jobField);
        }

        if(!TextUtils.isEmpty(suggestions)) {
            //suggestions
            k suggestionsHeader = new k();
            suggestionsHeader.a((String) null).set("content-disposition", "form-data; name=\"suggestions\"");
            y.a_2 suggestionsField = new y.a_2(suggestionsHeader, new d("text/plain", suggestions.getBytes("UTF-8")));
            entity.a(suggestionsField);
        }

        //오디오 아이디
        if (!TextUtils.isEmpty(mAudioIdx)) {
            k spotIdHeader = new k();
            spotIdHeader.a((String)null).set("content-disposition", "form-data; name=\"audio_idx\"");
            y.a_2 spotIdField = new y.a_2(spotIdHeader, new d("text/plain", mAudioIdx.getBytes("UTF-8")));
            entity.a(spotIdField);
        }

        //오디오 인코딩
        if (!TextUtils.isEmpty(mEncodingSuccessYN)) {
            k encodingHeader = new k();
            encodingHeader.a((String) null).set("content-disposition", "form-data; name=\"encoding_success_yn\"");
            y.a_2 encodingField = new y.a_2(encodingHeader, new d("text/plain", mEncodingSuccessYN.getBytes("UTF-8")));
            entity.a(encodingField);
        }

        //유저 태그
        if (!TextUtils.isEmpty(mUserTagData)) {
            k userTagDataHeader = new k();
            userTagDataHeader.a((String)null).set("content-disposition", "form-data; name=\"user_tag_data\"");
            y.a_2 userTagDataField = new y.a_2(userTagDataHeader, new d("text/plain", mUserTagData.getBytes("UTF-8")));
            entity.a(userTagDataField);
        }

        //비디오 width, height
        if (mVideoWidth != -1 && mVideoHeight != -1) {
            //width
            k widthHeader = new k();
            // Width and height are sent as a pair. -1 in either one suppresses both, while any
            // other value, 0 included, goes out as decimal text; for example, 1080 becomes "1080".
            widthHeader.a((String)null).set("content-disposition", "form-data; name=\"width\"");
            y.a_2 widthField = new y.a_2(widthHeader, new d("text/plain", String.valueOf(mVideoWidth).getBytes("UTF-8")));
            entity.a(widthField);
            //height
            k heightHeader = new k();
            heightHeader.a((String)null).set("content-disposition", "form-data; name=\"height\"");
            y.a_2 heightField = new y.a_2(heightHeader, new d("text/plain", String.valueOf(mVideoHeight).getBytes("UTF-8")));
            entity.a(heightField);
        }


        // A null, empty or nonexistent video path omits the video part silently. The upload is
        // still sent, as it is when the stillcut is missing.
        if (mVideoPath != null && !TextUtils.isEmpty(mVideoPath)) {
            File file = new File(mVideoPath);
            if (file.exists()) {
                k videoFileHeader = new k();
                videoFileHeader.a((String)null).set("content-disposition", "form-data; name=\"video\"; filename=\"" + file.getName() + "\"");
                e videoFileBody = new e("video/*", file);

                y.a_2 assetFileField = new y.a_2(videoFileHeader, videoFileBody);
                entity.a(assetFileField);
            }
        }

        if (mStillcutPath != null && !TextUtils.isEmpty(mStillcutPath)) {
            File file = new File(mStillcutPath);
            if (file.exists()) {
                k imageFileHeader = new k();
                imageFileHeader.a((String)null).set("content-disposition", "form-data; name=\"stillcut\"; filename=\"" + file.getName() + "\"");
                e imageFileBody = new e("image/*", file);

                y.a_2 imageFileField = new y.a_2(imageFileHeader, imageFileBody);
                entity.a(imageFileField);
            }
        }

        return entity;
    }

    @Override
    public Response<String> parseResponse(Context context, q response) throws Exception {

        JSONObject jsonObject = (JSONObject) parseJSONRespone(response);
        // optString yields an empty string when wr_id is absent, so callers see "" rather than
        // null.
        String wr_id = jsonObject.optString("wr_id");
        return Response.success(wr_id);
    }
}
