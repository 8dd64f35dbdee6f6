package com.zallavia.pcbd.domain;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored size of the latest version of a device's backed-up data (collection {@code latestDeviceBackupInfo}).
 */
@Document
public class LatestDeviceBackupInfo {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private long latestVersionsSize;
	/** Device the version information belongs to. */
	private String deviceUUID;

	public long getLatestVersionsSize() {
		return latestVersionsSize;
	}
}
