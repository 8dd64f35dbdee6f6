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

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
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

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}
}
