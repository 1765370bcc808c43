/*
 * Shows dialogs one at a time per page. A single shared instance keeps at most one showing item
 * per page key, and it holds later requests in a per-page waiting list sorted by priority. show()
 * either displays an item at once or hands it to enqueue(). On display it wraps the dialog's
 * dismiss listener, so dismissal frees the page's slot and calls showNextInQueue(), which pops the
 * head of that page's list and passes it back into show(). Repeats are filtered by dialogId, and
 * QueueItem keeps context, dialog and listeners weakly, so each item is re-validated when it
 * reaches show().
 */
package com.garlevo.app.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garlevo.app.util.CollectionUtils;
import com.garlevo.app.utility.log.LoggerTool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * description: Dialog队列工具<br/>
 *
 * 使用页面Context的ClassName区分各页面的显示和等待队列<br/>
 *
 * 核心思路是在弹出的Dialog时，通过setOnDismissListener监听队列中的后续Dialog<br/>
 *
 * 注意：<br/>
 * 1.如果当前页面处于finish或者destory状态，不弹出<br/>
 * 2.必须确保在此之前对Dialog没有任何外加的操作，否则无效<br/>
 */
public class DialogQueue {
    private static final String TAG = "DialogQueue";

    // 正在显示的Dialog
    private final HashMap<String, QueueItem> showingDialogs = new HashMap<>();

    // 消息队列，Key：页面ClassName，Value：队列 （保证每个页面自己的队列独立）
    private final HashMap<String, List<QueueItem>> waitingQueues = new HashMap<>();

    // 单例
    private static volatile DialogQueue instance;

    private DialogQueue() {
    }

    /**
     * The outer null check avoids locking once the instance exists; the inner check, together with
     * the volatile field, stops two threads that both saw null from each building an instance.
     */
    public static DialogQueue getInstance() {
        if (instance == null) {
            synchronized (DialogQueue.class) {
                if (instance == null) {
                    instance = new DialogQueue();
                }
            }
        }

        return instance;
    }

    /**
     * 跳过一个无效的Item
     *
     * 弹出下一个Item入口只能在setOnDismissListener中触发（下面的方法类似，不再赘述）<br/>
     * 但item入队时，跳过入队的dialog并直接跳过（因为这里肯定存在无法执行setOnDismissListener的情况，也就断了链）<br/>
     *
     * @param item 无效的Item
     */
    private void skipInvalidItem(QueueItem item) {
        if (waitingQueues.size() == 0) {
            return;
        }

        // Picks the queue to advance: an item whose pageClassName is "a.MainActivity" advances
        // that page's list, while a null item or one with an empty name advances whichever key the
        // HashMap iterates first, which can belong to another page.
        String className = item == null || TextUtils.isEmpty(item.pageClassName) ? waitingQueues.keySet().toArray(new String[0])[0] : item.pageClassName;

        showNextInQueue(className);
    }

    // region 流程

    /** -------------- ↓ 初次对外弹出Dialog入口 ↓ -------------- */
    /**
     * 显示对话，当前无已有Dialog则正常弹出，有则加入等待队列<br/>
     *
     */
    public void show(QueueItem item) {
        // A null item is dropped without advancing any queue, unlike the invalid case below, which
        // moves on to the next waiting item.
        if (item == null) {
            return;
        }

        // 参数校验
        if (!item.isValid()) {
            LoggerTool.e(TAG, "参数校验失败");
            skipInvalidItem(item);
            return;
        }

        // 页面处于finish、destory状态，则不弹出
        if (!DialogUtil.isContextAlive(item.context.get())) {
            // An item whose page is finishing is dropped here, and unlike the invalid case, this
            // call pops no further item from that page's list.
            LoggerTool.e(TAG, "当前页面处于finish或者destory状态，不弹出");
            return;
        }

        // 页面已经有显示的Dialog，加入等待队列
        if (showingDialogs.get(item.pageClassName) != null) {
            // The slot is per page key, so a dialog on one page never blocks a dialog on a page of
            // another class.
            LoggerTool.d(TAG, "当前页面有已经显示Dialog，加入等待队列");
            enqueue(item);
            return;
        }

        // 页面无已显示Dialog，则直接弹出
        else {
            LoggerTool.d(TAG, "当前页面没有已经显示Dialog，正常弹出");

            // 这里保证，弹出的任何外界调用的监听，也能触发
            Dialog dialog = item.dialog.get();
            // A null argument clears any show listener set on the dialog earlier, so only the
            // item's listener stays attached.
            dialog.setOnShowListener(item.showListener == null ? null : item.showListener.get());

            WeakReference<DialogInterface.OnDismissListener> dismissListener = item.dismissListener;
            // The weak reference is resolved once here; from then on the anonymous listener holds
            // the caller's listener strongly for as long as the dialog keeps it.
            final DialogInterface.OnDismissListener finalListener =  dismissListener == null ? null : dismissListener.get();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The caller's listener runs first, while this page's slot still holds the
                    // item, and the queue advances only afterward.
                    if (finalListener!= null) {
                        finalListener.onDismiss(dialog);
                    }

                    // Dialog关闭时，先移除已展示的Dialog，立刻尝试弹出等待队列中的Dialog
                    showingDialogs.remove(item.pageClassName);

                    LoggerTool.d(TAG, "开始从等待队列中取出当前页面的下一个Dialog");
                    // The slot must already be empty here, or show() would find it occupied and
                    // push the next item back into the waiting list instead of displaying it.
                    showNextInQueue(item.pageClassName);
                }
            });
            dialog.show();

            // 添加到已展示的Dialog中
            showingDialogs.put(item.pageClassName, item);
        }
    }

    /** -------------- ↓ 此方法为Dialog展示后接入的入口 ↓ -------------- */
    /**
     * 从对应的等待队列中，取出最近的一个Dialog，显示<br/>
     *
     */
    private void showNextInQueue(String pageClassName) {
        // Lists emptied by earlier pops stay in the map, so a non-empty map can still lead to the
        // empty-list return below.
        if (waitingQueues.size() == 0) {
            return;
        }

        if (TextUtils.isEmpty(pageClassName)) {
            return;
        }

        // 等待Dialog列表为空
        List<QueueItem> list = waitingQueues.get(pageClassName);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        // Lists are kept in ascending priority order, so the head has the lowest priority value.
        // If the popped item fails isValid(), show() calls skipInvalidItem(), which pops again
        // from the item's page, so invalid items are drained one after another.
        QueueItem item = list.remove(0);

        show(item);
    }

    /**
     * 加入队列<br/>
     *
     * @param item item
     */
    private void enqueue(QueueItem item) {
        // Items whose context or dialog has already been collected are dropped rather than queued.
        WeakReference<Context> cReference = item.context;
        Context context = cReference == null ? null : cReference.get();

        WeakReference<Dialog> dReference = item.dialog;
        Dialog dialog = dReference == null ? null : dReference.get();

        if (context == null || dialog == null) {
            return;
        }

        // ！！！ 已经显示的第一个Dialog，跟待加入的相同，则不加入
        QueueItem firstShowingDialog = showingDialogs.get(item.pageClassName);
        // Only the item showing on the same page is compared, so one dialogId may wait in the
        // lists of several pages.
        if (firstShowingDialog != null && TextUtils.equals(firstShowingDialog.dialogId, item.dialogId)) {
            LoggerTool.d(TAG, "当前页面显示的Dialog与此Dialog相同，不加入等待队列");
            return;
        }

        // 找到对应的队列
        List<QueueItem> list = waitingQueues.get(item.pageClassName);
        if (list == null) {
            list = new ArrayList<>();
        }

        // 当前页面的列表为空，则直接添加
        if (CollectionUtils.isEmpty(list)) {
            LoggerTool.d(TAG, "当前页面的等待队列为空，直接加入");
            list.add(item);
        }

        // 不为空，则需要判断是否存在，不存在则添加
        else {
            LoggerTool.d(TAG, "当前页面的等待队列不为空，查找DialogId是否已加入");

            // Repeats are matched by dialogId only; the earlier item keeps its place and priority,
            // and the new one is discarded.
            QueueItem duplicate = findDuplicate(list, item);
            if (duplicate == null) {
                LoggerTool.d(TAG, "当前页面的等待队列不存在此Dialog，加入等待队列");

                list.add(item);
            } else {
                LoggerTool.d(TAG, "当前页面的等待队列存在此Dialog，不加入等待队列");
            }
        }

        // 排序
        Collections.sort(list, new Comparator<QueueItem>() {
            @Override
            public int compare(QueueItem o1, QueueItem o2) {
                // Sorts ascending by priority. Collections.sort is stable, so equal priorities
                // keep arrival order: enqueuing priorities 5, 1, 5, 3 leaves 1, 3, 5, 5, with the
                // two 5s in the order they came.
                int p1 = o1.priority;
                int p2 = o2.priority;

                if (p1 < p2) {
                    return -1;
                } else if (p1 == p2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        waitingQueues.put(item.pageClassName, list);
    }

    /**
     * 查找等待队列是否已经存在Dialog<br/>
     *
     * @param list         等待队列
     * @param queueItem 待加入数据
     * @return 存在的Item
     */
    private QueueItem findDuplicate(@NonNull List<QueueItem> list, QueueItem queueItem) {
        // Returns the first item whose dialogId matches by TextUtils.equals, which also treats two
        // null ids as equal.
        if (CollectionUtils.isEmpty(list) || queueItem == null) {
            return null;
        }

        QueueItem exist = null;
        for (QueueItem item : list) {
            if (TextUtils.equals(item.dialogId, queueItem.dialogId)) {
                exist = item;
                break;
            }
        }

        return exist;
    }

    // endregion

    public static class QueueItem {

        // Dialog的id，防止重复添加
        String dialogId;

        // 优先级
        int priority;

        // Context
        WeakReference<Context> context;

        // Dialog
        WeakReference<Dialog> dialog;

        // 页面的ClassName
        String pageClassName;

        // 是否需要OnShowListener
        boolean requireShowListener;

        // 是否需要OnDismissListener
        boolean requireDismissListener;

        // OnShowListener
        WeakReference<DialogInterface.OnShowListener> showListener;

        // OnDismissListener
        WeakReference<DialogInterface.OnDismissListener> dismissListener;

        public static QueueItem create() {
            return new QueueItem();
        }

        public QueueItem setDialogId(String dialogId) {
            this.dialogId = dialogId;

            return this;
        }

        public QueueItem setDialog(Dialog dialog) {
            this.dialog = new WeakReference<>(dialog);

            return this;
        }

        public QueueItem setContext(Context context) {
            // The key is the context's runtime class name, so two live instances of the same
            // Activity class share one slot and one waiting list. A null context throws
            // NullPointerException here.
            this.pageClassName = context.getClass().getName();
            this.context = new WeakReference<>(context);

            return this;
        }

        /**
         * A listener reachable only through this item can be collected before the dialog shows.
         * That fails isValid() when requireShowListener is set; otherwise the dialog shows with no
         * listener.
         */
        public QueueItem setShowListener(DialogInterface.OnShowListener showListener) {
            this.showListener = new WeakReference<>(showListener);

            return this;
        }

        /**
         * Checks run in order, and the first failure returns false. Because every reference is
         * weak, an item that was valid when enqueued can fail here when it is popped later.
         */
        public boolean isValid() {
            LoggerTool.d(TAG, "开始检查QueueItem有效性");

            // 先过滤Context和Dialog
            WeakReference<Context> cReference = this.context;
            Context context = cReference == null ? null : cReference.get();
            if (context == null) {
                LoggerTool.e(TAG, "context为空，QueueItem无效");

                return false;
            }

            WeakReference<Dialog> dReference = this.dialog;
            Dialog dialog = dReference == null ? null : dReference.get();
            if (dialog == null) {
                LoggerTool.e(TAG, "dialog为空，QueueItem无效");

                return false;
            }

            if (TextUtils.isEmpty(this.dialogId)) {
                LoggerTool.e(TAG, "dialogId为空，QueueItem无效");

                return false;
            }

            if (TextUtils.isEmpty(this.pageClassName)) {
                LoggerTool.e(TAG, "pageClassName为空，QueueItem无效");

                return false;
            }

            // Both require flags default to false and are read only here; when false, a missing or
            // collected listener is accepted.
            if (requireShowListener) {
                WeakReference<DialogInterface.OnShowListener> cReferenceX = this.showListener;
                DialogInterface.OnShowListener showListener = cReferenceX == null ? null : cReferenceX.get();
                if (showListener == null) {
                    LoggerTool.e(TAG, "onShowListener为空，QueueItem无效");

                    return false;
                }
            }

            if (requireDismissListener) {
                WeakReference<DialogInterface.OnDismissListener> cReferenceY = this.dismissListener;
                DialogInterface.OnDismissListener dismissListener = cReferenceY == null ? null : cReferenceY.get();
                if (dismissListener == null) {
                    LoggerTool.e(TAG, "onDismissListener为空，QueueItem无效");

                    return false;
                }
            }

            LoggerTool.d(TAG, "QueueItem检查通过，有效");

            return true;
        }
    }
}
