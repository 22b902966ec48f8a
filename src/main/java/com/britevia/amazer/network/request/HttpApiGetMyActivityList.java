/*
 * Builds a POST request for a user's activity feed and turns the JSON reply into MyActivityInfo
 * items sorted newest first. getBody puts an optional offset, a limit and an optional type filter
 * into a JSONObject, flattens it into plain maps and lists through jsonToMap, toMap and toList,
 * and sends it URL-encoded. parseResponse reads each entry of the "result" array, prefixes
 * relative media paths with the CDN or video host, parses the UTC creation time into milliseconds,
 * and fills message placeholders according to the entry's numeric type. The remaining overrides
 * give the base HttpApiRequest its method and URL.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppConfig;
import com.britevia.amazer.data.MyActivityInfo;
import com.britevia.amazer.network.Response;
import com.britevia.amazer.ui.MainActivity;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApiGetMyActivityList extends HttpApiRequest<ArrayList<MyActivityInfo>> {

    private Context mContext;
    private String mUserId;
    /**
     * -1 means the caller gave no limit, and getBody then sends 1000 instead.
     */
    private int mLimit = -1;
    /**
     * Substituted for the [ReceiverName] placeholder in every message.
     */
    private String myNick;
    private String pidx;
    /**
     * Set only by the second constructor and sent only when non-empty, so requests built with the
     * first constructor carry no offset_idx.
     */
    private String mOffset;
    /**
     * When null, no "types" key is sent at all.
     */
    private ArrayList<Integer> mTypes;

    public HttpApiGetMyActivityList(Context context, String userId, String nick, String pid, int limit, ArrayList<Integer> types) {
        super(context);
        mContext = context;
        mUserId = userId;
        myNick = nick;
        pidx = pid;
        mLimit = limit;
        mTypes = types;
    }

    public HttpApiGetMyActivityList(Context context, String userId, String nick, String pid, String offset, int limit, ArrayList<Integer> types) {
        super(context);
        mContext = context;
        mUserId = userId;
        myNick = nick;
        pidx = pid;
        mOffset = offset;
        mLimit = limit;
        mTypes = types;
    }

    /**
     * Returns an empty map for the JSONObject.NULL sentinel (compared by identity); any other
     * object goes through the recursive toMap conversion.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Converts element by element and recurses into nested arrays and objects, so the result holds
     * only Lists, Maps and leaf values; toList and toMap call each other for mixed nesting.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Same recursive conversion for objects; key order is not kept because the result is a
     * HashMap.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    @Override
    public HttpContent getBody() throws Exception {
        JSONObject json = new JSONObject();


        // TextUtils.isEmpty treats both null and "" as absent.
        if(!TextUtils.isEmpty(mOffset)){
            json.put("offset_idx",  mOffset);
        }

        // A caller limit is sent as text, for example 20 becomes "20"; without one the integer
        // 1000 is sent.
        if(mLimit != -1) {
            json.put("limit",  mLimit + "");
        } else {
            json.put("limit",  1000);
        }


        if (mTypes != null) {
            JSONArray types = new JSONArray();
            for (int type: mTypes) {
                types.put(type);
            }

            json.put("types",  types);
        }

        // The JSON tree becomes plain maps and lists; UrlEncodedContent writes each element of the
        // types list as its own types=value pair, so types 3 and 5 become types=3&types=5.
        Map<String, Object> params = jsonToMap(json);

        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/user/activitiesNew.json";
    }

    @Override
    public Response<ArrayList<MyActivityInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jsonObject =  (JSONObject) parseJSONRespone(response);

        ArrayList<MyActivityInfo> successDataList = new ArrayList<MyActivityInfo>();
        JSONArray jsonArrayName = jsonObject.optJSONArray("result");

        for (int i = 0; i < jsonArrayName.length(); i++) {
            JSONObject subObject = jsonArrayName.optJSONObject(i);
            MyActivityInfo item = new MyActivityInfo();
            item.setId(subObject.optString("idx"));
            item.setUserId(subObject.optString("id"));
            item.setUser_idx(subObject.optInt("user_idx"));
            // optString gives "" for a missing key and the text "null" for a JSON null, so both
            // are checked; otherwise the profile URL stays unset.
            if(!TextUtils.isEmpty(subObject.optString("profile_img")) && !"null".equals(subObject.optString("profile_img"))) {
                item.setProfileImgUrl("https://cdn.app.example/up"+subObject.optString("profile_img"));
            }
            // The stillcut is prefixed without any check, so a missing value still yields the bare
            // host path.
            item.setGroupImgUrl("https://video.app.example/videos"+subObject.optString("stillcut"));
            if(!TextUtils.isEmpty(subObject.optString("video")) && !"null".equals(subObject.optString("video"))) {
                item.setVideoUrl("https://video.app.example/videos" + subObject.optString("video"));
            }

            if(!TextUtils.isEmpty(subObject.optString("user_content_idx")) && !"null".equals(subObject.optString("user_content_idx"))) {
                item.setUserContentIdx(subObject.optString("user_content_idx"));
            }

            item.setName(subObject.optString("nickname"));
            item.setProjectName(subObject.optString("user_content_project_name"));
            item.setContestName(subObject.optString("user_content_contest_title"));

            // Any value other than "Y" leaves the follow flag at its default.
            if(subObject.optString("followed_yn").equals("Y")){
                item.setIsFallow(1);
            }

            item.setBest_yn(subObject.optString("best_yn"));
            item.setReaction_yn(subObject.optString("reaction_yn"));
            item.setLike_count(subObject.optInt("like_count"));
            item.setLike_yn(subObject.optString("like_yn"));
            item.setThankmsg(subObject.optString("thankmsg"));
            item.setCountry(subObject.optString("country"));
            item.setLatest_badge(subObject.optString("latest_badge"));
            item.setDeleted_yn(subObject.optString("deleted_yn"));
            String date = subObject.optString("created");
            try {
                // 'Z' is quoted, so it is matched as a literal character. The text is UTC, so the
                // parser is set to UTC. If parsing fails, the date is left unset.
                SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                transFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d = transFormat.parse(date);
                // Epoch milliseconds stored here are what the comparator sorts on.
                item.setDate(d.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            int type = subObject.optInt("type");
            item.setType(type);
            // [ReceiverName] becomes "@" plus the own nick and [Username] becomes "@" plus the
            // entry's nickname; quoteReplacement keeps a $ or \ in a name from being read as a
            // group reference. Example: "[Username] liked [ReceiverName]" with nickname sam and
            // own nick ana gives "@sam liked @ana".
            String desc = subObject.optString("msg").replaceAll("\\[ReceiverName\\]",Matcher.quoteReplacement("@"+myNick)).replaceAll("\\[Username\\]",Matcher.quoteReplacement("@"+subObject.optString("nickname")));
            // Types 18, 19 and 26 fill [N] later from reward_coin or rank; every other type gets
            // the point value here, including 21 and 27, so their later [N] replacement finds no
            // placeholder left.
            if(type != 18 && type != 19 && type != 26) {
                desc = desc.replaceAll("\\[N\\]", Matcher.quoteReplacement(subObject.optString("point")));
            }
            // Stored now so types without a later branch keep this text; the branches below
            // overwrite it with setDesc.
            item.setDesc(desc);

            if(type == 10) {
                desc = desc.replaceAll("\\[M\\]",Matcher.quoteReplacement(subObject.optString("win_count")));
                item.setDesc(desc);
            } else if(type == 11) {
                desc = desc.replaceAll("\\[Comment\\]", Matcher.quoteReplacement(subObject.optString("comment")));
                item.setDesc(desc);
            } else if(type == 16) { //thumbnail
                // Type 16 also records the thumbnail owner; the owner's image gets the CDN prefix
                // only when it is present and not "null".
                desc = desc.replaceAll("\\[Comment\\]", Matcher.quoteReplacement(subObject.optString("comment")));
                item.setDesc(desc);
                item.setThumbnail_user_idx(subObject.optString("owner"));
                item.setThumbnail_nickname(subObject.optString("owner_nickname"));
                if(!TextUtils.isEmpty(subObject.optString("owner_profile_img")) && !"null".equals(subObject.optString("owner_profile_img"))) {
                    item.setThumbnail_profile_img("https://cdn.app.example/up" + subObject.optString("owner_profile_img"));
                }
            } else if(type == 17) { //emoji
                // The emoji type reuses the thumbnail fields: the comment text becomes the
                // nickname and emoji_url is stored without a host prefix.
                if(!TextUtils.isEmpty(subObject.optString("comment")) && !"null".equals(subObject.optString("comment"))) {
                    item.setThumbnail_nickname(subObject.optString("comment"));
                }
                item.setThumbnail_profile_img(subObject.optString("emoji_url"));
            } else if(type != 18 && type != 21 && type != 27 && type != 26) {
                // Of the types reaching this branch, only 19 and 22 change anything.
                if(type == 19) {
                    desc = desc.replaceAll("\\[P\\]",Matcher.quoteReplacement(subObject.optString("reward_project_name"))).replaceAll("\\[N\\]",Matcher.quoteReplacement(subObject.optString("reward_coin")));
                    item.setDesc(desc);
                } else if(type == 22) {
                    try {
                        // Type 22 shows the signed-in user: the stored user index and
                        // MainActivity's profile image replace the entry's values. Any exception,
                        // such as a non-numeric stored index, is swallowed, and whatever was set
                        // before it stays.
                        item.setUser_idx(Integer.parseInt(AppConfig.MarkStore.getUserIdx(mContext)));
                        String profileImg = MainActivity.userInfo.getProfile_img();
                        if (!TextUtils.isEmpty(profileImg) && !"null".equals(profileImg)) {
                            item.setProfileImgUrl(profileImg);
                        }
                    } catch (Exception e) {

                    }
                }
            } else {
                // rank reward
                desc = desc.replaceAll("\\[N\\]",Matcher.quoteReplacement(subObject.optString("rank"))).replaceAll("\\[M\\]",Matcher.quoteReplacement(subObject.optString("reward_dia")));
                // The rank-reward types (18, 21, 26, 27) fill [N] with rank, [M] with reward_dia
                // and [D] with user_dia, in that order.
                String user_dia = subObject.optString("user_dia");
                desc = desc.replaceAll("\\[D\\]",Matcher.quoteReplacement(user_dia));
                item.setDesc(desc);
            }

            successDataList.add(item);
        }
        // Collections.sort is stable, so entries with equal times keep the server's order.
        Collections.sort(successDataList, mComparator);
        return Response.success(successDataList);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<MyActivityInfo>> response) {
        super.saveResponseData(response);
    }

    private Comparator<MyActivityInfo> mComparator = new Comparator<MyActivityInfo>() {
        @Override
        public int compare(MyActivityInfo item1, MyActivityInfo item2) {
            // Descending by date; comparing rather than subtracting avoids overflowing a
            // long-to-int cast. Example: dates 2000 and 1000 return -1, so 2000 comes first.
            return item1.getDate() > item2.getDate() ? -1 : item1.getDate() == item2.getDate() ? 0 : 1;
        }
    };
}
