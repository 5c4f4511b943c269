/*
 * Sends one text message and reports its outcome exactly once. send() registers this object as a
 * receiver for a random per-send action and schedules itself on the main looper as a 60-second
 * timeout. It then passes a one-shot pending broadcast to SmsManager. The sent broadcast, the
 * timeout and a send exception each go through finish(), which lets only the first of them
 * through. finish() cancels the timeout and unregisters the receiver, and because finished is
 * never reset, a second send on the same instance reports nothing.
 */
package cn.telvebex.sdk.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import java.security.SecureRandom;

/**
 * 短信发送结果：send() 发出一条短信，并在发送结果广播到达或超时后恰好回调一次。
 * 广播只在本应用内、以每次发送各自的 action 接收。
 */
public abstract class SmsSendCallback extends BroadcastReceiver implements Runnable {

    private static final long TIMEOUT = 60000L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Once set, every later outcome is dropped.
     */
    private boolean finished;

    public SmsSendCallback(Context context) {
        this.context = context;
    }

    public abstract void onSendSuccess();

    public abstract void onSendFailure();

    public abstract void onSendTimeout();

    public final void send(String destination, String text) {
        // The random suffix gives each send its own action, so one send's broadcast cannot
        // complete another send's callback.
        String action = "cn.telvebex.sdk.sms.SENT." + Long.toHexString(new SecureRandom().nextLong());
        IntentFilter filter = new IntentFilter(action);
        // Android 13 and later accept an exported flag; NOT_EXPORTED keeps the receiver limited to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        // The timeout is armed before sending, so a send that never reports back still ends after
        // 60 seconds.
        handler.postDelayed(this, TIMEOUT);
        try {
            // setPackage limits the broadcast to this app; newer Android versions require
            // FLAG_IMMUTABLE or FLAG_MUTABLE on pending intents.
            Intent sent = new Intent(action).setPackage(context.getPackageName());
            PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, sent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            SmsManager.getDefault().sendTextMessage(destination, null, text, sentIntent, null);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while sending reports failure directly, unless an outcome has already
            // been reported.
            if (finish()) {
                onSendFailure();
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (finish()) {
            // The result code is the one SmsManager sets on the sent broadcast: RESULT_OK means
            // the message was sent, and any other code counts as failure.
            if (getResultCode() == Activity.RESULT_OK) {
                onSendSuccess();
            } else {
                onSendFailure();
            }
        }
    }

    // timeout
    public final void run() {
        if (finish()) {
            onSendTimeout();
        }
    }

    private boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        // Removing the pending timeout and unregistering the receiver closes both remaining ways
        // to an outcome.
        handler.removeCallbacks(this);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that case is ignored.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
        }
        return true;
    }

}
