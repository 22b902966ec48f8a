/*
 * Loads one user's profile with a GET that sends the id as "user_id", then copies the fields of
 * the response's "user" object into a UserInfo. Image paths become CDN URLs only when usable. A
 * blank bio is replaced with a localized default from the stored context, and a thank-you message
 * of "null" is cleared.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.R;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiGetUser extends HttpApiRequest<UserInfo> {

    private String mIdx = "";

    /**
     * Needed in parseResponse to read the default bio string resource.
     */
    private Context mContext;

    public HttpApiGetUser(Context context, String idx) {
        super(context);

        this.mContext = context;
        this.mIdx = idx;

    }

    /**
     * Returns null as the body; the id reaches the server through getParameters.
     */
    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", mIdx);

        return null;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/user/get.json";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", mIdx);


        return params;
    }

    @Override
    public Response<UserInfo> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject result = (JSONObject) parseJSONRespone(response);

        // Without a "user" object, getJSONObject throws JSONException and the request fails.
        JSONObject user = result.getJSONObject("user");

        UserInfo userInfo = new UserInfo();
        userInfo.setIdx(user.optString("idx"));
        userInfo.setStatus(user.optString("status"));
        userInfo.setId(user.optString("id"));
        userInfo.setNickname(user.optString("nickname"));
        userInfo.setEmail(user.optString("email"));
        userInfo.setGender(user.optString("gender"));
        // Profile and cover images each get the CDN prefix only when the path is non-empty and not
        // the text "null"; otherwise the setter is not called.
        if(!TextUtils.isEmpty(user.optString("profile_img")) && !"null".equals(user.optString("profile_img"))){
            userInfo.setProfile_img("https://cdn.service.example/up" + user.optString("profile_img"));
        }
        if(!TextUtils.isEmpty(user.optString("cover_img")) && !"null".equals(user.optString("cover_img"))){
            userInfo.setCover_img("https://cdn.service.example/up" + user.optString("cover_img"));
        }
        userInfo.setDescription(user.optString("description"));

        // An empty bio or the text "null" is replaced by R.string.setting_bio_default, so callers
        // see the default text instead.
        if(TextUtils.isEmpty(userInfo.getDescription()) || userInfo.getDescription().equals("null")){
            userInfo.setDescription(mContext.getString(R.string.setting_bio_default));
        }

        userInfo.setThankmsg(user.optString("thankmsg"));

        // Only the exact text "null" is turned into ""; any other value, an empty one included, is
        // kept as is.
        if(userInfo.getThankmsg() != null && userInfo.getThankmsg().equals("null")){
            userInfo.setThankmsg("");
        }

        userInfo.setAge(user.optString("age"));
        userInfo.setCountry(user.optString("country"));
        userInfo.setCreated(user.optString("created"));
        userInfo.setUpdated(user.optString("updated"));

        userInfo.setPasswd(user.optString("passwd"));
        userInfo.setType(user.optString("type"));
        userInfo.setSns_id(user.optString("sns_id"));
        userInfo.setData(user.optString("data"));
        userInfo.setInstagram(user.optString("instagram"));
        userInfo.setFacebook(user.optString("facebook"));
        userInfo.setResult(user.optString("result"));

        userInfo.setPush_yn(user.optString("push_yn"));
        // "following" is read twice: as an int for follow and as a string for following. For
        // example 12 gives 12 and "12", while a non-numeric value gives 0 and its own text.
        userInfo.setFollow(user.optInt("following"));
        userInfo.setUid(user.optString("uid"));
        // optInt gives 0 when role is missing or not a number.
        userInfo.setRole(user.optInt("role"));
        userInfo.setAmazer_yn(user.optString("amazer_yn"));
        userInfo.setFollowed_yn(user.optString("followed_yn"));

        userInfo.setFollowing(user.optString("following"));
        userInfo.setFollower(user.optString("follower"));
        userInfo.setChat_yn(user.optString("chat_yn"));

        userInfo.setId_input_yn(user.optString("id_input_yn"));
        userInfo.setNick_input_yn(user.optString("nick_input_yn"));
        userInfo.setCountry_input_yn(user.optString("country_input_yn"));
        userInfo.setProfile_input_yn(user.optString("profile_input_yn"));
        userInfo.setUser_hash(user.optString("user_hash"));
        userInfo.setWatermark_yn(user.optString("watermark_yn"));
        userInfo.setAmazer_grade(user.optString("amazer_grade"));

        // The only return; a missing "user" object has already thrown above.
        return Response.success(userInfo);
    }

    @Override
    protected void saveResponseData(Response<UserInfo> responses) {
        super.saveResponseData(responses);
    }
}
