/*
 * Encodes bytes to Base64 by sizing the output array exactly, then handing the bytes to a
 * Base64Encoder that fills it.
 */
package cn.telvebex.sdk.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码工具
 */
public class Base64 {
    private Base64() {
    }

    public static String encodeToString(byte[] data) {
        try {
            // Every Java platform must support US-ASCII, so the catch only satisfies the checked
            // exception.
            return new String(encode(data), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static byte[] encode(byte[] data) {
        int length = data.length;
        Base64Encoder encoder = new Base64Encoder();
        // Each full 3-byte group gives 4 characters; for example, 5 bytes give 4 from one group,
        // then the 2 leftover bytes add 4 with padding or 3 without, for 8 or 7.
        int outputLength = 4 * (length / 3);
        if (encoder.padding) {
            if (length % 3 > 0) {
                outputLength += 4;
            }
        } else {
            switch (length % 3) {
                case 1:
                    outputLength += 2;
                    break;
                case 2:
                    outputLength += 3;
            }
        }

        // 每57字节输入对应一行，需为换行符预留空间
        if (encoder.lineBreaks && length > 0) {
            // One break per started 57-byte line, so 58 bytes give (57/57+1) = 2 breaks, which is
            // 2 bytes, or 4 with CRLF.
            outputLength += (encoder.crlf ? 2 : 1) * ((length - 1) / 57 + 1);
        }

        encoder.output = new byte[outputLength];
        encoder.process(data, length);

        // Checked only when assertions are enabled.
        assert encoder.position == outputLength;

        return encoder.output;
    }
}
