/*
 * Fetches auto-matched battle entries for one project and turns the JSON reply into a list of
 * BattleItemInfo. The caller's id is supplied as a query parameter. The project index and the
 * optional offset and limit go in a form-encoded POST body. parseResponse walks the "battles"
 * array and copies each field onto a new item, putting fixed host prefixes in front of media
 * paths. For each item with a usable mark title, it also stores that title through
 * AppConfig.MarkStore, using the context kept by the constructor.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppConfig;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetAutoBattle extends HttpApiRequest<ArrayList<BattleItemInfo>>  {

    /**
     * Kept so parseResponse can hand it to MarkStore.saveMark; the context argument that
     * parseResponse itself receives is not the one used for marks.
     */
    private Context mContext;
    private String mMyId;
    private String mProjectIdx;
    /**
     * Both use -1 to mean "not set", and getBody leaves the matching form field out in that case.
     */
    private int mPage, mLimit;

    /**
     * Pass -1 for page or limit to drop offset or limit from the body; no argument is checked
     * here.
     */
    public HttpApiGetAutoBattle(Context context, String myId, String projectIdx, int page, int limit) {
        super(context);
        mContext = context;

        mMyId = myId;
        mProjectIdx = projectIdx;
        mPage = page;
        mLimit = limit;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/contest/auto_battles.json";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        // Only myid is a query parameter; everything else for this POST goes through getBody.
        parameters.put("myid", mMyId);
        return parameters;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("project_idx", mProjectIdx);

        if(mPage != -1) {
            // The page value is sent under the key "offset" exactly as given, with no
            // multiplication by the limit: page 2 sends offset=2.
            params.put("offset", mPage + "");
        }

        if(mLimit != -1) {
            // Only -1 is skipped; 0 or any other number is sent as is, for example limit=20.
            params.put("limit", mLimit + "");
        }

        // Form-encodes the map; since it is a HashMap, field order in the body is not fixed.
        return new UrlEncodedContent(params);
    }

    @Override
    public Response<ArrayList<BattleItemInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        // The cast requires the top-level reply to be a JSON object; an array there throws
        // ClassCastException out of parseResponse.
        JSONObject info = (JSONObject) parseJSONRespone(response);
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();

        // the result of this language check is not used
        for(int i = 0; i < AppConfig.SUPPORTED_LANGUAGES.length; i++) {
            if(AppConfig.SUPPORTED_LANGUAGES[i].equals(language)) {
            }
        }

        ArrayList<BattleItemInfo> result = new ArrayList<>();
        // A missing or non-array "battles" value gives null, which leads to an empty list returned
        // as success.
        JSONArray battles = info.optJSONArray("battles");


        if(battles != null){
            for(int i = 0; i < battles.length(); i++){
                // An element that is not an object gives null here, and the optString calls below
                // then throw, so the whole parse fails.
                JSONObject result_info = battles.optJSONObject(i);

                BattleItemInfo battle_info = new BattleItemInfo();

                battle_info.setProject_name(result_info.optString("project_name"));
                battle_info.setContest_name(result_info.optString("contest_title"));
                // Both idx and project_idx are filled from "project_idx", so the two getters
                // return the same value for these items.
                battle_info.setIdx(result_info.optString("project_idx"));
                battle_info.setProject_idx(result_info.optString("project_idx"));
                // optInt gives 0 when "ord" is missing or not numeric.
                battle_info.setOrd(result_info.optInt("ord"));
                battle_info.setContest_idx(result_info.optString("contest_idx"));
                battle_info.setUser_idx(result_info.optString("user_idx"));
                battle_info.setUser_content_idx(result_info.optString("user_content_idx"));
                battle_info.setBattle_idx(result_info.optString("battle_idx"));
                battle_info.setCreated(result_info.optString("created"));
                battle_info.setId(result_info.optString("id"));
                battle_info.setNickname(result_info.optString("nickname"));
                // optString returns "" for a missing key and "null" for a JSON null, so both are
                // excluded. In those cases profile_img is left unset instead of being set to a
                // bare prefix.
                if(!TextUtils.isEmpty(result_info.optString("profile_img")) && !("null".equals(result_info.optString("profile_img")))){
                    battle_info.setProfile_img("https://cdn.service.example/up" + result_info.optString("profile_img"));

                }

                battle_info.setDescription(result_info.optString("description"));
                battle_info.setCategory(result_info.optString("category"));
                battle_info.setUser(result_info.optString("user"));
                battle_info.setHash(result_info.optString("hash"));
                battle_info.setComments(result_info.optString("comments"));
                battle_info.setLikes(result_info.optString("likes"));
                // Unlike profile_img, the media fields get their prefix unconditionally, so a
                // missing "video" key yields just the prefix.
                battle_info.setVideo("https://video.service.example/videos" + result_info.optString("video"));
                battle_info.setThumbnail(result_info.optString("thumbnail"));
                battle_info.setBody(result_info.optString("body"));
                battle_info.setStillcut("https://video.service.example/videos" + result_info.optString("stillcut"));
                battle_info.setWidth(result_info.optString("width"));
                battle_info.setHeight(result_info.optString("height"));
                battle_info.setThankmsg(result_info.optString("thankmsg"));
                battle_info.setLocation(result_info.optString("location"));
                battle_info.setStyle(result_info.optString("style"));
                battle_info.setOccupation(result_info.optString("occupation"));
                battle_info.setCountry(result_info.optString("country"));
                battle_info.setFollowed_yn(result_info.optString("followed_yn"));
                battle_info.setTodays_battle_yn(result_info.optString("todays_battle_yn"));
                // The reply key "my_amazing_score" is stored as the item's amazing value.
                battle_info.setAmazing(result_info.optString("my_amazing_score"));
                // user_idx is stored twice, once as text and once as an int; a non-numeric value
                // gives 0 for the int.
                battle_info.setUserIdxInt(result_info.optInt("user_idx"));
                battle_info.setBest_yn(result_info.optString("best_yn"));
                battle_info.setLike_count(result_info.optInt("like_count"));
                battle_info.setLike_yn(result_info.optString("like_yn"));
                battle_info.setLatest_badge(result_info.optString("latest_badge"));
                battle_info.setUser_tag_data(result_info.optString("user_tag_data"));
                battle_info.setHls("https://video.service.example/videos" + result_info.optString("hls"));
                battle_info.setMp3("https://video.service.example/videos" + result_info.optString("mp3"));
                battle_info.setWebp("https://video.service.example/videos" + result_info.optString("webp"));
                battle_info.setContent_hash(result_info.optString("content_hash"));
                // has() is true even for a JSON null, so the empty and "null" checks below are
                // still needed. Saving happens once per item, so the same title can be saved
                // several times in one reply.
                if(result_info.has("mark_title")){
                    String markTitle = result_info.optString("mark_title");
                    if(!TextUtils.isEmpty(markTitle) && !"null".equals(markTitle)) {
                        AppConfig.MarkStore.saveMark(mContext, markTitle);
                    }
                }

                result.add(battle_info);
            }
        }

        // Always reports success; failures surface only as exceptions from parsing or the cast.
        return Response.success(result);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<BattleItemInfo>> response) {
        // Adds nothing to the base class behaviour.
        super.saveResponseData(response);
    }


    /**
     * Orders items by battle_idx as integers, largest first. compare("3","5") returns 1, so 5
     * sorts before 3. Integer.parseInt throws NumberFormatException for an empty or non-numeric
     * battle_idx, such as the "" produced by a missing key.
     */
    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
            return Integer.parseInt(lhs.getBattle_idx()) < Integer.parseInt(rhs.getBattle_idx()) ? 1 : Integer.parseInt(lhs.getBattle_idx()) == Integer.parseInt(rhs.getBattle_idx()) ? 0 : -1;
        }
    };
}
