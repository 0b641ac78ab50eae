/*
 * Button listener for the cash-request error dialog; it holds the task that built the dialog and
 * does nothing on click, so pressing the button just closes the dialog.
 */
package kr.fendemex.giftcardvendingmachine;

import android.content.DialogInterface;

final class CashErrorDismissListener implements DialogInterface.OnClickListener {
    final RequestCashTask task;

    CashErrorDismissListener(RequestCashTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
