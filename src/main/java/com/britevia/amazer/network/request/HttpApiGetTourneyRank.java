/*
 * Fetches the ranking for one tournament schedule and parses the JSON "result" array into a list
 * of BattleItemInfo, one per element, in the order the server sent them. The schedule id given to
 * the constructor goes both into the request path and into the "schedule_idx" parameter. While
 * parsing, each entry's "created" text is rewritten as a local epoch-millisecond string. Every
 * non-empty mark_title is recorded through AppConfig.MarkStore using the stored Context.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppConfig;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.Response;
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

public class HttpApiGetTourneyRank extends HttpApiRequest<ArrayList<BattleItemInfo>> {

    private String mScheduleIdx;
    /**
     * Held for the AppConfig.MarkStore.saveMark calls made while parsing.
     */
    private Context mContext;

    public HttpApiGetTourneyRank(Context context, String scheduleIdx) {
        super(context);

        mContext = context;
        mScheduleIdx = scheduleIdx;
    }

    @Override
    public String getUrl() {
        // String concatenation turns a null schedule id into the text "null" in the path.
        return "https://api.service.example/content/tournaments/schedule/rank/" + mScheduleIdx;
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("schedule_idx", mScheduleIdx);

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
    public Response<ArrayList<BattleItemInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject root = (JSONObject)parseJSONRespone(response);

        String systemLanguage = Locale.getDefault().getLanguage();

        boolean fineLanguage = false;
        // fineLanguage becomes true only when the default locale's language code matches an entry
        // of AppConfig.languages.
        for(int index = 0; index < AppConfig.languages.length; index++){
            if(AppConfig.languages[index].equals(systemLanguage)) {
                fineLanguage = true;
            }
        }

        ArrayList<BattleItemInfo> battleItemInfoArray = new ArrayList<BattleItemInfo>();
        JSONArray battles = root.optJSONArray("result");

        // If "result" is absent or not an array, an empty list is returned as a success.
        if(battles != null){

            for(int i = 0; i < battles.length(); i++){
                // A non-object element comes back as null, and the reads below would then throw
                // NullPointerException.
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
                // The raw text is stored first, so if the conversion below fails the entry keeps
                // the server's string.
                battleItemInfo.setCreated(battle.optString("created"));

                String serverTimeStamp = battle.optString("created");
                try {
                    // 'Z' is matched as literal text, so the timestamp is interpreted in the
                    // device's default time zone, not as UTC.
                    String serverFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                    SimpleDateFormat sdf = new SimpleDateFormat(serverFormat);
                    long timestamp = sdf.parse(serverTimeStamp).getTime();

                    // Adds a fixed 9 hours (32,400,000 ms), then the default zone's offset at that
                    // instant; on a device at UTC+1, a parsed value t becomes t + 32,400,000 +
                    // 3,600,000 = t + 36,000,000 ms.
                    long completed_time = timestamp + (9 * 3600 * 1000);

                    TimeZone tz = TimeZone.getDefault();
                    long offset = tz.getOffset(completed_time); //밀리세컨드 단위

                    long local_time = completed_time + offset;
                    // Because it is stored as decimal epoch milliseconds, readers of created get a
                    // number string on success and the original text on failure.
                    battleItemInfo.setCreated("" + local_time);

                }catch(Exception e) {
                    // A bad or missing timestamp, which optString returns as "", is only logged,
                    // and parsing goes on with the remaining fields.
                    e.printStackTrace();
                }

                //유저 정보
                battleItemInfo.setId(battle.optString("id"));
                battleItemInfo.setNickname(battle.optString("nickname"));
                // A JSON null reads back as the text "null", so both that and an empty value leave
                // profile_img unset.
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
                // The prefix is added with no emptiness check, so a missing key gives just the
                // prefix.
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

                // The mark goes only to MarkStore and is not kept on the BattleItemInfo.
                if(battle.has("mark_title")) {
                    String markName = battle.optString("mark_title");
                    if(!TextUtils.isEmpty(markName) && !"null".equals(markName)) {
                        AppConfig.MarkStore.saveMark(mContext, markName);
                    }
                }

				battleItemInfo.setAmazing(battle.optString("my_amazing_score"));

				battleItemInfo.setContent_hash(battle.optString("content_hash"));

                battleItemInfoArray.add(battleItemInfo);
            }
        }

        return Response.success(battleItemInfoArray);
    }

    // battle_idx 역순으로 정렬합니다.
    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {

            // Larger battle_idx values sort first; Integer.parseInt throws NumberFormatException
            // when battle_idx is empty or non-numeric.
            return Integer.parseInt(lhs.getBattle_idx()) < Integer.parseInt(rhs.getBattle_idx()) ? 1 :
                    Integer.parseInt(lhs.getBattle_idx()) == Integer.parseInt(rhs.getBattle_idx())  ? 0 : -1;
        }
    };

    @Override
    protected void saveResponseData(Response<ArrayList<BattleItemInfo>> response) {
        super.saveResponseData(response);
    }

}
