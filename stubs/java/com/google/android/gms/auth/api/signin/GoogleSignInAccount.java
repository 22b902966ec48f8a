// Stands in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth)
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * The public constructor lets a test or run make the account that Auth.setSignInAccount answers with.
 */
public class GoogleSignInAccount {
    private final String id, email, displayName, idToken;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }
}
