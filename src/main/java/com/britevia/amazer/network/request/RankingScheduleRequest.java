/*
 * Fetches the weekly or monthly ranking schedules for a project and turns each JSON entry into a
 * ScheduleInfo. The ranking type given at construction drives two things: the endpoint chosen in
 * getUrl and how parseResponse builds each schedule's display name. In both places "week" selects
 * the weekly branch, and any other value, including null, falls to the monthly one. Since this is
 * a GET with no body, the parameters travel in the query map from getParams.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.ScheduleInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 주/월간 랭킹 스케줄 리스트
 */

public class RankingScheduleRequest extends JsonRequest<ArrayList<ScheduleInfo>> {

    private String projectIdx;
    private String rankingType;

    public RankingScheduleRequest(Context context, String projectIdx, String rankingType) {
        super(context);
        this.projectIdx = projectIdx;
        this.rankingType = rankingType;
    }

    @Override
    public String getUrl() {
        // The constant is compared first, so a null rankingType picks the monthly endpoint instead
        // of throwing.
        if ("week".equals(rankingType)) {
            return "https://api.service.example/ranking/week_score_schedule_list.json";
        } else {
            return "https://api.service.example/ranking/month_score_schedule_list.json";
        }
    }

    @Override
    public HttpContent getContent() throws Exception {
        return null;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("asdf", "0");

        // The project filter is added only when non-empty; otherwise the query carries just the
        // fixed entry above.
        if (!TextUtils.isEmpty(projectIdx)) {
            map.put("project_idx", projectIdx);
        }

        return map;
    }

    @Override
    public ApiResponse<ArrayList<ScheduleInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);

        ArrayList<ScheduleInfo> scheduleList = new ArrayList<ScheduleInfo>();

        JSONArray results = json.optJSONArray("result");

        // Read once per response, so the device's default language decides the weekly label format
        // for every entry in the list.
        String language = Locale.getDefault().getLanguage();

        for (int i = 0; i < results.length(); i++) {
            JSONObject jo = results.optJSONObject(i);

            ScheduleInfo info = new ScheduleInfo();
            info.setIdx(jo.optInt("schedule_idx"));

            String name;
            if ("week".equals(rankingType)) {
                // For a week_of_year of 7 this gives "Week 7, " followed by the year; under a
                // Korean locale it is replaced by the year, "년 ", then "7주차".
                name = "Week " + jo.optString("week_of_year") + ", " + jo.optString("year");

                if ("ko".equals(language)) {
                    name = jo.optString("year") + "년 " + jo.optString("week_of_year") + "주차";
                }

            } else {
                // Monthly names join the year and month strings with a hyphen exactly as the
                // server sends them; no padding is added here.
                name = jo.optString("year") + "-" + jo.optString("month");
            }
            info.setName(name);
            info.setStartDate(jo.optString("start_date_utc"));
            info.setEndDate(jo.optString("end_date_utc"));
            info.setStatus(jo.optInt("status"));

            scheduleList.add(info);
        }

        return ApiResponse.success(scheduleList);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
