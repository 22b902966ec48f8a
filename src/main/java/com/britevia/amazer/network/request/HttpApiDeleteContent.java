/*
 * Deletes a content item with an HTTP DELETE to a URL that ends in the item's index. parseResponse
 * ignores the reply and yields a success carrying null.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

public class HttpApiDeleteContent extends HttpApiRequest<String> {
    private String mContentIdx;

    public HttpContent getBody() throws Exception {
        Map<String, String> params=new HashMap<String, String>();
        params.put("contentIdx", mContentIdx);
        // getBody returns null here, because the index travels in the URL path instead of a body.
        return null;
    }
    public Map<String, String> getParameters() {
        Map<String, String> params=new HashMap<String, String>();
        params.put("contentIdx", mContentIdx);
        return null;
    }

    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        return Response.success(null);
    }

    protected void saveResponseData(Response<String> responsePacket) {
        super.saveResponseData(responsePacket);
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
    @Override
    public String getUrl() {
        // String concatenation puts the index into the path as it is: "42" gives a URL ending in
        // /content/42, and a null index becomes the text null.
        return "https://api.backend.example/content/"+mContentIdx;
    }

    /**
     * Stores the index that getUrl appends to the path.
     */
    public HttpApiDeleteContent(final Context context, String contentIdx) {
        super(context);
        mContentIdx=contentIdx;
    }
}
