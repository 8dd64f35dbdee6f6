package com.zallavia.pcbd.domain;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored sync figures of one day (collection {@code dailySyncOverView}); {@code overViewDate} is
 * epoch milliseconds of that day.
 */
@Document
public class DailySyncOverView {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private long overViewDate;
	private long totalFilesDownloaded;
	private long totalFilesShared;
	private long totalSizeDownloaded;
	private long totalSizeUploaded;

	public long getOverViewDate() {
		return overViewDate;
	}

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
}
