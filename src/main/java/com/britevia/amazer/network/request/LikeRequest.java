/*
 * Likes or unlikes a content item by POSTing a form with the content index and an optional Y/N
 * flag, and returns the reply JSON as text. When a caller passes myId, the request replaces the
 * outgoing headers with a myid entry. Otherwise the base headers are used unchanged.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

public class LikeRequest extends JsonRequest<String> {

    private String contentIdx;
    /**
     * Both constructors set this to true, and push_yn=N is added to the form only when it is
     * false.
     */
    private boolean pushEnabled;
    private String likeYn;
    private String myId;

    /***
     * 좋아요를 누를 수 있는 Like 객체를 생성한다.
     * @param ctx
     * @param contentIdx 컨텐츠 인덱스
     * @param likeYn Y 좋아요, N 좋아요 해제
     */
    public LikeRequest(Context ctx, String contentIdx, String likeYn) {
        super(ctx);
        this.contentIdx = contentIdx;
        this.likeYn = likeYn;
        this.pushEnabled = true;
    }

    public LikeRequest(Context ctx, String contentIdx, String likeYn, String myId) {
        super(ctx);
        this.contentIdx = contentIdx;
        this.likeYn = likeYn;
        this.myId = myId;
        this.pushEnabled = true;
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public HttpContent getContent() throws Exception {
        Map<String, String> param = new HashMap<>();
        param.put("content_idx", contentIdx);
        // An empty or null likeYn leaves like_yn out of the form entirely, so only content_idx is
        // sent.
        if (!TextUtils.isEmpty(likeYn)) {
            param.put("like_yn", likeYn);
        }
        if (!pushEnabled) {
            param.put("push_yn", "N");
        }
        return new UrlEncodedContent(param);
    }

    @Override
    public Map<String, String> getHeaders() {

        if(TextUtils.isEmpty(myId)){
            return  super.getHeaders();
        }
        // A new map is built, so when myId is set the headers from super are replaced rather than
        // extended, and the request carries only myid.
        Map<String, String> headers = new HashMap<>();
        headers.put("myid", myId);
        return headers;
    }

    @Override
    public ApiResponse<String> parseResponse(Context ctx, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);
        return ApiResponse.success(json.toString());
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.battleapp.example/content/like_action.json";
    }
}
