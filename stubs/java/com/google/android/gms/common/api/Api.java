// Stands in for com.google.android.gms.common.api.Api (play-services-base): an API handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api(String name) {
    }
}
