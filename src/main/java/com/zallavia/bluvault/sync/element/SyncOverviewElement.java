/*
 * Plain holder of dashboard figures, all kept as strings already formatted for display, so callers
 * set and read the shown text directly. Nothing here converts, checks or defaults a value, so any
 * field never set stays null.
 */
package com.zallavia.bluvault.sync.element;

/**
 * Sync dashboard figures of a cloud or of one day (counts and sizes already formatted as text).
 */
public class SyncOverviewElement {

	private String overViewDate;
	/**
	 * The counts are held as text, so a caller that compares or adds them must parse them first;
	 * this class never does.
	 */
	private String totalFilesDownloaded;
	private String totalFilesShared;
	/**
	 * The sizes are display text as well, and any unit in them is whatever the caller wrote, so
	 * totals across days need parsing.
	 */
	private String totalSizeDownloaded;
	private String totalSizeUploaded;
	private String totalUsers;

	public String getOverViewDate() {
		return overViewDate;
	}

	public void setOverViewDate(String overViewDate) {
		this.overViewDate = overViewDate;
	}

	public String getTotalFilesDownloaded() {
		return totalFilesDownloaded;
	}

	public void setTotalFilesDownloaded(String totalFilesDownloaded) {
		this.totalFilesDownloaded = totalFilesDownloaded;
	}

	public String getTotalFilesShared() {
		return totalFilesShared;
	}

	public void setTotalFilesShared(String totalFilesShared) {
		this.totalFilesShared = totalFilesShared;
	}

	public String getTotalSizeDownloaded() {
		return totalSizeDownloaded;
	}

	public void setTotalSizeDownloaded(String totalSizeDownloaded) {
		this.totalSizeDownloaded = totalSizeDownloaded;
	}

	public String getTotalSizeUploaded() {
		return totalSizeUploaded;
	}

	public void setTotalSizeUploaded(String totalSizeUploaded) {
		this.totalSizeUploaded = totalSizeUploaded;
	}

	public String getTotalUsers() {
		return totalUsers;
	}

	public void setTotalUsers(String totalUsers) {
		this.totalUsers = totalUsers;
	}
}
