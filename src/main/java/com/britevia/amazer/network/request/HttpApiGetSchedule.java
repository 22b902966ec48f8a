/*
 * Fetches a list of ranking schedules for either weekly or monthly periods and turns each JSON
 * entry into a ScheduleInfo. The type string given at construction picks both the endpoint in
 * getUrl and the label format in parseResponse, so the two always agree. Only the exact value
 * "week" selects the weekly path; anything else, including null, falls to monthly. The request
 * sends query parameters from getParameters and no body, and the parsed list is returned wrapped
 * in Response.success.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.ScheduleInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetSchedule extends HttpApiRequest<ArrayList<ScheduleInfo>> {

    private String mProjectIdx;
    /**
     * Compared with "week" by equals, so case matters: "Week" is treated as monthly.
     */
    private String mType;

    public HttpApiGetSchedule(Context context, String projectIdx, String type) {
        super(context);
        mProjectIdx = projectIdx;
        mType = type;
    }

    @Override
    public String getUrl() {
        if("week".equals(mType)) return "https://api.appservice.example/ranking/week_score_schedule_list.json";
        return "https://api.appservice.example/ranking/month_score_schedule_list.json";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public HttpContent getBody() throws Exception {
        return null;

    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("asdf", "0");

        // An empty or null project index leaves project_idx out entirely rather than sending a
        // blank value.
        if (!TextUtils.isEmpty(mProjectIdx)) {
            params.put("project_idx", mProjectIdx);
        }

        return params;
    }

    @Override
    public Response<ArrayList<ScheduleInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject root = (JSONObject) parseJSONRespone(response);
        ArrayList<ScheduleInfo> parsedData = new ArrayList<ScheduleInfo>();

        JSONArray scheduleArray = root.optJSONArray("result");

        // Read from the device default locale on each parse, so a locale change takes effect on
        // the next response.
        String lang = Locale.getDefault().getLanguage();

        for (int i = 0; i < scheduleArray.length(); i++) {
            JSONObject scheduleObj = scheduleArray.optJSONObject(i);
            ScheduleInfo scheduleInfo = new ScheduleInfo();

            scheduleInfo.setIdx(scheduleObj.optInt("schedule_idx"));
            if ("week".equals(mType)) {
                // For week_of_year 7 this yields "Week 7, " followed by the year. The
                // Korean-language branch on the next line reorders it to put the year first, with
                // Korean suffixes.
                String str = "Week " + scheduleObj.optString("week_of_year") + ", " + scheduleObj.optString("year");
                if ("ko".equals(lang)) str = scheduleObj.optString("year") + "년 " + scheduleObj.optString("week_of_year") + "주차";
                scheduleInfo.setName(str);
            }
            else scheduleInfo.setName(scheduleObj.optString("year") + "-" + scheduleObj.optString("month"));
            scheduleInfo.setStartDate(scheduleObj.optString("start_date_utc"));
            scheduleInfo.setEndDate(scheduleObj.optString("end_date_utc"));
            scheduleInfo.setStatus(scheduleObj.optInt("status"));

            parsedData.add(scheduleInfo);
        }

        return Response.success(parsedData);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<ScheduleInfo>> response) {

        super.saveResponseData(response);
    }
}
