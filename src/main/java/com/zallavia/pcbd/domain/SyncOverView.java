package com.zallavia.pcbd.domain;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Sync figures of a cloud (collection {@code syncOverView}); also embedded in User as that user's
 * sync overview. Sizes are bytes.
 */
@Document
public class SyncOverView {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private long totalFilesDownloaded;
	private long totalFilesShared;
	private long totalSizeDownloaded;
	private long totalSizeUploaded;
	private long storageUtilized;

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public long getTotalFilesDownloaded() {
		return totalFilesDownloaded;
	}

	public void setTotalFilesDownloaded(long totalFilesDownloaded) {
		this.totalFilesDownloaded = totalFilesDownloaded;
	}

	public long getTotalFilesShared() {
		return totalFilesShared;
	}

	public void setTotalFilesShared(long totalFilesShared) {
		this.totalFilesShared = totalFilesShared;
	}

	public long getTotalSizeDownloaded() {
		return totalSizeDownloaded;
	}

	public void setTotalSizeDownloaded(long totalSizeDownloaded) {
		this.totalSizeDownloaded = totalSizeDownloaded;
	}

	public long getTotalSizeUploaded() {
		return totalSizeUploaded;
	}

	public void setTotalSizeUploaded(long totalSizeUploaded) {
		this.totalSizeUploaded = totalSizeUploaded;
	}

	public long getStorageUtilized() {
		return storageUtilized;
	}

	public void setStorageUtilized(long storageUtilized) {
		this.storageUtilized = storageUtilized;
	}
}
