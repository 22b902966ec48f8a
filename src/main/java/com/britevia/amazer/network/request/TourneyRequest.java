/*
 * Loads either one tournament by id or the current tournament listing, and builds a TourneyInfo
 * with its schedule, timing and battle entries. The specific flag picks the URL, and GET with no
 * body and an empty parameter map is sent either way. parseResponse reads the result object, works
 * out the time until the next round from two UTC date strings, and adds one BattleItemInfo per
 * element of contents. While parsing it may also store a best-video title through
 * AppGlobals.AppPrefs, which makes parsing a response change app state.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.TourneyInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpMethods;
import com.google.api.client.http.HttpResponse;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class TourneyRequest extends JsonRequest<TourneyInfo> {


    /**
     * Kept separately because parseResponse's own context parameter shadows the inherited one; the
     * title preference write uses this stored context.
     */
    private Context context;
    private String tourneyId;
    /**
     * true builds a per-id URL from tourneyId; false ignores tourneyId and uses the list URL.
     */
    private boolean specific;

    public TourneyRequest(Context context, String tourneyId, boolean specific) {
        super(context);
        this.context = context;
        this.tourneyId = tourneyId;
        this.specific = specific;
    }

    @Override
    public String getUrl() {
        if(specific){
            return "https://api.videoapp.example/content/tournaments/" + tourneyId;
        }
        return "https://api.videoapp.example/content/tournament/list.json";
    }

    @Override
    public String getMethod() {
        return HttpMethods.GET;
    }


    @Override
    public HttpContent getContent() throws Exception {
        return null;
    }

    @Override
    public Map<String, String> getParams() {

        return new HashMap<String, String>();
    }

    @Override
    public ApiResponse<TourneyInfo> parseResponse(Context context, HttpResponse response) throws Exception{

        JSONObject root_json = (JSONObject)parseJson(response);

        TourneyInfo tourney = new TourneyInfo();
        Locale locale = Locale.getDefault();
        String langCode = locale.getLanguage();

        for(int i = 0; i < AppGlobals.languageCodes.length; i++){
            AppGlobals.languageCodes[i].equals(langCode);
        }

        // The result object is used without a null check, so a reply lacking it makes
        // parseResponse throw NullPointerException.
        JSONObject json = root_json.optJSONObject("result");
        tourney.setSchedule_idx(json.optString("schedule_idx"));
        tourney.setType(json.optInt("type"));
        tourney.setLimit_content(json.optInt("limit_content"));
        tourney.setPrev_date_utc(json.optString("prev_date_utc"));
        tourney.setCurrent_date_utc(json.optString("current_date_utc"));
        tourney.setNext_date_utc(json.optString("next_date_utc"));
        tourney.setServer_date_utc(json.optString("server_date_utc"));

        // Stays 0 when either date string is missing or fails to parse, because the catch below
        // swallows the exception.
        long diff_time = 0;
        try{
            // The time zone is set to UTC so the strings are read as UTC whatever the device zone
            // is.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date server_date = format.parse(tourney.getServer_date_utc());
            long server_timestamp = server_date.getTime();
            Date next_date = format.parse(tourney.getNext_date_utc());
            long next_timestamp = next_date.getTime();
            // Milliseconds until the next round, e.g. server 12:00:00 and next 12:05:00 give
            // 300000. It is negative if next lies before the server time.
            diff_time = next_timestamp - server_timestamp;
        }catch(Exception e){

        }
        tourney.setDelay(diff_time);

        JSONArray jArray = json.optJSONArray("contents");
        // A missing contents array leaves the tourney with no battle items, and it is still
        // returned as a success.
        if(jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject cont_json = jArray.optJSONObject(i);
                BattleItemInfo item = new BattleItemInfo();

                item.setIdx(cont_json.optString("idx"));
                item.setOrd(cont_json.optInt("ord"));
                item.setProject_idx(cont_json.optString("project_idx"));
                item.setProject_name(cont_json.optString("project_name"));
                item.setContest_idx(cont_json.optString("contest_idx"));
                item.setContest_name(cont_json.optString("contest_title"));
                item.setUser_idx(cont_json.optString("user_idx"));
                item.setUser_content_idx(cont_json.optString("content_idx"));
                item.setBattle_idx(cont_json.optString("battle_idx"));
                item.setCreated(cont_json.optString("created"));
                item.setId(cont_json.optString("id"));
                item.setNickname(cont_json.optString("nickname"));
                // optString turns a JSON null into the text "null", so both that text and "" are
                // excluded. When either occurs the profile image is not set, instead of becoming
                // the bare CDN prefix.
                if(!TextUtils.isEmpty(cont_json.optString("profile_img")) && !"null".equals(cont_json.optString("profile_img"))) {
                    item.setProfile_img("https://cdn.videoapp.example/up" + cont_json.optString("profile_img"));
                }
                item.setDescription(cont_json.optString("description"));
                item.setCategory(cont_json.optString("category"));
                item.setUser(cont_json.optString("user"));
                item.setHash(cont_json.optString("hash"));
                item.setComments(cont_json.optString("comments"));
                item.setLikes(cont_json.optString("likes"));
                // The media paths are prefixed with no check, so a missing video, stillcut, hls,
                // mp3 or webp field yields the bare prefix rather than an empty string.
                item.setVideo("https://video.videoapp.example/videos" + cont_json.optString("video"));
                item.setThumbnail(cont_json.optString("thumbnail"));
                item.setBody(cont_json.optString("body"));
                item.setStillcut("https://video.videoapp.example/videos" + cont_json.optString("stillcut"));
                item.setWidth(cont_json.optString("width"));
                item.setHeight(cont_json.optString("height"));
                item.setThankmsg(cont_json.optString("thankmsg"));

                item.setLocation(cont_json.optString("location"));
                item.setStyle(cont_json.optString("style"));
                item.setOccupation(cont_json.optString("occupation"));
                item.setCountry(cont_json.optString("country"));
                item.setFollowed_yn(cont_json.optString("followed_yn"));
                item.setTodays_battle_yn(cont_json.optString("todays_battle_yn"));
                item.setBest_yn(cont_json.optString("best_yn"));
                item.setLike_count(cont_json.optInt("like_count"));
                item.setLike_yn(cont_json.optString("like_yn"));
                item.setLatest_badge(cont_json.optString("latest_badge"));
                item.setUser_tag_data(cont_json.optString("user_tag_data"));

                item.setHls("https://video.videoapp.example/videos" + cont_json.optString("hls"));
                item.setMp3("https://video.videoapp.example/videos" + cont_json.optString("mp3"));
                item.setWebp("https://video.videoapp.example/videos" + cont_json.optString("webp"));

                item.setOrigin_project_idx(cont_json.optString("origin_project_idx"));
                item.setOrigin_contest_idx(cont_json.optString("origin_contest_idx"));


                // Any item carrying a real mark_title writes it to preferences, once per such item
                // in array order. The same empty and "null" rule as the profile image applies.
                if(cont_json.has("mark_title")){
                    String title = cont_json.optString("mark_title");
                    if(!TextUtils.isEmpty(title) && !"null".equals(title)){
                        AppGlobals.AppPrefs.setVideoBestTitle(this.context, title);
                    }
                }

                item.setAmazing(cont_json.optString("my_amazing_score"));
                item.setContent_hash(cont_json.optString("content_hash"));
                tourney.addBattleItemInfo(item);


            }
        }

        return ApiResponse.success(tourney);


    }

    /**
     * Sorts battle items by battle_idx descending: keys 7 and 3 give -1, so 7 comes first.
     */
    Comparator<BattleItemInfo> idxCompare = new Comparator<BattleItemInfo>() {

        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
            // Integer.parseInt throws NumberFormatException for an empty or non-numeric
            // battle_idx, which aborts the sort.
            int lkey = Integer.parseInt(lhs.getBattle_idx());
            int rkey = Integer.parseInt(rhs.getBattle_idx());

            return lkey < rkey
                    ? 1
                    : lkey == rkey
                    ? 0
                    : -1;
        }

    };

}
