/*
 * Checked exception that carries only an optional message.
 */
package com.britevia.amazer.network;

public class HttpError extends Exception {
    public HttpError() {
        super();
    }
    public HttpError(String message) {
        super(message);
    }
}
