/*
 * Fetches the ranking for one contest and turns the rank array of the JSON reply into a list of
 * RankingInfo. The request is a GET with no body: the three constructor strings are kept unchanged
 * and read only by getParameters, which sends them as contest_id, current and more. getUrl names a
 * fixed endpoint, and parseResponse builds the list from the parsed reply, keeping entries in
 * reply order.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetContestRank extends HttpApiRequest<ArrayList<RankingInfo>> {

    private String mContestId;
    private String mCurrent;
    private String mMore;

    public HttpApiGetContestRank(Context context, String contestId, String current, String more) {
        super(context);
        this.mContestId = contestId;
        this.mCurrent = current;
        this.mMore = more;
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
        // A new map is built on each call, and HashMap accepts null values, so a null constructor
        // argument is stored as a null value under its key rather than dropping that key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("contest_id", mContestId); // 콘테스트 조회
        params.put("current", mCurrent);
        params.put("more", mMore);
        return params;
    }

    @Override
    protected void saveResponseData(Response<ArrayList<RankingInfo>> response) {
        super.saveResponseData(response);
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/contest/rank.json";
    }

    @Override
    public Response<ArrayList<RankingInfo>> parseResponse(Context context, HttpResponse response)
            throws Exception {

        JSONObject jo = (JSONObject) parseJSONRespone(response);
        ArrayList<RankingInfo> al = new ArrayList<>();

            // A reply without a rank array leaves ja null, and the guard then skips the loop, so
            // the caller gets an empty list instead of an exception.
            JSONArray ja = jo.optJSONArray("rank");
            if(ja != null)
            for(int i =0; i < ja.length(); i++){
                JSONObject item = ja.optJSONObject(i);

                RankingInfo info = new RankingInfo();

                info.setId(item.optString("user"));
                info.setName(item.optString("nickname"));
                // Media paths in the reply are relative and are appended straight to their host
                // prefix; optString returns an empty string for a missing key, so an absent field
                // yields just the prefix.
                info.setProfileImgUrl("https://cdn.service.example/up" + item.optString("profile_img"));
                info.setVideoUrl("https://video.service.example/videos" + item.optString("video"));
                info.setImgUrl("https://video.service.example/videos" + item.optString("stillcut"));
                // optInt returns 0 when win or rank is missing or not numeric, so such an entry
                // shows 0 instead of failing the whole parse.
                info.setWin(item.optInt("win"));
                info.setPercentage(item.optString("percentage"));
                info.setRank(item.optInt("rank"));

                al.add(info);
            }


        return Response.success(al);
    }
}
