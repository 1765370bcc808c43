/*
 * Exposes AuthEncoder.decode under a static name that subclasses such as CryptoUtils call
 * directly.
 */
package com.garlevo.app.crypto;

public abstract class Base64Decoder {
    public Base64Decoder() {
    }

    public static byte[] decodeBase64(String encoded) throws Exception {
        return AuthEncoder.decode(encoded);
    }
}
