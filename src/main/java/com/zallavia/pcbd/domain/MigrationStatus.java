package com.zallavia.pcbd.domain;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored migration result of one user (collection {@code migrationStatus}).
 */
@Document
public class MigrationStatus {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private Long migratededTimestamp;
	/** Migrated user (copied into UserMigratedElement by name). */
	private String userName;
	/** E-mail of the migrated user. */
	private String emailId;
	/** Who ran the migration. */
	private String migratedBy;
	/** Failure reason, empty when the migration worked. */
	private String reason;
	/** True when the user was migrated. */
	private boolean migrated;

	public Long getMigratededTimestamp() {
		return migratededTimestamp;
	}

	public String getUserName() {
		return userName;
	}

	public String getEmailId() {
		return emailId;
	}

	public String getMigratedBy() {
		return migratedBy;
	}

	public String getReason() {
		return reason;
	}

	public boolean isMigrated() {
		return migrated;
	}
}
