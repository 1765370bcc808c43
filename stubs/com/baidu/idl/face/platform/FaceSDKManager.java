// Stand-in for the Baidu face SDK manager (com.baidu.idl.face.platform): holds the config; the licence initialisation always refuses.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private FaceConfig mFaceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() { return INSTANCE; }

    public FaceConfig getFaceConfig() { return mFaceConfig; }

    public void setFaceConfig(FaceConfig config) { mFaceConfig = config; }

    /** No licence service here: every licence is refused. */
    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        callback.initFailure(-1, "face licence refused: no licence service in this build");
    }
}
