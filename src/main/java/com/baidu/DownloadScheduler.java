/*
 * Tracks the tasks running in each queue and enforces a concurrency limit for each group. schedule
 * appends a task and starts it. removeFinished drops any task whose status is no longer RUNNING.
 * pauseExcess trims queues that are over their limit, and availableSlots reports free capacity.
 * Finished tasks keep counting against a limit until removeFinished is called.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadScheduler
{
    /**
     * Keyed by the task's queueName, with each list in scheduling order. pauseExcess relies on
     * that order to pause the newest tasks first.
     */
    private Map<String, List<AbstractDownloadTask>> runningTasks;
    /**
     * A queue without an entry here is never trimmed by pauseExcess and never appears in
     * availableSlots.
     */
    private Map<String, Integer>                    groupLimits;

    public DownloadScheduler()
    {
        this.runningTasks = new ConcurrentHashMap<>();
        this.groupLimits = new ConcurrentHashMap<>();

        // 初始化默认限制
        groupLimits.put("normal", 3);
        groupLimits.put("video", 2);
        groupLimits.put("novel", 2);
        groupLimits.put("vplugin", 1);
    }

    // 调度单个任务
    public void schedule(AbstractDownloadTask task)
    {
        // No limit check is made here, so a queue can exceed its limit until pauseExcess runs.
        String queueName = task.info.queueName;

        // 添加到运行中任务列表
        if (runningTasks.containsKey(queueName))
        {
            List<AbstractDownloadTask> tasks = runningTasks.get(queueName);
            tasks.add(task);
        }
        else
        {
            List<AbstractDownloadTask> newList = new ArrayList<>();
            newList.add(task);
            runningTasks.put(queueName, newList);
        }

        // 更新状态并启动
        task.info.status = TaskStatus.RUNNING;
        task.start();
    }

    // 移除非运行中的任务
    public boolean removeFinished()
    {
        boolean removed = false;

        // 遍历所有任务列表
        for (List<AbstractDownloadTask> taskList : runningTasks.values())
        {
            Iterator<AbstractDownloadTask> iterator = taskList.iterator();
            while (iterator.hasNext())
            {
                AbstractDownloadTask task = iterator.next();
                // Any other status, such as PAUSED or READY, counts as finished.
                if (task.info.status != TaskStatus.RUNNING)
                {
                    iterator.remove();
                    removed = true;
                }
            }
        }

        return removed;
    }

    public List<AbstractDownloadTask> pauseExcess()
    {
        List<AbstractDownloadTask> pausedTasks = new ArrayList<>();

        for (String key : runningTasks.keySet())
        {
            if (!groupLimits.containsKey(key))
            {
                continue;
            }

            int limit = groupLimits.get(key);
            List<AbstractDownloadTask> tasks = runningTasks.get(key);

            // 暂停超出限制的任务
            while (tasks.size() > limit)
            {
                // Takes the last-added task. For example, 5 video tasks with limit 2 pause the
                // 5th, 4th and 3rd.
                AbstractDownloadTask task = tasks.get(tasks.size() - 1);
                task.pause();
                // Overwrites the PAUSED status that DownloadTask.pause sets, leaving the task
                // marked as waiting rather than paused.
                task.info.status = TaskStatus.READY;
                tasks.remove(task);
                pausedTasks.add(task);
            }
        }

        return pausedTasks;
    }
    // 获取可用的任务槽位
    public Map<String, Integer> availableSlots()
    {
        Map<String, Integer> slots = new HashMap<>();

        for (String group : groupLimits.keySet())
        {
            int limit = groupLimits.get(group);

            // A group with no list yet gets its full limit, for example 3 for normal.
            if (!runningTasks.containsKey(group))
            {
                slots.put(group, limit);
            }
            else
            {
                List<AbstractDownloadTask> tasks = runningTasks.get(group);
                // A group that is full or over its limit is left out of the map instead of getting
                // zero or a negative count.
                if (tasks.size() < limit)
                {
                    slots.put(group, limit - tasks.size());
                }
            }
        }

        return slots;
    }

    public void scheduleAll(List<AbstractDownloadTask> tasks)
    {
        for (AbstractDownloadTask task : tasks)
        {
            schedule(task);
        }
    }

}
