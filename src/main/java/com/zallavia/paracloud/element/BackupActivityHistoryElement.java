/*
 * Mutable bean for one batch row. Display strings sit beside numeric times and counts, and nothing
 * here keeps the two forms consistent, so whoever fills it decides which form each reader relies
 * on.
 */
package com.zallavia.paracloud.element;

/**
 * One backup batch of a device as listed in the weekly backup activity mail.
 */
public class BackupActivityHistoryElement {

	private String deviceName;
	private String endTime;
	private String noOfFilesBackedup;
	private String noOfFilesFailed;
	/**
	 * The start time is held three ways: this text plus startTimeInMillis and startTimeLong below.
	 * The class never derives one from another, so each must be set on its own.
	 */
	private String startTime;
	/**
	 * A primitive, so an unset total reads as 0, whereas the backed-up and failed counts above are
	 * text and stay null.
	 */
	private long totalNumberOfFiles;
	private String userName;
	/**
	 * A primitive flag that reads as false when it was never set.
	 */
	private boolean attemptIsThere;
	private String batchId;
	private String comments;
	/**
	 * The end time likewise has two Long forms besides its text. Both are boxed, so an unset one
	 * is null, and unboxing it throws.
	 */
	private Long endTimeInMillis;
	private Long endTimeLong;
	/**
	 * Free text; no format is enforced, so an empty or null code is passed on unchanged.
	 */
	private String errorCode;
	private Long startTimeInMillis;
	private Long startTimeLong;
	/**
	 * Any text is accepted, since nothing here restricts it to the CPHelperConstant.BACKUP_STATUS
	 * names.
	 */
	private String status;
	private String type;
	/**
	 * Held as text, so arithmetic or comparison on the percentage needs parsing first.
	 */
	private String uploadedPercentage;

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

	public String getNoOfFilesBackedup() {
		return noOfFilesBackedup;
	}

	public void setNoOfFilesBackedup(String noOfFilesBackedup) {
		this.noOfFilesBackedup = noOfFilesBackedup;
	}

	public String getNoOfFilesFailed() {
		return noOfFilesFailed;
	}

	public void setNoOfFilesFailed(String noOfFilesFailed) {
		this.noOfFilesFailed = noOfFilesFailed;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public long getTotalNumberOfFiles() {
		return totalNumberOfFiles;
	}

	public void setTotalNumberOfFiles(long totalNumberOfFiles) {
		this.totalNumberOfFiles = totalNumberOfFiles;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isAttemptIsThere() {
		return attemptIsThere;
	}

	public void setAttemptIsThere(boolean attemptIsThere) {
		this.attemptIsThere = attemptIsThere;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Long getEndTimeInMillis() {
		return endTimeInMillis;
	}

	public void setEndTimeInMillis(Long endTimeInMillis) {
		this.endTimeInMillis = endTimeInMillis;
	}

	public Long getEndTimeLong() {
		return endTimeLong;
	}

	public void setEndTimeLong(Long endTimeLong) {
		this.endTimeLong = endTimeLong;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public Long getStartTimeInMillis() {
		return startTimeInMillis;
	}

	public void setStartTimeInMillis(Long startTimeInMillis) {
		this.startTimeInMillis = startTimeInMillis;
	}

	public Long getStartTimeLong() {
		return startTimeLong;
	}

	public void setStartTimeLong(Long startTimeLong) {
		this.startTimeLong = startTimeLong;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUploadedPercentage() {
		return uploadedPercentage;
	}

	public void setUploadedPercentage(String uploadedPercentage) {
		this.uploadedPercentage = uploadedPercentage;
	}
}
