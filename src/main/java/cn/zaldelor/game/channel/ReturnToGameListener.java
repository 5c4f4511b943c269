/*
 * Cancel button of the SMS screen. It shows a returning toast, unregisters the result receiver and
 * closes the screen without reporting any pay result.
 */
package cn.zaldelor.game.channel;

import android.view.View;
import android.widget.Toast;

final class ReturnToGameListener implements View.OnClickListener {
    final SendSMSActivity activity;

    ReturnToGameListener(SendSMSActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        Toast.makeText(this.activity, "正在返回游戏，请稍候……", Toast.LENGTH_LONG).show();

        this.activity.unregisterReceiver(this.activity.smsReceiver);
        this.activity.finish();
    }
}
