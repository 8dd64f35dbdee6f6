/*
 * Mutable bean describing one user: names, email, last login text, three admin flags and four
 * PoliciesAdminList slots, each with a plain getter and setter and no logic.
 */
package com.zallavia.paracloud.element;

/**
 * A user as listed on the administrator and blocked-user sheets of the product overview workbook.
 */
public class UserElement {

	/**
	 * There are four PoliciesAdminList fields, one each for the prefixes backup, odb, sp and sync.
	 * Each starts null and is set on its own, so a reader must handle a null value for any of them
	 * that was not filled.
	 */
	private PoliciesAdminList backupPoliciesAdminList;
	private String displayName;
	private String emailId;
	/**
	 * Kept as display text, so sorting users by it compares strings, not instants.
	 */
	private String lastLoggedInTime;
	private PoliciesAdminList odbPoliciesAdminList;
	private PoliciesAdminList spPoliciesAdminList;
	private PoliciesAdminList syncPoliciesAdminList;
	private String userName;
	/**
	 * admin, delegatedAdmin and readOnlyAdmin are separate booleans, each false until set. Nothing
	 * here stops more than one of them from being true, so code that picks a role must decide
	 * which flag wins.
	 */
	private boolean admin;
	private boolean delegatedAdmin;
	private boolean readOnlyAdmin;

	public PoliciesAdminList getBackupPoliciesAdminList() {
		return backupPoliciesAdminList;
	}

	public void setBackupPoliciesAdminList(PoliciesAdminList backupPoliciesAdminList) {
		this.backupPoliciesAdminList = backupPoliciesAdminList;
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

	public String getLastLoggedInTime() {
		return lastLoggedInTime;
	}

	public void setLastLoggedInTime(String lastLoggedInTime) {
		this.lastLoggedInTime = lastLoggedInTime;
	}

	public PoliciesAdminList getOdbPoliciesAdminList() {
		return odbPoliciesAdminList;
	}

	public void setOdbPoliciesAdminList(PoliciesAdminList odbPoliciesAdminList) {
		this.odbPoliciesAdminList = odbPoliciesAdminList;
	}

	public PoliciesAdminList getSpPoliciesAdminList() {
		return spPoliciesAdminList;
	}

	public void setSpPoliciesAdminList(PoliciesAdminList spPoliciesAdminList) {
		this.spPoliciesAdminList = spPoliciesAdminList;
	}

	public PoliciesAdminList getSyncPoliciesAdminList() {
		return syncPoliciesAdminList;
	}

	public void setSyncPoliciesAdminList(PoliciesAdminList syncPoliciesAdminList) {
		this.syncPoliciesAdminList = syncPoliciesAdminList;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isDelegatedAdmin() {
		return delegatedAdmin;
	}

	public void setDelegatedAdmin(boolean delegatedAdmin) {
		this.delegatedAdmin = delegatedAdmin;
	}

	public boolean isReadOnlyAdmin() {
		return readOnlyAdmin;
	}

	public void setReadOnlyAdmin(boolean readOnlyAdmin) {
		this.readOnlyAdmin = readOnlyAdmin;
	}
}
