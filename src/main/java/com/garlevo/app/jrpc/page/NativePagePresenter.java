/*
 * Presenter contract that a native page's view and bridge call into: back navigation, page
 * requests, title-bar config, child-page launch and activity results.
 */
package com.garlevo.app.jrpc.page;

import android.content.Intent;

import java.util.HashMap;

public interface  NativePagePresenter extends PageLoadListener {
    void doBack();
    void  requestPage(String url);
    HashMap<String,String> getTitleBarConfig();
    void  startJRPCNativeActivity(String url);
    public void setResult(boolean resultOK,Intent intent);
    String  getCurrentRequestUrl();
}
