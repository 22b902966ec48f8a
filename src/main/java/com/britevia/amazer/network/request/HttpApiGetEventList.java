/*
 * Sends a form-encoded POST to a fixed script on the API host, with two body fields filled from
 * the constructor. Once the reply has been read, it reports success with no ContestInfo attached.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.ContestInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiGetEventList extends HttpApiRequest<ContestInfo> {
    private String mPage = "";
    private String sl_sido = "";
    private String sl_gungu = "";
    /**
     * The script name that getUrl appends to the host; no code here changes it.
     */
    private String mApi_php = "gnu_getBoardList.php";

    public HttpApiGetEventList(Context context, String page, String sl_sido) {
        super(context);
        this.mPage = page;
        this.sl_sido = sl_sido;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", sl_sido);
        params.put("passwd", mPage);
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> params = null; // 파라미터가 필요한 경우 reset
        return params;
    }

    @Override
    protected void saveResponseData(Response<ContestInfo> response) {
        super.saveResponseData(response);
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/" + mApi_php;
    }

    @Override
    public Response<ContestInfo> parseResponse(Context context, HttpResponse response) throws Exception {
        // The parsed object is not read afterwards, but any exception thrown while reading or
        // casting the reply propagates out of parseResponse instead of success being returned.
        JSONObject jo = (JSONObject) parseJSONResponeNoDecode(response);

        return Response.success(null);
    }

}
