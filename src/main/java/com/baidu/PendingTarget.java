/*
 * Selects which PendingIntent factory NotificationTask uses for a notification click target.
 */
package com.baidu;

public enum PendingTarget {
	ACTIVITY, BROADCAST, SERVICE;
}
