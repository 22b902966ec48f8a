package com.britevia.amazer.network.request;

import android.content.Context;

import com.britevia.amazer.network.HttpClient;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.Request;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONTokener;

/**
 * Base of the HttpApi* requests sent through HttpClient. A reply is parsed on the worker thread,
 * handed to saveResponseData there, then to the listeners on the main thread.
 */
public abstract class HttpApiRequest<T> extends Request<T> {

    public HttpApiRequest(Context context) {
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Map<String, String> getParameters() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void fireOnResponseAfter(Response<?> response) throws HttpError {
        if (response != null && response.isSuccess())
            saveResponseData((Response<T>) response);
    }

    protected void saveResponseData(Response<T> response) {
    }

    /**
     * The body is URL-decoded first (the raw text is kept if decoding fails), then read as a JSON
     * object or array.
     */
    protected Object parseJSONRespone(HttpResponse response) throws Exception {
        String data = response.parseAsString();
        try {
            data = URLDecoder.decode(data, "utf-8");
        } catch (Exception e) {}
        return new JSONTokener(data).nextValue();
    }

    protected Object parseJSONResponeNoDecode(HttpResponse response) throws Exception {
        return new JSONTokener(response.parseAsString()).nextValue();
    }

    public HttpApiRequest<T> setOnHttpResponseListener(Response.OnHttpResponseListener<T> listener) {
        responseListener = listener;
        return this;
    }

    public HttpApiRequest<T> setOnHttpResponseErrorListener(Response.OnHttpResponseErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public void send(Context context) {
        HttpClient.getInstance(context).send(this);
    }
}
