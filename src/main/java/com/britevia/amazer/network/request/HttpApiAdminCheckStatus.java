/*
 * Sends an admin update of a content item's check status as a form POST of idx and check_status to
 * the _admin endpoint. It returns the raw reply body as a string.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

public class HttpApiAdminCheckStatus extends HttpApiRequest<String> {
    private String mIdx;
    private String mCheckStatus;

    public HttpApiAdminCheckStatus(Context context, String idx, String checkStatus) {
        super(context);
        mIdx = idx;
        mCheckStatus=checkStatus;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params=new HashMap<>();
        // Both values are put even when null. The key is idx here, whereas the other content
        // requests use content_idx.
        params.put("idx", mIdx);
        params.put("check_status", mCheckStatus);
        return new UrlEncodedContent(params);
    }
    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // There is no JSON parsing here. The value from response.parseAsString() is passed through.
        String jo = response.parseAsString();
        return Response.success(jo);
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
        return "https://api.backend.example/_admin/content/update_check_status.json";
    }
}
