// Stand-in for the Baidu face SDK's CircleImageView (com.baidu.idl.face.platform.ui.widget): a plain ImageView.
package com.baidu.idl.face.platform.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    public CircleImageView(Context context, AttributeSet attrs) { super(context, attrs); }
}
