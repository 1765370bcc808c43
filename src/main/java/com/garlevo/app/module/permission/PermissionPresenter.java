package com.garlevo.app.module.permission;

import com.garlevo.app.permission.callback.PermissionAction;
import com.garlevo.app.permission.callback.PermissionView;
import com.garlevo.app.permission.helper.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives one request: start() asks the view for what is missing, execute() asks the system,
 * proceed() reports without asking.
 */
public class PermissionPresenter implements PermissionAction {
    private final PermissionHelper helper;
    private String[] permissions = new String[0];
    private PermissionView view;
    private PermissionResultListener grantedListener;
    private PermissionResultListener deniedListener;

    public PermissionPresenter(PermissionHelper helper) {
        this.helper = helper;
        // The host forwards the system's answer here; it is then re-checked.
        helper.setRequestListener(perms -> report(true));
    }

    public void setPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void attachView(PermissionView view) {
        this.view = view;
    }

    public void setOnGrantedListener(PermissionResultListener listener) {
        this.grantedListener = listener;
    }

    public void setOnDeniedListener(PermissionResultListener listener) {
        this.deniedListener = listener;
    }

    public void start() {
        List<String> missing = getMissing();
        if (missing.isEmpty()) {
            report(true);
        } else if (view != null) {
            view.requestPermissions(missing.toArray(new String[0]));
        } else {
            execute();
        }
    }

    @Override
    public void execute() {
        helper.requestPermissions(getMissing().toArray(new String[0]));
    }

    @Override
    public PermissionHelper getHelper() {
        return helper;
    }

    /**
     * Declined prompt, throttled, back from settings or "我知道了": a denial goes to the requester's
     * GrantListener, so the denied dialog is not shown again.
     */
    @Override
    public void proceed() {
        report(false);
    }

    private List<String> getMissing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!com.garlevo.app.common.permission.PermissionHelper.hasPermissions(helper.getActivity(), permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    // The presenter's listeners win; without them the requester's GrantListener hears the outcome.
    private void report(boolean afterRequest) {
        List<String> missing = getMissing();
        PermissionHelper.GrantListener grantListener = helper.getGrantListener();
        if (missing.isEmpty()) {
            List<String> all = Arrays.asList(permissions);
            if (grantedListener != null) {
                grantedListener.onResult(all);
            } else if (grantListener != null) {
                grantListener.onGranted(all);
            }
        } else if (afterRequest && deniedListener != null) {
            deniedListener.onResult(missing);
        } else if (grantListener != null) {
            grantListener.onDenied(missing);
        }
    }
}
