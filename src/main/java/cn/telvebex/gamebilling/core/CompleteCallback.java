package cn.telvebex.gamebilling.core;

/**
 * Completion callback that startBilling stores and getCallback returns.
 */
public interface CompleteCallback {
	
	void onComplete();
	
}
