/*
 * A plain action-sheet row that passes clicks to one listener supplied by its container and gives
 * the line_show view a fixed right margin of 10dp.
 */
package com.garlevo.app.core.control.actionsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garlevo.app.util.DensityUtils;
import com.garlevo.app.util.dialog.model.DialogContent;

public class ActionSheetItemView extends AbstractSheetItemView {
    public ActionSheetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSheetItemView(Context context) {
        super(context);
    }

    private ActionSheetItemContainerView.OnActionItemClickListener mOnClickListener;

    @Override
    public void initLineView(View v_line, DialogContent mItem) {
        super.initLineView(v_line, mItem);
        // Assumes the parent of line_show is a LinearLayout, as the cast requires; the margin is
        // set again on every re-bind.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) line_show.getLayoutParams();
        mParams.rightMargin = DensityUtils.dpToPxInt(10.0F);
        line_show.setLayoutParams(mParams);
    }

    @Override
    void onItemClickListener(AbstractSheetItemView view, DialogContent item, int selectedIndex) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(view, item, selectedIndex);
        }
    }

    /**
     * This overload takes the container's listener type, so it sits beside the platform
     * setOnClickListener and does not replace it.
     */
    public void setOnClickListener(ActionSheetItemContainerView.OnActionItemClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }
}
