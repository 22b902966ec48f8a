/*
 * Posts a user index with offset 0 and limit 1000 to the top-fans endpoint and builds a
 * MyFanRankingInfo for each entry of "result". The list is sorted by coin, highest first, and
 * ranks are numbered from 1 in that order. It is then reshaped for display: rank 1 as a type 101
 * item, ranks 2 and 3 merged into one type 102 holder, and the rest as type 120 items.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.MyFanRankingInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetMyFanRankingList extends HttpApiRequest<ArrayList<MyFanRankingInfo>> {
    private String mUserId;
    private String user_idx;

    public HttpApiGetMyFanRankingList(Context context, String userId, String idx) {
        super(context);
        mUserId = userId;
        user_idx = idx;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> params = new HashMap<>();

        params.put("user_idx", user_idx);
        params.put("offset", 0);
        params.put("limit", 1000);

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
        return "https://api.app.example/user/topfans.json";
    }

    @Override
    public Response<ArrayList<MyFanRankingInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jsonObject =  (JSONObject) parseJSONRespone(response);

        ArrayList<MyFanRankingInfo> successDataList = new ArrayList<MyFanRankingInfo>();
        JSONArray jsonArrayName = jsonObject.optJSONArray("result");

        for (int i = 0; i < jsonArrayName.length(); i++) {
            JSONObject subObject = jsonArrayName.optJSONObject(i);
            MyFanRankingInfo item = new MyFanRankingInfo();
            item.setIdx(subObject.optInt("idx"));
            item.setId(subObject.optString("id"));
            item.setProfileImgUrl("https://cdn.app.example/up" + subObject.optString("profile_img"));
            item.setName(subObject.optString("nickname"));
            // The country value is stored in the country image field as it comes, with no host
            // prefix.
            item.setCountryImgUrl(subObject.optString("country"));
            item.setCoin(subObject.optLong("coin"));
            item.setPaid_coin(subObject.optLong("paid_coin"));
            item.setFree_coin(subObject.optLong("free_coin"));
            // This endpoint uses the key follow_yn, not followed_yn.
            if(subObject.optString("follow_yn").equals("Y")){
                item.setIsFallow(1);
            }
            successDataList.add(item);
        }
        // Stable sort: fans with equal coins keep the server's order and so get consecutive ranks
        // in that order.
        Collections.sort(successDataList, mComparator);

        ArrayList<MyFanRankingInfo> returnList = new ArrayList<MyFanRankingInfo>();

        // ranks 2 and 3 share one combined list entry
        MyFanRankingInfo topInfo2 = new MyFanRankingInfo();
        // The holder is added when rank 2 is reached and rank 3 is attached to it afterwards; this
        // works because the list holds the same object. Example: coins 50, 40, 30, 20, 10 give
        // four entries: rank 1 (101), holder with ranks 2 and 3 (102), rank 4 (120), rank 5 (120).
        // With a single fan the holder is never added.
        topInfo2.setType(102);

        int rank = 1;

        for(MyFanRankingInfo rankInfo : successDataList) {
            rankInfo.setRank(rank);
            if(rank == 1) {
                rankInfo.setType(101);
                returnList.add(rankInfo);
            } else {
                if (rank == 2) {
                    rankInfo.setType(102);
                    topInfo2.setTop2Data(rankInfo);
                    returnList.add(topInfo2);
                }
                else if(rank == 3) {
                    rankInfo.setType(102);
                    topInfo2.setTop3Data(rankInfo);
                }
                else {
                    rankInfo.setType(120);
                    returnList.add(rankInfo);
                }
            }
            rank++;
        }

        return Response.success(returnList);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<MyFanRankingInfo>> response) {
        super.saveResponseData(response);
    }

    private Comparator<MyFanRankingInfo> mComparator = new Comparator<MyFanRankingInfo>() {
        @Override
        public int compare(MyFanRankingInfo item1, MyFanRankingInfo item2) {
            // Descending by coin, using comparisons rather than subtraction.
            return item1.getCoin() > item2.getCoin() ? -1 : item1.getCoin() == item2.getCoin() ? 0 : 1;
        }
    };
}
