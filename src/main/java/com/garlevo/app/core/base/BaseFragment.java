/*
 * Base fragment that inflates its layout once and keeps reusing it. It runs two setup hooks,
 * onViewReady and then onPageReady, either right after inflation or, with lazy loading, once both
 * the view-created and visible flags hold. onPageReady subscribes the events listed in the class's
 * BusId annotation through EventManager and routes them to onBusEvent. onDestroy unsubscribes
 * every stored handler. The class also keeps activity-result listeners keyed by request code and a
 * one-shot permission callback. It reports onPageShow and onPageHide from resume, stop,
 * hidden-state and user-visibility changes.
 */
package com.garlevo.app.core.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garlevo.app.mvp.ActivityResultListener;
import com.garlevo.app.permission.helper.PermissionHelper;
import com.garlevo.app.core.annotation.BusId;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.manager.lib.EventManager;
import com.garlevo.app.utility.manager.lib.EventParams;
import com.garlevo.app.utility.manager.lib.MessageCallback;
import com.garlevo.app.utility.manager.lib.MessageHandler;
import com.garlevo.app.utility.router.Router;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment implements FragmentCallbacks {
    /**
     * Held for one permissions result only, then cleared so a later result does not call it again.
     */
    private PermissionHelper.RequestListener permissionCallback;
    /**
     * 初始化状态
     */
    private boolean initialized = false;
    /**
     * 是否有初始化需求
     */
    private boolean needsInit = true;
    /**
     * 标志onViewCreated是否已经执行
     */
    private boolean viewCreated = false;
    /**
     * 标志当前是否可见
     */
    private boolean visible = false;

    /**
     * 所有订阅的Handler
     */
    protected List<MessageHandler> subscriptions = new ArrayList<>();

    /**
     * Fragment 传入的参数
     */
    protected Bundle arguments;

    /**
     * Fragment 当前view
     */
    protected View rootView;

    /**
     * 知晓当前的父容器的Activity
     */
    protected Activity activity;
    /**
     * startActivityForResult回调容器
     */
    private final SparseArray<ActivityResultListener> activityResultListeners = new SparseArray<>();


    @Override
    public SparseArray<ActivityResultListener> getActivityAsyncCallback() {
        // Returns the stored array itself. Callers put listeners under their request code, and
        // onActivityResult removes each one after delivering it.
        return activityResultListeners;
    }

    /**
     * 经过判断，尝试是否应该初始化数据
     */
    private void tryLazyLoad() {
        //如果不需要懒加载，则直接跳过检查
        if (!isLazyLoad()) {
            return;
        }

        // needsInit is set only when a new view is inflated, and initialized is only ever set
        // false. So the hooks run the first time the view exists while visible, and both flags are
        // then cleared. Later show or hide changes do not run them again.
        if (viewCreated && visible && (initialized || needsInit)) {
            onViewReady(rootView);
            onPageReady();
            initialized = false;
            needsInit = false;
        }
    }

    /**
     * 当Fragment需要监听事件的时候使用
     */
    public void subscribe(String eventType, MessageCallback callback, int timeOut) {
        // Each call adds another handler to the list, so unsubscribeAll can release it later.
        MessageHandler messageHandler = EventManager.getInstance().subscribe(eventType, callback, timeOut);
        subscriptions.add(messageHandler);
    }

    /**
     * 取消所有订阅
     */
    public void unsubscribeAll() {
        // Called from onDestroy. It releases handlers added by subscribe and by registerBusEvents
        // alike.
        for (MessageHandler item : subscriptions) {
            EventManager.getInstance().unsubscribe(item);
        }
    }

    /**
     * 获得宿主Activity
     */
    public Activity getHostActivity() {
        return activity;
    }

    /**
     * 布局layout 返回的view后
     */
    protected void onBindViews(View rootView) {
    }

    /**
     * 创建视图时 savedInstanceState 不为空则调用
     */
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    /**
     * 首次初始化数据时调用，处理与View相关联的事务。
     * 这里不能进行数据请求操作
     */
    protected void onViewReady(View rootView) {
    }

    /**
     * 这里才进行数据请求等网络操作
     */
    @CallSuper
    protected void onPageReady() {
        // Overrides must call super, or the BusId events are never subscribed.
        registerBusEvents();
    }

    /**
     * 接收看是否需要需处理自定义事件
     */
    public void onBusEvent(String eventType, EventParams data) {
    }


    protected void onPageHide() {
        LoggerTool.d("onHide className = " + getClass().getName());
    }

    protected void onPageShow() {
        LoggerTool.d("onShow className = " + getClass().getName());
    }

    /**
     * 是否支持懒加载
     */
    protected boolean isLazyLoad() {
        return false;
    }

    public void registerBusEvents() {
        BusId annotation = getClass().getAnnotation(BusId.class);
        if (annotation != null) {
            // An annotation with an empty eventId array subscribes nothing.
            if (annotation.eventId().length == 0) {
                return;
            }
            // One callback is shared by all listed events. It takes the event ID from the params,
            // not from the Message, and each event is subscribed with timeout 0.
            MessageCallback messageCallback = new MessageCallback() {
                @Override
                public void onMessage(Message message, EventParams eventParams) {
                    onBusEvent(eventParams.getEventId(), eventParams);
                }
            };
            for (String s : annotation.eventId()) {
                subscribe(s, messageCallback, 0);
            }
        }
    }

    /**
     * 在Activity实现回调处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners are matched by request code. RESULT_OK becomes true and anything else becomes
        // false, so code 100 with RESULT_CANCELED calls the listener with false. The listener is
        // then removed, so it fires once.
        ActivityResultListener listener = activityResultListeners.get(requestCode);
        if (listener != null) {
            listener.onActivityResult(resultCode == Activity.RESULT_OK, data, requestCode);
            activityResultListeners.remove(requestCode);
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        // Stored for getHostActivity and cleared in onDetach, so it is null outside the attached
        // period.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no bundle was set, and the hook receives that null.
        this.arguments = getArguments();
        onReceiveArguments(this.arguments);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated after onDestroyView, the cached view is removed from its old
        // parent and returned. Binding, state restore and the ready hooks are skipped, so
        // registerBusEvents does not subscribe twice.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // Marks the new view as needing setup, so the lazy path can run once for it.
        needsInit = true;
        rootView = inflater.inflate(getLayoutId(), container, false);
        onBindViews(rootView);
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
        // Without lazy loading, setup runs here on the first inflation, before onViewCreated.
        if (!isLazyLoad()) {
            onViewReady(rootView);
            onPageReady();
        }
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //已加载view 标志设置完毕
        viewCreated = true;
        // Covers the case where the visibility signal arrived before the view existed; the load
        // that was held back runs now.
        tryLazyLoad();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The hint defaults to true, so outside a pager every fragment reports show. Inside a
        // pager only the page marked visible does.
        if (getUserVisibleHint()) {
            onPageShow();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getUserVisibleHint()) {
            onPageHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LoggerTool.d("onHiddenChanged hidden = " + hidden + "\n className = " + getClass().getName());
        // Show and hide transactions flip visible. Showing also tries the lazy load before
        // onPageShow.
        if (!hidden) {
            visible = true;
            tryLazyLoad();
        } else {
            visible = false;
        }

        if (!hidden) {
            onPageShow();
        } else onPageHide();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LoggerTool.d("setUserVisibleHint isVisibleToUser = " + isVisibleToUser + "\n className = " + getClass().getName());
        // Can arrive before onCreateView. Then viewCreated is false, and loading waits for
        // onViewCreated.
        if (getUserVisibleHint()) {
            visible = true;
            tryLazyLoad();
        } else {
            visible = false;
        }
        if (isVisibleToUser) {
            onPageShow();
        } else
            onPageHide();
    }

    /**
     * 让子类实现布局layout文件ID获取
     */
    protected abstract int getLayoutId();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView is kept while this flag drops. A later onViewCreated sets it again, but
        // needsInit is already false, so setup does not rerun.
        viewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every subscription is released here, when the fragment is destroyed rather than when its
        // view is.
        arguments = null;
        // 销毁时 移除缓存的所有订阅关系
        unsubscribeAll();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Delivers permission names only, ignoring requestCode and grantResults, and then clears
        // the callback.
        if (permissionCallback != null) {
            permissionCallback.onPermissionsResult(permissions);
            permissionCallback = null;
        }

    }

    @Override
    public void setRequestPermissionCallback(PermissionHelper.RequestListener permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onLoginSuccessBySpecialUrl(String specialUrl) {
        // Passes the host activity, which is null if the fragment is already detached.
        Router.handleUrl(specialUrl, getHostActivity());
    }

    protected void onReceiveArguments(Bundle arguments) {
    }
}
