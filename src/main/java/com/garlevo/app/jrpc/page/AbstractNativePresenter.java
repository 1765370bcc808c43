/*
 * Drives a native page's title bar, navigation and activity result for a NativePageView, and sends
 * events to page script through the abstract executeJs. Each styling setter applies a value to the
 * view and records the raw string in a shared config map, so setTitleBarStyle() can apply the
 * whole set again later; init(Bundle) seeds that map from launch options. Opening a child web page
 * stores previous and next URLs in a pending resume payload. callResume() sends that payload as a
 * "resume" script call once the bridge handler reports a timeout, then clears it. Subclasses
 * supply the view, script execution and page refresh.
 */
package com.garlevo.app.jrpc.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garlevo.app.mvp.ActivityResultListener;
import com.garlevo.app.init.network.param.UrlParamUtils;
import com.garlevo.app.jrpc.bridge.NativeBridgeHandler;
import com.garlevo.app.jrpc.page.web.JSNativeWebViewActivity;
import com.garlevo.app.util.ActivityLauncher;
import com.garlevo.app.util.ColorUtils;
import com.garlevo.app.util.TypeUtils;
import com.garlevo.app.utility.log.LoggerTool;
import com.tianmao.hlcd.R;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class AbstractNativePresenter implements NativePagePresenter, View.OnClickListener {
	private static final String  TAG = "AbstractNativeUIPresenter";
	/**
	 * Pending payload for the next "resume" script call. It is filled by the child-page result
	 * callback and set back to null once callResume() sends it.
	 */
	private JSONObject _resumeData;
	/**
	 * Empty until init() finds a previous-URL extra, so getPreviousUrl() returns "" for a page
	 * opened without one.
	 */
	private String  _previousUrl = "";
	private NativeBridgeHandler mNativeActivityController;
	/**
	 * The bridge handler is built before the view gets its presenter, and it is given both this
	 * presenter and the view.
	 */
	public AbstractNativePresenter(NativePageView<NativePagePresenter> context) {
		mNativeActivityController = new NativeBridgeHandler(this, context);
		context.setPresenter(this);
	}

	/**
	 * Stored by setResult(boolean, Intent) and reused by the no-argument setResult(). It stays
	 * false until a caller passes true.
	 */
	private boolean isResultOk = false;
	/**
	 * Adds the current request URL as the next-URL extra on the activity's own launch intent,
	 * which then serves as the result intent.
	 */
	private Intent generateDefaultResultIntent() {
		Intent intent = (getView()).getActivity().getIntent();
		intent.putExtra(NativeBaseActivity.INTENT_EXTRA_NEXT_URL, getCurrentRequestUrl());
		return intent;
	}

	private void startActivityForCallback(Intent intent, int requestCode, ActivityResultListener listener) {
		ActivityLauncher.startActivity((getView()).getActivity(), listener, intent, requestCode);
	}

	/**
	 * Runs only while the bridge handler's timed-out flag is set. With no stored payload it sends
	 * just {prevUrl}; otherwise it sends the prev/next pair from the last child result. It then
	 * clears both the payload and the flag, so one resume is sent per timeout.
	 */
	public void callResume() {
		try {
			if (mNativeActivityController.isTimedOut()) {
				LoggerTool.d("callResume:" + (getView()).getActivity().getClass().getName());
				if (_resumeData == null) {
					_resumeData = new JSONObject();
					_resumeData.put("prevUrl", getPreviousUrl());
				}
				executeJs("resume", _resumeData);
				_resumeData = null;
				mNativeActivityController.setTimedOut(false);
			}
		} catch (Exception e) {
		}
	}

	public NativeBridgeHandler  getNativeActivityController() {
		return  mNativeActivityController;
	}

	public String getPreviousUrl() {
		return _previousUrl;
	}

	/**
	 * Holds the last styling strings under the keys that setTitleBarStyle(config) reads back:
	 * tintColor, tintColorStyle, statusBarStyle, naviBarHidden and backgroundColor.
	 */
	private HashMap<String, String> titleBarConfig = new HashMap<>();

	@Override
	public HashMap<String, String> getTitleBarConfig() {
		if (titleBarConfig == null) {
			titleBarConfig = new HashMap<>();
		}
		return titleBarConfig;
	}

	protected  String   mModuleName = "";
	protected  String   mEntry = "";
	/**
	 * Reads launch extras. If an options map is present and the config is still empty after
	 * merging it, the method returns before module and entry are read.
	 */
	public void init(Bundle bundle) {
		if (bundle != null) {
			if (bundle.containsKey(NativeBaseActivity.INTENT_EXTRA_PREVIOUS_URL)) {
				_previousUrl = bundle.getString(NativeBaseActivity.INTENT_EXTRA_PREVIOUS_URL);
			}
			if (bundle.containsKey("NativeBridgeConstants.INTENT_EXTRA_OPTIONS")) {
				HashMap<String, String> config = (HashMap<String, String>) bundle.getSerializable("NativeBridgeConstants.INTENT_EXTRA_OPTIONS");
				getTitleBarConfig().putAll(config);

				if (getTitleBarConfig().isEmpty()) {
					return;
				}
				// Drops six option keys that none of the styling setters read back.
				getTitleBarConfig().remove("hlo_http_version");
				getTitleBarConfig().remove("hlo_p");
				getTitleBarConfig().remove("product_module");
				getTitleBarConfig().remove("hlo_path");
				getTitleBarConfig().remove("type");
				getTitleBarConfig().remove("showtype");
			}

			if (bundle.containsKey("NativeBridgeConstants.INTENT_EXTRA_MODULE")) {
				mModuleName = bundle.getString("NativeBridgeConstants.INTENT_EXTRA_MODULE");
			}

			if (bundle.containsKey("NativeBridgeConstants.INTENT_EXTRA_ENTRY")) {
				mEntry = bundle.getString("NativeBridgeConstants.INTENT_EXTRA_ENTRY");
			}
		}
	}

	/**
	 * The left button runs doBack(), the right button asks page script to handle
	 * "headerRightBtnClick" with no params, and the close button finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_left) {
			doBack();
		} else if (id == R.id.btn_right) {
			executeJs("headerRightBtnClick", null);
		} else if (id == R.id.btn_close) {
			(getView()).getActivity().finish();
		}
	}

	public void releaseSmsObserver() {
		mNativeActivityController.unregisterSmsObserver();
	}

	/**
	 * An empty string changes nothing and is not recorded. An unparsable string falls back to the
	 * title-bar background resource color but is still recorded as given.
	 */
	public void setBackgroundColor(String backgroundColor) {
		if (!TextUtils.isEmpty(backgroundColor)) {
			int defaultColor = getView().getActivity().getResources().getColor(R.color.bg_title_bar);
			int bgColor = ColorUtils.parseColorOrDefault(backgroundColor, defaultColor);
			(getView()).setBackgroundColor(bgColor);
			getTitleBarConfig().put("backgroundColor", backgroundColor);
		}
	}

	protected void setListeners() {
		if ((getView()).getLeftButton() != null) {
			(getView()).getLeftButton().setOnClickListener(this);
		}
		if ((getView()).getRightButton() != null) {
			(getView()).getRightButton().setOnClickListener(this);
		}
		if ((getView()).getBtnShare() != null) {
			(getView()).getBtnShare().setOnClickListener(this);
		}
		if ((getView()).getCloseButton() != null) {
			(getView()).getCloseButton().setOnClickListener(this);
		}
	}

	/**
	 * Returns false when the bar is hidden, which tells setTitleBarStyle to skip the tint
	 * settings. Values are inverted: hidden "1" asks the view for "0" (bar gone), while null or
	 * any other value asks for "1" (bar shown). "9999" keeps the bar's space but makes it
	 * invisible and paints the bar area white. With no title bar it returns true and records
	 * nothing.
	 */
	public boolean setNavigationBarVisible(String hidden) {
		View titleBar = (getView()).getTitleBar();
		if (titleBar == null) return true;
		getTitleBarConfig().put("naviBarHidden", hidden);
		if (TextUtils.equals(hidden, "1")) {
			(getView()).setNavBarVisible("0");
			return false;
		} else if (TextUtils.equals(hidden, "9999")) {
			titleBar.setVisibility(View.INVISIBLE);
			getView().getImmersionBar().fitsSystemWindows(true);
			getView().setTitleBarColor(0xFFFFFFFF);
			return false;
		} else {
			(getView()).setNavBarVisible("1");
		}

		return true;
	}

	@Override
	public void setResult(boolean isResultOK, Intent intent) {
		isResultOk = isResultOK;
		Intent resultIntent = (getView()).getActivity().getIntent();
		if (intent != null && intent.getExtras() != null) {
			resultIntent.putExtras(intent.getExtras());
		}
		// 0 and -1 are Activity.RESULT_CANCELED and RESULT_OK. The caller's extras are merged into
		// the activity's launch intent rather than into a new one.
		int resultCode = 0;
		if (isResultOk) {
			resultCode = -1;
		}
		(getView()).getActivity().setResult(resultCode, resultIntent);
	}

	public void setStatusBarStyle(String statusBarStyle) {
		if (getView().getTitleBar() == null) return;
		// An empty style defaults to "1", which the view treats as dark status bar text. The
		// default, not the empty string, is what gets recorded.
		if (TextUtils.isEmpty(statusBarStyle)) {
			statusBarStyle = "1";
		}
		getView().setStatusBarStyle(statusBarStyle);
		getTitleBarConfig().put("statusBarStyle", statusBarStyle);
	}

	public void setStatusColor(String color) {
		if (getView().getTitleBar() == null) return;
		if (!TextUtils.isEmpty(color)) {
			int defaultColor = getView().getActivity().getResources().getColor(R.color.bg_title_bar);
			int tintColor = ColorUtils.parseColorOrDefault(color, defaultColor);
			(getView()).setTitleBarColor(tintColor);
		} else {
			int defaultColor = getView().getActivity().getResources().getColor(R.color.bg_title_bar);
			(getView()).setTitleBarColor(defaultColor);
		}
		// Records the raw argument, so an empty color is stored as given even though the default
		// color is what is shown.
		getTitleBarConfig().put("tintColor", color);
	}

	public void setTintColorStyle(String statusBarStyle) {
		if (getView().getTitleBar() == null) return;
		if (TextUtils.isEmpty(statusBarStyle)) {
			statusBarStyle = "1";
		}
		getView().setTintStyle(statusBarStyle);
		getTitleBarConfig().put("tintColorStyle", statusBarStyle);
	}

	public void setTitleBarStyle() {
		setTitleBarStyle(getTitleBarConfig());
	}

	@Override
	public void startJRPCNativeActivity(String nativeUrl) {
		Intent intent = new Intent();
		intent.setClass((getView()).getActivity(), JSNativeWebViewActivity.class);
		intent.putExtra("com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_URL", nativeUrl);
		intent.putExtra(NativeBaseActivity.INTENT_EXTRA_PREVIOUS_URL, getCurrentRequestUrl());
		// Request code 4114 tags this launch. A null result intent is ignored entirely. RESULT_OK
		// also triggers refreshPage before the prev/next URLs are stored for the next
		// callResume().
		startActivityForCallback(intent, 4114, new ActivityResultListener() {
			@Override
			public void onActivityResult(boolean isResultOK, Intent data, int requestCode) {
				if (data == null) return;
				if (isResultOK) {
					refreshPage(data);
				}
				try {
					JSONObject object = new JSONObject();
					object.put("prevUrl", getPreviousUrl());
					object.put("nextUrl", data.getStringExtra(NativeBaseActivity.INTENT_EXTRA_NEXT_URL));
					_resumeData = object;
				} catch (Exception e) {
				}
			}
		});
		// With forbiddenanimated=1 in the URL's query, the launch transition is turned off right
		// after the activity is started.
		String forbiddenAnim = UrlParamUtils.getQueryParameter("forbiddenanimated", nativeUrl);
		if (!TextUtils.isEmpty(forbiddenAnim) && TextUtils.equals(forbiddenAnim, "1")) {
			ActivityLauncher.disableTransition();
		}
	}

	public void setTitleBarStyle(HashMap<String, String> config) {
		if ((getView()).getTitleBar() == null) return;
		String tintColor = TypeUtils.getStringSafe(config, "tintColor");
		String tintColorStyle = TypeUtils.getStringSafe(config, "tintColorStyle");
		String statusBarStyle = TypeUtils.getStringSafe(config, "statusBarStyle");
		String naviBarHidden = TypeUtils.getStringSafe(config, "naviBarHidden");
		String backgroundColor = TypeUtils.getStringSafe(config, "backgroundColor");
		// Order matters: background and status bar style are set first, then the navigation bar.
		// If the navigation bar is hidden, tint color and tint style are not applied.
		setBackgroundColor(backgroundColor);
		setStatusBarStyle(statusBarStyle);
		if (!setNavigationBarVisible(naviBarHidden)) return;
		setStatusColor(tintColor);
		setTintColorStyle(tintColorStyle);
	}

	// 设置返回结果
	public void setResult() {
		// Reuses the flag from the last explicit setResult call. For example, if none was made, it
		// reports result code 0 with the next-URL extra.
		boolean isResultOk = this.isResultOk;
		Intent intent = generateDefaultResultIntent();
		setResult(isResultOk, intent);
	}

	public abstract void refreshPage(Intent data);
	public abstract NativePageView<NativePagePresenter> getView();
	public abstract void executeJs(String jsMethod, JSONObject params);
}
