/*
 * Posts a project index and four contest indexes to the project ranking endpoint and converts the
 * JSON reply into a rank-sorted list of RankingInfo rows. getBody builds a JSON object, flattens
 * it through jsonToMap, toMap and toList into plain maps and lists, and form-encodes the result.
 * parseResponse reads each "ranking" entry and keeps rank 1 as its own row. It gathers ranks 2 and
 * 3 into one summary row that is added at most once, keeps all other entries as separate rows, and
 * sorts by rank.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApiGetRankingListChoice extends HttpApiRequest<ArrayList<RankingInfo>> {

    private String mUserId;
    private String project_idx ;
    /**
     * getBody reads exactly the first four elements, so the array must hold at least four values;
     * a shorter one throws ArrayIndexOutOfBoundsException and a longer one has its extra values
     * ignored.
     */
    private int[] content_idxs ;
    /**
     * Ascending rank order; ties compare as 0 and keep their parsed order under the stable
     * Collections.sort.
     */
    private Comparator<RankingInfo> mComparator = new Comparator<RankingInfo>() {
        @Override
        public int compare(RankingInfo item, RankingInfo item2) {
            return item.getRank() > item2.getRank() ? 1 : (item.getRank() == item2.getRank() ? 0 : -1);
        }
    };

    public HttpApiGetRankingListChoice(Context context, String userId, String project_idx , int[] contest_idxs) {
        super(context);
        mUserId = userId;
        this.project_idx = project_idx;
        this.content_idxs = contest_idxs;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/project/ranking.json";
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }
    /**
     * The JSON null sentinel yields an empty map; any other object is converted recursively by
     * toMap.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Walks every key and replaces nested arrays with lists and nested objects with maps, so the
     * result holds no org.json containers; other values are kept as get returns them. Key order
     * follows HashMap, not the JSON text.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Mirrors toMap for arrays and keeps element order, so four indexes stay in the order they
     * were put.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("project_idx",project_idx);

        JSONObject object = new JSONObject();

            // After flattening, "content_idxs" is a List of four Integers; UrlEncodedContent
            // writes an iterable value as the same key repeated once per element.
            object.put("project_idx",project_idx);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(content_idxs[0]);
            jsonArray.put(content_idxs[1]);
            jsonArray.put(content_idxs[2]);
            jsonArray.put(content_idxs[3]);

            object.put("content_idxs",jsonArray);

        Map<String, Object> m = jsonToMap(object);

        return new UrlEncodedContent(m);
    }

    @Override
    public Response<ArrayList<RankingInfo>> parseResponse(Context context, HttpResponse response) throws Exception {

        JSONObject data = (JSONObject)parseJSONRespone(response);

        RankingInfo totalRankingInfo = new RankingInfo();
        totalRankingInfo.setType(102);

        RankingInfo item;
        ArrayList<RankingInfo> list = new ArrayList<>();
        // totalAdded makes sure the summary row is added only once; top2Filled sends a second
        // rank-2 entry (a tie) into the top-3 slot. For ranks 1, 2, 2, 4 the list becomes the
        // rank-1 row, a summary holding both rank-2 entries, and the rank-4 row.
        boolean totalAdded = false;
        boolean top2Filled = false;

        JSONArray rankingList = data.optJSONArray("ranking");

        for(int i=0; i<rankingList.length(); i++) {

            JSONObject itemObj = rankingList.optJSONObject(i);

            item = new RankingInfo();
            // The prefix is applied with no presence check, so a missing "profile_img" yields the
            // bare prefix.
            item.setProfileImgUrl("https://cdn.service.example/up" + itemObj.optString("profile_img"));
            // In this reply the rank comes from "ranking" and the points from "amazing_score".
            item.setRank(itemObj.optInt("ranking"));
            item.setRank_point(itemObj.optLong("amazing_score"));
            item.setName(itemObj.optString("nickname"));
            item.setCountryImgUrl(itemObj.optString("country"));
            item.setVideo_count(itemObj.optLong("user_video_count"));
            item.setId(itemObj.optString("user_idx"));
            item.setContent_idx(itemObj.optString("content_idx"));



            if(item.getRank() == 1) {
                item.setType(101);


                list.add(item);
            } else if(item.getRank() == 2) {
                item.setType(102);
                if (!top2Filled) {
                    totalRankingInfo.setTop2Data(item);
                    top2Filled = true;
                } else {
                    totalRankingInfo.setTop3Data(item);
                }
                totalRankingInfo.setRank(2); //rank를 2로 set

                if (!totalAdded) {
                    list.add(totalRankingInfo);
                    totalAdded = true;
                }

            } else if(item.getRank() == 3) {
                // A later rank-3 entry overwrites a top-3 slot that a tied rank-2 filled; if no
                // rank 2 came first, this branch is the one that adds the summary row.
                item.setType(102);
                totalRankingInfo.setTop3Data(item);
                totalRankingInfo.setRank(2); //rank를 2로 set
                if (!totalAdded) {
                    list.add(totalRankingInfo);
                    totalAdded = true;
                }
            } else {
                // Ranks outside 1 to 3, including 0 for a missing "ranking", become their own rows
                // of type 120.
                item.setType(120);
                list.add(item);
            }
        }

        // Sorting by rank puts the rank-1 row first and the summary row, which has rank 2, next.
        Collections.sort(list, mComparator);

        return Response.success(list);
    }
    protected void saveResponseData(Response<ArrayList<RankingInfo>> response) {
        super.saveResponseData(response);
    }
}
