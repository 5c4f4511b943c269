/*
 * Background check of the network state that reports its outcome to the billing handler.
 */
package cn.telvebex.gamebilling.core;

final class ReadyCheckThread extends Thread {
	
	public final void run() {
		// Sends 0 on success, which triggers reportGameLog, and -1 otherwise.
		if (BillingManager.getInstance().updateNetworkState()) {
			BillingManager.getInstance().getHandler().sendEmptyMessage(0);
		} else {
			BillingManager.getInstance().getHandler().sendEmptyMessage(-1);
		}
	}
	
}
