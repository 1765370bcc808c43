/*
 * Handles the title-bar side of a native page on a BaseFragmentActivity: it looks up the bar's
 * widgets, then changes their visibility, colors, icons and text when the presenter asks.
 * Status-bar changes go through the activity's ImmersionBar and take effect on each init() call.
 * One of the two bind methods must run before most setters, because those setters use the bound
 * widget fields without null checks. The dark-font choice from setStatusBarStyle is kept and
 * reused when setNavBarVisible shows the bar. A custom right-button color stored as a view tag
 * stops setTintStyle from recoloring that button.
 */
package com.garlevo.app.jrpc.page;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.garlevo.app.core.base.BaseFragmentActivity;
import com.garlevo.app.core.control.FlatButton;
import com.garlevo.app.core.control.SnackBarUtil;
import com.garlevo.app.util.ColorUtils;
import com.garlevo.app.util.DensityUtils;
import com.garlevo.app.util.TouchFeedbackUtils;
import com.garlevo.app.util.ViewUtils;
import com.garlevo.app.util.dialog.DialogUtil;
import com.garlevo.app.util.font.UiUtils;
import com.garlevo.app.utility.image.BitmapUtils;
import com.tianmao.hlcd.R;

public abstract class AbstractNativeView implements NativePageView<NativePagePresenter> {
	protected TextView titleText;
	/**
	 * Set through setPresenter(), which AbstractNativePresenter's constructor calls.
	 */
	NativePagePresenter presenter;

	public AbstractNativeView(BaseFragmentActivity context) {
		this.activity = context;
	}

	/**
	 * Binds from a given view tree; bindActivityViews() does the same lookups on the activity.
	 * Required widgets are checked, but titleBar and titleLayout may be absent. A page hosted
	 * inside a parent activity has its back button hidden.
	 */
	public void bindViews(View view) {
		titleLayout = view.findViewById(R.id.rl_native_title);
		View root = view.findViewById(R.id.root_layout);
		UiUtils.checkNotNull(root, "root view can not be null");
		rootLayout = root;
		TextView left = view.findViewById(R.id.btn_left);
		UiUtils.checkNotNull(left, "button left can not be null");
		leftButton = left;
		FlatButton right = view.findViewById(R.id.btn_right);
		UiUtils.checkNotNull(right, "button right can not be null");
		rightButton = right;
		TextView title = view.findViewById(R.id.tv_title);
		UiUtils.checkNotNull(title, "titleview can not be null");
		titleText = title;
		FlatButton share = view.findViewById(R.id.btn_share);
		UiUtils.checkNotNull(share, "button share  can not be null");
		shareButton = share;
		View close = view.findViewById(R.id.btn_close);
		UiUtils.checkNotNull(close, "close button left can not be null");
		closeButton = close;
		titleBar = view.findViewById(R.id.native_bar);
		TouchFeedbackUtils.attachTouchFeedback(closeButton);
		TouchFeedbackUtils.expandTouchArea(leftButton, 20, 20, 20, 20);
		TouchFeedbackUtils.expandTouchArea(rightButton, 20, 20, 20, 20);
		immersionBar = activity.immersionBar;
		TouchFeedbackUtils.enlargeTouchArea(closeButton);
		if (getActivity().getParent() != null) {
			leftButton.setVisibility(View.GONE);
		}
	}

	@Override
	public Object getRightButtonTag() {
		if (rightButton != null) {
			// Returns whatever prvData setRightButton last stored, or null if none was stored.
			return rightButton.getTag(R.id.native_right_button_tag);
		}
		return null;
	}

	@Override
	public  void  setNavBarVisible(String hidden) {
		if (titleBar == null) return;
		// Only "1" shows the bar. Empty, null or any other string hides it and lets content reach
		// under a transparent status bar.
		if (!TextUtils.isEmpty(hidden) && "1".equals(hidden)) {
			Drawable backdroud = titleBar.getBackground();
			// The status bar takes the title bar's background color when that background is a
			// plain ColorDrawable, and the default title-bar color otherwise, so the two match.
			int color = activity.getResources().getColor(R.color.bg_title_bar);
			if (backdroud instanceof ColorDrawable) {
				color = ((ColorDrawable) backdroud).getColor();
			}
			rootLayout.setFitsSystemWindows(true);
			getImmersionBar().fitsSystemWindows(true);
			getImmersionBar().statusBarColorInt(color);
			getImmersionBar().statusBarDarkFont(statusBarTinted);
			titleBar.setVisibility(View.VISIBLE);
		} else {
			titleBar.setVisibility(View.GONE);
			rootLayout.setFitsSystemWindows(false);
			getImmersionBar().fitsSystemWindows(false);
			getImmersionBar().transparentStatusBar();
		}
		// None of the queued ImmersionBar settings take effect until init() applies them.
		getImmersionBar().init();
	}

    public NativePagePresenter  getPresenter() {
		return presenter;
	}

	@Override
	public void setTitle(String title) {
		// Leaves 120dp for the side buttons. For example, a 1080px-wide screen at density 3 gives
		// 1080 - 360 = 720px for the title, which autoSizeText fits between sizes 18 and 13.
		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		int maxTitleWidth = screenWidth - DensityUtils.dpToPxInt(120.0F);
		titleText.setText(title);
		ViewUtils.autoSizeText(titleText, maxTitleWidth, 18, 13);
	}

	@Override
	public void setStatusBarStyle(String statusBarStyle) {
		// Only "1" (dark text) and "0" (light text) change the style. Other non-empty values still
		// re-run init(), and an empty value does nothing. statusBarTinted keeps the choice for
		// setNavBarVisible.
		if (!TextUtils.isEmpty(statusBarStyle)) {
			if (TextUtils.equals(statusBarStyle, "1")) {
				getImmersionBar().statusBarDarkFont(true);
				statusBarTinted = true;
			} else if (TextUtils.equals(statusBarStyle, "0")) {
				getImmersionBar().statusBarDarkFont(false);
				statusBarTinted = false;
			}
			getImmersionBar().init();
		}
	}

	@Override
	public View getBtnShare() {
		return shareButton;
	}

	@Override
	public ImmersionBar getImmersionBar() {
		// Falls back to the activity's field when none has been bound or set, for example when
		// called before a bind method.
		if (immersionBar == null) {
			immersionBar = (activity).immersionBar;
		}

		return immersionBar;
	}

	@Override
	public Handler getUiHandler() {
		return activity.getUiHandler();
	}

	public TextView getTitleText() {
		return titleText;
	}

	@Override
	public  View getRootLayout(){
		return  rootLayout;
	}

	public void hideLeftButton(){
		leftButton.setVisibility(View.GONE);
	}

	@Override
	public View getCloseButton() {
		return closeButton;
	}

	@Override
	public void dismissDialog() {
		// Only the dialog created by showLoadingDialog is tracked here.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public void bindActivityViews () {
		View root = activity.findViewById(R.id.root_layout);
		UiUtils.checkNotNull(root, "root view can not be null");
		rootLayout = root;
		TextView left = activity.findViewById(R.id.btn_left);
		UiUtils.checkNotNull(left, "button left can not be null");
		leftButton = left;
		FlatButton right = activity.findViewById(R.id.btn_right);
		UiUtils.checkNotNull(right, "button right can not be null");
		rightButton = right;
		TextView title = activity.findViewById(R.id.tv_title);
		UiUtils.checkNotNull(title, "titleview can not be null");
		titleText = title;
		FlatButton share = activity.findViewById(R.id.btn_share);
		UiUtils.checkNotNull(share, "button share  can not be null");
		shareButton = share;
		View close = activity.findViewById(R.id.btn_close);
		UiUtils.checkNotNull(close, "close button left can not be null");
		closeButton = close;
		titleBar = activity.findViewById(R.id.native_bar);
		TouchFeedbackUtils.attachTouchFeedback(closeButton);
		TouchFeedbackUtils.expandTouchArea(leftButton, 20, 20, 20, 20);
		TouchFeedbackUtils.expandTouchArea(rightButton, 20, 20, 20, 20);
		immersionBar = activity.immersionBar;
		TouchFeedbackUtils.enlargeTouchArea(closeButton);
		if (getActivity().getParent() != null) {
			leftButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void showToast(String toast) {
		SnackBarUtil.alert(activity, toast);
	}

	@Override
	public void setTintStyle(String statusBarStyle) {
		// "1" switches the back icon, title and close icon to the dark set, and "0" switches them
		// to the white set. The right button is recolored only when setRightButton has not stored
		// a custom color tag.
		if (!TextUtils.isEmpty(statusBarStyle)) {
			if (TextUtils.equals(statusBarStyle, "1")) {
				Drawable backIcon = getActivity().getResources().getDrawable(R.drawable.back_btn_black);
				getLeftButton().setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);
				getTitleText().setTextColor(Color.BLACK);
				if (getRightButton().getTag(R.id.native_right_button_color) == null) {
					getRightButton().setTextColor(Color.parseColor("#1188FF"));
				}
				getCloseButton().setBackgroundResource(R.drawable.black_delete_icon);
			} else if (TextUtils.equals(statusBarStyle, "0")){
				Drawable backIcon = getActivity().getResources().getDrawable(R.drawable.back_btn_white);
				getLeftButton().setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);
				if (getRightButton().getTag(R.id.native_right_button_color) == null) {
					getRightButton().setTextColor(Color.WHITE);
				}
				getTitleText().setTextColor(Color.WHITE);
				getCloseButton().setBackgroundResource(R.drawable.delete_icon);
			}
		}
	}

	/**
	 * Dark status bar text until setStatusBarStyle("0"); setNavBarVisible reads it when showing
	 * the bar.
	 */
	protected boolean statusBarTinted = true;
	@Override
	public TextView getLeftButton() {
		return leftButton;
	}

	@Override
	public BaseFragmentActivity getActivity() {
		return activity;
	}

	@Override
	public ViewGroup getTitleBar() {
		return titleBar;
	}

	/**
	 * True when the activity is hosted inside another activity, the same test the bind methods use
	 * to hide the back button.
	 */
	@Override
	public boolean isChildActivity () {
		return getActivity().getParent() != null;
	}


	@Override
	public void setPresenter(@NonNull NativePagePresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showDialog(String tag, String title, CharSequence message,
			final View.OnClickListener positiveListener, CharSequence positiveString,
			final View.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener, int forbibClose) {
		DialogUtil.showConfirmCancelDialog(activity, tag, title, message, positiveListener, positiveString, negativeListener, null, cancelListener);
	}

	private ImmersionBar immersionBar;
	private TextView leftButton;
	private FlatButton rightButton;
	private FlatButton shareButton;
	private View closeButton;
	private ViewGroup titleBar;
	private View titleLayout;
	private final BaseFragmentActivity activity;
	private View rootLayout;
	private Dialog dialog;

	@Override
	public void showLoadingDialog(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// Dismisses any loading dialog already showing, so only one is tracked. createWaitDialog
		// may return null, which leaves nothing to show or dismiss later.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		dialog = DialogUtil.createWaitDialog(message, activity, cancelable, cancelListener);
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	public FlatButton getRightButton() {
		return rightButton;
	}

	@Override
	public void setRightButton(String visible, String iconBase64, String btnText, Object prvData, String textColor) {
		// Visibility changes only for "show" or "hide"; any other value leaves it as it is.
		if(!TextUtils.isEmpty(visible)){
			if(visible.equals("show")){
				rightButton.setVisibility(View.VISIBLE);
			}else if(visible.equals("hide")){
				rightButton.setVisibility(View.GONE);
			}
		}
		if (prvData != null) {
			rightButton.setTag(R.id.native_right_button_tag, prvData);
		}
		if (!TextUtils.isEmpty(textColor)) {
			// The color string is also stored as a tag so that setTintStyle keeps it. An
			// unparsable color falls back to #1188FF.
			rightButton.setTag(R.id.native_right_button_color, textColor);
			rightButton.setTextColor(ColorUtils.parseColorOrDefault(textColor, Color.parseColor("#1188FF")));
		}
		// A decodable icon takes priority: the text is cleared and the method returns, so btnText
		// is ignored. If decoding fails, the button uses btnText instead.
		if (!TextUtils.isEmpty(iconBase64)) {
			Bitmap bitmap = BitmapUtils.decodeBase64(iconBase64);
			if(bitmap != null) {
				rightButton.setMiddleTxt("");
				rightButton.setRightIcon(bitmap);
				rightButton.setLeftIcon(-1);
				return;
			}
		}

		if (!TextUtils.isEmpty(btnText)) {
			rightButton.setMiddleTxt(btnText);
			rightButton.setRightIcon(-1);
			rightButton.setLeftIcon(-1);
		}

	}

	@Override
	public void onRequestDataSuccess(String title){
		// Shows the string as the title of a dialog with one fixed confirm label and no message or
		// listeners.
		DialogUtil.showConfirmCancelDialog(activity, null, title, null, null, "我知道了", null, null, null);
	}

	@Override
	public void setTitleBarColor(int color) {
		// The title bar and status bar get the same color; the status bar changes even when there
		// is no title bar.
		if (titleBar != null) {
			titleBar.setBackgroundColor(color);
		}

		getImmersionBar().statusBarColorInt(color);
		getImmersionBar().init();
	}

	public void setImmersionBar(ImmersionBar conBar) {
		immersionBar = conBar;
	}
}
