/*
 * Base activity for native pages. It holds the intent extra keys used to pass previous, next and
 * callback URLs and payment result patterns between pages, and overrides finish() for the embedded
 * case.
 */
package com.garlevo.app.jrpc.page;

import com.garlevo.app.business.MainActivity;
import com.garlevo.app.core.base.BaseFragmentActivity;

public abstract class NativeBaseActivity extends BaseFragmentActivity {

    public static final String INTENT_EXTRA_PREVIOUS_URL = "com.garlevo.core.view.base.NativeBaseActivity.INTENT_EXTRA_PREVIOUS_URL";
    public static final String INTENT_EXTRA_NEXT_URL = "com.garlevo.core.view.base.NativeBaseActivity.INTENT_EXTRA_NEXT_URL";
    public static final String INTENT_EXTRA_CALLBACK_URL = "com.garlevo.core.view.base.NativeBaseActivity.INTENT_EXTRA_CALLBACK_URL";
    public static final String INTENT_EXTRA_PAY_SUCCESS_PATTERN = "com.garlevo.core.view.base.NativeBaseActivity.INTENT_EXTRA_PAY_SUCCESS_PATTERN";
    public static final String INTENT_EXTRA_PAY_FAILED_PATTERN = "com.garlevo.core.view.base.NativeBaseActivity.INTENT_EXTRA_PAY_FAILED_PATTERN";

    @Override
    public void finish() {
        // 嵌入 MainActivity 中时不关闭页面
        if (getParent() != null && getParent().getClass().equals(MainActivity.class)) {
            // The class test is exact, so a parent of any other class, including a MainActivity
            // subclass, still lets the activity finish.
            return;
        }
        super.finish();
    }
}
