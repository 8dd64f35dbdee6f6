/*
 * Holds one history row for reports that cover both backups and restores, so backup fields and
 * restore fields sit side by side and nothing here requires either group to be set. Each getter
 * returns the stored value unchanged. Times come as display text and, for start and end, also as
 * boxed milliseconds with their own setters. Counts are split between primitive longs and text.
 */
package com.zallavia.paracloud.element;

import java.util.List;

/**
 * One backup or restore batch as shown in the backup history, restore, failed-backup and
 * assets-not-protected reports.
 */
public class BackupHistoryElement {

	private String action;
	private String batchId;
	private String destFolder;
	private String deviceName;
	private String endTime;
	private String lastHeardTime;
	private String noOfDaysNotBackedUp;
	/**
	 * noOfFiles is a primitive long and reads 0 when unset, while totalNoOfFiles and uploadedFiles
	 * are text and stay null when unset. Code choosing which count to show has to handle both
	 * defaults.
	 */
	private long noOfFiles;
	private String policyName;
	private String restoreByDeviceName;
	private String restoreByUserName;
	private String restoreFolder;
	/**
	 * Primitive long, 0 until set. restoredFiles further down is text, so the two restore figures
	 * differ in type and default.
	 */
	private long restoredSize;
	private String startTime;
	private String status;
	private String uploadedFiles;
	private String userName;
	/**
	 * setConfiguredBackupFolder keeps the caller's array reference itself, so a later change to
	 * that array's elements also shows in this row.
	 */
	private String[] configuredBackupFolder;
	/**
	 * The getter returns the same List reference the setter received. It is null until set, so
	 * iterating it on a row that was never filled throws NullPointerException.
	 */
	private List<DiskSpaceElement> diskSpaceDetails;
	/**
	 * Boxed Long, null until set; unboxing it, for example to sort rows by time, throws
	 * NullPointerException on a row that has no end time.
	 */
	private Long endTimeInMillis;
	private String errorCode;
	private String restoreEndTime;
	private String restoreTime;
	private String restoredFiles;
	/**
	 * Primitive boolean, false until set, and read through isRestoredInDiffPath, so bean tools see
	 * the property as restoredInDiffPath.
	 */
	private boolean restoredInDiffPath;
	/**
	 * Follows the same boxed-Long rule as endTimeInMillis. A row may carry the text startTime
	 * without this value, since separate setters fill them.
	 */
	private Long startTimeInMillis;
	private String totalNoOfFiles;
	private String uploadedSize;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getDestFolder() {
		return destFolder;
	}

	public void setDestFolder(String destFolder) {
		this.destFolder = destFolder;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLastHeardTime() {
		return lastHeardTime;
	}

	public void setLastHeardTime(String lastHeardTime) {
		this.lastHeardTime = lastHeardTime;
	}

	public String getNoOfDaysNotBackedUp() {
		return noOfDaysNotBackedUp;
	}

	public void setNoOfDaysNotBackedUp(String noOfDaysNotBackedUp) {
		this.noOfDaysNotBackedUp = noOfDaysNotBackedUp;
	}

	public long getNoOfFiles() {
		return noOfFiles;
	}

	public void setNoOfFiles(long noOfFiles) {
		this.noOfFiles = noOfFiles;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getRestoreByDeviceName() {
		return restoreByDeviceName;
	}

	public void setRestoreByDeviceName(String restoreByDeviceName) {
		this.restoreByDeviceName = restoreByDeviceName;
	}

	public String getRestoreByUserName() {
		return restoreByUserName;
	}

	public void setRestoreByUserName(String restoreByUserName) {
		this.restoreByUserName = restoreByUserName;
	}

	public String getRestoreFolder() {
		return restoreFolder;
	}

	public void setRestoreFolder(String restoreFolder) {
		this.restoreFolder = restoreFolder;
	}

	public long getRestoredSize() {
		return restoredSize;
	}

	public void setRestoredSize(long restoredSize) {
		this.restoredSize = restoredSize;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUploadedFiles() {
		return uploadedFiles;
	}

	public void setUploadedFiles(String uploadedFiles) {
		this.uploadedFiles = uploadedFiles;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String[] getConfiguredBackupFolder() {
		return configuredBackupFolder;
	}

	public void setConfiguredBackupFolder(String[] configuredBackupFolder) {
		this.configuredBackupFolder = configuredBackupFolder;
	}

	public List<DiskSpaceElement> getDiskSpaceDetails() {
		return diskSpaceDetails;
	}

	public void setDiskSpaceDetails(List<DiskSpaceElement> diskSpaceDetails) {
		this.diskSpaceDetails = diskSpaceDetails;
	}

	public Long getEndTimeInMillis() {
		return endTimeInMillis;
	}

	public void setEndTimeInMillis(Long endTimeInMillis) {
		this.endTimeInMillis = endTimeInMillis;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getRestoreEndTime() {
		return restoreEndTime;
	}

	public void setRestoreEndTime(String restoreEndTime) {
		this.restoreEndTime = restoreEndTime;
	}

	public String getRestoreTime() {
		return restoreTime;
	}

	public void setRestoreTime(String restoreTime) {
		this.restoreTime = restoreTime;
	}

	public String getRestoredFiles() {
		return restoredFiles;
	}

	public void setRestoredFiles(String restoredFiles) {
		this.restoredFiles = restoredFiles;
	}

	public boolean isRestoredInDiffPath() {
		return restoredInDiffPath;
	}

	public void setRestoredInDiffPath(boolean restoredInDiffPath) {
		this.restoredInDiffPath = restoredInDiffPath;
	}

	public Long getStartTimeInMillis() {
		return startTimeInMillis;
	}

	public void setStartTimeInMillis(Long startTimeInMillis) {
		this.startTimeInMillis = startTimeInMillis;
	}

	public String getTotalNoOfFiles() {
		return totalNoOfFiles;
	}

	public void setTotalNoOfFiles(String totalNoOfFiles) {
		this.totalNoOfFiles = totalNoOfFiles;
	}

	public String getUploadedSize() {
		return uploadedSize;
	}

	public void setUploadedSize(String uploadedSize) {
		this.uploadedSize = uploadedSize;
	}
}
