/*
 * Thin java.io.File wrappers that mostly accept null paths and report failure as false. Directory
 * creation and recursive deletion delegate to IoUtils, and unzip writes each entry through
 * FileIo.writeToFile.
 */
package com.garlevo.app.util.storage.file;

import com.garlevo.app.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件与目录：存在判断、创建、删除、解压
 */
public class DirUtils {

    /**
     * A null path throws NullPointerException from the File constructor, whereas getFile returns
     * null for it.
     */
    public static File toFile(String path) {
        return new File(path);
    }

    public static File getFile(String path) {
        return path == null ? null : new File(path);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * True only for a regular file: an existing directory gives false, whereas exists accepts
     * both.
     */
    public static boolean isFileExists(String path) {
        return path != null && isFileExists(new File(path));
    }

    public static boolean isFileExists(File file) {
        return file != null && file.isFile();
    }

    public static boolean fileExists(File file) {
        return isFileExists(file);
    }

    public static long getFileSize(File file) {
        // File.length already gives 0 for a missing file, so a result of 0 does not tell a missing
        // file from an empty one.
        return file == null ? 0 : file.length();
    }

    public static boolean ensureDir(File dir) {
        return IoUtils.ensureDirectory(dir);
    }

    public static boolean createDirectory(File dir) {
        return ensureDir(dir);
    }

    /**
     * Creates the parent directories and an empty file; true when the file exists afterwards.
     */
    public static boolean createFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null) ensureDir(parent);
            // An existing file, or a directory at that path, counts as success without being
            // touched. If the parent could not be made, createNewFile throws and the result is
            // false.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean create(String path) {
        return createFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // File.delete returns false for a non-empty directory.
        return file != null && file.delete();
    }

    public static boolean deleteDirectory(File dir) {
        return dir != null && IoUtils.deleteRecursively(dir);
    }

    /**
     * Extracts every entry of the zip under destDir; entries that would land outside destDir are skipped.
     */
    public static boolean unzip(File zip, String destDir) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            // The trailing separator stops a sibling such as /data/out2 from passing the prefix
            // test for /data/out.
            String root = new File(destDir).getCanonicalPath() + File.separator;
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                File target = new File(destDir, entry.getName());
                // Canonical paths resolve ".." and symlinks, so an entry named ../x resolves
                // outside root and is dropped without error.
                if (!target.getCanonicalPath().startsWith(root)) continue;
                if (entry.isDirectory()) {
                    ensureDir(target);
                } else {
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        FileIo.writeToFile(target, in);
                    }
                }
            }
            // Returns true even when entries were skipped. Any read or write error stops
            // extraction and returns false, and files already written stay in place.
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
