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

	public int getCloudId() {
		return cloudId;
	}

	public Long getBatchEndTimestamp() {
		return batchEndTimestamp;
	}

	public Long getBatchStartTimestamp() {
		return batchStartTimestamp;
	}

	public String getConfiguredBackupFolder() {
		return configuredBackupFolder;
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

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public String getDiskSpaceDetails() {
		return diskSpaceDetails;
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

	public String getMsRestoreStatus() {
		return msRestoreStatus;
	}

	public String getMsSiteWebUrl() {
		return msSiteWebUrl;
	}

	public String getStatus() {
		return status;
	}

	public String getTotalNoOfFiles() {
		return totalNoOfFiles;
	}

	public long getTotalSizeToUpload() {
		return totalSizeToUpload;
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

	public String getUserName() {
		return userName;
	}

	public boolean isFullBackup() {
		return fullBackup;
	}

	public boolean isMsBatch() {
		return msBatch;
	}
}
