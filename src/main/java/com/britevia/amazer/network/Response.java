/*
 * Holds either parsed data or an HttpError, built through the two factory methods, plus the
 * listener interfaces through which Request delivers each case.
 */
package com.britevia.amazer.network;

/**
 * Result of a Request run by HttpClient: the parsed data, or the HttpError that ended it.
 */
public class Response<T> {
    private T data;
    private HttpError error;

    public static <T> Response<T> success(T data) {
        Response<T> response = new Response<T>();
        response.data = data;
        return response;
    }

    public static <T> Response<T> error(HttpError error) {
        Response<T> response = new Response<T>();
        response.error = error;
        return response;
    }

    public T getData() {
        return data;
    }

    public HttpError getError() {
        return error;
    }

    /**
     * success(null) still counts as a success; only a non-null error marks a failure.
     */
    public boolean isSuccess() {
        return error == null;
    }

    public interface OnHttpResponseListener<T> {
        void onHttpResponse(Request<?> request, T result);
    }

    public interface OnHttpResponseErrorListener {
        void onHttpResponseError(Request<?> request, HttpError error);
    }
}
