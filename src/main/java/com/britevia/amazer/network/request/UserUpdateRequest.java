/*
 * Sends a profile update for a user as a form-encoded POST and reports success without reading any
 * value from the reply. Two modes share the request. Grade mode sends only user_id and
 * amazer_grade and replaces the headers with a single myid header. Profile mode sends user_id plus
 * each non-empty profile field of the given UserInfo.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpMethods;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserUpdateRequest extends JsonRequest<String> {

    private UserInfo user;
    /**
     * Set only by the four-argument constructor. The two-argument constructor leaves it false and
     * grade null, which selects profile mode.
     */
    private boolean gradeMode;
    private String grade;

    public UserUpdateRequest(Context context, UserInfo user) {
        super(context);
        this.user = user;
    }

    public UserUpdateRequest(Context context, UserInfo user, boolean gradeMode, String grade) {
        super(context);
        this.user = user;
        this.gradeMode = gradeMode;
        this.grade = grade;
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/mypage/update.json";
    }

    @Override
    public String getMethod() {
        return HttpMethods.POST;
    }

    @Override
    public Map<String, String> getParams() {
        // No URL parameters are supplied; every field goes in the form body built by getContent.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        // In grade mode the returned map holds only myid and does not merge the headers from
        // super.getHeaders.
        if(gradeMode){
            Map<String, String> param = new HashMap<String, String>();
            param.put("myid", user.getIdx());
            return param;
        }
        return super.getHeaders();
    }

    @Override
    public HttpContent getContent() throws Exception {

        // user_id is always sent and taken from getIdx, while the separate id field comes from
        // getId.
        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", user.getIdx());

        if(gradeMode){
            param.put("amazer_grade", grade);
        }
        else {

            // A null or empty profile field is left out of the body rather than sent blank, so
            // only fields with a value appear in the request.
            if (!TextUtils.isEmpty(user.getId())) {
                param.put("id", user.getId());
            }

            if (!TextUtils.isEmpty(user.getNickname())) {
                param.put("nickname", user.getNickname());
            }

            if (!TextUtils.isEmpty(user.getDescription())) {
                param.put("description", user.getDescription());
            }

            if (!TextUtils.isEmpty(user.getThankmsg())) {
                param.put("thankmsg", user.getThankmsg());
            }

            if (!TextUtils.isEmpty(user.getCountry())) {
                param.put("country", user.getCountry());
            }

            if (!TextUtils.isEmpty(user.getChat_yn())) {
                param.put("chat_yn", user.getChat_yn());
            }

            if (!TextUtils.isEmpty(user.getId_input_yn())) {
                param.put("id_input_yn", user.getId_input_yn());
            }

            if (!TextUtils.isEmpty(user.getNick_input_yn())) {
                param.put("nick_input_yn", user.getNick_input_yn());
            }
        }
        // The map becomes an application/x-www-form-urlencoded body, e.g. user_id=12&nickname=abc.
        return new UrlEncodedContent(param);
    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject)parseJson(response);

        // The reply is still parsed, so a body that is not valid JSON throws, but on success the
        // result value is always null.
        return ApiResponse.success(null);
    }
}
