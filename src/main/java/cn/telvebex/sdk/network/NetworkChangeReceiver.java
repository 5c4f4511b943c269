/*
 * On a network change broadcast, marks the billing manager as disconnected and then has it check
 * the network again; nothing happens while no manager instance exists.
 */
package cn.telvebex.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.telvebex.gamebilling.core.BillingManager;

/**
 * 网络变化时重新检测网络类型
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        BillingManager manager = BillingManager.getInstance();
        if (manager != null) {
            manager.markDisconnected();
            manager.updateNetworkState();
        }
    }

}
