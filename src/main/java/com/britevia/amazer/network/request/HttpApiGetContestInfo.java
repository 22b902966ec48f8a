/*
 * Fetches the battles of one contest with a GET request carrying contest_id, current and more. It
 * groups the reply into BattleInfo objects. The reply's "battles" value is an object whose keys
 * name groups and whose values are arrays of battle entries. Each array becomes one BattleInfo
 * whose id is the key, holding a BattleItemInfo for every element in array order.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BattleInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetContestInfo extends HttpApiRequest<ArrayList<BattleInfo>> {

    /**
     * All three are stored verbatim and sent as query values with no checks.
     */
    private String mContestId, mCurrent, mMore;

    public HttpApiGetContestInfo(Context context, String contestId, String current, String more) {
        super(context);
        mContestId = contestId;
        mCurrent = current;
        mMore = more;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/contest/info.json";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        // All three keys are always put, even when a value is null or empty.
        parameters.put("contest_id", mContestId);
        parameters.put("current", mCurrent);
        parameters.put("more", mMore);
        return parameters;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();


        return null;
    }

    @Override
    public Response<ArrayList<BattleInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject info = (JSONObject) parseJSONRespone(response);

        ArrayList<BattleInfo> result = new ArrayList<BattleInfo>();
        // Here "battles" is an object keyed by group, not an array; a missing or non-object value
        // gives an empty list.
        JSONObject result_battles = info.optJSONObject("battles");


        if(result_battles != null){
            Iterator<String> keys = result_battles.keys();
            while(keys.hasNext()){
                String key = keys.next();
                // Keys whose value is not an array are skipped and produce no BattleInfo.
                JSONArray result_battle_array = result_battles.optJSONArray(key);

                if(result_battle_array != null){
                    BattleInfo battle_info = new BattleInfo();
                    // The JSON key itself becomes the group id.
                    battle_info.setId(key);

                    for(int i=0;i<result_battle_array.length();i++){

                        // A non-object element gives null here, and the getters below then throw,
                        // so the whole parse fails.
                        JSONObject result_battle_item = result_battle_array.optJSONObject(i);

                        BattleItemInfo battle_item_info = new BattleItemInfo();

                        battle_item_info.setIdx(result_battle_item.optString("idx"));
                        battle_item_info.setOrd(result_battle_item.optInt("ord"));
                        battle_item_info.setProject_idx(result_battle_item.optString("project_idx"));
                        battle_item_info.setContest_idx(result_battle_item.optString("contest_idx"));
                        battle_item_info.setUser_idx(result_battle_item.optString("user_idx"));
                        battle_item_info.setUser_content_idx(result_battle_item.optString("user_content_idx"));
                        battle_item_info.setBattle_idx(result_battle_item.optString("battle_idx"));
                        battle_item_info.setCreated(result_battle_item.optString("created"));
                        battle_item_info.setId(result_battle_item.optString("id"));
                        battle_item_info.setNickname(result_battle_item.optString("nickname"));
                        // Here the profile prefix is added unconditionally, so a missing or null
                        // image becomes the bare prefix or the prefix followed by "null".
                        battle_item_info.setProfile_img("https://cdn.service.example/up" + result_battle_item.optString("profile_img"));
                        battle_item_info.setDescription(result_battle_item.optString("description"));
                        battle_item_info.setCategory(result_battle_item.optString("category"));
                        battle_item_info.setUser(result_battle_item.optString("user"));
                        battle_item_info.setHash(result_battle_item.optString("hash"));
                        battle_item_info.setComments(result_battle_item.optString("comments"));
                        battle_item_info.setLikes(result_battle_item.optString("likes"));
                        // Media paths are prefixed the same way; an absent key yields just the
                        // prefix.
                        battle_item_info.setVideo("https://video.service.example/videos" + result_battle_item.optString("video"));
                        battle_item_info.setThumbnail(result_battle_item.optString("thumbnail"));
                        battle_item_info.setBody(result_battle_item.optString("body"));
                        battle_item_info.setStillcut("https://video.service.example/videos" + result_battle_item.optString("stillcut"));
                        battle_item_info.setWidth(result_battle_item.optString("width"));
                        battle_item_info.setHeight(result_battle_item.optString("height"));
                        battle_item_info.setBest_yn(result_battle_item.optString("best_yn"));
                        // optInt gives 0 for a missing like_count.
                        battle_item_info.setLike_count(result_battle_item.optInt("like_count"));
                        battle_item_info.setLike_yn(result_battle_item.optString("like_yn"));
                        battle_item_info.setLatest_badge(result_battle_item.optString("latest_badge"));
                        battle_item_info.setUser_tag_data(result_battle_item.optString("user_tag_data"));
                        battle_item_info.setHls("https://video.service.example/videos" + result_battle_item.optString("hls"));
                        battle_item_info.setMp3("https://video.service.example/videos" + result_battle_item.optString("mp3"));
                        battle_item_info.setWebp("https://video.service.example/videos" + result_battle_item.optString("webp"));
                        battle_item_info.setContent_hash(result_battle_item.optString("content_hash"));
                        // No today split here; every item goes to the regular list.
                        battle_info.addBattleItemInfo(battle_item_info);

                    }

                    // A group is added once all its items are parsed; an empty array still yields
                    // a group with no items.
                    result.add(battle_info);
                }

            }
        }



        // Always success; failures reach the caller only as exceptions.
        return Response.success(result);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<BattleInfo>> response) {
        // Adds nothing to the base class behaviour.
        super.saveResponseData(response);
    }
}
