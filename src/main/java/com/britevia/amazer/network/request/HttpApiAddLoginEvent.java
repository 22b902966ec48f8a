/*
 * Asks the server for the login-event coin reward and returns the resulting balances as a
 * PointInfo. The POST body carries only os=android. parseResponse reads coin_added from the top
 * level of the reply and the five balance fields from its nested point object.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.PointInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiAddLoginEvent extends HttpApiRequest<PointInfo> {
    private String mUserIdx;
    public HttpApiAddLoginEvent(final Context context, String userIdx) {
        super(context);
        mUserIdx=userIdx;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params=new HashMap<>();
        params.put("os", "android");
        return new UrlEncodedContent(params);
    }
    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params=new HashMap<>();
        return null;
    }

    @Override
    public Response<PointInfo> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jo = (JSONObject) parseJSONRespone(response);
        PointInfo pointInfo=new PointInfo();
        // optInt returns 0 for a missing or non-numeric key, so absent amounts read as zero
        // instead of throwing.
        pointInfo.setCoin_added(jo.optInt("coin_added"));

        JSONObject jo2=jo.optJSONObject("point");
        // A missing point object is replaced by an empty one, so all five balances fall to 0. For
        // example, {"coin_added":5,"point":{"coin":120}} gives coin_added 5 and coin 120, with 0
        // for free_coin, paid_coin, dia and dia_coin.
        if(jo2==null)
            jo2=new JSONObject();
        pointInfo.setCoin(jo2.optInt("coin"));
        pointInfo.setFree_coin(jo2.optInt("free_coin"));
        pointInfo.setPaid_coin(jo2.optInt("paid_coin"));
        pointInfo.setDia(jo2.optInt("dia"));
        pointInfo.setDia_coin(jo2.optInt("dia_coin"));
        return Response.success(pointInfo);
    }

    @Override
    protected void saveResponseData(Response<PointInfo> responsePacket) {
        super.saveResponseData(responsePacket);
    }

    // Sorts newest first (descending timestamp)
    private Comparator<BattleItemInfo> mComparator=new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
            // Explicit comparisons return only 1, 0 or -1, and equal timestamps tie.
            if(lhs.getTimestamp()<rhs.getTimestamp())
                return 1;
            else if(lhs.getTimestamp()==rhs.getTimestamp())
                return 0;
            else
                return -1;
        }
    };

    @Override
    public String getMethod() {
        return "POST";
    }
    @Override
    public String getUrl() {
        return "https://api.backend.example/user/add_login_event_coin.json";
    }
}
