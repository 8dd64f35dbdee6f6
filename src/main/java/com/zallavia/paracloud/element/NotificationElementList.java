/*
 * Mutable container of three lists of notification rows, each with its own getter and setter. Each
 * list is null until its setter is called. The container does not check whether the same row
 * appears in more than one list.
 */
package com.zallavia.paracloud.element;

import java.util.List;

/**
 * Failed, long-running and currently running backup rows of the notification reports.
 */
public class NotificationElementList {

	/**
	 * Stored and returned by reference, so changes the caller makes to its list after the setter
	 * call are visible through the getter.
	 */
	private List<NotificationHistoryElement> notificationHistoryElementList;
	/**
	 * Independent of the other two lists. Filling this one leaves them null unless they are set
	 * too.
	 */
	private List<NotificationHistoryElement> currentBatchElements;
	/**
	 * Same element type as the other lists. Only the list a row is placed in tells its category
	 * apart here.
	 */
	private List<NotificationHistoryElement> delayedNotificationHistoryElements;

	public List<NotificationHistoryElement> getNotificationHistoryElementList() {
		return notificationHistoryElementList;
	}

	public void setNotificationHistoryElementList(List<NotificationHistoryElement> notificationHistoryElementList) {
		this.notificationHistoryElementList = notificationHistoryElementList;
	}

	public List<NotificationHistoryElement> getCurrentBatchElements() {
		return currentBatchElements;
	}

	public void setCurrentBatchElements(List<NotificationHistoryElement> currentBatchElements) {
		this.currentBatchElements = currentBatchElements;
	}

	public List<NotificationHistoryElement> getDelayedNotificationHistoryElements() {
		return delayedNotificationHistoryElements;
	}

	public void setDelayedNotificationHistoryElements(List<NotificationHistoryElement> delayedNotificationHistoryElements) {
		this.delayedNotificationHistoryElements = delayedNotificationHistoryElements;
	}
}
