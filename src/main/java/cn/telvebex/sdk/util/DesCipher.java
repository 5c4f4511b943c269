/*
 * Wraps DES ciphers built once from a key text, so repeated encrypt calls reuse them. The key is
 * the first eight bytes of the text in the platform charset.
 */
package cn.telvebex.sdk.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * DES 加密工具
 * </p>
 */
public final class DesCipher {
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public DesCipher(String keyText) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // getBytes uses the platform default charset, so non-ASCII key text can yield different
        // keys on different platforms.
        Key key = createKey(keyText.getBytes());
        this.encryptCipher = Cipher.getInstance("DES");
        this.encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        this.decryptCipher = Cipher.getInstance("DES");
        this.decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    // 取前8字节作为DES密钥，不足补0
    private static Key createKey(byte[] source) {
        // For example, a 3-byte text gives those 3 bytes then five zeros, and a 12-byte text keeps
        // only its first 8.
        byte[] keyBytes = new byte[8];

        for(int i = 0; i < source.length && i < keyBytes.length; ++i) {
            keyBytes[i] = source[i];
        }

        return new SecretKeySpec(keyBytes, "DES");
    }

    /**
     * doFinal resets the cipher, so calls can repeat; a Cipher is not thread-safe, so one instance
     * needs locking if threads share it.
     */
    public final byte[] encrypt(byte[] data) throws BadPaddingException, IllegalBlockSizeException {
        return this.encryptCipher.doFinal(data);
    }
}
