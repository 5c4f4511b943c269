package cn.telvebex.sdk.util;

/**
 * Base64编码工具：标准字母表，带 '=' 填充，不换行
 */
final class Base64Encoder extends Base64Buffer {
    private static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    final boolean padding = true;
    final boolean lineBreaks = false;
    final boolean crlf = false;

    // 每57字节输入（76个字符）一行，与 Base64.encode 预留的长度一致
    final void process(byte[] input, int length) {
        int p = 0;
        int lineInput = 0;
        while (p + 3 <= length) {
            int v = (input[p] & 255) << 16 | (input[p + 1] & 255) << 8 | (input[p + 2] & 255);
            put(v >> 18);
            put(v >> 12);
            put(v >> 6);
            put(v);
            p += 3;
            lineInput += 3;
            if (lineBreaks && lineInput == 57) {
                newLine();
                lineInput = 0;
            }
        }
        int rest = length - p;
        if (rest > 0) {
            int v = (input[p] & 255) << 16 | (rest == 2 ? (input[p + 1] & 255) << 8 : 0);
            put(v >> 18);
            put(v >> 12);
            if (rest == 2) {
                put(v >> 6);
            }
            if (padding) {
                output[position++] = '=';
                if (rest == 1) {
                    output[position++] = '=';
                }
            }
        }
        if (lineBreaks && (lineInput > 0 || rest > 0)) {
            newLine();
        }
    }

    private void put(int sextet) {
        output[position++] = ALPHABET[sextet & 63];
    }

    private void newLine() {
        if (crlf) {
            output[position++] = '\r';
        }
        output[position++] = '\n';
    }
}
