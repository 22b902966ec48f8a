/*
 * Asks the server whether a uid exists. The uid goes out as the "uid" query value of a GET, and
 * the "exist" string from the response's "result" object comes back as is, without being turned
 * into a boolean.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiGetUidExist extends HttpApiRequest<String> {

    /**
     * Starts as "" but the constructor always overwrites it with the caller's value.
     */
    private String mUid = "";

    public HttpApiGetUidExist(Context context, String uid) {
        super(context);
        mUid = uid;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        return null;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/user/uid_exist.json";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", mUid);
        return params;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject result = (JSONObject) parseJSONRespone(response);
        // The "exist" value is returned as raw text, and a missing key gives "".
        JSONObject user = result.optJSONObject("result");
        return Response.success(user.optString("exist"));
    }

    @Override
    protected void saveResponseData(Response<String> responses) {
        super.saveResponseData(responses);
    }
}
