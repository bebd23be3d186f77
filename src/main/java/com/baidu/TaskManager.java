/*
 * Static scheduler with two stages. Pending tasks are keyed by request id with a priority and wait
 * for connectivity; scheduling one registers ConnectivityReceiver, whose broadcasts call
 * startPendingUpTo to move eligible tasks into the running stage through addTask. In the running
 * stage at most four tasks are resumed, and further ones queue in waitingIds until removeTask
 * frees a slot. pendingLock guards the pending stage and the receiver registration, and runLock
 * guards the running stage. startPendingUpTo takes runLock while holding pendingLock, whereas
 * clearAll takes the two locks one after the other.
 */
package com.baidu;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;

public class TaskManager {
	
	/**
	 * Composed as (4 << 24) | 2, which is 0x04000002.
	 */
	public static final int TYPE_ID = makeTaskId((byte) 4, 2);

    /**
     * The byte fills the top 8 bits and only the low 24 bits of i survive. For example, i =
     * 0x01000005 keeps just 5.
     */
    public static int makeTaskId(byte b, int i) {
		return (b << 24) | (i & 0x00ffffff);
	}

	private static final Object runLock = new Object();
    private static final Object pendingLock = new Object();

    private static Context appContext;
    private static ConnectivityReceiver connectivityReceiver;
    /**
     * runningTasks maps an id to a BaseDownloadTask, and pendingTasks maps an id to a Pair of task
     * and priority. Each is set back to null when it becomes empty.
     */
    private static SparseArray runningTasks, pendingTasks;
    /**
     * Ids already in runningTasks but not yet resumed, in arrival order.
     */
    private static ArrayList waitingIds;

    /**
     * Registers only once. The application context is stored so that unregisterIfEmpty and
     * clearAll can unregister the receiver later.
     */
    private static void registerConnectivityReceiver(Context context) {
        if (connectivityReceiver == null) {
            appContext = context.getApplicationContext();
            connectivityReceiver = new ConnectivityReceiver();
            appContext.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * A task already under the same id is stopped and replaced, which leaves the size unchanged. A
     * new id that brings the size to five or more is queued in waitingIds instead of resumed.
     */
    static void addTask(int taskId, BaseDownloadTask task) {
        synchronized (runLock) {
            if (task != null) {
                runningTasks = (runningTasks == null? new SparseArray(): runningTasks);
                BaseDownloadTask odd = (BaseDownloadTask) runningTasks.get(taskId);
                if (null != odd) {
                    odd.stopAndReset();
                }
                runningTasks.put(taskId, task);
                if (runningTasks.size() <= 4) {
                    // schedule
                    task.resume();
                } else {
                    waitingIds = (waitingIds == null? new ArrayList(): waitingIds);
                    waitingIds.add(taskId);
                }
            }
        }
    }

    /**
     * Default priority 3, so any startPendingUpTo call with a maximum of 3 or more releases the
     * task.
     */
    public static void schedule(Context context, BaseDownloadTask task) {
        scheduleWithPriority(context, task, 3);
    }

    /**
     * The task is not started here. Scheduling an id that is already pending replaces that entry.
     */
    public static void scheduleWithPriority(Context context, BaseDownloadTask task, int priority) {
        synchronized (pendingLock) {
            if (pendingTasks == null) {
                pendingTasks = new SparseArray();
            }
            pendingTasks.put(task.getRequestId(), new Pair<BaseDownloadTask, Integer>(task, priority));

            registerConnectivityReceiver(context);
        }
    }

    /**
     * Acts only when the registered task is this exact instance. If the id was still waiting, it
     * is simply dequeued; otherwise the oldest waiting task is resumed. For example, with five
     * running and E waiting, removing A resumes E.
     */
    static void removeTask(int taskId, BaseDownloadTask task) {
        synchronized (runLock) {
            if (runningTasks != null && runningTasks.get(taskId) == task) {
                runningTasks.remove(taskId);

                if (waitingIds != null) {
                    // remove current task if contains
                    if (waitingIds.contains(taskId)) {
                        waitingIds.remove(Integer.valueOf(taskId));
                    } else {
                        // start the first waiting task and dequeue it
                        ((BaseDownloadTask) runningTasks.get((Integer) waitingIds.get(0))).resume();
                        waitingIds.remove(0);
                    }
                    waitingIds = (waitingIds.size() == 0 ? null: waitingIds);
                }
                runningTasks = (runningTasks.size() == 0 ? null : runningTasks);
            }
        }
    }

    public static BaseDownloadTask getTask(int taskId) {
        synchronized (runLock) {
            return runningTasks == null? null: (BaseDownloadTask) runningTasks.get(taskId);
        }
    }

    public static boolean hasTask(int taskId) {
        boolean exists = false;
        synchronized (runLock) {
            if (runningTasks != null && runningTasks.get(taskId) != null) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * getTask releases runLock before cancel runs, so the cancel happens outside the lock.
     */
    public static void cancelTask(int taskId) {
        BaseDownloadTask task = getTask(taskId);
        if (task != null) {
            task.cancel();
        }
    }

    static void removePending(int taskId) {
        synchronized (pendingLock) {
            if (pendingTasks != null) {
                pendingTasks.remove(taskId);
                unregisterIfEmpty();
            }
        }
    }

    /**
     * Callers hold pendingLock. The receiver is unregistered once no pending task remains.
     */
    private static void unregisterIfEmpty() {
        if (pendingTasks != null && pendingTasks.size() <= 0) {
            pendingTasks = null;
            if (appContext != null && connectivityReceiver != null) {
                appContext.unregisterReceiver(connectivityReceiver);
            }

            appContext = null;
            connectivityReceiver = null;
        }
    }

    /**
     * Walks from the last index down, so removing the current entry never shifts an unvisited one.
     * A task is released when its priority is at most maxPriority. For example, a maximum of 3
     * releases priorities 3 and below and keeps a priority-4 task pending.
     */
    static void startPendingUpTo(int maxPriority) {
        synchronized (pendingLock) {
            if (pendingTasks != null) {
                if (pendingTasks != null) {
                    for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                        final int taskId = pendingTasks.keyAt(i);
                        Pair pair = (Pair) pendingTasks.valueAt(i);
                        if (maxPriority >= (Integer) pair.second) {
                            addTask(taskId, (BaseDownloadTask) pair.first);
                            pendingTasks.remove(taskId);
                        }
                    }
                }
                unregisterIfEmpty();
            }
        }
    }

    /**
     * Pending tasks are dropped without being cancelled, and running ones are cancelled.
     */
    public static void clearAll() {
        synchronized (pendingLock) {
            pendingTasks = null;

            if (appContext != null && connectivityReceiver != null) {
                appContext.unregisterReceiver(connectivityReceiver);
            }

            appContext = null;
            connectivityReceiver = null;
        }

        synchronized (runLock) {
            waitingIds = null;

            if (runningTasks != null) {
                BaseDownloadTask task;
                // Ids are copied first so the cancel loop does not rely on the map's index order
                // staying fixed while tasks cancel. runLock is reentrant, so a cancel may still
                // re-enter removeTask.
                int[] taskIds = new int[runningTasks.size()];

                for (int i = 0; i < taskIds.length; i++) {
                    taskIds[i] = runningTasks.keyAt(i);
                }

                for (int i = 0; i < taskIds.length; i++) {
                    task = (BaseDownloadTask) runningTasks.get(taskIds[i]);
                    task.cancel();
                }

                runningTasks = null;
            }
        }

    }

}
