/*
 * Follows several users in one call. The id list is first wrapped as a JSON object
 * {"users":[...]}, then converted back into a plain Map by the static helpers and sent as a form
 * body. The helpers recurse: toMap checks for JSONObject.NULL and calls jsonObjectToMap, while
 * jsonObjectToMap and toList call each other to turn nested objects into HashMaps and nested
 * arrays into ArrayLists. The reply is returned whole as a JSON string.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.britevia.amazer.network.ApiResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

public class RecommendFollowRequest extends JsonRequest<String> {

    private ArrayList<String> users;

    public RecommendFollowRequest(Context context, ArrayList<String> users) {
        super(context);
        this.users = users;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl() {
        return "https://api.videoapp.example/user/recommend/follow_multiple.json";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parmas = null;

        return parmas;
    }

    @Override
    public ApiResponse<String> parseResponse(Context context, HttpResponse response) throws Exception {
        JSONObject json = (JSONObject) parseJson(response);

        return ApiResponse.success(json.toString());
    }

    @Override
    public HttpContent getContent() throws Exception {
        JSONObject jsonParam = new JSONObject();
        JSONArray userList = new JSONArray();

        // Copies ids in list order; an empty list still sends an empty "users" array.
        for(int i=0;i< users.size();i++){
            userList.put(users.get(i));
        }

        jsonParam.put("users" , userList);
        Map<String, Object> params;


        // After conversion the "users" value is a java.util.List of strings rather than a
        // JSONArray, so the form encoder sees a collection and not one JSON text.
        params = toMap(jsonParam);
        return new UrlEncodedContent(params);
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        // Only the JSONObject.NULL sentinel skips conversion, and it yields an empty map.
        if (object != JSONObject.NULL) {
            map = jsonObjectToMap(object);
        }

        return map;
    }

    /**
     * Converts each element and recurses into nested containers. For example, [1,[2],{"a":3}]
     * becomes [1, [2], {a=3}], and element order is preserved.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Keys are copied into a HashMap, so their order is not kept. Values other than arrays and
     * objects, including JSONObject.NULL, pass through unchanged.
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The key comes from keys(), so get finds it and does not throw for a missing name.
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }
}
