/*
 * Builds an action sheet as a vertical list of row views in two modes. In plain mode,
 * initActionSheetList creates ActionSheetItemView rows that forward clicks to one shared listener.
 * In table mode, initTableActionSheetList creates TableActionSheetItemView rows for single choice:
 * the chosen index is held in mSelectedIndex, a click updates it, notifyDataChange rewrites every
 * item's checked flag and re-binds each row, and then the listener is told. Each init call clears
 * the old rows first. The two listener setters cast the existing rows to one row type, so each
 * must follow the matching init call.
 */
package com.garlevo.app.core.control.actionsheet;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garlevo.app.core.control.TextViewFixTouch;
import com.garlevo.app.core.control.layout.LinearLayoutControlWrapView;
import com.garlevo.app.util.CollectionUtils;
import com.garlevo.app.util.dialog.model.DialogContent;
import com.tianmao.hlcd.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetItemContainerView extends LinearLayoutControlWrapView {
    private int mSelectedIndex = -1;  // -1 表示没有选中项
    private LinearLayout lay_container;
    private TextViewFixTouch tv_containerSheetTitle, tv_containerTableTitle;
    private OnActionItemClickListener mOnActionItemClickListener;
    /**
     * Kept only by the table mode; notifyDataChange reads it and sets the checked flag on its
     * items.
     */
    private List<DialogContent> mDatas;
    private View line_title;

    public ActionSheetItemContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater.inflate(R.layout.action_sheet_container_view, this);
        tv_containerSheetTitle = (TextViewFixTouch) findViewById(R.id.tv_containerSheetTitle);
        tv_containerTableTitle = (TextViewFixTouch) findViewById(R.id.tv_containerTableTitle);
        lay_container = (LinearLayout) findViewById(R.id.lay_container);
        line_title = findViewById(R.id.line_title);
    }

    public ActionSheetItemContainerView(Context context) {
        this(context, null);
    }

    /**
     * Same as the two-argument form with no title, so the title views end up hidden.
     */
    public void initActionSheetList(ArrayList<DialogContent> datas) {
        initActionSheetList(datas, null);
    }

    /**
     * 初始化列表
     */
    public void initActionSheetList(List<DialogContent> datas, String title) {
        // Clearing first lets the same container be filled again without rows piling up.
        lay_container.removeAllViews();
        initSheetTitleView(title);
        if (!CollectionUtils.isEmpty(datas)) {
            lay_container.setVisibility(View.VISIBLE);
            int len = datas.size();
            for (int i = 0; i < len; i++) {
                ActionSheetItemView mActionSheetItemView = new ActionSheetItemView(getContext());
                DialogContent mItem = datas.get(i);
                // Every row but the last is a foot row: for three items isFoot is true, true,
                // false, and each row gets its list index.
                mActionSheetItemView.initControl(mItem, i != len - 1, i, false);
                // The listener is captured now; setting it later requires
                // setOnActionItemClickListener to reach rows already built.
                mActionSheetItemView.setOnClickListener(mOnActionItemClickListener);
                lay_container.addView(mActionSheetItemView);
            }
        } else {
            lay_container.setVisibility(View.GONE);
        }
    }

    /**
     * The sheet title is shown as HTML and the table title is always hidden in this mode; an empty
     * title also hides the divider under it.
     */
    public void initSheetTitleView(String title) {
        if (TextUtils.isEmpty(title)) {
            tv_containerSheetTitle.setVisibility(View.GONE);
            tv_containerTableTitle.setVisibility(View.GONE);
            line_title.setVisibility(View.GONE);
        } else {
            tv_containerSheetTitle.setTextViewHTML(title);
            tv_containerSheetTitle.setVisibility(View.VISIBLE);
            tv_containerTableTitle.setVisibility(View.GONE);
            line_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化表格列表
     */
    public void initTableActionSheetList(List<DialogContent> datas, String title, int defaultSelect) {
        lay_container.removeAllViews();
        initTableTitleView(title);
        // The list is held as passed, so the checked flags written below land on the caller's
        // items.
        this.mDatas = datas;
        // -1 selects nothing. Only the default item is flagged here; the others are cleared, so a
        // list shown before keeps no stale check.
        this.mSelectedIndex = defaultSelect;
        if (datas != null && datas.size() > 0) {
            lay_container.setVisibility(View.VISIBLE);
            final int len = datas.size();
            for (int i = 0; i < len; i++) {
                TableActionSheetItemView mActionSheetItemView = new TableActionSheetItemView(getContext());
                final DialogContent mItem = datas.get(i);
                final int index = i;
                mItem.setCancelable(mSelectedIndex == index);
                // Each row's callback updates the shared selection, re-binds every row so only the
                // new choice shows its check, and only then tells the outside listener.
                mActionSheetItemView.setOnChangeListener(new TableActionSheetItemView.OnSelectedChangeListener() {
                    @Override
                    public void onChange(final AbstractSheetItemView view, final DialogContent item, int selectedIndex) {
                        mSelectedIndex = selectedIndex;
                        notifyDataChange();
                        if (mOnActionItemClickListener != null) {
                            mOnActionItemClickListener.onClick(view, item, selectedIndex);
                        }
                    }
                });
                // The last row is bound as non-foot so it gets no divider and the last-row
                // background.
                if (i == len - 1) {
                    //如果最后一项
                    mActionSheetItemView.initControl(mItem, false, i, true);
                } else {
                    mActionSheetItemView.initControl(mItem, true, i, true);
                }
                lay_container.addView(mActionSheetItemView);
            }
        } else {
            lay_container.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors initSheetTitleView, but the table title is plain text and the sheet title is hidden.
     */
    public void initTableTitleView(String title) {
        if (TextUtils.isEmpty(title)) {
            tv_containerSheetTitle.setVisibility(View.GONE);
            tv_containerTableTitle.setVisibility(View.GONE);
            line_title.setVisibility(View.GONE);
        } else {
            tv_containerTableTitle.setText(title);
            tv_containerTableTitle.setVisibility(View.VISIBLE);
            line_title.setVisibility(View.VISIBLE);
            tv_containerSheetTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Relies on the children of lay_container matching mDatas one-to-one and in order, as
     * initTableActionSheetList builds them. With three items and mSelectedIndex 1, items 0 and 2
     * are unchecked and item 1 checked.
     */
    public void notifyDataChange() {
        final int len = mDatas.size();
        for (int i = 0; i < len; i++) {
            DialogContent mItem = mDatas.get(i);
            if (i == mSelectedIndex) {
                mItem.setCancelable(true);
            } else {
                mItem.setCancelable(false);
            }
            AbstractSheetItemView mActionSheetItemView = (AbstractSheetItemView) lay_container.getChildAt(i);
            if (i == len - 1) {
                //如果最后一项
                mActionSheetItemView.initControl(mItem, false, i, true);
            } else {
                mActionSheetItemView.initControl(mItem, true, i, true);
            }
        }
    }

    /**
     * 设置点击监听
     */
    public void setOnActionItemClickListener(OnActionItemClickListener mOnActionItemClickListener) {
        // Updates rows that already exist as well, each of which must be an ActionSheetItemView,
        // so this suits the plain mode only.
        this.mOnActionItemClickListener = mOnActionItemClickListener;
        int count = lay_container.getChildCount();
        for (int i = 0; i < count; i++) {
            ActionSheetItemView mActionSheetItemView = (ActionSheetItemView) lay_container.getChildAt(i);
            mActionSheetItemView.setOnClickListener(this.mOnActionItemClickListener);
        }
    }

    /**
     * 设置点击监听
     */
    public void setOnTableItemClickListener(OnActionItemClickListener mOnActionItemClickListener) {
        // Each row's callback reads the listener field when clicked, so setting it again takes
        // effect without rebuilding the callbacks.
        this.mOnActionItemClickListener = mOnActionItemClickListener;
        int count = lay_container.getChildCount();
        for (int i = 0; i < count; i++) {
            TableActionSheetItemView mActionSheetItemView = (TableActionSheetItemView) lay_container.getChildAt(i);
            mActionSheetItemView.setOnChangeListener(new TableActionSheetItemView.OnSelectedChangeListener() {
                @Override
                public void onChange(final AbstractSheetItemView view, final DialogContent item, int selectedIndex) {
                    mSelectedIndex = selectedIndex;
                    notifyDataChange();
                    if (ActionSheetItemContainerView.this.mOnActionItemClickListener != null) {
                        ActionSheetItemContainerView.this.mOnActionItemClickListener.onClick(view, item, selectedIndex);
                    }
                }
            });
        }
    }

    public interface OnActionItemClickListener {
        /**
         * 选项的点击监听
         *
         * @param selectedIndex 被点击选项的索引
         */
        void onClick(AbstractSheetItemView view, DialogContent item, int selectedIndex);
    }
}
