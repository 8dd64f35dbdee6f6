package com.zallavia.pcbd.domain;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored capacity-plan backup batch (collection {@code CPBackupBatch}).
 */
@Document
public class CPBackupBatch {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private Long batchEndTimestamp;
	private Long batchStartTimestamp;
	private String deviceName;
	private String deviceUUID;
	private String errorCode;
	private String status;
	private String totalNoOfFiles;
	private String uploadedFiles;
	private String uploadedSize;
	private String userName;
	/** Product type of the capacity batch (a ZALLAVIA_PRODUCT_TYPE value). */
	private String productType;

	public Long getBatchEndTimestamp() {
		return batchEndTimestamp;
	}

	public Long getBatchStartTimestamp() {
		return batchStartTimestamp;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getStatus() {
		return status;
	}

	public String getTotalNoOfFiles() {
		return totalNoOfFiles;
	}

	public String getUploadedFiles() {
		return uploadedFiles;
	}

	public String getUploadedSize() {
		return uploadedSize;
	}

	public String getUserName() {
		return userName;
	}
}
