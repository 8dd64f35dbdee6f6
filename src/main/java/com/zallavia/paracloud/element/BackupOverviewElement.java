/*
 * Holds one overview row as bean properties, many of them in pairs: a display string such as
 * storageUtilized next to a numeric twin such as storageUtilizedInKB, or a time as text next to
 * its milliseconds. Each setter only stores its argument, so the object never derives one half of
 * a pair from the other and the filler must set both. Booleans default to false, int and long
 * fields to 0, text to null, and lastAccessedTime starts at 0 instead of null.
 */
package com.zallavia.paracloud.element;

/**
 * One device (or user without device) row of the backup overview, scorecard and product overview reports.
 * Filled partly from a DeviceBackupOverView with BeanUtils.copyProperties: properties with the same
 * name and type are copied, the rest is set by the report code.
 */
public class BackupOverviewElement {

	/**
	 * Primitive int, 0 until set, so a row never given an error code reads the same as one given
	 * 0.
	 */
	private int backupTargetErrorCode;
	/**
	 * Client version and the OS fields are free text, stored and returned without checks.
	 */
	private String clientVersion;
	/**
	 * Consent is held as text rather than a boolean, and consentGivenTime is also text; neither is
	 * parsed here.
	 */
	private String consentGiven;
	private String consentGivenTime;
	/**
	 * currentBkpStartTime and currentBkpStatus describe the running backup separately from the
	 * backupRunning flag further down. Setting the status text does not change that flag.
	 */
	private String currentBkpStartTime;
	private String currentBkpStatus;
	/**
	 * Primitive long, 0 when never set. The running backup's size appears twice, as text and as
	 * the KB long below. Separate setters fill them, so changing one leaves the other as it was.
	 */
	private long currentlyRunningBkpNoOfFiles;
	private String currentlyRunningBkpTotalSizeOfFiles;
	private long currentlyRunningBkpTotalSizeOfFilesInKB;
	private String department;
	private String deviceName;
	private String deviceType;
	private String displayName;
	private String emailId;
	private String epaInstallationDate;
	private String exchangePolicyName;
	/**
	 * First-backup start and end times are text. The firstBackupCompleted flag has its own setter,
	 * so the times may be present while the flag is still false.
	 */
	private String firstBkpEndTime;
	private String firstBkpStartTime;
	/**
	 * firstFullBkpNoOfFiles, like the other file counts held in a long, reads 0 when unset.
	 * totalNoOfFiles and noOfFilesRemaining are text and read null.
	 */
	private long firstFullBkpNoOfFiles;
	private String firstFullBkpTotalSizeOfFiles;
	private String gdrivePolicyName;
	private String gmailPolicyName;
	/**
	 * The only boxed field here, initialised to 0L so it reads 0 on a new object.
	 * setLastAccessedTime(null) can still make it null, and unboxing it then throws
	 * NullPointerException.
	 */
	private Long lastAccessedTime = 0L;
	/**
	 * The last-backup start time, end time and status are text, distinct from the
	 * last-successful-backup fields below, and a filler sets each group separately.
	 */
	private String lastBkpEndTime;
	private String lastBkpStartTime;
	private String lastBkpStatus;
	private String lastHeardTime;
	private String lastSuccessfulBackupEndTime;
	private String lastSuccessfulBackupStartTime;
	/**
	 * lastSuccessfulBkp is separate text beside lastSuccessfulBackupStartTime,
	 * lastSuccessfulBackupEndTime and their millisecond longs; setting any one of them leaves the
	 * others unchanged.
	 */
	private String lastSuccessfulBkp;
	/**
	 * Property names follow the spelling of their getters and setters, here
	 * lastSucessfulBkpNoOfFiles, so code that reads or copies properties by name must use that
	 * same spelling.
	 */
	private long lastSucessfulBkpNoOfFiles;
	private String lastSucessfulBkpTotalSizeOfFiles;
	private String location;
	private String noOfFilesRemaining;
	private String oneDrivePolicyName;
	private String osType;
	private String osVersion;
	private String overviewJobTime;
	/**
	 * policyName and the per-service names exchangePolicyName, oneDrivePolicyName,
	 * gmailPolicyName, gdrivePolicyName and spPolicyName are independent text fields. Setting one
	 * does not set the others, and any of them may stay null.
	 */
	private String policyName;
	private String reason;
	private String spPolicyName;
	private String storageUtilized;
	private String totalNoOfFiles;
	/**
	 * Text here, with totalSizeToUploadInKB as its numeric form. A copy by property name from a
	 * source whose totalSizeToUpload is a number would skip this String field, because the types
	 * differ.
	 */
	private String totalSizeToUpload;
	private long totalSizeToUploadInKB;
	/**
	 * userId is text, null until set; this class holds no rule that it or emailId is present.
	 */
	private String userId;
	/**
	 * A primitive boolean read through isAccountStatus, so it is false until set and can hold only
	 * two states.
	 */
	private boolean accountStatus;
	/**
	 * Each of these flags is a primitive boolean with an is-getter and is false on a new object. A
	 * row that was never evaluated therefore reads as not assigned, not decoupled, inactive, and
	 * with no backup completed or running.
	 */
	private boolean backupTargetAssigned;
	private boolean decoupled;
	private boolean deviceActive;
	private boolean firstBackupCompleted;
	private boolean lastBackupCompleted;
	private boolean userActive;
	private boolean backupRunning;
	/**
	 * currentBkpCompletionPct and totalCurrentlyRunningBkpSizeInPer are both percentages kept as
	 * text and set separately; nothing here computes them from the KB sizes.
	 */
	private String currentBkpCompletionPct;
	/**
	 * firstFullBkpTotalSizeOfFilesInKB and lastSucessfulBkpTotalSizeOfFilesInKB are the numeric
	 * forms of the text sizes declared above, each 0 until set.
	 */
	private long firstFullBkpTotalSizeOfFilesInKB;
	/**
	 * Millisecond values held as primitive longs default to 0. A row without a last-heard time
	 * holds 0 here, which reads as the start of the epoch if passed to a date formatter.
	 */
	private long lastHeardTimeInMillis;
	private long lastSuccessfulBackupEndTimeInMillis;
	private long lastSuccessfulBackupStartTimeInMillis;
	private long lastSucessfulBkpTotalSizeOfFilesInKB;
	/**
	 * Pairs with the text storageUtilized. Only this long form can be compared or summed across
	 * rows without parsing.
	 */
	private long storageUtilizedInKB;
	private String totalCurrentlyRunningBkpSizeInPer;

	public int getBackupTargetErrorCode() {
		return backupTargetErrorCode;
	}

	public void setBackupTargetErrorCode(int backupTargetErrorCode) {
		this.backupTargetErrorCode = backupTargetErrorCode;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getConsentGiven() {
		return consentGiven;
	}

	public void setConsentGiven(String consentGiven) {
		this.consentGiven = consentGiven;
	}

	public String getConsentGivenTime() {
		return consentGivenTime;
	}

	public void setConsentGivenTime(String consentGivenTime) {
		this.consentGivenTime = consentGivenTime;
	}

	public String getCurrentBkpStartTime() {
		return currentBkpStartTime;
	}

	public void setCurrentBkpStartTime(String currentBkpStartTime) {
		this.currentBkpStartTime = currentBkpStartTime;
	}

	public String getCurrentBkpStatus() {
		return currentBkpStatus;
	}

	public void setCurrentBkpStatus(String currentBkpStatus) {
		this.currentBkpStatus = currentBkpStatus;
	}

	public long getCurrentlyRunningBkpNoOfFiles() {
		return currentlyRunningBkpNoOfFiles;
	}

	public void setCurrentlyRunningBkpNoOfFiles(long currentlyRunningBkpNoOfFiles) {
		this.currentlyRunningBkpNoOfFiles = currentlyRunningBkpNoOfFiles;
	}

	public String getCurrentlyRunningBkpTotalSizeOfFiles() {
		return currentlyRunningBkpTotalSizeOfFiles;
	}

	public void setCurrentlyRunningBkpTotalSizeOfFiles(String currentlyRunningBkpTotalSizeOfFiles) {
		this.currentlyRunningBkpTotalSizeOfFiles = currentlyRunningBkpTotalSizeOfFiles;
	}

	public long getCurrentlyRunningBkpTotalSizeOfFilesInKB() {
		return currentlyRunningBkpTotalSizeOfFilesInKB;
	}

	public void setCurrentlyRunningBkpTotalSizeOfFilesInKB(long currentlyRunningBkpTotalSizeOfFilesInKB) {
		this.currentlyRunningBkpTotalSizeOfFilesInKB = currentlyRunningBkpTotalSizeOfFilesInKB;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getEpaInstallationDate() {
		return epaInstallationDate;
	}

	public void setEpaInstallationDate(String epaInstallationDate) {
		this.epaInstallationDate = epaInstallationDate;
	}

	public String getExchangePolicyName() {
		return exchangePolicyName;
	}

	public void setExchangePolicyName(String exchangePolicyName) {
		this.exchangePolicyName = exchangePolicyName;
	}

	public String getFirstBkpEndTime() {
		return firstBkpEndTime;
	}

	public void setFirstBkpEndTime(String firstBkpEndTime) {
		this.firstBkpEndTime = firstBkpEndTime;
	}

	public String getFirstBkpStartTime() {
		return firstBkpStartTime;
	}

	public void setFirstBkpStartTime(String firstBkpStartTime) {
		this.firstBkpStartTime = firstBkpStartTime;
	}

	public long getFirstFullBkpNoOfFiles() {
		return firstFullBkpNoOfFiles;
	}

	public void setFirstFullBkpNoOfFiles(long firstFullBkpNoOfFiles) {
		this.firstFullBkpNoOfFiles = firstFullBkpNoOfFiles;
	}

	public String getFirstFullBkpTotalSizeOfFiles() {
		return firstFullBkpTotalSizeOfFiles;
	}

	public void setFirstFullBkpTotalSizeOfFiles(String firstFullBkpTotalSizeOfFiles) {
		this.firstFullBkpTotalSizeOfFiles = firstFullBkpTotalSizeOfFiles;
	}

	public String getGdrivePolicyName() {
		return gdrivePolicyName;
	}

	public void setGdrivePolicyName(String gdrivePolicyName) {
		this.gdrivePolicyName = gdrivePolicyName;
	}

	public String getGmailPolicyName() {
		return gmailPolicyName;
	}

	public void setGmailPolicyName(String gmailPolicyName) {
		this.gmailPolicyName = gmailPolicyName;
	}

	public Long getLastAccessedTime() {
		return lastAccessedTime;
	}

	public void setLastAccessedTime(Long lastAccessedTime) {
		this.lastAccessedTime = lastAccessedTime;
	}

	public String getLastBkpEndTime() {
		return lastBkpEndTime;
	}

	public void setLastBkpEndTime(String lastBkpEndTime) {
		this.lastBkpEndTime = lastBkpEndTime;
	}

	public String getLastBkpStartTime() {
		return lastBkpStartTime;
	}

	public void setLastBkpStartTime(String lastBkpStartTime) {
		this.lastBkpStartTime = lastBkpStartTime;
	}

	public String getLastBkpStatus() {
		return lastBkpStatus;
	}

	public void setLastBkpStatus(String lastBkpStatus) {
		this.lastBkpStatus = lastBkpStatus;
	}

	public String getLastHeardTime() {
		return lastHeardTime;
	}

	public void setLastHeardTime(String lastHeardTime) {
		this.lastHeardTime = lastHeardTime;
	}

	public String getLastSuccessfulBackupEndTime() {
		return lastSuccessfulBackupEndTime;
	}

	public void setLastSuccessfulBackupEndTime(String lastSuccessfulBackupEndTime) {
		this.lastSuccessfulBackupEndTime = lastSuccessfulBackupEndTime;
	}

	public String getLastSuccessfulBackupStartTime() {
		return lastSuccessfulBackupStartTime;
	}

	public void setLastSuccessfulBackupStartTime(String lastSuccessfulBackupStartTime) {
		this.lastSuccessfulBackupStartTime = lastSuccessfulBackupStartTime;
	}

	public String getLastSuccessfulBkp() {
		return lastSuccessfulBkp;
	}

	public void setLastSuccessfulBkp(String lastSuccessfulBkp) {
		this.lastSuccessfulBkp = lastSuccessfulBkp;
	}

	public long getLastSucessfulBkpNoOfFiles() {
		return lastSucessfulBkpNoOfFiles;
	}

	public void setLastSucessfulBkpNoOfFiles(long lastSucessfulBkpNoOfFiles) {
		this.lastSucessfulBkpNoOfFiles = lastSucessfulBkpNoOfFiles;
	}

	public String getLastSucessfulBkpTotalSizeOfFiles() {
		return lastSucessfulBkpTotalSizeOfFiles;
	}

	public void setLastSucessfulBkpTotalSizeOfFiles(String lastSucessfulBkpTotalSizeOfFiles) {
		this.lastSucessfulBkpTotalSizeOfFiles = lastSucessfulBkpTotalSizeOfFiles;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNoOfFilesRemaining() {
		return noOfFilesRemaining;
	}

	public void setNoOfFilesRemaining(String noOfFilesRemaining) {
		this.noOfFilesRemaining = noOfFilesRemaining;
	}

	public String getOneDrivePolicyName() {
		return oneDrivePolicyName;
	}

	public void setOneDrivePolicyName(String oneDrivePolicyName) {
		this.oneDrivePolicyName = oneDrivePolicyName;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getOverviewJobTime() {
		return overviewJobTime;
	}

	public void setOverviewJobTime(String overviewJobTime) {
		this.overviewJobTime = overviewJobTime;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getSpPolicyName() {
		return spPolicyName;
	}

	public void setSpPolicyName(String spPolicyName) {
		this.spPolicyName = spPolicyName;
	}

	public String getStorageUtilized() {
		return storageUtilized;
	}

	public void setStorageUtilized(String storageUtilized) {
		this.storageUtilized = storageUtilized;
	}

	public String getTotalNoOfFiles() {
		return totalNoOfFiles;
	}

	public void setTotalNoOfFiles(String totalNoOfFiles) {
		this.totalNoOfFiles = totalNoOfFiles;
	}

	public String getTotalSizeToUpload() {
		return totalSizeToUpload;
	}

	public void setTotalSizeToUpload(String totalSizeToUpload) {
		this.totalSizeToUpload = totalSizeToUpload;
	}

	public long getTotalSizeToUploadInKB() {
		return totalSizeToUploadInKB;
	}

	public void setTotalSizeToUploadInKB(long totalSizeToUploadInKB) {
		this.totalSizeToUploadInKB = totalSizeToUploadInKB;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(boolean accountStatus) {
		this.accountStatus = accountStatus;
	}

	public boolean isBackupTargetAssigned() {
		return backupTargetAssigned;
	}

	public void setBackupTargetAssigned(boolean backupTargetAssigned) {
		this.backupTargetAssigned = backupTargetAssigned;
	}

	public boolean isDecoupled() {
		return decoupled;
	}

	public void setDecoupled(boolean decoupled) {
		this.decoupled = decoupled;
	}

	public boolean isDeviceActive() {
		return deviceActive;
	}

	public void setDeviceActive(boolean deviceActive) {
		this.deviceActive = deviceActive;
	}

	public boolean isFirstBackupCompleted() {
		return firstBackupCompleted;
	}

	public void setFirstBackupCompleted(boolean firstBackupCompleted) {
		this.firstBackupCompleted = firstBackupCompleted;
	}

	public boolean isLastBackupCompleted() {
		return lastBackupCompleted;
	}

	public void setLastBackupCompleted(boolean lastBackupCompleted) {
		this.lastBackupCompleted = lastBackupCompleted;
	}

	public boolean isUserActive() {
		return userActive;
	}

	public void setUserActive(boolean userActive) {
		this.userActive = userActive;
	}

	public boolean isBackupRunning() {
		return backupRunning;
	}

	public void setBackupRunning(boolean backupRunning) {
		this.backupRunning = backupRunning;
	}

	public String getCurrentBkpCompletionPct() {
		return currentBkpCompletionPct;
	}

	public void setCurrentBkpCompletionPct(String currentBkpCompletionPct) {
		this.currentBkpCompletionPct = currentBkpCompletionPct;
	}

	public long getFirstFullBkpTotalSizeOfFilesInKB() {
		return firstFullBkpTotalSizeOfFilesInKB;
	}

	public void setFirstFullBkpTotalSizeOfFilesInKB(long firstFullBkpTotalSizeOfFilesInKB) {
		this.firstFullBkpTotalSizeOfFilesInKB = firstFullBkpTotalSizeOfFilesInKB;
	}

	public long getLastHeardTimeInMillis() {
		return lastHeardTimeInMillis;
	}

	public void setLastHeardTimeInMillis(long lastHeardTimeInMillis) {
		this.lastHeardTimeInMillis = lastHeardTimeInMillis;
	}

	public long getLastSuccessfulBackupEndTimeInMillis() {
		return lastSuccessfulBackupEndTimeInMillis;
	}

	public void setLastSuccessfulBackupEndTimeInMillis(long lastSuccessfulBackupEndTimeInMillis) {
		this.lastSuccessfulBackupEndTimeInMillis = lastSuccessfulBackupEndTimeInMillis;
	}

	public long getLastSuccessfulBackupStartTimeInMillis() {
		return lastSuccessfulBackupStartTimeInMillis;
	}

	public void setLastSuccessfulBackupStartTimeInMillis(long lastSuccessfulBackupStartTimeInMillis) {
		this.lastSuccessfulBackupStartTimeInMillis = lastSuccessfulBackupStartTimeInMillis;
	}

	public long getLastSucessfulBkpTotalSizeOfFilesInKB() {
		return lastSucessfulBkpTotalSizeOfFilesInKB;
	}

	public void setLastSucessfulBkpTotalSizeOfFilesInKB(long lastSucessfulBkpTotalSizeOfFilesInKB) {
		this.lastSucessfulBkpTotalSizeOfFilesInKB = lastSucessfulBkpTotalSizeOfFilesInKB;
	}

	public long getStorageUtilizedInKB() {
		return storageUtilizedInKB;
	}

	public void setStorageUtilizedInKB(long storageUtilizedInKB) {
		this.storageUtilizedInKB = storageUtilizedInKB;
	}

	public String getTotalCurrentlyRunningBkpSizeInPer() {
		return totalCurrentlyRunningBkpSizeInPer;
	}

	/**
	 * Stores the text unchanged; no range check holds it between 0 and 100.
	 */
	public void setTotalCurrentlyRunningBkpSizeInPer(String totalCurrentlyRunningBkpSizeInPer) {
		this.totalCurrentlyRunningBkpSizeInPer = totalCurrentlyRunningBkpSizeInPer;
	}
}
