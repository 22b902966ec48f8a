/*
 * Posts a content report to the report endpoint and returns the whole decoded JSON reply as a
 * string. The five constructor values map one-to-one onto user_idx, reason, target_idx, battle_idx
 * and user_content_idx in the form body. getParams adds nothing.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

public class ReportRequest extends JsonRequest<String> {

    private String userIdx;
    private String reason;
    private String targetIdx;
    private String battleIdx;
    private String userContentIdx;

    /**
     * Arguments are taken positionally, so callers must pass them in this exact order; swapping
     * the index strings would file the report against the wrong item.
     */
    public ReportRequest(Context context, String userIdx, String reason, String targetIdx, String battleIdx, String userContentIdx) {
        super(context);
        this.userIdx = userIdx;
        this.reason = reason;
        this.targetIdx = targetIdx;
        this.battleIdx = battleIdx;
        this.userContentIdx = userContentIdx;

    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/content/report.json";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parmas = null;

        return parmas;
    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);

        return ApiResponse.success(json.toString());
    }

    @Override
    public HttpContent getContent() throws Exception {
        // Unlike LoginRequest, no field is filtered: every key is put even when its value is null
        // or empty.
        Map<String, String> params = new HashMap<>();
        params.put("user_idx", userIdx);
        params.put("reason", reason);
        params.put("target_idx", targetIdx);
        params.put("battle_idx", battleIdx);
        params.put("user_content_idx", userContentIdx);

        return new UrlEncodedContent(params);
    }
}
