package com.zallavia.pcbd.dao;

import java.util.List;

import org.bson.types.ObjectId;

import com.zallavia.pcbd.domain.BackupAttempt;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.CPBackupBatch;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.RestoreHistory;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;

/**
 * Reads backup and restore batches (BackupBatch, BackupAttempt, CPBackupBatch, RestoreHistory,
 * RestoreProgressEvents).
 * <p>
 * Rules shared by all methods: every query is limited to {@code cloudId}. A null or empty String
 * filter (user name, device name, job type, status, search value, product type) means "any".
 * {@code cloudName} arguments are informational (the cloud is already fixed by cloudId). Times are
 * epoch milliseconds; a range {@code [startTime, endTime]} is inclusive and applies to
 * {@code batchStartTimestamp} unless said otherwise. Lists come newest first (by
 * batchStartTimestamp) unless said otherwise.
 * <p>
 * Paging: {@code skipValue} / {@code pageNo} is a zero-based page number, not a record count
 * (callers loop 0, 1, 2, ... until an empty page). The page size is the cloud's
 * {@code CloudConfigRegistry.get(cloudId).getReportDisplayRecords()}, or 100 when that is not
 * positive.
 * <p>
 * Product types ({@code productType}, CPHelperConstant.ZALLAVIA_PRODUCT_TYPE values, compared
 * ignoring case; "ALL" means any) select batches as the backup history report does: ODB = device
 * name contains "Microsoft OneDrive", Exchange = contains "Microsoft Exchange", Sharepoint =
 * contains "Microsoft SharePoint", GMAIL / GOOGLEDRIVE = deviceType equal to that text, BACKUP
 * (also "backup") = none of these.
 */
public interface BackupBatchDao {

	/** Attempts of one batch ({@code BackupAttempt.batchId} equal to the batch's hex id), oldest first. */
	List<BackupAttempt> getAllBackupAttemptById(int cloudId, String batchId);

	/** All batches (any job type) of the user and device whose start lies in the range. */
	List<BackupBatch> getAllBackupBatch(int cloudId, String userName, String deviceName, long startTime,
			long endTime);

	/** Page {@code pageNo} of {@link #getAllBackupBatch(int, String, String, long, long)}; every match when {@code loadAll}. */
	List<BackupBatch> getAllBackupBatch(int cloudId, String userName, String deviceName, long startTime,
			long endTime, int pageNo, boolean loadAll);

	/** Number of batches {@link #getAllBackupBatch(int, String, String, long, long)} returns. */
	long getAllBackupBatchCount(int cloudId, String userName, String deviceName, long startTime, long endTime);

	/** Number of batches {@link #getAllBackupBatchForExcelWithoutPagination} returns for the same filter. */
	long getAllBackupBatchCountForExcel(int cloudId, String userName, String deviceName, long startTime,
			long endTime);

	/** Number of batches whose status is {@code status} or {@code otherStatus} (e.g. STARTED, SCANNING). */
	long getAllBackupBatchCountForStatus(int cloudId, String status, String otherStatus);

	/** Page {@code pageNo} of the user's and device's batches started in the range; every match when {@code loadAll}. */
	List<BackupBatch> getAllBackupBatchForExcel(int cloudId, String userName, String deviceName, long startTime,
			long endTime, int pageNo, boolean loadAll);

	/** Every batch of the user and device started in the range, unpaged (the Excel/PDF exports). */
	List<BackupBatch> getAllBackupBatchForExcelWithoutPagination(int cloudId, String userName, String deviceName,
			long startTime, long endTime);

	/** Page {@code skipValue} of the batches of the job type (BACKUP/RESTORE), device, user and status started in the range. */
	List<BackupBatch> getAllBackupBatchForJobType(int cloudId, String deviceName, String userName, String jobType,
			String status, long startTime, long endTime, int skipValue);

	/** Every batch of the job type, device, user, status and product type started in the range, unpaged. */
	List<BackupBatch> getAllBackupBatchForJobTypeWOPagination(int cloudId, String deviceName, String userName,
			String jobType, String status, Long startTime, Long endTime, String productType);

	/**
	 * Batches of the job type, device, user and status whose start or end lies in the range; with
	 * {@code currentRunningBackups} also those still STARTED/SCANNING that started before endTime.
	 */
	List<BackupBatch> getAllBackupBatchForJobTypeWithStartOrEndTime(int cloudId, String deviceName,
			String userName, String jobType, String status, Long startTime, Long endTime,
			boolean currentRunningBackups);

	/** Page {@code skipValue} of the batches in the status (e.g. STARTED). */
	List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, int skipValue);

	/** Every batch whose status is {@code status} or {@code otherStatus}, unpaged. */
	List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, String otherStatus);

	/**
	 * Page {@code skipValue} of the batches whose status is {@code status} or {@code otherStatus} and
	 * whose user or device name contains {@code searchValue} (ignoring case).
	 */
	List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, String otherStatus, int skipValue,
			String searchValue);

	/** Every batch in the status started in the range whose user is one of {@code userNames}, on the device; unpaged. */
	List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, Long startTime, Long endTime,
			List<String> userNames, String deviceName);

	/** Every batch in the status started in the range of the user and device; unpaged. */
	List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, Long startTime, Long endTime,
			String userName, String deviceName);

	/** Page {@code skipValue} of the batches in the status started in the range of the user and device. */
	List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, Long startTime, Long endTime,
			String userName, String deviceName, int skipValue);

	/** Page {@code skipValue} of the batches in the status started in the range whose user is one of {@code userNames}. */
	List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, long startTime, long endTime,
			List<String> userNames, String deviceName, int skipValue);

	/** Capacity-plan batches in the status, of the product type, whose user or device name contains {@code searchValue}. */
	List<CPBackupBatch> getAllCapacityBackupBatchForStatus(int cloudId, String status, String searchValue,
			String productType);

	/** Page {@code skipValue} of the long-running backups: STARTED or SCANNING BACKUP batches started more than 24 hours ago. */
	List<BackupBatch> getAllLongBackupBatches(int cloudId, int skipValue);

	/** Page {@code skipValue} of the RESTORE batches in the status (e.g. STARTED). */
	List<BackupBatch> getAllRestoreBackupBatchForStatus(int cloudId, String status, int skipValue);

	/** Number of RESTORE batches in the status. */
	long getAllRestoreCountForStatus(int cloudId, String status);

	/** Number of batches in the status started in the range of the user and device (pairs with the 7-argument list). */
	long getBackupBatchCountForStatus(int cloudId, String status, long startTime, long endTime, String userName,
			String deviceName);

	/** BACKUP batches still STARTED or SCANNING that started more than seven days ago. */
	List<BackupBatch> getBackupBatchesMoreThanWeek(int cloudId, String cloudName);

	/**
	 * Backup summary of the user's device (matched by the user's name and the device's UUID) as
	 * {@link #getBackupDateHistoryElement(int, String, String, String)} describes.
	 */
	Object[] getBackupDateHistoryElement(int cloudId, String cloudName, User user, Device device);

	/**
	 * Backup summary of one device (user name, device UUID) from its BACKUP batches, as a 7-slot
	 * array: [0] Long end time of the last COMPLETED batch or null, [1] Long start time of the first
	 * COMPLETED batch or null, [2] String status of the latest batch or null when there is none,
	 * [3] String error code of the latest batch ("" when none), [4] Long start time of the latest
	 * batch, [5] total number of files and [6] files remaining of the latest batch (never null: "0"
	 * when unknown; taken from its "done/total" uploadedFiles).
	 */
	Object[] getBackupDateHistoryElement(int cloudId, String cloudName, String userName, String deviceUUID);

	/** Size figures of the cloud: [0] Long number of users with a backup, [1] Long bytes uploaded by all COMPLETED backups. */
	Object[] getCloudOverviewElementForSize(int cloudId, String cloudName);

	/** Number of batches {@link #getAllBackupBatchForJobType} matches over all pages. */
	long getCountBackupBatchForJobType(int cloudId, String deviceName, String userName, String jobType,
			String status, long startTime, long endTime);

	/** Number of batches of the user and device, whatever their time. */
	long getCountOfBackupHistoryWithoutTime(int cloudId, String userName, String deviceName);

	/** Number of capacity-plan batches of the product type. */
	long getCountOfCPBackupHistory(int cloudId, String productType);

	/** Oldest BACKUP batch of the user's device (by device name), or null. */
	BackupBatch getFirstBackup(int cloudId, String cloudName, String userName, String deviceName);

	/** The latest BACKUP batch of the user's device (a list of at most one), empty when there is none. */
	List<BackupBatch> getLastBackup(int cloudId, String cloudName, String userName, String deviceName);

	/** The latest BACKUP batch of the user's device, whatever its status (at most one); callers drop a COMPLETED one. */
	List<BackupBatch> getLastBackupReport(int cloudId, String cloudName, String userName, String deviceName);

	/** Latest COMPLETED BACKUP batch of the user's device (by device name), or null. */
	BackupBatch getLastSuccessfullBackup(int cloudId, String cloudName, String userName, String deviceName);

	/** Number of COMPLETED BACKUP batches started in the range; a bound of 0 or null is open. */
	Long getNoOfBackupsDone(int cloudId, String cloudName, Long startTime, Long endTime);

	/** As {@link #getNoOfBackupsDone} but only the user's batches (by user name). */
	Long getNoOfBackupsDoneForUser(int cloudId, String cloudName, Long startTime, Long endTime, User user);

	/** Number of COMPLETED RESTORE batches started in the range; a bound of 0 or null is open. */
	Long getNoOfRestoresDone(int cloudId, String cloudName, Long startTime, Long endTime);

	/** As {@link #getNoOfRestoresDone} but only restores started by the user (by user name). */
	Long getNoOfRestoresDoneForUser(int cloudId, String cloudName, Long startTime, Long endTime, User user);

	/** Progress of the restore batch (RestoreProgressEvents.batchId) started by the login user, or null. */
	RestoreProgressEvents getRestoreEventProgressBatchId(int cloudId, String batchId, String loginUserName);

	/** RestoreHistory of the RESTORE batch with this id (RestoreHistory.batchId), or null. */
	RestoreHistory getRestoreHistoryById(int cloudId, ObjectId batchId);
}
