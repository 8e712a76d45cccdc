/*
 * Shares one lazily created ThreadPoolExecutor for running request tasks. addThread builds the
 * pool on first use from the static settings. The setters change those settings, but they only
 * affect a pool built afterwards, so they must be called before the first addThread.
 */
package com.dralero.system.fileserver.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 同步请求线程处理池
 *
 */
public class SyncExeThreadPool
{
	/**
	 * corePoolSize 核心线程池大小
	 */
	private static int corePoolSize = 2;
	
	/**
	 * maxPoolSize 最大线程池大小
	 */
	private static int maxPoolSize = 100;
	
	/**
	 * keepAliveTime 线程池中超过corePoolSize数目的空闲线程最大存活时间；可以allowCoreThreadTimeOut(true)使得核心线程有效时间
	 */
	private static int keepAliveTime = 2;
	
	/**
	 * workQueue 阻塞队列
	 */
	private static int workQueueSize = 100;
	
	private static ThreadPoolExecutor tpe;
	
	public static void init()
	{
		// Starts with up to 2 core threads and grows toward 100 only once the 100-slot queue is
		// full; extra idle threads end after 2 seconds. AbortPolicy makes execute throw
		// RejectedExecutionException when all 100 threads are busy and the queue is full.
		tpe = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, 
				new ArrayBlockingQueue<Runnable>(workQueueSize), new ThreadPoolExecutor.AbortPolicy());
	}
	
	public static synchronized void addThread(Runnable thread)
	{
		if (tpe == null)
		{
			init();
		}
		
		tpe.execute(thread);
	}

	public static int getCorePoolSize()
	{
		return corePoolSize;
	}

	public static void setCorePoolSize(int corePoolSize)
	{
		SyncExeThreadPool.corePoolSize = corePoolSize;
	}

	public static int getMaxPoolSize()
	{
		return maxPoolSize;
	}

	public static void setMaxPoolSize(int maxPoolSize)
	{
		SyncExeThreadPool.maxPoolSize = maxPoolSize;
	}

	public static int getKeepAliveTime()
	{
		return keepAliveTime;
	}

	public static void setKeepAliveTime(int keepAliveTime)
	{
		SyncExeThreadPool.keepAliveTime = keepAliveTime;
	}

	public static int getWorkQueueSize()
	{
		return workQueueSize;
	}

	public static void setWorkQueueSize(int workQueueSize)
	{
		SyncExeThreadPool.workQueueSize = workQueueSize;
	}
	
}
