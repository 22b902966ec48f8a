/*
 * Posts a comment on a content item to the add_comment endpoint as a form-encoded POST, and
 * returns the server's JSON reply as a string. The constructor only stores its arguments. The
 * HttpApiRequest base then takes the body, headers, method and URL from the overrides here and
 * passes the response to parseResponse.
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

public class HttpApiAddComment extends HttpApiRequest<String> {
    private String mContentIdx;
    private String mUserIdx;
    private String mMessage;
    private String mSelectUserIdx;

    public HttpApiAddComment(final Context context, String contentIdx, String userIdx, String message, String selectUserIdx) {
        super(context);
        mContentIdx=contentIdx;
        mUserIdx=userIdx;
        mMessage=message;
        mSelectUserIdx=selectUserIdx;
    }

    @Override
    public HttpContent getBody() throws Exception {
        // Only three form fields go in the body; mSelectUserIdx travels as a header instead.
        // HashMap keeps no order, so the order of the encoded fields is not fixed.
        Map<String, String> params=new HashMap<>();
        params.put("content_idx", mContentIdx);
        params.put("user_idx", mUserIdx);
        params.put("message", mMessage);
        return new UrlEncodedContent(params);
    }
    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
        // The root of the reply must be a JSON object, or the cast throws. The caller receives the
        // object's full serialized text and has to parse it again to read any field.
        JSONObject jo = (JSONObject) parseJSONRespone(response);
        String strJo=jo.toString();
        return Response.success(strJo);

    }

    @Override
    protected void saveResponseData(Response<String> responsePacket) {
        super.saveResponseData(responsePacket);
    }

    @Override
    public Map<String, String> getHeaderParams() {
        // TextUtils.isEmpty is true for both null and "", and then the base headers are used
        // unchanged. When an id is given, the returned map holds only myid and none of the base
        // class's headers.
        if(TextUtils.isEmpty(mSelectUserIdx)) {
            return super.getHeaderParams();
        }else{
            Map<String, String> headerParams=new HashMap<>();
            headerParams.put("myid", mSelectUserIdx);
            return headerParams;
        }
    }

    @Override
    public String getMethod() {
        return "POST";
    }
    @Override
    public String getUrl() {
        return "https://api.backend.example/content/add_comment.json";
    }
}
