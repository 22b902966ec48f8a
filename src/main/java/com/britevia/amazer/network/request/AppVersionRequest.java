package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.f_2;
import com.google.api.client.http.p_2;
import com.google.api.client.http.w_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server for version info for the android platform. The only body field is os.
 */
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
    public f_2 getContent() throws Exception {
        Map <String,String> params = new HashMap<>();
        params.put("os", "android");
        return new w_2(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }



    /**
     * Returns the whole response JSON as a string.
     */
    @Override
    public ApiResponse<String> parseResponse(final Context context, p_2 response) throws Exception {
        JSONObject jsonObject = (JSONObject)parseJson(response);
        return ApiResponse.success(jsonObject.toString());
    }


}
