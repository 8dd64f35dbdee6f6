package com.zallavia.pcbd.dao;

import java.util.List;

import com.zallavia.pcbd.domain.AuditHistory;

/**
 * Reads audit records (AuditHistory) of one cloud; every query is limited to {@code cloudId}.
 * Times are epoch milliseconds.
 */
public interface AuditHistoryDao {

	/**
	 * Page {@code skipValue} (zero-based page number; page size the cloud's reportDisplayRecords, 100
	 * when not positive) of the user's records (actionByUserName, ignoring case) with a timestamp in
	 * [startTime, endTime], oldest first.
	 */
	List<AuditHistory> getAllAuditsForUsersAndDuration(int cloudId, String userName, long startTime, long endTime,
			int skipValue);

	/**
	 * Records of the given mini clouds (mcName in {@code mcNames}; all when the list is null or
	 * empty) from the start of {@code fromDate} to the end of {@code toDate} (MM/dd/yyyy, default time
	 * zone), oldest first.
	 */
	List<AuditHistory> getAllMCAuditHistory(int cloudId, List<String> mcNames, String fromDate, String toDate);

	/**
	 * Number of unusual-activity alerts (unusualActivity true), narrowed to the user and device when
	 * they are not null; only open alerts (alertActive) when {@code activeOnly}; only ransomware
	 * alerts (ransomwarePossibility) when {@code onlyRansomwarePossibilities}; acknowledged alerts
	 * count only when {@code includeAcknowledged}.
	 */
	long getUnusualActivityCount(int cloudId, String cloudName, String userName, String deviceName,
			boolean activeOnly, boolean onlyRansomwarePossibilities, boolean includeAcknowledged);
}
