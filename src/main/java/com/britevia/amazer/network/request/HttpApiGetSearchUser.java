/*
 * Posts a form-encoded user search and maps each result into a FollowInfo. The caller supplies the
 * endpoint, keyword and paging strings. The six-argument constructor can instead force a fixed
 * search URL and add a follow_yn=Y flag, so the followed switch changes both where the request
 * goes and what the body contains. Everything travels in the body, and getParameters contributes
 * nothing.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.FollowInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetSearchUser extends HttpApiRequest<ArrayList<FollowInfo>> {

    private String url;
    private String keyword;
    private String offset = "0";
    private String limit;
    /**
     * Stays false with the five-argument constructor, so only the six-argument form can add
     * follow_yn.
     */
    private boolean mFollowed;

    public HttpApiGetSearchUser(Context context, String url, String keyword, String offset, String limit) {
        super(context);
        this.url = url;
        this.keyword = keyword;
        this.offset = offset;
        this.limit = limit;
    }

    public HttpApiGetSearchUser(Context context, String url, String keyword, String offset, String limit, boolean followed) {
        super(context);
        this.url = url;
        // When followed is true, the url argument is discarded.
        if(followed) this.url = "https://api.appservice.example/search/user.json"; //Search followed user
        this.keyword = keyword;
        this.offset = offset;
        this.limit = limit;
        mFollowed = followed;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMethod() {
        return "POST";
    }


    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> bodyParams = new HashMap<>();

        bodyParams.put("keyword", keyword);
        bodyParams.put("offset", offset);
        // Offset and limit are passed through as given; no numeric check happens here.
        bodyParams.put("limit", limit);
        if(mFollowed) bodyParams.put("follow_yn", "Y");

        return new UrlEncodedContent(bodyParams);
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<ArrayList<FollowInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject root = (JSONObject) parseJSONRespone(response);
        ArrayList<FollowInfo> parsedResultData = new ArrayList<FollowInfo>();

        JSONArray jFollowArray = root.optJSONArray("result");

        for (int i = 0; i < jFollowArray.length(); i++) {
            JSONObject jFollowObj = jFollowArray.optJSONObject(i);
            FollowInfo followInfo = new FollowInfo();

            followInfo.setId(jFollowObj.optString("id"));
            followInfo.setUser_idx(jFollowObj.optInt("idx"));
            // Android's optString returns the text "null" for a JSON null, so both the empty and
            // the "null" cases are excluded. Otherwise the relative path is joined to the CDN
            // prefix; when excluded, the image URL is left unset.
            if(!TextUtils.isEmpty(jFollowObj.optString("profile_img")) && !"null".equals(jFollowObj.optString("profile_img")))
                followInfo.setProfileImgUrl("https://cdn.appservice.example/up" + jFollowObj.optString("profile_img"));
            followInfo.setName(jFollowObj.optString("nickname"));
            followInfo.setCountry(jFollowObj.optString("country"));
            // Only an exact "Y" sets the flag to 1. Any other value, or a missing key, leaves
            // FollowInfo's default.
            if(jFollowObj.optString("followed_yn").equals("Y")) followInfo.setIsFallow(1);

            parsedResultData.add(followInfo);
        }

        return Response.success(parsedResultData);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<FollowInfo>> response) {
        super.saveResponseData(response);
    }
}
