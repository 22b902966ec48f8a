/*
 * Posts a list of user ids to the follow_multiple endpoint in one request and returns the JSON
 * reply as a string. getBody first builds a JSONObject holding the ids as a JSONArray under
 * "users". It then converts that object into plain Java maps and lists with jsonToMap, toMap and
 * toList, because UrlEncodedContent needs a Map. The three static helpers call each other
 * recursively and keep no state, so other code can use them too.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApiSetFollowMultiple extends HttpApiRequest<String>  {
	private ArrayList<String> mUsers;

    public HttpApiSetFollowMultiple(Context context, ArrayList<String> users) {
        super(context);
		mUsers = users;
    }

    @Override
    public HttpContent getBody() throws Exception {
        JSONObject js = new JSONObject();
        JSONArray js1 = new JSONArray();
        // mUsers must be non-null. An empty list still produces a "users" entry holding an empty
        // array.
        for (String s : mUsers) {
            js1.put(s);
        }
        js.put("users", js1);

        // The conversion turns the JSONArray into a java.util.List, which UrlEncodedContent writes
        // as repeated keys: users ["a", "b"] becomes users=a&users=b in the form body.
        Map<String, Object> body = jsonToMap(js);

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
        return "https://api.app.example/user/recommend/follow_multiple.json";
    }

    @Override
    public Response<String> parseResponse(Context context, HttpResponse httpResponse) throws Exception {
        JSONObject object = (JSONObject) parseJSONRespone(httpResponse);
        return Response.success(object.toString());
    }

    @Override
    protected void saveResponseData(Response<String> response) {
        super.saveResponseData(response);
    }

    /**
     * Compares by reference against the JSONObject.NULL sentinel; if they match, an empty HashMap
     * is returned instead of converting.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    // Recursively converts nested JSON objects and arrays into maps and lists
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        // Keys are copied into a HashMap, so the order of keys in the JSON is not kept. Nested
        // values are converted in place, for example {"u":{"v":[1]}} becomes a map whose u entry
        // is a map holding v mapped to a list containing 1.
        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Mirrors toMap for arrays: elements keep their index order, and nested arrays or objects are
     * converted by the same two methods, so deep nesting recurses one call per level.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
}
