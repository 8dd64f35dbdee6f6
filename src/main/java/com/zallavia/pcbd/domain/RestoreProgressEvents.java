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

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public long getRestoredFiles() {
		return restoredFiles;
	}

	public void setRestoredFiles(long restoredFiles) {
		this.restoredFiles = restoredFiles;
	}

	public int getTotalNoOfFilesForRestore() {
		return totalNoOfFilesForRestore;
	}

	public void setTotalNoOfFilesForRestore(int totalNoOfFilesForRestore) {
		this.totalNoOfFilesForRestore = totalNoOfFilesForRestore;
	}

	public long getTotalNoOfRestoreFilesForFolder() {
		return totalNoOfRestoreFilesForFolder;
	}

	public void setTotalNoOfRestoreFilesForFolder(long totalNoOfRestoreFilesForFolder) {
		this.totalNoOfRestoreFilesForFolder = totalNoOfRestoreFilesForFolder;
	}

	public int getTotalRestorableSize() {
		return totalRestorableSize;
	}

	public void setTotalRestorableSize(int totalRestorableSize) {
		this.totalRestorableSize = totalRestorableSize;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
