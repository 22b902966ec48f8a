/*
 * Builds a POST that adds a comment, sending the content index, user index and message as a
 * URL-encoded form body. Each override supplies one part of the request (URL, method, query, body,
 * headers), and parseResponse returns the JSON reply re-serialized as a string.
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

public class AddCommentRequest extends JsonRequest<String> {
    private String contentIdx;
    private String userIdx;
    private String message;
    private String myId;

    //##########################################################################
    // constructor

    public AddCommentRequest(Context context, String content_idx, String user_idx, String message, String myId) {
        super(context);
        this.contentIdx = content_idx;
        this.userIdx = user_idx;
        this.message = message;
        this.myId = myId;
    }

    @Override
    public String getUrl() {
        return "https://api.clipapp.example/content/add_comment.json";
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }
    @Override
    public HttpContent getContent() throws Exception {
        Map <String,String> params = new HashMap<>();
        params.put("content_idx", contentIdx);
        params.put("user_idx", userIdx);
        params.put("message", message);
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getHeaders() {
        // Without myId the inherited headers are used; with one, a new map holding only the myid
        // header is returned instead of the inherited ones.
        if (TextUtils.isEmpty(myId)) {
            return super.getHeaders();
        } else {
            Map<String, String> headers = new HashMap<>();
            headers.put("myid", myId);
            return headers;
        }

    }

    @Override
    public ApiResponse<String> parseResponse(final Context context, HttpResponse response) throws Exception {
        // The cast requires the reply's top level to be a JSON object; the whole object is passed
        // back as text, so callers read its fields themselves.
        JSONObject jsonObject = (JSONObject) parseJson(response);
        return ApiResponse.success(jsonObject.toString());
    }


}
