/*
 * An EditText whose right-hand compound drawable acts as a clear button: it is shown only while
 * the field has text and focus, and a touch lifting over it empties the text. The button's
 * visibility is recomputed on every text change and on gaining focus, and losing focus hides it.
 * The setCompoundDrawables override remembers the last non-null right drawable, so hiding the
 * button never loses it. A TextWatcher also forwards each change to an optional listener and
 * records in isChange that the text was edited.
 */
package com.garlevo.app.core.control.edit;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.garlevo.app.util.DensityUtils;

/**
 *
 * 带删除按钮的输入框
 *
 */

public class EditTextDelete extends EditText {

    /** 输入框左边图片 */
    private Drawable mDrawableLeft;
    /** 输入框右边删除按钮图片 */
    private Drawable mDrawableRight;
    /** 删除按钮图片的区域 */
    private Rect rBounds;

    private final String TAG = "EditTextDelete";

    public EditTextDelete(Context context) {
        super(context);
        initEditText();
    }


    /**
     * When false, the next afterTextChanged only flips this back to true instead of marking a
     * change, so a caller can call setIniChange(false) before a programmatic setText to keep that
     * one update from counting as an edit.
     */
    private boolean iniChange = true;

    /**
     * Once set to true by an edit it is never reset here, so it reports whether any counted change
     * happened since construction.
     */
    private boolean isChange = false;
    public boolean getIsChange(){
        return this.isChange;
    }
    private void initEditText() {
        setEditTextDrawable();
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onTextChangeListener != null) {
                    onTextChangeListener.OnTextChange(s);
                }
                // Rerun on each change so the button appears with the first typed character and
                // disappears once the text is emptied.
                setEditTextDrawable();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(iniChange){
                    isChange = true;
                }else {
                    iniChange = !iniChange;
                }

            }
        });


        this.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setEditTextDrawable();
                } else {
                    // Passing null for the right side hides the button without forgetting it,
                    // because the override below only stores a non-null right drawable.
                    EditTextDelete.this.setCompoundDrawables(mDrawableLeft, null, null, null);
                }
            }
        });
    }


    public void setIniChange(boolean bo){
        iniChange = bo;
    }


    /**
     * 设置EditText 文本变化监听器
     *
     */
    public interface OnTextChangeListener {
        void OnTextChange(CharSequence s);
    }

    private OnTextChangeListener onTextChangeListener;

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    /**
     * 有内容且获焦时显示删除图片，否则隐藏
     */
    private void setEditTextDrawable() {
        // Empty text hides the button whatever the focus state, and non-empty text shows it only
        // while focused, so the button is never shown on a field that cannot take the clear tap.
        if (this.getText().toString().length() == 0) {
            this.setCompoundDrawables(mDrawableLeft, null, null, null);
        } else if (this.isFocused()) {
            this.setCompoundDrawables(mDrawableLeft, null, mDrawableRight, null);
        } else {
            this.setCompoundDrawables(mDrawableLeft, null, null, null);
        }
    }



    /**
     * 判断是否点击删除按钮
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDrawableRight != null && this.isFocused()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                rBounds = mDrawableRight.getBounds();
                final int x = (int) event.getX();
                // The tap counts as a hit when its view-relative x lies within the drawable width
                // plus an 18dp margin from the right edge, for example width 300px, drawable 40px
                // and 18dp at density 2 (36px) clear the text for any x above 224.
                if (x > this.getRight() - this.getLeft() - rBounds.width() - DensityUtils.dpToPx(18.0F)) {
                    this.setText("");
                    // The event passed on to super becomes a cancel, so the lift over the button
                    // is not also handled as a normal release by the text view.
                    event.setAction(MotionEvent.ACTION_CANCEL);// 不消费触摸事件
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * @see android.widget.TextView#setCompoundDrawables(android.graphics.drawable.Drawable
     *      , android.graphics.drawable.Drawable, android.graphics.drawable.Drawable,
     *      android.graphics.drawable.Drawable
     */
    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right,
            @Nullable Drawable bottom) {

        // Only a non-null right drawable is kept, so the null passed when hiding the button leaves
        // mDrawableRight set for the next time it is shown.
        if (right != null) {
            mDrawableRight = right;
        }

        // The left drawable is replaced every time, including with null, and is then reused by
        // every later show or hide call.
        mDrawableLeft = left;

        super.setCompoundDrawables(left, top, right, bottom);
    }





    public EditTextDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditText();
    }

    public EditTextDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEditText();
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mDrawableRight = null;
        rBounds = null;
    }

}
