/*
 * Mutable bean for one restore history row: who restored what, from which device, to which folder,
 * when and how much, with one getter and setter per field and no logic. Times are kept twice, as
 * display text and as epoch milliseconds, and size twice, as text and as a kilobyte count. Nothing
 * here keeps each pair consistent, so whoever fills the bean must set both halves.
 */
package com.zallavia.paracloud.element;

/**
 * One restore batch as shown in the restore history reports.
 */
public class RestoreHistoryElement {

	private String destFolder;
	private String deviceName;
	private String restoreByDeviceName;
	private String restoreByUserName;
	private String restoreEndTime;
	/**
	 * A primitive long, so it reads 0 when never set; DateUtil.getDateInddMMMyyyy turns 0, like
	 * null, into an empty string rather than a 1970 date.
	 */
	private long restoreEndTimeInMillis;
	private String restoreFolder;
	private String restoreTime;
	/**
	 * Boxed, so unlike restoreEndTimeInMillis it can be null; unboxing it into a long while null
	 * throws NullPointerException.
	 */
	private Long restoreTimeInMillis;
	private String restoredFiles;
	/**
	 * Numeric size in kilobytes, 0 until set; restoredSize holds the text form, and neither is
	 * derived from the other here.
	 */
	private long restoredSizeInKB;
	private String status;
	private String userName;
	private boolean msBatch;
	/**
	 * Set on its own, independent of msBatch; no code here ties the two together.
	 */
	private String msSiteWebUrl;
	/**
	 * A plain flag set by whoever fills the row; nothing here compares destFolder with
	 * restoreFolder to work it out.
	 */
	private boolean restoredInDiffPath;
	private String restoredSize;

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

	public String getRestoreByUserName() {
		return restoreByUserName;
	}

	public void setRestoreByUserName(String restoreByUserName) {
		this.restoreByUserName = restoreByUserName;
	}

	public String getRestoreEndTime() {
		return restoreEndTime;
	}

	public void setRestoreEndTime(String restoreEndTime) {
		this.restoreEndTime = restoreEndTime;
	}

	public long getRestoreEndTimeInMillis() {
		return restoreEndTimeInMillis;
	}

	public void setRestoreEndTimeInMillis(long restoreEndTimeInMillis) {
		this.restoreEndTimeInMillis = restoreEndTimeInMillis;
	}

	public String getRestoreFolder() {
		return restoreFolder;
	}

	public void setRestoreFolder(String restoreFolder) {
		this.restoreFolder = restoreFolder;
	}

	public String getRestoreTime() {
		return restoreTime;
	}

	public void setRestoreTime(String restoreTime) {
		this.restoreTime = restoreTime;
	}

	public Long getRestoreTimeInMillis() {
		return restoreTimeInMillis;
	}

	public void setRestoreTimeInMillis(Long restoreTimeInMillis) {
		this.restoreTimeInMillis = restoreTimeInMillis;
	}

	public String getRestoredFiles() {
		return restoredFiles;
	}

	public void setRestoredFiles(String restoredFiles) {
		this.restoredFiles = restoredFiles;
	}

	public long getRestoredSizeInKB() {
		return restoredSizeInKB;
	}

	public void setRestoredSizeInKB(long restoredSizeInKB) {
		this.restoredSizeInKB = restoredSizeInKB;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isMsBatch() {
		return msBatch;
	}

	public void setMsBatch(boolean msBatch) {
		this.msBatch = msBatch;
	}

	public String getMsSiteWebUrl() {
		return msSiteWebUrl;
	}

	public void setMsSiteWebUrl(String msSiteWebUrl) {
		this.msSiteWebUrl = msSiteWebUrl;
	}

	public boolean isRestoredInDiffPath() {
		return restoredInDiffPath;
	}

	public void setRestoredInDiffPath(boolean restoredInDiffPath) {
		this.restoredInDiffPath = restoredInDiffPath;
	}

	public String getRestoredSize() {
		return restoredSize;
	}

	public void setRestoredSize(String restoredSize) {
		this.restoredSize = restoredSize;
	}
}
