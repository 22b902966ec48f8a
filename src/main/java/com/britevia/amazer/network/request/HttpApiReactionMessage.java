/*
 * Sends a reaction to another user by posting the receiver, an emoji address, message text and an
 * activity index as a form body, and returns the JSON reply as a string. The isNew flag passed to
 * the constructor decides which key carries the activity index.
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

/**
 * Reaction message
 */
public class HttpApiReactionMessage extends HttpApiRequest<String> {
    private String mReceiverIdx;
    private String mEmojiUrl;
    private String mMsg;
    private String mActivityIdx;
    /**
     * Chooses the body key for the activity index: true sends it as activity_id, false as
     * activity_idx.
     */
    private boolean mIsNew;

    public HttpApiReactionMessage(Context c, String receiverIdx, String emojiUrl, String message, String activityIdx, boolean isNew) {
        super(c);
        mReceiverIdx = receiverIdx;
        mEmojiUrl = emojiUrl;
        mMsg = message;
        mActivityIdx = activityIdx;
        mIsNew = isNew;
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/user/reaction_message.json";
    }

    @Override
    public String getMethod() { return "POST"; }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("receiver_idx",mReceiverIdx);
        map.put("emoji_url", mEmojiUrl);
        map.put("message", mMsg);
        // Only one of the two keys is sent, e.g. isNew true with activity 7 gives activity_id=7
        // and no activity_idx.
        if(mIsNew) {
            map.put("activity_id", mActivityIdx);
        } else {
            map.put("activity_idx", mActivityIdx);
        }

        return new UrlEncodedContent(map);
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject root = (JSONObject)super.parseJSONRespone(response);

        // The whole reply is returned as text without checking its content.
        return Response.success(root.toString());
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
