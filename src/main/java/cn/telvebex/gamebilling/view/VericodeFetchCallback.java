/*
 * Handles the result of fetching a verification code. On success it replaces the screen with a
 * billing view of type -3 and carries over the account typed in the current view.
 */
package cn.telvebex.gamebilling.view;

import android.app.Activity;

import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.core.BillingManager;
import cn.telvebex.gamebilling.request.BillingCallback;
import cn.telvebex.sdk.util.CommonUtil;
import cn.telvebex.sdk.util.ResourceLookup;

final class VericodeFetchCallback extends BillingCallback {

    final BillingView view;

    VericodeFetchCallback(BillingView view) {
        this.view = view;
    }

    @Override
    public final void onSuccess() {
        view.dismissProgress();
        // In a BillingActivity, the new view, its type and the account are recorded on the
        // activity. Elsewhere the account goes to the static BillingView field, and the view is
        // shown only if the context is an Activity.
        if (view.context instanceof BillingActivity) {
            BillingActivity activity = (BillingActivity) view.context;
            BillingView billingView = BillingManager.createBillingView(view.context, -3, view.listener, view.billingIndex);
            activity.setContentView(billingView);
            activity.setViewType(-3);
            activity.setBillingView(billingView);
            activity.setAccount(view.accountInput.getText().toString());
        } else {
            BillingView.setAccount(view.accountInput.getText().toString());
            if (view.context instanceof Activity) {
                BillingView billingView = BillingManager.createBillingView(view.context, -3, view.listener, view.billingIndex);
                ((Activity) view.context).setContentView(billingView);
            }
        }
    }

    @Override
    public final void onFailure(String failDegree) {
        view.dismissProgress();
        // On failure the current view stays as it is and only the failure toast is shown.
        CommonUtil.showToast(view.context, ResourceLookup.getStringId("gc_billing_fail_vericode"));
        String message = "Fetch verifycode fail and reason:" + failDegree;
    }

}
