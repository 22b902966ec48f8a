/*
 * Deletes a content item through the admin delete endpoint by posting its index as content_idx. It
 * returns the reply body text unchanged. HttpApiDeleteAdminContent posts the same field to the
 * same URL, but returns a success carrying null without reading the body.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

public class HttpApiAdminDelete extends HttpApiRequest<String> {
    private String mIdx;
    public HttpApiAdminDelete(Context context, String idx) {
        super(context);
        mIdx=idx;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params=new HashMap<>();
        params.put("content_idx", mIdx);
        return new UrlEncodedContent(params);
    }
    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // The value from response.parseAsString() is returned as it is.
        String jo = response.parseAsString();
        return Response.success(jo);
    }

    @Override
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
}
