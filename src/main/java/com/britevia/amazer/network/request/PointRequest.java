/*
 * GETs the user's point balances from the luckybox point endpoint and copies the integer fields of
 * the reply's "result" object into a PointInfo. The only input is ad=1 from getParams.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.PointInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PointRequest extends JsonRequest<PointInfo> {

    public PointRequest(Context context) {
        super(context);
    }


    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/user/luckybox/point.json";
    }

    @Override
    public Map<String, String> getParams() {
        // A GET request has no body, so this map is the only data sent.
        Map<String, String> parmas = new HashMap<>();
        parmas.put("ad", "1");

        return parmas;
    }

    @Override
    public ApiResponse<PointInfo> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);
        // Each optInt below returns 0 for a missing or non-numeric field; a reply without "ticket"
        // therefore yields ticket 0 rather than an error.
        JSONObject result = json.optJSONObject("result");
        PointInfo pointInfo = new PointInfo();
        // coin, free_coin and paid_coin are copied as three separate values; none of them is
        // derived from the others here.
        pointInfo.setCoin(result.optInt("coin"));
        pointInfo.setFree_coin(result.optInt("free_coin"));
        pointInfo.setPaid_coin(result.optInt("paid_coin"));
        pointInfo.setDia(result.optInt("dia"));
        pointInfo.setDia_coin(result.optInt("dia_coin"));
        pointInfo.setLuckybox_coin(result.optInt("luckybox_coin"));
        pointInfo.setTicket(result.optInt("ticket"));
        pointInfo.setRequire_ticket(result.optInt("require_ticket"));

        return ApiResponse.success(pointInfo);
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("os", "android");
        return null;
    }

    /**
     * Orders BattleItemInfo by timestamp, newest first: timestamps 200 against 100 return -1, so
     * 200 sorts ahead. Equal timestamps return 0.
     */
    Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo o1, BattleItemInfo o2) {
            int compareNum = 0;
            if(o1.getTimestamp() < o2.getTimestamp()){
                compareNum = 1;
            }else if(o1.getTimestamp() == o2.getTimestamp()){
                compareNum = 0;
            }else{
                compareNum = -1;
            }

            return compareNum;
        }
    };
}
