package cn.telvebex.sdk.util;

/**
 * <p>
 * 网络类型
 * </p>
 */
public enum NetworkType {

	/**
	 * 无网络
	 */
	NONE,
	/**
	 * WIFI网络
	 */
	WIFI,
	/**
	 * cmwap
	 */
	CMWAP,
	/**
	 * cmnet
	 */
	CMNET;

}
