/*
 * Renders one row of an action sheet from a DialogContent item, using its fields in fixed roles:
 * title is the label, content is the title colour, negative text is the icon, positive text is the
 * subtitle, and the cancelable flag marks the row as checked. The constructors inflate the row
 * layout and bind its child views through ensureUI. initControl then stores the item and its
 * position and runs the per-part init methods, which subclasses may override. A click runs the
 * item's own listener first and then the abstract onItemClickListener hook, which receives the
 * item and index stored by the latest initControl.
 */
package com.garlevo.app.core.control.actionsheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.garlevo.app.core.control.TextViewFixTouch;
import com.garlevo.app.core.control.ktx.ViewKt;
import com.garlevo.app.core.control.layout.LinearLayoutControlWrapView;
import com.garlevo.app.util.ColorUtils;
import com.garlevo.app.util.DensityUtils;
import com.garlevo.app.util.ViewUtils;
import com.garlevo.app.util.dialog.model.DialogContent;
import com.garlevo.app.utility.image.BitmapUtils;
import com.garlevo.app.utility.image.ImageLoader;
import com.tianmao.hlcd.R;

public abstract class AbstractSheetItemView extends LinearLayoutControlWrapView {
    public AbstractSheetItemView(Context context) {
        super(context);
        mInflater.inflate(R.layout.action_sheet_item_view, this);
        ensureUI();
    }

    private DialogContent mItem;
    protected View v_line;
    ImageView iv_icon;
    TextViewFixTouch tv_desc;
    TextViewFixTouch tv_title;
    View line_show;
    View lay_content;
    ImageView iv_check;
    View lay_line;
    View lay_item;
    /**
     * Row position handed to onItemClickListener; stays -1 until initControl supplies the real
     * index.
     */
    private int mSelectedIndex = -1;

    /**
     * Called on every click, after the item's own click listener, so subclasses decide how the row
     * reports itself to its container.
     */
    abstract void onItemClickListener(AbstractSheetItemView view, DialogContent item, int selectedIndex);

    /**
     * GONE removes the check mark's space entirely; the table subclass overrides this with
     * INVISIBLE so unchecked rows keep that space.
     */
    public void initCheckView(ImageView iv_check, DialogContent mItem) {
        if (mItem.isCancelable()) {
            iv_check.setVisibility(View.VISIBLE);
        } else {
            iv_check.setVisibility(View.GONE);
        }
    }

    public void ensureUI() {
        lay_item = findViewById(R.id.lay_item);
        tv_title = (TextViewFixTouch) findViewById(R.id.tv_title);
        lay_content = findViewById(R.id.lay_content);
        tv_desc = (TextViewFixTouch) findViewById(R.id.tv_subTitle);
        lay_line = findViewById(R.id.lay_line);
        v_line = findViewById(R.id.v_line);
        line_show = findViewById(R.id.line_show);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        lay_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's own listener runs first, so any side effects it has are done before
                // the subclass hook reports the click.
                if (mItem.getClickListener() != null) {
                    mItem.getClickListener().onClick(AbstractSheetItemView.this);
                }
                onItemClickListener(AbstractSheetItemView.this, mItem, mSelectedIndex);
            }
        });
        lay_content = findViewById(R.id.lay_content);
    }

    /**
     * Can be called again on the same row to re-bind it, so every branch sets its state both ways
     * rather than only changing it. isFoot is true when another row follows: with three items the
     * container passes true, true, false.
     */
    public void initControl(DialogContent mItem, boolean isFoot, int selectedIndex, boolean isTable) {
        this.mItem = mItem;
        this.mSelectedIndex = selectedIndex;
        // 处理点击事件、颜色
        if (mItem.isVisible()) {
            ViewUtils.enableViewClickable(lay_item);
            lay_content.setClickable(false);
            lay_item.setClickable(true);
        } else {
            ViewUtils.disableViewWithFade(lay_item);
            lay_item.setClickable(false);
        }
        // 设置标题
        initTitleView(tv_title, mItem);
        // 设置图标
        initIconView(iv_icon, mItem);
        // 设置右侧文本内容
        initSubTitleView(tv_desc, mItem);
        // 处理desc容器内容
        initLayView(lay_content, mItem);
        //设置竖线
        initLineView(v_line, mItem);
        //设置单选按钮
        initCheckView(iv_check, mItem);
        // Table mode applies the check rule again after initCheckView, so an unchecked row uses
        // INVISIBLE whatever a subclass's initCheckView did.
        if (isTable) {
            if (mItem.isCancelable()) {
                iv_check.setVisibility(View.VISIBLE);
            } else {
                iv_check.setVisibility(View.INVISIBLE);
            }
        }
        // 检查横线
        ViewKt.show(lay_line, isFoot);
        if (isFoot) {
            lay_item.setBackgroundResource(R.drawable.bg_list_item_selector_normal);
        } else {
            lay_item.setBackgroundResource(R.drawable.bg_list_item_selector_last);
        }
    }

    /**
     * A value starting with "http" is loaded from the network; any other non-empty value is
     * decoded as a Base64 bitmap.
     */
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

    public void initLayView(View view, DialogContent mItem) {
        if (mItem.isVisible()) {
            ViewUtils.enableViewWithFade(view);
        } else {
            ViewUtils.disableViewFadeOnly(view);
        }
    }

    /**
     * With an icon the line stays INVISIBLE, still taking its layout space but never drawn;
     * without one it is GONE.
     */
    public void initLineView(View v_line, DialogContent mItem) {
        if (TextUtils.isEmpty(mItem.getNegativeText())) {
            v_line.setVisibility(View.GONE);
        } else {
            v_line.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The subtitle is rendered as HTML and hidden when empty so it leaves no gap.
     */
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
     * Falls back to black when no colour is given, so a re-bound row does not keep the colour of
     * an earlier item.
     */
    public void initTitleView(TextViewFixTouch tv_title, DialogContent mItem) {
        String title = mItem.getTitle();
        String color = mItem.getContent();
        tv_title.setText(title);
        if (!TextUtils.isEmpty(color)) {
            tv_title.setTextColor(ColorUtils.parseColor(color));
        } else {
            tv_title.setTextColor(Color.BLACK);
        }
        // Title alignment follows the icon: with no icon the title is centred and lay_content has
        // no padding; with an icon it is left-aligned and padded 15dp from the icon.
        if (TextUtils.isEmpty(mItem.getNegativeText())) {
            tv_title.setGravity(Gravity.CENTER);
            lay_content.setPadding(0, 0, 0, 0);
        } else {
            tv_title.setGravity(Gravity.LEFT);
            lay_content.setPadding(DensityUtils.dpToPxInt(15.0F), 0, 0, 0);
        }
    }

    /**
     * Inflates and binds exactly as the single-argument constructor does, so XML-created rows are
     * ready for initControl too.
     */
    public AbstractSheetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater.inflate(R.layout.action_sheet_item_view, this);
        ensureUI();
    }

}
