/*
 * Contract for storing, reading and deleting named files under a base path, with a settable file
 * filter.
 */
package com.garlevo.app.storage;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;

public interface FileStore
{
    boolean deleteFile(String fileName);

    File getFile(String fileName);

    String getBasePath();

    InputStream openStream(String uid) throws IOException;

    boolean writeFile(String fileName, InputStream data);

    void setFileFilter(FileFilter fileFilter);

}
