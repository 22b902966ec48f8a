/*
 * Base for these requests: it makes POST the default method and provides parseJson. parseJson
 * reads the response body as text, URL-decodes it when it can, and parses it into a JSONObject
 * that subclasses cast and read.
 */
package com.britevia.amazer.network.request;

import android.content.Context;

import java.net.URLDecoder;

import org.json.JSONObject;

import com.britevia.amazer.network.ApiRequest;
import com.google.api.client.http.HttpResponse;

public abstract class JsonRequest<T> extends ApiRequest<T> {

    public JsonRequest(Context context) {
        super(context);
    }

    protected Object parseJson(HttpResponse response) throws Exception {
        String data = response.parseAsString();

        try {
            // URLDecoder turns escapes such as "%7B" into "{" and also turns every '+' into a
            // space. If decoding throws, for example on a malformed '%' escape, the raw text is
            // kept.
            data = URLDecoder.decode(data, "utf-8");
        } catch (Exception e) {}

        // Throws JSONException when the text is not a JSON object, which fails the whole parse for
        // the calling request.
        JSONObject json = new JSONObject(data);
        json.optString("result");

        return json;
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
