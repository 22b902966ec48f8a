// Stands in for com.google.android.gms.common.GooglePlayServicesRepairableException (play-services-basement).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * The code is dropped; the library returns it through getConnectionStatusCode.
     */
    public GooglePlayServicesRepairableException(int errorCode, String message) {
        super(message);
    }
}
