package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored details of one restore (collection {@code restoreHistory}), linked to its RESTORE batch
 * through {@code batchId}.
 */
@Document
public class RestoreHistory {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private long batchEndTimestamp;
	private long batchStartTimestamp;
	private String destFolder;
	private String deviceName;
	private String restoreByDeviceName;
	private String restoreByDeviceUUID;
	private String restoreByUserName;
	private String restoreFolder;
	private String restoredSize;
	private String userName;
	private boolean restoredInDiffPath;
	/** Id of the RESTORE BackupBatch this history belongs to. */
	private ObjectId batchId;

	public long getBatchEndTimestamp() {
		return batchEndTimestamp;
	}

	public long getBatchStartTimestamp() {
		return batchStartTimestamp;
	}

	public String getDestFolder() {
		return destFolder;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getRestoreByDeviceName() {
		return restoreByDeviceName;
	}

	public String getRestoreByDeviceUUID() {
		return restoreByDeviceUUID;
	}

	public String getRestoreByUserName() {
		return restoreByUserName;
	}

	public String getRestoreFolder() {
		return restoreFolder;
	}

	public String getRestoredSize() {
		return restoredSize;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isRestoredInDiffPath() {
		return restoredInDiffPath;
	}
}
