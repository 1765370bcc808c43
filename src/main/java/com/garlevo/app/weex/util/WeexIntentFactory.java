/*
 * Builds an Intent for the given activity class. The Intent carries an options map and tells the
 * page where to load from. The options start as the link's query parameters. Decoded context
 * parameters, default bar heights, version values and notch sizes are then added on top, in that
 * order, so later writes win. openStream fetches a URL through HttpClientHolder and returns the
 * response body stream.
 */
package com.garlevo.app.weex.util;

import android.content.Intent;
import android.text.TextUtils;

import com.garlevo.app.AppContext;
import com.garlevo.app.init.network.HttpClientHolder;
import com.garlevo.app.init.network.param.UrlParamUtils;
import com.garlevo.app.util.DensityUtils;
import com.garlevo.app.util.DeviceUtils;
import com.garlevo.app.util.UrlUtils;
import com.garlevo.app.crypto.AuthEncoder;
import com.garlevo.app.util.json.JsonUtils;
import com.garlevo.app.util.notch.NotchProvider;
import com.garlevo.app.utility.router.Router;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Builds intents for opening weex pages.
 */
public class WeexIntentFactory {

    /**
     * The value of hlo_module is only a default, and the link or context params may override it.
     * titlebarheight, statusbarheight, hlo_http_version, appCorp and hlo_p always overwrite link
     * values of the same name.
     */
    public static Intent createIntent(String link, Class<?> cls, int compileV, String patchV, String weexApp, String module) {
        Intent intent = new Intent(AppContext.getContext(), cls);

        HashMap<String, Object> options = UrlUtils.parseQueryParams(link);
        // When Router reports this kind of deep link, only a type value of exactly "weex" is
        // removed. Other type values stay in options.
        if (Router.isTianMaoDeepLink(link)) {
            try {
                if (options.containsKey("type") && TextUtils.equals("weex", (String) options.get("type"))) {
                    options.remove("type");
                }
            } catch (Exception ignore) {
                // ignore
            }
        }
        String name = UrlUtils.getQueryParam("product_module", link); //声明目录
        String entry = UrlUtils.getQueryParam("hlo_path", link);//挂载路由
        String contextParams = UrlUtils.getQueryParam("hlo_context_params", link);//上下文参数
        String url = UrlUtils.getQueryParam("url", link); //url模式
        //add tmc
        intent.putExtra("NativeBridgeConstants.INTENT_EXTRA_TMC", UrlParamUtils.getParam("tmc", link));
        //context params
        if (!TextUtils.isEmpty(contextParams)) {
            try {
                // The param is decoded by AuthEncoder, then URL-decoded, then parsed as a JSON
                // map. Its keys overwrite link params of the same name, and any failure leaves
                // options unchanged.
                options.putAll(JsonUtils.parseMap(URLDecoder.decode(AuthEncoder.decodeToString(contextParams))));
            } catch (Exception ignore) {
                // ignore
            }

        }
        //add hlo_module
        if (!options.containsKey("hlo_module")) {
            options.put("hlo_module", module);
        }
        //add appOption
        try { //给一个默认的 titlebarheight 参数值
            // 49 is a fixed default. The status bar height is converted from px to dp, and if that
            // call throws, titlebarheight is still set.
            options.put("titlebarheight", 49);
            options.put("statusbarheight", DensityUtils.pxToDp(DeviceUtils.getStatusBarHeight(AppContext.getContext())));
        } catch (Exception e) {
            // ignore
        }
        //add common
        options.put("hlo_http_version", compileV);
        options.put("appCorp", weexApp);
        options.put("hlo_p", patchV);
        //刘海屏尺寸
        if (NotchProvider.hasNotch) {
            // The notch sizes are stored as strings, while the bar heights are numbers.
            options.put("notchscreenheight", String.valueOf(NotchProvider.notchHeight));
            options.put("notchscreenwidth", String.valueOf(NotchProvider.notchWidth));
        }
        // Module mode needs both product_module and hlo_path. Otherwise a url param is used, and
        // failing that the whole link. For example, ?product_module=a with no hlo_path falls
        // through to url mode.
        if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(entry))) {
            intent.putExtra("NativeBridgeConstants.INTENT_EXTRA_MODULE", name);
            intent.putExtra("NativeBridgeConstants.INTENT_EXTRA_ENTRY", entry);
        } else if (!TextUtils.isEmpty(url)) {//URL模式
            intent.putExtra("NativeBridgeConstants.INTENT_EXTRA_RENDER_URL", url);
        } else {//默认url模式
            intent.putExtra("NativeBridgeConstants.INTENT_EXTRA_RENDER_URL", link);
        }

        // A HashMap is Serializable, so this goes into the Intent as a serializable extra.
        intent.putExtra("NativeBridgeConstants.INTENT_EXTRA_OPTIONS", options);
        return intent;
    }

    public static InputStream openStream(String urlString) throws IOException {
        // The stream is the response body of the request, and closing it is left to the caller.
        return HttpClientHolder.request(urlString).execute().getInputStream();

    }
}
