/*
 * Provides symmetric helpers: DES in CBC mode, with ciphertext carried as uppercase hex, and AES
 * in ECB mode, with ciphertext carried as Base64 through AuthEncoder. Keys are the default-charset
 * bytes of the key string. desEncryptHex and desDecryptHex are inverses for the same key, and so
 * are aesEncrypt and AesDecryptor.aesDecrypt.
 */
package com.garlevo.app.crypto;

import android.text.TextUtils;

import com.garlevo.app.utility.log.LoggerTool;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Codec {
    /**
     * The same fixed 8-byte IV, which matches DES's block size, is used in both directions, so hex
     * output decrypts back to the original.
     */
    private static final byte[] iv = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};

    public Codec() {
    }

    private static byte[] desDecrypt(byte[] key, byte[] data) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // Mode 2 is Cipher.DECRYPT_MODE; the 1 used in desEncrypt is ENCRYPT_MODE.
        cipher.init(2, keySpec, ivSpec);
        return cipher.doFinal(data);
    }

    public static String desDecryptHex(String key, String hex) throws Exception {
        byte[] keyBytes = key.getBytes();
        passThrough(keyBytes);
        byte[] decrypted = desDecrypt(keyBytes, hexToBytes(hex));
        // Plaintext bytes are read back in the default charset, which matches how desEncryptHex
        // encoded them.
        return new String(decrypted);
    }

    public static String desEncryptHex(String key, String data) throws Exception {
        byte[] bytes = key.getBytes();
        passThrough(bytes);
        bytes = desEncrypt(bytes, data.getBytes());
        return bytesToHex(bytes);
    }

    private static byte[] desEncrypt(byte[] key, byte[] data) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(1, keySpec, ivSpec);
        return cipher.doFinal(data);
    }

    public static byte[] hexToBytes(String hex) {
        // Each pair of hex digits becomes one byte. An odd trailing digit is ignored, and a
        // non-hex pair throws NumberFormatException. For example, "0aFF" gives 0x0A and 255, and
        // byteValue turns 255 into -1.
        int count = hex.length() / 2;
        byte[] bytes = new byte[count];

        for(int i = 0; i < count; ++i) {
            int start = i * 2;
            bytes[i] = Integer.valueOf(hex.substring(start, start + 2), 16).byteValue();
        }

        return bytes;
    }

    private static void appendHexByte(StringBuffer buffer, byte value) {
        // The shift sign-extends negative bytes, so masking with 15 is what keeps -1 at index 15,
        // which is 'F'.
        buffer.append("0123456789ABCDEF".charAt(value >> 4 & 15));
        buffer.append("0123456789ABCDEF".charAt(value & 15));
    }

    public static String aesEncrypt(String source, String key) {
        String encrypted = "";
        try {
            // Null or empty input returns "" without touching the cipher, and any failure is
            // logged and also returns "".
            if (!TextUtils.isEmpty(source)) {
                SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                byte[] clearText = source.getBytes("UTF-8");
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                byte[] cipherText = cipher.doFinal(clearText);
                String value = new String(AuthEncoder.encode(cipherText));
                encrypted = value;
            }
        } catch (Exception e) {
            LoggerTool.e(e.getMessage());
        }
        return encrypted;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer(bytes.length * 2);

            for(int i = 0; i < bytes.length; ++i) {
                appendHexByte(buffer, bytes[i]);
            }

            return buffer.toString();
        }
    }

    private static byte[] passThrough(byte[] bytes) throws Exception {
        return bytes;
    }
}
