/*
 * Posts a contact message tied to one history index to the luckybox contact endpoint and returns
 * the JSON reply as a string. The constructor stores the index and the message text, and getBody
 * sends both as form fields.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiSetTicketContact extends HttpApiRequest<String> {
	private String mIdx;
	private String mContent;

    public HttpApiSetTicketContact(Context context, String contents_idx, String content) {
        super(context);
        // The constructor parameter is named contents_idx, but getBody sends this value under the
        // key luckybox_history_idx.
        mIdx = contents_idx;
        mContent = content;
    }

    @Override
    public HttpContent getBody() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("luckybox_history_idx", mIdx);
        // The message text is sent as given, and an empty or null message is not filtered out.
        body.put("content", mContent);

        return new UrlEncodedContent(body);
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.app.example/content/luckybox/contact.json";
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse httpResponse) throws Exception {
        // The cast requires a JSON object reply; success carries the whole object as text.
        JSONObject object = (JSONObject) parseJSONRespone(httpResponse);
        return Response.success(object.toString());
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }
}
