/*
 * Abstract LinearLayout base that keeps its Context and creates a LayoutInflater in init, which
 * both constructors call. Because init runs inside the constructor, a subclass override runs
 * before that subclass's own field initializers and must call super.init to get mInflater.
 */
package com.garlevo.app.core.control.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 *
 * 只用于线性布局对 一个控件的封装
 *
 */

public abstract class LinearLayoutControlWrapView extends LinearLayout {

    private Context mContext;

    protected LayoutInflater mInflater;

    public LinearLayoutControlWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LinearLayoutControlWrapView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * @brief 布局初始化
     */
    protected void init() {
        mInflater = LayoutInflater.from(mContext);
    }

}
