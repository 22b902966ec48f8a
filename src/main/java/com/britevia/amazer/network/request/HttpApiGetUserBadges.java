/*
 * Fetches the badge list of one user with a GET request and turns the JSON reply into BadgeInfo
 * objects. The constructor keeps the user index, getParameters hands it over under user_idx while
 * getBody supplies no body, and parseResponse reads each entry of the reply's result array into
 * one badge, keeping the order the server sent.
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

/**
 * Get user badge list
 */
public class HttpApiGetUserBadges extends HttpApiRequest<ArrayList<BadgeInfo>> {

    /**
     * User index sent as the user_idx parameter; it is stored as given, with no check for null or
     * empty.
     */
    private String mUserIdx;

    public HttpApiGetUserBadges(Context c, String userIdx) {
        super(c);
        mUserIdx = userIdx;
    }

    private Comparator<TopMenuInfo> mComparator = new Comparator<TopMenuInfo>() {
        @Override
        public int compare(TopMenuInfo item1, TopMenuInfo item2) {
            int ret = 0;
            if (item1.getSort_order() < item2.getSort_order()) {
                ret = -1;
            } else if (item1.getSort_order() == item2.getSort_order()) {
                ret = 0;
            } else if (item1.getSort_order() > item2.getSort_order()) {
                ret = 1;
            }
            return ret;
        }
    };

    @Override
    public String getUrl() {
        return "https://api.app.example/user/badges.json";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        // A GET carries no body here, so the user index reaches the server only through
        // getParameters.
        return null;
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_idx", mUserIdx);
        return map;
    }

    @Override
    public Response<ArrayList<BadgeInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject root = (JSONObject) super.parseJSONRespone(response);
        // optJSONArray yields null when result is absent or not an array; the check below then
        // leaves the list empty instead of failing.
        JSONArray jsonResult = root.optJSONArray("result");

        //Badge Object
        ArrayList<BadgeInfo> badgeList = new ArrayList<>();


        if (jsonResult != null) {
            for (int i = 0; i < jsonResult.length(); i++) {
                JSONObject jsonObject = jsonResult.optJSONObject(i);
                BadgeInfo badge = new BadgeInfo();
                // optString returns an empty string for a missing key, so a badge lacking a field
                // gets empty text rather than null.
                badge.setUser_idx(jsonObject.optString("user_idx"));
                badge.setBadge_url(jsonObject.optString("badge_url"));
                badge.setDescription(jsonObject.optString("description"));
                badge.setTitle(jsonObject.optString("title"));
                badge.setReg_date(jsonObject.optString("reg_date"));

                badgeList.add(badge);
            }
        }

        // A reply without badges still counts as success and carries an empty list.
        return Response.success(badgeList);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<BadgeInfo>> response) {
        super.saveResponseData(response);
    }
}
