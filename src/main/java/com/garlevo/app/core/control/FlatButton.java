/*
 * Compound title-bar button inflated from BtnFlatBinding, with an optional left icon, a text and
 * an optional right icon. The text is taken from the android:text XML attribute at construction
 * and can be replaced later. Each icon setter also hides the icon's view when it receives nothing,
 * so an absent icon is removed from layout.
 */
package com.garlevo.app.core.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.garlevo.app.databinding.BtnFlatBinding;

/**
 * 标题栏按钮：左图标 + 文字 + 右图标（btn_flat），没有图标的一侧隐藏
 */
public class FlatButton extends FrameLayout {

    private final BtnFlatBinding binding;

    public FlatButton(Context context) {
        this(context, null);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = BtnFlatBinding.inflate(LayoutInflater.from(context), this, true);
        // Only android:text is read. When the attribute is absent, getText returns null, which
        // leaves the text empty.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        setMiddleTxt(typedArray.getText(0));
        typedArray.recycle();
    }

    private static void setIcon(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        // GONE removes the view from layout, unlike INVISIBLE, which would keep its space.
        view.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public void setLeftIcon(Drawable drawable) {
        setIcon(binding.btnImgLeft, drawable);
    }

    /**
     * A resource id of 0 or below (e.g. -1) removes the icon.
     */
    public void setLeftIcon(@DrawableRes int resId) {
        setIcon(binding.btnImgLeft, resId > 0 ? getContext().getDrawable(resId) : null);
    }

    public void setRightIcon(@DrawableRes int resId) {
        setIcon(binding.btnImgRight, resId > 0 ? getContext().getDrawable(resId) : null);
    }

    /**
     * The bitmap variant sets visibility itself with the same rule: null hides the right icon.
     */
    public void setRightIcon(Bitmap bitmap) {
        binding.btnImgRight.setImageBitmap(bitmap);
        binding.btnImgRight.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
    }

    public void setMiddleTxt(CharSequence text) {
        binding.btnTxt.setText(text);
    }

    public void setTextColor(@ColorInt int color) {
        binding.btnTxt.setTextColor(color);
    }

    /**
     * The size is in scaled pixels, so it follows the user's font-size setting.
     */
    public void setTextSize(int sp) {
        binding.btnTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
