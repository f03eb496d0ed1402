package com.peltetro.wol;

import java.io.Serializable;

/**
 * A local notification as NotificationReceiver stores it. Times are epoch milliseconds: it repeats
 * every intervalTime from notificationTime until endTime; an end time of -1 marks a one-shot alarm,
 * which fires at intervalTime.
 */
public class NotifiVO implements Serializable {
	/**
	 * Stored notifications are read back by Java serialization. Changing this value, or changing a
	 * field's name or type, makes the ones already stored fail to read.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String msg;
	/**
	 * Epoch milliseconds, like intervalTime and endTime.
	 */
	private long notificationTime;
	private long intervalTime;
	/**
	 * -1 marks a one-shot alarm that fires at intervalTime.
	 */
	private long endTime;

	public NotifiVO(String id, String title, String msg, long notificationTime, long intervalTime, long endTime) {
		this.id = id;
		this.title = title;
		this.msg = msg;
		this.notificationTime = notificationTime;
		this.intervalTime = intervalTime;
		this.endTime = endTime;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}

	public long getNotificationTime() {
		return notificationTime;
	}

	public long getIntervalTime() {
		return intervalTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
