/*
 * Drives BillingPopup's frame loop on the thread that created it: message 0, sent only by
 * scheduleNext, calls the popup's update, and any other message opens a browser page.
 */
package cn.telvebex.gamebilling.view;

import android.os.Handler;
import android.os.Message;

import cn.telvebex.gamebilling.core.BillingManager;

final class AnimationHandler extends Handler {
	final BillingPopup owner;

	AnimationHandler(BillingPopup popup) {
		owner = popup;
	}

	public final void scheduleNext(long delay) {
		// Dropping pending ticks first keeps at most one tick queued, so scheduling again never
		// doubles the frame rate.
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delay);
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 0) {
			owner.update();
		} else {
			BillingManager.openBrowser(owner.activity, "http://portal.example/a/?utm=pl1");
		}
	}
}
