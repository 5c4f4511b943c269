/*
 * Handles a tap on the SMS screen's confirm button by asking once more in a dialog. Only the
 * dialog's positive button sends the message, through SendSmsConfirmListener; the negative button
 * leaves the screen unchanged.
 */
package cn.zaldelor.game.channel;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    final SendSMSActivity activity;
    private final String phone;
    private final String smsBody;

    ConfirmClickListener(SendSMSActivity activity, String phone, String smsMsg) {
        this.activity = activity;

        this.phone = phone;
        this.smsBody = smsMsg;
    }

    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("购买确认");

        builder.setMessage("确认要购买吗？");

        builder.setPositiveButton("确定", new SendSmsConfirmListener(this, phone, smsBody));

        builder.setNegativeButton("取消", new SendSmsCancelListener(this));

        builder.show();
    }
}
