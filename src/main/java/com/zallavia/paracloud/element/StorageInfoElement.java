/*
 * Mutable bean pairing a device name and its user with the storage it uses, all kept as text so
 * any unit or rounding is chosen by whoever sets it; plain getters and setters only.
 */
package com.zallavia.paracloud.element;

/**
 * Storage used by one device.
 */
public class StorageInfoElement {

	private String deviceName;
	private String storageUsed;
	private String userName;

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
