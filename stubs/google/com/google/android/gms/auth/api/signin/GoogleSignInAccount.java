/*
 * Stand-in for a Google account signed in (a sign-in service that can't be had here): it carries
 * the token that the app hands to its server.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
