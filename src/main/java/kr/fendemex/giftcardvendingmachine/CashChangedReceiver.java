/*
 * Refreshes the activity's points when a cash-changed broadcast arrives: intents with any other
 * action are ignored, and matching ones call activity.loadPoints.
 */
package kr.fendemex.giftcardvendingmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CashChangedReceiver extends BroadcastReceiver {
    final MainActivity activity;

    CashChangedReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals(MainActivity.ACTION_CASH_CHANGED)) return;
        this.activity.loadPoints();
    }
}
