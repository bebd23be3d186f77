/*
 * Holds the state shared by every download (info, output stream, file, retry budget, activity
 * timestamps) and orders tasks by priority, then by creation time. Subclasses supply start and
 * pause.
 */
package com.baidu;

import java.io.File;
import java.io.FileOutputStream;

public abstract class AbstractDownloadTask implements Comparable
{
    protected FileOutputStream outputStream;
    protected DownloadInfo     info;
    protected long             lastActive;
    protected boolean          canRetry;
    protected long             lastProgress;
    protected int              retriesLeft;
    protected File             file;
    protected String           currentUrl;
    protected long             downloaded;

    AbstractDownloadTask(DownloadInfo info)
    {
        this.info = info;
        this.lastActive = System.currentTimeMillis();
        // Each task starts with 12 retries, and resetRetries restores the same count.
        this.retriesLeft = 12;
    }

    public void resetRetries()
    {
        retriesLeft = 12;
    }

    abstract void pause();

    abstract void start();

    public int compareTask(AbstractDownloadTask otherTask)
    {
        // 首先根据优先级比较（优先级越大越优先）
        if (this.info.priority != otherTask.info.priority)
        {
            // Higher priority sorts first. For example, priority 5 against 2 gives 2 - 5 = -3, so
            // this task comes before the other.
            return otherTask.info.priority - this.info.priority;
        }

        // 如果优先级相同，按创建时间比较（越早创建越优先）
        return this.info.createdTime > otherTask.info.createdTime ? 1 : -1;
    }

    @Override
    public int compareTo(Object o)
    {
        AbstractDownloadTask otherTask = (AbstractDownloadTask) o;
        return compareTask(otherTask);
    }
}
