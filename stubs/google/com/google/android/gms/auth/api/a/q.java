/*
 * Stand-in for Google sign-in (a sign-in service that can't be had here), under the name the app
 * calls. a(client) makes the sign-in Intent that an account picker answers; a(result) reads the
 * signed-in account's token from the picker's answer, under AccountManager.KEY_AUTHTOKEN.
 */
package com.google.android.gms.auth.api.a;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class q {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static Intent a(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public static String a(Intent result) {
        return result == null ? null : result.getStringExtra(AccountManager.KEY_AUTHTOKEN);
    }
}
