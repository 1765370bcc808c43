/*
 * Helpers that read or write a whole file. Both writers first call DirUtils.createFile so that
 * missing parent directories exist, then open a FileOutputStream, which truncates any previous
 * content.
 */
package com.garlevo.app.util.storage.file;

import com.garlevo.app.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读写整个文件
 */
public class FileIo {

    public static String read(File file, String charset) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new String(IoUtils.readAllBytes(in), charset);
        }
    }

    public static void write(File file, String text) throws IOException {
        // The result of createFile is ignored; if the file still cannot be made, the
        // FileOutputStream constructor throws instead.
        DirUtils.createFile(file);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * Copies the stream into the file (parents created) and closes the stream.
     */
    public static void writeToFile(File file, InputStream in) throws IOException {
        DirUtils.createFile(file);
        // Declaring in as a resource closes the caller's stream even when copying fails.
        try (InputStream input = in; FileOutputStream out = new FileOutputStream(file)) {
            IoUtils.copy(input, out);
        }
    }
}
