/*
 * Reports views for a batch of content items to the addViewCount endpoint by POST, and returns the
 * reply as JSON text. getBody first builds a JSONObject holding the id array and the add type. It
 * converts that object with the static jsonToMap, toMap and toList helpers into plain Maps and
 * Lists, and passes the result to UrlEncodedContent. The helpers are static and need no request
 * instance.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApiAddContentView extends HttpApiRequest<String> {
    private ArrayList<String> mContentIdxs;
    private String mType;

    public HttpApiAddContentView(final Context context, ArrayList<String> contentIdxs, String type) {
        super(context);
        mContentIdxs=contentIdxs;
        mType=type;
    }

    /**
     * Compares by reference against the JSONObject.NULL sentinel: for it, an empty map is
     * returned; for any other object, the full conversion from toMap.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Recursively turns every nested JSONObject into a Map and every JSONArray into a List; leaf
     * values, including JSONObject.NULL, are kept as they are. For example, {"a":[1,{"b":2}]}
     * becomes a map with a mapped to the list [1, {b=2}].
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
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

    @Override
    public HttpContent getBody() throws Exception {
        JSONObject params=new JSONObject();

        JSONArray array=new JSONArray();
        // mContentIdxs must not be null. An empty list gives an empty array and therefore no
        // content_idxs pairs.
        for(String contentIdx : mContentIdxs){
            array.put(contentIdx);
        }
        params.put("content_idxs", array);
        // JSONObject.put with a null value removes the key, so a null mType leaves add_type out of
        // the body.
        params.put("add_type", mType);
        Map<String, Object> mParams = jsonToMap(params);

        // UrlEncodedContent writes a list value as one pair per element. Ids 12 and 40 with type v
        // therefore encode as content_idxs=12, content_idxs=40 and add_type=v, with key order set
        // by the HashMap.
        return new UrlEncodedContent(mParams);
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
    public String getMethod() {
        return "POST";
    }
    @Override
    public String getUrl() {
        return "https://api.backend.example/content/addViewCount.json";
    }
}
