/*
 * Result callback for billing requests, adding a success notice to the inherited failure callback.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.sdk.callback.BaseCallback;

public abstract class BillingCallback extends BaseCallback {

    public abstract void onSuccess();

}
