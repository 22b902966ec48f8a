/*
 * Requests a page of recent users by POST and maps each entry of the "result" array to a UserInfo.
 * getBody sends offset and limit only when the caller supplied them. parseResponse copies the
 * fields one by one, adds the CDN prefix to the profile image path and turns a literal "null"
 * thank-you message into an empty string. The list keeps the order the server returned.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 최근 유저 리스트 불러오기
 */

public class HttpApiGetRecentUserList extends HttpApiRequest<ArrayList<UserInfo>> {

    private String mOffSet;
    /**
     * -1 is the "no limit" value; the constructor always overwrites it, so a caller passes -1 to
     * leave the field out.
     */
    private int mLimit = -1;

    public HttpApiGetRecentUserList(Context context, String offset, int limit) {
        super(context);
        mOffSet = offset;
        mLimit = limit;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/user/recent.json";
    }

    @Override
    public Map<String, String> getParameters() {

        Map<String, String> params = new HashMap<>();

        // Null means no query parameters; offset and limit travel in the form body.
        return null;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();

        // Both values are sent as strings, so a limit of 20 goes out as "20".
        if(!TextUtils.isEmpty(mOffSet))
        data.put("offset", "" + mOffSet); //오프셋이 있을 경우에만 추가한다

        if(mLimit != -1)
        data.put("limit", "" + mLimit); //limit이 지정된 경우에만 추가한다

        return new UrlEncodedContent(data);
    }

    @Override
    public Response<ArrayList<UserInfo>> parseResponse(Context context, HttpResponse response) throws Exception {

        JSONObject data = (JSONObject)parseJSONRespone(response);

        UserInfo item;
        ArrayList<UserInfo> list = new ArrayList<>();
        JSONArray jsonlist = data.optJSONArray("result");

        for(int i=0; i<jsonlist.length(); i++) {

            JSONObject itemObj = jsonlist.optJSONObject(i);

            item = new UserInfo();

            item.setIdx(itemObj.optString("idx"));
            item.setStatus(itemObj.optString("status"));
            item.setId(itemObj.optString("id"));
            item.setNickname(itemObj.optString("nickname"));
            item.setEmail(itemObj.optString("email"));
            item.setGender(itemObj.optString("gender"));
            // The prefix is added only for a present path that is not the text "null"; otherwise
            // profile_img stays unset.
            if(!TextUtils.isEmpty(itemObj.optString("profile_img")) && !
                    "null".equals(itemObj.optString("profile_img"))) {
                item.setProfile_img("https://cdn.service.example/up" + itemObj.optString("profile_img"));
            }
            item.setCover_img(itemObj.optString("cover_img"));
            item.setDescription(itemObj.optString("description"));
            item.setThankmsg(itemObj.optString("thankmsg"));
            // optString renders a JSON null as the text "null", so that case is replaced with an
            // empty string for display.
            if(item.getThankmsg() != null && item.getThankmsg().equals("null")) {
                item.setThankmsg("");
            }
            item.setAge(itemObj.optString("age"));
            item.setCountry(itemObj.optString("country"));
            item.setCreated(itemObj.optString("created"));
            item.setUpdated(itemObj.optString("updated"));
            item.setPasswd(itemObj.optString("passwd"));
            item.setType(itemObj.optString("type"));
            item.setSns_id(itemObj.optString("sns_id"));
            item.setData(itemObj.optString("data"));
            item.setInstagram(itemObj.optString("instagram"));
            item.setFacebook(itemObj.optString("facebook"));
            item.setResult(itemObj.optString("result"));
            item.setPush_yn(itemObj.optString("push_yn"));
            // "following" is read as an int, so a missing value becomes 0.
            item.setFollow(itemObj.optInt("following"));
            item.setUid(itemObj.optString("uid"));
            item.setRole(itemObj.optInt("role"));

            list.add(item);
        }

        return Response.success(list);
    }
    protected void saveResponseData(Response<ArrayList<UserInfo>> response) {
        super.saveResponseData(response);
    }
}
