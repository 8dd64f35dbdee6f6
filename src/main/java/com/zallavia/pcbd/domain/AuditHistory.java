package com.zallavia.pcbd.domain;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored audit record of one action in a cloud (collection {@code auditHistory}). Unusual-activity
 * alerts are audit records with {@code unusualActivity} set.
 */
@Document
public class AuditHistory {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private String action;
	private String actionByUserName;
	private String actionOnObject;
	private int actionType;
	private String actionUsingObject;
	private String mcName;
	private long timestamp;
	/** Free text detail of the action (AuditHistoryService stores it). */
	private String actionDetails;
	/** True for an unusual-activity alert record (counted by AuditHistoryDao.getUnusualActivityCount). */
	private boolean unusualActivity;
	/** True when the unusual activity looks like ransomware. */
	private boolean ransomwarePossibility;
	/** True while the unusual-activity alert is still open. */
	private boolean alertActive;
	/** True once an admin acknowledged the unusual-activity alert. */
	private boolean acknowledged;

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionByUserName() {
		return actionByUserName;
	}

	public void setActionByUserName(String actionByUserName) {
		this.actionByUserName = actionByUserName;
	}

	public String getActionOnObject() {
		return actionOnObject;
	}

	public void setActionOnObject(String actionOnObject) {
		this.actionOnObject = actionOnObject;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getActionUsingObject() {
		return actionUsingObject;
	}

	public void setActionUsingObject(String actionUsingObject) {
		this.actionUsingObject = actionUsingObject;
	}

	public String getMcName() {
		return mcName;
	}

	public void setMcName(String mcName) {
		this.mcName = mcName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setActionDetails(String actionDetails) {
		this.actionDetails = actionDetails;
	}
}
