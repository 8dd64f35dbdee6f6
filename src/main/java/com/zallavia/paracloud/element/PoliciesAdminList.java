package com.zallavia.paracloud.element;

import java.util.List;

/**
 * Policies a user administers, one list per product; UserElement holds one of these per product
 * and each fills the list of its own product.
 */
public class PoliciesAdminList {

	private List<String> backupPoliciesAdmin;
	private List<String> odbPoliciesAdminForUser;
	private List<String> spPoliciesAdmin;
	private List<String> syncPoliciesAdmin;

	public List<String> getBackupPoliciesAdmin() {
		return backupPoliciesAdmin;
	}

	public void setBackupPoliciesAdmin(List<String> backupPoliciesAdmin) {
		this.backupPoliciesAdmin = backupPoliciesAdmin;
	}

	public List<String> getOdbPoliciesAdminForUser() {
		return odbPoliciesAdminForUser;
	}

	public void setOdbPoliciesAdminForUser(List<String> odbPoliciesAdminForUser) {
		this.odbPoliciesAdminForUser = odbPoliciesAdminForUser;
	}

	public List<String> getSpPoliciesAdmin() {
		return spPoliciesAdmin;
	}

	public void setSpPoliciesAdmin(List<String> spPoliciesAdmin) {
		this.spPoliciesAdmin = spPoliciesAdmin;
	}

	public List<String> getSyncPoliciesAdmin() {
		return syncPoliciesAdmin;
	}

	public void setSyncPoliciesAdmin(List<String> syncPoliciesAdmin) {
		this.syncPoliciesAdmin = syncPoliciesAdmin;
	}
}
