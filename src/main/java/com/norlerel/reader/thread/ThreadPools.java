/*
 * Supplies a shared executor sized from the processor count, plus factory methods that build
 * CountingThreadPool instances with named threads. execute hands tasks to the shared executor.
 * There, a task beyond the busy threads starts a new thread up to the maximum and is queued after
 * that.
 */
package com.norlerel.reader.thread;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通过默认缺省的{@link ThreadPoolExecutor}，实现多线程异步任务调度执行.
 */
public class ThreadPools
{

	public static final String TAG = "c";

	private static final int cpuCount = Runtime.getRuntime().availableProcessors();
	private static final int corePoolSize;
	private static final int maximumPoolSize;
	/**
	 * This block must stay above the executor field. Static initializers run in source order, and
	 * createDefaultExecutor reads these sizes, which would otherwise still be 0, and
	 * ThreadPoolExecutor rejects a maximum of 0.
	 */
	static
	{
		// 1 processor gives core 1 and maximum 2, 2 or 3 give 2 and 4, and 4 or more give 4 and 6.
		corePoolSize = (cpuCount < 2) ? 1 : (cpuCount >= 4 ? 4 : 2);
		maximumPoolSize = (cpuCount < 2) ? 2 : (cpuCount >= 4 ? 6 : 4);
	}

	/* default executor */
	private static final ExecutorService executor = createDefaultExecutor();

	private static final HashMap<Object, Object> cache = new HashMap<Object, Object>();

	private static final byte[] lock = new byte[0];

	private ThreadPools()
	{
	}

	/*
	 * ------------------------------------------------------------------------
	 * ------ public
	 */

	/**
	 * 创建默认的线程池实施执行异步任务.
	 */
	public static ThreadPoolExecutor createDefaultExecutor()
	{
		// Idle threads above the core size end after 30 seconds; threads are named like
		// c$SimpleThreadPoolExecutor#1.
		return createExecutor(
				TAG + "$SimpleThreadPoolExecutor",
				corePoolSize,
				maximumPoolSize,
				30,
				TimeUnit.SECONDS);
	}

	/**
	 * 创建一个线程池执行异步任务.
	 * <p/>
	 * 
	 * @param poolName 池名称,用于线程命名.
	 * @param corePoolSize 核心线程数目.
	 * @param maximumPoolSize 最大允许创建的线程数目.
	 * @param keepAliveTime 空闲线程的存活时长.
	 * @param unit 时间单元
	 */
	public static ThreadPoolExecutor createExecutor(
			String poolName,
			int corePoolSize,
			int maximumPoolSize,
			long keepAliveTime,
			TimeUnit unit)
	{
		return new CountingThreadPool(
				corePoolSize,
				maximumPoolSize,
				keepAliveTime,
				unit,
				new NamedThreadFactory(poolName));
	}

	/**
	 * 使用默认的线程池实施异步任务调度.
	 */
	public static void execute(Runnable runnable)
	{
		// Tasks the pool cannot take right away are queued by the rejection handler instead of
		// failing, unless the submitting thread is interrupted while waiting.
		executor.execute(runnable);
	}

	/*
	 * ------------------------------------------------------------------------
	 * ------ inner class
	 */

	/**创建带名称编号线程的 {@link ThreadFactory} */
	public static class NamedThreadFactory implements ThreadFactory
	{

		private final String namePrefix;

		private final AtomicInteger threadNumber = new AtomicInteger(1);

		public NamedThreadFactory(String name)
		{
			// A null or empty name falls back to "NamedThreadFactory", so a thread name always has
			// a prefix before the number.
			namePrefix = (name == null || "".equals(name)) ? NamedThreadFactory.class.getSimpleName() : name;
		}

		/* 父类方法 */

		@Override
		public Thread newThread(Runnable r)
		{
			// getAndIncrement makes numbering start at 1 and keeps it unique even when threads are
			// created concurrently.
			return new Thread(r, namePrefix + "#" + threadNumber.getAndIncrement());
		}
	}

}
