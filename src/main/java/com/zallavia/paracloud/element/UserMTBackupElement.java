/*
 * Mutable bean for one user and device row of migration backup data: the backup policy name, the
 * device and user names and four moments kept as text, each with a plain getter and setter.
 */
package com.zallavia.paracloud.element;

/**
 * One user/device row of the user migration backup report.
 */
public class UserMTBackupElement {

	private String bkpPolicy;
	/**
	 * This field, firstBkpStartTime, lastSuccessfulBkp and userMigratedTime are all Strings
	 * already formatted by whoever fills the row. A null or empty value stays as given, and
	 * comparing two of them compares text, not times.
	 */
	private String bluSyncCreatedDate;
	private String deviceName;
	private String firstBkpStartTime;
	private String lastSuccessfulBkp;
	private String userMigratedTime;
	private String userName;

	public String getBkpPolicy() {
		return bkpPolicy;
	}

	public void setBkpPolicy(String bkpPolicy) {
		this.bkpPolicy = bkpPolicy;
	}

	public String getBluSyncCreatedDate() {
		return bluSyncCreatedDate;
	}

	public void setBluSyncCreatedDate(String bluSyncCreatedDate) {
		this.bluSyncCreatedDate = bluSyncCreatedDate;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getFirstBkpStartTime() {
		return firstBkpStartTime;
	}

	public void setFirstBkpStartTime(String firstBkpStartTime) {
		this.firstBkpStartTime = firstBkpStartTime;
	}

	public String getLastSuccessfulBkp() {
		return lastSuccessfulBkp;
	}

	public void setLastSuccessfulBkp(String lastSuccessfulBkp) {
		this.lastSuccessfulBkp = lastSuccessfulBkp;
	}

	public String getUserMigratedTime() {
		return userMigratedTime;
	}

	public void setUserMigratedTime(String userMigratedTime) {
		this.userMigratedTime = userMigratedTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
