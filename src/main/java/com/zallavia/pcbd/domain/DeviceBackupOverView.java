/*
 * Carries one device's backup summary as read from its stored document: identity, owner and
 * location details, policy names per product, backup times and counts, and storage figures. Fields
 * with setters can be overwritten after loading, while the rest are only read, and nothing here
 * keeps any of them in step with one another. Times appear in two forms, as text (first and last
 * backup start and end) and as epoch-millisecond longs (last heard, last successful start and
 * end). Nothing here converts between the two forms.
 */
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored backup state of one device (collection {@code deviceBackupOverView}); times are epoch
 * milliseconds unless the getter returns text.
 */
@Document
public class DeviceBackupOverView {

	/**
	 * Maps to the MongoDB _id, so two instances carrying the same id stand for the same stored
	 * document.
	 */
	@Id
	private ObjectId id;
	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private String clientVersion;
	/**
	 * Boxed, so it is null when the key is missing; unboxing it into a long without a check throws
	 * NullPointerException.
	 */
	private Long cpActualFileSize;
	/**
	 * Primitive longs such as this one read as 0 when the key is missing, which cannot be told
	 * apart from a stored zero.
	 */
	private long cpCompressedStorage;
	private long currentlyRunningBkpNoOfFiles;
	private long currentlyRunningBkpTotalSizeOfFiles;
	private String department;
	private String deviceName;
	private String deviceType;
	private String deviceUUID;
	private String displayName;
	private String emailId;
	private String epaInstallationDate;
	private String exchangePolicyName;
	/**
	 * Kept as text rather than a number, so sorting or comparing these values compares characters,
	 * not times.
	 */
	private String firstBkpEndTime;
	private String firstBkpStartTime;
	private long firstFullBkpNoOfFiles;
	private long firstFullBkpTotalSizeOfFiles;
	private String gdrivePolicyName;
	private String gmailPolicyName;
	private String lastBkpEndTime;
	private String lastBkpStartTime;
	private String lastBkpStatus;
	/**
	 * Epoch milliseconds per the class comment; a document lacking the key reads as 0, that is the
	 * epoch itself.
	 */
	private long lastHeardTime;
	private long lastSuccessfulBackupEndTime;
	private long lastSuccessfulBackupStartTime;
	private String lastSuccessfulBkp;
	/**
	 * The field name is the stored key exactly as written; renaming it would stop existing
	 * documents from filling it.
	 */
	private long lastSucessfulBkpNoOfFiles;
	private long lastSucessfulBkpTotalSizeOfFiles;
	private String location;
	/**
	 * A count held as text, so arithmetic needs parsing first, and Long.parseLong throws on empty
	 * or non-numeric text.
	 */
	private String noOfFilesRemaining;
	private String oneDrivePolicyName;
	private String osType;
	private String osVersion;
	/**
	 * One of several separate policy name fields, next to exchangePolicyName, gdrivePolicyName,
	 * gmailPolicyName, oneDrivePolicyName and spPolicyName; each is set on its own and none falls
	 * back to another here.
	 */
	private String policyName;
	private String reason;
	private String spPolicyName;
	/**
	 * Three separate storage totals; this class neither sums nor checks them against each other,
	 * so a reader must pick the one it needs.
	 */
	private long storageUtilized;
	private long storageUtilizedInCloud;
	private long storageUtilizedInPg;
	/**
	 * Like noOfFilesRemaining this count is text, while totalSizeToUpload next to it is a long.
	 */
	private String totalNoOfFiles;
	private long totalSizeToUpload;
	private String userName;
	/**
	 * Booleans read as false when missing, so a missing flag and a stored false look the same.
	 */
	private boolean accountStatus;
	private boolean decoupled;
	/**
	 * Stored under this exact key; the getter and setter keep the same spelling, so bean-property
	 * tooling sees the property as deviceBolcked.
	 */
	private boolean deviceBolcked;
	private boolean deviceDeleted;
	private boolean userActive;
	private boolean userDeleted;
	private long noOfSuccessfulBackups;
	private long noOfSuccessfulRestores;
	private long policyUpdatedTime;

	/**
	 * Replaces the document identity; calling it on a loaded object makes that object stand for
	 * whichever document carries the new id.
	 */
	public void setId(ObjectId id) {
		this.id = id;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public Long getCpActualFileSize() {
		return cpActualFileSize;
	}

	public long getCpCompressedStorage() {
		return cpCompressedStorage;
	}

	public long getCurrentlyRunningBkpNoOfFiles() {
		return currentlyRunningBkpNoOfFiles;
	}

	public long getCurrentlyRunningBkpTotalSizeOfFiles() {
		return currentlyRunningBkpTotalSizeOfFiles;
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

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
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

	public long getFirstFullBkpTotalSizeOfFiles() {
		return firstFullBkpTotalSizeOfFiles;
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

	public long getLastHeardTime() {
		return lastHeardTime;
	}

	/**
	 * Accepts any long, including negative or future values; no range check is made.
	 */
	public void setLastHeardTime(long lastHeardTime) {
		this.lastHeardTime = lastHeardTime;
	}

	public long getLastSuccessfulBackupEndTime() {
		return lastSuccessfulBackupEndTime;
	}

	public void setLastSuccessfulBackupEndTime(long lastSuccessfulBackupEndTime) {
		this.lastSuccessfulBackupEndTime = lastSuccessfulBackupEndTime;
	}

	public long getLastSuccessfulBackupStartTime() {
		return lastSuccessfulBackupStartTime;
	}

	public void setLastSuccessfulBackupStartTime(long lastSuccessfulBackupStartTime) {
		this.lastSuccessfulBackupStartTime = lastSuccessfulBackupStartTime;
	}

	public String getLastSuccessfulBkp() {
		return lastSuccessfulBkp;
	}

	public void setLastSuccessfulBkp(String lastSuccessfulBkp) {
		this.lastSuccessfulBkp = lastSuccessfulBkp;
	}

	/**
	 * Returns the file count of the last successful backup as a long, unlike getTotalNoOfFiles,
	 * which returns text.
	 */
	public long getLastSucessfulBkpNoOfFiles() {
		return lastSucessfulBkpNoOfFiles;
	}

	public long getLastSucessfulBkpTotalSizeOfFiles() {
		return lastSucessfulBkpTotalSizeOfFiles;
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

	public String getOsVersion() {
		return osVersion;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	/**
	 * Free text held beside lastBkpStatus; setting one does not change the other.
	 */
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

	public long getStorageUtilized() {
		return storageUtilized;
	}

	public void setStorageUtilized(long storageUtilized) {
		this.storageUtilized = storageUtilized;
	}

	public long getStorageUtilizedInCloud() {
		return storageUtilizedInCloud;
	}

	public void setStorageUtilizedInCloud(long storageUtilizedInCloud) {
		this.storageUtilizedInCloud = storageUtilizedInCloud;
	}

	/**
	 * Only a getter exists for this figure, so it keeps whatever value was loaded.
	 */
	public long getStorageUtilizedInPg() {
		return storageUtilizedInPg;
	}

	public String getTotalNoOfFiles() {
		return totalNoOfFiles;
	}

	public void setTotalNoOfFiles(String totalNoOfFiles) {
		this.totalNoOfFiles = totalNoOfFiles;
	}

	public long getTotalSizeToUpload() {
		return totalSizeToUpload;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * accountStatus, userActive and userDeleted are independent flags; nothing here stops a record
	 * from being both active and deleted.
	 */
	public boolean isAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(boolean accountStatus) {
		this.accountStatus = accountStatus;
	}

	public boolean isDecoupled() {
		return decoupled;
	}

	public boolean isDeviceBolcked() {
		return deviceBolcked;
	}

	public void setDeviceBolcked(boolean deviceBolcked) {
		this.deviceBolcked = deviceBolcked;
	}

	/**
	 * deviceDeleted is kept apart from userDeleted, so a device can be marked deleted while its
	 * user is not, and the reverse.
	 */
	public boolean isDeviceDeleted() {
		return deviceDeleted;
	}

	public void setDeviceDeleted(boolean deviceDeleted) {
		this.deviceDeleted = deviceDeleted;
	}

	public boolean isUserActive() {
		return userActive;
	}

	public void setUserActive(boolean userActive) {
		this.userActive = userActive;
	}

	public boolean isUserDeleted() {
		return userDeleted;
	}

	public void setUserDeleted(boolean userDeleted) {
		this.userDeleted = userDeleted;
	}

	public void setNoOfSuccessfulBackups(long noOfSuccessfulBackups) {
		this.noOfSuccessfulBackups = noOfSuccessfulBackups;
	}

	public void setNoOfSuccessfulRestores(long noOfSuccessfulRestores) {
		this.noOfSuccessfulRestores = noOfSuccessfulRestores;
	}

	public void setPolicyUpdatedTime(long policyUpdatedTime) {
		this.policyUpdatedTime = policyUpdatedTime;
	}
}
