// Stand-in for the Baidu face SDK's round detection overlay (com.baidu.idl.face.platform.ui.widget): a plain View.
package com.baidu.idl.face.platform.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FaceDetectRoundView extends View {
    public FaceDetectRoundView(Context context, AttributeSet attrs) { super(context, attrs); }
}
