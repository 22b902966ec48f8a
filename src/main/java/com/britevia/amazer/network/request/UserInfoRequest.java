/*
 * GETs one user's profile with user_id in the query and maps the reply's "user" object into a
 * UserInfo. Unlike the list requests, it uses getJSONObject, so a reply without a "user" object
 * throws JSONException out of parseResponse instead of producing an empty result. While mapping it
 * turns image paths into absolute URLs, substitutes a localized default bio when none is given,
 * and clears a thank-you message that arrives as the text "null".
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.R;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoRequest extends JsonRequest<UserInfo> {

    private String userIdx;
    /**
     * Kept so parseResponse can load the default bio string resource.
     */
    private Context context;

    //##########################################################################
    // constructor

    public UserInfoRequest(Context context, String userIdx) {
        super(context);
        this.context = context;
        this.userIdx = userIdx;
    }


    @Override
    public String getUrl() {
        return "https://api.clipapp.example/user/get.json";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The value sent under user_id is the userIdx passed to the constructor; it travels in the
        // query because this is a GET.
        params.put("user_id", userIdx);
        return params;
    }
    @Override
    public HttpContent getContent() throws Exception {
        Map <String,String> params = new HashMap<>();
        params.put("user_id", userIdx);
        // GET carries no body, so null is returned.
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }



    @Override
    public ApiResponse<UserInfo> parseResponse(final Context context, HttpResponse response) throws Exception {
        JSONObject jsonObject = (JSONObject)parseJson(response);


        // getJSONObject throws when "user" is missing or not an object, so the request fails
        // instead of returning an empty UserInfo.
        JSONObject body = jsonObject.getJSONObject("user");

        UserInfo userInfo = new UserInfo();
        userInfo.setIdx(body.optString("idx"));
        userInfo.setStatus(body.optString("status"));
        userInfo.setId(body.optString("id"));
        userInfo.setNickname(body.optString("nickname"));
        userInfo.setEmail(body.optString("email"));
        userInfo.setGender(body.optString("gender"));
        // JSON null comes back from optString as the text "null"; in that case, or when empty,
        // profile_img stays unset rather than becoming a bare prefix.
        if (!TextUtils.isEmpty(body.optString("profile_img")) && !"null".equals(body.optString("profile_img"))) {
            userInfo.setProfile_img("https://cdn.clipapp.example/up" + body.optString("profile_img"));
        }

        // Cover image follows the same rule: prefixed only when non-empty and not "null".
        if (!TextUtils.isEmpty(body.optString("cover_img")) && !"null".equals(body.optString("cover_img"))) {
            userInfo.setCover_img("https://cdn.clipapp.example/up" + body.optString("cover_img"));
        }

        userInfo.setDescription(body.optString("description"));
        // An empty or "null" description is replaced by the localized default bio, so the
        // description is never left blank.
        if (TextUtils.isEmpty(userInfo.getDescription()) || userInfo.getDescription().equals("null")) {
            userInfo.setDescription(this.context.getString(R.string.setting_bio_default));
        }
        userInfo.setThankmsg(body.optString("thankmsg"));
        // A "null" thank-you message becomes "" so it is not shown as literal text; other values,
        // including empty strings, are kept.
        if (userInfo.getThankmsg() != null && userInfo.getThankmsg().equals("null")) {
            userInfo.setThankmsg("");
        }
        userInfo.setAge(body.optString("age"));
        userInfo.setCountry(body.optString("country"));
        userInfo.setCreated(body.optString("created"));
        userInfo.setUpdated(body.optString("updated"));
        userInfo.setPasswd(body.optString("passwd"));
        userInfo.setType(body.optString("type"));
        userInfo.setSns_id(body.optString("sns_id"));
        userInfo.setData(body.optString("data"));
        userInfo.setInstagram(body.optString("instagram"));
        userInfo.setFacebook(body.optString("facebook"));
        userInfo.setResult(body.optString("result"));
        userInfo.setPush_yn(body.optString("push_yn"));
        // "following" is read twice: optInt stores it as a number for setFollow (0 if missing or
        // not numeric), and setFollowing below stores its raw text.
        userInfo.setFollow(body.optInt("following"));
        userInfo.setUid(body.optString("uid"));
        // optInt gives role 0 when the key is missing or not numeric.
        userInfo.setRole(body.optInt("role"));

        userInfo.setAmazer_yn(body.optString("amazer_yn"));
        userInfo.setFollowed_yn(body.optString("followed_yn"));
        userInfo.setFollowing(body.optString("following"));
        userInfo.setFollower(body.optString("follower"));
        userInfo.setChat_yn(body.optString("chat_yn"));

        // update yn
        userInfo.setId_input_yn(body.optString("id_input_yn"));
        userInfo.setNick_input_yn(body.optString("nick_input_yn"));
        userInfo.setCountry_input_yn(body.optString("country_input_yn"));
        userInfo.setProfile_input_yn(body.optString("profile_input_yn"));
        userInfo.setUser_hash(body.optString("user_hash"));
        userInfo.setWatermark_yn(body.optString("watermark_yn"));
        userInfo.setAmazer_grade(body.optString("amazer_grade"));

        userInfo.setAvatar(body.optString("avatar"));

        // Every field other than "user" uses an opt getter, so missing keys give empty strings or
        // 0 and only the absent "user" object can fail the parse.
        return ApiResponse.success(userInfo);
    }
}
