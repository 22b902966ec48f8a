/*
 * Posts an id to the mypage/checkid endpoint and returns the reply's JSON object as text for the
 * caller to interpret.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiCheckId extends HttpApiRequest<String> {
    private String mId;

    public HttpApiCheckId(final Context context, String id) {
        super(context);
        mId=id;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params=new HashMap<>();
        // A null or empty id sends an empty form body rather than an id field with no value.
        if(!TextUtils.isEmpty(mId)) {
            params.put("id", mId);
        }
        return new UrlEncodedContent(params);
    }
    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // The root of the reply must be a JSON object, or the cast throws.
        JSONObject jo = (JSONObject) parseJSONRespone(response);
        String strJo=jo.toString();
        return Response.success(strJo);

    }

    @Override
    protected void saveResponseData(Response<String> responsePacket) {
        super.saveResponseData(responsePacket);
    }

    @Override
    public String getMethod() {
        return "POST";
    }
    @Override
    public String getUrl() {
        return "https://api.backend.example/mypage/checkid.json";
    }
}
