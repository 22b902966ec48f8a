/*
 * Sends a report as a form-encoded POST and hands back the server's JSON reply as a string. The
 * constructor stores five string values. getBody copies them into a form map under fixed keys, and
 * parseResponse reads the reply as a JSONObject.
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

public class HttpApiSendReport extends HttpApiRequest<String> {
	private String mMyIdx;
	private String mReason;
	private String mTargetIdx;
	private String mBattleIdx;
	private String mUserContentIdx;

    public HttpApiSendReport(Context context, String myIdx, String reason, String targetIdx, String battleIdx, String userContentIdx) {
        super(context);
        mMyIdx = myIdx;
		mReason = reason;
        mTargetIdx = targetIdx;
        mBattleIdx = battleIdx;
        mUserContentIdx = userContentIdx;
    }

    @Override
    public HttpContent getBody() throws Exception {
        // Each constructor argument becomes one form key: myIdx is sent as user_idx, reason as
        // reason, targetIdx as target_idx, battleIdx as battle_idx and userContentIdx as
        // user_content_idx; no value is checked for null or empty first.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("user_idx", mMyIdx);
        body.put("reason", mReason);
        body.put("target_idx", mTargetIdx);
        body.put("battle_idx", mBattleIdx);
        body.put("user_content_idx", mUserContentIdx);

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
        return "https://api.app.example/content/report.json";
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse httpResponse) throws Exception {
        // The cast assumes the reply parses to a JSON object, and any other shape throws
        // ClassCastException out of this method. The success value is the whole object serialized
        // again with toString, not a single field.
        JSONObject object = (JSONObject) parseJSONRespone(httpResponse);
        return Response.success(object.toString());
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
