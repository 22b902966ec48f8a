/*
 * Reports that a push notification was opened by posting its FCM message id as a form body, and
 * returns the whole JSON reply as a string.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Send push notification Receive logging
 */
public class HttpApiPushOpen extends HttpApiRequest<String> {
    /**
     * Message id posted under fcm_msg_id; it is stored as given, with no null check.
     */
    private String mFcmMsgId;

    public HttpApiPushOpen(Context c, String msgId) {
        super(c);
        mFcmMsgId = msgId;
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/log/push_open.json";
    }

    @Override
    public String getMethod() { return "POST"; }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("fcm_msg_id",mFcmMsgId);

        return new UrlEncodedContent(map);
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject root = (JSONObject)super.parseJSONRespone(response);

        // The reply is not inspected here; the caller receives the serialized root object, so any
        // server status lives inside that text.
        return Response.success(root.toString());
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
