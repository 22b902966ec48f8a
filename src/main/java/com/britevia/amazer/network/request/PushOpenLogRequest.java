/*
 * Records that a push notification was opened by POSTing its message id as the single form field
 * fcm_msg_id, and returns the reply's JSON object as a string. The id is fixed at construction.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushOpenLogRequest extends JsonRequest<String> {
    private String fcmMsgId;

    //##########################################################################
    // constructor
    public PushOpenLogRequest(Context context, String fcmMsgId) {
        super(context);
        this.fcmMsgId = fcmMsgId;
    }

    @Override
    public String getUrl() {
        return "https://api.clipapp.example/log/push_open.json";
    }

    @Override
    public Map<String, String> getParams() {
        // Null query parameters; the id goes only in the form body.
        return null;
    }
    @Override
    public HttpContent getContent() throws Exception {
        Map <String,String> params = new HashMap<>();
        params.put("fcm_msg_id", fcmMsgId);
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }



    @Override
    public ApiResponse<String> parseResponse(final Context context, HttpResponse response) throws Exception {
        // The cast requires a top-level JSON object; the full object is handed back as text.
        JSONObject jsonObject = (JSONObject)parseJson(response);
        return ApiResponse.success(jsonObject.toString());
    }


}
