/*
 * Changes a record's check status by POSTing its idx and the new check_status as form fields to an
 * admin endpoint, returning the raw reply body as text without JSON parsing.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

public class UpdateCheckStatusRequest extends JsonRequest<String> {
    private String idx;
    private String checkStatus;

    //##########################################################################
    // constructor

    public UpdateCheckStatusRequest(Context context, String idx, String check_status) {
        super(context);
        this.idx = idx;
        this.checkStatus = check_status;
    }


    @Override
    public String getUrl() {
        return "https://api.clipapp.example/_admin/content/update_check_status.json";
    }

    @Override
    public Map<String, String> getParams() {
        // Null query parameters; both values are sent only in the form body.
        return null;
    }
    @Override
    public HttpContent getContent() throws Exception {
        Map <String,String> params = new HashMap<>();
        params.put("idx", idx);
        params.put("check_status", checkStatus);
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }



    @Override
    public ApiResponse<String> parseResponse(final Context context, HttpResponse response) throws Exception {
        // The body is read whole as a string, so a non-JSON reply is passed through unchanged.
        return ApiResponse.success(response.parseAsString());
    }


}
