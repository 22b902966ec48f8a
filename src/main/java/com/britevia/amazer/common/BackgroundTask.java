/*
 * Runs doInBackground on a shared pool of daemon worker threads and delivers the result to
 * onPostExecute on the main thread. Each task wraps its work in a PriorityFutureTask, whose
 * priority orders it in the pool's queue. A task the executor rejects is parked in pendingTasks,
 * and each task that finishes hands one parked task back to the executor. pendingTasks is touched
 * only on the main thread, through runOnMain. BackgroundJob and post add delayed scheduling on the
 * main Handler.
 */
package com.britevia.amazer.common;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<T> {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pool sizes follow the processor count: 4 processors give 5 core threads and at most 9.
     * Threads above the core count exit after 1 second idle.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;


    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {

            // Threads are named Task #1, Task #2 and so on from a shared counter. They are
            // daemons, so they never keep the process alive.
            Thread thread = new Thread(runnable, "Task #" + threadNumber.getAndIncrement());
            thread.setDaemon(true);
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }
    };

    // tasks rejected by the executor, retried when a running task finishes
    private static final ArrayDeque<Runnable> pendingTasks = new ArrayDeque<>();

    /**
     * The queue orders waiting tasks with PriorityFutureTask.compareTo, so each queued element is
     * expected to be a PriorityFutureTask, and lower priority values are taken first. A task
     * handed in while fewer than the core threads exist starts at once and skips this ordering.
     */
    private static final BlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<Runnable>(100);

    private static final Executor executor =
            new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1L, TimeUnit.SECONDS, workQueue, THREAD_FACTORY);

    private final Callable<T> callable = new Callable<T>() {

        @Override
        public T call() throws Exception {

            // executeNext follows only a normal return. If doInBackground throws, this task
            // resubmits no parked task.
            T result = doInBackground();
            executeNext();
            return result;
        }
    };

    private static void addPending(final Runnable runnable) {

        runOnMain(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread, so the ArrayDeque needs no lock. contains() keeps
                // the same runnable from being parked twice.
                if (runnable != null && !pendingTasks.contains(runnable)) {
                    pendingTasks.offer(runnable);
                }
            }
        });
    }

    private static void executeNext() {

        runOnMain(new Runnable() {
            @Override
            public void run() {

                // The task is peeked, and polled only after execute succeeds, so a task rejected
                // again stays at the head for the next completion. One parked task is resubmitted
                // per completed task.
                Runnable runnable = pendingTasks.peek();

                if (runnable != null) {
                    try {
                        executor.execute(runnable);
                        pendingTasks.poll();
                    } catch (RejectedExecutionException ignore) {
                    }
                }
            }
        });
    }

    private static void runOnMain(final Runnable runnable) {

        // On the main thread the runnable runs synchronously; on any other thread it is posted to
        // the main Looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static class PriorityFutureTask<T> extends FutureTask<T> implements Comparable<PriorityFutureTask<T>> {

        private volatile int priority = Integer.MAX_VALUE / 2;

        public PriorityFutureTask(Callable<T> callable) {
            super(callable);
        }

        @Override
        public int compareTo(PriorityFutureTask<T> other) {

            Integer left = priority;
            Integer right = other.priority;
            // Uses natural Integer order: priority 1 sorts before the default of Integer.MAX_VALUE
            // / 2, so it leaves the queue first.
            return left.compareTo(right);
        }
    }

    private void postResult(final T result) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
    }

    private final PriorityFutureTask<T> future = new PriorityFutureTask<T>(callable) {
        @Override
        protected void done() {
            try {
                // done() runs on the worker thread after the future completes, so get() returns
                // without blocking here. A result is posted to onPostExecute and a cancellation
                // posts null. An exception from doInBackground is only printed, and onPostExecute
                // is not called.
                postResult(get());
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (CancellationException e) {
                postResult(null);
            }
        }
    };

    protected abstract T doInBackground();

    protected void onPostExecute(final T result) {
    }

    public void execute() {

        try {
            // The same future is submitted each time, and a FutureTask runs its callable at most
            // once, so calling execute twice does not repeat doInBackground.
            executor.execute(future);
        } catch (RejectedExecutionException ignore) {
            addPending(future);
        }
    }

    public boolean isCancelled() {
        return future.isCancelled();
    }


    /**
     * Set this before execute, because the queue places an element by its priority when the
     * element is inserted.
     */
    public BackgroundTask<T> setPriority(int priority) {
        future.priority = priority;
        return this;
    }

    /** A job with no result for execute(BackgroundJob); it starts delay ms after being handed in. */
    public static abstract class BackgroundJob {

        private final long delay;

        public BackgroundJob(String id, long delay, String serial) {
            this.delay = delay;
        }

        public abstract void doInBackground();
    }

    public static void execute(final BackgroundJob job) {

        // Wrapping the job in a BackgroundTask<Void> gives it the same pool, default priority and
        // pending-task handling. No onPostExecute is supplied.
        final BackgroundTask<Void> task = new BackgroundTask<Void>() {
            @Override
            protected Void doInBackground() {
                job.doInBackground();
                return null;
            }
        };
        // Submission itself is delayed on the main thread. The delay counts from this call, not
        // from when a worker becomes free.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, job.delay);
    }

    /** Runs the runnable on the main thread after delayMillis. */
    public static void post(String id, Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
