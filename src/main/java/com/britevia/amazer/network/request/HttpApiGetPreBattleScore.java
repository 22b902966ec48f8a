/*
 * Fetches the earlier scores of one battle. getBody posts its battle_idx as a form field.
 * parseResponse turns each entry of the "result" array into a BattleScoreInfo holding the content
 * index, the score and the swipe flag, in server order.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BattleScoreInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetPreBattleScore extends HttpApiRequest<ArrayList<BattleScoreInfo>> {

    /**
     * Battle index fixed at construction and sent as battle_idx.
     */
    private String mBattleIdx;

    public HttpApiGetPreBattleScore(Context context, String battle_idx) {
        super(context);
        mBattleIdx = battle_idx;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videobattle.example/contest/get_pre_battle_score.json";
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("battle_idx", mBattleIdx);
        return new UrlEncodedContent(params);
    }

    @Override
    public Map<String, String> getParameters() {
        // No query parameters are used; the battle index travels only in the body.
        return null;
    }

    @Override
    public Response<ArrayList<BattleScoreInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJSONRespone(response);
        ArrayList<BattleScoreInfo> items = new ArrayList<BattleScoreInfo>();
        JSONArray resultArray = json.optJSONArray("result");
        String myLang = Locale.getDefault().getLanguage();
        for (int i = 0; i < resultArray.length(); i++) {
            JSONObject obj = resultArray.optJSONObject(i);
            BattleScoreInfo info = new BattleScoreInfo();
            info.setContent_idx(obj.optString("content_idx"));
            // The score is read as a long, so values beyond int range are kept, and a missing
            // score becomes 0.
            info.setScore(obj.optLong("score"));
            // The server key is_swipe is stored under the swipe_yn property as text.
            info.setSwipe_yn(obj.optString("is_swipe"));
            items.add(info);
        }

        // The list is wrapped as a success even when the result array was empty.
        return Response.success(items);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<BattleScoreInfo>> response) {
        super.saveResponseData(response);
    }

}
