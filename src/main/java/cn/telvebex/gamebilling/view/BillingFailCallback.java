/*
 * Handles the outcome of a billing request for one consumer code. On success and on failure it
 * hides the progress indicator and clears the repeated-billing mark for that code, then reports to
 * the view's listener.
 */
package cn.telvebex.gamebilling.view;

import cn.telvebex.gamebilling.core.BillingManager;
import cn.telvebex.gamebilling.request.BillingCallback;
import cn.telvebex.sdk.util.CommonUtil;
import cn.telvebex.sdk.util.ResourceLookup;

final class BillingFailCallback extends BillingCallback {

    final BillingView view;
    private final String consumerCode;

    BillingFailCallback(BillingView view, String consumerCode) {
        this.view = view;
        this.consumerCode = consumerCode;
    }

    @Override
    public final void onSuccess() {
        view.dismissProgress();
        BillingManager.clearRepeatedBilling(consumerCode);
        view.listener.onSuccess();
        // The static account is reset only on success, and only after the listener has been told.
        BillingView.setAccount((String) null);
    }

    @Override
    public final void onFailure(String failDegree) {
        view.dismissProgress();
        CommonUtil.showToast(BillingManager.getInstance().getContext(), ResourceLookup.getStringId("gc_billing_fail"));
        BillingManager.clearRepeatedBilling(consumerCode);
        // Failure is reported with code 8 after the failure toast is shown.
        view.listener.onError(8);
    }

}
