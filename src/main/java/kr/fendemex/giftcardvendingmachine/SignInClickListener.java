/*
 * Starts the sign-in flow on click: it gets the sign-in intent from the activity's googleApiClient
 * and launches it for a result, which comes back to the activity's onActivityResult with request
 * code 0.
 */
package kr.fendemex.giftcardvendingmachine;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.Auth;

final class SignInClickListener implements View.OnClickListener {
    final MainActivity activity;

    SignInClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(this.activity.googleApiClient);
        this.activity.startActivityForResult(intent, 0);
    }
}
