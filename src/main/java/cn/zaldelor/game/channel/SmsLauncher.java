package cn.zaldelor.game.channel;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Opens SendSMSActivity for the given payIndex. It must run on the Android UI thread, so
 * PayChannel posts it rather than calling it from the game thread.
 */
final class SmsLauncher implements Runnable {
    final PayChannel payChannel;
    private final AndroidApplication application;
    private final int payIndex;
    private final String message;
    private final String smsBody;
    private final String phone;

    SmsLauncher(PayChannel payChannelToHandle, AndroidApplication androidApplication, int index, String messageText, String smsContent, String mobileno) {
        this.payChannel = payChannelToHandle;
        this.application = androidApplication;
        this.payIndex = index;
        this.message = messageText;
        this.smsBody = smsContent;
        this.phone = mobileno;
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
