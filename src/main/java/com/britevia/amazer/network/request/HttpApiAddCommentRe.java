/*
 * Posts a reply comment on a content item to the add_re_comment endpoint as a form-encoded POST,
 * and returns the JSON reply serialized back to text. It follows the same pattern as
 * HttpApiAddComment: the constructor stores its arguments and the overrides supply the body,
 * headers, method and URL to HttpApiRequest.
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

public class HttpApiAddCommentRe extends HttpApiRequest<String> {
    private String mContentIdx;
    private String mUserIdx;
    private String mReceiverIdx;
    private String mMessage;
    private String mSelectUserIdx;

    public HttpApiAddCommentRe(final Context context, String contentIdx, String userIdx, String receiverIdx, String message, String selectUserIdx) {
        super(context);
        mContentIdx=contentIdx;
        mUserIdx=userIdx;
        mReceiverIdx=receiverIdx;
        mMessage=message;
        mSelectUserIdx=selectUserIdx;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params=new HashMap<>();
        params.put("content_idx", mContentIdx);
        // The userIdx argument is sent under the key owner_idx, not user_idx as in the plain
        // comment request.
        params.put("owner_idx", mUserIdx);
        // receiver_idx is added only when it is neither null nor empty, so a reply without a
        // receiver leaves the field out.
        if(!TextUtils.isEmpty(mReceiverIdx))
            params.put("receiver_idx", mReceiverIdx);
        params.put("message", mMessage);
        return new UrlEncodedContent(params);
    }
    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse response) throws Exception {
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
        // An empty mSelectUserIdx keeps the base headers. Otherwise the map contains myid alone,
        // with no headers from the base class.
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
        return "https://api.backend.example/content/add_re_comment.json";
    }
}
