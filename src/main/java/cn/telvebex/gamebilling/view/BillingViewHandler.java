/*
 * Carries out GameExitView's button actions after their delay. It reads the view's activity,
 * listener and autoFinish flag, and switches the shared moreMode flag.
 */
package cn.telvebex.gamebilling.view;

import android.os.Handler;
import android.os.Message;

import cn.telvebex.gamebilling.core.BillingManager;

/**
 * Runs the button actions that GameExitView schedules, using the same negative codes as its
 * buttonState.
 */
final class BillingViewHandler extends Handler {
    final GameExitView view;

    BillingViewHandler(GameExitView view) {
        this.view = view;
    }

    /**
     * Removing pending messages first keeps at most one of each code queued, so a second tap
     * within the delay restarts the wait instead of running the action twice.
     */
    public final void sendDelayedMessage(long delay, int msgId) {
        this.removeMessages(msgId);
        this.sendMessageDelayed(this.obtainMessage(msgId), delay);
    }

    // -21 是，-22 否，-23 退出，-24 确定，-25 点击空白处
    @Override
    public final void handleMessage(Message msg) {
        // No (-22) only dismisses through the listener; the activity stays open.
        if(msg.what==-22){
            GameExitView.setMoreMode(false);
            if(view.resultListener!=null){
                view.resultListener.onDismiss();
            }
        }else if(msg.what == -21){
            // With autoFinish, yes goes straight to the exit path through an immediate -23;
            // otherwise it switches to the more prompt and redraws.
            if(view.autoFinish){
                this.sendEmptyMessage(-23);
            }else{
                GameExitView.setMoreMode(true);
                view.postInvalidate();
            }
        } else if (msg.what != -24 && msg.what != -25) {
            if(msg.what == -23){
                GameExitView.setMoreMode(false);
                view.activity.finish();
                if(view.resultListener!=null){
                    view.resultListener.onConfirm();
                }
                BillingManager.release();
            }
        } else {
            // Reached for -24 and -25: opens the browser, then closes the activity, confirms to
            // the listener and releases the manager, as the exit path does.
            GameExitView.setMoreMode(false);
            BillingManager.openBrowser(view.activity, "http://portal.example/a/?utm=pl2");
            view.activity.finish();
            if(view.resultListener!=null){
                view.resultListener.onConfirm();
            }
            BillingManager.release();
        }

    }
}
