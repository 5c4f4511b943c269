/*
 * Opens the SMS purchase screen for the CT level gate in canPay. It packs the message, SMS body
 * and phone into the extras that SendSMSActivity reads in onCreate.
 */
package cn.zaldelor.game.channel;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

final class DefaultSmsLauncher implements Runnable {
    private final AndroidApplication application;
    private final String message;
    final PayChannel payChannel;
    private final String smsBody;
    private final String phone;

    DefaultSmsLauncher(PayChannel payChannel, AndroidApplication application, String message, String smsBody, String phone) {
        this.payChannel = payChannel;
        this.application = application;
        this.message = message;
        this.smsBody = smsBody;
        this.phone = phone;
    }

    public final void run() {
        Intent intent = new Intent();
        intent.setClass(this.application, SendSMSActivity.class);
        Bundle bundle = new Bundle();
        // The pay index is fixed at 0. On a successful send, SmsResultReceiver passes this 0 to
        // handlePayResult, which takes its purchased branch.
        bundle.putInt("payIndex", 0);
        bundle.putString("msgText", this.message);
        bundle.putString("smsMsg", this.smsBody);
        bundle.putString("phone", this.phone);
        intent.putExtras(bundle);
        this.application.startActivity(intent);
    }
}
