/*
 * Holds the outcome of one request: either parsed data or an HttpError. Success is defined only by
 * error being null, so success(null) is still a success, and error(null) also reports success. The
 * nested interfaces are the hooks ApiRequest calls: listeners for final delivery, and a callback
 * and a pre-request hook that may throw HttpError.
 */
package com.britevia.amazer.network;

public class ApiResponse<T> {
    protected T data;
    protected HttpError error;

    public static <T> ApiResponse<T> error(HttpError error) {
        ApiResponse<T> response = new ApiResponse<T>();
        response.error = error;
        return response;
    }

    public static <T> ApiResponse<T> success(T data) {
        ApiResponse<T> response = new ApiResponse<T>();
        response.data = data;
        return response;
    }

    public HttpError getError() {
        return error;
    }

    public T getData() {
        return data;
    }

    /**
     * Data is not checked; a response with null data and no error counts as success.
     */
    public boolean isSuccess() {
        return error == null;
    }

    public static interface ErrorListener {
        public void onError(ApiRequest<?> request, HttpError error);
    }

    public static interface SuccessListener<T> {
        public void onSuccess(ApiRequest<?> request, T data);
    }

    /**
     * Unlike SuccessListener, this runs before delivery and may throw HttpError to turn the result
     * into an error.
     */
    public static interface SuccessCallback<T> {
        public void onSuccess(ApiRequest<?> request, T data) throws HttpError;
    }

    public static interface PreRequestHook {
        public void onPreRequest(ApiRequest<?> request) throws HttpError;
    }
}
