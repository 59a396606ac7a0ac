package com.norlerel.reader.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

/**
 * 以{@linkplain Looper}为基础的任务调度器. <p/>
 * 可以灵活的在UI线程或者后台线程以统一的机制调度以{@linkplain Runnable}为基础的异步任务.
 */
public class LooperTaskScheduler
{
	/**
	 * The same tag prefixes the background thread's name and every exception message.
	 */
	public static final String TAG = "a";

	/** The task posted last, repeating or one-shot. */
	private Runnable currentTask;
	private Handler handler;
	private HandlerThread handlerThread;
	private boolean running = false;
	private boolean quit = false;

	/*
	 * ------------------------------------------------------------------------
	 * ------ constructor
	 */

	/**
	 * 构造此对象.
	 * 
	 * @param isRunOnUITask true:运行在UI线程, 否则:创建一个新的线程来调度异步任务.
	 */
	public LooperTaskScheduler(boolean isRunOnUITask)
	{
		// 只支持主线程,或者是简单的后台Looper线程.
		if (isRunOnUITask)
		{
			handler = new Handler(Looper.getMainLooper());
		}
		else
		{
			handlerThread = new HandlerThread(TAG + "$" + HandlerThread.class.getSimpleName());
			handlerThread.start();
			// getLooper() blocks until the started thread has created its Looper, so start() must
			// come first.
			handler = new Handler(handlerThread.getLooper());
		}

		Log.d(TAG, TAG + " run on: " + handler.getLooper().getThread().getName());
	}

	/*
	 * ------------------------------------------------------------------------
	 * ------ public
	 */

	/**
	 * 负责异步任务重复调度.
	 * 
	 * @param delay 启动延迟
	 * @param interval 重复执行异步任务的间隔(毫秒).
	 * @param task 任务实现.
	 */
	public synchronized void postRepeating(final Runnable task, long delay, final long interval)
	{
		if (task == null)
		{
			throw new IllegalArgumentException(TAG + ": task can not be null.");
		}
		if (interval <= 0)
		{
			throw new IllegalArgumentException(TAG + ": interval must be > 0.");
		}
		if (quit)
		{
			throw new IllegalStateException(TAG + ": the task has been quit.");
		}

		// A second repeating task replaces the first: stop() clears every pending callback on this
		// handler, one-shot posts included.
		if (running)
		{
			stop();
		}

		running = true;
		currentTask = new Runnable()
		{
			@Override
			public void run()
			{
				task.run();
				// Checked after the task runs and under the lock, so a stop() issued meanwhile from
				// any thread prevents the next reschedule, and a task that another postRepeating
				// has replaced is not rescheduled beside its successor.
				synchronized (LooperTaskScheduler.this)
				{
					if (running && currentTask == this)
					{
						// The interval is counted from the end of each run, so a run of 200 ms with
						// interval 1000 starts the next one about 1200 ms after the previous start.
						handler.postDelayed(this, interval);
					}
				}
			}
		};

		if (delay > 0)
		{
			handler.postDelayed(currentTask, delay);
		}
		else
		{
			handler.post(currentTask);
		}
	}

	/**
	 * 调度一次性任务.
	 * 
	 * @param runnable 异步任务.
	 * @param delay 任务调度延迟时长.
	 */
	public synchronized void post(final Runnable runnable, long delay)
	{
		if (runnable == null)
		{
			throw new IllegalArgumentException(TAG + ": task can not be null.");
		}
		if (quit)
		{
			throw new IllegalStateException(TAG + ": the task has been quit.");
		}
		// A one-shot post is refused while anything is marked running; running is cleared by
		// stop(), or when the runnable has run unless another task was posted meanwhile.
		if (running)
		{
			throw new IllegalStateException(TAG + ": the task is already running.");
		}
		running = true;
		currentTask = new Runnable()
		{
			@Override
			public void run()
			{
				runnable.run();
				synchronized (LooperTaskScheduler.this)
				{
					if (currentTask == this)
					{
						running = false;
					}
				}
			}
		};

		if (delay > 0)
		{
			handler.postDelayed(currentTask, delay);
		}
		else
		{
			handler.post(currentTask);
		}
	}

	/**
	 * 返回当前的异步任务调度是否处于活动状态.
	 */
	public boolean isRunning()
	{
		// Read without the lock, so a caller on another thread may briefly see a stale value.
		return running;
	}

	/**
	 * 终止当前所有任务.
	 */
	public synchronized void stop()
	{
		// A null token removes every callback and message queued on this handler, whoever posted
		// it.
		handler.removeCallbacksAndMessages(null);
		running = false;
	}

}
