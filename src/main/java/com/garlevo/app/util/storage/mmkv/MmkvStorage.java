package com.garlevo.app.util.storage.mmkv;

import com.garlevo.app.AppContext;
import com.tencent.mmkv.MMKV;

/**
 * Hands out MMKV stores by id; MMKV is set up on first use.
 */
public class MmkvStorage {
    private static volatile MmkvStorage instance;

    private MmkvStorage() {
        MMKV.initialize(AppContext.getContext());
    }

    public static MmkvStorage getInstance() {
        if (instance == null) {
            synchronized (MmkvStorage.class) {
                if (instance == null) {
                    instance = new MmkvStorage();
                }
            }
        }
        return instance;
    }

    public MMKV getMmkv(String id) {
        return MMKV.mmkvWithID(id);
    }
}
