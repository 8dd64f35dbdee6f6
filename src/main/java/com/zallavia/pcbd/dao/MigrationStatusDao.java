package com.zallavia.pcbd.dao;

import java.util.List;

import com.zallavia.pcbd.domain.MigrationStatus;

/**
 * Reads user migration results (MigrationStatus); every query is limited to {@code cloudId}.
 * Lists are ordered by migratededTimestamp, newest first.
 */
public interface MigrationStatusDao {

	/** Number of migration records of the cloud. */
	long countAllMigratedUsers(int cloudId);

	/**
	 * Page {@code skipValue} (zero-based page number; page size the cloud's reportDisplayRecords, 100
	 * when not positive) of the migration records.
	 */
	List<MigrationStatus> getAllMigrationStatus(int cloudId, int skipValue);

	/** Every migration record of the cloud. */
	List<MigrationStatus> getAllMigrationStatusWithoutPagination(int cloudId);
}
