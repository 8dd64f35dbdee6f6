/*
 * Gathers one cloud's dashboard figures as bean properties, each stored and returned unchanged
 * with no computation inside the class. Counts mostly travel as text, a few as int, long or
 * double, and two lists carry whole overview rows. A String count reads null when unset and a
 * numeric one reads 0. Totals and their parts sit in separate fields, so nothing keeps a total
 * equal to the sum of its parts.
 */
package com.zallavia.paracloud.element;

import java.util.List;

/**
 * Dashboard and scorecard figures of one cloud; most counts are kept as text ready to display.
 */
public class CloudOverviewElement {

	/**
	 * Text counts like this one cannot be added or compared as numbers without parsing; for
	 * example, "9" sorts after "10" as a string.
	 */
	private String activeBackupUsers;
	private String noOfBlockedExchangeUsers;
	private String noOfBlockedOneDriveUsers;
	private String noOfUsersHeardCount;
	/**
	 * noOfUsersProtected is text with its own setter; it is not taken from the size of the
	 * protected-users list.
	 */
	private String noOfUsersProtected;
	/**
	 * Both lists are stored by reference. The getter hands back the exact List given to the
	 * setter, so adding to it through the getter changes this object, and each list is null until
	 * set.
	 */
	private List<BackupOverviewElement> protectedUsersBackupOverviewElementsList;
	/**
	 * This second list is independent of the first; nothing here requires its rows to be a subset
	 * of the protected-users list.
	 */
	private List<BackupOverviewElement> protectedUsersWithCurrBkpBackupOverviewElementsList;
	private String userWithDevices;
	private String userWithFirstBkpCompleted;
	private String userWithOutDevices;
	/**
	 * The device and user counts with full backups completed are separate text fields, each null
	 * until set.
	 */
	private String activeDevicesWithFullBackupsCompleted;
	private String activeUsersWithFullBackupsCompleted;
	/**
	 * The averages are already text, so their precision and any unit are whatever the filler
	 * wrote; this class does no division.
	 */
	private String avgRestorePerUser;
	private String avgStoragePerUser;
	private String backupsDone;
	/**
	 * Primitive double, 0.0 until set, and held apart from cloudSizeLimitReached below. Storing a
	 * percentage of 100 or more does not change that flag, which has its own setter.
	 */
	private double cloudSizeAllowedPercentage;
	/**
	 * Read through isCloudSizeLimitReached, so bean tools name the property cloudSizeLimitReached;
	 * it is false on a new object.
	 */
	private boolean cloudSizeLimitReached;
	/**
	 * currentlyRunningBackupCount is text with its own setter, so its value need not equal the
	 * size of protectedUsersWithCurrBkpBackupOverviewElementsList.
	 */
	private String currentlyRunningBackupCount;
	private String devicesConnected;
	/**
	 * backupsDone and fullBackupsDone, like restoresDone, are separate text counts; the
	 * full-backup figure is not checked against the total here.
	 */
	private String fullBackupsDone;
	private String noOfActiveExchangeUsers;
	private String noOfActiveOneDriveUsers;
	private String noOfActiveSPSites;
	private String noOfActiveServerUsers;
	/**
	 * The overall active and blocked user counts sit beside the per-service counts for Exchange,
	 * OneDrive, SPSites and server users. Each is its own text field, null until set.
	 */
	private String noOfActiveUsers;
	private String noOfBlockedBackupUsers;
	private String noOfBlockedDevices;
	private String noOfBlockedSPSites;
	private String noOfBlockedServerUsers;
	private String noOfBlockedUsers;
	private String noOfDevicesNotProtected;
	/**
	 * The allowed count is text like the usage counts, so comparing usage against this limit means
	 * parsing both.
	 */
	private String noOfO365UsersAllowed;
	/**
	 * Primitive long, 0 until set, so a cloud with no alerts counted reads the same as one never
	 * counted.
	 */
	private long noOfUnusualDataAlerts;
	private String restoresDone;
	/**
	 * Primitive int, unlike the other user counts, which are text; it reads 0 rather than null
	 * when unset.
	 */
	private int softBlockedUsersCount;
	/**
	 * The storage and raw-size totals are display text. totalCompressedSizeInPercentage has its
	 * own setter and is not derived from them here.
	 */
	private String totalActualStorageUtilized;
	private String totalCompressedSizeInPercentage;
	private String totalRawDataSize;
	private String totalStorageUtilized;
	/**
	 * usersConnected and devicesConnected are text counts, null until set, and kept apart from
	 * noOfUsersHeardCount.
	 */
	private String usersConnected;

	public String getActiveBackupUsers() {
		return activeBackupUsers;
	}

	public void setActiveBackupUsers(String activeBackupUsers) {
		this.activeBackupUsers = activeBackupUsers;
	}

	public String getNoOfBlockedExchangeUsers() {
		return noOfBlockedExchangeUsers;
	}

	public void setNoOfBlockedExchangeUsers(String noOfBlockedExchangeUsers) {
		this.noOfBlockedExchangeUsers = noOfBlockedExchangeUsers;
	}

	public String getNoOfBlockedOneDriveUsers() {
		return noOfBlockedOneDriveUsers;
	}

	public void setNoOfBlockedOneDriveUsers(String noOfBlockedOneDriveUsers) {
		this.noOfBlockedOneDriveUsers = noOfBlockedOneDriveUsers;
	}

	public String getNoOfUsersHeardCount() {
		return noOfUsersHeardCount;
	}

	public void setNoOfUsersHeardCount(String noOfUsersHeardCount) {
		this.noOfUsersHeardCount = noOfUsersHeardCount;
	}

	public String getNoOfUsersProtected() {
		return noOfUsersProtected;
	}

	public void setNoOfUsersProtected(String noOfUsersProtected) {
		this.noOfUsersProtected = noOfUsersProtected;
	}

	public List<BackupOverviewElement> getProtectedUsersBackupOverviewElementsList() {
		return protectedUsersBackupOverviewElementsList;
	}

	public void setProtectedUsersBackupOverviewElementsList(List<BackupOverviewElement> protectedUsersBackupOverviewElementsList) {
		this.protectedUsersBackupOverviewElementsList = protectedUsersBackupOverviewElementsList;
	}

	public List<BackupOverviewElement> getProtectedUsersWithCurrBkpBackupOverviewElementsList() {
		return protectedUsersWithCurrBkpBackupOverviewElementsList;
	}

	public void setProtectedUsersWithCurrBkpBackupOverviewElementsList(List<BackupOverviewElement> protectedUsersWithCurrBkpBackupOverviewElementsList) {
		this.protectedUsersWithCurrBkpBackupOverviewElementsList = protectedUsersWithCurrBkpBackupOverviewElementsList;
	}

	public String getUserWithDevices() {
		return userWithDevices;
	}

	public void setUserWithDevices(String userWithDevices) {
		this.userWithDevices = userWithDevices;
	}

	public String getUserWithFirstBkpCompleted() {
		return userWithFirstBkpCompleted;
	}

	public void setUserWithFirstBkpCompleted(String userWithFirstBkpCompleted) {
		this.userWithFirstBkpCompleted = userWithFirstBkpCompleted;
	}

	public String getUserWithOutDevices() {
		return userWithOutDevices;
	}

	public void setUserWithOutDevices(String userWithOutDevices) {
		this.userWithOutDevices = userWithOutDevices;
	}

	public String getActiveDevicesWithFullBackupsCompleted() {
		return activeDevicesWithFullBackupsCompleted;
	}

	public void setActiveDevicesWithFullBackupsCompleted(String activeDevicesWithFullBackupsCompleted) {
		this.activeDevicesWithFullBackupsCompleted = activeDevicesWithFullBackupsCompleted;
	}

	public String getActiveUsersWithFullBackupsCompleted() {
		return activeUsersWithFullBackupsCompleted;
	}

	public void setActiveUsersWithFullBackupsCompleted(String activeUsersWithFullBackupsCompleted) {
		this.activeUsersWithFullBackupsCompleted = activeUsersWithFullBackupsCompleted;
	}

	public String getAvgRestorePerUser() {
		return avgRestorePerUser;
	}

	public void setAvgRestorePerUser(String avgRestorePerUser) {
		this.avgRestorePerUser = avgRestorePerUser;
	}

	public String getAvgStoragePerUser() {
		return avgStoragePerUser;
	}

	public void setAvgStoragePerUser(String avgStoragePerUser) {
		this.avgStoragePerUser = avgStoragePerUser;
	}

	public String getBackupsDone() {
		return backupsDone;
	}

	public void setBackupsDone(String backupsDone) {
		this.backupsDone = backupsDone;
	}

	public double getCloudSizeAllowedPercentage() {
		return cloudSizeAllowedPercentage;
	}

	/**
	 * Accepts any double, including a negative value or one above 100, because the setter only
	 * stores it.
	 */
	public void setCloudSizeAllowedPercentage(double cloudSizeAllowedPercentage) {
		this.cloudSizeAllowedPercentage = cloudSizeAllowedPercentage;
	}

	public boolean isCloudSizeLimitReached() {
		return cloudSizeLimitReached;
	}

	public void setCloudSizeLimitReached(boolean cloudSizeLimitReached) {
		this.cloudSizeLimitReached = cloudSizeLimitReached;
	}

	public String getCurrentlyRunningBackupCount() {
		return currentlyRunningBackupCount;
	}

	public void setCurrentlyRunningBackupCount(String currentlyRunningBackupCount) {
		this.currentlyRunningBackupCount = currentlyRunningBackupCount;
	}

	public String getDevicesConnected() {
		return devicesConnected;
	}

	public void setDevicesConnected(String devicesConnected) {
		this.devicesConnected = devicesConnected;
	}

	public String getFullBackupsDone() {
		return fullBackupsDone;
	}

	public void setFullBackupsDone(String fullBackupsDone) {
		this.fullBackupsDone = fullBackupsDone;
	}

	public String getNoOfActiveExchangeUsers() {
		return noOfActiveExchangeUsers;
	}

	public void setNoOfActiveExchangeUsers(String noOfActiveExchangeUsers) {
		this.noOfActiveExchangeUsers = noOfActiveExchangeUsers;
	}

	public String getNoOfActiveOneDriveUsers() {
		return noOfActiveOneDriveUsers;
	}

	public void setNoOfActiveOneDriveUsers(String noOfActiveOneDriveUsers) {
		this.noOfActiveOneDriveUsers = noOfActiveOneDriveUsers;
	}

	public String getNoOfActiveSPSites() {
		return noOfActiveSPSites;
	}

	public void setNoOfActiveSPSites(String noOfActiveSPSites) {
		this.noOfActiveSPSites = noOfActiveSPSites;
	}

	public String getNoOfActiveServerUsers() {
		return noOfActiveServerUsers;
	}

	public void setNoOfActiveServerUsers(String noOfActiveServerUsers) {
		this.noOfActiveServerUsers = noOfActiveServerUsers;
	}

	public String getNoOfActiveUsers() {
		return noOfActiveUsers;
	}

	public void setNoOfActiveUsers(String noOfActiveUsers) {
		this.noOfActiveUsers = noOfActiveUsers;
	}

	public String getNoOfBlockedBackupUsers() {
		return noOfBlockedBackupUsers;
	}

	public void setNoOfBlockedBackupUsers(String noOfBlockedBackupUsers) {
		this.noOfBlockedBackupUsers = noOfBlockedBackupUsers;
	}

	public String getNoOfBlockedDevices() {
		return noOfBlockedDevices;
	}

	public void setNoOfBlockedDevices(String noOfBlockedDevices) {
		this.noOfBlockedDevices = noOfBlockedDevices;
	}

	public String getNoOfBlockedSPSites() {
		return noOfBlockedSPSites;
	}

	public void setNoOfBlockedSPSites(String noOfBlockedSPSites) {
		this.noOfBlockedSPSites = noOfBlockedSPSites;
	}

	public String getNoOfBlockedServerUsers() {
		return noOfBlockedServerUsers;
	}

	public void setNoOfBlockedServerUsers(String noOfBlockedServerUsers) {
		this.noOfBlockedServerUsers = noOfBlockedServerUsers;
	}

	public String getNoOfBlockedUsers() {
		return noOfBlockedUsers;
	}

	public void setNoOfBlockedUsers(String noOfBlockedUsers) {
		this.noOfBlockedUsers = noOfBlockedUsers;
	}

	public String getNoOfDevicesNotProtected() {
		return noOfDevicesNotProtected;
	}

	public void setNoOfDevicesNotProtected(String noOfDevicesNotProtected) {
		this.noOfDevicesNotProtected = noOfDevicesNotProtected;
	}

	public String getNoOfO365UsersAllowed() {
		return noOfO365UsersAllowed;
	}

	public void setNoOfO365UsersAllowed(String noOfO365UsersAllowed) {
		this.noOfO365UsersAllowed = noOfO365UsersAllowed;
	}

	public long getNoOfUnusualDataAlerts() {
		return noOfUnusualDataAlerts;
	}

	public void setNoOfUnusualDataAlerts(long noOfUnusualDataAlerts) {
		this.noOfUnusualDataAlerts = noOfUnusualDataAlerts;
	}

	public String getRestoresDone() {
		return restoresDone;
	}

	public void setRestoresDone(String restoresDone) {
		this.restoresDone = restoresDone;
	}

	public int getSoftBlockedUsersCount() {
		return softBlockedUsersCount;
	}

	public void setSoftBlockedUsersCount(int softBlockedUsersCount) {
		this.softBlockedUsersCount = softBlockedUsersCount;
	}

	public String getTotalActualStorageUtilized() {
		return totalActualStorageUtilized;
	}

	public void setTotalActualStorageUtilized(String totalActualStorageUtilized) {
		this.totalActualStorageUtilized = totalActualStorageUtilized;
	}

	public String getTotalCompressedSizeInPercentage() {
		return totalCompressedSizeInPercentage;
	}

	public void setTotalCompressedSizeInPercentage(String totalCompressedSizeInPercentage) {
		this.totalCompressedSizeInPercentage = totalCompressedSizeInPercentage;
	}

	public String getTotalRawDataSize() {
		return totalRawDataSize;
	}

	public void setTotalRawDataSize(String totalRawDataSize) {
		this.totalRawDataSize = totalRawDataSize;
	}

	public String getTotalStorageUtilized() {
		return totalStorageUtilized;
	}

	public void setTotalStorageUtilized(String totalStorageUtilized) {
		this.totalStorageUtilized = totalStorageUtilized;
	}

	public String getUsersConnected() {
		return usersConnected;
	}

	public void setUsersConnected(String usersConnected) {
		this.usersConnected = usersConnected;
	}
}
