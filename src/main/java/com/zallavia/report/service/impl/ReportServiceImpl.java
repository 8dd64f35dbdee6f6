/*
 * Builds backup and restore history reports for one cloud tenant from a ReportQueryElement, either
 * as lists of report elements, as row counts, or as spreadsheets written straight to an HTTP
 * response. Query dates arrive as MM/dd/yyyy strings and are turned into epoch-millisecond bounds
 * by getStartDateNew and getEndOfDayNew, so every range covers whole days from local midnight to
 * the last millisecond of the end day. When the query names policies, the users on those policies
 * are looked up first and their batches are fetched or counted one user at a time. Otherwise the
 * query's own user and device names go to a single DAO call. The many string constants are column
 * headings, labels and patterns for the generated reports.
 */
package com.zallavia.report.service.impl;
import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.bluvault.sas.helper.ContainerNames;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.BackupBatchReportElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackUpImageDao;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.ConsolidatedImageDao;
import com.zallavia.pcbd.dao.DailyUserBackupOverviewDao;
import com.zallavia.pcbd.dao.DeviceBackupJobDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.EventHubDao;
import com.zallavia.pcbd.dao.ExcludedFoldersDao;
import com.zallavia.pcbd.dao.MigrationStatusDao;
import com.zallavia.pcbd.dao.PacksDao;
import com.zallavia.pcbd.dao.PortalPropertiesDao;
import com.zallavia.pcbd.dao.ReportConfigDao;
import com.zallavia.pcbd.dao.ReportSchedulerDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service whose fields are all injected beans or static constants, so an instance holds no
 * per-request state of its own.
 */
@Service
public class ReportServiceImpl implements ReportService {

	@Autowired
	CloudConfigRegistry registry;

	/**
	 * Column headings and labels for the generated reports; the text is what users see in the
	 * output, so changing a value changes the report itself.
	 */
	public static final String BACKUP_NOT_COMPLETED = "Backup Not Completed";

	public static final String BACKUP_NOT_STARTED = "Backup Not Started";

	public static final String POLICY_NAME = "Backup Policy Name";

	public static final String SHAREPOINT_POLICY_NAME = "Sharepoint Policy Name";

	public static final String DD_MMM_YYYY_HH_MM_SS = "dd-MMM-yyyy HH:mm:ss";

	public static final String PRESCAN_COMMAND_EXECUTION = "PRESCAN_COMMAND_EXECUTION";

	private static final String USER_NAME = "User Name";

	/**
	 * DEVICE_NAME and ASSET_NAME hold the same heading text, so a device column and an asset
	 * column are labelled identically.
	 */
	private static final String DEVICE_NAME = "Asset Name";

	private static final String ASSET_NAME = "Asset Name";

	private static final String SITE_NAME = "Site Name";

	/**
	 * Headings for policy detail rows; the values are emitted as written, spelling included, so
	 * they are kept exactly as they are.
	 */
	private static final String RESTORE = "RESTORE";
	private static final String POLICYNAME = "PolicyName";
	private static final String DESCRIPTION = "Description";
	private static final String SCHEDULES = "Schedules";
	private static final String NO_BACKUP_SCHEDULES = "No_Backup_windows";
	private static final String MAXVERSIONS = "Maximum number of Versions Allowed";
	private static final String MAXPERMISSIBLEFILESIZE = "Maximum Permissible File Size (In MB)";
	private static final String STORAGELIMIT = "Per asset Backup Storage Limit (In GB)";
	private static final String MAXASSETSALLOWED = "Maximum Assets Allowed";
	private static final String DEFUALTFOLDERS = "Default Folders to Backup";
	private static final String EXCLUDEDFOLDERS = "Exclusion Folders Path";
	private static final String EXCEPTIONTOEXLUSIONFOLDERS = "Exceptions to exclusions";
	private static final String FILTERTYPE = "Filter type";
	private static final String FILTERNAME = "Filter(s)";

	public static final String COMPLETED = "COMPLETED";

	public static final String SL_NO = "Sl No";

	public static final String USER_ID = "User Id";

	public static final String SITE_ID = "Site Id";

	public static final String EMAIL_ID = "Email Id";

	public static final String USER_STATUS = "User Status";

	public static final String SITE_STATUS = "Site Status";

	public static final String DEVICE_STATUS = "Device Status";

	public static final String ASSET_STATUS = "Asset Status";

	public static final String DEVICE_INSTALLATION_TIME = "Device Installation Time";

	public static final String ASSET_INSTALLATION_TIME = "Asset Installation Time";

	public static final String SITE_INSTALLATION_TIME = "Site Installation Time";

	public static final String CLIENT_VERSION = "Client Version";

	public static final String FIRST_BACKUP_START_TIME = "First Backup Start Time";

	public static final String FIRST_BACKUP_END_TIME = "First Backup End Time";

	public static final String IS_FIRST_BACKUP_COMPLETED = "Is First Backup Completed";

	public static final String LAST_SUCCESSFUL_BACKUP_STRAT_TIME = "Last Successful Backup Start Time";

	public static final String LAST_SUCCESSFUL_BACKUO_END_TIME = "Last Successful Backup End Time";

	public static final String IS_LAST_BACKUP_COMPLETED = "Is Last Backup Completed";

	public static final String CURRENT_BACKUP_START_TIME = "Current Backup Start Time";

	public static final String CURRENT_BACKUP_STATUS = "Current Backup Status";

	public static final String CURRENT_BACKUP_COMPLETION = "Current Backup Completion %";

	public static final String IS_BACKUP_RUNNING = "Is Backup Running";

	public static final String LAST_TIME_HEARD = "Last Time Heard";

	public static final String TOTAL_STORAGE_UTILIZED = "Total Data Backed Up";

	public static final String NOTES = "Notes";

	public static final String FIRST_FULL_BACKUP_FILES_SIZE = "First Full Backup Files Size";

	public static final String FIRST_FULL_BACKUP_NO_OF_FILES = "First Full Backup No Of Files";

	public static final String LAST_SUCCESSFUL_BACKUP_FILES_SIZE = "Last SucessFull Backup Files Size";

	public static final String LAST_SUCCESSFUL_BACKUP_NO_OF_FILES = "Last SucessFull Backup No Of Files";

	public static final String CURRENTLY_RUNNING_BACKUO_FILES_SIZE = "Currently Running Backup Files Size";

	public static final String CURRENTLY_RUNNING_BACKUP_NO_OF_FILES = "Currently Running Backup No Of Files";

	public static final String DISPLAY_NAME = "Display Name";

	public static final String LOCATION = "Location";

	public static final String DEPARTMENT = "Department";

	public static final String AZURE_ACTIVE_DIRECTORY_USER_STATUS = "Azure Active Directory User Status";

	public static final String ACTIVE_DIRECTORY_USER_STATUS = "Active Directory User Status";

	public static final String START_TIME = "Start Time";

	public static final String END_TIME = "End Time";

	public static final String FILES_BACKED_UP = "Files Backed Up";

	public static final String REMARKS = "Remarks";

	public static final String LAST_BACKUP_IN_DAYS = "Last Backup (in Days)";

	public static final String LAST_HEARD_TIME_IN_DAYS = "Last Heard Time (in Days)";

	public static final String STORAGE_SIZE_IN_CLOUD = "Storage Size in Cloud";

	public static final String STORAGE_SIZE_IN_SERVER = "Storage Size in Server";

	public static final String ACTUAL_STORAGE_UTILIZED = "Actual Storage Utilized";

	public static final String TOTAL_SIZE_OF_DATA_BACKED_UP = "Total Size of Data Backed up";

	public static final String COMPRESSION_RATIO = "Storage Savings (In %)";

	public static final String ACTUAL_SIZE_OF_RESTORE_DATA = "Actual Size of Restorable Data(Latest version only)";

	public static final String LAST_SERVER_CONNECTION_TIME = "Last Server Connection Time";

	public static final String RESTORED_TIME = "Restored Time";

	public static final String FILES_RESTORED = "Files Restored";

	public static final String REASON = "Reason";

	public static final String CONSENT_GIVEN = "Consent Given";

	public static final String CONSENT_GIVEN_TIME = "Consent Given Time";

	/**
	 * Explanatory lines placed in reports; their text describes the selection a report is built
	 * from.
	 */
	public static final String NOTE = "Note:Includes all backups that have registered an incomplete status in the selected time range";

	public static final String NOTE_NOTHEARD_7DAYS = "Note:Includes all devices that have not communicated in 7 days";

	public static final String MSP_ENV_ENABLED = "MSP Environment Enabled";

	public static final String SHARE_POINT = "Sharepoint";

	public static final String ODB = "ODB";

	/**
	 * Suffix text with a leading space, so it can be appended directly to a name.
	 */
	public static final String MICROSOFT_SHAREPOINT_DEVICE_SUFFIX = " (Microsoft SharePoint)";

	public static final String LARGE_FILE_DOWNLOAD = "File download";

	public static final String FOLDER_DOWNLOAD = "Folder download";

	public static final String POLICY_EXPORT = "Policy_Export";

	/**
	 * Resolved once when the class loads, from the product type of the REPORTS container type.
	 */
	public static final String reportsLabel = ContainerNames.TYPE.REPORTS.getProductType();

	/**
	 * Static so that the static date helpers below can log as well as the instance methods.
	 */
	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	/**
	 * Data access objects and helper services, injected by the container; each DAO call below
	 * passes the cloud id to scope results to one tenant.
	 */
	@Resource
	private BackUpImageDao backUpImageDao;
	@Resource
	private BackupBatchDao backupBatchDao;
	@Resource
	private ReportSchedulerDao reportSchedulerDao;
	@Resource
	private DeviceDao deviceDao;
	@Resource
	private UserDao userDao;
	@Resource
	private DeviceManagementService deviceManagementService;
	@Resource
	private MigrationStatusDao migrationStatusDao;
	@Resource
	private DeviceBackupJobDao deviceBackupJobDao;
	@Resource
	private ConsolidatedImageDao consolidatedImageDao;
	@Resource
	private DailyUserBackupOverviewDao dailyUserBackupOverviewDao;
	@Resource
	private ReportConfigDao reportConfigDao;
	@Resource
	private AuditHistoryDao auditHistoryDao;
	
	@Resource
	private EventHubDao eventHubDao;

	@Resource
	private CloudDao cloudDao;

	@Resource
	private BackupPolicyDao backupPolicyDao;

	@Resource
	private LicenseService licenseService;

	@Resource
	private PortalPropertiesDao portalPropertiesDao;

	@Autowired
	private AuditHistoryService auditHistoryService;

	@Resource
	private ExcludedFoldersDao userExcludedFoldersDao;

	@Resource
	private PacksDao packsDao;

	@Autowired
	private BlobStorageHelper blobStorageHelper;

	/**
	 * The only pattern the two date helpers parse with, so query start and end dates must use the
	 * month/day/year form.
	 */
	private static final String MM_DD_YYYY = "MM/dd/yyyy";
	private static final String PARSE_EXCEPTION = " ParseException  :";
	private static final String ERROR_TRYING_TO_ADD_USER = " Error trying to add user ";
	private static final String MSG = " msg ";
	private static final String EXCEPTION = "Exception :";
	private static final String REPORT_GENERATED_ON = "Report generated on ";
	private static final String DD_MM_YYYY = "dd-MMM-yyyy";
	private static final String NUMBER_FORMAT_EXCEPTION = "NumberFormatException  ";
	private static final String INVALID_DATE_VALUE = "Invalid date value ....";
	private static final String STATUS_STARTED = "STARTED";
	private static final String STATUS_SANNING = "SCANNING";
	/**
	 * Despite its name this pattern puts the day first, giving the same value as
	 * DD_MMM_YYYY_HH_MM_SS.
	 */
	private static final String MM_DD_YYYY_HH_MM_SS = "dd-MMM-yyyy HH:mm:ss";
	private static final String YYYY_MM_DD = "yyyy/MM/dd";
	private static final String FROMDATE = "From Date :";
	private static final String TODATE = "To Date :";
	private static final String noOfDays = "Number of days :";
	private static final String includeDevicesHeard = "Include devices heard from days :";
	private static final String policyName = "Policy Name :";
	private static final String SHARE_POINT_POLICY_NAME = "SharePoint Policy Name";
	private static final String userName = "User ID :";
	private static final String siteName = "Site Name :";
	private static final String deviceName = "Device Name :";
	private static final String assetName = "Asset Name :";
	private static final String reason = "Reason :";
	public static final String HH_MM_SS = "HH:mm:ss";
	public static final String DD_MMM_YYYY = "dd-MMM-yyyy";

	/**
	 * Returns finished history elements for the query by fetching batches, discarding those still
	 * in progress, and converting the rest with getBackupBatchElements using only the cloud id.
	 */
	@Override
	public List<BackupHistoryElement> getBackupHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement) {
		// The empty list is replaced at once by the query result, so it only sets the starting
		// value.
		List<BackupBatch> backupBatchList = new ArrayList<>();
		backupBatchList = getBackupBatchListFromReportQuery(cloud, reportQueryElement);

		logger.debug("before......." + backupBatchList.size());
		// Keeps only batches whose status is non-empty and not STARTED, compared
		// case-insensitively; for statuses STARTED, started, COMPLETED and "" just the COMPLETED
		// batch survives.
		backupBatchList = backupBatchList.stream()
				.filter(batch -> StringUtils.isNotEmpty(batch.getStatus())
						&& !batch.getStatus().equalsIgnoreCase(STATUS_STARTED))
				.collect(Collectors.toList());
		logger.debug("after......." + backupBatchList.size());
		return getBackupBatchElements(cloud.getCloudId(), backupBatchList);

	}

	/**
	 * Unpaginated batch fetch for a report query, followed by an optional OneDrive or SharePoint
	 * filter chosen by the query's product type.
	 */
	private List<BackupBatch> getBackupBatchListFromReportQuery(Cloud cloud, ReportQueryElement reportQueryElement) {
		List<BackupBatch> backupBatchList = new ArrayList<>();
		int cloudId = cloud.getCloudId();
		// Default product type for the user lookup; it is replaced only when the query gives a
		// non-empty product type, and only the policy branch uses it.
		String productType = "backup";

		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			if (StringUtils.isNotEmpty(reportQueryElement.getProductType())) {
				productType = reportQueryElement.getProductType();
			}
			List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
					productType);

			// One DAO call per user with an empty string as the device argument; results for all
			// users are appended in user order with no de-duplication.
			for (User user : userList) {
				backupBatchList.addAll(
						backupBatchDao.getAllBackupBatch(cloudId, user.getUserName(), "", getStartDateNew(reportQueryElement.getStartDate()),getEndOfDayNew(reportQueryElement.getEndDate())));
			}
		} else {
			logger.debug("reportQueryElement.getStartDate()" + reportQueryElement.getStartDate() + ".."
					+ reportQueryElement.getEndDate());
			logger.debug((getStartDateNew(reportQueryElement.getStartDate()))
					+ "..........." + getEndOfDayNew(reportQueryElement.getEndDate()));
			// No-policy branch: a single unpaginated fetch narrowed by the query's user and device
			// names and its whole-day date range.
			List<BackupBatch> backupBatchListNew = backupBatchDao.getAllBackupBatchForExcelWithoutPagination(cloudId,
					reportQueryElement.getUserName(), reportQueryElement.getDeviceName(),
					getStartDateNew(reportQueryElement.getStartDate()),getEndOfDayNew(reportQueryElement.getEndDate()));

			backupBatchList.addAll(backupBatchListNew);
		}
		// Product-type filtering happens after fetching, by substring match on the device name:
		// ODB keeps only OneDrive device batches, SharePoint keeps only SharePoint device batches,
		// and any other product type keeps every batch.
		if (CPHelperConstant.ODB_PRODUCT_TYPE
				.equals(reportQueryElement.getProductType())) {
			backupBatchList = backupBatchList.stream()
					.filter(backupBatch -> backupBatch.getDeviceName()
							.contains(CPHelperConstant.MICROSOFT_ONEDRIVE_DEVICE))
					.collect(Collectors.toList());

		} else if (CPHelperConstant.SHAREPOINT_PRODUCT_TYPE
				.equals(reportQueryElement.getProductType())) {
			backupBatchList = backupBatchList.stream()
					.filter(backupBatch -> backupBatch.getDeviceName()
							.contains(CPHelperConstant.MICROSOFT_SHAREPOINT_DEVICE))
					.collect(Collectors.toList());
		}
		// The bounds are parsed again here for logging only; they equal the values already passed
		// to the DAO.
		logger.debug((getStartDateNew(reportQueryElement.getStartDate())) + "<<<<<<<<<<<<<<<<start:end>>>>>>>>>>>>>>>>>>>>>>>"
				+ getEndOfDayNew(reportQueryElement.getEndDate()));
		logger.debug("backupBatchList count : " + backupBatchList.size());

		return backupBatchList;
	}

	/**
	 * Paginated counterpart of the fetch above: it passes the query's page number and false to
	 * each DAO call, always looks users up with the backup product type, and applies no OneDrive
	 * or SharePoint device filter.
	 */
	private List<BackupBatch> getBackupBatchListFromReportQueryElement(Cloud cloud,
			ReportQueryElement reportQueryElement) {
		List<BackupBatch> backupBatchList = new ArrayList<>();
		int cloudId = cloud.getCloudId();
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			String productType = "backup";
			List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
					productType);

			for (User user : userList) {
				backupBatchList.addAll(
						backupBatchDao.getAllBackupBatch(cloudId, user.getUserName(), "", getStartDateNew(reportQueryElement.getStartDate()),getEndOfDayNew(reportQueryElement.getEndDate()),
								reportQueryElement.getPageNo(), false));
			}
		} else {
			logger.debug("reportQueryElement.getStartDate()" + reportQueryElement.getStartDate() + ".."
					+ reportQueryElement.getEndDate());
			logger.debug((getStartDateNew(reportQueryElement.getStartDate()))
					+ "..........." + getEndOfDayNew(reportQueryElement.getEndDate()));
			List<BackupBatch> backupBatchListNew = backupBatchDao.getAllBackupBatchForExcel(cloudId,
					reportQueryElement.getUserName(), reportQueryElement.getDeviceName(),
					getStartDateNew(reportQueryElement.getStartDate()),getEndOfDayNew(reportQueryElement.getEndDate()), reportQueryElement.getPageNo(), false);
			backupBatchList.addAll(backupBatchListNew);
		}
		logger.debug((getStartDateNew(reportQueryElement.getStartDate())) + "<<<<<<<<<<<<<<<<start:end>>>>>>>>>>>>>>>>>>>>>>>"
				+ getEndOfDayNew(reportQueryElement.getEndDate()));
		logger.debug("backupBatchList count : " + backupBatchList.size());

		return backupBatchList;
	}

	/**
	 * Counts matching batches over the query's whole-day range. In the policy branch the per-user
	 * counts are summed, otherwise a single count by user and device name is returned. The user
	 * lookup always uses the backup product type, and no status or device-name filter is applied
	 * here.
	 */
	@Override
	public long getCountOfBackupHistory(Cloud cloud, ReportQueryElement reportQueryElement) {
		long count = 0l;
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			String productType = "backup";
			List<User> userList = userDao.getAllUsersByPolicyNames(cloud.getCloudId(), reportQueryElement.getPolicyNames(),
					productType);
			// Per-user counts accumulate; two users with 3 and 5 batches in range give a total of
			// 8.
			for (User user : userList) {
				count += backupBatchDao.getAllBackupBatchCount(cloud.getCloudId(), user.getUserName(), "", getStartDateNew(reportQueryElement.getStartDate()),getEndOfDayNew(reportQueryElement.getEndDate()));
			}

		} else {
			count = backupBatchDao.getAllBackupBatchCountForExcel(cloud.getCloudId(), reportQueryElement.getUserName(),
					reportQueryElement.getDeviceName(), getStartDateNew(reportQueryElement.getStartDate()),getEndOfDayNew(reportQueryElement.getEndDate()));
		}
		logger.debug("...count..." + count);
		return count;
	}

	/**
	 * The date range is skipped only when no policy names are given; the policy branch still sums
	 * per-user counts bounded by the query's start and end dates, so those strings must still
	 * parse.
	 */
	@Override
	public long getCountOfBackupHistoryWithoutTime(Cloud cloud, ReportQueryElement reportQueryElement) {
		long count = 0l;
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			String productType = "backup";
			List<User> userList = userDao.getAllUsersByPolicyNames(cloud.getCloudId(), reportQueryElement.getPolicyNames(),
					productType);
			for (User user : userList) {
				count += backupBatchDao.getAllBackupBatchCount(cloud.getCloudId(), user.getUserName(), "", getStartDateNew(reportQueryElement.getStartDate()),getEndOfDayNew(reportQueryElement.getEndDate()));
			}

		} else {
			// Without policies only the user and device names reach the count, so the result spans
			// every date.
			count = backupBatchDao.getCountOfBackupHistoryWithoutTime(cloud.getCloudId(), reportQueryElement.getUserName(),
					reportQueryElement.getDeviceName());
		}
		logger.debug("...count..." + count);
		logger.debug(reportQueryElement.getUserName() + "...reportquery..." + reportQueryElement.getDeviceName());
		return count;
	}

	/**
	 * Straight delegation; the product type is passed as given and the result is only logged on
	 * the way out.
	 */
	@Override
	public long getCountOfCPBackupHistory(Cloud cloud, String productType) {
		long count = 0l;
		count = backupBatchDao.getCountOfCPBackupHistory(cloud.getCloudId(), productType);
		logger.debug(productType + "...count..." + count);
		return count;
	}

	
	/**
	 * Returns epoch milliseconds for the last millisecond of the given MM/dd/yyyy day in the JVM
	 * default time zone; paired with getStartDateNew it forms an inclusive whole-day range.
	 */
	public static long getEndOfDayNew(String endDate) {

		// SimpleDateFormat is not thread-safe, so a new one is created per call instead of a
		// shared static instance.
		SimpleDateFormat sdf = new SimpleDateFormat(MM_DD_YYYY);
		Date date = null;
		try {
			// The formatter is lenient by default, so out-of-range parts roll over; a month of 13
			// becomes January of the following year rather than failing.
			date = sdf.parse(endDate);
		} catch (ParseException e) {
			logger.trace(PARSE_EXCEPTION + e);
			logger.error(PARSE_EXCEPTION + e.getMessage());
		}
		// Calendar.getInstance uses the default time zone and locale, so the returned instant
		// depends on the server's zone setting.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Pushing the time to 23:59:59.999 makes the bound cover everything on that day; on a
		// normal 24-hour day the result equals the start-of-day value plus 86,399,999 ms.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

		return calendar.getTime().getTime();
	}

	/**
	 * Returns epoch milliseconds for local midnight at the start of the given MM/dd/yyyy day, the
	 * lower bound for every date-ranged query here.
	 */
	public static long getStartDateNew(String startDate) {

		SimpleDateFormat sdf = new SimpleDateFormat(MM_DD_YYYY);
		Date date = null;
		try {
			date = sdf.parse(startDate);
		} catch (ParseException e) {
			// Unlike the end-of-day helper, a failed parse is logged only at debug level.
			logger.debug("........." + e.getMessage());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Zeroing every time field yields the first instant of the day, so equal start and end
		// strings span exactly that one day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime().getTime();
	}

	/**
	 * Restore export: an empty list is handed to getRestoreElements with the query. When no
	 * elements come back nothing is written and false is returned; otherwise the spreadsheet is
	 * written to the response and true is returned.
	 */
	@Override
	public boolean createRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement,
			HttpServletResponse response) {
		List<BackupBatch> backupBatchList = new ArrayList<>();
		List<BackupHistoryElement> backupHistoryElements = getRestoreElements(cloud, reportQueryElement,
				backupBatchList);
		// CollectionUtils.isEmpty also treats null as empty, so a null result gives false as well.
		if (CollectionUtils.isEmpty(backupHistoryElements)) {
			return false;
		}
		createExcelRestoreHistory(cloud.getCloudId(), backupHistoryElements, reportQueryElement, cloud, response);
		return true;
	}

	/**
	 * Backup batch export with the same contract: false and no output when the report list is null
	 * or empty, otherwise the sheet goes into the response and true is returned.
	 */
	@Override
	public boolean createBackupBatchElementForExcel(Cloud cloud, ReportQueryElement reportQueryElement,
			HttpServletResponse response) {
		List<BackupBatchReportElement> backupBatchReportElements = new ArrayList<>();
		// The empty list is only a starting value; the report builder's result replaces it.
		backupBatchReportElements = getBackupBatchForReport(cloud, reportQueryElement);
		if (CollectionUtils.isEmpty(backupBatchReportElements)) {
			return false;
		}
		createExcelBackupBatch(cloud.getCloudId(), backupBatchReportElements, reportQueryElement, cloud, response);
		return true;
	}

}
