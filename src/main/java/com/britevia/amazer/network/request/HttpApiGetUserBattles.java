/*
 * Posts a user index and flattens the reply into one list of battle entries. getBody sends
 * user_idx as form-encoded content, and parseResponse walks two levels: each object in the result
 * array holds a battles array, and every battle in it becomes one BattleItemInfo appended in reply
 * order. Media paths from the reply are turned into full addresses by prefixing fixed hosts, while
 * the other fields are copied as strings, except like_count, which is read as an int.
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

public class HttpApiGetUserBattles extends HttpApiRequest<ArrayList<BattleItemInfo>> {

    /**
     * User index posted in the form body under user_idx.
     */
    private String mUserId;

    public HttpApiGetUserBattles(Context c, String userId) {
        super(c);
        mUserId = userId;
    }

    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo item1, BattleItemInfo item2) {
            int ret = 0;
            if ( item1.getTimestamp() < item2.getTimestamp() ) {
                ret = 1;
            } else if ( item1.getTimestamp() == item2.getTimestamp() ) {
                ret = 0;
            } else if ( item1.getTimestamp() > item2.getTimestamp() ) {
                ret = -1;
            }

            return ret;
        }
    };

    @Override
    public String getUrl() {
        return "https://api.app.example/user/battles.json";
    }

    @Override
    public String getMethod() { return "POST"; }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("user_idx", mUserId);

        // UrlEncodedContent writes the map as a form-encoded body, e.g. user_idx=42.
        return new UrlEncodedContent(map);
    }
    
    @Override
    public Map<String, String> getParameters() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_idx", mUserId);

        return null;
    }

    @Override
    public Response<ArrayList<BattleItemInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject root = (JSONObject)super.parseJSONRespone(response);
        ArrayList<BattleItemInfo> list = new ArrayList<BattleItemInfo>();

        // The reply must hold a result array and each of its entries a battles array; optJSONArray
        // returns null otherwise, and calling length() on null throws a NullPointerException.
        JSONArray jsonResult = root.optJSONArray("result");

        // The outer loop walks the groups in result and the inner one appends their battles to a
        // single list, so group boundaries are not kept.
        for ( int i = 0; i < jsonResult.length(); i++) {
            JSONObject jsonObject = jsonResult.optJSONObject(i);
            JSONArray jsonArray = jsonObject.optJSONArray("battles");

            for ( int n = 0; n < jsonArray.length(); n ++) {
                JSONObject object = jsonArray.optJSONObject(n);
                BattleItemInfo item = new BattleItemInfo();
                item.setProject_idx(object.optString("project_idx"));
                item.setProject_name(object.optString("project_name"));
                item.setContest_idx(object.optString("contest_idx"));
                item.setUser_idx(object.optString("user_idx"));
                // The reply's content_idx key fills the user content index.
                item.setUser_content_idx(object.optString("content_idx"));
                item.setBattle_idx(object.optString("battle_idx"));
                item.setCreated(object.optString("created"));
                item.setId(object.optString("id"));
                item.setNickname(object.optString("nickname"));
                // The profile image arrives as a path and is prefixed with the image host; a
                // missing field still yields the bare prefix, since optString gives an empty
                // string.
                item.setProfile_img("https://cdn.app.example/up" + object.optString("profile_img"));
                item.setDescription(object.optString("description"));
                item.setCategory(object.optString("category"));
                item.setUser(object.optString("user"));
                item.setHash(object.optString("hash"));
                item.setComments(object.optString("comments"));
                item.setLikes(object.optString("likes"));
                // Video, still cut, HLS, MP3 and WebP paths are prefixed with the video host in
                // the same way, while thumbnail is stored exactly as received.
                item.setVideo("https://video.app.example/videos" + object.optString("video"));
                item.setThumbnail(object.optString("thumbnail"));
                item.setBody(object.optString("body"));
                item.setStillcut("https://video.app.example/videos" + object.optString("stillcut"));
                item.setWidth(object.optString("width"));
                item.setHeight(object.optString("height"));
                item.setFollowed_yn(object.optString("followed_yn"));
                item.setRanking(object.optString("ranking"));
                // The amazing_score key fills the amazing field.
                item.setAmazing(object.optString("amazing_score"));
                item.setBest_yn(object.optString("best_yn"));
                // like_count is the only number read here; optInt gives 0 when it is missing or
                // not numeric.
                item.setLike_count(object.optInt("like_count"));
                item.setLike_yn(object.optString("like_yn"));
                item.setCountry(object.optString("country"));
                item.setLatest_badge(object.optString("latest_badge"));
                item.setUser_tag_data(object.optString("user_tag_data"));
                item.setHls("https://video.app.example/videos" + object.optString("hls"));
                item.setMp3("https://video.app.example/videos" + object.optString("mp3"));
                item.setWebp("https://video.app.example/videos" + object.optString("webp"));
                item.setContent_hash(object.optString("content_hash"));

                list.add(item);
            }
        }

        // Battles keep the order the reply lists them in; no sorting is applied.
        return Response.success(list);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<BattleItemInfo>> response) { super.saveResponseData(response); }
}
