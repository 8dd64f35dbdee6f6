package com.zallavia.pcbd.domain;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored progress of a running restore (collection {@code restoreProgressEvents}).
 */
@Document
public class RestoreProgressEvents {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private String folderName;
	private long restoredFiles;
	private int totalNoOfFilesForRestore;
	private long totalNoOfRestoreFilesForFolder;
	private int totalRestorableSize;
	private long totalsize;
	/** Device the restore runs on. */
	private String deviceUUID;
	/** Hex id of the RESTORE BackupBatch. */
	private String batchId;
	/** User who started the restore. */
	private String userName;

	public int getCloudId() {
		return cloudId;
	}

	public String getFolderName() {
		return folderName;
	}

	public long getRestoredFiles() {
		return restoredFiles;
	}

	public int getTotalNoOfFilesForRestore() {
		return totalNoOfFilesForRestore;
	}

	public long getTotalNoOfRestoreFilesForFolder() {
		return totalNoOfRestoreFilesForFolder;
	}

	public int getTotalRestorableSize() {
		return totalRestorableSize;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public String getBatchId() {
		return batchId;
	}

	public String getUserName() {
		return userName;
	}
}
