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

	public long getTotalFilesDownloaded() {
		return totalFilesDownloaded;
	}

	public long getTotalFilesShared() {
		return totalFilesShared;
	}

	public long getTotalSizeDownloaded() {
		return totalSizeDownloaded;
	}

	public long getTotalSizeUploaded() {
		return totalSizeUploaded;
	}

	public long getStorageUtilized() {
		return storageUtilized;
	}
}
