/*
 * Sends an invite from one user to another. Both user indexes go into the URL path, and the
 * message goes into the form body as payload. The JSON reply is returned as a string.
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

public class HttpApiSetInvite extends HttpApiRequest<String> {
	private String mSendUserIdx;
	private String mReceiverUserIdx;
	private String mPayload;

    public HttpApiSetInvite(Context context, String send_user_idx, String receiver_user_idx, String msg) {
        super(context);
        mSendUserIdx = send_user_idx;
        mReceiverUserIdx = receiver_user_idx;
        mPayload = msg;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        // Only the message travels in the body; the sender and receiver indexes appear solely in
        // getUrl.
        body.put("payload", mPayload);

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
        return "https://api.app.example/user/" + mSendUserIdx + "/invite/" + mReceiverUserIdx;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse httpResponse) throws Exception {
        // The cast requires a JSON object reply; the returned string is that whole object.
        JSONObject object = (JSONObject) parseJSONRespone(httpResponse);
        return Response.success(object.toString());
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
