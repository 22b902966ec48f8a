/*
 * Fetches the server's current time and the next automatic battle time with a GET, and reduces
 * them to a single delay in milliseconds until that battle. The request asks for JSON through its
 * parameters, and getContent returns null.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

/**
 * 다음 배틀 시간 및 현재 시간
 */
public class NextBattleTimeRequest extends JsonRequest<Long> {

    private Context appContext;

    public NextBattleTimeRequest(Context context) {
        super(context);
        appContext = context;
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> param = new HashMap<>();
        param.put("os", "android");
        return null;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> param = new HashMap<>();
        param.put("return_type", "json");
        return param;
    }

    @Override
    public ApiResponse<Long> parseResponse(Context ctx, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);
        String currentTime = json.optString("now");
        String nextTime = json.optString("next_battle_time");

        // Both strings are parsed with the same pattern in the device's default time zone, so the
        // zone largely cancels out in the difference. kk is the 1–24 hour field. Example: now
        // 13:10 and next 14:00 on the same day give 50 minutes, or 3,000,000 ms, and a next time
        // earlier than now gives a negative delay. A missing field yields an empty string, and
        // parse then throws ParseException out of this method.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
        long now, next, delayTime;
        now = format.parse(currentTime).getTime();
        next = format.parse(nextTime).getTime();
        delayTime = next - now;
        return ApiResponse.success(delayTime);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        return "https://api.battleapp.example/contest/next_auto_battle_time.json";
    }
}
