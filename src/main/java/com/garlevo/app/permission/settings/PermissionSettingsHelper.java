/*
 * Picks a settings-screen strategy for the current ROM and launches it through the wrapped
 * PermissionHelper. Subclasses only build the intent; launching, the fallback and continuing an
 * action live here. Call create to get a strategy, then startSettingsForResult, and handle the
 * result in the host by requestCode.
 */
package com.garlevo.app.permission.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.garlevo.app.permission.callback.PermissionAction;
import com.garlevo.app.permission.helper.PermissionHelper;
import com.garlevo.app.util.RomUtil;

public abstract class PermissionSettingsHelper implements PermissionIntentListener {

    private PermissionHelper helper;

    public PermissionSettingsHelper(@NonNull PermissionHelper helper) {
        this.helper = helper;
    }

    /**
     * Checks run in a fixed order and the first match wins. Oppo and Flyme share the alternate
     * helper, and any other ROM gets the plain app details helper.
     */
    public static PermissionIntentListener create(PermissionHelper helper) {
        // EMUI
        if (RomUtil.isEmui()) {
            return new EmuiSettingsHelper(helper);
        }

        // MIUI
        if (RomUtil.isMiui()) {
            return new MiuiSettingsHelper(helper);
        }

        // VIVO
        if (RomUtil.isVivo()) {
            return new VivoSettingsHelper(helper);
        }

        // OPPO
        if (RomUtil.isOppo()) {
            return new AlternateSettingsHelper(helper);
        }

        // FLYME
        if (RomUtil.isFlyme()) {
            return new AlternateSettingsHelper(helper);
        }

        return new AppSettingsHelper(helper);
    }

    public abstract Intent createIntent();

    @Override
    public void startSettingsForResult(int requestCode, PermissionAction action) {
        Intent intent = createIntent();

        // createIntent runs before the try, so its failures are not caught. A failed launch
        // retries once with the app details page, and a second failure propagates.
        try {
            helper.startIntentForResult(intent, requestCode, action);
        } catch (Exception ex) {
            // fall back to the generic app details screen
            helper.startIntentForResult(PermissionSettingsHelper.createAppDetailsIntent(helper.getActivity()), requestCode, action);
        }
    }

    @Override
    public void runAction(PermissionAction action) {
        action.proceed();
    }

    public static Intent createAppDetailsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Produces data of the form package:<name>, which the app details action uses to pick the
        // app.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    public PermissionHelper getHelper() {
        return this.helper;
    }
}
