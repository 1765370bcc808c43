/*
 * Implements the request view contract as a loading dialog tied weakly to an Activity. newInstance
 * stores the message, the cancel flag and the activity. showLoadingDialog checks the activity and
 * the enable flag, dismisses any dialog still showing, builds a new one through DialogUtil, sets
 * up its close button by tag and shows it. setWaitDesc and setLoadingIndicator change what the
 * next show uses, and hideLoadingDialog dismisses the current dialog.
 */
package com.garlevo.app.core.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import com.garlevo.app.activity.ActivityStackManager;
import com.garlevo.app.util.dialog.DialogUtil;
import com.tianmao.hlcd.R;

import java.lang.ref.WeakReference;

public class RequestView implements RequestContract.View<RequestContract.Presenter>, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    public static final String TAG_BTN_CLOSE = "tag_btn_close";
    /**
     * Held weakly so this view does not keep its Activity reachable. It stays null when no
     * activity was passed, which getContext and checkParams both test for.
     */
    private WeakReference<Activity> mContext;
    private String mLoading;
    private boolean mEnableWaitDesc;
    private Dialog mDialogWait;
    private RequestContract.Presenter mPresenter;
    private final boolean mIsCancelable;

    private RequestView(String loading, boolean isCancelable, Activity context, boolean enableWaitDesc) {
        this.mLoading = loading;
        this.mEnableWaitDesc = enableWaitDesc;
        if (context != null) {
            this.mContext = new WeakReference<>(context);
        }
        this.mIsCancelable = isCancelable;
    }

    // The dialog is only usable while the activity is alive, tracked and waiting is enabled
    private boolean checkParams() {
        boolean result = false;
        try {
            if (null != mContext) {
                Activity act = mContext.get();
                if (null != act) {
                    if (!mEnableWaitDesc) return false;
                    // The activity must also still be registered in ActivityStackManager. Any
                    // exception thrown by these checks leaves result false, so the dialog is
                    // simply not shown.
                    result = ActivityStackManager.Companion.getInstance().containsActivity(act) && !act.isFinishing();
                }
            }
        } catch (Exception ignored) {

        }

        return result;
    }

    public static RequestView newInstance(String loading, boolean isCancelable, Activity context, boolean enableWaitDesc) {
        return new RequestView(loading, isCancelable, context, enableWaitDesc);
    }

    @Override
    public void setPresenter(@NonNull RequestContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public Context getContext() {
        return null == mContext ? null : mContext.get();
    }

    public void setWaitDesc(String msg) {
        this.mLoading = msg;
    }

    public Dialog getDialog() {
        return mDialogWait;
    }

    public RequestContract.Presenter getPresenter() {
        return null == mPresenter ? null : mPresenter;
    }

    public void showToast(String msg) {

    }

    @Override
    public void showLoadingDialog() {
        if (!checkParams()) return;

        // The old dialog is dismissed before its reference is replaced, because after reassignment
        // hideLoadingDialog can no longer reach it.
        if (mDialogWait != null && mDialogWait.isShowing()) {
            mDialogWait.dismiss();
        }

        mDialogWait = DialogUtil.createLoadingDialog(mContext.get(), mIsCancelable, mLoading);

        // Each early return leaves mDialogWait as just assigned, possibly null or never shown,
        // which is why hideLoadingDialog checks for null and isShowing.
        if (mDialogWait == null) return;
        View contentView = mDialogWait.findViewById(R.id.dialog_root);

        if (null == contentView) return;
        handlerContentView(contentView);

        mDialogWait.setOnDismissListener(this);
        mDialogWait.setOnShowListener(this);

        mDialogWait.setContentView(contentView);

        setDialogSize();
        DialogUtil.showDialog(mDialogWait);
    }

    public void handlerContentView(View contentView) {
        View close = contentView.findViewWithTag(TAG_BTN_CLOSE);
        // Requires a view tagged TAG_BTN_CLOSE inside contentView, because close is dereferenced
        // directly.
        if (mIsCancelable) {
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
            close.setOnClickListener(null);
        }
    }

    public void setDialogSize() {
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void hideLoadingDialog() {
        try {
            // Does nothing when no dialog was ever created or it is no longer showing; any
            // exception from dismiss is swallowed.
            if (mDialogWait == null) return;

            if (mDialogWait.isShowing()) {
                mDialogWait.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void setLoadingIndicator(boolean isLoading) {
        // This flag gates showing through checkParams.
        mEnableWaitDesc = isLoading;
    }
}
