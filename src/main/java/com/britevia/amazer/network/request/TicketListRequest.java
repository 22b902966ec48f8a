/*
 * Requests the list of available ticket items as a GET with a fixed project_idx, and maps each
 * entry of the reply's result array onto a TicketInfo. getContent returns null, so no body is
 * sent.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.TicketInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpMethods;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketListRequest extends JsonRequest<ArrayList<TicketInfo>> {


    public TicketListRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/content/luckybox/ticket/items.json";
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
        // The project index is always "0"; nothing the caller passes changes it.
        param.put("project_idx", "0");

        return param;
    }

    @Override
    public ApiResponse<ArrayList<TicketInfo>> parseResponse(Context context, HttpResponse response) throws Exception{

        JSONObject json = (JSONObject)parseJson(response);
        ArrayList<TicketInfo> result = new ArrayList<TicketInfo>();
        // The loop reads jArray without a null check, so the reply must contain a result array;
        // without one, parseResponse throws NullPointerException.
        JSONArray jArray = json.optJSONArray("result");

        for(int i = 0; i < jArray.length(); i++){

            JSONObject json1 = jArray.optJSONObject(i);
            TicketInfo ticket = new TicketInfo();
            ticket.setItem_idx(json1.optString("item_idx"));
            ticket.setItem_kind(json1.optString("item_kind"));
            ticket.setItem_name(json1.optString("item_name"));
            ticket.setImage_url_1(json1.optString("image_url_1"));
            ticket.setImage_url_2(json1.optString("image_url_2"));
            // optLong gives 0 when remaining_quantity is missing or not numeric, so such an item
            // looks like it has none left.
            ticket.setRemaining_quantity(json1.optLong("remaining_quantity"));

            result.add(ticket);

        }



        return ApiResponse.success(result);


    }

}
