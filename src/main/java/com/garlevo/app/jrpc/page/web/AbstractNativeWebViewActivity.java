/*
 * Hosts a web page whose views come from NativeWebViewUi and whose back and resume handling go to
 * NativeWebViewController, both built in onCreate from the launch intent's extras. Loading,
 * share-button and WebView lookups are forwarded to the UI object, and hardware back goes there
 * too. On finish the activity returns its own launch intent as the result, carrying the current
 * URL plus any extras merged through setResult. The flag kept by setResult picks RESULT_OK or
 * RESULT_CANCELED.
 */
package com.garlevo.app.jrpc.page.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.garlevo.app.core.control.AbstractWebView;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.router.Router;
import com.tianmao.hlcd.R;

public abstract class AbstractNativeWebViewActivity extends InternalWebViewActivity {
    private static final String TAG             = "AbstractNativeWebViewActivity";

    private NativeWebViewController mController;
    private NativeWebViewUi mUi;

    /**
     * Read again by finish, so an earlier setResult(true, ...) still yields RESULT_OK when the
     * page closes; without such a call the result is RESULT_CANCELED.
     */
    private boolean isResultOk                  = false;

    /**
     * Reuses the launch intent rather than a new one, so the extras the page was started with
     * travel back to the caller alongside the current URL.
     */
    private Intent generateDefaultResultIntent() {
        Intent intent = getIntent();
        intent.putExtra("com.garlevo.core.view.base.NativeBaseActivity.INTENT_EXTRA_NEXT_URL", getCurrentRequestUrl());
        return intent;
    }

    @Override
    public void buildCommonParam(String url) {
        // Replaces the stored URL with the router's version; onLoginSuccessBySpecialUrl loads the
        // result.
        currentRequestUrl = Router.buildCommonParam(url);
    }

    @Override
    public void executeNativeBack() {
        mController.handleBack();
    }

    @Override
    public void finish() {
        setResult(isResultOk, generateDefaultResultIntent());
        super.finish();
    }

    @Override
    public View getBtnShare() {
        return mUi.getBtnShare();
    }

    @Override
    public WebView getWebView() {
        return mUi.getWebView();
    }

    @Override
    public void loading() {
        mUi.showLoading();
    }

    @Override
    public void loadingComplete() {
        mUi.hideLoadingProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass chain reads the intent and runs init here, before mUi and mController
        // exist, so nothing reached from there may use them.
        super.onCreate(savedInstanceState);
        setContentView(getContentViewResource());
        mUi = new NativeWebViewUi(this);
        mController = new NativeWebViewController(this, mUi, getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {

        WebView mWebView = getWebView();
        // The WebView is destroyed only when it is an AbstractWebView, and before super.onDestroy
        // and the controller release.
        if (mWebView instanceof AbstractWebView) {
            getWebView().destroy();
        }

        super.onDestroy();
        mController.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handed to the UI object instead of the default handling; menu is
        // consumed with no action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mUi.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        getWebView().onPause();
        super.onPause();
        LoggerTool.d("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoggerTool.d("onResume");
        getWebView().onResume();
        mController.releaseSmsObserver();
        mController.callResume();
    }

    /**
     * Copies data's extras into the launch intent and sends that intent as the result; null data
     * or data without extras leaves the launch intent as it was. The flag is stored so finish
     * reuses it.
     */
    public final void setResult(boolean isResultOk, Intent data) {
        this.isResultOk = isResultOk;

        Intent intent = getIntent();
        if (data != null && data.getExtras() != null) {
            intent.putExtras(data.getExtras());
        }

        setResult(this.isResultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
    }

    /**
     * Left empty so the default back behaviour, which finishes the activity, does not run; back is
     * routed through onKeyDown.
     */
    @Override
    public void onBackPressed() {

    }

    public int getContentViewResource() {
        return R.layout.activity_native_webview;
    }


}
