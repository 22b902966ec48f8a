/*
 * Sends one GET request to open a ticket and turns the result object of the reply into a single
 * TicketInfo. getParams adds one fixed parameter, getContent returns null, and no caller data is
 * sent.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.TicketInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpMethods;
import com.google.api.client.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TicketOpenRequest extends JsonRequest<TicketInfo> {


    public TicketOpenRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/content/luckybox/ticket/open.json";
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
        // A constant key and value, the same on every call; the constructor takes no arguments
        // that could change it.
        param.put("asd", "1");
        return param;
    }

    @Override
    public ApiResponse<TicketInfo> parseResponse(Context context, HttpResponse response) throws Exception{

        JSONObject json = (JSONObject)parseJson(response);

        // resultJson is used without a null check, so a reply without a result object makes
        // parseResponse throw NullPointerException.
        JSONObject resultJson = json.optJSONObject("result");
        TicketInfo ticket = new TicketInfo();
        ticket.setItem_idx(resultJson.optString("item_idx"));
        ticket.setItem_kind(resultJson.optString("item_kind"));
        ticket.setItem_name(resultJson.optString("item_name"));
        // Unlike the list request, this fills item_value and luckybox_history_idx as well. Missing
        // numbers default to 0 and missing strings to "".
        ticket.setItem_value(resultJson.optInt("item_value"));
        ticket.setImage_url_1(resultJson.optString("image_url_1"));
        ticket.setImage_url_2(resultJson.optString("image_url_2"));
        ticket.setRemaining_quantity(resultJson.optLong("remaining_quantity"));
        ticket.setLuckybox_history_idx(resultJson.optString("luckybox_history_idx"));

        return ApiResponse.success(ticket);


    }

}
