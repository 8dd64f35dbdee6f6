/*
 * Mutable bean for one migration status row: the user's name and email, who migrated the user,
 * when, why, and whether it succeeded, with plain getters and setters.
 */
package com.zallavia.paracloud.element;

/**
 * One row of the user migration status report; filled from a MigrationStatus with
 * BeanUtils.copyProperties, so the shared properties keep MigrationStatus's names.
 */
public class UserMigratedElement {

	/**
	 * A String, so a copy by property name fills it only from a source property with the same name
	 * and a compatible type.
	 */
	private String createdTimestamp;
	private String emailId;
	private String migratedBy;
	private String reason;
	private String userName;
	/**
	 * A primitive boolean that stays false until set, so a row that is never given a value reads
	 * as not migrated.
	 */
	private boolean migrated;

	public String getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(String createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getMigratedBy() {
		return migratedBy;
	}

	public void setMigratedBy(String migratedBy) {
		this.migratedBy = migratedBy;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isMigrated() {
		return migrated;
	}

	public void setMigrated(boolean migrated) {
		this.migrated = migrated;
	}
}
