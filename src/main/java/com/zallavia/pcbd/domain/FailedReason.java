package com.zallavia.pcbd.domain;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored reason why a user's backup target could not be used (collection {@code failedReason}).
 */
@Document
public class FailedReason {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private String errorCode;
	/** Device.TYPE name (e.g. ONEDRIVE) of the product the failure belongs to. */
	private String deviceType;
	/** User the failure belongs to. */
	private String userName;

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
