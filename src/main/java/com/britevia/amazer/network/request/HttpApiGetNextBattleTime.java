/*
 * Asks the contest endpoint for the next automatic battle time via a GET with return_type=json. It
 * returns the milliseconds from the server's "now" to its "next_battle_time". Both values are
 * parsed with the same pattern in the device's default zone, so the zone mostly cancels out in the
 * difference.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiGetNextBattleTime extends HttpApiRequest<Long>{

    private Context mContext;

    public HttpApiGetNextBattleTime(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("os", "android");
        // Returns no body; the os entry in the map is never sent, and only return_type goes out
        // through getParameters.
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("return_type", "json");
        return params;
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/contest/next_auto_battle_time.json";
    }

    @Override
    public Response<Long> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jsonObject =  (JSONObject) parseJSONRespone(response);

        String now = jsonObject.optString("now");
        String next = jsonObject.optString("next_battle_time");

        // milliseconds until the next battle
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm");
        // The kk pattern reads hours 1 to 24. Example: now at 10:00 and next at 10:30 on the same
        // day give 1,800,000 ms. A parse failure is not caught and propagates out of
        // parseResponse.
        long nowTime = formatter.parse(now).getTime();
        long nextTime = formatter.parse(next).getTime();
        return Response.success(nextTime - nowTime);
    }

    @Override
    protected void saveResponseData(Response<Long> response) {
        super.saveResponseData(response);
    }
}
