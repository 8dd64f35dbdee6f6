package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored restore event (collection {@code restoreEvents}).
 */
@Document
public class RestoreEvents {

	@Id
	private ObjectId id;
	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private String actionBy;
	private String eventType;
	private FileInfo fileInfo;
	private String officePolicyName;
	private boolean suspendBackup;
	/** Device the restore writes to. */
	private String destUUID;
	/** Device whose backup is restored. */
	private String sourceUUID;
	/** Restored folder; empty for a whole-device restore. */
	private String folderName;

	public ObjectId getId() {
		return id;
	}

	public String getActionBy() {
		return actionBy;
	}

	public String getEventType() {
		return eventType;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public String getOfficePolicyName() {
		return officePolicyName;
	}

	public boolean isSuspendBackup() {
		return suspendBackup;
	}
}
