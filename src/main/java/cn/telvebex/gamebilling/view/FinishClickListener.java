/*
 * Click listener that finishes the activity it was given; BillingPopup attaches it to the dialog
 * shown when its registration check fails.
 */
package cn.telvebex.gamebilling.view;

import android.app.Activity;
import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	private final Activity activity;
	final BillingPopup popup;

	FinishClickListener(BillingPopup popup, Activity activity) {
		this.popup = popup;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
