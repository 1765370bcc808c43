/*
 * Hosts a Weex page inside a native screen and decides where its code comes from. start() either
 * re-renders an existing render URL or runs the module loader, and onLoadFinished passes the
 * module to loadWeexModule. loadWeexModule then loads a remote Weex URL, hands an H5 URL to the
 * router, or renders the cached local bundle file. The render callback registered in the
 * constructor drives the loading view through the shared isLoading flag. After the first
 * successful render it attaches an observer to the default Weex cache, so later cache updates
 * recreate and reload the page; release() detaches that observer and releases the JRPC handlers.
 */
package com.garlevo.app.jrpc.page.weex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garlevo.app.AppContext;
import com.garlevo.app.activity.ActivityStackManager;
import com.garlevo.app.core.control.SnackBarUtil;
import com.garlevo.app.init.network.param.UrlParamUtils;
import com.garlevo.app.jrpc.bridge.JRPCHandler;
import com.garlevo.app.jrpc.page.AbstractNativePresenter;
import com.garlevo.app.jrpc.page.NativePagePresenter;
import com.garlevo.app.jrpc.page.NativePageView;
import com.garlevo.app.jrpc.response.ResponseCallback;
import com.garlevo.app.util.TypeUtils;
import com.garlevo.app.util.dialog.DialogUtil;
import com.garlevo.app.util.json.JsonUtils;
import com.garlevo.app.util.font.UiUtils;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.router.Router;
import com.garlevo.app.weex.cache.WeexModule;
import com.garlevo.app.weex.cache.WeexModuleConfig;
import com.garlevo.app.weex.cache.WeexModuleLoader;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.tianmao.hlcd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class WeexNativeBridgePresenter extends AbstractNativePresenter implements LoaderManager.LoaderCallbacks<WeexModule> {

    /**
     * Loader id used by start() to destroy and then re-init the same module loader.
     */
    private static final int MODULE_QUERY = 1;
    private static final String TAG = "WeexNativeBridgePresenter";

    private final LoaderManager mLoaderManager;
    private final WeexModuleLoader mLoader;
    private final WeexNativeBridgeView mView;
    private BaseWeexDelegate mWeexDelegate;
    /**
     * Tried in insertion order by handlerWeexCommand; initialize() and release() walk the same
     * list. The constructor adds the native activity controller first.
     */
    private final ArrayList<JRPCHandler> mExternalHandlers = new ArrayList<>();
    /**
     * True from showLoadingProgress until hideLoadingProgress. The render callbacks hide the
     * progress only while it is false, so a progress shown after onBeforeRender (for example by a
     * retry) stays up.
     */
    private boolean isLoading = false;

    /**
     * Fallback for handleBack: it is posted with a 500 ms delay and cancelled when the page
     * answers the "back" call.
     */
    private final Runnable doBackAction = () -> getView().getActivity().finish();

    public WeexNativeBridgePresenter(@NonNull WeexNativeBridgeView view, @NonNull BaseWeexDelegate weexDelegate,
                                     @Nullable Bundle bundle) {
        super(view);
        this.mView = view;
        // The loader built at the end of the constructor captures mModuleName and mEntry as they
        // stand after init(bundle) has run.
        init(bundle);
        setListeners();
        this.mWeexDelegate = weexDelegate;
        // The activity controller is registered before any render, so initialize() in
        // onBeforeRender reaches it.
        mExternalHandlers.add(getNativeActivityController());
        mWeexDelegate.setRenderCallback(new BaseWeexDelegate.RenderCallback() {
            @Override
            public void onViewCreated(WXSDKInstance instance, View view) {
                // The rendered root view is added to the container, so a null container fails here
                // rather than silently dropping the page.
                UiUtils.checkNotNull(
                    mView.getWxContainer(),
                    "Can't render page, container is null");
                mView.getWxContainer().addView(view);
            }

            @Override
            public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
                if (!isLoading) {
                    hideLoadingProgress();
                }
                // The cache observer is created and registered only once, on the first successful
                // render; release() removes it.
                if (moduleObserver == null) {
                    moduleObserver = new ModuleObserver();
                    AppContext.getDefaultWeexCache().addObserver(moduleObserver);
                }
            }

            @Override
            public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
                if (!isLoading) {
                    hideLoadingProgress();
                }
            }

            @Override
            public void onException(WXSDKInstance instance, String errCode, String msg) {
                // Errors with an empty message are ignored; others show the weex_exception text
                // with a retry that refreshes the delegate.
                if (!TextUtils.isEmpty(msg)) {
                    final String errorString = getView().getActivity().getString(R.string.weex_exception);
                    showLoadingError(errorString, renderFailedClickListener);
                }
            }

            @Override
            public void onBeforeRender(WXSDKInstance instance) {
                // Handlers are initialized before every render. showLoadingProgress sets isLoading
                // to true, and the flag is then reset so that the coming success callback hides
                // the progress.
                initialize();
                LoggerTool.d("onStartRender");
                showLoadingProgress(null);
                isLoading = false;
            }
        });
        // One loader instance is reused; onCreateLoader returns it every time start() re-inits the
        // loader.
        mLoader = new WeexModuleLoader(mModuleName, mEntry, AppContext.getContext(),
                AppContext.getDefaultWeexCache());
        mLoaderManager = mView.getActivity().getSupportLoaderManager();
    }

    /**
     * Time of the last accepted click, read and updated only by isClickValid.
     */
    private long lastClickTime = 0;

    // Set by startOnLineActivity when the page was loaded from its remote URL.
    private boolean mLoadedOnline = false;

    /**
     * Debounces retry clicks, and only accepted clicks move lastClickTime. For example, with an
     * accepted click at 1000 ms, a click at 1300 ms is rejected (the gap is 300 ms) and a click at
     * 1600 ms is accepted.
     */
    private boolean isClickValid() {
        long currentClickTime = System.currentTimeMillis();

        if (currentClickTime - lastClickTime < 500) {
            return false;
        }

        lastClickTime = currentClickTime;

        return true;
    }

    private void loadWeexModule(@NonNull final WeexModule module) {
        // Reset so that a flag left over from a previous module does not skip the local bundle.
        mLoadedOnline = false;
        if (startOnLineActivity(module)) {
            getView().getActivity().finish();
            return;
        }
        // Runs after startOnLineActivity because that call merges the module default and page
        // configs into the title bar config.
        setTitleBarStyle(getTitleBarConfig());
        if (mLoadedOnline) {
            return;
        }
        File bundleFile = module.getBundleFile(mEntry);
        if (bundleFile != null) {
            String url = Uri.fromFile(bundleFile).toString();
            mWeexDelegate.loadUrl(url);
            testInfo(module);
        } else {
            showLoadingError("配置文件错误或者网络错误!", loadConfigFailedClickListener);
        }
    }

    private void showLoadingError(String errorString, SnackBarUtil.OnReloadListener listener) {
        // Progress is hidden first so the error is not shown under a spinner. A child activity
        // anchors the snackbar on its root layout; otherwise it is anchored on the activity.
        hideLoadingProgress();
        if (getView().isChildActivity()) {
            SnackBarUtil.alertNetworkError(getView().getRootLayout(), errorString, listener);
        } else {
            SnackBarUtil.alertNetworkError(getView().getActivity(), errorString, listener);
        }
    }

    // Returns true when the page was handed to the router instead of being rendered here.
    private boolean startOnLineActivity(WeexModule module) {
        try {
            // Defaults are merged before the page config, so a page's keys override default keys
            // with the same name. Both merges happen even when the page is later rendered locally.
            HashMap<String, String> defaultConfig = module.getDefaultConfig();
            if (defaultConfig != null) {
                getTitleBarConfig().putAll(defaultConfig);
            }
            HashMap<String, WeexModuleConfig> pageConfigs = module.getPages();
            // With no pages, no entry or an empty or "0" online value, the method returns false
            // and the caller renders the local bundle.
            if (pageConfigs == null) return false;
            WeexModuleConfig pageConfig = TypeUtils.getValue(pageConfigs, mEntry);
            if (pageConfig == null) return false;
            String online = pageConfig.getOnline();
            String h5Url = pageConfig.getH5Url();
            String weexUrl = module.getWeexUrl();
            Map<String, String> activityConfig = pageConfig.getConfig();
            if (activityConfig != null) {
                getTitleBarConfig().putAll(activityConfig);
            }
            if (TextUtils.isEmpty(online)) {
                return false;
            }
            if (TextUtils.equals(online, "0")) {
                return false;
            } else if (TextUtils.equals(online, "1") && !TextUtils.isEmpty(weexUrl)) {
                // Example: weexUrl "base", module "shop" and entry "index" give
                // "base/shop/index?showtype=weex", followed by "&" and the title bar config as a
                // query string when the config is not empty.
                StringBuffer url = new StringBuffer(weexUrl);
                if (!weexUrl.endsWith("/")) {
                    url.append("/");
                }

                url.append(module.getModuleName());
                url.append("/");
                url.append(pageConfig.getEntry());
                url.append("?showtype=weex");

                if (getTitleBarConfig() != null && !getTitleBarConfig().isEmpty()) {
                    url.append("&");
                    url.append(UrlParamUtils.toQueryString(getTitleBarConfig()));
                }
                //如果在线的话 远程加载工程
                mWeexDelegate.loadUrl(url.toString());
                // Returning false keeps the activity open, and the flag tells loadWeexModule to
                // skip the local bundle.
                mLoadedOnline = true;
                return false;
            } else if (TextUtils.equals(online, "2") && !TextUtils.isEmpty(h5Url)) {
                if (getTitleBarConfig() != null && !getTitleBarConfig().isEmpty()) {
                    // The query is joined with whatever separator is still needed. For example,
                    // "page?a=1" becomes "page?a=1&" plus the config, "page" becomes "page?" plus
                    // the config, and "page?" gets the config appended directly.
                    if (h5Url.endsWith("?") || h5Url.endsWith("&")) {
                        h5Url = h5Url + UrlParamUtils.toQueryString(getTitleBarConfig());
                    } else {
                        StringBuilder builder = new StringBuilder(h5Url);
                        if (h5Url.contains("?")) {
                            builder.append("&");
                        } else {
                            builder.append("?");
                        }
                        h5Url = builder.append(UrlParamUtils.toQueryString(getTitleBarConfig())).toString();
                    }
                }
                // If the router does not take the URL, this returns false and the local bundle is
                // rendered instead.
                return Router.handleUrl(h5Url, getView().getActivity());
            }
        } catch (Exception e) {
            // Any exception while reading the configs also falls back to the local bundle.
            return false;
        }
        return false;
    }

    @Override
    public void executeJs(@NonNull String functionName, @Nullable JSONObject argument) {
        try {
            switch (functionName) {
                case "back":
                    handleBack(argument);
                    break;
                case "resume":
                    String param = argument != null ? argument.toString() : "";
                    mWeexDelegate.invoke("resume",
                        JsonUtils.parseMap(param), null);
                    break;
                case "headerRightBtnClick":
                    Object tag = getView().getRightButtonTag();
                    String jsonString = tag != null ? tag.toString() : "";
                    mWeexDelegate.invoke(
                        "headerRightBtnClick", JsonUtils.parseMap(jsonString), null);
                    break;
                default:
                    jsonString = argument != null ? argument.toString() : "";
                    mWeexDelegate.invoke(functionName, JsonUtils.parseMap(jsonString), null);
                    break;
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onLoaderReset(@NonNull Loader<WeexModule> loader) {

    }

    /**
     * Same condition start() uses to choose the loader path: both the module name and the entry
     * must be non-empty.
     */
    public boolean isCacheMode() {
        return !TextUtils.isEmpty(mModuleName) && !TextUtils.isEmpty(mEntry);
    }

    @NonNull
    @Override
    public Loader<WeexModule> onCreateLoader(int id, @Nullable Bundle args) {
        showLoadingProgress("正在加载...");
        return mLoader;
    }

    @Override
    public void onRequestDataFailed(String errorInfo) {
        if (getView().isChildActivity()) {
            SnackBarUtil.alertNetworkError(getView().getRootLayout(), errorInfo, () -> {
                if (isClickValid()) {
                    showLoadingProgress(null);
                    mWeexDelegate.invoke("firstRequestErrorHandler", null, null);
                }
            });
        } else {
            SnackBarUtil.alertNetworkError(getView().getActivity(), errorInfo, () -> {
                if (isClickValid()) {
                    showLoadingProgress(null);
                    mWeexDelegate.invoke("firstRequestErrorHandler", null, null);
                }
            });
        }
    }

    @Override
    public NativePageView<NativePagePresenter> getView() {
        return mView;
    }

    @Override
    public void requestPage(String param) {
        if (!TextUtils.isEmpty(param)) {
            mWeexDelegate.loadUrl(param);
        } else {
            mWeexDelegate.render();
        }
    }

    @Override
    public void refreshPage(Intent data) {
        if (data == null) {
            return;
        }
        if (data.hasExtra("com.garlevo.core.view.base.NativeBaseActivity.INTENT_EXTRA_CALLBACK_URL")) {
            final String url = data.getStringExtra("com.garlevo.core.view.base.NativeBaseActivity.INTENT_EXTRA_CALLBACK_URL");
            if (URLUtil.isValidUrl(url)) {
                mWeexDelegate.loadUrl(url);
                LoggerTool.i(TAG, "url:: " + url);
            }
        }
    }

    @Override
    public String getCurrentRequestUrl() {
        return mWeexDelegate.getRenderUrl();
    }

    @Override
    public void doBack() {
        if (mWeexDelegate.isRendered()) {
            handleBack(null);
        } else {
            getView().getActivity().finish();
        }
    }

    /**
     * Debounced retry after a render error; it refreshes the current instance.
     */
    private final SnackBarUtil.OnReloadListener renderFailedClickListener = () -> {
        if (isClickValid()) {
            mWeexDelegate.refresh();
        }
    };

    /**
     * Debounced retry after a module or config failure; it runs the whole start() flow again.
     */
    private final SnackBarUtil.OnReloadListener loadConfigFailedClickListener = () -> {
        if (isClickValid()) {
            start();
        }
    };

    @Override
    public void callResume() {
    }

    /**
     * An existing render URL takes precedence over the module path. When neither a render URL nor
     * both module name and entry are set, nothing happens.
     */
    public void start() {

        if (!TextUtils.isEmpty(mWeexDelegate.getRenderUrl())) {
            mWeexDelegate.render();
            testInfo();
            setTitleBarStyle(getTitleBarConfig());
        } else if (!TextUtils.isEmpty(mModuleName) && !TextUtils.isEmpty(mEntry)) {
            Loader loader = mLoaderManager.getLoader(MODULE_QUERY);
            // Destroying first makes initLoader call onCreateLoader again instead of reusing an
            // old result, and forceLoad then starts a fresh load.
            if (loader != null) {
                mLoaderManager.destroyLoader(MODULE_QUERY);
            }
            mLoaderManager.initLoader(MODULE_QUERY, null, this);
            mLoader.forceLoad();
        }
    }

    @Override
    public void showLoadingProgress(String message) {
        this.isLoading = true;
        mView.showLoadingView();
    }

    /**
     * The first handler that returns true wins. false means no handler took the command.
     */
    public boolean handlerWeexCommand(String message, Map<String, Object> data, ResponseCallback responseCallback) {
        final int length = mExternalHandlers.size();
        for (int i = 0; i < length; i ++) {
            final JRPCHandler handler = mExternalHandlers.get(i);
            if (handler.handle(message, data, responseCallback)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Debug builds only. Builds a text block describing the module and makes the title bar open it
     * in a dialog whose confirm button renders the page again. A null module lists the loader's
     * error message instead.
     */
    private void testInfo(WeexModule module) {
        if (WeexPageConfig.isDebugMode()) {
            StringBuffer builder = new StringBuffer();
            String moduleName = mModuleName;
            String entryName = mEntry;
            if (module != null) {
                String filePath = Uri.fromFile(module.getBundleFile(entryName)).toString();
                String version = module.getVersion();
                String jsUrl = module.getBundleUrl();
                String filemd5 = module.getFileMd5();
                String pageConfigjs = "";
                if (module.getPageConfig() != null) {
                    pageConfigjs = module.getPageConfig().toString();
                }
                String clientVersion = "";
                if (module.getClientVersion() != null) {
                    clientVersion = module.getClientVersion();
                }
                final String sdkVersion = WXEnvironment.WXSDK_VERSION;
                builder.append(String.format("moduleName : %s \n", moduleName));
                builder.append(String.format("entryName : %s \n", entryName));
                builder.append(String.format("filepath : %s \n", filePath));
                builder.append(String.format("jsUrl : %s \n", jsUrl));
                builder.append(String.format("version : %s \n", version));
                builder.append(String.format("filemd5 : %s \n", filemd5));
                builder.append(String.format("clientVersion : %s \n", clientVersion));
                builder.append(String.format("sdkVersion : %s \n", sdkVersion));
                builder.append(String.format("pageConfigjs : %s \n", pageConfigjs));
            } else {
                builder.append(String.format("moduleName : %s \n", moduleName));
                builder.append(String.format("entryName : %s \n", entryName));
                builder.append(String.format("failed : %s \n", mLoader.getErrorMessage()));
            }
            getView().getTitleBar().setOnClickListener(v -> {

                DialogUtil.showConfirmCancelDialog(
                    ActivityStackManager.getInstance().getCurrentContext(),
                    null,
                    builder.toString(),
                    "关闭",
                    null,
                    "刷新",
                    confirmView -> mWeexDelegate.render(),
                    null,
                    null);
            });
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<WeexModule> loader, WeexModule data) {
        if (data != null) {
            loadWeexModule(data);
        } else {
            LoggerTool.d("onLoadFinished failed");
            showLoadingError("配置文件错误或者网络错误!", loadConfigFailedClickListener);
        }
    }

    public void hideLoadingProgress() {
        isLoading = false;
        mView.hideLoadingProgress();
    }

    public void handleBack(@Nullable JSONObject argument) {

        // The fallback is posted before asking the page, so a page that never answers still closes
        // after 500 ms.
        mView.getUiHandler().postDelayed(doBackAction, 500);

        final String params = argument == null ? "" : argument.toString();
        mWeexDelegate.invoke("back", JsonUtils.parseMap(params), new ResponseCallback() {
            @Override
            public void onResult(Map<String, Object> keywords, Map<String, Object> data) {
                mView.getUiHandler().removeCallbacks(doBackAction);
                // The page can keep itself open by answering with preventDefault set to true;
                // otherwise the activity finishes at once.
                boolean prevent = TypeUtils.getBoolean(keywords, "preventDefault");
                if (prevent) {
                    return;
                }
                getView().getActivity().finish();
            }

            @Override
            public void onResultKeepAlive(Map<String, Object> keywords, Map<String, Object> data) {

            }
        });
    }

    /**
     * Called from onBeforeRender, so handlers are initialized again before each render.
     */
    public void initialize() {
        final int length = mExternalHandlers.size();
        for (int i = 0; i < length; i++) {
            final JRPCHandler handler = mExternalHandlers.get(i);
            handler.initialize();
        }
    }

    private ModuleObserver moduleObserver = null;

    /**
     * Cache notifications are handled on the UI handler: the delegate is recreated and the module
     * passed as the notification argument is loaded again.
     */
    private class ModuleObserver implements Observer {
        @Override
        public void update(Observable o, Object arg) {
            try {
                mView.getUiHandler().post(() -> {
                    mWeexDelegate.recreate();
                    loadWeexModule((WeexModule) arg);
                });
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Releases every handler and then detaches the cache observer. Failures while detaching are
     * ignored, including when no observer was ever registered.
     */
    public void release() {
        final int length = mExternalHandlers.size();
        for (int i = 0; i < length; i++) {
            final JRPCHandler handler = mExternalHandlers.get(i);
            handler.release();
        }
        try {
            AppContext.getDefaultWeexCache().deleteObserver(moduleObserver);
        } catch (Exception e) {
        }
    }

    /**
     * Debug builds only. The title bar opens a dialog that shows the current render URL, and its
     * confirm button renders the page again.
     */
    private void testInfo() {
        if (WeexPageConfig.isDebugMode()) {
            getView().getTitleBar().setOnClickListener(v -> {
                final String url = String.format("url : %s", mWeexDelegate.getRenderUrl());
                DialogUtil.showConfirmCancelDialog(
                        ActivityStackManager.getInstance().getCurrentContext(),
                        null,
                        url,
                        "关闭",
                        null,
                        "刷新",
                        confirmView -> mWeexDelegate.render(),
                        null,
                        null);
            });
        }
    }
}
