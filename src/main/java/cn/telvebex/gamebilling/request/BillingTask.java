package cn.telvebex.gamebilling.request;

import cn.telvebex.gamebilling.core.BillingManager;
import cn.telvebex.gamebilling.net.HttpTask;
import cn.telvebex.gamebilling.net.RequestParams;
import cn.telvebex.sdk.util.CommonUtil;
import cn.telvebex.sdk.util.ResourceLookup;

/**
 * HTTP task for one billing request; the parameters go to the base class, and the URL and callback
 * are kept here.
 */
final class BillingTask extends HttpTask {

    private final String url;
    private final BillingCallback listener;

    BillingTask(RequestParams request, String url, BillingCallback listener) {
        super(request);
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final String getMethod() {
        // Always GET, so the parameters travel in the query string.
        return "GET";
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final void onRequestSuccess() {
        // With a listener the result is passed on; without one, the matching text is shown as a
        // toast in the manager's context instead.
        if (listener != null) {
            listener.onSuccess();
        } else {
            CommonUtil.showToast(BillingManager.getInstance().getContext(), ResourceLookup.getStringId("gc_billing_ok"));
        }
    }

    @Override
    public final void onRequestFailure() {
        if (listener != null) {
            // The listener receives the failure text under the same key that the no-listener
            // branch shows.
            listener.onFailure(ResourceLookup.getString("gc_billing_fail"));
        } else {
            CommonUtil.showToast(BillingManager.getInstance().getContext(), ResourceLookup.getStringId("gc_billing_fail"));
        }
    }

}
