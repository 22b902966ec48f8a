/*
 * Fetches recent videos with a POST and returns them as BattleItemInfo objects, newest first. The
 * three constructors differ in what they set: only offset and limit, whether the offset is sent as
 * a content index, and optional project and contest indexes. getBody turns these into form fields
 * and sends a project index in preference to a contest index. parseResponse copies each "result"
 * entry, adds the video host to the media paths and the CDN prefix to the profile path, and then
 * sorts by timestamp.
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

/**
 * 최근 영상 리스트 불러오기
 */

public class HttpApiGetRecentVideoList extends HttpApiRequest<ArrayList<BattleItemInfo>> {

    private String mOffSet;
    /**
     * -1 means no limit; every constructor overwrites it, so passing -1 leaves the field out.
     */
    private int mLimit = -1;
    private String mProjectIdx;
    private String mContestIdx;
    /**
     * Only changes the form key used for mOffSet: true sends it as "content_idx", false as
     * "offset".
     */
    private boolean mIsContentIdx = false;
    /**
     * Descending by getTimestamp, so timestamps 100, 300, 200 sort to 300, 200, 100.
     */
    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo item, BattleItemInfo item2) {
            return item.getTimestamp() < item2.getTimestamp() ? 1 : (item.getTimestamp() == item2.getTimestamp() ? 0 : -1);
        }
    };

    public HttpApiGetRecentVideoList(Context context, String offset, int limit) {
        super(context);
        mOffSet = offset;
        mLimit = limit;
    }

    public HttpApiGetRecentVideoList(Context context, String offset, int limit, boolean isContentIdx) {
        super(context);
        mOffSet = offset;
        mLimit = limit;
        mIsContentIdx = isContentIdx;
    }

    public HttpApiGetRecentVideoList(Context context, String offset, int limit, boolean isContentIdx , String project_idx ,String project_contest) {
        super(context);
        mOffSet = offset;
        mLimit = limit;
        mIsContentIdx = isContentIdx;
        mProjectIdx = project_idx;
        mContestIdx = project_contest;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/content/recent.json";
    }

    @Override
    public Map<String, String> getParameters() {

        Map<String, String> params = new HashMap<>();

        return null;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        // Both branches of the inner conditional yield the same string; only the key differs, and
        // an empty offset sends neither key.
        if(!TextUtils.isEmpty(mOffSet))
            data.put(mIsContentIdx ? "content_idx" : "offset", mIsContentIdx ? ""+ mOffSet : "" + mOffSet); //오프셋이 있을 경우에만 추가한다

        // When both are set, only project_idx is sent and the contest index is dropped.
        if(!TextUtils.isEmpty(mProjectIdx)) {
            data.put("project_idx",mProjectIdx);
        }else if(!TextUtils.isEmpty(mContestIdx)) {
            data.put("contest_idx",mContestIdx);
        }
        // "" + mLimit sends the limit as text, e.g. "20".
        if(mLimit != -1)
            data.put("limit", "" + mLimit); //limit이 지정된 경우에만 추가한다

        return new UrlEncodedContent(data);
    }

    @Override
    public Response<ArrayList<BattleItemInfo>> parseResponse(Context context, HttpResponse response) throws Exception {

        JSONObject data = (JSONObject)parseJSONRespone(response);

        BattleItemInfo item;
        ArrayList<BattleItemInfo> list = new ArrayList<>();
        JSONArray jsonlist = data.optJSONArray("result");

        for(int i=0; i<jsonlist.length(); i++) {

            JSONObject itemObj = jsonlist.optJSONObject(i);

            item = new BattleItemInfo();

            // The one "content_idx" value fills both idx and user_content_idx.
            item.setIdx(itemObj.optString("content_idx"));
            item.setOrd(itemObj.optInt("ord"));
            item.setContest_idx(itemObj.optString("contest_idx"));
            item.setUser_idx(itemObj.optString("user_idx"));
            item.setUser_content_idx(itemObj.optString("content_idx"));
            item.setBattle_idx(itemObj.optString("battle_idx"));
            item.setCreated(itemObj.optString("created"));
            item.setId(itemObj.optString("id"));
            item.setNickname(itemObj.optString("nickname"));
            // The prefix is added without a presence check, so a missing path leaves only the
            // prefix.
            item.setProfile_img("https://cdn.service.example/up" + itemObj.optString("profile_img"));
            item.setDescription(itemObj.optString("description"));
            item.setCategory(itemObj.optString("category"));
            item.setUser(itemObj.optString("user"));
            item.setHash(itemObj.optString("hash"));
            item.setComments(itemObj.optString("comments"));
            item.setLikes(itemObj.optString("likes"));
            // video, stillcut, hls, mp3 and webp all get the same video host prefix; thumbnail is
            // stored as received.
            item.setVideo("https://video.service.example/videos" + itemObj.optString("video"));
            item.setThumbnail(itemObj.optString("thumbnail"));
            item.setBody(itemObj.optString("body"));
            item.setStillcut("https://video.service.example/videos" + itemObj.optString("stillcut"));
            item.setWidth(itemObj.optString("width"));
            item.setHeight(itemObj.optString("height"));
            item.setAmazing(itemObj.optString("amazing_score"));
            item.setFollowed_yn(itemObj.optString("follow_yn"));
            item.setProject_idx(itemObj.optString("project_idx"));
            item.setProject_name(itemObj.optString("project_name"));
            item.setContest_name(itemObj.optString("contest_title"));
            item.setBest_yn(itemObj.optString("best_yn"));
            item.setCountry(itemObj.optString("country"));
            item.setThankmsg(itemObj.optString("thankmsg"));
            item.setLike_count(itemObj.optInt("like_count"));
            item.setLike_yn(itemObj.optString("like_yn"));
            item.setLatest_badge(itemObj.optString("latest_badge"));
            item.setUser_tag_data(itemObj.optString("user_tag_data"));
            item.setOfficial_yn(itemObj.optString("official_yn"));
            item.setSuggest_tags(itemObj.optString("suggest_tags"));
            item.setHls("https://video.service.example/videos" + itemObj.optString("hls"));
            item.setMp3("https://video.service.example/videos" + itemObj.optString("mp3"));
            item.setWebp("https://video.service.example/videos" + itemObj.optString("webp"));
            item.setContent_hash(itemObj.optString("content_hash"));


            list.add(item);

        }

        // Sorting here makes the result newest first, whatever order the server used.
        Collections.sort(list, mComparator);

        return Response.success(list);
    }
    protected void saveResponseData(Response<ArrayList<BattleItemInfo>> response) {
        super.saveResponseData(response);
    }
}
