/*
 * Fetches the user's coin, dia and ticket balances with a GET that carries ad=1, and copies the
 * result object of the reply into one PointInfo. The class keeps no constructor state beyond the
 * context, so every instance sends the same request.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.PointInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiGetLuckyboxPoint extends HttpApiRequest<PointInfo>{
    public HttpApiGetLuckyboxPoint(Context context) {
        super(context);
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("os", "android");
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<>();
        // ad is the only parameter and is fixed at "1".
        params.put("ad", "1");
        return params;
    }

    @Override
    protected void saveResponseData(Response<PointInfo> response) {
        super.saveResponseData(response);
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/user/luckybox/point.json";
    }

    @Override
    public Response<PointInfo> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jo = (JSONObject) parseJSONRespone(response);
        // Assumes the reply holds a result object; each balance is read with optInt, so a missing
        // key leaves that value at 0 rather than failing. For example, a reply without ticket
        // yields ticket 0.
        JSONObject result = jo.optJSONObject("result");
        PointInfo pointInfo = new PointInfo();
        // Each field is copied as read; no totals or differences are computed here.
        pointInfo.setCoin(result.optInt("coin"));
        pointInfo.setFree_coin(result.optInt("free_coin"));
        pointInfo.setPaid_coin(result.optInt("paid_coin"));

        pointInfo.setDia(result.optInt("dia"));
        pointInfo.setDia_coin(result.optInt("dia_coin"));
        pointInfo.setLuckybox_coin(result.optInt("luckybox_coin"));
        pointInfo.setTicket(result.optInt("ticket"));
        pointInfo.setRequire_ticket(result.optInt("require_ticket"));


        return Response.success(pointInfo);
    }

    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
            return lhs.getTimestamp() < rhs.getTimestamp()
                    ? 1 : lhs.getTimestamp() == rhs.getTimestamp()
                    ? 0 : -1;
        }
    };
}
