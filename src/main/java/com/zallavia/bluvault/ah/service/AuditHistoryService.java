package com.zallavia.bluvault.ah.service;

/**
 * Writes audit records.
 */
public interface AuditHistoryService {

	/**
	 * Stores one AuditHistory record of the cloud, the one AuditHistoryDao reads back: who acted,
	 * on what, the action text, free-text details, what it was done with (shown as " using ..."),
	 * when (epoch milliseconds) and the PCActionTypes code. The record's mcName is stored as ""
	 * (never null: the audit PDF reads its length).
	 */
	void saveStatisticToDatabase(int cloudId, String actionByUserName, String actionOnObject, String action,
			String actionDetails, String actionUsingObject, long timestamp, int actionType);
}
