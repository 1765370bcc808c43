/*
 * Hands out one lazily created single-thread executor and keeps a separate concurrent queue of
 * Runnables that callers add to and remove from.
 */
package com.garlevo.app.util;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static ExecutorService exe = null;
    private static final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();

    public static ExecutorService getExecutor() {
        // The class lock makes sure concurrent first calls create only one executor.
        synchronized (TaskExecutor.class) {
            if (exe == null)
                exe = Executors.newSingleThreadExecutor();
        }


        return exe;
    }

    public static void removeTask(Runnable task) {
        // Removes one element equal to task, by equals; a task that is not queued leaves the queue
        // unchanged.
        queue.remove(task);
    }

    public static void addTask(Runnable task) {
        queue.add(task);
    }
}
