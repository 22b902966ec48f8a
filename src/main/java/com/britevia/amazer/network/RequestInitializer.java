package com.britevia.amazer.network;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

/**
 * Sets up every request built by HttpClient's factory, as ApiClient2 does for its own.
 */
class RequestInitializer implements HttpRequestInitializer {

    RequestInitializer(HttpClient client) {
    }

    @Override
    public void initialize(HttpRequest request) {
        request.setThrowExceptionOnExecuteError(true);
    }
}
