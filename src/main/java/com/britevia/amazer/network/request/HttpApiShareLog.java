/*
 * Logs a share event by posting three strings to the share log endpoint as form data and returns
 * the JSON reply as a string. The constructor stores the values, and getBody copies them into the
 * form under the same names.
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

public class HttpApiShareLog extends HttpApiRequest<String> {
	private String mSns;
	private String mUser1;
	private String mUser2;

    public HttpApiShareLog(Context context, String sns, String user1, String user2) {
        super(context);
        mSns = sns;
        mUser1 = user1;
        mUser2 = user2;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        // All three values are sent under keys matching their constructor parameter names, with no
        // null or empty checks.
        body.put("sns", mSns);
        body.put("user1", mUser1);
        body.put("user2", mUser2);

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
        return "https://api.app.example/log/share.json";
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse httpResponse) throws Exception {
        // The cast requires a JSON object reply; success carries the whole object serialized back
        // to text.
        JSONObject object = (JSONObject) parseJSONRespone(httpResponse);
        return Response.success(object.toString());
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
