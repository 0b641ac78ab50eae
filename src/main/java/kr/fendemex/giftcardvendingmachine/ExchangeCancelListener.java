/*
 * Negative-button listener for the exchange confirmation dialog; its click does nothing beyond the
 * dialog closing, so no request is sent.
 */
package kr.fendemex.giftcardvendingmachine;

import android.content.DialogInterface;

final class ExchangeCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExchangeCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
