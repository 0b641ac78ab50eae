/*
 * Shows a yes/no dialog for an exchange. Yes goes to ExchangeConfirmListener, which checks the
 * local balance and may start RequestCashTask; no goes to ExchangeCancelListener, which only
 * closes the dialog.
 */
package kr.fendemex.giftcardvendingmachine;

import android.app.AlertDialog;
import android.view.View;

/**
 * Asks the user to confirm an exchange costing requirePoint points, shown with grouping separators,
 * e.g. 5000 as "5,000".
 */
final class ExchangeClickListener implements View.OnClickListener {
    final MainActivity activity;

    ExchangeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // String.format without a locale uses the default locale's grouping separator.
        alertDialogBuilder.setMessage(activity.getString(R.string.confirm_exchange, String.format("%,d", activity.requirePoint)));
        alertDialogBuilder.setPositiveButton(R.string.yes, new ExchangeConfirmListener(activity));
        alertDialogBuilder.setNegativeButton(R.string.no, new ExchangeCancelListener(activity));
        alertDialogBuilder.show();
    }
}
