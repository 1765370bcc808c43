/*
 * Asks the user for Android permissions and checks which are already held. Every public request
 * path builds a PermissionRequestDelegate as the view and passes through dispatchRequest or
 * executeRequest. Those two drop the request silently when the activity is null or finishing, or
 * when no permissions are given. startRequest then wires a PermissionSettingsLauncher, a presenter
 * and the result listeners before starting the presenter. Grants and denials reach the caller's
 * GrantListener and are also posted as GRANTED_PERMISSION or DENIED_PERMISSION events.
 * requestPermissionRx wraps this callback flow as an Observable, and hasPermissions checks current
 * grants without prompting.
 */
package com.garlevo.app.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;

import com.garlevo.app.core.base.FragmentCallbacks;
import com.garlevo.app.module.permission.PermissionPresenter;
import com.garlevo.app.module.permission.PermissionPresenters;
import com.garlevo.app.module.permission.PermissionResultListener;
import com.garlevo.app.module.permission.checker.LegacyPermissionChecker;
import com.garlevo.app.module.permission.checker.RuntimePermissionChecker;
import com.garlevo.app.permission.PermissionRequestDelegate;
import com.garlevo.app.permission.PermissionSettingsLauncher;
import com.garlevo.app.permission.helper.PermissionHelper.GrantListener;
import com.garlevo.app.permission.callback.PermissionView;
import com.garlevo.app.storage2.SharedPrefs;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.manager.lib.EventManager;
import com.garlevo.app.utility.manager.lib.EventParams;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class PermissionHelper {

    /**
     * Asks for a single permission with alwaysDenied set, a null message and an empty rationale
     * title; nothing happens until the returned Observable is subscribed.
     */
    public static Observable<Boolean> requestPermission(Activity activity, String key, String permission) {
        return requestPermissionRx(activity, key, null, new String[]{permission}, true, "");
    }

    /**
     * Order matters here: the launcher gets its grant listener before the presenter is created
     * from it, and the presenter gets its permissions and view before start() runs.
     */
    private static void startRequest(PermissionView view, String key, String message, final GrantListener listener,
                              String rationaleTitle, boolean alwaysDenied, String... permissions) {
        Activity activity = view.getContext();
        if (view == null) {
            view = new PermissionRequestDelegate(activity, key, alwaysDenied, message);
        }
        view.showRationale(rationaleTitle);
        com.garlevo.app.permission.helper.PermissionHelper<Activity> helper = new PermissionSettingsLauncher(activity);
        helper.setGrantListener(new GrantListener() {
            @Override
            public void onGranted(List<String> grantedPermissions) {
                if (listener != null) {
                    listener.onGranted(grantedPermissions);
                }
                // The event is posted after the caller's listener has run, with the granted list
                // under EVENT_KEY.
                EventManager.getInstance().post("GRANTED_PERMISSION", EventParams.of("EVENT_KEY", grantedPermissions));
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                if (listener != null) {
                    listener.onDenied(deniedPermissions);
                }
                EventManager.getInstance().post("DENIED_PERMISSION", EventParams.of("EVENT_KEY", deniedPermissions));
            }
        });
        PermissionPresenter presenter = PermissionPresenters.createPresenter(helper);

        // An activity that implements FragmentCallbacks is handed the launcher's request listener;
        // any other activity gets no such listener registered here.
        if (activity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) activity).setRequestPermissionCallback(helper.getRequestListener());
        }
        presenter.setPermissions(permissions);
        if (view != null) {
            view.setPresenter(presenter);
            presenter.attachView(view);
        }
        // Presenter listeners are set only when the caller supplied a listener. Denials go through
        // createResultListener so that permanent denials can be handled differently.
        if (listener != null) {
            presenter.setOnGrantedListener(grantedPermissions -> {
                if (listener != null) {
                    listener.onGranted(grantedPermissions);
                }
            });
            presenter.setOnDeniedListener(createResultListener(helper, listener, alwaysDenied, view));
        }
        presenter.start();
    }

    /**
     * A null or finishing activity, or a null or empty permission array, ends the request with no
     * callback at all. forceDialog serves both as the delegate flag and as alwaysDenied, and no
     * message is passed.
     */
    public static void executeRequest(RequestBuilder builder) {
        Activity activity = builder.activity;
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (builder.permissions == null || builder.permissions.length == 0) {
            return;
        }
        startRequest(new PermissionRequestDelegate(activity, builder.key, builder.forceDialog, null), builder.key,
                null, builder.listener, builder.rationaleText, builder.forceDialog, builder.permissions);
    }

    public static void requestPermission(Activity activity, String key, final GrantListener listener,
                                  boolean alwaysDenied, @NonNull String... permission) {
        dispatchRequest(new PermissionRequestDelegate(activity, key, alwaysDenied, null), key,
                null, listener, "", alwaysDenied, permission);
    }

    public static void requestPermission(Activity activity, String key, String message, final GrantListener listener,
                                         boolean alwaysDenied, @NonNull String... permission) {
        dispatchRequest(new PermissionRequestDelegate(activity, key, alwaysDenied, message), key,
                message, listener, "", alwaysDenied, permission);
    }

    public static void requestPermission(Activity activity, String key, String message, final GrantListener listener,
                                         String rationaleTitle, boolean alwaysDenied, @NonNull String... permission) {
        dispatchRequest(new PermissionRequestDelegate(activity, key, alwaysDenied, message), key,
                message, listener, rationaleTitle, alwaysDenied, permission);
    }

    public static void requestPermission(Activity activity, String key, final GrantListener listener,
                                         @NonNull String... permission) {
        dispatchRequest(new PermissionRequestDelegate(activity, key, false, null), key,
                null, listener, "", false, permission);
    }

    /**
     * Applies the same silent guards as executeRequest, but the activity is read from the given
     * view, so the view must be non-null.
     */
    public static void dispatchRequest(PermissionView view, String key, String message, final GrantListener listener,
                                 String rationaleTitle, boolean alwaysDenied, String... permission) {
        Activity activity = view.getContext();
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (permission == null || permission.length == 0) {
            return;
        }
        startRequest(view, key, message, listener, rationaleTitle, alwaysDenied, permission);
    }

    // Permanently denied permissions are remembered and shown by the view; otherwise the denial is reported.
    private static PermissionResultListener createResultListener(final com.garlevo.app.permission.helper.PermissionHelper helper,
                                                                 @NonNull final GrantListener listener,
                                                                 final boolean alwaysDenied, final PermissionView view) {
        return new PermissionResultListener() {
            @Override
            public void onResult(List<String> deniedPermissions) {
                if (PermissionPresenters.isPermanentlyDenied(helper, deniedPermissions)) {
                    // The permissions are stored and shown only when alwaysDenied is set and a
                    // view exists. Each denied permission is then stored as true under its own
                    // name in setting_permission_always_denied and handed to the view, and the
                    // caller's listener is not told. For example, a permanent denial of CAMERA
                    // with alwaysDenied false goes straight to onDenied.
                    if (alwaysDenied && view != null) {
                        final SharedPreferences.Editor editor = SharedPrefs
                                .getPrefs("setting_permission_always_denied")
                                .edit();
                        for (String permission : deniedPermissions) {
                            editor.putBoolean(permission, true);
                        }
                        // apply() writes asynchronously, so the view is shown without waiting for
                        // the preferences to reach disk.
                        editor.apply();
                        view.showDeniedPermissions(deniedPermissions);
                    } else {
                        listener.onDenied(deniedPermissions);
                    }
                } else {
                    listener.onDenied(deniedPermissions);
                }
            }
        };
    }

    /**
     * Returns false for a null context, and also when a checker throws, in which case the
     * exception message is logged. Below Android M the legacy checker decides; from M on the
     * runtime checker decides.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        boolean result = false;
        if (context == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return LegacyPermissionChecker.hasPermissions(context, permissions);
            } else {
                result = new RuntimePermissionChecker().hasPermissions(context, permissions);
            }
        } catch (Exception ex) {
            LoggerTool.e(ex.getMessage());
        }
        return result;
    }

    /**
     * Each subscription starts a fresh request. The first outcome emits true for granted or false
     * for denied and then completes. subscribeOn makes the request start on the main thread,
     * whatever thread subscribes.
     */
    public static Observable<Boolean> requestPermissionRx(final Activity activity, final String key, final String message,
                                                 final String[] permissions, final boolean alwaysDenied,
                                                 final String rationaleTitle) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) {
                // Uses the overload that takes both a message and a rationale title, so the
                // delegate receives the given message.
                PermissionHelper.requestPermission(activity, key, message, new GrantListener() {
                            @Override
                            public void onGranted(List<String> grantedPermissions) {
                                e.onNext(true);
                                e.onComplete();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                e.onNext(false);
                                e.onComplete();
                            }
                        }, rationaleTitle, alwaysDenied, permissions);
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Collects the arguments for executeRequest. Fields left unset stay null or false, and a
     * missing permission list makes execute() do nothing.
     */
    public static class RequestBuilder {
        private Activity activity;
        GrantListener listener;
        private String rationaleText;

        boolean forceDialog;
        String key;
        String[] permissions;

        public RequestBuilder(Activity activity) {
            this.activity = activity;
        }

        public RequestBuilder setListener(final GrantListener listener) {
            this.listener = listener;
            return this;
        }

        public RequestBuilder setRationale(String rationale) {
            this.rationaleText = rationale;
            return this;
        }

        /**
         * The same value also becomes alwaysDenied, so permanent denials are stored and shown
         * instead of being reported to the listener.
         */
        public RequestBuilder setForceDialog(boolean foreceDialog) {
            this.forceDialog = foreceDialog;
            return this;
        }


        public RequestBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        public RequestBuilder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void execute() {
            executeRequest(this);
        }
    }
}
