/*
 * A thread pool for image work that takes its threads from a named factory. When a task is
 * rejected, it drops the oldest queued task and retries the new one instead of throwing. Every
 * task passed to execute or submit ends up as a Future, and the pool records it in a list of weak
 * references. The list therefore holds a handle on the work without keeping it reachable.
 */
package com.milavia.video.image;

import com.simple.database.thread.NamedThreadFactory;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageTaskExecutor extends ThreadPoolExecutor {

    private final List<WeakReference<Future>> futures = Collections.synchronizedList(new LinkedList<WeakReference<Future>>());

    public ImageTaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                new NamedThreadFactory(10, "uil-pool-"),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    @Override
    public void execute(final Runnable runnable) {
        // execute receives a plain Runnable, so it is wrapped in a FutureTask to have a Future to
        // record. The pool then runs the FutureTask itself.
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() {
                runnable.run();
                return null;
            }
        };

        FutureTask<Void> future = new FutureTask<Void>(callable);
        // The list is synchronized, so execute or submit may be called from several threads.
        futures.add(new WeakReference<Future>(future));

        super.execute(future);
    }

    @Override
    public Future<?> submit(Runnable task) {
        // The base submit hands its own FutureTask to execute, which wraps and records it again,
        // so each submitted task gives two list entries.
        Future<?> future = super.submit(task);
        futures.add(new WeakReference<Future>(future));
        return future;
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        Future<T> future = super.submit(task, result);
        futures.add(new WeakReference<Future>(future));
        return future;
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        Future<T> future = super.submit(task);
        futures.add(new WeakReference<Future>(future));
        return future;
    }
}
