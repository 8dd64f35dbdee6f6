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

	public void setId(ObjectId id) {
		this.id = id;
	}

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getActionBy() {
		return actionBy;
	}

	public void setActionBy(String actionBy) {
		this.actionBy = actionBy;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	public String getOfficePolicyName() {
		return officePolicyName;
	}

	public void setOfficePolicyName(String officePolicyName) {
		this.officePolicyName = officePolicyName;
	}

	public boolean isSuspendBackup() {
		return suspendBackup;
	}

	public void setSuspendBackup(boolean suspendBackup) {
		this.suspendBackup = suspendBackup;
	}

	public String getDestUUID() {
		return destUUID;
	}

	public void setDestUUID(String destUUID) {
		this.destUUID = destUUID;
	}

	public String getSourceUUID() {
		return sourceUUID;
	}

	public void setSourceUUID(String sourceUUID) {
		this.sourceUUID = sourceUUID;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
}
