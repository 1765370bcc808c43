/*
 * Decrypts data with an RSA public key supplied as Base64-encoded X.509 bytes, which are decoded
 * through the inherited decodeBase64.
 */
package com.garlevo.app.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtils extends Base64Decoder {
    public CryptoUtils() {
    }

    public static byte[] rsaDecrypt(byte[] data, String publicKey) throws Exception {
        byte[] keyBytes = decodeBase64(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Mode 2 is DECRYPT_MODE; with PKCS#1 padding this recovers data produced with the
        // matching private key.
        cipher.init(2, key);
        return cipher.doFinal(data);
    }
}
