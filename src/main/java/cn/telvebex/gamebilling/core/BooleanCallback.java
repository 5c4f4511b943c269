package cn.telvebex.gamebilling.core;

/**
 * Single-method callback that receives a boolean result.
 */
public interface BooleanCallback {
	
	void onResult(boolean result);
	
}
