/*
 * Posts an unfollow request for one user_idx to the unfollow endpoint and returns the JSON reply
 * as a string. It is the counterpart of the follow request but has no alternate-header option, so
 * the inherited headers are always used.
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

public class HttpApiSetUnFollow extends HttpApiRequest<String> {
	private String mUserId;

    public HttpApiSetUnFollow(Context context, String user_idx) {
        super(context);
		mUserId = user_idx;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        // The only form field is the user to unfollow, taken unchanged from the constructor.
        body.put("user_idx", mUserId);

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
        return "https://api.app.example/user/unfollow.json";
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse httpResponse) throws Exception {
        // The reply must be a JSON object or the cast throws; the success value is that object as
        // text.
        JSONObject object = (JSONObject) parseJSONRespone(httpResponse);
        return Response.success(object.toString());
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
