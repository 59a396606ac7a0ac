/*
 * Runs tasks on a ThreadPoolExecutor that grows toward its maximum size before it queues anything.
 * beforeExecute and afterExecute keep a count of running tasks. BoundedTaskQueue reads that count
 * to refuse offers once every pool thread is busy, which makes the executor start another thread.
 * BlockingRejectionHandler puts the task into the queue once no more threads may be started.
 */
package com.norlerel.reader.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池的扩展实现，统计正在运行的活动任务数.
 */
public class CountingThreadPool extends ThreadPoolExecutor {

    /**
     * 任务被拒绝时,根据此策略阻塞放入任务队列.
     */
    private static final RejectedExecutionHandler rejectionHandler = new BlockingRejectionHandler();

    /**
     * The superclass calls afterExecute even when a task throws, so the count drops back either
     * way.
     */
    private final AtomicInteger activeTasks = new AtomicInteger();

    public CountingThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new BoundedTaskQueue<Runnable>(), threadFactory,
                rejectionHandler);

        /* 任务队列关联持有线程池引用 */
        final BoundedTaskQueue<Runnable> queue = (BoundedTaskQueue<Runnable>) getQueue();
        // Must happen before any task is submitted, because offer reads the pool through this
        // reference.
        queue.setPool(this);
    }

    /**
     * 获取当前正在执行的Task数目.
     * 
     * @see java.util.concurrent.ThreadPoolExecutor#getActiveCount()
     */
    @Override
    public int getActiveCount() {
        return activeTasks.get();
    }

    /* 父类方法 */

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        activeTasks.incrementAndGet();
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        activeTasks.decrementAndGet();
    }

    /**
     * 被拒绝的Task阻塞放入任务队列.
     */
    public static class BlockingRejectionHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            try {
                // put goes straight to the queue without the offer check below, so the task is
                // queued even though offer refused it. It waits only while the queue is at
                // capacity, which for this queue's default constructor is Integer.MAX_VALUE.
                e.getQueue().put(r);
            } catch (InterruptedException ie) {
                throw new RejectedExecutionException(ie);
            }
        }
    }

    /**
     * 任务队列
     */
    public static class BoundedTaskQueue<E> extends LinkedBlockingQueue<E> {

        private static final long serialVersionUID = 257634210042000735L;

        /* reference to the thread pool. */
        private ThreadPoolExecutor pool;

        public void setPool(final ThreadPoolExecutor pool) {
            this.pool = pool;
        }

        // 只有在已有线程足以处理时才入队,否则让线程池创建新线程
        @Override
        public boolean offer(E e) {
            // With 4 pool threads, 2 running and 1 queued gives 3 < 4, so the task is queued for
            // the idle thread. With 3 running and 1 queued the sum is 4, so false is returned and
            // the executor tries to add a thread, falling back to the rejection handler at the
            // maximum.
            return (pool.getActiveCount() + super.size() < pool.getPoolSize()) ? super.offer(e) : false;
        }

    }
}
