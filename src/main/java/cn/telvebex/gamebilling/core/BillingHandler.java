/*
 * Handles messages on the thread its Looper belongs to; message 0, sent once the network check
 * succeeds, triggers the one game-log report.
 */
package cn.telvebex.gamebilling.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

final class BillingHandler extends Handler {
	
	final BillingStarter starter;
	private final Activity activity;
	
	BillingHandler(BillingStarter starter, Activity activity) {
		this.starter = starter;
		this.activity = activity;
	}
	
	public final void handleMessage(Message msg) {
		// Only what 0 is handled here; any other code, such as -1 for a failed network check, is
		// ignored.
		if (msg.what == 0) {
			BillingManager.getInstance().reportGameLog(this.activity);
		}
	}
	
}
