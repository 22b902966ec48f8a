// Stands in for com.facebook.AccessToken (facebook-core).
package com.facebook;

public final class AccessToken {
    private final String token;

    /**
     * Accepts a null or empty token, which facebook-core rejects.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
