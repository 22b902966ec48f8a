/*
 * Posts one schedule_idx to the tournament init_score endpoint as form data and returns the JSON
 * reply as a string. Only the schedule index from the constructor is used to build the request;
 * the rest is the shared POST and JSON-parsing pattern.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiSetInitScoreForTest extends HttpApiRequest<String> {
	private String mLikeyn;
    private String mSelectUserIdx;
	private String mScheduleIdx;

    public HttpApiSetInitScoreForTest(Context context, String scheduleIdx) {
        super(context);
        // The constructor sets only mScheduleIdx, and it is the only field that getBody reads.
        mScheduleIdx = scheduleIdx;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        // The form body holds the single schedule_idx key; a null or empty index is passed through
        // without a check.
        body.put("schedule_idx", mScheduleIdx);

        return new UrlEncodedContent(body);
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/content/tournament/init_score.json";
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse httpResponse) throws Exception {
        // The reply must parse to a JSON object or the cast throws; success carries the whole
        // object serialized back to text.
        JSONObject object = (JSONObject) parseJSONRespone(httpResponse);
        return Response.success(object.toString());
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
