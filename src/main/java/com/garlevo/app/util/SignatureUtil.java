/*
 * Computes a SHA-1 hash over the app's first signing certificate as colon-separated upper-case hex
 * and compares it with an expected string. verifySignature computes the hash twice, once to log it
 * and once to compare, and trims both sides before equals.
 */
package com.garlevo.app.util;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garlevo.app.AppContext;
import com.garlevo.app.utility.log.LoggerTool;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

@SuppressLint("PackageManagerGetSignatures")
public class SignatureUtil {
    public static boolean verifySignature(String correctSignature) {
        LoggerTool.d("签名", getSignatureSha1().trim());
        // The expected value must use the same format, e.g. "0A:FF:…"; lower-case hex or missing
        // colons will not match.
        return getSignatureSha1().trim().equals(correctSignature.trim());
    }

    private static String getSignatureSha1() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = AppContext
                    .getContext()
                    .getPackageManager()
                    .getPackageInfo(
                            AppContext.getContext()
                                    .getPackageName(),
                            PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first entry of the signatures array is used.
        byte[] signature = packageInfo.signatures[0].toByteArray();

        InputStream input = new ByteArrayInputStream(signature);

        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }

        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The digest covers the whole encoded certificate returned by getEncoded, not just its
            // key, despite the variable name.
            byte[] publicKey = md.digest(c.getEncoded());
            hexString = bytesToHex(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return hexString;
    }

    /**
     * 字节转十六进制
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // A negative byte is sign-extended, so toHexString(-1) is "ffffffff"; the last two
            // characters are kept, giving "ff".
            String hexString = Integer.toHexString(bytes[i]);
            int length = hexString.length();
            // A single digit such as 0x0A ("a") is left-padded to "0a". After upper-casing, the
            // bytes {0x0A, -1} become "0A:FF".
            if (length == 1) {
                hexString = "0" + hexString;
            }
            if (length > 2) {
                hexString = hexString.substring(length - 2, length);
            }
            buf.append(hexString.toUpperCase());
            if (i < bytes.length - 1) {
                buf.append(':');
            }
        }
        return buf.toString();
    }
}
