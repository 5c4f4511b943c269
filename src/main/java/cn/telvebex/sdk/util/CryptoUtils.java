/*
 * DES helpers that turn bytes into uppercase hex ciphertext and back. encryptToHex and
 * decryptToString share one fixed key text through encryptDes and decryptDes, while decryptFromHex
 * uses CBC with its own fixed key and a fixed IV. These helpers report failure by printing the
 * stack trace and returning null instead of throwing; hexToBytes does no such handling.
 */
package cn.telvebex.sdk.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * des 加解密工具
 */
public final class CryptoUtils {
    /**
     * Eight bytes, the DES block size; only decryptFromHex uses it.
     */
    private static byte[] iv = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Returns null for null input or when encryption fails; a null from encryptDes fails on
     * .length and is caught below.
     */
    public static String encryptToHex(byte[] data) {
        if (data != null) {
            try {
                byte[] encrypted;
                // The capacity is only a hint, since the final string is twice the ciphertext
                // length.
                StringBuffer buffer = new StringBuffer((encrypted = encryptDes(data, "DESKEY_1")).length);
                int i = 0;

                while (true) {
                    if (i >= encrypted.length) {
                        return buffer.toString();
                    }

                    String hex;
                    // Masking with 255 makes the byte unsigned, and one-digit values get a leading
                    // zero; for example, 10 becomes "a", then "0A".
                    if ((hex = Integer.toHexString(encrypted[i] & 255)).length() < 2) {
                        buffer.append(0);
                    }

                    hex = hex.toUpperCase();
                    buffer.append(hex);
                    ++i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Parses two hex characters per byte in either case and drops an odd final character. Bad hex,
     * a null string or a padding error each return null after the trace.
     */
    public static byte[] decryptFromHex(String hex) {
        byte[] data = null;
        try {
            int length = hex.length() / 2;
            byte[] byts = new byte[length];
            for (int i = 0; i < length; i++) {
                byts[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
            }
            // Every call builds its own cipher, so concurrent calls share no cipher state.
            IvParameterSpec iv = new IvParameterSpec(CryptoUtils.iv);
            SecretKeySpec key = new SecretKeySpec("DESKEY_2".getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            data = cipher.doFinal(byts);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Decrypts with the same key text encryptToHex uses and decodes the plaintext as UTF-8; null
     * input or a failed decryption yields null.
     */
    public static String decryptToString(byte[] data) {
        String text = null;
        if (data != null) {
            try {
                byte[] decrypted = decryptDes(data, "DESKEY_1");
                if (decrypted != null) {
                    text = new String(decrypted, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return text;
    }

    /**
     * Only uppercase digits 0-9 and A-F decode correctly; for example, "1F" gives (1<<4)|15 = 31.
     * An odd final character is ignored, and null throws NullPointerException.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        char[] chars = hex.toCharArray();

        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) (((byte) "0123456789ABCDEF".indexOf(chars[i * 2]) << 4) | ((byte) "0123456789ABCDEF".indexOf(chars[i * 2 + 1]) & 255));
        }

        return bytes;
    }

    /**
     * "DES" without mode or padding takes the provider's default, and 2 is Cipher.DECRYPT_MODE;
     * the SecureRandom is only passed to init.
     */
    private static byte[] decryptDes(byte[] data, String keyText) {
        byte[] result = null;
        SecureRandom random = new SecureRandom();

        try {
            DESKeySpec spec = new DESKeySpec(keyText.getBytes("UTF-8"));
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(spec);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(2, key, random);
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * ECB with PKCS5 padding rounds the output up to the next multiple of 8, adding a full block
     * when the input is already aligned; 1 is Cipher.ENCRYPT_MODE.
     */
    private static byte[] encryptDes(byte[] data, String keyText) {
        byte[] result = null;
        SecureRandom random = new SecureRandom();

        try {
            DESKeySpec spec = new DESKeySpec(keyText.getBytes("UTF-8"));
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(spec);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(1, key, random);
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
