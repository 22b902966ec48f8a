/*
 * Fetches contest battle entries for one project and turns the reply's "battles" array into
 * BattleItemInfo objects. getContent posts project_idx, plus offset and limit when they are not
 * -1, as a form body, and getParams supplies myid. parseResponse copies each entry's fields as
 * strings or ints and prefixes media paths with fixed image or video hosts. Parsing also has a
 * side effect: any entry with a non-empty mark_title writes it to app preferences through
 * AppGlobals.AppPrefs, so when several entries carry one, the last entry wins.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoBattlesRequest extends JsonRequest<ArrayList<BattleItemInfo>> {

    private String myId;
    private String projectIdx;
    /**
     * A value of -1 in either field keeps that field out of the request body, so the caller can
     * ask for the server's default paging.
     */
    private int offset, limit;
    /**
     * Kept so that parseResponse can save the mark title to preferences; that method uses this
     * stored context rather than the one passed to it.
     */
    private Context context;

    public AutoBattlesRequest(Context context, String myId, String projectIdx, int offset, int limit) {
        super(context);
        this.context = context;
        this.myId = myId;
        this.projectIdx = projectIdx;
        this.offset =  offset;
        this.limit = limit;
    }


    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/contest/auto_battles.json";
    }

    @Override
    public Map<String, String> getParams() {
        // Only myid goes here; the project and paging values travel in the form body built by
        // getContent.
        Map<String, String> parmas = new HashMap<>();
        parmas.put("myid", myId);
        return parmas;
    }

    @Override
    public ApiResponse<ArrayList<BattleItemInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        // parseJson has already URL-decoded the body. The cast requires the top-level JSON value
        // to be an object.
        JSONObject json = (JSONObject) parseJson(response);

        String language = Locale.getDefault().getLanguage();
        // the match against the known languages is not used further
        for(int i=0; i<AppGlobals.languageCodes.length; i++) {
            AppGlobals.languageCodes[i].equals(language);
        }
        ArrayList<BattleItemInfo> list = new ArrayList<>();

        // optJSONArray gives null when "battles" is missing or is not an array; the loop is then
        // skipped and an empty list is returned as a success.
        JSONArray result = json.optJSONArray("battles");
        if(result != null) {
            for(int i=0; i<result.length(); i++) {
                JSONObject each = result.optJSONObject(i);
                BattleItemInfo battleItemInfo = new BattleItemInfo();
                battleItemInfo.setProject_name(each.optString("project_name"));
                battleItemInfo.setContest_name(each.optString("contest_title"));
                // Both idx and project_idx receive the same project_idx value from the reply.
                battleItemInfo.setIdx(each.optString("project_idx"));
                battleItemInfo.setProject_idx(each.optString("project_idx"));
                // optInt yields 0 when "ord" is missing or not numeric.
                battleItemInfo.setOrd(each.optInt("ord"));

                battleItemInfo.setContest_idx(each.optString("contest_idx"));
                battleItemInfo.setUser_idx(each.optString("user_idx"));
                battleItemInfo.setUser_content_idx(each.optString("user_content_idx"));
                battleItemInfo.setBattle_idx(each.optString("battle_idx"));
                battleItemInfo.setCreated(each.optString("created"));

                battleItemInfo.setId(each.optString("id"));
                battleItemInfo.setNickname(each.optString("nickname"));
                if(!TextUtils.isEmpty(each.optString("profile_img")) && !"null".equals(each.optString("profile_img"))) {
                    battleItemInfo.setProfile_img("https://cdn.videoapp.example/up"+each.optString("profile_img"));
                }

                battleItemInfo.setDescription(each.optString("description"));
                battleItemInfo.setCategory(each.optString("category"));

                battleItemInfo.setUser(each.optString("user"));
                battleItemInfo.setHash(each.optString("hash"));
                battleItemInfo.setComments(each.optString("comments"));
                battleItemInfo.setLikes(each.optString("likes"));
                // The host is prefixed with no empty check, so a missing "video" still yields the
                // bare base path. The same holds for stillcut, hls, mp3 and webp, while thumbnail
                // is stored raw.
                battleItemInfo.setVideo("https://video.videoapp.example/videos"+each.optString("video"));

                battleItemInfo.setThumbnail(each.optString("thumbnail"));
                battleItemInfo.setBody(each.optString("body"));
                battleItemInfo.setStillcut("https://video.videoapp.example/videos"+each.optString("stillcut"));
                battleItemInfo.setWidth(each.optString("width"));
                battleItemInfo.setHeight(each.optString("height"));
                battleItemInfo.setThankmsg(each.optString("thankmsg"));
                battleItemInfo.setLocation(each.optString("location"));
                battleItemInfo.setStyle(each.optString("style"));
                battleItemInfo.setOccupation(each.optString("occupation"));
                battleItemInfo.setCountry(each.optString("country"));

                battleItemInfo.setFollowed_yn(each.optString("followed_yn"));
                battleItemInfo.setTodays_battle_yn(each.optString("todays_battle_yn"));
                // The reply key my_amazing_score feeds the amazing field.
                battleItemInfo.setAmazing(each.optString("my_amazing_score"));
                // user_idx is read a second time as an int; a non-numeric value gives 0 here while
                // the string copy keeps the text.
                battleItemInfo.setUserIdxInt(each.optInt("user_idx"));

                battleItemInfo.setBest_yn(each.optString("best_yn"));
                battleItemInfo.setLike_count(each.optInt("like_count"));
                battleItemInfo.setLike_yn(each.optString("like_yn"));
                battleItemInfo.setLatest_badge(each.optString("latest_badge"));
                battleItemInfo.setUser_tag_data(each.optString("user_tag_data"));


                battleItemInfo.setHls("https://video.videoapp.example/videos"+each.optString("hls"));
                battleItemInfo.setMp3("https://video.videoapp.example/videos"+each.optString("mp3"));
                battleItemInfo.setWebp("https://video.videoapp.example/videos"+each.optString("webp"));
                battleItemInfo.setContent_hash(each.optString("content_hash"));


                // The title is only written when the key is present and the value is neither empty
                // nor the text "null". Each later entry that qualifies overwrites the stored
                // value.
                if(each.has("mark_title")) {
                    String markTitle = each.optString("mark_title");
                    if(!TextUtils.isEmpty(markTitle) && !"null".equals(markTitle)) {
                        AppGlobals.AppPrefs.setVideoBestTitle(this.context, markTitle);
                    }
                }

                list.add(battleItemInfo);
            }
        }
        // The result is a success even when no battles were parsed.
        return ApiResponse.success(list);
    }


    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("project_idx", projectIdx);
        // For example, offset 20 with limit -1 sends project_idx and offset=20 only.
        if(offset != -1)
            params.put("offset", ""+offset);
        if(limit != -1)
            params.put("limit", ""+limit);
        return new UrlEncodedContent(params);
    }

    /**
     * Orders entries by numeric battle_idx, highest first: "12" against "7" returns -1, so 12
     * sorts ahead. A non-numeric battle_idx makes Integer.parseInt throw NumberFormatException.
     */
    Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo o1, BattleItemInfo o2) {
            int compareNum = 0;
            if(Integer.parseInt(o1.getBattle_idx()) < Integer.parseInt(o2.getBattle_idx())){
                compareNum = 1;
            }else if(Integer.parseInt(o1.getBattle_idx()) == Integer.parseInt(o2.getBattle_idx())){
                compareNum = 0;
            }else{
                compareNum = -1;
            }

            return compareNum;
        }
    };
}
