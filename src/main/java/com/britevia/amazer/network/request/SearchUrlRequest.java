/*
 * Asks the server for an address in a mode chosen by the isDev flag, and returns the url field of
 * the first result entry, or null. The mode travels as a query parameter from getParams on this
 * GET request.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

/**
 * API Url 조회
 */

public class SearchUrlRequest extends JsonRequest<String> {

    private String mode;

    public SearchUrlRequest(Context context, boolean isDev) {
        super(context);
        // true selects "user.debug", false selects "user.product".
        this.mode = isDev ? "user.debug" : "user.product";
    }
    @Override
    public String getUrl() {
        return "https://api.service.example/search/url.json";
    }

    /**
     * No body is sent; the mode reaches the server only through getParams.
     */
    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("mode", mode);

        return null;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("mode", mode);

        return map;
    }


    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);

        JSONArray results = json.optJSONArray("result");
        String url = null;
        // A missing or empty result array yields a success whose value is null rather than an
        // error, so callers must check for null.
        if (results != null && results.length() > 0) {
            // Only the first entry is read; any later entries are ignored.
            JSONObject jo = results.optJSONObject(0);
            url = jo.optString("url");
        }

        return ApiResponse.success(url);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
