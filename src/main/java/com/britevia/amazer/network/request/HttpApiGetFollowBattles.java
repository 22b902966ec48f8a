/*
 * Posts a paging request for battle entries and converts the result array of the reply into
 * BattleItemInfo objects. The caller's id goes out as the myid parameter, while offset and limit
 * are body fields, each left out while it holds -1. parseResponse copies the reply fields one to
 * one and expands relative media paths with their host prefixes. As a side effect, it saves each
 * usable mark_title through AppConfig.MarkStore, using the context kept at construction. The list
 * is returned in reply order.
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

public class HttpApiGetFollowBattles extends HttpApiRequest<ArrayList<BattleItemInfo>> {

    /**
     * Kept so that parseResponse can pass it to MarkStore.save; it is the same context given to
     * the base constructor.
     */
    private Context mContext = null;
    private String mMyId = "";
    /**
     * -1 marks "not set" for both page and limit, and getBody omits a field while it holds -1. Any
     * other value, 0 included, is sent as decimal text, so page 2 becomes offset "2".
     */
    private int mPage = -1;
    private int mLimit = -1;
    private String mProjectIdx = "";

    public HttpApiGetFollowBattles(Context context, String myid, int page, int limit) {
        super(context);
        mContext = context;
        mMyId = myid;
        mPage = page;
        mLimit = limit;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> params = new HashMap<>();
        if (mPage != -1)
            params.put("offset", "" + mPage);
        if(mLimit != -1)
            params.put("limit", "" + mLimit);
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<>();
        // myid travels through getParameters, not the form body that carries offset and limit.
        params.put("myid", mMyId);
        return params;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/user/follow/battles.json";
    }

    @Override
    public Response<ArrayList<BattleItemInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jo = (JSONObject) parseJSONRespone(response);

        String home;

        String language = Locale.getDefault().getLanguage();
        for (int i = 0; i < AppConfig.languages.length; i++) {
            if (AppConfig.languages[i].equals(language))
                home = AppConfig.languages[i];
        }

        ArrayList<BattleItemInfo> al = new ArrayList<>();

        JSONArray jsonArray = jo.optJSONArray("result");
        // A reply without a result array leaves the list empty instead of throwing.
        if(jsonArray != null)
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            BattleItemInfo info = new BattleItemInfo();
            info.setProject_idx(jsonObject.optString("project_idx"));
            info.setProject_name(jsonObject.optString("project_name"));
            info.setContest_name(jsonObject.optString("contest_title"));
            info.setIdx(jsonObject.optString("project_idx")); // project index
            info.setOrd(jsonObject.optInt("ord"));
            info.setContest_idx(jsonObject.optString("contest_idx"));
            info.setUser_idx(jsonObject.optString("user_idx"));
            info.setUser_content_idx(jsonObject.optString("content_idx"));
            info.setBattle_idx(jsonObject.optString("battle_idx"));
            info.setCreated(jsonObject.optString("created"));
            info.setId(jsonObject.optString("id"));
            info.setNickname(jsonObject.optString("nickname"));
            // optString yields "null" for a JSON null, so both tests keep profile_img unset unless
            // the reply holds a real path.
            if(!TextUtils.isEmpty(jsonObject.optString("profile_img")) && !"null".equals(jsonObject.optString("profile_img"))) {
                info.setProfile_img("https://cdn.service.example/up" + jsonObject.optString("profile_img"));
            }
            info.setDescription(jsonObject.optString("description"));
            info.setCategory(jsonObject.optString("category"));
            info.setUser(jsonObject.optString("user"));
            info.setHash(jsonObject.optString("hash"));
            info.setComments(jsonObject.optString("comments"));
            info.setLikes(jsonObject.optString("likes"));
            // video, stillcut, hls, mp3 and webp all get the video host prefix even when the field
            // is absent, which leaves just the prefix; thumbnail is stored as given.
            info.setVideo("https://video.service.example/videos" + jsonObject.optString("video"));
            info.setThumbnail(jsonObject.optString("thumbnail"));
            info.setBody(jsonObject.optString("body"));
            info.setStillcut("https://video.service.example/videos" + jsonObject.optString("stillcut"));
            info.setWidth(jsonObject.optString("width"));
            info.setHeight(jsonObject.optString("height"));
            info.setThankmsg(jsonObject.optString("thankmsg"));
            info.setLocation(jsonObject.optString("location"));
            info.setStyle(jsonObject.optString("style"));
            info.setOccupation(jsonObject.optString("occupation"));
            info.setCountry(jsonObject.optString("country"));
            info.setFollowed_yn(jsonObject.optString("followed_yn"));
            info.setTodays_battle_yn(jsonObject.optString("todays_battle_yn"));
            info.setAmazing(jsonObject.optString("my_amazing_score"));
            // user_idx is read twice, as text for setUser_idx and as a number here; optInt gives 0
            // if the value is missing or not numeric.
            info.setUserIdxInt(jsonObject.optInt("user_idx"));
            info.setBest_yn(jsonObject.optString("best_yn"));
            info.setLike_count(jsonObject.optInt("like_count"));
            info.setLike_yn(jsonObject.optString("like_yn"));
            info.setLatest_badge(jsonObject.optString("latest_badge"));
            info.setUser_tag_data(jsonObject.optString("user_tag_data"));

            info.setHls("https://video.service.example/videos" + jsonObject.optString("hls"));
            info.setMp3("https://video.service.example/videos" + jsonObject.optString("mp3"));
            info.setWebp("https://video.service.example/videos" + jsonObject.optString("webp"));
            info.setContent_hash(jsonObject.optString("content_hash"));

            // has() skips entries without the key, and an empty or "null" title is not saved. save
            // runs once for each entry that qualifies, so several titles in one reply are saved
            // one after another in reply order.
            if (jsonObject.has("mark_title")) {
                String title = jsonObject.optString("mark_title");
                if (!TextUtils.isEmpty(title) && !"null".equals(title)) {
                    AppConfig.MarkStore.save(mContext, title);
                }
            }

            al.add(info);

        }

        return Response.success(al);
    }

    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
            return Integer.parseInt(lhs.getBattle_idx()) < Integer.parseInt(rhs.getBattle_idx())
                    ? 1 : Integer.parseInt(lhs.getBattle_idx()) == Integer.parseInt(rhs.getBattle_idx())
                    ? 0 : -1;
        }
    };

    @Override
    protected void saveResponseData(Response<ArrayList<BattleItemInfo>> response) {
        super.saveResponseData(response);
    }
}
