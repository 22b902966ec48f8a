/*
 * Fetches the top-menu list with a plain GET request that has no parameters, and turns each
 * element of the JSON "result" array into a TopMenuInfo. parseResponse builds the whole list first
 * and then sorts it with mComparator before wrapping it in a successful Response. Callers
 * therefore get the menus in ascending sort_order, whatever order the server used.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.TopMenuInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetTopMenu extends HttpApiRequest<ArrayList<TopMenuInfo>> {

    public HttpApiGetTopMenu(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/home/topMenuWithTournament.json";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();

        return params;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();

        return null;
    }

    @Override
    public Response<ArrayList<TopMenuInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject root = (JSONObject)parseJSONRespone(response);
        JSONArray result = root.optJSONArray("result");

        ArrayList<TopMenuInfo> categoryArray = new ArrayList<TopMenuInfo>();

        // If "result" is absent or not an array, the list stays empty and an empty list is still
        // returned as a success.
        if(result != null) {
            for (int i = 0; i < result.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and the reads
                // that follow would then throw NullPointerException.
                JSONObject item_json = result.optJSONObject(i);

                TopMenuInfo item = new TopMenuInfo();
                // A missing key reads as "" for text and 0 for numbers, so a menu without
                // sort_order sorts as if its order were 0.
                item.setIdx(item_json.optString("idx"));
                item.setMenu_type(item_json.optInt("menu_type"));
                item.setMenu_name(item_json.optString("menu_name"));
                item.setProject_idx(item_json.optString("project_idx"));
                item.setView_type(item_json.optInt("view_type"));
                item.setMenu_enable(item_json.optInt("menu_enable"));
                item.setMenu_new_enable(item_json.optInt("menu_new_enable"));
                item.setMenu_version(item_json.optInt("menu_version"));
                item.setSort_order(item_json.optInt("sort_order"));

                categoryArray.add(item);
            }
        }

        // Collections.sort is stable, so menus with equal sort_order keep the server's order; for
        // example, orders 2, 1a, 1b become 1a, 1b, 2.
        Collections.sort(categoryArray, mComparator);

        return Response.success(categoryArray);
    }

    // sort_order순으로 정렬합니다.
    private Comparator<TopMenuInfo> mComparator = new Comparator<TopMenuInfo>() {
        @Override
        public int compare(TopMenuInfo lhs, TopMenuInfo rhs) {

            // Using < and == rather than subtraction means extreme sort_order values cannot
            // overflow the result.
            return lhs.getSort_order() < rhs.getSort_order() ? -1 :
                    lhs.getSort_order() == rhs.getSort_order() ? 0 : 1;
        }
    };

    @Override
    protected void saveResponseData(Response<ArrayList<TopMenuInfo>> response) {
        super.saveResponseData(response);
    }

}
