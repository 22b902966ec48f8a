/*
 * Loads a list of popular content items, filtered by project or contest, by POSTing a form and
 * turning each element of the reply's result array into a BattleItemInfo. The form is built from
 * the constructor's arguments, and -1 means a number is left out. parseResponse keeps the server's
 * order and adds fixed host prefixes to media paths. A comparator for newest-first ordering by
 * timestamp is kept alongside.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

public class PopularContentsRequest extends JsonRequest<ArrayList<BattleItemInfo>> {
        private String projectIdx;
        /**
         * The 500 and -1 defaults never take effect, because the only constructor assigns both
         * limit and official from its arguments.
         */
        private int limit = 500;
        private int official = -1;
        private String contestIdx;


        public PopularContentsRequest(Context ctx, String projectIdx, String contestIdx, int official, int limit) {
            super(ctx);

            this.projectIdx = projectIdx;
            this.contestIdx = contestIdx;
            this.limit = limit;
            this.official = official;
        }

        @Override
        public HttpContent getContent() throws Exception {
            Map<String, String> param = new HashMap<String, String>();

            // projectIdx takes precedence: contest_idx is sent only when projectIdx is null or
            // empty, so a caller that passes both filters by project alone.
            if(!TextUtils.isEmpty(projectIdx)) {
                param.put("project_idx", projectIdx);
            }else if(!TextUtils.isEmpty(contestIdx)){
                param.put("contest_idx", contestIdx);
            }


            // -1 is the sentinel for leaving the field out. Any other value, 0 included, is sent
            // as its decimal text. Example: official 1 and limit -1 send official=1 and no limit.
            if(official != -1) {
                param.put("official", official+"");
            }

            if(limit != -1) {
                param.put("limit", limit+"");
            }

            return new UrlEncodedContent(param);
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> param = new HashMap<String, String>();
            return null;
        }


        @Override
        public ApiResponse<ArrayList<BattleItemInfo>> parseResponse(Context ctx, HttpResponse response) throws Exception {

            final JSONObject json = (JSONObject) parseJson(response);

            ArrayList<BattleItemInfo> dataList = new ArrayList<>();

            // The reply must hold a result array. If it is absent, optJSONArray returns null and
            // the length() call throws NullPointerException. Each element must also be an object,
            // because optJSONObject returns null for anything else.
            JSONArray resultArray = json.optJSONArray("result");

            for(int i = 0;i<resultArray.length();i++){
                JSONObject object = resultArray.optJSONObject(i);

                BattleItemInfo sliderItemInfo = new BattleItemInfo();

                // content_idx fills both idx and user_content_idx, so the two hold the same value
                // for items from this endpoint.
                sliderItemInfo.setIdx(object.optString("content_idx"));
                sliderItemInfo.setOrd(object.optInt("ord"));

                sliderItemInfo.setContest_idx(object.optString("contest_idx"));

                sliderItemInfo.setUser_idx(object.optString("user_idx"));
                sliderItemInfo.setUser_content_idx(object.optString("content_idx"));

                sliderItemInfo.setBattle_idx(object.optString("battle_idx"));
                sliderItemInfo.setCreated(object.optString("created"));
                sliderItemInfo.setId(object.optString("id"));


                sliderItemInfo.setNickname(object.optString("nickname"));
                // The CDN prefix is added without a check. When profile_img is missing, optString
                // gives an empty string and the stored value is the bare prefix.
                sliderItemInfo.setProfile_img("https://cdn.battleapp.example/up" + object.optString("profile_img"));
                sliderItemInfo.setDescription(object.optString("description"));
                sliderItemInfo.setCategory(object.optString("category"));
                sliderItemInfo.setUser(object.optString("user"));

                sliderItemInfo.setHash(object.optString("hash"));

                sliderItemInfo.setComments(object.optString("comments"));

                sliderItemInfo.setLikes(object.optString("likes"));

                // video, stillcut, hls, mp3 and webp are all joined to the same video host prefix,
                // while thumbnail is stored as received.
                sliderItemInfo.setVideo("https://video.battleapp.example/videos" + object.optString("video"));
                sliderItemInfo.setThumbnail(object.optString("thumbnail"));

                sliderItemInfo.setBody(object.optString("body"));
                sliderItemInfo.setStillcut("https://video.battleapp.example/videos" + object.optString("stillcut"));
                sliderItemInfo.setWidth(object.optString("width"));
                sliderItemInfo.setHeight(object.optString("height"));
                sliderItemInfo.setAmazing(object.optString("amazing_score"));
                sliderItemInfo.setFollowed_yn(object.optString("follow_yn"));


                sliderItemInfo.setProject_idx(object.optString("project_idx"));

                sliderItemInfo.setProject_name(object.optString("project_name"));

                sliderItemInfo.setContest_name(object.optString("contest_title"));

                sliderItemInfo.setBest_yn(object.optString("best_yn"));
                sliderItemInfo.setCountry(object.optString("country"));
                sliderItemInfo.setThankmsg(object.optString("thankmsg"));

                // like_count is read as an int that defaults to 0, while likes is kept as a
                // string.
                sliderItemInfo.setLike_count(object.optInt("like_count"));


                sliderItemInfo.setLike_yn(object.optString("like_yn"));

                sliderItemInfo.setLatest_badge(object.optString("latest_badge"));

                sliderItemInfo.setUser_tag_data(object.optString("user_tag_data"));

                sliderItemInfo.setHls("https://video.battleapp.example/videos" + object.optString("hls"));
                sliderItemInfo.setMp3("https://video.battleapp.example/videos" + object.optString("mp3"));
                sliderItemInfo.setWebp("https://video.battleapp.example/videos" + object.optString("webp"));

                sliderItemInfo.setOfficial_yn(object.optString("official_yn"));

                sliderItemInfo.setSuggest_tags(object.optString("suggest_tags"));
                sliderItemInfo.setContent_hash(object.optString("content_hash"));

                    // Items are appended in the order the server returns them, and no sorting is
                    // applied here.
                    dataList.add(sliderItemInfo);
            }

            return ApiResponse.success(dataList);
        }

        /**
         * Sorts newest first: a smaller timestamp on lhs returns 1, which places lhs after rhs.
         */
        Comparator<BattleItemInfo> comparator = new Comparator<BattleItemInfo>() {
            @Override
            public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
                long lhsCreated = lhs.getTimestamp();
                long rhsCreated = rhs.getTimestamp();
                if (lhsCreated < rhsCreated) {
                    return 1;
                } else if (lhsCreated == rhsCreated) {
                    return 0;
                } else {
                    return -1;
                }
            }
        };

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getUrl() {
            return "https://api.battleapp.example/content/popular.json";
        }
    }
