/*
 * Keeps in-process read and write locks keyed by file name. READ_WRITE_MAP holds each file's
 * current flag, and READ_QUEUE records which file each thread name is reading. Every method is
 * static synchronized on the class, so no check or update interleaves with another. Callers check
 * a lock, act only when it returns UNLOCKED, then call the matching release.
 */
package com.dralero.system.fileserver.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件锁定
 *
 */
public class FileLockUtil
{
	/**
	 * 上锁
	 */
	public static boolean LOCKED = true;
	
	
	/**
	 * 未上锁
	 */
	public static boolean UNLOCKED = false;
	
	/**
	 * 读标志
	 */
	private static String READ_FLAG = "read";
	
	/**
	 * 写标志
	 */
	private static String WRITE_FLAG = "write";
	
	/**
	 * Maps a file name to "read" or "write"; a missing entry means the file is free.
	 */
	private static ConcurrentHashMap<String, String> READ_WRITE_MAP = new ConcurrentHashMap<String, String>();

	/**
	 * Keyed by thread name, so a thread holds at most one read entry; a second checkReadLock from
	 * the same thread replaces the first file.
	 */
	private static ConcurrentHashMap<String, String> READ_QUEUE = new ConcurrentHashMap<String, String>();

	/**
	 * 检测读锁
	 * @param file - 文件名
	 * @return 锁定状态
	 * @see #LOCKED
	 * @see #UNLOCKED
	 */
	public static synchronized boolean checkReadLock(String threadName, String file)
	{
		if (file == null)
		{
			throw new NullPointerException("file is null");
		}
		
		String flag = READ_WRITE_MAP.get(file);
		
		// Several readers may share a file; only a write flag blocks them.
		if(flag != null && flag.equals(WRITE_FLAG))
		{
			return FileLockUtil.LOCKED;
		}
		
		READ_WRITE_MAP.put(file, READ_FLAG);
		
		READ_QUEUE.put(threadName, file);

		return FileLockUtil.UNLOCKED;
	}
	
	/**
	 * 释放读锁
	 * 
	 * @param threadName - 释放的线程
	 * @param fileName - 文件名
	 */
	public static synchronized void releaseReadLock(String threadName, String fileName)
	{
		/**
		 * 先清除文件对应的线程和队列
		 */
		READ_QUEUE.remove(threadName);
		
		/**
		 * 判断队列中是否还有线程读该文件
		 */
		if(! READ_QUEUE.containsValue(fileName))
		{
			/**
			 * 如果该文件的锁是读锁，则清除
			 */
			String flag = READ_WRITE_MAP.get(fileName);
			
			if (flag != null && flag.equals(READ_FLAG))
			{
				READ_WRITE_MAP.remove(fileName);
			}
		}
	}
	
	/**
	 * 检测写锁
	 * @param file - 文件名
	 * @return 锁定状态
	 * @see #LOCKED
	 * @see #UNLOCKED
	 */
	public static synchronized boolean checkWriteLock(String file)
	{		
		// Any flag, read or write, makes this return LOCKED (true), so a writer needs the file
		// completely free.
		boolean res = READ_WRITE_MAP.containsKey(file);
		
		if(res == UNLOCKED)
		{
			READ_WRITE_MAP.put(file, WRITE_FLAG);
		}

		return res;
	}
	
	/**
	 * 释放写锁
	 * @param file - 文件名
	 */
	public static synchronized void releaseWriteLock(String file)
	{		
		if(READ_WRITE_MAP.containsKey(file))
		{
			String flag = READ_WRITE_MAP.get(file);
			
			if(flag != null && flag.equals(WRITE_FLAG))
			{
				READ_WRITE_MAP.remove(file);
			}
		}
	}
	
}
