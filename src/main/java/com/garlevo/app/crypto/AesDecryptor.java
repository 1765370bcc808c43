/*
 * Reverses Codec.aesEncrypt: it decodes a Base64 string, decrypts it with AES in ECB mode using
 * the key string's default-charset bytes, and reads the result as UTF-8.
 */
package com.garlevo.app.crypto;

import android.util.Base64;

import com.garlevo.app.utility.log.LoggerTool;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    public static String aesDecrypt(String encrypted, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] deBytes = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(deBytes, "UTF-8");
        } catch (Exception e) {
            // Bad Base64, a key that is not 16, 24 or 32 bytes, or bad padding all end here, so
            // the caller gets null.
            LoggerTool.e(e.getMessage());
        }
        return null;
    }
}
