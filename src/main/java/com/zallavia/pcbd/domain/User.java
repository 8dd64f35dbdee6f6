/*
 * Maps one stored user document onto a Java object. Spring Data fills the fields straight from the
 * document, and after loading only the soft-block time and flag can be changed, through the two
 * setters. Any field the document lacks keeps its Java default: null for objects, 0 for numbers
 * and false for flags. So a user stored with only cloudId and userName reads back as inactive and
 * not an admin, with no policy names and no sync overview.
 */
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
		/**
		 * userType is kept as a String, so compare it with TYPE.SERVER.name(); TYPE.valueOf throws
		 * on an empty or null userType instead of returning a constant.
		 */
		SERVER
	}

	@Id
	private ObjectId userId;
	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	/**
	 * The getter returns this same list, not a copy, so a change a caller makes to it shows up in
	 * this User.
	 */
	private List<String> backupPoliciesAdmin;
	private int backupTargetErrorCode;
	private String consentGiven;
	private long consentGivenTime;
	/**
	 * createdTimestamp, lastLoggedInTime and softBlockedTime are Strings, while consentGivenTime
	 * and policyModifiedTime are longs; each keeps the form it has in the stored document, so
	 * convert each field on its own terms.
	 */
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
	/**
	 * An embedded sub-document read into a SyncOverView; it is null when the stored user has none,
	 * so check it before reading its totals.
	 */
	private SyncOverView userSyncOverView;
	private String userType;
	private boolean accountStatus;
	private boolean active;
	/**
	 * admin, delegatedAdmin, readOnlyAdmin and superAdmin are independent flags, and nothing in
	 * this class ties them together, so a role check must test each flag it depends on.
	 */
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

	public List<String> getBackupPoliciesAdmin() {
		return backupPoliciesAdmin;
	}

	public int getBackupTargetErrorCode() {
		return backupTargetErrorCode;
	}

	public String getConsentGiven() {
		return consentGiven;
	}

	public long getConsentGivenTime() {
		return consentGivenTime;
	}

	public String getCreatedTimestamp() {
		return createdTimestamp;
	}

	public String getDepartment() {
		return department;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmailId() {
		return emailId;
	}

	public String getExchangePolicyName() {
		return exchangePolicyName;
	}

	public String getGdrivePolicyName() {
		return gdrivePolicyName;
	}

	public String getGmailPolicyName() {
		return gmailPolicyName;
	}

	public String getLastLoggedInTime() {
		return lastLoggedInTime;
	}

	public String getLocation() {
		return location;
	}

	public String getOneDrivePolicyName() {
		return oneDrivePolicyName;
	}

	public long getPolicyModifiedTime() {
		return policyModifiedTime;
	}

	public String getPolicyName() {
		return policyName;
	}

	public String getSoftBlockedTime() {
		return softBlockedTime;
	}

	/**
	 * This setter and setSoftBlockEnabled are the only mutators; they change only this object, and
	 * storing the change is left to the caller.
	 */
	public void setSoftBlockedTime(String softBlockedTime) {
		this.softBlockedTime = softBlockedTime;
	}

	public String getSpPolicyName() {
		return spPolicyName;
	}

	public String getUserName() {
		return userName;
	}

	public SyncOverView getUserSyncOverView() {
		return userSyncOverView;
	}

	public String getUserType() {
		return userType;
	}

	public boolean isAccountStatus() {
		return accountStatus;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isAdmin() {
		return admin;
	}

	public boolean isBackupEnabled() {
		return backupEnabled;
	}

	public boolean isBackupTargetAssigned() {
		return backupTargetAssigned;
	}

	public boolean isDelegatedAdmin() {
		return delegatedAdmin;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isExchangeBkpEnabled() {
		return exchangeBkpEnabled;
	}

	public boolean isFailedMailBox() {
		return failedMailBox;
	}

	public boolean isGdriveBkpEnabled() {
		return gdriveBkpEnabled;
	}

	public boolean isGmailBkpEnabled() {
		return gmailBkpEnabled;
	}

	public boolean isGuest() {
		return guest;
	}

	public boolean isOnedriveBkpEnabled() {
		return onedriveBkpEnabled;
	}

	public boolean isReadOnlyAdmin() {
		return readOnlyAdmin;
	}

	public boolean isSite() {
		return site;
	}

	public boolean isSoftBlockEnabled() {
		return softBlockEnabled;
	}

	/**
	 * Set this together with setSoftBlockedTime so that the flag and its time agree on the same
	 * instance.
	 */
	public void setSoftBlockEnabled(boolean softBlockEnabled) {
		this.softBlockEnabled = softBlockEnabled;
	}

	public boolean isSuperAdmin() {
		return superAdmin;
	}
}
