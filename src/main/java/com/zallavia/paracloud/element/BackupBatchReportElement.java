/*
 * Carries one report row as bean properties whose getters return what the setters stored,
 * unchanged. Property names come from the getter and setter names. A copy by property name into
 * this class fills a field only while its name and type match the source, so renaming a property
 * here or changing its type leaves that field at its default.
 */
package com.zallavia.paracloud.element;

/**
 * One row of the backup completion report; filled from a BackupBatch with BeanUtils.copyProperties,
 * so the shared properties keep BackupBatch's names and types.
 */
public class BackupBatchReportElement {

	/**
	 * The start and end timestamps are boxed, so they stay null when no value is given.
	 * totalSizeToUpload below is a primitive long and defaults to 0 instead.
	 */
	private Long batchEndTimestamp;
	private Long batchStartTimestamp;
	private String deviceName;
	private String deviceUUID;
	private String percentageCompleted;
	private String remark;
	private String status;
	private String totalNoOfFiles;
	private long totalSizeToUpload;
	/**
	 * uploadedSize and uploadedSizeWithUnit are both text and have separate setters. Nothing here
	 * derives one from the other, so whoever fills the row sets both.
	 */
	private String uploadedSize;
	private String uploadedSizeWithUnit;
	private String userName;

	public Long getBatchEndTimestamp() {
		return batchEndTimestamp;
	}

	public void setBatchEndTimestamp(Long batchEndTimestamp) {
		this.batchEndTimestamp = batchEndTimestamp;
	}

	public Long getBatchStartTimestamp() {
		return batchStartTimestamp;
	}

	public void setBatchStartTimestamp(Long batchStartTimestamp) {
		this.batchStartTimestamp = batchStartTimestamp;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public String getPercentageCompleted() {
		return percentageCompleted;
	}

	public void setPercentageCompleted(String percentageCompleted) {
		this.percentageCompleted = percentageCompleted;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public long getTotalSizeToUpload() {
		return totalSizeToUpload;
	}

	public void setTotalSizeToUpload(long totalSizeToUpload) {
		this.totalSizeToUpload = totalSizeToUpload;
	}

	public String getUploadedSize() {
		return uploadedSize;
	}

	public void setUploadedSize(String uploadedSize) {
		this.uploadedSize = uploadedSize;
	}

	public String getUploadedSizeWithUnit() {
		return uploadedSizeWithUnit;
	}

	public void setUploadedSizeWithUnit(String uploadedSizeWithUnit) {
		this.uploadedSizeWithUnit = uploadedSizeWithUnit;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
