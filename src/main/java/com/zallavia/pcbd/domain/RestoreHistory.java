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

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public long getBatchEndTimestamp() {
		return batchEndTimestamp;
	}

	public void setBatchEndTimestamp(long batchEndTimestamp) {
		this.batchEndTimestamp = batchEndTimestamp;
	}

	public long getBatchStartTimestamp() {
		return batchStartTimestamp;
	}

	public void setBatchStartTimestamp(long batchStartTimestamp) {
		this.batchStartTimestamp = batchStartTimestamp;
	}

	public String getDestFolder() {
		return destFolder;
	}

	public void setDestFolder(String destFolder) {
		this.destFolder = destFolder;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getRestoreByDeviceName() {
		return restoreByDeviceName;
	}

	public void setRestoreByDeviceName(String restoreByDeviceName) {
		this.restoreByDeviceName = restoreByDeviceName;
	}

	public String getRestoreByDeviceUUID() {
		return restoreByDeviceUUID;
	}

	public void setRestoreByDeviceUUID(String restoreByDeviceUUID) {
		this.restoreByDeviceUUID = restoreByDeviceUUID;
	}

	public String getRestoreByUserName() {
		return restoreByUserName;
	}

	public void setRestoreByUserName(String restoreByUserName) {
		this.restoreByUserName = restoreByUserName;
	}

	public String getRestoreFolder() {
		return restoreFolder;
	}

	public void setRestoreFolder(String restoreFolder) {
		this.restoreFolder = restoreFolder;
	}

	public String getRestoredSize() {
		return restoredSize;
	}

	public void setRestoredSize(String restoredSize) {
		this.restoredSize = restoredSize;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isRestoredInDiffPath() {
		return restoredInDiffPath;
	}

	public void setRestoredInDiffPath(boolean restoredInDiffPath) {
		this.restoredInDiffPath = restoredInDiffPath;
	}

	public ObjectId getBatchId() {
		return batchId;
	}

	public void setBatchId(ObjectId batchId) {
		this.batchId = batchId;
	}
}
