/*
 * getPool makes pools lazily, one per type at normal priority, and keeps them in typePriorityPools
 * for the life of the process. execute records each Task in taskPools before submitting it and
 * refuses one already recorded. Task.run does the work on the pool thread, then posts a TaskRunner
 * to the main looper with the result and 0, or the thrown error and 1. deliverResult and
 * deliverError are the static calls into onSuccess and onFail.
 */
package com.torvotia.general.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on shared background pools, and hands task results back to the
 * main thread.
 */
public class ThreadUtils {

    /**
     * These are keys into typePriorityPools, not thread counts. PoolFactory makes a fixed pool
     * only for TYPE_IO and a cached pool for any other type.
     */
    private static final int TYPE_CACHED = -2;
    public static final int TYPE_IO = -4;

    /**
     * Bound to the main looper at class load, so every posted runnable runs on the main thread,
     * whatever thread posts it.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    // Pools by type, then by thread priority.
    public static final Map<Integer, Map<Integer, ExecutorService>> typePriorityPools = new HashMap<>();
    // Each task with the pool it was submitted to; a task runs once.
    public static final Map<Task, ExecutorService> taskPools = new ConcurrentHashMap<>();

    /** Always posts to the main looper, even when called on the main thread. */
    public static void runOnUiThread(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }

    /** The main looper's handler that runOnUiThread posts to, e.g. to remove a delayed runnable. */
    public static Handler getMainHandler() {
        return HANDLER;
    }

    public static <T> void executeByIo(Task<T> task) {
        execute(getPool(TYPE_IO), task);
    }

    public static <T> void executeByCached(Task<T> task) {
        execute(getPool(TYPE_CACHED), task);
    }

    private static ExecutorService getPool(int type) {
        // The lock makes the create-if-absent step atomic, so two threads asking for the same type
        // never build two pools.
        synchronized (typePriorityPools) {
            Map<Integer, ExecutorService> priorityPools = typePriorityPools.get(type);
            if (priorityPools == null) {
                priorityPools = new ConcurrentHashMap<>();
                typePriorityPools.put(type, priorityPools);
            }
            // Only NORM_PRIORITY is used, so each type's map holds at most one pool.
            ExecutorService service = priorityPools.get(Thread.NORM_PRIORITY);
            if (service == null) {
                service = PoolFactory.createPool(type, Thread.NORM_PRIORITY);
                priorityPools.put(Thread.NORM_PRIORITY, service);
            }
            return service;
        }
    }

    private static void execute(ExecutorService service, Task<?> task) {
        synchronized (taskPools) {
            // Entries are never removed, so a task object runs at most once; a second submit is
            // logged and ignored.
            if (taskPools.get(task) != null) {
                Log.e("ThreadUtils", "Task can only be executed once.");
                return;
            }
            taskPools.put(task, service);
        }
        // Submitted outside the lock, so a slow executor never blocks other callers of execute.
        service.execute(task);
    }

    public static final class PoolFactory {
        public static ExecutorService createPool(int type, int priority) {
            // For TYPE_IO on 4 cores, 2 × 4 + 1 gives 9 fixed threads; other types get size 0 and
            // so an unbounded cached pool.
            int size = type == TYPE_IO ? 2 * Runtime.getRuntime().availableProcessors() + 1 : 0;
            return (size > 0 ? Executors.newFixedThreadPool(size, runnable -> newThread(runnable, type, priority))
                    : Executors.newCachedThreadPool(runnable -> newThread(runnable, type, priority)));
        }

        private static Thread newThread(Runnable runnable, int type, int priority) {
            Thread thread = new Thread(runnable, "pool-" + type + "-" + priority);
            // Daemon threads never hold up JVM shutdown; names read like pool--4-5 for the IO pool
            // at normal priority.
            thread.setDaemon(true);
            thread.setPriority(priority);
            return thread;
        }
    }

    /** Work done in the background; its result or failure is delivered on the main thread. */
    public abstract static class Task<T> implements Runnable {

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public void run() {
            try {
                // doInBackground runs inside the try, so anything it throws, Errors included, is
                // caught and sent to onFail on the main thread instead of ending the pool thread.
                runOnUiThread(new TaskRunner(this, doInBackground(), 0));
            } catch (Throwable t) {
                runOnUiThread(new TaskRunner(this, t, 1));
            }
        }

        @SuppressWarnings("unchecked")
        static void deliverResult(Task task, Object result) {
            task.onSuccess(result);
        }

        static void deliverError(Task task, Object error) {
            task.onFail((Throwable) error);
        }
    }

    /**
     * Supplies logging-only onCancel and onFail, so subclasses only write doInBackground and
     * onSuccess.
     */
    public abstract static class SimpleTask<T> extends Task<T> {

        @Override
        public void onCancel() {
            Log.e("ThreadUtils", "onCancel: " + Thread.currentThread());
        }

        @Override
        public void onFail(Throwable t) {
            Log.e("ThreadUtils", "onFail: ", t);
        }
    }
}
