/*
 * Runnable posted by init to the UI thread, so the billing handler is built there, and the request
 * is installed before billing starts.
 */
package cn.telvebex.gamebilling.core;

import android.app.Activity;

import cn.telvebex.gamebilling.billing.BillingRequest;

final class BillingStarter implements Runnable {

	private final Activity activity;
	
	BillingStarter(Activity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		// The handler is created here, on the UI thread, so its messages are handled on that
		// thread.
		BillingManager.getInstance().setHandler(new BillingHandler(this, this.activity));
		BillingManager.getInstance().setRequest(new BillingRequest("cmgc.emag", "cmgc.emag"));
	}
	
}
