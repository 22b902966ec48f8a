/*
 * Posts a tag keyword to the newest-content search endpoint, pages through results by either an
 * offset or a content index, and returns the items as BattleItemInfo objects sorted newest first.
 * The constructor chosen sets the paging mode and whether a keyword is known. getBody reads those
 * fields to build a form body, and getParameters contributes nothing. After parsing, mComparator
 * reorders the list, so the caller sees timestamp order, not the server's order.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.BattleItemInfo;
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

public class HttpApiGetTagRecentVideoList extends HttpApiRequest<ArrayList<BattleItemInfo>> {

    private String mProjectIdx;

    private String mOffSet;
    /**
     * Chooses the body key for mOffSet: true sends it as content_idx, false as offset. Only the
     * four- and five-argument constructors can set it.
     */
    private boolean mIsContentIdx;
    private int mLimit = -1;

    private String mContestIdx;

    public HttpApiGetTagRecentVideoList(Context context, String offset,  int limit) {
        super(context);
        mOffSet = offset;
        mLimit = limit;
    }

    public HttpApiGetTagRecentVideoList(Context context, String offset,  int limit, boolean isContentIdx) {
        super(context);
        mOffSet = offset;
        mLimit = limit;
        mIsContentIdx = isContentIdx;
    }

    public HttpApiGetTagRecentVideoList(Context context, String offset,  int limit, boolean isContentIdx, String projectIdx) {
        super(context);
        mOffSet = offset;
        mLimit = limit;
        mIsContentIdx = isContentIdx;
        // Only this constructor assigns the project index. With the other two, it stays null when
        // the keyword is put into the body.
        mProjectIdx  = projectIdx;
    }

    @Override
    public String getUrl() {
        return "https://api.appservice.example/search/content/tag/new.json";
    }


    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> bodyParams = new HashMap<>();

        // A null or empty cursor sends neither content_idx nor offset, whatever mIsContentIdx
        // holds.
        if(!TextUtils.isEmpty(mOffSet)){
            if(mIsContentIdx) bodyParams.put("content_idx", mOffSet);
            else bodyParams.put("offset", mOffSet + "");
        }

        bodyParams.put("keyword", mProjectIdx);

        // -1 marks no limit and omits the key. The field default is also -1, but every constructor
        // replaces it.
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

        JSONArray jRecentArray = jRoot.optJSONArray("result");

        for (int i = 0; i < jRecentArray.length(); i++) {
            JSONObject jResultObj = jRecentArray.optJSONObject(i);
            BattleItemInfo resultInfo = new BattleItemInfo();

            // idx and user_content_idx both come from content_idx.
            resultInfo.setIdx(jResultObj.optString("content_idx"));
            resultInfo.setOrd(jResultObj.optInt("ord"));
            resultInfo.setContest_idx(jResultObj.optString("contest_idx"));
            resultInfo.setUser_idx(jResultObj.optString("user_idx"));
            resultInfo.setUser_content_idx(jResultObj.optString("content_idx"));
            resultInfo.setBattle_idx(jResultObj.optString("battle_idx"));
            resultInfo.setCreated(jResultObj.optString("created"));
            resultInfo.setId(jResultObj.optString("id"));
            resultInfo.setNickname(jResultObj.optString("nickname"));
            resultInfo.setProfile_img("https://cdn.appservice.example/up" + jResultObj.optString("profile_img"));
            resultInfo.setDescription(jResultObj.optString("description"));
            resultInfo.setCategory(jResultObj.optString("category"));
            resultInfo.setUser(jResultObj.optString("user"));
            resultInfo.setHash(jResultObj.optString("hash"));
            resultInfo.setComments(jResultObj.optString("comments"));
            resultInfo.setLikes(jResultObj.optString("likes"));
            resultInfo.setVideo("https://video.appservice.example/videos" + jResultObj.optString("video"));
            resultInfo.setThumbnail(jResultObj.optString("thumbnail"));
            resultInfo.setBody(jResultObj.optString("body"));
            // Media paths get the video host prefix even when the key is missing, which leaves
            // just the prefix. The thumbnail is the exception and is stored as returned.
            resultInfo.setStillcut("https://video.appservice.example/videos" + jResultObj.optString("stillcut"));
            resultInfo.setWidth(jResultObj.optString("width"));
            resultInfo.setHeight(jResultObj.optString("height"));
            resultInfo.setAmazing(jResultObj.optString("amazing_score"));
            resultInfo.setFollowed_yn(jResultObj.optString("follow_yn"));
            resultInfo.setProject_idx(jResultObj.optString("project_idx"));
            resultInfo.setProject_name(jResultObj.optString("project_name"));
            resultInfo.setContest_name(jResultObj.optString("contest_title"));
            resultInfo.setBest_yn(jResultObj.optString("best_yn"));
            resultInfo.setCountry(jResultObj.optString("country"));
            resultInfo.setThankmsg(jResultObj.optString("thankmsg"));
            // Read as an int, so a missing or non-numeric like_count becomes 0, while likes stays
            // a string.
            resultInfo.setLike_count(jResultObj.optInt("like_count"));
            resultInfo.setLike_yn(jResultObj.optString("like_yn"));
            resultInfo.setLatest_badge(jResultObj.optString("latest_badge"));
            resultInfo.setUser_tag_data(jResultObj.optString("user_tag_data"));

            resultInfo.setHls("https://video.appservice.example/videos" + jResultObj.optString("hls"));
            resultInfo.setMp3("https://video.appservice.example/videos" + jResultObj.optString("mp3"));
            resultInfo.setWebp("https://video.appservice.example/videos" + jResultObj.optString("webp"));

            resultInfo.setContent_hash(jResultObj.optString("content_hash"));
            resultInfo.setOfficial_yn(jResultObj.optString("official_yn"));
            resultInfo.setSuggest_tags(jResultObj.optString("suggest_tags"));

            parsedResultData.add(resultInfo);
        }

        // Sorting runs after every entry is built. Collections.sort is stable, so items with equal
        // timestamps keep their relative server order.
        Collections.sort(parsedResultData, mComparator);

        return Response.success(parsedResultData);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<BattleItemInfo>> response) {

        super.saveResponseData(response);
    }

    /**
     * An instance field initializer, so it is set before any constructor body runs and is ready
     * when parseResponse sorts.
     */
    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {

            // Descending by timestamp: for 3 and 8, compare(3, 8) returns 1, so 8 ends up first.
            return (lhs.getTimestamp() < rhs.getTimestamp()) ? 1 : (lhs.getTimestamp() == rhs.getTimestamp()) ? 0 : -1;
        }
    };
}
