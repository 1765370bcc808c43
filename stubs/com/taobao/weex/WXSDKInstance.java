// Stand-in for the Weex SDK's WXSDKInstance (com.taobao.weex): fetches the bundle and shows a plain view naming it; no JS engine.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    public static final String ACTION_DEBUG_INSTANCE_REFRESH = "action_debug_instance_refresh";
    private static final AtomicInteger sIds = new AtomicInteger();

    /** Receives global events and component events (ref is null for global ones). */
    public interface EventListener { void onEvent(String ref, String type, Map<String, Object> params); }

    private final String mInstanceId = String.valueOf(sIds.incrementAndGet());
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final List<EventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private final List<Pair<String, Map<String, Object>>> mFiredEvents = new ArrayList<>();
    private Context mContext;
    private IWXRenderListener mRenderListener;
    private volatile boolean mDestroyed;

    public WXSDKInstance(Context context) { mContext = context; }

    public Context getContext() { return mContext; }

    public String getInstanceId() { return mInstanceId; }

    public void registerRenderListener(IWXRenderListener listener) { mRenderListener = listener; }

    /**
     * Ignores options, jsonInitData and flag; with no JS engine it only shows text naming the
     * template, where Weex runs it to build the page's views.
     */
    public void render(String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        show("inline template", template);
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        // Loads off the main thread and posts back via mUiHandler, so listeners are called on the
        // main thread, as with Weex; options, init data and flag are ignored.
        new Thread(() -> {
            try {
                Uri uri = Uri.parse(url);
                String bundle;
                if ("file".equals(uri.getScheme())) {
                    bundle = new String(Files.readAllBytes(new File(uri.getPath()).toPath()), StandardCharsets.UTF_8);
                } else {
                    InitConfig config = WXSDKEngine.sConfig;
                    IWXHttpAdapter http = config != null && config.getHttpAdapter() != null ? config.getHttpAdapter() : new DefaultWXHttpAdapter();
                    bundle = http.sendRequest(url);
                }
                mUiHandler.post(() -> show(url, bundle));
            } catch (Exception e) {
                mUiHandler.post(() -> fail("wx_network_error", "bundle download failed: " + url + ": " + e));
            }
        }, "weex-bundle").start();
    }

    private void show(String source, String bundle) {
        if (mDestroyed || mRenderListener == null) return;
        if (bundle == null || bundle.isEmpty()) {
            fail("wx_render_error", "empty bundle: " + source);
            return;
        }
        TextView view = new TextView(mContext);
        view.setText("Weex bundle: " + source + " (" + bundle.length() + " chars)");
        mRenderListener.onViewCreated(this, view);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        if (mRenderListener != null) mRenderListener.onRenderSuccess(this, dm.widthPixels, dm.heightPixels);
    }

    private void fail(String code, String msg) {
        if (!mDestroyed && mRenderListener != null) mRenderListener.onException(this, code, msg);
    }

    /** The module registered under name, created for this instance on first use (what the page's script would call). */
    public synchronized WXModule getModule(String name) {
        WXModule module = mModules.get(name);
        Class<?> cls = WXSDKEngine.sModules.get(name);
        if (module == null && cls != null) {
            try {
                module = (WXModule) cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            module.mWXSDKInstance = this;
            mModules.put(name, module);
        }
        return module;
    }

    public void addEventListener(EventListener listener) { mEventListeners.add(listener); }

    public List<Pair<String, Map<String, Object>>> getFiredEvents() { return mFiredEvents; }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) { fireEvent(null, eventName, params); }

    /**
     * Only records the event and tells local listeners; no script gets it, unlike Weex, which
     * dispatches it to the page's JS.
     */
    public void fireEvent(String ref, String type, Map<String, Object> params) {
        if (mDestroyed) return;
        synchronized (mFiredEvents) { mFiredEvents.add(Pair.create(type, params)); }
        for (EventListener l : mEventListeners) l.onEvent(ref, type, params);
    }

    /**
     * Create, resume, pause and stop do nothing here, while Weex passes lifecycle calls on to the
     * instance's modules.
     */
    public void onActivityCreate() {}

    public void onActivityStart() { for (WXModule m : modules()) m.onActivityStart(); }

    public void onActivityResume() {}

    public void onActivityPause() {}

    public void onActivityStop() {}

    public void onActivityDestroy() { for (WXModule m : modules()) m.onActivityDestroy(); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule m : modules()) m.onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        mDestroyed = true;
        mRenderListener = null;
        mEventListeners.clear();
        synchronized (this) { mModules.clear(); }
    }

    private synchronized List<WXModule> modules() { return new ArrayList<>(mModules.values()); }
}
