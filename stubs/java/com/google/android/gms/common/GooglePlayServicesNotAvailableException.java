// Stands in for com.google.android.gms.common.GooglePlayServicesNotAvailableException (play-services-basement).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * The code survives only in the message, not as a field as in the library.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play Services not available: " + errorCode);
    }
}
