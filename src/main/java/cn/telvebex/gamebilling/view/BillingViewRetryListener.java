/*
 * Click handler that asks the billing view to retry; the parameter shadows the field, so the field
 * is reached through this.view.
 */
package cn.telvebex.gamebilling.view;

import android.view.View;

final class BillingViewRetryListener implements View.OnClickListener {

    final BillingView view;

    BillingViewRetryListener(BillingView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        this.view.retry();
    }

}
