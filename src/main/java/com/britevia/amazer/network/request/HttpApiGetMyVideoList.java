/*
 * Sends a GET with a user_id parameter to the mypage list endpoint and turns the "list" array of
 * the reply into BattleItemInfo items. Relative media paths are prefixed with the CDN or video
 * host, other fields are copied as they come, and the result is sorted by each item's timestamp,
 * newest first.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetMyVideoList extends HttpApiRequest<ArrayList<BattleItemInfo>> {
    private String mUserId;
    public HttpApiGetMyVideoList(Context context, String userId) {
        super(context);
        mUserId = userId;
    }


    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // Returns no body; the request's only input is the user_id from getParameters.
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<>();
        // The value is the userId given to the constructor.
        params.put("user_id", mUserId);
        return params;
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/mypage/list.json";
    }

    @Override
    public Response<ArrayList<BattleItemInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jsonObject =  (JSONObject) parseJSONRespone(response);

        ArrayList<BattleItemInfo> successDataList = new ArrayList<BattleItemInfo>();
        // This endpoint returns its entries under "list", not "result".
        JSONArray jsonArrayName = jsonObject.optJSONArray("list");

        for (int i = 0; i < jsonArrayName.length(); i++) {
            JSONObject subObject = jsonArrayName.optJSONObject(i);
            BattleItemInfo item = new BattleItemInfo();
            item.setIdx(subObject.optString("idx"));
            item.setOrd(subObject.optInt("ord"));
            item.setContest_idx(subObject.optString("contest_idx"));
            item.setContest_name(subObject.optString("contest_title"));
            // The user index is kept as a string here, unlike the integer used in the other list
            // requests.
            item.setUser_idx(subObject.optString("user_idx"));
            item.setUser_content_idx(subObject.optString("user_content_idx"));
            item.setBattle_idx(subObject.optString("battle_idx"));
            // The creation text is stored raw; no timestamp is set in this loop, so the sort order
            // depends on how BattleItemInfo derives getTimestamp.
            item.setCreated(subObject.optString("created"));
            item.setId(subObject.optString("id"));
            item.setNickname(subObject.optString("nickname"));
            // The profile image gets the CDN prefix and the video, stillcut, hls, mp3 and webp
            // paths get the video host, all without an emptiness check, so a missing path still
            // yields a bare host path; thumbnail is stored as given.
            item.setProfile_img("https://cdn.app.example/up" + subObject.optString("profile_img"));
            item.setDescription(subObject.optString("description"));
            item.setCategory(subObject.optString("category"));
            item.setUser(subObject.optString("user"));
            item.setHash(subObject.optString("hash"));
            item.setComments(subObject.optString("comments"));
            item.setLikes(subObject.optString("likes"));
            item.setVideo("https://video.app.example/videos" + subObject.optString("video"));
            item.setThumbnail(subObject.optString("thumbnail"));
            item.setBody(subObject.optString("body"));
            item.setStillcut("https://video.app.example/videos" + subObject.optString("stillcut"));
            item.setWidth(subObject.optString("width"));
            item.setHeight(subObject.optString("height"));
            item.setAmazing(subObject.optString("amazing_score"));
            item.setTomorrow_yn(subObject.optString("tomorrow_yn"));
            item.setProject_idx(subObject.optString("project_idx"));
            item.setProject_name(subObject.optString("project_name"));
            item.setCheck_status(subObject.optInt("check_status"));
            item.setCurated_yn(subObject.optString("curated_yn"));
            item.setDeleted_yn(subObject.optString("deleted_yn"));
            item.setBest_yn(subObject.optString("best_yn"));
            item.setLike_count(subObject.optInt("like_count"));
            item.setLike_yn(subObject.optString("like_yn"));
            item.setThankmsg(subObject.optString("thankmsg"));
            item.setLatest_badge(subObject.optString("latest_badge"));
            item.setUser_tag_data(subObject.optString("user_tag_data"));
            item.setSuggest_yn(subObject.optString("suggest_yn"));
            item.setSuggest_tags(subObject.optString("suggest_tags"));
            item.setHls("https://video.app.example/videos" + subObject.optString("hls"));
            item.setMp3("https://video.app.example/videos" + subObject.optString("mp3"));
            item.setWebp("https://video.app.example/videos" + subObject.optString("webp"));
            item.setContent_hash(subObject.optString("content_hash"));
            successDataList.add(item);

        }
        Collections.sort(successDataList, mComparator);
        return Response.success(successDataList);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<BattleItemInfo>> response) {
        super.saveResponseData(response);
    }

    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo item1, BattleItemInfo item2) {
            // Descending: a smaller timestamp returns 1 and sorts later. Example: 100 against 200
            // returns 1, so 200 comes first.
            return item1.getTimestamp() < item2.getTimestamp() ? 1 : item1.getTimestamp() == item2.getTimestamp() ? 0 : -1;
        }
    };
}
