/*
 * Provides a persistent device identifier for the app. The lazily created singleton starts a
 * background loader in its constructor. The loader takes the id from preferences, else from an
 * encoded file in external storage, else generates a random UUID, and stores the result back.
 * getUuid blocks its caller until the loader sets initialized and calls notifyAll, so the first
 * call may wait on disk work.
 */
package com.garlevo.app.util;

import android.Manifest;
import android.text.TextUtils;

import com.garlevo.app.AppContext;
import com.garlevo.app.common.permission.PermissionHelper;
import com.garlevo.app.storage2.SharedPrefs;
import com.garlevo.app.crypto.Codec;
import com.garlevo.app.util.storage.file.DirUtils;
import com.garlevo.app.util.storage.file.FileIo;
import com.garlevo.app.utility.log.LoggerTool;

import java.io.File;
import java.util.UUID;

public class DeviceTokenManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance.
     */
    private static volatile DeviceTokenManager instance;

    private String uuid = "";

    private boolean initialized = false;

    private DeviceTokenManager() {
        startLoading();
    }

    /**
     * Must be called while holding this object's monitor, as getUuid does. wait() releases the
     * monitor so the loader thread can enter its synchronized blocks. Interrupts are ignored, and
     * the loop keeps waiting.
     */
    private void waitForInit() {
        if (!initialized) {
            LoggerTool.e("init is not ready.");
        }

        while (!initialized) {
            try {
                LoggerTool.e("init wait");
                wait();
            }
            catch (InterruptedException ex) {
            }
        }
    }

    public static DeviceTokenManager getInstance() {
        if (instance == null) {
            synchronized (DeviceTokenManager.class) {
                if (instance == null) {
                    instance = new DeviceTokenManager();
                }
            }
        }
        return instance;
    }

    private void startLoading() {
        synchronized (this) {
            initialized = false;
        }

        new Thread("DeviceTokenManager-load") {

            @Override
            public void run() {
                loadUuid();
            }
        }.start();
    }

    private boolean hasUuid() {
        return !TextUtils.isEmpty(uuid);
    }

    private void loadUuid() {
        synchronized (this) {
            if (initialized) {
                return;
            }
        }

        readUuidFromPreferences();

        // When preferences already hold an id, it is copied to the SD card only if no file exists
        // there yet, and loading ends.
        if (hasUuid()) {
            saveUuidToSdCard(false);

            synchronized (this) {
                initialized = true;
                notifyAll();
                LoggerTool.e("notifyAll update");
            }

            return;
        }

        readUuidFromSdCard();

        // initialized is set and any fresh UUID is generated under the same lock, so a waiting
        // getUuid never wakes to find initialized without an id.
        synchronized (this) {
            initialized = true;

            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                SharedPrefs.putString2("setting", "uuid", uuid);
            }

            LoggerTool.e("notifyAll new");
            notifyAll();
        }
    }

    private void readUuidFromPreferences() {
        uuid = SharedPrefs.getString2("setting", "uuid");
    }

    private void readUuidFromSdCard() {
        if (!DeviceUtils.isSdCardAvailable()) {
            return;
        }

        // Needs an available SD card and read permission; otherwise the id comes from preferences
        // or is generated.
        if (!PermissionHelper.hasPermissions(AppContext.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }

        try {
            File file = new File(MediaUtil.getAppStorageDir());
            if (file.exists() && file.isFile()) {
                // The file contents are decoded by Codec with a fixed key. A non-empty result
                // replaces the id and is copied into preferences.
                String uid = Codec.desDecryptHex("CHANGEME", FileIo.read(file, "UTF-8"));
                LoggerTool.v("DeviceTokenManager", "SDCARD上保存的UID和特征码：" + uid);
                LoggerTool.e("uuid :" + uid);
                if (!TextUtils.isEmpty(uid)) {
                    uuid = uid;
                    SharedPrefs.putString2("setting", "uuid", uid);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void saveUuidToSdCard(boolean force) {
        try {
            if (!DeviceUtils.isSdCardAvailable()) {
                return;
            }

            if (!PermissionHelper.hasPermissions(AppContext.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }

            String path = MediaUtil.getAppStorageDir();

            // Without force, an existing path is left untouched, so the stored file is written
            // only once.
            if (DirUtils.exists(path) && !force) {
                return;
            }

            DirUtils.create(path);
            FileIo.write(new File(path), Codec.desEncryptHex("CHANGEME", uuid));

        } catch (Exception ex) {
            LoggerTool.e(ex.getMessage());
            ex.printStackTrace();
        }
    }

    public String getUuid() {
        synchronized (this) {
            waitForInit();

            // An empty or "0" id after loading is read again from preferences.
            if (TextUtils.isEmpty(uuid) || TextUtils.equals(uuid, "0")) {
                readUuidFromPreferences();
            }

            return uuid;
        }
    }
}
