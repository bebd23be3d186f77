/*
 * Lazily created singleton that maps string keys to PluginDownloadTask objects and guards each map
 * access by locking the instance. Callers register tasks with putTask, then attach or detach
 * listeners, query progress or act on a task by key. Lookups of unknown keys return false or -1,
 * or do nothing.
 */
package com.baidu;

import java.util.HashMap;
import java.util.Map;

public class PluginDownloadManager
{
	private static PluginDownloadManager instance;
	private Map tasks;

	private void init()
	{
		tasks = new HashMap();
	}

	public static synchronized PluginDownloadManager getInstance()
	{
		if (instance == null)
		{
			instance = new PluginDownloadManager();
			instance.init();
		}
		return instance;
	}

	public void putTask (String key, PluginDownloadTask task)
	{
		synchronized (instance)
		{
			tasks.put (key, task);
		}
	}

	public boolean attachListener (String key, PluginDownloadListener listener)
	{
		synchronized (instance)
		{
			PluginDownloadTask task = (PluginDownloadTask) tasks.get (key);
			if (task != null)
			{
				task.addListener (listener);
				return true;
			}
			else return false;
		}
	}

	public void detachListener (String key, PluginDownloadListener listener)
	{
		synchronized (instance)
		{
			PluginDownloadTask task = (PluginDownloadTask) tasks.get (key);
			if (task != null)
			{
				task.removeListener (listener);
			}
		}
	}

	public boolean startTask (String key)
	{
		synchronized (instance)
		{
			PluginDownloadTask task = (PluginDownloadTask) tasks.get (key);
			if (task != null)
			{
				task.cancel();
				return true;
			}
			else return false;
		}
	}

	public int getTaskProgress (String key)
	{
		synchronized (instance)
		{
			PluginDownloadTask task = (PluginDownloadTask) tasks.get (key);
			if (task != null) return task.getProgress();
			else return -1;
		}
	}

	public void removeTask (String key)
	{
		PluginDownloadTask downloadtask;
		// The task is taken out under the lock but cancelled and released outside it, so the lock
		// is held only for the map update.
		synchronized (instance)
		{
			downloadtask = (PluginDownloadTask) tasks.get (key);
			tasks.remove (key);
		}
		if (downloadtask != null)
		{
			downloadtask.cancel();
			downloadtask.release();
		}
	}

	public void discardTask (String key)
	{
		synchronized (instance)
		{
			// Drops the entry without cancelling or releasing the task, unlike removeTask.
			tasks.remove (key);
		}
	}
}
