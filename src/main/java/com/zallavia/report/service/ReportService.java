/*
 * Declares the reporting operations behind backup, restore, notification, storage, sync and
 * report-scheduler data, plus methods named for Excel and PDF exports; it holds no state and fixes
 * no call order. Read methods are keyed either by an int organisation id or by a Cloud, often with
 * a ReportQueryElement as the filter. Several primitive long count methods take the same Cloud and
 * ReportQueryElement as a matching list method, so a caller can learn a total before fetching
 * rows. Export methods either receive the current HttpServletResponse or report their outcome only
 * as a boolean or void.
 */
package com.zallavia.report.service;

import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.BackupBatchReportElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.MSPCloudOverviewElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.paracloud.element.RestoreEventsElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.StorageInfoElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.paracloud.element.UserMTBackupElement;
import com.zallavia.paracloud.element.UserMigratedElement;
import com.zallavia.paracloud.element.productOverviewElement;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ReportService {

	/**
	 * Returns List of BackupHistoryElement matching the given report query
	 * 
	 * @param cloud
	 * @param reportQuery
	 * @return List<BackupHistoryElement>
	 */
	public List<BackupHistoryElement> getBackupHistoryElement(Cloud cloud,
			ReportQueryElement reportQuery);

	/**
	 * Filters by both userId and deviceId, while getUserHistoryElement and getDeviceHistoryElement
	 * below each filter by one of the two; all three return the same UserDeviceHistoryElement row
	 * type.
	 */
	public List<UserDeviceHistoryElement> getUserDeviceHistoryElement(
			int orgId, String userId, String deviceId, String domainName);

	public List<UserDeviceHistoryElement> getUserHistoryElement(int orgId,
			String userId, String domainName);

	/**
	 * Differs from the three-argument overload only by pageSize; without it the page size is left
	 * to the implementation.
	 */
	public List<UserDeviceHistoryElement> getUserHistoryElement(int orgId,
			String userId, String domainName, int pageSize);
	
	public List<UserDeviceHistoryElement> getDeviceHistoryElement(int orgId,
			String deviceId, String domainName);

	/**
	 * Same overload pattern as getUserHistoryElement: the int pageSize variant is the one to use
	 * when the caller controls page size.
	 */
	public List<UserDeviceHistoryElement> getDeviceHistoryElement(int orgId,
			String deviceId, String domainName, int pageSize);
	/**
	 * Returns List of RestoreHistoryElement matching the given report query
	 * 
	 * @param cloud
	 * @param reportQuery
	 * @return List<RestoreHistoryElement>
	 */
	public List<RestoreHistoryElement> getRestoreHistoryElement(Cloud cloud,
			ReportQueryElement reportQuery);

	/**
	 * Returns the failed notification history matching the given report query
	 * 
	 * @param cloud
	 * @param reportQuery
	 * @return NotificationElementList
	 */

	public NotificationElementList getFailedNotificationHistoryElement(
			Cloud cloud, ReportQueryElement reportQuery);

	/**
	 * Takes the same Cloud and ReportQueryElement and returns the same NotificationElementList
	 * type as getFailedNotificationHistoryElement above, so callers can tell the two apart by name
	 * only.
	 */
	public NotificationElementList getFailedNotificationHistoryElementForReport(
			Cloud cloud, ReportQueryElement reportQuery);

	/**
	 * The boxed Long may be null, so a caller that unboxes it into a long would throw
	 * NullPointerException on a null return.
	 */
	public Long getNoOfRestoresDone(final int orgId, final String userId,
			final String deviceId, final String productType);

	public List<StorageInfoElement> getStorageInfoElements(final int orgId,
			final String userId, final String deviceId, final String domainName,
			final int pageSize);

	/**
	 * The fourth String here is domainName, whereas getNoOfRestoresDone takes productType in that
	 * position; both are Strings, so passing them the wrong way round compiles without error.
	 */
	public Long getNoOfBackupsDone(final int orgId, final String userId,
			final String deviceId, final String domainName);

	/**
	 * Overloads getFailedNotificationHistoryElement by argument types; this (int, String) form
	 * returns a List of NotificationHistoryElement instead of a NotificationElementList.
	 */
	public List<NotificationHistoryElement> getFailedNotificationHistoryElement(
			int orgId, String domainName);

	public List<BackupHistoryElement> getLastBackup(final int orgId,
			final String userId, final String deviceId,
			final String domainName);

	/**
	 * Shares its exact parameter list and return type with getLastBackup, so swapping one call for
	 * the other changes only which implementation runs.
	 */
	public List<BackupHistoryElement> getLastBackupReport(final int orgId,
			final String userId, final String deviceId,
			final String domainName);

	/**
	 * Pairs with getNoBackupTotalCount, which takes the Cloud, query and exclusion flag too, and
	 * with createExcelForNoBackup, which takes frequency and excludeDelUser in place of
	 * productType and deletedUserExcluded.
	 */
	public List<BackupHistoryElement> getNoBackup(Cloud cloud, String domainName, ReportQueryElement reportQuery, String productType, 
			boolean deletedUserExcluded);

	/**
	 * countAllMigratedUsers gives the total for the same orgId, which a caller can use to pick
	 * totalNumberOfPages.
	 */
	public List<UserMigratedElement> getAllMigratedUsers(int orgId,
			int totalNumberOfPages);

	public List<UserMTBackupElement> getAllUserMTBackupElements(int orgId,
			String accountType);

	/**
	 * Adds a User argument to the four-String form of getNoOfRestoresDone; like it, the result is
	 * a boxed Long that may be null.
	 */
	public Long getNoOfRestoresDoneForUser(final int orgId,
			final String userId, final String deviceId,
			final String productType, User user);

	public Long getNoOfBackupsDoneForUser(final int orgId,
			final String userId, final String deviceId,
			final String productType, User user);

	/**
	 * One of several getAllBackupOverviewElements variants: this one is keyed by orgId and
	 * serviceType, the overload taking a Cloud is keyed by deletedUserExcluded instead.
	 */
	public List<BackupOverviewElement> getAllBackupOverviewElements(final int orgId,
			final String serviceType, String domainName, 
			final int totalNumberOfPages);

	/**
	 * fromDate and toDate are plain Strings, so their format is not enforced by the type and must
	 * match what the implementation parses.
	 */
	public NotificationElementList getLongBkpNotificationHistoryElement(int orgId, String domainName,
			String userLDAP, String deviceId, String fromDate, String toDate, int totalNumberOfPages);
	
	/**
	 * Same parameter order as getLongBkpNotificationHistoryElement; a ReportQueryElement-based
	 * overload of this name appears further down.
	 */
	public NotificationElementList getCurrentBkpNotificationHistoryElement(
			final int orgId, final String domainName,
			final String userLDAP, final String deviceId,
			final String fromDate, final String toDate,final int totalNumberOfPages);

	public CloudOverviewElement getOdbCloudOverviewElement(Cloud cloud, String domainName);

	/**
	 * Takes an int orgId where getOdbCloudOverviewElement takes a Cloud, though both return a
	 * CloudOverviewElement for a domainName.
	 */
	public CloudOverviewElement getCloudOverviewElementForSize(int orgId, String domainName);

	public List<BackupOverviewElement> getAllBackupOverviewElements(Cloud cloud, int totalNumberOfPages,
			boolean deletedUserExcluded);

	public CloudOverviewElement getCloudOverviewElementForServerBackup(final int orgId,
							final String period );
	
	public SyncOverviewElement getSyncOverview(int orgId, Cloud cloud);

	/**
	 * Unlike the two-argument overload, which yields a single SyncOverviewElement, this one
	 * returns a List and adds rangeDilyBkp and frequency as Strings.
	 */
	public List<SyncOverviewElement> getSyncOverview(int orgId,
			Cloud cloud, String rangeDilyBkp, String frequency);

	/**
	 * This overload reports its outcome as a boolean and receives the servlet response, whereas
	 * the orgId-only overload below returns void and gives the caller no outcome.
	 */
	public boolean createExcelForSyncOverview(int orgId, Cloud cloud, String fromDate, String toDate,HttpServletResponse response);
	
	public void createExcelForSyncOverview(int orgId);

	public List<DailyUserBackupOverViewElement> getDailyUserBackupOverview(Cloud cloud,
			ReportQueryElement reportQuery);

	/**
	 * isSuperAdmin and deletedUserExcluded are adjacent booleans, so a swapped pair compiles
	 * silently.
	 */
	public boolean createExcelForDailyBkpOverview(Cloud cloud , ReportQueryElement reportQuery, boolean isSuperAdmin, boolean deletedUserExcluded);

	public List<BackupOverviewElement> getAllBackupOverviewElementsForUser(Cloud cloud,
			String domainName,String userLDAP,
			int totalNumberOfPages, String serviceType);

	/**
	 * Belongs with getLastAgentServerConnectionDetails and
	 * countOfLastAgentServerConnectionDetails, which take the same Cloud and ReportQueryElement.
	 */
	public boolean generateReportForAgentLastServerConection( Cloud cloud, ReportQueryElement reportQuery,HttpServletResponse response);
	
	public List<DevicePolicyDetailsElement> getLastAgentServerConnectionDetails( Cloud cloud, ReportQueryElement reportQuery);

	public List<DevicePolicyDetailsElement> getCapacityMgmtDeviceDetails(
			Cloud cloud, ReportQueryElement reportQuery, String orderBy);

	/**
	 * orgId and orgId2 are both ints, as are the dates Strings, so argument order is the only
	 * guard against mix-ups; createExcelForRestoreHistoryReport shares this parameter list.
	 */
	public void createExcelForFailedBackupReport(int orgId,
			String fullNname, String deviceName, String fromDate,
			String toDate, String accountType, int orgId2, Cloud cloud,HttpServletResponse response);

	public void createExcelForRestoreHistoryReport(int orgId,
			String fullNname, String deviceName, String fromDate,
			String toDate, String accountType, int orgId2, Cloud cloud,HttpServletResponse response);

	public void createExcelForBackupHistoryReport(Cloud cloud,
			 String fullNname,String deviceName, 
			 String fromDate, String toDate, 
			String accountType,HttpServletResponse response);

	/**
	 * Values come back typed as Object, so callers must cast each entry to the type they expect.
	 */
	public Map<String,Object> getReportConfig(int orgId, String fetch);

	public boolean createExcelForAuditHistory(int orgId,
			List<String> selectedVal, String fromDate, String toDate);

	public List<BackupAttemptElement> getBackupHistoryElementForWeeklyMail(int orgId, ReportQueryElement reportQuery);

	public boolean createExcelForBackupOverview(Cloud cloud, ReportQueryElement reportQuery, String domainName);

	public void updateBackupOverviewElements(Cloud cloud);

	/**
	 * excludeDelUser plays the role that deletedUserExcluded plays in getNoBackup and
	 * getNoBackupTotalCount.
	 */
	public boolean createExcelForNoBackup(Cloud cloud, String domainName, ReportQueryElement reportQuery,
			String frequency, boolean excludeDelUser);

	public boolean createExcelBkpHistory(Cloud cloud, ReportQueryElement reportQuery, HttpServletResponse response);

	public boolean createRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQuery,HttpServletResponse response);

	public boolean createBackupBatchElementForExcel(Cloud cloud, ReportQueryElement reportQuery, HttpServletResponse response);

	public boolean createFailedNotificationHistoryElement(Cloud cloud, ReportQueryElement reportQuery, HttpServletResponse response);

	/**
	 * Overloaded by createExcelBackupSummary(Cloud, ReportQueryElement, String); this form takes
	 * an int orgId in the second position instead of a query.
	 */
	public boolean createExcelBackupSummary(Cloud cloud, int orgId, String domainName);

	public CloudOverviewElement getCloudOverviewElement(final Cloud cloud, final String riskScore, final String period);

	/**
	 * Needs a User passed as superAdmin besides the Cloud and period; metricsType is a free-form
	 * String.
	 */
	public MSPCloudOverviewElement getMspCloudOverviewElement(final Cloud cloud, final String period, final User superAdmin,
			final String metricsType);

	public CloudOverviewElement getBackupSummary(final Cloud cloud, final ReportQueryElement reportQuery, final String domainName);

	public List<BackupOverviewElement> getAllBackupOverviewElementsByQuery(Cloud cloud, ReportQueryElement reportQuery,
			boolean excludeDeletedUsers, final int totalNumberOfPages, String domainName);

	/**
	 * This and the following count methods return primitive long, so unlike the Long-returning
	 * methods above they cannot yield null.
	 */
	public long getCountAllOverviews(Cloud cloud, final ReportQueryElement reportQuery);

	public long getCountOfBackupHistory(Cloud cloud, ReportQueryElement reportQueryElement );

	public long getFailedBackupCount(Cloud cloud, ReportQueryElement reportQueryElement);

	public long getRestoreHistoryElementCount(Cloud cloud, ReportQueryElement reportQueryElement);

	public long getCountStorageUtilizeReport(Cloud cloud, ReportQueryElement reportQueryElement);

	/**
	 * Overloads getCurrentBkpNotificationHistoryElement with a ReportQueryElement in place of
	 * explicit user, date and page arguments.
	 */
	public NotificationElementList getCurrentBkpNotificationHistoryElement(int orgId, ReportQueryElement reportQueryElement,
			String domainName, String deviceId, String metricsType);

	public NotificationElementList getCurrentCapacityBkpNotificationHistoryElement(final int orgId, 
			final ReportQueryElement reportQueryElement,final String domainName,
			final String deviceId, final String metricsType);

	/**
	 * Takes a ReportQueryElement, while getAllBackupBatchForStatus below takes only orgId and
	 * returns BackupBatch rows.
	 */
	public long getAllBackupBatchCountForStatus(int orgId, ReportQueryElement reportQueryElement);

	public NotificationElementList getCurrentRestoreNotificationHistoryElement(int orgId,
			ReportQueryElement reportQueryElement, String domainName);
	
	public long getAllRestoreCountForStatus(int orgId, ReportQueryElement reportQueryElement);

	public long getCountOfBackupHistoryWithoutTime(Cloud cloud, ReportQueryElement reportQueryElement);

	public long getCountOfCPBackupHistory(Cloud cloud, String period);

	/**
	 * Together with saveReportConfigByScheduler, deleteReportSchedulerById, getAllReportConfig,
	 * getReportSchedulerNames and getReportConfigById, these form the read, write and delete
	 * operations on ReportSchedulerElement entries for one orgId.
	 */
	public List<ReportSchedulerElement> getReportConfigBySchedulerName(final int orgId, 
			final String priofileType, final String schedulerName);

	public boolean saveReportConfigByScheduler(int orgId, ReportSchedulerElement reportSchedulerElement,
			User domainUser);

	/**
	 * Returns void, so a caller gets no signal of whether an entry with that schedulerId existed.
	 */
	public void deleteReportSchedulerById(final int orgId, final String schedulerId);

	/**
	 * Looks up by batchId alone, while getRestoreEventProgressBatchId takes both restoreBatchId
	 * and batchId.
	 */
	public RestoreProgressEvents getRestoreEventProgressByUUID(final int orgId, final String batchId);

	public List<ReportSchedulerElement> getAllReportConfig(int orgId);

	/**
	 * frequency is a List, so one call can ask for scheduler names across several frequencies.
	 */
	public List<ReportSchedulerElement> getReportSchedulerNames(int orgId, List<String> frequency);

	public ReportSchedulerElement getReportConfigById(int orgId, String profileType);

	public List<BackupActivityHistoryElement> getBackupBatchHistoryElementForWeeklyMail(int orgId, ReportQueryElement reportQuery);
	
	public boolean createExcelBackupSummary(Cloud cloud, ReportQueryElement reportQuery, String domainName);

	public RestoreEventsElement getRestoreEventByUUIDAndFolder(int orgId, String restoreBatchId, String folderId);
	
	public long countOfLastAgentServerConnectionDetails(Cloud cloud, ReportQueryElement reportQueryElement);

	public long getNoBackupTotalCount(Cloud cloud, ReportQueryElement reportQueryElement, final String serviceType,
			boolean deletedUserExcluded);
	
	/**
	 * Returns RestoreHistoryElement rows like getRestoreHistoryElement, but under a distinct name
	 * and with the parameter named reportQueryElement.
	 */
	public List<RestoreHistoryElement> getRestoreHistoryElementForReport(Cloud cloud, ReportQueryElement reportQueryElement);
	
	public List<BackupBatchReportElement> getBackupBatchForReport(Cloud cloud, ReportQueryElement reportQueryElement);
	
	public long countAllMigratedUsers(int orgId);

	public List<BackupOverviewElement> getAllBackupOverviewElementsByNewQuery(Cloud cloud, ReportQueryElement reportQueryElement, 
			String domainName);

	public List<DailyUserBackupOverViewElement> getDailyUserBackupOverviewForReport(int orgId,
			ReportQueryElement reportQueryElement);

	/**
	 * Has the domainName, isSuperAdmin and response parameters that createExcelForAuditHistory
	 * lacks; createPdfForAuditHistory takes the same event list and date range.
	 */
	public boolean createAuditHistoryExcel(int orgId, List<String> selectedEvents, String fromDate, String toDate,
			String domainName, boolean isSuperAdmin, Cloud cloud, HttpServletResponse response);

	public boolean createPdfForAuditHistory(int orgId, List<String> selectedEvents, String fromDate, String toDate,
			Cloud cloud, HttpServletResponse response);

	public List<DailyUserBackupOverViewElement> getStorageStatisticsForPolicy(int orgId,
			ReportQueryElement reportQueryElement);

	public boolean createExcelForProductOverview(Cloud cloud, ReportQueryElement reportQuery, productOverviewElement productOverview);

	/**
	 * The caller supplies the BackupActivityHistoryElement rows itself instead of letting the
	 * query select them.
	 */
	public boolean createExcelIncompleteBkpHistory(Cloud cloud,
			List<BackupActivityHistoryElement> backupActivityHistoryElements, ReportQueryElement reportQueryElement,
			HttpServletResponse response);

	public boolean generateReportForAgentLastServerConectionInComplete(Cloud cloud, ReportQueryElement reportQueryElement);

	/**
	 * The DevicePolicyDetailsElement list is passed in by the caller alongside the query.
	 */
	public boolean generateReportForUserWitoutAgentInComplete(Cloud cloud,
			List<DevicePolicyDetailsElement> cloudDevice, ReportQueryElement reportQueryElement);

	/**
	 * Returns void and takes a File, so the caller learns of failure only through an unchecked
	 * exception, if any.
	 */
	public void CreateEmptyFile(File file);

	public boolean createPdfForPolicy(Cloud cloud, 
			String userDomain, User domainUser,HttpServletResponse response);

	public boolean createPdfForSyncPolicy(Cloud cloud, String domainName,HttpServletResponse response);

	/**
	 * Takes both userDomain and domainName as separate Strings.
	 */
	public boolean createPdfForOfficePolicy(Cloud cloud, String userDomain, String domainName, HttpServletResponse response);

	public List<BackupBatch> getAllBackupBatchForStatus(int orgId);

	public boolean createExcelForUserMigrationStatus(int orgId, Cloud cloud, HttpServletResponse response);

	public boolean isMSPEnvEnabled(String environment);

	/**
	 * The Set return type means duplicate Strings cannot appear in the result.
	 */
	public Set<String> getFullBkpCompletedByProductType(int orgId, List<String> productTypeList, String fullBkpCompletedDate);

	/**
	 * Returns a List, so unlike getUsersProtect and getUsersHadHeartBeat the result type does not
	 * rule out duplicate entries.
	 */
	public List<String> getUsersWithatLeastDeviceAssigned(ReportQueryElement reportQueryElement, String domain,
			Cloud cloud);

	public Set<String> getUsersProtect(ReportQueryElement reportQueryElement, String user,
			Cloud cloud);

	public Set<String> getUsersHadHeartBeat(ReportQueryElement reportQueryElement, String serviceType,
			Cloud cloud);

	public boolean createPdfForAgentToServerConnectionReport(Cloud cloud,
			ReportQueryElement reportQueryElement, String productType, HttpServletResponse response);

	public String getLastSuccessfullBAckup(int orgId, String userName);

	public CloudOverviewElement getGsuiteCloudOverviewElement(Cloud cloud, String domainName);

	public boolean createPdfForGmailPolicy(Cloud cloud, String fullUser, String domainName,
			HttpServletResponse response);

	public RestoreProgressEvents getRestoreEventProgressBatchId(int orgId, String restoreBatchId, String batchId);

	/**
	 * Takes no orgId or Cloud, so it is not scoped to a single organisation by its signature.
	 */
	public void updatePGOverloadLimitAndCloud(int overLoadProduct, String productName, boolean overLoadLimit);

	/**
	 * currentStorageInUse is an int while usedPercentage is a double.
	 */
	public void updateUsedPercentage(int currentStorageInUse, double usedPercentage);

	/**
	 * Each row is a Map from String to Object, so callers must know the keys and cast values.
	 */
	public List<Map<String, Object>> getCloudConsumptionElement(Cloud cloud);

}
