/*
 * Reads the coin and dia balances of one user. getBody posts user_idx and os=android as form
 * fields. parseResponse reads the five counters straight from the top-level JSON object into a
 * PointInfo, unlike the list requests that look under "result".
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.PointInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiGetPoint extends HttpApiRequest<PointInfo> {

    /**
     * User index chosen at construction and sent as user_idx each time this instance is executed.
     */
    private String mUserIdx;

    public HttpApiGetPoint(Context context, String userIdx) {
        super(context);
        mUserIdx = userIdx;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videobattle.example/user/point.json";
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_idx", mUserIdx);
        params.put("os", "android");
        return new UrlEncodedContent(params);
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        return null;
    }

    @Override
    public Response<PointInfo> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJSONRespone(response);
        PointInfo info = new PointInfo();
        // obj is only another name for json, because the counters sit at the top level of the
        // response rather than in a nested object.
        JSONObject obj = json;
        // optInt yields 0 when a key is absent or its value is not numeric, so a missing counter
        // shows up as a zero balance instead of an error.
        info.setCoin(obj.optInt("coin"));
        info.setFree_coin(obj.optInt("free_coin"));
        info.setPaid_coin(obj.optInt("paid_coin"));
        info.setDia(obj.optInt("dia"));
        info.setDia_coin(obj.optInt("dia_coin"));

        // Once parsing gets this far, the result is always a success Response carrying the filled
        // PointInfo.
        return Response.success(info);
    }

    @Override
    protected void saveResponseData(Response<PointInfo> response) {
        super.saveResponseData(response);
    }

    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
            if (lhs.getTimestamp() < rhs.getTimestamp()) {
                return 1;
            } else if (lhs.getTimestamp() == rhs.getTimestamp()) {
                return 0;
            } else {
                return -1;
            }
        }
    };

}
