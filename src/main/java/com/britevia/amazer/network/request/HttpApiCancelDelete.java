/*
 * Posts a content index to the cancel_delete endpoint and returns the reply's JSON object
 * serialized back to text.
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

public class HttpApiCancelDelete extends HttpApiRequest<String> {
    private String mContentIdx;

    public HttpApiCancelDelete(final Context context, String contentIdx) {
        super(context);
        mContentIdx=contentIdx;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params=new HashMap<>();
        params.put("content_idx", mContentIdx);
        return new UrlEncodedContent(params);
    }
    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // The root of the reply must be a JSON object, or the cast throws. The caller gets the
        // whole object as text and must read any result fields from it.
        JSONObject jo = (JSONObject) parseJSONRespone(response);
        String strJo=jo.toString();
        return Response.success(strJo);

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
        return "https://api.backend.example/content/cancel_delete.json";
    }
}
