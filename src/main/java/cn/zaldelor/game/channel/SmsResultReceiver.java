/*
 * Receives the sent-status broadcast for the billing SMS and ignores any broadcast without the
 * activity's resultToken. RESULT_OK disables cancel, reports payIndex to handlePayResult,
 * unregisters itself and finishes the screen. Any other result code shows a failure toast and
 * restores canConfirm and the confirm button, so the user can retry once the message is scrolled
 * to its end.
 */
package cn.zaldelor.game.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class SmsResultReceiver extends BroadcastReceiver {
    final SendSMSActivity activity;

    SmsResultReceiver(SendSMSActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("resultToken");
        if (this.activity.resultToken == null || !this.activity.resultToken.equals(token)) {
            return;
        }

        switch (getResultCode()) {
            case Activity.RESULT_OK:
                this.activity.cancelButton.setEnabled(false);

                PayChannel.getInstance();
                PayChannel.handlePayResult(this.activity.payIndex);

                Toast.makeText(this.activity, "购买成功，正在返回游戏，请稍候……", Toast.LENGTH_LONG).show();

                this.activity.unregisterReceiver(this.activity.smsReceiver);

                this.activity.finish();

                break;

            default:
                Toast.makeText(this.activity, "发送短信失败，请稍候再试", Toast.LENGTH_SHORT).show();

                this.activity.canConfirm = true;
                this.activity.confirmButton.setEnabled(true);

                break;
        }
    }
}
