/*
 * Builds a POST that adds a reply to a comment, sending content and owner indexes, an optional
 * receiver index and the message as a URL-encoded form body. The reply's JSON object is returned
 * re-serialized as a string, and a non-empty myId is sent as a header.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddReCommentRequest extends JsonRequest<String> {
    private String contentIdx;
    private String ownerIdx;
    private String receiverIdx;
    private String message;
    private String myId;

    //##########################################################################
    // constructor

    public AddReCommentRequest(Context context, String content_idx, String owner_idx, String receiver_idx, String message, String myId) {
        super(context);
        this.contentIdx = content_idx;
        this.ownerIdx = owner_idx;
        this.receiverIdx = receiver_idx;
        this.message = message;
        this.myId = myId;
    }

    @Override
    public String getUrl() {
        return "https://api.clipapp.example/content/add_re_comment.json";
    }

    @Override
    public Map<String, String> getParams() {
        // Query parameters are null because everything goes in the POST body.
        return null;
    }
    @Override
    public HttpContent getContent() throws Exception {
        Map <String,String> params = new HashMap<>();
        params.put("content_idx", contentIdx);
        params.put("owner_idx", ownerIdx);
        // receiver_idx is sent only when non-empty; for null or "" the key is left out entirely
        // rather than sent blank.
        if (!TextUtils.isEmpty(receiverIdx)) {
            params.put("receiver_idx", receiverIdx);
        }
        params.put("message", message);
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getHeaders() {
        // Empty or null myId falls back to the inherited headers; otherwise only the myid header
        // is sent, not merged with the inherited set.
        if (TextUtils.isEmpty(myId)) {
            return super.getHeaders();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("myid", myId);
        return headers;
    }


    @Override
    public ApiResponse<String> parseResponse(final Context context, HttpResponse response) throws Exception {
        // The cast requires a top-level JSON object; the full object is handed back as text.
        JSONObject jsonObject = (JSONObject) parseJson(response);
        return ApiResponse.success(jsonObject.toString());
    }


}
