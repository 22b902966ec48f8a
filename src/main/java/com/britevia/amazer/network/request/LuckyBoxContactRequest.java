/*
 * Posts a message about a lucky box history entry, putting the history index and the message text
 * into a form body, and returns the reply JSON unchanged as a string. Neither value is checked, so
 * each is forwarded exactly as the caller gave it.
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

public class LuckyBoxContactRequest extends JsonRequest<String> {

    private String luckyboxHistoryIdx;
    private String content;

    public LuckyBoxContactRequest(Context ctx, String luckboxHistoryIdx, String content) {
        super(ctx);
        this.luckyboxHistoryIdx = luckboxHistoryIdx;
        this.content = content;
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> param = new HashMap<>();
        // Both fields are put into the map every time, even when the caller passes null or an
        // empty string.
        param.put("luckybox_history_idx", luckyboxHistoryIdx);
        param.put("content", content);
        return new UrlEncodedContent(param);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public ApiResponse<String> parseResponse(Context ctx, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);
        return ApiResponse.success(json.toString());
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.battleapp.example/content/luckybox/contact.json";
    }
}
