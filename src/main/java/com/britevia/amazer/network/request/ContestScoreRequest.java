/*
 * Submits a score for a piece of content by POSTing user id, content index, an optional battle
 * index, coin and score as a URL-encoded form body, returning the whole JSON reply as a string.
 * The two constructors differ only in myId: when it is set, getHeaders sends a myid header in
 * place of the inherited headers.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContestScoreRequest extends JsonRequest<String> {
    private String userId;
    private String contentIdx;
    private String battleIdx;
    private int coin;
    private int score;
    private String myId;

    //##########################################################################
    // constructor
    public ContestScoreRequest(Context context, String user_id, String battle_idx, String content_idx, int coin, int score) {
        super(context);
        this.userId = user_id;
        this.battleIdx = battle_idx;
        this.contentIdx = content_idx;
        this.coin = coin;
        this.score = score;
    }

    /**
     * This form also takes myId; the six-argument form leaves it null, so the inherited headers
     * are used.
     */
    public ContestScoreRequest(Context context, String user_id, String battle_idx, String content_idx, int coin, int score, String myId) {
        super(context);
        this.userId = user_id;
        this.battleIdx = battle_idx;
        this.contentIdx = content_idx;
        this.coin = coin;
        this.score = score;
        this.myId = myId;
    }

    @Override
    public String getUrl() {
        return "https://api.clipapp.example/contest/amaze.json";
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }
    @Override
    public HttpContent getContent() throws Exception {
        Map <String,String> params = new HashMap<>();
        params.put("user_id", userId);
        // battle_idx is omitted when null or empty instead of being sent blank.
        if (!TextUtils.isEmpty(battleIdx)) {
            params.put("battle_idx", battleIdx);
        }
        params.put("content_idx", contentIdx);
        // The ints are sent as decimal text, for example coin 0 and score 85 become "0" and "85".
        params.put("coin", coin + "");
        params.put("score", score + "");
        return new UrlEncodedContent(params);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getHeaders() {
        // Without myId the inherited headers apply; with it only the myid header is sent.
        if (TextUtils.isEmpty(myId)) {
            return super.getHeaders();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("myid", myId);
        return headers;
    }

    @Override
    public ApiResponse<String> parseResponse(final Context context, HttpResponse response) throws Exception {
        JSONObject jsonObject = (JSONObject)parseJson(response);

        String score = jsonObject.optString("score");

        // The reply must be a top-level JSON object; it is returned whole as text.
        return ApiResponse.success(jsonObject.toString());
    }
}
