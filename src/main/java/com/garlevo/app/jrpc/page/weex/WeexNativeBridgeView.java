/*
 * Binds the views a Weex page uses, either from an activity or from a container view. Loading is
 * shown and hidden by swapping the visibility of the Weex container and the loading view.
 */
package com.garlevo.app.jrpc.page.weex;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.garlevo.app.core.base.BaseFragmentActivity;
import com.garlevo.app.core.control.GarleVoLoadingView;
import com.garlevo.app.core.control.SafeButton;
import com.garlevo.app.util.ViewUtils;
import com.garlevo.app.jrpc.page.AbstractNativeView;
import com.tianmao.hlcd.R;

public class WeexNativeBridgeView extends AbstractNativeView {
    FrameLayout wxContainer;
    GarleVoLoadingView loadingView;
    SafeButton safeButton;
    private View layContainer;

    public WeexNativeBridgeView(BaseFragmentActivity activity) {
        super(activity);
        bindActivityViews();
    }

    public WeexNativeBridgeView(View container) {
        // The container's context must be a BaseFragmentActivity, or the cast fails.
        super((BaseFragmentActivity) container.getContext());
        bindViews(container);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        wxContainer = view.findViewById(R.id.wx_container);
        loadingView = view.findViewById(R.id.loading_view);
        layContainer = view.findViewById(R.id.lay_container);
        safeButton = view.findViewById(R.id.safe_button);
    }

    @Override
    public void hideTitleBar() {
        // Hides the Weex container itself.
        getWxContainer().setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingProgress() {
        // Finishes the loading animation and reveals the rendered container. This undoes
        // showLoadingView.
        getLoadingView().setVisibility(View.GONE);
        getLoadingView().loadComplete();
        getWxContainer().setVisibility(View.VISIBLE);
    }

    @Override
    public void bindActivityViews() {
        super.bindActivityViews();
        wxContainer = getActivity().findViewById(R.id.wx_container);
        loadingView = getActivity().findViewById(R.id.loading_view);
        safeButton = getActivity().findViewById(R.id.safe_button);
        layContainer = getActivity().findViewById(R.id.lay_container);
    }

    public FrameLayout getWxContainer() {
        return wxContainer;
    }

    public GarleVoLoadingView getLoadingView() {
        return loadingView;
    }

    public void showLoadingView() {
        // The container is hidden while loading, so partially rendered content stays out of view.
        getWxContainer().setVisibility(View.GONE);
        getLoadingView().setVisibility(View.VISIBLE);
        getLoadingView().loading(false);
    }

    // The presenter starts rendering in WeexFragment.onViewReady; nothing is left to load here.
    public void onLazyLoad() {
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        layContainer.setBackgroundColor(color);
    }

    @Override
    public void setTitleBarState(boolean isShow, @Nullable String h5Title) {
        // The safe button's visibility follows isShow, and the title is always passed to
        // bindOrderId.
        ViewUtils.setViewVisible(safeButton, isShow);
        safeButton.bindOrderId(h5Title);
    }
}
