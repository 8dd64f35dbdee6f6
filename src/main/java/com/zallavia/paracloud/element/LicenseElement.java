/*
 * Mutable holder of a cloud's licence allowances, its current user and device counts, and its
 * feature switches. Each allowance (the noOf...Allowed fields and cloudSizeAllowed) sits beside
 * the matching total and active counts. They are set independently, and this class compares none
 * of them. Every setter stores its argument as given, so negative values or counts above an
 * allowance are kept unchanged. The boolean switches default to false, so a licence whose switches
 * are never set reads as having every feature off.
 */
package com.zallavia.paracloud.element;

/**
 * Licence allowances and current consumption of a cloud, shown on the licence sheet of the product overview.
 */
public class LicenseElement {

	/**
	 * Active counts per product. Nothing here requires an active count to stay at or below its
	 * total, so 12 active against 10 total is stored as is.
	 */
	private long activeBackupUsers;
	private long activeExchangeUsers;
	private long activeOneDriveUsers;
	private long activeSyncUser;
	private String cloudName;
	/**
	 * The unit is not fixed by this class; the setter stores any long it receives, including 0.
	 */
	private long cloudSizeAllowed;
	/**
	 * Held as a long count, not a boolean. Callers read its number directly; no conversion happens
	 * here.
	 */
	private long contentSearchAllowed;
	/**
	 * Allowances per product. Compare them with the total and active fields below to derive usage;
	 * for example, 40 backup users allowed with 35 active leaves 5.
	 */
	private long noOfExchangeUsersAllowed;
	private long noOfMiniCloudsAllowed;
	private long noOfOneDriveUsersAllowed;
	private long noOfUsersAllowedWithBackup;
	private long noOfUsersAllowedWithSync;
	/**
	 * Device totals have no matching allowance field, so this class offers nothing to measure them
	 * against.
	 */
	private long totalActiveDevices;
	/**
	 * Kept separate from the per-product active counts. It is not computed as their sum, so a
	 * caller that needs the two to agree must set both.
	 */
	private long totalActiveUsers;
	private long totalBackupUsers;
	private long totalDevices;
	private long totalExchangeUsers;
	private long totalOneDriveUsers;
	private long totalSyncUser;
	private long totalUsers;
	/**
	 * Stored as a raw long. The class attaches no unit and does not check the value against any
	 * date.
	 */
	private long validityPeriod;
	/**
	 * Each switch defaults to false when its setter is not called.
	 */
	private boolean antivirusLicense;
	private boolean backupEnabled;
	private boolean exchangeBackupEnabled;
	private boolean oneDriveBackupEnabled;
	/**
	 * The capital letters after the first one make java.beans.Introspector name this property
	 * SQLLicense, not sQLLicense. A mapper that matches by property name must use that spelling.
	 */
	private boolean sQLLicense;
	private boolean syncEnabled;

	public long getActiveBackupUsers() {
		return activeBackupUsers;
	}

	public void setActiveBackupUsers(long activeBackupUsers) {
		this.activeBackupUsers = activeBackupUsers;
	}

	public long getActiveExchangeUsers() {
		return activeExchangeUsers;
	}

	public void setActiveExchangeUsers(long activeExchangeUsers) {
		this.activeExchangeUsers = activeExchangeUsers;
	}

	public long getActiveOneDriveUsers() {
		return activeOneDriveUsers;
	}

	public void setActiveOneDriveUsers(long activeOneDriveUsers) {
		this.activeOneDriveUsers = activeOneDriveUsers;
	}

	public long getActiveSyncUser() {
		return activeSyncUser;
	}

	public void setActiveSyncUser(long activeSyncUser) {
		this.activeSyncUser = activeSyncUser;
	}

	public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String cloudName) {
		this.cloudName = cloudName;
	}

	public long getCloudSizeAllowed() {
		return cloudSizeAllowed;
	}

	public void setCloudSizeAllowed(long cloudSizeAllowed) {
		this.cloudSizeAllowed = cloudSizeAllowed;
	}

	public long getContentSearchAllowed() {
		return contentSearchAllowed;
	}

	public void setContentSearchAllowed(long contentSearchAllowed) {
		this.contentSearchAllowed = contentSearchAllowed;
	}

	public long getNoOfExchangeUsersAllowed() {
		return noOfExchangeUsersAllowed;
	}

	public void setNoOfExchangeUsersAllowed(long noOfExchangeUsersAllowed) {
		this.noOfExchangeUsersAllowed = noOfExchangeUsersAllowed;
	}

	public long getNoOfMiniCloudsAllowed() {
		return noOfMiniCloudsAllowed;
	}

	public void setNoOfMiniCloudsAllowed(long noOfMiniCloudsAllowed) {
		this.noOfMiniCloudsAllowed = noOfMiniCloudsAllowed;
	}

	public long getNoOfOneDriveUsersAllowed() {
		return noOfOneDriveUsersAllowed;
	}

	public void setNoOfOneDriveUsersAllowed(long noOfOneDriveUsersAllowed) {
		this.noOfOneDriveUsersAllowed = noOfOneDriveUsersAllowed;
	}

	public long getNoOfUsersAllowedWithBackup() {
		return noOfUsersAllowedWithBackup;
	}

	public void setNoOfUsersAllowedWithBackup(long noOfUsersAllowedWithBackup) {
		this.noOfUsersAllowedWithBackup = noOfUsersAllowedWithBackup;
	}

	public long getNoOfUsersAllowedWithSync() {
		return noOfUsersAllowedWithSync;
	}

	public void setNoOfUsersAllowedWithSync(long noOfUsersAllowedWithSync) {
		this.noOfUsersAllowedWithSync = noOfUsersAllowedWithSync;
	}

	public long getTotalActiveDevices() {
		return totalActiveDevices;
	}

	public void setTotalActiveDevices(long totalActiveDevices) {
		this.totalActiveDevices = totalActiveDevices;
	}

	public long getTotalActiveUsers() {
		return totalActiveUsers;
	}

	public void setTotalActiveUsers(long totalActiveUsers) {
		this.totalActiveUsers = totalActiveUsers;
	}

	public long getTotalBackupUsers() {
		return totalBackupUsers;
	}

	public void setTotalBackupUsers(long totalBackupUsers) {
		this.totalBackupUsers = totalBackupUsers;
	}

	public long getTotalDevices() {
		return totalDevices;
	}

	public void setTotalDevices(long totalDevices) {
		this.totalDevices = totalDevices;
	}

	public long getTotalExchangeUsers() {
		return totalExchangeUsers;
	}

	public void setTotalExchangeUsers(long totalExchangeUsers) {
		this.totalExchangeUsers = totalExchangeUsers;
	}

	public long getTotalOneDriveUsers() {
		return totalOneDriveUsers;
	}

	public void setTotalOneDriveUsers(long totalOneDriveUsers) {
		this.totalOneDriveUsers = totalOneDriveUsers;
	}

	public long getTotalSyncUser() {
		return totalSyncUser;
	}

	public void setTotalSyncUser(long totalSyncUser) {
		this.totalSyncUser = totalSyncUser;
	}

	public long getTotalUsers() {
		return totalUsers;
	}

	public void setTotalUsers(long totalUsers) {
		this.totalUsers = totalUsers;
	}

	public long getValidityPeriod() {
		return validityPeriod;
	}

	public void setValidityPeriod(long validityPeriod) {
		this.validityPeriod = validityPeriod;
	}

	public boolean isAntivirusLicense() {
		return antivirusLicense;
	}

	public void setAntivirusLicense(boolean antivirusLicense) {
		this.antivirusLicense = antivirusLicense;
	}

	public boolean isBackupEnabled() {
		return backupEnabled;
	}

	public void setBackupEnabled(boolean backupEnabled) {
		this.backupEnabled = backupEnabled;
	}

	public boolean isExchangeBackupEnabled() {
		return exchangeBackupEnabled;
	}

	public void setExchangeBackupEnabled(boolean exchangeBackupEnabled) {
		this.exchangeBackupEnabled = exchangeBackupEnabled;
	}

	public boolean isOneDriveBackupEnabled() {
		return oneDriveBackupEnabled;
	}

	public void setOneDriveBackupEnabled(boolean oneDriveBackupEnabled) {
		this.oneDriveBackupEnabled = oneDriveBackupEnabled;
	}

	public boolean isSQLLicense() {
		return sQLLicense;
	}

	public void setSQLLicense(boolean sQLLicense) {
		this.sQLLicense = sQLLicense;
	}

	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}
}
