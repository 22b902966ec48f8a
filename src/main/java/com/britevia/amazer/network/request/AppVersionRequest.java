/*
 * Asks the server for version information by POSTing a single fixed form field, os=android, and
 * returns the reply's JSON object as a string. It holds no state beyond the Context passed to its
 * parent.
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

public class AppVersionRequest extends JsonRequest<String> {

    //##########################################################################
    // constructor

    public AppVersionRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return "https://api.clipapp.example/user/version.json";
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }
    @Override
    public HttpContent getContent() throws Exception {
        Map <String,String> params = new HashMap<>();
        // The platform value is constant, so every instance sends the same body.
        params.put("os", "android");
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }



    @Override
    public ApiResponse<String> parseResponse(final Context context, HttpResponse response) throws Exception {
        // The reply must be a top-level JSON object; it is returned whole as text.
        JSONObject jsonObject = (JSONObject)parseJson(response);
        return ApiResponse.success(jsonObject.toString());
    }


}
