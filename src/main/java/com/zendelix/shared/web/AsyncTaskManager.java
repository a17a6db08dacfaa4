/*
 * Keeps a registry of AsyncTasks keyed by random UUIDs, so they can be dropped when done or
 * cancelled one at a time or all at once. Every map access runs under mLock, and the public static
 * methods first call getInstance, whose constructor creates the map.
 */
package com.zendelix.shared.web;

import android.os.AsyncTask;

import com.zendelix.shared.DBLog;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AsyncTaskManager {
	private static AsyncTaskManager mInstance = null;
	private static ConcurrentMap<UUID, AsyncTask> mExecutingMap;
	private static Object mLock = new Object();
	private static final int  ASYNC_EXEC_TASK_NUM = 2;

	
	private  AsyncTaskManager()
	{
		DBLog.d("AsyncTaskManager", " init");
		mExecutingMap = new ConcurrentHashMap<UUID, AsyncTask>();
	}
	
	public static AsyncTaskManager getInstance()
	{
		synchronized(mLock)
		{
			if(mInstance == null)
				mInstance = new AsyncTaskManager();
			return mInstance;
		}
	}
	
	/**
	 * Only records the task and returns its new key; it does not start the task.
	 */
	public static UUID execute(AsyncTask task)
	{
		getInstance();
		return executeInner(task);
	}
	
	private static UUID executeInner(AsyncTask task)
	{
		synchronized(mLock)
		{
			UUID uid = UUID.randomUUID();
			mExecutingMap.put(uid, task);
			return uid;
		}
	}
	
	public static void notifyFinish(UUID id)
	{
		getInstance();
		notifyFinishInner(id);
	}
	
	private static void notifyFinishInner(UUID id)
	{
		synchronized(mLock)
		{
			AsyncTask task = mExecutingMap.remove(id);
		}
	}

	public static void notifyCancel(UUID id)
	{
		getInstance();
		notifyCancelInner(id);		
	}
	
	private static void notifyCancelInner(UUID id)
	{
		synchronized(mLock)
		{
			// Removing before cancelling means a second cancel or a later finish for the same id
			// does nothing; cancel(true) allows the running thread to be interrupted.
			AsyncTask task = mExecutingMap.remove(id);
			if(task != null)
				task.cancel(true);
		}
	}

	public static void cancelAll()
	{
		getInstance();
		cancelAllInner();		
	}
	
	public static void cancelAllInner()
	{
		synchronized(mLock)
		{
			DBLog.d("DevDebug","[AsyncTaskManager] cancelAllInner : mExecutingMap.size = "+mExecutingMap.size());
			// Removing entries while iterating is allowed because the map is a ConcurrentHashMap.
			for(UUID id: mExecutingMap.keySet() )
			{
				AsyncTask task = mExecutingMap.remove(id);
				if(task != null)
					task.cancel(true);
			}
		}
	}
}
