/*
 * Negative button of the confirmation dialog. It does nothing, so the dialog closes and the SMS
 * screen stays as it was.
 */
package cn.zaldelor.game.channel;

import android.content.DialogInterface;

final class SendSmsCancelListener implements android.content.DialogInterface.OnClickListener {
    final ConfirmClickListener owner;

    SendSmsCancelListener(ConfirmClickListener owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
