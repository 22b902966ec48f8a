/*
 * Fetches a score ranking and reshapes it into a list of typed rows for display. getUrl picks the
 * endpoint from the ranking type and from whether a schedule index is given. getContent sends the
 * type, the optional project and schedule indexes, and a fixed limit. parseResponse reads the
 * caller's own rank and score, computes the time left until the next schedule, builds a row for
 * each ranked user, folds ranks 2 and 3 into one header row, and then sorts everything by rank.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.RankingInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

public class RankingRequest extends JsonRequest<ArrayList<RankingInfo>> {

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    public static final String AMAZING_SCORE_TYPE_TODAY = "today";
    public static final String AMAZING_SCORE_TYPE_YESTERDAY = "yesterday";
    public static final String AMAZING_SCORE_TYPE_WEEK = "week";

    private String type;
    private String scheduleIdx;
    private String projectIdx;
    /**
     * Fixed at 1000, since the constructor does not set it. It goes into the form as an Integer
     * because the form map holds Object values.
     */
    private int limit = 1000;
    public RankingRequest(Context ctx, String type, String scheduleIdx, String projectIdx) {
        super(ctx);
        this.type = type;
        this.scheduleIdx = scheduleIdx;
        this.projectIdx = projectIdx;
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("type", type);
        // Empty or null project and schedule indexes are left out of the form, while type and
        // limit are sent every time.
        if (!TextUtils.isEmpty(projectIdx)) {
            param.put("project_idx", projectIdx);
        }
        if (!TextUtils.isEmpty(scheduleIdx)) {
            param.put("schedule_idx", scheduleIdx);
        }
        param.put("limit", limit);
        return new UrlEncodedContent(param);
    }

    @Override
    public ApiResponse<ArrayList<RankingInfo>> parseResponse(Context ctx, HttpResponse response) throws Exception {
        final JSONObject json = (JSONObject) parseJson(response);
        RankingInfo headerRankingInfo = new com.britevia.amazer.data.RankingInfo();
        // 102: 상위 랭킹 헤더
        headerRankingInfo.setType(102);
        String nowMonth = "";
        JSONObject myInfo = json.optJSONObject("my_info");
        int myrank = 0;
        long myScore = 0;
        if(myInfo != null) {
            myrank = myInfo.optInt("rank");
            myScore = myInfo.optLong("score");
        }
        JSONObject schedule = json.optJSONObject("schedule");
        long delayMilli = 0L;
        if(schedule != null) {
            String next = schedule.optString("next_date_utc");
            String server = schedule.optString("server_time");
            String start = schedule.optString("start_date_utc");
            try {
                // The month is the first seven characters of start_date_utc. A shorter string
                // throws inside the try, which leaves nowMonth empty and delayMilli at 0. If only
                // a date parse fails, nowMonth keeps its value and the delay stays 0. Both times
                // are parsed as UTC. Example: server 10:00:00 and next 12:30:00 on the same day
                // give 9,000,000 ms.
                nowMonth = start.substring(0, 7);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                long currentTime = format.parse(server).getTime();
                long nextTime = format.parse(next).getTime();

                delayMilli = nextTime - currentTime;
            }catch (Exception e) {
                // 파싱 실패 시 지연 시간은 0
            }
        }

        ArrayList<RankingInfo> rankingInfoArrayList = new ArrayList<>();
        boolean headerAdded = false;
        boolean top2Filled = false;

        // The reply must contain result. Otherwise the array is null and length() throws
        // NullPointerException.
        JSONArray resultArray = json.optJSONArray("result");
        for(int i =0;i<resultArray.length();i++){
            JSONObject object = resultArray.optJSONObject(i);

            String profileImg = "";
            RankingInfo data = new RankingInfo();
            // The profile URL is set only when profile_img is non-empty and is not the literal
            // text "null". Otherwise it is not set.
            if(!TextUtils.isEmpty(object.optString("profile_img")) && !"null".equals(object.optString("profile_img"))) {
                profileImg = "https://cdn.battleapp.example/up" + object.optString("profile_img");
                data.setProfileImgUrl(profileImg);
            }

            data.setRank(object.optInt("rank"));
            data.setRank_point(object.optLong("score"));
            data.setName(object.optString("nickname"));
            data.setCountryImgUrl(object.optString("country"));
            data.setVideo_count(object.optLong("user_video_count"));
            data.setFollow_count(object.optLong("follower_count"));
            data.setId(object.optString("user_idx"));


            // Rank 1 becomes a type 101 row, and it is the only row that carries the caller's rank
            // and score, the delay and the month.
            if(data.getRank() == 1) {
                data.setType(101);
                data.setMy_rank(myrank);
                data.setMy_score(myScore);
                data.setDelay(delayMilli);
                data.setNowMonth(nowMonth);
                rankingInfoArrayList.add(data);
            }else if(data.getRank() == 2) {
                data.setType(102);
                // The first rank-2 entry fills the header's second slot, and any further rank-2
                // entry fills its third slot. A later rank-3 entry overwrites that third slot.
                // Example: ranks 1, 2, 3, 4 yield the rows [rank 1, header, rank 4], and the
                // header holds entries 2 and 3.
                if (!top2Filled) {
                    headerRankingInfo.setTop2Data(data);
                    top2Filled = true;
                } else {
                    headerRankingInfo.setTop3Data(data);
                }
                // The header takes rank 2 so that the final sort places it right after the rank-1
                // row. It is added to the list at most once, and not at all if no rank 2 or 3
                // entry appears.
                headerRankingInfo.setRank(2);
                if (!headerAdded) {
                    rankingInfoArrayList.add(headerRankingInfo);
                    headerAdded = true;
                }
            }else if(data.getRank() == 3) {
                data.setType(102);
                headerRankingInfo.setTop3Data(data);
                headerRankingInfo.setRank(2);
                if (!headerAdded) {
                    rankingInfoArrayList.add(headerRankingInfo);
                    headerAdded = true;
                }
            }else {
                // Each rank beyond 3 becomes a type 120 row, and so does rank 0, which comes from
                // a missing rank field.
                data.setType(120);
                rankingInfoArrayList.add(data);
            }

        }

        // Collections.sort is stable, so rows that share a rank keep their arrival order. Rank 0
        // rows sort before rank 1.
        Collections.sort(rankingInfoArrayList, rankComparator);

        return ApiResponse.success(rankingInfoArrayList);
    }

    private Comparator<RankingInfo> rankComparator = new Comparator<RankingInfo>() {
        @Override
        public int compare(RankingInfo lhs, RankingInfo rhs) {
            int lhsRank = lhs.getRank();
            int rhsRank = rhs.getRank();
            if (lhsRank > rhsRank) {
                return 1;
            } else if (lhsRank == rhsRank) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        // Today and yesterday ignore scheduleIdx. Week, and any other type including null, switch
        // to the per-schedule endpoint when scheduleIdx is non-empty. Without a scheduleIdx, week
        // uses its own endpoint and every other type falls back to the monthly ranking.
        if(AMAZING_SCORE_TYPE_TODAY.equals(type)) {
            return "https://api.battleapp.example/ranking/today_score_ranking.json";
        }else if(AMAZING_SCORE_TYPE_YESTERDAY.equals(type)) {
            return "https://api.battleapp.example/ranking/yesterday_score_ranking.json";
        }else if(AMAZING_SCORE_TYPE_WEEK.equals(type)) {
            if (TextUtils.isEmpty(scheduleIdx)) {
                return "https://api.battleapp.example/ranking/this_week_score_ranking.json";
            } else {
                return "https://api.battleapp.example/ranking/score_ranking_by_schedule_idx.json";
            }
        }else{
            if (TextUtils.isEmpty(scheduleIdx)) {
                return "https://api.battleapp.example/ranking/this_month_score_ranking.json";
            } else {
                return "https://api.battleapp.example/ranking/score_ranking_by_schedule_idx.json";
            }
        }
    }
}
