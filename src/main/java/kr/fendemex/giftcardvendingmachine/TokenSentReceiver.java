/*
 * Receiver tied to the activity that, on each broadcast, reads the "sentTokenToServer" flag
 * RegistrationIntentService writes to the default shared preferences; the read yields false when
 * no registration has stored the flag yet.
 */
package kr.fendemex.giftcardvendingmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class TokenSentReceiver extends BroadcastReceiver {
    final MainActivity activity;

    TokenSentReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.getBoolean("sentTokenToServer", false);
    }
}
