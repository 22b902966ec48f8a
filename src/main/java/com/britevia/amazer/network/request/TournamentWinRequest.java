/*
 * Reports the extra details of a tournament-winning content item, an optional emoji URL and a
 * message, by POSTing them with the schedule and content indexes, and reads back the item.
 * parseResponse copies the reply's result object into a BattleItemInfo and adds fixed host
 * prefixes to media paths. As a side effect it stores a best-title string in the app preferences
 * when the reply carries one, using the context kept by the constructor.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.AppGlobals;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 토너먼트에 승리한 컨텐츠의 추가 정보(이모지, 메시지)를 전송한다.
 */
public class TournamentWinRequest extends JsonRequest<BattleItemInfo> {

    private String scheduleIdx;
    private String contentIdx;
    private String emojiUrl;
    private String message;
    /**
     * Kept from the constructor so that parseResponse can write the best title to preferences. The
     * ctx argument passed to parseResponse is not the one used for that write.
     */
    private Context appContext;

    public TournamentWinRequest(Context ctx, String scheduleIdx, String contentIdx, String emojiUrl, String msg) {
        super(ctx);
        appContext = ctx;
        this.scheduleIdx = scheduleIdx;
        this.contentIdx = contentIdx;
        this.emojiUrl = emojiUrl;
        this.message = msg;
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> param = new HashMap<>();
        // The two indexes are sent every time. emoji_url and message are added only when
        // non-empty, so an empty message leaves the field out instead of sending blank text.
        param.put("schedule_idx", scheduleIdx);
        param.put("content_idx", contentIdx);
        if(!TextUtils.isEmpty(emojiUrl)) {
            param.put("emoji_url", emojiUrl);
        }
        if(!TextUtils.isEmpty(message)) {
            param.put("message", message);
        }
        return new UrlEncodedContent(param);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    /**
     * The response must hold a "result" object. Without one, getJSONObject throws
     * JSONException.
     */
    @Override
    public ApiResponse<BattleItemInfo> parseResponse(Context ctx, HttpResponse response) throws Exception {
        final JSONObject json = (JSONObject) parseJson(response);

        BattleItemInfo matchListInfo = new BattleItemInfo();
        final JSONObject result = json.getJSONObject("result");

        // idx comes from the reply's own idx key, and content_idx is stored separately as
        // user_content_idx.
        matchListInfo.setIdx(result.optString("idx"));
        matchListInfo.setOrd(result.optInt("ord"));
        matchListInfo.setProject_idx(result.optString("project_idx"));
        matchListInfo.setProject_name(result.optString("project_name"));
        matchListInfo.setContest_idx(result.optString("contest_idx"));
        matchListInfo.setContest_name(result.optString("contest_title"));
        matchListInfo.setUser_idx(result.optString("user_idx"));
        matchListInfo.setUser_content_idx(result.optString("content_idx"));
        matchListInfo.setBattle_idx(result.optString("battle_idx"));
        matchListInfo.setCreated(result.optString("created"));
        matchListInfo.setId(result.optString("id"));
        matchListInfo.setNickname(result.optString("nickname"));
        // The CDN prefix is applied only to a real path. Empty text and the literal "null" leave
        // profile_img unset.
        if(!TextUtils.isEmpty(result.optString("profile_img")) && !"null".equals(result.optString("profile_img"))) {
            matchListInfo.setProfile_img("https://cdn.battleapp.example/up" + result.optString("profile_img"));
        }
        matchListInfo.setDescription(result.optString("description"));
        matchListInfo.setCategory(result.optString("category"));
        matchListInfo.setUser(result.optString("user"));
        matchListInfo.setHash(result.optString("hash"));
        matchListInfo.setComments(result.optString("comments"));
        matchListInfo.setLikes(result.optString("likes"));
        // Media paths are joined to the video host without a presence check, so a missing key
        // yields the bare prefix. thumbnail is stored as received.
        matchListInfo.setVideo("https://video.battleapp.example/videos" + result.optString("video"));
        matchListInfo.setThumbnail(result.optString("thumbnail"));
        matchListInfo.setBody(result.optString("body"));
        matchListInfo.setStillcut("https://video.battleapp.example/videos" + result.optString("stillcut"));
        matchListInfo.setWidth(result.optString("width"));
        matchListInfo.setHeight(result.optString("height"));
        matchListInfo.setThankmsg(result.optString("thankmsg"));
        matchListInfo.setLocation(result.optString("location"));
        matchListInfo.setStyle(result.optString("style"));
        matchListInfo.setOccupation(result.optString("occupation"));
        matchListInfo.setCountry(result.optString("country"));
        matchListInfo.setFollowed_yn(result.optString("followed_yn"));
        matchListInfo.setTodays_battle_yn(result.optString("todays_battle_yn"));
        matchListInfo.setBest_yn(result.optString("best_yn"));
        // like_count defaults to 0 when missing.
        matchListInfo.setLike_count(result.optInt("like_count"));
        matchListInfo.setLike_yn(result.optString("like_yn"));
        matchListInfo.setLatest_badge(result.optString("latest_badge"));
        matchListInfo.setUser_tag_data(result.optString("user_tag_data"));
        matchListInfo.setHls("https://video.battleapp.example/videos" + result.optString("hls"));
        matchListInfo.setMp3("https://video.battleapp.example/videos" + result.optString("mp3"));
        matchListInfo.setWebp("https://video.battleapp.example/videos" + result.optString("webp"));
        // The origin project and contest indexes are copied as text and are empty when absent.
        matchListInfo.setOrigin_project_idx(result.optString("origin_project_idx"));
        matchListInfo.setOrigin_contest_idx(result.optString("origin_contest_idx"));
        // The preference is written only when mark_title exists and is neither empty nor the text
        // "null". A reply without a title leaves the stored preference untouched.
        if(result.has("mark_title")) {
            String best_title = result.optString("mark_title");
            if(!TextUtils.isEmpty(best_title) && !"null".equals(best_title)) {
                AppGlobals.AppPrefs.setVideoBestTitle(appContext, best_title);
            }
        }
        // The amazing score is read from my_amazing_score, not from the amazing_score key used by
        // the popular list.
        matchListInfo.setAmazing(result.optString("my_amazing_score"));
        matchListInfo.setContent_hash(result.optString("content_hash"));
        return ApiResponse.success(matchListInfo);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.battleapp.example/content/tournament/win.json";
    }
}
