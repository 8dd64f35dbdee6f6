/*
 * Mutable row describing one backup or restore batch: who ran it on which device, its progress,
 * its timing and its failure details. Several values are held in two forms that are set
 * separately. The start and failure times appear as display strings and as boxed milliseconds, and
 * the file counts appear as ints and as strings. No setter updates its twin or validates input.
 * Restore-specific fields (folders, who restored, from which device) stay null on rows that only
 * fill the backup fields.
 */
package com.zallavia.paracloud.element;

/**
 * One failed, long-running or running backup or restore batch as shown in the notification reports.
 */
public class NotificationHistoryElement {

	/**
	 * Size in KB of a batch still running. It defaults to 0, which cannot be told apart from an
	 * empty batch.
	 */
	private long currentlyRunningBkpTotalSizeOfFilesInKB;
	private String deviceName;
	private String failedReason;
	/**
	 * The int file counts cap at Integer.MAX_VALUE. Callers holding a long count must narrow it
	 * before calling the setter.
	 */
	private int noOfFiles;
	private String restoreFolder;
	private String startTime;
	private String status;
	private int totalFiles;
	/**
	 * Text form of a file count, set independently of noOfFiles and totalFiles, so the three can
	 * disagree.
	 */
	private String totalNoOfFiles;
	private long totalSizeToUploadInKB;
	/**
	 * Held as text, so no range such as 0 to 100 is enforced here.
	 */
	private String uploadPercent;
	private String userName;
	private String backupType;
	private String batchId;
	private String destFolder;
	private String deviceType;
	private String deviceUUID;
	/**
	 * Error code and failure reason are independent strings. Either one may be null while the
	 * other is set.
	 */
	private String errorCode;
	/**
	 * Primitive flag defaulting to false. msRestoreStatus is a separate string and is not cleared
	 * or set by this flag.
	 */
	private boolean msBatch;
	private String msRestoreStatus;
	private String restoreByDeviceName;
	private String restoreByUserName;
	/**
	 * Stored as free text, alongside restoreByUserName and restoreByDeviceName, which are set by
	 * their own setters.
	 */
	private String restoreInitiatedBy;
	/**
	 * Boxed, so it can be null when no start time is known; startTime remains the display form.
	 */
	private Long startTimeInMillis;
	private String uploadedFiles;
	private String whenFailed;
	/**
	 * Null for rows that never failed, and set apart from the whenFailed text.
	 */
	private Long whenFailedInMillis;

	public long getCurrentlyRunningBkpTotalSizeOfFilesInKB() {
		return currentlyRunningBkpTotalSizeOfFilesInKB;
	}

	public void setCurrentlyRunningBkpTotalSizeOfFilesInKB(long currentlyRunningBkpTotalSizeOfFilesInKB) {
		this.currentlyRunningBkpTotalSizeOfFilesInKB = currentlyRunningBkpTotalSizeOfFilesInKB;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getFailedReason() {
		return failedReason;
	}

	public void setFailedReason(String failedReason) {
		this.failedReason = failedReason;
	}

	public int getNoOfFiles() {
		return noOfFiles;
	}

	public void setNoOfFiles(int noOfFiles) {
		this.noOfFiles = noOfFiles;
	}

	public String getRestoreFolder() {
		return restoreFolder;
	}

	public void setRestoreFolder(String restoreFolder) {
		this.restoreFolder = restoreFolder;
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

	public int getTotalFiles() {
		return totalFiles;
	}

	public void setTotalFiles(int totalFiles) {
		this.totalFiles = totalFiles;
	}

	public String getTotalNoOfFiles() {
		return totalNoOfFiles;
	}

	public void setTotalNoOfFiles(String totalNoOfFiles) {
		this.totalNoOfFiles = totalNoOfFiles;
	}

	public long getTotalSizeToUploadInKB() {
		return totalSizeToUploadInKB;
	}

	public void setTotalSizeToUploadInKB(long totalSizeToUploadInKB) {
		this.totalSizeToUploadInKB = totalSizeToUploadInKB;
	}

	public String getUploadPercent() {
		return uploadPercent;
	}

	public void setUploadPercent(String uploadPercent) {
		this.uploadPercent = uploadPercent;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBackupType() {
		return backupType;
	}

	public void setBackupType(String backupType) {
		this.backupType = backupType;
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

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isMsBatch() {
		return msBatch;
	}

	public void setMsBatch(boolean msBatch) {
		this.msBatch = msBatch;
	}

	public String getMsRestoreStatus() {
		return msRestoreStatus;
	}

	public void setMsRestoreStatus(String msRestoreStatus) {
		this.msRestoreStatus = msRestoreStatus;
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

	public String getRestoreInitiatedBy() {
		return restoreInitiatedBy;
	}

	public void setRestoreInitiatedBy(String restoreInitiatedBy) {
		this.restoreInitiatedBy = restoreInitiatedBy;
	}

	/**
	 * Returns the boxed value. Assigning it to a primitive long throws NullPointerException when
	 * the field is null.
	 */
	public Long getStartTimeInMillis() {
		return startTimeInMillis;
	}

	public void setStartTimeInMillis(Long startTimeInMillis) {
		this.startTimeInMillis = startTimeInMillis;
	}

	public String getUploadedFiles() {
		return uploadedFiles;
	}

	public void setUploadedFiles(String uploadedFiles) {
		this.uploadedFiles = uploadedFiles;
	}

	public String getWhenFailed() {
		return whenFailed;
	}

	public void setWhenFailed(String whenFailed) {
		this.whenFailed = whenFailed;
	}

	/**
	 * Same null rule as getStartTimeInMillis. Check for null before unboxing, for example when
	 * sorting rows by failure time.
	 */
	public Long getWhenFailedInMillis() {
		return whenFailedInMillis;
	}

	public void setWhenFailedInMillis(Long whenFailedInMillis) {
		this.whenFailedInMillis = whenFailedInMillis;
	}
}
