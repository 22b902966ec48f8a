/*
 * Fetches the tournament list with a GET to a fixed endpoint and turns each entry of the
 * response's "result" array into a TourneySelectInfo. parseResponse does all the work. It copies
 * each tournament's dates and flags and collects its non-empty banner URLs. When an entry carries
 * a "vote_content" object, it builds a BattleItemInfo with the created time as epoch milliseconds
 * and media paths as absolute URLs. Any usable mark title found there is handed to
 * AppConfig.MarkStore with the context kept from construction, and the filled list is returned
 * wrapped in Response.success.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppConfig;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.TourneySelectInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetTourneySelectInfo extends HttpApiRequest<ArrayList<TourneySelectInfo>> {

    /**
     * Kept so parseResponse can pass it to AppConfig.MarkStore.saveMarkTitle; the context argument
     * that parseResponse receives is not the one used for that call.
     */
    private Context mContext;

    public HttpApiGetTourneySelectInfo(Context context) {
        super(context);
        this.mContext = context;
    }

    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo o1, BattleItemInfo o2) {

            int idx1 = Integer.parseInt(o1.getBattle_idx());
            int idx2 = Integer.parseInt(o2.getBattle_idx());

            if (idx1 < idx2) {
                return 1;
            } else if (idx1 == idx2) {
                return 0;
            }
            return -1;
        }
    };

    /**
     * Returns null as the body; nothing is sent through getParameters either, since that map stays
     * empty.
     */
    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();

        return null;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/content/tournaments";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    /**
     * The map is empty, so the URL is requested with no query values at all.
     */
    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();


        return params;
    }

    @Override
    public Response<ArrayList<TourneySelectInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        // The value from parseJSONRespone is cast to JSONObject, so anything else at the top level
        // makes this line throw ClassCastException.
        JSONObject result = (JSONObject) parseJSONRespone(response);

        String device = Locale.getDefault().getLanguage();

        for (int i = 0; i < AppConfig.languages.length; i++) {
            if (AppConfig.languages[i].equals(device)) {
            }
        }

        // Entries are added in the order the server returns them; nothing in this method sorts the
        // list.
        ArrayList<TourneySelectInfo> saveList = new ArrayList<TourneySelectInfo>();
        JSONArray ranks = result.optJSONArray("result");
        // A missing or non-array "result" makes optJSONArray return null, and an empty list is
        // returned instead of an error.
        if(ranks!=null) {
            for (int i = 0; i < ranks.length(); i++) {
                JSONObject obj = ranks.optJSONObject(i);
                TourneySelectInfo item = new TourneySelectInfo();
                item.setTournament_idx(obj.optString("tournament_idx"));
                item.setTitle(obj.optString("title"));
                item.setDescription(obj.optString("description"));
                item.setCuration_yn(obj.optString("curation_yn"));
                item.setPrev_date_utc(obj.optString("prev_date_utc"));
                // The start date is filled from the "current_date_utc" key, not from a
                // "start_date_utc" key; every date here stays the raw server string, and a missing
                // key leaves "".
                item.setStart_date_utc(obj.optString("current_date_utc"));
                item.setEnd_date_utc(obj.optString("end_date_utc"));
                item.setServer_date_utc(obj.optString("server_date_utc"));
                item.setNext_date_utc(obj.optString("next_date_utc"));

                item.setVote_yn(obj.optString("vote_yn"));
                item.setSchedule_idx(obj.optString("schedule_idx"));

                JSONArray mBanners = obj.optJSONArray("banners");

                // Only banner objects with a non-empty "url" are added, in array order; for
                // example urls "a", "" and "b" give the banners a and b.
                if (mBanners != null && mBanners.length() > 0) {
                    for (int j = 0; j < mBanners.length(); j++) {
                        JSONObject b = mBanners.optJSONObject(j);
                        String url = b.optString("url");
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }
                        item.addBanners(url);
                    }
                }

                // vote_content is optional; when it is absent, setVote_content is never called for
                // this item.
                JSONObject vote_content = obj.optJSONObject("vote_content");

                if (vote_content != null) {
                    BattleItemInfo mVoteContent = new BattleItemInfo();
                    mVoteContent.setIdx(vote_content.optString("idx"));
                    mVoteContent.setOrd(vote_content.optInt("ord"));
                    mVoteContent.setProject_idx(vote_content.optString("project_idx"));
                    mVoteContent.setProject_name(vote_content.optString("project_name"));
                    mVoteContent.setContest_idx(vote_content.optString("contest_idx"));
                    // Server keys and setter names differ in places: contest_title fills the
                    // contest name, content_idx fills the user content index, and further down
                    // my_amazing_score fills amazing.
                    mVoteContent.setContest_name(vote_content.optString("contest_title"));
                    mVoteContent.setUser_idx(vote_content.optString("user_idx"));
                    mVoteContent.setUser_content_idx(vote_content.optString("content_idx"));
                    mVoteContent.setBattle_idx(vote_content.optString("battle_idx"));

                    // The raw text is stored first so that, if parsing below fails, created still
                    // holds the server's string rather than nothing.
                    mVoteContent.setCreated(vote_content.optString("created"));

                    String dateStr = vote_content.optString("created");

                    // Because 'Z' is quoted, it is matched as a literal letter, so the text is
                    // read in UTC set explicitly below. A new instance is made per row;
                    // SimpleDateFormat is not thread-safe and must not be shared across threads.
                    DateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    sd.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        // On success created is replaced by epoch milliseconds written as a
                        // decimal string. Text without the three millisecond digits, or the ""
                        // from a missing key, throws ParseException. That exception is caught and
                        // printed, so the row is still added with its raw created text.
                        Date d = sd.parse(dateStr);
                        long time = d.getTime();

                        mVoteContent.setCreated(time + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mVoteContent.setId(vote_content.optString("id"));
                    mVoteContent.setNickname(vote_content.optString("nickname"));
                    // The profile path gets the CDN prefix only when it is non-empty and is not
                    // the text "null"; otherwise profile_img is never set.
                    if(!TextUtils.isEmpty(vote_content.optString("profile_img")) && !"null".equals(vote_content.optString("profile_img"))){
                        mVoteContent.setProfile_img("https://cdn.service.example/up" + vote_content.optString("profile_img"));
                    }
                    mVoteContent.setDescription(vote_content.optString("description"));
                    mVoteContent.setCategory(vote_content.optString("category"));
                    mVoteContent.setUser(vote_content.optString("user"));
                    mVoteContent.setHash(vote_content.optString("hash"));
                    mVoteContent.setComments(vote_content.optString("comments"));
                    mVoteContent.setLikes(vote_content.optString("likes"));
                    // Media paths are prefixed without any check, so a missing "video" key yields
                    // just the base URL; stillcut, hls, mp3 and webp below follow the same rule.
                    mVoteContent.setVideo("https://video.service.example/videos" + vote_content.optString("video"));
                    mVoteContent.setThumbnail(vote_content.optString("thumbnail"));
                    mVoteContent.setBody(vote_content.optString("body"));
                    mVoteContent.setStillcut("https://video.service.example/videos" + vote_content.optString("stillcut"));
                    mVoteContent.setWidth(vote_content.optString("width"));
                    mVoteContent.setHeight(vote_content.optString("height"));

                    mVoteContent.setThankmsg(vote_content.optString("thankmsg"));
                    mVoteContent.setLocation(vote_content.optString("location"));
                    mVoteContent.setStyle(vote_content.optString("style"));
                    mVoteContent.setOccupation(vote_content.optString("occupation"));
                    mVoteContent.setCountry(vote_content.optString("country"));
                    mVoteContent.setFollowed_yn(vote_content.optString("followed_yn"));
                    mVoteContent.setTodays_battle_yn(vote_content.optString("todays_battle_yn"));
                    mVoteContent.setBest_yn(vote_content.optString("best_yn"));

                    // optInt gives 0 when like_count is missing or not a number.
                    mVoteContent.setLike_count(vote_content.optInt("like_count"));
                    mVoteContent.setLike_yn(vote_content.optString("like_yn"));

                    mVoteContent.setLatest_badge(vote_content.optString("latest_badge"));
                    mVoteContent.setUser_tag_data(vote_content.optString("user_tag_data"));
                    mVoteContent.setHls("https://video.service.example/videos" + vote_content.optString("hls"));

                    mVoteContent.setMp3("https://video.service.example/videos" + vote_content.optString("mp3"));
                    mVoteContent.setWebp("https://video.service.example/videos" + vote_content.optString("webp"));
                    mVoteContent.setOrigin_project_idx(vote_content.optString("origin_project_idx"));
                    mVoteContent.setOrigin_contest_idx(vote_content.optString("origin_contest_idx"));


                    // A non-empty mark title other than the text "null" is stored through
                    // AppConfig.MarkStore. This runs for every entry whose vote content has one,
                    // in array order, not once per response.
                    if (vote_content.has("mark_title")) {
                        String mark = vote_content.optString("mark_title");
                        if (!TextUtils.isEmpty(mark) && !"null".equals(mark)) {
                            AppConfig.MarkStore.saveMarkTitle(mContext, mark);
                        }
                    }

                    mVoteContent.setAmazing(vote_content.optString("my_amazing_score"));
                    mVoteContent.setContent_hash(vote_content.optString("content_hash"));

                    item.setVote_content(mVoteContent);
                }

                saveList.add(item);

            }
        }

        // This is the only return, so a parse that gets this far always reports success;
        // exceptions thrown above leave the method instead.
        return Response.success(saveList);
    }

    /**
     * Delegates unchanged to HttpApiRequest, so this request stores whatever the base class
     * stores.
     */
    @Override
    protected void saveResponseData(Response<ArrayList<TourneySelectInfo>> responses) {
        super.saveResponseData(responses);
    }
}
