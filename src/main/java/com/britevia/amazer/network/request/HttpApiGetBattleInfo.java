/*
 * Loads the contests for the caller, each with its battles, and returns them as a list of
 * BattleInfo. It is a GET with myid and, when given, project_idx as query parameters, and it has
 * no body. parseResponse picks a banner language from the device locale, falling back to "en". It
 * then builds one BattleInfo per entry of "contests", filling it with BattleItemInfo objects
 * parsed from that contest's "battles" array. Outside battle-home mode, battles flagged as today's
 * go into a separate list. As each battle is read, any usable mark title is stored through
 * AppConfig.MarkStore.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppConfig;
import com.britevia.amazer.data.BattleInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetBattleInfo extends HttpApiRequest<ArrayList<BattleInfo>> {

    /**
     * Kept for MarkStore.saveMark during parsing.
     */
    private Context mContext;

    /**
     * mProjectIdx stays null with the two-argument constructor, so no project filter is sent;
     * mIsBattleHome then defaults to false.
     */
    private String mMyId, mProjectIdx;
    private boolean mIsBattleHome;
    /**
     * No project filter and not battle-home mode, so today's battles are separated out while
     * parsing.
     */
    public HttpApiGetBattleInfo(Context context, String myId) {
        super(context);
        mContext = context;
        mMyId = myId;
    }

    /**
     * With isBattleHome true, every battle goes into the regular list regardless of its today
     * flag.
     */
    public HttpApiGetBattleInfo(Context context, String myId, String projectIdx, boolean isBattleHome) {
        super(context);
        mContext = context;
        mMyId = myId;
        mProjectIdx = projectIdx;
        mIsBattleHome = isBattleHome;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/contest/battles.json";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("myid", mMyId);

        // TextUtils.isEmpty covers both null and "", so either one omits project_idx.
        if(!TextUtils.isEmpty(mProjectIdx)){
            parameters.put("project_idx", mProjectIdx);
        }

        return parameters;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();


        // A GET request here carries no body, so null is returned.
        return null;
    }

    @Override
    public Response<ArrayList<BattleInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject info = (JSONObject) parseJSONRespone(response);

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();

        // Exact, case-sensitive match of the locale's language code against the supported list. A
        // device language missing from the list falls through to "en" below.
        boolean isSupported = false;
        for(int i = 0; i < AppConfig.SUPPORTED_LANGUAGES.length; i++) {
            if(AppConfig.SUPPORTED_LANGUAGES[i].equals(language)) {
                language = AppConfig.SUPPORTED_LANGUAGES[i];
                isSupported = true;
            }
        }

        if(!isSupported) {
            language = "en";
        }

        ArrayList<BattleInfo> result = new ArrayList<BattleInfo>();
        JSONArray result_array = info.optJSONArray("contests");


        if(result_array != null){
            for(int i = 0; i < result_array.length(); i++){
                BattleInfo battle_info = new BattleInfo();

                JSONObject result_info = result_array.optJSONObject(i);
                battle_info.setId(result_info.optString("idx"));
                // The language code is placed directly before the banner path with nothing in
                // between. For example, "en" and "/top.png" become "en/top.png" after the banners
                // prefix, so the server's path has to supply its own leading separator.
                battle_info.setBanner("https://banner.service.example/banners/" + language + result_info.optString("banner"));
                battle_info.setInfo_url(result_info.optString("info_url"));
                battle_info.setProjectIdx(result_info.optString("project_idx"));
                battle_info.setProjectName(result_info.optString("project_name"));
                battle_info.setTitle(result_info.optString("title"));

                // A contest without a "battles" array is still added below, with no items.
                JSONArray battles = result_info.optJSONArray("battles");


                if(battles != null) {

                    for(int j=0;j<battles.length();j++){

                        JSONObject battle_json = battles.optJSONObject(j);
                        BattleItemInfo battle = new BattleItemInfo();

                        battle.setIdx(battle_json.optString("idx"));
                        battle.setOrd(battle_json.optInt("ord"));
                        battle.setProject_idx(battle_json.optString("project_idx"));
                        battle.setProject_name(battle_json.optString("project_name"));
                        battle.setContest_idx(battle_json.optString("contest_idx"));
                        battle.setContest_name(battle_json.optString("contest_title"));
                        battle.setUser_idx(battle_json.optString("user_idx"));
                        battle.setUser_content_idx(battle_json.optString("user_content_idx"));
                        battle.setBattle_idx(battle_json.optString("battle_idx"));
                        battle.setCreated(battle_json.optString("created"));
                        battle.setId(battle_json.optString("id"));
                        battle.setNickname(battle_json.optString("nickname"));
                        // Skips the prefix for "" or a JSON null read as "null", leaving
                        // profile_img unset.
                        if(!TextUtils.isEmpty(battle_json.optString("profile_img")) && !("null".equals(battle_json.optString("profile_img")))){
                            battle.setProfile_img("https://cdn.service.example/up" + battle_json.optString("profile_img"));
                        }


                        battle.setDescription(battle_json.optString("description"));
                        battle.setCategory(battle_json.optString("category"));
                        battle.setUser(battle_json.optString("user"));
                        battle.setHash(battle_json.optString("hash"));
                        battle.setComments(battle_json.optString("comments"));
                        battle.setLikes(battle_json.optString("likes"));
                        // Media prefixes are applied unconditionally; a missing key leaves only
                        // the prefix.
                        battle.setVideo("https://video.service.example/videos" + battle_json.optString("video"));
                        battle.setThumbnail(battle_json.optString("thumbnail"));
                        battle.setBody(battle_json.optString("body"));
                        battle.setStillcut("https://video.service.example/videos" + battle_json.optString("stillcut"));
                        battle.setWidth(battle_json.optString("width"));
                        battle.setHeight(battle_json.optString("height"));
                        battle.setThankmsg(battle_json.optString("thankmsg"));
                        battle.setLocation(battle_json.optString("location"));
                        battle.setStyle(battle_json.optString("style"));
                        battle.setOccupation(battle_json.optString("occupation"));
                        battle.setCountry(battle_json.optString("country"));
                        battle.setFollowed_yn(battle_json.optString("followed_yn"));
                        battle.setTodays_battle_yn(battle_json.optString("todays_battle_yn"));
                        battle.setBest_yn(battle_json.optString("best_yn"));
                        battle.setLike_count(battle_json.optInt("like_count"));
                        battle.setLike_yn(battle_json.optString("like_yn"));
                        battle.setLatest_badge(battle_json.optString("latest_badge"));
                        battle.setUser_tag_data(battle_json.optString("user_tag_data"));
                        battle.setHls("https://video.service.example/videos" + battle_json.optString("hls"));
                        battle.setMp3("https://video.service.example/videos" + battle_json.optString("mp3"));
                        battle.setWebp("https://video.service.example/videos" + battle_json.optString("webp"));
                        // Only this request reads the origin project and contest indexes.
                        battle.setOrigin_project_idx(battle_json.optString("origin_project_idx"));
                        battle.setOrigin_contest_idx(battle_json.optString("origin_contest_idx"));

                        // has() is true for a JSON null too, so the text is rechecked before
                        // saving; the save runs once per battle as it is read.
                        if(battle_json.has("mark_title")){
                            String markTitle = battle_json.optString("mark_title");
                            if(!TextUtils.isEmpty(markTitle) && !"null".equals(markTitle)) {
                                AppConfig.MarkStore.saveMark(mContext, markTitle);
                            }
                        }

                        battle.setAmazing(battle_json.optString("my_amazing_score"));
                        battle.setContent_hash(battle_json.optString("content_hash"));

                        // Only the exact string "Y" counts: "Y" with battle-home off goes to the
                        // today list, while "y", "N" or a missing flag go to the regular list.
                        // With battle-home on, everything goes to the regular list.
                        if("Y".equals(battle.getTodays_battle_yn()) && !mIsBattleHome){
                            battle_info.addTodayBattleItemInfo(battle);
                        }else{
                            battle_info.addBattleItemInfo(battle);
                        }
                    }
                }

                // Contests are appended in reply order, including those with no battles.
                result.add(battle_info);
            }
        }



        return Response.success(result);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<BattleInfo>> response) {
        // Adds nothing to the base class behaviour.
        super.saveResponseData(response);
    }

    /**
     * Sorts by battle_idx numerically, largest first; Integer.parseInt throws on an empty or
     * non-numeric value.
     */
    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
            return Integer.parseInt(lhs.getBattle_idx()) < Integer.parseInt(rhs.getBattle_idx()) ? 1 : Integer.parseInt(lhs.getBattle_idx()) == Integer.parseInt(rhs.getBattle_idx()) ? 0 : -1;
        }
    };
}
