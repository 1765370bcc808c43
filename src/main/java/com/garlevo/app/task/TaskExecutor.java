/*
 * Runs AsyncTaskCallback work on a cached thread pool and delivers onFinish or onFailure on the
 * main thread through a Handler bound to the main Looper. getInstance lazily creates a shared
 * instance using double-checked locking on the volatile field. Each pending task is stored in
 * callables under its hashCode, so a submit with the same hashCode while one is pending is skipped
 * and returns null. The entry is removed when the wrapped callable ends, and after shutdown the
 * next submit builds a new pool.
 */
package com.garlevo.app.task;

import android.os.Handler;
import android.os.Looper;

import com.garlevo.app.utility.log.LoggerTool;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 异步任务执行器
 */
public class TaskExecutor {

    private final ConcurrentHashMap<Integer, Callable<?>> callables;
    private final ConcurrentHashMap<Integer, Handler> handlers;
    private static volatile TaskExecutor instance;
    private final Handler mainHandler;
    private ExecutorService executor;

    public TaskExecutor() {
        callables = new ConcurrentHashMap<>();
        handlers = new ConcurrentHashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newCachedThreadPool();
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }


    /**
     * Exceptions from doInBackground go to onFailure rather than into the Future, and the Future's
     * value is the task itself.
     */
    private <TResult> Callable<AsyncTaskCallback<TResult>> wrapTask(final AsyncTaskCallback<TResult> task) {
        return () -> {
            try {
                final TResult result = task.doInBackground();
                mainHandler.post(() -> task.onFinish(result));
            } catch (final Exception e) {
                mainHandler.post(() -> task.onFailure(e));
            }
            // Removal comes after the post, so when onFinish runs the entry may still be present,
            // and a resubmit from there can be skipped.
            callables.remove(task.hashCode());
            return task;
        };
    }

    public void shutdown() {
        try {
            executor.shutdown();
            callables.clear();
            handlers.clear();
        } catch (Exception e) {
            LoggerTool.d(e.getMessage());
        }
    }

    /**
     * 提交异步执行任务
     */
    public <TResult> Future<AsyncTaskCallback<TResult>> submit(AsyncTaskCallback<TResult> task) {
        try {
            // Holding the map's monitor makes the shutdown check, the pool replacement and the
            // registration a single step for concurrent submitters.
            synchronized (callables) {
                if (executor.isShutdown()) {
                    executor = null;
                    executor = Executors.newCachedThreadPool();
                }
                @SuppressWarnings("unchecked")
                final Callable<AsyncTaskCallback<TResult>> callable = (Callable<AsyncTaskCallback<TResult>>) wrapTask(task);
                if (callables.putIfAbsent(task.hashCode(), callable) == null) {
                    if (task instanceof TaskAdapter) {
                        // onStart is posted before the work is queued, and the main Looper runs
                        // posts in order, so onStart comes before onFinish or onFailure.
                        mainHandler.post(((TaskAdapter) task)::onStart);
                    }
                    LoggerTool.d("submit:" + task.getClass().getName());
                    return executor.submit(callable);
                } else {
                    LoggerTool.d("not submit:" + task.getClass().getName() + " hashcode:" + task.hashCode());
                }

            }
        } catch (Exception e) {
            // A rejection or any other failure here is only logged, and the method returns null,
            // the same as for a skipped duplicate.
            LoggerTool.d(e.getMessage());
        }
        return null;
    }

    /**
     * 异步任务回调适配
     */
    public static class TaskAdapter<TResult> implements AsyncTaskCallback<TResult> {

        /**
         * 任务开始运行时 UI调用
         */
        public void onStart() {

        }

        /**
         * The default result is null, and that null reaches onFinish unless this method is
         * overridden.
         */
        @Override
        public TResult doInBackground() {
            return null;
        }

        @Override
        public void onFinish(final TResult result) {

        }

        @Override
        public void onFailure(final Exception e) {

        }
    }
}
