/*
 * Posts an id to the mypage checkid endpoint and returns the whole decoded JSON reply as a string
 * for the caller to read. getParams adds nothing, and getContent puts the id into the form body
 * only when it is non-empty.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

public class CheckIdRequest extends JsonRequest<String> {

    private String checkId;

    public CheckIdRequest(Context context, String checkId) {
        super(context);
        this.checkId = checkId;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/mypage/checkid.json";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parmas = null;

        return parmas;
    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);
        // Returns the parsed reply re-serialized; the method does not inspect any field.
        return ApiResponse.success(json.toString());
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> params = new HashMap<>();
        // When checkId is null or empty, an empty form is posted and the server receives no id
        // field at all.
        if(!TextUtils.isEmpty(checkId)) {
            params.put("id", checkId);
        }
        return new UrlEncodedContent(params);
    }
}
