/*
 * Fetches the notices for the running app version. getBody sends the caller's version string as
 * curr_ver, together with os=android, as a form-encoded POST body. parseResponse turns each
 * element of the JSON "result" array into a NoticeInfo and keeps the array's order. The version is
 * fixed at construction, so one instance always asks for the same version.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.NoticeInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetNotice extends HttpApiRequest<ArrayList<NoticeInfo>> {

    /**
     * App version supplied by the caller and sent unchanged as curr_ver on every execution of this
     * instance.
     */
    private String mAppVersion;

    public HttpApiGetNotice(Context context, String appVersion) {
        super(context);
        mAppVersion = appVersion;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videobattle.example/user/notice.json";
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("curr_ver", mAppVersion);
        params.put("os", "android");
        return new UrlEncodedContent(params);
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        return null;
    }

    @Override
    public Response<ArrayList<NoticeInfo>> parseResponse(Context context, HttpResponse response) throws Exception {
        // The cast requires the top-level JSON to be an object; a top-level array would make this
        // method throw ClassCastException instead of returning a Response.
        JSONObject json = (JSONObject) parseJSONRespone(response);
        ArrayList<NoticeInfo> items = new ArrayList<NoticeInfo>();
        // Each element of this array becomes one NoticeInfo; an empty array yields an empty list,
        // which is still wrapped as a success.
        JSONArray noticeArray = json.optJSONArray("result");
        for (int i = 0; i < noticeArray.length(); i++) {
            JSONObject noticeObject = noticeArray.optJSONObject(i);
            NoticeInfo info = new NoticeInfo();
            // optString converts whatever value is stored to text, so every notice field,
            // including the show_yn flag, is kept as a string, and a missing key gives the library
            // fallback instead of an exception.
            info.setId(noticeObject.optString("id"));
            info.setType(noticeObject.optString("type"));
            info.setShowYN(noticeObject.optString("show_yn"));
            info.setImage(noticeObject.optString("image"));
            info.setOs(noticeObject.optString("os"));
            info.setCurr_ver(noticeObject.optString("curr_ver"));
            info.setBody(noticeObject.optString("body"));
            items.add(info);
        }

        return Response.success(items);
    }

    @Override
    protected void saveResponseData(Response<ArrayList<NoticeInfo>> response) {
        super.saveResponseData(response);
    }

    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
            if (lhs.getTimestamp() < rhs.getTimestamp()) {
                return 1;
            } else if (lhs.getTimestamp() == rhs.getTimestamp()) {
                return 0;
            } else {
                return -1;
            }
        }
    };
    
}
