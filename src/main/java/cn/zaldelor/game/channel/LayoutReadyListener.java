/*
 * After the first layout pass, when heights are known, it enables confirm only if the whole
 * message fits without scrolling. It then unregisters itself so later layouts leave the button
 * alone.
 */
package cn.zaldelor.game.channel;

import android.view.ViewTreeObserver;

final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SendSMSActivity activity;

    LayoutReadyListener(SendSMSActivity activity) {
        this.activity = activity;
    }

    public final void onGlobalLayout() {
        this.activity.confirmButton.setEnabled(this.activity.messageView.getHeight() <= this.activity.messageScroll.getHeight() ? true : false);
        this.activity.messageScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
