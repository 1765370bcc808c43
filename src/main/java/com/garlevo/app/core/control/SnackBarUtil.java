/*
 * Shows two kinds of in-activity notices: a short-lived banner in a PopupWindow pinned to the top
 * of the window, and a persistent network-error view added to the activity's content frame with an
 * optional reload button. Callers use the static alert helpers or a Builder, and show() routes by
 * type to showToastPopup or showNetworkErrorView after closing the previous notice of that kind.
 * Every registered notice goes into one static map keyed by the activity's class name, holding a
 * weak reference to the activity plus the popup or the view. Auto-closing banners post a delayed
 * message whose object is that key, and the message later reaches dismissToast.
 */
package com.garlevo.app.core.control;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.garlevo.app.util.DeviceUtils;
import com.garlevo.app.util.ViewUtils;
import com.tianmao.hlcd.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SnackBarUtil {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SnackBarTypeDef {
    }

    /**
     * Type codes read by Builder.setType and show(). Any other value makes setType apply no
     * defaults and makes show() do nothing.
     */
    public static class SnackBarType {
        public static final int TYPE_ERROR = 17;
        public static final int TYPE_ERROR_FORM = 18;
        public static final int TYPE_ERROR_NETWORK = 19;
        public static final int TYPE_TOAST = 16;

    }

    /**
     * Delay in milliseconds before an auto-closing banner is dismissed.
     */
    private static final int AUTO_CLOSE_TIME = 3000;
    /**
     * Message code for the delayed close. Removing messages with this code cancels a pending
     * close.
     */
    private static final int HANDLER_WHAT = 333;

    /**
     * Holds one entry per activity class name. A new notice of either kind for the same class
     * replaces the earlier entry, and two live instances of one activity class share a slot.
     */
    private static final Map<String, ActivityPopup> activityPopupMap;

    static {
        activityPopupMap = new HashMap<>();
    }

    /**
     * Map entry. The first constructor sets only popupWindow (banner) and the second sets only
     * view (network-error view), and the dismiss paths tell the two kinds apart by which of these
     * is null.
     */
    private static class ActivityPopup {
        CloseHandler closeHandler;
        View view;
        WeakReference<Activity> activityWeakReference;
        PopupWindow popupWindow;

        ActivityPopup(CloseHandler closeHandler, PopupWindow popupWindow,
                      WeakReference<Activity> activityWeakReference) {
            this.closeHandler = closeHandler;
            this.popupWindow = popupWindow;
            this.activityWeakReference = activityWeakReference;
        }

        ActivityPopup(CloseHandler closeHandler, View view, WeakReference<Activity> activityWeakReference) {
            this.closeHandler = closeHandler;
            this.view = view;
            this.activityWeakReference = activityWeakReference;
        }
    }

    /**
     * A Handler built with no arguments uses the Looper of the thread that created it, which is
     * the thread that called show().
     */
    private static class CloseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the class-name key placed there by showToastPopup, so this closes
            // whatever popup is registered for that key at the time the delay runs out.
            dismissToast(msg.obj.toString());
        }
    }

    /**
     * Each alert helper calls context before setType, so the type's default colour can be resolved
     * from the activity. A context that is not an Activity leaves activity null, and show() then
     * does nothing.
     */
    public static void alert(Context context, String text) {
        show(new Builder().context(context).setType(SnackBarType.TYPE_TOAST).setText(text));
    }

    public static void alertError(Context context, String text) {
        show(new Builder().context(context).setType(SnackBarType.TYPE_ERROR).setText(text));
    }

    public static void alertFormError(Context context, String text) {
        show(new Builder().context(context).setType(SnackBarType.TYPE_ERROR_FORM).setText(text));
    }

    public static void alertNetworkError(Context context, String text, OnReloadListener onReloadListener) {
        show(new Builder().context(context).setType(SnackBarType.TYPE_ERROR_NETWORK).setText(text)
                .setOnReloadListener(onReloadListener));
    }

    /**
     * 创建默认的 网络异常 提示信息view
     *
     * @param builder 建造者
     * @param parent  父容器
     */
    private static View createNetworkErrorView(Builder builder, ViewGroup parent) {
        // Inflated against the content frame to get its layout params but not attached;
        // showNetworkErrorView adds it. The fixed id lets a later call find and remove it.
        View view = LayoutInflater.from(builder.activity).inflate(R.layout.snack_bar_network,
                parent, false);
        view.setId(R.id.layout_snack_network_error);
        return view;
    }

    /**
     * Clears whatever notice is registered for this context's class, banner or network-error view.
     */
    public static void dismiss(Context context) {
        if (context == null) {
            return;
        }
        dismiss(context.getClass().getName());
    }

    /**
     * Hides the previous network-error view before a new one is shown. An entry without a popup is
     * removed from the map here, while a banner entry stays for dismissToast or its timer.
     */
    private static void dismissErrorView(String key) {
        ActivityPopup activityPopup = findActivityPopup(key);
        if (activityPopup == null) {
            return;
        }
        if (activityPopup.popupWindow == null) {
            activityPopupMap.remove(key);
        }
        // The view is only hidden here. It is taken out of the content frame later, when
        // showNetworkErrorView finds it by its id.
        if (isActivityValid(activityPopup.activityWeakReference.get()) && activityPopup.view != null) {
            ViewUtils.hideView(activityPopup.view);
        }
    }

    /**
     * Closes the banner for a key and cancels its pending timed close. An entry that holds only a
     * popup is dropped from the map. An entry that holds a network-error view is kept, so a
     * leftover timer cannot unregister that view.
     */
    private static void dismissToast(String key) {
        ActivityPopup activityPopup = findActivityPopup(key);
        if (activityPopup == null) {
            return;
        }
        if (activityPopup.view == null) {
            activityPopupMap.remove(key);
        }
        if (activityPopup.closeHandler != null) {
            activityPopup.closeHandler.removeMessages(HANDLER_WHAT);
        }
        // The popup of a destroyed or finishing activity is left alone. A banner entry has already
        // been dropped from the map above.
        if (!isActivityValid(activityPopup.activityWeakReference.get())) {
            return;
        }
        if (activityPopup.popupWindow != null && activityPopup.popupWindow.isShowing()) {
            activityPopup.popupWindow.dismiss();
        }
    }

    /**
     * Returns the entry only if the key is non-empty and present and its activity has not been
     * garbage-collected. An entry whose activity is gone is reported as absent but stays in the
     * map.
     */
    private static ActivityPopup findActivityPopup(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        ActivityPopup activityPopup = null;
        if (activityPopupMap.containsKey(key)) {
            activityPopup = activityPopupMap.get(key);
        }
        if (activityPopup == null || activityPopup.activityWeakReference.get() == null) {
            return null;
        }
        return activityPopup;
    }

    /**
     * Applied to the banner content on KitKat and later. Together with setClippingEnabled(false)
     * and the status-bar padding in showToastPopup, it lets the top-anchored banner extend behind
     * the status bar.
     */
    private static void hideSystemUI(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 判断 Activity 是否销毁
     *
     * @param activity 当前 Activity
     */
    private static boolean isActivityValid(@NonNull Activity activity) {
        // Below API 17 isDestroyed is not available, so every activity counts as valid there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    /**
     * Returns false for a null context or when no live entry exists. Otherwise the result depends
     * on how ViewUtils judges the entry's view, which is null for a banner entry.
     */
    public static boolean isErrorViewShown(Context context) {
        if (context == null) {
            return false;
        }
        ActivityPopup activityPopup = findActivityPopup(context.getClass().getName());
        if (activityPopup == null) {
            return false;
        }
        return ViewUtils.isViewVisible(activityPopup.view);
    }

    /**
     * 显示 SnackBar 提示框
     *
     * @param builder 建造者
     */
    public static void show(Builder builder) {
        // Silently ignores a null builder, a builder whose context was not an Activity, and null
        // or empty text.
        if (builder == null || builder.activity == null || TextUtils.isEmpty(builder.text)) {
            return;
        }
        // This is the map key, and all notices for the same activity class share it. For example,
        // showing a banner from a second instance of an activity class closes the banner shown
        // from the first instance.
        String className = builder.activity.getClass().getName();
        switch (builder.type) {
            case SnackBarType.TYPE_TOAST:
            case SnackBarType.TYPE_ERROR:
            case SnackBarType.TYPE_ERROR_FORM:
                // The old banner is closed and its timer cancelled before the new one is shown, so
                // each key tracks at most one banner.
                dismissToast(className);
                showToastPopup(builder, className);
                break;
            case SnackBarType.TYPE_ERROR_NETWORK:
                dismissErrorView(className);
                showNetworkErrorView(builder, className);
                break;
            default:
                break;
        }
    }

    /**
     * 显示网络异常提示框
     */
    private static void showNetworkErrorView(Builder builder, String className) {
        // Any view that already carries the network-error id is removed first, so repeated calls
        // do not stack copies in the content frame.
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        View view = content.findViewById(R.id.layout_snack_network_error);
        if (view != null) {
            content.removeView(view);
        }
        View llSnackBarNetworkError;
        if (builder.customErrorView == null) {
            llSnackBarNetworkError = createNetworkErrorView(builder, content);
        } else {
            llSnackBarNetworkError = builder.customErrorView;
        }
        // A custom view that is already attached somewhere is reused where it is, not added again.
        if (llSnackBarNetworkError.getParent() == null) {
            content.addView(llSnackBarNetworkError);
        }
        // 设置提示信息
        TextView netWorkErrorToast = llSnackBarNetworkError.findViewById(R.id.view_snack_network_error_toast);
        if (netWorkErrorToast != null) {
            if (builder.textColorInt != null) {
                netWorkErrorToast.setTextColor(builder.textColorInt);
            }
            if (!TextUtils.isEmpty(builder.text)) {
                netWorkErrorToast.setText(builder.text);
            }
        }
        // 设置重新加载按钮点击事件
        TextView netWorkErrorReload = llSnackBarNetworkError.findViewById(R.id.view_snack_network_error_reload);
        if (netWorkErrorReload != null) {
            if (builder.onReloadListener != null) {
                ViewUtils.showView(netWorkErrorReload);
                View finalLlSnackBarNetworkError = llSnackBarNetworkError;
                netWorkErrorReload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The error view is hidden before the listener runs. The map entry stays
                        // until dismiss or the next show for that key.
                        ViewUtils.hideView(finalLlSnackBarNetworkError);
                        builder.onReloadListener.onReload();
                    }
                });
            } else {
                // 移除重新加载按钮的点击事件
                netWorkErrorReload.setOnClickListener(null);
            }
        }
        // 显示网络异常页面
        ViewUtils.showView(llSnackBarNetworkError);
        // Registered with no handler because this view never closes by itself. It replaces any
        // banner entry for the same class.
        activityPopupMap.put(className,
                new ActivityPopup(null, llSnackBarNetworkError, new WeakReference<>(builder.activity)));
    }

    /**
     * 显示 Toast 样式 Popup 提示框
     */
    private static void showToastPopup(@NonNull Builder builder, String className) {
        LayoutInflater inflater = LayoutInflater.from(builder.activity);
        // Inflated with no parent, because the PopupWindow supplies the width and height. The
        // layout root must be a TextView, or the cast fails.
        TextView contentView = (TextView) inflater.inflate(R.layout.snack_bar, null);
        // Adds the status-bar height from DeviceUtils to the top padding, so the text sits below
        // the status bar even though the popup starts at the very top of the window.
        contentView.setPadding(contentView.getPaddingLeft(),
                contentView.getPaddingTop() + DeviceUtils.getStatusBarHeight(builder.activity),
                contentView.getPaddingRight(), contentView.getPaddingBottom());
        if (builder.backgroundColorInt != null) {
            // Assumes the layout's background is a GradientDrawable. setColor recolours that
            // drawable instance.
            GradientDrawable gradientDrawable = (GradientDrawable) contentView.getBackground();
            gradientDrawable.setColor(builder.backgroundColorInt);
        }
        if (builder.textColorInt != null) {
            contentView.setTextColor(builder.textColorInt);
        }
        contentView.setText(builder.text);

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景和是否能够触摸
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With the transparent background set above, a touch outside the banner dismisses it when
        // the type is cancelable.
        popupWindow.setOutsideTouchable(builder.isCancelable);
        // 设置输入模式
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // popupWindow 是否获取焦点，获取焦点后无法点击下面的控件事件
        popupWindow.setFocusable(!builder.isCanClickBackground);
        if (builder.onDismissListener != null) {
            popupWindow.setOnDismissListener(builder.onDismissListener);
        }
        // When the activity is finishing or destroyed, the popup is built but is never shown or
        // registered.
        if (!isActivityValid(builder.activity)) {
            return;
        }
        // Any failure while showing, such as a window with no valid token, is only logged, and the
        // map is then not updated.
        try {
            popupWindow.setAnimationStyle(R.style.TopAnimation);
            popupWindow.setClippingEnabled(false);
            hideSystemUI(contentView);
            popupWindow.showAtLocation(builder.activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
            CloseHandler closeHandler = null;
            // Only auto-closing types get a handler. The delayed message carries the key, so
            // dismissToast can find this entry AUTO_CLOSE_TIME (3000 ms) after the banner is
            // shown.
            if (builder.isAutoClose) {
                closeHandler = new CloseHandler();
                Message message = closeHandler.obtainMessage(HANDLER_WHAT, className);
                closeHandler.sendMessageDelayed(message, AUTO_CLOSE_TIME);
            }
            activityPopupMap.put(className,
                    new ActivityPopup(closeHandler, popupWindow, new WeakReference<>(builder.activity)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike dismissToast and dismissErrorView, this always drops the entry and closes whichever
     * of the popup or the view it holds.
     */
    public static void dismiss(String key) {
        ActivityPopup activityPopup = findActivityPopup(key);
        if (activityPopup == null) {
            return;
        }
        activityPopupMap.remove(key);
        if (activityPopup.closeHandler != null) {
            activityPopup.closeHandler.removeMessages(HANDLER_WHAT);
        }
        // If the activity is finishing, the entry is still removed and its timer cancelled, but
        // its popup and view are left as they are.
        if (!isActivityValid(activityPopup.activityWeakReference.get())) {
            return;
        }
        if (activityPopup.popupWindow != null && activityPopup.popupWindow.isShowing()) {
            activityPopup.popupWindow.dismiss();
        }
        if (activityPopup.view != null) {
            ViewUtils.hideView(activityPopup.view);
        }
    }

    /**
     * 通过Builder模式创建实例,简化外部工具类方法
     */
    public static class Builder {
        /**
         * Set only by context(). It stays null unless that context is an Activity.
         */
        private Activity activity;
        private View anchorView;
        private View bottomView;
        private String text;
        private boolean isAutoClose;
        private boolean isCancelable;
        private boolean isCanClickBackground;
        private Integer backgroundColorInt;
        private Integer textColorInt;
        private View customErrorView;
        private OnReloadListener onReloadListener;
        @SnackBarTypeDef
        private int type = SnackBarType.TYPE_TOAST;
        private PopupWindow.OnDismissListener onDismissListener;

        /**
         * Must be called before setType, setBackgroundColor and setTextResId, which read activity
         * to resolve resources.
         */
        public Builder context(Context context) {
            if (context instanceof Activity) {
                this.activity = (Activity) context;
            }
            return this;
        }

        public Builder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder setAutoClose(boolean autoClose) {
            isAutoClose = autoClose;
            return this;
        }

        /**
         * Resolves a colour resource through the activity. The call is ignored for null or -1, or
         * when no activity has been set yet.
         */
        public Builder setBackgroundColor(@ColorRes Integer backgroundColor) {
            if (backgroundColor != null && backgroundColor != -1 && activity != null) {
                backgroundColorInt = activity.getResources().getColor(backgroundColor);
            }
            return this;
        }

        public Builder setBackgroundColorInt(@ColorInt Integer backgroundColorInt) {
            // -1 counts as not set and keeps the previous colour. Called after setType, this
            // replaces the type's default colour.
            if (backgroundColorInt != -1) {
                this.backgroundColorInt = backgroundColorInt;
            }
            return this;
        }

        public Builder setBottomView(View bottomView) {
            this.bottomView = bottomView;
            return this;
        }

        public Builder setCanClickBackground(boolean canClickBackground) {
            isCanClickBackground = canClickBackground;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        public Builder setCustomErrorView(View customErrorView) {
            this.customErrorView = customErrorView;
            return this;
        }


        public Builder setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnReloadListener(OnReloadListener onReloadListener) {
            this.onReloadListener = onReloadListener;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextColorInt(Integer textColorInt) {
            if (textColorInt != -1) {
                this.textColorInt = textColorInt;
            }
            return this;
        }

        /**
         * Loads the string from the activity. Without an activity, or with -1, the text stays
         * unset and show() will ignore the builder.
         */
        public Builder setTextResId(Integer textResId) {
            if (textResId != null && textResId != -1 && activity != null) {
                Resources resources = activity.getResources();
                text = resources.getString(textResId);
            }
            return this;
        }

        /**
         * Stores the type and applies its defaults. The three banner types are cancelable,
         * focusable (blocking touches below) and auto-closing, and they differ only in background
         * colour. The network type reverses all three flags. Setter calls made after this one
         * override these defaults.
         */
        public Builder setType(@SnackBarTypeDef int type) {
            this.type = type;
            switch (type) {
                case SnackBarType.TYPE_TOAST:
                    setBackgroundColor(R.color.snack_bar_bg_default)
                            .setCancelable(true)
                            .setCanClickBackground(false)
                            .setAutoClose(true);
                    break;
                case SnackBarType.TYPE_ERROR:
                    setBackgroundColor(R.color.snack_bar_bg_error)
                            .setCancelable(true)
                            .setCanClickBackground(false)
                            .setAutoClose(true);
                    break;
                case SnackBarType.TYPE_ERROR_FORM:
                    setBackgroundColor(R.color.snack_bar_bg_error_form)
                            .setCancelable(true)
                            .setCanClickBackground(false)
                            .setAutoClose(true);
                    break;
                case SnackBarType.TYPE_ERROR_NETWORK:
                    setBackgroundColor(R.color.snack_bar_bg_error_network)
                            .setCancelable(false)
                            .setCanClickBackground(true)
                            .setAutoClose(false);
                    break;
                default:
                    break;
            }
            return this;
        }
    }

    public interface OnReloadListener {
        void onReload();
    }


    public static void alert(Context context, @StringRes int textRes) {
        show(new Builder().context(context).setType(SnackBarType.TYPE_TOAST).setTextResId(textRes));
    }

    public static void alertError(Context context, @StringRes int textRes) {
        show(new Builder().context(context).setType(SnackBarType.TYPE_ERROR).setTextResId(textRes));
    }

    public static void alertFormError(Context context, @StringRes int textRes) {
        show(new Builder().context(context).setType(SnackBarType.TYPE_ERROR_FORM).setTextResId(textRes));
    }

    public static void alertNetworkError(Context context, @StringRes int textRes, OnReloadListener onReloadListener) {
        show(new Builder().context(context).setType(SnackBarType.TYPE_ERROR_NETWORK).setTextResId(textRes)
                .setOnReloadListener(onReloadListener));
    }

    /**
     * Same as the plain text alert, but lets the caller make the banner non-focusable so touches
     * reach the window beneath it.
     */
    public static void alert(Context context, String text, boolean canClickBackground) {
        show(new Builder().context(context).setType(SnackBarType.TYPE_TOAST).setText(text)
                .setCanClickBackground(canClickBackground));
    }

    /**
     * Takes the activity from the view's context, which must be an Activity for anything to show.
     */
    public static void alertError(@NonNull View anchorView, @Nullable String text) {
        show(new Builder().context(anchorView.getContext()).setType(SnackBarType.TYPE_ERROR)
                .setAnchorView(anchorView).setText(text));
    }

    public static void alertNetworkError(Context context, String text, View errorView, OnReloadListener onReloadListener) {
        show(new Builder().context(context).setType(SnackBarType.TYPE_ERROR_NETWORK).setText(text)
                .setCustomErrorView(errorView).setOnReloadListener(onReloadListener));
    }

    /**
     * The explicit colour is set after setType, so it replaces the toast default unless it is -1.
     */
    public static void alert(@Nullable Context context, @Nullable String text, @ColorInt int backgroundColorInt) {
        show(new Builder().context(context).setType(SnackBarType.TYPE_TOAST)
                .setBackgroundColorInt(backgroundColorInt).setText(text));
    }

    /**
     * Works like the context overloads but resolves the activity from the view's context.
     */
    public static void alertNetworkError(@NonNull View anchorView, String text, OnReloadListener onReloadListener) {
        show(new Builder().context(anchorView.getContext()).setType(SnackBarType.TYPE_ERROR_NETWORK)
                .setBottomView(anchorView).setText(text).setOnReloadListener(onReloadListener));
    }
}
