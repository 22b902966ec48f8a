/*
 * Requests the popular video list, filtered either by project or by contest, and turns the reply
 * into BattleItemInfo objects. getBody builds form fields from the constructor arguments. It sends
 * at most one of project_idx and contest_idx, and it leaves out official or limit when their value
 * is -1. parseResponse walks the "result" array in order and copies each entry's fields. It
 * prefixes the media and profile image paths with fixed bases, so the items carry full URLs.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetPopularVideoList extends HttpApiRequest<ArrayList<BattleItemInfo>> {

    /**
     * Filter keys; when both are set, only the project is sent, as getBody shows.
     */
    private String mProjectIdx, mContestIdx;
    /**
     * Both initial values are replaced by the constructor arguments, so passing -1 is the way to
     * leave either field out of the request.
     */
    private int mLimit = 500;
    private int mOfficial = -1;

    public HttpApiGetPopularVideoList(Context context, String projectIdx, String contestIdx, int official, int limit) {
        super(context);
        mProjectIdx = projectIdx;
        mContestIdx = contestIdx;
        mLimit = limit;
        mOfficial = official;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videobattle.example/content/popular.json";
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // Project takes precedence, and contest_idx is sent only when projectIdx is null or empty.
        // For example, projectIdx "12", contestIdx "7", official -1 and limit 20 produce just
        // project_idx=12 and limit=20.
        if (!TextUtils.isEmpty(mProjectIdx)) {
            params.put("project_idx", mProjectIdx);
        } else if (!TextUtils.isEmpty(mContestIdx)) {
            params.put("contest_idx", mContestIdx);
        }
        // -1 means no official filter; any other value, including 0, is sent as its decimal text.
        if (mOfficial != -1) {
            params.put("official", mOfficial + "");
        }
        // The same sentinel applies to limit: -1 omits the field, while a limit of 500 is sent as
        // limit=500.
        if (mLimit != -1) {
            params.put("limit", mLimit + "");
        }
        return new UrlEncodedContent(params);
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        return null;
    }

    @Override
    public Response<ArrayList<BattleItemInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJSONRespone(response);
        ArrayList<BattleItemInfo> items = new ArrayList<BattleItemInfo>();
        JSONArray resultArray = json.optJSONArray("result");
        for (int i = 0; i < resultArray.length(); i++) {
            JSONObject obj = resultArray.optJSONObject(i);
            BattleItemInfo info = new BattleItemInfo();
            // content_idx fills both idx and user_content_idx, so the two always match for items
            // from this endpoint.
            info.setIdx(obj.optString("content_idx"));
            info.setOrd(obj.optInt("ord"));
            info.setContest_idx(obj.optString("contest_idx"));
            info.setUser_idx(obj.optString("user_idx"));
            info.setUser_content_idx(obj.optString("content_idx"));
            info.setBattle_idx(obj.optString("battle_idx"));
            info.setCreated(obj.optString("created"));
            info.setId(obj.optString("id"));
            info.setNickname(obj.optString("nickname"));
            // The server sends a relative path, and it is appended to the fixed image base without
            // adding a separator, so any slash has to come from the path itself.
            info.setProfile_img("https://cdn.videobattle.example/up" + obj.optString("profile_img"));
            info.setDescription(obj.optString("description"));
            info.setCategory(obj.optString("category"));
            info.setUser(obj.optString("user"));
            info.setHash(obj.optString("hash"));
            info.setComments(obj.optString("comments"));
            info.setLikes(obj.optString("likes"));
            // The video, stillcut, hls, mp3 and webp paths all share this one base and are joined
            // the same way.
            info.setVideo("https://video.videobattle.example/videos" + obj.optString("video"));
            // The thumbnail is stored as received, with no base prefix.
            info.setThumbnail(obj.optString("thumbnail"));
            info.setBody(obj.optString("body"));
            info.setStillcut("https://video.videobattle.example/videos" + obj.optString("stillcut"));
            info.setWidth(obj.optString("width"));
            info.setHeight(obj.optString("height"));
            info.setAmazing(obj.optString("amazing_score"));
            info.setFollowed_yn(obj.optString("follow_yn"));
            info.setProject_idx(obj.optString("project_idx"));
            info.setProject_name(obj.optString("project_name"));
            info.setContest_name(obj.optString("contest_title"));
            info.setBest_yn(obj.optString("best_yn"));
            info.setCountry(obj.optString("country"));
            info.setThankmsg(obj.optString("thankmsg"));
            // ord and like_count are read as ints and become 0 when missing, while likes and
            // comments above stay strings.
            info.setLike_count(obj.optInt("like_count"));
            info.setLike_yn(obj.optString("like_yn"));
            info.setLatest_badge(obj.optString("latest_badge"));
            info.setUser_tag_data(obj.optString("user_tag_data"));
            info.setHls("https://video.videobattle.example/videos" + obj.optString("hls"));
            info.setMp3("https://video.videobattle.example/videos" + obj.optString("mp3"));
            info.setWebp("https://video.videobattle.example/videos" + obj.optString("webp"));
            info.setOfficial_yn(obj.optString("official_yn"));
            info.setSuggest_tags(obj.optString("suggest_tags"));
            info.setContent_hash(obj.optString("content_hash"));

            items.add(info);
        }

        return Response.success(items);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<BattleItemInfo>> response) {
        super.saveResponseData(response);
    }

    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
            if (lhs.getTimestamp() < rhs.getTimestamp()) {
                return 1;
            } else if (lhs.getTimestamp() == rhs.getTimestamp()) {
                return 0;
            } else {
                return -1;
            }
        }
    };

}
