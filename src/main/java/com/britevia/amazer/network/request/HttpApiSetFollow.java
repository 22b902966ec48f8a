/*
 * Posts a follow request naming one user_idx and returns the raw JSON reply as a string. One
 * constructor takes only the user to follow; the other also takes a selected user index. That
 * index never goes into the body; it only changes the headers chosen in getHeaderParams.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiSetFollow extends HttpApiRequest<String> {
	private String mUserId;
    private String mSelectUserIdx;

    /**
     * Leaves mSelectUserIdx null, so getHeaderParams falls back to the inherited headers.
     */
    public HttpApiSetFollow(Context context, String user_idx) {
        super(context);
		mUserId = user_idx;
    }

    public HttpApiSetFollow(Context context, String user_idx, String selectUserIdx) {
        super(context);
        mUserId = user_idx;
        mSelectUserIdx = selectUserIdx;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        // Only the user being followed is sent in the body. The optional selected user travels
        // solely in the myid header.
        body.put("user_idx", mUserId);

        return new UrlEncodedContent(body);
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Map<String, String> getHeaderParams() {
        // TextUtils.isEmpty is true for both null and "", so an empty selected index behaves
        // exactly like the one-argument constructor. Otherwise the returned map holds only myid,
        // and no inherited header entries are merged into it.
        if(TextUtils.isEmpty(mSelectUserIdx)){
            return super.getHeaderParams();
        }

        // Send the request as the selected user instead of the default headers
        Map<String, String> map = new HashMap<>();
        map.put("myid", mSelectUserIdx);
        return map;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/user/follow.json";
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse httpResponse) throws Exception {
        // The reply must be a JSON object or the cast throws; the success value is the full object
        // as text.
        JSONObject object = (JSONObject) parseJSONRespone(httpResponse);
        return Response.success(object.toString());
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
