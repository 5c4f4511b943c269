package cn.telvebex.gamebilling.billing;

import cn.telvebex.gamebilling.core.BillingManager;
import cn.telvebex.gamebilling.request.BillingCallback;

/**
 * The sender installed by BillingManager: requestBilling hands it the callback once the network
 * checks have passed, and it sends a billing request to the buy URL of the charge configuration.
 */
public final class BillingRequest {

    private final String pi;
    private final String account;

    public BillingRequest(String pi, String account) {
        this.pi = pi;
        this.account = account;
    }

    public final void send(BillingCallback callback) {
        cn.telvebex.gamebilling.request.BillingRequest config = BillingManager.getInstance().getChargeConfig();
        // With no charge configuration the buy URL is null, and it is passed on as is.
        String buyUrl = config == null ? null : config.getBuyUrl();
        // The account given at construction is sent; no verification code is.
        cn.telvebex.gamebilling.request.BillingRequest.sendBillingRequest(buyUrl, pi, account, null, callback);
    }

}
