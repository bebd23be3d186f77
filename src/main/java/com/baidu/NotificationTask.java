/*
 * Decorates another BaseDownloadTask. The constructor makes itself that task's listener, so every
 * state change passes through onStateChange. There the change is forwarded to this task's own
 * listener, state 3 removes the task from TaskManager, and the notification is rebuilt for the new
 * state. Notifications appear only between attach and reset. A click reaches the static
 * handleClick, which finds the task by its request id and hands it to the click listener.
 * Progress, tag, readiness and start/stop all delegate to the wrapped task.
 */
package com.baidu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input_epd.ImeUpdateActivity;
import com.baidu.input_epd.R;

// 包装一个任务，并在通知栏显示其进度和结果
public class NotificationTask extends BaseDownloadTask implements
		DownloadStateListener {
	private Context mContext;

	/**
	 * A one-shot flag that suppresses the notification update for the next state change only.
	 */
	private boolean ignoreStateChange = false;

	/**
	 * Text for the next state-3 notification. It is cleared after every state change.
	 */
	private String message = null;

	/**
	 * A custom click target for the next update. When it is null, updateNotification falls back to
	 * contentIntent. It is cleared after each state change.
	 */
	private Intent pendingIntent;

	private PendingTarget pendingType;

	private BaseDownloadTask wrappedTask;

	/**
	 * Reads task_key and notification_id from the activity's intent, both defaulting to -1. Only a
	 * NotificationTask still registered in TaskManager gets the click, and onResult then also
	 * checks the notification id.
	 */
	public static void handleClick(UpdateConfirmDialog activity) {
		int key = activity.getIntent().getIntExtra("task_key", -1);
		int notifyId = activity.getIntent().getIntExtra("notification_id", -1);
		final BaseDownloadTask task = TaskManager.getTask(key);
		if (task != null && task instanceof NotificationTask) {
			((NotificationTask) task).onResult(activity, notifyId);
		}
	}

	/**
	 * Null is rejected up front because every delegating method uses wrappedTask.
	 */
	public NotificationTask(BaseDownloadTask task) {
		if (task == null) {
			throw new NullPointerException("Wrapped task can not be null.");
		}
		this.wrappedTask = task;
		this.wrappedTask.setListener(this);
	}

	/**
	 * Does nothing unless attached. Otherwise it removes the shown notification by mID and
	 * detaches.
	 */
	private void removeNotification() {
		if (started) {
			notificationManager.cancel(mID);
			reset();
		}
	}

	/**
	 * Uses mID as the request code with FLAG_UPDATE_CURRENT, so re-notifying the same id refreshes
	 * the extras of the existing PendingIntent. An unmatched target returns null.
	 */
	private PendingIntent createPendingIntent(Intent intent,
			PendingTarget pendingType) {
		PendingIntent pendingIntent = null;
		switch (pendingType) {
		case ACTIVITY:
			pendingIntent = PendingIntent.getActivity(mContext, mID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case BROADCAST:
			pendingIntent = PendingIntent.getBroadcast(mContext, mID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case SERVICE:
			pendingIntent = PendingIntent.getService(mContext, mID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		default:
			break;
		}

		return pendingIntent;
	}

	/**
	 * State 1 creates (when needed) an ongoing, non-auto-cancel notification using the progress
	 * layout. State 2 only updates an existing notification, for example showing "42%" with the
	 * bar at 42 of 100. State 3 builds a new auto-cancel notification with a success or failure
	 * title and the message. Any other state returns notif unchanged.
	 */
	protected Notification buildNotification(int state, Notification notif,
			String message) {
		Notification notification = notif;
		switch (state) {
		case 1:
			if (notification == null) {
				notification = new Notification(R.drawable.noti, this.getTitle(),
						System.currentTimeMillis());
			}
			// 非clearable
			notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
			// ongoing
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
					R.layout.status_progress);
			notification.contentView = remoteViews;
			notification.contentView.setTextViewText(R.id.status_title,
					mContext.getString(R.string.doing) + this.getTitle());
			break;
		case 2:
			if (notification != null) {
				notification.contentView.setTextViewText(R.id.status_description,
						wrappedTask.getProgress() + "%");
				notification.contentView.setProgressBar(R.id.status_progress_bar,
						100, wrappedTask.getProgress(), false);
			}
			break;
		case 3:
			notification = new Notification(R.drawable.noti, this.getTitle(),
					System.currentTimeMillis());
			// auto-cancel
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(mContext, this.getTitle()
					+ mContext.getString(this.isSuccess() ? R.string.success : R.string.fail),
					message, null);
			break;
		}
		return notification;
	}

	/**
	 * A no-op unless attached. A null intent falls back to contentIntent, which opens the activity
	 * stamped with this task's request id; otherwise the given intent is wrapped with pendingType.
	 * Notifying with the same mID replaces the previous notification.
	 */
	public final synchronized void updateNotification(int state, String message,
			Intent intent, PendingTarget pendingType) {
		if (started) {
			// 成功默认需要拉起自身的类来做处理
			notification = buildNotification(state, notification, message);
			if (notification != null) {
				if (intent == null) {
					this.contentIntent.putExtra("task_key", this.getRequestId());
					notification.contentIntent = createPendingIntent(
							this.contentIntent, PendingTarget.ACTIVITY);
				} else {
					notification.contentIntent = createPendingIntent(intent,
							pendingType);
				}
				notificationManager.notify(mID, notification);
			}
		}
	}

	private Notification notification;
	private NotificationManager notificationManager;
	private int mID;
	private boolean started;
	private Intent contentIntent;
	private String title;

	/**
	 * Only the first call since the last reset takes effect. The application context is kept, and
	 * a null title becomes an empty string. contentIntent carries the notification id that
	 * handleClick later reads back.
	 */
	public final synchronized void attach(Context context, int notificationID,
			Notification notification, String title) {
		if (!started) {
			this.mContext = context.getApplicationContext();
			this.mID = notificationID;
			this.started = true;
			this.title = title == null ? "" : title;
			this.notification = notification;
			this.notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

			contentIntent = new Intent();
			contentIntent.setClass(mContext, ImeUpdateActivity.class);
			contentIntent.putExtra("type", (byte) 18);
			contentIntent.putExtra("notification_id", this.mID);
		}
	}

	public void setPendingIntent(Intent intent, PendingTarget pendingType) {
		this.pendingIntent = intent;
		this.pendingType = pendingType;
	}

	/**
	 * Clicks carrying another notification id, such as one from an earlier attach, are ignored.
	 */
	public void onResult(UpdateConfirmDialog activity, int notificationID) {
		if (notificationID == this.mID) {
			if (clickListener != null) {
				clickListener.onNotificationClick(this, activity);
			}
		}
	}

	private NotificationClickListener clickListener;

	private DownloadStateListener listener;

	@Override
	public void setListener(DownloadStateListener listener) {
		this.listener = listener;
	}

	public void setClickListener(NotificationClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setIgnoreStateChange(boolean ignore) {
		this.ignoreStateChange = ignore;
	}

	@Override
	public void setProgressRange(int index, int progress) {
		wrappedTask.setProgressRange(index, progress);
	}

	/**
	 * The notification is removed after the base cancel, which also detaches this task.
	 */
	@Override
	public void cancel() {
		super.cancel();
		removeNotification();
	}

	public Notification getNotification() {
		return this.notification;
	}

	@Override
	public int getProgress() {
		return wrappedTask.getProgress();
	}

	@Override
	public Object getTag() {
		return wrappedTask.getTag();
	}

	@Override
	public boolean isConnected() {
		return wrappedTask.isConnected();
	}

	/**
	 * The order matters: the listener hears of the change first, with this wrapper as the source
	 * rather than the wrapped task. Next, state 3 deregisters the task, and only then is the
	 * notification updated. The one-shot fields are cleared even when the update was suppressed.
	 */
	@Override
	public void onStateChange(BaseDownloadTask task, int state) {

		if (listener != null) {
			listener.onStateChange(this, state);
		}

		if (state == 3) {
			TaskManager.removeTask(this.getRequestId(), this);
		}
		if (!ignoreStateChange)
			updateNotification(state, message, pendingIntent, pendingType);
		ignoreStateChange = false;
		message = null;
		pendingIntent = null;
	}

	@Override
	public boolean isSuccess() {
		return wrappedTask.isSuccess();
	}

	@Override
	public boolean isReady() {
		return wrappedTask.isReady();
	}

	@Override
	protected AbsLinkHandler getLinkHandler() {
		return wrappedTask.getLinkHandler();
	}

	public BaseDownloadTask getWrappedTask() {
		return wrappedTask;
	}

	/**
	 * Detaches from the notification service so that a later attach can start again. Fields such
	 * as title, listeners and the wrapped task are kept.
	 */
	public final synchronized void reset() {
		if (started) {
			mContext = null;
			notificationManager = null;
			mID = -1;
			notification = null;
			started = false;
			this.contentIntent = null;
		}
	}

	protected String getTitle() {
		return this.title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public void setTag(Object tag) {
		wrappedTask.setTag(tag);
	}

	@Override
	protected void start() {
		wrappedTask.start();
	}

	@Override
	protected void stop() {
		wrappedTask.stop();
	}

}
