/*
 * Mutable device row pairing a user and device with a stored size, a compressed size and a time
 * held both as text and as milliseconds. The two time fields are set separately, and neither
 * setter updates the other.
 */
package com.zallavia.paracloud.element;

/**
 * One device row of the capacity management and device heartbeat reports.
 */
public class DevicePolicyDetailsElement {

	/**
	 * Boxed, so it can be null when no size is known. cpCompressedStorage is primitive and reads 0
	 * instead.
	 */
	private Long cpActualFileSize;
	private String deviceName;
	private String formatedTime;
	private String userName;
	private long cpCompressedStorage;
	/**
	 * Numeric twin of formatedTime. setFormatedTime does not fill it, so a row built from text
	 * alone reads 0 here.
	 */
	private long formatedTimeInMills;

	public Long getCpActualFileSize() {
		return cpActualFileSize;
	}

	public void setCpActualFileSize(Long cpActualFileSize) {
		this.cpActualFileSize = cpActualFileSize;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getFormatedTime() {
		return formatedTime;
	}

	public void setFormatedTime(String formatedTime) {
		this.formatedTime = formatedTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getCpCompressedStorage() {
		return cpCompressedStorage;
	}

	public void setCpCompressedStorage(long cpCompressedStorage) {
		this.cpCompressedStorage = cpCompressedStorage;
	}

	public long getFormatedTimeInMills() {
		return formatedTimeInMills;
	}

	public void setFormatedTimeInMills(long formatedTimeInMills) {
		this.formatedTimeInMills = formatedTimeInMills;
	}
}
