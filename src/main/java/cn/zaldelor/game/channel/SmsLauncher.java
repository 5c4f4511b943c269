/*
 * Works like DefaultSmsLauncher but forwards the caller's pay index. startBilling posts one for
 * each matching CT entry. SmsResultReceiver later passes that index to handlePayResult, so 0
 * unlocks the game, 1 calls activateSelected, and any other value does nothing.
 */
package cn.zaldelor.game.channel;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

final class SmsLauncher implements Runnable {
    final PayChannel payChannel;
    private final AndroidApplication application;
    private final int payIndex;
    private final String message;
    private final String smsBody;
    private final String phone;

    SmsLauncher(PayChannel payChannel, AndroidApplication application, int index, String message, String smsBody, String phone) {
        this.payChannel = payChannel;
        this.application = application;
        this.payIndex = index;
        this.message = message;
        this.smsBody = smsBody;
        this.phone = phone;
    }

    public final void run() {
        Intent intent = new Intent();
        intent.setClass(this.application, SendSMSActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("payIndex", this.payIndex);
        bundle.putString("msgText", this.message);
        bundle.putString("smsMsg", this.smsBody);
        bundle.putString("phone", this.phone);
        intent.putExtras(bundle);
        this.application.startActivity(intent);
    }
}
