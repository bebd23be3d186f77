/*
 * Keeps one process-wide manager for download tasks: a map from key to task, per-name queues of
 * waiting tasks, a scheduler holding running slots, and the task database. Calls such as addTask,
 * pauseTask and resumeAll change a task's status, store it and post a refresh. The refresh runs on
 * the LooperThread, where RefreshHandler calls reschedule and then sends a REFRESH list to the
 * listener for that type. Finishing events come back through dispatchToListeners and post another
 * refresh, so freed slots are refilled.
 */
package com.baidu;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.browser.download.BdDLReceiver;
import com.baidu.browser.download.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadTaskManager {

	private DownloadScheduler taskStorage;
	private TaskQueueGroups queueGroups;

	/**
	 * Maps a task type string to its single DownloadListener3.
	 */
	private ConcurrentHashMap listeners = null;

	/**
	 * Maps DownloadInfo.key to its task, finished and paused tasks included; only cancelled ones
	 * are removed, by reschedule.
	 */
	private ConcurrentHashMap tasks = null;
	
	private LooperThread workerThread;

	private DownloadDatabase database = null;
	
	Looper looper = null;
	
	/**
	 * Set by LooperThread on its own thread; it is null until that thread opens its ready latch.
	 */
	Handler mHandler;
	private Context mContext;
	private static DownloadTaskManager instance = null;
	private ConnectionConfig connectionConfig = null;
	
	/**
	 * Runs on the looper thread for each message 0, in a fixed order. Finished slots and stale
	 * queue entries are dropped first so they are not counted. Excess running tasks then go back
	 * to the queues, and each group's free slots are filled from its queue.
	 */
	final boolean reschedule() {
		// delete finished tasks from storage scheduler
		this.taskStorage.removeFinished();
		
		this.queueGroups.pruneNonReady();

		@SuppressWarnings("rawtypes")
		Set keys = tasks.keySet();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			AbstractDownloadTask abstractDownloadTask = (AbstractDownloadTask) tasks.get(key);
			if (abstractDownloadTask != null) {
				if (abstractDownloadTask.info.status == TaskStatus.CANCEL) {
					// The ConcurrentHashMap key set allows removal during iteration. The row is
					// deleted as well, so a cancelled task is not restored at the next start.
					tasks.remove(key);
					DownloadDatabase.getInstance(mContext).deleteTasks(new String[] { abstractDownloadTask.info.key });
				}
			}
		}
		
		// move over excess tasks to queue
		List excess = this.taskStorage.pauseExcess();
		// TaskQueueGroups.enqueue sets each returned task back to READY.
		this.queueGroups.enqueueAll(excess);
		
		// check free space in all groups in ready tasks storage
		Map groupsFreeSpace = this.taskStorage.availableSlots();
		
		// take fitted tasks from queue
		List fitted = this.queueGroups.takeFromGroups(groupsFreeSpace);
		
		// add tasks to storage
		this.taskStorage.scheduleAll(fitted);

		return true;
	}
	
	/**
	 * The worker thread starts before the maps exist; init waits for its handler before the first
	 * refresh.
	 */
	private DownloadTaskManager(final Context c) {
		mContext = c;
		// This runs while getInstance holds the class lock, so a RefreshHandler calling
		// getInstance during init waits until construction ends.
		init();
	}

	private void startWorker() {
		workerThread = new LooperThread(this);
		workerThread.start();
	}

	/**
	 * True only when BdDLReceiver does not report offline and external storage is mounted; an
	 * exception from either check counts as false.
	 */
	private boolean canDownload(DownloadInfo info){
		boolean flag = false;
		try{
			if(!(BdDLReceiver.getInstance(null).isOffline())){
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					flag = true;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	private void enqueue(AbstractDownloadTask task) {
		this.queueGroups.enqueue(task);
	}

	/**
	 * Rebuilds tasks from stored rows, using M3u8DownloadTask for the "m3u8" style. Every row
	 * enters the map, but only rows that are READY after the adjustments below are queued.
	 */
	private void restoreTasks(List list) {
		if (list == null) {
			return;
		}
		Iterator i = list.iterator();
		while (i.hasNext()) {
			DownloadInfo info = (DownloadInfo) i.next();
			AbstractDownloadTask newTask;
			if (info.downloadStyle.equals("m3u8")) {
				newTask = new M3u8DownloadTask(info);
			} else {
				newTask = new DownloadTask(info);
			}
			
			
			// A SUCCESS row with no transferred bytes becomes CANCEL, which the next reschedule
			// removes from the map and database.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && info.status == TaskStatus.SUCCESS) {
				if (info.transferredBytes <=  0) {
					info.status = TaskStatus.CANCEL;	
				}
			}
			// A row stored as RUNNING is queued again as READY.
			if (info.status == TaskStatus.RUNNING) {
				info.status = TaskStatus.READY;
			}
			if (info.status == TaskStatus.READY) {
				enqueue(newTask);
			}
			tasks.put(info.key, newTask);
		}
	}
	
	/**
	 * The context is used only on the first call; later calls, such as getInstance(null), return
	 * the existing instance.
	 */
	public static synchronized DownloadTaskManager getInstance(final Context c) {
		if (instance == null) {
			instance = new DownloadTaskManager(c);
		}
		return instance;
	}

	/**
	 * The worker starts first so its handler is built while the database loads. The maps must
	 * exist before restoreTasks fills them.
	 */
	private void init() {
		startWorker();
		
		tasks = new ConcurrentHashMap();
		taskStorage = new DownloadScheduler();
		queueGroups = new TaskQueueGroups();
		listeners = new ConcurrentHashMap();
		
		database = DownloadDatabase.getInstance(mContext);
		List list = database.queryAll();
		
		try {
			// If filling fails, the exception is dropped and the unfilled query result is
			// restored.
			list = database.fillTasks(list);
		} catch (Exception e) {
			
		}
		restoreTasks(list);
		
		// The refresh below needs the handler that the looper thread creates.
		try {
			workerThread.ready.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Otherwise pauseAll marks tasks PAUSED without setting manual, and it posts the refresh
		// itself.
		if (BdDLReceiver.getInstance(mContext).isWifi()) {
			sendRefresh(null);
		} else {
			pauseAll(null, false);
		}
	}

	/**
	 * Sums totalBytes minus transferredBytes over tasks not SUCCESS, FAIL or CANCEL, skipping the
	 * given key; a null key counts them all. Example: tasks at 100/40 and 50/10 give 60+40=100, or
	 * 60 when the second key is passed.
	 */
	public synchronized long getRemainingBytes(String key){
		long amount = 0;
		
		@SuppressWarnings("rawtypes")
		Collection col = tasks.values();
		for (Iterator iterator = col.iterator(); iterator.hasNext(); ) {
			AbstractDownloadTask task = (AbstractDownloadTask) iterator.next();
			TaskStatus status = task.info.status;
			if(status!=TaskStatus.SUCCESS 
					&& status!=TaskStatus.FAIL 
					&& status!=TaskStatus.CANCEL){
				if(key==null || (!task.info.key.equals(key))){
					amount += task.info.totalBytes-task.info.transferredBytes;
				}
			}
		}
		return amount;
	}
	
	/**
	 * Collapses pending refreshes: removeMessages drops queued what-0 messages whose object is the
	 * same reference as type, or all of them when type is null. The new message is not queued yet,
	 * so it survives.
	 */
	public void sendRefresh(String type) {
		Message msg = mHandler.obtainMessage(0, type);
		mHandler.removeMessages(0,type);
		
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Returns the key, or null when canDownload fails, savePath is empty, the folder cannot be
	 * made or the placeholder cannot be created. A known key is re-queued only from PAUSED or
	 * FAIL. A new key gets a folder, a unique temporary name, a map entry, a queue place and a
	 * database row.
	 */
	public String addTask(DownloadInfo info) {
		if(!canDownload(info)){
			return null;
		}
		
		if ( !TextUtils.isEmpty(info.url)) {
			info.url = info.url.replace("|", "%7C");
		}
		Log.d("soar", "task info: " + info.toString());
		Log.d("soar", "add task, Key: " + info.key);
		if (TextUtils.isEmpty(info.savePath)) {
			return null;
		}
    	    
		// Files are later addressed as savePath + fileName, so the path must end in a separator.
		if (!info.savePath.endsWith(File.separator)) {
			info.savePath = info.savePath + File.separator;
		}

		AbstractDownloadTask task;

		if (tasks.containsKey(info.key)) {//已存在
			task = (AbstractDownloadTask) tasks.get(info.key);
			if (task.info.status == TaskStatus.PAUSED) {
				task.info.status = TaskStatus.READY;
				enqueue(task);
			} else if (task.info.status == TaskStatus.RUNNING) {
			} else if (task.info.status == TaskStatus.READY) {
			} else if (task.info.status == TaskStatus.FAIL) {
				task.info.status = TaskStatus.READY;
				task.resetRetries();
				enqueue(task);
			}

		} else {//新任务
			Log.d("soar", "this is a new task");
			Log.d("soar", "filename: "+info.fileName);
			//删除文件夹下的占位文件
			File filedir = new File(info.savePath);
			// A plain file at the folder path is deleted so mkdirs can create the directory there.
			if(filedir.exists() && !filedir.isDirectory()){
				filedir.delete();
			}

			//创建文件夹
			if(!filedir.exists()){
				if(!filedir.mkdirs()){
					Log.d("soar", "创建文件夹失败");
					return null;
				}
			}
			
			info.fileName = DownloadUtils.uniqueFileName(info.savePath, info.fileName);
			info.fileName = DownloadUtils.toTempName(info.fileName);
			
			// For these types an empty file reserves the name on disk; createNewFile returns
			// false, not an error, if the file already exists.
			if (!info.type.equals("kernel") && !info.type.equals("frame") && !info.type.equals("vplugin")){
				//占位
				File mPhonefFile = new File(info.savePath+info.fileName);
				try {
					mPhonefFile.createNewFile();
				} catch (IOException e) {
					Log.d("soar", "占位失败");
					return null;
				}
			}
			
			task = new DownloadTask(info);
			tasks.put(info.key, task);
			enqueue(task);
			
			// enqueue has already set READY, so the row is inserted with READY's state code.
			info.databaseId = database.insertTask(info.key, info.url, info.fileName, info.savePath, DownloadUtils.toStateCode(info.status),
					info.downloadStyle, info.priority, info.type, info.createdTime, info.manual, info.quiet,
					info.completeTime, info.totalBytes, info.queueName, info.extra);
		}
		
		sendRefresh(info.type);
		return info.key;
	}

	/**
	 * A null type sends the event to every listener. Otherwise only that type's listener gets it;
	 * with none registered, dispatchEvent still runs with null, so refreshes are still posted.
	 */
	void dispatchToListeners(final TaskEvent event) {

		if (event.type == null) {
			final Collection cols = listeners.values();
			for (Iterator iterator = cols.iterator(); iterator.hasNext();) {
				DownloadListener3 l = (DownloadListener3) iterator.next();
				dispatchEvent(event, l);
			}
			return;
		}
		
		// use type and map key to search the refer listener
		DownloadListener3 l = (DownloadListener3) listeners.get(event.type);
		dispatchEvent(event, l);
		return;
	}

	private void dispatchEvent(final TaskEvent event, final DownloadListener3 l) {
		DownloadInfo task;
		switch (event.eventType) {
			case START:
				if (null != l) {
					l.onStart(event.key, event.totalBytes, event.transferredBytes,
							event.savePath, event.fileName);
				}
				break;
			case PAUSE:
				// The event is reported only if the task is still PAUSED when it arrives.
				task = ((AbstractDownloadTask) tasks.get(event.key)).info;
				if (task.status == TaskStatus.PAUSED) {
					if (null != l) {
						l.onPause(event.key, event.totalBytes, event.transferredBytes,
								event.savePath, event.fileName, event.error);
					}
				}
				break;
			case CANCEL:
				if (null != l) {
					l.onCancel(event.key, event.totalBytes, event.transferredBytes,
							event.savePath, event.fileName);
				}
				// A cancelled, finished or failed task frees its slot, so a refresh lets
				// reschedule start a waiting task.
				sendRefresh(event.type);
				break;
			case SUCCESS:
				if (null != l) {
					l.onSuccess(event.key, event.totalBytes, event.transferredBytes,
							event.savePath, event.fileName, event.speed);
				}
				sendRefresh(event.type);
				break;
			case FAIL:
				if (null != l) {
					l.onFail(event.key, event.transferredBytes, event.savePath,
							event.fileName, event.error);
				}
				sendRefresh(event.type);
				break;
			case RECEIVE:
				if (null != l) {
					l.onReceive(event.key, event.totalBytes, event.transferredBytes,
							event.speed);
				}
				break;
			case REFRESH:
				if (null != l) {
					ArrayList ltasks = new ArrayList();
					@SuppressWarnings("rawtypes")
					Set keys = tasks.keySet();
					for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
						String key = (String) iterator.next();
						AbstractDownloadTask abstractDownloadTask = (AbstractDownloadTask) tasks
								.get(key);
						// The list holds the live DownloadInfo objects of the event's type,
						// leaving out quiet tasks.
						if (abstractDownloadTask.info.type.equals(event.type)) {
							if (abstractDownloadTask.info.quiet != 1) {
								ltasks.add(abstractDownloadTask.info);
							}
						}
					}
					l.onRefresh(ltasks);
				}
				break;
		}
	}

	

	/**
	 * A new listener replaces the old one for its type; a null type or listener is ignored.
	 */
	public void setListener(String type, DownloadListener3 listener) {

		if (null == type || null == listener) {
			return;
		}
		listeners.remove(type);
		listeners.put(type, listener);
	}

	DownloadDatabase getDatabase() {
		return database;
	}

	public ConnectionConfig getConnectionConfig() {
		if(connectionConfig == null){
			connectionConfig = new ConnectionConfig();
			connectionConfig.setTimeout(60000);
		}
		return connectionConfig;
	}

	public void sendStatusTick() {
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Only RUNNING and READY tasks change. Status becomes PAUSED before pause() runs. A READY task
	 * stays in its queue until reschedule prunes it. internalPause sets manual to 1.
	 */
	public void pauseTask(String key, boolean internalPause) {
		Log.d("soar", "pause task. Key: " + key);
		AbstractDownloadTask task = (AbstractDownloadTask) tasks.get(key);
		if (task != null) {
			if (task.info.status == TaskStatus.RUNNING) {
				Log.d("soar", "pause running task");
				task.info.status = TaskStatus.PAUSED;
				if (internalPause) {
					task.info.manual = 1;
				}
				task.pause();
				ContentValues cvs = new ContentValues();
				cvs.put("status", DownloadUtils.toStateCode(task.info.status));
				cvs.put("manual", task.info.manual);

				// Status and manual are stored, and restoreTasks does not queue PAUSED rows.
				database.updateTasks(cvs, new String[] {
						task.info.key });
				sendRefresh(task.info.type);
			} else if (task.info.status == TaskStatus.READY) {
				Log.d("soar", "pause waiting task");
				task.info.status = TaskStatus.PAUSED;
				if (internalPause) {
					task.info.manual = 1;
				}

				ContentValues cvs = new ContentValues();
				cvs.put("status", DownloadUtils.toStateCode(task.info.status));
				cvs.put("manual", task.info.manual);

				database.updateTasks(cvs, new String[] {
						task.info.key });
				sendRefresh(task.info.type);
			} else {
				Log.d("soar", "doing nothing when pausing");
			}
		} else {
			Log.d("soar", "task do not exist when pausing");
		}
	}
	
	/*
	 * Add task to task table and update its database row
	 */
	void insertTask(AbstractDownloadTask task) {
		// Queues the task as READY, then updates columns of the row already stored under its key.
		tasks.put(task.info.key, task);
		enqueue(task);
		
		ContentValues cvs = new ContentValues();
		cvs.put("status", DownloadUtils.toStateCode(task.info.status));
		cvs.put("style", task.info.downloadStyle);
		cvs.put("priority", task.info.priority);
		cvs.put("current", task.info.transferredBytes);
		cvs.put("filename", task.info.fileName);
		cvs.put("savepath", task.info.savePath);

		database.updateTasks(cvs, new String[] {
				task.info.key });
		sendRefresh(task.info.type);
	}

	/**
	 * Pauses RUNNING or READY tasks of the type, or of every type when type is null. Other
	 * statuses get no database write, and one refresh is posted at the end.
	 */
	public void pauseAll(String type, boolean internalPause) {
		@SuppressWarnings("rawtypes")
		Set set = tasks.keySet();
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			AbstractDownloadTask task = (AbstractDownloadTask) tasks.get(key);
			
			if (type != null && !type.equals(task.info.type)) {
				continue;
			}
			
			if (task.info.status == TaskStatus.RUNNING) {
				// Status is not set here, so the stored state is whatever the task holds after
				// pause() returns.
				task.pause();
			} else if (task.info.status == TaskStatus.READY) {
				task.info.status = TaskStatus.PAUSED;
			} else {
				continue;
			}
			
			if (internalPause) {
				task.info.manual = 1;
			}
			
			ContentValues cvs = new ContentValues();
			cvs.put("status", DownloadUtils.toStateCode(task.info.status));
			cvs.put("manual", task.info.manual);
			
			database.updateTasks(cvs, new String[] {
					task.info.key });
		}
		sendRefresh(type);
	}

	/**
	 * Only PAUSED and AUTOPAUSE tasks resume. manual is cleared, except that an AUTOPAUSE task
	 * gets 1, and only the status column is written.
	 */
	public void resumeTask(String key, boolean internalCall) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		AbstractDownloadTask task = (AbstractDownloadTask) tasks.get(key);
		if (task != null) {
			if (!canDownload(task.info)) {
				return;
			}
			Log.d("soar", "resume task. Key: " + task.info.fileName);
			task.info.manual = 0;
			if (task.info.status == TaskStatus.PAUSED) {
				Log.d("soar", "resume manual paused task!");
				task.info.status = TaskStatus.READY;
				enqueue(task);
			} else if (task.info.status == TaskStatus.AUTOPAUSE) {
				Log.d("soar", "resume auto paused task!");
				task.info.status = TaskStatus.READY;
				task.info.manual = 1;
				enqueue(task);
			} else {
				Log.d("soar", "do nothing");
				return;
			}
			
			// store
			ContentValues cvs = new ContentValues();
			cvs.put("status", DownloadUtils.toStateCode(task.info.status));
			database.updateTasks(cvs, new String[] { task.info.key });
			sendRefresh(task.info.type);
		} else {
			Log.d("soar", "task do not exist.");
		}
	}
	
	public void resumeAll(String type, boolean internalResume) {
		if (!canDownload(null)) {
			return;
		}
		@SuppressWarnings("rawtypes")
		final Set set = tasks.keySet();
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			final AbstractDownloadTask task = (AbstractDownloadTask) tasks.get(key);
			
			if (type != null && !task.info.type.equals(type)) {
				continue;
			}
			// 手动停止的任务不会自动恢复
			if (task.info.status == TaskStatus.PAUSED) { // manual paused
				// With internalResume false, tasks whose manual is 1 stay paused.
				if (internalResume || task.info.manual != 1) {
					task.info.status = TaskStatus.READY;
					enqueue(task);
				} else {
					continue;
				}
			} else {
				continue;
			}
			
			ContentValues cvs = new ContentValues();
			cvs.put("status", DownloadUtils.toStateCode(task.info.status));
			cvs.put("manual", task.info.manual);
			
			database.updateTasks(cvs, new String[] { task.info.key });
		}
		sendRefresh(type);
	}

	/**
	 * Codes 0 to 4 pause every task without setting manual. Code 0 also starts a NetworkProbeTask,
	 * which calls resumeAll after three seconds if the server answers 200.
	 */
	public void onNetworkEvent(final int eventType) {
		switch (eventType) {
			case 0:
				pauseAll(null, false);
				new Thread(new NetworkProbeTask(this)).start();
				break;
			case 1:
				pauseAll(null, false);
				break;
			case 2:
				pauseAll(null, false);
				break;
			case 3:
				pauseAll(null, false);
				break;
			case 4:
				pauseAll(null, false);
				break;
			default:
				break;
		}
	}

	public DownloadInfo getTaskInfo(String key) {
		// Returns the task's live DownloadInfo, so caller changes affect the task; null for a null
		// or unknown key.
		return key == null || !tasks.containsKey(key) || tasks.get(key) == null ? null : ((AbstractDownloadTask) tasks.get(key)).info;
	}
	

}
