/*
 * Fetches up to 1000 supporters of a user, sorts them by coin with the highest first, and reshapes
 * them into typed rows. The top fan becomes a TYPE_TOP1 row, ranks 2 and 3 share one TYPE_HOLDER
 * row, and every later fan becomes its own TYPE_RANK row. Each fan's rank number is set from its
 * sorted position. The body carries user_idx with a fixed offset of 0 and limit of 1000.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.MyFanRankingInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopFansRequest extends JsonRequest<ArrayList<MyFanRankingInfo>> {

    private String userIdx;

    public TopFansRequest(Context context, String fromUserIdx, String userIdx) {
        super(context);
        this.userIdx = userIdx;
    }


    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/user/topfans.json";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parmas = null;

        return parmas;
    }

    @Override
    public ApiResponse<ArrayList<MyFanRankingInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);

        ArrayList<MyFanRankingInfo> list = new ArrayList<>();

        JSONArray result = json.optJSONArray("result");

        for(int i=0; i<result.length(); i++) {
            JSONObject each = result.optJSONObject(i);
            MyFanRankingInfo myFanRankingInfo = new MyFanRankingInfo();

            myFanRankingInfo.setIdx(each.optInt("idx"));
            myFanRankingInfo.setId(each.optString("id"));
            // The CDN prefix is added with no empty check, unlike FollowListRequest, so a missing
            // image still yields a URL ending in the host path or "null".
            myFanRankingInfo.setProfileImgUrl("https://cdn.videoapp.example/up"+each.optString("profile_img"));
            myFanRankingInfo.setName(each.optString("nickname"));
            // The raw country value is stored as the country image URL with no prefix.
            myFanRankingInfo.setCountryImgUrl(each.optString("country"));
            // optLong gives 0 for a missing coin, so such fans sort to the bottom.
            myFanRankingInfo.setCoin(each.optLong("coin"));
            myFanRankingInfo.setPaid_coin(each.optLong("paid_coin"));
            myFanRankingInfo.setFree_coin(each.optLong("free_coin"));

            // Only an exact "Y" marks the fan as followed.
            if(each.optString("follow_yn").equals("Y")) {
                myFanRankingInfo.setIsFallow(1);
            }

            list.add(myFanRankingInfo);
        }

        // 정렬
        Collections.sort(list, rankingComparator);

        ArrayList<MyFanRankingInfo> newList = new ArrayList<>();
        // One holder row is created up front. It is added to the output when rank 2 arrives; rank
        // 3 then fills the same object already in the list, so it needs no second add.
        MyFanRankingInfo holderRankingInfo = new MyFanRankingInfo();
        holderRankingInfo.setType(TYPE_HOLDER);
        // Worked example: coins 50, 30, 20, 10 give [TOP1 (50, rank 1), HOLDER {top2 = 30, top3 =
        // 20}, RANK (10, rank 4)]. With a single fan only the TOP1 row is returned. With two fans
        // the holder's top3 stays unset.
        int i = 1;
        for(MyFanRankingInfo myFanRankingInfo : list){
            myFanRankingInfo.setRank(i); // 순위

            if(i == 1){
                myFanRankingInfo.setType(TYPE_TOP1);
                newList.add(myFanRankingInfo);
            }else if(i == 2){
                // The rank 2 and rank 3 fans are themselves tagged TYPE_HOLDER, although they are
                // reached only through the holder row.
                myFanRankingInfo.setType(TYPE_HOLDER);
                holderRankingInfo.setTop2Data(myFanRankingInfo);
                newList.add(holderRankingInfo);
            }else if(i == 3){
                myFanRankingInfo.setType(TYPE_HOLDER);
                holderRankingInfo.setTop3Data(myFanRankingInfo);
            }else{
                myFanRankingInfo.setType(TYPE_RANK);
                newList.add(myFanRankingInfo);
            }

            i++;
        }

        return ApiResponse.success(newList);
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("user_idx", userIdx);
        // Fixed paging, so one call returns at most 1000 fans and there is no way to request
        // further pages.
        params.put("offset", 0);
        params.put("limit", 1000);
        return new UrlEncodedContent(params);
    }

    // 랭킝 Comparator
    private Comparator<MyFanRankingInfo> rankingComparator = new Comparator<MyFanRankingInfo>() {
        // A higher coin returns -1 so it sorts first; equal coins return 0. Collections.sort is
        // stable, so ties keep the order the server sent.
        @Override
        public int compare(MyFanRankingInfo o1, MyFanRankingInfo o2) {
            int compareNum = 0;
            if(o1.getCoin() > (o2.getCoin())){
                compareNum = -1;
            }else if(o1.getCoin() == o2.getCoin()){
                compareNum = 0;
            }else{
                compareNum = 1;
            }

            return compareNum;
        }
    };

    /**
     * Row kinds assigned to each element of the returned list in parseResponse.
     */
    private static final int TYPE_TOP1 = 101;
    private static final int TYPE_HOLDER = 102;
    private static final int TYPE_RANK = 120;
}
