/*
 * Routes named bridge calls from web and Weex pages to native Android actions, bound to the
 * Activity that hosts the page. handle maps each method name to one routine. Routines that reply
 * do so through the ResponseCallback, mostly as a successWithMap whose "value" entry carries the
 * outcome, or as an error code when params are missing. Dialogs, activity results, background
 * tasks and downloads finish later, so handle returns as soon as an action has been started. The
 * image-picking flow runs through GalleryPickCallback, PickResultListener, PickedImageCallback and
 * two observers, which call back into loadImageInfoAsync and buildImageInfo here.
 */
package com.garlevo.app.jrpc.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.garlevo.app.AppContext;
import com.garlevo.app.business.photo.PhotoPreviewActivity;
import com.garlevo.app.business.photo.PhotoPreviewFragment;
import com.garlevo.app.business.scan.ScanQRCodeActivity;
import com.garlevo.app.core.control.SnackBarUtil;
import com.garlevo.app.core.entity.FileInfo;
import com.garlevo.app.activity.AppInitializer;
import com.garlevo.app.activity.ActivityStackManager;
import com.garlevo.app.init.network.HttpClientHolder;
import com.garlevo.app.init.network.UrlHelper;
import com.garlevo.app.init.network.callback.FileDownloadCallback;
import com.garlevo.app.init.network.request.base.HttpRequest;
import com.garlevo.app.init.network.model.Progress;
import com.garlevo.app.init.network.model.HttpResponse;
import com.garlevo.app.permission.helper.PermissionHelper.GrantListener;
import com.garlevo.app.jrpc.JsonRpcStorage;
import com.garlevo.app.jrpc.page.web.JSNativeWebViewActivity;
import com.garlevo.app.jrpc.page.weex.CommonWeexActivity;
import com.garlevo.app.jrpc.response.ResponseBuilder;
import com.garlevo.app.jrpc.response.ResponseCallback;
import com.garlevo.app.util.ActivityLauncher;
import com.garlevo.app.util.ChannelHelper;
import com.garlevo.app.util.CollectionUtils;
import com.garlevo.app.util.ColorUtils;
import com.garlevo.app.util.DeviceUtils;
import com.garlevo.app.util.FileUploader;
import com.garlevo.app.util.MediaUtil;
import com.garlevo.app.util.ToastUtils;
import com.garlevo.app.util.TypeUtils;
import com.garlevo.app.crypto.Base64Encoder;
import com.garlevo.app.util.dialog.DialogUtil;
import com.garlevo.app.util.dialog.model.DialogContent;
import com.garlevo.app.extensions.MapUtils;
import com.garlevo.app.util.notch.NotchProvider;
import com.garlevo.app.common.permission.PermissionHelper;
import com.garlevo.app.protocol.UserProtocolPrefs;
import com.garlevo.app.util.storage.file.DirUtils;
import com.garlevo.app.storage2.SharedPrefs;
import com.garlevo.app.task.AsyncTaskCallback;
import com.garlevo.app.task.TaskExecutor;
import com.garlevo.app.user.session.CoreUserManager;
import com.garlevo.app.utility.image.BitmapUtils;
import com.garlevo.app.utility.image.ImageLoader;
import com.garlevo.app.utility.image.ImageViewInfo;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.rx.SingleLoading;
import com.garlevo.app.weex.util.NotificationHelper;
import com.previewlibrary.GPreviewBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NativeMethodHandler implements JRPCHandler {
    /**
     * Dialog of the save-image flow: either the confirm action sheet or the download wait dialog.
     * A dialog still showing is dismissed before this field is replaced, so at most one is tracked
     * at a time.
     */
    protected Dialog loadingDialog;
    /**
     * Host activity for dialogs, intents, orientation changes and finishing; it is set only in the
     * constructor.
     */
    protected Activity activity;

    public NativeMethodHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when the name matches a case and its routine ran without throwing. It returns
     * false for unknown names, and also when a routine throws synchronously; the exception is only
     * logged and the caller gets no response.
     */
    @Override
    public boolean handle(@NonNull String method, Map<String, Object> params, ResponseCallback callback) {
        try {
            switch (method) {
                case "alert":
                    return alert(params, callback);
                case "confirm":
                    return confirm(params, callback);
                case "postNotification":
                    return postNotification(params, callback);
                case "scanBarcode":
                    return scanBarcode(params, callback);
                case "logout":
                    return logout(params, callback);
                case "login":
                    return login(params, callback);
                case "close":
                    return close(params, callback);
                case "setOrientation":
                    return setOrientation(params, callback);
                case "makePhoneCall":
                    return makePhoneCall(params, callback);
                case "getApnsStatus":
                    return getApnsStatus(params, callback);
                case "openSystemApnsSetting":
                    return openApnsSetting(params, callback);
                case "storage":
                    return storage(params, callback);
                case "getDeviceInfo":
                    return getDeviceInfo(params, callback);
                case "isSupported":
                    return isSupported(params, callback);
                case "clearAppCache":
                    return clearAppCache(method, params, callback);
                case "copyToClipboard":
                    return copyToClipboard(params, callback);
                case "showKeyboard":
                    return showKeyboard(params, callback);
                case "isOpenLocation":
                    // The void routines cannot report an outcome, so these cases return true
                    // themselves once the call has come back.
                    isOpenLocation(params, callback);
                    return true;
                case "isSupportNFC":
                    isSupportNFC(params, callback);
                    return true;
                case "getCurrentPages":
                    getCurrentPages(params, callback);
                    return true;
                case "navigateClosePage":
                    navigateClosePage(params, callback);
                    return true;
                case "closeAll":
                    return closeAll(params, callback);
                case "showToast":
                    showToast(params, callback);
                    return true;
                case "showActionSheet":
                    showActionSheet(params, callback);
                    return true;
                case "showTableActionSheet":
                    showTableActionSheet(params, callback);
                    return true;
                case "showAlert":
                    showCustomAlert(params, callback);
                    return true;
                case "diskStorage":
                    diskStorage(params, callback);
                    return true;
                case "getClipboardData":
                    getClipboardData(params, callback);
                    return true;
                case "uploadImage":
                    uploadImage(params, callback);
                    return true;
                case "revokeUserPrivacyProtocol":
                    revokeUserPrivacy(params, callback);
                    return true;
                case "saveImage":
                    saveTempImage(params, callback);
                    return true;
                case "preDownloadImages":
                    preloadImages(params, callback);
                    return true;
                case "chooseImage":
                    chooseImage(params, callback);
                    return true;
                case "getImageInfo":
                    getImageInfo(params, callback);
                    return true;
                case "previewImage":
                    previewImage(params, callback);
                    return true;
            }
        } catch (Exception e) {
            // Only synchronous failures are caught here; exceptions inside dialog, activity-result
            // or task callbacks happen after handle has returned.
            LoggerTool.d(e.getMessage());
        }
        return false;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void release() {
    }

    /**
     * Replies "value" "1" or "0", along with the SUCC/FAIL/CANCEL legend that tells the page how
     * to read it. An already logged-in user gets "1" at once. Otherwise the login flow starts with
     * request code 3003 and the answer comes from its result lambda, which maps success to "1" and
     * anything else to "0". This method never sets "2".
     */
    public boolean login(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "login"));

        final Map result = new HashMap<>();
        result.put("SUCC", "1");
        result.put("FAIL", "0");
        result.put("CANCEL", "2");

        if (CoreUserManager.Companion.getInstance().isLoggedIn()) {
            LoggerTool.i("已经登录了,不需要重复登录");
            if (callback != null) {
                result.put("value", "1");
                callback.onResult(ResponseBuilder.successWithMap(result), null);
            }
        } else {
            CoreUserManager.Companion.getInstance().login(activity, null, null, 3003, (success, intent, requestCode) -> {
                if (callback != null) {
                    result.put("value", success ? "1" : "0");
                    callback.onResult(ResponseBuilder.successWithMap(result), null);
                }
            });
        }
        return true;
    }

    /**
     * Sends result true before logging out. The logout runs on the top activity from
     * ActivityStackManager rather than the host, and is skipped when no current activity is known.
     */
    public boolean logout(Map<String, Object> params, ResponseCallback callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("result", true);

        if (callback != null) {
            callback.onResult(ResponseBuilder.successWithMap(data), null);
        }

        Activity activity = ActivityStackManager.getInstance().getCurrentContext();
        if (activity != null) {
            CoreUserManager.Companion.getInstance().logout(activity);
        }
        return true;
    }

    /**
     * One-button dialog: "value" is "1" from the button listener and "0" from the dismiss
     * listener, with the YES/CLOSE legend. Missing or empty params produce error -1002 and no
     * dialog.
     */
    public boolean alert(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }

        final Map result = new HashMap<>();
        result.put("YES", "1");
        result.put("CLOSE", "0");

        String title = MapUtils.getMapStringOrEmpty(params, "title");
        String messaage = MapUtils.getMapStringOrEmpty(params, "message");
        String btnText = MapUtils.getMapStringOrEmpty(params, "btn_text");

        DialogUtil.showConfirmCancelDialog(activity, title, messaage, null, null, btnText, view -> {
            result.put("value", "1");

            if (callback != null) {
                callback.onResult(ResponseBuilder.successWithMap(result), null);
            }
        }, null, dialog -> {
            result.put("value", "0");

            if (callback != null) {
                callback.onResult(ResponseBuilder.successWithMap(result), null);
            }
        });

        return true;
    }

    /**
     * Two-button dialog: "value" is "0" from the no button, "1" from the yes button and "2" from
     * the dismiss listener, matching the NO/YES/CLOSE legend. Missing or empty params produce
     * error -1002.
     */
    public boolean confirm(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }

        final Map result = new HashMap<>();
        result.put("NO", "0");
        result.put("YES", "1");
        result.put("CLOSE", "2");

        String title = MapUtils.getMapStringOrEmpty(params, "title");
        String messaage = MapUtils.getMapStringOrEmpty(params, "message");
        String noBtnText = MapUtils.getMapStringOrEmpty(params, "no_btn_text");
        String yesBtnText = MapUtils.getMapStringOrEmpty(params, "yes_btn_text");

        DialogUtil.showConfirmCancelDialog(activity, title, messaage, noBtnText, view -> {
            result.put("value", "0");

            if (callback != null) {
                callback.onResult(ResponseBuilder.successWithMap(result), null);
            }
        }, yesBtnText, view -> {
            result.put("value", "1");

            if (callback != null) {
                callback.onResult(ResponseBuilder.successWithMap(result), null);
            }
        }, null, dialog -> {
            result.put("value", "2");

            if (callback != null) {
                callback.onResult(ResponseBuilder.successWithMap(result), null);
            }
        });

        return true;
    }


    /**
     * Sends an event named by "name", with "value" as payload (empty if absent), through
     * NotificationHelper. No success reply is sent. When name is empty, the event is skipped and
     * the callback is handed to ResponseBuilder.anyParamEmpty.
     */
    public boolean postNotification(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }

        final String kEY = "name";
        final String VALUE = "value";

        String key = MapUtils.getMapStringOrEmpty(params, kEY);

        if (!ResponseBuilder.anyParamEmpty(callback, new String[]{key})) {
            String value = MapUtils.getMapStringOrEmpty(params, VALUE);
            NotificationHelper.sendEvent(key, value);
        }

        return true;
    }

    /**
     * Opens the scanner from the current top activity, not the host. Only a successful result with
     * a non-empty resultString replies with it as "value". A cancel, a missing intent or empty
     * text gives error -1003.
     */
    public boolean scanBarcode(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "scanBarcode"));
        ScanQRCodeActivity.launchWithOptions(ActivityStackManager.getInstance().getCurrentContext(), true, false, null, (success, intent, requestCode) -> {
            if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("resultString")) && success) {
                final Map data = new HashMap<>();
                data.put("value", intent.getStringExtra("resultString"));

                if (callback != null) {
                    callback.onResult(ResponseBuilder.successWithMap(data), null);
                }
            } else {
                if (callback != null) {
                    callback.onResult(null, ResponseBuilder.error(-1003));
                }
            }
        });

        return true;
    }


    /**
     * Replies "1" if the requested name appears in BridgeMethodNames.methodNames or in
     * SystemPermissionHandler's supported list, otherwise "0". The switch in handle is not
     * consulted, so a method counts as supported only if one of these lists names it. Example:
     * "method" "scanBarcode" yields "1" only when one list contains it.
     */
    public boolean isSupported(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }

        String method = MapUtils.getMapStringOrEmpty(params, "method");

        boolean support = false;


        for (int i = 0, len = BridgeMethodNames.methodNames.length; i < len; i++) {
            String it = BridgeMethodNames.methodNames[i];
            if (it.equals(method)) {
                support = true;
                break;
            }
        }


        List<String> supportedMethods = SystemPermissionHandler.getSupportedMethods();
        for (int i = 0, len = supportedMethods.size(); i < len; i++) {
            String it = supportedMethods.get(i);
            if (it.equals(method)) {
                support = true;
                break;
            }
        }

        Map<String, Object> result = new HashMap<>();
        result.put("value", support ? "1" : "0");

        if (callback != null) {
            callback.onResult(ResponseBuilder.successWithMap(result), null);
        }
        return true;
    }

    /**
     * Builds a flat map of platform, channel, fixed app identity strings, app corp, carrier code
     * and notch data. If anything here throws, the exception is swallowed and no reply is sent.
     */
    public boolean getDeviceInfo(Map<String, Object> params, ResponseCallback callback) {
        try {
            Map info = new HashMap<>();
            info.put("p", UrlHelper.buildPlatformParam());
            info.put("channel", ChannelHelper.getChannel());
            info.put("name", "tianmao");
            info.put("version", "1.9");
            info.put("hlo_platform", UrlHelper.buildDeviceInfo(false));

            info.put("module", "tianmao");

            info.put("appCorp", UrlHelper.getAppCorp());

            info.put("hbgjVer", "1.9");

            info.put("isNotchScreen", NotchProvider.hasNotch ? "1" : "0");
            //运营商code
            info.put("imsi", DeviceUtils.getNetworkOperator(AppContext.getContext()));
            // The notch size keys are added only when NotchProvider reports a notch; isNotchScreen
            // is always present as "1" or "0".
            if (NotchProvider.hasNotch) {
                info.put("notchscreenheight", String.valueOf(NotchProvider.notchHeight));
                info.put("notchscreenwidth", String.valueOf(NotchProvider.notchWidth));
            }
            if (callback != null)
                callback.onResult(ResponseBuilder.successWithMap(info), null);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Key-value access to JsonRpcStorage, chosen by "action". get returns the stored value, set
     * stores "value" (empty when absent), and remove deletes the key; both writes reply "OK". An
     * empty action or key gives error -32602. Any other action still replies success with an empty
     * map.
     */
    public boolean storage(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }

        final String kEY = "key";
        final String VALUE = "value";
        final String METHOD = "action";

        String action = MapUtils.getMapStringOrEmpty(params, METHOD);
        String key = MapUtils.getMapStringOrEmpty(params, kEY);
        String value = MapUtils.getMapStringOrEmpty(params, VALUE);

        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-32602));
            }
            return true;
        }

        try {
            Map data = new HashMap<>();
            switch (action) {
                case "get":
                    String vv = JsonRpcStorage.getValue(key);
                    data.put("value", vv);
                    break;
                case "set":
                    JsonRpcStorage.putValue(key, value);
                    data.put("value", "OK");
                    break;
                case "remove":
                    JsonRpcStorage.removeValue(key);
                    data.put("value", "OK");
                    break;
            }

            if (callback != null)
                callback.onResult(ResponseBuilder.successWithMap(data), null);
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Maps "portrait", "landscape" and "auto" (sensor-driven rotation) onto the host's requested
     * orientation. Any other string leaves the orientation unchanged but still replies "value"
     * "1".
     */
    private boolean setOrientation(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "setOrientation"));
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }

        final String ORIENTATION = "orientation";
        String orientation = MapUtils.getMapStringOrEmpty(params, ORIENTATION);

        // auto / landscape/ portrait
        switch (orientation) {
            case "portrait":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "landscape":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case "auto":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default:
                break;
        }

        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("value", "1");
            callback.onResult(ResponseBuilder.successWithMap(result), null);
        }
        return true;
    }

    /**
     * Opens the dialer prefilled with "number" via ACTION_DIAL, which needs no call permission and
     * does not place the call itself. No reply is sent. An absent number opens the dialer with a
     * bare "tel:" URI.
     */
    private boolean makePhoneCall(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }


        final String KEY = "number";
        String number = MapUtils.getMapStringOrEmpty(params, KEY);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        activity.startActivity(callIntent);
        return true;
    }

    /**
     * Opens the app's notification settings, choosing the intent by API level: on O and above with
     * the platform app-package extra, from Lollipop through N with the app_package and app_uid
     * extras, and on older versions the app details screen. No reply is sent to the bridge
     * callback.
     */
    private boolean openApnsSetting(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "openSystemApnsSetting"));
        String pkg = AppContext.getContext().getPackageName();

        Intent intent = new Intent();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
                intent.putExtra("android.provider.extra.CHANNEL_ID", AppContext.getContext().getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", pkg);
                intent.putExtra("app_uid", AppContext.getContext().getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", pkg, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", pkg, null));
        }

        // When the settings screen returns, the permission is checked again and the
        // hbApnsOpenSuccess_Notify event is sent only if notifications are now enabled.
        ActivityLauncher.startActivity(activity, (success, intent1, requestCode) -> {
            boolean isOpen = NotificationManagerCompat.from(AppContext.getContext()).areNotificationsEnabled();
            if (isOpen) {
                NotificationHelper.sendEvent("hbApnsOpenSuccess_Notify");
            }
        }, intent, Integer.valueOf(200));
        return true;
    }

    /**
     * Replies "1" when notifications are enabled for the app and "2" when they are not; "0" is
     * never used here.
     */
    private boolean getApnsStatus(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "getApnsStatus"));
        if (callback != null) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(AppContext.getContext());
            boolean isOpen = manager.areNotificationsEnabled();

            Map<String, Object> result = new HashMap<>();
            result.put("value", isOpen ? "1" : "2");

            callback.onResult(ResponseBuilder.successWithMap(result), null);
        }

        return true;
    }

    /**
     * Finishes the host unless it is embedded in a parent activity, in which case nothing happens.
     * No reply is sent in any case.
     */
    public boolean close(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "close"));
        if (this.activity.getParent() != null) {
            return true;
        }

        activity.finish();

        String force = MapUtils.getMapStringOrEmpty(params, "forbiddenanimated");
        // Only forbiddenanimated "1" turns the transition animation off; absent or other values
        // keep the default.
        if (TextUtils.isEmpty(force) || !TextUtils.equals(force, "1")) {
            return true;
        }

        ActivityLauncher.disableTransition();
        return true;
    }

    /**
     * Finishes every tracked activity of the host's own page class, Weex or WebView, and passes
     * whether forbiddenanimated is "1". Embedded hosts and other activity types are left alone. No
     * reply is sent.
     */
    private boolean closeAll(Map<String, Object> params, ResponseCallback callback) {
        if (this.activity.getParent() != null) {
            return true;
        }

        String force = MapUtils.getMapStringOrEmpty(params, "forbiddenanimated");

        if (this.activity instanceof CommonWeexActivity) {
            ActivityStackManager.getInstance().finishSameClassActivities(CommonWeexActivity.class.getName(), "1".equals(force));
        } else if (this.activity instanceof JSNativeWebViewActivity) {
            final List<String> excludeClassNames = new ArrayList<>();
            excludeClassNames.add(JSNativeWebViewActivity.class.getName());
            ActivityStackManager.getInstance().finishSameClassActivities(JSNativeWebViewActivity.class.getName(), "1".equals(force));
        }

        return true;
    }

    /**
     * Copies "text" and replies "1" or "0" from DeviceUtils, with the SUCCESS/FAIL/CANCEL legend.
     * Empty text sends no reply at all.
     */
    private boolean copyToClipboard(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }

        final String KEY = "text";
        String text = MapUtils.getMapStringOrEmpty(params, KEY);

        if (!TextUtils.isEmpty(text)) {
            boolean success = DeviceUtils.copyToClipboard(AppContext.getContext(), text);

            Map<String, Object> result = new HashMap<>();
            result.put("SUCCESS", "1");
            result.put("FAIL", "0");
            result.put("CANCEL", "2");

            if (callback != null) {
                result.put("value", success ? "1" : "0");
                callback.onResult(ResponseBuilder.successWithMap(result), null);
            }
        }

        return true;
    }

    /**
     * Toggles the soft keyboard after a 100 ms delay on a Timer thread. toggleSoftInput shows the
     * keyboard when it is hidden and hides it when it is shown, so this is not a pure show. No
     * reply is sent.
     */
    private boolean showKeyboard(Map<String, Object> params, ResponseCallback callback) {

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);

        return true;
    }

    /**
     * Replies "1" only when PermissionHelper reports the location permissions granted and location
     * services are enabled; otherwise it replies "0". An exception is swallowed with no reply.
     */
    private void isOpenLocation(Map<String, Object> params, ResponseCallback callback) {
        try {
            boolean hasPermission = PermissionHelper.hasPermissions(AppContext.getContext()
                    , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

            boolean enable = hasPermission && DeviceUtils.isLocationEnabled();

            Map<String, Object> resultData = new HashMap<>();
            resultData.put("value", enable ? "1" : "0");

            if (callback != null) {
                callback.onResult(ResponseBuilder.successWithMap(resultData), null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replies "1" when DeviceUtils.isNfcSupported is true and "0" otherwise.
     */
    private void isSupportNFC(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "isSupportNFC"));
        Map<String, Object> resultData = new HashMap<>();

        if (callback != null) {
            resultData.put("value", DeviceUtils.isNfcSupported() ? "1" : "0");
            callback.onResult(ResponseBuilder.successWithMap(resultData), null);
        }
    }

    /**
     * Returns ActivityStackManager's page names under the key "pages" instead of "value".
     */
    private void getCurrentPages(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "getCurrentPages"));
        Map<String, Object> resultData = new HashMap<>();

        if (callback != null) {
            resultData.put("pages", ActivityStackManager.getInstance().getPageNames());
            callback.onResult(ResponseBuilder.successWithMap(resultData), null);
        }
    }

    /**
     * Closes the top activities. count falls back to 1 when it is missing or cannot be parsed: "3"
     * closes three, "abc" closes one. The stack manager's return value is sent as "value". The
     * close call sits inside the callback check, so a call without a callback closes nothing.
     */
    private void navigateClosePage(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "navigateClosePage"));
        String forbiddenAnimated = MapUtils.getMapStringOrEmpty(params, "forbiddenanimated");
        boolean noAnimated = false;

        if (!TextUtils.isEmpty(forbiddenAnimated) && TextUtils.equals(forbiddenAnimated, "1")) {
            noAnimated = true;
        }
        String countStr = MapUtils.getMapStringOrEmpty(params, "count");

        int count = TypeUtils.parseIntOrDefault(countStr, 1);

        if (null != callback) {
            Map<String, Object> resultData = new HashMap<>();
            resultData.put("value", ActivityStackManager.getInstance().finishTopActivities(count, null, noAnimated));
            callback.onResult(ResponseBuilder.successWithMap(resultData), null);
        }
    }

    /**
     * Shows a snack bar with the "title" text. type "2" selects the error-form style; anything
     * else selects the toast style. Text and background colours come from textColor and bgColor,
     * each with Color.WHITE as the default. No reply is sent.
     */
    public boolean showToast(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }


        String type = MapUtils.getMapStringOrEmpty(params, "type");
        SnackBarUtil.Builder builder = new SnackBarUtil.Builder();
        builder.context(activity).setText(MapUtils.getMapStringOrEmpty(params, "title"))
                .setTextColorInt(ColorUtils.parseColorOrDefault(MapUtils.getMapStringOrEmpty(params, "textColor"), Color.WHITE))
                .setType((TextUtils.isEmpty(type) || !TextUtils.equals(type, "2")) ? SnackBarUtil.SnackBarType.TYPE_TOAST : SnackBarUtil.SnackBarType.TYPE_ERROR_FORM)
                .setBackgroundColorInt(ColorUtils.parseColorOrDefault(MapUtils.getMapStringOrEmpty(params, "bgColor"), Color.WHITE));

        SnackBarUtil.show(builder);
        return true;
    }

    /**
     * Builds an action sheet from itemList, a list of maps, and reports the tapped position as the
     * string "tapindex". Missing params or a missing list give error -1002. An empty list returns
     * without a reply. A non-Map item or a non-String title throws a ClassCastException, which is
     * logged, so no sheet appears.
     */
    public boolean showActionSheet(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }

        try {
            List list = (List) TypeUtils.getObject(params, "itemList");
            String title = (String) TypeUtils.getObject(params, "title");

            if (list == null) {
                if (callback != null) {
                    callback.onResult(null, ResponseBuilder.error(-1002));
                }
                return true;
            }

            int sizes = list.size();

            if (sizes == 0) {
                return true;
            }

            List<DialogContent> menus = new ArrayList<>();

            for (int i = 0; i < sizes; i++) {
                Map<String, Object> item = (Map<String, Object>) list.get(i);
                DialogContent dialogContent = new DialogContent();
                // Item fields are stored in DialogContent slots under other names: color as
                // content, subtitle as positive text, title as title, image as negative text.
                dialogContent.setContent(MapUtils.getMapStringOrEmpty(item, "color"));
                dialogContent.setPositiveText(MapUtils.getMapStringOrEmpty(item, "subtitle"));
                dialogContent.setTitle(MapUtils.getMapStringOrEmpty(item, "title"));
                dialogContent.setNegativeText(MapUtils.getMapStringOrEmpty(item, "image"));
                String enable = MapUtils.getMapStringOrEmpty(item, "enable");
                // Items without an "enable" key keep DialogContent's default visibility; otherwise
                // only "1" makes an item visible.
                if (!TextUtils.isEmpty(enable)) {
                    dialogContent.setVisible(TextUtils.equals(enable, "1"));
                }
                menus.add(dialogContent);
            }

            DialogUtil.showActionSheet(menus, title, (sheetView, data, index) -> {
                if (callback != null) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("tapindex", String.valueOf(index));
                    callback.onResult(ResponseBuilder.successWithMap(result), null);
                }
            });
        } catch (Exception e) {
            LoggerTool.d(e.getMessage());
        }


        return true;
    }

    /**
     * Same item mapping and replies as showActionSheet, shown as a table sheet. The title is read
     * with an empty default rather than cast. currentindex is passed to DialogUtil as an unparsed
     * string.
     */
    public boolean showTableActionSheet(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }

        try {
            List list = (List) TypeUtils.getObject(params, "itemList");

            String title = MapUtils.getMapStringOrEmpty(params, "title");

            String type = MapUtils.getMapStringOrEmpty(params, "currentindex");

            if (list == null) {
                if (callback != null) {
                    callback.onResult(null, ResponseBuilder.error(-1002));
                }
                return true;
            }

            int sizes = list.size();

            if (sizes == 0) {
                return true;
            }

            List<DialogContent> menus = new ArrayList<>();

            for (int i = 0; i < sizes; i++) {
                Map<String, Object> item = (Map<String, Object>) list.get(i);
                DialogContent dialogContent = new DialogContent();
                dialogContent.setContent(MapUtils.getMapStringOrEmpty(item, "color"));
                dialogContent.setPositiveText(MapUtils.getMapStringOrEmpty(item, "subtitle"));
                dialogContent.setTitle(MapUtils.getMapStringOrEmpty(item, "title"));
                dialogContent.setNegativeText(MapUtils.getMapStringOrEmpty(item, "image"));
                String enable = MapUtils.getMapStringOrEmpty(item, "enable");
                if (!TextUtils.isEmpty(enable)) {
                    dialogContent.setVisible(TextUtils.equals(enable, "1"));

                }
                menus.add(dialogContent);
            }

            DialogUtil.showTableActionSheet(menus, title, (sheetView, data, index) -> {
                if (callback != null) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("tapindex", String.valueOf(index));
                    callback.onResult(ResponseBuilder.successWithMap(result), null);
                }
            }, type);
        } catch (Exception e) {
            LoggerTool.e(e.getMessage());
        }


        return true;
    }

    /**
     * Shows a dialog with one single-line, end-ellipsized TextView per itemList entry, coloured
     * from the item's "color" or black by default. Tapping a row sends its position as "tapindex".
     */
    private void showCustomAlert(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
        }

        try {
            List list = (List) TypeUtils.getObject(params, "itemList");
            int sizes = CollectionUtils.sizeOf(list);
            // An absent or empty list returns with no dialog and no reply.
            if (list == null || sizes == 0) {
                return;
            }

            List<TextView> listView = new ArrayList<>();

            for (int i = 0; i < sizes; i++) {
                Map<String, Object> item = (Map<String, Object>) list.get(i);

                String txt = MapUtils.getMapStringOrEmpty(item, "title");

                String fontColor = MapUtils.getMapStringOrEmpty(item, "color");

                TextView tv = new TextView(activity);
                tv.setText(txt);

                if (!TextUtils.isEmpty(fontColor)) {
                    tv.setTextColor(ColorUtils.parseColor(fontColor));
                } else {
                    tv.setTextColor(Color.BLACK);
                }

                // Copies the loop counter so the lambda captures an effectively final value; row i
                // reports the string of i.
                int index = i;
                tv.setOnClickListener(v -> {
                    if (callback != null) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("tapindex", String.valueOf(index));
                        callback.onResult(ResponseBuilder.successWithMap(result), null);
                    }

                });

                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                listView.add(tv);
            }


            String title = MapUtils.getMapStringOrEmpty(params, "title");
            String message = MapUtils.getMapStringOrEmpty(params, "message");
            DialogUtil.showTextListDialog(listView, title, message, false);
        } catch (Exception e) {
            LoggerTool.d(e.getMessage());
        }
    }

    /**
     * Works like storage but is backed by the "native" SharedPreferences file, with the actions
     * read, save and remove. read returns "" for a missing key. Writes use apply, so they are
     * persisted asynchronously. An empty action or key gives -32602; an unknown action replies
     * success with an empty map.
     */
    private void diskStorage(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return;
        }

        final String kEY = "key";
        final String VALUE = "value";
        final String METHOD = "action";

        String action = MapUtils.getMapStringOrEmpty(params, METHOD);
        String key = MapUtils.getMapStringOrEmpty(params, kEY);
        String value = MapUtils.getMapStringOrEmpty(params, VALUE);

        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-32602));
            }
            return;
        }

        try {
            Map data = new HashMap<>();
            switch (action) {
                case "read":
                    String vv = SharedPrefs.getPrefs("native").getString(key, "");
                    data.put("value", vv);
                    break;
                case "save":
                    SharedPrefs.getPrefs("native").edit().putString(key, value).apply();
                    data.put("value", "OK");
                    break;
                case "remove":
                    SharedPrefs.getPrefs("native").edit().remove(key).apply();
                    data.put("value", "OK");
                    break;
            }
            if (callback != null)
                callback.onResult(ResponseBuilder.successWithMap(data), null);
        } catch (Exception e) {
            LoggerTool.e(e.getMessage());
        }
    }

    /**
     * Returns the clipboard text as read by DeviceUtils under "value"; no params are needed.
     */
    private void getClipboardData(Map<String, Object> params, ResponseCallback callback) {
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("value", DeviceUtils.getClipboardText(AppContext.getContext()));
            callback.onResult(ResponseBuilder.successWithMap(result), null);
        }
    }

    /**
     * Uploads a local file named by filePath. An empty path, or a path that resolves to no
     * existing file, returns without a reply. loadingdesc overrides the default progress text.
     */
    public void uploadImage(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return;
        }

        String filePath = MapUtils.getMapStringOrEmpty(params, "filePath");
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        String loadingDesc = MapUtils.getMapStringOrEmpty(params, "loadingdesc");
        if (TextUtils.isEmpty(loadingDesc)) {
            loadingDesc = "正在上传照片...";
        }

        File file;
        if (!DirUtils.exists(filePath)) {
            String newPath = filePath.replace("file:", "");
            if (!DirUtils.exists(newPath)) {
                newPath = filePath.replace("file:/", "");
                if (!DirUtils.exists(newPath)) {
                    newPath = filePath.replace("file://", "");
                    if (DirUtils.exists(newPath)) {
                        file = DirUtils.toFile(newPath);
                        uploadFile(file, callback, loadingDesc);
                    }
                    // Reached when the last form is also missing: returns with nothing uploaded.
                    return;
                }
                file = DirUtils.toFile(newPath);
                uploadFile(file, callback, loadingDesc);
                return;
            }
            file = DirUtils.toFile(newPath);
            uploadFile(file, callback, loadingDesc);
        } else {
            file = DirUtils.toFile(filePath);
            uploadFile(file, callback, loadingDesc);
        }
    }

    /**
     * Uploads on the io scheduler and handles the outcome on the main thread, with SingleLoading
     * showing loadingDesc while it runs. Success replies with the file's URLs, id and name plus
     * "value" "1"; imgurl and path both carry largeUrl. Failure replies success-shaped with
     * "value" "0" and shows the error message in an error snack bar.
     */
    private void uploadFile(File file, ResponseCallback callback, String loadingDesc) {

        FileUploader.uploadFile(file)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleLoading<FileInfo>(activity, loadingDesc, true) {
                    @Override
                    public void onSuccess(@NonNull FileInfo fileInfo) {
                        super.onSuccess(fileInfo);
                        try {
                            Map<String, Object> data = new HashMap<>();
                            data.put("imgurl", fileInfo.largeUrl);
                            data.put("fileId", fileInfo.fileId);
                            data.put("name", fileInfo.fileName);
                            data.put("path", fileInfo.largeUrl);
                            data.put("thumbPath", fileInfo.thumbUrl);
                            data.put("value", "1");
                            if (callback != null) {
                                callback.onResult(ResponseBuilder.successWithMap(data), null);
                            }

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        Map<String, Object> map = new HashMap<>(1);
                        map.put("value", "0");
                        if (callback != null) {
                            callback.onResult(ResponseBuilder.successWithMap(map), null);
                        }

                        SnackBarUtil.alertError(activity, e.getMessage());
                    }
                });
    }

    /**
     * Calls SharedPrefs.clear2 on the "jrpc_native" store and ignores any failure. No reply is
     * sent.
     */
    public boolean clearAppCache(String method, Map<String, Object> params, ResponseCallback callback) {
        try {
            SharedPrefs.clear2("jrpc_native");
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Resets the stored allowed protocol version to "0" and exits the app. For a logged-in user
     * both steps run in logout's completion lambda, after the logout. The bridge callback is not
     * answered.
     */
    private boolean revokeUserPrivacy(Map<String, Object> params, ResponseCallback callback) {

        if (CoreUserManager.Companion.getInstance().isLoggedIn()) {
            CoreUserManager.Companion.getInstance().logout(activity, false, () -> {
                UserProtocolPrefs.saveAllowedVersion("0");
                AppInitializer.exitApp((Application) activity.getApplicationContext());
                return null;
            });
        } else {
            UserProtocolPrefs.saveAllowedVersion("0");
            AppInitializer.exitApp((Application) activity.getApplicationContext());
        }
        return true;
    }

    /**
     * Asks ImageLoader to load each URL in urls with no target and -1 sizes. No reply is sent on
     * success. An absent or empty list does nothing. A non-string entry throws when it is read and
     * stops the loop; the error is swallowed.
     */
    private void preloadImages(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
        }
        try {
            List<String> list = (List<String>) TypeUtils.getObject(params, "urls");
            if (list == null || list.size() == 0) {
                return;
            }
            for (int i = 0, len = list.size(); i < len; i++) {
                String url = list.get(i);
                ImageLoader.getInstance().load(url, null, -1, -1, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Saves an image given as base64Image or imageUrl to the gallery. needConfirm and
     * needResultPrompt both default to "1". Replies use the YES/NO/CANCEL legend: "1" saved, "0"
     * failed or no image given, "2" cancelled from the sheet or permission denied in the direct
     * path. With prompting on, a toast reports the outcome.
     */
    private void saveTempImage(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "saveTempImage"));
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return;
        }

        final String base64Image = MapUtils.getMapStringOrEmpty(params, "base64Image");
        final String imageUrl = MapUtils.getMapStringOrEmpty(params, "imageUrl");
        String needConfirmTemp = MapUtils.getMapStringOrEmpty(params, "needConfirm");

        String needResultPromptTemp = MapUtils.getMapStringOrEmpty(params, "needResultPrompt");
        if (TextUtils.isEmpty(needConfirmTemp)) {
            needConfirmTemp = "1";
        }
        if (TextUtils.isEmpty(needResultPromptTemp)) {
            needResultPromptTemp = "1";
        }
        final String needResultPrompt = needResultPromptTemp;
        final String needConfirm = needConfirmTemp;

        try {
            final Map<String, Object> result = new HashMap<>();
            result.put("YES", "1");
            result.put("NO", "0");
            result.put("CANCEL", "2");
            boolean needPrompt = !TextUtils.isEmpty(needResultPrompt) && needResultPrompt.equals("1");
            boolean needConfirmb = !TextUtils.isEmpty(needConfirm) && needConfirm.equals("1");
            // Neither source was given: the method replies "0" at once and never asks for
            // permission.
            if (TextUtils.isEmpty(base64Image) && TextUtils.isEmpty(imageUrl)) {
                result.put("value", "0");
                if (callback != null) {
                    callback.onResult(ResponseBuilder.successWithMap(result), null);
                }
                if (needPrompt) {
                    ToastUtils.showToastCentered("保存失败", activity);
                }
                return;
            }
            if (needConfirmb) {
                List<DialogContent> menus = new ArrayList<>();
                DialogContent content1 = new DialogContent();
                content1.setTitle("保存图片");
                // The save item requests WRITE_EXTERNAL_STORAGE. ActionResultListener receives the
                // grant outcome together with the same result map, prompt flag and sources.
                content1.setClickListener(v -> PermissionHelper.requestPermission(activity, null, new ActionResultListener(this, callback, result, needPrompt, base64Image, imageUrl), true, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}));
                menus.add(content1);
                DialogContent content2 = new DialogContent();
                content2.setTitle("取消");
                content2.setClickListener(view -> {
                    if (callback != null) {
                        result.put("value", "2");
                        callback.onResult(ResponseBuilder.successWithMap(result), null);
                    }
                });
                menus.add(content2);
                // A dialog still showing from an earlier save is dismissed before loadingDialog is
                // replaced by the new sheet.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // The sheet's selection listener is empty; each item reacts through its own click
                // listener.
                loadingDialog = DialogUtil.createActionSheet(menus, null, (sheetView, data, index) -> {
                });
            } else {
                // Without confirmation, permission is requested immediately. A grant goes to
                // saveRemoteImage and a denial replies "2".
                PermissionHelper.requestPermission(activity, null, new GrantListener() {
                    @Override
                    public void onGranted(List<String> perms) {
                        saveRemoteImage(callback, result, needPrompt, base64Image, imageUrl);
                    }

                    @Override
                    public void onDenied(List<String> perms) {
                        if (callback != null) {
                            result.put("value", "2");
                            callback.onResult(ResponseBuilder.successWithMap(result), null);
                        }
                    }
                }, true, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }

        } catch (Exception e) {
        }
    }

    /**
     * base64Image wins over imageUrl when both are set. For base64, the bitmap is decoded and
     * written to the gallery on a TaskExecutor task. A null decode, a false save or a task failure
     * replies "0".
     */
    void saveRemoteImage(ResponseCallback callback, Map<String, Object> result, boolean needPrompt, String base64Image, String imageUrl) {
        if (!TextUtils.isEmpty(base64Image)) {
            TaskExecutor.getInstance().submit(new AsyncTaskCallback<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    Bitmap bitmap = BitmapUtils.decodeBase64(base64Image);
                    if (bitmap == null) {
                        return false;
                    }
                    return MediaUtil.saveBitmapToGallery(activity, bitmap);
                }

                @Override
                public void onFinish(Boolean aBoolean) {
                    result.put("value", aBoolean ? "1" : "0");
                    if (callback != null) {
                        callback.onResult(ResponseBuilder.successWithMap(result), null);
                    }
                    if (needPrompt) {
                        ToastUtils.showToastCentered(aBoolean ? "保存成功" : "保存失败", activity);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    result.put("value", "0");
                    if (callback != null) {
                        callback.onResult(ResponseBuilder.successWithMap(result), null);
                    }
                    if (needPrompt) {
                        ToastUtils.showToastCentered("保存失败", activity);
                    }

                }
            });
        } else {
            // With both sources empty this returns silently. saveTempImage never calls it that
            // way, because it rejects that case earlier.
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }

            // The file name is derived from the URL, so a URL already downloaded to the download
            // directory is found by the check below.
            String fileName = Base64Encoder.md5(imageUrl) + ".jpg";
            String downProfilePath = MediaUtil.getDownloadPath();

            // An existing file counts as already saved: the method replies "1" without
            // downloading.
            if (DirUtils.fileExists(new File(downProfilePath, fileName))) {
                result.put("value", "1");
                if (callback != null) {
                    callback.onResult(ResponseBuilder.successWithMap(result), null);
                }
                if (needPrompt) {
                    ToastUtils.showToastCentered("图片已经保存", activity);
                }
                return;
            }

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // The wait dialog uses the current top activity's context and is only shown once the
            // download reports onStart.
            loadingDialog = DialogUtil.createWaitDialog("正在下载图片...", ActivityStackManager.getInstance().getCurrentActivity().getSelfContext(), true, null);

            // FileDownloadCallback is given the target directory and file name. Every download
            // outcome dismisses the wait dialog before replying.
            HttpClientHolder.request(imageUrl).execute(new FileDownloadCallback(downProfilePath, fileName) {
                @Override
                public void onError(HttpResponse<File> response) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    result.put("value", "0");
                    if (callback != null) {
                        callback.onResult(ResponseBuilder.successWithMap(result), null);
                    }
                    if (needPrompt) {
                        ToastUtils.showToastCentered("保存失败", activity);
                    }
                }

                @Override
                public void downloadProgress(Progress progress) {
                }

                @Override
                public void onStart(HttpRequest<File, ? extends HttpRequest<File, ?>> request) {
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                }

                @Override
                public File convertResponse(byte[] bodyBytes) {
                    return null;
                }

                @Override
                public void onSuccess(HttpResponse<File> response) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    File file = response.getBody();
                    boolean success = false;
                    // A null body counts as failure and replies "0". Otherwise the file is added
                    // to the gallery and the reply follows the result of that step.
                    if (file != null) {
                        success = MediaUtil.addToGallery(activity, file.getAbsolutePath());
                    }
                    result.put("value", success ? "1" : "0");
                    if (callback != null) {
                        callback.onResult(ResponseBuilder.successWithMap(result), null);
                    }
                    if (needPrompt) {
                        ToastUtils.showToastCentered(success ? "保存成功" : "保存失败", activity);
                    }
                }
            });
        }
    }

    /**
     * Reads the picking options and starts the album or camera flow. Missing params give error
     * -1002. The image info reaches the page later through the pick callbacks, not from this
     * method.
     */
    public boolean chooseImage(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }
        // sizeType defaults to "original", which makes buildImageInfo ignore compressRate.
        String sizeType = TextUtils.isEmpty(MapUtils.getMapStringOrEmpty(params, "sizeType")) ? "original" : MapUtils.getMapStringOrEmpty(params, "sizeType");
        final String clipTmp = MapUtils.getMapStringOrEmpty(params, "clip");
        String tempTitle = MapUtils.getMapStringOrEmpty(params, "title");
        // clip is on only for the exact string "1".
        final boolean clip = !TextUtils.isEmpty(clipTmp) && TextUtils.equals(clipTmp, "1");
        String sourceTypes = MapUtils.getMapStringOrEmpty(params, "sourceType");
        String permissionPrompt = MapUtils.getMapStringOrEmpty(params, "permissionPrompt");
        String permissionDeniedPrompt = MapUtils.getMapStringOrEmpty(params, "permissionDeniedPrompt");

        if (TextUtils.isEmpty(sourceTypes)) {
            sourceTypes = "album";
        }
        String rateTemp = MapUtils.getMapStringOrEmpty(params, "compressRate");
        // An absent rate becomes "1", so 1.0 is used. A rate that cannot be parsed becomes 0
        // through parseFloatOrZero.
        final float compressRate = TypeUtils.parseFloatOrZero(!TextUtils.isEmpty(rateTemp) ? rateTemp : "1");
        String needBase = MapUtils.getMapStringOrEmpty(params, "needbase64");
        try {
            if (!TextUtils.isEmpty(sourceTypes)) {
                String[] types = sourceTypes.split(",");
                // split never returns null, but a value made only of commas, such as ",", gives
                // zero parts and returns without a reply.
                if (types == null || types.length == 0) {
                    return true;
                }
                // A single source goes straight to its flow. An unrecognized single value such as
                // "video" does nothing and sends no reply.
                if (types.length == 1) {
                    if (TextUtils.equals(types[0], "album")) {
                        pickFromAlbum(callback, compressRate, sizeType, needBase, clip, permissionPrompt, permissionDeniedPrompt);
                    } else if (TextUtils.equals(types[0], "camera")) {
                        pickFromCamera(callback, compressRate, sizeType, needBase, clip, permissionPrompt, permissionDeniedPrompt);
                    }
                } else {
                    // Several sources produce an action sheet. Entries other than album and camera
                    // are dropped, so "album,foo,camera" shows two items.
                    List<DialogContent> menus = new ArrayList<>();

                    for (String type : types) {
                        DialogContent dialogContent = new DialogContent();

                        if (TextUtils.equals(type, "album")) {
                            dialogContent.setTitle("相册");
                        } else if (TextUtils.equals(type, "camera")) {
                            dialogContent.setTitle("相机");
                        } else {
                            continue;
                        }
                        // The raw source name is stored in the hint, so the tap handler picks the
                        // flow by value. Dropped entries would make list positions unreliable.
                        dialogContent.setHint(type);
                        menus.add(dialogContent);
                    }

                    DialogUtil.showActionSheet(menus, tempTitle, (sheetView, data, index) -> {
                        String type = data.getHint();

                        if (TextUtils.equals(type, "album")) {
                            pickFromAlbum(callback, compressRate, sizeType, needBase, clip, permissionPrompt, permissionDeniedPrompt);
                        } else if (TextUtils.equals(type, "camera")) {
                            pickFromCamera(callback, compressRate, sizeType, needBase, clip, permissionPrompt, permissionDeniedPrompt);
                        }

                    });

                }
            }
        } catch (Exception e) {

        }

        return true;
    }

    /**
     * Requests storage permission from the current top activity with the page's prompt texts.
     * GalleryPickCallback launches the picker once permission is granted.
     */
    private void pickFromAlbum(ResponseCallback callback, float compressRate, String sizeType, String needBase, boolean clip, String permissionPrompt, String permissionDeniedPrompt) {
        PermissionHelper.requestPermission(ActivityStackManager.getInstance().getCurrentActivity().getSelfContext(), permissionPrompt, permissionDeniedPrompt, new GalleryPickCallback(this, clip, callback, compressRate, sizeType, needBase), true, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Requires SD card availability; otherwise a toast is shown and no reply is sent. The capture
     * target name comes from BitmapUtils. PickedImageCallback then crops the photo or builds its
     * info, depending on clip.
     */
    private void pickFromCamera(ResponseCallback callback, float compressRate, String sizeType, String needBase, boolean clip, String permissionPrompt, String permissionDeniedPrompt) {
        if (DeviceUtils.isSdCardAvailable()) {
            String imagePath = BitmapUtils.generateImageName(".jpg");
            MediaUtil.captureMediaWithCallback(activity, permissionPrompt, permissionDeniedPrompt, imagePath, new PickedImageCallback(this, callback, clip, compressRate, sizeType, needBase), clip);
        } else {
            ToastUtils.showToastCentered("未检测到SD卡", activity);
        }
    }

    /**
     * Decodes the file at imageurl on a background task and replies with its pixel width and
     * height as strings. A null bitmap or a task failure gives -1003. An empty imageurl is left to
     * ResponseBuilder.anyParamEmpty and starts no task.
     */
    public boolean getImageInfo(Map<String, Object> params, ResponseCallback callback) {
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }
        final String imageUrl = MapUtils.getMapStringOrEmpty(params, "imageurl");

        if (!ResponseBuilder.anyParamEmpty(callback, new String[]{imageUrl})) {
            TaskExecutor.getInstance().submit(new AsyncTaskCallback<Bitmap>() {
                @Override
                public Bitmap doInBackground() {
                    String newPath = new File(imageUrl).getAbsolutePath();
                    Bitmap bitmap = BitmapUtils.decodeBitmap(newPath);
                    return bitmap;
                }

                @Override
                public void onFinish(Bitmap bitmap) {
                    if (bitmap != null) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("width", String.valueOf(bitmap.getWidth()));
                        result.put("height", String.valueOf(bitmap.getHeight()));
                        callback.onResult(ResponseBuilder.successWithMap(result), null);
                    } else {
                        callback.onResult(null, ResponseBuilder.error(-1003));
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    callback.onResult(null, ResponseBuilder.error(-1003));
                }
            });
        }

        return true;
    }

    /**
     * Runs buildImageInfo on TaskExecutor and wraps its map under "value". A task failure wraps
     * {code:"0"} instead. Either way the reply is success-shaped, so the page must read the inner
     * code.
     */
    void loadImageInfoAsync(final String path, final float compressRate, final String sizeType, final String needBase64, final ResponseCallback callback) {
        final Map result = new HashMap<>();
        AsyncTaskCallback<Map<String, Object>> taskCallback = new AsyncTaskCallback<Map<String, Object>>() {
            @Override
            public Map<String, Object> doInBackground() {
                return buildImageInfo(path, compressRate, sizeType, needBase64);
            }

            @Override
            public void onFinish(Map<String, Object> map) {
                result.put("value", map);
                callback.onResult(ResponseBuilder.successWithMap(result), null);
            }

            @Override
            public void onFailure(Exception e) {
                Map<String, Object> error = new HashMap<>();
                error.put("code", "0");
                result.put("value", error);
                callback.onResult(ResponseBuilder.successWithMap(result), null);
            }

        };

        TaskExecutor.getInstance().submit(taskCallback);
    }

    final Map<String, Object> buildImageInfo(final String path, final float compressRate, final String sizeType, final String needBase64) {
        Map<String, Object> res = new HashMap<>();
        res.put("code", "0");
        try {
            File dst = BitmapUtils.compressImageFile(path, TextUtils.equals("original", sizeType) ? 1 : compressRate);
            if (dst == null) {
                res.put("code", "0");
            } else {
                // The options are left at their defaults, so the full bitmap is decoded. outWidth
                // and outHeight are filled as a side effect, and the bitmap is kept for base64
                // encoding.
                BitmapFactory.Options options = new BitmapFactory.Options();
                final Bitmap bitmap = BitmapFactory.decodeFile(dst.getAbsolutePath(), options);
                res.put("code", "1");
                res.put("path", "file://" + dst.getAbsolutePath());
                String height = String.valueOf(options.outHeight);//高度
                String width = String.valueOf(options.outWidth);//宽度
                LoggerTool.i("=== height  === \n[height]:" + height);
                LoggerTool.i("=== width  === \n[width]:" + width);

                res.put("height", height);//高度
                res.put("width", width);
                if (!TextUtils.isEmpty(needBase64) && needBase64.equals("1")) {
                    String base64 = BitmapUtils.encodeBase64(bitmap);
                    res.put("base64data", base64);
                }
            }
        } catch (Exception e) {
            LoggerTool.d(e.getMessage());
        }
        return res;
    }

    /**
     * Opens the photo preview on urls. Missing params give -1002. An absent or empty list does
     * nothing, and no reply is sent in any case.
     */
    private void previewImage(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "previewImage"));
        if ((params == null || params.isEmpty())) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return;
        }
        try {
            List<ImageViewInfo> imageList = new ArrayList<>();
            List<String> urls = (List<String>) TypeUtils.getObject(params, "urls");
            String current = MapUtils.getMapStringOrEmpty(params, "current");

            if (urls != null && urls.size() != 0) {
                int canShowIndex = 0;
                // Starts at the first entry equal to current, or at 0 when current is empty or not
                // found. Example: urls [a, b, c] with current "b" opens at 1.
                if (!TextUtils.isEmpty(current)) {
                    for (int i = 0, size = urls.size(); i < size; i++) {
                        String url = urls.get(i);
                        if (current.equals(url)) {
                            canShowIndex = i;
                            break;
                        }
                    }
                }
                for (String url : urls) {
                    imageList.add(new ImageViewInfo(url));
                }
                GPreviewBuilder builder = GPreviewBuilder.from(activity);
                builder.to(PhotoPreviewActivity.class);
                builder.setData(imageList);
                builder.setUserFragment(PhotoPreviewFragment.class);
                builder.setCurrentIndex(canShowIndex);
                builder.setSingleFling(true); // b(boolean) taken as setSingleFling (tap closes): a guess
                // Preview options: zero duration, dragging off, and a numeric page indicator.
                builder.setDuration(0);
                builder.setDrag(false);
                builder.setType(GPreviewBuilder.IndicatorType.Number);
                builder.start();
            }
        } catch (Exception e) {
        }
    }

}
