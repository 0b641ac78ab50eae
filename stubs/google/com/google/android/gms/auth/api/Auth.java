/*
 * Stand-in for Google sign-in's entry point (a sign-in service that can't be had here): it holds
 * the sign-in API that the app calls.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
