/*
 * GETs a user's badge list, passing user_idx as a query parameter, and maps each element of the
 * reply's "result" array into a BadgeInfo. A missing or non-array "result" gives an empty list
 * instead of an error, and the list keeps the server's order.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BadgeInfo;
import com.britevia.amazer.data.TopMenuInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeListRequest extends JsonRequest<ArrayList<BadgeInfo>> {

    private String userIdx;

    //##########################################################################
    // constructor

    public BadgeListRequest(Context context, String userIdx) {
        super(context);
        new Comparator<TopMenuInfo>() {
            @Override
            public int compare(TopMenuInfo object1, TopMenuInfo object2) {
                int a = object1.getSort_order();
                int b = object2.getSort_order();
                if(a < b) return -1;
                else if(a == b)	return 0;
                else            return 1;
            }
        };
        this.userIdx = userIdx;
    }

    @Override
    public String getUrl() {
        return "https://api.clipapp.example/user/badges.json";
    }

    @Override
    public Map<String, String> getParams() {
        // user_idx travels in the query string because this request is a GET.
        Map<String, String> params = new HashMap<>();
        params.put("user_idx", userIdx);
        return params;
    }
    @Override
    public HttpContent getContent() throws Exception {
        // A GET carries no body, so null is returned.
        Map <String,String> params = new HashMap<>();
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }



    @Override
    public ApiResponse<ArrayList<BadgeInfo>> parseResponse(final Context context, HttpResponse response) throws Exception {
        JSONObject jsonObject = (JSONObject)parseJson(response);

        // optJSONArray yields null when "result" is absent or not an array, which the next check
        // turns into an empty list.
        JSONArray arr = jsonObject.optJSONArray("result");

        ArrayList<BadgeInfo> ls = new ArrayList<>();

        if (arr != null) {
            for ( int i = 0, n = arr.length(); i < n; i++ ) {
                JSONObject obj = arr.optJSONObject(i);

                // optString returns "" for a missing key, so absent fields become empty strings
                // rather than exceptions.
                BadgeInfo info = new BadgeInfo();
                info.setUser_idx(obj.optString("user_idx"));
                info.setBadge_url(obj.optString("badge_url"));
                info.setDescription(obj.optString("description"));
                info.setTitle(obj.optString("title"));
                info.setReg_date(obj.optString("reg_date"));
                ls.add(info);
            }
        }

        return ApiResponse.success(ls);
    }
}
