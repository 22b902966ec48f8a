/*
 * Loads a user's auto battles with a form-encoded POST carrying the user index, an optional offset
 * and a limit. parseResponse maps each object of the "result" array to a BattleItemInfo. Each item
 * is marked changed when its date differs from the previous item's, and the first row is compared
 * with the date passed to the constructor. mLastDate is rewritten as rows are read, so after
 * parsing it holds the last row's date.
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

public class HttpApiGetUserAutoBattles extends HttpApiRequest<ArrayList<BattleItemInfo>> {

    private String mUserId = "";
    /**
     * -1 means not given: the offset is then left out of the body and the limit falls back to
     * 1000.
     */
    private int mOffset = -1;
    private int mLimit = -1;
    /**
     * Starts as the caller's value and is overwritten with each row's date during parseResponse,
     * so a second parse on the same instance compares against the last row of the first.
     */
    private String mLastDate; // 날짜 비교용데이터.
    public HttpApiGetUserAutoBattles(Context context, String user_idx, int offset, int limit, String lastDate) {
        super(context);
        this.mUserId = user_idx;
        this.mOffset = offset;
        this.mLimit = limit;
        this.mLastDate = lastDate;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_idx", mUserId);

        // For example offset -1 and limit -1 send user_idx and limit=1000, while offset 40 and
        // limit 20 send user_idx, offset=40 and limit=20.
        if (mOffset != -1) {
            params.put("offset", mOffset + "");
        }
        params.put("limit", mLimit != -1 ? mLimit + "" : "1000");
        // UrlEncodedContent sends the map as an application/x-www-form-urlencoded body, which is
        // how every value reaches the server.
        return new UrlEncodedContent(params);
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/user/auto_battles.json";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_idx", mUserId);
        params.put("limit", "1000");
        // Returns null; all request values are carried by the POST body from getBody.
        return null;
    }

    @Override
    public Response<ArrayList<BattleItemInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject result = (JSONObject) parseJSONRespone(response);

        ArrayList<BattleItemInfo> saveList = new ArrayList<BattleItemInfo>();
        JSONArray ranks = result.optJSONArray("result");

        for (int i = 0; i < ranks.length(); i++) {
            JSONObject obj = ranks.optJSONObject(i);
            BattleItemInfo item = new BattleItemInfo();
            item.setProject_idx(obj.optString("project_idx"));
            item.setProject_name(obj.optString("project_name"));
            item.setContest_idx(obj.optString("contest_idx"));
            item.setContest_name(obj.optString("contest_title"));
            item.setUser_idx(obj.optString("user_idx"));
            item.setUser_content_idx(obj.optString("content_idx"));
            item.setBattle_idx(obj.optString("battle_idx"));
            item.setCreated(obj.optString("created"));
            item.setId(obj.optString("id"));
            item.setNickname(obj.optString("nickname"));
            // Here the profile path is prefixed unconditionally, so an empty or "null" path still
            // becomes a URL.
            item.setProfile_img("https://cdn.service.example/up" + obj.optString("profile_img"));
            item.setDescription(obj.optString("description"));
            item.setCategory(obj.optString("category"));
            item.setUser(obj.optString("user"));
            item.setHash(obj.optString("hash"));
            item.setComments(obj.optString("comments"));
            item.setLikes(obj.optString("likes"));
            item.setVideo("https://video.service.example/videos" + obj.optString("video"));
            item.setThumbnail(obj.optString("thumbnail"));
            item.setBody(obj.optString("body"));
            item.setStillcut("https://video.service.example/videos" + obj.optString("stillcut"));
            item.setWidth(obj.optString("width"));
            item.setHeight(obj.optString("height"));
            item.setFollowed_yn(obj.optString("followed_yn"));
            // Keys and setters differ: today_yn fills todays_battle_yn, amazing_score fills
            // amazing, and contest_title above fills the contest name.
            item.setTodays_battle_yn(obj.optString("today_yn"));
            item.setRanking(obj.optString("ranking"));
            item.setAmazing(obj.optString("amazing_score"));
            item.setDate(obj.optString("date"));
            item.setCountry(obj.optString("country"));
            item.setBest_yn(obj.optString("best_yn"));
            item.setLike_count(obj.optInt("like_count"));
            item.setLike_yn(obj.optString("like_yn"));
            item.setThankmsg(obj.optString("thankmsg"));

            item.setLatest_badge(obj.optString("latest_badge"));
            item.setUser_tag_data(obj.optString("user_tag_data"));
            item.setHls("https://video.service.example/videos" + obj.optString("hls"));

            item.setMp3("https://video.service.example/videos" + obj.optString("mp3"));
            item.setWebp("https://video.service.example/videos" + obj.optString("webp"));

            item.setContent_hash(obj.optString("content_hash"));


            // A row is flagged when its date differs from the previous one; with a starting date
            // "A" and rows dated A, A, B, the flags come out false, false, true.
            if (mLastDate != null) {
                if (!mLastDate.equals(item.getDate())) {
                    item.isChanged = true;
                }
            }
            // With an offset given and no starting date, the first row is flagged only when
            // today_yn is "N". Later rows come here again only if the previous row's date came
            // back null. With offset -1 and no starting date, the first row is never flagged.
            if (mOffset != -1 && mLastDate == null) {
                if ("N".equals(item.getTodays_battle_yn())) {
                    item.isChanged = true;
                }
            }

            saveList.add(item);
            // Must follow the checks above so each row is compared with the row before it, not
            // with itself.
            mLastDate = item.getDate();
        }

        // The only return, so finishing the loop always reports success.
        return Response.success(saveList);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<BattleItemInfo>> responses) {
        super.saveResponseData(responses);
    }

    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo o1, BattleItemInfo o2) {

            long idx1 = o1.getTimestamp();
            long idx2 = o2.getTimestamp();

            if (idx1 < idx2) {
                return 1;
            } else if (idx1 == idx2) {
                return 0;
            }
            return -1;
        }
    };
}
