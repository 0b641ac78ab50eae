package kr.fendemex.giftcardvendingmachine;

import android.content.DialogInterface;
import android.widget.Toast;

final class ExchangeConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExchangeConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // An exchange needs at least requirePoint points, and a balance exactly equal to it is
        // enough.
        if (this.activity.cash >= this.activity.requirePoint) {
            new RequestCashTask(this.activity).execute();
        } else {
            Toast.makeText(this.activity, R.string.lack_cash, Toast.LENGTH_SHORT).show();
        }
    }
}
