/*
 * Posts a form-encoded request for a score ranking and returns the entries sorted by rank. The
 * type string picks the endpoint in getUrl (today, yesterday, or the weekly list for any other
 * value) and is also sent as the type field of the body. Project and schedule filters go into the
 * body only when set, while limit is always sent. parseResponse maps each result entry into a
 * RankingInfo, then sorts the list in ascending order with mComparator before returning it.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetDiscoverRankingList extends HttpApiRequest<ArrayList<RankingInfo>>{

    private String mProjectIdx;
    private String mScheduleIdx;
    private String mType;
    /**
     * The constructor always overwrites this default with its own argument.
     */
    private int mLimit = 1000;

    public HttpApiGetDiscoverRankingList(Context context, String type, String schedule_idx, String project_idx, int $limit) {
        super(context);
        mType = type;
        mScheduleIdx = schedule_idx;
        mProjectIdx = project_idx;
        mLimit = $limit;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", mType);   // today,yestoday,this_week
        // TextUtils.isEmpty is true for both null and "", so either value leaves that filter out
        // of the body.
        if(!TextUtils.isEmpty(mProjectIdx))
            params.put("project_idx", mProjectIdx);
        if(!TextUtils.isEmpty(mScheduleIdx))
            params.put("schedule_idx", mScheduleIdx);
        params.put("limit", mLimit);
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getParameters() {
        // 파라미터가 필요한 경우 reset
        return null;
    }

    @Override
    protected void saveResponseData(Response<ArrayList<RankingInfo>> response) {
        super.saveResponseData(response);
    }

    @Override
    public String getUrl() {
        // Calling equals on the literal keeps a null mType from throwing; null and any unknown
        // type fall through to the weekly endpoint.
        if("today".equals(mType))
            return "https://api.service.example/ranking/today_score_ranking.json";
        else if("yesterday".equals(mType))
            return "https://api.service.example/ranking/yesterday_score_ranking.json";
        else
            return "https://api.service.example/ranking/this_week_score_ranking.json";
    }

    @Override
    public Response<ArrayList<RankingInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jo = (JSONObject) parseJSONRespone(response);

        ArrayList<RankingInfo> al = new ArrayList<>();

        // Expects the reply to carry a result array; unlike the contest rank request, there is no
        // empty-list fallback here.
        JSONArray jsonArray = jo.optJSONArray("result");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            RankingInfo info = new RankingInfo();

            // Android's optString returns the text "null" for a JSON null, so both checks are
            // needed to leave the profile URL unset when the reply has no image.
            if(!TextUtils.isEmpty(jsonObject.optString("profile_img")) && !"null".equals(jsonObject.optString("profile_img"))) {
                info.setProfileImgUrl("https://cdn.service.example/up" + jsonObject.optString("profile_img"));
            }

            info.setRank(jsonObject.optInt("ranking"));
            // The score and both counts are read as long; optLong gives 0 for a missing or
            // non-numeric value.
            info.setRank_point(jsonObject.optLong("amazing_score"));
            info.setName(jsonObject.optString("nickname"));
            info.setCountryImgUrl(jsonObject.optString("country"));
            info.setVideo_count(jsonObject.optLong("user_video_count"));
            info.setFollow_count(jsonObject.optLong("follower_count"));
            info.setId(jsonObject.optString("user_idx"));
            info.setType(120);

            al.add(info);

        }

        // already ranked list
        Collections.sort(al, mComparator);

        return Response.success(al);
    }

    /**
     * Orders entries by ascending rank: ranks 3, 1, 2 sort to 1, 2, 3. Equal ranks compare as 0,
     * and Collections.sort is stable, so ties keep their reply order. The field is set when the
     * instance is created, before parseResponse can run.
     */
    private Comparator<RankingInfo> mComparator = new Comparator<RankingInfo>() {
        @Override
        public int compare(RankingInfo lhs, RankingInfo rhs) {
            return lhs.getRank() > rhs.getRank() ? 1 : lhs.getRank() == rhs.getRank() ? 0 : -1;
        }
    };
}
