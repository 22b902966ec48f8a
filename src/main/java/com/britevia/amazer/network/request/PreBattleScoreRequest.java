/*
 * Fetches the scores of a previous battle by POSTing its battle index as a form field. Each entry
 * of the reply's result array becomes a BattleScoreInfo holding the content index, the score and
 * the swipe flag, and entries keep the server's order.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BattleScoreInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

public class PreBattleScoreRequest extends JsonRequest<ArrayList<BattleScoreInfo>> {

    private String battleIdx;

    /**
     * 이전 배틀 결과 정보 가져오기
     * @param ctx
     * @param battleIdx
     */
    public PreBattleScoreRequest(Context ctx, String battleIdx) {
        super(ctx);
        this.battleIdx = battleIdx;
    }

    @Override
    public HttpContent getContent() throws Exception {

        Map<String, String> param = new HashMap<>();
        // battleIdx goes into the form as given, with no check for null or empty.
        param.put("battle_idx", battleIdx);

        return new UrlEncodedContent(param);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public ApiResponse<ArrayList<BattleScoreInfo>> parseResponse(Context ctx, HttpResponse response) throws Exception {
        final JSONObject jsonObject = (JSONObject) parseJson(response);
        ArrayList<BattleScoreInfo> infoList = new ArrayList<>();
        // The reply must contain result. Without it, optJSONArray returns null and the loop's
        // length() call throws NullPointerException.
        JSONArray jsonArray = jsonObject.optJSONArray("result");
        final String defaultLang = Locale.getDefault().getLanguage();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.optJSONObject(i);
            BattleScoreInfo info = new BattleScoreInfo();
            info.setContent_idx(o.optString("content_idx"));
            // score is read as a long and defaults to 0 when absent. is_swipe is stored as
            // received text, which is an empty string when the key is missing.
            info.setScore(o.optLong("score"));
            info.setSwipe_yn(o.optString("is_swipe"));

            infoList.add(info);
        }

        return ApiResponse.success(infoList);
    }


    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.battleapp.example/contest/get_pre_battle_score.json";
    }
}
