/*
 * Deletes a content item through the admin delete endpoint by posting its index as content_idx. It
 * returns a success carrying null whatever the reply contains.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

public class HttpApiDeleteAdminContent extends HttpApiRequest<String> {
    private String mContentIdx;

    public HttpContent getBody() throws Exception {
        Map<String, String> params=new HashMap<String, String>();
        params.put("content_idx", mContentIdx);
        return new UrlEncodedContent(params);
    }
    public Map<String, String> getParameters() {
        Map<String, String> params=new HashMap<String, String>();
        params.put("contentIdx", mContentIdx);
        return null;
    }

    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // The response is not read, so every call that reaches here yields success(null) and the
        // caller gets no data from the body.
        return Response.success(null);
    }

    protected void saveResponseData(Response<String> responsePacket) {
        super.saveResponseData(responsePacket);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
    @Override
    public String getUrl() {
        return "https://api.backend.example/_admin/content/delete.json";
    }

    /**
     * Stores the index that getBody sends as content_idx.
     */
    public HttpApiDeleteAdminContent(final Context context, String contentIdx) {
        super(context);
        mContentIdx=contentIdx;
    }
}
