/*
 * Posts one battle_idx to the contest battle-draw endpoint and hands back the whole decoded JSON
 * reply as a string, leaving its meaning to the caller. getParams supplies no query values, so the
 * form body carries the only input.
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

public class BattleDrawRequest extends JsonRequest<String> {

    private String battleIdx;

    public BattleDrawRequest(Context context, String battleIdx) {
        super(context);
        this.battleIdx = battleIdx;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/contest/battle_draw.json";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parmas = null;

        return parmas;
    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);

        // Re-serializes the parsed object rather than returning the raw body, so the caller
        // receives text that has been URL-decoded and parsed as JSON.
        return ApiResponse.success(json.toString());
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> params = new HashMap<>();
        // The index is sent exactly as given; there is no empty check here.
        params.put("battle_idx", battleIdx);
        return new UrlEncodedContent(params);
    }
}
