/*
 * Stand-in for Google Play services' GoogleApiClient (a sign-in service that can't be had here):
 * it only carries the context that the sign-in Intent is made for.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    final Context context;

    public GoogleApiClient(Context context) {
        this.context = context;
    }
}
