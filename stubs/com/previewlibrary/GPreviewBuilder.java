// Stand-in for the GPreview image viewer's builder (com.previewlibrary.GPreviewBuilder): starts the preview page with the image list.
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {
    public enum IndicatorType { Dot, Number }

    private final Activity mActivity;
    private final Intent mIntent = new Intent();
    private Class<?> mClass = GPreviewActivity.class;

    private GPreviewBuilder(Activity activity) { mActivity = activity; }

    public static GPreviewBuilder from(Activity activity) { return new GPreviewBuilder(activity); }

    public GPreviewBuilder to(Class<?> activityClass) { mClass = activityClass; return this; }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> data) {
        mIntent.putParcelableArrayListExtra("imagePaths", new ArrayList<Parcelable>(data));
        return this;
    }

    public GPreviewBuilder setUserFragment(Class<? extends BasePhotoFragment> fragmentClass) { mIntent.putExtra("className", fragmentClass); return this; }

    public GPreviewBuilder setCurrentIndex(int index) { mIntent.putExtra("position", index); return this; }

    public GPreviewBuilder setSingleFling(boolean singleFling) { mIntent.putExtra("isSingleFling", singleFling); return this; }

    /**
     * Stored only: no stub code reads duration, which the library uses as the open and close
     * animation time.
     */
    public GPreviewBuilder setDuration(int millis) { mIntent.putExtra("duration", millis); return this; }

    /**
     * Likewise unread: the library's drag-to-close is absent.
     */
    public GPreviewBuilder setDrag(boolean drag) { mIntent.putExtra("isDrag", drag); return this; }

    public GPreviewBuilder setType(IndicatorType type) { mIntent.putExtra("type", type); return this; }

    public void start() {
        mIntent.setClass(mActivity, mClass);
        mActivity.startActivity(mIntent);
        mActivity.overridePendingTransition(0, 0);
    }
}
