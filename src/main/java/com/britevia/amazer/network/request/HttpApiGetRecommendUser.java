/*
 * Posts an empty form to the recommended-user endpoint and maps each "result" entry to a
 * FollowInfo in server order. For each user it builds a display label from "subtitle", with "TOP
 * OF " in front when the entry carries a project index. It adds the profile image URL when one is
 * present and sets the follow flag from "followed_yn".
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

public class HttpApiGetRecommendUser extends HttpApiRequest<ArrayList<FollowInfo>> {

    private String url;
    private String keyword;
    private String offset = "0";
    private String limit;

    public HttpApiGetRecommendUser(Context context) {
        super(context);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/user/recommend_user.json";
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public HttpContent getBody() throws Exception {
        // The map stays empty, so the request carries no form fields.
        Map<String, Object> data = new HashMap<String, Object>();
        return new UrlEncodedContent(data);
    }

    @Override
    public Response<ArrayList<FollowInfo>> parseResponse(Context context, HttpResponse response) throws Exception {

        String projectIdx;
        JSONObject data = (JSONObject)parseJSONRespone(response);

        FollowInfo item;
        ArrayList<FollowInfo> list = new ArrayList<>();
        JSONArray jsonlist = data.optJSONArray("result");

        for(int i=0; i<jsonlist.length(); i++) {

            JSONObject itemObj = jsonlist.optJSONObject(i);
            item = new FollowInfo();

            projectIdx = itemObj.optString("project_idx");
            // The label gets the prefix unless project_idx is "0" or the text "null"; project_idx
            // "5" with subtitle "Dance" gives "TOP OF Dance". A missing key reads as "", which
            // also gets the prefix.
            item.setId(!"0".equals(projectIdx) && !"null".equals(projectIdx) ? "TOP OF " + itemObj.optString("subtitle") : itemObj.optString("subtitle"));
            item.setUser_idx(itemObj.optInt("user_idx"));
            // The prefix is added only when a path is present and is not the text "null";
            // otherwise the image URL stays unset.
            if(!TextUtils.isEmpty(itemObj.optString("profile_img")) && !
                    "null".equals(itemObj.optString("profile_img"))) {
                item.setProfileImgUrl("https://cdn.service.example/up" + itemObj.optString("profile_img"));
            }
            item.setName(itemObj.optString("nickname"));
            item.setCountry(itemObj.optString("country"));

            // Only an exact "Y" sets the flag to 1; any other value leaves it at FollowInfo's
            // initial value.
            if(itemObj.optString("followed_yn").equals("Y")) {
                item.setIsFallow(1);
            }

            list.add(item);
        }

        return Response.success(list);
    }
    protected void saveResponseData(Response<ArrayList<FollowInfo>> response) {
        super.saveResponseData(response);
    }
}
