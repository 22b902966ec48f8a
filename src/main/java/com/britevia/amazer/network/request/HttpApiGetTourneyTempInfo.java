/*
 * Lists BattleItemInfo entries from one of two temp-list endpoints, chosen by an admin flag, with
 * the caller's limit sent as a query value. parseResponse maps each object of the "result" array
 * straight onto a BattleItemInfo. The created time becomes epoch milliseconds when it parses, and
 * media and profile paths become absolute URLs. Any usable mark title is stored through
 * AppConfig.MarkStore with the context kept at construction, and the list keeps server order and
 * is returned as a success response.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppConfig;
import com.britevia.amazer.data.BattleItemInfo;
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

/**
 * 서버에 임시저장된 토너먼트 정보 요청
 */

public class HttpApiGetTourneyTempInfo extends HttpApiRequest<ArrayList<BattleItemInfo>> {

    /**
     * Kept so parseResponse can pass it to AppConfig.MarkStore.saveMarkTitle.
     */
    private Context mContext;

    /**
     * Sent unchanged as the "limit" query value; no range check is made, so 0 or a negative number
     * reaches the server as is.
     */
    private int mLimit = 0;

    /**
     * Read only by getUrl; only the three-argument constructor can set it, so the two-argument one
     * always targets the regular list.
     */
    private boolean mIsAdmin = false;

    /**
     * 임시저장 요청
     */
    public HttpApiGetTourneyTempInfo(Context context, int limit) {
        super(context);

        this.mContext = context;
        this.mLimit = limit;
    }

    /**
     * 어드민 임시저장
     */
    public HttpApiGetTourneyTempInfo(Context context, int limit, boolean isAdmin) {
        super(context);

        this.mContext = context;
        this.mLimit = limit;
        this.mIsAdmin = isAdmin;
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

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();

        return null;
    }

    @Override
    public String getUrl() {
        // true selects temp_list_all.json and false selects temp_list.json; the query values are
        // the same for both.
        if(mIsAdmin) {
            return "https://api.service.example/content/tournament/temp_list_all.json";
        } else {
            return "https://api.service.example/content/tournament/temp_list.json";
        }
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();

        // The int is sent as text, for example a limit of 20 becomes "20".
        params.put("limit", mLimit + "");

        return params;
    }


    @Override
    public Response<ArrayList<BattleItemInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        // The top-level value must be a JSONObject, or the cast throws ClassCastException.
        JSONObject result = (JSONObject) parseJSONRespone(response);

        String device = Locale.getDefault().getLanguage();

        for (int i = 0; i < AppConfig.languages.length; i++) {
            if (AppConfig.languages[i].equals(device)) {
            }
        }

        ArrayList<BattleItemInfo> saveList = new ArrayList<BattleItemInfo>();
        JSONArray ranks = result.optJSONArray("result");
        // A missing or non-array "result" gives an empty list rather than an error.
        if(ranks!=null) {
            for (int i = 0; i < ranks.length(); i++) {
                JSONObject obj = ranks.optJSONObject(i);
                BattleItemInfo item = new BattleItemInfo();
                item.setIdx(obj.optString("idx"));
                item.setOrd(obj.optInt("ord"));
                item.setProject_idx(obj.optString("project_idx"));
                item.setProject_name(obj.optString("project_name"));
                item.setContest_idx(obj.optString("contest_idx"));
                // Keys and setters differ in places: contest_title fills the contest name,
                // content_idx the user content index, and further down my_amazing_score fills
                // amazing.
                item.setContest_name(obj.optString("contest_title"));
                item.setUser_idx(obj.optString("user_idx"));
                item.setUser_content_idx(obj.optString("content_idx"));
                item.setBattle_idx(obj.optString("battle_idx"));

                // Stored raw first so a failed parse below leaves the server's text in created.
                item.setCreated(obj.optString("created"));

                String dateStr = obj.optString("created");

                // The quoted 'Z' is a literal, so the formatter is set to read the text as UTC.
                // Keep one instance per row, because SimpleDateFormat is not thread-safe.
                DateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sd.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    // On success created becomes epoch milliseconds as a decimal string. Text
                    // lacking the ".SSS" part, or the "" from a missing key, throws
                    // ParseException, which is printed and swallowed, so the item is still added.
                    Date d = sd.parse(dateStr);
                    long time = d.getTime();

                    item.setCreated(time + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                item.setId(obj.optString("id"));
                item.setNickname(obj.optString("nickname"));
                // The CDN prefix is applied only to a non-empty path that is not the text "null";
                // otherwise profile_img stays unset.
                if(!TextUtils.isEmpty(obj.optString("profile_img")) && !"null".equals(obj.optString("profile_img"))){
                    item.setProfile_img("https://cdn.service.example/up" + obj.optString("profile_img"));
                }
                item.setDescription(obj.optString("description"));
                item.setCategory(obj.optString("category"));
                item.setUser(obj.optString("user"));
                item.setHash(obj.optString("hash"));
                item.setComments(obj.optString("comments"));
                item.setLikes(obj.optString("likes"));
                // Media paths are prefixed without a check, so a missing key still produces the
                // bare base URL; the same holds for stillcut, hls, mp3 and webp.
                item.setVideo("https://video.service.example/videos" + obj.optString("video"));
                item.setThumbnail(obj.optString("thumbnail"));
                item.setBody(obj.optString("body"));
                item.setStillcut("https://video.service.example/videos" + obj.optString("stillcut"));
                item.setWidth(obj.optString("width"));
                item.setHeight(obj.optString("height"));
                item.setThankmsg(obj.optString("thankmsg"));
                item.setLocation(obj.optString("location"));
                item.setStyle(obj.optString("style"));
                item.setOccupation(obj.optString("occupation"));
                item.setCountry(obj.optString("country"));
                item.setFollowed_yn(obj.optString("followed_yn"));
                item.setTodays_battle_yn(obj.optString("todays_battle_yn"));
                item.setBest_yn(obj.optString("best_yn"));

                // optInt yields 0 when like_count is missing or not numeric.
                item.setLike_count(obj.optInt("like_count"));
                item.setLike_yn(obj.optString("like_yn"));

                item.setLatest_badge(obj.optString("latest_badge"));
                item.setUser_tag_data(obj.optString("user_tag_data"));
                item.setHls("https://video.service.example/videos" + obj.optString("hls"));

                item.setMp3("https://video.service.example/videos" + obj.optString("mp3"));
                item.setWebp("https://video.service.example/videos" + obj.optString("webp"));
                item.setOrigin_project_idx(obj.optString("origin_project_idx"));
                item.setOrigin_contest_idx(obj.optString("origin_contest_idx"));


                // Runs for every row carrying a usable mark title, in array order, so a response
                // can store several titles one after another.
                if (obj.has("mark_title")) {
                    String mark = obj.optString("mark_title");
                    if (!TextUtils.isEmpty(mark) && !"null".equals(mark)) {
                        AppConfig.MarkStore.saveMarkTitle(mContext, mark);
                    }
                }

                item.setAmazing(obj.optString("my_amazing_score"));
                item.setContent_hash(obj.optString("content_hash"));

                saveList.add(item);

            }
        }

        // The only return, so reaching it always means success; earlier exceptions propagate out
        // of parseResponse.
        return Response.success(saveList);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<BattleItemInfo>> responses) {
        super.saveResponseData(responses);
    }
}
