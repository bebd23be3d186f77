/*
 * Holds waiting tasks in one PriorityQueue per queue name, creating a queue the first time a name
 * is seen. enqueue forces READY and files the task. pruneNonReady drops tasks whose status has
 * changed since. takeFromGroups drains each group up to its free-slot count, in the order each
 * queue polls.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TaskQueueGroups {
	
	private Map groups = new ConcurrentHashMap();
	
	public TaskQueueGroups() {
		
	}
	
	public boolean pruneNonReady() {
		boolean pruned = false;
		Iterator queueIter = groups.values().iterator();
		while (queueIter.hasNext()) {
			PriorityQueue priorityQueue = (PriorityQueue) queueIter.next();
			
			Iterator taskIter = priorityQueue.iterator();
			while (taskIter.hasNext()) {
				AbstractDownloadTask task = (AbstractDownloadTask) taskIter.next();
				if (task.info.status != TaskStatus.READY) {
					taskIter.remove();
					pruned = true;
				}
			}
		}
		return pruned;
	}
	
	/**
	 * Names with no queue are skipped. Example: {normal=2} with three queued tasks takes the two
	 * polled first and leaves one.
	 */
	public List takeFromGroups(Map groupsFreeSpace) {
		final List fitted = new ArrayList();
		Set set = groupsFreeSpace.entrySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (groups.containsKey(entry.getKey())) {
				PriorityQueue queue = (PriorityQueue) groups.get(entry.getKey());
				int freeSpace = ((Integer) entry.getValue());
				while (freeSpace > 0 && queue.size() > 0) {
					fitted.add((AbstractDownloadTask) queue.poll());
					freeSpace--;
				}
			}
		}
		return fitted;
	}
	
	/**
	 * No duplicate check is made, so each call adds one entry.
	 */
	public void enqueue(final AbstractDownloadTask task) {
		task.info.status = TaskStatus.READY;
		final String groupName = task.info.queueName;
		if (groups.containsKey(groupName)) {
			PriorityQueue v = (PriorityQueue) groups.get(groupName);
			v.offer(task);
		} else {
			PriorityQueue v = new PriorityQueue();
			v.offer(task);
			groups.put(groupName, v);
		}
	}
	
	public void enqueueAll(final List tasks) {
		final Iterator iter = tasks.iterator();
		while (iter.hasNext()) {
			AbstractDownloadTask task = (AbstractDownloadTask) iter.next();
			enqueue(task);
		}
	}
	
}
