/*
 * Central entry point for location support: a lazily created singleton caches the last
 * LocationData it was given. Static methods check and request location permission through
 * PermissionHelper and register callbacks with the AMapLocator singleton. requestLocationAndNotify
 * registers its callback only from the grant branch, so after a denial the callback is never
 * added. addLocationListener registers without any permission check.
 */
package com.garlevo.app.utility.location;

import android.app.Activity;

import com.garlevo.app.AppContext;
import com.garlevo.app.permission.helper.PermissionHelper.GrantListener;
import com.garlevo.app.common.permission.PermissionHelper;

import io.reactivex.Observable;

import java.util.List;

public class LocationHelper {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private volatile static LocationHelper instance;
    //缓存的变量
    private LocationData locationData;

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    public static boolean checkLocationPermission() {
        // 这里的定位权限包括了 精确和模糊定位权限
        return PermissionHelper.hasPermissions(AppContext.getContext(), "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
    }


    //更新定位信息
    public void setLocationData(LocationData locationData) {
        // A null argument is ignored, so the cached fix keeps its previous value.
        if (locationData == null)
            return;
        this.locationData = locationData;
    }

    /**
     * Asks only for fine location, although checkLocationPermission also names the coarse
     * permission.
     */
    public static Observable<Boolean> requestLocationPermission(Activity activity, boolean showDialog) {
        return PermissionHelper.requestPermissionRx(activity, null, null,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, showDialog, "");
    }

    public static void addLocationListener(AMapLocator.LocationCallback callback) {
        AMapLocator.Companion.getInstance().addCallback(callback);
    }

    public static void requestLocationAndNotify(final Activity activity, final AMapLocator.LocationCallback callback) {
        PermissionHelper.requestPermission(activity, null, new GrantListener() {
            @Override
            public void onGranted(List<String> grantedPermissions) {
                AMapLocator.Companion.getInstance().addCallback(callback);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
            }
        }, new String[]{"android.permission.ACCESS_FINE_LOCATION"});
    }

}
