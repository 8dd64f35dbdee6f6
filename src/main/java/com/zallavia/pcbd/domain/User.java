package com.zallavia.pcbd.domain;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored user (collection {@code user}); {@code userId} is the document id that Device.userId and
 * UserDeviceAccessControl.userFK refer to. Policy names are per product; {@code userType} is empty for
 * an ordinary desktop-backup user and SERVER for a server.
 */
@Document
public class User {

	/**
	 * User types as stored in {@code userType} (empty for an ordinary desktop-backup user).
	 */
	public enum TYPE {
		SERVER
	}

	@Id
	private ObjectId userId;
	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private List<String> backupPoliciesAdmin;
	private int backupTargetErrorCode;
	private String consentGiven;
	private long consentGivenTime;
	private String createdTimestamp;
	private String department;
	private String displayName;
	private String emailId;
	private String exchangePolicyName;
	private String gdrivePolicyName;
	private String gmailPolicyName;
	private String lastLoggedInTime;
	private String location;
	private String oneDrivePolicyName;
	private long policyModifiedTime;
	private String policyName;
	private String softBlockedTime;
	private String spPolicyName;
	/** Sync policy held by the user; set for sync users (UserDao.countOfPresentSyncUsers). */
	private String syncPolicyName;
	private String userName;
	private SyncOverView userSyncOverView;
	private String userType;
	private boolean accountStatus;
	private boolean active;
	private boolean admin;
	private boolean backupEnabled;
	private boolean backupTargetAssigned;
	private boolean delegatedAdmin;
	private boolean deleted;
	private boolean exchangeBkpEnabled;
	private boolean failedMailBox;
	private boolean gdriveBkpEnabled;
	private boolean gmailBkpEnabled;
	private boolean guest;
	private boolean onedriveBkpEnabled;
	private boolean readOnlyAdmin;
	private boolean site;
	private boolean softBlockEnabled;
	private boolean superAdmin;

	public ObjectId getUserId() {
		return userId;
	}

	public void setUserId(ObjectId userId) {
		this.userId = userId;
	}

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public List<String> getBackupPoliciesAdmin() {
		return backupPoliciesAdmin;
	}

	public void setBackupPoliciesAdmin(List<String> backupPoliciesAdmin) {
		this.backupPoliciesAdmin = backupPoliciesAdmin;
	}

	public int getBackupTargetErrorCode() {
		return backupTargetErrorCode;
	}

	public void setBackupTargetErrorCode(int backupTargetErrorCode) {
		this.backupTargetErrorCode = backupTargetErrorCode;
	}

	public String getConsentGiven() {
		return consentGiven;
	}

	public void setConsentGiven(String consentGiven) {
		this.consentGiven = consentGiven;
	}

	public long getConsentGivenTime() {
		return consentGivenTime;
	}

	public void setConsentGivenTime(long consentGivenTime) {
		this.consentGivenTime = consentGivenTime;
	}

	public String getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(String createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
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

	public String getExchangePolicyName() {
		return exchangePolicyName;
	}

	public void setExchangePolicyName(String exchangePolicyName) {
		this.exchangePolicyName = exchangePolicyName;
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

	public String getLastLoggedInTime() {
		return lastLoggedInTime;
	}

	public void setLastLoggedInTime(String lastLoggedInTime) {
		this.lastLoggedInTime = lastLoggedInTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getOneDrivePolicyName() {
		return oneDrivePolicyName;
	}

	public void setOneDrivePolicyName(String oneDrivePolicyName) {
		this.oneDrivePolicyName = oneDrivePolicyName;
	}

	public long getPolicyModifiedTime() {
		return policyModifiedTime;
	}

	public void setPolicyModifiedTime(long policyModifiedTime) {
		this.policyModifiedTime = policyModifiedTime;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getSoftBlockedTime() {
		return softBlockedTime;
	}

	public void setSoftBlockedTime(String softBlockedTime) {
		this.softBlockedTime = softBlockedTime;
	}

	public String getSpPolicyName() {
		return spPolicyName;
	}

	public void setSpPolicyName(String spPolicyName) {
		this.spPolicyName = spPolicyName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public SyncOverView getUserSyncOverView() {
		return userSyncOverView;
	}

	public void setUserSyncOverView(SyncOverView userSyncOverView) {
		this.userSyncOverView = userSyncOverView;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public boolean isAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(boolean accountStatus) {
		this.accountStatus = accountStatus;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isBackupEnabled() {
		return backupEnabled;
	}

	public void setBackupEnabled(boolean backupEnabled) {
		this.backupEnabled = backupEnabled;
	}

	public boolean isBackupTargetAssigned() {
		return backupTargetAssigned;
	}

	public void setBackupTargetAssigned(boolean backupTargetAssigned) {
		this.backupTargetAssigned = backupTargetAssigned;
	}

	public boolean isDelegatedAdmin() {
		return delegatedAdmin;
	}

	public void setDelegatedAdmin(boolean delegatedAdmin) {
		this.delegatedAdmin = delegatedAdmin;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isExchangeBkpEnabled() {
		return exchangeBkpEnabled;
	}

	public void setExchangeBkpEnabled(boolean exchangeBkpEnabled) {
		this.exchangeBkpEnabled = exchangeBkpEnabled;
	}

	public boolean isFailedMailBox() {
		return failedMailBox;
	}

	public void setFailedMailBox(boolean failedMailBox) {
		this.failedMailBox = failedMailBox;
	}

	public boolean isGdriveBkpEnabled() {
		return gdriveBkpEnabled;
	}

	public void setGdriveBkpEnabled(boolean gdriveBkpEnabled) {
		this.gdriveBkpEnabled = gdriveBkpEnabled;
	}

	public boolean isGmailBkpEnabled() {
		return gmailBkpEnabled;
	}

	public void setGmailBkpEnabled(boolean gmailBkpEnabled) {
		this.gmailBkpEnabled = gmailBkpEnabled;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean isOnedriveBkpEnabled() {
		return onedriveBkpEnabled;
	}

	public void setOnedriveBkpEnabled(boolean onedriveBkpEnabled) {
		this.onedriveBkpEnabled = onedriveBkpEnabled;
	}

	public boolean isReadOnlyAdmin() {
		return readOnlyAdmin;
	}

	public void setReadOnlyAdmin(boolean readOnlyAdmin) {
		this.readOnlyAdmin = readOnlyAdmin;
	}

	public boolean isSite() {
		return site;
	}

	public void setSite(boolean site) {
		this.site = site;
	}

	public boolean isSoftBlockEnabled() {
		return softBlockEnabled;
	}

	public void setSoftBlockEnabled(boolean softBlockEnabled) {
		this.softBlockEnabled = softBlockEnabled;
	}

	public boolean isSuperAdmin() {
		return superAdmin;
	}

	public void setSuperAdmin(boolean superAdmin) {
		this.superAdmin = superAdmin;
	}
}
