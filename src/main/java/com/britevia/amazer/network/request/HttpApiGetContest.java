/*
 * Loads the list of contests that accept uploads, as a parameterless GET, and maps each entry of
 * the reply's "result" array to a ContestInfo. Banner paths are prefixed with a language folder
 * taken from the device locale when it is supported, and with "en" otherwise.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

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

public class HttpApiGetContest extends HttpApiRequest<ArrayList<ContestInfo>> {

    public HttpApiGetContest(Context context) {
        super(context);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/contest/uploadable_list.json";
    }

    @Override
    public Map<String, String> getParameters() {
        // No query parameters are sent.
        return new HashMap<String, String>();
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();


        // A GET with no body.
        return null;
    }

    @Override
    public Response<ArrayList<ContestInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject info = (JSONObject) parseJSONRespone(response);

        // A missing "result" array leads to an empty list returned as success.
        JSONArray result_array = info.optJSONArray("result");

        ArrayList<ContestInfo> result = new ArrayList<ContestInfo>();

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // null marks "no supported match yet"; it is replaced with "en" below. For example, a
        // device language absent from AppConfig.SUPPORTED_LANGUAGES ends up with the "en" folder.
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
            for(int i=0;i<result_array.length();i++){
                JSONObject result_info = result_array.optJSONObject(i);
                ContestInfo contest_info = new ContestInfo();

                contest_info.setIdx(result_info.optString("idx"));
                contest_info.setType(result_info.optString("type"));
                // The reply's contest_title becomes the title, and project_name becomes the
                // project title.
                contest_info.setTitle(result_info.optString("contest_title"));
                contest_info.setProject_title(result_info.optString("project_name"));
                contest_info.setShow_yn(result_info.optString("show_yn"));
                // The language code sits directly in front of the banner path, so "en" plus
                // "/a.png" gives "en/a.png" under the banners prefix.
                contest_info.setBanner("https://banner.service.example/banners/" + bannerLanguage + result_info.optString("banner"));
                // optInt gives 0 for a missing or non-numeric banner_ord.
                contest_info.setBanner_ord(result_info.optInt("banner_ord"));
                contest_info.setStartdate(result_info.optString("startdate"));
                contest_info.setEnddate(result_info.optString("enddate"));
                contest_info.setCreated(result_info.optString("created"));
                contest_info.setChallengers(result_info.optString("challengers"));
                contest_info.setInfo_url(result_info.optString("info_url"));
                contest_info.setSuggestion_yn(result_info.optString("suggestion_yn"));

                result.add(contest_info);
            }
        }



        // Always success; malformed replies surface as exceptions instead.
        return Response.success(result);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<ContestInfo>> response) {
        super.saveResponseData(response);
    }
}
