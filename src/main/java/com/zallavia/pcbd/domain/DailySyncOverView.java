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

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public long getOverViewDate() {
		return overViewDate;
	}

	public void setOverViewDate(long overViewDate) {
		this.overViewDate = overViewDate;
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
}
