/*
 * Holds the output array and the write position that an encoder fills; Base64.encode sizes output
 * before processing.
 */
package cn.telvebex.sdk.util;

/**
 * Base64编码工具
 */
abstract class Base64Buffer {
    public byte[] output;
    public int position;

    Base64Buffer() {
    }
}
