/*
 * Sends a reaction to another user by POSTing the receiver index, an emoji URL, a message and an
 * activity value as a URL-encoded form body, returning the reply's JSON object as a string. A
 * constructor flag decides which form key carries the activity value.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReactionMessageRequest extends JsonRequest<String> {

    private String receiverIdx;
    private String emojiUrl;
    private String message;
    private String activityIdx;
    private boolean useActivityId;

    //##########################################################################
    // constructor

    public ReactionMessageRequest(Context context, String receiver_idx, String emoji_url, String message, String activity_idx, boolean use_activity_id) {
        super(context);
        this.receiverIdx = receiver_idx;
        this.emojiUrl = emoji_url;
        this.message = message;
        this.activityIdx = activity_idx;
        this.useActivityId = use_activity_id;
    }


    @Override
    public String getUrl() {
        return "https://api.clipapp.example/user/reaction_message.json";
    }

    @Override
    public Map<String, String> getParams() {
        // No query parameters; all values go in the POST body.
        return null;
    }
    @Override
    public HttpContent getContent() throws Exception {
        Map <String,String> params = new HashMap<>();
        params.put("receiver_idx", receiverIdx);
        params.put("emoji_url", emojiUrl);
        params.put("message", message);

        // The value sent is always activityIdx; the flag only picks the key, so true sends it as
        // "activity_id" and false as "activity_idx", and exactly one of the two keys appears.
        if (useActivityId) {
            params.put("activity_id", activityIdx);
        } else {
            params.put("activity_idx", activityIdx);
        }
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }



    @Override
    public ApiResponse<String> parseResponse(final Context context, HttpResponse response) throws Exception {
        // The reply must be a top-level JSON object; it is returned whole as text.
        JSONObject jsonObject = (JSONObject)parseJson(response);
        return ApiResponse.success(jsonObject.toString());
    }


}
