/*
 * Button listener for the cash-request success dialog; it keeps a reference to its task and does
 * nothing on click, so the button only closes the dialog.
 */
package kr.fendemex.giftcardvendingmachine;

import android.content.DialogInterface;

final class CashSuccessDismissListener implements DialogInterface.OnClickListener {
    final RequestCashTask task;

    CashSuccessDismissListener(RequestCashTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
