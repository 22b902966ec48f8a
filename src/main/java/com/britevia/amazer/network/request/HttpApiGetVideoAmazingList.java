/*
 * Posts a content index with optional paging and builds the list of users who rated that content,
 * newest first. getBody sends content_idx, offset when given and a limit that defaults to 1000;
 * parseResponse reads each result entry into an AmazingInfo, converts its created text to a
 * millisecond time, drops the entry belonging to mUserIdx and sorts the rest with mComparator.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get amazing list
 */
public class HttpApiGetVideoAmazingList extends HttpApiRequest<ArrayList<AmazingInfo>> {

    /**
     * Orders by created time descending, so the latest entry comes first; equal times compare as 0
     * and, since Collections.sort is stable, keep their reply order.
     */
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
    private String mOffset;
    private String mLimit;
    private Context mContext;
    /**
     * Index of the current user, whose own entry is left out of the result; equals is called on
     * it, so it must not be null.
     */
    private String mUserIdx;
    public HttpApiGetVideoAmazingList(Context c, String contentIdx , String userIdx, String offset, String limit) {
        super(c);
        mContext = c;
        mContentIdx = contentIdx;
        mOffset = offset;
        mLimit = limit;
        mUserIdx = userIdx;
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/content/amazing_list.json";
    }

    @Override
    public String getMethod() { return "POST"; }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("content_idx",mContentIdx);
        // An empty or null offset is left out of the body entirely rather than sent blank.
        if(!TextUtils.isEmpty(mOffset)) map.put("offset", mOffset);
        // An empty or null limit falls back to 1000, e.g. limit null gives content_idx plus
        // limit=1000 in the form body.
        map.put("limit", TextUtils.isEmpty(mLimit) ? 1000 :  mLimit );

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
            // optString turns a JSON null into the text "null", so both checks are needed; when
            // either fails the profile URL stays unset.
            if(!TextUtils.isEmpty(object.optString("profile_img"))
                    && !object.optString("profile_img").equals("null")) {
                item.setProfileImgUrl("https://cdn.app.example/up" + object.optString("profile_img"));
            }
            item.setScore(object.optLong("score"));
            item.setUserIdx(object.optString("user_idx"));
            
            String dateString = object.optString("created");
            try {
                // No time zone is set on the parser, so the quoted 'Z' is matched as plain text
                // and the time is read as wall time in the device's default zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date date = sdf.parse(dateString);
                long convertTime = date.getTime() + 32400000l; // shift by 9 hours (Korea time)
                // The default zone's offset at that instant is then added, e.g. a device at UTC+1
                // adds 3600000 ms on top of the 9-hour shift.
                long timeZone  = TimeZone.getDefault().getOffset(convertTime);
                convertTime = convertTime + timeZone;
                item.setCreated(convertTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            
            //자신의 score는 filter
            if ( !mUserIdx.equals(item.getUserIdx()) ) {
                list.add(item);
            }

        }

        Collections.sort(list, mComparator);

        return Response.success(list);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<AmazingInfo>> response) {
        super.saveResponseData(response);
    }
}
