/*
 * Fetches one user's badge history with a GET request and turns the JSON reply into a list of
 * BadgeInfo. The constructor stores the user index, getParams passes it on as user_idx, and
 * getContent returns null so no body is sent. parseResponse maps each entry of the result array
 * onto one BadgeInfo.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BadgeInfo;
import com.britevia.amazer.data.TopMenuInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpMethods;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeHistoryRequest extends JsonRequest<ArrayList<BadgeInfo>> {


    /**
     * The only per-request state; getParams reads it each time it is called.
     */
    private String userIdx;

    public BadgeHistoryRequest(Context context, String userIdx) {
        super(context);
        this.userIdx = userIdx;
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/user/luckybox/history.json";
    }

    @Override
    public String getMethod() {
        return HttpMethods.GET;
    }


    @Override
    public HttpContent getContent() throws Exception {
        return null;
    }

    @Override
    public Map<String, String> getParams() {

        Map<String, String> param = new HashMap<String, String>();
        param.put("user_idx", userIdx);

        return param;
    }

    @Override
    public ApiResponse<ArrayList<BadgeInfo>> parseResponse(Context context, HttpResponse response) throws Exception{

        JSONObject json = (JSONObject)parseJson(response);
        // optJSONArray returns null when result is missing or is not an array; the null check
        // below then leaves the list empty, so the call still succeeds with zero badges.
        JSONArray jArray = json.optJSONArray("result");
        ArrayList<BadgeInfo> result = new ArrayList<BadgeInfo>();

        if (jArray != null) {

            for (int i = 0; i < jArray.length(); i++) {

                JSONObject badgeJson = jArray.optJSONObject(i);

                BadgeInfo badge = new BadgeInfo();
                // optString gives an empty string for a missing key, so an entry with absent
                // fields still produces a BadgeInfo. item_name fills both description and title.
                badge.setUser_idx(badgeJson.optString("item_idx"));
                badge.setBadge_url(badgeJson.optString("image_url_1"));
                badge.setDescription(badgeJson.optString("item_name"));
                badge.setTitle(badgeJson.optString("item_name"));
                badge.setReg_date(badgeJson.optString("created_date_utc"));

                result.add(badge);

            }

        }

        return ApiResponse.success(result);


    }

    /**
     * Orders TopMenuInfo by sort_order ascending, e.g. keys 3 and 5 give -1. Comparing with < and
     * == rather than subtracting keeps the sign right even for keys near the int limits.
     */
    Comparator<TopMenuInfo> VidAscCompare = new Comparator<TopMenuInfo>() {

        @Override
        public int compare(TopMenuInfo lhs, TopMenuInfo rhs) {
            int lkey = lhs.getSort_order();
            int rkey = rhs.getSort_order();

            return lkey < rkey
                    ? -1
                    : lkey == rkey
                    ? 0
                    : 1;
        }

    };

}
