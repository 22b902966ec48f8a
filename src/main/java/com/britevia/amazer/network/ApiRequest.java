/*
 * Base class for one API call. Subclasses supply the URL, method, body and parsing, and query
 * params and extra headers default to null, meaning none. Listeners are set fluently, and
 * execute(context) hands the request to the shared ApiClient2. Three hooks run at different points
 * inside the task: preRequestHook before the HTTP request is built, successCallback in
 * doInBackground right after parsing, and the success or error listener from onPostExecute with
 * the final response. Both earlier hooks can throw HttpError to turn the outcome into an error.
 */
package com.britevia.amazer.network;

import android.content.Context;

import com.britevia.amazer.network.ApiResponse.ErrorListener;
import com.britevia.amazer.network.ApiResponse.PreRequestHook;
import com.britevia.amazer.network.ApiResponse.SuccessCallback;
import com.britevia.amazer.network.ApiResponse.SuccessListener;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class ApiRequest<T> {
    protected SuccessListener<T> successListener;
    protected SuccessCallback<T> successCallback;
    protected ErrorListener errorListener;
    protected PreRequestHook preRequestHook;
    /**
     * Checked by ApiClient2 before delivery; when true, no listener is called.
     */
    protected boolean canceled;

    public ApiRequest(Context context) {
        if (context != null)
            context = context.getApplicationContext();

        new WeakReference<Context>(context);
    }

    public abstract String getUrl();

    public abstract String getMethod();

    /**
     * Each entry is added to the URL as a query parameter.
     */
    public Map<String, String> getParams() {
        return null;
    }

    /**
     * Applied after the fixed headers, so an entry here replaces a same-named fixed header.
     */
    public Map<String, String> getHeaders() {
        return null;
    }

    public abstract HttpContent getContent() throws Exception;

    /**
     * Any exception thrown here ends up as an error response with an empty message.
     */
    public abstract ApiResponse<T> parseResponse(Context context, HttpResponse response) throws Exception;

    /**
     * Exactly one listener is chosen by isSuccess; an unset listener means the result is dropped.
     */
    protected void deliverResponse(ApiResponse<T> response) {
        if (response.isSuccess()) {
            if (successListener != null)
                successListener.onSuccess(this, response.getData());
        } else {
            if (errorListener != null)
                errorListener.onError(this, response.getError());
        }
    }

    /**
     * Runs only for a non-null successful response; throwing HttpError here makes the listeners
     * see an error instead.
     */
    protected void invokeSuccessCallback(ApiResponse<T> response) throws HttpError {
        if (response != null && response.isSuccess()) {
            if (successCallback != null)
                successCallback.onSuccess(this, response.getData());
        }
    }

    protected void runPreRequestHook() throws HttpError {
        if (preRequestHook != null) {
            preRequestHook.onPreRequest(this);
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Uses the shared client, creating it with this context if it does not exist yet.
     */
    public void execute(Context context) {
        ApiClient2.getInstance(context).execute(this);
    }

    public ApiRequest<T> setErrorListener(ErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public ApiRequest<T> setSuccessListener(SuccessListener<T> listener) {
        successListener = listener;
        return this;
    }
}
