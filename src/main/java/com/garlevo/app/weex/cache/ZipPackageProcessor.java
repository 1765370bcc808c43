/*
 * Stores a downloaded module zip in FileStore under its URL-encoded name and checks it by
 * comparing the file's MD5 with the RSA-decrypted sign. When the check passes it extracts the zip
 * into the store's base path and parses moduleName/pages_config.json into pagesConfig. The steps
 * run in a fixed order: write, verify, set the file filter, extract, read the config. The method
 * returns true only if every step succeeds; any exception yields false.
 */
package com.garlevo.app.weex.cache;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.garlevo.app.util.TypeUtils;
import com.garlevo.app.crypto.CryptoUtils;
import com.garlevo.app.storage.FileStore;
import com.garlevo.app.util.storage.file.DirUtils;
import com.garlevo.app.util.storage.tools.FileMd5Utils;
import com.garlevo.app.utility.log.LoggerTool;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * unzip the package
 *
 */
public class ZipPackageProcessor {

    private final FileStore fileCache;

    /**
     * Stays null until a call succeeds; a failed call keeps the previous value, so after several
     * calls it holds the config from the last successful one.
     */
    private JSONObject pagesConfig = null;


    public ZipPackageProcessor(FileStore fs) {
        fileCache = fs;
    }

    private boolean writeCacheFile(String url, InputStream inputStream) {
        if (TextUtils.isEmpty(url))
            return false;
        // Uri.encode turns the whole URL into a single file name; getEncodedCacheFile must encode
        // the same way to find the file again, while getCacheFile uses the raw URL.
        return fileCache.writeFile(Uri.encode(url), inputStream);
    }

    private void extractZip(String url) {
        if (TextUtils.isEmpty(url))
            return;
        DirUtils.unzip(getEncodedCacheFile(url), fileCache.getBasePath());
    }

    public File getCacheFile(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        return fileCache.getFile(url);
    }

    public File getEncodedCacheFile(String url) {
        if (TextUtils.isEmpty(url))
            return null;

        return fileCache.getFile(Uri.encode(url));
    }


    public boolean processZipPackage(String url, InputStream inputStream, String moduleName, String sign, String from) {


        try {
            LoggerTool.d(url);

            if (writeCacheFile(url, inputStream)) {
                // Default public key passed to checkZipFile.
                String mKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDE1Ef9IIONvOAhFuNubIn3NyeSf1hi6ERIjBbMco1iqu6OnMVyKmbtxRJ7B9cFxCWv6gDHBJF5n7Yj5wW6t9ir30roR0yPJy+iCOHC8thwnjVp6ZX9d9ztJspuqhFPl5Gi/OsPL2pVN4P2rxcrYWWyj4O9T55zd4OJTW/o8AEc6QIDAQAB";

                // A case-insensitive match of from against "gtgj" selects the second key; any
                // other value, including null, keeps the default.
                if ("gtgj".equalsIgnoreCase(from)) {
                    mKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDChbTVekz6yEjjwWZkXspY6AzsHjwuESnl5XGcmzVZXvLkHDRGzOgjM5fJU4QaH5R1QWhkdjLHEl6hNo5D/uixMEk60HLmfb7pig5DuRWuwj6HN+sl0zg0JKVmO4irZsOuzaAyFtykhhMRBPlzIAbyCOb+dtJQxy3oQcaaF3CUgQIDAQAB";
                }
                // Verification happens before extraction, so a zip whose check fails is never
                // unpacked; its downloaded file stays in the store.
                if (checkZipFile(getEncodedCacheFile(url), sign, mKey)) {
                    //校验成功。清理之前的文件
                    cleanOldFiles(Uri.encode(url));

                    //解压
                    extractZip(url);

                    //读取文件
                    String configFileName = moduleName + File.separator + "pages_config.json";

                    // If the zip lacks moduleName/pages_config.json the method returns false, even
                    // though the files were already extracted.
                    if (fileCache.getFile(configFileName).exists()) {

                        //如果有文件读到
                        String configString = TypeUtils.readStreamToString(fileCache.openStream(configFileName));

                        pagesConfig = new JSONObject(configString);

                        LoggerTool.d("processedZIPFile successful");
                        return true;
                    }

                } else {
                    LoggerTool.d("zipfile is igore.");
                }

            }

        } catch (Exception e) {

        }

        return false;
    }

    private boolean checkZipFile(File file, String sign, String pkey) {

        try {
            String fileMd5 = FileMd5Utils.getFileMd5(file);

            LoggerTool.d("file md5:" + fileMd5);
            // Base64 flag 0 is DEFAULT. The sign is RSA-decrypted with pkey, falling back to the
            // default key when pkey is empty, decoded with the platform charset and compared to
            // the file MD5 as an exact, case-sensitive string.
            byte[] decryptoData = CryptoUtils.rsaDecrypt(Base64.decode(sign, 0), TextUtils.isEmpty(pkey) ? "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDE1Ef9IIONvOAhFuNubIn3NyeSf1hi6ERIjBbMco1iqu6OnMVyKmbtxRJ7B9cFxCWv6gDHBJF5n7Yj5wW6t9ir30roR0yPJy+iCOHC8thwnjVp6ZX9d9ztJspuqhFPl5Gi/OsPL2pVN4P2rxcrYWWyj4O9T55zd4OJTW/o8AEc6QIDAQAB" : pkey);
            String decMd5 = new String(decryptoData, Charset.defaultCharset());
            if (TextUtils.equals(fileMd5, decMd5)) {
                LoggerTool.d("checkZIPFile successful.");
                return true;
            }
        } catch (Exception e) {

        }


        return false;
    }


    public JSONObject getPagesConfig() {
        return pagesConfig;
    }


    public void cleanOldFiles(String url) {

        // Installs a filter that accepts every file whose name differs from the given encoded URL;
        // what is removed depends on how FileStore applies the filter.
        fileCache.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File file) {

                if (!TextUtils.equals(file.getName(), url)) {
                    return true;
                }

                return false;
            }
        });

    }
}
