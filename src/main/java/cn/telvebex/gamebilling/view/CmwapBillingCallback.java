/*
 * Handles the result of billing over CMWAP for one order id. Success and failure both hide the
 * progress indicator and clear the repeated-billing mark before reporting.
 */
package cn.telvebex.gamebilling.view;

import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.core.BillingManager;
import cn.telvebex.gamebilling.request.BillingCallback;
import cn.telvebex.sdk.util.CommonUtil;
import cn.telvebex.sdk.util.NetworkType;
import cn.telvebex.sdk.util.ResourceLookup;

final class CmwapBillingCallback extends BillingCallback {

    final BillingView view;
    private final String orderId;

    CmwapBillingCallback(BillingView view, String orderId) {
        this.view = view;
        this.orderId = orderId;
    }

    @Override
    public final void onSuccess() {
        view.dismissProgress();
        BillingManager.clearRepeatedBilling(orderId);
        // Unlike BillingFailCallback, success here leaves the static account untouched.
        view.listener.onSuccess();
    }

    @Override
    public final void onFailure(String failDegree) {
        String message = "CMWAP billing fail and reason:" + failDegree;
        view.dismissProgress();
        BillingManager.clearRepeatedBilling(orderId);
        // Inside a BillingActivity a failure falls back to view type 2. The failure toast is shown
        // only while the network is still CMWAP.
        if (view.context instanceof BillingActivity) {
            if (BillingManager.getNetworkType() == NetworkType.CMWAP) {
                CommonUtil.showToast(BillingManager.getInstance().getContext(), ResourceLookup.getStringId("gc_billing_fail"));
            }
            // The replacement view keeps the current listener and billing index, so results from
            // the type 2 view reach the same listener.
            BillingView billingView = BillingManager.createBillingView(view.context, 2, view.listener, view.billingIndex);
            ((BillingActivity) view.context).setContentView(billingView);
            ((BillingActivity) view.context).setViewType(2);
        } else {
            // Outside a BillingActivity there is no view to fall back to, so the toast is shown
            // regardless of network type and the listener gets error 8.
            CommonUtil.showToast(BillingManager.getInstance().getContext(), ResourceLookup.getStringId("gc_billing_fail"));
            view.listener.onError(8);
        }
    }

}
