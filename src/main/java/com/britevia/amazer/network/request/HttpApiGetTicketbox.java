/*
 * Fetches one ticket-box result with a GET request that has a fixed query parameter and no body.
 * parseResponse maps the JSON "result" object onto a single TicketInfo and wraps it as a
 * successful Response.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.data.TicketInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpApiGetTicketbox extends HttpApiRequest<TicketInfo> {
	
	public HttpApiGetTicketbox(Context context) {
		super(context);
	}

	@Override
	public String getUrl() {
		return "https://api.service.example/content/luckybox/ticket/open.json";
	}
	
	@Override
	public Map<String, String> getParameters() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends one fixed parameter whose value is always "1"; no caller input reaches the
		// request.
		params.put("asd", "1");
		
		return params;
	}
	
	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public HttpContent getBody() throws Exception {
		Map<String, Object> body = new HashMap<String, Object>();
		
		// Returns null, so the GET request carries no content.
		return null;
	}

    @Override
    public Response<TicketInfo> parseResponse(Context context, HttpResponse response) throws Exception {
    	JSONObject root = (JSONObject)parseJSONRespone(response);
    	
    	// If "result" is absent or not an object, optJSONObject returns null, the reads below
    	// throw NullPointerException, and parseResponse ends with that exception instead of a
    	// Response.
    	JSONObject result = root.optJSONObject("result");
    	
    	TicketInfo item = new TicketInfo();

    	// Missing keys fall back to the org.json defaults: "" for the text fields and 0 for
    	// item_value and remaining_quantity.
    	item.setItem_idx(result.optString("item_idx"));
    	item.setItem_kind(result.optString("item_kind"));
    	item.setItem_name(result.optString("item_name"));
    	item.setItem_value(result.optInt("item_value"));
    	item.setImage_url_1(result.optString("image_url_1"));
    	item.setImage_url_2(result.optString("image_url_2"));
    	item.setRemaining_quantity(result.optLong("remaining_quantity"));
    	item.setLuckybox_history_idx(result.optString("luckybox_history_idx"));

        return Response.success(item);
    }
    
    @Override
    protected void saveResponseData(Response<TicketInfo> response) {
    	super.saveResponseData(response);
    }

}
