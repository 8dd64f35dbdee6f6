/*
 * Holds one backup attempt as plain bean properties. Each getter returns exactly what its setter
 * stored, with no checks, conversion or defaults beyond the language ones. Start and end times
 * come twice, as display text and as a boxed Long, and separate setters fill them, so the object
 * never keeps the two forms in step itself.
 */
package com.zallavia.paracloud.element;

/**
 * One attempt of a backup batch as listed in the weekly backup mail, with the running uploaded-file count.
 */
public class BackupAttemptElement {

	/**
	 * Boxed Long, so it is null until set; unboxing a null here, as in long t =
	 * getStartTimeLong(), throws NullPointerException.
	 */
	private Long startTimeLong;
	private String uploadedPercentage;
	private String action;
	private String batchId;
	private String comments;
	private String deviceName;
	private String endTime;
	private Long endTimeLong;
	private String errorCode;
	private String startTime;
	private String status;
	/**
	 * Kept as text, unlike totalNoUploadedFiles below, so comparing or summing the two needs the
	 * caller to parse this one first.
	 */
	private String totalNoOfFiles;
	/**
	 * Primitive long, so it reads 0 when never set rather than null; an attempt that was never
	 * counted reads the same as one with no files uploaded.
	 */
	private long totalNoUploadedFiles;
	private String uploadedSize;
	private String userName;

	public Long getStartTimeLong() {
		return startTimeLong;
	}

	public void setStartTimeLong(Long startTimeLong) {
		this.startTimeLong = startTimeLong;
	}

	public String getUploadedPercentage() {
		return uploadedPercentage;
	}

	public void setUploadedPercentage(String uploadedPercentage) {
		this.uploadedPercentage = uploadedPercentage;
	}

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

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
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

	public String getTotalNoOfFiles() {
		return totalNoOfFiles;
	}

	public void setTotalNoOfFiles(String totalNoOfFiles) {
		this.totalNoOfFiles = totalNoOfFiles;
	}

	public long getTotalNoUploadedFiles() {
		return totalNoUploadedFiles;
	}

	public void setTotalNoUploadedFiles(long totalNoUploadedFiles) {
		this.totalNoUploadedFiles = totalNoUploadedFiles;
	}

	public String getUploadedSize() {
		return uploadedSize;
	}

	public void setUploadedSize(String uploadedSize) {
		this.uploadedSize = uploadedSize;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
