/*
 * A single-choice row for the table mode of the action sheet. A click marks its own item as
 * checked and reports through an OnSelectedChangeListener, and the container then re-binds every
 * row from the new selection. Unchecked rows hide the check mark with INVISIBLE, so it keeps its
 * space. The title is rendered as HTML.
 */
package com.garlevo.app.core.control.actionsheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garlevo.app.core.control.TextViewFixTouch;
import com.garlevo.app.util.ColorUtils;
import com.garlevo.app.util.dialog.model.DialogContent;
import com.garlevo.app.utility.image.BitmapUtils;
import com.garlevo.app.utility.image.ImageLoader;

public class TableActionSheetItemView extends AbstractSheetItemView {

    public TableActionSheetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableActionSheetItemView(Context context) {
        super(context);
    }

    public interface OnSelectedChangeListener {
        void onChange(AbstractSheetItemView view, DialogContent item, int selectedIndex);
    }

    private OnSelectedChangeListener mChangeListener;

    /**
     * INVISIBLE rather than GONE keeps the check mark's space on unchecked rows.
     */
    @Override
    public void initCheckView(ImageView iv_check, DialogContent mItem) {
        if (mItem.isCancelable()) {
            iv_check.setVisibility(View.VISIBLE);
        } else {
            iv_check.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initIconView(ImageView iv_icon, DialogContent mItem) {
        String icon = mItem.getNegativeText();
        if (TextUtils.isEmpty(icon)) {
            iv_icon.setVisibility(View.GONE);
        } else {
            iv_icon.setVisibility(View.VISIBLE);
            if (icon.startsWith("http") || icon.startsWith("https")) {
                ImageLoader.getInstance().load(icon, iv_icon, null);
            } else {
                Bitmap mBitmap = BitmapUtils.decodeBase64(icon);
                iv_icon.setImageBitmap(mBitmap);
            }
        }
    }

    @Override
    public void initSubTitleView(TextViewFixTouch tv_desc, DialogContent mItem) {
        String subTitle = mItem.getPositiveText();
        if (TextUtils.isEmpty(subTitle)) {
            tv_desc.setVisibility(View.GONE);
        } else {
            tv_desc.setTextViewHTML(subTitle);
            tv_desc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the base version this renders the title as HTML and changes the colour only when one
     * is given. It also leaves the title's alignment and the content padding as they are.
     */
    @Override
    public void initTitleView(TextViewFixTouch tv_title, DialogContent mItem) {
        String title = mItem.getTitle();
        String color = mItem.getContent();
        tv_title.setTextViewHTML(title);
        if (!TextUtils.isEmpty(color)) {
            tv_title.setTextColor(ColorUtils.parseColor(color));
        }
    }

    /**
     * Marks this item checked before reporting; the container's handler then sets every item's
     * flag again from the new selected index.
     */
    @Override
    void onItemClickListener(AbstractSheetItemView view, DialogContent item, int selectedIndex) {
        item.setCancelable(true);
        if (mChangeListener != null) {
            mChangeListener.onChange(view, item, selectedIndex);
        }
    }

    /**
     * The container sets this for each row it builds and again in setOnTableItemClickListener,
     * where the new listener replaces the old one.
     */
    public void setOnChangeListener(final OnSelectedChangeListener mChangeListener) {
        this.mChangeListener = mChangeListener;
    }
}
