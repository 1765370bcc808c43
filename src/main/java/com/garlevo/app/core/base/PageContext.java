/*
 * Contract for a page to expose its Activity, a settable page name, its class name and a finish
 * call.
 */
package com.garlevo.app.core.base;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface PageContext {
    /**
     * 返回自身Activity上下文
     */
    @NonNull
    Activity getSelfContext();

    /**
     * 返回当前界面的名称
     */
    String getPageName();

    void setPageName(String pageName);

    /**
     * 返回当前界面的类名
     */
    String getClassName();

    void finish();
}
