/*
 * Stream, file and serialization helpers that log or swallow failures instead of throwing, except
 * readAllBytes and copy, which pass IOExceptions on. serialize and deserialize round-trip objects
 * through Java serialization in memory and return null on failure.
 */
package com.garlevo.app.util;

import com.garlevo.app.utility.log.LoggerTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class IoUtils {
    /**
     * Closes 'closeable', ignoring any checked exceptions. Does nothing
     * if 'closeable' is null.
     */
    public static void closeQuietly(Closeable closeable) {
        if(null == closeable)   {
            return;
        }

        try {
            closeable.close();
        } catch (Exception ex) {
            LoggerTool.d(ex);
        }
    }

    public static void closeAll(Closeable ... closeables)   {
        if(null == closeables)  {
            return;
        }

        // Null entries are skipped. Only IOException is caught, so a runtime exception from one
        // close stops the rest.
        for (Closeable closeable : closeables) {
            if(null != closeable)   {
                try {
                    closeable.close();
                } catch (IOException ex)    {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Reads until end of stream without closing in, so the caller still owns and closes it.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        copy(in, buf);
        buf.close();
        return buf.toByteArray();
    }

    /**
     * Moves up to 4096 bytes per read until read returns -1; neither stream is closed or flushed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] mBuffer = new byte[4096];
        int bytesRead;
        while((bytesRead = in.read(mBuffer)) != -1) {
            out.write(mBuffer, 0, bytesRead);
        }
    }

    public static boolean ensureDirectory(File dir)    {
        // A plain file at the path is deleted so mkdirs can create the directory; mkdirs returns
        // false if it still fails.
        if(dir.exists()) {
            if(dir.isDirectory())   {
                return true;
            } else {
                dir.delete();
            }
        }

        return dir.mkdirs();
    }

    public static InputStream toInputStream(byte[] bytes)   {
        // Empty arrays also map to null rather than an empty stream.
        return (null == bytes || bytes.length == 0) ? null : new ByteArrayInputStream(bytes);
    }

    public static Object deserialize(byte[] bytes)  {
        if(null == bytes) {
            return null;
        }

        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;

        try {
            bis = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bis);
            return ois.readObject();
        } catch (Exception ex)  {
            LoggerTool.d(ex);
        } finally {
            // Streams are closed in reverse order of opening, and failures in close are ignored.
            IoUtils.closeQuietly(ois);
            IoUtils.closeQuietly(bis);
        }

        return null;
    }

    public static byte[] serialize(Object object)   {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;

        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // flush pushes buffered object data into bos before its bytes are read.
            oos.flush();
            return bos.toByteArray();
        } catch (IOException ex)    {
            LoggerTool.d(ex);
        } finally {
            IoUtils.closeQuietly(oos);
            IoUtils.closeQuietly(bos);
        }

        return null;
    }


    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }

        // Children are removed first because File.delete fails on a non-empty directory. Delete
        // results are not checked, so true is returned even if something remains.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] listFiles = file.listFiles();

            if (listFiles != null) {
                for (File childFile : listFiles) {
                    deleteRecursively(childFile);
                }
            }

            file.delete();
        }

        return true;
    }
}
