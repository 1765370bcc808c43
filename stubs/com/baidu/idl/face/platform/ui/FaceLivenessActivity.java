// Stand-in for the Baidu face SDK's liveness camera page (com.baidu.idl.face.platform.ui): a plain Activity, no camera.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    /** Set once a detection completes with OK. */
    protected boolean mIsCompletion;

    public Activity getSelfContext() { return this; }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        if (status == FaceStatusNewEnum.OK) mIsCompletion = true;
    }
}
