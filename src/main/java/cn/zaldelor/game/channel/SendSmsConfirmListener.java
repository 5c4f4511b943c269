/*
 * Positive button of the confirmation dialog. It disables confirm, then sends smsBody to phone
 * with SmsManager. The sent-status PendingIntent broadcasts an intent whose action is the phone
 * number, restricted to this package and carrying the activity's resultToken, which
 * SmsResultReceiver checks.
 */
package cn.zaldelor.game.channel;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

final class SendSmsConfirmListener implements android.content.DialogInterface.OnClickListener {
    final ConfirmClickListener owner;
    private final String phone;
    private final String smsBody;

    SendSmsConfirmListener(ConfirmClickListener owner, String phone, String smsBody) {
        this.owner = owner;
        this.phone = phone;
        this.smsBody = smsBody;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.owner.activity.canConfirm = false;
        this.owner.activity.confirmButton.setEnabled(false);

        Intent it = new Intent(phone);
        it.setPackage(this.owner.activity.getPackageName());
        it.putExtra("resultToken", this.owner.activity.resultToken);
        // With request code 0 and FLAG_UPDATE_CURRENT, a repeat send to the same number replaces
        // the extras of the existing PendingIntent, so the current token stays attached.
        PendingIntent pi = PendingIntent.getBroadcast(this.owner.activity, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

        SmsManager manager = SmsManager.getDefault();
        manager.sendTextMessage(phone, null, smsBody, pi, null);

        Toast.makeText(this.owner.activity, "正在发送短信，请稍候……", Toast.LENGTH_SHORT).show();
    }
}
