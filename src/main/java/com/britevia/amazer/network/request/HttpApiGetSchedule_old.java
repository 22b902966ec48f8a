/*
 * Fetches a ranking schedule list from one fixed endpoint and copies each JSON entry's fields
 * straight into a ScheduleInfo, keeping the server's order. The request is a GET whose only inputs
 * are query parameters built from the project index; no body is sent. Missing string fields become
 * empty strings and missing numbers become 0 through org.json's opt accessors, so a partial entry
 * still produces an object.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetSchedule_old extends HttpApiRequest<ArrayList<ScheduleInfo>> {

    private String mProjectIdx;

    public HttpApiGetSchedule_old(Context context, String projectIdx) {
        super(context);
        mProjectIdx = projectIdx;
    }

    @Override
    public String getUrl() {
        return "https://api.appservice.example/ranking/schedules.json";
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

        if (!TextUtils.isEmpty(mProjectIdx)) {
            // Added only for a non-empty project index; null and "" both leave it out.
            params.put("project_idx", mProjectIdx);
        }

        return params;
    }

    @Override
    public Response<ArrayList<ScheduleInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject root = (JSONObject) parseJSONRespone(response);
        ArrayList<ScheduleInfo> parsedData = new ArrayList<ScheduleInfo>();

        JSONArray scheduleArray = root.optJSONArray("result");

        for (int i = 0; i < scheduleArray.length(); i++) {
            JSONObject scheduleObj = scheduleArray.optJSONObject(i);
            ScheduleInfo scheduleInfo = new ScheduleInfo();

            // Entries from this endpoint carry ready-made idx, name, startdate and enddate keys,
            // so no label is assembled from year or week fields.
            scheduleInfo.setIdx(scheduleObj.optInt("idx"));
            scheduleInfo.setName(scheduleObj.optString("name"));
            scheduleInfo.setStartDate(scheduleObj.optString("startdate"));
            scheduleInfo.setEndDate(scheduleObj.optString("enddate"));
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
