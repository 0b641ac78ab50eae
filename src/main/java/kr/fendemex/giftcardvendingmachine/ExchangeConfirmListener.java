package kr.fendemex.giftcardvendingmachine;

import android.content.DialogInterface;
import android.widget.Toast;

final class ExchangeConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExchangeConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // An exchange needs at least statusCode points, and a balance exactly equal to it is
        // enough.
        if (this.activity.cash >= this.activity.statusCode) {
            new RequestCashTask(this.activity).execute();
        } else {
            Toast.makeText(this.activity, R.string.lack_cash, Toast.LENGTH_SHORT).show();
        }
    }
}
