/*
 * Asks for the lucky box item of a tournament schedule with a GET that has no body, and maps the
 * result object of the reply into one TicketInfo. schedule_idx is always sent as a parameter,
 * while tournament_idx is added only when it is non-empty.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.TicketInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiGetLuckybox extends HttpApiRequest<TicketInfo>{
    private String mScheduleIdx, mTournamentIdx;

    public HttpApiGetLuckybox(Context context, String mScheduleIdx, String mTournamentIdx) {
        super(context);
        this.mScheduleIdx = mScheduleIdx;
        this.mTournamentIdx = mTournamentIdx;
    }

    @Override
    public HttpContent getBody() throws Exception {
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("schedule_idx", mScheduleIdx);
        // A null or empty tournament index drops the key entirely rather than sending an empty
        // value.
        if(!TextUtils.isEmpty(mTournamentIdx))
            params.put("tournament_idx", mTournamentIdx);
        return params;
    }

    @Override
    protected void saveResponseData(Response<TicketInfo> response) {
        super.saveResponseData(response);
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/content/tournament/luckybox.json";
    }

    @Override
    public Response<TicketInfo> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jo = (JSONObject) parseJSONRespone(response);
        // Assumes the reply holds a result object, since every read below goes through it
        // directly.
        JSONObject result = jo.optJSONObject("result");
        TicketInfo ticketInfo = new TicketInfo();
        ticketInfo.setItem_idx(result.optString("item_idx"));
        ticketInfo.setItem_kind(result.optString("item_kind"));
        ticketInfo.setItem_name(result.optString("item_name"));
        // item_value is read as an int and remaining_quantity as a long; a missing or non-numeric
        // value comes back as 0 instead of raising an error.
        ticketInfo.setItem_value(result.optInt("item_value"));
        ticketInfo.setImage_url_1(result.optString("image_url_1"));
        ticketInfo.setImage_url_2(result.optString("image_url_2"));
        ticketInfo.setRemaining_quantity(result.optLong("remaining_quantity"));
        return Response.success(ticketInfo);
    }
}
