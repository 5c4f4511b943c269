/*
 * Reports the result of sending a billing SMS. Both outcomes hide the progress indicator and clear
 * the billing errors for the listed consumer codes. When only one billing type is offered, a
 * failure falls back to network billing chosen by network type; otherwise it reports an error
 * code.
 */
package cn.telvebex.gamebilling.view;

import android.content.Context;

import cn.telvebex.gamebilling.activity.BillingActivity;
import cn.telvebex.gamebilling.core.BillingManager;
import cn.telvebex.sdk.sms.SmsSendCallback;
import cn.telvebex.sdk.util.NetworkType;

import java.util.List;

final class SmsSendResultCallback extends SmsSendCallback {

    final BillingView view;
    private final List consumerCodes;
    private final String consumerCode;
    private final String buySmsCode;

    SmsSendResultCallback(BillingView view, Context context, List consumerCodes, String consumerCode, String buySmsCode) {
        super(context);
        this.view = view;
        this.consumerCodes = consumerCodes;
        this.consumerCode = consumerCode;
        this.buySmsCode = buySmsCode;
    }

    @Override
    public final void onSendSuccess() {
        view.dismissProgress();
        BillingManager.clearBillingErrors(consumerCodes);
        // onSuccess is called before onExit, and listeners may depend on that order.
        view.listener.onSuccess();
        view.listener.onExit();
    }

    @Override
    public final void onSendFailure() {
        view.dismissProgress();
        BillingManager.clearBillingErrors(consumerCodes);
        // 只有一种计费方式时，根据网络状况改用联网计费
        if (view.billingTypes.length <= 1 && view.billingIndex != "-2") {
            NetworkType networkType = BillingManager.getNetworkType();
            // Error codes: 7 when there is no network; 6 when the network is neither absent nor
            // CMWAP and there is no BillingActivity to show view type 2; 8 when the check above
            // fails.
            if (NetworkType.NONE == networkType) {
                view.listener.onError(7);
            } else {
                if (NetworkType.CMWAP == networkType) {
                    // On CMWAP the current view starts CMWAP billing itself instead of switching
                    // views.
                    view.startCmwapBilling();
                } else {
                    if (view.context instanceof BillingActivity) {
                        BillingView newView = BillingManager.createBillingView(view.context, 2, view.listener, view.billingIndex);
                        ((BillingActivity) view.context).setContentView(newView);
                        ((BillingActivity) view.context).setViewType(2);
                    } else {
                        view.listener.onError(6);
                    }
                }
            }
        } else {
            view.listener.onError(8);
        }
    }

    @Override
    public final void onSendTimeout() {
        // A timeout is handled exactly as a send failure.
        String consumerCode = this.consumerCode;
        String buySmsCode = this.buySmsCode;
        onSendFailure();
    }

}
