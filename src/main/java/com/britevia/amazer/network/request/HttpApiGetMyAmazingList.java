/*
 * Posts a user index with a fixed offset of 0 and limit of 1000 to the amazings endpoint, and
 * turns the "result" array into MyVideosInfo items. Each item keeps the raw date text and a
 * computed millisecond value, and the list is sorted by that value, newest first. Media paths are
 * prefixed with the CDN or video host.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.MyVideosInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetMyAmazingList extends HttpApiRequest<ArrayList<MyVideosInfo>> {

    private String mUserId;
    private String pidx;

    private String user_idx;

    public HttpApiGetMyAmazingList(Context context, String userId, String idx, String pid) {
        super(context);
        mUserId = userId;
        pidx = pid;

        user_idx = idx;
    }


    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> params = new HashMap<>();

        // The index comes from the constructor's idx argument; offset and limit are fixed, so one
        // request always asks for the first 1000 entries.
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
        return "https://api.app.example/user/amazings.json";
    }

    @Override
    public Response<ArrayList<MyVideosInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject jsonObject =  (JSONObject) parseJSONRespone(response);

        ArrayList<MyVideosInfo> successDataList = new ArrayList<MyVideosInfo>();
        JSONArray jsonArrayName = jsonObject.optJSONArray("result");

        for (int i = 0; i < jsonArrayName.length(); i++) {
            JSONObject subObject = jsonArrayName.optJSONObject(i);
            MyVideosInfo item = new MyVideosInfo();
            item.setUser_idx(subObject.optInt("user_idx"));
            item.setProjectName(subObject.optString("project_name"));
            // Prefixed without checking for "" or "null", so an entry without an image still gets
            // a bare host path.
            item.setProfileImgUrl("https://cdn.app.example/up"+subObject.optString("profile_img"));
            item.setImgUrl("https://video.app.example/videos" + subObject.optString("stillcut"));
            item.setName(subObject.optString("nickname"));
            item.setVideoUrl("https://video.app.example/videos" + subObject.optString("video"));
            item.setId(subObject.optString("id"));
            item.setCount(subObject.optInt("amazing_count"));
            item.setRank(subObject.optInt("ranking"));
            item.setBattle_idx(subObject.optString("battle_idx"));
            item.setContent_idx(subObject.optString("content_idx"));

            if(subObject.optString("followed_yn").equals("Y")){
                item.setIsFallow(1);
            }

            item.setBest_yn(subObject.optString("best_yn"));
            item.setLike_count(subObject.optInt("like_count"));
            item.setLike_yn(subObject.optString("like_yn"));
            item.setThankmsg(subObject.optString("thankmsg"));
            item.setCountry(subObject.optString("country"));
            // The raw date text is kept alongside the computed time set below.
            item.setLastest_badge(subObject.optString("latest_badge"));

            String date = subObject.optString("date");
            item.setDate(date);

            try {
                // No time zone is set, so the quoted 'Z' is matched only as a literal character
                // and the text is read in the device's default zone.
                SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date d = transFormat.parse(date);
                // Adds 9 * 60 * 60 * 1000 = 32,400,000 ms, then the default zone's offset at that
                // instant. Example: on a device set to UTC the offset is 0, so the stored time is
                // the parsed time plus 32,400,000.
                long dateTime = d.getTime()+(9*60*60*1000);
                long offSet = TimeZone.getDefault().getOffset(dateTime);
                item.setDateTime(dateTime+offSet);
            } catch (Exception e) {
                // On a parse failure the item keeps whatever default time MyVideosInfo has and is
                // still added.
                e.printStackTrace();
            }

            successDataList.add(item);
        }
        Collections.sort(successDataList, mComparator);
        return Response.success(successDataList);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<MyVideosInfo>> response) {
        super.saveResponseData(response);
    }

    private Comparator<MyVideosInfo> mComparator = new Comparator<MyVideosInfo>() {
        @Override
        public int compare(MyVideosInfo item1, MyVideosInfo item2) {
            // Descending by computed time, using comparisons rather than subtraction.
            return item1.getDateTime() > item2.getDateTime() ? -1 : item1.getDateTime() == item2.getDateTime() ? 0 : 1;
        }
    };
}
