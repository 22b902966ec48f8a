/*
 * Loads the discover list of projects for the home screen and maps each entry of "result" to a
 * ContestInfo. The constructor fixes an upper-case language code for the "lang" query parameter.
 * parseResponse separately works out a lower-case code from the current locale for banner folders,
 * falling back to "en" in both places when the device language is not supported.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppConfig;
import com.britevia.amazer.data.ContestInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetContestHome extends HttpApiRequest<ArrayList<ContestInfo>> {

    /**
     * Worked out once in the constructor, so a locale change after construction does not affect
     * the "lang" this instance sends.
     */
    private String mLanguage;

    public HttpApiGetContestHome(Context context) {
        super(context);

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        mLanguage = null;
        // Exact match on the locale's language code; anything not listed falls back to "en" below.
        for(int i = 0; i < AppConfig.SUPPORTED_LANGUAGES.length; i++) {
            if(AppConfig.SUPPORTED_LANGUAGES[i].equals(language)) {
                mLanguage = AppConfig.SUPPORTED_LANGUAGES[i];
            }
        }

        if(mLanguage == null) {
            mLanguage = "en";
        }

        // Upper-cased for the query only, using the default locale's rules: "en" becomes "EN".
        // Banner paths below still use the lower-case code.
        mLanguage = mLanguage.toUpperCase();
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/project/discover/list.json";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        // The only query parameter; it is never null because of the "en" fallback.
        parameters.put("lang", mLanguage);
        return parameters;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();


        return null;
    }

    @Override
    public Response<ArrayList<ContestInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject info = (JSONObject) parseJSONRespone(response);

        JSONArray result_array = info.optJSONArray("result");

        ArrayList<ContestInfo> result = new ArrayList<ContestInfo>();

        // Recomputed from the locale at parse time, so it can differ from mLanguage if the locale
        // changed in between.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String bannerLanguage = null;
        for(int i = 0; i < AppConfig.SUPPORTED_LANGUAGES.length; i++) {
            if(AppConfig.SUPPORTED_LANGUAGES[i].equals(language)) {
                bannerLanguage = language;
            }
        }

        if(bannerLanguage == null) {
            bannerLanguage = "en";
        }

        if(result_array != null){
            for(int i = 0; i< result_array.length(); i++){
                JSONObject result_info = result_array.optJSONObject(i);
                ContestInfo contest_info = new ContestInfo();
                contest_info.setIdx(result_info.optString("idx"));
                // This endpoint uses different keys: battle_type fills type, name fills title and
                // home_yn fills show_yn.
                contest_info.setType(result_info.optString("battle_type"));
                contest_info.setTitle(result_info.optString("name"));
                contest_info.setShow_yn(result_info.optString("home_yn"));
                contest_info.setBanner("https://banner.service.example/banners/" + bannerLanguage + result_info.optString("banner"));
                contest_info.setInfo_url(result_info.optString("info_url"));
                // "ord" is stored as the banner order, and "updated" is stored as created below.
                contest_info.setBanner_ord(result_info.optInt("ord"));
                contest_info.setStartdate(result_info.optString("startdate"));

                contest_info.setEnddate(result_info.optString("enddate"));
                contest_info.setCreated(result_info.optString("updated"));
                contest_info.setChallengers(result_info.optString("challengers"));
                contest_info.setInfo_url(result_info.optString("info_url"));

                // optInt gives 0 when my_battle_count is missing.
                contest_info.setMyBattleCount(result_info.optInt("my_battle_count"));
                // The top user's image is set only when it is non-empty and not a JSON null read
                // as "null"; otherwise it stays unset.
                if(!TextUtils.isEmpty(result_info.optString("top_user_profile_img")) && !("null".equals(result_info.optString("top_user_profile_img")))){
                    contest_info.setRankTopProfileImg("https://cdn.service.example/up" + result_info.optString("top_user_profile_img"));
                }

                result.add(contest_info);
            }
        }



        // Always success; parse failures propagate as exceptions.
        return Response.success(result);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<ContestInfo>> response) {
        super.saveResponseData(response);
    }
}
