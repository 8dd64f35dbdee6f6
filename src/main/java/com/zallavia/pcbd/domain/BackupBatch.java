package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored backup or restore run of one device (collection {@code backupBatch}).
 * {@code jobType} is BACKUP or RESTORE; {@code status} holds a {@link STATUS} name; timestamps are
 * epoch milliseconds; {@code uploadedFiles} reads "done/total".
 */
@Document
public class BackupBatch {

	/**
	 * Batch states as stored in {@code status}; the constant name is the stored text.
	 */
	public enum STATUS {
		QUEUED, WAITING_FOR_BACKUP, STARTED, SCANNING, COMPLETED, FAILED
	}

	@Id
	private ObjectId id;
	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private Long batchEndTimestamp;
	private Long batchStartTimestamp;
	private String configuredBackupFolder;
	private String deviceName;
	private String deviceType;
	private String deviceUUID;
	private String diskSpaceDetails;
	private String errorCode;
	private String jobType;
	private String msRestoreStatus;
	private String msSiteWebUrl;
	private String status;
	private String totalNoOfFiles;
	private long totalSizeToUpload;
	private String uploadedFiles;
	private String uploadedSize;
	private String userName;
	private boolean fullBackup;
	private boolean msBatch;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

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

	public String getConfiguredBackupFolder() {
		return configuredBackupFolder;
	}

	public void setConfiguredBackupFolder(String configuredBackupFolder) {
		this.configuredBackupFolder = configuredBackupFolder;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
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

	public String getDiskSpaceDetails() {
		return diskSpaceDetails;
	}

	public void setDiskSpaceDetails(String diskSpaceDetails) {
		this.diskSpaceDetails = diskSpaceDetails;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getMsRestoreStatus() {
		return msRestoreStatus;
	}

	public void setMsRestoreStatus(String msRestoreStatus) {
		this.msRestoreStatus = msRestoreStatus;
	}

	public String getMsSiteWebUrl() {
		return msSiteWebUrl;
	}

	public void setMsSiteWebUrl(String msSiteWebUrl) {
		this.msSiteWebUrl = msSiteWebUrl;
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

	public String getUploadedFiles() {
		return uploadedFiles;
	}

	public void setUploadedFiles(String uploadedFiles) {
		this.uploadedFiles = uploadedFiles;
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

	public boolean isFullBackup() {
		return fullBackup;
	}

	public void setFullBackup(boolean fullBackup) {
		this.fullBackup = fullBackup;
	}

	public boolean isMsBatch() {
		return msBatch;
	}

	public void setMsBatch(boolean msBatch) {
		this.msBatch = msBatch;
	}
}
