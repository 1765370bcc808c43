/*
 * A custom ConstraintLayout that inflates the loading_garlevo layout into itself and toggles a
 * child Group along with the container through ViewUtils. Every constructor runs init, so the
 * Group field is set before any loading method is called.
 */
package com.garlevo.app.core.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.garlevo.app.util.ViewUtils;
import com.tianmao.hlcd.R;

public class GarleVoLoadingView extends ConstraintLayout {
    private Group mGroupChild;

    public GarleVoLoadingView(Context context) {
        super(context);

        init();
    }

    public GarleVoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public GarleVoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        ViewGroup.inflate(getContext(), R.layout.loading_garlevo, this);

        mGroupChild = findViewById(R.id.group_child);
    }

    /**
     * Applies showView to the child group first and then to the container, the same two calls the
     * no-argument overload makes.
     */
    public void loading(boolean isLoading) {
        ViewUtils.showView(mGroupChild);
        ViewUtils.showView(this);
    }

    public void loading() {
        ViewUtils.showView(mGroupChild);
        ViewUtils.showView(this);
    }

    public void loadComplete() {
        ViewUtils.hideView(mGroupChild);
        ViewUtils.hideView(this);
    }

    /**
     * Applies showView to the container but hideView to the child Group. A ConstraintLayout Group
     * sets the visibility of the views it references, so only those children are hidden while the
     * container stays up.
     */
    public void loadCompleteWithBg() {
        ViewUtils.showView(this);
        ViewUtils.hideView(mGroupChild);
    }
}
