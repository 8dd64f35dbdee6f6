/*
 * Mutable row holding one device's storage figures twice: as display strings and as long values in
 * KB. Each text field that has a numeric twin is set through its own setter, and nothing here
 * keeps a pair consistent. For example, after setStorageUtilized is given a text form of 2 MB,
 * storageUtilizedInKB still reads 0 until setStorageUtilizedInKB(2048) is also called. The row
 * also carries the device's UUID, user and policy name as plain strings.
 */
package com.zallavia.paracloud.element;

/**
 * One device row of the storage utilisation report (sizes as text and in KB).
 */
public class DailyUserBackupOverViewElement {

	private String actualStorageUtilized;
	private String deviceName;
	/**
	 * Has a getter but no setter among the shown methods, so it reads 0 unless filled from outside
	 * these methods.
	 */
	private long storageDate;
	private String storageUsedInCloud;
	private String storageUsedInPg;
	private String storageUtilized;
	/**
	 * Text only: unlike the size fields, it has no KB counterpart, so any numeric use must parse
	 * this string.
	 */
	private String totalSizeOfBackupFileCompressionRatio;
	private String totalSizeOfDataInCurrentBackupLatestVersion;
	private String userName;
	/**
	 * The numeric counterparts of the text sizes, defaulting to 0. A row whose KB setters were
	 * never called reads 0 KB even when its text sizes are filled.
	 */
	private long actualStorageUtilizedInKB;
	/**
	 * Identifies the device independently of deviceName, which is free text and may repeat across
	 * users.
	 */
	private String deviceUUID;
	/**
	 * Stored as given. The row does not check that the name matches any policy.
	 */
	private String policyName;
	private long storageUsedInCloudInKB;
	private long storageUsedInPgInKB;
	private long storageUtilizedInKB;
	/**
	 * Pairs with totalSizeOfDataInCurrentBackupLatestVersion. Setting either one leaves the other
	 * unchanged.
	 */
	private long totalSizeOfDataInCurrentBackupLatestVersionInKB;

	public String getActualStorageUtilized() {
		return actualStorageUtilized;
	}

	public void setActualStorageUtilized(String actualStorageUtilized) {
		this.actualStorageUtilized = actualStorageUtilized;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public long getStorageDate() {
		return storageDate;
	}

	public String getStorageUsedInCloud() {
		return storageUsedInCloud;
	}

	public void setStorageUsedInCloud(String storageUsedInCloud) {
		this.storageUsedInCloud = storageUsedInCloud;
	}

	public String getStorageUsedInPg() {
		return storageUsedInPg;
	}

	public void setStorageUsedInPg(String storageUsedInPg) {
		this.storageUsedInPg = storageUsedInPg;
	}

	public String getStorageUtilized() {
		return storageUtilized;
	}

	public void setStorageUtilized(String storageUtilized) {
		this.storageUtilized = storageUtilized;
	}

	public String getTotalSizeOfBackupFileCompressionRatio() {
		return totalSizeOfBackupFileCompressionRatio;
	}

	public void setTotalSizeOfBackupFileCompressionRatio(String totalSizeOfBackupFileCompressionRatio) {
		this.totalSizeOfBackupFileCompressionRatio = totalSizeOfBackupFileCompressionRatio;
	}

	public String getTotalSizeOfDataInCurrentBackupLatestVersion() {
		return totalSizeOfDataInCurrentBackupLatestVersion;
	}

	public void setTotalSizeOfDataInCurrentBackupLatestVersion(String totalSizeOfDataInCurrentBackupLatestVersion) {
		this.totalSizeOfDataInCurrentBackupLatestVersion = totalSizeOfDataInCurrentBackupLatestVersion;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getActualStorageUtilizedInKB() {
		return actualStorageUtilizedInKB;
	}

	public void setActualStorageUtilizedInKB(long actualStorageUtilizedInKB) {
		this.actualStorageUtilizedInKB = actualStorageUtilizedInKB;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public long getStorageUsedInCloudInKB() {
		return storageUsedInCloudInKB;
	}

	public void setStorageUsedInCloudInKB(long storageUsedInCloudInKB) {
		this.storageUsedInCloudInKB = storageUsedInCloudInKB;
	}

	public long getStorageUsedInPgInKB() {
		return storageUsedInPgInKB;
	}

	public void setStorageUsedInPgInKB(long storageUsedInPgInKB) {
		this.storageUsedInPgInKB = storageUsedInPgInKB;
	}

	public long getStorageUtilizedInKB() {
		return storageUtilizedInKB;
	}

	public void setStorageUtilizedInKB(long storageUtilizedInKB) {
		this.storageUtilizedInKB = storageUtilizedInKB;
	}

	public long getTotalSizeOfDataInCurrentBackupLatestVersionInKB() {
		return totalSizeOfDataInCurrentBackupLatestVersionInKB;
	}

	public void setTotalSizeOfDataInCurrentBackupLatestVersionInKB(long totalSizeOfDataInCurrentBackupLatestVersionInKB) {
		this.totalSizeOfDataInCurrentBackupLatestVersionInKB = totalSizeOfDataInCurrentBackupLatestVersionInKB;
	}
}
