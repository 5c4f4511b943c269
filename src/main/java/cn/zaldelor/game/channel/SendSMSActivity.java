/*
 * Shows a purchase message with confirm and cancel buttons, and sends the billing SMS when the
 * user agrees. The launching intent supplies payIndex, msgText, smsMsg and phone. Layout and touch
 * listeners decide when confirm is enabled. ConfirmClickListener and SendSmsConfirmListener send
 * the message, and SmsResultReceiver either finishes the screen or re-enables confirm. The
 * receiver registered in onCreate is unregistered by the cancel path and the success path before
 * they finish.
 */
package cn.zaldelor.game.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SendSMSActivity extends Activity {
    private LinearLayout rootLayout, buttonLayout;
    ScrollView messageScroll;
    /**
     * Set false while an SMS is in flight, so that scrolling cannot re-enable confirm mid-send;
     * the failure branch of SmsResultReceiver sets it back to true.
     */
    boolean canConfirm;
    TextView messageView;
    Button confirmButton;
    Button cancelButton;
    int payIndex;
    BroadcastReceiver smsReceiver;
    String resultToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        canConfirm = true;
        // 130 random bits written in base 32. The token rides on the sent PendingIntent, and
        // SmsResultReceiver ignores broadcasts whose token differs.
        resultToken = new BigInteger(130, new SecureRandom()).toString(32);

        Bundle bundle = this.getIntent().getExtras();

        // getExtras is not null-checked, so the screen needs the bundle built by SmsLauncher or
        // DefaultSmsLauncher.
        payIndex = bundle.getInt("payIndex");
        String msg = bundle.getString("msgText");
        String smsMsg = bundle.getString("smsMsg");
        String phone = bundle.getString("phone");

        // 垂直线性布局
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(paramsLinear);
        rootLayout.setGravity(Gravity.CENTER);

        // 消息块
        messageScroll = new ScrollView(this);
        LinearLayout.LayoutParams paramsMessage = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsMessage.bottomMargin = 80;
        messageScroll.setLayoutParams(paramsMessage);
        messageView = new TextView(this);
        messageView.setText(msg);
        messageScroll.setOnTouchListener(new ScrollTouchListener(this));
        messageScroll.addView(messageView);

        // 按钮块
        buttonLayout = new LinearLayout(this);
        buttonLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // This -80 cancels the 80 bottom margin on the scroll view, so the button row sits in the
        // space that margin reserved below the message.
        paramsButton.topMargin = -80;
        buttonLayout.setLayoutParams(paramsButton);

        // 确定按钮
        confirmButton = new Button(this);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new ConfirmClickListener(this, phone, smsMsg));
        // 添加确定按钮
        buttonLayout.addView(confirmButton);

        // 取消按钮
        cancelButton = new Button(this);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new ReturnToGameListener(this));
        // 添加返回游戏按钮
        buttonLayout.addView(cancelButton);

        rootLayout.addView(messageScroll);
        rootLayout.addView(buttonLayout);

        // Runs after layout, when heights are known, so that a message short enough to need no
        // scrolling still gets an enabled confirm button.
        messageScroll.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));

        setContentView(rootLayout);

        // 发送短信结果广播接收者
        smsReceiver = new SmsResultReceiver(this);
        // The filter's action is the phone number itself, matching the Intent action that
        // SendSmsConfirmListener gives the sent PendingIntent.
        this.registerReceiver(smsReceiver, new IntentFilter(phone));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the screen is left only through cancel or a successful send, and
        // both of those unregister the receiver.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
