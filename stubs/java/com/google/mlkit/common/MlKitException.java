// Stands in for com.google.mlkit.common.MlKitException (ML Kit common).
package com.google.mlkit.common;

public class MlKitException extends Exception {
    public static final int UNAVAILABLE = 14;

    public MlKitException(String message, int errorCode) {
        super(message);
    }
}
