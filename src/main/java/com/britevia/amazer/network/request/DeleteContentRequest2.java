/*
 * Sends an HTTP DELETE for one content item, with the item's index placed in the URL path. The
 * response body is never read. getParams and getContent both return null, so the path carries the
 * only input.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

public class DeleteContentRequest2 extends JsonRequest<String> {

    private String contentIdx;

    public DeleteContentRequest2(Context context, String contentIdx) {
        super(context);
        this.contentIdx =  contentIdx;
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }

    @Override
    public String getUrl() {
        // For example, contentIdx "42" gives ".../content/42". String concatenation turns a null
        // index into ".../content/null".
        return "https://api.videoapp.example/content/"+contentIdx;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parmas = new HashMap<>();

        parmas.put("contentIdx", contentIdx);
        return null;
    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // The reply is not parsed, and the success result carries null as its data.
        return ApiResponse.success(null);
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("contentIdx", contentIdx);
        return null;
    }
}
