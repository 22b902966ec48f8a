/*
 * Posts a content index and builds a ranked list of that content's top scorers without the current
 * user's own entry. parseResponse reads each result entry into an AmazingInfo with score, total
 * score and a UTC-parsed created time, then numbers the ranks in reply order before removing the
 * entry that matches mUserIdx, so the others keep the ranks they held.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.AmazingInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Video amazing top list
 */
public class HttpApiGetVideoAmazingTopList extends HttpApiRequest<ArrayList<AmazingInfo>> {

    private Comparator<AmazingInfo> mComparator = new Comparator<AmazingInfo>() {
        @Override
        public int compare(AmazingInfo item1, AmazingInfo item2) {
            int ret = 0;
            if ( item1.getCreated() > item2.getCreated() ) {
                ret = -1;
            } else if ( item1.getCreated() == item2.getCreated() ) {
                ret = 0;

            } else if ( item1.getCreated() < item2.getCreated() ) {
                ret = 1;
            }

            return ret;
        }
    };

    private String mContentIdx;
    /**
     * Index of the current user; equals is called on it, so it must not be null.
     */
    private String mUserIdx;
    public HttpApiGetVideoAmazingTopList(Context c, String contentIdx , String userIdx) {
        super(c);
        mContentIdx = contentIdx;
        mUserIdx = userIdx;
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/content/amazing_top_list.json";
    }

    @Override
    public String getMethod() { return "POST"; }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("content_idx",mContentIdx);

        return new UrlEncodedContent(map);
    }


    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<ArrayList<AmazingInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jsonResult = (JSONObject)super.parseJSONRespone(response);
        ArrayList<AmazingInfo> list = new ArrayList<AmazingInfo>();

        JSONArray jsonArray = jsonResult.optJSONArray("result");

        for ( int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            AmazingInfo item = new AmazingInfo();
            item.setUserName(object.optString("nickname"));
            // optString yields "null" for a JSON null, so that text is rejected as well as empty;
            // otherwise the path is prefixed with the image host.
            if (!TextUtils.isEmpty(object.optString("profile_img"))
                    && !"null".equals(object.optString("profile_img"))) {
                item.setProfileImgUrl("https://cdn.app.example/up" + object.optString("profile_img"));
            }
            item.setScore(object.optLong("score"));
            item.setTotalScore(object.optLong("total_score"));
            item.setUserIdx(object.optString("user_idx"));

            String dateString = object.optString("created");
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                // The text is UTC, so the parser uses UTC and the result is the true instant.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = sdf.parse(dateString);
                item.setCreated(date.getTime());
            } catch (Exception e) {
            }

            list.add(item);

        }

        // equal scores share the same rank
        int ranking = 0;
        // Starting at -1 lets the first entry open rank 1. Ranks are dense and follow reply order,
        // so they match score order only when the reply is already sorted by score: scores 90, 90,
        // 80 give ranks 1, 1, 2.
        long prevRanking = -1;
        for(AmazingInfo item : list) {
            if(prevRanking != item.getScore()) {
                ranking++;
            }

            item.setRank(ranking);
            prevRanking = item.getScore();
        }

        //자신의 score는 filter
        for (int i = list.size() - 1; i >= 0; i--) {
            if ( mUserIdx.equals(list.get(i).getUserIdx()) ) {
                list.remove(i);
            }
        }
        return Response.success(list);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<AmazingInfo>> response) {
        super.saveResponseData(response);
    }
}
