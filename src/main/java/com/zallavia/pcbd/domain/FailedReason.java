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

	public String getErrorCode() {
		return errorCode;
	}
}
