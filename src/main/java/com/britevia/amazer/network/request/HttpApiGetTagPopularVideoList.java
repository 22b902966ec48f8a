/*
 * Posts a tag keyword to the popular-content search endpoint and converts every result into a
 * BattleItemInfo carrying content, author, media and scoring fields. The keyword comes from the
 * project index given at construction, and an optional limit is sent in the form body;
 * getParameters adds nothing. parseResponse keeps the server's order, copies most fields as plain
 * strings and turns relative media paths into absolute URLs by prefixing a fixed host. The
 * instance also holds a comparator that orders items by timestamp, newest first.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetTagPopularVideoList extends HttpApiRequest<ArrayList<BattleItemInfo>> {

    private String mProjectIdx;
    /**
     * The constructor always overwrites this, so the value sent is whatever the caller passes.
     */
    private int mLimit = 500;

    private String mContestIdx;

    public HttpApiGetTagPopularVideoList(Context context, String projectIdx, int limit) {
        super(context);
        mProjectIdx = projectIdx;
        mLimit = limit;
    }

    @Override
    public String getUrl() {
        return "https://api.appservice.example/search/content/tag/popular.json";
    }


    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> bodyParams = new HashMap<>();

        bodyParams.put("keyword", mProjectIdx);

        // A limit of -1 means no limit key at all. Any other value, including 0, is sent as its
        // decimal text.
        if(mLimit != -1) bodyParams.put("limit", mLimit + "");

        UrlEncodedContent postApiParam = new UrlEncodedContent(bodyParams);

        return postApiParam;
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<>();
        return null;
    }

    @Override
    public Response<ArrayList<BattleItemInfo>> parseResponse(Context context, HttpResponse response) throws Exception {

        JSONObject jRoot = (JSONObject) parseJSONRespone(response);
        ArrayList<BattleItemInfo> parsedResultData = new ArrayList<BattleItemInfo>();

        JSONArray jPopularArray = jRoot.optJSONArray("result");

        for (int i = 0; i < jPopularArray.length(); i++) {
            JSONObject jResultObj = jPopularArray.optJSONObject(i);
            BattleItemInfo resultInfo = new BattleItemInfo();

            // Both idx and user_content_idx are filled from content_idx, so the two hold the same
            // value.
            resultInfo.setIdx(jResultObj.optString("content_idx"));
            resultInfo.setOrd(jResultObj.optInt("ord"));
            resultInfo.setContest_idx(jResultObj.optString("contest_idx"));
            resultInfo.setUser_idx(jResultObj.optString("user_idx"));
            resultInfo.setUser_content_idx(jResultObj.optString("content_idx"));
            resultInfo.setBattle_idx(jResultObj.optString("battle_idx"));
            resultInfo.setCreated(jResultObj.optString("created"));
            resultInfo.setId(jResultObj.optString("id"));
            resultInfo.setNickname(jResultObj.optString("nickname"));
            // The prefix is added unconditionally, so an entry with no profile_img still gets the
            // bare prefix as its URL.
            resultInfo.setProfile_img("https://cdn.appservice.example/up" + jResultObj.optString("profile_img"));
            resultInfo.setDescription(jResultObj.optString("description"));
            resultInfo.setCategory(jResultObj.optString("category"));
            resultInfo.setUser(jResultObj.optString("user"));
            resultInfo.setHash(jResultObj.optString("hash"));
            resultInfo.setComments(jResultObj.optString("comments"));
            resultInfo.setLikes(jResultObj.optString("likes"));
            // Video, stillcut, hls, mp3 and webp share the video host prefix; a path such as
            // /a/b.mp4 becomes the prefix followed by /a/b.mp4. The thumbnail on the next line is
            // stored as returned, without a prefix.
            resultInfo.setVideo("https://video.appservice.example/videos" + jResultObj.optString("video"));
            resultInfo.setThumbnail(jResultObj.optString("thumbnail"));
            resultInfo.setBody(jResultObj.optString("body"));
            resultInfo.setStillcut("https://video.appservice.example/videos" + jResultObj.optString("stillcut"));
            resultInfo.setWidth(jResultObj.optString("width"));
            resultInfo.setHeight(jResultObj.optString("height"));
            // The JSON names and setter names differ here: amazing_score feeds setAmazing, and
            // contest_title further down feeds setContest_name.
            resultInfo.setAmazing(jResultObj.optString("amazing_score"));
            resultInfo.setFollowed_yn(jResultObj.optString("follow_yn"));
            resultInfo.setProject_idx(jResultObj.optString("project_idx"));
            resultInfo.setProject_name(jResultObj.optString("project_name"));
            resultInfo.setContest_name(jResultObj.optString("contest_title"));
            resultInfo.setBest_yn(jResultObj.optString("best_yn"));
            resultInfo.setCountry(jResultObj.optString("country"));
            resultInfo.setThankmsg(jResultObj.optString("thankmsg"));
            // like_count is read as an int (0 when missing or not numeric), while likes is kept as
            // a string.
            resultInfo.setLike_count(jResultObj.optInt("like_count"));
            resultInfo.setLike_yn(jResultObj.optString("like_yn"));
            resultInfo.setLatest_badge(jResultObj.optString("latest_badge"));
            resultInfo.setUser_tag_data(jResultObj.optString("user_tag_data"));
            resultInfo.setOfficial_yn(jResultObj.optString("official_yn"));
            resultInfo.setSuggest_tags(jResultObj.optString("suggest_tags"));

            resultInfo.setHls("https://video.appservice.example/videos" + jResultObj.optString("hls"));
            resultInfo.setMp3("https://video.appservice.example/videos" + jResultObj.optString("mp3"));
            resultInfo.setWebp("https://video.appservice.example/videos" + jResultObj.optString("webp"));

            resultInfo.setContent_hash(jResultObj.optString("content_hash"));

            parsedResultData.add(resultInfo);
        }

        return Response.success(parsedResultData);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<BattleItemInfo>> response) {

        super.saveResponseData(response);
    }


    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {

            // Returns 1 when lhs is older, so sorting puts larger timestamps first. Timestamps 5
            // and 9 compare to 1, which places 9 ahead of 5.
            return (lhs.getTimestamp() < rhs.getTimestamp()) ? 1 : (lhs.getTimestamp() == rhs.getTimestamp()) ? 0 : -1;
        }
    };
}
