/*
 * GETs the ranking entries of one tournament schedule, with the schedule index in the URL path and
 * also as a query parameter, and maps each element of the reply's "result" array into a
 * BattleItemInfo. While parsing, it rewrites the "created" timestamp into epoch milliseconds,
 * turns relative media paths into absolute URLs, and saves any usable mark_title into app
 * preferences through the Context kept in a field. Entries keep the order of the server's array,
 * and a missing "result" gives an empty list.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class BattleRankRequest extends JsonRequest<ArrayList<BattleItemInfo>> {

    /**
     * Kept so parseResponse can write mark_title to preferences with the constructor's context
     * rather than the one passed to parseResponse.
     */
    private Context context;
    private String schedule_idx;

    //##########################################################################
    // constructor

    public BattleRankRequest(Context context, String schedule_idx) {
        super(context);
        new Comparator<BattleItemInfo>() {
            @Override
            public int compare(BattleItemInfo object1, BattleItemInfo object2) {
                int a = Integer.parseInt(object1.getBattle_idx());
                int b = Integer.parseInt(object2.getBattle_idx());
                if(a < b) return 1;
                else if(a == b)	return 0;
                else            return -1;
            }
        };
        this.context = context;
        this.schedule_idx = schedule_idx;
    }


    @Override
    public String getUrl() {
        // schedule_idx is appended as-is; a null value would put the text "null" into the path.
        return "https://api.clipapp.example/content/tournaments/schedule/rank/" + schedule_idx;
    }

    @Override
    public Map<String, String> getParams() {
        // The same index is repeated as a query parameter alongside the path segment.
        Map<String, String> params = new HashMap<>();
        params.put("schedule_idx", schedule_idx);
        return params;
    }
    @Override
    public HttpContent getContent() throws Exception {
        // GET requests send no body, so null is returned.
        Map <String,String> params = new HashMap<>();
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }


    @Override
    public ApiResponse<ArrayList<BattleItemInfo>> parseResponse(final Context context, HttpResponse response) throws Exception {
        JSONObject jsonObject = (JSONObject)parseJson(response);


        String lang = Locale.getDefault().getLanguage();
        for (int i = 0; i < AppGlobals.languageCodes.length; i++) {
            AppGlobals.languageCodes[i].equals(lang);
        }


        ArrayList<BattleItemInfo> ls = new ArrayList<>();

        // optJSONArray gives null for an absent or non-array "result", skipping the loop and
        // returning an empty list.
        JSONArray result = jsonObject.optJSONArray("result");
        if (result != null) {
            for ( int i = 0, n = result.length(); i < n; i++ ) {
                JSONObject obj = result.optJSONObject(i);
                BattleItemInfo item = new BattleItemInfo();
                item.setIdx(obj.optString("idx"));
                item.setOrd(obj.optInt("ord"));
                item.setProject_idx(obj.optString("project_idx"));
                item.setProject_name(obj.optString("project_name"));
                item.setContest_idx(obj.optString("contest_idx"));
                item.setContest_name(obj.optString("contest_title"));
                item.setUser_idx(obj.optString("user_idx"));
                item.setUser_content_idx(obj.optString("content_idx"));
                item.setBattle_idx(obj.optString("battle_idx"));

                // 게시시간 변환
                item.setCreated(obj.optString("created"));
                // The raw text is stored first so an item keeps its original string if parsing
                // fails; on success it is replaced by milliseconds.
                String created = obj.optString("created");
                try {
                    // The pattern needs a literal T, three fraction digits and a trailing Z; a
                    // value such as "2000-01-01T00:00:00Z" without milliseconds throws and the raw
                    // text stays.
                    SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    // The text is UTC, so the parser uses UTC and the result is the true instant.
                    date.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String gmt = created;
                    // Epoch milliseconds, stored as a decimal string; for example
                    // "1970-01-01T00:00:01.000Z" parses to 1000 and becomes "1000".
                    long a = date.parse(gmt).getTime();
                    item.setCreated("" + a);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }




                item.setId(obj.optString("id"));
                item.setNickname(obj.optString("nickname"));
                // 프로필 이미지
                if (!TextUtils.isEmpty(obj.optString("profile_img")) && !"null".equals(obj.optString("profile_img"))) {
                    // org.json renders a JSON null as the text "null", hence the second check;
                    // when either check fails profile_img is left unset instead of becoming a bare
                    // prefix.
                    item.setProfile_img("https://cdn.clipapp.example/up" + obj.optString("profile_img"));
                }

                item.setDescription(obj.optString("description"));
                item.setCategory(obj.optString("category"));
                item.setUser(obj.optString("user"));
                item.setHash(obj.optString("hash"));
                item.setComments(obj.optString("comments"));
                item.setLikes(obj.optString("likes"));
                // Unlike the profile image, media paths are prefixed unconditionally, so an empty
                // value yields just the base prefix; stillcut, hls, mp3 and webp follow the same
                // rule, while thumbnail is stored unchanged.
                item.setVideo("https://video.clipapp.example/videos" + obj.optString("video"));
                item.setThumbnail(obj.optString("thumbnail"));

                item.setBody(obj.optString("body"));
                // 동영상 스틸컷 이미지
                item.setStillcut("https://video.clipapp.example/videos" + obj.optString("stillcut"));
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
                // optInt gives 0 when like_count is missing or not numeric.
                item.setLike_count(obj.optInt("like_count"));
                item.setLike_yn(obj.optString("like_yn"));
                item.setLatest_badge(obj.optString("latest_badge"));
                item.setUser_tag_data(obj.optString("user_tag_data"));
                item.setHls("https://video.clipapp.example/videos" + obj.optString("hls"));
                item.setMp3("https://video.clipapp.example/videos" + obj.optString("mp3"));
                item.setWebp("https://video.clipapp.example/videos" + obj.optString("webp"));
                item.setOrigin_project_idx(obj.optString("origin_project_idx"));
                item.setOrigin_contest_idx(obj.optString("origin_contest_idx"));

                // mark_title 있으면 저장한다.
                if (obj.has("mark_title")) {
                    // Only a non-empty, non-"null" title is saved; when several entries carry one,
                    // each overwrites the preference, so the last entry's title remains.
                    String mark_title = obj.optString("mark_title");
                    if (!TextUtils.isEmpty(mark_title) && !"null".equals(mark_title)) {
                        AppGlobals.AppPrefs.setVideoBestTitle(this.context, mark_title);
                    }
                }

                // The server's my_amazing_score field is stored as the item's amazing value.
                item.setAmazing(obj.optString("my_amazing_score"));
                item.setContent_hash(obj.optString("content_hash"));


                ls.add(item);

            }
        }

        return ApiResponse.success(ls);
    }
}
