/*
 * Fetches the lucky-box ticket item catalogue with a GET carrying a fixed project_idx of 0 and
 * returns one TicketInfo per entry. Fields are copied as strings, except the remaining quantity,
 * which is read as a long. An absent result array gives an empty list, because the loop condition
 * tests for null before reading its length.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.TicketInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetTicketList extends HttpApiRequest<ArrayList<TicketInfo>> {

    public HttpApiGetTicketList(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return "https://api.appservice.example/content/luckybox/ticket/items.json";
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
        // The value is constant and the constructor takes no project argument, so every instance
        // asks for the same catalogue.
        params.put("project_idx", "0");
        return params;
    }

    @Override
    public Response<ArrayList<TicketInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jObj = (JSONObject) parseJSONRespone(response);
        JSONArray jArray = jObj.optJSONArray("result");
        ArrayList<TicketInfo> topMenuInfos = new ArrayList<>();

        for (int i = 0 ; jArray != null && i < jArray.length(); i++) {
            JSONObject jObjItem = jArray.optJSONObject(i);
            TicketInfo info = new TicketInfo();
            info.setItem_idx(jObjItem.optString("item_idx"));
            info.setItem_kind(jObjItem.optString("item_kind"));
            info.setItem_name(jObjItem.optString("item_name"));
            // Both image URLs are stored as returned, with no host prefix added.
            info.setImage_url_1(jObjItem.optString("image_url_1"));
            info.setImage_url_2(jObjItem.optString("image_url_2"));
            // optLong yields 0 when the key is missing or not numeric, so an absent quantity reads
            // as none remaining.
            info.setRemaining_quantity(jObjItem.optLong("remaining_quantity"));

            topMenuInfos.add(info);
        }

        return Response.success(topMenuInfos);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<TicketInfo>> response) {
        super.saveResponseData(response);
    }
}
