/*
 * Removes a piece of content by POSTing its index as a form field, and returns the raw reply body
 * as text without parsing it as JSON. Because no parsing happens, any body shape, including
 * non-JSON text, passes through unchanged.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

public class DeleteContentRequest extends JsonRequest<String> {
    private String contentIdx;

    //##########################################################################
    // constructor

    public DeleteContentRequest(Context context, String content_idx) {
        super(context);
        this.contentIdx = content_idx;
    }


    @Override
    public String getUrl() {
        return "https://api.clipapp.example/_admin/content/delete.json";
    }

    @Override
    public Map<String, String> getParams() {
        // Null query parameters; the only value travels in the form body.
        return null;
    }
    @Override
    public HttpContent getContent() throws Exception {
        Map <String,String> params = new HashMap<>();
        params.put("content_idx", contentIdx);
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }



    @Override
    public ApiResponse<String> parseResponse(final Context context, HttpResponse response) throws Exception {
        // parseAsString reads the entire body into one string; no fields are checked here.
        return ApiResponse.success(response.parseAsString());
    }


}
