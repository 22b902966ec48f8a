/*
 * Asks the server for a search URL in either debug or product mode and returns the url of the
 * first result entry. It returns null when the result array is absent or empty. The mode string is
 * fixed at construction and is sent only through getParameters, because getBody returns no
 * content.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetSearchUrl extends HttpApiRequest<String> {

    private String mMode;

    public HttpApiGetSearchUrl(Context context, boolean isDebug) {
        super(context);
        // Only these two mode values can ever be sent.
        mMode = isDebug ? "user.debug" : "user.product";
    }


    @Override
    public String getUrl() {
        return "https://api.appservice.example/search/url.json";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("mode", mMode);
        return null;
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("mode", mMode);
        return params;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject root = (JSONObject) parseJSONRespone(response);
        String url = null;

        JSONArray jUrlObj = root.optJSONArray("result");

        // Entries after the first are ignored. A first entry with no url key yields an empty
        // string rather than null.
        if(jUrlObj != null && jUrlObj.length() > 0)  url = jUrlObj.optJSONObject(0).optString("url");

        return Response.success(url);
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
