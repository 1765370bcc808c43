/*
 * View contract the presenter drives for a native page: title-bar widgets and colors, status-bar
 * styling through ImmersionBar, dialogs, toasts and the hosting activity. Several settings are
 * passed as strings whose values, such as "1" or "0", pick a branch.
 */
package com.garlevo.app.jrpc.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.garlevo.app.core.control.FlatButton;

public interface NativePageView<T> extends PageDataView<T> {
	Object getRightButtonTag();
	/**
	 * AbstractNativeView shows the bar only for "1" and hides it for any other value.
	 */
	void setNavBarVisible(String hidden);
	void setStatusBarStyle(String statusBarStyle);
	void setTitle(String title);
	ViewGroup getTitleBar();
	void hideTitleBar();
	void dismissDialog();
	void showToast(String toast);
	void setTintStyle(String statusBarStyle);
	void setTitleBarColor(@ColorInt int color);
	View getRootLayout();
	Handler getUiHandler();
	View getLeftButton();
	Activity getActivity();
	/**
	 * An icon that decodes takes priority over text; prvData is returned later by
	 * getRightButtonTag().
	 */
	void setRightButton(String visible,final String buttonBgBase64,String text, Object prvData, String textColor);

	FlatButton getRightButton();

	void  showDialog(String tag, String title, CharSequence message,  View.OnClickListener positiveListener,  CharSequence positiveTxt,  View.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener, int forbidcancel);

	View getCloseButton();
	void showLoadingDialog(String content, boolean forceShow, DialogInterface.OnCancelListener onCancel2ActivityBackPress);
	void  setBackgroundColor(@ColorInt int backgroundColor);
	void  setTitleBarState(boolean visible, @Nullable  String  backgroundColor);
	boolean isChildActivity();
	View getBtnShare();
	ImmersionBar getImmersionBar();
}
