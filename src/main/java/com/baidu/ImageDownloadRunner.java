package com.baidu;

import android.app.Notification;
import android.widget.RemoteViews;

import com.baidu.input_epd.R;

class ImageDownloadRunner extends NotificationTask {
	final ImageDownloader owner;
	public ImageDownloadRunner(ImageDownloader imageDownloader,
			BaseDownloadTask task) {
		super(task);
		owner = imageDownloader;
	}

	/**
	 * Id 1 builds the ongoing progress notification and id 3 a fresh completed one; id 2 is left
	 * to the superclass, other ids return the notification unchanged.
	 */
	@Override
	protected Notification buildNotification(int notifyId, Notification notification, String text) {
		switch (notifyId) {
		default:
			return notification;
		case 1:
			if (notification == null)
				notification = new Notification(
						R.drawable.noti,
						owner.mContext.getResources().getString(R.string.downloading_pic),
						System.currentTimeMillis());
			// -17 is ~0x10, clearing FLAG_AUTO_CANCEL; 0x2 sets FLAG_ONGOING_EVENT, so the
			// progress entry can't be swiped away.
			notification.flags &= -17;
			notification.flags = (0x2 | notification.flags);
			notification.contentView = new RemoteViews(
					owner.mContext.getPackageName(), R.layout.status_progress);
			notification.contentView.setTextViewText(R.id.status_title,
					owner.mContext.getString(R.string.doing) + getTitle());
			return notification;
		case 2:
			break;
		case 3: {
			notification = new Notification(R.drawable.noti, owner.mContext
					.getResources().getString(R.string.downloaded_pic), System.currentTimeMillis());

			// 0x10 is FLAG_AUTO_CANCEL: tapping the finished entry dismisses it.
			notification.flags = (notification.flags | 0x10);
			notification.setLatestEventInfo(owner.mContext, owner.mContext
					.getResources().getString(R.string.downloaded_pic),
					text, null);
			return notification;
		}

		}
		
		notification=super.buildNotification(notifyId, notification, text);
		return notification;
	}
}
