/*
 * Stand-in for Google sign-in (a sign-in service that can't be had here). getSignInIntent makes
 * the sign-in Intent that an account picker answers; getSignInResultFromIntent reads the
 * signed-in account's token from the picker's answer, under AccountManager.KEY_AUTHTOKEN.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        return new GoogleSignInResult(token == null ? null : new GoogleSignInAccount(token));
    }
}
