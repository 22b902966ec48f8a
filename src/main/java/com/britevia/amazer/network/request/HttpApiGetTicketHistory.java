/*
 * Fetches a user's lucky-box history by GET, with the user index as a parameter, and reshapes each
 * history item into a BadgeInfo. The JSON keys describe items, so fields are mapped into BadgeInfo
 * setters with different names. A missing result array yields an empty list rather than an error.
 * The class also holds a comparator over TopMenuInfo sort order.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BadgeInfo;
import com.britevia.amazer.data.TopMenuInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetTicketHistory extends HttpApiRequest<ArrayList<BadgeInfo>> {

    private String mUserIdx;

    public HttpApiGetTicketHistory(Context context, String user_idx) {
        super(context);
        mUserIdx = user_idx;
    }

    @Override
    public String getUrl() {
        return "https://api.appservice.example/user/luckybox/history.json";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> bodyParams = new HashMap<>();

        return null;
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<>();
        // Put even when mUserIdx is null or empty; nothing checks it here.
        params.put("user_idx", mUserIdx);
        return params;
    }

    @Override
    public Response<ArrayList<BadgeInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jObj = (JSONObject) parseJSONRespone(response);
        JSONArray jArray = jObj.optJSONArray("result");
        ArrayList<BadgeInfo> topMenuInfos = new ArrayList<>();

        if(jArray != null){
            for (int i = 0 ; i < jArray.length(); i++) {
                JSONObject jObjItem = jArray.optJSONObject(i);
                BadgeInfo info = new BadgeInfo();

                // The item index goes into setUser_idx, and item_name fills both description and
                // title.
                info.setUser_idx(jObjItem.optString("item_idx"));
                info.setBadge_url(jObjItem.optString("image_url_1"));
                info.setDescription(jObjItem.optString("item_name"));
                info.setTitle(jObjItem.optString("item_name"));
                // The UTC creation timestamp string is stored unparsed.
                info.setReg_date(jObjItem.optString("created_date_utc"));

                topMenuInfos.add(info);
            }
        }
        return Response.success(topMenuInfos);
    }

    private Comparator<TopMenuInfo> mComparator = new Comparator<TopMenuInfo>() {
        @Override
        public int compare(TopMenuInfo lhs, TopMenuInfo rhs) {
            // Ascending by sort order: compare(2, 5) returns -1, keeping 2 first.
            return (lhs.getSort_order() < rhs.getSort_order()) ? -1 : (lhs.getSort_order() == rhs.getSort_order()) ? 0 : 1;
        }
    };

    @Override
    protected void saveResponseData(Response<ArrayList<BadgeInfo>> response) {
        super.saveResponseData(response);
    }
}
