/*
 * Asks the server for version information by posting os=android as a form body, and hands back the
 * whole JSON reply as a string for the caller to read.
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

/**
 * Get version
 */
public class HttpApiGetVersion extends HttpApiRequest<String> {

    public HttpApiGetVersion(Context c) {
        super(c);
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/user/version.json";
    }

    @Override
    public String getMethod() { return "POST"; }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> map = new HashMap<>();
        // The platform is the only field sent, and getParameters adds nothing beside it.
        map.put("os","android");

        return new UrlEncodedContent(map);
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject root = (JSONObject)super.parseJSONRespone(response);

        // The full root object is serialized back to text, so the caller picks out whatever fields
        // the server returned.
        return Response.success(root.toString());
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
