/*
 * Requests a user's point balances by POSTing the user index and the os name as a form, then
 * copies five integer counters from the JSON reply into a PointInfo. A comparator that orders
 * battle items newest first is also held as a field.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.PointInfo;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

public class PointRequest2 extends JsonRequest<PointInfo> {
    private String userIdx;

    public PointRequest2(Context ctx, String userIdx) {
        super(ctx);

        this.userIdx = userIdx;
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> payload = new HashMap<>();

        payload.put("user_idx", userIdx);
        payload.put("os", "android");
        return new UrlEncodedContent(payload);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> param = new HashMap<>();
        return null;
    }


    @Override
    public ApiResponse<PointInfo> parseResponse(Context ctx, HttpResponse response) throws Exception {

        final JSONObject json = (JSONObject) parseJson(response);

        PointInfo pointInfo = new PointInfo();
        // optInt returns 0 for a missing or non-numeric key, so an absent counter reads as zero
        // and the parse does not fail.
        pointInfo.setCoin(json.optInt("coin"));
        pointInfo.setFree_coin(json.optInt("free_coin"));
        pointInfo.setPaid_coin(json.optInt("paid_coin"));

        pointInfo.setDia(json.optInt("dia"));
        pointInfo.setDia_coin(json.optInt("dia_coin"));

        return ApiResponse.success(pointInfo);
    }


    /**
     * Orders by timestamp in descending order, so compare returns 1 when lhs is older. Example:
     * timestamps 5 and 9 give compare(5, 9) = 1, so the item stamped 9 sorts first. Equal
     * timestamps compare as 0, and a sort keeps them in their existing order.
     */
    Comparator<BattleItemInfo> comparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
            long lhsCreated = lhs.getTimestamp();
            long rhsCreated = rhs.getTimestamp();
            if (lhsCreated < rhsCreated) {
                return 1;
            } else if (lhsCreated == rhsCreated) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.battleapp.example/user/point.json";
    }
}
