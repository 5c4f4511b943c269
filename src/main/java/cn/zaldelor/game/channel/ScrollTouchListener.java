/*
 * Keeps confirm disabled until the message is scrolled to its end. Once the visible height plus
 * the scroll offset reaches the text height, the button's enabled state follows canConfirm.
 */
package cn.zaldelor.game.channel;

import android.view.MotionEvent;
import android.view.View;

final class ScrollTouchListener implements View.OnTouchListener {
    final SendSMSActivity activity;

    ScrollTouchListener(SendSMSActivity activity) {
        this.activity = activity;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        this.activity.confirmButton.setEnabled(this.activity.messageScroll.getHeight() + view.getScrollY() < this.activity.messageView.getHeight() ? false : this.activity.canConfirm);

        // Returning false leaves the event to the ScrollView, so it still scrolls.
        return false;
    }
}
