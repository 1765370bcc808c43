// Stand-in for the Weex SDK's component base (com.taobao.weex.ui.component.WXComponent): host view, @WXComponentProp dispatch, events to the instance.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final String mRef;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        this(instance, parent, data != null ? data.mRef : null, false, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData data) {
        this(instance, parent, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData data) {
        this(instance, parent, data);
    }

    /**
     * Parent, laziness and data are dropped here; Weex keeps them on the component.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, String ref, boolean isLazy, BasicComponentData data) {
        mInstance = instance;
        mRef = ref;
    }

    protected abstract T initComponentHostView(@NonNull Context context);

    public T getHostView() {
        // Builds the view on first call, whereas Weex's getter just returns the view made during
        // its render pass.
        if (mHost == null) mHost = initComponentHostView(mInstance.getContext());
        return mHost;
    }

    /** Calls the setter annotated with @WXComponentProp(name = key); false when there is none. */
    protected boolean setProperty(String key, Object param) {
        for (Method m : getClass().getMethods()) {
            WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
            if (prop == null || !prop.name().equals(key) || m.getParameterTypes().length != 1) continue;
            try {
                m.invoke(this, m.getParameterTypes()[0] == String.class && param != null ? String.valueOf(param) : param);
                return true;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    public void fireEvent(String type, Map<String, Object> params) { mInstance.fireEvent(mRef, type, params); }
}
