/*
 * Keeps the "opentrack" launch parameter and supplies Referer values for outgoing loads. Once the
 * callback from getTrackCallback runs, trackTriggered becomes true, tracking reports disabled, and
 * the callback is no longer handed out. getReferer matches a URL's host against the configured
 * referer host map.
 */
package com.garlevo.app.jrpc.page.web;

import android.net.Uri;
import android.text.TextUtils;

import com.garlevo.app.configure.NativePermissionManager;
import com.garlevo.app.configure.entity.PermissionConfig;
import com.garlevo.app.util.TypeUtils;
import com.garlevo.app.utility.router.Router;

import java.util.Map;

public class RefererHelper {
    private final String openTrack;
    private boolean trackTriggered = false;
    private final Router.UrlCallback trackCallback = () -> trackTriggered = true;

    public RefererHelper(Map<String, Object> params, NativeWebViewUi ui) {
        openTrack = TypeUtils.getStringSafe(params, "opentrack");
    }
    public Router.UrlCallback getTrackCallback() {
        return isTrackEnabled() ? trackCallback : null;
    }
    /**
     * An empty "opentrack" disables tracking. Otherwise tracking stays enabled until the track
     * callback fires.
     */
    public boolean isTrackEnabled() {
        if (TextUtils.isEmpty(openTrack)) {
            return false;
        }else if (TextUtils.isEmpty(openTrack)) {
            return true;
        }
        return !trackTriggered;
    }
    /**
     * Returns the first map value whose key is a substring of the URL's host and whose value is
     * non-empty. It returns "" for an empty URL, missing config, no match or an exception. With
     * several matches, map iteration order decides.
     */
    public  String getReferer(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        PermissionConfig config = NativePermissionManager.getInstance().config;
        if (config != null && config.getRefererHeadHost()!=null && config.getRefererHeadHost().size() > 0) {
            try {
                String host = Uri.parse(url).getHost();
                for (Map.Entry<String, String> entry : config.getRefererHeadHost().entrySet()) {
                    String trustedHost = entry.getKey();
                    String referer = entry.getValue();
                    if (host.contains(trustedHost)&&!TextUtils.isEmpty(referer)) {
                        return referer;
                    }
                }
            } catch (Exception e) {
            }
        }
        return "";
    }
}
