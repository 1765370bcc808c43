/*
 * Static helpers over Android system services and resources: screen and bar sizes, soft keyboard,
 * clipboard, intents for dialing, browsing and installing, package checks and network state. Most
 * take a Context, while the getDefault* methods, isLocationEnabled and isNfcSupported use
 * AppContext.getContext(). Where a system service or resource id is missing, the getters return 0,
 * false, "" or a fixed word instead of throwing. The only shared state is installedPackageCache.
 */
package com.garlevo.app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.garlevo.app.AppContext;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备、屏幕、键盘、网络、剪贴板与安装相关的工具方法
 */
public class DeviceUtils {

    /**
     * Package name -> installed, filled by isPackageInstalled and cleared when the app goes to the background.
     */
    public static final Map<String, Boolean> installedPackageCache = new ConcurrentHashMap<>();

    public static boolean isSdCardAvailable() {
        // Only checks that external storage is mounted; free space is not considered.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static int getDimen(Context context, String name) {
        // A framework dimension is looked up by name at runtime; id 0 means the resource does not
        // exist, which yields 0 px.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimen(context, "status_bar_height");
    }

    public static int getStatusBarHeightCompat(Activity activity) {
        // Below KitKat this is 0 whatever the real bar height.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? getStatusBarHeight(activity) : 0;
    }

    public static int getScreenWidth(Context context) {
        // Pixel size from the current resources' display metrics, so it follows the current
        // configuration.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDefaultScreenWidth() {
        return getScreenWidth(AppContext.getContext());
    }

    public static int getDefaultScreenHeight() {
        return getScreenHeight(AppContext.getContext());
    }

    public static boolean hasNavigationBar(Context context) {
        // A device without the config_showNavigationBar resource counts as having no navigation
        // bar, so getNavigationBarHeight returns 0 for it.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        return hasNavigationBar(context) ? getDimen(context, "navigation_bar_height") : 0;
    }

    /**
     * Called when a page pauses: the soft keyboard is put away so it does not stay over the next page.
     */
    public static void adjustActivityLayout(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideKeyboard(Activity activity) {
        // A null activity or no focused view does nothing, because the window token comes from the
        // focused view.
        if (activity != null && activity.getCurrentFocus() != null) {
            hideViewKeyboard(activity.getCurrentFocus());
        }
    }

    public static void hideViewKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // Focus comes first; SHOW_IMPLICIT marks the request as not user-initiated, so the system
        // may decline to show the keyboard.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns false without touching the clipboard when the service is missing or text is
        // null.
        if (cm == null || text == null) return false;
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        // Only the first item is read; an empty clipboard, no items or a first item without text
        // all give "".
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) return "";
        return clip.getItemAt(0).getText().toString();
    }

    public static void dialPhone(Context context, String phone) {
        // The number is appended to "tel:" as given; ACTION_DIAL only fills in the dialer and
        // places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 用系统浏览器打开链接
     */
    public static void openUrl(Context context, String url) {
        if (url == null || url.isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no installed app handles the URL nothing happens, instead of startActivity
        // throwing; null or empty URLs were already dropped.
        if (canHandleIntent(context, intent)) context.startActivity(intent);
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        // Flags 0 means matches are not limited to default-category activities, unlike
        // queryBrowserActivities.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static List<ResolveInfo> queryBrowserActivities(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        return activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        // Negative answers are cached too, so an app installed later reads as missing until the
        // cache is cleared.
        Boolean cached = installedPackageCache.get(packageName);
        if (cached != null) return cached;
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is taken
            // as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        installedPackageCache.put(packageName, installed);
        return installed;
    }

    /**
     * 调起系统安装器安装apk
     */
    public static void installApkFromPath(Context context, String path) {
        File file = new File(path);
        // A missing path or a directory does nothing.
        if (!file.isFile()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets this start from any Context, including the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @return "wifi", "phone" (mobile data), "other" or "error" (no connection)
     */
    public static String getNetworkKind(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is not connected counts the same as no network.
        if (info == null || !info.isConnected()) return "error";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        // Any other transport, such as ethernet, reports "other".
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return "phone";
        return "other";
    }

    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) return "none";
        String sub = info.getSubtypeName();
        // e.g. "MOBILE/LTE", or just "WIFI" when the subtype name is empty.
        return sub == null || sub.isEmpty() ? info.getTypeName() : info.getTypeName() + "/" + sub;
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is the numeric MCC+MNC; "" without a telephony service.
        return tm == null || tm.getNetworkOperator() == null ? "" : tm.getNetworkOperator();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on; other providers are not checked.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isNfcSupported() {
        // A non-null adapter means NFC hardware exists, not that NFC is switched on.
        return NfcAdapter.getDefaultAdapter(AppContext.getContext()) != null;
    }
}
