/*
 * Builds a POST request for a score ranking list and turns the JSON reply into a rank-sorted list
 * of RankingInfo rows. getUrl picks the endpoint from the type string and from whether a schedule
 * index was given. getBody sends the type, the optional project and schedule indexes and a fixed
 * limit as form fields. parseResponse reads the caller's own rank and score and the schedule
 * times, and copies them onto the rank-1 row. It folds ranks 2 and 3 into one shared summary row,
 * keeps every other entry as its own row, and then sorts the list by rank.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetRankingList extends HttpApiRequest<ArrayList<RankingInfo>> {

    /**
     * Drives both the endpoint choice in getUrl and the "type" form field; any value other than
     * "today", "yesterday" or "week" takes the monthly branch.
     */
    private String mType; //today, yesterday
    private String mScheduleIdx;
    private String mProjectIdx;
    /**
     * Sent as "limit" with every request; nothing in this class changes it, so it stays 1000.
     */
    private int mLimit = 1000;

    /**
     * Ascending rank order, so ranks 5, 1, 2 sort to 1, 2, 5; equal ranks compare as 0 and keep
     * their parsed order because Collections.sort is stable.
     */
    private Comparator<RankingInfo> mComparator = new Comparator<RankingInfo>() {
        @Override
        public int compare(RankingInfo item, RankingInfo item2) {
            return item.getRank() > item2.getRank() ? 1 : (item.getRank() == item2.getRank() ? 0 : -1);
        }
    };

    public HttpApiGetRankingList(Context context, String type, String scheduleIdx, String projectIdx) {
        super(context);
        mType = type;
        mScheduleIdx = scheduleIdx;
        mProjectIdx = projectIdx;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        // With a schedule index set, "week" and the fallback branch both use the same
        // schedule-index endpoint; only the posted "type" field tells them apart.
        if("today".equals(mType)) {
            return "https://api.service.example/ranking/today_score_ranking.json";
        } else if("yesterday".equals(mType)){
            return "https://api.service.example/ranking/yesterday_score_ranking.json";
        } else if("week".equals(mType)){
            if(TextUtils.isEmpty(mScheduleIdx)) {
                return "https://api.service.example/ranking/this_week_score_ranking.json";
            } else {
                return "https://api.service.example/ranking/score_ranking_by_schedule_idx.json";
            }
        } else {
            if(TextUtils.isEmpty(mScheduleIdx)) {
                return "https://api.service.example/ranking/this_month_score_ranking.json";
            } else {
                return "https://api.service.example/ranking/score_ranking_by_schedule_idx.json";
            }
        }
    }

    @Override
    public Map<String, String> getParameters() {
        // Null means no query parameters; every input travels in the form body built by getBody.
        return null;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", mType);

        // Empty or null indexes are left out of the form rather than sent as blank values.
        if(!TextUtils.isEmpty(mProjectIdx)) {
            data.put("project_idx", mProjectIdx);
        }

        if(!TextUtils.isEmpty(mScheduleIdx)) {
            data.put("schedule_idx", mScheduleIdx);
        }
        data.put("limit", mLimit);

        return new UrlEncodedContent(data);
    }

    @Override
    public Response<ArrayList<RankingInfo>> parseResponse(Context context, HttpResponse response) throws Exception {

        JSONObject data = (JSONObject)parseJSONRespone(response);

        // One summary row collects the rank-2 and rank-3 entries; it is given rank 2 so that the
        // sort places it directly after the rank-1 row.
        RankingInfo totalRankingInfo = new RankingInfo();
        totalRankingInfo.setType(102);

        RankingInfo item;
        ArrayList<RankingInfo> list = new ArrayList<>();

        // Defaults kept when the reply lacks "my_info" or "schedule": rank 0, score 0, delay 0 and
        // an empty month.
        int myRank = 0;
        long myScore = 0;
        long delay = 0;
        String nowMonth = "";

        JSONObject myInfo = data.optJSONObject("my_info");

        if(myInfo != null) {
            myRank = myInfo.optInt("rank");
            myScore = myInfo.optLong("score");
        }

        JSONObject schedule = data.optJSONObject("schedule");
        if(schedule != null) {
            String nextDateUtc = schedule.optString("next_date_utc");
            String serverTime = schedule.optString("server_time");
            String startDateUtc = schedule.optString("start_date_utc");

            // A failed substring or parse is swallowed, so delay stays 0; nowMonth stays empty
            // only if the substring itself failed.
            try {
                // Takes the first seven characters of the start date, the year-month prefix in a
                // yyyy-MM-dd value.
                nowMonth = startDateUtc.substring(0, 7);
                // Both times are parsed with the same pattern and the default time zone, so their
                // difference is the time from server time until the next date; a next date one
                // hour later gives 3600000 ms.
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");

                Date startDate = format1.parse(serverTime);
                Date endDate = format1.parse(nextDateUtc);

                long duration = endDate.getTime() - startDate.getTime();
                delay = duration;
            } catch(Exception e) {

            }
        }

        JSONArray rankingList = data.optJSONArray("result");
        for(int i=0; i<rankingList.length(); i++) {

            JSONObject itemObj = rankingList.optJSONObject(i);

            item = new RankingInfo();
            // The CDN prefix is applied only when a path is present and is not the literal text
            // "null"; otherwise the image URL is left unset.
            if(!TextUtils.isEmpty(itemObj.optString("profile_img")) && !
                    "null".equals(itemObj.optString("profile_img"))) {
                item.setProfileImgUrl("https://cdn.service.example/up" + itemObj.optString("profile_img"));
            }
            item.setRank(itemObj.optInt("rank"));
            item.setRank_point(itemObj.optLong("score"));
            item.setName(itemObj.optString("nickname"));
            item.setCountryImgUrl(itemObj.optString("country"));
            item.setVideo_count(itemObj.optLong("user_video_count"));
            item.setFollow_count(itemObj.optLong("follower_count"));
            item.setId(itemObj.optString("user_idx"));


            // Only the rank-1 row carries the caller's rank, score, delay and month, which is why
            // those values are read before this loop.
            if(item.getRank() == 1) {
                item.setType(101);

                item.setMy_rank(myRank);
                item.setMy_score(myScore);
                item.setDelay(delay);
                item.setNowMonth(nowMonth);

                list.add(item);
            } else if(item.getRank() == 2) {
                item.setType(102);
                totalRankingInfo.setTop2Data(item);
                totalRankingInfo.setRank(2); //rank를 2로 set
                list.add(totalRankingInfo);


            } else if(item.getRank() == 3) {
                item.setType(102);
                totalRankingInfo.setTop3Data(item);
                totalRankingInfo.setRank(2); //rank를 2로 set
            } else {
                // Every rank outside 1 to 3 becomes its own row of type 120; this includes 0,
                // which optInt returns when "rank" is missing.
                item.setType(120);
                list.add(item);
            }
        }

        // Sorting restores rank order whatever order the server used, so the summary row at rank 2
        // lands right after rank 1.
        Collections.sort(list, mComparator);

        return Response.success(list);
    }
    /**
     * Only delegates to the parent, so responses are stored exactly as HttpApiRequest does it.
     */
    protected void saveResponseData(Response<ArrayList<RankingInfo>> response) {
        super.saveResponseData(response);
    }
}
