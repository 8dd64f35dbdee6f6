/*
 * Mutable bean for one workbook row. Every field except userActive is text already formatted for
 * the sheet, and nothing here checks or converts a value, so any string never set stays null.
 */
package com.zallavia.bluvault.sync.element;

/**
 * One row of the sync user overview workbook: a sync user with policy, storage and activity.
 */
public class SyncOverviewExcelElement {

	private String deviceName;
	private String emailId;
	/**
	 * Both times are display text rather than epoch values, so ordering rows by them depends on
	 * the format the caller chose.
	 */
	private String lastBkpStartTime;
	private String overviewJobTime;
	private String policyName;
	/**
	 * Storage is text too, so any total across rows has to parse it first.
	 */
	private String storageUtilized;
	private String userId;
	/**
	 * A primitive, so a row whose activity was never set reads as inactive (false) rather than
	 * unknown.
	 */
	private boolean userActive;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getLastBkpStartTime() {
		return lastBkpStartTime;
	}

	public void setLastBkpStartTime(String lastBkpStartTime) {
		this.lastBkpStartTime = lastBkpStartTime;
	}

	public String getOverviewJobTime() {
		return overviewJobTime;
	}

	public void setOverviewJobTime(String overviewJobTime) {
		this.overviewJobTime = overviewJobTime;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getStorageUtilized() {
		return storageUtilized;
	}

	public void setStorageUtilized(String storageUtilized) {
		this.storageUtilized = storageUtilized;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isUserActive() {
		return userActive;
	}

	public void setUserActive(boolean userActive) {
		this.userActive = userActive;
	}
}
