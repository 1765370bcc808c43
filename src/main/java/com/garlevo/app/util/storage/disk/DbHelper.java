/*
 * Implements FileStore over one directory under the app's private files dir; the directory is
 * fixed at construction and created if missing. Every name-based method resolves the name against
 * that directory through getFile, and writes go through FileIo.writeToFile.
 */
package com.garlevo.app.util.storage.disk;

import android.content.Context;

import com.garlevo.app.storage.FileStore;
import com.garlevo.app.util.IoUtils;
import com.garlevo.app.util.storage.file.FileIo;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 模块文件存储：根目录为应用 files/<dir>/<moduleName>；setFileFilter 删除过滤器接受的旧文件
 */
public class DbHelper implements FileStore {

    private final File baseDir;

    public DbHelper(String dir, String moduleName, Context context) {
        baseDir = new File(new File(context.getFilesDir(), dir), moduleName);
        IoUtils.ensureDirectory(baseDir);
    }

    @Override
    public boolean deleteFile(String fileName) {
        return IoUtils.deleteRecursively(getFile(fileName));
    }

    @Override
    public File getFile(String fileName) {
        // A fileName containing separators places the file in a subdirectory of baseDir.
        return new File(baseDir, fileName);
    }

    @Override
    public String getBasePath() {
        return baseDir.getAbsolutePath();
    }

    @Override
    public InputStream openStream(String uid) throws IOException {
        return new FileInputStream(getFile(uid));
    }

    @Override
    public boolean writeFile(String fileName, InputStream data) {
        try {
            FileIo.writeToFile(getFile(fileName), data);
            return true;
        } catch (IOException e) {
            // Write failures are reported as false instead of an exception; a partly written file
            // may remain.
            return false;
        }
    }

    @Override
    public void setFileFilter(FileFilter fileFilter) {
        // listFiles returns null when baseDir is missing or unreadable, and that case is treated
        // as nothing to delete. Only direct children of baseDir are offered to the filter.
        File[] files = baseDir.listFiles(fileFilter);
        if (files != null) for (File file : files) IoUtils.deleteRecursively(file);
    }
}
