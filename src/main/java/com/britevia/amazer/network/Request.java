/*
 * Base of one HTTP call: subclasses supply the URL, method, parameters and body, and a parser that
 * turns the reply into a Response. The hooks that run before and after a response may throw
 * HttpError, and fireOnResponse passes a Response either to the success listener with its data or
 * to the error listener with its HttpError.
 */
package com.britevia.amazer.network;

import android.content.Context;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.util.Map;

/**
 * One call of the HttpClient: what to send, how to parse the reply, and who hears the result.
 */
public abstract class Request<T> {
    protected Response.OnHttpResponseListener<T> responseListener;
    protected Response.OnHttpResponseErrorListener errorListener;
    protected boolean cancelled;

    public abstract String getUrl();

    public abstract String getMethod();

    public abstract Map<String, String> getParameters();

    public abstract HttpContent getBody() throws Exception;

    public Map<String, String> getHeaderParams() {
        return null;
    }

    public abstract Response<T> parseResponse(Context context, HttpResponse response) throws Exception;

    protected void fireOnResponseBefore() throws HttpError {
    }

    protected void fireOnResponseAfter(Response<?> response) throws HttpError {
    }

    @SuppressWarnings("unchecked")
    protected void fireOnResponse(Response<?> response) {
        // Success means only that no error is set, so a successful reply with null data still
        // reaches the response listener; when the matching listener is null the result is dropped.
        if (response.isSuccess()) {
            if (responseListener != null)
                responseListener.onHttpResponse(this, ((Response<T>) response).getData());
        } else if (errorListener != null) {
            errorListener.onHttpResponseError(this, response.getError());
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
