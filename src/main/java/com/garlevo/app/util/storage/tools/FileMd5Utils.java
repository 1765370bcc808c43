/*
 * Streams the file through an MD5 MessageDigest in 8 KB chunks, so memory use does not grow with
 * file size. The 16-byte digest is then written out as 32 hex characters.
 */
package com.garlevo.app.util.storage.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件 MD5（小写十六进制）
 */
public class FileMd5Utils {

    public static String getFileMd5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) digest.update(buffer, 0, n);
        }
        StringBuilder sb = new StringBuilder();
        // %02x keeps leading zeros, so byte 0x0a becomes "0a"; a negative byte is formatted as its
        // two low hex digits.
        for (byte b : digest.digest()) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
