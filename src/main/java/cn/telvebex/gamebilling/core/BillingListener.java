/*
 * Callback set on a BillingView to receive the billing outcome.
 */
package cn.telvebex.gamebilling.core;

public interface BillingListener {
	
	public void onSuccess();
	
	public void onError(int errorCode);
	
	public void onCancel();
	
	public void onExit();
	
}
