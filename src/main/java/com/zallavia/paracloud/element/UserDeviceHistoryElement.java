/*
 * Mutable bean with the same device, user and storage-used text as StorageInfoElement plus the
 * device's creation time, each with a plain getter and setter.
 */
package com.zallavia.paracloud.element;

/**
 * Storage used by one device of a user, with the device creation date.
 */
public class UserDeviceHistoryElement {

	/**
	 * Text, not epoch milliseconds; any formatting of a raw time has to happen before the setter
	 * is called.
	 */
	private String createdTimestamp;
	private String deviceName;
	private String storageUsed;
	private String userName;

	public String getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(String createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getStorageUsed() {
		return storageUsed;
	}

	public void setStorageUsed(String storageUsed) {
		this.storageUsed = storageUsed;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
