/*
 * Posts a paged query for recent content, maps each returned item into a BattleItemInfo and sorts
 * the list newest first. The paging cursor is sent either as an offset or as a content index,
 * chosen by useContentIdx. The body may be narrowed to a project or, failing that, to a contest.
 * Media paths from the response get fixed CDN or video base addresses prepended before storing, so
 * callers receive full URLs. The comparator field runs after parsing, so the returned order
 * follows timestamps rather than server order.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.ApiResponse;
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
 * 최신콘텐츠
 */

public class RecentContentRequest extends JsonRequest<ArrayList<BattleItemInfo>> {

    /**
     * Paging cursor: sent as content_idx or offset depending on useContentIdx, and left out when
     * null or empty.
     */
    private String offset;
    /**
     * -1 means no limit is sent, leaving the page size to the server.
     */
    private int limit = -1;
    private boolean useContentIdx;
    private String projectIdx;
    private String contestIdx;

    /**
     * This form leaves projectIdx and contestIdx null, so no project or contest filter is sent.
     */
    public RecentContentRequest(Context context, String offset, int limit, boolean useContentIdx) {
        super(context);
        this.offset = offset;
        this.limit = limit;
        this.useContentIdx = useContentIdx;
    }

    public RecentContentRequest(Context context, String offset, int limit, boolean useContentIdx, String projectIdx, String contestIdx) {
        super(context);
        this.offset = offset;
        this.limit = limit;
        this.useContentIdx = useContentIdx;
        this.projectIdx = projectIdx;
        this.contestIdx = contestIdx;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/content/recent.json";
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> map = new HashMap<>();

        if (!TextUtils.isEmpty(offset)) {
            // The same value goes under a different key: with useContentIdx the server receives
            // content_idx=<offset>, otherwise offset=<offset>.
            if (useContentIdx) {
                map.put("content_idx", offset);
            } else {
                map.put("offset", "" + offset);
            }
        }

        // The project takes priority: when both are set, only project_idx is sent and contestIdx
        // is ignored.
        if (!TextUtils.isEmpty(projectIdx)) {
            map.put("project_idx", projectIdx);
        } else if (!TextUtils.isEmpty(contestIdx)) {
            map.put("contest_idx", contestIdx);
        }

        // Any value other than -1 is sent, including 0.
        if (limit != -1) {
            map.put("limit", "" + limit);
        }

        // Form-encoded POST body; getParams supplies no query parameters for this request.
        return new UrlEncodedContent(map);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        return null;
    }


    @Override
    public ApiResponse<ArrayList<BattleItemInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);

        ArrayList<BattleItemInfo> infoList = new ArrayList<BattleItemInfo>();

        JSONArray results = json.optJSONArray("result");
        for (int i = 0; i < results.length(); i++) {
            JSONObject jo = results.optJSONObject(i);

            BattleItemInfo item = new BattleItemInfo();
            // content_idx fills both idx and user_content_idx, so the two always hold the same
            // value.
            item.setIdx(jo.optString("content_idx"));
            item.setOrd(jo.optInt("ord"));
            item.setContest_idx(jo.optString("contest_idx"));
            item.setUser_idx(jo.optString("user_idx"));
            item.setUser_content_idx(jo.optString("content_idx"));
            item.setBattle_idx(jo.optString("battle_idx"));
            item.setCreated(jo.optString("created"));
            item.setId(jo.optString("id"));
            item.setNickname(jo.optString("nickname"));
            // The prefix is applied even when profile_img is empty, which leaves just the base
            // address; RecentUsersRequest handles this case differently.
            String profileImg = "https://cdn.service.example/up" + jo.optString("profile_img");
            item.setProfile_img(profileImg);
            item.setDescription(jo.optString("description"));
            item.setCategory(jo.optString("category"));
            item.setUser(jo.optString("user"));
            item.setHash(jo.optString("hash"));
            item.setComments(jo.optString("comments"));
            item.setLikes(jo.optString("likes"));
            // Video, stillcut, hls, mp3 and webp all get the same video base prefix, while
            // thumbnail is stored as received.
            item.setVideo("https://video.service.example/videos" + jo.optString("video"));
            item.setThumbnail(jo.optString("thumbnail"));
            item.setBody(jo.optString("body"));
            item.setStillcut("https://video.service.example/videos" + jo.optString("stillcut"));
            item.setWidth(jo.optString("width"));
            item.setHeight(jo.optString("height"));
            item.setAmazing(jo.optString("amazing_score"));
            item.setFollowed_yn(jo.optString("follow_yn"));
            item.setProject_idx(jo.optString("project_idx"));
            item.setProject_name(jo.optString("project_name"));
            item.setContest_name(jo.optString("contest_title"));
            item.setBest_yn(jo.optString("best_yn"));
            item.setCountry(jo.optString("country"));
            item.setThankmsg(jo.optString("thankmsg"));
            item.setLike_count(jo.optInt("like_count"));
            item.setLike_yn(jo.optString("like_yn"));
            item.setLatest_badge(jo.optString("latest_badge"));
            item.setUser_tag_data(jo.optString("user_tag_data"));
            item.setOfficial_yn(jo.optString("official_yn"));
            item.setSuggest_tags(jo.optString("suggest_tags"));
            item.setHls("https://video.service.example/videos" + jo.optString("hls"));
            item.setMp3("https://video.service.example/videos" + jo.optString("mp3"));
            item.setWebp("https://video.service.example/videos" + jo.optString("webp"));
            item.setContent_hash(jo.optString("content_hash"));

            infoList.add(item);
        }


        // Sorting happens after the loop, so parsing keeps the server order. Collections.sort is
        // stable, so items with equal timestamps keep that order relative to each other.
        Collections.sort(infoList, comparator);

        return ApiResponse.success(infoList);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    // 최신 timestamp 순(내림차순) 정렬
    private Comparator<BattleItemInfo> comparator = new Comparator<BattleItemInfo>() {

        // Returns 1 when u1 is older, so larger timestamps sort earlier: timestamps 100 and 200
        // end up ordered 200, 100. Explicit comparisons are used instead of subtraction, so no
        // overflow can flip the sign.
        @Override
        public int compare(BattleItemInfo u1, BattleItemInfo u2) {
            if (u1.getTimestamp() < u2.getTimestamp()) {
                return 1;
            } else if (u1.getTimestamp() == u2.getTimestamp()) {
                return 0;
            } else {
                return -1;
            }
        }
    };
}
