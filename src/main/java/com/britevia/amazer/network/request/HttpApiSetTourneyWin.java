/*
 * Posts the winning content for a tournament schedule and turns the reply's result object into a
 * BattleItemInfo. getBody always sends the schedule and content indexes, and adds the emoji URL
 * and message only when they are non-empty. parseResponse copies result fields into
 * BattleItemInfo, adding fixed host prefixes to media paths. It also stores a mark_title through
 * AppConfig.MarkStore as a side effect of parsing, using the context captured by the constructor.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppConfig;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiSetTourneyWin extends HttpApiRequest<BattleItemInfo> {
	private String mScheduleIdx;
	private String mContentIdx;
	private String mEmojiUrl;
	private String mMessage;
	/**
	 * Kept so that parseResponse can save the mark title; parseResponse uses this field rather
	 * than its own context argument.
	 */
	private Context mContext;

    public HttpApiSetTourneyWin(Context context, String scheduleIdx, String content_idx, String emojiUrl, String message) {
        super(context);
		mContext = context;
        mScheduleIdx = scheduleIdx;
        mContentIdx = content_idx;
        mEmojiUrl = emojiUrl;
        mMessage = message;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("schedule_idx", mScheduleIdx);
        body.put("content_idx", mContentIdx);
        // Optional fields are left out entirely when null or "", so the server never receives an
        // empty emoji_url or message key.
        if (!TextUtils.isEmpty(mEmojiUrl)) {
            body.put("emoji_url", mEmojiUrl);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            body.put("message", mMessage);
        }

        return new UrlEncodedContent(body);
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/content/tournament/win.json";
    }

    @Override
    public Response<BattleItemInfo> parseResponse(Context context, HttpResponse httpResponse) throws Exception {
        JSONObject object = (JSONObject) parseJSONRespone(httpResponse);

        BattleItemInfo info = new BattleItemInfo();
        // getJSONObject throws JSONException when result is missing or is not an object, so no
        // BattleItemInfo is returned for such a reply. Every later read uses optString or optInt:
        // a missing key gives "" or 0 instead of failing.
        JSONObject result = object.getJSONObject("result");
        info.setIdx(result.optString("idx"));
        info.setOrd(result.optInt("ord"));
        info.setProject_idx(result.optString("project_idx"));
        info.setProject_name(result.optString("project_name"));
        info.setContest_idx(result.optString("contest_idx"));
        // Several reply keys are renamed on the way in: contest_title fills contest name and
        // content_idx fills user content idx.
        info.setContest_name(result.optString("contest_title"));
        info.setUser_idx(result.optString("user_idx"));
        info.setUser_content_idx(result.optString("content_idx"));
        info.setBattle_idx(result.optString("battle_idx"));

        info.setCreated(result.optString("created"));
        info.setId(result.optString("id"));
        info.setNickname(result.optString("nickname"));
        if (!TextUtils.isEmpty(result.optString("profile_img")) && !"null".equals(result.optString("profile_img"))) {
            info.setProfile_img("https://cdn.app.example/up" + result.optString("profile_img"));
        }

        info.setDescription(result.optString("description"));
        info.setCategory(result.optString("category"));

        info.setUser(result.optString("user"));
        info.setHash(result.optString("hash"));
        info.setComments(result.optString("comments"));
        info.setLikes(result.optString("likes"));
        info.setVideo("https://video.app.example/videos" + result.optString("video"));
        // Thumbnail is stored exactly as received, with no host prefix, unlike the video paths
        // around it.
        info.setThumbnail(result.optString("thumbnail"));

        info.setBody(result.optString("body"));
        info.setStillcut("https://video.app.example/videos" + result.optString("stillcut"));
        info.setWidth(result.optString("width"));
        info.setHeight(result.optString("height"));
        info.setThankmsg(result.optString("thankmsg"));
        info.setLocation(result.optString("location"));
        info.setStyle(result.optString("style"));

        info.setOccupation(result.optString("occupation"));
        info.setCountry(result.optString("country"));
        info.setFollowed_yn(result.optString("followed_yn"));
        info.setTodays_battle_yn(result.optString("todays_battle_yn"));
        info.setBest_yn(result.optString("best_yn"));
        // like_count is read as a number and becomes 0 when missing or non-numeric, while likes
        // above stays a string.
        info.setLike_count(result.optInt("like_count"));
        info.setLike_yn(result.optString("like_yn"));
        info.setLatest_badge(result.optString("latest_badge"));
        info.setUser_tag_data(result.optString("user_tag_data"));

        info.setHls("https://video.app.example/videos" + result.optString("hls"));
        info.setMp3("https://video.app.example/videos" + result.optString("mp3"));
        info.setWebp("https://video.app.example/videos" + result.optString("webp"));
        info.setOrigin_project_idx(result.optString("origin_project_idx"));
        info.setOrigin_contest_idx(result.optString("origin_contest_idx"));

        // The mark title is saved only when the key exists and holds real text, not "" or the JSON
        // null text. Saving happens during parsing, before the response is returned, so it still
        // happens even if the caller ignores the result.
        if (result.has("mark_title")) {
            String title = result.optString("mark_title");
            if (!TextUtils.isEmpty(title) && !"null".equals(title)) {
                AppConfig.MarkStore.saveMarkTitle(mContext, title);
            }
        }

        info.setAmazing(result.optString("my_amazing_score"));
        info.setContent_hash(result.optString("content_hash"));

        // The success value contains only the fields copied above; anything else in the reply is
        // dropped.
        return Response.success(info);
    }

    @Override
    protected void saveResponseData(Response<BattleItemInfo> response) {
        super.saveResponseData(response);
    }
}
