/*
 * Requests tournament data from either a per-id tournaments path or the general list endpoint, and
 * parses the JSON "result" object into a TourneyInfo. That TourneyInfo holds schedule fields, UTC
 * date strings, a computed delay and one BattleItemInfo for each entry of "contents". The
 * constructor fixes the id, the endpoint choice and the Context. parseResponse uses that Context
 * to record every non-empty mark_title through AppConfig.MarkStore, so parsing has a side effect
 * beyond building the result.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppConfig;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.TourneyInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetTourneyInfo extends HttpApiRequest<TourneyInfo> {

    /**
     * Appended to the tournaments path only when mIsCurate is true; otherwise it plays no part in
     * the request.
     */
    private String mMyId;
    /**
     * Held for the AppConfig.MarkStore.saveMark calls made while parsing battles.
     */
    private Context mContext;
    /**
     * Chooses the endpoint in getUrl: true uses the path built from mMyId, false the fixed list
     * path.
     */
    private boolean mIsCurate;

    public HttpApiGetTourneyInfo(Context context, String myId, boolean isCurate) {
        super(context);

        mContext = context;
        mMyId = myId;
        mIsCurate = isCurate;
    }

    @Override
    public String getUrl() {
        return mIsCurate ? "https://api.service.example/content/tournaments/" + mMyId : "https://api.service.example/content/tournament/list.json";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();

        return params;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();

        return null;
    }

    @Override
    public Response<TourneyInfo> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject root = (JSONObject)parseJSONRespone(response);

        // fineLanguage becomes true only when the default locale's language code equals some entry
        // of AppConfig.languages.
        String systemLanguage = Locale.getDefault().getLanguage();

        boolean fineLanguage = false;
        for(int index = 0; index < AppConfig.languages.length; index++){
            if(AppConfig.languages[index].equals(systemLanguage)) {
                fineLanguage = true;
            }
        }

        // A missing "result" object yields null here, and the reads below then throw
        // NullPointerException out of parseResponse.
        JSONObject result = root.optJSONObject("result");

        TourneyInfo tourneyInfo = new TourneyInfo();

        tourneyInfo.setSchedule_idx(result.optString("schedule_idx"));
        tourneyInfo.setType(result.optInt("type"));
        tourneyInfo.setLimit_content(result.optInt("limit_content"));

        tourneyInfo.setPrev_date_utc(result.optString("prev_date_utc"));
        tourneyInfo.setCurrent_date_utc(result.optString("current_date_utc"));
        tourneyInfo.setNext_date_utc(result.optString("next_date_utc"));
        tourneyInfo.setServer_date_utc(result.optString("server_date_utc"));

        // Both strings are parsed with the same pattern in the default time zone, so the zone
        // cancels out of the difference except across an offset change; for example, server
        // 10:00:00 and next 10:05:00 on the same day give 300000 ms. Any parse failure, including
        // the "" returned for a missing key, leaves the delay at 0, and a next time before the
        // server time gives a negative delay.
        long delay_time = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            long server_time = sdf.parse(tourneyInfo.getServer_date_utc()).getTime();
            long next_time = sdf.parse(tourneyInfo.getNext_date_utc()).getTime();
            delay_time = next_time - server_time;
        }catch(Exception e){
        }

        tourneyInfo.setDelay(delay_time);

        // If "contents" is absent or not an array, the TourneyInfo is returned with no battle
        // items.
        JSONArray battles = result.optJSONArray("contents");

        if(battles != null){

            for(int i = 0; i < battles.length(); i++){
                JSONObject battle = battles.optJSONObject(i);

                BattleItemInfo battleItemInfo = new BattleItemInfo();

                battleItemInfo.setIdx(battle.optString("idx"));
                battleItemInfo.setOrd(battle.optInt("ord"));

                //프로젝트 정보
                battleItemInfo.setProject_idx(battle.optString("project_idx"));
                battleItemInfo.setProject_name(battle.optString("project_name"));

                // 컨테스트 정보
                battleItemInfo.setContest_idx(battle.optString("contest_idx"));
                battleItemInfo.setContest_name(battle.optString("contest_title"));

                //유저 정보
                battleItemInfo.setUser_idx(battle.optString("user_idx"));
                battleItemInfo.setUser_content_idx(battle.optString("content_idx"));

                // 배틀 정보
                battleItemInfo.setBattle_idx(battle.optString("battle_idx"));
                battleItemInfo.setCreated(battle.optString("created"));

                //유저 정보
                battleItemInfo.setId(battle.optString("id"));
                battleItemInfo.setNickname(battle.optString("nickname"));
                // optString returns the text "null" for a JSON null, so both that and an empty
                // value leave profile_img unset rather than producing a link that is only the
                // prefix.
                if(!TextUtils.isEmpty(battle.optString("profile_img")) && !"null".equals(battle.optString("profile_img"))){
                    battleItemInfo.setProfile_img("https://cdn.service.example/up" + battle.optString("profile_img"));
                }

                //비디어 정보
                battleItemInfo.setDescription(battle.optString("description"));
                battleItemInfo.setCategory(battle.optString("category"));
                battleItemInfo.setUser(battle.optString("user"));
                battleItemInfo.setHash(battle.optString("hash"));
                battleItemInfo.setComments(battle.optString("comments"));
                battleItemInfo.setLikes(battle.optString("likes"));
                // These media fields get the host prefix without any emptiness check, so a missing
                // key yields just the prefix.
                battleItemInfo.setVideo("https://video.service.example/videos" + battle.optString("video"));
                battleItemInfo.setThumbnail(battle.optString("thumbnail"));
                battleItemInfo.setBody(battle.optString("body"));
                battleItemInfo.setStillcut("https://video.service.example/videos" + battle.optString("stillcut"));

                battleItemInfo.setWidth(battle.optString("width"));
                battleItemInfo.setHeight(battle.optString("height"));
                battleItemInfo.setThankmsg(battle.optString("thankmsg"));
                battleItemInfo.setLocation(battle.optString("location"));
                battleItemInfo.setStyle(battle.optString("style"));
                battleItemInfo.setOccupation(battle.optString("occupation"));
                battleItemInfo.setCountry(battle.optString("country"));
                battleItemInfo.setFollowed_yn(battle.optString("followed_yn"));
                battleItemInfo.setTodays_battle_yn(battle.optString("todays_battle_yn"));  //컨테스트 오늘의 배틀
                battleItemInfo.setBest_yn(battle.optString("best_yn"));
                battleItemInfo.setLike_count(battle.optInt("like_count"));
                battleItemInfo.setLike_yn(battle.optString("like_yn"));
                battleItemInfo.setLatest_badge(battle.optString("latest_badge"));
                battleItemInfo.setUser_tag_data(battle.optString("user_tag_data"));

                battleItemInfo.setHls("https://video.service.example/videos" + battle.optString("hls"));
                battleItemInfo.setMp3("https://video.service.example/videos" + battle.optString("mp3"));

                battleItemInfo.setWebp("https://video.service.example/videos" + battle.optString("webp"));

                battleItemInfo.setOrigin_project_idx(battle.optString("origin_project_idx"));
                battleItemInfo.setOrigin_contest_idx(battle.optString("origin_contest_idx"));

                // The mark is saved as a side effect and is not copied onto the BattleItemInfo.
                if(battle.has("mark_title")) {
                    String markName = battle.optString("mark_title");
                    if(!TextUtils.isEmpty(markName) && !"null".equals(markName)) {
                        AppConfig.MarkStore.saveMark(mContext, markName);
                    }
                }

				battleItemInfo.setAmazing(battle.optString("my_amazing_score"));

				battleItemInfo.setContent_hash(battle.optString("content_hash"));

                tourneyInfo.addBattleItemInfo(battleItemInfo);
            }
        }

        return Response.success(tourneyInfo);
    }

    // idx순으로 정렬합니다.
    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        // Returns 1 when lhs has the smaller battle_idx, so larger battle_idx values come first;
        // for example, 3, 7, 5 become 7, 5, 3. Integer.parseInt throws NumberFormatException for
        // an empty or non-numeric battle_idx, and "" is what optString gives for a missing key.
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {

            return Integer.parseInt(lhs.getBattle_idx()) < Integer.parseInt(rhs.getBattle_idx()) ? 1 :
                    Integer.parseInt(lhs.getBattle_idx()) == Integer.parseInt(rhs.getBattle_idx())  ? 0 : -1;
        }
    };

    @Override
    protected void saveResponseData(Response<TourneyInfo> response) {
        super.saveResponseData(response);
    }

}
