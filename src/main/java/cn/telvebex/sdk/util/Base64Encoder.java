/*
 * Encodes a block of bytes as standard padded Base64 without line breaks using
 * android.util.Base64. It writes the result into the inherited output buffer at position and
 * advances position by the encoded length.
 */
package cn.telvebex.sdk.util;

/**
 * Base64编码工具：标准字母表，带 '=' 填充，不换行（交给 android.util.Base64）
 */
final class Base64Encoder extends Base64Buffer {
    final boolean padding = true;
    final boolean lineBreaks = false;
    final boolean crlf = false;

    final void process(byte[] input, int length) {
        byte[] encoded = android.util.Base64.encode(input, 0, length, android.util.Base64.NO_WRAP);
        System.arraycopy(encoded, 0, output, position, encoded.length);
        position += encoded.length;
    }
}
