/*
 * Click handler that reports any click on its view as a cancellation to the billing view's
 * listener.
 */
package cn.telvebex.gamebilling.view;

import android.view.View;

final class BillingViewActionListener implements View.OnClickListener {

    final BillingView view;

    BillingViewActionListener(BillingView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        this.view.listener.onCancel();
    }

}
