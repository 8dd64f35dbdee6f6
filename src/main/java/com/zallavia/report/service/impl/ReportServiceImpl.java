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

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.bluvault.sas.helper.ContainerNames;
import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import com.zallavia.bluvault.sync.element.SyncOverviewExcelElement;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.packs.constants.OrderConstants;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.AuditHistoryElement;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.BackupBatchReportElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.DiskSpaceElement;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.LicenseElement;
import com.zallavia.paracloud.element.MSPCloudOverviewElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.PackElement;
import com.zallavia.paracloud.element.PolicyStatisticsElement;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.paracloud.element.RestoreEventsElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.StorageInfoElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.paracloud.element.UserMTBackupElement;
import com.zallavia.paracloud.element.UserMigratedElement;
import com.zallavia.paracloud.element.bp.UserPolicyMappingElement;
import com.zallavia.paracloud.element.productOverviewElement;
import com.zallavia.paracloud.util.DateUtil;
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
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupAttempt;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.CPBackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.DailySyncOverView;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ExceptionsToExclusionsFolders;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.GlobalExcludedFolders;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.LatestDeviceBackupInfo;
import com.zallavia.pcbd.domain.MigrationStatus;
import com.zallavia.pcbd.domain.NoBkpSchedule;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PortalProperties;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.ReportConfig;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.ReportScheduler;
import com.zallavia.pcbd.domain.RestoreEvents;
import com.zallavia.pcbd.domain.RestoreHistory;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.SyncOverView;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.util.Matrix;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bson.types.ObjectId;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.util.HtmlUtils;

/**
 * Spring service whose fields are all injected beans or static constants, so an instance holds no
 * per-request state of its own.
 */
@SuppressWarnings({"unchecked", "deprecation"})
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

	/*
	 * Builds backup and restore report data for one cloud. It reads backup batches through
	 * BackupBatchDao, and users by policy through UserDao, then turns each batch that has both a user
	 * name and a device UUID into a report or history element. Along the way it derives size text,
	 * percentages and remark or action text. The backup completion report and the failed-backup
	 * history can be written as an Excel workbook to the HTTP response. Failed and restore histories
	 * are sorted by lower-cased user name before use, and restore history also leaves out super-admin
	 * users.
	 */
    /**
     * Does nothing for an empty list, so no workbook is written to the response in that case.
     * Otherwise rows come from updateValuesToExcelBackup and are written through
     * writeExcelForReport. The workbook is closed by try-with-resources, and any exception is only
     * logged at debug level, so the caller gets no sign that writing failed.
     */
    private void createExcelBackupBatch(int cloudId,
			List<BackupBatchReportElement> backupBatchReportElements, ReportQueryElement reportQueryElement, Cloud cloud, HttpServletResponse response) {
		if(!backupBatchReportElements.isEmpty()) {
		logger.debug("inside the Report for BackupBatch");
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {

			// Row 0 holds the generation timestamp, row 1 holds the nine column headers, and each
			// later row belongs to one report element.
			List<List> recordToAdd = updateValuesToExcelBackup(backupBatchReportElements);
			createExcelForXlsx(recordToAdd, workbook);
			String fileName = "Backup_completion_report";
			// StringUtils.isEmpty treats null as empty, so the fixed default name is kept unless
			// the query carries a real display name.
			if (!StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
				fileName = "RestoreHistory_From_Scheduler_" + reportQueryElement.getDisplayName();
			}
			writeExcelForReport(workbook, fileName, cloud, response);
		} catch (Exception e) {
			logger.debug("Exception while creating the excel sheet for Backup Completion Report" + e);
		}
		}
	}

	/**
	 * Every data row gets exactly nine cells in header order, because each branch adds either a
	 * value or "-". This keeps columns aligned in the sheet even when fields are missing.
	 */
	private List<List> updateValuesToExcelBackup(List<BackupBatchReportElement> backupBatchReportElements) {
		logger.debug("inside the Report for Backup Batch: Backup completion report");
		List<List> recordToAdd = new ArrayList();
		List<String> headerRow = new ArrayList<String>();
		// The time is formatted once, so the banner row shows a single generation time for the
		// whole report.
		String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
	
			headerRow.add("User Id");
			headerRow.add("Asset Name");
			headerRow.add("Start Time");
			headerRow.add("End Time");
			headerRow.add("Total No. of Files");
			headerRow.add("Uploaded Size");
			headerRow.add("Backup Completion %");
			headerRow.add("Status");
			headerRow.add("Remark");

			List<String> headerRow1 = new ArrayList<String>();
			headerRow1.add("Report generated on " + currentDate);
			
	
		// The banner row must be added before the header row so the sheet starts with the
		// timestamp.
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);

		for (BackupBatchReportElement backupBatchReportElement : backupBatchReportElements) {
			List<String> firstRow = new ArrayList<String>();
			if (!StringUtils.isEmpty(backupBatchReportElement.getUserName())) {
				firstRow.add(backupBatchReportElement.getUserName());
			} else {
				firstRow.add("-");
			}
			if (!StringUtils.isEmpty(backupBatchReportElement.getDeviceName())) {
				firstRow.add(backupBatchReportElement.getDeviceName());
			} else {
				firstRow.add("-");
			}

			if (!StringUtils.isEmpty(getDate(backupBatchReportElement.getBatchStartTimestamp()))) {
				firstRow.add(getDate(backupBatchReportElement.getBatchStartTimestamp()));
			} else {
				firstRow.add("-");
			}
			// An end time is shown only for COMPLETED batches. A running or failed batch shows "-"
			// even when it has an end timestamp.
			if (!StringUtils.isEmpty(getDate(backupBatchReportElement.getBatchEndTimestamp()))
					&& backupBatchReportElement.getStatus().equals("COMPLETED")) {
				firstRow.add(getDate(backupBatchReportElement.getBatchEndTimestamp()));
			} else {
				firstRow.add("-");
			}

			if (!StringUtils.isEmpty(backupBatchReportElement.getTotalNoOfFiles())) {
				firstRow.add(backupBatchReportElement.getTotalNoOfFiles());
			} else {
				firstRow.add("-");
			}

			// This shows the with-unit text prepared in getBackupBatchForReport only when the raw
			// size parses to a non-zero number. For example, "0" gives "-". A non-numeric size
			// throws NumberFormatException, which reaches the catch in createExcelBackupBatch and
			// ends the report.
			if (StringUtils.isNotEmpty(backupBatchReportElement.getUploadedSize()) && 
					Long.parseLong( backupBatchReportElement.getUploadedSize() )!=0) {
				firstRow.add(backupBatchReportElement.getUploadedSizeWithUnit());
			} else {
				firstRow.add("-");
			}
			// A percentage is shown only while a batch is neither SCANNING nor COMPLETED. For
			// example, status FAILED with "40" gives "40%", while a COMPLETED batch shows "-".
			if (StringUtils.isNotEmpty(backupBatchReportElement.getPercentageCompleted())
					&& !backupBatchReportElement.getStatus().equals("SCANNING")
					&& !backupBatchReportElement.getStatus().equals("COMPLETED")) {
				firstRow.add(backupBatchReportElement.getPercentageCompleted().concat("%"));
			} else {
				firstRow.add("-");
			}

			String status = backupBatchReportElement.getStatus();
			if (StringUtils.isNotEmpty(status)) {
				firstRow.add(status);
			} else {
				firstRow.add("-");
			}
			if (StringUtils.isNotEmpty(backupBatchReportElement.getRemark())) {
				firstRow.add(backupBatchReportElement.getRemark());
			} else {
				firstRow.add("-");
			}

			recordToAdd.add(firstRow);
		}
		return recordToAdd;
	}
	
	
	/**
	 * Adds restore batches to the caller's list, which is changed in place, then converts them to
	 * history elements. With policy names, it looks up the users under those policies and queries
	 * each user in turn, with product type defaulting to "backup". Without policy names, it runs
	 * one query by the query's device name. Dates are widened to the start and end of their days.
	 */
	private List<BackupHistoryElement> getRestoreElements(Cloud cloud,
			ReportQueryElement reportQueryElement, List<BackupBatch> backupBatchList) {
		int cloudId = cloud.getCloudId();
		
		if(!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			String productType = "backup";
			
			if(StringUtils.isNotEmpty(reportQueryElement.getProductType())) {
				productType = reportQueryElement.getProductType();
			}
			
		List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(), productType);
		for (User user : userList) {	
			// For SharePoint, the user name with " (Microsoft SharePoint)" appended is passed in
			// the device-name position to the paged query. Every other product uses the
			// unpaginated query keyed by user name.
			if("Sharepoint".equals(productType)) {
				backupBatchList.addAll(backupBatchDao.getAllBackupBatchForJobType(cloudId,
						user.getUserName().concat(" (Microsoft SharePoint)"), "", "RESTORE", "",
						Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
						Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), reportQueryElement.getSkipValue()));
			}else {
				backupBatchList.addAll(backupBatchDao.getAllBackupBatchForJobTypeWOPagination(cloudId, "",user.getUserName(), "RESTORE", "",
						Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
						Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), reportQueryElement.getProductType()));
			}
		}
		}else {
			backupBatchList.addAll(
					backupBatchDao.getAllBackupBatchForJobTypeWOPagination(cloudId,reportQueryElement.getDeviceName(), "", "RESTORE", "",
							Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
							Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), reportQueryElement.getProductType()));
		}
				// A "0/0" uploaded-files value is replaced by "0" on batches that have both a user
				// name and a device UUID.
				for (BackupBatch backupBatch : backupBatchList) {
			if (backupBatch != null && !StringUtils.isEmpty(backupBatch.getUserName())
					&& !StringUtils.isEmpty(backupBatch.getDeviceUUID())
					&& "0/0".equalsIgnoreCase(backupBatch.getUploadedFiles())) {
				backupBatch.setUploadedFiles("0");
			}
		}
		List<BackupHistoryElement> backupHistoryElements = getBackupBatchElementsForRestore(cloudId, backupBatchList);

		// The user filter keeps elements that have no user name, as well as exact, case-sensitive
		// matches.
		if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
			backupHistoryElements = backupHistoryElements.stream()
					.filter(element -> StringUtils.isEmpty(element.getUserName())
							|| element.getUserName()
									.equals(reportQueryElement.getUserName()))
					.collect(Collectors.toList());
		}

		// Sorts by lower-cased user name, so "alice" and "Alice" compare equal.
		Collections.sort(backupHistoryElements, new Comparator<BackupHistoryElement>() {

			@Override
			public int compare(BackupHistoryElement u1, BackupHistoryElement u2) {
				if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null) {
					return new CompareToBuilder().append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase())
							.toComparison();
				} else {
					return -1;
				}
			}
		});

		return backupHistoryElements;
	}

    /**
     * Reads every batch whose start or end time falls within the single day given by onDate,
     * passing the running-backups flag straight to the DAO. Each batch is copied into a report
     * element through BeanUtils.copyProperties, which matches properties by name. Only elements
     * with both a user name and a device UUID are returned.
     */
    @Override
    public List<BackupBatchReportElement> getBackupBatchForReport(
			Cloud cloud, ReportQueryElement reportQueryElement) {
		List<BackupBatch> backupBatchList = new ArrayList();
		int cloudId = cloud.getCloudId();

		List<BackupBatchReportElement> backupBatchReportElements = new ArrayList();
		
		backupBatchList.addAll(backupBatchDao.getAllBackupBatchForJobTypeWithStartOrEndTime(cloudId,
				reportQueryElement.getDeviceName(), reportQueryElement.getUserName(), reportQueryElement.getJobType(),
				"", Long.valueOf(getStartOfDay(reportQueryElement.getOnDate())),
				Long.valueOf(getEndOfDay(reportQueryElement.getOnDate())),
				reportQueryElement.isCurrentRunningBackups()));

		logger.debug("backupBatchList returned from database={}", Integer.valueOf(backupBatchList.size()));
		for (BackupBatch backupBatch : backupBatchList) {
			BackupBatchReportElement backupBatchReportElement = new BackupBatchReportElement();
			BeanUtils.copyProperties(backupBatch, backupBatchReportElement);
			// The percentage defaults to 100, and the branches below lower it only when a size or
			// total says otherwise.
			long percent = 100L;
			logger.debug("the individual backup batch element is {} ", backupBatchReportElement);
			if (backupBatchReportElement != null && !StringUtils.isEmpty(backupBatchReportElement.getUserName()) &&
					!StringUtils.isEmpty(backupBatchReportElement.getDeviceUUID())) {
				
				if (StringUtils.isNotEmpty(backupBatchReportElement.getUploadedSize())) {
					logger.debug("backup batch uploaded size={}", backupBatchReportElement.getUploadedSize());
					// Sizes of 1024 or less show as "1.00 KB". Larger sizes are divided by 1024
					// with integer division before formatting; for example, 5000 becomes 4.
					if (Long.parseLong(backupBatchReportElement.getUploadedSize()) > 1024L) {
						backupBatchReportElement.setUploadedSizeWithUnit(
								formatFileSizeIncludeKB(Long.parseLong(backupBatchReportElement.getUploadedSize()) / 1024L));
					} else {
						backupBatchReportElement.setUploadedSizeWithUnit("1.00 KB");
					}
					// Integer percentage: uploaded 250 against a total of 1000 gives 25. A zero
					// total or a COMPLETED status gives 100, which also avoids dividing by zero.
					if (backupBatchReportElement.getTotalSizeToUpload() != 0L && !backupBatchReportElement.getStatus().equals("COMPLETED")) {
						percent = Long.parseLong(backupBatchReportElement.getUploadedSize()) * 100L
								/ backupBatchReportElement.getTotalSizeToUpload();
					}else {
						percent=100L;
					} 
				} 
				logger.debug("The percentage of files uploaded={} ", Long.valueOf(percent));
				// With no uploaded size, the percentage is 0 when a total exists and stays at 100
				// when the total is zero.
				if (StringUtils.isEmpty(backupBatchReportElement.getUploadedSize()))
					if (backupBatchReportElement.getTotalSizeToUpload() != 0L) {
						percent = 0L;
					}
				backupBatchReportElement.setPercentageCompleted(String.valueOf(percent));
				// Completed batches and batches with error code "0" get "-" as their remark. All
				// others get text derived from the batch.
				if(backupBatchReportElement.getStatus().equals("COMPLETED") || "0".equals(backupBatch.getErrorCode()) ) {
					backupBatchReportElement.setRemark("-");
				}else {
					backupBatchReportElement.setRemark(getCommentsForBackupBatch(backupBatch));
				}
				backupBatchReportElements.add(backupBatchReportElement);
			}
		}
		return backupBatchReportElements;
	}

	/**
	 * Returns false, without touching the response, when no failed batches are found. It returns
	 * true only after the workbook has been handed to createExcelFailedBackupHistory.
	 */
	@Override
	public boolean createFailedNotificationHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement, HttpServletResponse response) {
		List<BackupBatch> backupBatchList = new ArrayList();
		int cloudId = cloud.getCloudId();
		if(CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			// page through the failed batches until an empty page comes back
			int skip = 0;
			while (true) {
				// skip grows by one each round and is passed to the DAO unchanged. The loop ends
				// only when the DAO returns an empty or null list.
				List<BackupBatch> backupBatchListNew = backupBatchDao.getAllBackupBatchForStatus(cloudId, "FAILED",
						Long.valueOf(getStartDateNew(reportQueryElement.getStartDate())),
						Long.valueOf(getEndOfDayNew(reportQueryElement.getEndDate())), reportQueryElement.getUserName(), reportQueryElement.getDeviceName(),
						skip);
				if (CollectionUtils.isEmpty(backupBatchListNew)) {
					logger.debug("data is empty so break for skip value :" + skip);
					break;
				}
				logger.debug(backupBatchList.size() + " Size : " + backupBatchListNew.size() + " for skip value " + skip);
				backupBatchList.addAll(backupBatchListNew);
				skip = skip + 1;
			}
		}else {			
			 // On the policy path, the product type is fixed to "backup" and each user gets one
			 // query with the query's own skip value and an empty device name. No paging loop runs
			 // here.
			 String productType = "backup";
			  List<User> userList = userDao.getAllUsersByPolicyNames(cloudId,reportQueryElement.getPolicyNames(), productType); 
				for (User user : userList) { backupBatchList.addAll(backupBatchDao
						.getAllBackupBatchForStatus(cloudId, "FAILED",
								Long.valueOf(getStartDateNew(reportQueryElement.getStartDate())),
								Long.valueOf(getEndOfDayNew(reportQueryElement.getEndDate())),
								user.getUserName(), "", reportQueryElement.getSkipValue()));
					}
				}
		
		List<BackupHistoryElement> backupHistoryElements = getBackupBatchElements(cloudId, backupBatchList);

		Collections.sort(backupHistoryElements, new Comparator<BackupHistoryElement>() {

			@Override
			public int compare(BackupHistoryElement u1, BackupHistoryElement u2) {
				if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null) {
					return new CompareToBuilder().append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase())
							.toComparison();
				} else {
					return -1;
				}
			}
		});
		// This check comes after sorting, so an empty result returns before any workbook is
		// created.
		if (CollectionUtils.isEmpty(backupHistoryElements)) {
			return false;
		}
		

		createExcelFailedBackupHistory(cloudId, backupHistoryElements, reportQueryElement, cloud, response);
		return true;
	}


	/**
	 * Converts failed batches into history elements and skips any batch missing a user name or a
	 * device UUID. The office-product flag is set when the device name mentions Exchange, OneDrive
	 * or SharePoint, and it changes the action text chosen for the error code.
	 */
	private List<BackupHistoryElement> getBackupBatchElements(int cloudId, List<BackupBatch> backupBatchList) {
		List<BackupHistoryElement> backupHistoryElements = new ArrayList<BackupHistoryElement>();
		for (BackupBatch backupBatch : backupBatchList) {
			if (StringUtils.isEmpty(backupBatch.getUserName())
					|| StringUtils.isEmpty(backupBatch.getDeviceUUID())) {
				continue;
			}
			boolean officeProduct = false;
			 if(backupBatch.getDeviceName().contains("Microsoft Exchange") ||
					  backupBatch.getDeviceName().contains("Microsoft OneDrive") ||
					  backupBatch.getDeviceName().contains("Microsoft SharePoint") ) { 
				 officeProduct = true; 
				 }  
			
			BackupHistoryElement backupHistoryElement = getBackupBatchHistoryElement(cloudId, backupBatch);
			backupHistoryElement.setAction(getCommentsForBackupBatch(backupBatch.getErrorCode(),officeProduct));
			backupHistoryElements.add(backupHistoryElement);
		}

		logger.debug("last....." + backupHistoryElements.size());

		return backupHistoryElements;
	}
	
	/**
	 * Turns the attempts of one backup into attempt elements whose uploaded-file count grows with
	 * each attempt. Percentages are computed against the total taken from the backup's
	 * uploaded-files value. The whole loop sits inside one try, so an exception stops the
	 * remaining attempts but keeps the elements already built. The result is ordered with the
	 * newest start first.
	 */
	private List<BackupAttemptElement> getBackupAttempsElements( List<BackupAttempt> backupBatchList, BackupHistoryElement backupBatch) {
		List<BackupAttemptElement> backupHistoryElements = new ArrayList<BackupAttemptElement>();
		try {
			long totalNoUploadedFiles = 0;
		for (BackupAttempt backupBatchAttempt : backupBatchList) {
			
			BackupAttemptElement backupActivityHistoryElement = new BackupAttemptElement();
			backupActivityHistoryElement.setDeviceName(backupBatchAttempt.getDeviceName());
			backupActivityHistoryElement.setUserName(backupBatchAttempt.getUserName());
			backupActivityHistoryElement.setStartTimeLong(backupBatchAttempt.getBatchStartTimestamp());
			backupActivityHistoryElement.setStartTime(getDate(backupBatchAttempt.getBatchStartTimestamp()));
			backupActivityHistoryElement.setStartTime(DateUtil.getDateInddMMMyyyy(backupBatchAttempt.getBatchStartTimestamp()));
			backupActivityHistoryElement.setStatus(backupBatchAttempt.getStatus());
			backupActivityHistoryElement.setEndTimeLong(backupBatchAttempt.getBatchEndTimestamp());
			backupActivityHistoryElement.setEndTime(DateUtil.getDateInddMMMyyyy(backupBatchAttempt.getBatchEndTimestamp()));
			backupActivityHistoryElement.setTotalNoOfFiles(backupBatchAttempt.getTotalNoOfFiles() + "");
			if(StringUtils.isNotEmpty(backupBatchAttempt.getUploadedSize())) {
				// The size is divided by 1024 with integer division before formatting; a missing
				// size shows "0.00 MB".
				backupActivityHistoryElement.setUploadedSize(formatFileSize(Long.parseLong(backupBatchAttempt.getUploadedSize())/(1024)));
			}else {
				logger.debug("size..0MB");
				backupActivityHistoryElement.setUploadedSize("0.00 MB");
			}
			BackupBatch backupBatch2 = new BackupBatch(); 
			  BeanUtils.copyProperties(backupBatchAttempt,backupBatch2);
			  boolean officeProduct = false;
			if(backupBatchAttempt.getDeviceName().contains("Microsoft Exchange") ||
					backupBatchAttempt.getDeviceName().contains("Microsoft OneDrive") ||
					backupBatch.getDeviceName().contains("Microsoft SharePoint") ) { 
				officeProduct = true; 
				}
				String comments = getCommentsForBackupBatch(backupBatch2.getErrorCode(),officeProduct);
			
			try {
				// The batch's total file count: for uploaded files "30/120" the history element
				// holds 120.
				long actualNoOfFiles = backupBatch.getNoOfFiles();
				
				// Running total across attempts. With a total of 120 and attempts of 50 and 40
				// files, the counts are 50 then 90, and the remaining files are 70 then 30.
				totalNoUploadedFiles = totalNoUploadedFiles+backupBatchAttempt.getTotalNoOfFiles();
				long noOfFilesRemaing = actualNoOfFiles-totalNoUploadedFiles;
				logger.debug(comments+"...noOfFilesRemaing.."+noOfFilesRemaing);
				logger.debug("...actualNoOfFiles.."+actualNoOfFiles);
				logger.debug("...totaolNoFiles.." +totalNoUploadedFiles);
				// When both the total and the remaining count are zero, "100 %" is shown directly
				// instead of being computed.
				if(actualNoOfFiles == 0 && noOfFilesRemaing == 0) {
					backupActivityHistoryElement.setUploadedPercentage(String.valueOf("100 %"));
				}else {
					backupActivityHistoryElement.setUploadedPercentage(String.valueOf(getPercentageCompleted1(totalNoUploadedFiles, actualNoOfFiles)) + " %");
				}
			} catch (Exception e) {
				logger.trace(" EXCEPTION..... " + e);
			}
			logger.debug(String.valueOf(backupBatchAttempt.getId()) + "..%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%...."
					+ backupActivityHistoryElement.getUploadedPercentage());
			backupActivityHistoryElement.setTotalNoUploadedFiles(totalNoUploadedFiles);
			backupActivityHistoryElement.setComments(comments);
			backupActivityHistoryElement.setBatchId(backupBatch.getBatchId().toString());
			backupActivityHistoryElement.setAction(getCommentsForBackupBatch(backupBatchAttempt.getErrorCode(),officeProduct));
			backupActivityHistoryElement.setErrorCode(backupBatchAttempt.getErrorCode());
			backupHistoryElements.add(backupActivityHistoryElement);
		}
		}catch (Exception e) {
			logger.trace(" EXCEPTION..... " + e);
		}
		// Sorts by start time in descending order, so the latest attempt comes first.
		Comparator<BackupAttemptElement> comparator = Comparator
		 .comparing(BackupAttemptElement::getStartTimeLong)
		 .reversed(); 
		backupHistoryElements = backupHistoryElements.stream().filter(Objects::nonNull)
		 .sorted(comparator)
		.collect(Collectors.toList());
		
		return backupHistoryElements;
	}
	
	/**
	 * Integer percentage of the first argument over the second. For example, 30 and 120 give 25,
	 * and a zero second argument gives 0.
	 */
	private long getPercentageCompletedNew(long totalNoOfFiles, long noOfFilesRemaining) {

		long percentage = 0L;
		logger.debug(" totalNoOfFiles..... " + totalNoOfFiles);
		logger.debug(" noOfFilesRemaining....new. " + noOfFilesRemaining);

		if (noOfFilesRemaining != 0) {
			percentage = (totalNoOfFiles * 100) / noOfFilesRemaining;
		}
		return percentage;
	}
	
	/**
	 * Builds restore history elements and skips null batches, batches missing a user name or
	 * device UUID, and batches belonging to any user in the super-admin set. That set is fetched
	 * once for each call.
	 */
	private List<BackupHistoryElement> getBackupBatchElementsForRestore( int cloudId,  List<BackupBatch> backupBatchList) {
		List<BackupHistoryElement> backupHistoryElements = new ArrayList<BackupHistoryElement>();

		// restores by super admins are left out of the history
		Set<String> superAdmins = userDao.getAllSuperAdmins(cloudId);

		for (BackupBatch backupBatch : backupBatchList) {
			if (backupBatch == null || StringUtils.isEmpty(backupBatch.getUserName())
					|| StringUtils.isEmpty(backupBatch.getDeviceUUID())
					|| (!CollectionUtils.isEmpty(superAdmins) && superAdmins.contains(backupBatch.getUserName())))
			{
				continue;
			}
			boolean officeProduct = false;
			 if(backupBatch.getDeviceName().contains("Microsoft Exchange") ||
					  backupBatch.getDeviceName().contains("Microsoft OneDrive") ||
					  backupBatch.getDeviceName().contains("Microsoft SharePoint") ) { 
				 officeProduct = true; 
				 }  
			BackupHistoryElement backupHistoryElement = getBackupBatchElementsForRestore(cloudId, backupBatch);
			backupHistoryElement.setAction(getCommentsForBackupBatch(backupBatch.getErrorCode(),officeProduct));
			// The status is replaced by restore-history text derived from the error code. Batches
			// still STARTED are then overridden below.
			backupHistoryElement.setStatus(getCommentsForRestoreHistory(backupBatch.getErrorCode()));
			// This comparison ignores case. A started restore gets "-" for its end times and
			// restored files, zero for its counts, and the status "Started".
			if (backupBatch.getStatus().equalsIgnoreCase("STARTED")) {
				backupHistoryElement.setRestoreEndTime("-");
				backupHistoryElement.setEndTime("-");
				backupHistoryElement.setNoOfFiles(0l);
				backupHistoryElement.setRestoredFiles("-");
				backupHistoryElement.setRestoredSize(0l);
				backupHistoryElement.setStatus("Started");
			}
			backupHistoryElements.add(backupHistoryElement);
		}

		return backupHistoryElements;
	}

	/*
	 * Builds backup and restore history reports for a cloud. It converts BackupBatch and
	 * RestoreHistory records into BackupHistoryElement view objects, turns lists of those into
	 * spreadsheet rows, and streams an XLSX workbook to an HTTP response. The public entry
	 * createExcelForBackupHistoryReport turns a day count into a start date and fetches elements
	 * through getBackupHistoryElement. It then sorts them by user name and passes them to
	 * createExcelBackupHistory, which builds the rows and calls createExcelForXlsx and then
	 * writeExcelForReport. getStartOfDay and getEndOfDay stretch the filter dates to whole days, and
	 * the two history lookups map raw DAO object arrays into UserDeviceHistoryElement entries with
	 * formatted sizes.
	 */
	/**
	 * Builds a restore-oriented view of one batch. When a RestoreHistory exists for the batch id,
	 * names, restore times, folders and size come from that record. Otherwise only the batch id
	 * and the batch's own user and device names are filled in, as the restore-by fields. Start,
	 * end, uploaded size and file count always come from the batch.
	 */
	private BackupHistoryElement getBackupBatchElementsForRestore(int cloudId, BackupBatch backupBatch) {
		logger.debug("..getBackupBatchElementsForRestore...." + backupBatch);
		RestoreHistory restoreHistory = backupBatchDao.getRestoreHistoryById(cloudId, backupBatch.getId());
		BackupHistoryElement backupHistoryElement = new BackupHistoryElement();
		if (restoreHistory != null) {
			backupHistoryElement.setDeviceName(restoreHistory.getDeviceName());
			backupHistoryElement.setUserName(restoreHistory.getUserName());
			backupHistoryElement.setRestoreByUserName(restoreHistory.getRestoreByUserName());
			backupHistoryElement.setRestoreByDeviceName(restoreHistory.getRestoreByDeviceName());
			backupHistoryElement.setRestoreTime(getDate(restoreHistory.getBatchStartTimestamp()));
			backupHistoryElement.setRestoredFiles(backupBatch.getUploadedFiles());
			backupHistoryElement.setRestoreEndTime(getDate(restoreHistory.getBatchEndTimestamp()));
			backupHistoryElement.setRestoreFolder(restoreHistory.getRestoreFolder());
			// The restored size is stored as text and must be numeric, because a parse failure
			// here is not caught. Integer division by 1024 drops the remainder, so "3000" becomes
			// 2.
			if (!StringUtils.isEmpty(restoreHistory.getRestoredSize())) {
				backupHistoryElement.setRestoredSize(Long.parseLong(restoreHistory.getRestoredSize()) / 1024);
			}
			logger.debug(".........restoreHistory.getDestFolder()........" + restoreHistory.getDestFolder());
			backupHistoryElement.setDestFolder(restoreHistory.getDestFolder());
			backupHistoryElement.setRestoredInDiffPath(restoreHistory.isRestoredInDiffPath());
		} else {
			backupHistoryElement.setBatchId(backupBatch.getId().toString());
			backupHistoryElement.setRestoreByDeviceName(backupBatch.getDeviceName());
			backupHistoryElement.setRestoreByUserName(backupBatch.getUserName());
		}
		backupHistoryElement.setStartTime(getDate(backupBatch.getBatchStartTimestamp()));
		backupHistoryElement.setEndTime(getDate(backupBatch.getBatchEndTimestamp()));
		backupHistoryElement.setUploadedSize(backupBatch.getUploadedSize());

		if (!StringUtils.isEmpty(backupBatch.getConfiguredBackupFolder())) {
			// The configured folders are held as one string separated by semicolons, so "a;b"
			// becomes a two-element array.
			backupHistoryElement.setConfiguredBackupFolder(backupBatch.getConfiguredBackupFolder().split(";"));

		}

		// uploadedFiles has the form "uploaded/total". Here only the part before the slash is
		// kept, so "12/40" gives a file count of 12. A non-numeric first part is logged at debug
		// level, and the element is returned without a count.
		String uploadedFiles = backupBatch.getUploadedFiles();
		String[] parts = uploadedFiles.split("/");
		try {
			backupHistoryElement.setNoOfFiles(Integer.parseInt(parts[0]));
		} catch (Exception e) {
			logger.debug("  Error trying to split no of  files " + e);
		}

		return backupHistoryElement;
	}

	/**
	 * Builds the row element for the backup history report from one batch. It fills in a missing
	 * device name, adds restore details for non-backup jobs, parses disk space details, and splits
	 * the uploaded/total file counter.
	 */
	private BackupHistoryElement getBackupBatchHistoryElement(int cloudId, BackupBatch backupBatch) {
		BackupHistoryElement backupHistoryElement = new BackupHistoryElement();
		backupHistoryElement.setBatchId(backupBatch.getId().toString());
		// A blank device name is resolved by UUID. The name found is written back into the passed
		// BackupBatch, so the caller's object changes. If no device is found, the name stays
		// blank.
		if (StringUtils.isEmpty(backupBatch.getDeviceName())) {
			Device device = deviceDao.getDeviceInfoByUUID(cloudId, "", backupBatch.getDeviceUUID());
			if (device != null) {
				backupBatch.setDeviceName(device.getDeviceName());
			}
		} else {
			backupBatch.setDeviceName(backupBatch.getDeviceName());
		}
		backupHistoryElement.setDeviceName(backupBatch.getDeviceName());
		backupHistoryElement.setUserName(backupBatch.getUserName());
		backupHistoryElement.setStartTime(getDate(backupBatch.getBatchStartTimestamp()));
		backupHistoryElement.setEndTime(getDate(backupBatch.getBatchEndTimestamp()));
		backupHistoryElement.setStartTimeInMillis(backupBatch.getBatchStartTimestamp());
		backupHistoryElement.setEndTimeInMillis(backupBatch.getBatchEndTimestamp());

		backupHistoryElement.setUploadedSize(backupBatch.getUploadedSize());
		backupHistoryElement.setErrorCode(backupBatch.getErrorCode());
		if (!StringUtils.isEmpty(backupBatch.getConfiguredBackupFolder())) {
			backupHistoryElement.setConfiguredBackupFolder(backupBatch.getConfiguredBackupFolder().split(";"));
		}
		// The job type is compared case-insensitively. Only jobs whose type is not BACKUP trigger
		// the extra restore-history lookup, and only the different-path flag is copied from it.
		if (!"BACKUP".equalsIgnoreCase(backupBatch.getJobType())) {
			RestoreHistory restoreHistory = backupBatchDao.getRestoreHistoryById(cloudId, backupBatch.getId());
			if (restoreHistory != null) {
				backupHistoryElement.setRestoredInDiffPath(restoreHistory.isRestoredInDiffPath());
			}
		}

		if (!StringUtils.isEmpty(backupBatch.getDiskSpaceDetails())) {
			// The split pattern is escaped because a bare "|" is regex alternation. Each entry
			// must be "drive;total;used", so "C:;500;200|D:;100" yields one element for C:. The D:
			// entry has only two fields and is dropped.
			List<String> diskElementStrings = Arrays.asList(backupBatch.getDiskSpaceDetails().split("\\|"));
			if (!CollectionUtils.isEmpty(diskElementStrings)) {
				List<DiskSpaceElement> diskSpaceElements = new ArrayList<>();
				for (String diskElementString : diskElementStrings) {
					DiskSpaceElement diskSpaceElement = new DiskSpaceElement();
					List<String> de = Arrays.asList(diskElementString.split(";"));
					if (!CollectionUtils.isEmpty(de) && de.size() > 2) {
						diskSpaceElement.setDrive(de.get(0));
						diskSpaceElement.setDiskSpace(de.get(1));
						diskSpaceElement.setUsedSpace(de.get(2));
						diskSpaceElements.add(diskSpaceElement);
					}
				}
				backupHistoryElement.setDiskSpaceDetails(diskSpaceElements);
			}
		}

		// Unlike the restore view, this reads both halves of "uploaded/total". "12/40" sets the
		// file count to 40 and the uploaded files to "12". The total count is set before parsing,
		// so it survives when the string has no slash and parts[1] throws.
		String uploadedFiles = backupBatch.getUploadedFiles();
		String[] parts = uploadedFiles.split("/");
		try {
			backupHistoryElement.setTotalNoOfFiles(backupBatch.getTotalNoOfFiles());

			backupHistoryElement.setNoOfFiles(Integer.parseInt(parts[1]));
			backupHistoryElement.setUploadedFiles("" + Integer.parseInt(parts[0]));
		} catch (Exception e) {
			logger.debug("  Error trying to split no of  files " + e);
		}

		return backupHistoryElement;
	}

	/**
	 * fromDate is a number of days back from now, not a date. "7" moves the calendar seven days
	 * before the current time, formats that as MM/dd/yyyy, and uses it as the query start. If
	 * either fromDate or endDate is empty, nothing is queried and nothing is written to the
	 * response. A non-numeric day count throws out of this method.
	 */
	@Override
	public void createExcelForBackupHistoryReport(Cloud cloud, String cloudName, String userName, String deviceName,
			String fromDate, String endDate, HttpServletResponse response) {

		String startDate = fromDate;
		if (!startDate.isEmpty() && !endDate.isEmpty()) {

			Calendar cal = Calendar.getInstance();
			int noOfDays = Integer.parseInt(startDate);
			DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
			cal.add(Calendar.DAY_OF_MONTH, (-noOfDays));
			startDate = dateFormat.format(cal.getTime());
			ReportQueryElement reportQueryElement = new ReportQueryElement();
			reportQueryElement.setUserName(userName);
			reportQueryElement.setDeviceName(deviceName);
			reportQueryElement.setStartDate(startDate);
			reportQueryElement.setEndDate(endDate);
			// An empty policy list is set so that the row builder can call isEmpty on
			// getPolicyNames without a null check.
			reportQueryElement.setPolicyNames(new ArrayList<String>());

			List<BackupHistoryElement> backupHistoryElements = getBackupHistoryElement(cloud, reportQueryElement);

			// Sort the elements by user name
			Collections.sort(backupHistoryElements, new Comparator<BackupHistoryElement>() {
				@Override
				public int compare(BackupHistoryElement u1, BackupHistoryElement u2) {
					if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null) {
						return new CompareToBuilder()
								.append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase()).toComparison();
					}
					return -1;

				}
			});

			createExcelBackupHistory(cloud.getCloudId(), backupHistoryElements, reportQueryElement, cloud, response);

		}

	}

	/**
	 * An empty list produces no workbook, so the response is left untouched. try-with-resources
	 * closes the workbook after writeExcelForReport. Any failure while building or writing is only
	 * logged at debug level, so the caller never sees an exception.
	 */
	private void createExcelBackupHistory(int cloudId, List<BackupHistoryElement> backupHistoryElements,
			ReportQueryElement reportQueryElement, Cloud cloud, HttpServletResponse response) {

		if (!backupHistoryElements.isEmpty()) {

			logger.debug("inside the createExcelBackupHistory ");
			try (XSSFWorkbook workbook = new XSSFWorkbook();) {

				List<List> recordToAdd = updateValuesToExcelforBackupHistory(backupHistoryElements, reportQueryElement);
				createExcelForXlsx(recordToAdd, workbook);

				String fileName = "BackupHistory";

				// A non-empty display name on the query gives the file a scheduler-specific name.
				// The default name is used otherwise.
				if (reportQueryElement != null && !StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
					fileName = "BackupHistory_From_Scheduler_" + reportQueryElement.getDisplayName();
				}

				writeExcelForReport(workbook, fileName, cloud, response);

			} catch (Exception e) {
				logger.debug("Exception while creating the excel sheet for BackupHistory" + e.getMessage());
				logger.debug("Exception while creating the excel sheet for BackupHistory" + e);
			}
		}

	}

	/**
	 * Does the same job as createExcelBackupHistory for activity elements, using the
	 * incomplete-backup row builder and a fixed file name. It also returns silently on an empty
	 * list and logs failures only at debug level.
	 */
	private void createExcelIncompleteBackupHistory(int cloudId,
			List<BackupActivityHistoryElement> backupHistoryElements, ReportQueryElement reportQueryElement, Cloud cloud,
			HttpServletResponse response) {

		if (!backupHistoryElements.isEmpty()) {

			logger.debug("inside the createExcelIncompleteBackupHistory ");
			try (XSSFWorkbook workbook = new XSSFWorkbook();) {

				List<List> recordToAdd = updateValuesToExcelforIncompleteBackupHistory(backupHistoryElements,
						reportQueryElement);
				createExcelForXlsx(recordToAdd, workbook);

				String fileName = "IncompleteBackupHistory";

				writeExcelForReport(workbook, fileName, cloud, response);

			} catch (Exception e) {
				logger.debug("Exception while creating the excel sheet for BackupHistory" + e.getMessage());
				logger.debug("Exception while creating the excel sheet for BackupHistory" + e);
			}
		}

	}

	/**
	 * Rows come out in a fixed order: the generation timestamp, one filter summary cell, the
	 * column header, then one row per element. Each data row must have exactly as many cells as
	 * the header chosen for the product type.
	 */
	private List<List> updateValuesToExcelforBackupHistory(List<BackupHistoryElement> backupHistoryElements,
			ReportQueryElement reportQueryElement) {
		logger.debug("inside the Report for BackupHistory ");
		List<List> recordToAdd = new ArrayList<>();

		List<String> headerRow = new ArrayList<>();

		String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());

		// When the product type is this value, the user-name column is left out, giving five
		// columns instead of six. The same check is repeated in the loop below so that data rows
		// match this header.
		if("Sharepoint".equals(reportQueryElement.getProductType())) {
			headerRow.add("Site Name");
			headerRow.add("Start Time");
			headerRow.add("End Time");
			headerRow.add("Files Backed Up");
			headerRow.add("Remarks");
		} else {
			headerRow.add("User Name");
			if("ODB".equals(reportQueryElement.getProductType())) {
				headerRow.add("Asset Name");
			} else {
				headerRow.add("Asset Name");
			}
			headerRow.add("Start Time");
			headerRow.add("End Time");
			headerRow.add("Files Backed Up");
			headerRow.add("Remarks");
		}
		List<String> headerRow1 = new ArrayList<>();
		StringBuilder sb = new StringBuilder();

		headerRow1.add("Report generated on " + currentDate);

		recordToAdd.add(headerRow1);
		List<String> userInputsRow = new ArrayList<>();

		// Only the filters that are set are added, each followed by three spaces. Policies
		// ["A","B"] give "Policy Name :A, B   ". The date range appears only when both ends are
		// present, and each end is widened to the start or end of its day.
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			
			sb.append("Policy Name :" + policyNames + "   ");
		}
		if (StringUtils.isNotEmpty(reportQueryElement.getUserName()))
			sb.append("User ID :" + reportQueryElement.getUserName() + "   ");
		if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName()))
			sb.append("Device Name :" + reportQueryElement.getDeviceName() + "   ");
		if (StringUtils.isNotEmpty(reportQueryElement.getStartDate())
				&& StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
			sb.append("From Date :"
					+ getTimeZoneShortFormatwithoutTime(getStartOfDay(reportQueryElement.getStartDate()))
					+ "   To Date :"
					+ getTimeZoneShortFormatwithoutTime(getEndOfDay(reportQueryElement.getEndDate())));
		}

		userInputsRow.add(sb.toString());
		recordToAdd.add(userInputsRow);
		recordToAdd.add(headerRow);

		for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
			List<String> firstRow = new ArrayList<>();
			if ("Sharepoint".equals(reportQueryElement.getProductType())) {
				firstRow.add(backupHistoryElement.getDeviceName());
				firstRow.add(backupHistoryElement.getStartTime());
				firstRow.add(backupHistoryElement.getEndTime());
				firstRow.add(Long.toString(backupHistoryElement.getNoOfFiles()));
				firstRow.add(backupHistoryElement.getAction());
				recordToAdd.add(firstRow);
			} else {
				firstRow.add(backupHistoryElement.getUserName());
				firstRow.add(backupHistoryElement.getDeviceName());
				firstRow.add(backupHistoryElement.getStartTime());
				firstRow.add(backupHistoryElement.getEndTime());
				firstRow.add(Long.toString(backupHistoryElement.getNoOfFiles()));
				firstRow.add(backupHistoryElement.getAction());
				recordToAdd.add(firstRow);
			}
		}
		return recordToAdd;
	}

	/**
	 * The layout is the same as the history report, with a note row added between the filter
	 * summary and the header. The header has nine columns, and each data row fills all nine.
	 */
	private List<List> updateValuesToExcelforIncompleteBackupHistory(
			List<BackupActivityHistoryElement> backupHistoryElements, ReportQueryElement reportQueryElement) {
		logger.debug("inside the Report for BackupHistory ");
		List<List> recordToAdd = new ArrayList<>();

		List<String> headerRow = new ArrayList<>();

		String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());

		headerRow.add("User Id");
		headerRow.add("Asset Name");
		headerRow.add("Start Date");
		headerRow.add("Start Time");
		headerRow.add("End Date");
		headerRow.add("End Time");
		headerRow.add("Attempted");
		headerRow.add("\tNo.of files Backed up");
		headerRow.add("Total Items");

		List<String> headerRow1 = new ArrayList<>();
		headerRow1.add("Report generated on " + currentDate);
		recordToAdd.add(headerRow1);

		List<String> userInputsRow = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			sb.append("Policy Name :" + policyNames + "   ");
		}
		if (StringUtils.isNotEmpty(reportQueryElement.getStartDate())
				&& StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
			sb.append("From Date :" + getTimeZoneShortFormatwithoutTime(getStartOfDay(reportQueryElement.getStartDate()))
					+ "   To Date :" + getTimeZoneShortFormatwithoutTime(getEndOfDay(reportQueryElement.getEndDate()))
					+ "   ");

		}
		// A reason filter is appended only when set. It closes the summary, so it has no trailing
		// spaces.
		if (StringUtils.isNotEmpty(reportQueryElement.getReason())) {
			sb.append("Reason :" + reportQueryElement.getReason());

		}
		userInputsRow.add(sb.toString());
		recordToAdd.add(userInputsRow);

		List<String> headerRow2 = new ArrayList<>();
		headerRow2.add(
				"Note:Includes all backups that have registered an incomplete status in the selected time range");
		recordToAdd.add(headerRow2);

		recordToAdd.add(headerRow);

		for (BackupActivityHistoryElement backupHistoryElement : backupHistoryElements) {
			List<String> firstRow = new ArrayList<>();

			firstRow.add(backupHistoryElement.getUserName());
			firstRow.add(backupHistoryElement.getDeviceName());

			// A missing start or end time fills both its date and time cells with "-". This keeps
			// later values under the right headers.
			if (!StringUtils.isEmpty(backupHistoryElement.getStartTime())) {
				long startTime = getTime(backupHistoryElement.getStartTime());
				firstRow.add(getDateInFormat(startTime, "dd-MMM-yyyy"));
				firstRow.add(getDateInFormat(startTime, "HH:mm:ss"));
			} else {
				firstRow.add("-");
				firstRow.add("-");
			}
			if (!StringUtils.isEmpty(backupHistoryElement.getEndTime())) {
				long endTime = getTime(backupHistoryElement.getEndTime());
				firstRow.add(getDateInFormat(endTime, "dd-MMM-yyyy"));
				firstRow.add(getDateInFormat(endTime, "HH:mm:ss"));
			} else {
				firstRow.add("-");
				firstRow.add("-");
			}

			// Attempted is backed up plus failed: "8" and "2" give 10. Both counts must be numeric
			// strings, or Long.valueOf throws and the whole sheet fails in the caller's catch.
			long attempted = Long.valueOf(backupHistoryElement.getNoOfFilesBackedup())
					+ Long.valueOf(backupHistoryElement.getNoOfFilesFailed());
			firstRow.add(String.valueOf(attempted));
			firstRow.add(backupHistoryElement.getNoOfFilesBackedup());
			firstRow.add(String.valueOf(backupHistoryElement.getTotalNumberOfFiles()));

			recordToAdd.add(firstRow);
		}

		return recordToAdd;
	}

	/**
	 * Parses a MM/dd/yyyy string and returns epoch milliseconds for 23:59:59.999 on that day in
	 * the JVM's default time zone. Paired with getStartOfDay, it gives an inclusive range covering
	 * every instant of the chosen days. A parse failure is logged and leaves the date null.
	 */
	public static long getEndOfDay(String endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date date = null;
		try {
			date = sdf.parse(endDate);
		} catch (ParseException e) {
			logger.trace(" ParseException  :" + e);
			logger.error(" ParseException  :" + e.getMessage());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

		return calendar.getTime().getTime();
	}

	/**
	 * Returns epoch milliseconds for midnight at the start of the parsed MM/dd/yyyy day, in the
	 * default time zone. Clearing the milliseconds as well means any time on that day maps to the
	 * same value.
	 */
	public static long getStartOfDay(String startDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date date = null;
		try {
			date = sdf.parse(startDate);
		} catch (ParseException e) {
			logger.trace(" ParseException  :" + e);
			logger.error(" ParseException  :" + e.getMessage());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime().getTime();
	}

	/**
	 * Each DAO row must hold storage used as a Long at index 0, the device name at index 1 and the
	 * user name at index 2. Other types fail on the casts. The rows are mapped in the order the
	 * DAO returns them.
	 */
	@Override
	public List<UserDeviceHistoryElement> getUserDeviceHistoryElement(int cloudId, String cloudName, String userName,
			String deviceName) {

		List<Object[]> deviceHistoryElementsList = backUpImageDao.getDeviceHistoryElement(cloudId, cloudName, userName,
				deviceName);

		List<UserDeviceHistoryElement> deviceHistoryElements = new ArrayList<>();

		for (Object[] object : deviceHistoryElementsList) {
			UserDeviceHistoryElement userDeviceHistoryElement = new UserDeviceHistoryElement();
			userDeviceHistoryElement.setDeviceName((String) object[1]);
			Long storageUsed = (Long) object[0];
			userDeviceHistoryElement.setStorageUsed(formatFileSize(storageUsed));
			userDeviceHistoryElement.setUserName((String) object[2]);

			deviceHistoryElements.add(userDeviceHistoryElement);
		}
		return deviceHistoryElements;

	}
	/**
	 * Uses the same row layout as getUserDeviceHistoryElement, plus index 3: a creation timestamp
	 * held as a string of epoch milliseconds.
	 */
	@Override
	public List<UserDeviceHistoryElement> getUserHistoryElement(int cloudId, String cloudName, String userName) {

		List<Object[]> deviceHistoryElementsList = backUpImageDao.getUserHistoryElement(cloudId, cloudName, userName);

		List<UserDeviceHistoryElement> deviceHistoryElements = new ArrayList<>();

		for (Object[] object : deviceHistoryElementsList) {
			UserDeviceHistoryElement userDeviceHistoryElement = new UserDeviceHistoryElement();
			userDeviceHistoryElement.setDeviceName((String) object[1]);
			Long storageUsed = (Long) object[0];
			userDeviceHistoryElement.setStorageUsed(formatFileSize(storageUsed));
			userDeviceHistoryElement.setUserName((String) object[2]);
			String date = (String) object[3];
			// A numeric timestamp string is converted to a display date. A blank value is passed
			// through unchanged, so the entry shows empty or null rather than failing.
			if (!StringUtils.isEmpty(date)) {
				Long dateLong = Long.valueOf(date);
				userDeviceHistoryElement.setCreatedTimestamp(getDate(dateLong.longValue()));
			} else {
				userDeviceHistoryElement.setCreatedTimestamp((String) object[3]);
			}
			deviceHistoryElements.add(userDeviceHistoryElement);
		}
		return deviceHistoryElements;

	}

	/*
	 * Builds report data from DAO query results: per-device storage history, restore history rows, and
	 * an Excel export of restore history written to the HTTP response. The two restore listings pick
	 * their batches in one of two ways. They either query once per user of the requested policies, or
	 * query once with the device and user filters. Both work over a window from the start of the start
	 * day to the end of the end day. Each batch is then enriched with its RestoreHistory record and
	 * Device lookups, and some batches are dropped by status and duration rules. The count method
	 * repeats the paged listing's queries without a page number. The Excel path turns a day count into
	 * a start date, converts the batches, sorts them by user name and streams the workbook.
	 */
	@Override
	public List<UserDeviceHistoryElement> getDeviceHistoryElement(int cloudId, String cloudName, String deviceName) {
		// Each row is read by position: index 0 a Long byte count, 1 the device name, 2 the user
		// name, 3 a creation time held as a String of milliseconds or null. A different type at
		// any index fails the cast.
		List<Object[]> deviceHistoryElementsList = backUpImageDao.getDeviceHistoryElement(cloudId, cloudName,
				deviceName);
		List<UserDeviceHistoryElement> deviceHistoryElements = new ArrayList<>();
		for (Object[] object : deviceHistoryElementsList) {
			UserDeviceHistoryElement userDeviceHistoryElement = new UserDeviceHistoryElement();
			userDeviceHistoryElement.setDeviceName((String) object[1]);
			Long storageUsed = (Long) object[0];
			userDeviceHistoryElement.setStorageUsed(formatFileSize(storageUsed));
			String userName = (String) object[2];
			userDeviceHistoryElement.setUserName(userName);
			// The creation time is optional and the element keeps no timestamp when it is null. A
			// non-numeric string makes Long.parseLong throw NumberFormatException.
			if (object[3] != null) {
				Long createdTimestamp = Long.parseLong((String) object[3]);
				userDeviceHistoryElement.setCreatedTimestamp(getDate(createdTimestamp));
			}
			// This per-device, per-user figure overwrites the storage value set from object[0]
			// above, so the shown size comes from this query.
			storageUsed = backUpImageDao.getStorageUsedForDevice(cloudId, cloudName, deviceName, userName);
			userDeviceHistoryElement.setStorageUsed(formatFileSize(storageUsed));
			deviceHistoryElements.add(userDeviceHistoryElement);
		}
		return deviceHistoryElements;
	}

	@Override
	public List<RestoreHistoryElement> getRestoreHistoryElementForReport(Cloud cloud,
			ReportQueryElement reportQueryElement) {
		List<RestoreHistoryElement> restoreHistoryElements = new ArrayList<>();
		List<BackupBatch> backupBatchList = new ArrayList<>();

		int cloudId = cloud.getCloudId();
		// Batches whose user name is in this set are left out of the report below. A null or empty
		// set excludes nobody.
		Set<String> superAdmins = userDao.getAllSuperAdmins(cloudId);

		// With policy names, batches are gathered user by user for every member of those policies.
		// Otherwise one query filtered by device name covers the whole window.
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			logger.debug(".....getPolicyNames........" + backupBatchList.size());

			// The default "backup" only chooses which users are loaded and whether the SharePoint
			// branch runs. The batch queries still get the query element's own product type, which
			// may be empty.
			String productType = "backup";
			if (!StringUtils.isEmpty(reportQueryElement.getProductType())) {
				productType = reportQueryElement.getProductType();
			}

			List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
					productType);
			for (User user : userList) {
				// SharePoint batches are matched by a device name built from the user name, for
				// example "alice" becomes "alice (Microsoft SharePoint)", with an empty user
				// argument. Other products match on user name with an empty device argument.
				if ("Sharepoint".equals(productType)) {
					backupBatchList.addAll(backupBatchDao.getAllBackupBatchForJobTypeWOPagination(cloudId,
							user.getUserName().concat(" (Microsoft SharePoint)"), "", "RESTORE", "",
							Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
							Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())),
							reportQueryElement.getProductType()));
				} else {
					backupBatchList.addAll(backupBatchDao.getAllBackupBatchForJobTypeWOPagination(cloudId, "",
							user.getUserName(), "RESTORE", "", Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
							Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), reportQueryElement.getProductType()));
				}
			}
		} else {
			logger.debug("......all......." + backupBatchList.size());
			// No user filter is passed here. The requested user name is checked later, against the
			// RestoreHistory's user or, without one, the device owner.
			backupBatchList.addAll(backupBatchDao.getAllBackupBatchForJobTypeWOPagination(cloudId, reportQueryElement.getDeviceName(), "",
					"RESTORE", "", Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
					Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), reportQueryElement.getProductType()));
		}
		logger.debug(reportQueryElement.getProductType()+"............." + backupBatchList.size());
		
		
		for (BackupBatch backupBatch : backupBatchList) {
			// Batches that are null or lack a user name or device UUID are skipped without
			// producing a row.
			if (backupBatch != null && !StringUtils.isEmpty(backupBatch.getUserName())
					&& !StringUtils.isEmpty(backupBatch.getDeviceUUID())) {
				
				if(CollectionUtils.isEmpty(superAdmins) || !superAdmins.contains(backupBatch.getUserName())) {
				
				// A "0/0" file count is turned into "0" on the batch object itself before it is
				// copied into the row.
				if ("0/0".equalsIgnoreCase(backupBatch.getUploadedFiles())) {
					backupBatch.setUploadedFiles("0");
				}

				RestoreHistory restoreHistory = backupBatchDao.getRestoreHistoryById(cloudId, backupBatch.getId());

				RestoreHistoryElement restoreHistoryElement = new RestoreHistoryElement();
				// Without a RestoreHistory record, the row takes its names and times only from the
				// batch and its device. Folders, size and the owning user and device stay unset. A
				// batch whose device is not found, or whose device owner is not the requested user,
				// is skipped.
				if (restoreHistory == null) {
					Device dev = deviceDao.getDeviceInfoByUUID(cloudId, "", backupBatch.getDeviceUUID());
					if (dev == null || (StringUtils.isNotEmpty(reportQueryElement.getUserName())
							&& !reportQueryElement.getUserName().equals(dev.getUserName()))) {
						continue;
					}

					restoreHistoryElement.setRestoreByDeviceName(dev.getDeviceName());
					restoreHistoryElement.setRestoreByUserName(backupBatch.getUserName());
					restoreHistoryElement.setRestoreTime(getDate(backupBatch.getBatchStartTimestamp()));
					restoreHistoryElement.setRestoredFiles(backupBatch.getUploadedFiles());
					restoreHistoryElement.setRestoreEndTime(getDate(backupBatch.getBatchEndTimestamp()));
					restoreHistoryElement.setRestoreEndTimeInMillis(backupBatch.getBatchEndTimestamp());
					restoreHistoryElement.setRestoreTimeInMillis(backupBatch.getBatchStartTimestamp());
				} else {
					// A batch whose history names another user is skipped before any device lookup.
					if (StringUtils.isNotEmpty(reportQueryElement.getUserName())
							&& !reportQueryElement.getUserName().equals(restoreHistory.getUserName())) {
						continue;
					}

					Device dev = deviceDao.getDeviceInfoByUUID(cloudId, "", restoreHistory.getRestoreByDeviceUUID());
					// The owning device is looked up by name and user. If it is not found, the
					// name stored in the history is shown instead.
					Device restoreDevice = deviceDao.getDeviceByName(cloudId, "", restoreHistory.getDeviceName(),
							restoreHistory.getUserName(), "");
					if (restoreDevice != null) {
						logger.debug("restoreDevice..." + restoreDevice.getDeviceName());
						restoreHistoryElement.setDeviceName(restoreDevice.getDeviceName());
					} else {
						restoreHistoryElement.setDeviceName(restoreHistory.getDeviceName());
					}

					restoreHistoryElement.setUserName(restoreHistory.getUserName());
					restoreHistoryElement.setRestoreByUserName(restoreHistory.getRestoreByUserName());
					restoreHistoryElement.setRestoreByDeviceName(restoreHistory.getRestoreByDeviceName());

					// Display times come from the history record, but the millisecond fields set
					// below come from the batch. Those batch values are what the duration check at
					// the end compares.
					restoreHistoryElement.setRestoreTime(getDate(restoreHistory.getBatchStartTimestamp()));
					restoreHistoryElement.setRestoredFiles(backupBatch.getUploadedFiles());
					restoreHistoryElement.setRestoreEndTime(getDate(restoreHistory.getBatchEndTimestamp()));
					restoreHistoryElement.setRestoredInDiffPath(restoreHistory.isRestoredInDiffPath());
					// Folder paths are stored Base64-encoded, and only when they are non-empty.
					if (StringUtils.isNotEmpty(restoreHistory.getRestoreFolder())) {
						restoreHistoryElement.setRestoreFolder(encodeUTFBase64(restoreHistory.getRestoreFolder()));
					}
					if (StringUtils.isNotEmpty(restoreHistory.getDestFolder())) {
						restoreHistoryElement.setDestFolder(encodeUTFBase64(restoreHistory.getDestFolder()));
					}
					restoreHistoryElement.setRestoreEndTimeInMillis(backupBatch.getBatchEndTimestamp());
					restoreHistoryElement.setRestoreTimeInMillis(backupBatch.getBatchStartTimestamp());
					if (!StringUtils.isEmpty(restoreHistory.getRestoredSize())) {
						// Outlook sizes are used as stored. Other devices' sizes are divided by
						// 1024 with integer truncation, for example "2048000" becomes 2000 and
						// "1500" becomes 1.
						if (dev.getOsType().equalsIgnoreCase(Device.TYPE.OUTLOOK.name())) {
							restoreHistoryElement.setRestoredSize(
									formatFileSizeIncludeKB(Long.parseLong(restoreHistory.getRestoredSize())));
							restoreHistoryElement.setRestoredSizeInKB(Long.parseLong(restoreHistory.getRestoredSize()));
						} else {
							restoreHistoryElement.setRestoredSize(formatFileSizeIncludeKB(
									Long.parseLong(restoreHistory.getRestoredSize()) / (1024)));
							restoreHistoryElement
									.setRestoredSizeInKB(Long.parseLong(restoreHistory.getRestoredSize()) / (1024));
						}
					}
				}
				// The status text is derived from the batch error code. For a batch still marked
				// STARTED it is then replaced by "Started".
				restoreHistoryElement.setStatus(getCommentsForRestoreHistory(backupBatch.getErrorCode()));
				if (backupBatch.getStatus().equalsIgnoreCase("STARTED")) {
					restoreHistoryElement.setRestoreEndTime("-");
					// An end time of 1 makes a running batch's start and end differ, unless its
					// start is also 1, so it passes the duration check below.
					restoreHistoryElement.setRestoreEndTimeInMillis(1);
					restoreHistoryElement.setRestoredSize("-");
					restoreHistoryElement.setRestoredFiles("-");
					restoreHistoryElement.setStatus("Started");
				}

				// A batch whose start and end milliseconds are equal is kept only when its status
				// is FAILED. Zero-length batches with any other status are dropped.
				if (restoreHistoryElement.getRestoreTimeInMillis() == restoreHistoryElement
						.getRestoreEndTimeInMillis()) {
					if (backupBatch.getStatus().equalsIgnoreCase("FAILED")) {
						logger.debug("....errorcode for batch history..." + backupBatch.getErrorCode());
						restoreHistoryElements.add(restoreHistoryElement);
					} else {
						logger.debug("**************");
					}
				} else {
					logger.debug("....errorcode for batch history..." + backupBatch.getErrorCode());
					restoreHistoryElements.add(restoreHistoryElement);
				}
			  }
			}
		}
		return restoreHistoryElements;

	}

	@Override
	public List<RestoreHistoryElement> getRestoreHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement) {
		List<RestoreHistoryElement> restoreHistoryElements = new ArrayList<>();
		List<BackupBatch> backupBatchList = new ArrayList<>();

		int cloudId = cloud.getCloudId();
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			logger.debug("............." + backupBatchList.size());

			String productType = "backup";
			List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
					productType);
			for (User user : userList) {
				// The same page number is sent to every user's query, so the result is that page
				// of each user's batches appended together.
				backupBatchList.addAll(backupBatchDao.getAllBackupBatchForJobType(cloudId, "",
						user.getUserName(), "RESTORE", "", Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
						Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), reportQueryElement.getPageNo()));
			}
		} else {
			logger.debug("............." + backupBatchList.size());
			backupBatchList = backupBatchDao.getAllBackupBatchForJobType(cloudId, reportQueryElement.getDeviceName(),
					reportQueryElement.getUserName(), "RESTORE", "", getStartOfDay(reportQueryElement.getStartDate()),
					getEndOfDay(reportQueryElement.getEndDate()), reportQueryElement.getPageNo());

		}
		logger.debug("............." + backupBatchList.size());
		for (BackupBatch backupBatch : backupBatchList) {
			if (backupBatch != null && !StringUtils.isEmpty(backupBatch.getUserName())
					&& !StringUtils.isEmpty(backupBatch.getDeviceUUID())) {
				if ("0/0".equalsIgnoreCase(backupBatch.getUploadedFiles())) {
					backupBatch.setUploadedFiles("0");
				}
				// This device, found from the batch's device UUID, supplies both the restore-by
				// device name and the OS type used for size scaling.
				Device dev = deviceDao.getDeviceInfoByUUID(cloudId, "", backupBatch.getDeviceUUID());
				logger.debug("..dev...." + dev);
				if (dev == null) {
					continue;
				}

				RestoreHistory restoreHistory = backupBatchDao.getRestoreHistoryById(cloudId, backupBatch.getId());

				RestoreHistoryElement restoreHistoryElement = new RestoreHistoryElement();
				if (restoreHistory == null) {
					restoreHistoryElement.setRestoreByDeviceName(dev.getDeviceName());
					restoreHistoryElement.setRestoreByUserName(backupBatch.getUserName());
					restoreHistoryElement.setRestoreTime(getDate(backupBatch.getBatchStartTimestamp()));
					restoreHistoryElement.setRestoredFiles(backupBatch.getUploadedFiles());
					restoreHistoryElement.setRestoreEndTime(getDate(backupBatch.getBatchEndTimestamp()));
					restoreHistoryElement.setRestoreEndTimeInMillis(backupBatch.getBatchEndTimestamp());
					restoreHistoryElement.setRestoreTimeInMillis(backupBatch.getBatchStartTimestamp());
				} else {
					logger.debug("..Inside..restoreHistory");
					Device restoreDevice = deviceDao.getDeviceByName(cloudId, "", restoreHistory.getDeviceName(),
							restoreHistory.getUserName(), "");
					if (restoreDevice != null) {
						logger.debug("restoreDevice..." + restoreDevice.getDeviceName());
						restoreHistoryElement.setDeviceName(restoreDevice.getDeviceName());
					} else {
						restoreHistoryElement.setDeviceName(restoreHistory.getDeviceName());
					}

					restoreHistoryElement.setUserName(restoreHistory.getUserName());
					restoreHistoryElement.setRestoreByUserName(restoreHistory.getRestoreByUserName());
					restoreHistoryElement.setRestoreByDeviceName(dev.getDeviceName());

					restoreHistoryElement.setRestoreTime(getDate(restoreHistory.getBatchStartTimestamp()));
					restoreHistoryElement.setRestoredFiles(backupBatch.getUploadedFiles());
					restoreHistoryElement.setRestoreEndTime(getDate(restoreHistory.getBatchEndTimestamp()));
					if (StringUtils.isNotEmpty(restoreHistory.getRestoreFolder())) {
						restoreHistoryElement.setRestoreFolder(encodeUTFBase64(restoreHistory.getRestoreFolder()));
					}
					restoreHistoryElement.setRestoreEndTimeInMillis(backupBatch.getBatchEndTimestamp());
					restoreHistoryElement.setRestoreTimeInMillis(backupBatch.getBatchStartTimestamp());
					if (!StringUtils.isEmpty(restoreHistory.getRestoredSize())) {
						if (dev.getOsType().equalsIgnoreCase(Device.TYPE.OUTLOOK.name())) {
							restoreHistoryElement.setRestoredSize(
									formatFileSizeIncludeKB(Long.parseLong(restoreHistory.getRestoredSize())));
							restoreHistoryElement.setRestoredSizeInKB(Long.parseLong(restoreHistory.getRestoredSize()));
						} else {
							restoreHistoryElement.setRestoredSize(formatFileSizeIncludeKB(
									Long.parseLong(restoreHistory.getRestoredSize()) / (1024)));
							restoreHistoryElement
									.setRestoredSizeInKB(Long.parseLong(restoreHistory.getRestoredSize()) / (1024));
						}
					}
				}
				restoreHistoryElement.setStatus(getCommentsForRestoreHistory(backupBatch.getErrorCode()));
				if (backupBatch.getStatus().equalsIgnoreCase("STARTED")) {
					restoreHistoryElement.setRestoreEndTime("-");
					restoreHistoryElement.setRestoreEndTimeInMillis(1);
					restoreHistoryElement.setRestoredSize("-");
					restoreHistoryElement.setRestoredFiles("-");
					restoreHistoryElement.setStatus("Started");
				}

				// Unlike the unpaged variant, equal start and end milliseconds always drop the
				// row, whatever the batch status.
				if (restoreHistoryElement.getRestoreTimeInMillis() == restoreHistoryElement
						.getRestoreEndTimeInMillis()) {
						logger.debug("**************");
				} else {
					logger.debug("....errorcode for batch history..." + backupBatch.getErrorCode());
					restoreHistoryElements.add(restoreHistoryElement);
				}
			}
		}
		return restoreHistoryElements;

	}

	/**
	 * Encodes the string's bytes in the platform default charset as standard Base64. If anything
	 * throws, for example a null input, the exception is logged and the input is returned
	 * unchanged.
	 */
	private String encodeUTFBase64(String input) {
		try {
			String encodedString = Base64.getEncoder().encodeToString(input.getBytes());
			return encodedString;
		} catch (Exception e) {
			logger.debug("UnsupportedEncodingException", e);
		}
		return input;
	}

	@Override
	public long getRestoreHistoryElementCount(Cloud cloud, ReportQueryElement reportQueryElement) {
		long count = 0;
		int cloudId = cloud.getCloudId();
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			String productType = "backup";
			List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
					productType);
			for (User user : userList) {
				// Per-user counts are summed, mirroring the per-user page queries of the listing.
				count += backupBatchDao.getCountBackupBatchForJobType(cloudId, "", user.getUserName(), "RESTORE", "",
						getStartOfDay(reportQueryElement.getStartDate()), getEndOfDay(reportQueryElement.getEndDate()));
			}
		} else {
			count = backupBatchDao.getCountBackupBatchForJobType(cloudId, reportQueryElement.getDeviceName(),
					reportQueryElement.getUserName(), "RESTORE", "",
					getStartOfDay(reportQueryElement.getStartDate()), getEndOfDay(reportQueryElement.getEndDate()));
		}
		return count;
	}

	@Override
	public void createExcelForRestoreHistoryReport(int cloudId, String cloudName, String deviceName, String userName,
			String fromDate, String endDate, int skipValue, Cloud cloud, HttpServletResponse response) {

		String startDate = fromDate;
		if (!startDate.isEmpty() && !endDate.isEmpty()) {
			Calendar cal = Calendar.getInstance();
			int noOfDays = Integer.parseInt(startDate);
			DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

			// Calendar.add moves back across month and year boundaries, and the result is
			// formatted as MM/dd/yyyy for getStartOfDay.
			cal.add(Calendar.DAY_OF_MONTH, -noOfDays);
			startDate = dateFormat.format(cal.getTime());
			// skipValue is passed in the DAO's page argument, so the export covers only that slice
			// of batches.
			List<BackupBatch> backupBatchList = backupBatchDao.getAllBackupBatchForJobType(cloudId, deviceName,
					userName, "RESTORE", "", getStartOfDay(startDate), getEndOfDay(endDate), skipValue);
			for (BackupBatch backupBatch : backupBatchList) {
				if (backupBatch != null && !StringUtils.isEmpty(backupBatch.getUserName())
						&& !StringUtils.isEmpty(backupBatch.getDeviceUUID())) {
					if ("0/0".equalsIgnoreCase(backupBatch.getUploadedFiles())) {
						backupBatch.setUploadedFiles("0");
					}
				}

			}

			List<BackupHistoryElement> backupHistoryElements = getBackupBatchElementsForRestore(cloudId, backupBatchList);
			// Sorts case-insensitively by user name, so "bob" and "Bob" compare equal. When either
			// element or either name is null the comparator returns -1.
			Collections.sort(backupHistoryElements, new Comparator<BackupHistoryElement>() {
				@Override
				public int compare(BackupHistoryElement u1, BackupHistoryElement u2) {
					if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null) {
						return new CompareToBuilder()
								.append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase()).toComparison();
					}
					return -1;
				}
			});
			// A new ReportQueryElement carries no display name, so this export is always named
			// "RestoreHistory".
			createExcelRestoreHistory(cloudId, backupHistoryElements, new ReportQueryElement(), cloud, response);
		}
	}

	private void createExcelRestoreHistory(int cloudId, List<BackupHistoryElement> backupHistoryElements,
			ReportQueryElement reportQueryElement, Cloud cloud, HttpServletResponse response) {
		if (!backupHistoryElements.isEmpty()) {
			logger.debug("inside the Report for RestoreHistory");
			try (XSSFWorkbook workbook = new XSSFWorkbook();) {
				List<List> recordToAdd = updateValuesToExcelRestoreHistory(backupHistoryElements, reportQueryElement);
				// this is for creating the sheet
				createExcelForXlsx(recordToAdd, workbook);
				String fileName = "RestoreHistory";
				// Scheduled runs add their display name to the file name, for example
				// "RestoreHistory_From_Scheduler_Weekly".
				if (!StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
					fileName = "RestoreHistory_From_Scheduler_" + reportQueryElement.getDisplayName();
				}
				writeExcelForReport(workbook, fileName, cloud, response);

			} catch (Exception e) {
				logger.debug("Exception while creating the excel sheet for RestoreHistory" + e.getMessage());
				logger.debug("Exception while creating the excel sheet for RestoreHistory" + e);
			}
		}

	}

	/*
	 * Turns backup and restore records into report data for one cloud. The updateValuesTo… builders
	 * return a List of row lists for a spreadsheet: a "Report generated on" stamp, then one cell
	 * summing up the query filters, then a header row, then one row per record.
	 * getFailedNotificationHistoryElement and its two siblings fetch FAILED, long-running and STARTED
	 * batches through the DAOs and group them into a NotificationElementList. The failed-backup export
	 * turns a day count into a start date, gathers failed batches for every active user, and sorts
	 * them by user name. It then builds rows, fills an XSSFWorkbook and hands it to
	 * writeExcelForReport with the servlet response.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * backupBatchDao:
	 * Queried for backup batches by status, date range, user and device; the container injects it.
	 * userDao:
	 * Used to resolve policy names or the active flag into the set of users whose batches are
	 * fetched.
	 */
    /**
     * Builds restore-history rows in a fixed order: generation stamp, filter summary, column
     * header, then one row per element. The header and data rows must keep the same width.
     * SharePoint gives 10 columns, because the site column replaces user and asset. Every other
     * product type gives 11 columns. Missing values become "-" instead of being skipped, so each
     * cell stays under its header.
     */
    private List<List> updateValuesToExcelRestoreHistory(
            List<BackupHistoryElement> backupHistoryElements,
            ReportQueryElement reportQueryElement) {
        logger.debug("inside the Report for RestoreHistory ");
        List<List> recordToAdd = new ArrayList<List>();
        List<String> headerRow = new ArrayList<String>();
        String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
        // ODB and every other product type get the same two leading columns. Only SharePoint uses
        // a single site column, which matches the per-row branch further down.
        if ("Sharepoint".equals(reportQueryElement.getProductType())) {
            headerRow.add("Source Site [Path]");
        } else if ("ODB".equals(reportQueryElement.getProductType())) {
            headerRow.add("User Name");
            headerRow.add("Asset Name");
        } else {
            headerRow.add("User Name");
            headerRow.add("Asset Name");
        }

        headerRow.add("Restore By");
        headerRow.add("Restore To");
        headerRow.add("Restore Start Date");
        headerRow.add("Restore Start Time");
        headerRow.add("Restore End Date");
        headerRow.add("Restore End Time");
        headerRow.add("Files Restored");
        headerRow.add("Restored Size");
        headerRow.add("Status");

        List<String> headerRow1 = new ArrayList<String>();
        headerRow1.add("Report generated on " + currentDate);
        recordToAdd.add(headerRow1);

        List<String> userInputSRow = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        if ("Sharepoint".equals(reportQueryElement.getProductType())) {
            // Each filter goes into the summary only when it is set, followed by three spaces. The
            // whole summary is one cell, for example "Policy Name :A, B   Site Name :X   ". For
            // SharePoint the device name is shown with a "Site Name" label.
            if (!reportQueryElement.getPolicyNames().isEmpty()) {
                String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
                sb.append("Policy Name :" + policyNames + "   ");
            }

            if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
                sb.append("Site Name :" + reportQueryElement.getDeviceName() + "   ");
            }
            // Both dates must be present. If only one is given, the date range is left out of the
            // summary. The start date goes through getStartOfDay and the end date through
            // getEndOfDay before being shown without a time.
            if (StringUtils.isNotEmpty(reportQueryElement.getStartDate())
                    && StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
                sb.append("From Date :"
                        + getTimeZoneShortFormatwithoutTime(getStartOfDay(reportQueryElement.getStartDate()))
                        + "   To Date :" + getTimeZoneShortFormatwithoutTime(getEndOfDay(reportQueryElement.getEndDate())));
            }
        } else {
            // Non-SharePoint products also show the user filter as "User ID" and label the device
            // filter "Device Name".
            if (!reportQueryElement.getPolicyNames().isEmpty()) {
                String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
                sb.append("Policy Name :" + policyNames + "   ");
            }
            if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
                sb.append("User ID :" + reportQueryElement.getUserName() + "   ");

            }
            if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
                sb.append("Device Name :" + reportQueryElement.getDeviceName() + "   ");
            }
            if (StringUtils.isNotEmpty(reportQueryElement.getStartDate())
                    && StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
                sb.append("From Date :"
                        + getTimeZoneShortFormatwithoutTime(getStartOfDay(reportQueryElement.getStartDate()))
                        + "   To Date :" + getTimeZoneShortFormatwithoutTime(getEndOfDay(reportQueryElement.getEndDate())));
            }
        }

        // The summary row has to come after the stamp row and before the header row, because the
        // three fixed rows come first in the returned list.
        userInputSRow.add(sb.toString());
        recordToAdd.add(userInputSRow);
        recordToAdd.add(headerRow);
        for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
            List<String> firstRow = new ArrayList<String>();
            // SharePoint rows have no user column
            if (!"Sharepoint".equals(reportQueryElement.getProductType())) {
                if (!StringUtils.isEmpty(backupHistoryElement.getUserName()))
                    firstRow.add(backupHistoryElement.getUserName());
                else
                    firstRow.add("-");
            }

            boolean officeProduct = false;
            if (!StringUtils.isEmpty(backupHistoryElement.getDeviceName())) {
                if (backupHistoryElement.getDeviceName().contains("Microsoft Exchange")
                        || backupHistoryElement.getDeviceName().contains("Microsoft OneDrive")
                        || backupHistoryElement.getDeviceName().contains("Microsoft SharePoint")) {
                    officeProduct = true;
                }
                // The source cell joins the device and the restored folder, for example "Laptop1 -
                // Documents". With no folder it is just the device name.
                String folderPath = backupHistoryElement.getDeviceName();
                if (!StringUtils.isEmpty(backupHistoryElement.getRestoreFolder())) {
                    folderPath = folderPath + " - " + backupHistoryElement.getRestoreFolder();
                }
                firstRow.add(folderPath);
            } else {
                firstRow.add("-");
            }

            if (!StringUtils.isEmpty(backupHistoryElement.getRestoreByUserName()))
                firstRow.add(backupHistoryElement.getRestoreByUserName());
            else
                firstRow.add("-");

            // The destination cell is built the same way, from the device the data was restored to
            // and its destination folder.
            if (!StringUtils.isEmpty(backupHistoryElement.getRestoreByDeviceName())) {
                String folderPath = backupHistoryElement.getRestoreByDeviceName();
                if (!StringUtils.isEmpty(backupHistoryElement.getDestFolder())) {
                    folderPath = folderPath + " - " + backupHistoryElement.getDestFolder();
                }
                firstRow.add(folderPath);
            } else {
                firstRow.add("-");
            }

            // getTime turns the stored time string into a long. Each timestamp then fills two
            // cells, a dd-MMM-yyyy date and an HH:mm:ss time. A missing timestamp still writes two
            // "-" cells so the later columns do not shift.
            if (!StringUtils.isEmpty(backupHistoryElement.getStartTime())) {
                long startTime = getTime(backupHistoryElement.getStartTime());
                firstRow.add(getDateInFormat(startTime, "dd-MMM-yyyy"));
                firstRow.add(getDateInFormat(startTime, "HH:mm:ss"));
            } else {
                firstRow.add("-");
                firstRow.add("-");
            }

            if (!StringUtils.isEmpty(backupHistoryElement.getEndTime())) {
                long endTime = getTime(backupHistoryElement.getEndTime());
                firstRow.add(getDateInFormat(endTime, "dd-MMM-yyyy"));
                firstRow.add(getDateInFormat(endTime, "HH:mm:ss"));
            } else {
                firstRow.add("-");
                firstRow.add("-");
            }

            // A status of "Started" in any case marks a restore still running, so its file count
            // is shown as "-".
            if (!backupHistoryElement.getStatus().equalsIgnoreCase("Started"))
                firstRow.add(Long.toString(backupHistoryElement.getNoOfFiles()));
            else
                firstRow.add("-");

            // Restored size is formatted by formatFileSizeIncludeKB only when it is non-zero and
            // the restore is not "Started". Otherwise the cell is "-".
            if (backupHistoryElement.getRestoredSize() != 0 && !backupHistoryElement.getStatus().equalsIgnoreCase("Started"))
                firstRow.add(formatFileSizeIncludeKB(backupHistoryElement.getRestoredSize()));
            else
                firstRow.add("-");

            // The status is copied as stored, so the last column shows the same text that the
            // checks above compared against.
            String status = backupHistoryElement.getStatus();
            firstRow.add(status);

            recordToAdd.add(firstRow);
        }
        return recordToAdd;
    }

    /**
     * Builds a two-column Statistic/Values table under a "Backup performance summary" title. The
     * rows depend on productType. SharePoint gets 3 statistics: active sites, sites with a full
     * backup and sites protected. ODB gets 5, adding users with and without an asset. Every other
     * type gets 6, adding the device rows and the heartbeat row. The day count in the labels comes
     * from the noOfDays parameter, while the filter summary prints
     * reportQueryElement.getNoOfDays().
     */
    private List<List> updateValuesToExcelBackupSummary(CloudOverviewElement cloudOverviewElement, int noOfDays,
            String productType, ReportQueryElement reportQueryElement) {
        logger.debug("inside the Report for updateValuesToExcelBackupSummary ");
        List<List> recordToAdd = new ArrayList<List>();
        List<String> headerRow = new ArrayList<String>();
        String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
        headerRow.add("Statistic");
        headerRow.add("Values");
        List<String> headerRow1 = new ArrayList<String>();
        headerRow1.add("Report generated on " + currentDate);
        recordToAdd.add(headerRow1);
        List<String> userInputsRow = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        if (!reportQueryElement.getPolicyNames().isEmpty()) {
            String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
            sb.append("Policy Name :" + policyNames + "   ");
        }
        // The day count is always appended, even when no policy filter is set, so this summary
        // cell is never empty.
        sb.append("Number of days :" + reportQueryElement.getNoOfDays());

        userInputsRow.add(sb.toString());
        recordToAdd.add(userInputsRow);

        List<String> headerRow3 = new ArrayList<String>();
        headerRow3.add("Backup performance summary");
        recordToAdd.add(headerRow3);
        recordToAdd.add(headerRow);
        // A new list is created for every statistic row. The previous list is already stored in
        // recordToAdd, and reusing it would change rows that were already added.
        headerRow = new ArrayList<String>();
        if ("Sharepoint".equals(productType)) {
            headerRow.add("Active Sites");
        } else {
            headerRow.add("Active Users");
        }
        // Concatenating with "" turns the numeric value into the string cell that each row list
        // holds.
        headerRow.add("" + cloudOverviewElement.getActiveBackupUsers());

        recordToAdd.add(headerRow);
        // The assigned-device and assigned-asset rows read the same getUserWithDevices value and
        // differ only in wording. SharePoint gets neither row.
        if (!("Sharepoint".equals(productType)) && !("ODB".equals(productType))) {
            headerRow = new ArrayList<String>();
            headerRow.add("Users with at least one device assigned");
            headerRow.add("" + cloudOverviewElement.getUserWithDevices());
            recordToAdd.add(headerRow);
        } else if ("ODB".equals(productType)) { // ODB
            headerRow = new ArrayList<String>();
            headerRow.add("Users with at least one asset assigned");
            headerRow.add("" + cloudOverviewElement.getUserWithDevices());
            recordToAdd.add(headerRow);
        }

        headerRow = new ArrayList<String>();
        if ("Sharepoint".equals(productType)) {
            headerRow.add("No. of Sites for which at least one full backup is completed");
        } else {
            headerRow.add("# of users for whom at least one full backup is complete");
        }

        // One value fills this row for every product type; only the label changes between sites
        // and users.
        headerRow.add("" + cloudOverviewElement.getUserWithFirstBkpCompleted());
        recordToAdd.add(headerRow);
        if (!("Sharepoint".equals(productType)) && !("ODB".equals(productType))) {
            headerRow = new ArrayList<String>();
            headerRow.add("# of users with out device registered");
            headerRow.add("" + cloudOverviewElement.getUserWithOutDevices());
            recordToAdd.add(headerRow);
        } else if ("ODB".equals(productType)) {
            headerRow = new ArrayList<String>();
            headerRow.add("# of users with out asset registered");
            headerRow.add("" + cloudOverviewElement.getUserWithOutDevices());
            recordToAdd.add(headerRow);
        }
        // The heartbeat row appears only for device-based products, that is, neither SharePoint
        // nor ODB.
        if (!("Sharepoint".equals(productType)) && !("ODB".equals(productType))) {
            headerRow = new ArrayList<String>();
            headerRow.add("# of users whose devices had a heartbeat to the server in the last " + noOfDays + " days");
            headerRow.add("" + cloudOverviewElement.getNoOfUsersHeardCount());
            recordToAdd.add(headerRow);
        }
        headerRow = new ArrayList<String>();
        if ("Sharepoint".equals(productType)) {
            headerRow.add("No. of Sites which have been protected in the last " + noOfDays + " days");
        } else if ("ODB".equals(productType)) {
            headerRow.add("# of users whose assets have been protected in the last " + noOfDays + " days");
        } else {
            headerRow.add("# of users whose devices have been protected in the last " + noOfDays + " days");
        }

        // The protected count always forms the last row. Its label says sites, assets or devices
        // depending on the product type.
        headerRow.add("" + cloudOverviewElement.getNoOfUsersProtected());
        recordToAdd.add(headerRow);
        return recordToAdd;
    }

    /**
     * Gathers three lists into one NotificationElementList. Failed batches are limited to the
     * requested date range. Long-running batches and STARTED batches are limited only by cloud and
     * skip value. All three go through getNotificationHistoryElements with the same arguments, so
     * their elements are converted the same way.
     */
    @Override
    public NotificationElementList getFailedNotificationHistoryElement(Cloud cloud,
            ReportQueryElement reportQueryElement) {
        NotificationElementList elementList = new NotificationElementList();
        List<BackupBatch> backupBatchList = new ArrayList<BackupBatch>();
        int cloudId = cloud.getCloudId();
        // When policies are selected, they are resolved to user names with the "backup" product
        // type. That list replaces the single user filter, and the device filter is left empty.
        // Otherwise the request's user and device names are passed straight to the DAO.
        if (!(CollectionUtils.isEmpty(reportQueryElement.getPolicyNames()))) {
            String productType = "backup";
            List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
                    productType);
            List<String> users = new ArrayList<>();
            for (User user : userList) {
                users.add(user.getUserName());
            }
            backupBatchList.addAll(backupBatchDao.getAllBackupBatchForStatus(cloudId, "FAILED",
                    getStartOfDay(reportQueryElement.getStartDate()), getEndOfDay(reportQueryElement.getEndDate()),
                    users, "", reportQueryElement.getSkipValue()));

        } else {
            backupBatchList = backupBatchDao.getAllBackupBatchForStatus(cloudId, "FAILED",
                    getStartOfDay(reportQueryElement.getStartDate()), getEndOfDay(reportQueryElement.getEndDate()),
                    reportQueryElement.getUserName(), reportQueryElement.getDeviceName(),
                    reportQueryElement.getSkipValue());
        }

        List<NotificationHistoryElement> notificationHistoryElements = getNotificationHistoryElements(cloudId,
                backupBatchList, "both", false, "ALL");
        // The date range and the user or policy filters are not applied here: only the cloud and
        // the skip value reach the DAO.
        List<BackupBatch> delayedBackupBatchList = backupBatchDao.getAllLongBackupBatches(cloudId,
                reportQueryElement.getSkipValue());

        List<NotificationHistoryElement> delayedNotificationHistoryElements = getNotificationHistoryElements(cloudId,
                delayedBackupBatchList, "both", false, "ALL");

        List<BackupBatch> incompleteBackupBatchList = backupBatchDao.getAllBackupBatchForStatus(cloudId, "STARTED",
                reportQueryElement.getSkipValue());

        List<NotificationHistoryElement> incompleteBackupBatchElements = getNotificationHistoryElements(cloudId,
                incompleteBackupBatchList, "both", false, "ALL");
        elementList.setNotificationHistoryElementList(notificationHistoryElements);
        elementList.setDelayedNotificationHistoryElements(delayedNotificationHistoryElements);
        elementList.setCurrentBatchElements(incompleteBackupBatchElements);
        return elementList;
    }

    /**
     * Counts FAILED batches within the requested date range. With policies, the DAO is called once
     * per user found under those policies and the results are added up. For example, users with 2
     * and 3 failures give 5, and no matching users give 0. Without policies, a single call
     * filtered by the request's user and device gives the count.
     */
    @Override
    public long getFailedBackupCount(Cloud cloud, ReportQueryElement reportQueryElement) {
        int cloudId = cloud.getCloudId();
        long count = 0;
        if (!(CollectionUtils.isEmpty(reportQueryElement.getPolicyNames()))) {
            logger.debug("....inside selected policy names..... ");
            String productType = "backup";
            List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
                    productType);

            for (User user : userList) {
                long usercount = backupBatchDao.getBackupBatchCountForStatus(cloudId, "FAILED",
                        getStartOfDay(reportQueryElement.getStartDate()), getEndOfDay(reportQueryElement.getEndDate()),
                        user.getUserName(), "");
                count += usercount;
            }

        } else {
            logger.debug("....inside not selected policy names..... ");
            count = backupBatchDao.getBackupBatchCountForStatus(cloudId, "FAILED",
                    getStartOfDay(reportQueryElement.getStartDate()), getEndOfDay(reportQueryElement.getEndDate()),
                    reportQueryElement.getUserName(), reportQueryElement.getDeviceName());
        }
        logger.debug("...count..." + count);
        return count;
    }

    /**
     * Builds and streams the failed-backup spreadsheet. fromDate carries a day count, not a date.
     * If fromDate or endDate is empty, nothing is written to the response. A fromDate that is not
     * a number makes Integer.parseInt throw NumberFormatException, which this method does not
     * catch.
     */
    @Override
    public void createExcelForFailedBackupReport(int cloudId, String cloudName, String fromDate, String endDate,
            String userName, String deviceName, int skipValue, Cloud cloud, HttpServletResponse response) {
        Calendar cal = null;
        String startDate = fromDate;
        if (!startDate.isEmpty() && !endDate.isEmpty()) {
            List<BackupHistoryElement> backupHistoryElements = null;
            List<BackupBatch> backupBatchList = new ArrayList<BackupBatch>();
            cal = Calendar.getInstance();
            // fromDate carries the number of days to look back from today
            int noOfDays = Integer.parseInt(startDate);
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            // Counting back from the current date in the default time zone: "7" gives the date
            // seven days ago as yyyy/MM/dd. That string goes through getStartDate, while endDate
            // goes through getEndOfDay.
            cal.add(Calendar.DAY_OF_MONTH, -noOfDays);
            startDate = dateFormat.format(cal.getTime());

            // Failed batches are fetched once per active user, each call using that user's name
            // with the same device filter and skip value. The results are joined into one list
            // before conversion.
            List<User> users = userDao.getAllActiveUsers(cloudId);
            for (User user : users) {
                backupBatchList.addAll(backupBatchDao.getAllBackupBatchForStatus(cloudId, "FAILED",
                        getStartDate(startDate), getEndOfDay(endDate), user.getUserName(), deviceName, skipValue));
            }

            backupHistoryElements = getBackupBatchElements(cloudId, backupBatchList);
            // Rows are ordered by user name, ignoring case, so each user's failures sit together.
            // If either element or either user name is null, the comparator returns -1.
            Collections.sort(backupHistoryElements, new Comparator<BackupHistoryElement>() {
                @Override
                public int compare(BackupHistoryElement u1, BackupHistoryElement u2) {
                    if (u1 != null && u2 != null) {
                        if (u1.getUserName() == null || u2.getUserName() == null)
                            return -1;
                        return new CompareToBuilder().append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase())
                                .toComparison();
                    }
                    return -1;
                }
            });
            // A new ReportQueryElement is passed in. The filter summary and the file name
            // therefore come from its default field values, not from this method's arguments.
            createExcelFailedBackupHistory(cloudId, backupHistoryElements, new ReportQueryElement(), cloud, response);

        }
    }

    /**
     * Writes the failed-history workbook only when there is at least one element. With an empty
     * list nothing is written to the response. try-with-resources closes the workbook after
     * writeExcelForReport has used it. Any exception is logged at debug level and not rethrown, so
     * the caller cannot tell that the export failed.
     */
    private void createExcelFailedBackupHistory(int cloudId, List<BackupHistoryElement> backupHistoryElements,
            ReportQueryElement reportQueryElement, Cloud cloud, HttpServletResponse response) {

        if (!backupHistoryElements.isEmpty()) {

            logger.debug("inside the Report for Failed Backup History ");
            try (XSSFWorkbook workbook = new XSSFWorkbook();) {
                List<List> recordToAdd = updateValuesToExcelforFailedBackupHistory(backupHistoryElements,
                        reportQueryElement);
                createExcelForXlsx(recordToAdd, workbook);
                String fileName = "FailedBackupHistory";
                // A scheduled run with a display name such as "Weekly" gives
                // "FailedBackupHistory_From_Scheduler_Weekly". Otherwise the plain base name is
                // used.
                if (!StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
                    fileName = "FailedBackupHistory" + "_From_Scheduler_" + reportQueryElement.getDisplayName();
                }

                writeExcelForReport(workbook, fileName, cloud, response);
            } catch (Exception e) {
                logger.debug("Exception while creating the excel sheet for FailedBackupHistory " + e.getMessage());
                logger.debug("Exception while creating the excel sheet for FailedBackupHistory " + e);

            }
        }

    }

    /**
     * Builds failed-backup rows of five columns after the same stamp, filter and header rows as
     * the other reports. Values are copied as stored: times are not split into date and time, and
     * empty values are not replaced with "-". The Reason column is filled from getAction.
     */
    private List<List> updateValuesToExcelforFailedBackupHistory(
            List<BackupHistoryElement> backupHistoryElements, ReportQueryElement reportQueryElement) {
        logger.debug("inside the Report for Failed Backup History ");
        List<List> recordToAdd = new ArrayList<List>();
        List<String> headerRow = new ArrayList<String>();

        String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
        headerRow.add("User Name");
        headerRow.add("Asset Name");
        headerRow.add("Start Time");
        headerRow.add("End Time");
        headerRow.add("Reason");
        List<String> headerRow1 = new ArrayList<String>();
        headerRow1.add("Report generated on " + currentDate);
        recordToAdd.add(headerRow1);

        List<String> userInputsRow = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();

        if (!reportQueryElement.getPolicyNames().isEmpty()) {
            String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
            sb.append("Policy Name :" + policyNames + "   ");
        }
        if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
            sb.append("User ID :" + reportQueryElement.getUserName() + "   ");

        }
        if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
            sb.append("Device Name :" + reportQueryElement.getDeviceName() + "   ");

        }
        if (StringUtils.isNotEmpty(reportQueryElement.getStartDate())
                && StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
            sb.append("From Date :"
                    + getTimeZoneShortFormatwithoutTime(getStartOfDay(reportQueryElement.getStartDate()))
                    + "   To Date :" + getTimeZoneShortFormatwithoutTime(getEndOfDay(reportQueryElement.getEndDate())));
        }
        userInputsRow.add(sb.toString());
        recordToAdd.add(userInputsRow);

        recordToAdd.add(headerRow);
        for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
            List<String> firstRow = new ArrayList<String>();
            firstRow.add(backupHistoryElement.getUserName());
            firstRow.add(backupHistoryElement.getDeviceName());
            firstRow.add(backupHistoryElement.getStartTime());
            firstRow.add(backupHistoryElement.getEndTime());
            firstRow.add(backupHistoryElement.getAction());

            recordToAdd.add(firstRow);
        }
        return recordToAdd;
    }

    /**
     * Returns only the delayed list, taken from long-running batches for the cloud with the skip
     * value. The date, user and device arguments do not reach the query.
     */
    @Override
    public NotificationElementList getLongBkpNotificationHistoryElement(int cloudId, String cloudName, String startDate,
            String endDate, String userName, String deviceName, int skipValue) {
        NotificationElementList elementList = new NotificationElementList();
        List<BackupBatch> delayedBackupBatchList = backupBatchDao.getAllLongBackupBatches(cloudId, skipValue);
        List<NotificationHistoryElement> delayedNotificationHistoryElements = getNotificationHistoryElements(cloudId,
                delayedBackupBatchList, "both", false, "ALL");
        elementList.setDelayedNotificationHistoryElements(delayedNotificationHistoryElements);
        return elementList;
    }

    /**
     * Returns only the STARTED batches for the cloud, using the skip value for paging. Here the
     * fourth argument to getNotificationHistoryElements is true, while the other calls pass false.
     */
    @Override
    public NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId, String cloudName,
            String startDate, String endDate, String userName, String deviceName, int skipValue) {
        NotificationElementList elementList = new NotificationElementList();
        List<BackupBatch> incompleteBackupBatchList = backupBatchDao.getAllBackupBatchForStatus(cloudId, "STARTED",
                skipValue);

        List<NotificationHistoryElement> incompleteBackupBatchElements = getNotificationHistoryElements(cloudId,
                incompleteBackupBatchList, "both", true, "ALL");
        elementList.setCurrentBatchElements(incompleteBackupBatchElements);
        return elementList;
    }

	/*
	 * Builds the report rows for backups and restores that are still running in one cloud. Each public
	 * method asks the batch DAO for batches in STARTED (regular backups also SCANNING) state, and a
	 * private builder turns them into NotificationHistoryElement rows, newest first, wrapped in a
	 * NotificationElementList. Regular backups are first cut to one batch per device, then filtered by
	 * device overview state, super-admin ownership, the requested FULL/INCR type and the requested
	 * product; capacity batches are converted without filtering. Both builders derive file counts and
	 * an upload percentage from the batch's "done/total" uploaded-files string. Calls share no state
	 * beyond the injected DAOs.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * deviceDao:
	 * Used per batch to load the DeviceBackupOverView that decides whether a regular backup row is
	 * shown.
	 * userDao:
	 * Read once per builder call to get the cloud's super-admin user names, whose batches are left
	 * out.
	 */
	@Override
	public NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId,
			ReportQueryElement reportQueryElement, String searchValue, String backupType, String productType) {
		NotificationElementList elementList = new NotificationElementList();
		// Loads STARTED and SCANNING batches, narrowed by searchValue; a device can appear several
		// times here if it has more than one open batch.
		List<BackupBatch> incompleteBackupBatchList = backupBatchDao.getAllBackupBatchForStatus(cloudId,
				"STARTED", "SCANNING", 0, searchValue);
		
		logger.debug("......elements....."+incompleteBackupBatchList.size());
		
		// keep only the most recently started batch of each device
		List<BackupBatch> filteredBackUpBatch = new ArrayList<>();
		incompleteBackupBatchList.stream()
				.filter(p -> p.getDeviceUUID() != null)
				.collect(Collectors.toList()
				)
				.stream()
				.collect(Collectors.groupingBy(BackupBatch::getDeviceUUID))
				.entrySet()
				.stream().forEach(p -> {
            // Each group holds at least one batch, so get() always finds a value; with batches
            // started at 100 and 250 for one device, only the one started at 250 is kept.
            filteredBackUpBatch.add(p.getValue()
                    .stream()
                    .sorted(Comparator.comparing(BackupBatch::getBatchStartTimestamp).reversed())
                    .findFirst().get());
        });
		
		// The true flag makes the builder also drop devices whose overview no longer reports an
		// in-progress last status.
		List<NotificationHistoryElement> incompleteBackupBatchElements = getNotificationHistoryElements(cloudId,
				filteredBackUpBatch, backupType,true,productType);
		logger.debug("......elements1....."+incompleteBackupBatchElements.size());
		elementList.setCurrentBatchElements(incompleteBackupBatchElements);
		return elementList;
	}

	@Override
	public NotificationElementList getCurrentCapacityBkpNotificationHistoryElement(int cloudId,
			ReportQueryElement reportQueryElement, String searchValue, String backupType, String productType) {
		NotificationElementList elementList = new NotificationElementList();
		// productType is passed into the query itself, so no product filtering happens afterwards
		// for capacity batches.
		List<CPBackupBatch> incompleteBackupBatchList = backupBatchDao.getAllCapacityBackupBatchForStatus(cloudId,
				"STARTED",searchValue,productType);
		if (CollectionUtils.isEmpty(incompleteBackupBatchList)) {
			logger.debug("....empty records...");
		} else {
			logger.debug("......fromd db...." + incompleteBackupBatchList.size());
		}

		List<NotificationHistoryElement> incompleteBackupBatchElements = getCapacityNotificationHistoryElements(cloudId,
				incompleteBackupBatchList, backupType,true,productType);
		elementList.setCurrentBatchElements(incompleteBackupBatchElements);
		return elementList;
	}	

	@Override
	public long getAllRestoreCountForStatus(int cloudId, ReportQueryElement reportQueryElement) {
		// Counts only STARTED restores; reportQueryElement is not consulted.
		return backupBatchDao.getAllRestoreCountForStatus(cloudId, "STARTED");
	}

	@Override
	public NotificationElementList getCurrentRestoreNotificationHistoryElement(int cloudId,
			ReportQueryElement reportQueryElement , String productType) {
		NotificationElementList elementList = new NotificationElementList();
		// Only the page number is taken from the query element; paging is left to the DAO.
		List<BackupBatch> incompleteRestoreBatchList = backupBatchDao.getAllRestoreBackupBatchForStatus(cloudId,
				"STARTED", reportQueryElement.getPageNo());
		List<NotificationHistoryElement> incompleteBackupBatchElements = getRestoreHistoryElements(cloudId,
				incompleteRestoreBatchList ,productType);
		elementList.setCurrentBatchElements(incompleteBackupBatchElements);
		return elementList;
	}

	@Override
	public long getAllBackupBatchCountForStatus(int cloudId, ReportQueryElement reportQueryElement) {
		// Counts batches in either STARTED or SCANNING state.
		return backupBatchDao.getAllBackupBatchCountForStatus(cloudId, "STARTED",
				"SCANNING");
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForStatus(int cloudId) {
		// Same two statuses as the count above, but with no paging or search value.
		return backupBatchDao.getAllBackupBatchForStatus(cloudId, "STARTED",
				"SCANNING");
	}

	/**
	 * Converts regular backup batches into report rows, skipping any batch that fails a check; the
	 * order of the checks matters only for which debug message is logged.
	 */
	private List<NotificationHistoryElement> getNotificationHistoryElements(int cloudId,
		List<BackupBatch> backupBatchList ,String backupType, boolean onlyStratedState, String productType) {
	boolean isOnedrive=false;
	boolean isOutlook=false;
	boolean isSharePoint=false;
	boolean isBackup=false;
	
	boolean isGmail=false;
	boolean isGdrive=false;

	// At most one flag is set, matched case-insensitively; an empty or unrecognised productType
	// sets none, and then the product filter further down keeps every batch.
	if(!StringUtils.isEmpty(productType) && (productType.equalsIgnoreCase("ODB") || productType.equalsIgnoreCase("ONEDRIVE"))) {
		isOnedrive=true;
	}else if(!StringUtils.isEmpty(productType) && productType.equalsIgnoreCase("Sharepoint")){
		isSharePoint=true;
	}
	
	else if(!StringUtils.isEmpty(productType) &&(productType.equalsIgnoreCase("Exchange") || productType.equalsIgnoreCase("OUTLOOK"))){	
		isOutlook=true;
	}else if(!StringUtils.isEmpty(productType) && productType.equalsIgnoreCase("backup")) {
		isBackup=true;
	}else if(!StringUtils.isEmpty(productType) && productType.equalsIgnoreCase(GmailBackupPolicy.TYPE.GMAIL.getProductType())) {
		isGmail=true;
	}else if(!StringUtils.isEmpty(productType) && productType.equalsIgnoreCase(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType())) {
		isGdrive=true;
	}
	
logger.debug(productType+"...$$producttype$$..."+isOnedrive+"..."+isOutlook+"...."+isSharePoint+"...."+isBackup+"........"+isGmail);
List<NotificationHistoryElement> notificationHistoryElements = new ArrayList<NotificationHistoryElement>();
Comparator<BackupBatch> comparator = Comparator.comparing(BackupBatch::getBatchStartTimestamp);
comparator = comparator.reversed();
// Drops null entries and sorts newest first, so the returned rows keep that order.
backupBatchList = backupBatchList.stream().filter(Objects::nonNull).sorted(comparator).collect(Collectors.toList());

// Fetched once per call instead of once per batch.
Set<String> superAdmins = userDao.getAllSuperAdmins(cloudId);
for (BackupBatch backupBatch : backupBatchList) {

	// Only batches whose job type is BACKUP and that carry a user name and device UUID are
	// reported.
	if (!"BACKUP".equals(backupBatch.getJobType())
			|| (StringUtils.isEmpty(backupBatch.getUserName()))) {
		continue;
	}
	if (StringUtils.isEmpty(backupBatch.getDeviceUUID())) {
		continue;
	}
	NotificationHistoryElement notificationHistoryElement = new NotificationHistoryElement();
	DeviceBackupOverView bkpOverview = deviceDao
			.getDeviceBkpOverviewForDeviceUUID(cloudId, backupBatch.getDeviceUUID());
	// Blocked or deleted devices are never shown, even while a batch is open for them.
	if (bkpOverview.isDeviceBolcked() || bkpOverview.isDeviceDeleted()) {
		logger.debug("....Device is blocked/deleted... for deviceUUID "
				+ backupBatch.getDeviceUUID());
		continue;
	} else {
		// Batches run by a super admin are excluded; an empty admin set excludes nobody.
		if (!CollectionUtils.isEmpty(superAdmins)
				&& superAdmins.contains(backupBatch.getUserName())) {

			continue;

		}

		// With onlyStratedState, an empty last status passes, as do STARTED, SCANNING, QUEUED and
		// WAITING_FOR_BACKUP; any other last status skips the device.
		if (onlyStratedState && !StringUtils.isEmpty(bkpOverview.getLastBkpStatus())
				&& !bkpOverview.getLastBkpStatus().equals("STARTED")
				&& !bkpOverview.getLastBkpStatus().equals("SCANNING")
				&& !bkpOverview.getLastBkpStatus().equals(BackupBatch.STATUS.QUEUED.toString())
				&& !bkpOverview.getLastBkpStatus()
						.equals(BackupBatch.STATUS.WAITING_FOR_BACKUP.toString())) {

			logger.debug("....Device is last backup status is not started or schanning "
					+ backupBatch.getDeviceUUID());
			continue;
		} else {
			// A device counts as past its first backup if a first-backup end time is recorded or
			// its last successful end time is nonzero.
			boolean isFirstBkpCompleted = (!StringUtils.isEmpty(bkpOverview.getFirstBkpEndTime())
					|| bkpOverview.getLastSuccessfulBackupEndTime() != 0);
			// Asking for FULL keeps only devices still on their first backup and INCR keeps only
			// the rest; with no backupType the label comes from the batch itself, or FULL when no
			// first backup has finished.
			if (!StringUtils.isEmpty(backupType) && backupType.equals("FULL")
					&& isFirstBkpCompleted) {
				logger.debug("....searching for  backupType" + backupType
						+ "...isFirstBkpCompleted.." + isFirstBkpCompleted + "..so skip");
				continue;
			} else if (!StringUtils.isEmpty(backupType)
					&& backupType.equals("INCR") && !isFirstBkpCompleted) {
				logger.debug("....searching for  backupType" + backupType
						+ "...isFirstBkpCompleted.." + isFirstBkpCompleted + "..so skip");
				continue;
			} else if (isFirstBkpCompleted) {
				if (backupBatch.isFullBackup()) {
					notificationHistoryElement.setBackupType("FULL");
				} else {
					notificationHistoryElement.setBackupType("INCR");
				}
			} else {
				notificationHistoryElement.setBackupType("FULL");
			}
			logger.debug(productType+"...status..."+backupBatch.getStatus());
			notificationHistoryElement.setUserName(backupBatch.getUserName());
			notificationHistoryElement.setDeviceName(backupBatch.getDeviceName());
			// Start and end are stored both as formatted text from getDate and as raw millis.
			notificationHistoryElement.setStartTime(getDate(backupBatch.getBatchStartTimestamp()));
			notificationHistoryElement
					.setStartTimeInMillis(backupBatch.getBatchStartTimestamp());
			notificationHistoryElement.setWhenFailed(getDate(backupBatch.getBatchEndTimestamp()));
			notificationHistoryElement
					.setWhenFailedInMillis(backupBatch.getBatchEndTimestamp());
			
			// skip batches that do not belong to the requested product
			if((isOnedrive && !backupBatch.getDeviceName().contains("Microsoft OneDrive")) || (isSharePoint && !backupBatch.getDeviceName().contains("Microsoft SharePoint")) || (isOutlook && !backupBatch.getDeviceName().contains("Microsoft Exchange")) || (isBackup && (backupBatch.getDeviceName().contains("Microsoft Exchange") || backupBatch.getDeviceName().contains("Microsoft SharePoint") || backupBatch.getDeviceName().contains("Microsoft OneDrive")  || !StringUtils.isEmpty(backupBatch.getDeviceType()) && (backupBatch.getDeviceType().equalsIgnoreCase(GmailBackupPolicy.TYPE.GMAIL.getProductType()) || backupBatch.getDeviceType().equalsIgnoreCase(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType()))  )) || (isGmail && (StringUtils.isEmpty(backupBatch.getDeviceType()) || !backupBatch.getDeviceType().equalsIgnoreCase(GmailBackupPolicy.TYPE.GMAIL.getProductType()))) || (isGdrive && (StringUtils.isEmpty(backupBatch.getDeviceType()) || !backupBatch.getDeviceType().equalsIgnoreCase(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType())))) {
				continue;
			}
			
			// Tells getCommentsForBackupBatch whether the batch belongs to one of the three
			// Microsoft products when turning the error code into a reason.
			boolean officeProduct=false;
			if(backupBatch.getDeviceName().contains("Microsoft Exchange") || backupBatch.getDeviceName().contains("Microsoft OneDrive") || backupBatch.getDeviceName().contains("Microsoft SharePoint"))
				officeProduct=true;
			notificationHistoryElement.setFailedReason(
				getCommentsForBackupBatch(backupBatch.getErrorCode(),officeProduct));
			notificationHistoryElement.setErrorCode(backupBatch.getErrorCode());
			notificationHistoryElement
					.setTotalNoOfFiles(backupBatch.getTotalNoOfFiles());
			notificationHistoryElement.setUploadedFiles(backupBatch.getUploadedFiles());
			notificationHistoryElement.setDeviceUUID(backupBatch.getDeviceUUID());

			notificationHistoryElement.setStatus(backupBatch.getStatus());
			notificationHistoryElement.setDeviceType(bkpOverview.getDeviceType());
			// Size figures come from the device overview, not from the batch.
			notificationHistoryElement
					.setCurrentlyRunningBkpTotalSizeOfFilesInKB(bkpOverview.getCurrentlyRunningBkpTotalSizeOfFiles());
			notificationHistoryElement
					.setTotalSizeToUploadInKB(bkpOverview.getTotalSizeToUpload());
			// Expected form is "done/total", e.g. "30/100" gives 30 files done, 100 in total and
			// 70 remaining; a null or malformed value throws, is caught below, and the row is
			// still added without a percent.
			String uploadedFiles = backupBatch.getUploadedFiles();
			try {
				String[] parts = uploadedFiles.split("/");
				notificationHistoryElement.setNoOfFiles(Integer.parseInt(parts[0]));
				notificationHistoryElement.setTotalFiles(Integer.parseInt(parts[1]));
				
				float totalFiles = notificationHistoryElement.getTotalFiles();
				logger.debug("..percent.... " + notificationHistoryElement.getNoOfFiles()
						+ "...total...." + totalFiles);
				int noOfFileRemaining = notificationHistoryElement.getTotalFiles()
						- notificationHistoryElement.getNoOfFiles();
				logger.debug("..percent.... " + notificationHistoryElement.getNoOfFiles()
						+ "...total...." + totalFiles);
				// Clamps the case where more files were reported done than the total, e.g.
				// "105/100" becomes 0 remaining.
				if (noOfFileRemaining < 0) {
					noOfFileRemaining = 0;
				}
				long percentage = 0;
				// Uses the batch's own total file count together with the remaining count passed
				// as text, not the total parsed from the string.
				percentage = getPercentageCompleted(
						notificationHistoryElement.getTotalNoOfFiles(),
						noOfFileRemaining + "");

				// A scanning batch reports 0 percent, except that the ONEDRIVE and OUTLOOK branch
				// below recomputes the same value and replaces that zero.
				if (backupBatch.getStatus().equalsIgnoreCase("SCANNING")) {
					percentage = 0;
				}

				if (Device.TYPE.ONEDRIVE.getProduct().equalsIgnoreCase(bkpOverview.getDeviceType())
						|| Device.TYPE.OUTLOOK.getProduct()
								.equalsIgnoreCase(bkpOverview.getDeviceType())) {
					percentage = getPercentageCompleted(
							notificationHistoryElement.getTotalNoOfFiles(),
							noOfFileRemaining + "");
				}
				// Stored as the text form of a float, e.g. 42 becomes "42.0".
				notificationHistoryElement.setUploadPercent(Float.toString(percentage));
			} catch (Exception e) {
				logger.debug("  Error trying to split no of files " + e.getMessage());
				logger.debug("  Error trying to split no of files " + e);
			}
			logger.debug("...element...." + notificationHistoryElement.getDeviceName() + "...."
					+ notificationHistoryElement.getStatus());
			notificationHistoryElements.add(notificationHistoryElement);
			logger.debug("history elements...." + notificationHistoryElements.size());
		}
	}

}

return notificationHistoryElements;
}

/**
 * Converts capacity backup batches into rows; every non-null batch becomes a row, and backupType
 * and onlyStratedState are not consulted.
 */
private List<NotificationHistoryElement> getCapacityNotificationHistoryElements(int cloudId,
			List<CPBackupBatch> backupBatchList ,String backupType, boolean onlyStratedState, String productType) {
		
		logger.debug(productType+"...$$producttype$$...");

	    List<NotificationHistoryElement> notificationHistoryElements = new ArrayList<NotificationHistoryElement>();
		Comparator<CPBackupBatch> comparator = Comparator.comparing(CPBackupBatch::getBatchStartTimestamp);
		comparator = comparator.reversed();
		// Same null removal and newest-first order as the regular builder.
		backupBatchList = backupBatchList.stream().filter(Objects::nonNull).sorted(comparator).collect(Collectors.toList());

		for (CPBackupBatch backupBatch : backupBatchList) {
			NotificationHistoryElement notificationHistoryElement = new NotificationHistoryElement();
			logger.debug(productType+"...status..."+backupBatch.getStatus());
			notificationHistoryElement.setUserName(backupBatch.getUserName());
			notificationHistoryElement.setDeviceName(backupBatch.getDeviceName());
			notificationHistoryElement.setStartTime(getDate(backupBatch.getBatchStartTimestamp()));
			notificationHistoryElement
					.setStartTimeInMillis(backupBatch.getBatchStartTimestamp());
			notificationHistoryElement.setWhenFailed(getDate(backupBatch.getBatchEndTimestamp()));
			notificationHistoryElement
					.setWhenFailedInMillis(backupBatch.getBatchEndTimestamp());
			// Always true, so failed reasons are looked up as for the Microsoft products.
			boolean officeProduct=true;
			notificationHistoryElement.setFailedReason(
				getCommentsForBackupBatch(backupBatch.getErrorCode(),officeProduct));
			notificationHistoryElement.setErrorCode(backupBatch.getErrorCode());
			notificationHistoryElement
					.setTotalNoOfFiles(backupBatch.getTotalNoOfFiles());
			notificationHistoryElement.setUploadedFiles(backupBatch.getUploadedFiles());
			notificationHistoryElement.setDeviceUUID(backupBatch.getDeviceUUID());

			notificationHistoryElement.setStatus(backupBatch.getStatus());
			
			String uploadedFiles = backupBatch.getUploadedFiles();
			try {
				// Unlike the regular builder, an empty string is skipped, leaving the counts at
				// whatever the element holds by default.
				if(!StringUtils.isEmpty(uploadedFiles)) {
				String[] parts = uploadedFiles.split("/");
				notificationHistoryElement.setNoOfFiles(Integer.parseInt(parts[0]));
				notificationHistoryElement.setTotalFiles(Integer.parseInt(parts[1]));
				}
				
				float totalFiles = notificationHistoryElement.getTotalFiles();
				logger.debug("..percent.... " + notificationHistoryElement.getNoOfFiles()
						+ "...total...." + totalFiles);
				int noOfFileRemaining = notificationHistoryElement.getTotalFiles()
						- notificationHistoryElement.getNoOfFiles();
				logger.debug("..percent.... " + notificationHistoryElement.getNoOfFiles()
						+ "...total...." + totalFiles);
				if (noOfFileRemaining < 0) {
					noOfFileRemaining = 0;
				}
				long percentage = 0;
				if( notificationHistoryElement.getTotalSizeToUploadInKB() !=0 && notificationHistoryElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB() != 0)
					percentage = getPercentageCompleted(notificationHistoryElement.getTotalSizeToUploadInKB(),notificationHistoryElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB());
				else
				percentage = getPercentageCompleted(
						notificationHistoryElement.getTotalNoOfFiles(),
						noOfFileRemaining + "");

				if (backupBatch.getStatus().equalsIgnoreCase("SCANNING")) {
					percentage = 0;
				}

				// This file-count percentage is the value carried forward, replacing the
				// size-based and SCANNING results computed just above.
				percentage = getPercentageCompleted(
						notificationHistoryElement.getTotalNoOfFiles(),
						noOfFileRemaining + "");
				
				// When done equals total: 100 if the total is positive, else 0; COMPLETED forces
				// 100, and STARTED with 0/0 forces 0, e.g. "0/0" on a COMPLETED batch shows 100.
				if( (notificationHistoryElement.getTotalFiles()== notificationHistoryElement.getNoOfFiles())) {
					if(notificationHistoryElement.getTotalFiles() >0)
						percentage = 100;
					else
						percentage=0l;
						
					if(backupBatch.getStatus().equalsIgnoreCase(BackupBatch.STATUS.COMPLETED.name()))
						percentage = 100;
					
					if(backupBatch.getStatus().equalsIgnoreCase(BackupBatch.STATUS.STARTED.name()) && (notificationHistoryElement.getTotalFiles()==0 && notificationHistoryElement.getNoOfFiles()==0)) 
						percentage=0; 
					
				}
				logger.debug(BackupBatch.STATUS.STARTED.name()+".....%....." + percentage);
				logger.debug(BackupBatch.STATUS.STARTED.name()+".....files....." +
				  notificationHistoryElement.getTotalFiles()+"...." +notificationHistoryElement.getNoOfFiles() );
				
				notificationHistoryElement.setUploadPercent(Float.toString(percentage));
				long size=0;
				try {
				 // The uploaded size is parsed and divided by 1024 with integer division, e.g.
				 // "3072" becomes 3; a null or non-numeric value leaves 0.
				 size = Long.parseLong(backupBatch.getUploadedSize()); 
				 size  = size / 1024;
				}catch(Exception e) {}
				// This overwrites the size-to-upload field with the converted uploaded size.
				notificationHistoryElement.setTotalSizeToUploadInKB(size);
				
			} catch (Exception e) {
				// Any other failure is printed and logged, and the row is still added below.
				e.printStackTrace();
				logger.debug("  Error trying to split no of files " + e.getMessage());
				logger.debug("  Error trying to split no of files " + e);
			}
			notificationHistoryElements.add(notificationHistoryElement);
			logger.debug("...actual...");
		}
		return notificationHistoryElements;
	}

	/*
	 * Builds report rows of NotificationHistoryElement from BackupBatch records for backup and restore
	 * history, and offers static size-formatting helpers and two count lookups. Both history builders
	 * drop null batches, sort the rest newest first and load the device's DeviceBackupOverView for
	 * each one. They skip rows for blocked or deleted devices and rows that fail the requested type
	 * filter, then copy batch fields and a failure reason into a new element. Restore rows also merge
	 * names and folders from RestoreHistory and restore events, and take a progress percentage from
	 * RestoreProgressEvents. The injected DAOs hold all state, so no data is shared between calls.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * logger:
	 * Shared by every call; all messages except the getDate error are logged at debug or trace
	 * level.
	 * backupBatchDao:
	 * Supplies the restore history per batch id and the restore and backup counts.
	 * deviceDao:
	 * Supplies the per-device backup overview that drives the blocked/deleted checks, backup type
	 * and size totals.
	 * userDao:
	 * Supplies the super-admin user names whose restore batches are left out of restore history.
	 * eventHubDao:
	 * Supplies restore events by destination or source device and restore progress by batch id.
	 */
    /**
     * Returns one element per kept batch, newest start time first. onlyStratedState keeps only
     * devices whose last backup status is empty or STARTED. backupType "FULL" keeps devices whose
     * first backup has not completed, "INCR" keeps devices whose first backup has completed, and
     * any other value, including empty, keeps both.
     */
    private List<NotificationHistoryElement> getReportNotificationHistoryElements(
            int cloudId, List<BackupBatch> backupBatchList,
            String backupType, boolean onlyStratedState) {
        List<NotificationHistoryElement> notificationHistoryElements = new ArrayList<>();
        
        // Nulls are filtered before sorting because the comparator reads each batch's start
        // timestamp and cannot take a null batch.
        Comparator<BackupBatch> comparator = Comparator.comparing(BackupBatch::getBatchStartTimestamp).reversed();        
        backupBatchList = backupBatchList.stream().filter(Objects::nonNull)
				.sorted(comparator).collect(Collectors.toList());

        for (BackupBatch backupBatch : backupBatchList) {
            NotificationHistoryElement notificationHistoryElement = new NotificationHistoryElement();

            // One DAO lookup per batch, so the cost grows with the list size.
            DeviceBackupOverView bkpOverview = deviceDao.getDeviceBkpOverviewForDeviceUUID(cloudId,
                    backupBatch.getDeviceUUID());
            if (bkpOverview.isDeviceBolcked() || bkpOverview.isDeviceDeleted()) {
                logger.debug("....Device is blocked/deleted... for deviceUUID " + backupBatch.getDeviceUUID());
                continue;
            }
            // An empty last status passes this filter, so devices with no recorded status are kept
            // even when only STARTED is requested.
            if (onlyStratedState
                    && !StringUtils.isEmpty(bkpOverview.getLastBkpStatus())
                    && !bkpOverview.getLastBkpStatus().equals("STARTED")) {
                logger.debug("....Device is last backup status is not started " + backupBatch.getDeviceUUID());
                continue;
            }

            // The first backup counts as completed when either a first end time is recorded or the
            // last successful end time is nonzero; for example, an empty first end time with a
            // last successful end time of 0 means the first backup is still pending.
            boolean isFirstBkpCompleted = !StringUtils.isEmpty(bkpOverview.getFirstBkpEndTime())|| bkpOverview.getLastSuccessfulBackupEndTime() != 0;
            if (!StringUtils.isEmpty(backupType) && backupType.equals("FULL")&& isFirstBkpCompleted) {
                logger.debug("....searching for  backupType" + backupType+ "...isFirstBkpCompleted.."
                        + isFirstBkpCompleted + "..so skip");
                continue;
            }
            if (!StringUtils.isEmpty(backupType)
                    && backupType.equals("INCR")
                    && !isFirstBkpCompleted) {
                logger.debug("....searching for  backupType" + backupType+ "...isFirstBkpCompleted.."
                        + isFirstBkpCompleted + "..so skip");
                continue;
            }
            // The label follows the device's history and not the batch, so every batch of a device
            // with a completed first backup is labelled INCR.
            if (isFirstBkpCompleted) {
                notificationHistoryElement
                        .setBackupType("INCR");
            } else {
                notificationHistoryElement.setBackupType("FULL");
            }
                
            logger.debug("...status..." + backupBatch.getStatus());
            notificationHistoryElement.setUserName(backupBatch.getUserName());
            notificationHistoryElement.setDeviceName(backupBatch.getDeviceName());
            // Each timestamp is stored twice, as formatted text for display and as raw
            // milliseconds, likely for sorting; the end time goes into the whenFailed fields
            // whatever the batch status is.
            notificationHistoryElement.setStartTime(getDate(backupBatch.getBatchStartTimestamp()));
            notificationHistoryElement.setStartTimeInMillis(backupBatch.getBatchStartTimestamp());
            notificationHistoryElement.setWhenFailed(getDate(backupBatch.getBatchEndTimestamp()));
            notificationHistoryElement.setWhenFailedInMillis(backupBatch.getBatchEndTimestamp());

            boolean officeProduct = false;
            // Marks Microsoft 365 sources by device name substring, and getCommentsForBackupBatch
            // receives this flag together with the error code.
            if (backupBatch.getDeviceName().contains("Microsoft Exchange")) {
                officeProduct = true;
            } else if (backupBatch.getDeviceName().contains("Microsoft OneDrive")) {
                officeProduct = true;
            } else if (backupBatch.getDeviceName().contains("Microsoft SharePoint")) {
                officeProduct = true;
            }
            notificationHistoryElement.setFailedReason(getCommentsForBackupBatch(backupBatch.getErrorCode(), officeProduct));
            notificationHistoryElement.setErrorCode(backupBatch.getErrorCode());
            notificationHistoryElement.setTotalNoOfFiles(backupBatch.getTotalNoOfFiles());
            notificationHistoryElement.setUploadedFiles(backupBatch.getUploadedFiles());
            notificationHistoryElement.setDeviceUUID(backupBatch.getDeviceUUID());
            notificationHistoryElement.setStatus(backupBatch.getStatus());
            notificationHistoryElement.setDeviceType(bkpOverview.getDeviceType());
            notificationHistoryElements.add(notificationHistoryElement);
        }
        return notificationHistoryElements;
    }

    /**
     * Returns restore rows only (job type RESTORE), newest first. productType picks at most one
     * filter by case-insensitive match, and the first matching branch wins. ODB or ONEDRIVE,
     * Sharepoint, Exchange or OUTLOOK, backup, and the Gmail and Google Drive product types each
     * restrict the rows. An empty or unknown productType leaves the rows unfiltered.
     */
    private List<NotificationHistoryElement> getRestoreHistoryElements(
            int cloudId, List<BackupBatch> backupBatchList, String productType) {
        
        boolean isOnedrive = false;
        boolean isOutlook = false;
        boolean isSharePoint = false;
        boolean isBackup = false;
        boolean isGmail=false;
        boolean isGdrive=false;
        
        if (!StringUtils.isEmpty(productType)
                && (productType.equalsIgnoreCase("ODB") || productType.equalsIgnoreCase("ONEDRIVE"))) {
            isOnedrive = true;
        } else if (!StringUtils.isEmpty(productType)
                && productType.equalsIgnoreCase("Sharepoint")) {
            isSharePoint = true;
        } else if (!StringUtils.isEmpty(productType)
                && (productType.equalsIgnoreCase("Exchange") || productType.equalsIgnoreCase("OUTLOOK"))) {
            isOutlook = true;
        } else if (!StringUtils.isEmpty(productType)
                && productType.equalsIgnoreCase("backup")) {
            isBackup = true;
        } else if (!StringUtils.isEmpty(productType)
				&& productType.equalsIgnoreCase(GmailBackupPolicy.TYPE.GMAIL.getProductType())) {
			isGmail = true;
		} else if (!StringUtils.isEmpty(productType)
				&& productType.equalsIgnoreCase(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType())) {
			isGdrive = true;
		} 

        logger.debug(productType + "...$$producttype$$..." + isOnedrive + "..." + isOutlook + "...." + isSharePoint + "...." + isBackup+"....."+isGmail);

        List<NotificationHistoryElement> notificationHistoryElements = new ArrayList<>();
       
        Comparator<BackupBatch> comparator = Comparator.comparing(BackupBatch::getBatchStartTimestamp).reversed();       
		backupBatchList = backupBatchList.stream().filter(Objects::nonNull).sorted(comparator)
				.collect(Collectors.toList());
       
        // Fetched once per call and reused for every batch, so restores run for super-admin users
        // never appear.
        Set<String> superAdmins = userDao.getAllSuperAdmins(cloudId);
        for (BackupBatch backupBatch : backupBatchList) {
            // A batch without a user name or device UUID cannot be matched to its device or user,
            // so it is skipped.
            if (!"RESTORE".equals(backupBatch.getJobType())
                    || StringUtils.isEmpty(backupBatch.getUserName())|| StringUtils.isEmpty(backupBatch.getDeviceUUID())) {
                continue;
            }
            if (!CollectionUtils.isEmpty(superAdmins) && superAdmins.contains(backupBatch.getUserName())) {
                continue;
            }

            NotificationHistoryElement notificationHistoryElement = new NotificationHistoryElement();
            
            DeviceBackupOverView bkpOverview = deviceDao.getDeviceBkpOverviewForDeviceUUID(cloudId,
                    backupBatch.getDeviceUUID());

            // A running restore stays listed even when its device has since been blocked or
            // deleted; finished ones are dropped. A null overview never causes a skip here.
            if (!backupBatch.getStatus().equalsIgnoreCase("STARTED")) { //for started job ignore blocking/deletion of the device
                if (bkpOverview != null && (bkpOverview.isDeviceBolcked() || bkpOverview.isDeviceDeleted())) {
                    logger.debug("....Device is blocked/deleted... for deviceUUID " + backupBatch.getDeviceUUID());
                    continue;
                }
            }
            logger.debug(backupBatch.getDeviceUUID() + "...status..." + backupBatch.getStatus());
            
            // When a RestoreHistory exists, its names and folders take priority over the batch's
            // own, and folders are stored as the output of encodeUTFBase64.
            RestoreHistory restoreHistory = backupBatchDao.getRestoreHistoryById(cloudId, backupBatch.getId());
            
            logger.debug(".......restoreHistory......."+restoreHistory);
            
            if (restoreHistory != null) {
            	logger.debug(backupBatch.getUserName()+".....not nulll..new11...."+restoreHistory.getRestoreByUserName());
                notificationHistoryElement.setUserName(restoreHistory.getUserName());
                notificationHistoryElement.setDeviceName(restoreHistory.getDeviceName());
                if(StringUtils.isNotEmpty(restoreHistory.getRestoreFolder())){
                	notificationHistoryElement.setRestoreFolder(encodeUTFBase64(restoreHistory.getRestoreFolder()));
                }
                if(StringUtils.isNotEmpty(restoreHistory.getDestFolder())){
                	notificationHistoryElement.setDestFolder(encodeUTFBase64(restoreHistory.getDestFolder()));
                }
            } else {
                notificationHistoryElement.setUserName(backupBatch.getUserName());
                notificationHistoryElement.setDeviceName(backupBatch.getDeviceName());
            }

            // Three event lookups are made for every restore batch that passes the filters above,
            // before the product filter further down, so batches dropped by that filter still
            // incur them.
            RestoreEvents restoreEventByUUID = eventHubDao.getRestoreEventsByDestUUIDAndFolder(cloudId,backupBatch.getDeviceUUID(), "");
            RestoreEvents restoreEventBySourceDevice = eventHubDao.getRestoreEventsBySourceUUID(cloudId,backupBatch.getDeviceUUID());
            RestoreProgressEvents progressEvents = eventHubDao.getRestoreProgressByBatchID(cloudId,backupBatch.getId().toString());          

            if (restoreEventByUUID != null
                    && !StringUtils.isEmpty(restoreEventByUUID.getActionBy())) {
                notificationHistoryElement.setRestoreInitiatedBy(restoreEventByUUID.getActionBy());
            }

            notificationHistoryElement.setDeviceUUID(backupBatch.getDeviceUUID());
            // Without a RestoreHistory, the restoring device and user fall back to the batch's own
            // device and user.
            notificationHistoryElement.setRestoreByDeviceName(restoreHistory == null ? backupBatch.getDeviceName() : restoreHistory.getRestoreByDeviceName());
            notificationHistoryElement.setRestoreByUserName(restoreHistory == null ? backupBatch.getUserName() : restoreHistory.getRestoreByUserName());
            notificationHistoryElement.setStartTime(getDate(backupBatch.getBatchStartTimestamp()));
            notificationHistoryElement.setStartTimeInMillis(backupBatch.getBatchStartTimestamp());
            notificationHistoryElement.setWhenFailed(getDate(backupBatch.getBatchEndTimestamp()));
            notificationHistoryElement.setWhenFailedInMillis(backupBatch.getBatchEndTimestamp());
            notificationHistoryElement.setBatchId(backupBatch.getId().toString());
            
            // A LARGE_FILE_DOWNLOAD event for this device overrides the user name and folders that
            // were set earlier and marks the restore as done from "Browser". The destination
            // becomes the fixed label "File download" or "Folder download".
            if(restoreEventBySourceDevice != null && restoreEventBySourceDevice.getEventType()!=null && restoreEventBySourceDevice.getEventType().equalsIgnoreCase("LARGE_FILE_DOWNLOAD")) {
            	String destFolder= "File download";
            	if(restoreEventBySourceDevice.getFileInfo().isFolder()) {
            		destFolder= "Folder download";
            	}
            	notificationHistoryElement.setUserName(restoreEventBySourceDevice.getFileInfo().getUserName());
	        	String filePath = null;
                String filePathFromEvent=restoreEventBySourceDevice.getFileInfo().getFilePath();
                // A path that is empty or starts with the text "null" is left out, so the restore
                // folder is then just the decoded file name. Otherwise the path and name are
                // joined with a slash, for example "docs" and "a.txt" give "docs/a.txt".
                if(!(filePathFromEvent.isEmpty()) && !(filePathFromEvent.startsWith("null") ) ) {
                	filePath =decodeBase64UTFString(restoreEventBySourceDevice.getFileInfo().getFilePath());
                }
                
                String fileName = decodeBase64UTFString(restoreEventBySourceDevice.getFileInfo().getFileName());
	        	String restoreFolder ;
	        	if(filePath!=null) {
	        		restoreFolder = filePath + "/" +fileName;
	        	}else {
	        		restoreFolder = fileName;
	        	}
	        	notificationHistoryElement.setRestoreFolder(encodeUTFBase64(restoreFolder));
            	notificationHistoryElement.setDestFolder(encodeUTFBase64(destFolder));
            	notificationHistoryElement.setRestoreByDeviceName("Browser");
            }
            
            // Microsoft product filters keep only batches whose device name contains the matching
            // product string. The backup filter drops every Microsoft Exchange, SharePoint or
            // OneDrive batch and every batch whose device type is Gmail or Google Drive.
            if ((isOnedrive && !backupBatch.getDeviceName().contains("Microsoft OneDrive"))
                    || (isSharePoint && !backupBatch.getDeviceName().contains("Microsoft SharePoint"))
                    || (isOutlook && !backupBatch.getDeviceName().contains("Microsoft Exchange"))
                    || (isBackup
                    && ((backupBatch.getDeviceName().contains("Microsoft Exchange"))
                    || (backupBatch.getDeviceName().contains("Microsoft SharePoint"))
                    || (backupBatch.getDeviceName().contains("Microsoft OneDrive")) 
                    || (!StringUtils.isEmpty(backupBatch.getDeviceType()) && (backupBatch.getDeviceType().equalsIgnoreCase(GmailBackupPolicy.TYPE.GMAIL.getProductType())|| 
                    		backupBatch.getDeviceType().equalsIgnoreCase(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType())))))) {
                continue;
            }

            boolean officeProduct = false;
            if (backupBatch.getDeviceName().contains("Microsoft Exchange")) {
                officeProduct = true;
            } else if (backupBatch.getDeviceName().contains("Microsoft OneDrive")) {
                officeProduct = true;
            } else if (backupBatch.getDeviceName().contains("Microsoft SharePoint")) {
                officeProduct = true;
            } 
            
            // The Gmail and Google Drive filters compare the batch's device type with Device.TYPE
            // products, and an empty device type is always dropped.
            if((isGmail && (StringUtils.isEmpty(backupBatch.getDeviceType()) || !backupBatch.getDeviceType().equalsIgnoreCase(Device.TYPE.GMAIL.getProduct())))
					|| (isGdrive && (StringUtils.isEmpty(backupBatch.getDeviceType()) || !backupBatch.getDeviceType().equalsIgnoreCase(Device.TYPE.GOOGLEDRIVE.getProduct())))) {
				continue;
			}
            
            notificationHistoryElement.setFailedReason(getCommentsForBackupBatch(backupBatch.getErrorCode(), officeProduct));
            notificationHistoryElement.setErrorCode(backupBatch.getErrorCode());

            notificationHistoryElement.setTotalNoOfFiles(backupBatch.getTotalNoOfFiles());
            notificationHistoryElement.setUploadedFiles(backupBatch.getUploadedFiles());
            notificationHistoryElement.setStatus(backupBatch.getStatus());
            // With no overview, the device type and the size totals stay at the element's
            // defaults.
            if (bkpOverview != null) {
                notificationHistoryElement.setDeviceType(bkpOverview.getDeviceType());
                notificationHistoryElement.setCurrentlyRunningBkpTotalSizeOfFilesInKB(bkpOverview.getCurrentlyRunningBkpTotalSizeOfFiles());
                notificationHistoryElement.setTotalSizeToUploadInKB(bkpOverview.getTotalSizeToUpload());
            }
            
            // uploadedFiles is expected in "done/total" form; for example "30/120" gives noOfFiles
            // 30, totalFiles 120 and 90 remaining. A null value, a missing slash or non-numeric
            // text throws and lands in the catch below, leaving the counts and upload percent
            // unset, but the row is still added.
            String uploadedFiles = backupBatch.getUploadedFiles();

            try {
                String[] parts = uploadedFiles.split("/");
                notificationHistoryElement.setNoOfFiles(Integer.parseInt(parts[0]));
                notificationHistoryElement.setTotalFiles(Integer.parseInt(parts[1]));

                
                float totalFiles = (float)notificationHistoryElement.getTotalFiles();
                logger.debug("..percent.... " + notificationHistoryElement.getNoOfFiles() + "...total...." + totalFiles);

                
                int noOfFileRemaining = notificationHistoryElement.getTotalFiles() - notificationHistoryElement.getNoOfFiles();
                logger.debug("..percent.... " + notificationHistoryElement.getNoOfFiles() + "...total...." + totalFiles);
                
                // More done than total, such as "130/120", would give a negative remainder, so it
                // is clamped to 0.
                if (noOfFileRemaining < 0) {
                    noOfFileRemaining = 0;
                }
                
                long percentage = 0;
                
                if ((notificationHistoryElement.getTotalSizeToUploadInKB() != 0)
                        && (notificationHistoryElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB() != 0)) {

                    percentage = getPercentageCompleted(
                            notificationHistoryElement.getTotalSizeToUploadInKB(),
                            notificationHistoryElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB());
                } else {
                    percentage = getPercentageCompleted(notificationHistoryElement.getTotalNoOfFiles(),(new StringBuilder()).append(noOfFileRemaining).toString());
                }
               

                // No progress record shows "-". Otherwise backup-device restores (overview type
                // empty or BACKUP) that are not an endpoint-to-OneDrive policy event use a size
                // ratio and then a folder file-count ratio. All other restores use restored files
                // over total files.
                if (progressEvents!= null) {
                	// Backup-device restores use size or folder file counts; the others use restored file counts
                	if(!(restoreEventByUUID != null && (restoreEventByUUID == null ||
                            (restoreEventByUUID.getOfficePolicyName()!=null && restoreEventByUUID.getOfficePolicyName().equalsIgnoreCase("pb-endpoint-to-onedrive-restore")))) && bkpOverview != null && (StringUtils.isEmpty(bkpOverview.getDeviceType()) || bkpOverview.getDeviceType().equalsIgnoreCase("BACKUP"))){
                		// Both values of a pair must be nonzero before it is used; when neither
                		// pair qualifies the percent is "0".
                		if(progressEvents.getTotalRestorableSize() != 0 && progressEvents.getTotalsize() != 0){
									notificationHistoryElement.setUploadPercent(""+getPercentageCompleted(
											progressEvents.getTotalRestorableSize(),
											progressEvents.getTotalsize()));
								} else if(progressEvents.getTotalNoOfFilesForRestore() != 0
												&& progressEvents.getTotalNoOfRestoreFilesForFolder() != 0){
									notificationHistoryElement.setUploadPercent(""+getPercentageCompleted(
											progressEvents.getTotalNoOfFilesForRestore(),
											progressEvents.getTotalNoOfRestoreFilesForFolder()));
								} else {
									notificationHistoryElement.setUploadPercent("0");
								}
                		}else if (progressEvents.getTotalNoOfFilesForRestore() != 0
								&& progressEvents.getRestoredFiles() != 0) {
								logger.debug("..calling getPercentageCompleted.." + progressEvents.getRestoredFiles()+"...."+progressEvents.getTotalNoOfFilesForRestore());
						 	 	long percent = 100;
						 	 	// Integer division truncates, so 3 restored files out of 8 give
						 	 	// 37, not 37.5. The nonzero check on the total rules out division
						 	 	// by zero.
						 	 	percent = (progressEvents.getRestoredFiles() * 100) / progressEvents.getTotalNoOfFilesForRestore();
					 	 		notificationHistoryElement.setUploadPercent(""+percent);
                			} else {
                				notificationHistoryElement.setUploadPercent("0");
                			}
                    
                    // The progress record's folder name is used only when no earlier source set a
                    // restore folder.
                    if(StringUtils.isEmpty(notificationHistoryElement.getRestoreFolder()) && progressEvents!=null){
                    	if(!StringUtils.isEmpty(progressEvents.getFolderName())){
                    		notificationHistoryElement.setRestoreFolder(encodeUTFBase64(progressEvents.getFolderName()));
                    	}
                    }
                } else {
                    notificationHistoryElement.setUploadPercent("-");
                }
                logger.debug(notificationHistoryElement.getRestoreFolder()+".........restore percentage..."+notificationHistoryElement.getUploadPercent());
            } catch (Exception e) {
                logger.debug("  Error trying to split no of files " + e.getMessage());
                logger.debug("  Error trying to split no of files " + e);
            }
            // These fields are set outside the try block, so they are filled even when parsing
            // uploadedFiles failed.
            logger.debug(".........restore isMsBatch..."+backupBatch.isMsBatch());
            notificationHistoryElement.setMsBatch(backupBatch.isMsBatch());
            notificationHistoryElement.setMsRestoreStatus(backupBatch.getMsRestoreStatus());
            notificationHistoryElements.add(notificationHistoryElement);

        }
        return notificationHistoryElements;
    }

    /***
     * Utility method for formatting a file size given in KB: returns the value in TB or GB
     * when it exceeds one such unit, otherwise in MB.
     */
    public static String formatFileSize(long size) {
        // The input is in KB, so one division by 1024 gives MB, two give GB and three give TB.
        // Each unit is chosen only when its value is strictly above 1: 2,097,152 gives "2.00 GB",
        // while exactly 1,048,576 gives "1024.00 MB".
        double m = (double) size / 1024.0d;
        double g = (double) size / 1024.0d / 1024.0d;
        double t = (double) size / 1024.0d / 1024.0d / 1024.0d;
        DecimalFormat dec = new DecimalFormat("0.00");
        String hrSize;
        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else {
            // Zero and negative sizes are shown as "0.00 MB".
            if (m <= 0d) {
                m = 0;
            }
            hrSize = dec.format(m).concat(" MB");
        }
        return hrSize;
    }

    /**
     * Works like formatFileSize but with decimal steps of 1000; for example 1,500,000 gives "1.50
     * GB" and 999,999 gives "1000.00 MB".
     */
    public static String formatFileSizeForMspDasboardTile(long size) {
        double m = (double)size / 1000.0d;
        double g = (double)size / 1000.0d /1000.0d;
        double t = (double)size / 1000.0d / 1000.0d / 1000.0d;
        DecimalFormat dec = new DecimalFormat("0.00");
        String hrSize;
        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else {
            if (m <= 0d) {
                m = 0;
            }
            hrSize = dec.format(m).concat(" MB");
        }
        return hrSize;
    }

    /**
     * Works like formatFileSize but adds a KB tier for values of at most 1024. For example 512
     * gives "512.00 KB" and 2048 gives "2.00 MB". Negative inputs are not clamped and show as
     * negative KB.
     */
    public static String formatFileSizeIncludeKB(long size) {

        double k = (double) size;
        double m = (double) size / 1024.0d;
        double g = (double) size / 1024.0d / 1024.0d;
        double t = (double) size / 1024.0d / 1024.0d / 1024.0d;
        DecimalFormat dec = new DecimalFormat("0.00");
        String hrSize;
        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else if(m > 1.0){
        	hrSize = dec.format(m).concat(" MB");
        } else {
            hrSize = dec.format(k).concat(" KB");
        }
        return hrSize;
    }

    public static String formatFileSizeInMB(long size) {
        // Zero returns "0 MB" without decimals; any other value is divided by 1024, for example
        // 1536 gives "1.50 MB", and negatives stay negative.
        if (size == 0) {
            return "0 MB";
        }
        double m = size / 1024d;
        DecimalFormat dec = new DecimalFormat("0.00");
        String hrSize = dec.format(m).concat(" MB");
        return hrSize;
    }

    /**
     * Formats epoch milliseconds in the JVM default time zone, for example "05-Mar-2021 14:07:09"
     * style output. A new SimpleDateFormat is built on each call because instances of that class
     * must not be shared between threads.
     */
    private String getDate(long dateVal) {
        String date = "";
        try {
            SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            Date dateD = new Date(dateVal);
            date = df2.format(dateD);
        } catch (NumberFormatException e) {
            logger.trace("NumberFormatException  " + e);
            logger.error("NumberFormatException  " + e.getMessage());
        }
        return date;
    }

	/**
	 * Delegates the restore count to BackupBatchDao for the given cloud, with zero for both date
	 * bounds.
	 */
	@Override
	public Long getNoOfRestoresDone(int cloudId, String cloudName,
			String startDate, String endDate) {
		
		Long stDate = new Long(0);
		Long edDate = new Long(0);
		
		return backupBatchDao.getNoOfRestoresDone(cloudId, cloudName, stDate, edDate);
	}

	/**
	 * Delegates the backup count to BackupBatchDao for the given cloud, with zero for both date
	 * bounds.
	 */
	@Override
	public Long getNoOfBackupsDone(int cloudId, String cloudName,
			String startDate, String endDate) {
		
		Long stDate = new Long(0);
		Long edDate = new Long(0);
		
		return backupBatchDao.getNoOfBackupsDone(cloudId, cloudName, stDate, edDate);
	}

	/*
	 * Builds report rows for backup storage use, last backups, failed notifications and devices with
	 * no recent backup, all scoped to one cloud id. Each public method asks a DAO for batches or
	 * per-device overviews, filters them and copies fields into display elements. The no-backup report
	 * and its count share one algorithm. A first pass sorts devices into stale ones and users who have
	 * at least one recent backup. A second pass turns timestamps into day counts. Date strings
	 * everywhere use the pattern dd-MMM-yyyy HH:mm:ss, and a new formatter is built per use.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * backupBatchDao:
	 * Supplies backup batch lists for the last-backup reports and the week-old batches behind the
	 * failed notification report.
	 * deviceDao:
	 * Supplies DeviceBackupOverView rows, fetched per user or as a page chosen by a skip value;
	 * every storage and no-backup report is built from these.
	 */
	/**
	 * Picks one of three paths. A non-empty userName wins over deviceName. If both are empty the
	 * result is an empty list. An unknown user also gives an empty list rather than an error.
	 */
	@Override
	public List<StorageInfoElement> getStorageInfoElements(int cloudId,String cloudName, String userName, String deviceName,
			int skipValue) {
		List<StorageInfoElement> list = new ArrayList<>();
		if(!StringUtils.isEmpty(userName)) {
			User user = userDao.getUserInfoByName(cloudId, cloudName, userName);
			if(user != null) {
				List<DeviceBackupOverView> overViewList = deviceDao.getAllOverviews(cloudId,userName);
				if(!CollectionUtils.isEmpty(overViewList)) {
					for (DeviceBackupOverView deviceBackupOverView : overViewList) {
						// Deleted devices are left out, so the storage rows cover only live
						// devices.
						if(deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()) {
							StorageInfoElement storageInfoElement = new StorageInfoElement();
							Long storageUsed = deviceBackupOverView.getStorageUtilized();
							storageInfoElement.setStorageUsed(formatFileSize(storageUsed));
							storageInfoElement.setDeviceName(deviceBackupOverView.getDeviceName());
							storageInfoElement.setUserName(deviceBackupOverView.getUserName());
							list.add(storageInfoElement);
						}	
					}
				}else {
					// A known user with no overviews still gets one row with zero storage and an
					// empty device name, so the report shows the user instead of dropping them.
					StorageInfoElement storageInfoElement = new StorageInfoElement();
					Long storageUsed = 0L;
					storageInfoElement.setStorageUsed(formatFileSize(storageUsed));
					storageInfoElement.setDeviceName("");
					storageInfoElement.setUserName(userName);
					list.add(storageInfoElement);
				}
			}
		}else if (!StringUtils.isEmpty(deviceName)) {
			List<DeviceBackupOverView> overViewList = deviceDao.getAllOverviews(cloudId,userName);
			if(!CollectionUtils.isEmpty(overViewList)) {
				for (DeviceBackupOverView deviceBackupOverView : overViewList) {
					// The device name match ignores case, so a device named LAPTOP1 matches a
					// request for laptop1.
					if(deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted() && deviceBackupOverView.getDeviceName().equalsIgnoreCase(deviceName)) {
						StorageInfoElement storageInfoElement = new StorageInfoElement();
						Long storageUsed = deviceBackupOverView.getStorageUtilized();
						storageInfoElement.setStorageUsed(formatFileSize(storageUsed));
						storageInfoElement.setDeviceName(deviceBackupOverView.getDeviceName());
						storageInfoElement.setUserName(deviceBackupOverView.getUserName());
						list.add(storageInfoElement);
					}	
				}
			}else {
				// When the first lookup finds nothing, this falls back to a page of all overviews
				// for the cloud, starting at skipValue. Every non-deleted device is listed, not
				// only the one named.
				List<DeviceBackupOverView> overviews = deviceDao.getAllOverviews(cloudId,skipValue);
				for (DeviceBackupOverView deviceBackupOverView : overviews) {
					if(deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()) {
						StorageInfoElement storageInfoElement = new StorageInfoElement();
						Long storageUsed = deviceBackupOverView.getStorageUtilized();
						storageInfoElement.setStorageUsed(formatFileSize(storageUsed));
						storageInfoElement.setDeviceName(deviceBackupOverView.getDeviceName());
						storageInfoElement.setUserName(deviceBackupOverView.getUserName());
						list.add(storageInfoElement);
					}	
				}
				if(overviews != null && !overviews.isEmpty() && overviews.size() < registry.get(cloudId).getReportDisplayRecords()) {
				}
			}
		}
		return list;
	}

	@Override
	public List<NotificationHistoryElement> getFailedNotificationHistoryElement(int cloudId,String cloudName) {
		// Only batches that the DAO returns as older than a week reach the shared notification
		// builder; the three literal arguments fix its filtering options for this report.
		List<BackupBatch> delayedBackupBatchList = backupBatchDao.getBackupBatchesMoreThanWeek(cloudId, cloudName);
		return getNotificationHistoryElements(cloudId, delayedBackupBatchList, "both", false, "ALL");
	}

	@Override
	public List<BackupHistoryElement> getLastBackup(int cloudId,String cloudName, String userName, String deviceName) {
		// The DAO picks the batch or batches; this method only maps them to history elements with
		// the shared converter.
		List<BackupBatch> list = backupBatchDao.getLastBackup(cloudId, cloudName, userName, deviceName);
		return getBackupBatchElements(cloudId, list);

	}

	@Override
	public List<BackupHistoryElement> getLastBackupReport(int cloudId,String cloudName, String userName, String deviceName) {
		List<BackupBatch> list = backupBatchDao.getLastBackupReport(cloudId, cloudName, userName, deviceName);
		return getBackupBatchElements(cloudId, list);
	}

	/**
	 * Turns a formatted date string into epoch milliseconds. Any failure, including a null or
	 * badly formatted string, is logged and gives 0. Callers read 0 as no usable time. The month
	 * abbreviation is parsed in the default locale.
	 */
	private Long getConvertedDate(String date) {
		SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		long milliseconds = 0L;
		try {
		    Date d = f.parse(date);
		     milliseconds = d.getTime();
		} catch (Exception e) {
			logger.error("...unable to parse..... " + e.getMessage());
			logger.trace("Exception :" + e);
		}
		return milliseconds;
		
	}

	/**
	 * Lists active, non-deleted, unblocked devices whose last backup is older than noOfDays. When
	 * systemNotProtected is false, a user is left out entirely if any of their devices backed up
	 * inside the window. The final list can also be cut by how recently each device was heard
	 * from.
	 */
	@Override
	public List<BackupHistoryElement> getNoBackup(Cloud cloud, String cloudName, ReportQueryElement reportQueryElement,
			String productType, boolean systemNotProtected) {
		List<BackupHistoryElement> backupHistoryElements = new ArrayList<>();
		List<DeviceBackupOverView> overViewList = getBkpOverviewForNoBackupReportQuery(cloud, cloudName,
				reportQueryElement, productType);
		// Collects users who have at least one device backed up inside the window. It must be
		// complete before the second loop, because a stale device may be added before the same
		// user's fresh device is seen.
		Set<String> protectedUserNames = new HashSet<>();
		logger.debug(reportQueryElement.getNoOfDays() + "...overViewList1..." + overViewList.size() + "...reportQueryElement.." + reportQueryElement.toString());
		for (DeviceBackupOverView deviceBackupOverView : overViewList) {
			if(deviceBackupOverView != null && deviceBackupOverView.isUserActive() && !deviceBackupOverView.isDeviceDeleted() && !deviceBackupOverView.isDeviceBolcked()) {
				BackupHistoryElement backupHistoryElement = new BackupHistoryElement();
				backupHistoryElement.setDeviceName(deviceBackupOverView.getDeviceName());
				backupHistoryElement.setUserName(deviceBackupOverView.getUserName());
				logger.debug(deviceBackupOverView.getDeviceName() + "........." + deviceBackupOverView.getDeviceType());
				// The policy name depends on the device type: OneDrive, Outlook and SharePoint
				// each carry their own policy field, and every other type falls back to the
				// general policy name.
				if(!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.ONEDRIVE.getProduct())) {
					backupHistoryElement.setPolicyName(deviceBackupOverView.getOneDrivePolicyName());
				}else if(!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.OUTLOOK.getProduct())){
					backupHistoryElement.setPolicyName(deviceBackupOverView.getExchangePolicyName());
				}else if(!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.SHAREPOINT.getProduct()))
				{
					backupHistoryElement.setPolicyName(deviceBackupOverView.getSpPolicyName());
				}else {
					backupHistoryElement.setPolicyName(deviceBackupOverView.getPolicyName());	
				}
				
				// The last heard time is kept as an epoch millisecond string here. If it is 0, the
				// EPA installation date string is used instead. The second loop later replaces it
				// with a day count.
				if(deviceBackupOverView.getLastHeardTime() != 0){
					backupHistoryElement.setLastHeardTime(Long.toString(deviceBackupOverView.getLastHeardTime()));
				}else {
					backupHistoryElement.setLastHeardTime(deviceBackupOverView.getEpaInstallationDate());
				}
				// This is the staleness cutoff. For noOfDays = 7 it is now minus 604,800,000 ms; a
				// backup ending 10 days ago falls at or before it and counts as stale.
				long noOfDaysInMillisecounds = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(reportQueryElement.getNoOfDays());	
				// These labels are only placeholders. A device that passes the stale check below
				// has its end time overwritten with the formatted backup time.
				if(deviceBackupOverView.getLastSuccessfulBackupEndTime() ==0) {
					if(StringUtils.isEmpty(deviceBackupOverView.getFirstBkpStartTime())) {
						backupHistoryElement.setEndTime("Backup Not Started");
					}else {
						backupHistoryElement.setEndTime("Backup Not Completed");
					}
				}
				long lastBkpEndTime = 0L;
				// The backup end time comes from the formatted last end string. If that fails to
				// parse, it comes from the numeric last successful end time. With no end string at
				// all, the EPA installation date is read as raw milliseconds, and a non-numeric
				// value there throws NumberFormatException out of the method.
				if(!StringUtils.isEmpty(deviceBackupOverView.getLastBkpEndTime())) {
					lastBkpEndTime = getConvertedDate(deviceBackupOverView.getLastBkpEndTime());
					if(lastBkpEndTime == 0L && deviceBackupOverView.getLastSuccessfulBackupEndTime() != 0) {
						if(lastBkpEndTime < deviceBackupOverView.getLastSuccessfulBackupEndTime()) {
							lastBkpEndTime = deviceBackupOverView.getLastSuccessfulBackupEndTime();
						}
					}
				}else if(!(StringUtils.isEmpty(deviceBackupOverView.getEpaInstallationDate()))){
				lastBkpEndTime = Long.parseLong(deviceBackupOverView.getEpaInstallationDate());		
				}
				logger.debug(deviceBackupOverView.getLastBkpEndTime() + "--- no backup report--" + deviceBackupOverView.getLastSuccessfulBackupEndTime());
				logger.debug(lastBkpEndTime + "--no backup report---" + noOfDaysInMillisecounds);
				// A device with no usable time (0) or a backup newer than the cutoff goes to the
				// else branch. Its user is then treated as protected.
				if(lastBkpEndTime != 0L  && lastBkpEndTime <= noOfDaysInMillisecounds) {
					if(!systemNotProtected) {
						if(!protectedUserNames.contains(backupHistoryElement.getUserName())) {
							// The value 999 is kept as the literal text "999" instead of being
							// formatted as a date. That text later fails to parse, so it is also
							// copied into the days-not-backed-up field.
							if(lastBkpEndTime == 999L) {
								backupHistoryElement.setEndTime("" + lastBkpEndTime);
							}else {
								backupHistoryElement.setEndTime(getDate(lastBkpEndTime));
							}
							backupHistoryElements.add(backupHistoryElement);
						}
					}else {
						if(lastBkpEndTime == 999L) {
							backupHistoryElement.setEndTime("" + lastBkpEndTime);
						}else {
							backupHistoryElement.setEndTime(getDate(lastBkpEndTime));
						}
						backupHistoryElements.add(backupHistoryElement);
					}
				}else {
					// Adding to a HashSet is idempotent, so the contains check only affects
					// whether the debug line runs.
					if(!protectedUserNames.contains(backupHistoryElement.getUserName())) {
						protectedUserNames.add(backupHistoryElement.getUserName());
						logger.debug(backupHistoryElement.getDeviceName() + "...protected user name:" + backupHistoryElement.getUserName());
					}
				}
				logger.debug(deviceBackupOverView.getUserName() + "...." + deviceBackupOverView.getLastBkpEndTime() + "--- no backup report--" + deviceBackupOverView.getLastSuccessfulBackupEndTime());
				logger.debug(lastBkpEndTime + "--no backup report---" + noOfDaysInMillisecounds + "...noofdays..." + reportQueryElement.getNoOfDays());
			}
		}
		List<BackupHistoryElement> backupHistoryElementFinalList = new ArrayList<>();
		logger.debug("...final list1.... " + backupHistoryElements.size());
		for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
			// Removes stale devices whose user turned out to have a recent backup on another
			// device, even if that device came later in the overview list.
			if(!systemNotProtected && protectedUserNames.contains(backupHistoryElement.getUserName())) {
				continue;
			}
			String daysDiff = "";
			try {
				SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
				logger.debug(backupHistoryElement.getUserName() + "....insidefor..." + backupHistoryElement.getEndTime());
				logger.debug("...values not set...." + backupHistoryElement.getEndTime());
				Date d1 = format.parse(backupHistoryElement.getEndTime());
				DateTime dt1 = new DateTime(d1);
				
				DateTime dt2 = new DateTime();
				// Joda's Days.daysBetween counts whole days, so an end time 7 days and 20 hours
				// ago gives "7".
				daysDiff = Integer.toString(Days.daysBetween(dt1, dt2).getDays());
				d1 = format.parse(getDate(Long.parseLong(backupHistoryElement.getLastHeardTime())));
				dt1 = new DateTime(d1);
				backupHistoryElement.setLastHeardTime(Integer.toString(Days.daysBetween(dt1, dt2).getDays()));
			} catch (Exception e) {
				logger.debug(backupHistoryElement.getEndTime() + "Exception while Formatting the date " + e );
			}
			// If the end time could not be parsed, the raw end time text is shown as the
			// days-not-backed-up value instead of a number.
			if(StringUtils.isEmpty(daysDiff)) {
				backupHistoryElement.setNoOfDaysNotBackedUp(backupHistoryElement.getEndTime());
			}else {
				backupHistoryElement.setNoOfDaysNotBackedUp(daysDiff);
			}
			if(!StringUtils.isEmpty(backupHistoryElement.getEndTime()) && "999".equals(backupHistoryElement.getEndTime())) {
			}
			logger.debug(backupHistoryElement.getUserName() + "....before adding..." + backupHistoryElement.getNoOfDaysNotBackedUp() + "..heard.." + backupHistoryElement.getLastHeardTime());
			int lastHeardDays = 0;
			// Expects the last heard time to have been turned into a day count above. If it was
			// not converted, lastHeardDays stays 0.
			try {
				lastHeardDays = Integer.parseInt(backupHistoryElement.getLastHeardTime());
			} catch (NumberFormatException e) {
				logger.debug(backupHistoryElement.getLastHeardTime() + "...heard time not a day count " + e);
			}
			// With the heard-from filter on, a device is kept only if it was heard from more
			// recently than the limit. With a limit of 5, a device heard 3 days ago is kept and
			// one heard 6 days ago is dropped. With the filter off, every element is kept.
			if(reportQueryElement.isIncludeDevicesHeardFrom() && reportQueryElement.getDaysToIncludeDevicesHeardFrom() > lastHeardDays) {
				backupHistoryElementFinalList.add(backupHistoryElement);
				continue;
			}
			if(!reportQueryElement.isIncludeDevicesHeardFrom()) {
				backupHistoryElementFinalList.add(backupHistoryElement);
			}
		}
		return backupHistoryElementFinalList;
	}

	@Override
	public long getNoBackupTotalCount(Cloud cloud , ReportQueryElement reportQueryElement, String productType,boolean systemNotProtected) {
		String cloudName = cloud.getCloudName();
		List<BackupHistoryElement> backupHistoryElements = new ArrayList<>();
		List<DeviceBackupOverView> overViewList = getBkpOverviewFromReportQuery(cloud,cloudName,
				reportQueryElement,productType);
		logger.debug("...overViewList..." + overViewList.size() + "...reportQueryElement.." + reportQueryElement.toString());
		Set<String> protectedUserNames = new HashSet<>();
		for (DeviceBackupOverView deviceBackupOverView : overViewList) {
			if(deviceBackupOverView != null && deviceBackupOverView.isUserActive() && !deviceBackupOverView.isDeviceDeleted() && !deviceBackupOverView.isDeviceBolcked()) {
				BackupHistoryElement backupHistoryElement = new BackupHistoryElement();
				backupHistoryElement.setDeviceName(deviceBackupOverView.getDeviceName());
				backupHistoryElement.setUserName(deviceBackupOverView.getUserName());
				logger.debug("........." + deviceBackupOverView.getDeviceType());
				if(!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.ONEDRIVE.getProduct())) {
					backupHistoryElement.setPolicyName(deviceBackupOverView.getOneDrivePolicyName());
				}else if(!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.OUTLOOK.getProduct())){
					backupHistoryElement.setPolicyName(deviceBackupOverView.getExchangePolicyName());
				}else if(!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.SHAREPOINT.getProduct()))
				{
					backupHistoryElement.setPolicyName(deviceBackupOverView.getSpPolicyName());
				}else {
					backupHistoryElement.setPolicyName(deviceBackupOverView.getPolicyName());	
				}
				
				if(deviceBackupOverView.getLastHeardTime() != 0){
					backupHistoryElement.setLastHeardTime(Long.toString(deviceBackupOverView.getLastHeardTime()));
				}else {
					backupHistoryElement.setLastHeardTime(deviceBackupOverView.getEpaInstallationDate());
				}
				long noOfDaysInMillisecounds = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(reportQueryElement.getNoOfDays());	
				if(deviceBackupOverView.getLastSuccessfulBackupEndTime() ==0) {
					if(StringUtils.isEmpty(deviceBackupOverView.getFirstBkpStartTime())) {
						backupHistoryElement.setEndTime("Backup Not Started");
					}else {
						backupHistoryElement.setEndTime("Backup Not Completed");
					}
				}
				long lastBkpEndTime = 0L;
				if(!StringUtils.isEmpty(deviceBackupOverView.getLastBkpEndTime())) {
					lastBkpEndTime = getConvertedDate(deviceBackupOverView.getLastBkpEndTime());
					if(lastBkpEndTime == 0L && deviceBackupOverView.getLastSuccessfulBackupEndTime() != 0) {
						if(lastBkpEndTime < deviceBackupOverView.getLastSuccessfulBackupEndTime()) {
							lastBkpEndTime = deviceBackupOverView.getLastSuccessfulBackupEndTime();
						}
					}
				}else if(!(StringUtils.isEmpty(deviceBackupOverView.getEpaInstallationDate()))){
				lastBkpEndTime = Long.parseLong(deviceBackupOverView.getEpaInstallationDate());		
				}
				logger.debug(deviceBackupOverView.getLastBkpEndTime() + "--- no backup report--" + deviceBackupOverView.getLastSuccessfulBackupEndTime());
				logger.debug(lastBkpEndTime + "--no backup report---" + noOfDaysInMillisecounds);
				// The same cutoff rule as the list report applies. When systemNotProtected is
				// false, a stale device is added only if its user has not yet been marked
				// protected by an earlier device in the list.
				if(lastBkpEndTime != 0L  && lastBkpEndTime <= noOfDaysInMillisecounds) {
					if(!systemNotProtected) {
						if(!protectedUserNames.contains(backupHistoryElement.getUserName())) {
							backupHistoryElement.setEndTime(getDate(lastBkpEndTime));
							backupHistoryElements.add(backupHistoryElement);
						}
					}else {
						backupHistoryElement.setEndTime(getDate(lastBkpEndTime));
						backupHistoryElements.add(backupHistoryElement);
					}
				}else {
					if(!protectedUserNames.contains(backupHistoryElement.getUserName())) {
						protectedUserNames.add(backupHistoryElement.getUserName());
					}
				}
			}
		}
		logger.debug("...final list.... " + backupHistoryElements.size());
		// This loop fills the day fields and counts the elements getNoBackup would keep: protected
		// users are skipped and the heard-from filter applies.
		long count = 0;
		for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
			String daysDiff = "";
			try {

				if(!systemNotProtected && protectedUserNames.contains(backupHistoryElement.getUserName())) {
					continue;
				}
				SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
				Date d1 = format.parse(backupHistoryElement.getEndTime());
				DateTime dt1 = new DateTime(d1);
				
				DateTime dt2 = new DateTime();
				daysDiff = Integer.toString(Days.daysBetween(dt1, dt2).getDays());
				d1 = format.parse(getDate(Long.parseLong(backupHistoryElement.getLastHeardTime())));
				dt1 = new DateTime(d1);
				backupHistoryElement.setLastHeardTime(Integer.toString(Days.daysBetween(dt1, dt2).getDays()));
			} catch (Exception e) {
				logger.debug(backupHistoryElement.getEndTime() + "Exception while Formatting the date " + e );
			}
			int lastHeardDays = 0;
			try {
				lastHeardDays = Integer.parseInt(backupHistoryElement.getLastHeardTime());
			} catch (NumberFormatException e) {
				logger.debug(backupHistoryElement.getLastHeardTime() + "...heard time not a day count " + e);
			}
			if(!reportQueryElement.isIncludeDevicesHeardFrom() || reportQueryElement.getDaysToIncludeDevicesHeardFrom() > lastHeardDays) {
				count++;
			}
			if(StringUtils.isEmpty(daysDiff)) {
				backupHistoryElement.setNoOfDaysNotBackedUp(backupHistoryElement.getEndTime());
				continue;
			}
			backupHistoryElement.setNoOfDaysNotBackedUp(daysDiff);
		}
		return count;
	}

	/*
	 * Builds backup-coverage reports for a cloud tenant from user, device, backup-batch and
	 * migration-status DAOs. The two overview builders each pick one source query by precedence:
	 * policy names first, then user name, then every overview for the product type. When requested,
	 * they add placeholder rows for users who have no device overview. The no-backup spreadsheet path
	 * gathers elements and records the product type on the query. It then turns the elements into
	 * lists of strings (a title, a filter summary, a header and data rows) and renders and writes the
	 * workbook. The other methods map migration records and per-device backup milestones into element
	 * objects.
	 */
	/**
	 * Unlike getBkpOverviewFromReportQuery, this variant neither excludes guests or super admins
	 * nor filters the result by per-product user flags. Rows come back exactly as the chosen DAO
	 * query returns them, plus any placeholders.
	 */
	private List<DeviceBackupOverView> getBkpOverviewForNoBackupReportQuery(Cloud cloud, String cloudName,
			ReportQueryElement reportQueryElement, String productType) {
		int cloudId = cloud.getCloudId();
		List<DeviceBackupOverView> overViewList = new ArrayList<>();

		boolean isUserWithoutDeviceEnabled = reportQueryElement.isUserWithoutDeviceEnabled();
		// Resolved before branching: either the single named user, or all users fetched with the
		// site flag false. Only the user-name and catch-all branches read this list.
		List<User> users = new ArrayList<>();
		if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			User user = userDao.getUserInfoByName(cloudId, cloudName, reportQueryElement.getUserName());
			users.add(user);
		} else {
			List<User> usersList = userDao.getAllUsers(cloudId, cloudName,false);
			users.addAll(usersList);
		}

		// Policy names take precedence over a user name. A request carrying both is answered by
		// policy alone, and the user name is then ignored.
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			logger.debug("....productType...." + productType);
			overViewList = deviceDao.getDeviceBkpOverviewForPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
					productType);
			// Placeholders cover users assigned to the policies who have no overview row, matched
			// by exact, case-sensitive List.contains. Example: rows for alice and bob, policy
			// users alice, bob and carol, so only a carol placeholder is appended.
			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<>();
				if (!CollectionUtils.isEmpty(overViewList)) {
					bkpOverViewuserNames = overViewList.stream().filter(line -> Objects.nonNull(line.getUserName()))
							.map(line -> line.getUserName()).collect(Collectors.toList());

					List<User> usersByPolicyName = userDao.getAllUsersByPolicyNames(cloudId,
							reportQueryElement.getPolicyNames(),productType);
					for (int i = 0; i < usersByPolicyName.size(); i++) {
						if (!bkpOverViewuserNames.contains(usersByPolicyName.get(i).getUserName())) {
							DeviceBackupOverView deviceOver = new DeviceBackupOverView();
							User user = usersByPolicyName.get(i);
							if (user != null) {
								deviceOver = setUserWithoutDeviceElementvalue(user);
								overViewList.add(deviceOver);
							}
						}
					}
				} else {
					// With no overview rows at all, every policy user gets a placeholder and no
					// name matching is needed.
					List<User> usersList = userDao.getAllUsersByPolicyNames(cloudId,
							reportQueryElement.getPolicyNames(),productType);
					for (User userDetails : usersList) {
						DeviceBackupOverView deviceOver = new DeviceBackupOverView();
						if (userDetails != null) {
							deviceOver = setUserWithoutDeviceElementvalue(userDetails);
							overViewList.add(deviceOver);
						}
					}
				}
			}
		} else if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			logger.debug("....productType...." + productType);
			// A device name narrows the query only when a user name is also present. Without a
			// user name it has no effect.
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName()))
				overViewList = deviceDao.getDeviceBkpOverviewForUserNameAndDeviceName(cloudId,
						reportQueryElement.getUserName(), reportQueryElement.getDeviceName());
			else
				overViewList = deviceDao.getDeviceBkpOverviewForUserName(cloudId, reportQueryElement.getUserName());
			if (isUserWithoutDeviceEnabled) {
				// A placeholder is added only when the named user has no overview rows at all.
				// Here users holds just that one looked-up user.
				if (CollectionUtils.isEmpty(overViewList)) {
					User user = users.get(0);
					DeviceBackupOverView deviceOver = new DeviceBackupOverView();
					if (user != null) {
						deviceOver = setUserWithoutDeviceElementvalue(user);
						overViewList.add(deviceOver);
					}
				}
			}
		} else {
			logger.debug("....productType...." + productType);
			overViewList = deviceDao.getAllOverviewsForProductType(cloudId, productType);

			// In the catch-all branch, every user from the earlier lookup who is missing from the
			// overview rows gets a placeholder.
			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<>();
				bkpOverViewuserNames = overViewList.stream().filter(line -> Objects.nonNull(line.getUserName()))
						.map(line -> line.getUserName()).collect(Collectors.toList());

				for (int i = 0; i < users.size(); i++) {
					if (!bkpOverViewuserNames.contains(users.get(i).getUserName())) {
						User user = users.get(i);
						DeviceBackupOverView deviceOver = new DeviceBackupOverView();
						if (user != null) {
							deviceOver = setUserWithoutDeviceElementvalue(user);
							overViewList.add(deviceOver);
						}
					}
				}
			}
		}
		logger.debug(reportQueryElement.getSkipValue() + "...before custom page ... " + overViewList.size());

		return overViewList;
	}

	/**
	 * Zero-based paging over an in-memory list. It returns a subList view backed by sourceList,
	 * not a copy, so later changes to the source show through.
	 */
	public static <T> List<T> getPage(List<T> sourceList, int page, int pageSize) {
		if (pageSize <= 0) {
			throw new IllegalArgumentException("invalid page size: " + pageSize);
		}
		int fromIndex = page * pageSize;
		// Example: 25 items and pageSize 10. Page 2 gives fromIndex 20 and subList(20, 25), which
		// is 5 items. Page 3 gives fromIndex 30 > 25, so the result is empty. When fromIndex
		// equals the size, subList returns an empty view.
		if (sourceList == null || sourceList.size() < fromIndex) {
			return Collections.emptyList();
		}
		return sourceList.subList(fromIndex, Math.min(fromIndex + pageSize, sourceList.size()));
	}

	/**
	 * Gathers overview rows as in the no-backup variant. It then keeps only rows whose user
	 * survives the guest, super-admin and product-policy filters and whose product flag allows
	 * that product type.
	 */
	private List<DeviceBackupOverView> getBkpOverviewFromReportQuery(Cloud cloud, String cloudName,
			ReportQueryElement reportQueryElement, String productType) {
		int cloudId = cloud.getCloudId();
		List<DeviceBackupOverView> overViewList = new ArrayList<>();

		boolean isUserWithoutDeviceEnabled = reportQueryElement.isUserWithoutDeviceEnabled();
		List<User> users = new ArrayList<>();

		if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			User user = userDao.getUserInfoByName(cloudId, cloudName, reportQueryElement.getUserName());
			// Guests and super admins never enter users, so rows for them are dropped by the final
			// matching loop.
			if (!user.isGuest() && !user.isSuperAdmin()) {
				users.add(user);
			}
		} else {
			// The site flag passed to getAllUsers is true only for SHAREPOINT, compared
			// case-insensitively.
			boolean site=false;
			if("SHAREPOINT".equalsIgnoreCase(productType)) {
				site = true;
			}
			List<User> usersList = userDao.getAllUsers(cloudId, cloudName,site);
			for (User user : usersList) {
				if (!user.isGuest() && !user.isSuperAdmin()) {
					users.add(user);
				}
			}
		}
		// keep only users that have a policy for the requested product
		if("Sharepoint".equals(productType)) {
			// These two comparisons are exact and case-sensitive. Any other spelling of the
			// product type leaves users unfiltered here.
			users = users.stream().filter(user->user.getSpPolicyName()!=null && !user.getSpPolicyName().isEmpty()).collect(Collectors.toList());
		}else if("ODB".equals(productType)) {
			users = users.stream().filter(user->user.getOneDrivePolicyName()!=null && !user.getOneDrivePolicyName().isEmpty()).collect(Collectors.toList());
		}
			
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			logger.debug(".....only policynames..." + productType);
			overViewList = deviceDao.getDeviceBkpOverviewForPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
					productType);

			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<>();
				if (!CollectionUtils.isEmpty(overViewList)) {
					bkpOverViewuserNames = overViewList.stream().filter(line -> Objects.nonNull(line.getUserName()))
							.map(line -> line.getUserName()).collect(Collectors.toList());

					List<User> usersByPolicyName = userDao.getAllUsersByPolicyNames(cloudId,
							reportQueryElement.getPolicyNames(),productType);
					for (int i = 0; i < usersByPolicyName.size(); i++) {
						if (!bkpOverViewuserNames.contains(usersByPolicyName.get(i).getUserName())) {
							DeviceBackupOverView deviceOver = new DeviceBackupOverView();
							User user = usersByPolicyName.get(i);
							// Placeholders repeat the guest and super-admin exclusion, because
							// policy users come from a separate DAO call that does not pass
							// through the users filter.
							if (user!=null && !user.isGuest() && !user.isSuperAdmin()) {
								deviceOver = setUserWithoutDeviceElementvalue(user);
								overViewList.add(deviceOver);
							}
						}
					}
				} else {
					List<User> usersList = userDao.getAllUsersByPolicyNames(cloudId,
							reportQueryElement.getPolicyNames(),productType);
					for (User userDetails : usersList) {
						DeviceBackupOverView deviceOver = new DeviceBackupOverView();
						if (userDetails!=null && !userDetails.isGuest() && !userDetails.isSuperAdmin()) {
							deviceOver = setUserWithoutDeviceElementvalue(userDetails);
							overViewList.add(deviceOver);
						}
					}
				}
			}
		} else if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			logger.debug(".....only username..." + productType);

			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName()))
				overViewList = deviceDao.getDeviceBkpOverviewForUserNameAndDeviceName(cloudId,
						reportQueryElement.getUserName(), reportQueryElement.getDeviceName());
			else
				overViewList = deviceDao.getDeviceBkpOverviewForUserName(cloudId, reportQueryElement.getUserName());

			if (isUserWithoutDeviceEnabled) {
				if (CollectionUtils.isEmpty(overViewList)) {
					// users can be empty here because the looked-up user may be a guest, a super
					// admin or lack the product policy. The emptiness check avoids an index
					// exception.
					User user = users.isEmpty() ? null : users.get(0);
					DeviceBackupOverView deviceOver = new DeviceBackupOverView();
					if (user!=null && !user.isGuest() && !user.isSuperAdmin()) {
						deviceOver = setUserWithoutDeviceElementvalue(user);
						overViewList.add(deviceOver);
					}
				}
			}
		} else {
			logger.debug(".....all device..." + productType);
			overViewList = deviceDao.getAllOverviewsForProductType(cloudId, productType);

			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<>();
				bkpOverViewuserNames = overViewList.stream().filter(line -> Objects.nonNull(line.getUserName()))
						.map(line -> line.getUserName()).collect(Collectors.toList());

				for (int i = 0; i < users.size(); i++) {
					if (!bkpOverViewuserNames.contains(users.get(i).getUserName())) {
						User user = users.get(i);
						DeviceBackupOverView deviceOver = new DeviceBackupOverView();
						if (user!=null && !user.isGuest() && !user.isSuperAdmin()) {
							deviceOver = setUserWithoutDeviceElementvalue(user);
							overViewList.add(deviceOver);
						}
					}
				}
			}
		}

		// Final gate: an overview row survives only if its user name matches, case-insensitively,
		// a user still in users, and that user's product condition holds. Rows returned by the DAO
		// for filtered-out users are dropped here.
		List<DeviceBackupOverView> newOverViewList = new ArrayList<>();
		for (DeviceBackupOverView bkpOVerview : overViewList) {
			logger.debug(bkpOVerview.getDeviceName() + "...overview details...." + bkpOVerview.getUserName());
			for (User user : users) {
				if(user==null) {
				continue;
				}
				logger.debug(user.getUserName() + "... overview details username ...." + bkpOVerview.getUserName()
						+ "..." + productType);
				if (bkpOVerview.getUserName().equalsIgnoreCase(user.getUserName())) {
					// BACKUP, SHAREPOINT and ODB also keep rows for inactive users, while OUTLOOK
					// requires an active user with exchange backup enabled. Example: an inactive
					// user's row is kept for BACKUP but dropped for OUTLOOK. Any other product
					// type keeps nothing.
					if ((productType.equalsIgnoreCase("BACKUP"))
							&& (user.isBackupEnabled() || (!user.isActive()))) {
						newOverViewList.add(bkpOVerview);
						continue;
					} else if ((productType.equalsIgnoreCase("SHAREPOINT"))
							&& (user.isSite() || (!user.isActive()))) {
						newOverViewList.add(bkpOVerview);
						continue;
					} else if ((productType.equalsIgnoreCase("ODB"))
							&& (user.isOnedriveBkpEnabled()
									|| (!user.isActive()))) {
						newOverViewList.add(bkpOVerview);
						continue;

					} else if ((productType.equalsIgnoreCase("OUTLOOK"))
							&& (user.isExchangeBkpEnabled() && user.isActive())) {
						newOverViewList.add(bkpOVerview);
						continue;
					}
				}
			}
		}
		return newOverViewList;
	}

	/**
	 * Returns false without creating a workbook when no elements are found. Otherwise it returns
	 * true, even if building or writing the workbook fails, because those exceptions are logged
	 * inside createExcelForNoBabkup.
	 */
	@Override
	public boolean createExcelForNoBackup(Cloud cloud, String cloudName, ReportQueryElement reportQueryElement,
			String productType, boolean systemNotProtected) {
		List<BackupHistoryElement> backupHistoryElements = getNoBackup(cloud, cloudName, reportQueryElement,
				productType, systemNotProtected);
		// Must run before the workbook is built, because updateValuesToExcelForNoBackup reads the
		// product type to choose the ODB column layout.
		reportQueryElement.setProductType(productType);
		if (CollectionUtils.isEmpty(backupHistoryElements)) {
			return false;
		}
		createExcelForNoBabkup(cloud.getCloudId(), backupHistoryElements, reportQueryElement, systemNotProtected);
		return true;
	}
	
	private void createExcelForNoBabkup(int cloudId, List<BackupHistoryElement> backupHistoryElements,
			ReportQueryElement reportQueryElement, boolean systemNotProtected) {
		if (!backupHistoryElements.isEmpty()) {
			// try-with-resources closes the workbook after it is written. Any exception is logged
			// and swallowed rather than passed to the caller.
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				logger.debug(" Before creating excel for overview ....");

				// Order matters: the rows are built as plain strings first, then rendered into the
				// workbook, and only then written out.
				List<List> recordToAdd = updateValuesToExcelForNoBackup(backupHistoryElements,
						reportQueryElement);
				createExcelForXlsx(recordToAdd, workbook);
				writeExcelXlsx(cloudId, workbook, reportQueryElement, systemNotProtected);
				logger.debug(" After creating excel for overview ....");
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
			}
		}
	}

	/**
	 * Row layout: row 0 holds the generation time, row 1 a one-cell filter summary, row 2 the
	 * column headers, and one row per element after that. ODB reports have four columns; all
	 * others have five.
	 */
	private List<List> updateValuesToExcelForNoBackup(List<BackupHistoryElement> bkpOverViewList,
			ReportQueryElement reportQueryElement) {

		List<List> recordToAdd = new ArrayList<>();
		List<String> headerRow = new ArrayList<String>();
		int noOfDaysDiff = 0;

		String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
		headerRow.add("User ID");
		if("ODB".equals(reportQueryElement.getProductType())) {
			headerRow.add("Asset Name");
		}else {
			headerRow.add("Device");
		}
		headerRow.add("Backup Policy Name");
		headerRow.add("Last successful backup before");
		if(!"ODB".equals(reportQueryElement.getProductType())) {
			headerRow.add("Last Time Heard");
		}
		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + currentDate);
		recordToAdd.add(headerRow1);

		List<String> userInputsRow = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		// Assumes getPolicyNames() is non-null. An empty list simply omits the policy part of the
		// summary.
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			sb.append("Policy Name :" + policyNames + "   ");
		}
		// Example: policies A and B with 7 days give "Policy Name :A, B   Number of days :7   ",
		// followed by the heard-from parts where they apply.
		sb.append("Number of days :" + reportQueryElement.getNoOfDays() + "   ");
		if(!"ODB".equals(reportQueryElement.getProductType())) {
		sb.append("Include devices heard from :" + getBooleanValue(reportQueryElement.isIncludeDevicesHeardFrom())
				+ "   ");
		}
		if (reportQueryElement.isIncludeDevicesHeardFrom()) {
			sb.append("Include devices heard from days :" + reportQueryElement.getDaysToIncludeDevicesHeardFrom());
		}
		userInputsRow.add(sb.toString());

		recordToAdd.add(userInputsRow);
		recordToAdd.add(headerRow);

		for (BackupHistoryElement backupHistoryElement : bkpOverViewList) {
			List<String> firstRow = new ArrayList<String>();

			firstRow.add(backupHistoryElement.getUserName());
			firstRow.add(backupHistoryElement.getDeviceName());
			firstRow.add(backupHistoryElement.getPolicyName());
			
			logger.debug("...backupHistoryElement.getLastHeardTime().."+backupHistoryElement.getLastHeardTime());
			logger.debug("....noOfDaysDiff..."+noOfDaysDiff+ "..backupHistoryElement."+backupHistoryElement.getNoOfDaysNotBackedUp());
			// An empty or null days value becomes "-", so the column stays filled.
			if (!StringUtils.isEmpty(backupHistoryElement.getNoOfDaysNotBackedUp())) {
				firstRow.add(backupHistoryElement.getNoOfDaysNotBackedUp() + " days");
			} else {
				firstRow.add("-");
			}
			// Skipped for ODB so that each data row keeps the same number of cells as the header
			// row.
			if(!"ODB".equals(reportQueryElement.getProductType())) {
			firstRow.add(backupHistoryElement.getLastHeardTime() + " days");
			}
			recordToAdd.add(firstRow);
		}
		return recordToAdd;
	}
	
	@Override
    public List<UserMigratedElement> getAllMigratedUsers(int cloudId, int skipValue) {
        List<MigrationStatus> migrationStatusList = migrationStatusDao.getAllMigrationStatus(cloudId, skipValue);
        List<UserMigratedElement> list = new ArrayList<>();
        for (MigrationStatus migrationStatus : migrationStatusList) {
            UserMigratedElement userMigratedElement = new UserMigratedElement();
            // copyProperties first copies the matching bean properties. createdTimestamp is then
            // overwritten with the formatted migration timestamp.
            BeanUtils.copyProperties(migrationStatus, userMigratedElement);
            userMigratedElement.setCreatedTimestamp(getDateInFormat(migrationStatus.getMigratededTimestamp(), "dd-MMM-yyyy HH:mm:ss"));
            list.add(userMigratedElement);
        }
        return list;
    }

    @Override
    public long countAllMigratedUsers(int cloudId) {
        return migrationStatusDao.countAllMigratedUsers(cloudId);
    }
    
    /**
     * Produces one element per user-device pair. A user with no devices still gets a single
     * element carrying only the user name and backup policy.
     */
    @Override
    public List<UserMTBackupElement> getAllUserMTBackupElements(int cloudId, String cloudName) {
        List<User> users = userDao.getAllUsers(cloudId, cloudName,false);
        List<UserMTBackupElement> userMTBackupElementsList = new ArrayList<>();
        for (User user : users) {
            List<Device> devices = deviceDao.getAllDeviceByUser(cloudId, cloudName, user);

            if(devices != null && !devices.isEmpty()) {
                for (Device device : devices) {
                	   UserMTBackupElement element = new UserMTBackupElement();
                       String userName = user.getUserName();
                       String deviceCreatedDate = device.getDeviceCreatedDate();
                       // The device creation date is stored as a string, converted to epoch
                       // milliseconds by getLongValue, and then formatted.
                       String dateStringFormat = getDateInFormat(getLongValue(deviceCreatedDate), "dd-MMM-yyyy HH:mm:ss");
                       element.setUserName(userName);
                       element.setBkpPolicy(user.getPolicyName());
                       element.setBluSyncCreatedDate(dateStringFormat);
                       // Each device costs two batch lookups, one for the last successful backup
                       // and one for the first backup. A missing batch leaves the matching field
                       // unset.
                       BackupBatch backupBatch = backupBatchDao.getLastSuccessfullBackup(cloudId, cloudName, userName, device.getDeviceName());
                       if (backupBatch != null) {
                           String lastSuccessfulBkp = getDateInFormat(backupBatch.getBatchEndTimestamp(), "dd-MMM-yyyy HH:mm:ss");
                           element.setLastSuccessfulBkp(lastSuccessfulBkp);
                       }
                       BackupBatch backupBatchObj = backupBatchDao.getFirstBackup(cloudId, cloudName, userName, device.getDeviceName());
                       if (backupBatchObj != null) {
                           String firstSuccessfulBkp = getDateInFormat(backupBatchObj.getBatchStartTimestamp(), "dd-MMM-yyyy HH:mm:ss");
                           element.setFirstBkpStartTime(firstSuccessfulBkp);
                       }
                       // Long.parseLong needs a numeric createdTimestamp. A null or non-numeric
                       // value throws NumberFormatException out of the whole method.
                       element.setUserMigratedTime(getDateInFormat(Long.parseLong(user.getCreatedTimestamp()), "dd-MMM-yyyy HH:mm:ss"));
                       element.setDeviceName(device.getDeviceName());
                       userMTBackupElementsList.add(element);
                }
            }else {
            	   UserMTBackupElement element = new UserMTBackupElement();
                   String userName = user.getUserName();
                   // A null or empty policy name becomes "", so device-less rows never carry a
                   // null policy.
                   if(StringUtils.isEmpty(user.getPolicyName())) {
                   element.setBkpPolicy("");
                   }else {
                   element.setBkpPolicy(user.getPolicyName());
                   }
                   element.setUserName(userName);
                   userMTBackupElementsList.add(element);
            }
        }
        return userMTBackupElementsList;
    }

	/*
	 * Builds backup overview report rows and backup and restore counts for a cloud. The first
	 * getAllBackupOverviewElements resolves either one named user or a page of users and fetches all
	 * their devices in one batch. For each device it asks the batch DAO for a history array, then
	 * turns its timestamps and error code into display text through getDateInFormat and
	 * getCommentsForBackupBatch. The cloud-based overload hands row building to
	 * getOverviewElementsForExistingUsers and stamps every row with one shared job time. The count
	 * methods forward to the batch DAO.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * deviceName:
	 * Inside the first getAllBackupOverviewElements, a local variable with the same name shadows
	 * this constant, so the device loop uses the device's own name.
	 */
	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElements(int cloudId,String cloudName,String userName1, int skipValue) {
		String userName = userName1;
		List<User> users;
		// A non-empty name yields a one-element list; if the lookup returns null, that null entry
		// is skipped by the check inside the loop.
		if (!StringUtils.isEmpty(userName)) {
			User user = userDao.getUserInfoByName(cloudId, cloudName, userName);
			users = new ArrayList<User>();
			users.add(user);
		} else {
			users = userDao.getAllUsers(cloudId,cloudName, skipValue, false, "false");
		}

		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<BackupOverviewElement>();
		// Devices for all users are fetched in one call and keyed by user name, so the per-user
		// lookup below must use the same getUserName value.
		Map<String, List<Device>> devicesMap = deviceDao.getAllDeviceByUser(cloudId, users);

		for (User user : users) {

			if (user == null) {
				continue;
			}

			List<Device> devices = devicesMap.get(user.getUserName());

			if (devices != null && !devices.isEmpty()) {
				for (Device device : devices) {
					BackupOverviewElement element = new BackupOverviewElement();

					// userName is overwritten for each user, so the storage lookup further down
					// uses this row's user rather than the method argument.
					userName = user.getUserName();

					String deviceCreatedDate = device.getDeviceCreatedDate();
					String dateStringFormat = "";
					if (deviceCreatedDate != null) {
						dateStringFormat = getDateInFormat(getLongValue(deviceCreatedDate), "dd-MMM-yyyy HH:mm:ss");
					}

					element.setUserId(userName);
					element.setPolicyName(user.getPolicyName());
					element.setEpaInstallationDate(dateStringFormat);
					element.setEmailId(user.getEmailId());
					String deviceName =device.getDeviceName();
					
					// Check if it is an office product
					boolean officeProduct =  false;
					// The office flag only changes wording for some codes, e.g. code 1992 becomes
					// "Admin paused BackUp manually" instead of "User paused BackUp manually".
					if(device.getDeviceName().contains( "Microsoft Exchange") || device.getDeviceName().contains( "Microsoft OneDrive") ||  device.getDeviceName().contains( "Microsoft SharePoint"))
					{
						officeProduct = true;
					}

					// Slots as read here: 0 last successful time, 1 first successful time, 2 last
					// status, 3 error code, 4 last start time, 5 total files, 6 remaining files.
					// Slots 3 and 4 are read only when slot 2 is set, while 5 and 6 are always
					// dereferenced and must be non-null.
					Object[] arr = backupBatchDao.getBackupDateHistoryElement(cloudId,cloudName, user, device);

					if (arr[0] != null) {
						String lastSuccessfulBkp = getDateInFormat((Long) arr[0], "dd-MMM-yyyy HH:mm:ss");
						element.setLastSuccessfulBkp(lastSuccessfulBkp);
					}
					if (arr[1] != null) {
						String firstSuccessfulBkp = getDateInFormat((Long) arr[1], "dd-MMM-yyyy HH:mm:ss");
						element.setFirstBkpStartTime(firstSuccessfulBkp);
					}

					if (arr[2] != null) {
						element.setLastBkpStatus(arr[2].toString());
						element.setReason(getCommentsForBackupBatch(arr[3].toString(), officeProduct));
						element.setLastBkpStartTime(getDateInFormat((Long) arr[4], "dd-MMM-yyyy HH:mm:ss"));
					}
					element.setTotalNoOfFiles(arr[5].toString());
					element.setNoOfFilesRemaining(arr[6].toString());
					element.setDeviceName(deviceName);

					String storageUtilized = "";
					if (!StringUtils.isEmpty(userName) && user != null) {
						// The user's overviews are fetched again for each device and matched by
						// name among those not deleted; when several match, the last one wins, and
						// with no match the field stays "".
						List<DeviceBackupOverView> list = deviceDao.getAllOverviews(cloudId,userName);

						if (!CollectionUtils.isEmpty(list)) {

							for (DeviceBackupOverView deviceBackupOverView : list) {

								if (deviceBackupOverView != null && (!deviceBackupOverView.isDeviceDeleted())
										&& deviceName.equals(deviceBackupOverView.getDeviceName())) {

									Long storageUsed = deviceBackupOverView.getStorageUtilized();
									storageUtilized = formatFileSize(storageUsed);

								}
							}
						}
					}
					element.setStorageUtilized(storageUtilized);

					backupOverviewElementsList.add(element);
				}
			} else {
				BackupOverviewElement element = new BackupOverviewElement();

				userName = user.getUserName();

				// Only this no-device branch turns an empty policy name into ""; the device branch
				// copies the policy name as it is.
				if (StringUtils.isEmpty(user.getPolicyName())) {
					element.setPolicyName("");
				} else {
					element.setPolicyName(user.getPolicyName());
				}

				element.setUserId(userName);
				element.setEmailId(user.getEmailId());
				backupOverviewElementsList.add(element);
			}
		}

		return backupOverviewElementsList;
	}

	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElements(Cloud cloud, int skipValue, boolean loadAll) {

		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<BackupOverviewElement>();

		List<DeviceBackupOverView> deviceOverviews = deviceDao.getAllOverviews(cloud.getCloudId(), skipValue);

		logger.debug(" After getAllDevicesByUser .....");

		logger.debug("...after devpolicymap  details .... ");

		backupOverviewElementsList = getOverviewElementsForExistingUsers(cloud, backupOverviewElementsList,
				deviceOverviews, true, true, null);

		logger.debug(" After getOverviewElementsForConnDevice ....." + backupOverviewElementsList.size());
		logger.debug(" After getUnAssignedUsers ....." + backupOverviewElementsList.size());

		// A single timestamp is taken before the loop so that every row in one report carries the
		// same job time.
		Long currentmills = System.currentTimeMillis();

		for (BackupOverviewElement element : backupOverviewElementsList) {
			element.setOverviewJobTime(String.valueOf(currentmills));

		}

		// Orders by user id, then by device name, using natural String order.
		Comparator<BackupOverviewElement> comparator = Comparator.comparing(BackupOverviewElement::getUserId)
				.thenComparing((Function<BackupOverviewElement, String>) BackupOverviewElement::getDeviceName);

		backupOverviewElementsList = backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(comparator).collect(Collectors.toList());

		return backupOverviewElementsList;
	}

	/**
	 * Returns "" for null or zero millis, so an input of 0 gives "" rather than the epoch date.
	 * Other values are formatted in the JVM default time zone. A new formatter is built per call,
	 * so no SimpleDateFormat instance, which is not thread-safe, is shared.
	 */
	private static String getDateInFormat(Long deviceCreatedDate, String format) {
		String dateStringFormat = "";
		if ((deviceCreatedDate != null) && (deviceCreatedDate != 0)) {

			try {
				SimpleDateFormat df2 = new SimpleDateFormat(format);
				Date dateD = new Date(deviceCreatedDate);
				dateStringFormat = df2.format(dateD);
			} catch (Exception e) {
				logger.error("Invalid date value ...." + deviceCreatedDate);
				logger.trace("Invalid date value ...." + e);
				logger.error("Invalid date value ...." + e.getMessage());
			}
			return dateStringFormat;
		} else {
			return dateStringFormat;
		}
	}

	public BackUpImageDao getBackUpImageDao() {
		return backUpImageDao;
	}

	public void setBackUpImageDao(BackUpImageDao backUpImageDao) {
		this.backUpImageDao = backUpImageDao;
	}

	public BackupBatchDao getBackupBatchDao() {
		return backupBatchDao;
	}

	public void setBackupBatchDao(BackupBatchDao backupBatchDao) {
		this.backupBatchDao = backupBatchDao;
	}

	public DeviceDao getDeviceDao() {
		return deviceDao;
	}

	public void setDeviceDao(DeviceDao deviceDao) {
		this.deviceDao = deviceDao;
	}

	public UserDao getUserDao() {
		return userDao;
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public PacksDao getPacksDao() {
		return packsDao;
	}

	public void setPacksDao(PacksDao packsDao) {
		this.packsDao = packsDao;
	}

	@Override
	public Long getNoOfRestoresDoneForUser(int cloudId,String cloudName,String startDate, String endDate, User user) {

		Long stDate = new Long(0);
		Long edDate = new Long(0);
		return backupBatchDao.getNoOfRestoresDoneForUser(cloudId,cloudName,stDate, edDate, user);
	}

	@Override
	public Long getNoOfBackupsDoneForUser(int cloudId,String cloudName,String startDate, String endDate, User user) {

		Long stDate = new Long(0);
		Long edDate = new Long(0);

		return backupBatchDao.getNoOfBackupsDoneForUser(cloudId,cloudName,stDate, edDate, user);
	}

	/**
	 * Each code is tested by its own if, and since the codes are distinct at most one branch sets
	 * the text. Empty or unknown codes return "". Example: "909" with officeProduct true gives
	 * "Network disconnected during the backup", and with false it also mentions endpoint shutdown.
	 * Codes 1208 and 1209 always use admin wording whatever the flag; 1992 and 1207 switch between
	 * admin and user wording.
	 */
	private String getCommentsForBackupBatch(String errorCode, boolean officeProduct) {
		String comments = "";
		if (StringUtils.isEmpty(errorCode))
			return "";

		if ("0".equals(errorCode)) {
			comments = "Successfully Completed";
		}
		if ("909".equals(errorCode)) {
			if(!officeProduct)
				 comments = "Network disconnected or endpoint was shutdown during the backup";
			else
				comments = "Network disconnected during the backup";
		}
		if ("911".equals(errorCode)) {
			comments = "User exited the agent manually or the endpoint was shutdown during the backup";
		}
		if ("912".equals(errorCode)) {
			comments = "Machine Utilization exceeded during backup";
		}
		if ("1947".equals(errorCode)) {
			comments = "Storage limit exceeded";
		}
		if ("2304".equals(errorCode)) {
			comments = "Backup temporarily suspended because server is busy.Will be retried later";
		}
		if ("1992".equals(errorCode)) {
			if(officeProduct)
			{
				comments = "Admin paused BackUp manually";
			}
			else{
			comments = "User paused BackUp manually";
			}
		}
		if ("1981".equals(errorCode)) {
			comments = "User storage limit reached.";
		}

		if ("1996".equals(errorCode)) {
			comments = "Backup Deferred.";
		}

		if ("1210".equals(errorCode)) {
			comments = "Pre backup command failed.";
		}
		if ("1211".equals(errorCode)) {
			comments = "Pre scan command failed.";
		}

		if ("1207".equals(errorCode)) {
			if(officeProduct)
			{
				comments = "Admin stopped BackUp manually";
			}
			else
				comments = "User stopped BackUp manually";
			
		}

		if ("1208".equals(errorCode)) {
			comments = "Admin paused BackUp manually";
		}

		if ("1209".equals(errorCode)) {
			comments = "Admin stopped BackUp manually";
		}

		if ("543".equals(errorCode)) {
			comments = "OneDrive target not assigned";
		}

		if ("544".equals(errorCode)) {
			comments = "Invalid Mailbox License";
		}

		if ("545".equals(errorCode)) {
			comments = "Invalid SharePoint License";
		}

		if ("913".equals(errorCode)) {
			comments = "User decoupled the agent";
		}

		if ("1212".equals(errorCode)) {
			comments = "Access denied";
		}

		if ("1213".equals(errorCode)) {
			comments = "one or more databases are not set to simple recovery";
		}

		if ("1214".equals(errorCode)) {
			comments = "access denied while connecting database";
		}

		if ("1215".equals(errorCode)) {
			comments = "No Backup is allowed during this time.Please check your administrator.";
		}

		if ("1216".equals(errorCode)) {
			comments = "Not connected to the selected Network";
		}

		if ("1310".equals(errorCode)) {
			comments = "Admin stopped queue manually";
		}
		if ("1311".equals(errorCode)) {
			comments = "Admin stopped scanning manually";
		}

		return comments;
	}

	/**
	 * Folds restore codes into three words: "603" or "404" is Failed, "909", "200" or "0" is
	 * Completed, and "1207" or "429" is cancelled. An unknown non-empty code keeps the default
	 * "-", while an empty code returns "".
	 */
	private String getCommentsForRestoreHistory(String errorCode) {
		String comments = "-";
		if (StringUtils.isEmpty(errorCode))
			return "";

		if ("603".equals(errorCode) || "404".equals(errorCode)) {
			comments = "Failed";
		}
		if ("909".equals(errorCode) || "200".equals(errorCode) || "0".equals(errorCode)) {
			comments = "Completed";
		}
		if ("1207".equals(errorCode) || "429".equals(errorCode)) {
			comments = "cancelled";
		}

		return comments;
	}

	/*
	 * Builds the dashboard summary objects for a cloud: one overview of users, devices, backups,
	 * storage and alerts, and one for a policy-scoped read-only admin with pack allotments. Both
	 * methods read counts from the user, device, audit and policy DAOs, derive percentages and turn
	 * numbers into display strings through the private helpers at the bottom. The product type string
	 * decides whether server or backup users and devices are counted. Failures inside the main
	 * computation are logged and swallowed, so callers get a partly filled element (overview) or null
	 * (MSP view) instead of an exception.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * licenseService:
	 * Used only to read the per-cloud property flags that control the alert query and whether the
	 * soft-block count is reported.
	 */
	@Override
	public CloudOverviewElement getCloudOverviewElement(Cloud cloud, String cloudName, String productType) {
		CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
		long deviceCount = 0;
		long totalusers = 0;
		// The SERVER product type counts server users, any other value counts users in general;
		// totalusers is later the divisor for the average-storage and average-restore figures.
		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
			totalusers = userDao.countOfPresentServerUsers(cloud.getCloudId(), cloudName, true);
		} else {
			totalusers = userDao.countOfPresentUsers(cloud.getCloudId(), cloudName, true);
		}
		String formatedTotalUsers = getFormattedValue(totalusers);
		logger.debug(".....formatedTotalUsers...." + formatedTotalUsers);
		long noOfRestoresDone = 0;
		long noOfBackupsDone = 0;
		long noOfFullBackupsDone = 0;
		long totalDiskSpaceUsed = 0;
		long totalActualSpaceUsed = 0;
		long currentlyRunningBackupCount = 0;
		long totalNoOfActiveBackupUsers = 0;
		long noOfBlockedBackupUsers = 0;
		long totalNoOfActiveServerUsers = 0;
		long noOfBlockedServerUsers = 0;
		totalNoOfActiveServerUsers = userDao.countOfPresentBackupServerUsers(cloud.getCloudId(), cloudName, true, true);
		noOfBlockedServerUsers = userDao.countOfPresentBackupServerUsers(cloud.getCloudId(), cloudName, false, false);
		totalNoOfActiveBackupUsers = userDao.countOfPresentBackupUsers(cloud.getCloudId(), cloudName, true, true);
		noOfBlockedBackupUsers = userDao.countOfPresentBackupUsers(cloud.getCloudId(), cloudName, false, false);
		// for backup , hence subtracting server users count.
		if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
			// Worked example: 50 active users in total, 8 of them server users, gives 42 active
			// backup users; the blocked count is reduced the same way.
			totalNoOfActiveBackupUsers = totalNoOfActiveBackupUsers - totalNoOfActiveServerUsers;
			noOfBlockedBackupUsers = noOfBlockedBackupUsers - noOfBlockedServerUsers;
		}

		List<Device> loadAllDeviceUserIds = deviceDao.getAllDevices(cloud.getCloudId());
		long noOfDevicesNotProtected = 0;
		long noOfTotalBkpOverviews = 0;
		long activeDevicesWithFullBackupsCompleted = 0;
		long activeUsersWithFullBackupsCompleted = 0;
		List<ObjectId> userIds = new ArrayList<ObjectId>();
		List<Device> blockedDevicesList = new ArrayList<Device>();
		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
			// Keeps devices that are neither deleted nor blocked, whose names contain none of the
			// three Microsoft service names, and that are not of the other product's type; only
			// their user ids go on, so a user with several such devices appears several times.
			userIds = loadAllDeviceUserIds.stream().filter(dev -> !dev.isDeleted() && !dev.isBlocked()
					&& !dev.getDeviceName().contains("Microsoft Exchange")
					&& !dev.getDeviceName().contains("Microsoft OneDrive")
					&& !dev.getDeviceName().contains("Microsoft SharePoint")
					&& !Device.TYPE.BACKUP.getProduct().equalsIgnoreCase(dev.getDeviceType()))
					.map(dev -> dev.getUserId()).collect(Collectors.toList());
			// Unlike the active list, the blocked list does not exclude deleted devices; its size
			// is the blocked-device count reported later.
			blockedDevicesList = loadAllDeviceUserIds.stream().filter(dev -> dev.isBlocked()
					&& !dev.getDeviceName().contains("Microsoft Exchange")
					&& !dev.getDeviceName().contains("Microsoft OneDrive")
					&& !dev.getDeviceName().contains("Microsoft SharePoint")
					&& !Device.TYPE.BACKUP.getProduct().equalsIgnoreCase(dev.getDeviceType()))
					.collect(Collectors.toList());

		} else {
			userIds = loadAllDeviceUserIds.stream().filter(dev -> !dev.isDeleted() && !dev.isBlocked()
					&& !dev.getDeviceName().contains("Microsoft Exchange")
					&& !dev.getDeviceName().contains("Microsoft OneDrive")
					&& !dev.getDeviceName().contains("Microsoft SharePoint")
					&& !Device.TYPE.SERVER.getProduct().equalsIgnoreCase(dev.getDeviceType()))
					.map(dev -> dev.getUserId()).collect(Collectors.toList());
			blockedDevicesList = loadAllDeviceUserIds.stream().filter(dev -> dev.isBlocked()
					&& !dev.getDeviceName().contains("Microsoft Exchange")
					&& !dev.getDeviceName().contains("Microsoft OneDrive")
					&& !dev.getDeviceName().contains("Microsoft SharePoint")
					&& !Device.TYPE.SERVER.getProduct().equalsIgnoreCase(dev.getDeviceType()))
					.collect(Collectors.toList());

		}
		long noOfBlockedDevices = blockedDevicesList.size();
		logger.debug("....userIds new....." + userIds.size());
		// The active device owners' ids are passed along with the cloud id; the returned users are
		// then narrowed to the product being reported.
		List<User> usersNotConnectedToDevice = userDao.getUsersNotConnectedToDevice(cloud.getCloudId(), userIds, true);

		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
			// In server mode only users whose type equals SERVER (ignoring case) are kept;
			// otherwise only users with an empty or null type are kept, so any other user type is
			// dropped in both modes.
			usersNotConnectedToDevice = usersNotConnectedToDevice.stream()
					.filter(serverUserNotProtected -> User.TYPE.SERVER.toString()
							.equalsIgnoreCase(serverUserNotProtected.getUserType()))
					.collect(Collectors.toList());
		} else {
			usersNotConnectedToDevice = usersNotConnectedToDevice.stream()
					.filter(backupUserNotProtected -> StringUtils.isEmpty(backupUserNotProtected.getUserType()))
					.collect(Collectors.toList());
		}

		try {
			// The result array is positional: 0 disk space, 1 backups, 2 restores, 3 devices, 4
			// full backups, 5 actual space, 6 running backups, 7 protected users, 8 unprotected
			// devices, 9 backup overviews, 10 and 11 active devices and users with full backups.
			// Each slot goes through String.valueOf, so a null slot becomes the text "null" and
			// makes parseLong throw, which skips the rest of the try block.
			Object[] objArr = deviceDao.getCloudOverView(cloud.getCloudId(), false, null, productType);
			totalDiskSpaceUsed = Long.parseLong(String.valueOf(objArr[0]));
			noOfBackupsDone = Long.parseLong(String.valueOf(objArr[1]));
			noOfRestoresDone = Long.parseLong(String.valueOf(objArr[2]));
			deviceCount = Long.parseLong(String.valueOf(objArr[3]));
			noOfFullBackupsDone = Long.parseLong(String.valueOf(objArr[4]));
			totalActualSpaceUsed = Long.parseLong(String.valueOf(objArr[5]));
			currentlyRunningBackupCount = Long.parseLong(String.valueOf(objArr[6]));
			long noOfUsersProtected = Long.parseLong(String.valueOf(objArr[7]));
			noOfDevicesNotProtected = Long.parseLong(String.valueOf(objArr[8]));
			noOfTotalBkpOverviews = Long.parseLong(String.valueOf(objArr[9]));
			activeDevicesWithFullBackupsCompleted = Long.parseLong(String.valueOf(objArr[10]));
			activeUsersWithFullBackupsCompleted = Long.parseLong(String.valueOf(objArr[11]));
			// The disk figure goes in as the helper's first argument and the actual figure as its
			// second, so the percentage is measured against totalDiskSpaceUsed.
			String compressionSizeInPercentage = getCompressedSize(totalDiskSpaceUsed, totalActualSpaceUsed);
			cloudOverviewElement.setTotalCompressedSizeInPercentage(compressionSizeInPercentage);
			cloudOverviewElement.setTotalActualStorageUtilized(formatFileSize(totalActualSpaceUsed));
			cloudOverviewElement.setTotalStorageUtilized(formatFileSize(totalDiskSpaceUsed));
			cloudOverviewElement.setAvgStoragePerUser(avgStoragePerUser(totalDiskSpaceUsed, totalusers));
			cloudOverviewElement.setDevicesConnected(getFormattedValue(deviceCount));
			if (StringUtils.isEmpty(formatedTotalUsers)) {
				cloudOverviewElement.setUsersConnected(formatedTotalUsers);
			} else {
				cloudOverviewElement.setUsersConnected(getFormattedValue(totalusers));
			}
			cloudOverviewElement.setRestoresDone(getFormattedValue(noOfRestoresDone));
			cloudOverviewElement.setBackupsDone(getFormattedValue(noOfBackupsDone));
			cloudOverviewElement.setFullBackupsDone(getFormattedValue(noOfFullBackupsDone));
			// Plain double division, so with zero users it yields NaN or Infinity as text rather
			// than throwing.
			cloudOverviewElement.setAvgRestorePerUser(
					String.valueOf(new Double(noOfRestoresDone).doubleValue() / new Double(totalusers).doubleValue()));
			cloudOverviewElement.setActiveBackupUsers(getFormattedValue(totalNoOfActiveBackupUsers));
			cloudOverviewElement.setNoOfActiveServerUsers(getFormattedValue(totalNoOfActiveServerUsers));
			cloudOverviewElement.setCurrentlyRunningBackupCount(getFormattedValue(currentlyRunningBackupCount));

			int userNotConnectedSize = usersNotConnectedToDevice.size();
			// Worked example: 42 active backup users minus 2 without a device gives 40 users with
			// devices; minus 30 protected users leaves 10.
			long totalActiveUsersWithDevices = totalNoOfActiveBackupUsers - userNotConnectedSize;
			long totalUsersWithDeviceandNotProtected = totalActiveUsersWithDevices - noOfUsersProtected;

			// Both values must be non-zero, which also keeps the integer division below from
			// dividing by zero; 10 * 100 / 40 gives 25, stored as "10(25%)" in the field whose
			// setter is named for protected users. Integer division truncates, so 1 of 3 shows
			// 33%.
			if (totalUsersWithDeviceandNotProtected != 0 && totalActiveUsersWithDevices != 0) {
				long noOfUsersNotProtectedPercentage = (totalUsersWithDeviceandNotProtected * 100)
						/ totalActiveUsersWithDevices;
				cloudOverviewElement.setNoOfUsersProtected(
						getFormattedValue(totalUsersWithDeviceandNotProtected) + "(" + noOfUsersNotProtectedPercentage + "%)");
			} else {
				cloudOverviewElement.setNoOfUsersProtected("0(0%)");
			}
			if (noOfDevicesNotProtected != 0 && noOfTotalBkpOverviews != 0) {

				// Worked example: 7 unprotected devices out of 20 backup overviews gives 700 / 20
				// = 35, shown as "7(35%)"; either count being zero gives "0(0%)".
				long noOfDevicesNotProtectedPercentage = ((noOfDevicesNotProtected * 100) / noOfTotalBkpOverviews);
				cloudOverviewElement.setNoOfDevicesNotProtected(
						getFormattedValue(noOfDevicesNotProtected) + "(" + noOfDevicesNotProtectedPercentage + "%)");
			} else {
				cloudOverviewElement.setNoOfDevicesNotProtected("0(0%)");
			}
			cloudOverviewElement.setUserWithOutDevices(getFormattedValue(userNotConnectedSize));
			logger.debug(".....noOfBlockedBackupUsers........" + noOfBlockedBackupUsers);
			logger.debug(".....noOfBlockedServerUsers........" + noOfBlockedServerUsers);
			cloudOverviewElement.setNoOfBlockedBackupUsers(String.valueOf(noOfBlockedBackupUsers));
			cloudOverviewElement.setNoOfBlockedServerUsers(String.valueOf(noOfBlockedServerUsers));
			logger.debug(".....noOfBlockedDevices........" + noOfBlockedDevices);
			cloudOverviewElement.setNoOfBlockedDevices(String.valueOf(noOfBlockedDevices));
			cloudOverviewElement
					.setActiveDevicesWithFullBackupsCompleted(String.valueOf(activeDevicesWithFullBackupsCompleted));
			cloudOverviewElement
					.setActiveUsersWithFullBackupsCompleted(String.valueOf(activeUsersWithFullBackupsCompleted));

			CloudPropertyElement cloudPropertyElement = licenseService
					.getCloudPropertyElement(cloud.getCloudId());

			// The ransomware-only flag from the cloud properties narrows which unusual-activity
			// entries are counted.
			long totalActiveAlerts = auditHistoryDao.getUnusualActivityCount(cloud.getCloudId(), cloudName, null, null,
					true, cloudPropertyElement.isOnlyRansomewarepossibilities(), false);
			cloudOverviewElement.setNoOfUnusualDataAlerts(totalActiveAlerts);
			logger.debug("activeDevicesWithFullBackupsCompleted.........." + activeDevicesWithFullBackupsCompleted
					+ "....activeUsersWithFullBackupsCompleted..." + activeUsersWithFullBackupsCompleted);
			logger.debug(".." + "getUserWithOutDevice...." + cloudOverviewElement.getUserWithOutDevices()
					+ "totalActiveAlerts..........." + totalActiveAlerts);
			logger.debug("activeDevicesWithFullBackupsCompleted.........." + activeDevicesWithFullBackupsCompleted
					+ "....activeUsersWithFullBackupsCompleted..." + activeUsersWithFullBackupsCompleted);
			logger.debug(".." + "getUserWithOutDevice...." + cloudOverviewElement.getUserWithOutDevices()
					+ "totalActiveAlerts...........");

			// Soft-blocked users are always loaded, but their count is set only when soft block is
			// enabled for the cloud, otherwise the element keeps its default.
			List<User> softBlockUsers = userDao.getAllSoftBlockUsers(cloud.getCloudId(), null, 0);
			logger.debug("..softBlockUsers count..." + softBlockUsers.size());
			if (cloudPropertyElement.isSoftBlockEnabled()) {
				cloudOverviewElement.setSoftBlockedUsersCount(softBlockUsers.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug("Exception :" + e);
			logger.error("Error failed to load getCloudOverview ...", e);
		}
		// These two values are set outside the try block, so they are present even when the
		// overview computation failed part way.
		cloudOverviewElement.setCloudSizeAllowedPercentage(cloud.getCloudSizeAllowedPercentage());
		cloudOverviewElement.setCloudSizeLimitReached(cloud.isCloudSizeLimitReached());
		return cloudOverviewElement;
	}

	@Override
	public MSPCloudOverviewElement getMspCloudOverviewElement(Cloud cloud, String cloudName, User user, String type) {
		MSPCloudOverviewElement mspCloudOverviewElement = new MSPCloudOverviewElement();
		String policyName = null;
		List<String> backupPoliciesAdmin = new ArrayList<>();
		long totalNoOfDevices = 0;
		long totalNoOfServerDevices = 0;
		// A null or empty type falls back to the BACKUP product, and that type is used only for
		// counting devices of users with no user type.
		if (type == null || type.isEmpty()) {
			type = Device.TYPE.BACKUP.getProduct();
		}

		try {
			// Only an active, read-only admin who is not a delegated admin gets an element; every
			// other user gets null.
			if ((user.isActive() && !user.isDelegatedAdmin()) && user.isReadOnlyAdmin()) {
				policyName = user.getPolicyName();
				backupPoliciesAdmin = user.getBackupPoliciesAdmin();
				logger.debug("process=setting mspCloudOverviewElement, policyName={}", policyName);
				// Without a policy name the method still returns an element, but an empty one.
				if (policyName != null) {

					List<User> users = userDao.getAllUsersByBackupPoliciesAdmin(cloud.getCloudId(),
							user.getBackupPoliciesAdmin());

					if (users != null && users.size() > 0) {
						// The backup-user count includes every non-SERVER type, while the device
						// loop below counts devices only for users with an empty type, so users of
						// other types add to the count but not to the devices.
						List<User> backupUsers = users.stream().filter(
								backupUser -> !User.TYPE.SERVER.toString().equalsIgnoreCase(backupUser.getUserType()))
								.collect(Collectors.toList());
						List<User> serverUsers = users.stream()
								.filter(serverUser -> User.TYPE.SERVER.toString()
										.equalsIgnoreCase(serverUser.getUserType()))
								.collect(Collectors.toList());
						logger.debug(
								"process=setting mspCloudOverviewElement, totalNoOfActiveUsers={}, backup users={}, server users={}",
								users.size(), backupUsers.size(), serverUsers.size());
						long totalNoOfActiveUsers = backupUsers.size();
						long totalNoOfActiveServers = serverUsers.size();
						mspCloudOverviewElement.setTotalNoOfActiveUsers(totalNoOfActiveUsers);
						mspCloudOverviewElement.setTotalNoOfActiveServerUsers(totalNoOfActiveServers);
						for (User policyUser : users) {
							if (policyUser != null && StringUtils.isEmpty(policyUser.getUserType())) {
								totalNoOfDevices += deviceDao.getAllDeviceByUserIdAndPolicyName(cloud.getCloudId(),
										policyUser.getUserId(), type);
							} else if (policyUser != null
									&& User.TYPE.SERVER.toString().equalsIgnoreCase(policyUser.getUserType())) {
								totalNoOfServerDevices += deviceDao.getAllDeviceByUserIdAndPolicyName(
										cloud.getCloudId(), policyUser.getUserId(), Device.TYPE.SERVER.getProduct());
							}
						}

						logger.debug(
								"process=setting mspCloudOverviewElement, totalNoOfDevices={}, totalNoOfServerDevices={}",
								totalNoOfDevices, totalNoOfServerDevices);
						mspCloudOverviewElement.setTotalNoOfDevices(totalNoOfDevices);
						mspCloudOverviewElement.setTotalNoOfServerDevices(totalNoOfServerDevices);
					}

					// Only slot 0, the disk space used, is read here; the call is scoped by the
					// admin's backup policies and passes no product type.
					Object[] objArr = deviceDao.getCloudOverView(cloud.getCloudId(), true, backupPoliciesAdmin, null);
					long totalDiskSpaceUsed = Long.parseLong(String.valueOf(objArr[0]));
					logger.debug("process=setting mspCloudOverviewElement, totalActualSpaceUsed={}",
							totalDiskSpaceUsed);
					mspCloudOverviewElement.setTotalStorageUtilized(formatFileSizeForMspDasboardTile(totalDiskSpaceUsed));

					BackupPolicy backupPolicy = backupPolicyDao.getBackupPolicy(cloud.getCloudId(), cloudName,
							policyName);
					if (backupPolicy != null) {
						long totalNoOfUsersAlloted = 0;
						long totalNoOfServersAlloted = 0;
						long totalStorageAlloted = 0;
						List<PackElement> packs = backupPolicy.getPacks();
						if (packs != null && packs.size() > 0) {
							// only the first active pack is counted
							PACK_LOOP: for (PackElement pack : packs) {
								if (pack.isSubscriptionActive()) {
									totalNoOfUsersAlloted = totalNoOfUsersAlloted + pack.getMinUserCount();
									totalStorageAlloted = totalStorageAlloted + pack.getStorageSize();
									List<PackElement> addons = pack.getAddons();
									if (addons != null && addons.size() > 0) {
										for (PackElement addon : addons) {
											if (addon.isSubscriptionActive()) {
												totalStorageAlloted = totalStorageAlloted + addon.getStorageSize();
												if (!addon.getSkuCode().contains(OrderConstants.SERVER_ADDON)) {
													totalNoOfUsersAlloted = totalNoOfUsersAlloted
															+ addon.getMinUserCount();
												} else if (addon.getSkuCode().contains(OrderConstants.SERVER_ADDON)) {
													totalNoOfServersAlloted = totalNoOfServersAlloted
															+ addon.getMinUserCount();
												}
											}
										}
									}
									// Leaving the labeled loop after the first active pack means
									// later active packs are never summed.
									break PACK_LOOP;
								}
							}
							logger.debug(
									"process=setting mspCloudOverviewElement, totalNoOfUsersAlloted={}, totalNoOfServersAlloted={}",
									totalNoOfUsersAlloted, totalNoOfServersAlloted);
							// The allotted user and server counts are set only when the policy has
							// at least one pack.
							mspCloudOverviewElement.setTotalNoOfUsersAlloted(totalNoOfUsersAlloted);
							mspCloudOverviewElement.setTotalNoOfServersAlloted(totalNoOfServersAlloted);
						}
						logger.debug("process=setting mspCloudOverviewElement, totalStorageAlloted={}",
								totalStorageAlloted);

						// The allotted storage is multiplied by 1000 twice for display, while the
						// percentage below divides by 1024 squared.
						mspCloudOverviewElement
								.setTotalStorageAlloted(formatFileSizeForMspDasboardTile(totalStorageAlloted * 1000 * 1000));
						// A zero allotment leaves the percentage unset instead of dividing by
						// zero. Worked example: 100 allotted gives a divisor of 104857600;
						// 52428800 bytes used gives 50.0, and any result above 100 is capped at
						// 100.
						if (totalStorageAlloted != 0) {
							double storageUtilizedPercent = ((double) 100 * totalDiskSpaceUsed)
									/ (totalStorageAlloted * 1024 * 1024);
							logger.debug("process=setting mspCloudOverviewElement, storageUtilizedPercent={}%",
									storageUtilizedPercent);
							if (storageUtilizedPercent > 100) {
								storageUtilizedPercent = 100;
							}
							mspCloudOverviewElement.setTotalStoragePercent(storageUtilizedPercent);
						}
						mspCloudOverviewElement.setPacks(packs);

					}
				}
				return mspCloudOverviewElement;
			} else {
				return null;
			}
		} catch (Exception e) {
			// Any failure, including a missing user or a null result slot, gives null, the same
			// result as an unauthorised user.
			logger.error("The exception thrown e={}", e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses the default locale's number format with grouping, so 1234567 becomes "1,234,567" in a
	 * US-style locale; the separators change with the locale.
	 */
	private String getFormattedValue(long totalusers) {
		String formatedTotalUsers = "";
		NumberFormat myFormat = NumberFormat.getInstance();
		myFormat.setGroupingUsed(true);
		formatedTotalUsers = myFormat.format(totalusers);
		return formatedTotalUsers;
	}

	/**
	 * Computes (first minus second) divided by first, times 100, with the division done in float.
	 * Worked example: 200 and 150 give 25.00%; a second value larger than the first would go
	 * negative and is clamped to 0.00%.
	 */
	private String getCompressedSize(long totalActualSpaceUsed, long totalDiskSpaceUsed) {
		String compressionSizeInPercentage = "";
		DecimalFormat twoDecimalPoint = new DecimalFormat("0.00");
		try {
			if (totalActualSpaceUsed != 0) {
				double number = ((float) (totalActualSpaceUsed - totalDiskSpaceUsed) / totalActualSpaceUsed) * 100;
				if (number < 0) {
					number = 0;
				}
				String format = twoDecimalPoint.format(number);
				compressionSizeInPercentage = format + "%";
			} else {
				// A zero first argument returns "0.00%" without dividing.
				compressionSizeInPercentage = "0.00%";
			}
		} catch (Exception e) {
			// If formatting throws, the exception is only logged at debug level and the empty
			// string is returned.
			logger.debug("Exception:" + e.getMessage());
		}
		return compressionSizeInPercentage;
	}

	/*
	 * Builds backup and storage report figures for one cloud and turns them into spreadsheet exports.
	 * Device and user data come from the three injected DAOs. getBackupSummary reduces per-device
	 * overview rows to user counts and percentages, and createExcelBackupSummary passes that result to
	 * a backup-summary workbook writer. The backup-overview exports turn device rows into
	 * BackupOverviewElement lists stamped with one job time and hand them to createExcelForXlsx, while
	 * the product-overview export fills one XSSFWorkbook with a fixed series of named sheets. Backup
	 * dates are strings in the dd-MMM-yyyy HH:mm:ss pattern and are compared in whole days against a
	 * day window.
	 */
	/*
	 * Accepts cloudId, and cloudName Calculates & Updates the Cloud Overview for
	 * Cloud Name specified.
	 */
	@Override
	public CloudOverviewElement getCloudOverviewElementForSize(int cloudId, String cloudName) {
		CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();

		try {

			// The DAO row holds the user count in slot 0 and the disk space used in slot 1, both
			// cast to Long; a wrong type or a short array throws and is caught below.
			Object[] arr = backupBatchDao.getCloudOverviewElementForSize(cloudId, cloudName);
			Long totalusers = (Long) arr[0];
			Long totalDiskSpaceUsed = (Long) arr[1];
			cloudOverviewElement.setUsersConnected(totalusers.toString());
			// The stored total is divided by 1024 once before both formatters; avgStoragePerUser
			// then divides by 1024 up to three more times to choose its unit.
			cloudOverviewElement.setTotalStorageUtilized(formatFileSize(totalDiskSpaceUsed / 1024));
			cloudOverviewElement.setAvgStoragePerUser(avgStoragePerUser(totalDiskSpaceUsed / 1024, totalusers));

		} catch (Exception e) {
			// Failures are only logged at trace and debug level, so the caller gets an element
			// with whatever fields were set before the failure instead of an exception.
			logger.trace("Exception :" + e);
			logger.debug("Error failed to load getCloudOverview ..." + e.getMessage());
		}

		return cloudOverviewElement;
	}

	private static String avgStoragePerUser(long size, Long noOfUsers) {
		// Example: size 3,145,728 with 2 users gives avgSize 1,572,864, so m is 1536, g is 1.5 and
		// t is about 0.0015, and the result is "1.50 GB".
		double avgSize = ((double) size / noOfUsers);

		double m = avgSize / 1024.0;
		double g = ((avgSize / 1024.0) / 1024.0);
		double t = (((avgSize / 1024.0) / 1024.0) / 1024.0);

		// The "0.00" pattern always prints exactly two decimal places.
		DecimalFormat dec = new DecimalFormat("0.00");

		String hrSize;
		// The tests are strictly greater than 1, so a value of exactly 1 GB (g == 1.0) falls
		// through to the MB branch and prints "1024.00 MB".
		if (t > 1) {
			hrSize = dec.format(t).concat(" TB");

		} else if (g > 1) {

			hrSize = dec.format(g).concat(" GB");
		} else {
			hrSize = dec.format(m).concat(" MB");

		}

		return hrSize;
	}

	/*
	 * Creates Backup Overview elements and invokes method to create Excel for
	 * them
	 */
	@Override
	public void updateBackupOverviewElements(Cloud cloud) {
		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<BackupOverviewElement>();
		int cloudId = cloud.getCloudId();
		// Every overview row for the cloud is converted by getOverviewElementsForConnDevice into
		// the element list that the workbook writer receives.
		List<DeviceBackupOverView> overViews = deviceDao.getAllOverviews(cloudId);
		logger.debug(" After getAllDevicesByUser .....");

		logger.debug(" After getStorageMapForUserDevice .....");
		backupOverviewElementsList = getOverviewElementsForConnDevice(cloud, cloud.getCloudName(),
				backupOverviewElementsList, overViews);
		logger.debug(" After getOverviewElementsForConnDevice .....");

		// The time is read once, so every row of one export carries the same job time, in epoch
		// milliseconds as text.
		Long currentmills = System.currentTimeMillis();
		for (BackupOverviewElement element : backupOverviewElementsList) {
			element.setOverviewJobTime(String.valueOf(currentmills));

		}

		Comparator<BackupOverviewElement> byUserThenAsset = Comparator.comparing(BackupOverviewElement::getUserId)
				.thenComparing(BackupOverviewElement::getDeviceName);

		backupOverviewElementsList = backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(byUserThenAsset).collect(Collectors.toList());
		// An empty query, no product type and officeProduct false are passed, so the writer gets
		// no filter settings for this export.
		createExcelForXlsx(cloud, backupOverviewElementsList, new ReportQueryElement(), false, null);

	}

	/*
	 * Accepts reportQueryElement Calculates & Updates the Backup Summary for Cloud
	 * Name specified based on reportQueryElement
	 */
	@SuppressWarnings("unused")
	@Override
	public CloudOverviewElement getBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement, String productType) {
		List<BackupOverviewElement> backupOverviewElementsList = Collections
				.synchronizedList(new ArrayList<BackupOverviewElement>());
		CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
		int cloudId = cloud.getCloudId();
		List<DeviceBackupOverView> deviceOverviews = new ArrayList<DeviceBackupOverView>();
		// With no query, all backup overviews are loaded and a default query with a 7-day window
		// is created, so the later getNoOfDays and getPolicyNames calls have an object to read.
		if (reportQueryElement == null) {
			deviceOverviews = deviceDao.getAllBkpOverviews(cloud.getCloudId());
			reportQueryElement = new ReportQueryElement();
			reportQueryElement.setNoOfDays(7);
		} else {
			deviceOverviews = getBkpOverviewFromReportQuery(cloud, cloud.getCloudName(), reportQueryElement,
					productType);
		}

		logger.debug("......reportqueryelement...." + reportQueryElement);

		// This count is reported unchanged as the active-backup-users figure.
		long totalNoOfActiveBackupUsers = userDao.countOfPresentBackupUsersByPolicyByProductType(cloudId,
				cloud.getCloudName(), true, reportQueryElement.getPolicyNames(), productType);
		// get all users
		List<String> uniqueUserNamesInDevice = new ArrayList<String>();
		// An empty or null policy list selects the DAO overload that takes no policy filter.
		if (CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			uniqueUserNamesInDevice = deviceDao.getUniqueUserNamesInDeviceByProductType(cloud.getCloudId(), productType);
		} else {
			uniqueUserNamesInDevice = deviceDao.getUniqueUserNamesInDeviceByProductType(cloud.getCloudId(),
					reportQueryElement.getPolicyNames(), productType);

		}

		// Names are lowercased before the user lookup and before the user-count query further
		// down.
		List<String> userNames = uniqueUserNamesInDevice.stream().map(user -> user.toLowerCase())
				.collect(Collectors.toList());
		logger.debug(".......uniqueUserNamesInDevice......" + uniqueUserNamesInDevice.size());
		List<User> usersInNames = userDao.getUsersCountInNames(cloud.getCloudId(), userNames);
		List<String> usersCountInNames = null;
		// The product type decides which per-user flag counts: null or "BACKUP" uses
		// isBackupEnabled, while "ODB", "Exchange" and "SHAREPOINT" each use their own flag, with
		// case ignored.
		if (productType != null && !productType.equalsIgnoreCase("BACKUP")) {
			if (productType.equalsIgnoreCase("ODB")) {
				usersCountInNames = usersInNames.stream().filter(user -> (user.isOnedriveBkpEnabled()))
						.map(user -> user.getUserName()).collect(Collectors.toList());
			} else if (productType.equalsIgnoreCase("Exchange")) {
				usersCountInNames = usersInNames.stream().filter(user -> (user.isExchangeBkpEnabled()))
						.map(user -> user.getUserName()).collect(Collectors.toList());
			} else if (productType.equalsIgnoreCase("SHAREPOINT")) {
				usersCountInNames = usersInNames.stream().filter(user -> (user.isSite()))
						.map(user -> user.getUserName()).collect(Collectors.toList());

			}
		} else {
			usersCountInNames = usersInNames.stream().filter(user -> (user.isBackupEnabled()))
					.map(user -> user.getUserName()).collect(Collectors.toList());
		}
		// The number of distinct enabled user names becomes the users-with-devices figure.
		long uniqueUserNamesInDeviceCount = usersCountInNames.stream().distinct().count();
		userNames = uniqueUserNamesInDevice.stream().map(user -> user.toLowerCase()).collect(Collectors.toList());
		logger.debug("...before removing blocked device size..." + deviceOverviews.size());
		// Rows for blocked devices and inactive users are dropped before elements are built, so
		// those users never enter the heard or protected sets.
		deviceOverviews = deviceOverviews.stream()
				.filter(overView -> (!overView.isDeviceBolcked() && overView.isUserActive()))
				.collect(Collectors.toList());
		logger.debug("...after removing blocked device size..." + deviceOverviews.size());
		backupOverviewElementsList = getOverviewElementsForConnDeviceForDPS(cloudId, cloud.getCloudName(),
				backupOverviewElementsList, deviceOverviews);
		logger.debug("afer getOverviewElementsForConnDevice..." + backupOverviewElementsList.size());

		// Given the user names that own devices, this count becomes the users-without-devices
		// figure.
		long usersCountInNotNames = userDao.getUsersCountInPolicyNamesByProductType(cloudId, userNames,
				reportQueryElement.getPolicyNames(), productType);
		logger.debug(backupOverviewElementsList.size() + "...usersCountInNotNames..." + usersCountInNotNames);
		Comparator<BackupOverviewElement> byUserThenAsset = Comparator.comparing(BackupOverviewElement::getUserId)
				.thenComparing(BackupOverviewElement::getDeviceName);

		backupOverviewElementsList = backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(byUserThenAsset).collect(Collectors.toList());

		AtomicLong noOfUserProtected = new AtomicLong();
		AtomicLong noOfUserHeardCount = new AtomicLong();
		Set<String> usersHeardCountSet = Collections.synchronizedSet(new HashSet<String>());
		Set<String> usersProtectedSet = Collections.synchronizedSet(new HashSet<String>());
		List<BackupOverviewElement> protectedUsersBackupOverviewElementsList = Collections
				.synchronizedList(new ArrayList<BackupOverviewElement>());
		List<BackupOverviewElement> protectedUsersWithCurrBkpBackupOverviewElementsList = Collections
				.synchronizedList(new ArrayList<BackupOverviewElement>());
		// usersSet holds the distinct user ids over all elements; its size is the denominator of
		// the heard percentage.
		Set<String> usersSet = new HashSet<String>();
		for (BackupOverviewElement element : backupOverviewElementsList) {
			if (!usersSet.contains(element.getUserId()))
				usersSet.add(element.getUserId());
		}
		long totalOverviews = usersSet.size();
		// This count is reported as the users-with-first-backup-completed figure.
		long noOfUsersOneBackupComplted = deviceDao.getCountFullBkpCompletedByProductType(cloud.getCloudId(),
				reportQueryElement.getPolicyNames(), productType);
		try {
			int noOfDaysToQuery = reportQueryElement.getNoOfDays();
			// Elements are processed on a parallel stream, so every shared collection is a
			// synchronized wrapper and each task builds its own SimpleDateFormat, which is not
			// thread-safe.
			backupOverviewElementsList.parallelStream().forEach(element -> {
				if (!StringUtils.isEmpty(element.getDeviceType())) {

					// Elements of these cloud-app device types count as heard whatever their
					// last-heard time is.
					if (element.getDeviceType().equalsIgnoreCase("ONEDRIVE")
							|| element.getDeviceType().equalsIgnoreCase("SHAREPOINT")
							|| element.getDeviceType().equalsIgnoreCase(Device.TYPE.OUTLOOK.getProduct())) {
						usersHeardCountSet.add(element.getUserId());
					}

				}
				DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

				DateTime dt1 = null, dt2 = new DateTime();
				Date parsedDate = null;
				// The last-heard date has its hour and minute set to zero before days are counted;
				// with a 7-day window, a user last heard 6 days ago is counted and one heard 7
				// days ago is not.
				if (!StringUtils.isEmpty(element.getLastHeardTime())) {
					try {
						parsedDate = format.parse(element.getLastHeardTime());
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					if (parsedDate != null) {
						parsedDate.setHours(0);
						parsedDate.setMinutes(0);
						dt1 = new DateTime(parsedDate);
						dt2 = new DateTime();
						int daysDifference = Days.daysBetween(dt1, dt2).getDays();

						if (daysDifference < noOfDaysToQuery) {
							usersHeardCountSet.add(element.getUserId());
						}
					}
				}
				// 999 stands for an absent date, so it never falls inside a realistic window; 200
				// is used when getDateByString returns null for a "-" value.
				int lastBkpStartDiff = 999, lastSuccessfulBkpEndDiff = 999, firstBkpEndDiff = 999, lastBkpEndDiff = 999;
				dt2 = new DateTime();
				if (!StringUtils.isEmpty(element.getCurrentBkpStartTime())) {

					String currentBkpStarted = element.getCurrentBkpStartTime();

					try {
						parsedDate = getDateByString(currentBkpStarted);
					} catch (ParseException e1) {
						parsedDate = null;
						e1.printStackTrace();
					}
					if (parsedDate == null) {
						lastBkpStartDiff = 200;
					} else {
						dt1 = new DateTime(parsedDate);
						lastBkpStartDiff = Days.daysBetween(dt1, dt2).getDays();

					}

				}
				if (!StringUtils.isEmpty(element.getLastSuccessfulBkp())) {

					try {
						parsedDate = getDateByString(element.getLastSuccessfulBkp());
					} catch (ParseException e1) {
						parsedDate = null;
						e1.printStackTrace();
					}
					if (parsedDate == null) {
						lastSuccessfulBkpEndDiff = 200;
					} else {
						dt1 = new DateTime(parsedDate);
						lastSuccessfulBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();
					}

				}
				if (!StringUtils.isEmpty(element.getLastBkpEndTime())) {

					try {
						parsedDate = getDateByString(element.getLastBkpEndTime());
					} catch (ParseException e1) {
						parsedDate = null;
						e1.printStackTrace();
					}
					if (parsedDate == null) {
						lastBkpEndDiff = 200;
					} else {
						dt1 = new DateTime(parsedDate);
						lastBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();
					}

				}
				if (!StringUtils.isEmpty(element.getFirstBkpEndTime())) {

					try {
						parsedDate = getDateByString(element.getFirstBkpEndTime());
					} catch (ParseException e1) {
						parsedDate = null;
						e1.printStackTrace();
					}
					if (parsedDate == null) {
						firstBkpEndDiff = 200;
					} else {

						dt1 = new DateTime(parsedDate);
						firstBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();
					}

				}

				// The tests run in order: a recent successful backup comes first; then a recent
				// backup end whose last start is older than the window; then a recent start or
				// first completion. The two later branches clear the element's successful start
				// and end times. Example with window 7: successful 10, end 3, start 9 takes the
				// second branch; start exactly 7 is neither greater nor less than 7, so only a
				// first completion under 7 can still count.
				if (lastSuccessfulBkpEndDiff < noOfDaysToQuery) {
					protectedUsersBackupOverviewElementsList.add(element);
					usersProtectedSet.add(element.getUserId());
				} else if ((lastBkpEndDiff < noOfDaysToQuery) && (lastBkpStartDiff > noOfDaysToQuery)) {
					usersProtectedSet.add(element.getUserId());
					protectedUsersWithCurrBkpBackupOverviewElementsList.add(element);
					element.setLastSuccessfulBackupStartTime(null);
					element.setLastSuccessfulBackupEndTime(null);
				}

				else if ((lastBkpStartDiff < noOfDaysToQuery) || (firstBkpEndDiff < noOfDaysToQuery)) {
					usersProtectedSet.add(element.getUserId());
					protectedUsersBackupOverviewElementsList.add(element);
					element.setLastSuccessfulBackupStartTime(null);
					element.setLastSuccessfulBackupEndTime(null);

				}
			});
		} catch (Exception e) {
			// An exception from any element ends the stream work, and the figures below are built
			// from whatever the sets hold at that point.
			logger.debug("Exception......", e);
			logger.trace(" Exception :" + e);
			logger.error("Exception while getting  msg " + e.getMessage());
		}

		logger.debug("PVNNNN.noOfUsersProtected......" + protectedUsersWithCurrBkpBackupOverviewElementsList.size()
				+ "...noOfUserHeardCount:" + usersHeardCountSet.size());
		// The set sizes are copied into the atomic counters only after the stream has finished.
		noOfUserHeardCount.set(usersHeardCountSet.size());
		noOfUserProtected.set(usersProtectedSet.size());

		long noOfUsersProtectedPercentage = 0;
		// Protected users are measured against heard users with integer division: 3 protected of 8
		// heard gives 300 / 8 = 37, shown as "3(37%)".
		if (noOfUserProtected.get() > 0 && noOfUserHeardCount.get() > 0)
			noOfUsersProtectedPercentage = (noOfUserProtected.get() * 100) / noOfUserHeardCount.get();
		else
			noOfUsersProtectedPercentage = 0;

		logger.debug("..noofousersprotected...." + noOfUserProtected.get() + "..total.." + totalOverviews);
		// A percentage that truncates to 0 also prints "0(0%)", even when some users are
		// protected, for example 1 of 150 heard.
		if (noOfUsersProtectedPercentage == 0 || noOfUserProtected.get() == 0) {

			cloudOverviewElement.setNoOfUsersProtected("0(0%)");
		} else {

			cloudOverviewElement
					.setNoOfUsersProtected(noOfUserProtected.get() + "(" + noOfUsersProtectedPercentage + "%)");

		}

		if (noOfUserHeardCount.get() == 0 || totalOverviews == 0)
			cloudOverviewElement.setNoOfUsersHeardCount("0(0%)");
		else {
			logger.debug("...noOfUsersHeardCount...." + noOfUserHeardCount.get() + "...totalOverviews.." + totalOverviews
					+ "......." + (noOfUserHeardCount.get() * 100) / totalOverviews);
			// The heard percentage uses distinct element user ids as its base: 5 heard of 12 gives
			// 500 / 12 = 41, shown as "5(41%)".
			long noOfUsersHeardCountPercentage = (noOfUserHeardCount.get() * 100) / totalOverviews;
			logger.debug("...noOfUsersHeardCountPercentage..." + noOfUsersHeardCountPercentage);
			cloudOverviewElement
					.setNoOfUsersHeardCount(noOfUserHeardCount.get() + "(" + noOfUsersHeardCountPercentage + "%)");
		}

		cloudOverviewElement.setActiveBackupUsers(getFormattedValue(totalNoOfActiveBackupUsers));
		cloudOverviewElement.setUserWithOutDevices(getFormattedValue(usersCountInNotNames));
		cloudOverviewElement.setUserWithDevices(getFormattedValue(uniqueUserNamesInDeviceCount));
		cloudOverviewElement.setUserWithFirstBkpCompleted(getFormattedValue(noOfUsersOneBackupComplted));
		// The two element lists go back with the figures so callers can export the rows behind the
		// protected counts.
		cloudOverviewElement.setProtectedUsersBackupOverviewElementsList(protectedUsersBackupOverviewElementsList);
		cloudOverviewElement
				.setProtectedUsersWithCurrBkpBackupOverviewElementsList(protectedUsersWithCurrBkpBackupOverviewElementsList);
		return cloudOverviewElement;
	}

	/*
	 * Accepts cloud and backup summary no.of days Calculates & Excel of Backup
	 * Summary for Cloud Name specified based on reportQueryElement
	 */
	@Override
	public boolean createExcelBackupSummary(Cloud cloud, int noOfDays, String productType) {
		// The query carries only the day window, so getBackupSummary takes the
		// getBkpOverviewFromReportQuery branch instead of the default 7-day path.
		ReportQueryElement element = new ReportQueryElement();
		CloudOverviewElement cloudOverviewElement = null;
		element.setNoOfDays(noOfDays);
		cloudOverviewElement = getBackupSummary(cloud, element, productType);
		createExcelOfBackupSummary(cloud, cloudOverviewElement, element, productType);
		// true is returned once the writer call returns; a failure inside the writer does not
		// change it.
		return true;
	}

	private static Date getDateByString(String currentBkpStarted) throws ParseException {

		// Empty or "-" gives null, which the summary loop turns into a 200-day difference.
		if (StringUtils.isEmpty(currentBkpStarted) || currentBkpStarted.equalsIgnoreCase("-")) {
			return null;
		} else {
			DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

			Date parsedDate = format.parse(currentBkpStarted);

			// Hours and minutes are zeroed but seconds are kept, so day differences are counted
			// from close to midnight in the default time zone.
			parsedDate.setHours(0);
			parsedDate.setMinutes(0);

			return parsedDate;

		}
	}

	@Override
	public boolean createExcelForBackupOverview(Cloud cloud, ReportQueryElement reportQueryElement, String productType) {
		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<BackupOverviewElement>();
		List<DeviceBackupOverView> deviceOverviews = getBkpOverviewFromReportQuery(cloud, cloud.getCloudName(),
				reportQueryElement, productType);
		// No workbook is produced and false is returned when the query finds no overview rows.
		if (CollectionUtils.isEmpty(deviceOverviews)) {
			return false;
		}
		logger.debug("@@EXCEL Create elements for excel for users who has done backup ...." + deviceOverviews.size());
		// The query's show-blocked-users and show-blocked-devices flags decide which rows become
		// elements.
		backupOverviewElementsList = getOverviewElementsForExistingUsers(cloud, backupOverviewElementsList,
				deviceOverviews, reportQueryElement.isShowBlockedUsers(), reportQueryElement.isShowBlockedDevices(),
				productType);
		logger.debug("@@EXCEL After Create elements for excel for users who has done backup ...."
				+ backupOverviewElementsList.size());

		// As in the scheduled overview, one timestamp is shared by every exported row.
		Long currentmills = System.currentTimeMillis();
		for (BackupOverviewElement element : backupOverviewElementsList) {
			element.setOverviewJobTime(String.valueOf(currentmills));
		}

		Comparator<BackupOverviewElement> byUserThenAsset = Comparator.comparing(BackupOverviewElement::getUserId)
				.thenComparing(BackupOverviewElement::getDeviceName);

		backupOverviewElementsList = backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(byUserThenAsset).collect(Collectors.toList());
		// officeProduct is true only when the product type is "office", ignoring case; it and the
		// product type are passed to the shared writer.
		boolean officeProduct = false;
		if (!StringUtils.isEmpty(productType)) {
			if ("office".equalsIgnoreCase(productType))
				officeProduct = true;
		}

		createExcelForXlsx(cloud, backupOverviewElementsList, reportQueryElement, officeProduct, productType);

		return true;
	}

	/*
	 * Accepts cloud, productOverviewElement Calculates & Creates the Excel of
	 * Product Overview for Cloud Name specified
	 */
	@Override
	public boolean createExcelForProductOverview(Cloud cloud, ReportQueryElement reportQueryElement,
			productOverviewElement productOverviewElement1) {
		// A null product overview skips building any workbook.
		if (null != productOverviewElement1) {
			// try-with-resources closes the workbook after writing, and also when a sheet builder
			// throws part way through.
			try (XSSFWorkbook excel = new XSSFWorkbook()) {

				logger.debug(" Before creating excel for overview ...");

				// for the first sheet
				List<List> recordToAdd = updateValuesToProductOverviewExcel(cloud, productOverviewElement1,
						System.currentTimeMillis());
				createExcelForProductOverviewXlsx(recordToAdd, excel);

				// for the second sheet

				List<List> recordToAdd1 = updateValuesToProductOverviewExcel1(cloud, productOverviewElement1,
						System.currentTimeMillis());
				createExcelForProductOverviewSheet(recordToAdd1, excel, "Policy Statistics");

				// The remaining sheets are added in a fixed order, each built from one list on the
				// product overview element and named by the literal passed here.
				List<List> recordToAdd2 = updateValuesToProductOverviewExcel2(cloud, productOverviewElement1,
						System.currentTimeMillis());
				createExcelForProductOverviewSheet(recordToAdd2, excel, "Backup Overview");

				List<List> recordToAdd3 = updateValuesToExcelforFailedHistoryInProductOverview(
						productOverviewElement1.getNotificationElementList());
				createExcelForProductOverviewSheet(recordToAdd3, excel, "Failed Backup History");

				List<List> recordToAdd4 = updateValuesToExcelforBackupHistoryInProductOverview(
						productOverviewElement1.getBackupHistoryElements());
				createExcelForProductOverviewSheet(recordToAdd4, excel, "Last Backup Status");

				List<List> recordToAdd5 = updateValuesToExcelforRestoreHistoryInProductOverview(
						productOverviewElement1.getRestoreHistoryElements());
				createExcelForProductOverviewSheet(recordToAdd5, excel, "Restore Activity");

				List<List> recordToAdd6 = updateValuesToExcelforBlockedUsersInProductOverview(
						productOverviewElement1.getAllBlockedUsers());
				createExcelForProductOverviewSheet(recordToAdd6, excel, "Blocked Users");

				List<List> recordToAdd7 = updateValuesToExcelforAdministratorDetailsInProductOverview(
						productOverviewElement1.getAllAdmins());
				createExcelForProductOverviewSheet(recordToAdd7, excel, "Administrator Details");

				List<List> recordToAdd8 = updateValuesToExcelforBlockedDevicesInProductOverview(
						productOverviewElement1.getAllBlockedDevices());
				createExcelForProductOverviewSheet(recordToAdd8, excel, "Blocked Assets");

				List<List> recordToAdd9 = updateValuesToExcelforPolicyMapInProductOverview(
						productOverviewElement1.getUserPolicyMappingElementList());
				createExcelForProductOverviewSheet(recordToAdd9, excel, "Policy Mapping");

				// The workbook is written only after every sheet has been added, so a failure in
				// any earlier sheet means no file is written.
				boolean written = writeExcelForXlsxForProductOverview(cloud.getCloudId(), excel, reportQueryElement);

				logger.debug(" After creating excel for overview ...");
				return written;
			} catch (Exception e) {
				// Exceptions are printed and logged but not rethrown; the export then reports false.
				e.printStackTrace();
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
			}
		}
		return false;

	}

	/*
	 * Builds report data from device, administrator and restore records. Blocked devices,
	 * administrators and restore history become lists of string rows: a one-cell title row, a header
	 * row, then one row per record sorted by user name, with "-" where a value is missing. Device
	 * backup overview records become BackupOverviewElement objects, enriched from BackupBatchDao
	 * history and UserDao user lookups. There are three ways to build those elements: a sequential one
	 * driven by a Cloud, a parallel one driven by a cloud id, and a parallel DPS one that takes its
	 * times from the overview record alone.
	 */
	/**
	 * The result's first two rows are the "Blocked Assets" title and the two-column header. After
	 * them comes one two-cell row per device: user name, then device name. The passed list is
	 * sorted in place, so the caller sees the new order.
	 */
	private List<List> updateValuesToExcelforBlockedDevicesInProductOverview(List<DeviceElement> allBlockedDevices) {

		logger.debug("inside the Report for blocked details details .......");

		List<List> recordToAdd = new ArrayList<List>();

		List<String> headerRow = new ArrayList<String>();

		headerRow.add("User Id");
		headerRow.add("Asset Name");

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Blocked Assets");
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);

		// The sort is case-insensitive by user name, so "bob" and "Bob" compare equal. Whenever
		// either element or either user name is null, the comparator returns -1.
		Collections.sort(allBlockedDevices, new Comparator<DeviceElement>() {
			public int compare(DeviceElement u1, DeviceElement u2) {

				if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null)
					return new CompareToBuilder()

							.append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase()).toComparison();
				else
					return -1;
			}
		});

		// Values are added as returned, so a null name becomes a null cell rather than "-".
		for (DeviceElement userElement : allBlockedDevices) {
			List<String> firstRow = new ArrayList<String>();

			firstRow.add(userElement.getUserName());
			firstRow.add(userElement.getDeviceName());
			recordToAdd.add(firstRow);
		}
		return recordToAdd;

	}

	/**
	 * Produces the "Administrator Details" title row and a seven-column header. It then adds one
	 * row per administrator, sorted in place by user name the same way as the blocked-device
	 * report, with cells in header order.
	 */
	private List<List> updateValuesToExcelforAdministratorDetailsInProductOverview(List<UserElement> allAdmins) {

		logger.debug("inside the Report for admin details .......");

		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();

		headerRow.add("User Id");
		headerRow.add("Display Name");
		headerRow.add("User Role");
		headerRow.add("Email Id");
		headerRow.add("Last Logged In Date");
		headerRow.add("Last Logged In Time");
		headerRow.add("Policies Managed");

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Administrator Details");
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);

		Collections.sort(allAdmins, new Comparator<UserElement>() {
			public int compare(UserElement u1, UserElement u2) {

				if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null)
					return new CompareToBuilder()

							.append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase()).toComparison();
				else
					return -1;
			}
		});

		for (UserElement userElement : allAdmins) {
			List<String> firstRow = new ArrayList<String>();

			firstRow.add(userElement.getUserName());

			// An empty or null display name is shown as "-" so the column is never blank.
			if (StringUtils.isNotEmpty(userElement.getDisplayName()))
				firstRow.add(userElement.getDisplayName());
			else
				firstRow.add("-");

			// Full admin takes precedence over the other flags. A delegated admin with the
			// read-only flag is "Read Only Administrator". Everyone else, including a delegated
			// admin without the read-only flag, is "Delegated Administrator".
			if (userElement.isAdmin()) {
				firstRow.add("Administrator");
			} else if (userElement.isDelegatedAdmin() && userElement.isReadOnlyAdmin()) {
				firstRow.add("Read Only Administrator");
			} else {
				firstRow.add("Delegated Administrator");
			}

			firstRow.add(userElement.getEmailId());

			// The stored login time is parsed as a long and formatted twice, once as a date and
			// once as a time, filling two columns. A non-numeric value makes Long.parseLong throw
			// NumberFormatException out of this method.
			if (StringUtils.isNotEmpty(userElement.getLastLoggedInTime())) {
				firstRow.add(getDateInFormat((Long.parseLong(userElement.getLastLoggedInTime())), "dd-MMM-yyyy"));
				firstRow.add(getDateInFormat((Long.parseLong(userElement.getLastLoggedInTime())), "HH:mm:ss"));
			} else {
				// one placeholder each for the date and the time column
				firstRow.add("-");
				firstRow.add("-");
			}
			// Full admins manage "All" policies. Other admins get their backup, sync, ODB and SP
			// policy names joined with ", " in that order. For example, backup [P1] and sync [S1]
			// with no others gives "P1, S1", and no policies at all gives an empty cell.
			if (userElement.isAdmin()) {
				firstRow.add("All");
			} else {

				List<String> policiesList = new ArrayList<>();

				// Only the inner lists are null-checked; the four wrapper objects returned by the
				// get...AdminList getters are dereferenced directly and must be non-null.
				if (userElement.getBackupPoliciesAdminList().getBackupPoliciesAdmin() != null
						&& !CollectionUtils.isEmpty(userElement.getBackupPoliciesAdminList().getBackupPoliciesAdmin()))
					policiesList.addAll(userElement.getBackupPoliciesAdminList().getBackupPoliciesAdmin());
				if (userElement.getSyncPoliciesAdminList().getSyncPoliciesAdmin() != null
						&& !CollectionUtils.isEmpty(userElement.getSyncPoliciesAdminList().getSyncPoliciesAdmin()))
					policiesList.addAll(userElement.getSyncPoliciesAdminList().getSyncPoliciesAdmin());
				if (userElement.getOdbPoliciesAdminList().getOdbPoliciesAdminForUser() != null
						&& !CollectionUtils.isEmpty(userElement.getOdbPoliciesAdminList().getOdbPoliciesAdminForUser()))
					policiesList.addAll(userElement.getOdbPoliciesAdminList().getOdbPoliciesAdminForUser());

				if (userElement.getSpPoliciesAdminList().getSpPoliciesAdmin() != null
						&& !CollectionUtils.isEmpty(userElement.getSpPoliciesAdminList().getSpPoliciesAdmin()))
					policiesList.addAll(userElement.getSpPoliciesAdminList().getSpPoliciesAdmin());
				String policies = String.join(", ", policiesList);
				firstRow.add(policies);
			}

			recordToAdd.add(firstRow);
		}
		return recordToAdd;
	}

	/**
	 * Produces a title row carrying the current time from getTimeZoneShortFormat, a nine-column
	 * header, and one row per restore. Rows are sorted in place by user name with the same
	 * comparator rule as the other reports.
	 */
	private List<List> updateValuesToExcelforRestoreHistoryInProductOverview(
			List<RestoreHistoryElement> restoreHistoryElements) {

		logger.debug("inside the Report for RestoreHistory ");

		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());

		headerRow.add("User Name");
		headerRow.add("Asset Name");
		headerRow.add("Restore By");
		headerRow.add("Restore To");
		headerRow.add("Restore Start Time");
		headerRow.add("Restore End Time");
		headerRow.add("Files Restored");
		headerRow.add("Restored Size");
		headerRow.add("Status");
		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + currentDate);
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);
		Collections.sort(restoreHistoryElements, new Comparator<RestoreHistoryElement>() {
			public int compare(RestoreHistoryElement u1, RestoreHistoryElement u2) {

				if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null)
					return new CompareToBuilder()

							.append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase()).toComparison();
				else
					return -1;
			}
		});

		for (RestoreHistoryElement backupHistoryElement : restoreHistoryElements) {
			List<String> firstRow = new ArrayList<String>();

			if (!StringUtils.isEmpty(backupHistoryElement.getUserName())) {
				firstRow.add(backupHistoryElement.getUserName());
			} else
				firstRow.add("-");
			// A device name containing Microsoft Exchange, OneDrive or SharePoint marks the
			// restore as an office product, which later replaces the size cell with "NA".
			boolean officeProduct = false;
			if (!StringUtils.isEmpty(backupHistoryElement.getDeviceName())) {
				if (backupHistoryElement.getDeviceName().contains("Microsoft Exchange")
						|| backupHistoryElement.getDeviceName().contains("Microsoft OneDrive")
						|| backupHistoryElement.getDeviceName().contains("Microsoft SharePoint"))
					officeProduct = true;

				// The asset cell appends the restore folder when present. For example, device
				// "Laptop1" with folder "Docs" becomes "Laptop1 - Docs", and without a folder
				// stays "Laptop1".
				String folderPath = backupHistoryElement.getDeviceName();
				if (!StringUtils.isEmpty(backupHistoryElement.getRestoreFolder()))
					folderPath += " - " + backupHistoryElement.getRestoreFolder();
				firstRow.add(folderPath);

			} else
				firstRow.add("-");

			if (!StringUtils.isEmpty(backupHistoryElement.getRestoreByUserName())) {
				firstRow.add(backupHistoryElement.getRestoreByUserName());
			} else
				firstRow.add("-");

			// The "Restore To" cell is built the same way from the restoring device and its
			// destination folder, or "-" when there is no restoring device.
			if (!StringUtils.isEmpty(backupHistoryElement.getRestoreByDeviceName())) {
				String folderPath = backupHistoryElement.getRestoreByDeviceName();

				if (!StringUtils.isEmpty(backupHistoryElement.getDestFolder())) {
					folderPath += " - " + backupHistoryElement.getDestFolder();
				}
				firstRow.add(folderPath);

			} else
				firstRow.add("-");

			// Start time, end time and file count are added unchanged, so nulls here stay null
			// instead of "-".
			firstRow.add(backupHistoryElement.getRestoreTime());
			firstRow.add(backupHistoryElement.getRestoreEndTime());
			firstRow.add(backupHistoryElement.getRestoredFiles());
			// Office products always show "NA". Otherwise a nonzero KB size is formatted through
			// formatFileSizeIncludeKB, and zero shows "-".
			if (officeProduct) {
				firstRow.add("NA");
			} else if (backupHistoryElement.getRestoredSizeInKB() != 0)
				firstRow.add(formatFileSizeIncludeKB(backupHistoryElement.getRestoredSizeInKB()));
			else
				firstRow.add("-");
			String status = backupHistoryElement.getStatus();
			firstRow.add(status);
			recordToAdd.add(firstRow);
		}
		return recordToAdd;

	}

	/**
	 * Sequential builder: skips null records, deleted devices and inactive users. For each
	 * remaining device it looks up the User and the batch history array, fills an element and
	 * appends it to the passed list, which is also the return value. An exception on one device is
	 * logged and only that device is left out.
	 */
	private List<BackupOverviewElement> getOverviewElementsForConnDevice(Cloud cloud, String cloudName,
			List<BackupOverviewElement> backupOverviewElementsList, List<DeviceBackupOverView> overViews) {

		String userName = "";

		if (!CollectionUtils.isEmpty(overViews))
			for (DeviceBackupOverView deviceBackupOverView : overViews) {

				if (deviceBackupOverView != null)

					if (!deviceBackupOverView.isDeviceDeleted() && deviceBackupOverView.isUserActive())
						try {
							BackupOverviewElement element = new BackupOverviewElement();

							// Held outside the try block so the catch can name the user whose
							// device failed.
							userName = deviceBackupOverView.getUserName();

							String deviceCreatedDate = deviceBackupOverView.getEpaInstallationDate();
							String dateStringFormat = getDateInFormat(getLongValue(deviceCreatedDate),
									"dd-MMM-yyyy HH:mm:ss");

							element.setUserId(userName);
							element.setPolicyName(deviceBackupOverView.getPolicyName());
							element.setEpaInstallationDate(dateStringFormat);
							element.setEmailId(deviceBackupOverView.getEmailId());
							String deviceName = deviceBackupOverView.getDeviceName();

							// The returned user's name is used in the next call, so a lookup that
							// finds no user throws there and the device is dropped through the
							// catch.
							User user = userDao.getUserInfoByName(cloud.getCloudId(), deviceBackupOverView.getUserName());

							// The array is read by position. Slots 0 and 1 are Long times for the
							// last and first successful backup. Slot 2 is the last status, slot 3
							// feeds getCommentsForBackupBatch, slot 4 is a Long start time, and
							// slots 5 and 6 are file counts.
							Object[] arr = backupBatchDao.getBackupDateHistoryElement(cloud.getCloudId(), cloudName,
									user.getUserName(), deviceBackupOverView.getDeviceUUID());

							boolean officeProduct = false;
							if (deviceBackupOverView.getDeviceName().contains("Microsoft Exchange")
									|| deviceBackupOverView.getDeviceName().contains("Microsoft OneDrive")
									|| deviceBackupOverView.getDeviceName().contains("Microsoft SharePoint"))
								officeProduct = true;
							if (arr[0] != null) {
								String lastSuccessfulBkp = getDateInFormat(((Long) arr[0]), "dd-MMM-yyyy HH:mm:ss");

								element.setLastSuccessfulBkp(lastSuccessfulBkp);
							}
							if (arr[1] != null) {
								String firstSuccessfulBkp = getDateInFormat(((Long) arr[1]), "dd-MMM-yyyy HH:mm:ss");

								element.setFirstBkpStartTime(firstSuccessfulBkp);
							}
							// Reason and last start time are filled only when a status is present,
							// and slots 3 and 4 are then read without their own null checks.
							if (arr[2] != null) {
								element.setLastBkpStatus(arr[2].toString());

								element.setReason(getCommentsForBackupBatch(arr[3].toString(), officeProduct));

								element.setLastBkpStartTime(getDateInFormat(((Long) arr[4]), "dd-MMM-yyyy HH:mm:ss"));
							}
							// Backup target fields come from the User only when the cloud's
							// customisable details include "ODB Enabled".
							if (user != null && isODBEnabled(cloud.getCloudCustomisableDetails())) {
								element.setBackupTargetAssigned(user.isBackupTargetAssigned());
								element.setBackupTargetErrorCode(user.getBackupTargetErrorCode());
							}

							// Slots 5 and 6 must be non-null here, otherwise toString throws and
							// this device is left out through the catch.
							element.setTotalNoOfFiles(arr[5].toString());
							element.setNoOfFilesRemaining(arr[6].toString());
							element.setDeviceName(deviceName);
							element.setClientVersion(deviceBackupOverView.getClientVersion());
							String storageUtilized = formatFileSize(deviceBackupOverView.getStorageUtilized());
							element.setStorageUtilized(storageUtilized);
							element.setUserActive(deviceBackupOverView.isUserActive());
							// Active means not blocked, so a blocked device is reported with
							// deviceActive false.
							element.setDeviceActive(!deviceBackupOverView.isDeviceBolcked());
							backupOverviewElementsList.add(element);
						} catch (Exception e) {
							logger.trace(" Exception :" + e);
							logger.error(" Error trying to add user " + userName + " msg " + e.getMessage());
						}
			}
		return backupOverviewElementsList;
	}

	/**
	 * Parallel builder by cloud id with no user lookup. Each history slot is null-checked
	 * separately, so a missing value leaves its field unset instead of dropping the device. It
	 * also fills last-heard time, current start time and the first-backup flag.
	 */
	private List<BackupOverviewElement> getOverviewElementsForConnDevice(int cloudId, String cloudName,
			List<BackupOverviewElement> backupOverviewElementsList, List<DeviceBackupOverView> overViews) {

		String userName = "";

		System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", "25");
		if (!CollectionUtils.isEmpty(overViews))
			overViews.parallelStream().forEach(deviceBackupOverView -> {
				if (deviceBackupOverView != null)

					if (!deviceBackupOverView.isDeviceDeleted() && deviceBackupOverView.isUserActive())
						try {
							BackupOverviewElement element = new BackupOverviewElement();
							// Same-named compatible properties are copied first, and every
							// explicit setter below overwrites the copied value.
							BeanUtils.copyProperties(deviceBackupOverView, element);

							String userName11 = deviceBackupOverView.getUserName();

							String deviceCreatedDate = deviceBackupOverView.getEpaInstallationDate();
							String dateStringFormat = getDateInFormat(getLongValue(deviceCreatedDate),
									"dd-MMM-yyyy HH:mm:ss");

							element.setUserId(userName11);
							element.setPolicyName(deviceBackupOverView.getPolicyName());
							element.setEpaInstallationDate(dateStringFormat);
							element.setEmailId(deviceBackupOverView.getEmailId());
							String deviceName = deviceBackupOverView.getDeviceName();

							boolean officeProduct = false;
							if (deviceBackupOverView.getDeviceName().contains("Microsoft Exchange")
									|| deviceBackupOverView.getDeviceName().contains("Microsoft OneDrive")
									|| deviceBackupOverView.getDeviceName().contains("Microsoft SharePoint"))
								officeProduct = true;

							Object[] arr = backupBatchDao.getBackupDateHistoryElement(cloudId, cloudName,
									deviceBackupOverView.getUserName(), deviceBackupOverView.getDeviceUUID());

							if (arr[0] != null) {
								String lastSuccessfulBkp = getDateInFormat(((Long) arr[0]),
										"dd-MMM-yyyy HH:mm:ss");

								element.setLastSuccessfulBkp(lastSuccessfulBkp);
							}
							if (arr[1] != null) {
								String firstSuccessfulBkp = getDateInFormat(((Long) arr[1]),
										"dd-MMM-yyyy HH:mm:ss");

								element.setFirstBkpStartTime(firstSuccessfulBkp);
							}
							if (arr[2] != null)
								element.setLastBkpStatus(arr[2].toString());

							if (arr[3] != null) {
								element.setReason(getCommentsForBackupBatch(arr[3].toString(), officeProduct));
							}

							if (arr[4] != null)
								element.setLastBkpStartTime(getDateInFormat(((Long) arr[4]), "dd-MMM-yyyy HH:mm:ss"));

							// First backup counts as complete when the first end time string is
							// non-empty or the last successful end time is nonzero. For example,
							// an empty end time with last successful end 1700 gives true, and
							// empty with 0 gives false.
							boolean isFirstBkpCompleted = !StringUtils
									.isEmpty(deviceBackupOverView.getFirstBkpEndTime())
									|| deviceBackupOverView.getLastSuccessfulBackupEndTime() != 0 ? true : false;

							if (arr[5] != null)
								element.setTotalNoOfFiles(arr[5].toString());

							if (arr[6] != null)
								element.setNoOfFilesRemaining(arr[6].toString());

							element.setDeviceName(deviceName);
							element.setClientVersion(deviceBackupOverView.getClientVersion());
							String storageUtilized = formatFileSize(deviceBackupOverView.getStorageUtilized());
							element.setStorageUtilized(storageUtilized);
							element.setUserActive(deviceBackupOverView.isUserActive());
							element.setDeviceActive(!deviceBackupOverView.isDeviceBolcked());
							element.setFirstBackupCompleted(isFirstBkpCompleted);

							// A zero last-heard time leaves the field unset rather than formatting
							// zero as a date.
							if (deviceBackupOverView.getLastHeardTime() != 0)
								element.setLastHeardTime(getDateInFormat(deviceBackupOverView.getLastHeardTime(),
										"dd-MMM-yyyy HH:mm:ss"));

							// The current start time is copied as the raw value from the record,
							// not formatted.
							element.setCurrentBkpStartTime(deviceBackupOverView.getLastBkpStartTime());

							logger.debug("..isFirstBkpCompleted.." + element.getLastHeardTime());

							element.setUserId(deviceBackupOverView.getUserName());
							backupOverviewElementsList.add(element);
						} catch (Exception e) {

							logger.trace(" Exception :" + e, e);
							logger.error(" Error trying to add user " + userName + " msg " + e.getMessage());
						}
			});
		return backupOverviewElementsList;
	}

	/**
	 * DPS builder: instead of batch history, the last successful, first and last backup times come
	 * from the overview record itself. The user lookup only decides whether the device is kept. It
	 * runs in parallel like the cloud-id variant and appends to the shared list.
	 */
	private List<BackupOverviewElement> getOverviewElementsForConnDeviceForDPS(int cloudId, String cloudName,
			List<BackupOverviewElement> backupOverviewElementsList, List<DeviceBackupOverView> overViews) {

		String userName = "";

		if (!CollectionUtils.isEmpty(overViews))
			overViews.parallelStream().forEach(deviceBackupOverView -> {
				if (deviceBackupOverView != null)

					if (!deviceBackupOverView.isDeviceDeleted() && deviceBackupOverView.isUserActive())
						try {
							BackupOverviewElement element = new BackupOverviewElement();
							BeanUtils.copyProperties(deviceBackupOverView, element);

							String userName1 = deviceBackupOverView.getUserName();

							String deviceCreatedDate = deviceBackupOverView.getEpaInstallationDate();
							String dateStringFormat = getDateInFormat(getLongValue(deviceCreatedDate),
									"dd-MMM-yyyy HH:mm:ss");

							element.setUserId(userName1);
							element.setPolicyName(deviceBackupOverView.getPolicyName());
							element.setEpaInstallationDate(dateStringFormat);
							element.setEmailId(deviceBackupOverView.getEmailId());
							String deviceName = deviceBackupOverView.getDeviceName();

							User user = userDao.getUserInfoByName(cloudId, deviceBackupOverView.getUserName());

							// devices whose user no longer exists are skipped
							if (user == null)
								return;

							// The last successful end time is formatted into two fields: the last
							// successful backup and its end time.
							element.setLastSuccessfulBkp(getDateInFormat(
									deviceBackupOverView.getLastSuccessfulBackupEndTime(), "dd-MMM-yyyy HH:mm:ss"));

							element.setLastSuccessfulBackupEndTime(getDateInFormat(
									deviceBackupOverView.getLastSuccessfulBackupEndTime(), "dd-MMM-yyyy HH:mm:ss"));
							element.setLastSuccessfulBackupStartTime(getDateInFormat(
									deviceBackupOverView.getLastSuccessfulBackupStartTime(), "dd-MMM-yyyy HH:mm:ss"));
							// First and last start times are copied unformatted, unlike the end
							// and start times above.
							element.setFirstBkpStartTime((deviceBackupOverView.getFirstBkpStartTime()));
							element.setLastBkpStartTime((deviceBackupOverView.getLastBkpStartTime()));

							boolean isFirstBkpCompleted = !StringUtils
									.isEmpty(deviceBackupOverView.getFirstBkpEndTime())
									|| deviceBackupOverView.getLastSuccessfulBackupEndTime() != 0 ? true : false;

							element.setDeviceName(deviceName);
							element.setClientVersion(deviceBackupOverView.getClientVersion());
							String storageUtilized = formatFileSize(deviceBackupOverView.getStorageUtilized());
							element.setStorageUtilized(storageUtilized);
							element.setUserActive(deviceBackupOverView.isUserActive());
							element.setDeviceActive(!deviceBackupOverView.isDeviceBolcked());
							element.setFirstBackupCompleted(isFirstBkpCompleted);

							if (deviceBackupOverView.getLastHeardTime() != 0)
								element.setLastHeardTime(getDateInFormat(deviceBackupOverView.getLastHeardTime(),
										"dd-MMM-yyyy HH:mm:ss"));

							element.setCurrentBkpStartTime(deviceBackupOverView.getLastBkpStartTime());

							element.setUserId(deviceBackupOverView.getUserName());

							// A positive running-backup size is formatted with
							// formatFileSizeIncludeKB. Zero or negative shows the literal "0 MB".
							if (deviceBackupOverView.getCurrentlyRunningBkpTotalSizeOfFiles() > 0)
								element.setCurrentlyRunningBkpTotalSizeOfFiles(
										formatFileSizeIncludeKB(deviceBackupOverView.getCurrentlyRunningBkpTotalSizeOfFiles()));
							else
								element.setCurrentlyRunningBkpTotalSizeOfFiles("0 MB");

							backupOverviewElementsList.add(element);
						} catch (Exception e) {

							logger.trace(" Exception :" + e, e);
							logger.error(" Error trying to add user  msg " + e.getMessage());
						}
			});
		return backupOverviewElementsList;
	}

	/**
	 * Scans the details for a name equal to "ODB Enabled" ignoring case, skipping null entries and
	 * stopping at the first match. An empty list gives false, and a null list throws
	 * NullPointerException in the loop.
	 */
	private static boolean isODBEnabled(List<CloudCustomisableDetails> licenseDetails) {
		boolean isODBEnabled = false;
		for (CloudCustomisableDetails license : licenseDetails) {
			if (license != null) {
				if ("ODB Enabled".equalsIgnoreCase(license.getName())) {
					isODBEnabled = true;
					break;
				}
			}
		}
		return isODBEnabled;
	}

	/*
	 * Turns per-device backup overview rows into report elements and writes them, or sync and summary
	 * data, into XLSX workbooks. The overview rows are filtered by deletion and blocked state first,
	 * then each row is joined with its user, found by user name in one lookup map built per call, and
	 * with the cloud's consent-enabled policies. Dates, sizes, reasons and progress are turned into
	 * display strings, and each raw number is kept next to its text. The workbook builders all follow
	 * the same order: build the rows, fill the sheets, write the workbook, then close it.
	 */
	/**
	 * Appends one element per surviving overview row to the caller's list and returns that same
	 * list, so elements already in it stay in front. A row that throws while being mapped is
	 * logged and left out, and the loop goes on with the next row.
	 */
	private List<BackupOverviewElement> getOverviewElementsForExistingUsers(Cloud cloud, List<BackupOverviewElement> backupOverviewElementsList,
	        List<DeviceBackupOverView> overViews, boolean showBlockedUsers, boolean showBlockedDevices, String productType) {
		logger.debug("...showBlockedDevices.." + showBlockedDevices + "...showBlockedUsers..." + showBlockedUsers);
		// Filtering runs before anything else, so deleted and hidden blocked rows never reach the
		// user lookup.
		overViews = filterOverviews(overViews, showBlockedUsers, showBlockedDevices);
		boolean odbEnabled = isODBEnabled(cloud.getCloudCustomisableDetails());
		List<User> allUsers = userDao.getAllUsers(cloud.getCloudId());
		boolean officeProduct = false;

		// Only a case-insensitive "office" product type starts the flag as true. Null, empty or
		// any other value leaves it false.
		if (!StringUtils.isEmpty(productType) && "office".equalsIgnoreCase(productType)) {
			officeProduct = true;
		}

		// User names are the keys, and on duplicate names the first user returned is kept, so
		// later duplicates are never matched.
		Map<String, User> userMap = allUsers.stream().collect(Collectors.toMap(User::getUserName, Function.identity(), (u1, u2) -> u1));

		List<BackupPolicy> backupPolicies = getAllBackupPolicies(cloud.getCloudId());
		// Only the names of policies with user consent enabled are kept; they decide below whether
		// consent columns are filled.
		List<String> policyWithConsentEnabled = backupPolicies.stream().filter(policy -> policy.isUserConsentEnabled()).map(policyNameM -> policyNameM.getPolicyName())
		        .collect(Collectors.toList());

		if (!CollectionUtils.isEmpty(overViews)) {
			for (DeviceBackupOverView deviceBackupOverView : overViews) {
				try {
					BackupOverviewElement element = new BackupOverviewElement();
					element.setDecoupled(deviceBackupOverView.isDecoupled());
					element.setUserId(deviceBackupOverView.getUserName());
					element.setPolicyName(deviceBackupOverView.getPolicyName());
					element.setAccountStatus(deviceBackupOverView.isAccountStatus());
					element.setLocation(deviceBackupOverView.getLocation());
					element.setDepartment(deviceBackupOverView.getDepartment());
					
					element.setDisplayName(deviceBackupOverView.getDisplayName());
					// Compared ignoring case, so "completed" also counts. A null or empty status
					// gives false.
					if (!StringUtils.isEmpty(deviceBackupOverView.getLastBkpStatus()) && deviceBackupOverView.getLastBkpStatus().equalsIgnoreCase("COMPLETED")) {
						element.setLastBackupCompleted(true);
					} else {
						element.setLastBackupCompleted(false);
					}
					element.setEmailId(deviceBackupOverView.getEmailId());
					element.setUserActive(deviceBackupOverView.isUserActive());
					// The element stores "active", which is the inverse of the row's blocked flag.
					element.setDeviceActive(!deviceBackupOverView.isDeviceBolcked());
					String deviceCreatedDate = deviceBackupOverView.getEpaInstallationDate();
					String dateStringFormat = "";
					// The install date is formatted only when it is present, and a non-numeric
					// value is formatted from 0 by getLongValue.
					if (!StringUtils.isEmpty(deviceCreatedDate)) {
						dateStringFormat = getDateInFormat(getLongValue(deviceCreatedDate), "dd-MMM-yyyy HH:mm:ss");
					}
					element.setEpaInstallationDate(dateStringFormat);
					String deviceName = deviceBackupOverView.getDeviceName();

					element.setDeviceName(deviceName);

					element.setClientVersion(deviceBackupOverView.getClientVersion());
					User user = userMap.get(deviceBackupOverView.getUserName());
					// Backup-target fields are copied only when the cloud has ODB enabled and a
					// user with this name exists, and are left unset otherwise.
					if (odbEnabled && user != null) {
						element.setBackupTargetAssigned(user.isBackupTargetAssigned());
						element.setBackupTargetErrorCode(user.getBackupTargetErrorCode());
					}
					// Consent columns are filled only when the user's policy is one of the
					// consent-enabled policies; otherwise both are blank strings.
					if (user.getPolicyName() != null && policyWithConsentEnabled.contains(user.getPolicyName())) {
						element.setConsentGiven(user.getConsentGiven());
						String dateConsentGiven = "";
						// A consent time of 0 gives an empty string. A negative time becomes a
						// string starting with "-", which getLongValue treats as non-numeric and
						// turns into 0.
						if (user.getConsentGivenTime() != 0) {
							dateConsentGiven = getDateInFormat(getLongValue(String.valueOf(user.getConsentGivenTime())), "dd-MMM-yyyy HH:mm:ss");
						}
						element.setConsentGivenTime(dateConsentGiven);

					} else {
						element.setConsentGiven("");
						element.setConsentGivenTime("");
					}

					element.setLastSuccessfulBkp(deviceBackupOverView.getLastSuccessfulBkp());
					element.setFirstBkpStartTime(deviceBackupOverView.getFirstBkpStartTime());
					element.setLastBkpStatus(deviceBackupOverView.getLastBkpStatus());

					// Any device whose name contains one of these three names sets the office
					// flag, which is then passed to getCommentsForBackupBatch.
					if (deviceBackupOverView.getDeviceName().contains("Microsoft Exchange") || deviceBackupOverView.getDeviceName().contains("Microsoft OneDrive")
					        || deviceBackupOverView.getDeviceName().contains("Microsoft SharePoint")) {
						officeProduct = true;
					}

					// While a backup is in progress (STARTED, SCANNING or
					// PRESCAN_COMMAND_EXECUTION, ignoring case) the reason shows "-" instead of
					// the stored reason.
					if (!StringUtils.isEmpty(deviceBackupOverView.getLastBkpStatus())
					        && (deviceBackupOverView.getLastBkpStatus().equalsIgnoreCase("STARTED") || deviceBackupOverView.getLastBkpStatus().equalsIgnoreCase("SCANNING")
					                || deviceBackupOverView.getLastBkpStatus().equalsIgnoreCase("PRESCAN_COMMAND_EXECUTION"))) {
						element.setReason("-");
					} else {
						element.setReason(getCommentsForBackupBatch(deviceBackupOverView.getReason(), officeProduct));
					}

					element.setLastBkpStartTime(deviceBackupOverView.getLastBkpStartTime());
					element.setLastBkpEndTime(deviceBackupOverView.getLastBkpEndTime());
					// An empty end time is filled first from a positive last-successful end time,
					// formatted, and otherwise from the start time string. If neither exists it
					// stays empty.
					if (StringUtils.isEmpty(deviceBackupOverView.getLastBkpEndTime())) {

						if (deviceBackupOverView.getLastSuccessfulBackupEndTime() > 0) {
							element.setLastBkpEndTime(getDateInFormat(deviceBackupOverView.getLastSuccessfulBackupEndTime(), "dd-MMM-yyyy HH:mm:ss"));
						} else if (StringUtils.isNotEmpty(deviceBackupOverView.getLastBkpStartTime())) {

							element.setLastBkpEndTime(deviceBackupOverView.getLastBkpStartTime());
						}
					}

					element.setTotalNoOfFiles(deviceBackupOverView.getTotalNoOfFiles());
					element.setNoOfFilesRemaining(deviceBackupOverView.getNoOfFilesRemaining());
					// The formatted size is used for display, and the same raw number is stored
					// next to it in the InKB field.
					element.setStorageUtilized(formatFileSize(deviceBackupOverView.getStorageUtilized()));
					element.setStorageUtilizedInKB(deviceBackupOverView.getStorageUtilized());
					element.setFirstBkpEndTime(deviceBackupOverView.getFirstBkpEndTime());
					// A time of 0 or below means no successful backup, so the text is blank and
					// the millis field is left unset.
					if (deviceBackupOverView.getLastSuccessfulBackupEndTime() > 0) {
						element.setLastSuccessfulBackupEndTime(getDateInFormat(deviceBackupOverView.getLastSuccessfulBackupEndTime(), "dd-MMM-yyyy HH:mm:ss"));
						element.setLastSuccessfulBackupEndTimeInMillis(deviceBackupOverView.getLastSuccessfulBackupEndTime());
					} else {
						element.setLastSuccessfulBackupEndTime("");
					}
					if (deviceBackupOverView.getLastSuccessfulBackupStartTime() > 0) {
						element.setLastSuccessfulBackupStartTime(
						        getDateInFormat(deviceBackupOverView.getLastSuccessfulBackupStartTime(), "dd-MMM-yyyy HH:mm:ss"));
						element.setLastSuccessfulBackupStartTimeInMillis(deviceBackupOverView.getLastSuccessfulBackupStartTime());
					} else {
						element.setLastSuccessfulBackupStartTime("");
					}

					Long devAccessTime = deviceBackupOverView.getLastHeardTime();

					// Last access uses the last heard time when it is above 0. Otherwise it falls
					// back to the install date parsed as a long, and otherwise to 0. A non-numeric
					// install date throws here and the row is dropped by the catch below.
					if (devAccessTime != null && devAccessTime > 0) {
						element.setLastAccessedTime(devAccessTime);
					} else if (StringUtils.isNotEmpty(deviceBackupOverView.getEpaInstallationDate())) {
						element.setLastAccessedTime(Long.parseLong(deviceBackupOverView.getEpaInstallationDate()));
					} else {
						element.setLastAccessedTime(0L);
					}

					element.setFirstFullBkpNoOfFiles(deviceBackupOverView.getFirstFullBkpNoOfFiles());
					element.setFirstFullBkpTotalSizeOfFiles(formatFileSizeIncludeKB(deviceBackupOverView.getFirstFullBkpTotalSizeOfFiles()));
					element.setFirstFullBkpTotalSizeOfFilesInKB(deviceBackupOverView.getFirstFullBkpTotalSizeOfFiles());
					element.setLastSucessfulBkpNoOfFiles(deviceBackupOverView.getLastSucessfulBkpNoOfFiles());

					element.setLastSucessfulBkpTotalSizeOfFiles(formatFileSizeIncludeKB(deviceBackupOverView.getLastSucessfulBkpTotalSizeOfFiles()));
					element.setLastSucessfulBkpTotalSizeOfFilesInKB(deviceBackupOverView.getLastSucessfulBkpTotalSizeOfFiles());
					element.setCurrentlyRunningBkpNoOfFiles(deviceBackupOverView.getCurrentlyRunningBkpNoOfFiles());
					element.setCurrentlyRunningBkpTotalSizeOfFiles(formatFileSizeIncludeKB(deviceBackupOverView.getCurrentlyRunningBkpTotalSizeOfFiles()));
					// Upload progress is shown only while there is a nonzero size to upload and
					// the last status is not COMPLETED. For example, 512 of 2048 gives "25.00%".
					// Otherwise the total and percent are blank strings.
					if (deviceBackupOverView.getTotalSizeToUpload() != 0 && StringUtils.isNotEmpty("" + deviceBackupOverView.getTotalSizeToUpload())
					        && !deviceBackupOverView.getLastBkpStatus().equalsIgnoreCase("COMPLETED")) {
						element.setTotalSizeToUpload(formatFileSizeIncludeKB(deviceBackupOverView.getTotalSizeToUpload()));
						element.setTotalSizeToUploadInKB(deviceBackupOverView.getTotalSizeToUpload());
						element.setCurrentlyRunningBkpTotalSizeOfFilesInKB(deviceBackupOverView.getCurrentlyRunningBkpTotalSizeOfFiles());
						element.setTotalCurrentlyRunningBkpSizeInPer(setCurrentlyRunningBkpSizeInPercentage(deviceBackupOverView.getCurrentlyRunningBkpTotalSizeOfFiles(),
						        deviceBackupOverView.getTotalSizeToUpload()));
					} else {
						element.setTotalSizeToUpload("");
						element.setTotalCurrentlyRunningBkpSizeInPer("");
					}
					// The device type chooses which of the user's policies goes into the OneDrive
					// policy field: OneDrive, Exchange (for OUTLOOK) or SharePoint. Any other type
					// leaves the field unset.
					if (!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.ONEDRIVE.getProduct())) {
						element.setOneDrivePolicyName(user.getOneDrivePolicyName());
					} else if (!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.OUTLOOK.getProduct())) {
						element.setOneDrivePolicyName(user.getExchangePolicyName());
					} else if (!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.SHAREPOINT.getProduct())) {
						element.setOneDrivePolicyName(user.getSpPolicyName());
					}
					
					// OS fields are set only when they are non-empty, so empty values leave the
					// element's defaults as they are.
					if(StringUtils.isNotEmpty(deviceBackupOverView.getOsType())) {
						element.setOsType(deviceBackupOverView.getOsType());
					}
					
					if(StringUtils.isNotEmpty(deviceBackupOverView.getOsVersion())) {
						element.setOsVersion(deviceBackupOverView.getOsVersion());
					}

					logger.debug(element.getDeviceName() + "...policcc...." + element.getOneDrivePolicyName());
					backupOverviewElementsList.add(element);
				} catch (Exception e) {
					logger.trace("Exception :" + e);
					logger.error(" Error trying to add device " + deviceBackupOverView.getDeviceName() + " msg " + e.getMessage());
				}

			}
		}
		return backupOverviewElementsList;
	}

	/**
	 * Drops null, user-deleted and device-deleted rows, then takes out every row with an inactive
	 * user or a blocked device. Only the groups whose flag is set are added back. A row that has
	 * both an inactive user and a blocked device comes back when either flag is true. For example,
	 * with showBlockedDevices true and showBlockedUsers false it is still shown. Removal and the
	 * contains check rely on the row type's equals.
	 */
	private List<DeviceBackupOverView> filterOverviews(List<DeviceBackupOverView> overViews, boolean showBlockedUsers, boolean showBlockedDevices) {
		overViews = overViews.stream().filter(line -> line != null && !line.isUserDeleted() && !line.isDeviceDeleted()).collect(Collectors.toList());
		List<DeviceBackupOverView> blockedUsers = overViews.stream().filter(line -> !line.isUserActive()).collect(Collectors.toList());
		List<DeviceBackupOverView> blockedDevices = overViews.stream().filter(line -> line.isDeviceBolcked()).collect(Collectors.toList());
		overViews.removeAll(blockedDevices);
		overViews.removeAll(blockedUsers);
		if (showBlockedDevices)
			overViews.addAll(blockedDevices);
		if (showBlockedUsers) {
			for (DeviceBackupOverView overView : blockedUsers) {
				// The contains check stops a row that is in both blocked groups from being added
				// twice when both flags are true.
				if (!overViews.contains(overView))
					overViews.add(overView);
			}
		}

		return overViews;
	}

	private String setCurrentlyRunningBkpSizeInPercentage(long currentlyRunningBkpTotalSizeOfFiles, long totalSizeOfFiles) {
		String currentlyRunningBkpSizeInPercentage = "";
		DecimalFormat twoDecimalPoint = new DecimalFormat("0.00");
		try {
			if (totalSizeOfFiles != 0) {
				// Float division times 100, formatted to two decimals with a percent sign. For
				// example, 300 of 1200 gives "25.00%". A zero total gives "0.00%" and does not
				// divide.
				currentlyRunningBkpSizeInPercentage = twoDecimalPoint.format((float) currentlyRunningBkpTotalSizeOfFiles / totalSizeOfFiles * 100.0) + "%";
			} else {
				currentlyRunningBkpSizeInPercentage = "0.00%";
			}
		} catch (Exception e) {
			logger.debug("Exception:" + e.getMessage());
		}
		return currentlyRunningBkpSizeInPercentage;
	}

	/**
	 * Null, empty, signed or decimal strings fail isNumeric and give 0. A digit string too large
	 * for a long passes isNumeric, and parseLong then throws NumberFormatException.
	 */
	private long getLongValue(String deviceCreatedDate) {
		if (!StringUtils.isNumeric(deviceCreatedDate)) {
			return 0;
		}
		return Long.parseLong(deviceCreatedDate);
	}

	private void createExcelForXlsx(Cloud cloud, List<BackupOverviewElement> backupOverviewElementsList, ReportQueryElement reportQueryElement, boolean officeProduct,
	        String productType) {

		List<List> recordToAdd;
		// An empty list writes no workbook at all. The overview job time is read from the first
		// element only, and a non-numeric value gives 0.
		if (!backupOverviewElementsList.isEmpty()) {
			// Try-with-resources closes the workbook after it is written, even when building
			// fails. Errors are logged and not thrown to the caller.
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				BackupOverviewElement element = backupOverviewElementsList.get(0);
				String overViewTime = element.getOverviewJobTime();
				logger.debug(" Before creating excel for overview ..." );
				recordToAdd = updateValuesToExcel(cloud, backupOverviewElementsList, getLongValue(overViewTime), reportQueryElement, productType);
				createExcelForXlsx(recordToAdd, workbook);
				writeExcelForXlsx(cloud.getCloudId(), workbook,reportQueryElement);
				logger.debug(" After creating excel for overview ...");
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
			}
		}
	}
	
	private void createExcelOfBackupSummary(Cloud cloud, CloudOverviewElement cloudOverviewElement, ReportQueryElement reportQueryElement,
	        String productType) {

		List<List> recordToAdd;
		// A null overview writes nothing. The Summary sheet is always created, and the two detail
		// sheets are added only when details are requested.
		if (cloudOverviewElement != null) {
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				logger.debug(" Before creating excel for createExcelOfBackupSummary ..." );
				recordToAdd = updateValuesToExcelBackupSummary(cloudOverviewElement, reportQueryElement.getNoOfDays(), productType, reportQueryElement);
				createExcelSheetForDPS(recordToAdd, workbook, "Summary");
				if (reportQueryElement.isIncludeDetails()) {
					// One set is passed to both detail calls, so whatever the first sheet puts in
					// it is visible while the second sheet is built.
					Set<String> protectedUsersSet = new HashSet<>();
					List<List> recordsToAdd1 = updateValuesToExcelForDetailedDPS(cloud, cloudOverviewElement.getProtectedUsersBackupOverviewElementsList(),
					        System.currentTimeMillis(), reportQueryElement, "Backup performance details", protectedUsersSet, productType);
					createExcelSheetForDPS(recordsToAdd1, workbook, "DetailedView");

					List<List> recordsToAdd2 = updateValuesToExcelForDetailedDPS(cloud,
					        cloudOverviewElement.getProtectedUsersWithCurrBkpBackupOverviewElementsList(), System.currentTimeMillis(), reportQueryElement, "Long running backup details",
					        protectedUsersSet, productType);
					createExcelSheetForDPS(recordsToAdd2, workbook, "LongRunningBackups");
				}
				writeExcelForXlsxForSummary(cloud.getCloudId(), workbook,reportQueryElement);
				logger.debug(" After creating excel for createExcelOfBackupSummary ...");
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
			}
		}
	}

	/**
	 * Uses the same steps as the backup workbook: it skips an empty list, takes the job time from
	 * the first element, builds the rows, fills the sheet, writes it and closes it.
	 */
	private void createSyncExcelForXlsx(int cloudId, List<SyncOverviewExcelElement> syncOverviewExcelElementsList) {

		List<List> recordToAdd;
		if (!syncOverviewExcelElementsList.isEmpty()) {
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				SyncOverviewExcelElement element = syncOverviewExcelElementsList.get(0);
				String overViewTime = element.getOverviewJobTime();
				logger.debug(" Before creating excel for overview ..." );
				recordToAdd = updateSyncValuesToExcel(syncOverviewExcelElementsList, getLongValue(overViewTime));
				createExcelForXlsx(recordToAdd, workbook);
				writeSyncUserExcelForXlsx(cloudId, workbook);
				logger.debug(" After creating excel for overview ...");
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
			}
		}
	}

	/**
	 * Scans for an entry named exactly "OneDrive Backup Enabled". Its presence alone gives true,
	 * whatever its value, and an empty list gives false.
	 */
	private static boolean isODBBackupEnabled(List<CloudCustomisableDetails> list) {
		boolean isODBUserLevelAcctEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if ("OneDrive Backup Enabled".equals(customisableDetails.getName())) {
				isODBUserLevelAcctEnabled = true;
				break;
			}
		}
		return isODBUserLevelAcctEnabled;
	}

	/**
	 * Works like the OneDrive check but matches "Exchange Backup Enabled". It stops at the first
	 * match and gives false when no entry has that name.
	 */
	private static boolean isExchangeBackupEnabled(List<CloudCustomisableDetails> list) {
		boolean isExchangeBackupEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if ("Exchange Backup Enabled".equals(customisableDetails.getName())) {
				isExchangeBackupEnabled = true;
				break;
			}
		}
		return isExchangeBackupEnabled;
	}

	/*
	 * Builds the rows of a backup overview report as a list of string lists, ready to be written to a
	 * spreadsheet. updateValuesToExcel reads per-cloud flags from the config registry and the cloud
	 * properties, then emits a title row, a row summarising the report filters, a header row, and one
	 * data row per BackupOverviewElement. Which columns appear depends on the product type
	 * ("Sharepoint", "ODB" or anything else) and on those flags, so every conditional header must be
	 * matched by the same condition when the data cells are added. Date and time strings are turned
	 * into timestamps and back through the class's own helpers.
	 *
	 * Suppresses the warnings caused by returning the raw List<List>, whose inner lists are built as
	 * List<String>.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * cloudDao:
	 * Data access used only to load the CloudProperties that decide whether the consent columns
	 * appear.
	 * registry:
	 * Per-cloud configuration looked up by cloud id to decide whether the additional AD and report
	 * attribute columns are shown.
	 */
	/**
	 * Returns rows in a fixed order: index 0 is the "Report generated on" title, index 1 is the
	 * filter summary, index 2 is the header, and each element of bkpOverViewList adds one row
	 * after that. The elements may be changed along the way, since missing last-successful times
	 * are filled in from the first backup times. An empty list yields only the three leading rows.
	 */
	private List<List> updateValuesToExcel(Cloud cloud,
			List<BackupOverviewElement> bkpOverViewList, long reportDate,
			ReportQueryElement reportQueryElement, String productType) {

		// flags for the additional AD and report attributes of this cloud
		int cloudId=cloud.getCloudId();
		boolean showAdditionalAdAttrbs = registry.get(cloudId)
				.showAdditionalAdAttrbs();
		boolean showAddReportAttrbs = registry.get(cloudId)
				.showAddReportAttr();
		isODBBackupEnabled(cloud.getCloudCustomisableDetails());
		boolean isODBEnabled = isODBEnabled(cloud.getCloudCustomisableDetails());

		// The consent flag comes from the stored cloud properties, not the registry; it adds two
		// header columns here and two cells per data row.
		CloudProperties cloudProperties = cloudDao.getCloudProperties(cloud
				.getCloudId());
		Boolean isShowUserConsentFieldInPolicies = cloudProperties
				.isShowUserConsentFieldInPolicies();

		List<List> recordToAdd = new ArrayList<List>();

		// HEADER ROW
		List<String> headerRow = new ArrayList<String>();

		// SharePoint rows start with four site columns, while all other products start with seven
		// user and asset columns; the data loop keeps the same split.
		if ("Sharepoint".equalsIgnoreCase(productType)) {
			headerRow.add("Site Name");
			headerRow.add("Site Status");
			headerRow.add("Site Installation Date");
			headerRow.add("Site Installation Time");
		} else {

			headerRow.add("User ID");
			headerRow.add("Email ID");
			headerRow.add("User Status");

			if ("ODB".equals(productType)) {
				headerRow.add("Asset Name");
				headerRow.add("Asset Status");
				headerRow.add("Asset Installation Date");
				headerRow.add("Asset Installation Time");
			} else {
				headerRow.add("Asset Name");
				headerRow.add("Device Status");
				headerRow.add("Device Installation Date");
				headerRow.add("Device Installation Time");
			}
		}

		headerRow.add("Os Type");
		// client version header is not added for sharepoint
		if (!"Sharepoint".equalsIgnoreCase(productType)) {
			headerRow.add("Client Version");
		}
		if (isShowUserConsentFieldInPolicies) {
			headerRow.add("Consent Given");
			headerRow.add("Consent Given Time");
		}

		if ("ODB".equalsIgnoreCase(productType)) {
			headerRow.add("OneDrive for Business Policy Name");
		} else if ("Sharepoint".equalsIgnoreCase(productType)) {
			headerRow.add("Sharepoint Online Policy Name");
		} else {
			headerRow.add("Backup Policy Name");
		}

		// These two columns pair with the per-row "Yes"/"No" target flag and the error-code reason
		// added under the same isODBEnabled check.
		if (isODBEnabled) {
			headerRow.add("Backup Target Assigned");
			headerRow.add("Reason");
		}

		headerRow.add("First Backup Start Date");
		headerRow.add("First Backup Start Time");
		headerRow.add("First Backup End Date");
		headerRow.add("First Backup End Time");
		headerRow.add("Full Backup Completed");

		headerRow.add("Last Successful Backup Start Date");
		headerRow.add("Last Successful Backup Start Time");
		headerRow.add("Last Successful Backup End Date");
		headerRow.add("Last Successful Backup End Time");
		
		if (showAddReportAttrbs) {
			headerRow.add("Last Backup Start Date");
			headerRow.add("Last Backup Start Time");
			headerRow.add("Last Backup End Date");
			headerRow.add("Last Backup End Time");
		}

		headerRow.add("Is Last Backup Completed");
		headerRow.add("Current Backup Start Date");
		headerRow.add("Current Backup Start Time");
		headerRow.add("Current Backup Status");
		headerRow.add("Current Backup Completion %");
		headerRow.add("Is Backup Running");

		// last heard headers are not added for sharepoint and ODB
		if (!"Sharepoint".equalsIgnoreCase(productType)
				&& !"ODB".equals(productType)) {
			headerRow.add("Last Heard Date");
			headerRow.add("Last Time Heard");
		}
		headerRow.add("Total Data Backed Up");
		headerRow.add("Notes");

		if (showAdditionalAdAttrbs) {
			headerRow.add("Display Name");
			headerRow.add("Location");
			headerRow.add("Department");
			if (isAADEnabled(cloud.getCloudCustomisableDetails())) {
				headerRow.add("Azure Active Directory User Status");
			} else {
				headerRow.add("Active Directory User Status");
			}
		}
		headerRow.add("Full Backup Size");
		headerRow.add("Full Backup No. of Files");
		headerRow.add("Last Successful Backup Size");
		headerRow.add("Last Successful Backup No. of Files");
		headerRow.add("Current Backup Progress - Size");
		headerRow.add("Current Backup Progress - No. of files");
		headerRow.add("Current Backup - Expected size");

		List<String> headerRow1 = new ArrayList<String>();
		// The title row holds a single cell with the report time passed through
		// getTimeZoneShortFormat.
		headerRow1.add("Report generated on "
				+ getTimeZoneShortFormat(reportDate));

		recordToAdd.add(headerRow1);

		// Generate user inputs row
		List<String> userInputsRow = new ArrayList<String>();
		// Every filter part ends with three spaces so that the parts read as separate fields in
		// one cell. Example: policy names ["A", "B"] produce "Policy Name :A, B   ".
		StringBuilder sb = new StringBuilder();
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ",
					reportQueryElement.getPolicyNames());
			sb.append("Policy Name :" + policyNames + "   ");
		}

		// For SharePoint the device name filter is shown as the site name, and the user filter is
		// left out.
		if ("Sharepoint".equalsIgnoreCase(productType)) {
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				sb.append("Site Name :"
						+ reportQueryElement.getDeviceName()
						+ "   ");
			}
		} else {
			if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
				sb.append("User ID :" + reportQueryElement.getUserName()
						+ "   ");
			}
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				sb.append("Device Name :"
						+ reportQueryElement.getDeviceName() + "   ");
			}
		}

		// The three include flags default to no and switch to "YES" only when the query enables
		// them; the same device flag is shown as blocked sites, blocked assets or blocked Assets
		// depending on the product.
		String includeUserswithoutdevice = "No";
		String includeblockedusers = "NO";
		String includeblockeddevices = "NO";

		if (reportQueryElement.isUserWithoutDeviceEnabled()) {
			includeUserswithoutdevice = "YES";
		}

		if (reportQueryElement.isShowBlockedUsers()) {
			includeblockedusers = "YES";
		}

		if (reportQueryElement.isShowBlockedDevices()) {
			includeblockeddevices = "YES";
		}

		if ("Sharepoint".equalsIgnoreCase(productType)) {
			sb.append("Include blocked sites: " + includeblockeddevices
					+ "   ");
		} else if("ODB".equalsIgnoreCase(productType)) {
			sb.append("Include Users without a asset installed: "
					+ includeUserswithoutdevice + "   ");
			sb.append("Include blocked users: " + includeblockedusers + "   ");
			sb.append("Include blocked assets: " + includeblockeddevices
					+ "   ");
		} else {
			sb.append("Include Users without a device installed: "
					+ includeUserswithoutdevice + "   ");
			sb.append("Include blocked users: " + includeblockedusers + "   ");
			sb.append("Include blocked Assets: " + includeblockeddevices
					+ "   ");

		}

		userInputsRow.add(sb.toString());

		recordToAdd.add(userInputsRow);
		recordToAdd.add(headerRow);

		// The cells of each row are appended in exactly the order of the header columns, because
		// no cell is placed by column name.
		for (BackupOverviewElement backupOverviewElement : bkpOverViewList) {
			List<String> firstRow = new ArrayList<String>();
			// Any exception while building a row is logged, and the row is still added with only
			// the cells filled before the failure, so it can be shorter than the header.
			try {
				boolean isDeviceActive = false;
				if ("Sharepoint".equalsIgnoreCase(productType)) {
					if (!StringUtils.isEmpty(backupOverviewElement
							.getDeviceName())) {
						firstRow.add(backupOverviewElement.getDeviceName());
					} else {
						firstRow.add("-");
					}
					isDeviceActive = backupOverviewElement.isDeviceActive();
					String deviceActive = getDeviceActiveState(
							backupOverviewElement, isDeviceActive);
					if (!StringUtils.isEmpty(deviceActive)) {
						firstRow.add(deviceActive);
					} else {
						firstRow.add("-");
					}
				} else {
					firstRow.add(backupOverviewElement.getUserId());
					firstRow.add(backupOverviewElement.getEmailId());

					String userActive = getUserActiveStatus(backupOverviewElement);
					firstRow.add(userActive);
					if (!StringUtils.isEmpty(backupOverviewElement
							.getDeviceName())) {
						firstRow.add(backupOverviewElement.getDeviceName());
					} else {
						firstRow.add("-");
					}

					isDeviceActive = backupOverviewElement.isDeviceActive();
					String deviceActive = getDeviceActiveState(
							backupOverviewElement, isDeviceActive);

					if (!StringUtils.isEmpty(deviceActive)) {
						firstRow.add(deviceActive);
					} else {
						firstRow.add("-");
					}
				}
				// A present installation date fills both the date and the time cells; otherwise
				// both get "-".
				if (!StringUtils.isEmpty(backupOverviewElement
						.getEpaInstallationDate())) {
					long installtionTimeStamp = getTime(backupOverviewElement
							.getEpaInstallationDate());
					firstRow.add(getDateInFormat(installtionTimeStamp,
							"dd-MMM-yyyy"));
					firstRow.add(getDateInFormat(installtionTimeStamp,
							"HH:mm:ss"));
				} else {
					firstRow.add("-");
					firstRow.add("-");
				}

				String osVersionBits = "";
				if (!StringUtils.isEmpty(backupOverviewElement.getOsVersion())) {

					if (!StringUtils.isEmpty(backupOverviewElement.getOsType())
							&& backupOverviewElement.getOsType().startsWith(
									"Window")) {

						// For Windows, only the text inside the first parentheses of the OS
						// version is kept. Example: type "Windows" with version "10.0 (64-bit)"
						// gives "Windows(64-bit)". Other types append the full version with no
						// separator, so "Mac" with "13.1" gives "Mac13.1".
						if (backupOverviewElement.getOsVersion().contains("(")) {
							osVersionBits = "("
									+ backupOverviewElement.getOsVersion()
											.substring(
													backupOverviewElement
															.getOsVersion()
															.indexOf("(") + 1,
													backupOverviewElement
															.getOsVersion()
															.indexOf(")")) + ")";
						} else {

							osVersionBits = backupOverviewElement
									.getOsVersion();
						}
					} else {
						osVersionBits = backupOverviewElement.getOsVersion();
					}
				}

				// The version is only appended when an OS type exists; without a type the cell is
				// "-" even if a version is known.
				if (!StringUtils.isEmpty(backupOverviewElement.getOsType())) {
					firstRow.add(backupOverviewElement.getOsType()
							+ osVersionBits);
				} else {
					firstRow.add("-");
				}

				if (!"Sharepoint".equalsIgnoreCase(productType)) {
					if (!StringUtils.isEmpty(backupOverviewElement
							.getClientVersion())) {
						firstRow.add(backupOverviewElement.getClientVersion());
					} else {
						firstRow.add("-");
					}
				}
				if (isShowUserConsentFieldInPolicies) {
					// Only Windows and Mac rows carry consent data; other OS types get two empty
					// cells so that the columns stay aligned.
					if (!(backupOverviewElement.getOsType().startsWith("Window") || backupOverviewElement.getOsType().startsWith("Mac"))) {
						firstRow.add("");
						firstRow.add("");
					}
					else {
						firstRow.add(backupOverviewElement.getConsentGiven());
						firstRow.add(backupOverviewElement.getConsentGivenTime());
					}
				}

				// ODB and SharePoint both read the OneDrive policy name; only the default product
				// uses the backup policy name.
				if ("ODB".equalsIgnoreCase(productType)) {
					firstRow.add(backupOverviewElement.getOneDrivePolicyName());
				} else if ("Sharepoint".equalsIgnoreCase(productType)) {
					firstRow.add(backupOverviewElement.getOneDrivePolicyName());
				} else {
					firstRow.add(backupOverviewElement.getPolicyName());
				}

				if (isODBEnabled) {
					if (backupOverviewElement.isBackupTargetAssigned()) {
						firstRow.add("Yes");
					} else {
						firstRow.add("No");
					}
					// The reason cell is blank only when a target is assigned and the error code
					// is 0; every other case shows the text from getCommentsForErrorCode. Because
					// & is used, both operands are always evaluated.
					if (backupOverviewElement.isBackupTargetAssigned()
							& backupOverviewElement.getBackupTargetErrorCode() == 0) {
						firstRow.add("");
					} else {
						firstRow.add(getCommentsForErrorCode(backupOverviewElement
								.getBackupTargetErrorCode()));
					}

				}

				// The start timestamp comes from getFirstBkpStartTime; when its formatted date or
				// time is empty, that cell gets "-".
				long firstBkpStartTime = getFirstBkpStartTime(backupOverviewElement);
				if (!StringUtils.isEmpty(getDateInFormat(firstBkpStartTime,
						"dd-MMM-yyyy"))) {
					firstRow.add(getDateInFormat(firstBkpStartTime,
							"dd-MMM-yyyy"));
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(getDateInFormat(firstBkpStartTime,
						"HH:mm:ss"))) {
					firstRow.add(getDateInFormat(firstBkpStartTime, "HH:mm:ss"));
				} else {
					firstRow.add("-");
				}

				// The end string is converted before its emptiness check, but the converted value
				// is used only when the string is non-empty.
				long firstbackupEndTime = getTime(backupOverviewElement
						.getFirstBkpEndTime());
				if (!StringUtils
						.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add(getDateInFormat(firstbackupEndTime,
							"dd-MMM-yyyy"));
				} else {
					firstRow.add("-");
				}
				if (!StringUtils
						.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add(getDateInFormat(firstbackupEndTime,
							"HH:mm:ss"));
				} else {
					firstRow.add("-");
				}
				String lastSuccessfulBackupEndTime = backupOverviewElement
						.getLastSuccessfulBackupEndTime();

				String lastSuccessfulBackupEndDate = "";

				// The first backup counts as completed when either the first backup end time or
				// the last successful end time is present; only when both are empty is it treated
				// as not completed.
				boolean isFirstBkpCompleted = !(StringUtils
						.isEmpty(backupOverviewElement.getFirstBkpEndTime()) && StringUtils
						.isEmpty(lastSuccessfulBackupEndTime));

				String firstBkpCompleted = getFirstBkpCompletedState(isFirstBkpCompleted);

				firstRow.add(firstBkpCompleted);
				String lastSuccessBkpStartTime = "";
				String lastSuccessBkpStartDate = "";
				if (isFirstBkpCompleted) {

					// If either last-successful time is missing, both are overwritten on the
					// element with the first backup's start and end, so the next four cells fall
					// back to the first backup.
					if (StringUtils.isEmpty(backupOverviewElement
							.getLastSuccessfulBackupStartTime())
							|| StringUtils
									.isEmpty(backupOverviewElement
											.getLastSuccessfulBackupEndTime())) {
						backupOverviewElement
								.setLastSuccessfulBackupStartTime(backupOverviewElement
										.getFirstBkpStartTime());
						backupOverviewElement
								.setLastSuccessfulBackupEndTime(backupOverviewElement
										.getFirstBkpEndTime());
					}

					long lstBkpStartTime = getTime(backupOverviewElement
							.getLastSuccessfulBackupStartTime());
					
					long lstBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
					// An end earlier than the start is replaced by start plus 7200000. Example:
					// start 1000 and end 500 give an end of 7201000.
					if(lstBkpStartTime > lstBkpEndTime){
						 lstBkpEndTime = lstBkpStartTime + 7200000L;
					}

					lastSuccessBkpStartTime = getDateInFormat(lstBkpStartTime,
							"HH:mm:ss");
					lastSuccessBkpStartDate = getDateInFormat(lstBkpStartTime,
							"dd-MMM-yyyy");

					lastSuccessfulBackupEndTime = getDateInFormat(lstBkpEndTime,
							"HH:mm:ss");

					lastSuccessfulBackupEndDate = getDateInFormat(lstBkpEndTime,
							"dd-MMM-yyyy");

				}
				// The four last-successful cells stay "-" when the first backup is not completed,
				// because the strings keep their empty starting values.
				if (!StringUtils.isEmpty(lastSuccessBkpStartDate)) {
					firstRow.add(lastSuccessBkpStartDate);
				} else {
					firstRow.add("-");
				}
				if (!StringUtils.isEmpty(lastSuccessBkpStartTime)) {
					firstRow.add(lastSuccessBkpStartTime);
				} else {
					firstRow.add("-");
				}
				if (!StringUtils.isEmpty(lastSuccessfulBackupEndDate)) {
					firstRow.add(lastSuccessfulBackupEndDate);
				} else {
					firstRow.add("-");
				}
				if (!StringUtils.isEmpty(lastSuccessfulBackupEndTime)) {
					firstRow.add(lastSuccessfulBackupEndTime);
				} else {
					firstRow.add("-");
				}
				
				// These four cells exist only when the registry enables the additional report
				// attributes, matching the optional header block.
				if (showAddReportAttrbs) {
					if (!StringUtils.isEmpty(backupOverviewElement
							.getLastBkpStartTime())) {
						long lastBkpStartTime = getTime(backupOverviewElement
								.getLastBkpStartTime());
						firstRow.add(getDateInFormat(lastBkpStartTime,
								"dd-MMM-yyyy"));
						firstRow.add(getDateInFormat(lastBkpStartTime,
								"HH:mm:ss"));
					} else {
						firstRow.add("-");
						firstRow.add("-");

					}
					if (!StringUtils.isEmpty(backupOverviewElement
							.getLastBkpEndTime())) {
						long lastBkpEndTime = getTime(backupOverviewElement
								.getLastBkpEndTime());
						firstRow.add(getDateInFormat(lastBkpEndTime,
								"dd-MMM-yyyy"));
						firstRow.add(getDateInFormat(lastBkpEndTime, "HH:mm:ss"));
					} else {
						firstRow.add("-");
						firstRow.add("-");
					}
				}

				// A null status is mapped to "-", so the status comparisons and the
				// equalsIgnoreCase call below never see null.
				String lastBkpStatus = backupOverviewElement.getLastBkpStatus();
				if (lastBkpStatus == null)
					lastBkpStatus = "-";

				// Is Last Backup Completed field
				if (backupOverviewElement.isLastBackupCompleted()) {
					firstRow.add("Y");
				} else {
					firstRow.add("N");
				}

				boolean isBackupRunning = StringUtils
						.isNotEmpty(lastBkpStatus)
						&& !("COMPLETED".equalsIgnoreCase(lastBkpStatus))
						&& !("PAUSED".equalsIgnoreCase(lastBkpStatus))
						&& !("INTERRUPTED".equalsIgnoreCase(lastBkpStatus))
						&& !("ABORTED".equalsIgnoreCase(lastBkpStatus))
						&& !("EXITED".equalsIgnoreCase(lastBkpStatus))
						&& StringUtils.isNotEmpty(backupOverviewElement
								.getNoOfFilesRemaining()) && isDeviceActive;

					// Current backup start cells are filled for any status other than COMPLETED.
					// When both the last backup start and the last successful end exist and the
					// start is earlier, the start is moved to the successful end plus 7200000
					// before it is formatted. Otherwise the raw stored string is written to both
					// cells.
					if (!StringUtils.isEmpty(lastBkpStatus)
							&& !("COMPLETED".equalsIgnoreCase(lastBkpStatus))) {
						String lstBkpStartTimeStr = backupOverviewElement
								.getLastBkpStartTime();
						String lstBkpStartDateStr = backupOverviewElement
								.getLastBkpStartTime();
						if (StringUtils.isNotEmpty(lstBkpStartTimeStr)
								&& StringUtils
										.isNotEmpty(backupOverviewElement
												.getLastSuccessfulBackupEndTime())) {
							long lstBkpStartTime = getTime(backupOverviewElement
									.getLastBkpStartTime());
							long lstsuccessBkpEndTime = getTime(backupOverviewElement
									.getLastSuccessfulBackupEndTime());
							if(lstBkpStartTime < lstsuccessBkpEndTime) {
								lstBkpStartTime = lstsuccessBkpEndTime + 7200000L;
							}
							lstBkpStartTimeStr = getDateInFormat(
									lstBkpStartTime, "HH:mm:ss");
							lstBkpStartDateStr = getDateInFormat(
									lstBkpStartTime, "dd-MMM-yyyy");
						}
						firstRow.add(lstBkpStartDateStr);
						firstRow.add(lstBkpStartTimeStr);
					} else {
						firstRow.add("-");
						firstRow.add("-");
					}
					// The status cell hides COMPLETED as "-" and shows every other status,
					// including the "-" given to a null status.
					if(lastBkpStatus.equalsIgnoreCase("COMPLETED"))
						firstRow.add("-");
					else
						firstRow.add(lastBkpStatus);
					
					int totalNoOfFiles = 0;
					int noOfFilesRemaining = 0;
					// The total is parsed as an int; a non-numeric value throws
					// NumberFormatException, which is caught by the row-level catch and leaves the
					// row short.
					if (!StringUtils.isEmpty(backupOverviewElement
							.getTotalNoOfFiles()))
						totalNoOfFiles = Integer
								.parseInt(backupOverviewElement
										.getTotalNoOfFiles());
					
					long percentage = 0;
					// The percentage uses the KB sizes when both are non-zero and otherwise falls
					// back to the file-count strings.
					if (backupOverviewElement.getTotalSizeToUploadInKB() !=0 && backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB() != 0) {
						percentage = getPercentageCompleted(backupOverviewElement
								.getTotalSizeToUploadInKB(),
								backupOverviewElement
										.getCurrentlyRunningBkpTotalSizeOfFilesInKB());
					} else {

						percentage = getPercentageCompleted(backupOverviewElement
								.getTotalNoOfFiles(),
								backupOverviewElement.getNoOfFilesRemaining());

					}

					
					// The percentage is shown only when a first backup start and a remaining-file
					// count exist and the status is neither COMPLETED nor SCANNING.
					if(StringUtils.isNotEmpty(backupOverviewElement
							.getFirstBkpStartTime())
							&& StringUtils
									.isNotEmpty(backupOverviewElement
											.getNoOfFilesRemaining())
						&&	!(lastBkpStatus.equalsIgnoreCase("COMPLETED")) && !(lastBkpStatus.equalsIgnoreCase("SCANNING"))) {
						firstRow.add(String.valueOf(percentage) + "%");
					} else {
						firstRow.add("-");
					}

				// "Is Backup Running" is Y only when the status is not a stopped or finished state
				// (COMPLETED, PAUSED, INTERRUPTED, ABORTED, EXITED, STOPPED, or the "-"
				// placeholder), a remaining-file count exists, and the device is active.
				boolean isBackupRunningStatus = StringUtils
						.isNotEmpty(lastBkpStatus)
						&& !("COMPLETED".equalsIgnoreCase(lastBkpStatus))
						&& !("PAUSED".equalsIgnoreCase(lastBkpStatus))
						&& !("INTERRUPTED".equalsIgnoreCase(lastBkpStatus))
						&& !("ABORTED".equalsIgnoreCase(lastBkpStatus))
						&& !("EXITED".equalsIgnoreCase(lastBkpStatus))
						&& !("STOPPED".equalsIgnoreCase(lastBkpStatus))
						&& StringUtils.isNotEmpty(backupOverviewElement
								.getNoOfFilesRemaining()) && isDeviceActive &&  !(lastBkpStatus.equalsIgnoreCase("-"));

				if (isBackupRunningStatus) {
					firstRow.add("Y");

				} else {
					firstRow.add("N");

				} 

				// last heard columns are not added for sharepoint and ODB
				if (!"Sharepoint".equalsIgnoreCase(productType)
						&& !"ODB".equals(productType)) {
					String lastHeardDate = "";
					// Both last-heard cells are "-" only when there is no positive access time and
					// none of the three backup end times is set.
					if ((backupOverviewElement.getLastAccessedTime() <= 0)
							&& !StringUtils.isNotEmpty(backupOverviewElement
									.getLastBkpEndTime())
							&& !StringUtils
									.isNotEmpty(backupOverviewElement
											.getLastSuccessfulBackupEndTime())
							&& !StringUtils.isNotEmpty(backupOverviewElement
									.getFirstBkpEndTime())) {
						firstRow.add("-");
						firstRow.add("-");
					} else {

						String lastAccessTime = getDateInFormat(
								backupOverviewElement.getLastAccessedTime(),
								"dd-MMM-yyyy HH:mm:ss");
						// Without a last backup end, the agent access time is used. With a
						// non-positive access time, the backup end string is used as it is.
						// Otherwise both are parsed with the same pattern and the later one wins.
						// A parse failure is logged and leaves lastHeardDate empty.
						if (StringUtils.isEmpty(backupOverviewElement
								.getLastBkpEndTime())) {
							lastHeardDate = lastAccessTime;
						} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
							lastHeardDate = backupOverviewElement
									.getLastBkpEndTime();
						}
						else {
							try {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"dd-MMM-yyyy HH:mm:ss");
								Date bkpEndTime = sdf
										.parse(backupOverviewElement
												.getLastBkpEndTime());
								Date lastAgentAccessTime = sdf
										.parse(lastAccessTime);
								if (bkpEndTime.compareTo(lastAgentAccessTime) > 0)
									lastHeardDate = backupOverviewElement
											.getLastBkpEndTime();
								else
									lastHeardDate = lastAccessTime;

							} catch (Exception e) {
								logger.error("...unable to process date...... "
										+ e.getMessage());
								logger.trace("Exception :"+e);

							}
						}
						// The last-heard time is never shown earlier than the last successful
						// backup end; an earlier value is raised to that end before the result is
						// split into date and time cells.
						long lastHeardDateTime = getTime(lastHeardDate);
						if (!StringUtils
								.isEmpty(backupOverviewElement
										.getLastSuccessfulBackupEndTime())) {
							long lstsuccessBkpEndTime = getTime(backupOverviewElement
									.getLastSuccessfulBackupEndTime());
							if (lastHeardDateTime < lstsuccessBkpEndTime) {
								lastHeardDate = getDateInFormat(
										lstsuccessBkpEndTime,
										"dd-MMM-yyyy HH:mm:ss");
								
							}
						}
						long lastHeardTimeStamp = getTime(lastHeardDate);
						firstRow.add(getDateInFormat(lastHeardTimeStamp,
								"dd-MMM-yyyy"));
						firstRow.add(getDateInFormat(lastHeardTimeStamp,
								"HH:mm:ss"));
					}
				}

				// These two cells fill the "Total Data Backed Up" and "Notes" columns.
				firstRow.add(backupOverviewElement.getStorageUtilized());
				firstRow.add(backupOverviewElement.getReason());

				// The AD columns show the display name, location and department, followed by Y or
				// N from the account status, whichever directory label the header used.
				if (showAdditionalAdAttrbs) {
					firstRow.add(backupOverviewElement.getDisplayName());
					firstRow.add(backupOverviewElement.getLocation());
					firstRow.add(backupOverviewElement.getDepartment());
					if (backupOverviewElement.isAccountStatus()) {
						firstRow.add("Y");
					} else {
						firstRow.add("N");
					}
				}
					// The full and last-successful size and file-count columns are filled only
					// when the first backup counts as completed; otherwise all four get "-".
					if (isFirstBkpCompleted) {
						firstRow.add(backupOverviewElement
								.getFirstFullBkpTotalSizeOfFiles());
						firstRow.add("" + backupOverviewElement.getFirstFullBkpNoOfFiles());
						firstRow.add(backupOverviewElement
								.getLastSucessfulBkpTotalSizeOfFiles());
						firstRow.add("" + backupOverviewElement.getLastSucessfulBkpNoOfFiles());
					} else {
						firstRow.add("-");
						firstRow.add("-");
						firstRow.add("-");
						firstRow.add("-");
					}

					// Progress size and file count are shown only while the status is STARTED,
					// which is narrower than the running check above.
					if (StringUtils.isNotEmpty(lastBkpStatus)
							&& "STARTED".equalsIgnoreCase(lastBkpStatus)) {
						firstRow.add(backupOverviewElement
								.getCurrentlyRunningBkpTotalSizeOfFiles());
						firstRow.add("" + 
								backupOverviewElement.getCurrentlyRunningBkpNoOfFiles());
					} else {
						firstRow.add("-");
						firstRow.add("-");
					}

					// The expected size is shown for any status other than COMPLETED, including
					// "-".
					if (StringUtils.isNotEmpty(lastBkpStatus)
							&& !("COMPLETED".equalsIgnoreCase(lastBkpStatus))) {
						firstRow.add(backupOverviewElement
								.getTotalSizeToUpload());
					} else {
						firstRow.add("-");
					}
			} catch (Exception e) {
				logger.trace("Exception :"+e);
				logger.error(" Exception in calculating percent  "
						+ e.getMessage());
			}
			// The row is added even after an exception, so one bad element never stops the
			// remaining rows.
			recordToAdd.add(firstRow);
		}

		return recordToAdd;
	}

	/*
	 * Builds report rows for backup overview reports, each row a list of cell strings, so that a
	 * spreadsheet can be written from them. Both row builders emit the same preamble: a
	 * generation-time row, a row echoing the query's policy names and day count, a section title row
	 * and a column header row. After the preamble comes one data row per backup element. The private
	 * helpers derive display values from a BackupOverviewElement: a corrected first-backup start time,
	 * status labels, a failure reason and error-code messages. Duplicate users are suppressed through
	 * a set of user ids, and the detailed builder takes that set from its caller so it can span
	 * several sections.
	 */
	/**
	 * Returns the preamble rows followed by one nine-cell row per distinct user, in list order.
	 * The cells are user, device, policy, first start and end, most recent start and end, last
	 * heard, and storage.
	 */
	private List<List> updateValuesToExcelForLongRunningBkpDPS(Cloud cloud,
			List<BackupOverviewElement> bkpOverViewList, long reportDate, ReportQueryElement reportQueryElement) {
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		headerRow.add("User ID");
		headerRow.add("Device Name");
		headerRow.add("Policy Name");
		headerRow.add("First Backup Start Date");
		headerRow.add("First Backup End Date");
		headerRow.add("Most Recent Backup Start Date");
		headerRow.add("Most Recent Backup End Date");
		headerRow.add("Last Heard Date");
		headerRow.add("Total Data Backed Up");

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(System.currentTimeMillis()));
		recordToAdd.add(headerRow1);

		List<String> userInputsRow = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		// getPolicyNames must be non-null. An empty list drops the policy part, so policies A and
		// B with 7 days give "Policy Name :A, B   Number of days :7", while no policies give only
		// "Number of days :7".
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			sb.append("Policy Name :" + policyNames +"   ");
		}
		sb.append("Number of days :" + reportQueryElement.getNoOfDays());
		userInputsRow.add(sb.toString());
		recordToAdd.add(userInputsRow);

		List<String> headerRow3 = new ArrayList<String>();
		headerRow3.add("Long running backup details");
		recordToAdd.add(headerRow3);

		recordToAdd.add(headerRow);
		// The set is local, so duplicates are only suppressed within this list. The first element
		// seen for a user id produces the row, and later elements for that user produce no row at
		// all.
		Set<String> protectedUsersSet = new HashSet<String>();
		for (BackupOverviewElement backupOverviewElement : bkpOverViewList) {
			// The row is created outside the try and appended after the catch, so an exception
			// part-way through still adds a row holding only the cells filled so far.
			List<String> firstRow = new ArrayList<String>();
			try {
				if (protectedUsersSet.contains(backupOverviewElement.getUserId())) {
					logger.debug("user already added to the excel so skip this device...");
					continue;
				}

				protectedUsersSet.add(backupOverviewElement.getUserId());
				/*
				 * Adding user id to first cell of each row.
				 */
				firstRow.add(backupOverviewElement.getUserId());
				/*
				 * Adding device name to second cell of each row.
				 */
				if (!StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
					firstRow.add(backupOverviewElement.getDeviceName());
				} else {
					firstRow.add("-");
				}
				/*
				 * Adding policy name to third cell of each row.
				 */
				if (!StringUtils.isEmpty(backupOverviewElement.getPolicyName())) {
					firstRow.add(backupOverviewElement.getPolicyName());
				} else {
					firstRow.add("-");
				}

				// The helper replaces a start time that falls after the first end time, so the
				// first-start cell never shows a date later than the first-end cell.
				long firstBkpStartTime = getFirstBkpStartTime(backupOverviewElement);
				/*
				 * Adding First Backup Start Date to cell of each row.
				 */
				if (!StringUtils.isEmpty(getDateInFormat(firstBkpStartTime, "dd-MMM-yyyy"))) {
					firstRow.add(getDateInFormat(firstBkpStartTime, "dd-MMM-yyyy"));
				} else {
					firstRow.add("-");
				}

				// The time is converted before the emptiness check, but it is only formatted when
				// the raw end string is non-empty; otherwise the cell is "-".
				long firstbackupEndTime = getTime(backupOverviewElement.getFirstBkpEndTime());
				/*
				 * Adding First Backup End Date to cell of each row.
				 */
				if (!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add(getDateInFormat(firstbackupEndTime, "dd-MMM-yyyy"));
				} else {
					firstRow.add("-");
				}

				String lastSuccessfulBackupEndTime = backupOverviewElement.getLastSuccessfulBackupEndTime();

				String lastSuccessfulBackupEndDate = "";
				// The most-recent start and end columns depend on the first backup having
				// completed; without a first end time both cells become "-".
				boolean isFirstBkpCompleted = !StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime());
				String lastSuccessBkpStartDate = "";
				if (isFirstBkpCompleted) {
					// When either last-successful value is missing, the start falls back to the
					// last backup start and the end column is blanked. The fallback is written
					// into the element itself, so the caller's object keeps the changed start
					// time.
					if (StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupStartTime())
							|| StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						backupOverviewElement.setLastSuccessfulBackupStartTime(backupOverviewElement.getLastBkpStartTime());
						lastSuccessfulBackupEndTime = null;
					}

					long lstBkpStartTime = getTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
					// The end date is only filled from a genuine last successful end; after the
					// fallback above this variable is null and the cell becomes "-".
					if (StringUtils.isNotEmpty(lastSuccessfulBackupEndTime)) {
						long lstBkpEndTime = getTime(lastSuccessfulBackupEndTime);
						lastSuccessfulBackupEndDate = getDateInFormat(lstBkpEndTime, "dd-MMM-yyyy");
					}
					lastSuccessBkpStartDate = getDateInFormat(lstBkpStartTime, "dd-MMM-yyyy");

				} else {
					lastSuccessBkpStartDate = null;
					lastSuccessfulBackupEndDate = null;
				}

				/*
				 * Adding Last Backup Start Date to cell of each row.
				 */
				if (!StringUtils.isEmpty(lastSuccessBkpStartDate)) {
					firstRow.add(lastSuccessBkpStartDate);
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(lastSuccessfulBackupEndDate)) {
					firstRow.add(lastSuccessfulBackupEndDate);
				} else {
					firstRow.add("-");
				}

				String lastHeardDate = "";
				// The last-heard cell is "-" only when all four sources are absent: access time,
				// last backup end, last successful end and first backup end.
				if (!(backupOverviewElement.getLastAccessedTime() > 0
						|| StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime())
						|| StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())
						|| StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime()))) {
					/*
					 * If no backup end time or agent access time then set default value as -
					 */
					firstRow.add("-");
				} else {

					// The numeric access time is rendered in the same pattern used to parse the
					// backup end string below, so the two can be parsed and compared.
					String lastAccessTime = getDateInFormat(backupOverviewElement.getLastAccessedTime(),
							"dd-MMM-yyyy HH:mm:ss");
					/*
					 * Last Heard date setting when new plan is subscribed but no backup has been
					 * performed.
					 */
					if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
						lastHeardDate = lastAccessTime;
					} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
						/*
						 * Last heard date where we are not getting last agent access and set last
						 * backup end time as last heard date
						 */
						lastHeardDate = backupOverviewElement.getLastBkpEndTime();
					} else {
						/*
						 * Both last agent access and bkp end time available then taking the max among
						 * those two and setting as last heard date
						 */
						
						try {
							// A parse failure only logs. lastHeardDate then stays empty and the
							// override steps below proceed with that empty value.
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
							Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());
							Date lastAgentAccessTime = sdf.parse(lastAccessTime);
							// When the two times are equal the access time wins, because only a
							// strictly later backup end is chosen.
							if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
								lastHeardDate = backupOverviewElement.getLastBkpEndTime();
							} else {
								lastHeardDate = lastAccessTime;
							}
						} catch (Exception e) {
							logger.error("...unable to process date...... " + e.getMessage());
							logger.trace("Exception :" + e);
						}
						
					}
						
					// A last successful end later than the chosen time replaces it. This lets a
					// completed backup raise the last-heard date but never lower it.
					long lastHeardDateTime = getTime(lastHeardDate);
					if(!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())){
						long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						if(lastHeardDateTime<lstsuccessBkpEndTime){
							lastHeardDate = getDateInFormat(lstsuccessBkpEndTime, "dd-MMM-yyyy HH:mm:ss");
						}
					}
					
					
					// The full timestamp string is converted back to a number and reformatted
					// date-only, matching the other date cells.
					long lastHeardTimeStamp = getTime(lastHeardDate);
					firstRow.add(getDateInFormat(lastHeardTimeStamp, "dd-MMM-yyyy"));
				}

				/*
				 * Total Data Backed Up for cell of each row.
				 */
				firstRow.add(backupOverviewElement.getStorageUtilized());
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error(" Exception in calculating percent  " + e.getMessage());
			}

			recordToAdd.add(firstRow);
		}

		return recordToAdd;
	}

	/**
	 * productType picks the layout. "Sharepoint" has no user column and no de-duplication, "ODB"
	 * shows an asset column and drops last heard, and any other value uses the device layout.
	 * header must be non-null.
	 */
	private List<List> updateValuesToExcelForDetailedDPS(Cloud cloud,
			List<BackupOverviewElement> protectedUsersBackupOverviewElementsList, long reportDate,
			ReportQueryElement reportQueryElement, String header, Set<String> protectedUsersSet, String productType) {
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		// Column counts: Sharepoint 7; ODB 8; other types 9. Non-Sharepoint layouts gain one
		// column when header is the long-running title.
		if ("Sharepoint".equals(productType)) {
			headerRow.add("Site Name");
			headerRow.add("SharePoint Policy Name");
			headerRow.add("First Backup Start Date");
			headerRow.add("First Backup End Date");
			headerRow.add("Most Recent Backup Start Date");
			headerRow.add("Most Recent Backup End Date");
			headerRow.add("Total Data Backed Up");
		} else {
			headerRow.add("User ID");
			if ("ODB".equals(productType))
				headerRow.add("Asset Name");
			else
				headerRow.add("Device Name");
			headerRow.add("Policy Name");
			headerRow.add("First Backup Start Date");
			headerRow.add("First Backup End Date");
			headerRow.add("Most Recent Backup Start Date");
			headerRow.add("Most Recent Backup End Date");
			if (!"ODB".equals(productType))
				headerRow.add("Last Heard Date");
			headerRow.add("Total Data Backed Up");
			// The header match is case-insensitive and repeated per row below, so the extra size
			// column appears in both header and data rows or in neither.
			if (header.equalsIgnoreCase("Long running backup details"))
				headerRow.add("Most Recent Backup Size");
		}

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(System.currentTimeMillis()));
		recordToAdd.add(headerRow1);

		List<String> userInputsRow = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			sb.append("Policy Name :" + policyNames +"   ");
		}
		sb.append("Number of days :" + reportQueryElement.getNoOfDays());
		userInputsRow.add(sb.toString());
		recordToAdd.add(userInputsRow);

		List<String> headerRow3 = new ArrayList<String>();
		// header is the section title and also the switch for the extra column, so callers must
		// pass the exact title text to get the size column.
		headerRow3.add(header);
		recordToAdd.add(headerRow3);

		recordToAdd.add(headerRow);
		for (BackupOverviewElement backupOverviewElement : protectedUsersBackupOverviewElementsList) {
			List<String> firstRow = new ArrayList<String>();
			try {
				// Sharepoint rows bypass the user-id set entirely and are neither checked against
				// it nor added to it.
				if (!"Sharepoint".equals(productType)) {
					if (protectedUsersSet.contains(backupOverviewElement.getUserId())) {
						logger.debug("user already added to the excel so skip this device...");
						continue;
					}
					// The set belongs to the caller and is updated here, so a user already listed
					// in an earlier call is skipped in later calls that share the same set.
					protectedUsersSet.add(backupOverviewElement.getUserId());
					/*
					 * Adding user id to first cell of each row.
					 */
					firstRow.add(backupOverviewElement.getUserId());
				}
				/*
				 * Adding device name to cell of each row.
				 */
				if (!StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
					firstRow.add(backupOverviewElement.getDeviceName());
				} else {
					firstRow.add("-");
				}

				/*
				 * Adding policy name to cell of each row.
				 */
				if ("Sharepoint".equals(productType)) {
					if (!StringUtils.isEmpty(backupOverviewElement.getSpPolicyName())) {
						firstRow.add(backupOverviewElement.getSpPolicyName());
					} else {
						firstRow.add("-");
					}
				} else if ("ODB".equals(productType)) {
					if (!StringUtils.isEmpty(backupOverviewElement.getOneDrivePolicyName())) {
						firstRow.add(backupOverviewElement.getOneDrivePolicyName());
					} else {
						firstRow.add("-");
					}
				} else if (!StringUtils.isEmpty(backupOverviewElement.getPolicyName())) {
					firstRow.add(backupOverviewElement.getPolicyName());
				} else {
					firstRow.add("-");
				}
				long firstBkpStartTime = getFirstBkpStartTime(backupOverviewElement);
				/*
				 * Adding First Backup Start Date to cell of each row.
				 */
				if (!StringUtils.isEmpty(getDateInFormat(firstBkpStartTime, "dd-MMM-yyyy"))) {
					firstRow.add(getDateInFormat(firstBkpStartTime, "dd-MMM-yyyy"));
				} else {
					firstRow.add("-");
				}

				long firstbackupEndTime = getTime(backupOverviewElement.getFirstBkpEndTime());
				/*
				 * Adding First Backup End Date to cell of each row.
				 */
				if (!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add(getDateInFormat(firstbackupEndTime, "dd-MMM-yyyy"));

				} else {
					firstRow.add("-");
				}

				String lastSuccessfulBackupEndTime = backupOverviewElement.getLastSuccessfulBackupEndTime();
				String lastSuccessfulBackupEndDate = "";
				boolean isFirstBkpCompleted = !StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime());
				String lastSuccessBkpStartDate = "";
				// Same derivation as the long-running builder, including writing the fallback
				// start time back into the element.
				if (isFirstBkpCompleted) {
					if (StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupStartTime())
							|| StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						backupOverviewElement
								.setLastSuccessfulBackupStartTime(backupOverviewElement.getLastBkpStartTime());
						lastSuccessfulBackupEndTime = null;
					}

					long lstBkpStartTime = getTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
					if (StringUtils.isNotEmpty(lastSuccessfulBackupEndTime)) {
						long lstBkpEndTime = getTime(lastSuccessfulBackupEndTime);
						lastSuccessfulBackupEndDate = getDateInFormat(lstBkpEndTime, "dd-MMM-yyyy");
					}

					lastSuccessBkpStartDate = getDateInFormat(lstBkpStartTime, "dd-MMM-yyyy");

				} else {
					lastSuccessBkpStartDate = null;
					lastSuccessfulBackupEndDate = null;

				}
				/*
				 * Adding Last Backup Start Date to cell of each row.
				 */
				if (!StringUtils.isEmpty(lastSuccessBkpStartDate)) {
					firstRow.add(lastSuccessBkpStartDate);
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(lastSuccessfulBackupEndDate)) {
					firstRow.add(lastSuccessfulBackupEndDate);
				} else {
					firstRow.add("-");
				}

				// Last heard is only computed for non-Sharepoint, non-ODB types, matching the
				// header that omits that column for those products.
				if (!"Sharepoint".equals(productType)) {
					if (!"ODB".equals(productType)) {
						String lastHeardDate = "";
						if (!(backupOverviewElement.getLastAccessedTime() > 0
								|| StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime())
								|| StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())
								|| StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime()))) {
							/*
							 * If no backup end time or agent access time then set default value as -
							 */
							firstRow.add("-");
						} else {

							String lastAccessTime = getDateInFormat(backupOverviewElement.getLastAccessedTime(),
									"dd-MMM-yyyy HH:mm:ss");
							/*
							 * Last Heard date setting when new plan is subscribed but no backup has been
							 * performed.
							 */
							if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
								lastHeardDate = lastAccessTime;
							} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
								/*
								 * Last heard date where we are not getting last agent access and set last
								 * backup end time as last heard date
								 */
								lastHeardDate = backupOverviewElement.getLastBkpEndTime();
							} else {
								/*
								 * Both last agent access and bkp end time available then taking the max among
								 * those two and setting as last heard date
								 */
								

								try {
								
								
									// A parse failure leaves lastHeardDate empty and is only
									// logged; the later override and formatting steps still run on
									// it.
									SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
									Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());
									Date lastAgentAccessTime = sdf.parse(lastAccessTime);
									if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
										lastHeardDate = backupOverviewElement.getLastBkpEndTime();
									} else {
										lastHeardDate = lastAccessTime;
									}
								} catch (Exception e) {
									logger.error("...unable to process date...... " + e.getMessage());
									logger.trace("Exception :" + e);
								}

								
							}
								
							// A later last successful end overrides the chosen time. For example,
							// if the access time is later than the backup end but earlier than the
							// last successful end, the last successful end is shown.
							long lastHeardDateTime = getTime(lastHeardDate);
							if(!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())){
								long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
								if(lastHeardDateTime<lstsuccessBkpEndTime){
									lastHeardDate = getDateInFormat(lstsuccessBkpEndTime, "dd-MMM-yyyy HH:mm:ss");
								}
							}

							long lastHeardTimeStamp = getTime(lastHeardDate);
							firstRow.add(getDateInFormat(lastHeardTimeStamp, "dd-MMM-yyyy"));

						}
					}
				}
				/*
				 * Total Data Backed Up for cell of each row.
				 */
				firstRow.add(backupOverviewElement.getStorageUtilized());
				// Long-running sections put the size of the currently running backup in this cell,
				// next to the total storage cell.
				if (header.equalsIgnoreCase("Long running backup details")) {
					// Most Recent Backup Size for cell of each row.
					firstRow.add(backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFiles());
				}
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error(" Exception in calculating percent  " + e.getMessage());
			}

			recordToAdd.add(firstRow);
		}

		// Unlike the long-running builder, each detailed section ends with a blank one-cell row,
		// which keeps consecutive sections visually apart.
		List<String> emptyRow = new ArrayList<>();
		emptyRow.add("");
		recordToAdd.add(emptyRow);
		return recordToAdd;
	}

	/**
	 * Returns true as soon as any entry is named exactly "AAD Enabled"; the entry's value is not
	 * examined. An empty list gives false, and a null list throws NullPointerException.
	 */
	private static boolean isAADEnabled(List<CloudCustomisableDetails> list) {
		boolean isAADEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if ("AAD Enabled".equals(customisableDetails.getName())) {
				isAADEnabled = true;
				break;
			}
		}
		return isAADEnabled;
	}

	/**
	 * Each code is tested by an independent if, so a code matches at most one message. Code 0
	 * returns early, any unrecognised code yields the empty string, and 204 and 543 share the same
	 * text.
	 */
	private static String getCommentsForErrorCode(int errorCode) {
		String comments = "";
		if (errorCode == 0) {
			return "Newly created user";
		}
		if (errorCode == 201) {
			comments = "Site not present in SharePoint";
		}
		if (errorCode == 202) {
			comments = "User OneDrive license invalid";
		}
		if (errorCode == 203) {
			comments = "Insufficient space in OneDrive subscription to use for backup";
		}

		if (errorCode == 404) {
			comments = "User site not found. Make sure the email ID provided is valid";
		}
		if (errorCode == 403) {
			comments = "OneDrive permission denied";
		}
		if (errorCode == 204) {
			comments = "OneDrive target not assigned";
		}
		if (errorCode == 543) {
			comments = "OneDrive target not assigned";
		}
		if (errorCode == 544) {
			comments = "Invalid Mailbox License";
		}
		if (errorCode == 449) {
			comments = "MailBox does not exist for User";
		}
		if (errorCode == 450) {
			comments = "No secondary site admin privilege";
		}
		if (errorCode == 1947) {
			comments = "Storage limit exceeded";
		}
		return comments;
	}

	/**
	 * For example, an end of 10,000,000 ms and a start of 12,000,000 ms give 10,000,000 −
	 * 7,200,000 = 2,800,000. When the end string is empty, the converted start is returned
	 * unchanged.
	 */
	private static long getFirstBkpStartTime(BackupOverviewElement backupOverviewElement) {
		long firstBkpStartTime = getTime(backupOverviewElement.getFirstBkpStartTime());
		if (StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {
			long firstBkpEndTime = getTime(backupOverviewElement.getFirstBkpEndTime());
			if (firstBkpStartTime > firstBkpEndTime) {
				// start after end: assume the first backup began two hours before it ended
				firstBkpStartTime = firstBkpEndTime - (1000 * 60 * 60 * 2);
			}
		}
		return firstBkpStartTime;
	}

	/**
	 * Maps completion of the first backup to "Y" or "N" for a yes/no cell.
	 */
	private static String getFirstBkpCompletedState(boolean isFirstBkpCompleted) {
		String firstBkpCompleted;
		if (isFirstBkpCompleted) {
			firstBkpCompleted = "Y";
		} else {
			firstBkpCompleted = "N";
		}
		return firstBkpCompleted;
	}

	/**
	 * Any user not flagged active is labelled "Blocked"; no other status is possible.
	 */
	private static String getUserActiveStatus(BackupOverviewElement backupOverviewElement) {
		String userActive;
		if (backupOverviewElement.isUserActive()) {
			userActive = "Active";
		} else {
			userActive = "Blocked";
		}
		return userActive;
	}

	/**
	 * An inactive device returns "Blocked" before decoupling is checked, so an inactive decoupled
	 * device still reads "Blocked". An active device with no name reads "" if it has no
	 * installation date, and "Blocked" otherwise.
	 */
	private static String getDeviceActiveState(BackupOverviewElement backupOverviewElement, boolean isDeviceActive) {

		if (!isDeviceActive) {
			String deviceActive = "Blocked";
			return deviceActive;
		}
		String deviceActive;
		if (backupOverviewElement.isDecoupled()) {
			deviceActive = "Decoupled";
		} else if (isDeviceActive && !StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
			deviceActive = "Active";
		} else if (StringUtils.isEmpty(backupOverviewElement.getEpaInstallationDate())) {
			deviceActive = "";
		} else {
			deviceActive = "Blocked";
		}
		return deviceActive;
	}

	/**
	 * Example: status "COMPLETED", empty stored reason and a running backup give the server-busy
	 * message. Status "FAILED" with stored reason "X" gives "X". A non-running backup or an empty
	 * status always gives "".
	 */
	private static String getReason(BackupOverviewElement backupOverviewElement, String lastBkpStatus,
			boolean isBackupRunning) {
		String reason = backupOverviewElement.getReason();

		// STARTED, COMPLETED and SCANNING first clear the stored reason, so only the busy message
		// below can reappear for them.
		if (!StringUtils.isEmpty(lastBkpStatus) && ("STARTED".equalsIgnoreCase(lastBkpStatus)
				|| "COMPLETED".equalsIgnoreCase(lastBkpStatus)
				|| "SCANNING".equalsIgnoreCase(lastBkpStatus))) {
			reason = "";
		}

		if (StringUtils.isEmpty(backupOverviewElement.getReason())
				&& !"STARTED".equalsIgnoreCase(lastBkpStatus)
				&& "COMPLETED".equalsIgnoreCase(lastBkpStatus)) {
			reason = "Backup temporarily suspended because server is busy.Will be retried later";
		}
		// This check runs last, so it overrides both earlier assignments.
		if ((!isBackupRunning) || StringUtils.isEmpty(lastBkpStatus)) {
			reason = "";
		}
		return reason;
	}

	/*
	 * Turns lists of string rows into styled Apache POI sheets and saves whole workbooks as report
	 * files under fixed directories. Data moves one way. A caller builds a List of string lists:
	 * updateSyncValuesToExcel shows the shape, with a title row, a heading row, then one row per
	 * element. A create method adds one sheet and styles only rows at set positions, and a write
	 * method saves the finished workbook to a file named from the report kind and an optional
	 * scheduler display name. Sheets must be created before the write call, because writing saves only
	 * what the workbook holds at that moment. Work inside each try is logged, not rethrown, so a
	 * failure leaves a partial sheet or no file with only a log entry.
	 *
	 * Helpers that compute percentages and write Excel workbooks and their sheets for the report files.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * logger:
	 * Shared by all instances; every catch block logs the exception at trace level and its message
	 * at error level.
	 */
	/**
	 * Parses both counts and returns (total - remaining) * 100 / total with integer division, e.g.
	 * "200" and "50" give 150 * 100 / 200 = 75. A remaining count of 0 returns 0 at once, even
	 * when total is positive, whether it was parsed, empty or unparseable.
	 */
	private static long getPercentageCompleted(String totalNoOfFiles, String noOfFilesRemaining) {
		long totalNoOfFilesValue = 0;
		long noOfFilesRemainingValue = 0;
		try {
			if (!StringUtils.isEmpty(totalNoOfFiles)) {
				totalNoOfFilesValue = Integer.parseInt(totalNoOfFiles);
			}

			if (!StringUtils.isEmpty(noOfFilesRemaining)) {
				noOfFilesRemainingValue = Integer.parseInt(noOfFilesRemaining);
			}
		} catch (final NumberFormatException e) {
			logger.trace("Exception :" + e);
			logger.error(" Exception in calculating percent  " + e.getMessage());
		}
		if (noOfFilesRemainingValue == 0) {
			return 0;
		}
		final long filesBackedup = totalNoOfFilesValue - noOfFilesRemainingValue;
		// 100 is only the fallback for a total of 0, and the total <= 0 check below turns that
		// case into 0 anyway.
		long percentage = 100;
		if (totalNoOfFilesValue != 0) {
			percentage = (filesBackedup * 100) / (totalNoOfFilesValue);
		}
		logger.debug(filesBackedup + "/" + totalNoOfFilesValue + "...getpercent...." + percentage);
		// Only the upper bound is clamped: a remaining count above total gives a negative result,
		// e.g. total 10 and remaining 20 give -10 * 100 / 10 = -100.
		if (percentage > 100) {
			percentage = 100;
		}
		// Runs after the clamp, so a zero or negative total always ends as 0, e.g. total -5 and
		// remaining 5 compute 200, clamp to 100, then become 0.
		if (totalNoOfFilesValue <= 0) {
			percentage = 0;
		}
		return percentage;

	}

	/**
	 * Builds the target file inside baseDir and rejects any name whose canonical path is not
	 * strictly below the base. Canonical paths resolve ".." and symbolic links, so a display name
	 * like "../x" inside the file name makes this throw IOException. Requiring the separator after
	 * the base path also rejects a sibling directory that only shares the base's prefix.
	 * getCanonicalPath may itself throw IOException, which the write methods catch and log.
	 */
	private static File resolveReportFile(String baseDir, String fileName) throws IOException {
		File base = new File(baseDir);
		File file = new File(base, fileName);
		String basePath = base.getCanonicalPath();
		if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
			throw new IOException("Invalid report file name: " + fileName);
		}
		return file;
	}

	/**
	 * Returns remaining * 100 / total truncated toward zero: total 40 and remaining 10 give 25,
	 * total 3 and remaining 1 give 33. Whenever total is 0 the result is 100 whatever remaining
	 * is, so the both-zero check only makes one of those cases explicit.
	 */
	private static long getPercentageCompleted(long totalNoOfFiles, long noOfFilesRemaining) {
		if ((totalNoOfFiles == 0) && (noOfFilesRemaining == 0)) {
			return 100;
		}
		long percentage = 100;
		if (totalNoOfFiles != 0) {
			percentage = ((noOfFilesRemaining * 100) / (totalNoOfFiles));
		}
		return percentage;
	}

	/**
	 * Returns uploadedFiles * 100 / totalNoOfFiles, e.g. 7 of 8 gives 87. Nothing clamps it, so
	 * more uploads than the total give over 100. The guard returns 100 whenever totalNoOfFiles is
	 * 0, so the division never has a zero divisor.
	 */
	private static long getPercentageCompleted1(long uploadedFiles, long totalNoOfFiles) {
		if ((totalNoOfFiles == 0) && (totalNoOfFiles == 0)) {
			return 100;
		}
		long percentage = 100;
		percentage = ((uploadedFiles * 100) / (totalNoOfFiles));
		logger.debug("..percentage.." + percentage + "....");
		return percentage;
	}

	/**
	 * Builds rows for a sync overview sheet: row 0 is one title cell with the formatted report
	 * date, row 1 holds the six column headings, then one row per element in list order. The
	 * create methods here style rows by position only, so this order decides which rows look like
	 * titles.
	 */
	private static List<List> updateSyncValuesToExcel(final List<SyncOverviewExcelElement> syncOverviewExcelList,
			long reportDate) {
		final List<List> recordToAdd = new ArrayList<List>();
		final List<String> headerRow = new ArrayList<String>();
		headerRow.add("User ID");
		headerRow.add("Email ID");
		headerRow.add("Backup Policy Name");
		headerRow.add("Total Data Backed Up");
		headerRow.add("User Active?");
		headerRow.add("Last Login Time");

		final List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(reportDate));

		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);

		for (SyncOverviewExcelElement syncOverviewExcelElement : syncOverviewExcelList) {
			List<String> firstRow = new ArrayList<String>();

			firstRow.add(syncOverviewExcelElement.getUserId());
			firstRow.add(syncOverviewExcelElement.getEmailId());
			firstRow.add(syncOverviewExcelElement.getPolicyName());
			firstRow.add(syncOverviewExcelElement.getStorageUtilized());
			firstRow.add(Boolean.toString(syncOverviewExcelElement.isUserActive()));
			// Without a start time the row has only five cells and the last column stays blank. A
			// non-numeric value makes Long.valueOf throw NumberFormatException, which this method
			// does not catch.
			if (!StringUtils.isEmpty(syncOverviewExcelElement.getLastBkpStartTime())) {
				firstRow.add(getDateInFormat(Long.valueOf(syncOverviewExcelElement.getLastBkpStartTime()),
						"dd-MMM-yyyy HH:mm:ss"));
			}
			recordToAdd.add(firstRow);
		}

		return recordToAdd;
	}

	/**
	 * Saves the HSSF workbook to one fixed path, replacing any earlier file there, since
	 * FileOutputStream truncates. Try-with-resources closes the stream even when write fails, and
	 * any error is only logged.
	 */
	void writeExcelForXls(int cloudId, HSSFWorkbook workbook) {

		try (FileOutputStream fos = new FileOutputStream(
				new File("/zallavia//bkpOverview/Backup_OverviewStatus.xlsx"));) {
			HSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Uses the fixed overview name unless a non-null element has a display name, e.g. "Weekly"
	 * gives Backup_OverviewStatus_From_Scheduler_Weekly.xlsx. The name goes through
	 * resolveReportFile inside the try, so a name that leaves the directory is only logged and no
	 * file is written.
	 */
	void writeExcelForXlsx(int cloudId, XSSFWorkbook workbook, ReportQueryElement reportQueryElement) {
		String fileName = "Backup_OverviewStatus.xlsx";
		if (reportQueryElement != null && !StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
			fileName = "Backup_OverviewStatus_From_Scheduler_" + reportQueryElement.getDisplayName() + ".xlsx";
		}
		try (FileOutputStream fos = new FileOutputStream(resolveReportFile("/zallavia//bkpOverview/", fileName));) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * The name never varies, so each call replaces the previous product overview file; open and
	 * write errors are logged, not thrown, and make it return false.
	 */
	boolean writeExcelForXlsxForProductOverview(int cloudId, XSSFWorkbook workbook,
			ReportQueryElement reportQueryElement) {
		String fileName = "Product_OverviewStatus.xlsx";
		try (FileOutputStream fos = new FileOutputStream(new File("/zallavia//bkpOverview/" + fileName));) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * reportQueryElement must not be null: it is dereferenced before the try, so a null throws
	 * NullPointerException to the caller instead of being logged. With a display name the file
	 * becomes DataProtectionScorecard_From_Scheduler_<name>.xlsx in the reports directory, checked
	 * by resolveReportFile.
	 */
	void writeExcelForXlsxForSummary(int cloudId, XSSFWorkbook workbook, ReportQueryElement reportQueryElement) {
		String fileName = "DataProtectionScorecard.xlsx";
		if (!StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
			fileName = "DataProtectionScorecard_From_Scheduler_" + reportQueryElement.getDisplayName() + ".xlsx";
		}
		try (FileOutputStream fos = new FileOutputStream(resolveReportFile("/zallavia//reports/", fileName));) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Each call replaces the sync user overview file at its fixed path; errors while opening or
	 * writing are logged only.
	 */
	void writeSyncUserExcelForXlsx(int cloudId, XSSFWorkbook workbook) {

		try (FileOutputStream fos = new FileOutputStream(
				new File("/zallavia//bkpOverview/Sync_User_OverviewStatus.xlsx"));) {
			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Picks the base name from the flag, adds the scheduler suffix, then the extension. For
	 * example, systemNotProtected false with display name "Daily" gives
	 * UsersWithoutAnySystemsProtected_From_Scheduler_Daily.xlsx. As in the scorecard writer,
	 * reportQueryElement is dereferenced outside the try and must be non-null.
	 */
	void writeExcelXlsx(int cloudId, XSSFWorkbook workbook, ReportQueryElement reportQueryElement,
			boolean systemNotProtected) {
		String fileName = "SystemNotProtected";
		if (!systemNotProtected) {
			fileName = "UsersWithoutAnySystemsProtected";
		}

		if (!StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
			fileName = fileName + "_From_Scheduler_" + reportQueryElement.getDisplayName();
		}
		// The extension is added last so the scheduler suffix comes before ".xlsx".
		fileName = fileName + ".xlsx";
		try (FileOutputStream fos = new FileOutputStream(resolveReportFile("/zallavia//reports/", fileName));) {
			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Writes to the sync overview directory, not the backup overview one, replacing any file of
	 * that name; failures are logged only.
	 */
	void writeSyncExcelForXlsx(int cloudId, XSSFWorkbook workbook) {

		try (FileOutputStream fos = new FileOutputStream(
				new File("/zallavia//syncOverview/Sync_OverviewStatus.xlsx"));) {
			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Adds a sheet named "FIRST SHEET" and writes each inner list as one row, with cell k taken
	 * from element k; rownum always equals j. createSheet is outside the try, so an exception it
	 * raises, for example on a second call that reuses the name in one workbook, reaches the
	 * caller.
	 */
	void createExcelForXls(List<List> rows, HSSFWorkbook workbook) throws Exception {
		HSSFSheet firstSheet = workbook.createSheet("FIRST SHEET");
		int rownum = 0;

		try {
			for (int j = 0; j < rows.size(); j++) {

				HSSFRow row = firstSheet.createRow(rownum);
				// The raw lists are cast unchecked; a non-String element fails with
				// ClassCastException when read, and the catch logs it, leaving the sheet filled
				// only up to that cell.
				List<String> rowValues = (List<String>) rows.get(j);
				for (int k = 0; k < rowValues.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(rowValues.get(k));

					// Rows 0 and 1 both get the 12-point fill style, the A1:C1 merge request (at the
					// first cell) and the alignment call. A new style and font are made for every
					// styled cell, so each heading cell adds one style and one font to the workbook.
					if ((rownum == 0) || (rownum == 1)) {
						HSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						HSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						if (k == 0) {
							firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						}
						CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
					}

					// Runs after the block above, so on row 0 cells this 10-point style replaces
					// the one just set, and only row 1 keeps the 12-point style.
					if (rownum == 0) {
						HSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GOLD.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						HSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}

				}
				rownum++;
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Same row loop as createExcelForXls with a three-row layout. Rows 0 and 1 are titles, each
	 * merged across columns A to C of its own row, row 2 holds the column headings, and later rows
	 * keep the default style. An empty outer list leaves an empty sheet.
	 */
	void createExcelForXlsx(List<List> rows, XSSFWorkbook workbook) throws Exception {
		XSSFSheet firstSheet = workbook.createSheet("FIRST SHEET");
		int rownum = 0;

		try {
			for (int j = 0; j < rows.size(); j++) {
				XSSFRow row = firstSheet.createRow(rownum);
				List<String> rowValues = (List<String>) rows.get(j);

				for (int k = 0; k < rowValues.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(rowValues.get(k));

					if (rownum == 0) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						// The merge always covers the first three columns whatever the row length,
						// and is issued once, at the row's first cell.
						if (k == 0) {
							firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						}
						CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
					}

					if (rownum == 1) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						if (k == 0) {
							firstSheet.addMergedRegion(CellRangeAddress.valueOf("A2:C2"));
						}
						CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
					}
					// Row 2 gets the other fill and the 10-point heading font; every row from 3 on
					// is data and stays plain.
					if (rownum == 2) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GOLD.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}

				}
				rownum++;
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Uses the caller's sheet name, so several calls can add separate sheets to one workbook. Rows
	 * 0 to 2 are three bold title lines, each merged over columns A to C of its own row, row 3
	 * holds the column headings, and the rest is data.
	 */
	void createExcelSheetForDPS(List<List> rows, XSSFWorkbook workbook, String sheetName) throws Exception {
		XSSFSheet firstSheet = workbook.createSheet(sheetName);
		int rownum = 0;
		// Declared outside the loop only as a holder; each styled cell still gets a new font from
		// createFont.
		XSSFFont font = null;

		try {
			for (int j = 0; j < rows.size(); j++) {
				XSSFRow row = firstSheet.createRow(rownum);
				List<String> rowValues = (List<String>) rows.get(j);

				for (int k = 0; k < rowValues.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(rowValues.get(k));
					if (rownum == 0) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						font.setBold(true);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						if (k == 0) {
							firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						}
						CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
					}
					if (rownum == 1) {

						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						font.setBold(true);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						if (k == 0) {
							firstSheet.addMergedRegion(CellRangeAddress.valueOf("A2:C2"));
						}
						CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
					}
					if (rownum == 2) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						font.setBold(true);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						if (k == 0) {
							firstSheet.addMergedRegion(CellRangeAddress.valueOf("A3:C3"));
						}
						CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
					}
					// Row 3 uses the other fill and a 10-point font without setBold, which sets
					// the heading row apart from the bold titles.
					if (rownum == 3) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GOLD.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}

				}
				rownum++;
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Fixed-layout sheet named "License Information": row 0 is the merged title, rows 17 and 24
	 * get the title fill with a 10-point font, and row 18 gets the heading style. Styling is by
	 * position only, so the caller's list must put those rows at exactly these indices; all other
	 * rows stay plain.
	 */
	void createExcelForProductOverviewXlsx(List<List> rows, XSSFWorkbook workbook) throws Exception {
		XSSFSheet firstSheet = workbook.createSheet("License Information");
		int rownum = 0;

		try {
			for (int j = 0; j < rows.size(); j++) {
				XSSFRow row = firstSheet.createRow(rownum);
				List<String> rowValues = (List<String>) rows.get(j);

				for (int k = 0; k < rowValues.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(rowValues.get(k));
					if (rownum == 0) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						if (k == 0) {
							firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						}
						CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
					}
					if (rownum == 17) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						if (k == 0) {
							firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						}
						CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
					}
					if (rownum == 18) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GOLD.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}
					if (rownum == 24) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						if (k == 0) {
							firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						}
						CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
					}

				}
				rownum++;
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Two-row layout on a named sheet: row 0 is the title merged over columns A to C, row 1 holds
	 * the column headings, and every later row is plain data. An empty outer list still leaves a
	 * blank sheet with that name in the workbook.
	 */
	void createExcelForProductOverviewSheet(List<List> rows, XSSFWorkbook workbook, String sheetName) throws Exception {
		XSSFSheet firstSheet = workbook.createSheet(sheetName);
		int rownum = 0;

		try {
			for (int j = 0; j < rows.size(); j++) {
				XSSFRow row = firstSheet.createRow(rownum);
				List<String> rowValues = (List<String>) rows.get(j);

				for (int k = 0; k < rowValues.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(rowValues.get(k));
					if (rownum == 0) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						if (k == 0) {
							firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						}
						CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
					}

					if (rownum == 1) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GOLD.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}
				}
				rownum++;
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/*
	 * Builds report data for one cloud: per-user and per-device backup history, cloud-wide backup
	 * counters, daily sync totals and an Excel export of those totals. Injected DAOs supply domain
	 * rows, and each public method maps them into display elements, formatting sizes through
	 * formatFileSize and millisecond timestamps as local dates. The Excel export takes this path:
	 * daily rows are fetched, turned into a list of string rows (title, date range, header, data),
	 * rendered into an XSSFWorkbook, written to a local file, uploaded through BlobStorageHelper, and
	 * the resulting URL is returned in the response header. The class keeps no mutable state of its
	 * own, and every date formatter is created inside the call that uses it.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * reportsLabel:
	 * Label passed to uploadreportsToBlob so that generated workbooks are stored under the reports
	 * product type.
	 */
	/**
	 * Formats the instant in the JVM default zone and appends the zone's short standard-time name,
	 * because the daylight flag is false; during summer time the suffix is therefore still the
	 * standard abbreviation, even though the clock time reflects daylight saving.
	 */
	private static String getTimeZoneShortFormat(long milliSeonds) {
		TimeZone toTimeZone = TimeZone.getDefault();
		DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		Date resultdate = new Date(milliSeonds);
		String displayName = toTimeZone.getDisplayName(false, TimeZone.SHORT);
		return sdf.format(resultdate) + " " + displayName;

	}

	/**
	 * Same as getTimeZoneShortFormat but with the time of day dropped, for the From/To range line
	 * of the sync workbook.
	 */
	private static String getTimeZoneShortFormatwithoutTime(long milliSeonds) {
		TimeZone toTimeZone = TimeZone.getDefault();
		DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		Date resultdate = new Date(milliSeonds);
		String displayName = toTimeZone.getDisplayName(false, TimeZone.SHORT);
		return sdf.format(resultdate) + " " + displayName;

	}

	/**
	 * With a user name, returns one row per non-deleted device of that user, and an empty list if
	 * the user is not found; with an empty name, walks the user page chosen by skipValue and does
	 * the same for each user. The created timestamp on every row is the user's creation time, not
	 * the device's.
	 */
	@Override
	public List<UserDeviceHistoryElement> getUserHistoryElement(int cloudId,
			String cloudName, String userName, int skipValue) {
		List<UserDeviceHistoryElement> deviceHistoryElements = new ArrayList<>();
		if (!StringUtils.isEmpty(userName)) {
			// The user lookup only gates the branch and supplies the creation time; the overviews
			// themselves are queried by cloudId and user name alone.
			User user = userDao.getUserInfoByName(cloudId, cloudName, userName);
			if (user != null) {
				List<DeviceBackupOverView> list = deviceDao.getAllOverviews(
						cloudId, userName);
				if (!CollectionUtils.isEmpty(list)) {
					for (DeviceBackupOverView deviceBackupOverView : list) {
						if (deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()) {
							UserDeviceHistoryElement userDeviceHistoryElement = new UserDeviceHistoryElement();
							userDeviceHistoryElement.setUserName(userName);
							userDeviceHistoryElement
									.setDeviceName(deviceBackupOverView
											.getDeviceName());
							Long storageUsed = deviceBackupOverView.getStorageUtilized() ;
							userDeviceHistoryElement.setStorageUsed(formatFileSize(storageUsed));
							String date = user.getCreatedTimestamp();
							if (!StringUtils.isEmpty(date)) {
								// Long.valueOf throws NumberFormatException on a non-numeric
								// stored timestamp, and nothing here catches it, so such a value
								// aborts the whole call.
								Long dateLong = Long.valueOf(date);
								userDeviceHistoryElement.setCreatedTimestamp(getDate(dateLong));
							}
							deviceHistoryElements.add(userDeviceHistoryElement);
						}
					}
				}
			}
		} else {
			logger.debug("get all userss for user history....");
			// skipValue is forwarded as a paging offset, so one call covers only the page of users
			// the DAO returns for it.
			List<User> users = userDao
					.getAllUsers(cloudId, cloudName, skipValue,false, "false");
			for (User user : users) {
				if (user != null) {
					List<DeviceBackupOverView> list = deviceDao.getAllOverviews(
							cloudId, user.getUserName());
					if (!CollectionUtils.isEmpty(list)) {
						for (DeviceBackupOverView deviceBackupOverView : list) {
							if (deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()) {
								UserDeviceHistoryElement userDeviceHistoryElement = new UserDeviceHistoryElement();
								userDeviceHistoryElement.setUserName(user
										.getUserName());
								userDeviceHistoryElement
										.setDeviceName(deviceBackupOverView
												.getDeviceName());
								Long storageUsed = deviceBackupOverView.getStorageUtilized() ;
								userDeviceHistoryElement.setStorageUsed(formatFileSize(storageUsed));
								String date = user.getCreatedTimestamp();
								if (!StringUtils.isEmpty(date)) {
									Long dateLong = Long.valueOf(date);
									userDeviceHistoryElement
											.setCreatedTimestamp(getDate(dateLong));
								}

								deviceHistoryElements
										.add(userDeviceHistoryElement);
							}
						}
					}
				}
			}
		}

		return deviceHistoryElements;
	}

	@Override
	public List<UserDeviceHistoryElement> getDeviceHistoryElement(int cloudId,
			String cloudName, String deviceName, int skipValue) {
		// Each row array is read by position: [0] storage as Long, [1] device name, [2] user name,
		// [3] creation time as a numeric String or null.
		List<Object[]> deviceHistoryElementsList = backUpImageDao
				.getDeviceHistoryElement(cloudId, cloudName, deviceName,
						skipValue);
		List<UserDeviceHistoryElement> deviceHistoryElements = new ArrayList<>();
		for (Object[] object : deviceHistoryElementsList) {
			UserDeviceHistoryElement userDeviceHistoryElement = new UserDeviceHistoryElement();
			userDeviceHistoryElement.setDeviceName((String) object[1]);
			Long storageUsed   = (Long) object[0];
			userDeviceHistoryElement.setStorageUsed(formatFileSize(storageUsed));
			String userName = (String) object[2];
			userDeviceHistoryElement.setUserName(userName);
			
			// A null creation time leaves the element's timestamp unset instead of failing the
			// parse.
			if(object[3] != null) {
			Long createdTimestamp = Long.parseLong(((String) object[3]));
			
			userDeviceHistoryElement.setCreatedTimestamp(getDate(createdTimestamp));
			}
			// The storage from the row array is replaced by this per-device, per-user query, so
			// the element ends up carrying the second figure; this costs one extra DAO call per
			// returned row.
			storageUsed = backUpImageDao.getStorageUsedForDevice(cloudId , cloudName , deviceName , userName);
			userDeviceHistoryElement.setStorageUsed(formatFileSize(storageUsed));
			deviceHistoryElements.add(userDeviceHistoryElement);
		}
		return deviceHistoryElements;
	}

	@Override
	public CloudOverviewElement getCloudOverviewElementForServerBackup(
			int cloudId, String cloudName) {
      logger.debug("CloudOverviewElement getCloudOverviewElementForServerBackup(int cloudId, String cloudName) > BEGIN >");
		CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
		long deviceCount = 0;
		long noOfRestoresDone = 0;
		long noOfBackupsDone = 0;
		long totalDiskSpaceUsed = 0;
		long totalRawDiskSpacebeforeBackup = 0;
		try {
			// The overview array is read by position: [0] disk space used, [1] backups done, [2]
			// restores done; only [2] may be null and then counts as 0.
			Object[] arr = deviceDao.getCloudOverView(cloudId, false, null, null);
			totalDiskSpaceUsed = (long) arr[0] ;
			noOfBackupsDone = (long) arr[1] ;
			noOfRestoresDone =  arr[2] == null ? 0 : (long)arr[2];
			deviceCount = deviceDao.getDeviceCount(cloudId, cloudName,false);
			cloudOverviewElement
					.setTotalStorageUtilized(formatFileSize(totalDiskSpaceUsed));
			cloudOverviewElement
					.setDevicesConnected(String.valueOf(deviceCount));
			cloudOverviewElement.setRestoresDone(String.valueOf(noOfRestoresDone));
			cloudOverviewElement.setBackupsDone(String.valueOf(noOfBackupsDone));
		      totalRawDiskSpacebeforeBackup = deviceBackupJobDao
		              .getRawDataUsage(cloudId);
		      cloudOverviewElement.setTotalRawDataSize(formatFileSize(totalRawDiskSpacebeforeBackup));
		} catch (Exception e) {
			logger.trace("Exception :" + e );
			logger.error("Error failed to load getCloudOverview for serverbackup..."+e.getMessage());
		}
	      logger.debug("CloudOverviewElement getCloudOverviewElementForServerBackup(int cloudId, String cloudName) > BEFORE RETURN > ");

		return cloudOverviewElement;
	}
	
	
	@Override
	public SyncOverviewElement getSyncOverview(int cloudId,Cloud cloud) {
	    SyncOverView syncOverview = consolidatedImageDao.getSyncOverview(cloudId);
	    SyncOverviewElement syncOverviewElement= new SyncOverviewElement();
	    syncOverviewElement.setTotalUsers(Long.toString(cloud.getNoOfSyncUsersAllowed()));	
		// Without a stored overview only totalUsers is filled and the other fields keep their
		// defaults.
		if(syncOverview!=null) {	
			syncOverviewElement.setTotalFilesShared(Long.toString(syncOverview.getTotalFilesShared()));
			syncOverviewElement.setTotalFilesDownloaded(Long.toString(syncOverview.getTotalFilesDownloaded()));
			syncOverviewElement.setTotalSizeUploaded(String.valueOf(syncOverview.getTotalSizeUploaded()));
			syncOverviewElement.setTotalSizeDownloaded(String.valueOf(syncOverview.getTotalSizeDownloaded()));
			
		}
		return syncOverviewElement;
	}
	
	@Override
	public List<SyncOverviewElement> getSyncOverview(int cloudId,Cloud cloud,String startDate,String endDate) {
	    
	    // The string bounds are widened to the start of the first day and the end of the last day,
	    // so both end days are included whole.
	    List<DailySyncOverView> list = consolidatedImageDao.getDailySyncOverView(cloudId ,  getStartOfDay(startDate) , getEndOfDay(endDate));
	    List<SyncOverviewElement> syncOverviewList = new ArrayList<>();
	    // Counted once before the loop, so every daily element shows the same current user count
	    // and not a count for its own day.
	    long noOfUsers = getNoOfSyncUsers(cloudId,cloud);
	    for (DailySyncOverView syncOverview : list) {
	      if(syncOverview == null) continue;
	      SyncOverviewElement syncOverviewElement= new SyncOverviewElement();
	      syncOverviewElement.setTotalUsers(Long.toString(noOfUsers));	
		syncOverviewElement.setTotalFilesShared(Long.toString(syncOverview.getTotalFilesShared()));
		syncOverviewElement.setTotalFilesDownloaded(Long.toString(syncOverview.getTotalFilesDownloaded()));
		syncOverviewElement.setTotalSizeUploaded(String.valueOf(syncOverview.getTotalSizeUploaded()));
		syncOverviewElement.setTotalSizeDownloaded(String.valueOf(syncOverview.getTotalSizeDownloaded()));
		syncOverviewElement.setOverViewDate(String.valueOf(syncOverview.getOverViewDate()));
		syncOverviewList.add(syncOverviewElement);
		
	    }
		return syncOverviewList;
	}
	
	/**
	 * Always returns true: an empty result writes nothing, and failures while building or
	 * uploading are only logged, so callers must check the signedUrl header to know whether a file
	 * was produced.
	 */
	@Override
	public boolean createExcelForSyncOverview(int cloudId,Cloud cloud, String startDate,String endDate, HttpServletResponse response) {
	    List<DailySyncOverView> list = consolidatedImageDao.getDailySyncOverView(cloudId ,  getStartOfDay(startDate) , getEndOfDay(endDate));
	    createExcelForSyncOverviewList(cloudId,cloud,list,startDate,endDate,response);
		return true;
	}
	
	private void createExcelForSyncOverviewList(int cloudId,Cloud cloud, List<DailySyncOverView> list , String startDate, String endDate,
			HttpServletResponse response) {
		// With no daily rows no workbook is created and no signedUrl header is set.
		if (!list.isEmpty()) {
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				logger.debug(" Before creating excel for sync overview ...");
				long noOfUsers = getNoOfSyncUsers(cloudId,cloud);
				List<List> recordToAdd = updateValuesToExcelForSyncOverview(
						list ,noOfUsers, startDate, endDate);
				createExcelForXlsx(recordToAdd, workbook);
				writeExcelForSync(cloudId,workbook,cloud,response);
				logger.debug(" After creating excel for sync overview ...");
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :"+e.getMessage());
			}
		}
	}

	/**
	 * A cloud carrying the "Sync Enabled" customisable detail counts present users of that cloud
	 * by name; otherwise countOfPresentSyncUsers is called without the cloud's name.
	 */
	private long getNoOfSyncUsers(int cloudId, Cloud cloud) {
		boolean isSyncEnabledForCloud = isSyncEnabledForCloud(cloud);
		long noOfUsers ;
		if(isSyncEnabledForCloud) {
			noOfUsers = userDao.countOfPresentUsers(cloudId , cloud.getCloudName() , true);
		}else {
			noOfUsers = userDao.countOfPresentSyncUsers(cloudId , "" , true);
		}
		return noOfUsers;
	}

	/**
	 * Null entries are first removed from the list returned by getCloudCustomisableDetails so the
	 * name check cannot hit a null element; the match ignores case and stops at the first hit.
	 */
	private boolean isSyncEnabledForCloud(Cloud cloud) {
		boolean isSyncEnabled = false;;
		List<CloudCustomisableDetails> list = cloud.getCloudCustomisableDetails();
		if (list != null) {
			list.removeAll(Collections.singleton(null));
		}
		if (!CollectionUtils.isEmpty(list)) {
			for (CloudCustomisableDetails cloudPluginDetails : list) {
				if ("Sync Enabled".equalsIgnoreCase(cloudPluginDetails.getName())) {
					isSyncEnabled = true;
					break;
				}
			} 
		} 
		return isSyncEnabled;
	}

	/**
	 * Produces rows in a fixed order: row 0 the generation time, row 1 the From/To range, row 2
	 * the six column headers, then one row per daily overview with the same six columns;
	 * createExcelForXlsx receives them in this order.
	 */
	private static List<List> updateValuesToExcelForSyncOverview(
			List<DailySyncOverView> list,
			long noOfUsers , String startDate , String endDate) {

		List<List> recordToAdd = new ArrayList<>();
		
		List<String> headerRow = new ArrayList<>();

		headerRow.add("Overview Date");
		headerRow.add("Users");
		headerRow.add("Total Files Shared");
		headerRow.add("Total Files Downloaded");
		headerRow.add("Total Size uploaded ");
		headerRow.add("Total Size Downloaded ");
		
		List<String> headerRow1 = new ArrayList<>();
		headerRow1.add("Report generated on "
				+ getTimeZoneShortFormat(System.currentTimeMillis()));
		recordToAdd.add(headerRow1);
		StringBuilder sb = new StringBuilder();
		List<String> userInputsRow = new ArrayList<>();
		// If either date is empty the range row still exists but holds a single empty string,
		// which keeps the header on row 2.
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
			sb.append("From Date :"+getTimeZoneShortFormatwithoutTime(getStartOfDay(startDate))+"   To Date :"+getTimeZoneShortFormatwithoutTime(getEndOfDay(endDate)));
		}
		userInputsRow.add(sb.toString());
		recordToAdd.add(userInputsRow);
		recordToAdd.add(headerRow);
		for (DailySyncOverView syncOverviewElement : list) {
			List<String> firstRow = new ArrayList<>();
			
			// The date cell stays empty when formatting throws, so one bad day does not drop its
			// row.
			String date = "";
			try {
				SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy");
				Date dateD = new Date(syncOverviewElement.getOverViewDate());
				date = df2.format(dateD);
			} catch (NumberFormatException e) {
				logger.trace("NumberFormatException  " + e);
				logger.error("NumberFormatException  "+e.getMessage());
			}
			
			firstRow.add(date);
			firstRow.add(Long.toString(noOfUsers));
			firstRow.add(Long.toString(syncOverviewElement.getTotalFilesShared()));
			firstRow.add(Long.toString(syncOverviewElement.getTotalFilesDownloaded()));
			// The size columns go through formatFileSize, while getSyncOverview returns the raw
			// numbers as strings.
			firstRow.add(formatFileSize(syncOverviewElement.getTotalSizeUploaded()) );
			firstRow.add(formatFileSize(syncOverviewElement.getTotalSizeDownloaded()));
			
			recordToAdd.add(firstRow);
		}

		return recordToAdd;
	}
	
	/**
	 * Writes the workbook to /zallavia//reports/<cloud
	 * name><separator>Sync_OverviewStatus_<millis>.xlsx, uploads that file and puts the returned
	 * URL in the signedUrl response header. The millisecond suffix gives each call its own file
	 * name.
	 */
	void writeExcelForSync(int cloudId,XSSFWorkbook workbook, Cloud cloud, HttpServletResponse response) {
		String fileName = "Sync_OverviewStatus";
		long millSec = System.currentTimeMillis();
		String filePath = "/zallavia//reports/" + cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
				+ fileName + "_" + millSec + ".xlsx";
		File f = new File(filePath);
		  // Parent directories are created first because FileOutputStream fails if the reports
		  // folder for this cloud does not exist.
		  blobStorageHelper.createDirs(f.getParent());
		try (FileOutputStream fos = new FileOutputStream(f);) {
		    XSSFCellStyle hsfstyle = workbook.createCellStyle();
            hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
            hsfstyle.setFillBackgroundColor((short) 245);
            workbook.write(fos);
            // Upload happens inside the try after workbook.write, so a failed write means no
            // upload and no header.
            String url = blobStorageHelper.uploadreportsToBlob(cloud, filePath, reportsLabel, fileName, false,  0);
            response.setHeader("signedUrl", url);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :"+e.getMessage());
		} 

	}

	@Override
	public void createExcelForSyncOverview(int cloudId) {
		// This list stays empty and is passed as the exclusion list, so the DAO is asked about
		// every user not connected to a device, with no IDs filtered out here.
		List<ObjectId> existingUserIDList = new ArrayList<>();

		
		logger.debug("@@EXCEL Create elements for excel for users who has done sync no code....");
		List<SyncOverviewExcelElement> syncOverviewExcelElementsList = new ArrayList<>();

		logger.debug("@@EXCEL After Create elements for excel for users who has done sync ...."+syncOverviewExcelElementsList.size());
		
		logger.debug("@@EXCEL start Get users who has not sync up ....");
		List<User> usersNotConnectedToDevice = userDao
				.getUsersNotConnectedToDevice(cloudId, existingUserIDList , true);
		logger.debug("@@EXCEL End of Get users who has not sync up ....");

		for (User user : usersNotConnectedToDevice) {
			if (user == null)
				continue;
			try {
				SyncOverviewExcelElement element = new SyncOverviewExcelElement();

				String userName = user.getUserName();

				element.setPolicyName(user.getPolicyName());
				element.setDeviceName("");
				element.setUserId(userName);
				element.setEmailId(user.getEmailId());
				// Users without a sync overview report a storage size of formatFileSize(0), not a
				// blank cell.
				if(user.getUserSyncOverView() != null)
					element.setStorageUtilized(formatFileSize((long)user.getUserSyncOverView().getStorageUtilized() ));
				else
					element.setStorageUtilized(formatFileSize(0));		
				element.setUserActive(user.isActive());

				// The last-login time is stored in the last-backup-start column of the element.
				element.setLastBkpStartTime(user.getLastLoggedInTime());
				
				syncOverviewExcelElementsList.add(element);
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error(" Error trying to add user " + user.getUserName()
						+ " msg " + e.getMessage());
			}
		}

		// Read once, so every element of this run carries the identical job time.
		Long currentmills = System.currentTimeMillis();
		for (SyncOverviewExcelElement element : syncOverviewExcelElementsList) {
			element.setOverviewJobTime(String.valueOf(currentmills));
		}

		Comparator<SyncOverviewExcelElement> comparator = Comparator
				.comparing(SyncOverviewExcelElement::getUserId)
				.thenComparing(
						(Function<SyncOverviewExcelElement,String>)SyncOverviewExcelElement::getDeviceName);
		syncOverviewExcelElementsList = syncOverviewExcelElementsList.stream().filter(Objects::nonNull)
				.sorted(comparator).collect(Collectors.toList());
		logger.debug("@@EXCEL Before create excel sync....");
		createSyncExcelForXlsx(cloudId, syncOverviewExcelElementsList);
		logger.debug("@@EXCEL After create excel sync....");

	}

	/**
	 * Parses an MM/dd/yyyy string at local midnight in the default zone and returns its epoch
	 * milliseconds; an unparsable string is logged and yields null, so callers must handle a null
	 * result.
	 */
	private Long getDate(String date) {
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
		Long milliseconds = null;
		;

		try {
			Date d;
			d = f.parse(date);
			milliseconds = d.getTime();
		} catch (ParseException e) {
			logger.trace("ParseException  " + e);
			logger.error("ParseException  "+e.getMessage());
		}

		return milliseconds;
	}

	/**
	 * Truncates an instant to 00:00:00.000 of the same local day in the default zone; for example,
	 * 15:30:20.500 on any day becomes midnight that morning.
	 */
	private static long getStartOfDay(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Uses getDeviceBackupOVerviewList with the query element, whereas
	 * getDailyUserBackupOverviewForReport uses getAllDeviceBackupOVerviewList; both map rows
	 * through getDailyUserBkpoverElement, and an empty result is passed on unchanged.
	 */
	@Override
    public List<DailyUserBackupOverViewElement> getDailyUserBackupOverview(Cloud cloud,
            ReportQueryElement reportQueryElement) {
        List<DailyUserBackupOverViewElement> list = new ArrayList<>();
        List<DeviceBackupOverView> overviewList = new ArrayList<>();
        int cloudId = cloud.getCloudId();
        logger.debug("....storage ustilization newdao....");
        overviewList = deviceDao.getDeviceBackupOVerviewList(cloudId,reportQueryElement);
        if (!CollectionUtils.isEmpty(overviewList)) {
            logger.debug("..storage utiliz result ..." + overviewList.size());
        }
        list = getDailyUserBkpoverElement(cloudId, overviewList);
        return list;
    }
	
    @Override
    public List<DailyUserBackupOverViewElement> getDailyUserBackupOverviewForReport(int cloudId,
            ReportQueryElement reportQueryElement) {
        List<DeviceBackupOverView> overviewList = new ArrayList<>();
        logger.debug("....storage ustilization newdao....");
        overviewList = deviceDao.getAllDeviceBackupOVerviewList(cloudId,reportQueryElement);
        if (!CollectionUtils.isEmpty(overviewList)) {
            logger.debug("..storage utiliz result ..." + overviewList.size());
        }
        List<DailyUserBackupOverViewElement> list =  getDailyUserBkpoverElement(cloudId, overviewList);
        return list;
    }
	
    /**
     * Returns the DAO count for the same query element with the cloud ID taken from the Cloud, so
     * it can be read alongside the lists built from that query.
     */
    @Override
    public long getCountStorageUtilizeReport(Cloud cloud, ReportQueryElement reportQueryElement) {
      int cloudId = cloud.getCloudId();
      return deviceDao.getCountStorageUtilizeReport(cloudId, reportQueryElement);
    }

	/*
	 * Builds storage-utilization spreadsheet reports for one cloud and writes them to disk.
	 * createExcelForDailyBkpOverview loads DeviceBackupOverView rows from deviceDao,
	 * getDailyUserBkpoverElement turns each into a display element with sizes and a savings figure,
	 * updateValuesToExcelForDailyBkpOverview lays these out as rows of strings, and createExcelForXlsx
	 * fills the workbook before writeExcelForDailyBkpOverview saves it. writeExcelForReport is a
	 * separate writer that stores a workbook under the cloud's mount point and may upload it. Which
	 * columns appear depends on per-cloud flags from the registry and on the caller's booleans.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * registry:
	 * Per-cloud configuration looked up by cloud id; it supplies the mount point, the
	 * size-correction switch and the column-hiding flags used below.
	 * reportsLabel:
	 * Label passed to uploadreportsToBlob for every uploaded report.
	 */
	/**
	 * Path is <mountPoint>/reports/<cloudName><CLOUD_PATH_SEPARATOR><fileName>; names without the
	 * scheduler marker get a millisecond suffix, so "Audit" at 1700000000000 becomes
	 * "Audit_1700000000000.xlsx" and repeated runs keep separate files, while scheduler names are
	 * used exactly as passed.
	 */
	void writeExcelForReport(XSSFWorkbook workbook, String fileName, Cloud cloud, HttpServletResponse response) {
		long millSec = System.currentTimeMillis();
		String filePath = null;
		if (!fileName.contains("From_Scheduler_")) {
			filePath = registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint() + "/reports/"
					+ cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fileName + "_" + millSec
					+ ".xlsx";
		} else {
			filePath = registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint() + "/reports/"
					+ cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fileName;
		}

		File f = new File(filePath);

		File reportDir = new File(registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint()
				+ "/reports/" + cloud.getCloudName());
		// Rejects any target that, once normalized, lies outside the cloud's reports folder or
		// equals it, e.g. a name containing "../"; the method then returns without writing or
		// uploading and the caller gets no error.
		if (!isInsideFolder(reportDir, f)) {
			logger.error("Invalid report file name :" + fileName);
			return;
		}

		// Parent directories must exist before FileOutputStream opens the file, otherwise the open
		// fails.
		blobStorageHelper.createDirs(f.getParent());

		try (FileOutputStream fos = new FileOutputStream(f)) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);

			workbook.write(fos);

			// Scheduler reports stay on disk only; other reports are uploaded, and the returned
			// URL is put in the "signedUrl" header when a response is present.
			if (!fileName.contains("From_Scheduler_")) {
				String url = blobStorageHelper.uploadreportsToBlob(cloud, filePath, reportsLabel, fileName, false, 0L);
				if (response != null)
					response.setHeader("signedUrl", url);
			}

		} catch (Exception e) {
			// Any failure in writing or uploading is logged and swallowed, so callers cannot tell
			// a saved report from a failed one.
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Produces one element per overview row in input order, each carrying both a formatted size
	 * string and the raw value for server, cloud, actual and total storage; negative cloud or
	 * server values are treated as 0.
	 */
	private List<DailyUserBackupOverViewElement> getDailyUserBkpoverElement(int cloudId,
			List<DeviceBackupOverView> list) {
		List<DailyUserBackupOverViewElement> overViewList = new ArrayList<>();

		for (DeviceBackupOverView overview : list) {
			DailyUserBackupOverViewElement dailyUserBackupOverViewElement = new DailyUserBackupOverViewElement();
			dailyUserBackupOverViewElement.setDeviceUUID(overview.getDeviceUUID());
			dailyUserBackupOverViewElement.setDeviceName(overview.getDeviceName());
			dailyUserBackupOverViewElement.setUserName(overview.getUserName());
			dailyUserBackupOverViewElement.setPolicyName(overview.getPolicyName());

			long storageUtilizedInCloud = 0;
			if (overview.getStorageUtilizedInCloud() > 0) {
				storageUtilizedInCloud = overview.getStorageUtilizedInCloud();
			}

			long pgStorageSizeInKB = 0;
			pgStorageSizeInKB = overview.getStorageUtilizedInPg();

			if (pgStorageSizeInKB < 0) {
				pgStorageSizeInKB = 0;
			}

			String fileSizePg = formatFileSize(pgStorageSizeInKB);
			dailyUserBackupOverViewElement.setStorageUsedInPg(fileSizePg);
			dailyUserBackupOverViewElement.setStorageUsedInPgInKB(pgStorageSizeInKB);

			// When size logic is on and cloud plus server storage exceeds the total backed-up
			// size, the cloud figure is recomputed as total minus server storage and the smaller
			// value kept; total 1000, server 300, cloud 900 gives 1200 > 1000, so cloud becomes
			// 700 and actual becomes 1000.
			if (registry.get(cloudId).getEnableCloudSizeLogic()) {
				long actualSizeUtilized = (storageUtilizedInCloud + pgStorageSizeInKB);
				long tempCloudSize = storageUtilizedInCloud;

				if (actualSizeUtilized > overview.getStorageUtilized() && storageUtilizedInCloud > 0) {
					logger.debug("actualSizeUtilized " + actualSizeUtilized + " is greater then storageUtilized "
							+ overview.getStorageUtilized() + " storageUtilizedInCloud " + storageUtilizedInCloud);

					// it means storageUtilizedInCloud is not correct
					// recalculate storageUtilizedInCloud

					tempCloudSize = overview.getStorageUtilized() - pgStorageSizeInKB;

					if (tempCloudSize < storageUtilizedInCloud) {
						storageUtilizedInCloud = tempCloudSize;
					}

				}
			}

			String fileSizeCloud = formatFileSize(storageUtilizedInCloud);
			dailyUserBackupOverViewElement.setStorageUsedInCloud(fileSizeCloud);
			dailyUserBackupOverViewElement.setStorageUsedInCloudInKB(storageUtilizedInCloud);

			dailyUserBackupOverViewElement
					.setActualStorageUtilized(formatFileSize(storageUtilizedInCloud + pgStorageSizeInKB));
			dailyUserBackupOverViewElement
					.setActualStorageUtilizedInKB(storageUtilizedInCloud + pgStorageSizeInKB);

			dailyUserBackupOverViewElement.setStorageUtilized(formatFileSize(overview.getStorageUtilized()));
			dailyUserBackupOverViewElement.setStorageUtilizedInKB(overview.getStorageUtilized());
			// Restorable size is the sum of latestVersionsSize over every latest-backup record of
			// the device, costing one DAO query per row.
			long LatestVersionsSize = 0;
			List<LatestDeviceBackupInfo> allBackupInfoList = deviceDao.getAllLatestDeviceBkpInfo(cloudId,
					overview.getDeviceUUID());
			for (LatestDeviceBackupInfo bkpInfo : allBackupInfoList) {
				LatestVersionsSize += bkpInfo.getLatestVersionsSize();
			}
			dailyUserBackupOverViewElement
					.setTotalSizeOfDataInCurrentBackupLatestVersion(formatFileSize(LatestVersionsSize));
			dailyUserBackupOverViewElement.setTotalSizeOfDataInCurrentBackupLatestVersionInKB(LatestVersionsSize);

			// Savings compare the total backed-up size with the actual stored size (cloud plus
			// server) after any cloud correction above.
			String compressionRatio = getCompressedSize(overview.getStorageUtilized(), storageUtilizedInCloud + pgStorageSizeInKB);

			dailyUserBackupOverViewElement.setTotalSizeOfBackupFileCompressionRatio(compressionRatio);

			overViewList.add(dailyUserBackupOverViewElement);

		}

		return overViewList;
	}

	/**
	 * Returns true whenever the query found rows, even if building or writing the file later
	 * failed, since those steps only log errors; the display name becomes the scheduler part of
	 * the output file name.
	 */
	@Override
	public boolean createExcelForDailyBkpOverview(Cloud cloud, ReportQueryElement reportQueryElement,
			boolean isShowLatestBkpInfo, boolean isHideCompressedSize) {

		int cloudId = cloud.getCloudId();

		List<DeviceBackupOverView> list = new ArrayList<>();

		list = deviceDao.getDeviceBackupOVerviewList(cloudId, reportQueryElement);

		if (!CollectionUtils.isEmpty(list)) {
			logger.debug("..storage utilize result ..." + list.size());

			List<DailyUserBackupOverViewElement> overviewList = getDailyUserBkpoverElement(cloudId, list);

			createExcelForDailyUserBackupOverViewList(cloudId, overviewList, isShowLatestBkpInfo, isHideCompressedSize,
					reportQueryElement.getDisplayName(), reportQueryElement);

			return true;
		}

		return false;

	}

	/**
	 * Both paths are made absolute and normalized so ".." segments are resolved before comparing;
	 * Path.startsWith matches whole name elements, so "/a/bc" is not inside "/a/b", and the base
	 * folder itself is refused.
	 */
	private static boolean isInsideFolder(File base, File target) {
		Path basePath = base.toPath().toAbsolutePath().normalize();
		Path targetPath = target.toPath().toAbsolutePath().normalize();
		return targetPath.startsWith(basePath) && !targetPath.equals(basePath);
	}

	// Returns the last millisecond (23:59:59.999) of the day containing the given instant
	private static long getEndOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTimeInMillis();
	}

	/**
	 * Row order is fixed: a generation-time row, a filter row that may be empty, the header row,
	 * then one row per element; each optional header column must be tested with the same flag and
	 * in the same order as its data cell, or values shift under the wrong headings.
	 */
	private List<List> updateValuesToExcelForDailyBkpOverview(int cloudId,
			List<DailyUserBackupOverViewElement> list, boolean isShowLatestBkpInfo, boolean isHideCompressedSize,
			ReportQueryElement reportQueryElement) {
		List<List> recordToAdd = new ArrayList<>();

		List<String> headerRow = new ArrayList<>();
//header row
		headerRow.add("User Id");
		headerRow.add("Asset Name");

		if (!registry.get(cloudId).isHideStorageSizeOnServer())
			headerRow.add("Storage Size in Server");

		if (!registry.get(cloudId).isHideStorageSizeInCloud())
			headerRow.add("Storage Size in Cloud");

		headerRow.add("Actual Storage Utilized");
		headerRow.add("Total Size of Data Backed up");
		if (!isHideCompressedSize)
			headerRow.add("Storage Savings (In %)");

		if (isShowLatestBkpInfo)
			headerRow.add("Actual Size of Restorable Data(Latest version only)");

		List<String> headerRow1 = new ArrayList<>();

		headerRow1.add("Report generated on " + getTimeZoneShortFormat(System.currentTimeMillis()));
		recordToAdd.add(headerRow1);

		List<String> userInputsRow = new ArrayList<>();
		// getPolicyNames must not be null here; each supplied filter gets its own cell and filters
		// not supplied are left out.
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			userInputsRow.add("Policy Name :" + policyNames + "   ");
		}

		if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
			userInputsRow.add("User ID :" + reportQueryElement.getUserName() + "   ");
		}

		if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
			userInputsRow.add("Device Name :" + reportQueryElement.getDeviceName());
		}

		recordToAdd.add(userInputsRow);

		recordToAdd.add(headerRow);
//add all records

		for (DailyUserBackupOverViewElement dailyUserBackupOverView : list) {
			List<String> firstRow = new ArrayList<>();
			firstRow.add("" + dailyUserBackupOverView.getUserName());
			firstRow.add("" + dailyUserBackupOverView.getDeviceName());
			String date = "";
			try {
				SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy");
				Date dateD = new Date(dailyUserBackupOverView.getStorageDate());
				date = df2.format(dateD);
			} catch (NumberFormatException e) {
				logger.error("NumberFormatException  " + e.getMessage());
				logger.debug("NumberFormatException  " + e);
			}

			// These two checks repeat the header checks above, keeping the cell count equal to the
			// header count.
			if (!registry.get(cloudId).isHideStorageSizeOnServer())
				firstRow.add("" + dailyUserBackupOverView.getStorageUsedInPg());
			
			if (!registry.get(cloudId).isHideStorageSizeInCloud())
			firstRow.add("" + dailyUserBackupOverView.getStorageUsedInCloud());

			firstRow.add("" + dailyUserBackupOverView.getActualStorageUtilized());
			firstRow.add("" + dailyUserBackupOverView.getStorageUtilized());

			if (!isHideCompressedSize)
				firstRow.add(dailyUserBackupOverView.getTotalSizeOfBackupFileCompressionRatio());

			// An empty restorable-size string is shown as "0 MB" so the column is never blank when
			// it is requested.
			if (isShowLatestBkpInfo) {
				if (StringUtils.isNotEmpty(dailyUserBackupOverView.getTotalSizeOfDataInCurrentBackupLatestVersion()))
					firstRow.add("" + dailyUserBackupOverView.getTotalSizeOfDataInCurrentBackupLatestVersion());
				else
					firstRow.add("0 MB");
			}

			recordToAdd.add(firstRow);

		}
		return recordToAdd;
	}

	/**
	 * An empty list writes nothing; the workbook is closed by try-with-resources after it has been
	 * written, and errors are only logged.
	 */
	private void createExcelForDailyUserBackupOverViewList(int cloudId, List<DailyUserBackupOverViewElement> list,
			boolean isShowLatestBkpInfo, boolean isHideCompressedSize, String shedulerName,
			ReportQueryElement reportQueryElement) {
		if (!list.isEmpty()) {

			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				logger.debug(" Before creating excel for Daily user backup overview ...");

				List<List> recordToAdd = updateValuesToExcelForDailyBkpOverview(cloudId, list, isShowLatestBkpInfo,
						isHideCompressedSize, reportQueryElement);
				createExcelForXlsx(recordToAdd, workbook);

				writeExcelForDailyBkpOverview(cloudId, workbook, shedulerName);

				logger.debug(" After creating excel for sync overview ...");
			} catch (Exception e) {
				logger.error("Exception :" + e.getMessage());
				logger.debug("Exception :" + e);
			}
		}
	}

	/**
	 * Writes into a fixed directory with no upload and no directory creation; an empty scheduler
	 * name gives "Storage_Utilization_Report.xlsx", and "Weekly" gives
	 * "Storage_Utilization_Report_From_Scheduler_Weekly.xlsx", so each run with the same name
	 * overwrites the earlier file.
	 */
	void writeExcelForDailyBkpOverview(int cloudId, XSSFWorkbook workbook, String shedulerName) {
		String fileName = "Storage_Utilization_Report.xlsx";
		if (!StringUtils.isEmpty(shedulerName))
			fileName = "Storage_Utilization_Report_From_Scheduler_" + shedulerName + ".xlsx";

		File overviewDir = new File("/zallavia//bkpOverview/");
		File overviewFile = new File("/zallavia//bkpOverview/" + fileName);
		// The doubled slash disappears on normalization; a scheduler name containing "../" could
		// escape the directory, and that file is refused here.
		if (!isInsideFolder(overviewDir, overviewFile)) {
			logger.error("Invalid report file name :" + fileName);
			return;
		}

		// Unlike writeExcelForReport, exceptions here are also swallowed, so the caller gets no
		// error when the directory is missing.
		try (FileOutputStream fos = new FileOutputStream(overviewFile)) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);

			workbook.write(fos);

		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Counts devices across all policies matched by the query when users without devices are not
	 * included; otherwise counts users by policy, passing whether ODB is enabled from the cloud's
	 * customisable details.
	 */
	@Override
	public long getCountAllOverviews(Cloud cloud, ReportQueryElement reportQueryElement) {
		if (!reportQueryElement.isUserWithoutDeviceEnabled()) {
			return deviceDao.getCountAllOverviews(cloud.getCloudId(), reportQueryElement.getPolicyNames(), "ALL");
		} else {
			return userDao.getAllUsersCountByPolicyNames(cloud.getCloudId(), reportQueryElement.getPolicyNames(),
					isODBEnabled(cloud.getCloudCustomisableDetails()));
		}
	}

	/*
	 * Builds the backup overview report rows for one cloud and product type. It first collects the
	 * cloud's users, or one named user, leaving out guests and super admins and, for SharePoint or
	 * OneDrive, users without the matching policy name. It then picks device backup overviews by
	 * policy names, else by user name (and device name), else all for the product type. When
	 * isUserWithoutDeviceEnabled is set, it adds rows for users who have no overview. Rows are kept
	 * only for users in that filtered list, converted into elements, and given derived display fields
	 * such as progress percent, running state, current start time and last-heard time.
	 */
	/**
	 * Returns the converted elements in the order of the kept overview rows, which follow the DAO
	 * result order with any added user rows after them.
	 */
	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElementsByNewQuery(Cloud cloud,
			ReportQueryElement reportQueryElement, String productType) {

		List<DeviceBackupOverView> deviceOverviews = new ArrayList<DeviceBackupOverView>();
		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<>();

		// When set, each branch below adds a row, built by setUserWithoutDeviceElementvalue, for
		// users who would otherwise be missing from the report.
		boolean isUserWithoutDeviceEnabled = reportQueryElement.isUserWithoutDeviceEnabled();

		List<User> users = new ArrayList<>();
		// Guests and super admins are left out in both branches, so they can never pass the user
		// match in the row-keeping loop further down.
		if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			User user = userDao.getUserInfoByName(cloud.getCloudId(), cloud.getCloudName(),
					reportQueryElement.getUserName());
			if (!user.isGuest() && !user.isSuperAdmin()) {
				users.add(user);
			}

		} else {
			List<User> usersList = userDao.getAllUsers(cloud.getCloudId());
			for (User ue : usersList) {
				if (!ue.isGuest() && !ue.isSuperAdmin()) {
					users.add(ue);
				}
			}
		}

		// These two product names are compared case-sensitively, while the keep loop uses
		// equalsIgnoreCase, so "SHAREPOINT" skips this policy filter but still matches its keep
		// branch.
		if ("Sharepoint".equals(productType)) {
			users = users.stream().filter(user -> user.getSpPolicyName() != null && !user.getSpPolicyName().isEmpty())
					.collect(Collectors.toList());
		} else if ("ODB".equals(productType)) {
			users = users.stream().filter(
					user -> user.getOneDrivePolicyName() != null && !user.getOneDrivePolicyName().isEmpty())
					.collect(Collectors.toList());
		}

		// Only one source of overview rows is used, by priority: policy names first, then user
		// name, then every overview for the product type.
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			deviceOverviews = deviceDao.getDeviceBkpOverviewForPolicyNames(cloud.getCloudId(),
					reportQueryElement.getPolicyNames(), productType);
			logger.debug(deviceOverviews.size() + "..policynames..." + reportQueryElement.getPolicyNames());
			logger.debug("...isUserWithoutDeviceEnabled.." + isUserWithoutDeviceEnabled);
			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<String>();
				if (!CollectionUtils.isEmpty(deviceOverviews)) {
					// Names that already have an overview are matched exactly against the policy
					// users, so a user is added only if no row carries the same name. Example:
					// rows for alice and bob, with policy users alice, bob and carol, add one row,
					// for carol.
					bkpOverViewuserNames = deviceOverviews.stream().filter(line -> Objects.nonNull(line.getUserName()))
							.map(line -> line.getUserName()).collect(Collectors.toList());
					List<User> usersByPolicyName = userDao.getAllUsersByPolicyNames(cloud.getCloudId(),
							reportQueryElement.getPolicyNames(), productType);
					for (int i = 0; i < usersByPolicyName.size(); i++) {
						logger.debug("..check user...." + usersByPolicyName.get(i).getUserName());
						if (!bkpOverViewuserNames.contains(usersByPolicyName.get(i).getUserName())) {
							DeviceBackupOverView deviceOver = new DeviceBackupOverView();
							User user = usersByPolicyName.get(i);
							if (user != null) {
								deviceOver = setUserWithoutDeviceElementvalue(user);
								deviceOverviews.add(deviceOver);
							}

						}
					}
					logger.debug("..deviceOverviews....." + deviceOverviews.size());
				} else {
					// No overview rows came back, so every non-null user under the policies gets
					// an added row.
					List<User> usersList = userDao.getAllUsersByPolicyNames(cloud.getCloudId(),
							reportQueryElement.getPolicyNames(), productType);
					logger.debug("...");
					for (User userDetails : usersList) {
						DeviceBackupOverView deviceOver = new DeviceBackupOverView();
						if (userDetails != null) {
							deviceOver = setUserWithoutDeviceElementvalue(userDetails);
							deviceOverviews.add(deviceOver);
						}
					}
				}

			}
			logger.debug("..deviceOverviews....." + deviceOverviews.size());
		}

		else if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				deviceOverviews = deviceDao.getDeviceBkpOverviewForUserNameAndDeviceName(cloud.getCloudId(),
						reportQueryElement.getUserName(), reportQueryElement.getDeviceName());
			} else {
				deviceOverviews = deviceDao.getDeviceBkpOverviewForUserName(cloud.getCloudId(),
						reportQueryElement.getUserName());
			}

			// Adds a row only when the named user has no overview. If that user was a guest or
			// super admin, users is empty and nothing is added.
			if (isUserWithoutDeviceEnabled && CollectionUtils.isEmpty(deviceOverviews)) {
				User user = users.isEmpty() ? null : users.get(0);
				DeviceBackupOverView deviceOver = new DeviceBackupOverView();
				if (user != null) {
					deviceOver = setUserWithoutDeviceElementvalue(user);
					deviceOverviews.add(deviceOver);
				}

			}

			logger.debug("..deviceOverviews....." + deviceOverviews.size());

		} else {
			deviceOverviews = deviceDao.getAllOverviewsForProductType(cloud.getCloudId(), productType);
			logger.debug(productType + ".... bkp overview report.." + deviceOverviews.size());
			if (isUserWithoutDeviceEnabled) {

				List<String> bkpOverViewuserNames = new ArrayList<String>();
				// Unlike the policy branch, the candidates here are the filtered users list, so
				// guests, super admins and users without the product policy never get an added
				// row.
				bkpOverViewuserNames = deviceOverviews.stream().filter(line -> Objects.nonNull(line.getUserName()))
						.map(line -> line.getUserName()).collect(Collectors.toList());
				for (int i = 0; i < users.size(); i++) {
					if (!bkpOverViewuserNames.contains(users.get(i).getUserName())) {
						User user = users.get(i);
						DeviceBackupOverView deviceOver = new DeviceBackupOverView();
						if (user != null) {
							deviceOver = setUserWithoutDeviceElementvalue(user);
							deviceOverviews.add(deviceOver);
						}

					}
				}
			}
		}

		List<DeviceBackupOverView> newOverViewList = new ArrayList<DeviceBackupOverView>();
		logger.debug(
				deviceOverviews.size() + "..deviceOverviews before processing....." + backupOverviewElementsList.size());

		// A row is kept for each user whose name matches it, ignoring case, when that user is
		// enabled for the product or is inactive. Example: a BACKUP row for an active user whose
		// backup is disabled is dropped. A product type other than the four listed keeps no rows.
		for (DeviceBackupOverView bkpOVerview : deviceOverviews) {
			for (User user : users) {
				if (bkpOVerview.getUserName().equalsIgnoreCase(user.getUserName())) {

					if (user != null && productType.equalsIgnoreCase("BACKUP")) {
						if (user.isBackupEnabled() || !user.isActive()) {
							newOverViewList.add(bkpOVerview);
						}
					} else if (user != null && productType.equalsIgnoreCase("ODB")) {
						if (user.isOnedriveBkpEnabled() || !user.isActive()) {
							newOverViewList.add(bkpOVerview);
						}
					} else if (user != null && productType.equalsIgnoreCase("OUTLOOK")) {
						if (user.isExchangeBkpEnabled() || !user.isActive()) {
							newOverViewList.add(bkpOVerview);
						}
					} else if (user != null && productType.equalsIgnoreCase("SHAREPOINT")) {
						if (user.isSite() || !user.isActive()) {
							newOverViewList.add(bkpOVerview);
						}
					}

				}
			}
		}
		// The blocked-user and blocked-device flags from the query are passed on to this
		// conversion together with the kept rows.
		backupOverviewElementsList = getOverviewElementsForExistingUsers(cloud, backupOverviewElementsList,
				newOverViewList, reportQueryElement.isShowBlockedUsers(), reportQueryElement.isShowBlockedDevices(),
				productType);
		logger.debug(deviceOverviews.size() + "..backupOverviewElementsList....." + backupOverviewElementsList.size());

		List<BackupOverviewElement> bkpOverviewElementsList = new ArrayList<>();
		for (BackupOverviewElement backupOverviewElement : backupOverviewElementsList) {
			boolean isFirstBkpCompleted = false;
			boolean isBackupRunning = false;
			String percent = "-";
			String lastBkpStatus = "";
			// Either a first-backup end time or a last successful end time counts as the first
			// backup having completed.
			isFirstBkpCompleted = !StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())
					|| !StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime());

			long percentage = 0;
			// Progress comes from sizes when both KB totals are non-zero, else from file counts.
			// The OUTLOOK os type below always falls back to file counts.
			if (backupOverviewElement.getTotalSizeToUploadInKB() != 0
					&& backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB() != 0) {
				percentage = getPercentageCompleted(backupOverviewElement.getTotalSizeToUploadInKB(),
						backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB());
			} else {
				percentage = getPercentageCompleted(backupOverviewElement.getTotalNoOfFiles(),
						backupOverviewElement.getNoOfFilesRemaining());
			}
			if (!StringUtils.isEmpty(backupOverviewElement.getOsType())) {
				if (backupOverviewElement.getOsType().equalsIgnoreCase(Device.TYPE.OUTLOOK.name())) {
					percentage = getPercentageCompleted(backupOverviewElement.getTotalNoOfFiles(),
							backupOverviewElement.getNoOfFilesRemaining());
				}
			}
			lastBkpStatus = backupOverviewElement.getLastBkpStatus();
			if (lastBkpStatus == null)
				lastBkpStatus = "";

			boolean isDeviceActive = backupOverviewElement.isDeviceActive();

			// A backup counts as running only when the device is active, the remaining-files value
			// is present and the status is non-empty and not one of the six end or pause states.
			// Example: "STARTED" or "SCANNING" with remaining "12" on an active device gives true.
			isBackupRunning = StringUtils.isNotEmpty(lastBkpStatus) && !"COMPLETED".equalsIgnoreCase(lastBkpStatus)
					&& !"PAUSED".equalsIgnoreCase(lastBkpStatus) && !"INTERRUPTED".equalsIgnoreCase(lastBkpStatus)
					&& !"ABORTED".equalsIgnoreCase(lastBkpStatus) && !"EXITED".equalsIgnoreCase(lastBkpStatus)
					&& !"STOPPED".equalsIgnoreCase(lastBkpStatus)
					&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining()) && isDeviceActive;

			String lstBkpStartTimeStr = "";
			// A running backup already implies a non-empty status that is not COMPLETED, so only
			// isBackupRunning decides this branch.
			if (!StringUtils.isEmpty(lastBkpStatus) && !"COMPLETED".equalsIgnoreCase(lastBkpStatus)
					&& isBackupRunning) {
				lstBkpStartTimeStr = backupOverviewElement.getLastBkpStartTime();

				if (StringUtils.isNotEmpty(lstBkpStartTimeStr)
						&& StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
					// Example of the shift below: start 09:00, last success ended 10:00, shown
					// start becomes 12:00, because 2*60*60*1000 = 7,200,000 ms.
					long lstBkpStartTime = getTime(backupOverviewElement.getLastBkpStartTime());
					long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
					// a start time older than the last successful end is moved to two hours after that end
					if (lstBkpStartTime < lstsuccessBkpEndTime) {
						lstBkpStartTime = lstsuccessBkpEndTime + (2 * 60 * 60 * 1000);
					}
					lstBkpStartTimeStr = getDateInFormat(lstBkpStartTime, "dd-MMM-yyyy HH:mm:ss");
				}
			}
			// The percent is only formatted when a first backup has started, the status is neither
			// COMPLETED nor SCANNING and remaining files are known. Otherwise it stays "-".
			if (StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpStartTime())
					&& !lastBkpStatus.equalsIgnoreCase("COMPLETED") && !lastBkpStatus.equalsIgnoreCase("SCANNING")
					&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining()))
				percent = String.valueOf(percentage) + "%";

			String lastHeardDate = "";
			// Last-heard time is the later of the agent access time and the last backup end. It is
			// never earlier than the last successful backup end.
			if (backupOverviewElement.getLastAccessedTime() > 0
					|| StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime())
					|| StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())
					|| StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {

				String lastAccessTime = getDateInFormat(backupOverviewElement.getLastAccessedTime(),
						"dd-MMM-yyyy HH:mm:ss");
				// Without a last backup end, the formatted access time is used. With no positive
				// access time, the end string is used as it is.
				if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
					lastHeardDate = lastAccessTime;
				} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
					lastHeardDate = backupOverviewElement.getLastBkpEndTime();
				} else {
					// Both values are parsed with the same pattern, so the comparison works at
					// second precision. If parsing fails, lastHeardDate stays empty and only an
					// error is logged.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
						Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());
						Date lastAgentAccessTime = sdf.parse(lastAccessTime);
						// On equal times the access time wins.
						if (bkpEndTime.compareTo(lastAgentAccessTime) > 0)
							lastHeardDate = backupOverviewElement.getLastBkpEndTime();
						else
							lastHeardDate = lastAccessTime;
					} catch (Exception e) {
						logger.error("...unable to process date...... " + e.getMessage());
						logger.trace("Exception :" + e);
					}
				}
				long lastHeardDateTime = getTime(lastHeardDate);
				if (!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
					long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
					// Example: heard at 01-Jan-2020 10:00:00 but success ended at 11:00:00, so
					// 11:00:00 is shown.
					if (lastHeardDateTime < lstsuccessBkpEndTime) {
						lastHeardDate = getDateInFormat(lstsuccessBkpEndTime, "dd-MMM-yyyy HH:mm:ss");
					}
				}
			}

			// As a last resort, the installation date is read as epoch milliseconds. A non-numeric
			// value throws NumberFormatException, which is not caught here.
			if (StringUtils.isEmpty(lastHeardDate)
					&& StringUtils.isNotEmpty(backupOverviewElement.getEpaInstallationDate()))
				lastHeardDate = getDateInFormat(Long.parseLong(backupOverviewElement.getEpaInstallationDate()),
						"dd-MMM-yyyy HH:mm:ss");

			backupOverviewElement.setTotalCurrentlyRunningBkpSizeInPer(percent);
			backupOverviewElement.setBackupRunning(isBackupRunning);
			backupOverviewElement.setFirstBackupCompleted(isFirstBkpCompleted);
			backupOverviewElement.setCurrentBkpStartTime(lstBkpStartTimeStr);
			// A completed backup shows "-" as its current status.
			if (StringUtils.isNotEmpty(lastBkpStatus) && lastBkpStatus.equalsIgnoreCase("COMPLETED"))
				backupOverviewElement.setCurrentBkpStatus("-");
			else
				backupOverviewElement.setCurrentBkpStatus(lastBkpStatus);
			backupOverviewElement.setLastHeardTime(lastHeardDate);
			backupOverviewElement.setLastHeardTimeInMillis(getTime(lastHeardDate));

			// Unless the status is STARTED, ignoring case, the running counters and the percent
			// set above are reset to 0 and "-". So a computed percent only survives for STARTED
			// backups.
			if (!StringUtils.isNotEmpty(lastBkpStatus) || !lastBkpStatus.equalsIgnoreCase("STARTED")) {
				backupOverviewElement.setCurrentlyRunningBkpNoOfFiles(0L);
				backupOverviewElement.setCurrentlyRunningBkpTotalSizeOfFiles("-");
				backupOverviewElement.setTotalCurrentlyRunningBkpSizeInPer("-");
			}
			// Each element is changed in place and collected, so the output keeps the order of the
			// converted list.
			bkpOverviewElementsList.add(backupOverviewElement);
		}
		return bkpOverviewElementsList;
	}

	/*
	 * Builds backup-overview report rows for one cloud and prepares data for the agent last-connection
	 * Excel reports. For the overview, it loads users through UserDao and per-device backup records
	 * through DeviceDao. When asked, it adds placeholder records for users who have no device, passes
	 * everything to getOverviewElementsForExistingUsers, and then works out each element's running
	 * state, percent complete, current start time and last-heard time. The connection reports turn a
	 * day count into a cutoff timestamp before calling the data, count and workbook helpers. The two
	 * injected DAOs and the logger are the only state the methods share.
	 *
	 * Spring service bean whose only fields are the logger and two injected DAOs, so nothing is kept
	 * between calls.
	 */
	/**
	 * Chooses device records in one of three ways: by policy names, else by user name (and
	 * optionally device name), else one page of all records. It can pad the result with users who
	 * have no device, converts the records, and then sets the derived status fields on each
	 * element in place.
	 */
	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElementsByQuery(Cloud cloud,
			ReportQueryElement reportQueryElement, boolean isODBBackupEnabled, int skipValue, String productType) {
		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<>();
		// When true, users with no device record get a placeholder record built by
		// setUserWithoutDeviceElementvalue, so they still show up in the report.
		boolean isUserWithoutDeviceEnabled = reportQueryElement.isUserWithoutDeviceEnabled();
		List<User> users = new ArrayList<>();
		List<DeviceBackupOverView> deviceOverviews;
		
		// Fills the users list with either the one named user or one page of users, using
		// skipValue and rowsPerPage. Later code reads this list only in the user-name branch and
		// in the final unfiltered branch.
		if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			User user = userDao.getUserInfoByName(cloud.getCloudId(), cloud.getCloudName(),
					reportQueryElement.getUserName());
			users.add(user);
		} else{
			List<User> usersList = userDao.getAllUsers(cloud.getCloudId(), skipValue, reportQueryElement.getRowsPerPage());
			users.addAll(usersList);
		}
		
		
		// Policy names take precedence: if both policy names and a user name are set, the
		// user-name and device-name filters are not applied.
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			deviceOverviews = deviceDao.getDeviceBkpOverviewForPolicyNames(cloud.getCloudId(),
					reportQueryElement.getPolicyNames(), isODBBackupEnabled, skipValue,
					reportQueryElement.getRowsPerPage());
			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<>();
				if(!CollectionUtils.isEmpty(deviceOverviews)) {
					// Collects the user names that already have a device record, so only users
					// missing from this list receive a placeholder.
					bkpOverViewuserNames = deviceOverviews.stream()
						.filter(line -> Objects.nonNull(line.getUserName()))
						.map(line -> line.getUserName())
						.collect(Collectors.toList());
					// The user query is paged with the same skipValue and rowsPerPage as the
					// device query, so the two pages are taken independently.
					List<User> usersByPolicyName = userDao.getAllUsersByPolicyNames(cloud.getCloudId(), reportQueryElement.getPolicyNames(), isODBBackupEnabled,  skipValue, reportQueryElement.getRowsPerPage());
					
					// Example: the device records belong to alice and bob, and the policy users
					// are alice and carol; only carol gets a placeholder record appended.
					for (int i = 0; i < usersByPolicyName.size(); i++) {
						if (!bkpOverViewuserNames.contains(usersByPolicyName.get(i).getUserName())) {
							DeviceBackupOverView deviceOver =  new DeviceBackupOverView();
							User user = usersByPolicyName .get(i);
							if(user != null){
								deviceOver = setUserWithoutDeviceElementvalue(user);
								deviceOverviews.add(deviceOver);
							}
		                }
					}

					logger.debug(".." + "deviceOverviews....." +deviceOverviews.size());

				}else {
					// No device record matched the policies, so every user under those policies
					// becomes a placeholder record.
					List<User> usersList = userDao.getAllUsersByPolicyNames(cloud.getCloudId(), reportQueryElement.getPolicyNames(), isODBBackupEnabled,  skipValue, reportQueryElement.getRowsPerPage());
					logger.debug("...");
					for(User userDetails : usersList) {
						DeviceBackupOverView deviceOver =  new DeviceBackupOverView();
						if(userDetails != null){
							deviceOver = setUserWithoutDeviceElementvalue(userDetails);
							deviceOverviews.add(deviceOver);
						}
					}
				}
			}
			logger.debug(".." + "deviceOverviews....." +deviceOverviews.size());
		} else if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			// The device name narrows the lookup only together with a user name.
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				deviceOverviews = deviceDao.getDeviceBkpOverviewForUserNameAndDeviceName(cloud.getCloudId(),
						reportQueryElement.getUserName(), reportQueryElement.getDeviceName());
			} else {
				deviceOverviews = deviceDao.getDeviceBkpOverviewForUserName(cloud.getCloudId(),
						reportQueryElement.getUserName());
			}

			// A placeholder is added only when the named user has no device records at all;
			// users.get(0) is the user looked up by name at the start of the method.
			if(isUserWithoutDeviceEnabled && CollectionUtils.isEmpty(deviceOverviews)) {
				User user = users.get(0);
				DeviceBackupOverView deviceOver =  new DeviceBackupOverView();
				if(user != null){
					deviceOver = setUserWithoutDeviceElementvalue(user);
					deviceOverviews.add(deviceOver);
				}
			}
			
			logger.debug(".." + "deviceOverviews....." +deviceOverviews.size());
		}else {
			
			// With no filters, this compares one page of device records against the page of users
			// loaded earlier; both pages use skipValue and rowsPerPage.
			deviceOverviews = deviceDao.getAllOverviews(cloud.getCloudId(), skipValue, reportQueryElement.getRowsPerPage());
				logger.debug("..." +deviceOverviews.size());
			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<>();
				bkpOverViewuserNames = deviceOverviews.stream()
					.filter(line -> Objects.nonNull(line.getUserName()))
					.map(line -> line.getUserName())
					.collect(Collectors.toList());
					for (int i = 0; i < users.size(); i++) {
						if (!bkpOverViewuserNames.contains(users.get(i).getUserName())) {
							User user = users.get(i);
							DeviceBackupOverView deviceOver =  new DeviceBackupOverView();
							if(user != null){
								deviceOver = setUserWithoutDeviceElementvalue(user);
								deviceOverviews.add(deviceOver);
							}
		                }
					}
				}
			
		}
		logger.debug(deviceOverviews.size() + ".." + "deviceOverviews before processing....." + backupOverviewElementsList.size());
		
		// Turns the collected records into BackupOverviewElement objects and passes on the query's
		// show-blocked-users and show-blocked-devices flags.
		backupOverviewElementsList = getOverviewElementsForExistingUsers(cloud, backupOverviewElementsList,
				deviceOverviews, reportQueryElement.isShowBlockedUsers(), reportQueryElement.isShowBlockedDevices(), productType);
		logger.debug(deviceOverviews.size() + ".." + "backupOverviewElementsList....." + backupOverviewElementsList.size());
		List<BackupOverviewElement> bkpOverviewElementsList = new ArrayList<>();
		for(BackupOverviewElement backupOverviewElement : backupOverviewElementsList){
			logger.debug("...user.. storage utilized... "+backupOverviewElement.getUserId() + "....." + backupOverviewElement.getStorageUtilized());
			
				// The first backup counts as completed if either the first-backup end time or the
				// last successful end time is present.
				boolean isFirstBkpCompleted = !StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())
						|| !StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime());
				long percentage = 0;
				// Progress is measured by size when both size totals are nonzero, and by file
				// counts otherwise.
				if (backupOverviewElement.getTotalSizeToUploadInKB() != 0
						&& backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB() != 0) {
					percentage = getPercentageCompleted(backupOverviewElement.getTotalSizeToUploadInKB(),
							backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB());
				} else {
					percentage = getPercentageCompleted(backupOverviewElement.getTotalNoOfFiles(),
							backupOverviewElement.getNoOfFilesRemaining());
				}
				// Outlook elements always measure progress by file counts, which replaces the
				// size-based value.
				if(!StringUtils.isEmpty(backupOverviewElement.getOsType())
						&& backupOverviewElement.getOsType().equalsIgnoreCase(Device.TYPE.OUTLOOK.name())){
					percentage = getPercentageCompleted(backupOverviewElement.getTotalNoOfFiles(),
							backupOverviewElement.getNoOfFilesRemaining());
				}
				String lastBkpStatus = backupOverviewElement.getLastBkpStatus();

				if(lastBkpStatus == null)
					lastBkpStatus = "";
				boolean isDeviceActive = backupOverviewElement.isDeviceActive();
				// A backup counts as running only when the status is non-empty, is not one of the
				// six terminal states listed, a remaining-files value is present, and the device
				// is active. For example, a COMPLETED status, or any status on an inactive device,
				// gives false.
				boolean isBackupRunning = StringUtils.isNotEmpty(lastBkpStatus)
						&& (!"COMPLETED".equalsIgnoreCase(lastBkpStatus) && !"PAUSED".equalsIgnoreCase(lastBkpStatus)
								&& !"INTERRUPTED".equalsIgnoreCase(lastBkpStatus)
								&& !"ABORTED".equalsIgnoreCase(lastBkpStatus)
								&& !"EXITED".equalsIgnoreCase(lastBkpStatus)
								&& !"STOPPED".equalsIgnoreCase(lastBkpStatus)
								&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining())
								&& (isDeviceActive));

				String lstBkpStartTimeStr = "";
				// The current start time is filled only for a running backup; in every other case
				// it stays empty.
				if (!StringUtils.isEmpty(lastBkpStatus) && !"COMPLETED".equalsIgnoreCase(lastBkpStatus)
						&& isBackupRunning) {
					lstBkpStartTimeStr = backupOverviewElement.getLastBkpStartTime();
					if (StringUtils.isNotEmpty(lstBkpStartTimeStr)
							&& StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						long lstBkpStartTime = getTime(backupOverviewElement.getLastBkpStartTime());
						long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						// If the recorded start is earlier than the last successful end, the
						// displayed start becomes that end plus 2 × 60 × 60 × 1000 = 7,200,000 ms.
						// Example: success ended at 10:00 and the start reads 09:00, so 12:00 is
						// shown.
						if (lstBkpStartTime < lstsuccessBkpEndTime) {
							lstBkpStartTime = lstsuccessBkpEndTime + 2 * 60 * 60 * 1000;
						}
						lstBkpStartTimeStr = getDateInFormat(lstBkpStartTime, "dd-MMM-yyyy HH:mm:ss");
					}
				}

				String percent = "";
				// Percent text appears only when a first backup has started and the backup is
				// running. For example, a percentage of 45 becomes "45%".
				if (StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpStartTime())
						&& !lastBkpStatus.equalsIgnoreCase("COMPLETED")
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining()) && isBackupRunning) {
					percent = String.valueOf(percentage) + "%";
				} 

				String lastHeardDate = "";
				// A last-heard time is derived only if at least one of the access time or the
				// backup end times is present.
				if (backupOverviewElement.getLastAccessedTime() > 0
						|| StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime())
						|| StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())
						|| StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					String lastAccessTime = getDateInFormat(backupOverviewElement.getLastAccessedTime(),
							"dd-MMM-yyyy HH:mm:ss");
					// With no last-backup end time, the agent access time is used. With an access
					// time of zero or less, the last-backup end time is used. Otherwise the two
					// are compared to the second and the later one wins.
					if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
						lastHeardDate = lastAccessTime;
					} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
						lastHeardDate = backupOverviewElement.getLastBkpEndTime();
					} else {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
							// Both values are parsed with the same pattern, so the comparison
							// happens at one-second resolution.
							Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());
							Date lastAgentAccessTime = sdf.parse(lastAccessTime);
							if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
								lastHeardDate = backupOverviewElement.getLastBkpEndTime();
							} else {
								lastHeardDate = lastAccessTime;
							}

						} catch (Exception e) {
							// If parsing fails, lastHeardDate stays empty and is then handled by
							// the checks below.
							logger.error("...unable to process date...... " + e.getMessage());
							logger.trace("Exception :"+e);
						}
					}
					// The last-heard time is never shown as earlier than the last successful
					// backup end; an earlier value is replaced by that end time.
					long lastHeardDateTime = getTime(lastHeardDate);

					if (!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						if (lastHeardDateTime < lstsuccessBkpEndTime) {
							lastHeardDate = getDateInFormat(lstsuccessBkpEndTime, "dd-MMM-yyyy HH:mm:ss");
						}
					}
				}

				// As a last resort, the agent installation date is used. It is stored as a string
				// holding a millisecond count, which is why it is parsed with Long.parseLong.
				if (StringUtils.isEmpty(lastHeardDate)
						&& StringUtils.isNotEmpty(backupOverviewElement.getEpaInstallationDate())) {
					lastHeardDate = getDateInFormat(Long.parseLong(backupOverviewElement.getEpaInstallationDate()),
							"dd-MMM-yyyy HH:mm:ss");
				}

				backupOverviewElement.setTotalCurrentlyRunningBkpSizeInPer(percent);
				backupOverviewElement.setBackupRunning(isBackupRunning);
				logger.debug("...isBackupRunning......" + isBackupRunning);
				backupOverviewElement.setFirstBackupCompleted(isFirstBkpCompleted);
				backupOverviewElement.setCurrentBkpStartTime(lstBkpStartTimeStr);
				// The current status shows the raw status only while a backup runs; otherwise it
				// shows "-".
				if (!lastBkpStatus.equalsIgnoreCase("COMPLETED") && isBackupRunning) {
					backupOverviewElement.setCurrentBkpStatus(lastBkpStatus);
				} else {
					backupOverviewElement.setCurrentBkpStatus("-");
				}
				backupOverviewElement.setLastHeardTime(lastHeardDate);
				backupOverviewElement.setLastHeardTimeInMillis(getTime(lastHeardDate));
				// For backups that are not running, the running-backup fields are cleared, which
				// also overwrites the percent text set above.
				if (!isBackupRunning) {
					backupOverviewElement.setCurrentlyRunningBkpNoOfFiles(0L);
					backupOverviewElement.setCurrentlyRunningBkpTotalSizeOfFiles("");
					backupOverviewElement.setTotalCurrentlyRunningBkpSizeInPer("");
				}
				// Elements are changed in place and collected in the same order the conversion
				// returned them.
				bkpOverviewElementsList.add(backupOverviewElement);
		}

		return bkpOverviewElementsList;
	}

	/**
	 * Builds a device record for a user with no device. It copies the user's identity, policy and
	 * status fields, using empty strings in place of empty values, and sets every device, backup
	 * and counter field to empty or zero with the blocked and deleted flags false. An exception is
	 * logged, and the record filled so far is returned.
	 */
	private DeviceBackupOverView setUserWithoutDeviceElementvalue(User user) {
		
		DeviceBackupOverView deviceBkpOverView = new DeviceBackupOverView();
		try {
			if(!StringUtils.isEmpty(user.getUserName())) {
				deviceBkpOverView.setUserName(user.getUserName());
			} else {
				deviceBkpOverView.setUserName("");
			}
			
			if(!StringUtils.isEmpty(user.getEmailId())) {
				deviceBkpOverView.setEmailId(user.getEmailId());
			} else {
				deviceBkpOverView.setEmailId("");
			}
			
			if(!StringUtils.isEmpty(user.getPolicyName())) {
				deviceBkpOverView.setPolicyName(user.getPolicyName());
			} else {
				deviceBkpOverView.setPolicyName("");
			}
			if(!StringUtils.isEmpty(user.getLocation())) {
				deviceBkpOverView.setLocation(user.getLocation());
			} else {
				deviceBkpOverView.setLocation("");
			}
			if(!StringUtils.isEmpty(user.getDepartment())) {
				deviceBkpOverView.setDepartment(user.getDepartment());
			} else {
				deviceBkpOverView.setDepartment("");
			}
			// Additional fields 
			deviceBkpOverView.setAccountStatus(user.isAccountStatus());
			deviceBkpOverView.setUserActive(user.isActive());
			deviceBkpOverView.setUserDeleted(user.isDeleted());
			deviceBkpOverView.setDisplayName(user.getDisplayName());
			deviceBkpOverView.setPolicyUpdatedTime(user.getPolicyModifiedTime());

			// An empty last-backup status and empty remaining-files value make the overview loop
			// treat this record as not running, with no percent and no current start time.
			deviceBkpOverView.setClientVersion("");

			deviceBkpOverView.setDeviceBolcked(false);

			deviceBkpOverView.setEpaInstallationDate("");

			deviceBkpOverView.setDeviceUUID("");

			deviceBkpOverView.setFirstBkpEndTime("");

			deviceBkpOverView.setTotalNoOfFiles("");

			deviceBkpOverView.setStorageUtilizedInCloud(0L);

			// The user's id becomes the record id, because no device id exists for this record.
			deviceBkpOverView.setId(user.getUserId());

			deviceBkpOverView.setLastBkpEndTime("");

			deviceBkpOverView.setLastSuccessfulBackupStartTime(0L);
			
			deviceBkpOverView.setLastSuccessfulBackupEndTime(0L);

			deviceBkpOverView.setReason("");

			deviceBkpOverView.setFirstBkpStartTime("");

			deviceBkpOverView.setDeviceName("");

			deviceBkpOverView.setLastBkpStartTime("");

			deviceBkpOverView.setLastBkpStatus("");

			deviceBkpOverView.setNoOfFilesRemaining("");

			deviceBkpOverView.setNoOfSuccessfulBackups(0L);
			
			deviceBkpOverView.setNoOfSuccessfulRestores(0L);

			deviceBkpOverView.setLastSuccessfulBkp("");

			deviceBkpOverView.setLastHeardTime(0L);

			deviceBkpOverView.setStorageUtilized(0L);
			deviceBkpOverView.setOneDrivePolicyName(user.getOneDrivePolicyName());
			deviceBkpOverView.setExchangePolicyName(user.getExchangePolicyName());
			deviceBkpOverView.setSpPolicyName(user.getSpPolicyName());
			deviceBkpOverView.setDeviceDeleted(false);
		} catch (Exception e) {
			logger.trace("Exception :"+e);
			logger.error("Exception :" + e.getMessage());
		}

		return deviceBkpOverView;
	}

	/**
	 * Variant without query options: it uses one named user's device records, or, without a name,
	 * all records skipped by skipValue. Blocked users and blocked devices are always included.
	 */
	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElementsForUser(Cloud cloud, final String userName1,
			String deviceName, int skipValue, String productType) {
		String userName = userName1;
		List<User> users = new ArrayList<>();
		if (!StringUtils.isEmpty(userName)) {
			User user = userDao.getUserInfoByName(cloud.getCloudId(), cloud.getCloudName(), userName);
			users.add(user);
		} else {
			List<User> usersList = userDao.getAllUsers(cloud.getCloudId(), cloud.getCloudName(), skipValue, false,
					"false");
			users.addAll(usersList);
		}
		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<>();

		List<DeviceBackupOverView> deviceOverviews;
		if (StringUtils.isEmpty(userName)) {
			deviceOverviews = deviceDao.getAllOverviews(cloud.getCloudId(),skipValue);
		} else {
			deviceOverviews = deviceDao.getDeviceBkpOverviewForUserName(cloud.getCloudId(), userName);
		}

		backupOverviewElementsList = getOverviewElementsForExistingUsers(cloud, backupOverviewElementsList,
				deviceOverviews, true, true, productType);

		return backupOverviewElementsList;

	}

	@Override
	public List<DevicePolicyDetailsElement> getLastAgentServerConnectionDetails(Cloud cloud, 
			ReportQueryElement reportQueryElement) {
		
		// The cutoff is the current time minus noOfDays calendar days in the default time zone.
		// For example, a value of 7 on the 15th at 10:00 gives the 8th at 10:00; DAY_OF_YEAR rolls
		// across year boundaries.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -reportQueryElement.getNoOfDays());
		long noOfDaysMilliSecounds = cal.getTimeInMillis();

		return getLastAgentServerConnectionData(cloud, noOfDaysMilliSecounds, reportQueryElement);

	}
	
	@Override
	public List<DevicePolicyDetailsElement> getCapacityMgmtDeviceDetails(Cloud cloud,
			ReportQueryElement reportQueryElement, String productType) {

		return getCapacityMgmtDeviceDetailsValues(cloud, reportQueryElement, productType);
	}

	/**
	 * Uses the same cutoff calculation as the list method, so for the same query the count and the
	 * list refer to the same time window, give or take the moment each call runs.
	 */
	@Override
	public long countOfLastAgentServerConnectionDetails(Cloud cloud, ReportQueryElement reportQueryElement) {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -reportQueryElement.getNoOfDays());
		long noOfDaysMilliSecounds = cal.getTimeInMillis();

		return getTotalCountOfLastAgentServerConnectionData(cloud, noOfDaysMilliSecounds, reportQueryElement);

	}

	/**
	 * Fetches the connection rows for the cutoff and writes them as a heartbeat-style workbook to
	 * the HTTP response; it returns the writer's success flag.
	 */
	@Override
	public boolean generateReportForAgentLastServerConection(Cloud cloud, ReportQueryElement reportQueryElement,
			HttpServletResponse response) {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -reportQueryElement.getNoOfDays());
		long noOfDaysInMilliSecounds = cal.getTimeInMillis();

		List<DevicePolicyDetailsElement> devicePolicyDetailsElements = getLastAgentServerConnectionData(cloud,
				noOfDaysInMilliSecounds, reportQueryElement);

		return createExcelForLastAgentServerTimer(cloud.getCloudId(), devicePolicyDetailsElements, reportQueryElement,
				true, cloud, response);

	}

	/**
	 * Same data as the heartbeat report, but the workbook is produced by the incomplete-backup
	 * writer with its flag set to true.
	 */
	@Override
	public boolean generateReportForAgentLastServerConectionInComplete(Cloud cloud,
			ReportQueryElement reportQueryElement) {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -reportQueryElement.getNoOfDays());
		long noOfDaysInMilliSecounds = cal.getTimeInMillis();

		List<DevicePolicyDetailsElement> devicePolicyDetailsElements = getLastAgentServerConnectionData(cloud,
				noOfDaysInMilliSecounds, reportQueryElement);

		return createExcelForLastAgentServerTimerINcompleteBkp(cloud.getCloudId(), devicePolicyDetailsElements, true,
				reportQueryElement);

	}
	/**
	 * Writes caller-supplied rows with the same incomplete-backup writer, with its flag set to
	 * false.
	 */
	@Override
	public boolean generateReportForUserWitoutAgentInComplete(Cloud cloud,
			List<DevicePolicyDetailsElement> devicePolicyDetailsElements, ReportQueryElement reportQueryElement) {
		return createExcelForLastAgentServerTimerINcompleteBkp(cloud.getCloudId(), devicePolicyDetailsElements, false,
				reportQueryElement);
	}
	/**
	 * Returns false without creating a workbook when there are no rows. Any exception during
	 * building or writing is logged and also returns false. The workbook is closed by
	 * try-with-resources after the writer returns.
	 */
	private boolean createExcelForLastAgentServerTimer(int cloudId,
			List<DevicePolicyDetailsElement> devicePolicyDetailsElements,
			final ReportQueryElement reportQueryElement, boolean isHeartBeatRep, Cloud cloud,
			HttpServletResponse response) {

		if (!devicePolicyDetailsElements.isEmpty()) {

			try {

				try (final XSSFWorkbook workbook = new XSSFWorkbook();) {
					logger.debug(" Before creating excel for Agent last connection ...");

					List<List> recordToAdd;
					// The rows are built first, then laid into the sheet, then written out; the
					// summary writer needs the sheet already filled.
					recordToAdd = updateValuesForLastAgentToServerTimer(
							devicePolicyDetailsElements, isHeartBeatRep, reportQueryElement);
					createExcelForXlsx(recordToAdd, workbook);
					return writeLastAgentToServerSummeryForXlsx(cloudId, workbook, reportQueryElement, cloud,
							response);

				} 

			} catch (Exception e) {
				logger.trace("Exception :"+e);
				logger.error("Exception :" + e.getMessage());
				return false;
			}
		} else {
			logger.debug(" No record found for create excel For Last Agent to Server");
		}
		return false;
	}

	/*
	 * Builds Excel reports as a Spring service: device heartbeat lists (when each agent last reached
	 * the server), capacity and incomplete-backup sheets, and per-user audit-history sheets, and it
	 * also looks up report configuration. Data flows from a DAO query, through filtering into
	 * DevicePolicyDetailsElement or AuditHistory lists, into a List<List> of rows. The rows are a few
	 * title lines, then column headers, then one row per record. createExcelForXlsx fills a fresh
	 * XSSFWorkbook from those rows, and a write method saves it under /zallavia//reports. The heartbeat
	 * writer can also upload the file to blob storage and return a signed URL in a response header.
	 * The only shared state is the injected DAOs and helper, and the fixed file names mean each run
	 * replaces the previous file.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * logger:
	 * Shared by all methods; failures log the message at error level and the whole exception at
	 * trace level.
	 * noOfDays:
	 * Label prefix for the number-of-days part of the user-inputs row; createExcelForAuditHistory
	 * declares a local of the same name, which hides this field inside that method.
	 */
	/**
	 * Returns true only when the sheet was written to disk. It returns false for a null or empty
	 * element list and for any exception while building or writing. The workbook is closed by
	 * try-with-resources after the write returns.
	 */
	private boolean createExcelForLastAgentServerTimerINcompleteBkp(int cloudId,
			List<DevicePolicyDetailsElement> devicePolicyDetailsElements, boolean isHeartBeatRep,
			ReportQueryElement reportQueryElement) {

		if (!CollectionUtils.isEmpty(devicePolicyDetailsElements)) {
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				logger.debug(" Before creating excel for Agent last connection ...");
				List<List> recordToAdd = updateValuesForLastAgentToServerTimer(devicePolicyDetailsElements,
						isHeartBeatRep, reportQueryElement);
				createExcelForXlsx(recordToAdd, workbook);
				return writeLastAgentToServerSummeryIncompleteBkpForXlsx(cloudId, workbook);
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
				return false;
			}
		} else {
			logger.debug(" No record found for create excel For Last Agent to Server");
		}
		return false;
	}

	/**
	 * Keeps, in DAO order, only non-null overviews whose device is not deleted, whose user is not
	 * deleted and which are not blocked. It copies the name and size fields, and sets the time to
	 * "-" because this selection is not time based.
	 */
	private List<DevicePolicyDetailsElement> getCapacityMgmtDeviceDetailsValues(Cloud cloud,
			ReportQueryElement reportQueryElement, String productType) {

		List<DevicePolicyDetailsElement> elementList = new ArrayList<>();

		List<DeviceBackupOverView> overViewList = new ArrayList<>();

		overViewList = deviceDao.getCPMgmtDeviceBkpOverviews(cloud.getCloudId(), reportQueryElement, productType);

		// A null DAO result is turned into an empty list so the size log and the loop below do not
		// throw.
		if (CollectionUtils.isEmpty(overViewList)) {
			overViewList = new ArrayList<>();
		}

		logger.debug("...overview list ... " + overViewList.size());

		for (DeviceBackupOverView deviceBackupOverView : overViewList) {

			if (deviceBackupOverView != null) {
				logger.debug("...device overview  ... " + deviceBackupOverView.getDeviceName() + "..."
						+ deviceBackupOverView.getDeviceType());
				logger.debug("...device overview blocked ... " + deviceBackupOverView.isDeviceBolcked() + "..."
						+ deviceBackupOverView.isUserDeleted());
			}

			if (deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()
					&& !deviceBackupOverView.isUserDeleted() && !deviceBackupOverView.isDeviceBolcked()) {

				DevicePolicyDetailsElement devicePolicyDetailsElement = new DevicePolicyDetailsElement();
				devicePolicyDetailsElement.setDeviceName(deviceBackupOverView.getDeviceName());
				devicePolicyDetailsElement.setUserName(deviceBackupOverView.getUserName());
				devicePolicyDetailsElement.setCpActualFileSize(deviceBackupOverView.getCpActualFileSize());
				devicePolicyDetailsElement.setCpCompressedStorage(deviceBackupOverView.getCpCompressedStorage());
				devicePolicyDetailsElement.setFormatedTime("-");
				elementList.add(devicePolicyDetailsElement);

			}
		}
		return elementList;
	}

	/**
	 * The cut-off is compared directly with each device's last-heard timestamp, so callers pass a
	 * point in time in epoch milliseconds, not a length of time. Only devices last heard before
	 * that point, or with no usable time, end up in the list.
	 */
	private List<DevicePolicyDetailsElement> getLastAgentServerConnectionData(Cloud cloud, long noOfDaysMilliSeconds,
			ReportQueryElement reportQueryElement) {

		List<DevicePolicyDetailsElement> elementList = new ArrayList<>();

		List<DeviceBackupOverView> overViewList = new ArrayList<>();

		isODBBackupEnabled(cloud.getCloudCustomisableDetails());

		overViewList = deviceDao.getLastAgentHeardDeviceBkpOverviews(cloud.getCloudId(), reportQueryElement);

		if (CollectionUtils.isEmpty(overViewList)) {
			overViewList = new ArrayList<>();
		}

		logger.debug("...overview list ... " + overViewList.size());

		for (DeviceBackupOverView deviceBackupOverView : overViewList) {

			if (deviceBackupOverView != null) {
				logger.debug("...device overview  ... " + deviceBackupOverView.getDeviceName() + "..."
						+ deviceBackupOverView.getDeviceType());
				logger.debug("...device overview blocked ... " + deviceBackupOverView.isDeviceBolcked() + "..."
						+ deviceBackupOverView.isUserDeleted());
			}

			// OneDrive devices are excluded by a case-insensitive match of the device type against
			// that product name, besides the deleted and blocked filters.
			if (deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()
					&& !deviceBackupOverView.isUserDeleted() && !deviceBackupOverView.isDeviceBolcked()
					&& !Device.TYPE.ONEDRIVE.getProduct().equalsIgnoreCase(deviceBackupOverView.getDeviceType())) {

				DevicePolicyDetailsElement devicePolicyDetailsElement = new DevicePolicyDetailsElement();

				long lastAgentHeard = deviceBackupOverView.getLastHeardTime();

				// A device never heard from falls back to its installation date, and the overview
				// object itself is changed. A null or non-numeric installation date makes
				// Long.parseLong throw NumberFormatException, which is not caught in this method.
				if (lastAgentHeard == 0L) {
					deviceBackupOverView.setLastHeardTime(Long.parseLong(deviceBackupOverView.getEpaInstallationDate()));
				}

				// Example with a cut-off of 1,700,000,000,000: a device heard at 1,699,000,000,000
				// is listed with its formatted time. One heard at 1,701,000,000,000 is skipped.
				// One whose installation date is "0" falls to the else branch and is listed with
				// "-".
				if (deviceBackupOverView.getLastHeardTime() > 0) {

					if (deviceBackupOverView.getLastHeardTime() < (noOfDaysMilliSeconds)) {

						devicePolicyDetailsElement.setDeviceName(deviceBackupOverView.getDeviceName());
						devicePolicyDetailsElement.setUserName(deviceBackupOverView.getUserName());
						// Re-read because the fallback above may have replaced the zero value.
						lastAgentHeard = deviceBackupOverView.getLastHeardTime();
						devicePolicyDetailsElement.setFormatedTime(getDate(lastAgentHeard));
						devicePolicyDetailsElement.setFormatedTimeInMills(lastAgentHeard);

						elementList.add(devicePolicyDetailsElement);

					} else {
						continue;
					}

				} else {

					devicePolicyDetailsElement.setDeviceName(deviceBackupOverView.getDeviceName());
					devicePolicyDetailsElement.setUserName(deviceBackupOverView.getUserName());
					devicePolicyDetailsElement.setFormatedTime("-");
					elementList.add(devicePolicyDetailsElement);

				}

			}
		}
		return elementList;
	}

	/**
	 * Repeats the selection of getLastAgentServerConnectionData only to count it, so the two
	 * filters must stay identical or counts and listed rows disagree. It also rewrites
	 * lastHeardTime on the DAO objects in the same way.
	 */
	private long getTotalCountOfLastAgentServerConnectionData(Cloud cloud, long noOfDaysMilliSeconds,
			ReportQueryElement reportQueryElement) {

		List<DevicePolicyDetailsElement> elementList = new ArrayList<>();

		List<DeviceBackupOverView> overViewList = new ArrayList<>();

		isODBBackupEnabled(cloud.getCloudCustomisableDetails());

		overViewList = deviceDao.getLastAgentHeardDeviceBkpOverviews(cloud.getCloudId(), reportQueryElement);

		for (DeviceBackupOverView deviceBackupOverView : overViewList) {
			if (deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()
					&& !deviceBackupOverView.isUserDeleted() && !deviceBackupOverView.isDeviceBolcked()
					&& !Device.TYPE.ONEDRIVE.getProduct().equalsIgnoreCase(deviceBackupOverView.getDeviceType())) {

				DevicePolicyDetailsElement devicePolicyDetailsElement = new DevicePolicyDetailsElement();

				long lastAgentHeard = deviceBackupOverView.getLastHeardTime();

				if (lastAgentHeard == 0L) {
					deviceBackupOverView.setLastHeardTime(Long.parseLong(deviceBackupOverView.getEpaInstallationDate()));
				}

				if (deviceBackupOverView.getLastHeardTime() > 0) {

					if (deviceBackupOverView.getLastHeardTime() < (noOfDaysMilliSeconds)) {

						devicePolicyDetailsElement.setDeviceName(deviceBackupOverView.getDeviceName());
						devicePolicyDetailsElement.setUserName(deviceBackupOverView.getUserName());
						lastAgentHeard = deviceBackupOverView.getLastHeardTime();
						devicePolicyDetailsElement.setFormatedTime(getDate(lastAgentHeard));
						devicePolicyDetailsElement.setFormatedTimeInMills(lastAgentHeard);
						elementList.add(devicePolicyDetailsElement);

					} else {
						continue;
					}

				} else {

					devicePolicyDetailsElement.setDeviceName(deviceBackupOverView.getDeviceName());
					devicePolicyDetailsElement.setUserName(deviceBackupOverView.getUserName());
					devicePolicyDetailsElement.setFormatedTime("-");
					elementList.add(devicePolicyDetailsElement);

				}

			}
		}
		return elementList.size();
	}

	/**
	 * Row order is: generated-on line, user-inputs line, note line, column headers, then one row
	 * per element. The two date and time columns appear in both the header and the data rows only
	 * when isHeartBeatRep is true, which keeps the columns aligned.
	 */
	private static List<List> updateValuesForLastAgentToServerTimer(
			List<DevicePolicyDetailsElement> devicePolicyDetailsExcelList, boolean isHeartBeatRep,
			ReportQueryElement reportQueryElement) {
		List<List> recordToAdd = new ArrayList<>();

		List<String> headerRow = new ArrayList<>();
		headerRow.add("User Name ");
		headerRow.add("Asset Name");
		if (isHeartBeatRep) {
			headerRow.add("Last Server connection Date ");
			headerRow.add("Last Server connection time ");
		}

		List<String> headerRow1 = new ArrayList<>();
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(System.currentTimeMillis()));
		recordToAdd.add(headerRow1);

		List<String> userInputsRow = new ArrayList<>();
		StringBuilder sb = new StringBuilder();

		// getPolicyNames() must not be null. Example: policies ["A","B"] and 7 days give "Policy
		// Name :A, B   Number of days :7   ".
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			sb.append("Policy Name :" + policyNames + "   ");
		}

		sb.append(noOfDays + reportQueryElement.getNoOfDays() + "   ");

		if (StringUtils.isNotEmpty(reportQueryElement.getReason())) {
			sb.append("Reason :" + reportQueryElement.getReason() + "   ");
		}

		// The date range is added only when both ends are given; a lone start or end date is left
		// out of the line.
		if (StringUtils.isNotEmpty(reportQueryElement.getStartDate())
				&& StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {

			sb.append("From Date :"
					+ getTimeZoneShortFormatwithoutTime(getStartOfDay(reportQueryElement.getStartDate()))
					+ "   To Date :" + getTimeZoneShortFormatwithoutTime(getEndOfDay(reportQueryElement.getEndDate())));
		}

		userInputsRow.add(sb.toString());
		recordToAdd.add(userInputsRow);

		List<String> headerRow2 = new ArrayList<>();
		headerRow2.add(
				"Note:Includes all backups that have registered an incomplete status in the selected time range");
		recordToAdd.add(headerRow2);

		recordToAdd.add(headerRow);

		for (DevicePolicyDetailsElement devicePolicyDetails : devicePolicyDetailsExcelList) {
			List<String> dataRows = new ArrayList<String>();
			dataRows.add(devicePolicyDetails.getUserName());
			dataRows.add(devicePolicyDetails.getDeviceName());
			if (isHeartBeatRep) {
				// The stored formatted text is parsed back with the pattern in getTime and then
				// split into a date cell and a time cell. Text that does not parse yields 0, and
				// that 0 is what gets formatted.
				if (!StringUtils.isEmpty(devicePolicyDetails.getFormatedTime())) {
					final long startTime = getTime(devicePolicyDetails.getFormatedTime());
					dataRows.add(getDateInFormat(startTime, "dd-MMM-yyyy"));
					dataRows.add(getDateInFormat(startTime, "HH:mm:ss"));
				} else {
					dataRows.add("-");
					dataRows.add("-");
				}
			}

			recordToAdd.add(dataRows);
		}
		return recordToAdd;

	}

	/**
	 * Ad hoc runs name the file by the current millisecond and are uploaded, with the signed URL
	 * set on the response when one is given. Scheduled runs, which have a display name, use that
	 * name and stay on local disk only.
	 */
	boolean writeLastAgentToServerSummeryForXlsx(int cloudId, XSSFWorkbook workbook,
			ReportQueryElement reportQueryElement, Cloud cloud, HttpServletResponse response) {
		boolean success = false;

		String cloudName = cloud.getCloudName();
		long millSec = System.currentTimeMillis();
		String fileName = "Device_Heartbeat_Report_" + millSec + ".xlsx";
		if (!StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
			fileName = "Device_Heartbeat_Report_From_Scheduler_" + reportQueryElement.getDisplayName() + ".xlsx";
		}

		String reportDir = "/zallavia//reports/" + cloudName;
		String file = reportDir + "/" + fileName;
		// Cloud name and display name are pasted into the path, so the canonical check refuses a
		// path that resolves outside the cloud's folder. Example: display name "/../../y" resolves
		// to /zallavia/reports/y.xlsx, which is outside /zallavia/reports/<cloud>, so the method
		// returns false.
		if (!isInsideDirectory(new File(reportDir), new File(file))) {
			logger.error("Report file name is outside the reports folder :" + fileName);
			return success;
		}
		// mkdirs also creates missing parent folders and its result is ignored. If it fails, opening
		// the stream below throws, and that exception is caught and turns into false.
		File reportFolder = new File(new File(file).getParent());
		if (!reportFolder.exists()) {
			reportFolder.mkdirs();
		}

		try (FileOutputStream fos = new FileOutputStream(new File(file))) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);

			// Written before the upload so the file at the path handed to uploadreportsToBlob
			// already holds the workbook.
			workbook.write(fos);

			if (StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
				String url = blobStorageHelper.uploadreportsToBlob(cloud, file, "Reports",
						"Device_Heartbeat_Report", false, 0L);
				if (response != null)
					response.setHeader("signedUrl", url);
			}

			success = true;
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
		return success;
	}

	/**
	 * Canonical paths resolve "." and ".." (and links), and Path.startsWith compares whole name
	 * elements, so /zallavia/reports/c2 does not count as inside /zallavia/reports/c. An IOException
	 * counts as outside.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) {
		try {
			return target.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath());
		} catch (IOException e) {
			logger.error("Exception :" + e.getMessage());
			return false;
		}
	}

	/**
	 * Uses one fixed file name that does not include the cloud id, so every call overwrites the
	 * same file.
	 */
	boolean writeLastAgentToServerSummeryIncompleteBkpForXlsx(int cloudId, XSSFWorkbook workbook) {

		boolean success = false;
		String fileName = "IncompleteBackupHistory.xlsx";

		try (FileOutputStream fos = new FileOutputStream(new File("/zallavia//reports/" + fileName))) {
			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
			success = true;
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
		return success;
	}

	/**
	 * Returns 0 for empty text and for text that does not match dd-MMM-yyyy HH:mm:ss. Month names
	 * are parsed in the JVM default locale.
	 */
	private static long getTime(String strdate) {

		if (StringUtils.isEmpty(strdate)) {
			return 0;
		} else {
			long milliseconds = 0;
			SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			Date d = null;
			try {
				d = f.parse(strdate);
				milliseconds = d.getTime();
			} catch (ParseException e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
			}
			return milliseconds;
		}

	}

	/**
	 * Returns the first config, in DAO order, whose properties hold a non-empty map under the
	 * given key. It returns null when none match, and also on any exception, including a
	 * ClassCastException when the stored value is not a Map.
	 */
	@Override
	public Map<String, Object> getReportConfig(int cloudId, String property) {
		logger.debug("getReportConfig started fetching");
		try {
			List<ReportConfig> reportConfigs = reportConfigDao.getReportConfig(cloudId);
			for (ReportConfig reportConfig : reportConfigs) {
				if (!CollectionUtils.isEmpty((Map<String, Object>) reportConfig.getProperties().get(property))) {
					return (Map<String, Object>) reportConfig.getProperties().get(property);
				}
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
		return null;
	}

	public ReportConfigDao getReportConfigDao() {
		return reportConfigDao;
	}

	public void setReportConfigDao(ReportConfigDao reportConfigDao) {
		this.reportConfigDao = reportConfigDao;
	}

	/**
	 * startDate carries a number of days, not a date: "7" moves the calendar back seven days from
	 * now and formats that day as yyyy/MM/dd. endDate is passed on unchanged. Non-numeric input is
	 * caught as NumberFormatException and gives false, and so does an empty start or end.
	 */
	@Override
	public boolean createExcelForAuditHistory(int cloudId, List<String> users, String startDate, String endDate) {
		boolean success = false;
		try {
			if (!startDate.isEmpty() && !endDate.isEmpty()) {

				Calendar cal = Calendar.getInstance();
				int noOfDays = Integer.parseInt(startDate);
				DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
				cal.add(Calendar.DATE, -noOfDays);
				startDate = dateFormat.format(cal.getTime());

				success = createExcelForAuditHistoryForDuration(cloudId, users, startDate, endDate);
			}
		} catch (NumberFormatException e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}

		return success;

	}

	/**
	 * Runs one DAO query per user, always with skip 0, and appends the results in user order. An
	 * empty user list gives an empty result, and no file is written.
	 */
	public boolean createExcelForAuditHistoryForDuration(int cloudId, List<String> users, String startofDay,
			String endOfDay) {
		logger.debug("Before calling query ....");
		boolean success = false;
		try {
			int skipValue = 0;

			List<AuditHistory> auditList = new ArrayList<AuditHistory>();

			// The start must be yyyy/MM/dd (see getStartDate). A parse failure there surfaces as
			// an exception that this method catches and turns into false.
			long startDate = getStartDate(startofDay);
			long endDate = getEndOfDay(endOfDay);

			for (String user : users) {
				logger.debug("FETCHING AH FOR USER>>...." + user);
				auditList.addAll(auditHistoryDao.getAllAuditsForUsersAndDuration(cloudId, user, startDate, endDate,
						skipValue));
			}

			logger.debug("after calling query ...." + auditList.size());

			logger.debug("Before calling create excel ....");
			success = createExcelForAuditHistoryList(cloudId, auditList);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
			return false;
		}
		return success;
	}

	/**
	 * An empty list returns false without touching the disk, so any earlier
	 * Audit_OverviewStatus.xlsx is left as it was.
	 */
	private boolean createExcelForAuditHistoryList(int cloudId, List<AuditHistory> list) {
		boolean success = false;
		if (!list.isEmpty()) {
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				logger.debug("before updating the workbook>>>>>>>>>>>>>>>>");

				List<List> recordToAdd = updateValuesToExcelForAuditHistory(list, System.currentTimeMillis());
				logger.debug("After updating the workbook>>>>>>>>>>>>>>>>");

				createExcelForXlsx(recordToAdd, workbook);
				logger.debug(" After creating excel for overview first sheet>>> ...");

				logger.debug("before writing to  the Excel>>>>>>>>>>>>>>>>>>>>");
				success = writeExcelForAuditHistory(cloudId, workbook);
				logger.debug(" After writing excel>>> ...");
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
				return false;
			}
		}
		return success;
	}

	/**
	 * The Action column joins user, action, target and " using <object>" with spaces. Example:
	 * "u", "deleted", "file1", "laptop" become "u deleted file1  using laptop", with two spaces
	 * because the using-part starts with its own space. Dates use Date.toString in the JVM default
	 * zone.
	 */
	private static List<List> updateValuesToExcelForAuditHistory(List<AuditHistory> list, long reportDate) {
		List<List> recordToAdd = new ArrayList<>();

		List<String> headerRow = new ArrayList<>();
		headerRow.add("User Name");
		headerRow.add("Date");
		headerRow.add("Action");
		headerRow.add("Action Type");

		List<String> headerRow1 = new ArrayList<>();
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(reportDate));
		recordToAdd.add(headerRow1);

		recordToAdd.add(headerRow);

		for (AuditHistory audit : list) {

			String deviceType = "";
			String actionOn = "";
			if (!StringUtils.isEmpty(audit.getActionUsingObject())) {
				deviceType = " using " + audit.getActionUsingObject();
			}

			if (!StringUtils.isEmpty(audit.getActionOnObject())) {
				actionOn = audit.getActionOnObject();
			}

			List<String> firstRow = new ArrayList<>();
			firstRow.add("" + audit.getActionByUserName());
			firstRow.add("" + new Date(audit.getTimestamp()).toString());
			firstRow.add(
					"" + audit.getActionByUserName() + " " + audit.getAction() + " " + actionOn + " " + deviceType);
			logger.debug("...." + audit.getActionType());
			// An action-type code that PCActionTypes cannot map falls back to the raw action text,
			// so one bad record does not abort the sheet.
			try {
				firstRow.add("" + PCActionTypes.getActionType(audit.getActionType()));
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
				logger.debug("Exception to get action type for code :" + audit.getActionType());
				firstRow.add("" + audit.getAction());
			}
			recordToAdd.add(firstRow);
		}
		return recordToAdd;
	}

	/**
	 * The path is fixed and shared by all clouds. An existing file is deleted first, and if it
	 * still exists afterwards the method returns false instead of writing.
	 */
	private boolean writeExcelForAuditHistory(int cloudId, XSSFWorkbook workbook) {
		boolean success = false;
		try {

			File f = new File("/zallavia//reports/Audit_OverviewStatus.xlsx");
			if (f.exists()) {
				f.delete();
			}

			if (f.exists())
				return false;
			else
				f.createNewFile();

			try (FileOutputStream fos = new FileOutputStream(f)) {
				XSSFCellStyle hsfstyle = workbook.createCellStyle();
				hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
				hsfstyle.setFillBackgroundColor((short) 245);

				workbook.write(fos);
			}
			success = true;
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
			return false;
		}
		return success;
	}

	/**
	 * Parses yyyy/MM/dd and returns the start of that day in local time. On a ParseException date
	 * stays null, and Calendar.setTime(null) throws NullPointerException, which the calling method
	 * catches.
	 */
	private static long getStartDate(String startDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date date = null;
		try {
			date = sdf.parse(startDate);
		} catch (ParseException e) {
			// can't handle this here.
		}
		// Zeroing hour, minute, second and millisecond makes the range begin at 00:00:00.000 of
		// the given day whatever the current time is.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime().getTime();
	}

	/*
	 * Builds report data for backup activity and Microsoft 365 cloud overviews, and drives the Excel
	 * and PDF report writers. Backup batches are fetched through the batch DAO by cloud id, user,
	 * device and a day-aligned date range, optionally narrowed by policy or product type. They are
	 * then turned into history elements, and for the weekly mail into per-attempt elements. The
	 * overview method combines user, device and license lookups with one aggregate overview query and
	 * writes everything into a CloudOverviewElement as display strings.
	 *
	 * Spring-managed singleton whose DAO and license collaborators are injected by name, so it holds
	 * no per-request state and all results are built in local variables.
	 */
	/**
	 * Collects every attempt of every batch that matched the query, flattened into one list in
	 * batch order. The date range is widened to whole days at both ends before querying.
	 */
	@Override
	public List<BackupAttemptElement> getBackupHistoryElementForWeeklyMail(int cloudId,
			ReportQueryElement getBackupHistoryElement) {

		List<BackupBatch> backupBatchList = backupBatchDao.getAllBackupBatch(
				cloudId, getBackupHistoryElement.getUserName(),
				getBackupHistoryElement.getDeviceName(),
				getStartOfDay(getBackupHistoryElement.getStartDate()),
				getEndOfDay(getBackupHistoryElement.getEndDate()));
		logger.debug(getStartOfDay(getBackupHistoryElement.getStartDate()) + "<<<<<<<<<<<<<<<<start:end>>>>>>>>>>>>>>>>>>>>>>>" + getEndOfDay(getBackupHistoryElement.getEndDate()));
		// When nothing falls in the range, the latest backup report for the same user and device
		// is used instead, with a blank second argument. Only its batches whose status is not
		// exactly "COMPLETED" are kept, so a mail for an idle week still shows a failed or
		// unfinished last run.
		if (CollectionUtils.isEmpty(backupBatchList)) {
			logger.debug("...backupBatchList... is Empty so check last backup batch...");
			 List<BackupBatch> batchlist = backupBatchDao.getLastBackupReport(cloudId, "",getBackupHistoryElement.getUserName(), getBackupHistoryElement.getDeviceName());
			  logger.debug("last backup batch size : "+batchlist.size());
			  if(!CollectionUtils.isEmpty(batchlist)) {
				  for(BackupBatch batch : batchlist) {
					  if(!batch.getStatus().equals("COMPLETED")) {
						  logger.debug("..."+batch.getBatchEndTimestamp());
						  backupBatchList.add(batch);
					  }
				  }
			  }
		}
		logger.debug(getBackupHistoryElement.getDeviceName() + "backupBatchList count : " + backupBatchList.size());
		List<BackupHistoryElement> backupBatchElements = getBackupBatchElements(
				cloudId, backupBatchList);
		List<BackupAttemptElement> attempts = new ArrayList<BackupAttemptElement>();
		// Each history element costs one attempt query keyed by its batch id. A batch with no
		// attempt elements adds nothing to the result.
		for (BackupHistoryElement historyElement : backupBatchElements) {
			
			List<BackupAttempt> backupAttempsList = backupBatchDao
					.getAllBackupAttemptById(cloudId, historyElement.getBatchId());
			
			List<BackupAttemptElement> backupAttempsElements = getBackupAttempsElements(
					backupAttempsList, historyElement);
			if (!CollectionUtils.isEmpty(backupAttempsElements)) {
				attempts.addAll(backupAttempsElements);
			}

		}
		return attempts;
	}

	/**
	 * Fills the overview for one product: SharePoint, OneDrive, or Exchange, where "OUTLOOK" is
	 * also accepted. Any other product type leaves all three flags false, so user counts stay 0
	 * and only the aggregate figures and cloud size fields are filled.
	 */
	@Override
	public CloudOverviewElement getOdbCloudOverviewElement(Cloud cloud, String productType) {
		cloud.getCloudName();
		boolean isSharepoint = false;
		if ("Sharepoint".equalsIgnoreCase(productType)){
			isSharepoint = true;
		}
		boolean isOneDrive=false;
		if ("ODB".equalsIgnoreCase(productType)) {
			isOneDrive = true;
		}
		boolean isExchange=false;
		if ("OUTLOOK".equalsIgnoreCase(productType) ||  "Exchange".equalsIgnoreCase(productType)) {
			isExchange = true;
		}
		int cloudId = cloud.getCloudId();

		CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
		long deviceCount = 0;
		long totalusers = 0;
		long noOfRestoresDone = 0;
		long noOfBackupsDone = 0;
		long noOfFullBackupsDone = 0;
		long totalDiskSpaceUsed = 0;
		long totalActualSpaceUsed = 0;
		long currentlyRunningBackupCount = 0;
		long noOfDevicesNotProtected = 0;
		long noOfTotalBkpOverviews = 0;
		// Every list and set starts empty rather than null. Later size calls, such as the blocked
		// SharePoint site count, therefore give 0 for products whose branch did not run.
		List<String> blockOdbList = new ArrayList<>();
		List<String> blockexcList = new ArrayList<>();
		List<String> blockSPList = new ArrayList<>();		
		List<User> blockedOdbUsers = new ArrayList<>();
		List<User> blockedExchangeUsers = new ArrayList<>();
		Set<String> blockedSet = new HashSet<>();
		List<User> blockedSpSites = new ArrayList<>();

		// Active users are counted by distinct user name. Two records sharing a name count once.
		Set<String> uniqueUsers = new HashSet<>();
		if (isSharepoint) {
			// The allowed-user figure comes from the license limit for the product, not from the
			// active count. That limit later feeds both the average storage and the average
			// restore divisors.
			totalusers = cloud.getNoOfSPSitesAllowed();
			List<User> spSites = userDao.getActiveSPSites(cloudId);
			blockedSpSites = userDao.getBlockedSPSites(cloudId);
			blockSPList = blockedSpSites.stream().map(User::getUserName)
					.collect(Collectors.toList());
			blockedSet.addAll(blockSPList);
			for (User user : spSites) {
				uniqueUsers.add(user.getUserName());
			}
			cloudOverviewElement
					.setNoOfActiveSPSites(spSites.size() + "");
		} else if (isOneDrive) {
			totalusers = cloud.getNoOfOneDriveUsersAllowed();
			List<User> odbUsers = userDao.getActiveOneDriveUsers(cloudId);
			blockedOdbUsers = userDao.getBlockedOneDriveUsers(cloudId);
			blockOdbList = blockedOdbUsers.stream().map(User::getUserName)
					.collect(Collectors.toList());
			blockedSet.addAll(blockOdbList);
			for (User user : odbUsers) {
				uniqueUsers.add(user.getUserName());
			}
			cloudOverviewElement
					.setNoOfActiveOneDriveUsers(odbUsers.size() + "");
			long noOfBlockedODBUsers = blockedOdbUsers.size();
			
			cloudOverviewElement.setNoOfBlockedOneDriveUsers(
					"" + noOfBlockedODBUsers);

		} else if (isExchange) {
			totalusers = cloud.getNoOfExchangeUsersAllowed();
			List<User> exchangeUsers = userDao
					.getActiveExchangeUsers(cloudId);
			blockedExchangeUsers = userDao
					.getBlockedExchangeUsers(cloudId);
			blockexcList = blockedExchangeUsers.stream()
					.map(User::getUserName).collect(Collectors.toList());
			blockedSet.addAll(blockexcList);
			for (User user : exchangeUsers) {
				uniqueUsers.add(user.getUserName());
			}
			cloudOverviewElement
					.setNoOfActiveExchangeUsers(exchangeUsers.size() + "");
			long noOfBlockedExchangeUsers = blockedExchangeUsers.size();
			cloudOverviewElement.setNoOfBlockedExchangeUsers(
					"" + noOfBlockedExchangeUsers);
		} 
		String formatedTotalUsers = getFormattedValue(totalusers);
		cloudOverviewElement.setNoOfO365UsersAllowed(formatedTotalUsers);

		long totalNoOfActiveBackupUsers = uniqueUsers.size();
		logger.debug(totalusers + "... vali iss... " + totalNoOfActiveBackupUsers);

		// Two device lists are loaded. The product-filtered one feeds the blocked-device count,
		// and the full list for the cloud is scanned to find which users own a live device of this
		// product.
		List<Device> deviceList = deviceDao.getAllDevices(cloud.getCloudId(), productType);
		List<Device> loadAllDeviceList = deviceDao.getAllDevices(cloudId);
		List<ObjectId> userIds = new ArrayList<>();
		// A user id is collected only for devices that are non-null, not deleted and not blocked,
		// and that match the product by device type or by a device-name substring. No ids are
		// collected for SharePoint. A user with several matching devices appears several times.
		for (Device dev : loadAllDeviceList) {
			if (dev != null && !dev.isDeleted() && !dev.isBlocked()) {
				
				if (isOneDrive && (Device.TYPE.ONEDRIVE.name().equalsIgnoreCase(dev.getDeviceType()) || dev.getDeviceName().contains("Microsoft OneDrive"))){
					userIds.add(dev.getUserId());
				}
				if (isExchange && (Device.TYPE.OUTLOOK.name().equalsIgnoreCase(dev.getDeviceType()) || dev.getDeviceName().contains("Microsoft Exchange"))){
					userIds.add(dev.getUserId());
				}
				
			}
		}
		// Blocked devices of the product are counted, excluding those of the BACKUP type.
		List<Device> blockedDevicesList = deviceList.stream().filter(dev1 -> dev1.isBlocked()
                && !dev1.getDeviceType().equalsIgnoreCase(Device.TYPE.BACKUP.name())).collect(Collectors.toList());
		
		
		long noOfBlockedDevices = blockedDevicesList.size();

		logger.debug("....userIds....." + userIds.size());

		List<User> usersNotConnectedToDeviceList = userDao
				.getOfficeUsersNotConnectedToDevice(cloud.getCloudId(),
						userIds, productType);
		List<User> usersNotConnectedToDevice = new ArrayList<>();
		// Users reported as not connected to a device are kept only if active and enabled for this
		// product. For SharePoint the record must be a site, while for OneDrive and Exchange the
		// matching backup flag must be set.
		for(User usersobj : usersNotConnectedToDeviceList) {			
			if (usersobj.isActive()){
				
				if (isSharepoint ) {
					if(usersobj.isSite()) {
						usersNotConnectedToDevice.add(usersobj);
					}					
				} else if (isOneDrive && usersobj.isOnedriveBkpEnabled()){
					usersNotConnectedToDevice.add(usersobj);
				} else if (isExchange && usersobj.isExchangeBkpEnabled()){
					usersNotConnectedToDevice.add(usersobj);
				}
			}			
		}

		
		long activeDevicesWithFullBackupsCompleted = 0;
		long activeUsersWithFullBackupsCompleted = 0;
		// Everything from here to the catch depends on the aggregate query. Any exception,
		// including a NumberFormatException from an unparsable element, stops the remaining
		// setters and is only logged, but the cloud size fields below are still set.
		try {
			Object[] arr = null;
			// The incoming product type string is replaced by the product value of the matching
			// Device.TYPE, so the aggregate query receives that form rather than the caller's
			// spelling.
			if(isSharepoint) {
				productType = Device.TYPE.SHAREPOINT.getProduct();
			} else if (isOneDrive) {
				productType = Device.TYPE.ONEDRIVE.getProduct();
		} else if (isExchange) {
				productType = Device.TYPE.OUTLOOK.getProduct();
			}
			
			arr = deviceDao.getODBCloudOverView(cloudId, productType);


			// The aggregate array is read by position, and each element is turned into a string
			// and parsed as a long. A null element becomes "null" and fails to parse, and an array
			// shorter than twelve entries throws, both ending in the catch.
			totalDiskSpaceUsed = Long.parseLong(String.valueOf(arr[0]));
			noOfBackupsDone = Long.parseLong(String.valueOf(arr[1]));
			noOfRestoresDone = Long.parseLong(String.valueOf(arr[2]));
			deviceCount = Long.parseLong(String.valueOf(arr[3]));
			noOfFullBackupsDone = Long.parseLong(String.valueOf(arr[4]));
			totalActualSpaceUsed = Long.parseLong(String.valueOf(arr[5]));
			currentlyRunningBackupCount = Long.parseLong(String.valueOf(arr[6]));
			long noOfUsersProtected = Long.parseLong(String.valueOf(arr[7]));
			noOfDevicesNotProtected = Long.parseLong(String.valueOf(arr[8]));
			noOfTotalBkpOverviews = Long.parseLong(String.valueOf(arr[9]));
			activeDevicesWithFullBackupsCompleted = Long.parseLong(String.valueOf(arr[10]));
			activeUsersWithFullBackupsCompleted = Long.parseLong(String.valueOf(arr[11]));

			String compressionSizeInPercentage = getCompressedSize(
					totalDiskSpaceUsed, totalActualSpaceUsed);

			cloudOverviewElement
					.setTotalCompressedSizeInPercentage(compressionSizeInPercentage);

			cloudOverviewElement
					.setTotalActualStorageUtilized(formatFileSize(totalActualSpaceUsed));
			cloudOverviewElement
					.setTotalStorageUtilized(formatFileSize(totalDiskSpaceUsed));
			cloudOverviewElement.setAvgStoragePerUser(
					avgStoragePerUser(totalDiskSpaceUsed, totalusers));
			cloudOverviewElement.setDevicesConnected(getFormattedValue(deviceCount));
			cloudOverviewElement.setUsersConnected(getFormattedValue(totalusers));
			cloudOverviewElement
					.setRestoresDone(getFormattedValue(noOfRestoresDone));
			cloudOverviewElement.setBackupsDone(getFormattedValue(noOfBackupsDone));
			cloudOverviewElement
					.setFullBackupsDone(getFormattedValue(noOfFullBackupsDone));
			cloudOverviewElement
					.setActiveBackupUsers(getFormattedValue(totalNoOfActiveBackupUsers));
			cloudOverviewElement.setCurrentlyRunningBackupCount(
					getFormattedValue(currentlyRunningBackupCount));
			// Double division means zero allowed users gives Infinity, or NaN when no restores
			// were done, rather than an exception.
			cloudOverviewElement
					.setAvgRestorePerUser(new Double(noOfRestoresDone)
							/ new Double(totalusers) + "");
			
			logger.debug("no of users protected in 7 days...." + noOfUsersProtected);
			// This value is overwritten just below by the not-protected figure, so the plain
			// protected count survives only in the log.
			cloudOverviewElement.setNoOfUsersProtected(noOfUsersProtected+"");
			
			cloudOverviewElement.setUserWithOutDevices(
					getFormattedValue(usersNotConnectedToDevice.size()));
			// Users with devices are the active users minus those without a device. The ones not
			// protected are those minus the protected count. Example: 10 active, 2 without devices
			// and 5 protected give 8 with devices and 3 not protected, and 3*100/8 truncates to
			// 37%.
			long totalActiveUsersWithDevices = totalNoOfActiveBackupUsers
					- usersNotConnectedToDevice.size();
			long totalUsersWithDeviceandNotProtected = 	totalActiveUsersWithDevices - noOfUsersProtected;

            // Integer percentage is computed only when both counts are non-zero, which avoids
            // division by zero. Otherwise the literal "0(0%)" is stored.
            if(totalUsersWithDeviceandNotProtected!=0 && totalActiveUsersWithDevices!=0) {
                long noOfUsersNotProtectedPercentage = (totalUsersWithDeviceandNotProtected*100) / totalActiveUsersWithDevices;
                cloudOverviewElement.setNoOfUsersProtected(getFormattedValue(totalUsersWithDeviceandNotProtected) +"(" +noOfUsersNotProtectedPercentage+"%)");
            } else {
            	cloudOverviewElement.setNoOfUsersProtected("0(0%)");
            }

            // Same pattern for devices. For example, 4 unprotected out of 25 overviews gives
            // 4*100/25 = 16%.
            if(noOfDevicesNotProtected!=0 && noOfTotalBkpOverviews!=0) {
				long noOfDevicesNotProtectedPercentage = (noOfDevicesNotProtected*100) / noOfTotalBkpOverviews;
				 cloudOverviewElement.setNoOfDevicesNotProtected(getFormattedValue(noOfDevicesNotProtected) + "(" +noOfDevicesNotProtectedPercentage+"%)");
            } else {
            	 cloudOverviewElement.setNoOfDevicesNotProtected("0(0%)");
            }

            logger.debug(".....totalnoOfBlockedofficeUsers........" + blockedSet.size());
			logger.debug(".....noOfBlockedodb ExchangeUsers........" +
					 cloudOverviewElement.getNoOfBlockedOneDriveUsers()
					+ ".."+cloudOverviewElement.getNoOfBlockedExchangeUsers());
			 // The blocked-user count is the size of a set of names, so duplicate blocked names
			 // count once.
			 cloudOverviewElement.setNoOfBlockedBackupUsers(String.valueOf(blockedSet.size()));

			logger.debug(".....noOfBlockedDevices........" + noOfBlockedDevices);
			 cloudOverviewElement.setNoOfBlockedDevices(String.valueOf(noOfBlockedDevices));

			logger.debug("....odb users without devices.." +
					 cloudOverviewElement.getUserWithOutDevices());
			
			 cloudOverviewElement.setNoOfBlockedSPSites(blockedSpSites.size()+"");
			 
			cloudOverviewElement.setActiveDevicesWithFullBackupsCompleted(String.valueOf(activeDevicesWithFullBackupsCompleted));
			cloudOverviewElement.setActiveUsersWithFullBackupsCompleted(String.valueOf(activeUsersWithFullBackupsCompleted));
			
			logger.debug("activeDevicesWithFullBackupsCompleted.........." +activeDevicesWithFullBackupsCompleted + "....activeUsersWithFullBackupsCompleted..." 
					+activeUsersWithFullBackupsCompleted);
			// Soft-blocked users are always fetched, but their count is stored only when the
			// cloud's license properties enable soft blocking. Otherwise the field keeps whatever
			// default the element has.
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloud.getCloudId());
			List<User> softBlockUsers = userDao.getAllSoftBlockUsers(cloud.getCloudId(), null, 0);
			logger.debug(cloudOverviewElement.getNoOfUsersProtected()+".."+"softBlockUsers count..."+softBlockUsers.size()+"...cloudsize limit reached...." +cloud.isCloudSizeLimitReached());
			if(cloudPropertyElement.isSoftBlockEnabled()) {
				cloudOverviewElement.setSoftBlockedUsersCount(softBlockUsers.size());
			}
			
		} catch (Exception e) {
			logger.debug("Exception :" + e);
			logger.error("Error failed to load getCloudOverview ... e={}", e);
		}
		
		// Set after the try block, so these two fields are filled even when the overview query
		// failed.
		cloudOverviewElement.setCloudSizeLimitReached(cloud.isCloudSizeLimitReached());
		cloudOverviewElement.setCloudSizeAllowedPercentage(cloud.getCloudSizeAllowedPercentage());
		return cloudOverviewElement;
	}
	

	


	/**
	 * Returns false without touching the response when no history elements remain. Batches with an
	 * empty status or a status of "STARTED" in any case are dropped before conversion, so only
	 * finished or failed batches reach the workbook.
	 */
	@Override
	public boolean createExcelBkpHistory(Cloud cloud, ReportQueryElement reportQueryElement,
			HttpServletResponse response) {
		List<BackupBatch> backupBatchList = getBackupBatchListFromReportQueryElementVal(
				cloud, reportQueryElement);
		backupBatchList = backupBatchList.stream().filter(batch -> StringUtils.isNotEmpty(batch.getStatus()) && !batch.getStatus().equalsIgnoreCase("STARTED"))
				.collect(Collectors.toList());
		List<BackupHistoryElement> backupBatchElements = getBackupBatchElements(
				cloud.getCloudId(), backupBatchList);
		if (CollectionUtils.isEmpty(backupBatchElements)) {
			return false;
		}
		createExcelBackupHistory(cloud.getCloudId(), backupBatchElements,
				reportQueryElement, cloud, response);
		return true;
	}
	
	/**
	 * An empty or null activity list returns false and writes nothing. Otherwise the given
	 * elements are passed straight to the workbook writer.
	 */
	@Override
	public boolean createExcelIncompleteBkpHistory(Cloud cloud,
			List<BackupActivityHistoryElement> backupActivityHistoryElement, ReportQueryElement reportQueryElement, HttpServletResponse response) {
		if (CollectionUtils.isEmpty(backupActivityHistoryElement)) {
			return false;
		}
		createExcelIncompleteBackupHistory(cloud.getCloudId(), backupActivityHistoryElement,
				reportQueryElement, cloud, response);
		return true;
	}

	/**
	 * Two query modes are used. With policy names, users are looked up by those policies, and each
	 * user's batches are fetched with a blank device name over the day-aligned range. Without
	 * them, one query uses the report's own user and device. The product type for the policy
	 * lookup defaults to "backup" unless the report supplies a non-empty one.
	 */
	private List<BackupBatch> getBackupBatchListFromReportQueryElementVal(
			Cloud cloud, ReportQueryElement reportQueryElement) {
		int cloudId = cloud.getCloudId();
		String productType = "backup";

		List<BackupBatch> backupBatchList = new ArrayList<>();
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			if(StringUtils.isNotEmpty(reportQueryElement.getProductType())){
				productType = reportQueryElement.getProductType();     
          }
		List<User> userList = userDao.getAllUsersByPolicyNames(cloudId,reportQueryElement.getPolicyNames(),productType);
			for (User user : userList) {
				backupBatchList.addAll(backupBatchDao.getAllBackupBatch(cloudId,
						user.getUserName(), "",
						getStartOfDay(reportQueryElement.getStartDate()),
						getEndOfDay(reportQueryElement.getEndDate())));
			}
		} else {
			backupBatchList = backupBatchDao.getAllBackupBatch(cloudId,
					reportQueryElement.getUserName(),
					reportQueryElement.getDeviceName(),
					getStartOfDay(reportQueryElement.getStartDate()),
					getEndOfDay(reportQueryElement.getEndDate()));
		}
		
		// For OneDrive and SharePoint reports, batches are further kept only when the device name
		// contains the matching device-name constant. Other product types pass through unfiltered.
		if(CPHelperConstant.ODB_PRODUCT_TYPE.equals(reportQueryElement.getProductType())) {
			backupBatchList = backupBatchList.stream()
					.filter(backupBatch -> backupBatch.getDeviceName().contains(CPHelperConstant.MICROSOFT_ONEDRIVE_DEVICE))
					.collect(Collectors.toList());
        } else if(CPHelperConstant.SHAREPOINT_PRODUCT_TYPE.equals(reportQueryElement.getProductType())) {
			backupBatchList = backupBatchList.stream()
					.filter(backupBatch -> backupBatch.getDeviceName().contains(CPHelperConstant.MICROSOFT_SHAREPOINT_DEVICE))
					.collect(Collectors.toList());
          }

		logger.debug(getStartOfDay(reportQueryElement.getStartDate()) + "<<<<<<<<<<<<<<<<start:end>>>>>>>>>>>>>>>>>>>>>>>" + getEndOfDay(reportQueryElement.getEndDate()));
		logger.debug("backupBatchList count : " + backupBatchList.size());

		return backupBatchList;
	}

	
	private List<BackupPolicy> getAllBackupPolicies(int cloudId) {
		return backupPolicyDao.getAllBackupPolicies(cloudId);
	}
	
	/**
	 * The cutoff is an absolute point in time in epoch milliseconds, despite the variable name.
	 * For example, noOfDays 7 gives the current time minus seven days, with Calendar handling
	 * month and year boundaries. Devices are then gathered against that cutoff and the PDF
	 * writer's result is returned as is.
	 */
	@Override
	public boolean createPdfForAgentToServerConnectionReport(Cloud cloud,ReportQueryElement reportQueryElement,String productType,HttpServletResponse response ) {
		
		 Calendar cal = Calendar.getInstance();
     
         cal.add(Calendar.DAY_OF_YEAR, -reportQueryElement.getNoOfDays());
        
         long noOfDaysInMilliSecounds = cal.getTimeInMillis();
         List<DevicePolicyDetailsElement> devicePolicyDetailsElements = getLastAgentServerConnectionDataForPdf(cloud,noOfDaysInMilliSecounds,reportQueryElement,productType);
          return createPdfForLastAgentServerTimer(cloud.getCloudId(), devicePolicyDetailsElements, reportQueryElement, cloud, response);
	}

	/*
	 * Builds a device heartbeat PDF report and manages stored report schedules. For the report, device
	 * overviews are selected by policy, by user and device, or by product type. They are filtered to
	 * devices whose last contact is older than a cutoff and rendered as an HTML table. The table is
	 * converted to PDF, watermarked on every page, given read permissions and uploaded, and the
	 * resulting URL goes back in a response header. The schedule methods convert between
	 * ReportScheduler records and ReportSchedulerElement views. On save they turn a time plus date,
	 * weekday or month choice into a six-field cron string, and on load they read hour and minute back
	 * out of it. Saves reject duplicate names on create and record an audit entry.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * licenseService:
	 * Supplies per-cloud properties; here it is read only for the watermark text.
	 * auditHistoryService:
	 * Records create and update events for schedules after each save.
	 */
	/**
	 * Query choice is by precedence: a non-empty policy name list wins over a user name, and a
	 * user name with a device name narrows to that one device; otherwise every overview of the
	 * product type is read. Deleted devices, deleted users and blocked devices are then skipped.
	 * noOfDaysMilliSeconds is compared directly with the last-heard value, so it acts as a cutoff
	 * instant: only devices last heard strictly before it are returned, each with its formatted
	 * time.
	 */
	private List<DevicePolicyDetailsElement> getLastAgentServerConnectionDataForPdf(Cloud cloud,
			long noOfDaysMilliSeconds, ReportQueryElement reportQueryElement, String productType) {

		List<DevicePolicyDetailsElement> elementList = new ArrayList<>();
		List<DeviceBackupOverView> overViewList = new ArrayList<>();
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			overViewList = deviceDao.getDeviceBkpOverviewForPolicyNames(cloud.getCloudId(),
					reportQueryElement.getPolicyNames(), productType);
		} else if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				overViewList = deviceDao.getDeviceBkpOverviewForUserNameAndDeviceNameForProductType(cloud.getCloudId(),
						reportQueryElement.getUserName(), reportQueryElement.getDeviceName(), productType);
			} else {
				overViewList = deviceDao.getDeviceBkpOverviewForUserNameForProductType(cloud.getCloudId(),
						reportQueryElement.getUserName(),productType);
			}

		} else {
			overViewList = deviceDao.getAllOverviewsBasedOnProductType(cloud.getCloudId(), productType);
		}
		long slno = 0;
		for (DeviceBackupOverView deviceBackupOverView : overViewList) {
			// get last agent heard time and form object and add to list

			if (deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()
					&& !deviceBackupOverView.isUserDeleted() && !deviceBackupOverView.isDeviceBolcked()) {

				DevicePolicyDetailsElement devicePolicyDetailsElement = new DevicePolicyDetailsElement();
				long lastAgentHeard = deviceBackupOverView.getLastHeardTime();
				// devices that never reported fall back to their installation date
				if (lastAgentHeard == 0)
					deviceBackupOverView.setLastHeardTime(Long.parseLong(deviceBackupOverView.getEpaInstallationDate()));
				// The fallback is written back into the overview object itself, so this comparison
				// and the formatted time below both use it; a null or non-numeric installation
				// date makes parseLong throw out of this method.
				if (deviceBackupOverView.getLastHeardTime() < noOfDaysMilliSeconds) {
					slno = slno + 1;
					devicePolicyDetailsElement.setDeviceName(deviceBackupOverView.getDeviceName());
					devicePolicyDetailsElement.setUserName(deviceBackupOverView.getUserName());
					devicePolicyDetailsElement.setFormatedTime(getDate(deviceBackupOverView.getLastHeardTime()));
					elementList.add(devicePolicyDetailsElement);
				}
			}

		}
		return elementList;
	}
	
	/**
	 * Renders the heartbeat rows into a one-table HTML page, converts it to PDF, watermarks it
	 * into a second file and uploads that file. Returns true only when every step up to the upload
	 * succeeds; any exception, including a null policy name list at the isEmpty call, is logged
	 * and yields false.
	 */
	private boolean createPdfForLastAgentServerTimer(int cloudId,
			List<DevicePolicyDetailsElement> devicePolicyDetailsElements, ReportQueryElement reportQueryElement,
			Cloud cloud, HttpServletResponse response) {
		try {

			String cloudName = cloud.getCloudName();
			long millSec = System.currentTimeMillis();
			
			// the PDF is rendered to FILE first, then written watermarked to outPutFile
			String FILE = "/zallavia//reports/" + cloudName + "/Device_Heartbeat_Report1_" + millSec + ".pdf";

			// Both paths share millSec, so the unwatermarked and watermarked files of one run pair
			// up, and cloudName becomes a directory level.
			String outPutFile = "/zallavia//reports/" + cloudName + "/Device_Heartbeat_Report_" + millSec + ".pdf";
			
			StringBuilder htmlContent = new StringBuilder();

			String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());

			// Fixed table layout with word-wrap makes long asset or user names wrap inside their
			// column instead of widening the table.
			htmlContent.append("<!DOCTYPE html>").append("<html>").append("<head>").append("<style>")
					.append(" body {font-family: Arial, sans-serif;}")
					.append("table { width: 100%; border-collapse: collapse;table-layout: fixed }")
					.append("table, th, td { border: 1px solid black; }")
					.append("th, td { padding: 5px; text-align: left; word-wrap: break-word; }")
					.append("th { background-color: #f2f2f2; font-size: 10px; }")
					.append(".col-1 { max-width: 30px;width: 20px; }")
					.append("td { word-wrap: break-word; font-size: 10px; }").append("</style>").append("</head>")
					.append("<body>").append("<p>Report generated on " + currentDate + "</p>");

			if (!reportQueryElement.getPolicyNames().isEmpty()) {
				String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
				// Policy names come from the request, so they are HTML-escaped before going into
				// the markup the renderer parses.
				htmlContent.append("<p>Policy Name :" + HtmlUtils.htmlEscape(policyNames, "UTF-8") + "</p>");
			}

			htmlContent.append("<p>Number of days :" + reportQueryElement.getNoOfDays() + "</p>");
			// Order matters: the header call opens the table and its header row, the rows are
			// appended next, and the closing table tag comes only afterwards.
			HeaderOfPdfForLastAgentServerTimer(htmlContent);

			updateLastAgentServerTimerDataOnPdf(devicePolicyDetailsElements, htmlContent);

			htmlContent.append("</table>").append("</body>").append("</html>");
			
			logger.debug(htmlContent + "htmlContent............");
			
            // The parent is the per-cloud reports directory; mkdirs also creates missing parent
            // folders, and if it cannot be made the FileOutputStream below throws and the method
            // returns false.
            File reportFolder = new File(new File(FILE).getParent());

			if (!reportFolder.exists()) {
				reportFolder.mkdirs();
			}
 
			try (OutputStream outputStream = new FileOutputStream(new File(FILE))) {
			PdfRendererBuilder builder = new PdfRendererBuilder();
			// A null base URI is passed, and the page relies only on its inline style block.
			builder.withHtmlContent(htmlContent.toString(), null);
			// 594 by 420 mm is the A2 sheet in landscape, wide enough for the four columns at 10px
			// text.
			builder.useDefaultPageSize(594f, 420f, BaseRendererBuilder.PageSizeUnits.MM);
			builder.toStream(outputStream);
			builder.run();
			}
			logger.debug("PDF created successfully at " + outPutFile);
			logger.debug("PDF created successfully.");
			// Reads FILE and writes outPutFile; a watermarking failure ends the method with false.
			addWatermarkToPDF(FILE, outPutFile,cloud.getCloudId());			
				// The caller receives the report location through the signedUrl response header
				// rather than the response body.
				String url=blobStorageHelper.uploadreportsToBlob(cloud,outPutFile,"Reports","Device_Heartbeat_Report",false,0L);
				response.setHeader("signedUrl", url);
			
			return true;
		} catch (Exception e) {
			logger.error("Exception:"+e.getMessage());
			logger.trace("Exception :"+e);
			return false;
		}
	}
	
	/**
	 * Takes the watermark text from the cloud properties and uses a fixed default when that text
	 * is empty. Each page gets an appended content stream, so existing content is kept and the
	 * graphics state is reset before drawing. The text is drawn in bold 30pt gray, rotated 45
	 * degrees about the page centre, and the result is saved to dest with read permissions added.
	 * The property lookup sits outside the try, so its failures reach the caller; a failure after it
	 * is printed and rethrown unchecked.
	 */
	private void addWatermarkToPDF(String src, String dest, int cloudId) {
		CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
		String watermarkText = "Zallavia";
        try {
        	if(StringUtils.isNotEmpty(cloudPropertyElement.getWaterMarkText()))
        		watermarkText=cloudPropertyElement.getWaterMarkText();
            // Load the source PDF document
            try (PDDocument document = PDDocument.load(new File(src))) {

            // Get the pages of the PDF
            PDPageTree pages = document.getPages();

            for (PDPage page : pages) {
                // Create a new content stream
                try (PDPageContentStream contentStream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true)) {

                // Set the font and color for the watermark text
                contentStream.setFont(PDType1Font.HELVETICA_BOLD, 30);
                // The integer overload takes 0 to 255 per channel, so 128 gives a mid gray fill
                // for the text.
                contentStream.setNonStrokingColor(128, 128, 128);


                // Get the size of the page
                PDRectangle pageSize = page.getMediaBox();
                // On the 594 by 420 mm page used above, the media box is about 1683.8 by 1190.6
                // points, giving a centre near (841.9, 595.3).
                float x = pageSize.getWidth() / 2;
                float y = pageSize.getHeight() / 2;

                // Draw the watermark text across the page
                contentStream.beginText();
                // The matrix both moves the text origin to the centre and rotates by 45 degrees,
                // so the string starts at the centre and runs diagonally up and to the right.
                contentStream.setTextMatrix(Matrix.getRotateInstance(Math.toRadians(45), x, y));
                contentStream.newLineAtOffset(0, 0);
                contentStream.showText(watermarkText);
                contentStream.endText();

                // Close the content stream
                contentStream.close();
                }
            }

            // Save the watermarked document to the destination path
            document.save(dest);

            // Close the document
            document.close();
            }
            // Permissions are set on the saved output so the uploaded report file is readable by
            // group and others.
            File f = new File(dest);
            SetPermission(f, Paths.get(f.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Could not add watermark to " + src, e);
        }
    }
	/**
	 * Reads the current permission set of folder and only adds bits to it, never removes any, then
	 * applies the result to p; both arguments refer to the same file here. For example, a file at
	 * 0600 ends at 0644. It needs a POSIX file system; otherwise reading PosixFileAttributes
	 * throws UnsupportedOperationException.
	 */
	public void SetPermission(File folder,Path p) throws IOException {
		Set<PosixFilePermission> perms = Files.readAttributes(Paths.get(folder.getAbsolutePath()),
				PosixFileAttributes.class).permissions();
		perms.add(PosixFilePermission.OWNER_WRITE);
		perms.add(PosixFilePermission.OWNER_READ);
		perms.add(PosixFilePermission.GROUP_READ);
		perms.add(PosixFilePermission.OTHERS_READ);
		Files.setPosixFilePermissions(p, perms);
	}
	
	/**
	 * Opens the table and writes the four-column header row; the narrow col-1 class applies to the
	 * serial-number column, and the caller must close the table.
	 */
	private void HeaderOfPdfForLastAgentServerTimer(StringBuilder htmlContent) {

		htmlContent.append("<table>").append("<tr>").append("<th class=\"col-1\">Sl No</th>")
				.append("<th>Asset Name</th>").append("<th>User Id</th>").append("<th>Last Server Connection Time</th>");

		htmlContent.append("</tr>");
	}
	
	/**
	 * Numbers rows from 1 in list order. Names pass through String.valueOf before escaping, so a
	 * null name prints as the text null. The formatted time is inserted as produced by getDate.
	 */
	private void updateLastAgentServerTimerDataOnPdf(List<DevicePolicyDetailsElement> devicePolicyDetailsElements,
			StringBuilder htmlContent) {
		
		long slno = 0;
		for (DevicePolicyDetailsElement devicePolicyElement : devicePolicyDetailsElements) {
			slno = slno + 1;
			htmlContent.append("<tr>");
			htmlContent.append("<td>" + slno + "</td>");
			htmlContent.append("<td>" + HtmlUtils.htmlEscape(String.valueOf(devicePolicyElement.getDeviceName()), "UTF-8") + "</td>");

			htmlContent.append("<td>" + HtmlUtils.htmlEscape(String.valueOf(devicePolicyElement.getUserName()), "UTF-8") + "</td>");
			htmlContent.append("<td>" + devicePolicyElement.getFormatedTime() + "</td>");

			htmlContent.append("</tr>");

		}

	}
	/**
	 * A non-empty id takes precedence and loads that single record; otherwise all records with the
	 * scheduler name are read. Returns null, not an empty list, when nothing is found or on any
	 * exception, such as an id that is not a valid ObjectId. A missing record by id leaves a null
	 * entry, which fails inside the loop and also gives null. Only time, name and id are set
	 * beyond the copied properties.
	 */
	@Override
	public List<ReportSchedulerElement> getReportConfigBySchedulerName(int cloudId, String schedulerName, String id) {
		logger.debug("schedulerName :" + schedulerName);
		List<ReportSchedulerElement> reportSchedulerElements = new ArrayList<ReportSchedulerElement>();
		try {
			List<ReportScheduler> reportSchedulers = new ArrayList<ReportScheduler>();
			if (!StringUtils.isEmpty(id)) {
				logger.debug("...Id..." + id);
				ReportScheduler reportSchedulerById = reportSchedulerDao.getReportSchedulerById(cloudId,
						new ObjectId(id));
				reportSchedulers.add(reportSchedulerById);
			} else {
				reportSchedulers = reportSchedulerDao.getReportScheduler(cloudId, schedulerName);
			}
			if (CollectionUtils.isEmpty(reportSchedulers))
				return null;

			for (ReportScheduler reportScheduler : reportSchedulers) {
				
				logger.debug("........"+reportScheduler.toString());
				ReportSchedulerElement element = new ReportSchedulerElement();
				BeanUtils.copyProperties(reportScheduler, element);
				// Hour and minute are rebuilt from the stored cron, because only the cron string
				// is persisted for the schedule time.
				element.setTime(getTimeFromCron(reportScheduler.getCronExprestion()));
				element.setSchedulerName(reportScheduler.getSchedulerName());
				logger.debug("......"+element.getDate());
				// The ObjectId is exposed as its hex string, the form the by-id lookups accept
				// back.
				element.setId(reportScheduler.getId().toString());
				reportSchedulerElements.add(element);
			}
		} catch (Exception e) {
			logger.trace("EXCEPTION"+e);
			logger.error("EXCEPTION"+e.getMessage());
			return null;
		}
		return reportSchedulerElements;
	}
	
	/**
	 * Has no try block, so an invalid id or a missing record surfaces as an exception to the
	 * caller. Each record ends up with either a weekday list or a date, never both.
	 */
	@Override
	public ReportSchedulerElement getReportConfigById(int cloudId, String id) {
		
		ReportScheduler reportSchedulerById = reportSchedulerDao.getReportSchedulerById(cloudId,
				new ObjectId(id));
		
		ReportSchedulerElement element = new ReportSchedulerElement();
		BeanUtils.copyProperties(reportSchedulerById, element);
		element.setTime(getTimeFromCron(reportSchedulerById.getCronExprestion()));
		element.setSchedulerName(reportSchedulerById.getSchedulerName());
		// getCronExpression writes the weekday list into the sixth field for weekly schedules and
		// a question mark for date and month schedules, which is what the branch below tests.
		String daysFromCron = getDaysFromCron(reportSchedulerById.getCronExprestion());
		
		// if the string returns as "?" then it means the entry is of month in a year.
		if (!StringUtils.isEmpty(daysFromCron) && !daysFromCron.equals("?"))
			element.setDays(daysFromCron);
		else
			element.setDate(getDateFromCron(reportSchedulerById.getCronExprestion()));
		  
		element.setId(reportSchedulerById.getId().toString());
		 
		return element;
	}
	/**
	 * Converts every schedule of the cloud in the same way as the by-id lookup. Returns null when
	 * there are none, and a single failing record discards the whole result.
	 */
	@Override
	public List<ReportSchedulerElement> getAllReportConfig(int cloudId) {
 
		List<ReportSchedulerElement> reportSchedulerElements = new ArrayList<ReportSchedulerElement>();
		try {
			List<ReportScheduler> reportSchedulers = new ArrayList<ReportScheduler>();
			

				reportSchedulers = reportSchedulerDao.getAllReportScheduler(cloudId);
			 
			if (CollectionUtils.isEmpty(reportSchedulers))
				return null;

			for (ReportScheduler reportScheduler : reportSchedulers) {
				
				logger.debug("........"+reportScheduler.toString());
				ReportSchedulerElement element = new ReportSchedulerElement();
				BeanUtils.copyProperties(reportScheduler, element);
				element.setTime(getTimeFromCron(reportScheduler.getCronExprestion()));
				element.setSchedulerName(reportScheduler.getSchedulerName());
				String daysFromCron = getDaysFromCron(reportScheduler.getCronExprestion());

				// if the string returns as "?" then it means the entry is of month in a year.
				if (!StringUtils.isEmpty(daysFromCron) && !daysFromCron.equals("?"))
					element.setDays(daysFromCron);
				else
					element.setDate(getDateFromCron(reportScheduler.getCronExprestion()));
				
				
				element.setId(reportScheduler.getId().toString());
				reportSchedulerElements.add(element);
			}
		} catch (Exception e) {
			logger.trace("EXCEPTION"+e);
			logger.error("EXCEPTION"+e.getMessage());
			return null;
		}
		return reportSchedulerElements;
	}

	/**
	 * Unlike the other lookups, returns an empty list rather than null. The inner try lets one bad
	 * record be logged and skipped while the rest are still returned.
	 */
	@Override
	public List<ReportSchedulerElement> getReportSchedulerNames(int cloudId, List<String> schedulerNames) {
		List<ReportSchedulerElement> reportSchedulerElements = new ArrayList<ReportSchedulerElement>();
		try {
			List<ReportScheduler> reportSchedulers = new ArrayList<ReportScheduler>();
			reportSchedulers = reportSchedulerDao.getReportSchedulerNames(cloudId, schedulerNames);
			 
			if (CollectionUtils.isEmpty(reportSchedulers))
				return reportSchedulerElements;

			for (ReportScheduler reportScheduler : reportSchedulers) {
				try {
					ReportSchedulerElement element = new ReportSchedulerElement();
					BeanUtils.copyProperties(reportScheduler, element);
					element.setTime(getTimeFromCron(reportScheduler.getCronExprestion()));
					element.setSchedulerName(reportScheduler.getSchedulerName());
					element.setId(reportScheduler.getId().toString());
					reportSchedulerElements.add(element);
				} catch (Exception e) {
					logger.trace("EXCEPTION"+e);
					logger.error("EXCEPTION"+e.getMessage());
				}
			}
		} catch (Exception e) {
			logger.trace("EXCEPTION"+e);
			logger.error("EXCEPTION"+e.getMessage());
			return reportSchedulerElements;
		}
		return reportSchedulerElements;
	}

	 
	/**
	 * An empty id means create: a record with the same scheduler and display name makes it return
	 * false without saving. Otherwise the stored record is updated in place from the element. In
	 * both paths the cron is rebuilt from the element's time and date fields, and the audit entry
	 * is written only after the DAO save. Any exception yields false, so false can mean either a
	 * duplicate or a failure.
	 */
	@Override
	public boolean saveReportConfigByScheduler(int cloudId, ReportSchedulerElement reportSchedulerElement,
			User user) {
 
		logger.debug("schedulerName :" + reportSchedulerElement.getSchedulerName());
		boolean isSaved = true;
		String schedulerName = reportSchedulerElement.getSchedulerName();
        // Done before the try, so a null scheduler name throws out of this method from the string
        // switch rather than returning false.
        String replacedSchedulerName = replaceSchedulerName(schedulerName);
		try {
			if (StringUtils.isEmpty(reportSchedulerElement.getId())) {
				
				// need to check whether records exists with with scheduler name and display name 
				// if exists return with false.
				ReportScheduler reportSchedulerByDisplyName=  reportSchedulerDao.getReportSchedulerByDisplyName(cloudId,reportSchedulerElement.getSchedulerName(),reportSchedulerElement.getDisplayName());
				
				if(reportSchedulerByDisplyName!=null) {
					logger.debug(".........already sheduler exists so return.....");
					return false;
				}
				StringBuilder cronExpresion = getCronExpression(reportSchedulerElement.getTime(), reportSchedulerElement.getDate(),
						reportSchedulerElement.getDays(),reportSchedulerElement.getMonths(),reportSchedulerElement.getDayOfMonth()) ;

				ReportScheduler reportScheduler = new ReportScheduler();
				BeanUtils.copyProperties(reportSchedulerElement, reportScheduler);
				reportScheduler.setCronExprestion(cronExpresion.toString());
				reportScheduler.setCreatedTimestamp(System.currentTimeMillis());
				reportScheduler.setCreatedBy(user.getUserName());
				
				reportSchedulerDao.saveReportScheduler(cloudId, reportScheduler);
				  // Runs after the save, so a failure here, such as null email ids in String.join,
				  // leaves the record stored but still returns false.
				  auditHistoryService.saveStatisticToDatabase(cloudId, user.getUserName(),replacedSchedulerName,
                          user.getUserName() + " created a scheduled report configuration for",
                          "Schedule Name: " + reportSchedulerElement.getDisplayName() + ", Product Type: " + reportSchedulerElement.getProductType() + ", Schedule Time: " + reportSchedulerElement.getTime() + ", Recipient Email IDs: " + String.join(", ", reportSchedulerElement.getEmailIds()),
                          "Portal", System.currentTimeMillis(),
                          PCActionTypes.CREATE_SCHEDULED_REPORT_CONFIGURATION.getActionTypeValue());
			} else {
				ReportScheduler reportSchedulerById = reportSchedulerDao.getReportSchedulerById(cloudId,
						new ObjectId(reportSchedulerElement.getId()));

				// The stored cron is put on the element so the bean copy below carries a value
				// into the entity; it is then replaced by the recomputed cron.
				reportSchedulerElement.setCronExprestion(reportSchedulerById.getCronExprestion());

				BeanUtils.copyProperties(reportSchedulerElement, reportSchedulerById);

				StringBuilder cronExpresion = getCronExpression(reportSchedulerElement.getTime(), reportSchedulerElement.getDate(),
						reportSchedulerElement.getDays(),reportSchedulerElement.getMonths(),reportSchedulerElement.getDayOfMonth());
				reportSchedulerById.setModifiedTimestamp(System.currentTimeMillis());
				
				reportSchedulerById.setCronExprestion(cronExpresion.toString());
				
				reportSchedulerDao.saveReportScheduler(cloudId, reportSchedulerById);
				
				  auditHistoryService.saveStatisticToDatabase(cloudId, user.getUserName(), replacedSchedulerName,
                          user.getUserName() + " updated scheduled report configuration for",
                          "Schedule Name: " + reportSchedulerElement.getDisplayName() + ", Product Type: " + reportSchedulerElement.getProductType() + ", Schedule Time: " + reportSchedulerElement.getTime() + ", Recipient Email IDs: " + String.join(", ", reportSchedulerElement.getEmailIds()),
                          "Portal", System.currentTimeMillis(),
                          PCActionTypes.UPDATE_SCHEDULED_REPORT_CONFIGURATION.getActionTypeValue());
			}
		} catch (Exception e) {
			logger.trace("EXCEPTION"+e);
			logger.error("EXCEPTION"+e.getMessage());
			isSaved = false;
		}
		
		 
		return isSaved;
	}
	
    /**
     * Maps internal timer names to the labels used in audit entries; unknown names pass through
     * unchanged, and a null name throws from the switch.
     */
    private String replaceSchedulerName(String originalName) {
        switch (originalName) {
            case "sendBackupOverviewReportTimer":
                return "Backup Overview";
            case "sendRestoreHistoryReportTimer":
                return "Restore History";
            case "sendBackupHistoryReportTimer":
                return "Backup History";
            case "sendDeviceHeartbeatReportTimer":
                return "Asset Heartbeat Report";
            case "sendBkpSummeryReportTimer":
                return "Data Protection Scorecard";
            case "sendSystemwithoutBkpReportTimer": 
                return "Assets not protected";
            default:
                return originalName;
        }
    }

	/**
	 * An invalid id or a DAO failure is only logged, so the caller gets no signal that nothing was
	 * deleted.
	 */
	@Override
	public void deleteReportSchedulerById(int cloudId, String id) {
		logger.debug("id :" + id);
 
		try {
			reportSchedulerDao.deleteReportSchedulerById(cloudId, new ObjectId(id));
		} catch (Exception e) {
			logger.trace("EXCEPTION" + e);
			logger.error("EXCEPTION" + e.getMessage());
		}
	}
	
	

	/**
	 * Builds a six-field cron of seconds, minutes, hours, day of month, month and day of week,
	 * with seconds fixed at 0 and a question mark marking the unused day field. time must be
	 * hours:minutes. A non-empty month list wins over date, and date is read as month/day.
	 * Examples for time 09:30: days MON,WED gives 0 30 09 ? * MON,WED; date 12/25 gives 0 30 09 25
	 * 12 ?; months 1 and 7 with dayOfMonth 15 give 0 30 09 15 1,7 ?. A time without a colon throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private StringBuilder getCronExpression(String time, String date, String days, List<String> munths, String dayOfMonth) {

		StringBuilder cronExpresion = new StringBuilder();

		String[] split = time.split(":");
		cronExpresion.append("0 ");
		cronExpresion.append(split[1] + " ");
		cronExpresion.append(split[0] + " ");
		
		if (!CollectionUtils.isEmpty(munths)) {
			cronExpresion.append(dayOfMonth + " ");
			cronExpresion.append(String.join(",",munths));
			cronExpresion.append(" ?");
		} else if (StringUtils.isEmpty(date)) {
			cronExpresion.append( "? ");
			cronExpresion.append( "* ");
			cronExpresion.append(days);
		} else {
			String[] split1 = date.split("/");
			cronExpresion.append(split1[1] + " ");
			cronExpresion.append(split1[0] + " ");
			cronExpresion.append("?");
		}
		logger.debug("....cronExpresion......."+cronExpresion);

		return cronExpresion;
	}

	/**
	 * Reverses the start of getCronExpression: the third field is hours and the second is minutes,
	 * so 0 30 09 ? * MON gives 09:30. A cron with fewer than three space-separated fields throws.
	 */
	private String getTimeFromCron(String cron) {
		String[] split = cron.split(" ");
		StringBuilder cronExpresion = new StringBuilder();
		cronExpresion.append(split[2] + ":" + split[1]);
		return cronExpresion.toString();
	}

	/*
	 * Builds report data for backups, restores and audit history, and writes the audit history as an
	 * Excel workbook. Report queries carry a day range that is widened to whole days before backup
	 * batches are fetched. Each fetched batch is then flattened into a display element with a status,
	 * file counts, an upload percentage and a comment text chosen from its error code. The audit path
	 * fills an XSSF workbook and hands it to the report writer along with the HTTP response. The only
	 * state between calls is the set of injected DAOs.
	 */
	/**
	 * Reverses the date part of getCronExpression: the fifth (month) and fourth (day) cron fields
	 * joined by a slash as MM/dd, for example "0 0 12 15 6 ?" gives "6/15". Fewer than five fields
	 * give an empty string.
	 */
	private String getDateFromCron(String cron) {
		String split[] = cron.split(" ");

		StringBuilder cronExpresion = new StringBuilder();
		if (split.length >= 5) {
			cronExpresion.append(split[4] + "/" + split[3]);
		}
		return cronExpresion.toString();
	}

	/**
	 * Returns the sixth space-separated cron field, for example "?" from "0 0 12 15 6 ?".
	 */
	private String getDaysFromCron(String cron) {
		String split[] = cron.split(" ");

		StringBuilder cronExpresion = new StringBuilder();

		cronExpresion.append(split[5]);
		return cronExpresion.toString();
	}

	public ReportSchedulerDao getReportSchedulerDao() {
		return reportSchedulerDao;
	}

	public void setReportSchedulerDao(ReportSchedulerDao reportSchedulerDao) {
		this.reportSchedulerDao = reportSchedulerDao;
	}

	@Override
	public RestoreProgressEvents getRestoreEventProgressByUUID(int cloudId, String deviceUUID) {
		return eventHubDao.getRestoreEventProgressByUUID(cloudId, deviceUUID);
	}

	@Override
	public boolean createExcelBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement, String productType) {

		// The summary is built first and then passed to the Excel writer, so the writer only sees
		// data already gathered for this query. The method returns true whenever no exception
		// escapes.
		CloudOverviewElement cloudOverviewElement = getBackupSummary(cloud, reportQueryElement, productType);
		createExcelOfBackupSummary(cloud, cloudOverviewElement, reportQueryElement, productType);
		return true;
	}

	@Override
	public RestoreEventsElement getRestoreEventByUUIDAndFolder(int cloudId, String deviceUUID,
			String destinationFolder) {
		logger.debug(".....deviceUUID......." + deviceUUID);
		// Returns null when no restore event exists for the device, so callers must check for
		// null.
		RestoreEvents restoreEventByUUIDAndFolder = eventHubDao.getRestoreEventsByDestUUIDAndFolder(cloudId, deviceUUID, destinationFolder);
		RestoreEventsElement elements = null;
		if (restoreEventByUUIDAndFolder != null) {
			try {
				// The element is created before the copying starts, so a failure partway through
				// returns a partly filled element rather than null.
				elements = new RestoreEventsElement();
				logger.debug("...Inside loop...." + String.valueOf(restoreEventByUUIDAndFolder.getId()));
				// Spring's copyProperties only copies top-level properties whose names match. The
				// nested file info therefore has to be mapped into a FileElement by hand below.
				BeanUtils.copyProperties(restoreEventByUUIDAndFolder, elements);
				elements.setSuspendBackup(restoreEventByUUIDAndFolder.isSuspendBackup());
				elements.setId(restoreEventByUUIDAndFolder.getId());
				FileElement fileElement = new FileElement();
				fileElement.setFileCompletePath(restoreEventByUUIDAndFolder.getFileInfo().getFilePath());
				fileElement.setFolder(restoreEventByUUIDAndFolder.getFileInfo().isFolder());
				fileElement.setBackupId(restoreEventByUUIDAndFolder.getFileInfo().getId());
				elements.setFileElement(fileElement);
			} catch (Exception e) {
				logger.error(".... exception......" + e.getMessage());
			}

		}
		return elements;
	}

	@Override
	public NotificationElementList getFailedNotificationHistoryElementForReport(Cloud cloud,
			ReportQueryElement reportQueryElement) {
		NotificationElementList elementList = new NotificationElementList();
		List<BackupBatch> backupBatchList = new ArrayList<>();
		int cloudId = cloud.getCloudId();
		// When policy names are given, the batches of every user under those policies are fetched,
		// with an empty device filter. Otherwise the query's own user and device name filters are
		// used.
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {

			String productType = "backup";
			List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
					productType);
			List<String> users = new ArrayList<>();
			for (User user : userList) {
				users.add(user.getUserName());
			}
			// This branch adds to a new ArrayList, so the result list can be changed later. The
			// other branch uses the DAO's list directly.
			backupBatchList
					.addAll(backupBatchDao.getAllBackupBatchForStatus(cloudId, "FAILED",
							Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
							Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), users, ""));
		} else {
			backupBatchList = backupBatchDao.getAllBackupBatchForStatus(cloudId, "FAILED",
					Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
					Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), reportQueryElement.getUserName(),
					reportQueryElement.getDeviceName());
		}

		// The delayed and current-batch lists are set to empty lists rather than left null, so
		// consumers can iterate them without null checks.
		List<NotificationHistoryElement> notificationHistoryElements = getReportNotificationHistoryElements(cloudId,
				backupBatchList, "both", false);
		elementList.setNotificationHistoryElementList(notificationHistoryElements);
		elementList.setDelayedNotificationHistoryElements(new ArrayList<>());
		elementList.setCurrentBatchElements(new ArrayList<>());

		return elementList;

	}

	@Override
	public List<BackupActivityHistoryElement> getBackupBatchHistoryElementForWeeklyMail(int cloudId,
			ReportQueryElement getBackupHistoryElement) {

		// The start and end dates are widened to the start and end of their days before the query,
		// so a single-day range still covers that whole day.
		List<BackupBatch> backupBatchList = backupBatchDao.getAllBackupBatch(cloudId,
				getBackupHistoryElement.getUserName(), getBackupHistoryElement.getDeviceName(),
				Long.valueOf(getStartOfDay(getBackupHistoryElement.getStartDate())),
				Long.valueOf(getEndOfDay(getBackupHistoryElement.getEndDate())));
		logger.debug(getStartOfDay(getBackupHistoryElement.getStartDate()) + "<<<<<<<<<<<<<<<<start:end>>>>>>>>>>>>>>>>>>>>>>>"
				+ getEndOfDay(getBackupHistoryElement.getEndDate()));
		// With no batch in the range, the report falls back to the device's last backup report. It
		// keeps only the batches whose status is not exactly "COMPLETED", so finished devices show
		// no rows.
		if (CollectionUtils.isEmpty(backupBatchList)) {
			logger.debug("...backupBatchList... is Empty so check last backup batch...");
			List<BackupBatch> batchlist = backupBatchDao.getLastBackupReport(cloudId, "",
					getBackupHistoryElement.getUserName(), getBackupHistoryElement.getDeviceName());
			logger.debug("last backup batch size : " + batchlist.size());
			if (!CollectionUtils.isEmpty(batchlist)) {
				for (BackupBatch batch : batchlist) {
					if (!batch.getStatus().equals("COMPLETED")) {
						logger.debug("..." + batch.getBatchEndTimestamp());
						backupBatchList.add(batch);
					}
				}
			}
		}
		logger.debug(getBackupHistoryElement.getDeviceName() + "backupBatchList count : " + backupBatchList.size());
		List<BackupActivityHistoryElement> backupBatchElements = getBackupBatchElementsNew(cloudId, backupBatchList);

		return backupBatchElements;

	}

	/**
	 * Converts each batch into one display row, in the input order. It runs one attempt query per
	 * batch, so the number of DAO calls grows with the number of batches.
	 */
	private List<BackupActivityHistoryElement> getBackupBatchElementsNew(int cloudId,
			List<BackupBatch> backupBatchList) {

		List<BackupActivityHistoryElement> backupHistoryElements = new ArrayList<>();
		for (BackupBatch backupBatch : backupBatchList) {
			BackupActivityHistoryElement backupActivityHistoryElement = new BackupActivityHistoryElement();
			backupActivityHistoryElement.setDeviceName(backupBatch.getDeviceName());
			backupActivityHistoryElement.setUserName(backupBatch.getUserName());
			backupActivityHistoryElement.setStartTimeLong(backupBatch.getBatchStartTimestamp());
			backupActivityHistoryElement.setEndTimeLong(backupBatch.getBatchEndTimestamp());
			backupActivityHistoryElement.setStartTime(DateUtil.getDateInddMMMyyyy(backupBatch.getBatchStartTimestamp()));
			backupActivityHistoryElement.setEndTime(DateUtil.getDateInddMMMyyyy(backupBatch.getBatchEndTimestamp()));
			backupActivityHistoryElement.setStatus(backupBatch.getStatus());
			backupActivityHistoryElement.setStartTimeInMillis(backupBatch.getBatchStartTimestamp());
			backupActivityHistoryElement.setEndTimeInMillis(backupBatch.getBatchEndTimestamp());
			backupActivityHistoryElement.setErrorCode(backupBatch.getErrorCode());
			// The total file count starts at zero when missing. Further down it is parsed again
			// from the trimmed text.
			if (backupBatch.getTotalNoOfFiles() != null) {
				backupActivityHistoryElement.setTotalNumberOfFiles(Long.parseLong(backupBatch.getTotalNoOfFiles()));
			} else {
				backupActivityHistoryElement.setTotalNumberOfFiles(0L);
			}
			backupActivityHistoryElement.setType(backupBatch.getJobType());
			List<BackupAttempt> attempts = backupBatchDao.getAllBackupAttemptById(cloudId,
					backupBatch.getId().toString());

			if (!CollectionUtils.isEmpty(attempts)) {
				backupActivityHistoryElement.setAttemptIsThere(true);
			}
			// Device names without the "Microsoft " marker get a size-based percentage from their
			// upload attempts. Names with the marker get a file-count percentage taken from the
			// uploaded-files text.
			if (!backupBatch.getDeviceName().contains("Microsoft ")) {
				if (!CollectionUtils.isEmpty(attempts)) {
					String uploadedSize = getUploadedSize(attempts, backupBatch);
					backupActivityHistoryElement.setAttemptIsThere(true);

					// A completed batch is always shown at "100 %", even if the summed attempt
					// sizes are below the total size to upload.
					if (backupBatch.getStatus().equalsIgnoreCase("COMPLETED")) {
						backupActivityHistoryElement.setUploadedPercentage("100 %");
					} else {
						backupActivityHistoryElement.setUploadedPercentage(uploadedSize);
					}

				}
			} else {
				long actualNoOfFiles = 0;
				long totalNoUploadedFiles = 0;
				try {

					// The uploaded-files text holds the uploaded count before the slash. For
					// "40/50" with a total of "80", 40 and 80 are passed to the percentage helper.
					String uploadedFiles = backupBatch.getUploadedFiles();
					if (StringUtils.isEmpty(uploadedFiles)) {
						uploadedFiles = "0/0";
					}

					String parts[] = uploadedFiles.split("/");
					actualNoOfFiles = Integer.parseInt(parts[0]);

					totalNoUploadedFiles = Integer.parseInt(backupBatch.getTotalNoOfFiles());
					logger.debug(backupBatch.getUploadedFiles() + "...backupbatch update.."
							+ backupBatch.getTotalNoOfFiles());
					logger.debug("...actualNoOfFiles.." + actualNoOfFiles);
					logger.debug("...totaolNoFiles......." + totalNoUploadedFiles);
					// A total of zero gives "0 %" and skips the percentage helper entirely.
					if (totalNoUploadedFiles != 0) {
						backupActivityHistoryElement.setUploadedPercentage(String
								.valueOf(getPercentageCompleted(actualNoOfFiles, totalNoUploadedFiles)) + " %");
					} else {
						backupActivityHistoryElement.setUploadedPercentage(String.valueOf(0) + " %");
					}
				} catch (Exception e) {
					logger.trace(" EXCEPTION..... " + e);
				}

			}

			// The comment is worked out before the status overrides below. Those overrides may
			// replace it.
			String comments = getCommentsForBackupBatch(backupBatch);

			setNoOfFilesUploadedAndFailed(backupBatch, backupActivityHistoryElement);

			// A started batch is shown as "Data Uploading" with an empty failed count, overriding
			// the counts just set.
			if (backupBatch.getStatus().equalsIgnoreCase(BackupBatch.STATUS.STARTED.name())) {
				backupActivityHistoryElement.setStatus("Data Uploading");
				backupActivityHistoryElement.setNoOfFilesFailed("");
				comments = "Data Uploading";
			}
			if (backupBatch.getStatus().equalsIgnoreCase("PAUSED")) {
				backupActivityHistoryElement.setNoOfFilesFailed("");
			}
			logger.debug(backupBatch.getErrorCode() + "..pause..." + backupActivityHistoryElement.getNoOfFilesBackedup()
					+ "....." + backupActivityHistoryElement.getTotalNumberOfFiles());

			// Re-parses the total with the whitespace trimmed. If this parse fails, the value set
			// earlier stays.
			try {
				if (!StringUtils.isEmpty(backupBatch.getTotalNoOfFiles())) {
					backupActivityHistoryElement.setTotalNumberOfFiles(Long.parseLong(backupBatch.getTotalNoOfFiles().trim()));
				}
			} catch (Exception e) {
				logger.error("...error trying to parse.... ");
			}
			// For error codes 1207 and 1209 with no files counted, the comment is forced to the
			// admin-stopped text. This replaces the user-stopped text that
			// getCommentsForBackupBatch gives for non-office devices.
			if (("1207".equals(backupBatch.getErrorCode()) || "1209".equals(backupBatch.getErrorCode()))
					&& (StringUtils.isEmpty(backupBatch.getTotalNoOfFiles()) || backupBatch.getTotalNoOfFiles().equals("0"))) {

				if ("1209".equals(backupBatch.getErrorCode())) {
					comments = "Admin stopped Backup manually";
				}
				if ("1207".equals(backupBatch.getErrorCode())) {
					comments = "Admin stopped Backup manually";
				}

			}
			logger.debug("..comments..." + comments);
			backupActivityHistoryElement.setComments(comments);
			
			// Batches still scanning, or still running their prescan command, show "-" as the
			// comment. This replaces whatever was set just above.
			if (backupBatch.getStatus().equalsIgnoreCase("SCANNING")) {
				backupActivityHistoryElement.setComments("-");
				if ("1209".equals(backupBatch.getErrorCode())) {
					comments = "Admin stopped Scanning manually";
				}
				if ("1207".equals(backupBatch.getErrorCode())) {
					comments = "Admin stopped Scanning manually";
				}
			}
			
			if (backupBatch.getStatus().equalsIgnoreCase("PRESCAN_COMMAND_EXECUTION")) {
				backupActivityHistoryElement.setComments("-");
				
			}
			backupActivityHistoryElement.setBatchId(backupBatch.getId().toString());
			backupHistoryElements.add(backupActivityHistoryElement);
		}
		return backupHistoryElements;
	}

	/**
	 * Parses "backed/total" text, for example "7/10" gives 7 backed up and 3 failed. "12/10" gives
	 * 12 backed up, with the failed count clamped to 0. Empty text counts as "0/0". Text that
	 * cannot be parsed is logged, and the element gets whatever counts were parsed before the
	 * failure.
	 */
	private void setNoOfFilesUploadedAndFailed(BackupBatch backupBatch,
			BackupActivityHistoryElement backupActivityHistoryElement) {
		String uploadedFiles = backupBatch.getUploadedFiles();
		int noOfFilesBackedup = 0;
		int actualNoOfFiles = 0;
		int noOfFilesFailed = 0;
		try {
			if (StringUtils.isEmpty(uploadedFiles)) {
				uploadedFiles = "0/0";
			}
			String parts[] = uploadedFiles.split("/");
			actualNoOfFiles = Integer.parseInt(parts[1]);
			noOfFilesBackedup = Integer.parseInt(parts[0]);
			noOfFilesFailed = actualNoOfFiles - noOfFilesBackedup;
			if (noOfFilesFailed < 0) {
				noOfFilesFailed = 0;
			}
		} catch (Exception e) {
			logger.trace(" no detail for uploaded files " + e);
			logger.error(" no detail for uploaded files " + e.getMessage());
		}
		backupActivityHistoryElement.setNoOfFilesBackedup(String.valueOf(noOfFilesBackedup));
		backupActivityHistoryElement.setNoOfFilesFailed(String.valueOf(noOfFilesFailed));
	}

	/**
	 * Sums the uploaded sizes of all attempts, skipping empty values, and compares the sum with
	 * the batch's total size to upload. A non-numeric size throws out of this method.
	 */
	private String getUploadedSize(List<BackupAttempt> backupBatchList, BackupBatch batch) {
		long totalSizeUploadedFiles = 0;
		String uploadedSize = "0 %";

		for (BackupAttempt backupBatchAttempt : backupBatchList) {
			logger.debug("..attempt......" + backupBatchAttempt.getUploadedSize());
			if (!StringUtils.isEmpty(backupBatchAttempt.getUploadedSize())) {
				totalSizeUploadedFiles = totalSizeUploadedFiles + Long.parseLong(backupBatchAttempt.getUploadedSize());
			}
		}
		logger.debug(totalSizeUploadedFiles + "..attempt......" + batch.getTotalSizeToUpload());
		uploadedSize = getPercentageCompleted(batch.getTotalSizeToUpload(), totalSizeUploadedFiles) + " %";

		return uploadedSize;
	}

	/**
	 * Each error code check below overwrites the previous one, so at most one code text applies.
	 * The "0" success text can only be replaced by the prescan "-". Started batches return an
	 * empty comment before any check.
	 */
	private String getCommentsForBackupBatch(BackupBatch backupBatch) {
		String comments = "";
		if ("STARTED".equalsIgnoreCase(backupBatch.getStatus())) {
			return comments;
		}
		if ("0".equals(backupBatch.getErrorCode())) {
			comments = "Successfully Completed";
		}
		if ("PRESCAN_COMMAND_EXECUTION".equals(backupBatch.getStatus())) {
			comments = "-";
		}

		boolean officeProduct = false;
		// Device names containing one of these three markers count as office products. For those,
		// codes 909, 1992 and 1207 get admin- or network-worded texts instead of user- or
		// endpoint-worded ones.
		if (backupBatch.getDeviceName().contains("Microsoft Exchange")
				|| backupBatch.getDeviceName().contains("Microsoft OneDrive")
				|| backupBatch.getDeviceName().contains("Microsoft SharePoint")) {
			officeProduct = true;
		}
		if ("909".equals(backupBatch.getErrorCode())) {
			if (!officeProduct) {
				comments = "Network disconnected or endpoint was shutdown during the backup";
			} else {
				comments = "Network disconnected during the backup";
			}
		}
		if ("911".equals(backupBatch.getErrorCode())) {
			comments = "User exited the agent manually or the endpoint was shutdown during the backup";
		}
		if ("912".equals(backupBatch.getErrorCode())) {
			comments = "Machine Utilization exceeded during backup";
		}
		if ("2304".equals(backupBatch.getErrorCode())) {
			comments = "Backup temporarily suspended because server is busy.Will be retried later";
		}
		if ("1992".equals(backupBatch.getErrorCode())) {
			if (officeProduct) {
				comments = "Admin paused BackUp manually";
			} else {
				comments = "User paused BackUp manually";
			}
		}
		if ("1981".equals(backupBatch.getErrorCode())) {
			comments = "User storage limit reached.";
		}
		if ("1947".equals(backupBatch.getErrorCode())) {
			comments = "Storage limit exceeded";
		}
		if ("1996".equals(backupBatch.getErrorCode())) {
			comments = "Backup Deferred.";
		}
		if ("1207".equals(backupBatch.getErrorCode())) {
			if (officeProduct) {
				comments = "Admin stopped BackUp manually";
			} else {
				comments = "User stopped BackUp manually";
			}

		}
		if ("1208".equals(backupBatch.getErrorCode())) {
			comments = "Admin paused BackUp manually";
		}
		if ("1209".equals(backupBatch.getErrorCode())) {
			comments = "Admin stopped BackUp manually";

		}
		if ("543".equals(backupBatch.getErrorCode())) {
			comments = "OneDrive target not assigned";

		}
		if ("544".equals(backupBatch.getErrorCode())) {
			comments = "Invalid Mailbox License";
		}
		if ("545".equals(backupBatch.getErrorCode())) {
			comments = "Invalid SharePoint License";
		}
		if ("1211".equals(backupBatch.getErrorCode())) {
			comments = "Pre scan command failed.";
		}
		if ("1210".equals(backupBatch.getErrorCode())) {
			comments = "Pre backup command failed.";
		}
		if ("1212".equals(backupBatch.getErrorCode())) {
			comments = "Access denied";
		}
		
		if ("1310".equals(backupBatch.getErrorCode())) {
			comments = "Admin stopped queue manually";

		}
		if ("1311".equals(backupBatch.getErrorCode())) {
			comments = "Admin stopped scanning manually";

		}
		return comments;
	}

	@Override
	public boolean createAuditHistoryExcel(int cloudId, List<String> mcList, String fromDate, String toDate,
			String disPlayName, boolean isScheduleMail, Cloud cloud, HttpServletResponse response) {
		// No workbook is created when the audit query returns nothing, and the caller gets false.
		List<AuditHistory> auditList = auditHistoryDao.getAllMCAuditHistory(cloudId, mcList, fromDate, toDate);
		if (CollectionUtils.isEmpty(auditList))
			return false;
		// Returns true even if writing the workbook fails, because createExcelForAH logs and
		// swallows its exceptions.
		createExcelForAH(cloudId, auditList, fromDate, toDate, disPlayName, isScheduleMail, cloud, response);
		return true;

	}

	private void createExcelForAH(int cloudId, List<AuditHistory> auditList, String fromDate, String toDate,
			String disPlayName, boolean isScheduleMail, Cloud cloud, HttpServletResponse response) {
		logger.debug("inside the createExcelBackupHistory ");
		// The try-with-resources closes the workbook after it has been written to the response,
		// and also when an exception is thrown.
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			// The rows are built from the audit entries and the date range, and are then written
			// into the workbook sheet before the workbook is sent.
			List<List> recordToAdd = updateValuesToExcelforAH(auditList, fromDate, toDate, isScheduleMail);
			createExcelForXlsx(recordToAdd, workbook);
			String fileName = "MiniCloud_AuditHistory";
			// A non-empty display name replaces the default file name.
			if(!StringUtils.isEmpty(disPlayName)) {
				fileName = disPlayName;
			}
			writeExcelForReport(workbook, fileName, cloud, response);
		}

		catch (Exception e) {
			// Failures are logged only at debug level and not rethrown, so the response may be
			// left without a workbook.
			logger.debug("Exception while creating the excel sheet for BackupHistory" + e.getMessage());
			logger.debug("Exception while creating the excel sheet for BackupHistory" + e);
		}
	}

	/*
	 * Builds audit-history and license reports for a cloud. createPdfForAuditHistory reads audit
	 * records through AuditHistoryDao and turns each into an AuditHistoryElement. It then writes them
	 * as an escaped HTML table and renders that to a PDF with openhtmltopdf. The PDF is watermarked
	 * into a second file, uploaded through BlobStorageHelper, and the returned URL goes back in a
	 * response header. The private row builders produce List-of-List rows for spreadsheet-style
	 * output, each starting with a "Report generated on" row. getStorageStatisticsForPolicy reads
	 * device backup overviews through DeviceDao and converts them to overview elements.
	 *
	 *
	 * @see ReportServiceImpl is a Implementation class for
	 *      ReportService.ReportService generates the report for the list of Data
	 *      objects
	 *
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * logger:
	 * One logger shared by every instance, used for debug traces and error messages.
	 * deviceDao:
	 * Container-injected; in this class it is read only by getStorageStatisticsForPolicy.
	 * auditHistoryDao:
	 * Container-injected; in this class it is read only by createPdfForAuditHistory, to fetch the
	 * records that feed the PDF.
	 * blobStorageHelper:
	 * Uploads the finished watermarked PDF and returns the URL that is placed in the signedUrl
	 * response header.
	 */
	/**
	 * Rows come out in a fixed order: generated-on row, date-range row, the five-column header
	 * row, then one five-cell row per kept audit record. When isScheduleMail is true, records
	 * whose action type name is a minicloud revoke, assign, update or expire, or a backup policy
	 * update, are dropped. An action type of 0 is never looked up for that filter, so such records
	 * are always kept.
	 */
	private List<List> updateValuesToExcelforAH(List<AuditHistory> list, String fromDate, String toDate,
			boolean isScheduleMail) {
		List<List> recordToAdd = new ArrayList<>();
		// add headers
		List<String> headerRow = new ArrayList<String>();
		headerRow.add("User Name");
		headerRow.add("MiniCloud Name");
		headerRow.add("Date");
		headerRow.add("Action");
		headerRow.add("Action Type");

		List<String> headerRow1 = new ArrayList<String>();
		// Uses the current time at call, not either requested date, so the stamp shows when the
		// rows were built.
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(System.currentTimeMillis()));

		recordToAdd.add(headerRow1);

		StringBuilder sb = new StringBuilder();
		List<String> userInputsRow = new ArrayList<String>();
		// The range text is written only when both dates are non-empty. Otherwise the row still
		// holds one empty cell, so the header row always stays third.
		if (StringUtils.isNotEmpty(fromDate) && StringUtils.isNotEmpty(toDate)) {
			sb.append("From Date :" + getTimeZoneShortFormatwithoutTime(getStartOfDay(fromDate)) + "   To Date :"
					+ getTimeZoneShortFormatwithoutTime(getEndOfDay(toDate)));

		}

		// Prefixing with "" keeps the cell a non-null String even when the builder is empty.
		userInputsRow.add("" + sb.toString());
		recordToAdd.add(userInputsRow);
		recordToAdd.add(headerRow);

		for (AuditHistory audit : list) {
			if (isScheduleMail) {
				// The type name is looked up again for each comparison, and equalsIgnoreCase makes
				// the match ignore case.
				if (audit.getActionType() != 0) {
					if (PCActionTypes.getActionType(audit.getActionType()).equalsIgnoreCase("MINI_CLOUD_REVOKED")
							|| PCActionTypes.getActionType(audit.getActionType()).equalsIgnoreCase("MINI_CLOUD_ASSIGN")
							|| PCActionTypes.getActionType(audit.getActionType()).equalsIgnoreCase("MINI_CLOUD_UPDATE")
							|| PCActionTypes.getActionType(audit.getActionType()).equalsIgnoreCase("MINI_CLOUD_EXPIRED")
							|| PCActionTypes.getActionType(audit.getActionType())
									.equalsIgnoreCase("BACKUP_POLICY_UPDATE")) {
						continue;
					}
				}
			}
			// The using-object text carries its own leading space. With user u1, action "deleted",
			// target "a.txt" and object "Laptop", the action cell becomes "u1 deleted a.txt  using
			// Laptop", with two spaces before "using".
			String DeviceType = "";
			String ActionOn = "";
			if (!StringUtils.isEmpty(audit.getActionUsingObject()))
				DeviceType = " using " + audit.getActionUsingObject();

			if (!StringUtils.isEmpty(audit.getActionOnObject()))
				ActionOn = audit.getActionOnObject();

			List<String> firstRow = new ArrayList<String>();
			firstRow.add("" + audit.getActionByUserName());
			firstRow.add("" + audit.getMcName());
			// Date.toString formats in the JVM default time zone, so the same record can show
			// different times on different servers.
			firstRow.add("" + new Date(audit.getTimestamp()).toString());
			firstRow.add(audit.getActionByUserName() + " " + audit.getAction() + " " + ActionOn + " " + DeviceType);

			logger.debug("...." + audit.getActionType());
			// If the code has no readable type name, the raw action text is used instead, so every
			// data row still has five cells to match the header.
			try {
				firstRow.add("" + PCActionTypes.getActionType(audit.getActionType()));
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
				logger.debug("Exception to get action type for code :" + audit.getActionType());
				firstRow.add("" + audit.getAction());
			}

			recordToAdd.add(firstRow);
		}
		return recordToAdd;
	}
	
	
	/**
	 * Returns false and writes nothing when the query finds no records, and false when the helper
	 * fails to write or upload the PDF. Otherwise it returns true.
	 */
	@Override
	public boolean createPdfForAuditHistory(int cloudId, List<String> mcList, String fromDate, String toDate,
			Cloud cloud, HttpServletResponse response) {
		List<AuditHistory> auditList = auditHistoryDao.getAllMCAuditHistory(cloudId, mcList, fromDate, toDate);
		if (CollectionUtils.isEmpty(auditList)) {
			return false;

		}
		List<AuditHistoryElement> ahElementList = getAuditHistoryElementsForPdf(auditList);
		return createPdfForAuditHistoryReport(cloudId, ahElementList, fromDate, toDate, cloud, response);
	}
	
	/**
	 * Both file names share one millisecond suffix, so the raw render ("..._History1_<ms>.pdf")
	 * and the watermarked copy ("..._History_<ms>.pdf") pair up under the cloud's folder.
	 */
	private boolean createPdfForAuditHistoryReport(int cloudId, List<AuditHistoryElement> auditHistoryElementList,
			String fromDate, String toDate, Cloud cloud, HttpServletResponse response) {
		try {
			String cloudName = cloud.getCloudName();
			long millSec = System.currentTimeMillis();
			String file = "/zallavia/" + "/" + "reports/" + cloudName + "/" + "Minicloud_Audit_History1_" + millSec
					+ ".pdf";
			String outPutFile = "/zallavia/" + "/" + "reports/" + cloudName + "/" + "Minicloud_Audit_History_" + millSec
					+ ".pdf";

			// The stamp taken here is the one shown at the top of the PDF.
			String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
			StringBuilder htmlContent = new StringBuilder();
			htmlContent.append("<!DOCTYPE html>").append("<html>").append("<head>").append("<style>")
					.append(" body {font-family: Arial, sans-serif;}")
					.append("table { width: 100%; border-collapse: collapse;" + "table-layout: fixed }")
					.append("table, th, td { border: 1px solid black; }")
					.append("th, td { padding: 5px; text-align: left; word-wrap: break-word; }")
					.append("th { background-color: #f2f2f2; font-size: 10px; }")
					.append("td { word-wrap: break-word; font-size: 10px; }").append("</style>").append("</head>")
					.append("<body>").append("<p>Report generated on " + currentDate + "</p>");
			// As in the spreadsheet rows, the date line appears only when both dates are given;
			// here no empty paragraph is written otherwise.
			if (StringUtils.isNotEmpty(fromDate) && StringUtils.isNotEmpty(toDate)) {
				htmlContent
						.append("<p>From Date :" + getTimeZoneShortFormatwithoutTime(getStartOfDay(fromDate))
								+ "  To Date :" + getTimeZoneShortFormatwithoutTime(getEndOfDay(toDate)) + "</p>");
			}
			// Order matters: the header method opens the table and its header row, the data rows
			// follow, and only then is the table closed. Reordering would put rows outside the
			// table markup.
			try {
				HeaderOfPdfForAHhistoryReport(htmlContent);
				updateAuditHistoryDataOnPdf(auditHistoryElementList, htmlContent);
				htmlContent.append("</table>");
				htmlContent.append("</body>");
				htmlContent.append("</html>");

				logger.debug(htmlContent + "htmlContent............");
				blobStorageHelper.createDirs(new File(file).getParent());
				try (OutputStream outputStream = new FileOutputStream(new File(file))) {
				PdfRendererBuilder builder = new PdfRendererBuilder();
				// The second argument is the base URI. Null works here because the HTML is
				// self-contained, with inline styles and no external resources.
				builder.withHtmlContent(htmlContent.toString(), null);
				// Sets a 594 by 420 millimetre page, A2 landscape, so the six fixed-width columns
				// have room for long action text.
				builder.useDefaultPageSize(594.0F, 420.0F, BaseRendererBuilder.PageSizeUnits.MM);
				builder.toStream(outputStream);

				// run() does the whole layout and write to the stream. The stream is closed right
				// after so the file is complete before the watermark step reads it.
				builder.run();
				}

				logger.debug("PDF created successfully at " + file);

				logger.debug("PDF created successfully.");
				// Reads the raw render at file and writes the watermarked result to outPutFile;
				// the upload below sends outPutFile.
				addWatermarkToPDF(file, outPutFile, cloud.getCloudId());
				// add into blob store

				String url = blobStorageHelper.uploadreportsToBlob(cloud, outPutFile, "Reports",
						"Minicloud_Audit_History", false, 0L);

				response.setHeader("signedUrl", url);

				// delete the file
				File f = new File(file);
				if (f.exists()) {
					f.delete();
				}

			} catch (Exception e) {
				logger.debug("Exception while creating the pdf sheet for BackupHistory" + e.getMessage());
				logger.debug("Exception while creating the pdf sheet for BackupHistory" + e);
				throw e;

			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Exception:" + e.getMessage());
			logger.trace("Exception :" + e);
			return false;
		}

		return true;
	}
	
	/**
	 * Serial numbers start at 1 and increase per element. Each row has six cells matching the
	 * header. Text cells go through escapeXml11, so characters such as < or & in names or actions
	 * can't break the markup the renderer parses. The date cell is a Date string and is written
	 * unescaped.
	 */
	private void updateAuditHistoryDataOnPdf(List<AuditHistoryElement> auditHistoryElementList,
			StringBuilder htmlContent) {
		long slno = 0;
		for (AuditHistoryElement auditHistoryElement : auditHistoryElementList) {
			slno++;
			htmlContent.append("<tr>");
			htmlContent.append("<td>" + slno + "</td>");
			htmlContent.append("<td>" + StringEscapeUtils.escapeXml11(auditHistoryElement.getActionByUserName()) + "</td>");
			htmlContent.append("<td>" + StringEscapeUtils.escapeXml11(auditHistoryElement.getMcName()) + "</td>");
			htmlContent.append("<td>" + new Date(auditHistoryElement.getTimestampInLong().longValue()).toString()
					+ "</td>");
			htmlContent.append("<td>" + StringEscapeUtils.escapeXml11(auditHistoryElement.getAction()) + "</td>");
			// getAuditHistoryElementsForPdf stores the action type name in this fileCompletePath
			// field, so this is the Action Type column.
			String actionType = auditHistoryElement.getFileCompletePath();
			htmlContent.append("<td>" + StringEscapeUtils.escapeXml11(actionType) + "</td>");

			htmlContent.append("</tr>");
		}
	}

	/**
	 * Opens the table and writes its six header cells but leaves the table open. The caller
	 * appends the data rows and the closing tag.
	 */
	private void HeaderOfPdfForAHhistoryReport(StringBuilder htmlContent) {
		htmlContent.append("<table>").append("<tr>").append("<th>Sl No</th>");
		htmlContent.append("<th>User Name</th>");
		htmlContent.append("<th>MiniCloud Name</th>");
		htmlContent.append("<th>Date</th>");
		htmlContent.append("<th>Action</th>");
		htmlContent.append("<th>Action Type</th>");
		htmlContent.append("</tr>");
	}
	
	/**
	 * Makes one element per audit record, in query order. The action sentence is built the same
	 * way as in the spreadsheet rows: user, action, target, then the " using ..." suffix.
	 */
	private List<AuditHistoryElement> getAuditHistoryElementsForPdf(List<AuditHistory> auditList) {
		List<AuditHistoryElement> auditHistoryElements = new ArrayList<>();
		long slno = 0;
		String mcName = "MiniCloud Name";
		String userName = "User Name";
		for (AuditHistory auditHistory : auditList) {
			slno++;
			AuditHistoryElement auditHistoryElement = new AuditHistoryElement();
			auditHistoryElement.setActionByUserName(auditHistory.getActionByUserName());
			if ("User Name".length() < auditHistory.getActionByUserName().length())
				userName = auditHistory.getActionByUserName();
			else
				userName = "User Name";
			auditHistoryElement.setMcName(auditHistory.getMcName());
			if ("MiniCloud Name".length() < auditHistory.getMcName().length())

				mcName = auditHistory.getMcName();
			else
				mcName = "MiniCloud Name";

			// The raw millisecond timestamp is kept so the PDF row can format it with new
			// Date(...).toString().
			auditHistoryElement.setTimestampInLong(auditHistory.getTimestamp());
			
			
			String action = auditHistory.getAction();
			String deviceType = "";
			String actionOn = "";
			if (!StringUtils.isEmpty(auditHistory.getActionUsingObject()))
				deviceType = " using " + auditHistory.getActionUsingObject();
			if (!StringUtils.isEmpty(auditHistory.getActionOnObject()))
				actionOn = auditHistory.getActionOnObject();
			String actionval = auditHistory.getActionByUserName() + " " + auditHistory.getAction() + " " + actionOn
					+ " " + deviceType;
			auditHistoryElement.setAction(actionval);
			String actionType = "";
			// As in the spreadsheet path, a failed type lookup falls back to the record's raw
			// action text, so the column is never left empty by a lookup failure.
			try {
				actionType = PCActionTypes.getActionType(auditHistory.getActionType());
			} catch (Exception e) {
				logger.error(auditHistory.getAction() + "..exception for action type..." + auditHistory.getActionType());
				actionType = action;
			}
			auditHistoryElement.setFileCompletePath(actionType);

			auditHistoryElements.add(auditHistoryElement);
		}
		return auditHistoryElements;
	}

	/**
	 * The query is handed to the DAO unchanged, and the DAO result is converted for the given
	 * cloud. The empty list created first is replaced by the DAO result.
	 */
	@Override
	public List<DailyUserBackupOverViewElement> getStorageStatisticsForPolicy(int cloudId,
			ReportQueryElement reportQueryElement) {

		List<DailyUserBackupOverViewElement> overviewList = new ArrayList<DailyUserBackupOverViewElement>();

		List<DeviceBackupOverView> list = new ArrayList<>();

		logger.debug("....storage ustilization newdao....");
		list = deviceDao.getDeviceBackupOVerviewList(cloudId, reportQueryElement);

		// The row count is logged only when the result is non-empty.
		if (!CollectionUtils.isEmpty(list))
			logger.debug("..storage utiliz result ..." + list.size());

		overviewList = getDailyUserBkpoverElement(cloudId, list);

		return overviewList;
	}

	/**
	 * Rows are appended in a different order than they are built: generated-on, cloud name,
	 * validity, timezone, size, then each product flag followed by its user allowance. After those
	 * come content search, malware scan, SQL license, and the consumption and statistics sections.
	 */
	private List<List> updateValuesToProductOverviewExcel(Cloud cloud, productOverviewElement productOverviewElement,
			long reportDate) {
		List<List> recordToAdd = new ArrayList<>();

		LicenseElement licenseElement = productOverviewElement.getLicenseElement();

		List<String> licenseInfo9 = new ArrayList<String>();
		licenseInfo9.add("Cloud Name");
		licenseInfo9.add(licenseElement.getCloudName());

		List<String> licenseInfo = new ArrayList<String>();
		licenseInfo.add("Timezone");
		// The JVM default zone of the server that builds the report, not a zone taken from the
		// cloud or license.
		licenseInfo.add(TimeZone.getDefault().getID());

		List<String> licenseInfo1 = new ArrayList<String>();
		licenseInfo1.add("Validity ");
		licenseInfo1.add(getDate(licenseElement.getValidityPeriod()));

		List<String> licenseInfo2 = new ArrayList<String>();
		licenseInfo2.add("Cloud Size Allowed");
		// The allowance is shown as stored, with " GB" appended; 500 becomes "500 GB".
		licenseInfo2.add(String.valueOf(licenseElement.getCloudSizeAllowed()) + " GB");

		List<String> licenseInfo3 = new ArrayList<String>();
		licenseInfo3.add("No.of Users Allowed for Backup");
		licenseInfo3.add(String.valueOf(licenseElement.getNoOfUsersAllowedWithBackup()));

		List<String> licenseInfo4 = new ArrayList<String>();
		licenseInfo4.add("No.of Users Allowed for Sync");
		licenseInfo4.add(String.valueOf(licenseElement.getNoOfUsersAllowedWithSync()));

		List<String> licenseInfo5 = new ArrayList<String>();
		licenseInfo5.add("No.of Exchange Users Allowed");
		licenseInfo5.add(String.valueOf(licenseElement.getNoOfExchangeUsersAllowed()));

		List<String> licenseInfo6 = new ArrayList<String>();
		licenseInfo6.add("No.of OneDrive Users Allowed");
		licenseInfo6.add(String.valueOf(licenseElement.getNoOfOneDriveUsersAllowed()));

		List<String> licenseInfo7 = new ArrayList<String>();
		licenseInfo7.add("No.of MiniClouds Allowed");
		licenseInfo7.add(String.valueOf(licenseElement.getNoOfMiniCloudsAllowed()));

		List<String> licenseInfo8 = new ArrayList<String>();
		licenseInfo8.add("Content Search Allowed");
		// Content search is stored as an integer: 1 shows "True" and any other value, such as 0,
		// shows "False".
		if (licenseElement.getContentSearchAllowed() == 1)
			licenseInfo8.add("True");
		else
			licenseInfo8.add("False");

		List<String> licenseInfo10 = new ArrayList<String>();
		licenseInfo10.add("BluVault");
		// The product flags go through String.valueOf, so they show lowercase "true" or "false",
		// unlike the capitalised content-search value.
		licenseInfo10.add(String.valueOf(licenseElement.isBackupEnabled()));

		List<String> licenseInfo11 = new ArrayList<String>();
		licenseInfo11.add("BluSync ");
		licenseInfo11.add(String.valueOf(licenseElement.isSyncEnabled()));

		List<String> licenseInfo12 = new ArrayList<String>();
		licenseInfo12.add("OneDrive for Business Backup");
		licenseInfo12.add(String.valueOf(licenseElement.isOneDriveBackupEnabled()));

		List<String> licenseInfo13 = new ArrayList<String>();
		licenseInfo13.add("Microsoft Exchange Backup");
		licenseInfo13.add(String.valueOf(licenseElement.isExchangeBackupEnabled()));

		List<String> licenseInfo14 = new ArrayList<String>();
		licenseInfo14.add("Malware Scan");
		licenseInfo14.add(String.valueOf(licenseElement.isAntivirusLicense()));
		
		List<String> licenseInfo15 = new ArrayList<String>();
		licenseInfo15.add("SQL License");
		licenseInfo15.add(String.valueOf(licenseElement.isSQLLicense()));

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(reportDate));

		recordToAdd.add(headerRow1);

		recordToAdd.add(licenseInfo9);
		recordToAdd.add(licenseInfo1);
		recordToAdd.add(licenseInfo);
		recordToAdd.add(licenseInfo2);
		recordToAdd.add(licenseInfo10);
		recordToAdd.add(licenseInfo3);
		recordToAdd.add(licenseInfo11);
		recordToAdd.add(licenseInfo4);
		recordToAdd.add(licenseInfo7);
		recordToAdd.add(licenseInfo12);
		recordToAdd.add(licenseInfo6);
		recordToAdd.add(licenseInfo13);
		recordToAdd.add(licenseInfo5);
		recordToAdd.add(licenseInfo8);
		recordToAdd.add(licenseInfo14);
		recordToAdd.add(licenseInfo15);

		// license consumption

		List<String> licenseConsRow = new ArrayList<>();
		// The section title is a one-cell row. The heading row below has three cells: license
		// kind, total, active.
		licenseConsRow.add("License Consumption");

		List<String> licenseConsRowHeading = new ArrayList<>();
		licenseConsRowHeading.add("License");
		licenseConsRowHeading.add("Total");
		licenseConsRowHeading.add("Active");

		List<String> licenseConsRowValues = new ArrayList<>();
		licenseConsRowValues.add("Users");
		licenseConsRowValues.add(String.valueOf(licenseElement.getTotalUsers()));
		licenseConsRowValues.add(String.valueOf(licenseElement.getTotalActiveUsers()));

		List<String> licenseConsRowValues1 = new ArrayList<>();
		licenseConsRowValues1.add("Devices");
		licenseConsRowValues1.add(String.valueOf(licenseElement.getTotalDevices()));
		licenseConsRowValues1.add(String.valueOf(licenseElement.getTotalActiveDevices()));

		List<String> licenseConsRowValues2 = new ArrayList<>();
		licenseConsRowValues2.add("Backup Users");
		licenseConsRowValues2.add(String.valueOf(licenseElement.getTotalBackupUsers()));
		licenseConsRowValues2.add(String.valueOf(licenseElement.getActiveBackupUsers()));

		List<String> licenseConsRowValues3 = new ArrayList<>();
		licenseConsRowValues3.add("Sync Users");
		licenseConsRowValues3.add(String.valueOf(licenseElement.getTotalSyncUser()));
		licenseConsRowValues3.add(String.valueOf(licenseElement.getActiveSyncUser()));

		List<String> licenseConsRowValues4 = new ArrayList<>();
		licenseConsRowValues4.add("OneDrive for Backup Users");
		licenseConsRowValues4.add(String.valueOf(licenseElement.getTotalOneDriveUsers()));
		licenseConsRowValues4.add(String.valueOf(licenseElement.getActiveOneDriveUsers()));

		List<String> licenseConsRowValues5 = new ArrayList<>();
		licenseConsRowValues5.add("Exchange for Backup Users");
		licenseConsRowValues5.add(String.valueOf(licenseElement.getTotalExchangeUsers()));
		licenseConsRowValues5.add(String.valueOf(licenseElement.getActiveExchangeUsers()));

		// server statistix
		List<String> serverStatistics = new ArrayList<>();
		serverStatistics.add("Server Statistics");

		List<String> serverStatisticsValues = new ArrayList<>();
		serverStatisticsValues.add("Total Users\t");
		serverStatisticsValues.add(String.valueOf(licenseElement.getTotalUsers()));

		List<String> serverStatisticsValues1 = new ArrayList<>();
		serverStatisticsValues1.add("Active Users");
		serverStatisticsValues1.add(String.valueOf(licenseElement.getTotalActiveUsers()));

		List<String> serverStatisticsValues2 = new ArrayList<>();
		serverStatisticsValues2.add("Blocked Users");
		// Blocked users are worked out as total minus active. For 120 total and 100 active users
		// the cell shows 20.
		serverStatisticsValues2
				.add(String.valueOf(licenseElement.getTotalUsers() - licenseElement.getTotalActiveUsers()));

		// The consumption section is appended after all license rows, then the server statistics
		// title and its values.
		recordToAdd.add(licenseConsRow);
		recordToAdd.add(licenseConsRowHeading);
		recordToAdd.add(licenseConsRowValues1);
		recordToAdd.add(licenseConsRowValues2);
		recordToAdd.add(licenseConsRowValues3);
		recordToAdd.add(licenseConsRowValues4);
		recordToAdd.add(licenseConsRowValues5);
		recordToAdd.add(serverStatistics);
		recordToAdd.add(serverStatisticsValues1);
		recordToAdd.add(serverStatisticsValues2);

		return recordToAdd;
	}

	/*
	 * Turns report data into spreadsheet-style rows, where each row is a list of cell strings, for two
	 * report sections: policy statistics and a per-user, per-device backup overview. Each builder
	 * returns a one-cell title row, then a header row, then one data row per input element. The
	 * overview builder reads per-cloud flags once per call to decide which optional columns appear,
	 * and each data row adds cells in exactly the same order as the header row. Both builders sort the
	 * caller's lists in place, and the overview builder also writes fallback times back into the
	 * elements.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * registry:
	 * Per-cloud settings, looked up by cloud id, that switch the extra AD and report columns in
	 * the overview section on or off.
	 * logger:
	 * Static logger shared by all instances; the builders log failures here instead of throwing
	 * them.
	 * cloudDao:
	 * Source of the cloud properties that decide whether the two consent columns appear.
	 */
	/**
	 * Builds the "Policy Statistics" section; the cloud and report date are accepted but not read
	 * here.
	 */
	private List<List> updateValuesToProductOverviewExcel1(Cloud cloud,
			productOverviewElement productOverviewElement1, long reportDate) {
		List<List> recordToAdd = new ArrayList<>();
		List<String> firstRow = null;
		try {
			List<String> headerRow = new ArrayList<>();
			headerRow.add("Policy Name");
			headerRow.add("Product Type");
			headerRow.add("No. of Users");
			headerRow.add("Storage Usage (GB)");
			headerRow.add("Total Size of Backed Up Files (GB)");
			List<String> headerRow1 = new ArrayList<>();
			headerRow1.add("Policy Statistics");
			recordToAdd.add(headerRow1);
			recordToAdd.add(headerRow);
			// Sorting works on the list held by the overview element, so its order stays changed
			// after this call returns.
			List<PolicyStatisticsElement> backupPolicyStatisticsElement = productOverviewElement1
					.getBackupPolicyStatisticsElement();
			Collections.sort(backupPolicyStatisticsElement, new Comparator<PolicyStatisticsElement>() {
				@Override
				public int compare(PolicyStatisticsElement u1, PolicyStatisticsElement u2) {
					// Names are lower-cased before comparing, so "alpha" sorts before "Beta".
					if (u1 == null || u2 == null || u1.getPolicygroupName() == null || u2.getPolicygroupName() == null)
						return -1;
					return new CompareToBuilder().append(u1.getPolicygroupName().toLowerCase(),
							u2.getPolicygroupName().toLowerCase()).toComparison();
				}
			});
			for (PolicyStatisticsElement backupPolicyElement : backupPolicyStatisticsElement) {
				firstRow = new ArrayList<>();
				firstRow.add(backupPolicyElement.getPolicygroupName());
				firstRow.add(backupPolicyElement.getProductType());
				firstRow.add(backupPolicyElement.getMappedUserCount());
				// Blusync policies show "NA" in both storage columns instead of numbers.
				if (backupPolicyElement.getProductType().equalsIgnoreCase("Blusync")) {
					firstRow.add("NA");
					firstRow.add("NA");
				} else {
					firstRow.add(String.valueOf(backupPolicyElement.getActualStorageUtilized()));
					firstRow.add(String.valueOf(backupPolicyElement.getTotalSizeofDataBackedup()));
				}
				recordToAdd.add(firstRow);
			}

		} catch (Exception e) {
			// Any exception, for example a null product type, ends the loop, and the rows built so
			// far, headers included, are still returned.
			logger.trace("Exception :" + e);
			logger.error(" Exception in calculating percent  " + e.getMessage());
		}
		return recordToAdd;

	}

	/**
	 * Builds the "Backup Overview" section with one row per backup overview element, sorted by
	 * user id without regard to case.
	 */
	private List<List> updateValuesToProductOverviewExcel2(Cloud cloud,
			productOverviewElement productOverviewElement1, long reportDate) {
		List<BackupOverviewElement> bkpOverViewList = productOverviewElement1.getBackupOverviewElementList();
		Collections.sort(bkpOverViewList, new Comparator<BackupOverviewElement>() {
			@Override
			public int compare(BackupOverviewElement u1, BackupOverviewElement u2) {
				if (u1 == null || u2 == null || u1.getUserId() == null || u2.getUserId() == null)
					return -1;
				return new CompareToBuilder().append(u1.getUserId().toLowerCase(), u2.getUserId().toLowerCase())
						.toComparison();
			}
		});
		// Every column flag is read once here, before the header is built, so the header and every
		// data row agree on which optional columns exist.
		int cloudId = cloud.getCloudId();
		boolean showAdditionalAdAttrbs = registry.get(cloudId).showAdditionalAdAttrbs();
		boolean showAddReportAttrbs = registry.get(cloudId).showAddReportAttr();
		boolean isO365BkpEnabled = isODBBackupEnabled(cloud.getCloudCustomisableDetails());
		boolean isODBEnabled = isODBEnabled(cloud.getCloudCustomisableDetails());
		CloudProperties cloudProperties = cloudDao.getCloudProperties(cloud.getCloudId());
		Boolean isShowUserConsentFieldInPolicies = cloudProperties.isShowUserConsentFieldInPolicies();

		List<List> recordToAdd = new ArrayList<>();
		List<String> firstRow;
		List<String> headerRow = new ArrayList<>();
		headerRow.add("User ID");
		headerRow.add("Email ID");
		headerRow.add("User Status");
		headerRow.add("Asset Name");
		headerRow.add("Device Status");
		headerRow.add("Device Installation Time");
		headerRow.add("Os Type");
		headerRow.add("Client Version");
		// Optional header columns are added under the same flags and in the same order that the
		// data loop tests later; changing one side without the other shifts every later column.
		if (isShowUserConsentFieldInPolicies) {
			headerRow.add("Consent Given");
			headerRow.add("Consent Given Time");
		}
		headerRow.add("Backup Policy Name");
		if (isO365BkpEnabled) {
			headerRow.add("Office 365 Policy Name");
		}
		if (isODBEnabled) {
			headerRow.add("Backup Target Assigned");
			headerRow.add("Reason");
		}
		headerRow.add("First Backup Start Time");
		headerRow.add("First Backup End Time");
		headerRow.add("Full Backup Completed");
		headerRow.add("Last Successful Backup Start Time");
		headerRow.add("Last Successful Backup End Time");
		if (showAddReportAttrbs) {
			headerRow.add("Last Backup Start Time");
			headerRow.add("Last Backup End Time");
		}
		headerRow.add("Is Last Backup Completed");
		headerRow.add("Current Backup Start Time");
		headerRow.add("Current Backup Status");
		headerRow.add("Current Backup Completion %");
		headerRow.add("Is Backup Running");
		headerRow.add("Last Time Heard");
		headerRow.add("Total Data Backed Up");

		headerRow.add("Notes");

		
		if (showAdditionalAdAttrbs) {
			headerRow.add("Display Name");
			headerRow.add("Location");
			headerRow.add("Department");
			// Only the header text changes with this check; the data cell is the same
			// account-status Y/N in both cases.
			if (isAADEnabled(cloud.getCloudCustomisableDetails())) {
				headerRow.add("Azure Active Directory User Status");
			} else {
				headerRow.add("Active Directory User Status");
			}
		}

		headerRow.add("Full Backup Size");
		headerRow.add("Full Backup No. of Files");
		headerRow.add("Last Successful Backup Size");
		headerRow.add("Last Successful Backup No. of Files");

		List<String> headerRow1 = new ArrayList<>();
		headerRow1.add("Backup Overview");
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);
		// A fresh row is made for each element, so an exception part-way through still appends the
		// cells that were already added.
		for (BackupOverviewElement backupOverviewElement : bkpOverViewList) {
			firstRow = new ArrayList<>();
			try {
				firstRow.add(backupOverviewElement.getUserId());
				firstRow.add(backupOverviewElement.getEmailId());

				String userActive = getUserActiveStatus(backupOverviewElement);
				firstRow.add(userActive);

				if (!StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
					firstRow.add(backupOverviewElement.getDeviceName());
				} else {
					firstRow.add("-");
				}

				boolean isDeviceActive = backupOverviewElement.isDeviceActive();
				String deviceActive = getDeviceActiveState(backupOverviewElement, isDeviceActive);
				if (!StringUtils.isEmpty(deviceActive)) {
					firstRow.add(deviceActive);
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(backupOverviewElement.getEpaInstallationDate())) {
					firstRow.add(backupOverviewElement.getEpaInstallationDate());
				} else {
					firstRow.add("-");
				}

				// For Windows, only the bracketed part of the version is kept; e.g. type "Windows"
				// with version "10.0 (64 bit)" gives "Windows(64 bit)", since no separator is
				// inserted.
				String osVersionBits = "";
				if (!StringUtils.isEmpty(backupOverviewElement.getOsVersion())) {
					if (!StringUtils.isEmpty(backupOverviewElement.getOsType())
							&& backupOverviewElement.getOsType().startsWith("Window")) {
						if (backupOverviewElement.getOsVersion().contains("(")) {
							osVersionBits = "(" + backupOverviewElement.getOsVersion().substring(
									backupOverviewElement.getOsVersion().indexOf("(") + 1,
									backupOverviewElement.getOsVersion().indexOf(")")) + ")";
						} else {
							osVersionBits = backupOverviewElement.getOsVersion();
						}
					} else {
						osVersionBits = backupOverviewElement.getOsVersion();
					}
				}
				if (!StringUtils.isEmpty(backupOverviewElement.getOsType())) {
					firstRow.add(backupOverviewElement.getOsType() + osVersionBits);
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(backupOverviewElement.getClientVersion())) {
					firstRow.add(backupOverviewElement.getClientVersion());
				} else {
					firstRow.add("-");
				}

				// Consent related Information
				if (isShowUserConsentFieldInPolicies) {
					// Consent values are shown only for Windows and Mac clients; other OS types
					// get empty strings rather than "-".
					if (!backupOverviewElement.getOsType().startsWith("Window")
							&& (!backupOverviewElement.getOsType().startsWith("Mac"))) {
						firstRow.add("");
						firstRow.add("");
					} else {
						firstRow.add(backupOverviewElement.getConsentGiven());
						firstRow.add(backupOverviewElement.getConsentGivenTime());
					}
				}

				// End Consent Information
				firstRow.add(backupOverviewElement.getPolicyName());
				if (isO365BkpEnabled) {
					firstRow.add(backupOverviewElement.getOneDrivePolicyName());
				}
				if (isODBEnabled) {
					if (backupOverviewElement.isBackupTargetAssigned()) {
						firstRow.add("Yes");
					} else {
						firstRow.add("No");
					}

					// The Reason cell is empty only when a target is assigned and the error code
					// is 0; in every other case it holds the text returned for that code.
					if (backupOverviewElement.isBackupTargetAssigned() & backupOverviewElement.getBackupTargetErrorCode() == 0) {
						firstRow.add("");
					} else {
						firstRow.add(getCommentsForErrorCode(backupOverviewElement.getBackupTargetErrorCode()));
					}
				}

				long firstBkpStartTime = getFirstBkpStartTime(backupOverviewElement);
				if (!StringUtils.isEmpty(getDateInFormat(firstBkpStartTime, "dd-MMM-yyyy HH:mm:ss"))) {
					firstRow.add(getDateInFormat(firstBkpStartTime, "dd-MMM-yyyy HH:mm:ss"));
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add(backupOverviewElement.getFirstBkpEndTime());
				} else {
					firstRow.add("-");
				}

				String lastSuccessfulBackupEndTime = backupOverviewElement.getLastSuccessfulBackupEndTime();

				// A first backup counts as complete when either the first backup end time or the
				// last successful end time is present.
				boolean isFirstBkpCompleted = ((!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime()))
						|| (!StringUtils.isEmpty(lastSuccessfulBackupEndTime)));

				String firstBkpCompleted = getFirstBkpCompletedState(isFirstBkpCompleted);
				firstRow.add(firstBkpCompleted);

				String lastSuccessBkpStartTime = "";
				if (isFirstBkpCompleted) {
					// If either last-successful time is missing, both are replaced with the first
					// backup times on the element itself, so the checks further down see these
					// fallback values.
					if (StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupStartTime())
							|| StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						backupOverviewElement.setLastSuccessfulBackupStartTime(backupOverviewElement.getFirstBkpStartTime());
						backupOverviewElement.setLastSuccessfulBackupEndTime(backupOverviewElement.getFirstBkpEndTime());
					}

					long lstBkpStartTime = getTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
					long lstBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
					// An end before its start is replaced by start plus 7,200,000 ms (two hours);
					// e.g. start 10:00 and end 09:00 gives end 12:00.
					if (lstBkpStartTime > lstBkpEndTime) {
						lstBkpEndTime = lstBkpStartTime + (2 * 60 * 60 * 1000);
					}
					lastSuccessBkpStartTime = getDateInFormat(lstBkpStartTime, "dd-MMM-yyyy HH:mm:ss");
					lastSuccessfulBackupEndTime = getDateInFormat(lstBkpEndTime, "dd-MMM-yyyy HH:mm:ss");
				}

				if (!StringUtils.isEmpty(lastSuccessBkpStartTime)) {
					firstRow.add(lastSuccessBkpStartTime);
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(lastSuccessfulBackupEndTime)) {
					firstRow.add(lastSuccessfulBackupEndTime);
				} else {
					firstRow.add("-");
				}

				if (showAddReportAttrbs) {
					if (!StringUtils.isEmpty(backupOverviewElement.getLastBkpStartTime())) {
						firstRow.add(backupOverviewElement.getLastBkpStartTime());
					} else {
						firstRow.add("-");
					}

					if (!StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
						firstRow.add(backupOverviewElement.getLastBkpEndTime());
					} else {
						firstRow.add("-");
					}
				}

				// Replacing null with "-" lets the equalsIgnoreCase calls below run without a null
				// check.
				String lastBkpStatus = backupOverviewElement.getLastBkpStatus();
				if (lastBkpStatus == null) {
					lastBkpStatus = "-";
				}

				// This Y/N comes from the element's own flag and does not depend on the status
				// string.
				if (backupOverviewElement.isLastBackupCompleted()) {
					firstRow.add("Y");
				} else {
					firstRow.add("N");
				}

				// Running means the device is active, files remaining is non-empty, and the status
				// is none of COMPLETED, PAUSED, INTERRUPTED, ABORTED or EXITED.
				boolean isBackupRunning = (StringUtils.isNotEmpty(lastBkpStatus)
						&& (!"COMPLETED".equalsIgnoreCase(lastBkpStatus) && !"PAUSED".equalsIgnoreCase(lastBkpStatus)
								&& !"INTERRUPTED".equalsIgnoreCase(lastBkpStatus)
								&& !"ABORTED".equalsIgnoreCase(lastBkpStatus)
								&& !"EXITED".equalsIgnoreCase(lastBkpStatus))
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining())) && isDeviceActive;

				// Current start is shown only while running; if it falls before the last
				// successful end, it is moved to two hours after that end, e.g. last success ended
				// 14:00 and start 13:00 gives 16:00.
				if (!StringUtils.isEmpty(lastBkpStatus) && !"COMPLETED".equalsIgnoreCase(lastBkpStatus)
						&& isBackupRunning) {

					String lstBkpStartTimeStr = backupOverviewElement.getLastBkpStartTime();

					if (StringUtils.isNotEmpty(lstBkpStartTimeStr)
							&& StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						long lstBkpStartTime = getTime(backupOverviewElement.getLastBkpStartTime());

						long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						if (lstBkpStartTime < lstsuccessBkpEndTime) {
							lstBkpStartTime = lstsuccessBkpEndTime + (2 * 60 * 60 * 1000);
						}

						lstBkpStartTimeStr = getDateInFormat(lstBkpStartTime, "dd-MMM-yyyy HH:mm:ss");
					}

					firstRow.add(lstBkpStartTimeStr);
				} else {
					firstRow.add("-");
				}

				if (!lastBkpStatus.equalsIgnoreCase("COMPLETED") && isBackupRunning) {
					firstRow.add(lastBkpStatus);
				} else {
					firstRow.add("-");
				}

				int totalNoOfFiles = 0;
				int noOfFilesRemaining = 0;
				// A non-numeric file count makes parseInt throw here; the catch below then leaves
				// this row short of the header's columns.
				if (!StringUtils.isEmpty(backupOverviewElement.getTotalNoOfFiles())) {
					totalNoOfFiles = Integer.parseInt(backupOverviewElement.getTotalNoOfFiles());
				}
				
				long percentage = 0;
				// The percentage uses sizes in KB when both size values are non-zero, and falls
				// back to the file counts otherwise.
				if (backupOverviewElement.getTotalSizeToUploadInKB() != 0 && backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB() != 0) {
					percentage = getPercentageCompleted(backupOverviewElement.getTotalSizeToUploadInKB(), backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB());
				} else {
					percentage = getPercentageCompleted(backupOverviewElement.getTotalNoOfFiles(), backupOverviewElement.getNoOfFilesRemaining()); 
				}
								
				// The percentage is shown only for a STARTED backup that has a first start time
				// and a files-remaining value; otherwise the cell is "-".
				if (StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpStartTime())
						&& lastBkpStatus.equalsIgnoreCase("STARTED")
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining())) {
					firstRow.add(String.valueOf(percentage) + "%");
				} else {
					firstRow.add("-");					
				}

				// Same test as isBackupRunning above, and it fills the "Is Backup Running" column.
				boolean isBackupRunningStatus = (StringUtils.isNotEmpty(lastBkpStatus)
						&& (!"COMPLETED".equalsIgnoreCase(lastBkpStatus) && !"PAUSED".equalsIgnoreCase(lastBkpStatus)
								&& !"INTERRUPTED".equalsIgnoreCase(lastBkpStatus)
								&& !"ABORTED".equalsIgnoreCase(lastBkpStatus)
								&& !"EXITED".equalsIgnoreCase(lastBkpStatus))
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining())) && isDeviceActive;
				if (isBackupRunningStatus) {
					firstRow.add("Y");
				} else {
					firstRow.add("N");
				}

				// Last time heard is the later of the agent's last access time and the last backup end time,
				// but never earlier than the last successful backup end time
				String lastHeardDate = "";
				// "-" is shown only when there is no positive access time and all three backup end
				// times are empty.
				if (backupOverviewElement.getLastAccessedTime() <= 0 && !StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime())
						&& !StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime()) && !StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add("-");
				} else {
					String lastAccessTime = getDateInFormat(backupOverviewElement.getLastAccessedTime(), "dd-MMM-yyyy HH:mm:ss");
					if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
						lastHeardDate = lastAccessTime;
					} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
						lastHeardDate = backupOverviewElement.getLastBkpEndTime();
					} else {
						try {
							// Both values are parsed with the same pattern so they can be
							// compared; if parsing fails, lastHeardDate keeps its empty value.
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
							Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());		
							Date lastAgentAccessTime = sdf.parse(lastAccessTime);
							if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
								lastHeardDate = backupOverviewElement.getLastBkpEndTime();
							} else {
								lastHeardDate = lastAccessTime;
							}
							
						} catch (Exception e) {
							logger.error("...unable to process date...... "+e.getMessage());
							logger.trace("Exception :" + e);
						}

					}

					long lastHeardDateTime = getTime(lastHeardDate);

					// Clamps the result so it is never earlier than the last successful backup
					// end, which may be the first-backup fallback set above.
					if (!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						if (lastHeardDateTime < lstsuccessBkpEndTime) {
							lastHeardDate = getDateInFormat(lstsuccessBkpEndTime, "dd-MMM-yyyy HH:mm:ss");
						}
					}

					firstRow.add(lastHeardDate);
				}
				// These two cells fill the "Total Data Backed Up" and "Notes" columns.
				firstRow.add(backupOverviewElement.getStorageUtilized());
				firstRow.add(backupOverviewElement.getReason());

				if (showAdditionalAdAttrbs) {
					firstRow.add(backupOverviewElement.getDisplayName());
					firstRow.add(backupOverviewElement.getLocation());
					firstRow.add(backupOverviewElement.getDepartment());

					if (backupOverviewElement.isAccountStatus()) {
						firstRow.add("Y");
					} else {
						firstRow.add("N");
					}
				}

				// After 1st successfull Backup
				if (isFirstBkpCompleted) {

					// The file counts are joined with "" to turn them into strings; before the
					// first backup completes, all four cells show "-".
					firstRow.add(backupOverviewElement.getFirstFullBkpTotalSizeOfFiles());
					firstRow.add("" + backupOverviewElement.getFirstFullBkpNoOfFiles());
					firstRow.add(backupOverviewElement.getLastSucessfulBkpTotalSizeOfFiles());
					firstRow.add("" + backupOverviewElement.getLastSucessfulBkpNoOfFiles());
				} else {
					firstRow.add("-");
					firstRow.add("-");
					firstRow.add("-");
					firstRow.add("-");
				}
				// End After 1st successfull

			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error(" Exception in calculating percent  " + e.getMessage());
			}
			// The row is appended even after an exception, so a failed element still takes its
			// place in the sorted order.
			recordToAdd.add(firstRow);
		}

		return recordToAdd;

	}

	/*
	 * Builds the row data for spreadsheet reports and the HTML fragments for policy documents. Each
	 * updateValuesToExcel method returns a list of rows. The first row is a one-cell section title,
	 * the second holds the column headers, and each later row is one element, sorted
	 * case-insensitively by user or policy name. That two-header shape is also what CreateEmptyFile
	 * passes to createExcelForXlsx. The createPdf methods fetch a policy through userDao by cloud id
	 * and name and pass it to an overload that takes the policy object. The HTML helpers append to a
	 * caller-owned StringBuilder and return that same builder, so calls can be chained.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * userDao:
	 * Looks up backup, sync and office backup policies by cloud id and policy name for the
	 * createPdf methods.
	 */
	/**
	 * Builds rows for the last-backup-status section: a title row, six headers, then one row per
	 * element. The input list is sorted in place, so the caller sees it reordered. Files Backed Up
	 * is the long count as text, for example 1250 becomes "1250".
	 */
	private List<List> updateValuesToExcelforBackupHistoryInProductOverview(List<BackupHistoryElement> backupHistoryElements) {
		logger.debug("inside the Report for BackupHistory ");
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		getTimeZoneShortFormat(System.currentTimeMillis());
		headerRow.add("User Name");
		headerRow.add("Asset Name");
		headerRow.add("Start Time");
		headerRow.add("End Time");
		headerRow.add("Files Backed Up");
		headerRow.add("Remarks");

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Last Backup Status");

		// The title row is added before the headers so the section name sits above the column
		// labels.
		recordToAdd.add(headerRow1);

		recordToAdd.add(headerRow);

		// Compares lower-cased user names, so "bob", "Alice" sorts as Alice, bob. If either
		// element or either name is null, the comparator returns -1.
		Collections.sort(backupHistoryElements, new Comparator<BackupHistoryElement>() {
			public int compare(BackupHistoryElement u1, BackupHistoryElement u2) {
				if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null) {
					return new CompareToBuilder().append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase()).toComparison();
				} else {
					return -1;
				}
			}
		});

		for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
			List<String> firstRow = new ArrayList<String>();
			firstRow.add(backupHistoryElement.getUserName());
			firstRow.add(backupHistoryElement.getDeviceName());
			firstRow.add(backupHistoryElement.getStartTime());
			firstRow.add(backupHistoryElement.getEndTime());
			firstRow.add(Long.toString(backupHistoryElement.getNoOfFiles()));
			firstRow.add(backupHistoryElement.getAction());

			recordToAdd.add(firstRow);

		}

		return recordToAdd;
	}

	/**
	 * Builds rows for the failed-backup section from the history elements inside the notification
	 * list, with the failure reason in the last column. The inner list is sorted in place, so the
	 * list held by notificationElementList is reordered.
	 */
	private List<List> updateValuesToExcelforFailedHistoryInProductOverview(NotificationElementList notificationElementList) {
		logger.debug("inside the Report for Failed Backup History ");
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		getTimeZoneShortFormat(System.currentTimeMillis());
		headerRow.add("User Name");
		headerRow.add("Asset Name");
		headerRow.add("Start Time");
		headerRow.add("End Time");
		headerRow.add("Reason");

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Failed Backup History");
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);

		List<NotificationHistoryElement> backupHistoryElementList = notificationElementList.getNotificationHistoryElementList();
		Collections.sort(backupHistoryElementList, new Comparator<NotificationHistoryElement>() {
			public int compare(NotificationHistoryElement u1, NotificationHistoryElement u2) {
				if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null) {
					return new CompareToBuilder().append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase()).toComparison();
				} else {
					return -1;
				}
			}
		});

		for (NotificationHistoryElement backupHistoryElement : backupHistoryElementList) {
			List<String> firstRow = new ArrayList<String>();
			firstRow.add(backupHistoryElement.getUserName());
			firstRow.add(backupHistoryElement.getDeviceName());
			firstRow.add(backupHistoryElement.getStartTime());
			firstRow.add(backupHistoryElement.getWhenFailed());
			firstRow.add(backupHistoryElement.getFailedReason());

			recordToAdd.add(firstRow);

		}
		return recordToAdd;
	}

	/**
	 * Builds rows for blocked users with user id, display name and email id, after sorting the
	 * given list in place by lower-cased user name.
	 */
	private List<List> updateValuesToExcelforBlockedUsersInProductOverview(List<UserElement> allBlockedUsers) {
		logger.debug("inside the Report for blocked users.....");
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		headerRow.add("User Id");
		headerRow.add("Display Name");
		headerRow.add("Email Id");

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Blocked Users");
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);		
		
		Collections.sort(allBlockedUsers, new Comparator<UserElement>() {
			public int compare(UserElement u1, UserElement u2) {
				if(u1 != null && u2 !=null && u1.getUserName() !=null && u2.getUserName() !=null) {
					return new CompareToBuilder()
					.append(u1.getUserName().toLowerCase(),u2.getUserName().toLowerCase()).toComparison();
				} else {
					return -1;
				}
			}
		});
		
		for (UserElement backupHistoryElement : allBlockedUsers) {
			List<String> firstRow = new ArrayList<String>();
			firstRow.add(backupHistoryElement.getUserName());
			// A null or empty display name is written as "-" so the column is never blank. The
			// email id is added as it is.
			if (StringUtils.isNotEmpty(backupHistoryElement.getDisplayName())) {
				firstRow.add(backupHistoryElement.getDisplayName());
			} else {
				firstRow.add("-");
			}
			firstRow.add(backupHistoryElement.getEmailId());

			recordToAdd.add(firstRow);

		}

		return recordToAdd;
	}

	/**
	 * Builds rows for the policy-mapping section: policy name, product type and the mapped users
	 * joined into one cell. The list is sorted in place by lower-cased policy name.
	 */
	private List<List> updateValuesToExcelforPolicyMapInProductOverview(
			List<UserPolicyMappingElement> list) {
		logger.debug("inside the Report for policy mapping .......");
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		headerRow.add("Backup Policy Name");
		headerRow.add("Product Type");
		headerRow.add("Mapped Users");

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Policy Mapping");
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);

		Collections.sort(list, new Comparator<UserPolicyMappingElement>() {
			public int compare(UserPolicyMappingElement u1,UserPolicyMappingElement u2) {
				if(u1 !=null && u2!=null && u1.getPolicyName() !=null && u2.getPolicyName() !=null) {
					return new CompareToBuilder()
					.append(u1.getPolicyName().toLowerCase(),u2.getPolicyName().toLowerCase()).toComparison();
				} else {
					return -1;
				}
			}
		});

		
		for (UserPolicyMappingElement userPolicyMappingElement : list) {
			List<String> firstRow = new ArrayList<String>();
			firstRow.add(userPolicyMappingElement.getPolicyName());
			firstRow.add(userPolicyMappingElement.getProductType());
			// Joins the user names with commas and no spaces, for example [a, b, c] gives "a,b,c".
			// A null or empty name list gives "-".
			if (!CollectionUtils.isEmpty(userPolicyMappingElement.getUserNames())) {
				String userNames ="";
				for (String un : userPolicyMappingElement.getUserNames()) {
					// While userNames is still empty the next name is taken without a comma, so
					// leading empty names leave no separator; for example ["", "x"] gives "x".
					if (StringUtils.isNotEmpty(userNames)) {
						userNames = userNames + ","+un;	
					} else {
						userNames =un;
					}
					
				}
				firstRow.add(userNames);
			} else {
				firstRow.add("-");
			}

			recordToAdd.add(firstRow);

		}

		return recordToAdd;
	}

	/**
	 * Writes a workbook to f's path that holds only a row with the current generation time and a
	 * "No records found" row. Any existing file there is replaced. Exceptions are logged and not
	 * rethrown, so the caller gets no sign of failure.
	 */
	@Override
	public void CreateEmptyFile(File f) {
		try {
			XSSFWorkbook workbook = new XSSFWorkbook();
			List<List> recordToAdd = new ArrayList<List>();
			String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
			List<String> headerRow1 = new ArrayList<String>();
			headerRow1.add("REPORT_GENERATED_ON " + currentDate);
			recordToAdd.add(headerRow1);
			List<String> headerRow = new ArrayList<String>();
			headerRow.add("No records found");
			recordToAdd.add(headerRow);
			createExcelForXlsx(recordToAdd, workbook);

			// try-with-resources closes the stream even when the write throws.
			try (FileOutputStream fos = new FileOutputStream(new File(f.getPath()))) {
				XSSFCellStyle hsfstyle = workbook.createCellStyle();
				hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
				hsfstyle.setFillBackgroundColor((short) 245);
				workbook.write(fos);
			} catch (Exception e) {
				logger.error("error in CreateEmptyFile", e);
			}
		} catch (Exception e) {
			logger.error("error in CreateEmptyFile", e);
		}

	}

	/**
	 * Fetches the backup policy by the cloud's id and the given name, then passes it with the user
	 * and response to the overload that takes the policy object, and returns what that returns.
	 */
	@Override
	  public boolean createPdfForPolicy(Cloud cloud, String policyName,User currentUser, HttpServletResponse response) {
	    BackupPolicy bkpPolicy = userDao.getBackupPolicyByPolicyName(cloud.getCloudId(), policyName);
	    return createPdfForPolicy(cloud, bkpPolicy, currentUser, response);
	  }

	/**
	 * Same lookup-then-delegate pattern for a sync policy, with no user argument.
	 */
	@Override
	public boolean createPdfForSyncPolicy(Cloud cloud, String policyName, HttpServletResponse response) {
		SyncPolicy syncPolicy = userDao.getSyncPolicyByPolicyName(cloud.getCloudId(), policyName);
		return createPdfForSyncPolicy(cloud, syncPolicy, response);

	}

	/**
	 * Same pattern for an office backup policy, and it forwards produtName unchanged.
	 */
	@Override
	public boolean createPdfForOfficePolicy(Cloud cloud, String policyName,String produtName, HttpServletResponse response) {
		OfficeBackupPolicy OfficeBackupPolicypPolicy = userDao.getOfficeBackupPolicyByPolicyName(cloud.getCloudId(), policyName);
		return createPdfForOfficePolicy(cloud, OfficeBackupPolicypPolicy,produtName, response);

	}

	
	/**
	 * Starts the HTML document with the styles for the column, heading, subHeading, content and
	 * page-break classes. The body and the flex container div are left open here, so sections
	 * appended later fall inside the container.
	 */
	private StringBuilder pdfHeadingDetails(StringBuilder htmlContent) {
		
	    htmlContent.append("<!DOCTYPE html>")
	               .append("<html>")
	               .append("<head>")
	               .append("<style>")
	               .append("body { font-family: Arial, sans-serif;margin: 20px;}")
	               .append(".container {display: flex;flex-wrap: wrap;}")
	               .append(".column { flex: 1; padding: 10px; box-sizing: border-box;}")
	               .append(".heading {font-size: 13px; font-weight: bold; margin-bottom: 10px;color: gray; }")
	               .append(".subHeading {font-size:19px;font-weight: bold; margin-bottom: 10px;  color: orange; }")
	               .append(".content {font-size: 11px;padding-left: 20px;padding-bottom: 10px;}")
	               .append(".page-break { page-break-before: always;}")               
	               .append("</style>")
	               .append("</head>")
	               .append("<body>")
	               .append("<div class=\"container\">");
	    
	    return htmlContent;
	}

	/**
	 * Appends one column holding a gray label followed by " :" and an indented value. Name and
	 * Value are inserted as given, with no escaping.
	 */
	private StringBuilder addPolicyDetails(StringBuilder htmlContent, String Name,String Value) {
	    htmlContent
	       
	        .append("<div class=\"column\">")
	        .append("<div class=\"heading\">" + Name +" :</div>")
	        .append("<div class=\"content\">" + Value + "</div>")
	        .append("</div>");
	               
	    return htmlContent;
	}
	
/**
 * Label-only variant: one column with the heading text, no colon and no content div.
 */
private StringBuilder addPolicyDetails(StringBuilder htmlContent, String Name) {
	    htmlContent
	       
	        .append("<div class=\"column\">")
	        .append("<div class=\"heading\">" + Name + "</div>")
	       
	        .append("</div>");
	               
	    return htmlContent;
	}

/**
 * Appends a column whose single div uses the subHeading class, which renders as 19px bold orange
 * text.
 */
private StringBuilder addpolicyDetailssubheading(StringBuilder htmlContent, String Name) {
    htmlContent.append("<div class=\"column\">")
               .append("<div class=\"subHeading\">" + Name + "</div>")
               ;
    htmlContent.append("</div>");

    return htmlContent;
}

	
	
/******************************   For List  **********************************************************/
private StringBuilder addPolicyDetailsForList(StringBuilder htmlContent, String Name,List<String> list) {
    // Puts one heading and then one content div per list entry inside a single column. An empty
    // list yields just the heading, and a null list throws when iterated.
    htmlContent.append("<div class=\"column\">")
               .append("<div class=\"heading\">" + Name + "</div>");
    for (String Value : list) {
        htmlContent.append("<div class=\"content\">" + Value + "</div>");
    }
    htmlContent.append("</div>");

    return htmlContent;
}

	/*
	 * Builds a PDF export of one backup policy and hands it to the caller as a signed link. The
	 * policy's settings are written as HTML into one StringBuilder through small helper calls, in a
	 * fixed order that sets the order of sections in the document. The finished markup is rendered to
	 * a temporary PDF file with openhtmltopdf, watermarked into a second file, and that file is
	 * uploaded to blob storage. The URL returned by the upload is placed in the signedUrl response
	 * header, which is the method's only output. Whether the full or a reduced set of settings is
	 * exported depends on the MSP flag of the cloud and the role of the user.
	 *
	 * Registered as a Spring service, so the license service, folder DAO and blob helper below are
	 * injected before any export runs; the class keeps no other mutable state.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * reportsLabel:
	 * Container label passed to every report upload, so policy exports land with the other
	 * reports.
	 * licenseService:
	 * Supplies the cloud property element whose settings can replace the policy's own values in
	 * the full export.
	 * userExcludedFoldersDao:
	 * Used only in the reduced export, to load the folders excluded for the whole cloud.
	 * blobStorageHelper:
	 * Uploads the watermarked PDF and returns the URL that is sent back in the response header.
	 * policyName:
	 * The local variables named policyName inside the export method shadow this constant, so
	 * within those branches the name refers to the policy's own name.
	 */
	/**
	 * Writes nothing to the response body; on success the caller finds the link in the signedUrl
	 * header. Any exception, including one from a null collection on the policy or a failed upload,
	 * is logged by the outer catch, and the method then returns false with no header.
	 */
	private boolean createPdfForPolicy(Cloud cloud, BackupPolicy policy, User user, HttpServletResponse response) {
		try {

			StringBuilder htmlContent = new StringBuilder();
			// The heading helper returns the builder that every later step appends to, so its
			// result must be kept rather than the original reference.
			htmlContent = pdfHeadingDetails(htmlContent);
			// The flag starts false and is only ever set to true, so a single matching detail
			// anywhere in the list is enough; the name match ignores case.
			boolean isMSPEnv=false;
			List<CloudCustomisableDetails> cloudCustomisableDetails = cloud.getCloudCustomisableDetails();
			for (CloudCustomisableDetails customisableDetail : cloudCustomisableDetails) {
	        	if("MSP Environment Enabled".equalsIgnoreCase(customisableDetail.getName())) {
	        		isMSPEnv=true;
	        	}
	        }
			logger.debug("is MSP enabled={}",isMSPEnv);
			
			// Worked branch choice: MSP off, any user gives the full export; MSP on and admin
			// gives the full export; MSP on, not admin, read-only admin gives the reduced export;
			// MSP on, not admin, not read-only admin matches neither branch, so no file is built
			// and no header is set.
			int cloudId = cloud.getCloudId();				
			// Full export unless this is a non-admin user in an MSP environment
			if(!(isMSPEnv && !user.isAdmin())) 
			{
				// Fetched up front because several later rows take their value from this element
				// instead of from the policy.
				CloudPropertyElement cloudPropertyElement=licenseService.getCloudPropertyElement(cloud.getCloudId());
				String policyName=policy.getPolicyName();
				// Two paths are needed: the renderer writes the raw PDF to the temp path, and the
				// watermark step writes the copy that is uploaded to the second path.
				String file= createPolicyExportForTempFile(cloud,cloudId,policyName);
				String outPutFile=createPolicyExportFile(cloud,cloudId,policyName);
					
				addPolicyDetails(htmlContent,"PolicyName",policy.getPolicyName());
				addPolicyDetails(htmlContent,"Description",policy.getDescription());
				
				List<String> scheduleNames =new ArrayList<>();
				for(Schedule sch :policy.getSchedules()) {
					// Each entry carries its own line break and indent, so the list helper
					// receives text already laid out one item per line.
					scheduleNames.add(sch.getScheduleName()+" - "+ sch.getTime() +"\n      ");
				}
				// The schedule list is iterated without a null check, so a policy with no schedule
				// list throws here and ends in the outer catch.
				addPolicyDetailsForList(htmlContent,"Schedules",scheduleNames);

				List<String> noBackupscheduleNames =new ArrayList<>();
				for(NoBkpSchedule sch :policy.getNoBkpSchedules()) {
					noBackupscheduleNames.add(sch.getScheduleName()+" -  From Time: "+ sch.getFromTime() +" To Time: "+
							sch.getToTime()+"\n      ");
				}
				addPolicyDetailsForList(htmlContent,"No_Backup_windows", noBackupscheduleNames);
				
				String maxver = String.valueOf(policy.getMaxVersions());
				// A stored -1 is shown as the word Unlimited; for example 5 prints "5" and -1
				// prints "Unlimited".
				if(policy.getMaxVersions()==-1) {
					maxver="Unlimited";
				}
				addPolicyDetails(htmlContent,"Maximum number of Versions Allowed",maxver);

				String maxFileSize = String.valueOf(policy.getMaxFileSize());
				// The maximum file size is compared as a string, so only the exact text 1048576
				// becomes Unlimited; any other value, such as 500, is printed as it is.
				if(policy.getMaxFileSize().equals("1048576")) {
					maxFileSize="Unlimited";
				}
				addPolicyDetails(htmlContent,"Maximum Permissible File Size (In MB)",maxFileSize);

				String perDeviceBackupStorage = String.valueOf(policy.getUserSizeAllowed());
				// The per-asset limit is shown as Unlimited only when it equals 102400 exactly; 50
				// prints "50".
				if(policy.getUserSizeAllowed()==102400) {
					perDeviceBackupStorage="Unlimited";
				}				
				addPolicyDetails(htmlContent,"Per asset Backup Storage Limit (In GB)",perDeviceBackupStorage);			
				addPolicyDetails(htmlContent,"Maximum Assets Allowed",String.valueOf(policy.getNoOfDevicesAllowed()));
				
				List<String> backupFolderPaths =new ArrayList<>();								
				for(BackupFolders sch :policy.getBackupFolders()) {
					backupFolderPaths.add(sch.getFolderPath()+"\n      ");					
				}
				String backupFolderPath=backupFolderPaths.stream().collect(Collectors.joining());
				addPolicyDetailsForList(htmlContent,"Default Folders to Backup", backupFolderPaths);

				List<String> excludedFolderpaths =new ArrayList<>();
				// A null exclusion list is treated as empty, so the section heading is still
				// written, just with no entries.
				if(policy.getExcludedFolders()!=null) {
				for(ExcludedFolders sch :policy.getExcludedFolders()) {
					excludedFolderpaths.add(sch.getFolderPath()+"\n      ");					
				}
				}
			    String excludedFolderpath=excludedFolderpaths.stream().collect(Collectors.joining());	
			    addPolicyDetailsForList(htmlContent,"Exclusion Folders Path",excludedFolderpaths);
			    
				List<String> exceptionToExcludedFolderpaths =new ArrayList<>();								
				// Null-guarded the same way as the exclusions, giving an empty section when the
				// policy has none.
				if(policy.getExceptionsToExclusions()!=null) {
				for(ExceptionsToExclusionsFolders sch :policy.getExceptionsToExclusions()) {
					exceptionToExcludedFolderpaths.add(sch.getFolderPath()+"\n      ");					
				}
				}
			    String exceptionToExcludedFolderpath=exceptionToExcludedFolderpaths.stream().collect(Collectors.joining());	
			    addPolicyDetailsForList(htmlContent,"Exceptions to exclusions",exceptionToExcludedFolderpaths);				
				
			List<InclusionFilter> filters=	policy.getInclusionFilter();
			 List<String> inclusionFilters =new ArrayList<>();
			 for(InclusionFilter inclusionFilter:filters) {
				 // The full export shows each filter as its name followed by its extension; the
				 // reduced export further down shows the name only.
				 inclusionFilters.add(inclusionFilter.getFilterName()+ " - "+inclusionFilter.getExtensionName()+" \n       " );
			 }
			 String inclusionFilter=inclusionFilters.stream().collect(Collectors.joining());	
			 
			 addPolicyDetails(htmlContent,"Filter type",policy.getFilterType());
			 addPolicyDetailsForList(htmlContent,"Filter(s)",inclusionFilters);
				
				// Each row pairs a label with the key under which getEmailRestrictions looks up
				// that alert, so a new alert needs both a label and a matching key.
				addpolicyDetailssubheading(htmlContent,"Email Alert Configurations :");
				addPolicyDetails(htmlContent,"User Created",getEmailRestrictions(policy,"createUser"));
				addPolicyDetails(htmlContent,"User Deleted",getEmailRestrictions(policy,"userDeleted"));
				addPolicyDetails(htmlContent,"User Blocked",getEmailRestrictions(policy,"userBlocked"));
				addPolicyDetails(htmlContent,"Asset Deleted",getEmailRestrictions(policy,"deviceDeleted"));
				addPolicyDetails(htmlContent,"Asset Blocked",getEmailRestrictions(policy,"deviceBlocked"));
				addPolicyDetails(htmlContent,"Asset de-couple",getEmailRestrictions(policy,"deviceDecoupled"));
				addPolicyDetails(htmlContent,"Asset Limit Reached",getEmailRestrictions(policy,"deviceLimitReached"));
				addPolicyDetails(htmlContent,"Weekly backup report",getEmailRestrictions(policy,"weeklyBkpreport"));
				addPolicyDetails(htmlContent,"First backup completed",getEmailRestrictions(policy,"firstBkpCompleted"));
				addPolicyDetails(htmlContent,"Restore initiated",getEmailRestrictions(policy,"restoreInitiated"));
				addPolicyDetails(htmlContent,"Restore completed",getEmailRestrictions(policy,"restoreCompleted"));
				addPolicyDetails(htmlContent,"Storage limit reached",getEmailRestrictions(policy,"storageLimitReached"));
			
				addpolicyDetailssubheading(htmlContent,"User action preferences :");
				addpolicyDetailssubheading(htmlContent,"Agent");
				// Each row reports whether the exact token is present in the endpoint preferences
				// collection; a token spelled differently from the stored value always yields
				// false.
				addPolicyDetails(htmlContent,"My Backup Files",getBooleanValue((policy.getEndpointUiPreferences()).contains("BACKUP_FILES")));
				addPolicyDetails(htmlContent,"Restore",getBooleanValue(policy.getEndpointUiPreferences().contains("RESTORE")));
				addPolicyDetails(htmlContent,"Settings",getBooleanValue(policy.getEndpointUiPreferences().contains("BACKUP_SETTINGS")));
				addPolicyDetails(htmlContent,"Refresh Policy",getBooleanValue(policy.getEndpointUiPreferences().contains("REFRESH_BACKUP_POLICY")));
				addPolicyDetails(htmlContent,"Initiate Backup",getBooleanValue(policy.getEndpointUiPreferences().contains("INTIATE_BACKUP")));
				addPolicyDetails(htmlContent,"Pause Backup",getBooleanValue(policy.getEndpointUiPreferences().contains("PAUSE_BACKUP")));
				addPolicyDetails(htmlContent,"Stop Backup",getBooleanValue(policy.getEndpointUiPreferences().contains("STOP_BACKUP")));
				addPolicyDetails(htmlContent,"Check for Update",getBooleanValue(policy.getEndpointUiPreferences().contains("UPDATE_AGENT")));
				addPolicyDetails(htmlContent,"Support Request",getBooleanValue(policy.getEndpointUiPreferences().contains("SUPPORT")));
				addPolicyDetails(htmlContent,"Decouple Asset",getBooleanValue(policy.getEndpointUiPreferences().contains("DECOUPLE")));
				addPolicyDetails(htmlContent,"About",getBooleanValue(policy.getEndpointUiPreferences().contains("ABOUT")));
				addPolicyDetails(htmlContent,"Exit",getBooleanValue(policy.getEndpointUiPreferences().contains("EXIT")));
				addPolicyDetails(htmlContent,"Systray Icon",getBooleanValue(policy.getEndpointUiPreferences().contains("SYSTRAYICON")));
				addPolicyDetails(htmlContent,"Network Settings",getBooleanValue(policy.getEndpointUiPreferences().contains("NETWORK_SETTINGS")));
				
	
				addpolicyDetailssubheading(htmlContent,"Portal :");				
				// The portal options are read from a map by lowercase key, one row per key.
				addPolicyDetails(htmlContent,"Open",getBooleanValue(policy.getMenuOptions().get("open")));
				addPolicyDetails(htmlContent,"View",getBooleanValue(policy.getMenuOptions().get("view")));
				addPolicyDetails(htmlContent,"Versions",getBooleanValue(policy.getMenuOptions().get("versions")));
				addPolicyDetails(htmlContent,"Restore",getBooleanValue(policy.getMenuOptions().get("restore")));
				addPolicyDetails(htmlContent,"Download",getBooleanValue(policy.getMenuOptions().get("download")));
				addPolicyDetails(htmlContent,"Share",getBooleanValue(policy.getMenuOptions().get("share")));

				addpolicyDetailssubheading(htmlContent,"Throttling Attributes :");
				
				String nwt;
				// A throttle value of exactly 10000 is shown as Unlimited; for example 50 prints
				// "50".
				if (policy.getNwFromClientToPGMB() == 10000) {
					nwt = "Unlimited";
				} else {
					 nwt = String.valueOf(policy.getNwFromClientToPGMB());
				}
				
				addPolicyDetails(htmlContent,"Network Throttle Setting from Client to BluKrypt (In Mbps)",nwt);
				addPolicyDetails(htmlContent,"CPU Throttling",String.valueOf(policy.getCpuThrottling()));
				
				
				addPolicyDetails(htmlContent,"Enable Legal Hold",getBooleanValue(policy.isLegalHoldEnabled()));
				addPolicyDetails(htmlContent,"Include System Folders",getBooleanValue(policy.isBackupSystemFilesEnabled()));

				// Both asset-retention limits use -1 for Unlimited, just like the version count
				// above.
				String noOfDaysToKeepDeviceNotHeard = String.valueOf(policy.getNoOfDaysToKeepDeviceNotHeard());
				if(policy.getNoOfDaysToKeepDeviceNotHeard()==-1) {
					noOfDaysToKeepDeviceNotHeard="Unlimited";
				}
				
				 String noOfDaysToKeepDeviceNotActive = String.valueOf(policy.getNoOfDaysToKeepUserDeviceNotActive());
				if(policy.getNoOfDaysToKeepUserDeviceNotActive()==-1) {
					noOfDaysToKeepDeviceNotActive="Unlimited";
				}
				
				addPolicyDetails(htmlContent,"Block assets which have not been heard from in",noOfDaysToKeepDeviceNotHeard);
				addPolicyDetails(htmlContent,"Delete assets which have not been active for",noOfDaysToKeepDeviceNotActive);
				addPolicyDetails(htmlContent,"Web Based Login",getBooleanValue(policy.isWebBasedLogin()));
				
				// When the cloud overrides policy settings, the three admin permission rows come
				// from the cloud-level element and the policy's own flags are ignored.
				if(cloudPropertyElement.isOverridePolicySettings() )		{
					addPolicyDetails(htmlContent,"Can Administrator Restore User Data",getBooleanValue(cloudPropertyElement.getCanAdminRestoreAll()));
					addPolicyDetails(htmlContent,"Allow end-user over-ride",getBooleanValue(cloudPropertyElement.isAllowEndUserTocontrolRestore()));
				    addPolicyDetails(htmlContent,"Can Administrator Delete User Data",getBooleanValue(cloudPropertyElement.getIsAdminDeleteBackupFile()));
				}
				else {
					addPolicyDetails(htmlContent,"Can Administrator Restore User Data",getBooleanValue(policy.isCanAdminRestore()));
					addPolicyDetails(htmlContent,"Allow end-user over-ride",getBooleanValue(policy.isAllowEndUserTocontrolRestore()));
				    addPolicyDetails(htmlContent,"Can Administrator Delete User Data",getBooleanValue(policy.isCanAdminDelete()));
				}
				
				// Super admins short-circuit the check; for others the hosted-setup flag is
				// compared with equals, so only an explicit false shows the search algorithm and
				// gateway rows.
				if(user.isSuperAdmin() || cloudPropertyElement.getHostedSetup().equals(false) ) {
					addPolicyDetails(htmlContent,"Blukrypt Search Algorithm",policy.getSearchAlgoForPg());
					
					List<String> privacyGatewaynames =new ArrayList<>();
					// Gateway names are null-guarded, so a policy without gateways still gets the
					// heading with an empty list.
					if(policy.getPrivacyGateways()!=null) {
						for(PrivacyGateway privacyGateway :policy.getPrivacyGateways()) {
							privacyGatewaynames.add(privacyGateway.getGatewayName()+"\n      ");		
						}
					}
			    String privacyGatewayname=privacyGatewaynames.stream().collect(Collectors.joining());	
			    addPolicyDetailsForList(htmlContent,"Preferred BluKrypt Hostnames",privacyGatewaynames);
				}
				addPolicyDetails(htmlContent, "Policy Refresh Frequency (In Hours)", policy.getPolicyRefresh());
				addPolicyDetails(htmlContent,"Endpoint Domain Check",getBooleanValue(policy.isEndpointDomainCheck()));
				addPolicyDetails(htmlContent,"Allowed Domains",policy.getAllowedDomains());
				addPolicyDetails(htmlContent,"Agent uninstallation password",getBooleanValue(policy.isSwitchAgentPassword()));
				addPolicyDetails(htmlContent,"Backup Hidden Files",getBooleanValue(policy.isCanBackupHiddenFiles()));
				addPolicyDetails(htmlContent,"Enable Download Agent",getBooleanValue(policy.isDownloadAgent()));
				
				// -1 is shown as Unlimited here too; for example 30 prints "30".
				String noOfDaysToKeepDeletedFiles = String.valueOf(policy.getNoOfDaysToKeepDeletedFiles());
				if(policy.getNoOfDaysToKeepDeletedFiles()==-1) {
					noOfDaysToKeepDeletedFiles="Unlimited";
				}
				addPolicyDetails(htmlContent,"Purge deleted files from the catalog after",noOfDaysToKeepDeletedFiles);
				addPolicyDetails(htmlContent,"Enable Pre Scan Command",getBooleanValue(policy.isPreScanCommandEnabled()));
				// String.valueOf turns a missing command into the literal text "null", so an unset
				// path shows as that word rather than blank.
				addPolicyDetails(htmlContent,"Pre Scan Command Path",String.valueOf(policy.getPreScanCommand()));
				addPolicyDetails(htmlContent,"Continue backup on Pre Scan command-failure",getBooleanValue(policy.isContinueOnPreScan()));
				addPolicyDetails(htmlContent,"Enable Pre Backup Command",getBooleanValue(policy.isPreBackupCommandEnabled()));
				addPolicyDetails(htmlContent,"Pre Backup Command Path",String.valueOf(policy.getPreBackupCommand()));
				addPolicyDetails(htmlContent,"Continue backup on pre Backup command-failure",getBooleanValue(policy.isContinueOnPreBkp()));
				addPolicyDetails(htmlContent,"Enable Post Backup Command",getBooleanValue(policy.isPostBackupCommandEnabled()));
				addPolicyDetails(htmlContent,"Post Backup Command Path",String.valueOf(policy.getPostBackupCommand()));
				addPolicyDetails(htmlContent,"Continue backup on command-failure",getBooleanValue(policy.isContinueOnPostBkp()));

				addpolicyDetailssubheading(htmlContent,"Password Enforcement ");
	            // Like the admin permissions, the password rows come from the cloud element when
	            // enforcement is on and from the policy otherwise.
	            if(cloudPropertyElement.isPasswordChangeEnforce())
	            {
	            	// These rows print the raw booleans "true" or "false" through String.valueOf
	            	// instead of going through getBooleanValue like the rows above.
	            	addPolicyDetails(htmlContent,"Can User Change Password",String.valueOf(cloudPropertyElement.isCanUserChangePassword()));
	            	addPolicyDetails(htmlContent,"Can Admin Change User Password",String.valueOf(cloudPropertyElement.isCanAdminChangeUserPassword()));
	            }
	            else 
	            {
	            	addPolicyDetails(htmlContent,"Can User Change Password",String.valueOf(policy.isCanUserChangePassword()));
	            	addPolicyDetails(htmlContent,"Can Admin Change User Password",String.valueOf(policy.isCanAdminChangeUserPassword()));
	            }

				// Logs the whole generated markup at debug level, which can be large for policies
				// with many folders.
				logger.debug("htmlContent..."+ htmlContent);
			
				// The closing tags are appended only at this point, so every section must be added
				// before this block; anything appended after render would not appear.
				try (FileOutputStream os = new FileOutputStream(file)) {
					htmlContent
					.append("</div>")
					.append("</body>");
					htmlContent
					.append("</html>");
	            PdfRendererBuilder builder = new PdfRendererBuilder();
	            // No base URI is given, so the renderer works only from the markup itself.
	            builder.withHtmlContent(htmlContent.toString(), null);
	            builder.toStream(os);
	            // The try-with-resources closes the stream before the watermark step reads the
	            // temp file; a rendering failure is only printed, so the steps below still run.
	            builder.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reads the rendered temp file and writes the watermarked copy to the output path,
				// which is the file that gets uploaded.
				addWatermarkToPDF(file,outPutFile,cloud.getCloudId());
				// The upload returns a URL, and exposing it in the signedUrl header is how the
				// caller receives the export.
				String url = blobStorageHelper.uploadreportsToBlob(cloud,outPutFile, reportsLabel,
						"Policy_Export", false, 0);
				response.setHeader("signedUrl", url);				
			}
			else if(isMSPEnv && user.isReadOnlyAdmin()) 
			{
				// Reduced export for read-only admins in an MSP environment
				licenseService.getCloudPropertyElement(cloud.getCloudId());
				// Same temp and output paths as the full export, built from the cloud id and the
				// policy name.
				String policyName=policy.getPolicyName();
				String file= createPolicyExportForTempFile(cloud,cloudId,policyName);
				String outPutFile=createPolicyExportFile(cloud,cloudId,policyName);
					
				// Schedules are listed here without a description row or no-backup windows,
				// matching the smaller set of sections in this export.
				List<String> scheduleNames =new ArrayList<>();
				for(Schedule sch :policy.getSchedules()) {
					scheduleNames.add(sch.getScheduleName()+" - "+ sch.getTime() +"\n      ");
				}
				String scheduleName=scheduleNames.stream().collect(Collectors.joining());
			System.out.println(scheduleName);
				addPolicyDetailsForList(htmlContent,"Schedules",scheduleNames);

				List<String> backupFolderPaths =new ArrayList<>();								
				for(BackupFolders sch :policy.getBackupFolders()) {
					backupFolderPaths.add(sch.getFolderPath()+"\n      ");					
				}				
			String backupFolderPath=backupFolderPaths.stream().collect(Collectors.joining());
			addPolicyDetailsForList(htmlContent,"Default Folders to Backup", backupFolderPaths);

				// Globally excluded folders are left out of the listing
				List<String> excludedFolderpaths =new ArrayList<>();													
				// Paths are first collected without the line-break suffix so that the exact string
				// comparison with the global paths can match; the suffix is added only to the
				// survivors.
				List<String> excludedFoldersForPdf =new ArrayList<>();													
				if(policy.getExcludedFolders()!=null) {
				for(ExcludedFolders sch :policy.getExcludedFolders()) {
					excludedFolderpaths.add(sch.getFolderPath());					
				}
				// The global exclusions are loaded per export and matched by full path string; for
				// example policy exclusions [A, B] with global [B] leave only A in the PDF.
				List<String> globalExcludedFolders = userExcludedFoldersDao.getAllGlobalExcludedFolders(cloud.getCloudId()).
						stream().map(GlobalExcludedFolders::getFolderPath).
						collect(Collectors.toList());

				excludedFolderpaths = excludedFolderpaths.
						stream().filter(element -> !globalExcludedFolders.contains(element))
						.collect(Collectors.toList());

				// Guards the formatting loop, so an exclusion list emptied by the global filter
				// still yields an empty section.
				if(excludedFolderpaths.size() > 0) {
					for(String excludedFolderpath : excludedFolderpaths) {
						excludedFoldersForPdf.add(excludedFolderpath+"\n      ");
					}
				}
				}
				String excludedFolderpath=excludedFoldersForPdf.stream().collect(Collectors.joining());	
			    addPolicyDetailsForList(htmlContent,"Exclusion Folders Path",excludedFoldersForPdf);
				
			List<InclusionFilter> filters=	policy.getInclusionFilter();
			 List<String> inclusionFilters =new ArrayList<>();
			 for(InclusionFilter inclusionFilter:filters) {
				 // Only filter names are printed in this export; extensions are left out.
				 inclusionFilters.add(inclusionFilter.getFilterName()+ " \n  " );
			 }
			 String inclusionFilter=inclusionFilters.stream().collect(Collectors.joining());
			 addPolicyDetails(htmlContent,"Filter type",policy.getFilterType());
			 addPolicyDetailsForList(htmlContent,"Filter(s)",inclusionFilters);
			 
				// Section names are added through the two-argument form of addPolicyDetails here,
				// rather than through the subheading helper the full export uses.
				addPolicyDetails(htmlContent,"Throttling Attributes");
				String nws;
				if (policy.getNwFromClientToPGMB() == 10000) {
					nws = "Unlimited";
				} else {
					nws = String.valueOf(policy.getNwFromClientToPGMB());
				}
				
				addPolicyDetails(htmlContent,"Network Throttle Setting from Client to BluKrypt (In Mbps)",nws);
				addPolicyDetails(htmlContent,"CPU Throttling",String.valueOf(policy.getCpuThrottling()));
				
				addPolicyDetails(htmlContent,"User action preferences");
				addPolicyDetails(htmlContent,"Agent");
				// The agent rows are the full export's list minus Settings, checked against the
				// same preference tokens.
				addPolicyDetails(htmlContent,"My Backup Files",getBooleanValue((policy.getEndpointUiPreferences()).contains("BACKUP_FILES")));
				addPolicyDetails(htmlContent,"Restore",getBooleanValue(policy.getEndpointUiPreferences().contains("RESTORE")));
				addPolicyDetails(htmlContent,"Refresh Policy",getBooleanValue(policy.getEndpointUiPreferences().contains("REFRESH_BACKUP_POLICY")));
				addPolicyDetails(htmlContent,"Initiate Backup",getBooleanValue(policy.getEndpointUiPreferences().contains("INTIATE_BACKUP")));
				addPolicyDetails(htmlContent,"Pause Backup",getBooleanValue(policy.getEndpointUiPreferences().contains("PAUSE_BACKUP")));
				addPolicyDetails(htmlContent,"Stop Backup",getBooleanValue(policy.getEndpointUiPreferences().contains("STOP_BACKUP")));
				addPolicyDetails(htmlContent,"Check for Update",getBooleanValue(policy.getEndpointUiPreferences().contains("UPDATE_AGENT")));
				addPolicyDetails(htmlContent,"Support Request",getBooleanValue(policy.getEndpointUiPreferences().contains("SUPPORT")));
				addPolicyDetails(htmlContent,"Decouple Asset",getBooleanValue(policy.getEndpointUiPreferences().contains("DECOUPLE")));
				addPolicyDetails(htmlContent,"About",getBooleanValue(policy.getEndpointUiPreferences().contains("ABOUT")));
				addPolicyDetails(htmlContent,"Exit",getBooleanValue(policy.getEndpointUiPreferences().contains("EXIT")));
				addPolicyDetails(htmlContent,"Systray Icon",getBooleanValue(policy.getEndpointUiPreferences().contains("SYSTRAYICON")));
				addPolicyDetails(htmlContent,"Network Settings",getBooleanValue(policy.getEndpointUiPreferences().contains("NETWORK_SETTINGS")));
				
				addPolicyDetails(htmlContent,"Portal");				
				// Only four portal options are shown here; restore and share rows are omitted from
				// this export.
				addPolicyDetails(htmlContent,"Open",getBooleanValue(policy.getMenuOptions().get("open")));
				addPolicyDetails(htmlContent,"View",getBooleanValue(policy.getMenuOptions().get("view")));
				addPolicyDetails(htmlContent,"Versions",getBooleanValue(policy.getMenuOptions().get("versions")));
				addPolicyDetails(htmlContent,"Download",getBooleanValue(policy.getMenuOptions().get("download")));
				
			// The closing div, body and html tags are appended here, before rendering.
			try (FileOutputStream os = new FileOutputStream(file)) {
				htmlContent
				.append("</div>")
				.append("</body>")
				.append("</html>");
            PdfRendererBuilder builder = new PdfRendererBuilder();
            builder.withHtmlContent(htmlContent.toString(), null);
            builder.toStream(os);
            // As in the full export, the stream closes before watermarking, and a rendering
            // exception is printed without stopping the upload.
            builder.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Watermarks into the output path and uploads it under the same label and report name
			// as the full export.
			addWatermarkToPDF(file,outPutFile,cloud.getCloudId());
			String url = blobStorageHelper.uploadreportsToBlob(cloud,outPutFile, reportsLabel,
					"Policy_Export", false, 0);
			// Sets the same signedUrl header, so callers handle both exports in the same way.
			response.setHeader("signedUrl", url);								
			}			

		} catch (Exception e) {
			// Failure anywhere is logged and printed; the method returns false and the response
			// carries no signedUrl header.
			logger.error("Exception...", e);
			e.printStackTrace();
			return false;
		} 
		return true;
	}

	/*
	 * Builds a PDF report of one sync policy's settings for a cloud, uploads it to blob storage, and
	 * hands the returned URL to the caller in the signedUrl response header. createPdfForSyncPolicy
	 * drives the whole flow. It reads licence, portal and cloud properties, then appends one HTML
	 * entry per setting to a single StringBuilder through the add helpers. Finally it renders that
	 * HTML with openhtmltopdf into a temporary file and passes it through addWatermarkToPDF into the
	 * final file. The two path helpers put both files in the same per-cloud reports directory, and
	 * only the final file is uploaded.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * reportsLabel:
	 * Passed as the label argument of uploadreportsToBlob when the finished export is uploaded.
	 */
	/**
	 * Replaces both slash kinds with underscores so a policy name cannot add directory levels,
	 * e.g. "Sales/EU" becomes "Sales_EU". A null name returns null, which string concatenation in
	 * the callers turns into the text "null".
	 */
	private static String toFileNamePart(String name) {
		if (name == null) {
			return null;
		}
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Returns the final export path, cloud reports directory plus "<name>_Policy.pdf", and passes
	 * its parent directory to blobStorageHelper.createDirs first. The temporary file shares this
	 * parent, so this call must run before the temporary PDF is opened for writing.
	 */
	private String createPolicyExportFile(Cloud cloud, int cloudId, String policyName) {
		String filenameFinal = toFileNamePart(policyName) + "_Policy.pdf";
		String outPutFile = "/zallavia//reports/" + cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
				+ filenameFinal;
		File f = new File(outPutFile);
		blobStorageHelper.createDirs(f.getParent());
		return outPutFile;
	}

	/**
	 * Builds the path of the intermediate render, "<name>_1Policy.pdf", in the same directory as
	 * the final file. It creates no directories and relies on createPolicyExportFile for that.
	 */
	private String createPolicyExportForTempFile(Cloud cloud, int cloudId, String policyName) {
		String filename = toFileNamePart(policyName) + "_1Policy.pdf";
		String file = "/zallavia//reports/" + cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
				+ filename;
		return file;
	}

	/**
	 * Every failure in this method is caught and logged rather than thrown. On failure the
	 * response gets no signedUrl header and the method returns false.
	 */
	private boolean createPdfForSyncPolicy(Cloud cloud, SyncPolicy policy, HttpServletResponse response) {

		try {
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloud.getCloudId());
			boolean isBluDriveMode = false;
			int cloudId = cloud.getCloudId();
			boolean isAVScanEnabled = licenseService.isLicenseEnabled(cloud, "AV Scan Enabled");
			PortalProperties portalProperties = portalPropertiesDao.getPortalProperties(cloud.getCloudId());
			// The components map must contain BLUDRIVE_MODE; a missing key throws here and the
			// outer catch ends the export. When the value is "true" (any case), the agent-only
			// rows below are left out of the report.
			if (portalProperties.getComponentsProperties().get("BLUDRIVE_MODE").toString().equalsIgnoreCase("true")) {
				isBluDriveMode = true;
				logger.debug("....BLUDRIVE_MODE is false so set ..WEBANDENDPOINT");
			}

			StringBuilder htmlContent = new StringBuilder();

			htmlContent = pdfHeadingDetails(htmlContent);

			String policyName = policy.getPolicyName();

			// The temporary path is computed before the final one, but no file is written until
			// the render step, by which time createPolicyExportFile has created the shared
			// directory.
			String file = this.createPolicyExportForTempFile(cloud, cloudId, policyName);
			String outPutFile = this.createPolicyExportFile(cloud, cloudId, policyName);
			this.addPolicyDetails(htmlContent, "PolicyName", policy.getPolicyName());
			this.addPolicyDetails(htmlContent, "Description", policy.getDescription());
			if (!isBluDriveMode) {
				this.addPolicyDetails(htmlContent, "Automatic Sync", getBooleanValue(policy.isSyncEnableAutomatic()));
				this.addPolicyDetails(htmlContent, "Sync Interval (In Minutes)", policy.getSyncInterval());
			}
			String maxver = String.valueOf(policy.getMaxVersions());

			// A stored value of -1 is printed as "Unlimited"; any other count is printed as is,
			// e.g. 5 prints "5".
			if (policy.getMaxVersions() == -1) {
				maxver = "Unlimited";
			}
			this.addPolicyDetails(htmlContent, "Maximum number of Versions Allowed", maxver);
			String maxFileSize = String.valueOf(policy.getMaxFileSize());

			// The maximum file size is compared as text, so only the exact string "1048576" is
			// shown as "Unlimited".
			if (policy.getMaxFileSize().equals("1048576")) {
				maxFileSize = "Unlimited";
			}

			this.addPolicyDetails(htmlContent, "Maximum Permissible File Size (In MB)", maxFileSize);
			String perDeviceBackupStorage = String.valueOf(policy.getUserSizeAllowed());
			// The quota value 102400 is reported as "Unlimited"; every other number is printed
			// unchanged.
			if (policy.getUserSizeAllowed() == 102400) {
				perDeviceBackupStorage = "Unlimited";
			}

			this.addPolicyDetails(htmlContent, "User Storage Quota (In GB)", perDeviceBackupStorage);
			this.addPolicyDetails(htmlContent, "Maximum Assets Allowed", String.valueOf(policy.getNoOfDevicesAllowed()));

			List<InclusionFilter> filters = policy.getInclusionFilter();
			List<String> inclusionFilters = new ArrayList<>();
			// The inclusion filter list is iterated without a null check, so the policy must
			// supply a list. Each entry reads "name - extension" followed by a line break and
			// indent, e.g. "Docs - pdf\n      ".
			for (InclusionFilter inclusionFilter : filters) {
				inclusionFilters.add(inclusionFilter.getFilterName() + " - " + inclusionFilter.getExtensionName() + "\n      ");
			}
			String inclusionFilter = inclusionFilters.stream().collect(Collectors.joining(""));
			this.addPolicyDetails(htmlContent, "Filter type", policy.getFilterType());
			this.addPolicyDetailsForList(htmlContent, "Filter(s)", inclusionFilters);

			this.addpolicyDetailssubheading(htmlContent, "Email Alert Configurations");

			this.addPolicyDetails(htmlContent, "User Created", getEmailRestrictions(policy, "createUser"));

			this.addPolicyDetails(htmlContent, "User Deleted", getEmailRestrictions(policy, "userDeleted"));

			this.addPolicyDetails(htmlContent, "User Blocked", getEmailRestrictions(policy, "userBlocked"));

			this.addpolicyDetailssubheading(htmlContent, "User action preferences");
			if (!isBluDriveMode) {

				// Section label for the agent rows below. Each of those rows is true only when the
				// endpoint UI preference list contains the matching constant.
				this.addPolicyDetails(htmlContent, "Agent");
				this.addPolicyDetails(htmlContent, "Open Zallavia Folder",
						getBooleanValue(policy.getEndpointUiPreferences().contains("OPEN_SYNC_FOLDER")));
				this.addPolicyDetails(htmlContent, "Initiate Sync",
						getBooleanValue(policy.getEndpointUiPreferences().contains("INITIATE_SYNC")));
				this.addPolicyDetails(htmlContent, "My Files",
						getBooleanValue(policy.getEndpointUiPreferences().contains("SYNC_FILES")));
				this.addPolicyDetails(htmlContent, "Settings",
						getBooleanValue(policy.getEndpointUiPreferences().contains("SYNC_SETTINGS")));
				this.addPolicyDetails(htmlContent, "Search",
						getBooleanValue(policy.getEndpointUiPreferences().contains("SEARCH")));
				this.addPolicyDetails(htmlContent, "Refresh Sync Policy",
						getBooleanValue(policy.getEndpointUiPreferences().contains("REFRESH_SYNC_POLICY")));
				this.addPolicyDetails(htmlContent, "Check for Update",
						getBooleanValue(policy.getEndpointUiPreferences().contains("UPDATE_AGENT")));
				this.addPolicyDetails(htmlContent, "Support Request",
						getBooleanValue(policy.getEndpointUiPreferences().contains("SUPPORT")));
				this.addPolicyDetails(htmlContent, "Decouple Device",
						getBooleanValue(policy.getEndpointUiPreferences().contains("DECOUPLE")));
				this.addPolicyDetails(htmlContent, "About",
						getBooleanValue(policy.getEndpointUiPreferences().contains("ABOUT")));
				this.addPolicyDetails(htmlContent, "Systray Icon",
						getBooleanValue(policy.getEndpointUiPreferences().contains("SYSTRAYICON")));
				this.addPolicyDetails(htmlContent, "Exit",
						getBooleanValue(policy.getEndpointUiPreferences().contains("EXIT")));

			}

			// portal preferences

			this.addpolicyDetailssubheading(htmlContent, "Portal");
			// Each menu option key must map to a Boolean. A missing key makes the unboxing cast
			// throw, and the outer catch then ends the export with no URL header.
			this.addPolicyDetails(htmlContent, "Open", getBooleanValue((boolean) policy.getMenuOptions().get("open")));
			this.addPolicyDetails(htmlContent, "View", getBooleanValue((boolean) policy.getMenuOptions().get("view")));
			this.addPolicyDetails(htmlContent, "Versions",
					getBooleanValue((boolean) policy.getMenuOptions().get("versions")));
			this.addPolicyDetails(htmlContent, "Download",
					getBooleanValue((boolean) policy.getMenuOptions().get("download")));
			this.addPolicyDetails(htmlContent, "Share", getBooleanValue((boolean) policy.getMenuOptions().get("share")));
			this.addPolicyDetails(htmlContent, "Rename", getBooleanValue((boolean) policy.getMenuOptions().get("rename")));

			this.addPolicyDetails(htmlContent, "Cut, Copy and Paste",
					getBooleanValue((boolean) policy.getMenuOptions().get("cutCopyPaste")));
			this.addPolicyDetails(htmlContent, "File/Folder Upload",
					getBooleanValue((boolean) policy.getMenuOptions().get("fileUpload")));
			this.addPolicyDetails(htmlContent, "Create Folder",
					getBooleanValue((boolean) policy.getMenuOptions().get("createFolder")));
			this.addPolicyDetails(htmlContent, "Create MiniCloud",
					getBooleanValue((boolean) policy.getMenuOptions().get("createMiniCloud")));
			this.addPolicyDetails(htmlContent, "Delete",
					getBooleanValue((boolean) policy.getMenuOptions().get("delete")));

			this.addpolicyDetailssubheading(htmlContent, "Share Details");

			this.addPolicyDetails(htmlContent, "Enable Domain Control", getBooleanValue(policy.isShareDomainsEnabled()));

			List<String> shareDomainIncExclusions = new ArrayList<>();

			// Unlike the inclusion filters, the share domain lists are null-checked, so a policy
			// without them still gets the heading, with an empty list.
			if (policy.getShareDomainIncExclusions() != null) {
				for (String shareDomainExclu : policy.getShareDomainIncExclusions()) {
					shareDomainIncExclusions.add(shareDomainExclu + "\n      ");
				}
			}

			this.addPolicyDetailsForList(htmlContent, "Share Domain Inclusions/Exclusions", shareDomainIncExclusions);
			this.addPolicyDetails(htmlContent, "Share Domain Type", policy.getShareDomainType());

			List<String> allowSharingWithEmailList = new ArrayList<>();

			if (policy.getShareDomainIncExclusionsException() != null) {
				for (String shareDomainExclu : policy.getShareDomainIncExclusionsException()) {
					allowSharingWithEmailList.add(shareDomainExclu + "\n      ");
				}
			}

			this.addPolicyDetailsForList(htmlContent, "Allow sharing with the following Email addresses",
					allowSharingWithEmailList);

			this.addPolicyDetails(htmlContent, "Allow sharer visibility to the shared link",
					getBooleanValue(policy.isShowShareLink()));
			this.addPolicyDetails(htmlContent, "Highly Secure Sharing",
					getBooleanValue(policy.isHighSecureShareEnabled()));
			this.addPolicyDetails(htmlContent, "Complex Password", getBooleanValue(policy.isCompressionEnabled()));
			this.addPolicyDetails(htmlContent, "Allow Download", getBooleanValue(policy.isPreventDownloadEnabled()));
			this.addPolicyDetails(htmlContent, "Require Expiration Date for shared data",
					getBooleanValue(policy.getExpiredDate()));
			this.addPolicyDetails(htmlContent, "Enable multi-factor authentication",
					getBooleanValue(policy.isGoogleAuth()));
			// advanced options
			this.addpolicyDetailssubheading(htmlContent, "Advanced Options");
			// The malware scan row appears only when the cloud's licence has "AV Scan Enabled",
			// whatever the policy's own flag says.
			if(isAVScanEnabled)
				this.addPolicyDetails(htmlContent, "Malware Scan during file upload",
						getBooleanValue(policy.isEnableAVScan()));
			this.addPolicyDetails(htmlContent, "Web Based Login", getBooleanValue(policy.isWebBasedLogin()));
			this.addPolicyDetails(htmlContent, "Blukrypt Search Algorithm", policy.getSearchAlgoForPg());
			List<String> privacyGatewaynames = new ArrayList<>();
			if (policy.getPrivacyGateways() != null) {
				for (PrivacyGateway privacyGateway : policy.getPrivacyGateways()) {
					privacyGatewaynames.add(privacyGateway.getGatewayName() + "\n      ");
				}
			}
			String privacyGatewayname = privacyGatewaynames.stream().collect(Collectors.joining(""));
			this.addPolicyDetailsForList(htmlContent, "Preferred BluKrypt Hostnames", privacyGatewaynames);
			if (!isBluDriveMode) {
				this.addPolicyDetails(htmlContent, "Policy Refresh Frequency (In Hours)", policy.getPolicyRefresh());
				this.addPolicyDetails(htmlContent, "Enable Download Agent", getBooleanValue(policy.isDownloadAgent()));
			}
			this.addPolicyDetails(htmlContent, "Number Of Days Old File To Be Deleted",
					String.valueOf(policy.getNoOfDaysToPurgeFile()));
			this.addpolicyDetailssubheading(htmlContent, "Password Enforcement ");
			// When the cloud enforces password change rules, the cloud-level flags replace the
			// policy's own values in the report. These rows are printed with String.valueOf as
			// "true" or "false", not through getBooleanValue.
			if (cloudPropertyElement.isPasswordChangeEnforce()) {
				this.addPolicyDetails(htmlContent, "Can User Change Password",
						String.valueOf(cloudPropertyElement.isCanUserChangePassword()));
				this.addPolicyDetails(htmlContent, "Can Admin Change User Password",
						String.valueOf(cloudPropertyElement.isCanAdminChangeUserPassword()));
			} else {
				this.addPolicyDetails(htmlContent, "Can User Change Password",
						String.valueOf(policy.isCanUserChangePassword()));
				this.addPolicyDetails(htmlContent, "Can Admin Change User Password",
						String.valueOf(policy.isCanAdminChangeUserPassword()));
			}
			logger.debug("htmlContent..." + htmlContent);
			// A rendering error is only printed here, and execution still goes on to
			// addWatermarkToPDF and the upload using whatever the temporary file holds.
			try (FileOutputStream os = new FileOutputStream(file)) {
				// The closing tags are appended only after every row has been added, so no add
				// call may follow this point.
				htmlContent.append("</div>").append("</body>");
				htmlContent.append("</html>");

				PdfRendererBuilder builder = new PdfRendererBuilder();
				// The null base URI means relative resource references in the HTML have no
				// location to resolve against.
				builder.withHtmlContent(htmlContent.toString(), null);
				builder.toStream(os);
				builder.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The temporary render is the input and outPutFile the output. Only outPutFile is
			// uploaded next.
			this.addWatermarkToPDF(file, outPutFile, cloud.getCloudId());

			String url = blobStorageHelper.uploadreportsToBlob(cloud, outPutFile, reportsLabel, "Policy_Export", false,
					0);

			// The upload's returned URL goes back in a response header rather than in a response
			// body.
			response.setHeader("signedUrl", url);

		} catch (Exception e) {
			logger.error("Exception...", e);
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/*
	 * Builds two downloadable reports for a cloud and publishes each one by uploading the finished
	 * file to blob storage and putting the returned signed URL in the response's signedUrl header. The
	 * policy report appends HTML rows for an office backup policy to one StringBuilder, renders the
	 * HTML to a temporary PDF with openhtmltopdf, then watermarks that PDF into a second file, which
	 * is the one uploaded. The migration report reads every migration status for a cloud, copies each
	 * into an element, turns those into rows of strings and writes them into a POI workbook sheet,
	 * which is then saved and uploaded. Failures are logged and not thrown, so a caller sees only a
	 * missing header or a false result.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * reportsLabel:
	 * Label passed to every blob upload in this class, so both report kinds are stored under the
	 * same reports product type.
	 */
	/**
	 * Builds the policy PDF in a fixed order: heading, then rows chosen by productName, then email
	 * alerts, portal menu options and admin rights, and finally the closing tags and rendering.
	 * productName is matched case-insensitively against three values; null or any other value
	 * leaves all three flags false, so only the common rows appear. Any exception is logged and the
	 * method returns false, with no signedUrl header on the response.
	 */
	private boolean createPdfForOfficePolicy(Cloud cloud, OfficeBackupPolicy officeBackupPolicy, String productName,
			HttpServletResponse response) {

		try {

			// Fetched up front because, when its override flag is set, the admin restore and
			// delete rows near the end take their values from it.
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloud.getCloudId());
			boolean isExchangeProdcut = false;
			boolean isODBProduct = false;
			boolean isSharepointProduct = false;
			if (StringUtils.isNotEmpty(productName) && productName.equalsIgnoreCase("Exchange")) {
				isExchangeProdcut = true;
			}

			if (StringUtils.isNotEmpty(productName) && productName.equalsIgnoreCase("ODB")) {
				isODBProduct = true;
			}

			if (StringUtils.isNotEmpty(productName) && productName.equalsIgnoreCase("Sharepoint")) {
				isSharepointProduct = true;
			}

			int cloudId = cloud.getCloudId();
			String policyName = officeBackupPolicy.getPolicyName();
			// Two paths come from the same cloud and policy name: the renderer writes to the
			// first, and the watermark step writes the second, which is the file uploaded.
			String file = createPolicyExportForTempFile(cloud, cloudId, policyName);
			String outPutFile = createPolicyExportFile(cloud, cloudId, policyName);
			StringBuilder htmlContent = new StringBuilder();

			htmlContent = pdfHeadingDetails(htmlContent);
			addPolicyDetails(htmlContent, "PolicyName", officeBackupPolicy.getPolicyName());
			addPolicyDetails(htmlContent, "Description", officeBackupPolicy.getDescription());
			List<String> scheduleNames = new ArrayList<String>();

			// Each entry ends with a newline plus padding so list items stack; e.g. a schedule
			// named Daily with time 10:00 becomes "Daily - 10:00" followed by the break. A null
			// schedule list throws here and ends the export through the outer catch.
			for (Schedule sch : officeBackupPolicy.getSchedules()) {
				scheduleNames.add(sch.getScheduleName() + " - " + sch.getTime() + "\n      ");
			}
			String scheduleName = scheduleNames.stream().collect(Collectors.joining(""));
			System.out.println(scheduleName);

			addPolicyDetailsForList(htmlContent, "Schedules", scheduleNames);

			// Shown for every product except Exchange; -1 marks no limit and prints as Unlimited,
			// while any other count, e.g. 5, prints as is.
			if (!isExchangeProdcut) {
				String maxver = String.valueOf(officeBackupPolicy.getMaxVersions());
				if (officeBackupPolicy.getMaxVersions() == -1) {
					maxver = "Unlimited";
				}
				addPolicyDetails(htmlContent, "Maximum number of Versions Allowed", maxver);
			}

			// Only SharePoint shows the crawl-version row, using the same -1 to Unlimited rule.
			if (isSharepointProduct) {
				String allver = String.valueOf(officeBackupPolicy.getCrawlVersions());
				if (officeBackupPolicy.getCrawlVersions() == -1) {
					allver = "Unlimited";
				}
				addPolicyDetails(htmlContent, "Backup all versions created since the last backup but not exceeding",
						allver);
			}

			// The size is compared as text, so only that exact string is shown as Unlimited; every
			// other value prints as stored.
			String maxFileSize = String.valueOf(officeBackupPolicy.getMaxFileSize());
			if (officeBackupPolicy.getMaxFileSize().equals("1048576")) { // 1TB
				maxFileSize = "Unlimited";
			}

			// The same value gets a product-specific label, attachment size for Exchange and file
			// size otherwise.
			if (isExchangeProdcut)
				addPolicyDetails(htmlContent, "Maximum Permissible Attachment Size (In MB)", maxFileSize);
			else
				addPolicyDetails(htmlContent, "Maximum Permissible File Size (In MB)", maxFileSize);

			String perDeviceBackupStorage = String.valueOf(officeBackupPolicy.getUserSizeAllowed());
			// Only this exact numeric limit is shown as Unlimited; any other quota prints as its
			// number.
			if (officeBackupPolicy.getUserSizeAllowed() == 102400) { // 100 TB
				perDeviceBackupStorage = "Unlimited";
			}

			if (isExchangeProdcut)
				addPolicyDetails(htmlContent, "Backup Storage Limit (In GB)", perDeviceBackupStorage);
			else
				addPolicyDetails(htmlContent, "Per Device Backup Storage Limit (In GB)", perDeviceBackupStorage);

			// Exchange-only retention rows, each printing -1 as Unlimited; the in-place archive
			// flag prints as raw true or false, not Enabled or Disabled.
			if (isExchangeProdcut) {
				String purgeDeletedMailsOlderThan = String.valueOf(officeBackupPolicy.getPurgeDeletedMailsOlderThan());
				if (officeBackupPolicy.getPurgeDeletedMailsOlderThan() == -1) {
					purgeDeletedMailsOlderThan = "Unlimited";
				}
				addPolicyDetails(htmlContent, "Purge deleted emails from the catalog after", purgeDeletedMailsOlderThan);
				String deletedMailsOlderThan = String.valueOf(officeBackupPolicy.getDeletedMailsOlderThan());
				if (officeBackupPolicy.getDeletedMailsOlderThan() == -1) {
					deletedMailsOlderThan = "Unlimited";
				}
				addPolicyDetails(htmlContent, "Delete emails from the archive after", deletedMailsOlderThan);

				addPolicyDetails(htmlContent, "Backup of In-Place Archive",
						String.valueOf(officeBackupPolicy.isInPlaceMailArchiveEnabled()));
			}

			// Converted once and shared by the OneDrive and SharePoint blocks. Threshold and age
			// use -1 for no limit, but size uses 1, so a size of 1 prints Unlimited instead of 1.
			String threshholdLimit = String.valueOf(officeBackupPolicy.getThreshholdLimit());
			String purgeFilesOlderThan = String.valueOf(officeBackupPolicy.getPurgeFilesOlderThan());
			String PurgeFilesSizeGTThan = String.valueOf(officeBackupPolicy.getPurgeFilesSizeGTThan());
			if (officeBackupPolicy.getThreshholdLimit() == -1) {
				threshholdLimit = "Unlimited";
			}
			if (officeBackupPolicy.getPurgeFilesOlderThan() == -1) {
				purgeFilesOlderThan = "Unlimited";
			}
			if (officeBackupPolicy.getPurgeFilesSizeGTThan() == 1) {
				PurgeFilesSizeGTThan = "Unlimited";
			}
			// The create-link flag is printed as raw true or false, as the heading for the purge
			// conditions listed after it.
			if (isODBProduct) {
				addPolicyDetails(htmlContent, "Purge files from OneDrive if",
						String.valueOf(officeBackupPolicy.isCreateLinkEnabled()));
				addPolicyDetails(htmlContent, "OneDrive consumption is higher than (%) ", threshholdLimit);
				addPolicyDetails(htmlContent, "Files have not been modified in (days) ", purgeFilesOlderThan);
				addPolicyDetails(htmlContent, "Files are of size greater than (MB) ", PurgeFilesSizeGTThan);
			}

			if (isSharepointProduct) {
				addPolicyDetails(htmlContent, "Archive documents from SharePoint Online if ",
						String.valueOf(officeBackupPolicy.isCreateLinkEnabled()));
				addPolicyDetails(htmlContent, "Site consumption is higher than (%)", threshholdLimit);
				addPolicyDetails(htmlContent, "Documents have not been modified in (days) ", purgeFilesOlderThan);
				addPolicyDetails(htmlContent, "Documents are of size greater than (MB) ", PurgeFilesSizeGTThan);
			}

			addPolicyDetails(htmlContent, "Blukrypt Search Algorithm", officeBackupPolicy.getSearchAlgoForPg());
			List<String> privacyGatewaynames = new ArrayList<String>();
			// Gateways may be null; that case passes an empty list, and the row is still added.
			if (officeBackupPolicy.getPrivacyGateways() != null) {
				for (PrivacyGateway privacyGateway : officeBackupPolicy.getPrivacyGateways()) {
					privacyGatewaynames.add(privacyGateway.getGatewayName() + "\n      ");
				}
			}
			String privacyGatewayname = privacyGatewaynames.stream().collect(Collectors.joining(""));

			addPolicyDetailsForList(htmlContent, "Preferred BluKrypt Hostnames", privacyGatewaynames);

			List<String> backupFolderPaths = new ArrayList<String>();

			// Unlike gateways and exclusions, this list is not null-checked, so a null value
			// throws and the export ends without a URL.
			for (BackupFolders sch : officeBackupPolicy.getBackupFolders()) {
				backupFolderPaths.add(sch.getFolderPath() + "\n      ");
			}
			String backupFolderPath = backupFolderPaths.stream().collect(Collectors.joining(""));

			addPolicyDetailsForList(htmlContent, "Default Folders to Backup", backupFolderPaths);

			List<String> excludedFolderpaths = new ArrayList<String>();

			// CollectionUtils.isEmpty covers both null and empty, so a policy with no exclusions
			// still gets the row with an empty list.
			if (!CollectionUtils.isEmpty(officeBackupPolicy.getExcludedFolders())) {
				for (ExcludedFolders sch : officeBackupPolicy.getExcludedFolders()) {
					excludedFolderpaths.add(sch.getFolderPath() + "\n      ");
				}
			}

			String excludedFolderpath = excludedFolderpaths.stream().collect(Collectors.joining(""));

			addPolicyDetailsForList(htmlContent, "Exclusion Folders Path", excludedFolderpaths);

			List<InclusionFilter> filters = officeBackupPolicy.getInclusionFilter();

			List<String> inclusionFilters = new ArrayList<String>();
			// Each filter becomes "name - extension"; a null filter list throws, as with the
			// backup folders.
			for (InclusionFilter inclusionFilter : filters) {
				inclusionFilters.add(inclusionFilter.getFilterName() + " - " + inclusionFilter.getExtensionName()
						+ "\n      ");
			}
			String inclusionFilter = inclusionFilters.stream().collect(Collectors.joining(""));

			addPolicyDetails(htmlContent, "Filter type", officeBackupPolicy.getFilterType());
			addPolicyDetailsForList(htmlContent, "Filter(s)", inclusionFilters);

			if (isExchangeProdcut) {
				// Exchange gets an extra row through the one-argument overload, which passes only
				// the Email Filters label.
				addPolicyDetails(htmlContent, "Email Filters");
			}

			addpolicyDetailssubheading(htmlContent, "Email Alert Configurations");
			// Each alert reads one key from the policy's email restriction map; see the overloads
			// below for how a value becomes Enabled or Disabled.
			addPolicyDetails(htmlContent, "User Created", getEmailRestrictions(officeBackupPolicy, "createUser"));
			addPolicyDetails(htmlContent, "User Deleted", getEmailRestrictions(officeBackupPolicy, "userDeleted"));
			addPolicyDetails(htmlContent, "User Blocked", getEmailRestrictions(officeBackupPolicy, "userBlocked"));
			addPolicyDetails(htmlContent, "Asset Deleted", getEmailRestrictions(officeBackupPolicy, "deviceDeleted"));
			addPolicyDetails(htmlContent, "Asset Blocked", getEmailRestrictions(officeBackupPolicy, "deviceBlocked"));
			addPolicyDetails(htmlContent, "Asset de-couple",
					getEmailRestrictions(officeBackupPolicy, "deviceDecoupled"));
			addPolicyDetails(htmlContent, "Asset Limit Reached",
					getEmailRestrictions(officeBackupPolicy, "deviceLimitReached"));
			addPolicyDetails(htmlContent, "Weekly backup report",
					getEmailRestrictions(officeBackupPolicy, "weeklyBkpreport"));
			addPolicyDetails(htmlContent, "First backup completed",
					getEmailRestrictions(officeBackupPolicy, "firstBkpCompleted"));
			addPolicyDetails(htmlContent, "Restore initiated",
					getEmailRestrictions(officeBackupPolicy, "restoreInitiated"));
			addPolicyDetails(htmlContent, "Storage limit reached",
					getEmailRestrictions(officeBackupPolicy, "storageLimitReached"));

			addpolicyDetailssubheading(htmlContent, "User action preferences");
			addpolicyDetailssubheading(htmlContent, "Portal");
			// Menu values are cast to boolean, so every key must be present and hold a Boolean; a
			// missing key unboxes null, throws, and the export ends without a URL.
			addPolicyDetails(htmlContent, "Open", getBooleanValue((boolean) officeBackupPolicy.getMenuOptions().get("open")));
			addPolicyDetails(htmlContent, "View", getBooleanValue((boolean) officeBackupPolicy.getMenuOptions().get("view")));
			addPolicyDetails(htmlContent, "Versions", getBooleanValue((boolean) officeBackupPolicy.getMenuOptions().get("versions")));
			addPolicyDetails(htmlContent, "Restore", getBooleanValue((boolean) officeBackupPolicy.getMenuOptions().get("restore")));
			addPolicyDetails(htmlContent, "Download", getBooleanValue((boolean) officeBackupPolicy.getMenuOptions().get("download")));
			addPolicyDetails(htmlContent, "Enable Legal Hold", getBooleanValue(officeBackupPolicy.isLegalHoldEnabled()));
			addPolicyDetails(htmlContent, "Web Based Login", getBooleanValue(officeBackupPolicy.isWebBasedLogin()));

			// -1 means assets are never deleted for inactivity and prints as Unlimited; e.g. 30
			// prints 30.
			String noOfDaysToKeepDeviceNotActive = String
					.valueOf(officeBackupPolicy.getNoOfDaysToKeepUserDeviceNotActive());
			if (officeBackupPolicy.getNoOfDaysToKeepUserDeviceNotActive() == -1) {
				noOfDaysToKeepDeviceNotActive = "Unlimited";
			}

			addPolicyDetails(htmlContent, "Delete assets which have not been active for",
					noOfDaysToKeepDeviceNotActive);
			// A cloud-level override wins: when it is set, both admin rows ignore the policy's own
			// flags.
			if (cloudPropertyElement.isOverridePolicySettings()) {
				addPolicyDetails(htmlContent, "Can Administrator Restore User Data", getBooleanValue(cloudPropertyElement.getCanAdminRestoreAll()));
				addPolicyDetails(htmlContent, "Can Administrator Delete User Data", getBooleanValue(cloudPropertyElement.getIsAdminDeleteBackupFile()));
			} else {
				addPolicyDetails(htmlContent, "Can Administrator Restore User Data", getBooleanValue(officeBackupPolicy.isCanAdminRestore()));
				addPolicyDetails(htmlContent, "Can Administrator Delete User Data", getBooleanValue(officeBackupPolicy.isCanAdminDelete()));
			}
			addPolicyDetails(htmlContent, "Policy Refresh Frequency (In Hours)", officeBackupPolicy.getPolicyRefresh());

			logger.debug("htmlContent..." + htmlContent);

			// The HTML is closed inside the stream block so the renderer gets complete markup; no
			// base URI is given, so the markup should not depend on relative resource paths.
			try (FileOutputStream os = new FileOutputStream(file)) {

				htmlContent.append("</div>").append("</body>");
				htmlContent.append("</html>");
				final PdfRendererBuilder builder = new PdfRendererBuilder();
				builder.withHtmlContent(htmlContent.toString(), null);
				builder.toStream(os);
				builder.run();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reads the rendered temp PDF and writes the watermarked copy to outPutFile, which is
			// what gets uploaded.
			addWatermarkToPDF(file, outPutFile, cloud.getCloudId());

			String url = blobStorageHelper.uploadreportsToBlob(cloud, outPutFile, reportsLabel, "Policy_Export", false,
					0L);
			// The URL goes back in a response header, not the body, so the caller must read
			// signedUrl to fetch the report.
			response.setHeader("signedUrl", url);

		} catch (Exception e) {
			logger.error("Exception...", e);
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Four overloads, one per policy type, apply the same rule: the value for key is cast to
	 * String and reads Enabled when it contains "users". E.g. "admin,users" gives Enabled and
	 * "admin" gives Disabled; a missing key or a non-String value throws.
	 */
	private String getEmailRestrictions(BackupPolicy policy, String key) {
		if (((String) policy.getEmailsRestriction().get(key)).contains("users")) {
			return "Enabled";
		} else {
			return "Disabled";
		}
	}

	private String getEmailRestrictions(GmailBackupPolicy policy, String key) {
		if (((String) policy.getEmailsRestriction().get(key)).contains("users")) {
			return "Enabled";
		} else {
			return "Disabled";
		}
	}

	private String getEmailRestrictions(OfficeBackupPolicy policy, String key) {
		if (((String) policy.getEmailsRestriction().get(key)).contains("users")) {
			return "Enabled";
		} else {
			return "Disabled";
		}
	}

	private String getEmailRestrictions(SyncPolicy policy, String key) {
		if (((String) policy.getEmailsRestriction().get(key)).contains("users")) {
			return "Enabled";
		} else {
			return "Disabled";
		}
	}

	/**
	 * Maps flags to the same Enabled or Disabled wording as the email alerts, so all rows in the
	 * PDF read the same way.
	 */
	private String getBooleanValue(boolean bool) {
		if (bool) {
			return "Enabled";
		} else {
			return "Disabled";
		}
	}

	/**
	 * Returns true only when at least one status exists and building the sheet did not throw; with
	 * no statuses it returns false and writes no file. Write and upload errors are caught inside
	 * writeExcelForUserMigrationStatus, so true can be returned while the response has no
	 * signedUrl header.
	 */
	@Override
	public boolean createExcelForUserMigrationStatus(int cloudId, Cloud cloud, HttpServletResponse response) {

		List<MigrationStatus> migrationStatusList = migrationStatusDao.getAllMigrationStatusWithoutPagination(cloudId);

		List<UserMigratedElement> list = new ArrayList<>();
		// Converting MigrationStatus to UserMigratedElement
		for (MigrationStatus migrationStatus : migrationStatusList) {

			UserMigratedElement userMigratedElement = new UserMigratedElement();
			// Copies matching properties first; the created timestamp is then overwritten with the
			// migrated timestamp as formatted text, because the sheet shows that string directly.
			BeanUtils.copyProperties(migrationStatus, userMigratedElement);
			userMigratedElement
					.setCreatedTimestamp(getDateInFormat(migrationStatus.getMigratededTimestamp(), "dd-MMM-yyyy HH:mm:ss"));
			list.add(userMigratedElement);
		}

		if (!list.isEmpty()) {
			// try-with-resources closes the workbook only after it has been written and uploaded,
			// so the whole chain must finish inside this block.
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				logger.debug(" Before creating excel for User Migration Status...");
				List<List> recordToAdd = updateValuesToExcelForUserMigrationStatus(list);
				createExcelForXlsxForUserMigrationStatus(recordToAdd, workbook);
				writeExcelForUserMigrationStatus(cloudId, workbook, cloud, response);
				logger.debug(" After creating excel for User Migration Status...");
				return true;
			} catch (Exception e) {
				logger.error("Exception :" + e.getMessage());
				logger.debug("Exception :" + e);
				return false;
			}
		}
		return false;
	}

	/**
	 * 
	 * This method is used to prepare values to add to excel. These values will be
	 * added to excel in the next method.
	 */

	private static List<List> updateValuesToExcelForUserMigrationStatus(List<UserMigratedElement> list) {

		// Layout the sheet writer depends on: row 0 holds only the title with the generation time,
		// row 1 the six headers, then one row per element in the same column order. Styling is
		// chosen by row index, so adding rows ahead of these would move the styles.
		List<List> recordToAdd = new ArrayList<>();
		List<String> headerRow = new ArrayList<String>();
		headerRow.add("User Id");
		headerRow.add("Email Id");
		headerRow.add("Migrated Time");
		headerRow.add("Migrated By");
		headerRow.add("Status");
		headerRow.add("Reason");
		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(System.currentTimeMillis()));

		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);

		for (UserMigratedElement userMigratedElement : list) {
			List<String> firstRow = new ArrayList<String>();
			firstRow.add(userMigratedElement.getUserName());
			firstRow.add(userMigratedElement.getEmailId());
			firstRow.add(userMigratedElement.getCreatedTimestamp());
			firstRow.add(userMigratedElement.getMigratedBy());
			// The migrated flag decides the Status column, Success or Failed; there is no third
			// state.
			if (userMigratedElement.isMigrated()) {
				firstRow.add("Success");
			} else {
				firstRow.add("Failed");
			}

			{
				// A null or empty reason becomes "-", so every data row has six cells matching the
				// six headers.
				if (StringUtils.isNotEmpty(userMigratedElement.getReason())) {
					firstRow.add(userMigratedElement.getReason());
				} else {
					firstRow.add("-");
				}
			}

			recordToAdd.add(firstRow);
		}

		return recordToAdd;
	}

	// Writes the prepared rows into a new sheet; the first row is the report title, the second the column headers
	void createExcelForXlsxForUserMigrationStatus(List<List> records, XSSFWorkbook workbook) throws Exception {
		// createExcel for XLSX files
		XSSFSheet firstSheet = workbook.createSheet("FIRST SHEET");
		// rownum advances with j, so sheet row indexes match the positions in records.
		int rownum = 0;
		try {
			for (int j = 0; j < records.size(); j++) { // records from the above method as a List/Table
				XSSFRow row = firstSheet.createRow(rownum);
				List<String> record = records.get(j);

				for (int k = 0; k < record.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(record.get(k));

					// Row 0 has only the title cell, so this block runs once; the A1:C1 merge is
					// added at the first cell only.
					if (rownum == 0) {

						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						if (k == 0) {
							firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						}
						
						CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
					}

					// Header cells each get a new style and font; data rows from index 2 on keep
					// the default style.
					if (rownum == 1) {

						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor(IndexedColors.GOLD.getIndex());
						cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);

					}

				}
				rownum++;
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}

	}

	// Saves the workbook under the cloud's reports folder, uploads it and returns its signed URL in a header
	void writeExcelForUserMigrationStatus(int cloudId, XSSFWorkbook workbook, Cloud cloud,
			HttpServletResponse response) {
		// The millisecond suffix gives each export its own name, e.g.
		// UserMigrationStatus_<millis>.xlsx, so repeated exports never overwrite each other
		// locally.
		String fileName = "UserMigrationStatus";
		long millSec = System.currentTimeMillis();

		String filePath = "/zallavia//reports/" + cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
				+ fileName + "_" + millSec + ".xlsx";
		File f = new File(filePath);
		// The parent directories must exist before the stream opens, otherwise FileOutputStream
		// fails.
		blobStorageHelper.createDirs(f.getParent());
		try (FileOutputStream fos = new FileOutputStream(filePath)) {
			
			XSSFCellStyle hsfstyle = workbook.createCellStyle();
            hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);   
            hsfstyle.setFillBackgroundColor((short) 245);
			
			workbook.write(fos);
			// Permissions are set after the workbook is fully written and before the upload reads
			// the file from disk.
			SetPermission(f, Paths.get(f.getAbsolutePath()));
			String url = blobStorageHelper.uploadreportsToBlob(cloud, filePath, reportsLabel, fileName, false, 0L);
			response.setHeader("signedUrl", url);

		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/*
	 * Computes per-cloud report figures: whether a cloud has the MSP environment setting, which users
	 * have devices assigned and backup enabled for a product, which users were heard from recently,
	 * and which users count as protected. Device backup overviews come from DeviceDao, either all
	 * overviews for the cloud or overviews narrowed by a ReportQueryElement, and are then turned into
	 * BackupOverviewElement rows. The two per-user methods share one pipeline: drop blocked devices
	 * and inactive users, build the elements, then test each element's timestamps in parallel against
	 * a window of noOfDays days. Results go into synchronized sets, so each user ID appears once
	 * however many devices the user has.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * logger:
	 * Shared by all instances; used for debug traces of list sizes and for logging exceptions caught
	 * in the report methods.
	 */
  @Override
  public boolean isMSPEnvEnabled(String cloudName) {
    // Stays false for a null or empty details list, so a cloud with no customisable details is
    // never treated as MSP.
    boolean isMSPEnvEnabled = false;
    List<CloudCustomisableDetails> cloudCustomisableDetails =
        cloudDao.getCloudCustomisableDetails(cloudName);
    if (cloudCustomisableDetails != null && cloudCustomisableDetails.size() > 0) {
      logger.debug(
          "process=Iterating through the cloudCustomisableDetails to check if MSP license is enabled");
      // This will get the cloudCustomisableDetails for the passed in cloud
      // object and check for MSP Enabled Env

      for (CloudCustomisableDetails clouCustomisableDetail : cloudCustomisableDetails) {
        // Only the entry's name is compared, and the match is exact and case-sensitive; the
        // entry's value is not read, so the presence of the entry alone turns the flag on.
        if ("MSP Environment Enabled".equals(clouCustomisableDetail.getName())) {
          isMSPEnvEnabled = true;
          break;
        }
      }
    }
    return isMSPEnvEnabled;
  }

  @Override
  public Set<String> getFullBkpCompletedByProductType(int cloudId, List<String> policyNameList,
      String productType) {
    return deviceDao.getFullBkpCompletedByProductType(cloudId, policyNameList, productType);
  }

  /**
   * To get the users whose count is atleast one device assigned
   * 
   * @param reportQueryElement
   * @param productType
   * @param cloud
   * @return
   */
  @Override
  public List<String> getUsersWithatLeastDeviceAssigned(ReportQueryElement reportQueryElement,
      String productType, Cloud cloud) {
    List<String> uniqueUserNamesInDevice = new ArrayList<>();

    // With no policy names, every device of the product type in the cloud is considered; otherwise
    // only devices under the given policies.
    if (CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
      uniqueUserNamesInDevice =
          deviceDao.getUniqueUserNamesInDeviceByProductType(cloud.getCloudId(), productType);
    } else {
      uniqueUserNamesInDevice = deviceDao.getUniqueUserNamesInDeviceByProductType(cloud.getCloudId(),
          reportQueryElement.getPolicyNames(), productType);
    }
    // Names are lowercased before the user lookup, so a device owner stored as "Alice" is matched
    // as "alice"; the original list is kept only for the debug count.
    List<String> userNames = uniqueUserNamesInDevice.stream().map(user -> user.toLowerCase())
        .collect(Collectors.toList());

    logger.debug(".......uniqueUserNamesInDevice......" + uniqueUserNamesInDevice.size());
    List<User> usersInNames = userDao.getUsersCountInNames(cloud.getCloudId(), userNames);
    List<String> usersCountInNames = null;
    // A null productType or "BACKUP" uses the backup-enabled flag, "ODB" the OneDrive flag and
    // "Exchange" the Exchange flag, all case-insensitive. Any other product type matches neither
    // inner branch, and the method returns null.
    if (productType != null && !productType.equalsIgnoreCase("BACKUP")) {
      if (productType.equalsIgnoreCase("ODB")) {
        usersCountInNames = usersInNames.stream().filter(user -> user.isOnedriveBkpEnabled())
            .map(user -> user.getUserName()).collect(Collectors.toList());
      } else if (productType.equalsIgnoreCase("Exchange")) {
        usersCountInNames = usersInNames.stream().filter(user -> user.isExchangeBkpEnabled())
            .map(user -> user.getUserName()).collect(Collectors.toList());
      }
    } else {
      usersCountInNames = usersInNames.stream().filter(user -> user.isBackupEnabled())
          .map(user -> user.getUserName()).collect(Collectors.toList());
    }
    return usersCountInNames;
  }


  /**
   * To get the users had heartbeat
   * 
   * @param reportQueryElement
   * @param productType
   * @param cloud
   * @return
   */
  @Override
  public Set<String> getUsersHadHeartBeat(ReportQueryElement reportQueryElement, String productType,
      Cloud cloud) {
    Set<String> usersHeardCountSet = Collections.synchronizedSet(new HashSet<String>());
    Set<String> usersProtectedSet = Collections.synchronizedSet(new HashSet<>());
    int cloudId = cloud.getCloudId();

    List<BackupOverviewElement> backupOverviewElementsList =
        Collections.synchronizedList(new ArrayList<>());
    List<DeviceBackupOverView> deviceOverviews = new ArrayList<DeviceBackupOverView>();
    // A null query means all backup overviews of the cloud and a default window of 7 days; the new
    // ReportQueryElement exists only to carry that default.
    if (reportQueryElement == null) {
      deviceOverviews = deviceDao.getAllBkpOverviews(cloud.getCloudId());
      reportQueryElement = new ReportQueryElement();
      reportQueryElement.setNoOfDays(7);
    } else {
      deviceOverviews = getBkpOverviewFromReportQuery(cloud, cloud.getCloudName(), reportQueryElement,
          productType);
    }
    try {
      logger.debug("...before removing blocked device size..." + deviceOverviews.size());
      // Blocked devices and devices of inactive users are removed before elements are built, so
      // they can never count a user as heard or protected.
      deviceOverviews = deviceOverviews.stream()
          .filter(overView -> (overView.isDeviceBolcked() == false && overView.isUserActive()))
          .collect(Collectors.toList());
      logger.debug("...after removing blocked device size..." + deviceOverviews.size());
      // The synchronized list passed in is replaced by whatever
      // getOverviewElementsForConnDeviceForDPS returns, and the parallel loop below iterates that
      // returned list.
      backupOverviewElementsList = getOverviewElementsForConnDeviceForDPS(cloudId,
          cloud.getCloudName(), backupOverviewElementsList, deviceOverviews);
      Comparator<BackupOverviewElement> comparator = Comparator
          .comparing(BackupOverviewElement::getUserId)
          .thenComparing((BackupOverviewElement ele) -> ele.getDeviceName());
      backupOverviewElementsList = backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(comparator).collect(Collectors.toList());
      int noOfDaysToQuery = reportQueryElement.getNoOfDays();
      // Elements are processed in parallel. The only shared state is the two sets, which are
      // synchronized, plus writes to each element's own fields.
      backupOverviewElementsList.parallelStream().forEach(element -> {
        // OneDrive and Outlook elements mark their user as heard without any time check; every
        // other device type must pass the last-heard test below.
        if (!(StringUtils.isEmpty(element.getDeviceType()))) {
          if (element.getDeviceType().equalsIgnoreCase("ONEDRIVE")
              || element.getDeviceType().equalsIgnoreCase(Device.TYPE.OUTLOOK.getProduct())) {
            usersHeardCountSet.add(element.getUserId());
          }
        }
        // A new SimpleDateFormat is made per element because the class is not thread-safe and this
        // lambda runs on several threads at once.
        DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

        DateTime dt1 = null;
        DateTime dt2 = new DateTime();
        Date parsedDate = null;


        // for heartbeat check,
        if (!(StringUtils.isEmpty(element.getLastHeardTime()))) {
          try {
            parsedDate = format.parse(element.getLastHeardTime());
          } catch (ParseException e1) {
            e1.printStackTrace();
          }

          // Hour and minute are set to zero, which moves the start earlier and can add a day. For
          // example, heard yesterday at 22:00 and checked today at 09:00 gives 11 hours, which is
          // 0 whole days. After truncation to 00:00 the gap is 33 hours, which is 1 day.
          if (parsedDate != null) {
            parsedDate.setHours(0);
            parsedDate.setMinutes(0);
            dt1 = new DateTime(parsedDate);
            dt2 = new DateTime();
            int daysDifference = Days.daysBetween(dt1, dt2).getDays();
            // With the default window of 7, a user last heard 6 whole days ago is counted and one
            // heard 7 days ago is not.
            if (daysDifference < noOfDaysToQuery) {
              usersHeardCountSet.add(element.getUserId());
            }
          }
        }



        // 999 marks a timestamp that is empty on the element, so that field fails every "less than
        // window" test below.
        int lastBkpStartDiff = 999;
        int lastSuccessfulBkpEndDiff = 999;
        int firstBkpEndDiff = 999;
        int lastBkpEndDiff = 999;
        dt2 = new DateTime();

        // for Protected check,
        if (!(StringUtils.isEmpty(element.getCurrentBkpStartTime()))) {
          String currentBkpStarted = element.getCurrentBkpStartTime();
          try {
            parsedDate = getDateByString(currentBkpStarted);
          } catch (ParseException e1) {
            parsedDate = null;
            e1.printStackTrace();
          }

          // 200 is used when getDateByString returns null for a non-empty string; with the default
          // 7-day window it behaves like a missing timestamp.
          if (parsedDate == null) {
            lastBkpStartDiff = 200;
          } else {
            dt1 = new DateTime(parsedDate);
            lastBkpStartDiff = Days.daysBetween(dt1, dt2).getDays();

          }
        }

        if (!(StringUtils.isEmpty(element.getLastSuccessfulBkp()))) {
          try {
            parsedDate = getDateByString(element.getLastSuccessfulBkp());
          } catch (ParseException e1) {
            parsedDate = null;
            e1.printStackTrace();
          }

          if (parsedDate == null) {
            lastSuccessfulBkpEndDiff = 200;
          } else {
            dt1 = new DateTime(parsedDate);
            lastSuccessfulBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();

          }
        }

        if (!(StringUtils.isEmpty(element.getLastBkpEndTime()))) {
          try {
            parsedDate = getDateByString(element.getLastBkpEndTime());
          } catch (ParseException e1) {
            parsedDate = null;
            e1.printStackTrace();
          }

          if (parsedDate == null) {
            lastBkpEndDiff = 200;
          } else {
            dt1 = new DateTime(parsedDate);
            lastBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();
          }
        }

        if (!(StringUtils.isEmpty(element.getFirstBkpEndTime()))) {
          try {
            parsedDate = getDateByString(element.getFirstBkpEndTime());
          } catch (ParseException e1) {
            parsedDate = null;
            e1.printStackTrace();
          }

          if (parsedDate == null) {
            firstBkpEndDiff = 200;
          } else {
            dt1 = new DateTime(parsedDate);
            firstBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();

          }
        }

        // A user is protected if the last successful backup ended inside the window. Otherwise the
        // user is protected if the last backup ended inside the window while the current backup
        // start is older than the window. Failing that, the user is protected if the current
        // backup started inside the window or the first backup ended inside it. Example with a
        // window of 7: last successful absent (999), last end 2 days ago, current start absent
        // (999) gives protected through the second branch.
        if (lastSuccessfulBkpEndDiff < noOfDaysToQuery) {
          usersProtectedSet.add(element.getUserId());
        } else if (lastBkpEndDiff < noOfDaysToQuery && lastBkpStartDiff > noOfDaysToQuery) {
          usersProtectedSet.add(element.getUserId());
          // When protection comes from a backup other than the last successful one, the element's
          // last-successful start and end are cleared.
          element.setLastSuccessfulBackupStartTime(null);
          element.setLastSuccessfulBackupEndTime(null);
        } else if (lastBkpStartDiff < noOfDaysToQuery || firstBkpEndDiff < noOfDaysToQuery) {
          usersProtectedSet.add(element.getUserId());
          element.setLastSuccessfulBackupStartTime(null);
          element.setLastSuccessfulBackupEndTime(null);
        }

      });
    } catch (Exception e) {
      logger.debug("Exception......", e);
      logger.trace(" Exception :" + e);
      logger.error("Exception while getting " + " msg " + e.getMessage());
    }
    // Only the heard set is returned to the caller of this method.
    return usersHeardCountSet;
  }

  /**
   * To get the users had Protected
   * 
   * @param reportQueryElement
   * @param productType
   * @param cloud
   * @return
   */
  @Override
  public Set<String> getUsersProtect(ReportQueryElement reportQueryElement, String productType,
      Cloud cloud) {
    Set<String> usersHeardCountSet = Collections.synchronizedSet(new HashSet<String>());
    Set<String> usersProtectedSet = Collections.synchronizedSet(new HashSet<>());
    int cloudId = cloud.getCloudId();

    List<BackupOverviewElement> backupOverviewElementsList =
        Collections.synchronizedList(new ArrayList<>());
    List<DeviceBackupOverView> deviceOverviews = new ArrayList<DeviceBackupOverView>();
    // Uses the same default as the heartbeat method: a null query reads all overviews and uses a
    // 7-day window.
    if (reportQueryElement == null) {
      deviceOverviews = deviceDao.getAllBkpOverviews(cloud.getCloudId());
      reportQueryElement = new ReportQueryElement();
      reportQueryElement.setNoOfDays(7);
    } else {
      deviceOverviews = getBkpOverviewFromReportQuery(cloud, cloud.getCloudName(), reportQueryElement,
          productType);
    }
    try {
      logger.debug("...before removing blocked device size..." + deviceOverviews.size());
      // Blocked devices and inactive users are filtered out here too, so both report methods count
      // users from the same device population.
      deviceOverviews = deviceOverviews.stream()
          .filter(overView -> (overView.isDeviceBolcked() == false && overView.isUserActive()))
          .collect(Collectors.toList());
      logger.debug("...after removing blocked device size..." + deviceOverviews.size());
      backupOverviewElementsList = getOverviewElementsForConnDeviceForDPS(cloudId,
          cloud.getCloudName(), backupOverviewElementsList, deviceOverviews);
      Comparator<BackupOverviewElement> comparator = Comparator
          .comparing(BackupOverviewElement::getUserId)
          .thenComparing((BackupOverviewElement ele) -> ele.getDeviceName());
      backupOverviewElementsList = backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(comparator).collect(Collectors.toList());
      int noOfDaysToQuery = reportQueryElement.getNoOfDays();
      // The heartbeat checks repeat here and fill usersHeardCountSet, while the protection tests
      // that follow fill usersProtectedSet.
      backupOverviewElementsList.parallelStream().forEach(element -> {
        if (!(StringUtils.isEmpty(element.getDeviceType()))) {
          if (element.getDeviceType().equalsIgnoreCase("ONEDRIVE")
              || element.getDeviceType().equalsIgnoreCase(Device.TYPE.OUTLOOK.getProduct())) {
            usersHeardCountSet.add(element.getUserId());
          }
        }
  // A format is created per element for the same reason as in the heartbeat method: the loop runs
  // on several threads and SimpleDateFormat is not thread-safe.
  DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

        DateTime dt1 = null;
        DateTime dt2 = new DateTime();
        Date parsedDate = null;

        // for heartbeat check,
        if (!(StringUtils.isEmpty(element.getLastHeardTime()))) {
          try {
            parsedDate = format.parse(element.getLastHeardTime());
          } catch (ParseException e1) {
            e1.printStackTrace();
          }

          if (parsedDate != null) {
            parsedDate.setHours(0);
            parsedDate.setMinutes(0);
            dt1 = new DateTime(parsedDate);
            dt2 = new DateTime();
            int daysDifference = Days.daysBetween(dt1, dt2).getDays();
            if (daysDifference < noOfDaysToQuery) {
              usersHeardCountSet.add(element.getUserId());
            }
          }
        }


        // 999 again stands for an empty timestamp, and 200 below for a string that getDateByString
        // turns into null.
        int lastBkpStartDiff = 999;
        int lastSuccessfulBkpEndDiff = 999;
        int firstBkpEndDiff = 999;
        int lastBkpEndDiff = 999;
        dt2 = new DateTime();

        // for Protected check,
        if (!(StringUtils.isEmpty(element.getCurrentBkpStartTime()))) {
          String currentBkpStarted = element.getCurrentBkpStartTime();
          try {
            parsedDate = getDateByString(currentBkpStarted);
          } catch (ParseException e1) {
            parsedDate = null;
            e1.printStackTrace();
          }

          if (parsedDate == null) {
            lastBkpStartDiff = 200;
          } else {
            dt1 = new DateTime(parsedDate);
            lastBkpStartDiff = Days.daysBetween(dt1, dt2).getDays();

          }
        }

        if (!(StringUtils.isEmpty(element.getLastSuccessfulBkp()))) {
          try {
            parsedDate = getDateByString(element.getLastSuccessfulBkp());
          } catch (ParseException e1) {
            parsedDate = null;
            e1.printStackTrace();
          }

          if (parsedDate == null) {
            lastSuccessfulBkpEndDiff = 200;
          } else {
            dt1 = new DateTime(parsedDate);
            lastSuccessfulBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();

          }
        }

        if (!(StringUtils.isEmpty(element.getLastBkpEndTime()))) {
          try {
            parsedDate = getDateByString(element.getLastBkpEndTime());
          } catch (ParseException e1) {
            parsedDate = null;
            e1.printStackTrace();
          }

          if (parsedDate == null) {
            lastBkpEndDiff = 200;
          } else {
            dt1 = new DateTime(parsedDate);
            lastBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();
          }
        }

        if (!(StringUtils.isEmpty(element.getFirstBkpEndTime()))) {
          try {
            parsedDate = getDateByString(element.getFirstBkpEndTime());
          } catch (ParseException e1) {
            parsedDate = null;
            e1.printStackTrace();
          }

          if (parsedDate == null) {
            firstBkpEndDiff = 200;
          } else {
            dt1 = new DateTime(parsedDate);
            firstBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();

          }
        }

        // Uses the same three-step protection rule as the heartbeat method, so a user counted
        // protected here is counted by the same tests there.
        if (lastSuccessfulBkpEndDiff < noOfDaysToQuery) {
          usersProtectedSet.add(element.getUserId());
        } else if (lastBkpEndDiff < noOfDaysToQuery && lastBkpStartDiff > noOfDaysToQuery) {
          usersProtectedSet.add(element.getUserId());
          element.setLastSuccessfulBackupStartTime(null);
          element.setLastSuccessfulBackupEndTime(null);
        } else if (lastBkpStartDiff < noOfDaysToQuery || firstBkpEndDiff < noOfDaysToQuery) {
          usersProtectedSet.add(element.getUserId());
          element.setLastSuccessfulBackupStartTime(null);
          element.setLastSuccessfulBackupEndTime(null);
        }

      });
    } catch (Exception e) {
      logger.debug("Exception......", e);
      logger.trace(" Exception :" + e);
      logger.error("Exception while getting " + " msg " + e.getMessage());
    }
    // Returns the protected users; a user with several devices appears once if any one device
    // passes.
    return usersProtectedSet;
  }

  @Override
  public String getLastSuccessfullBAckup(int cloudId, String deviceUUID) {
    String lastSuccessfullBAckup;
    DeviceBackupOverView deviceBackupOverView =
        deviceManagementService.getDeviceBkpOverviewForDeviceUUID(cloudId, deviceUUID);
    // An end time of 0 means no successful backup is recorded, and the method returns "-" instead
    // of a formatted date.
    if (deviceBackupOverView.getLastSuccessfulBackupEndTime() != 0L) {
      // getDateInFormat renders the stored value in the same day-month-year pattern that the
      // last-heard time is parsed with above.
      lastSuccessfullBAckup = getDateInFormat(deviceBackupOverView.getLastSuccessfulBackupEndTime(),
          "dd-MMM-yyyy HH:mm:ss");
    } else {
      lastSuccessfullBAckup = "-";
    }
    return lastSuccessfullBAckup;
  }

	/*
	 * Builds report data for one cloud tenant. The overview method counts Google Workspace (Gmail or
	 * Google Drive) users and devices through the user, device and license DAOs and packs formatted
	 * strings into a CloudOverviewElement. The policy export renders a Gmail backup policy as HTML,
	 * converts it to a PDF temp file, watermarks it into an output file, uploads that file to blob
	 * storage and returns the link in a response header. The remaining methods pass lookups and
	 * updates straight to the DAOs. The class keeps no per-request state, only its injected
	 * collaborators and static constants.
	 *
	 * Notes on fields this part used (each field is declared once, at the top of the class):
	 * reportsLabel:
	 * Container label passed to uploadreportsToBlob for every export this class uploads.
	 * policyName:
	 * The policy export methods have a parameter and a local variable with this same name, which
	 * shadow this constant, so those methods print the policy's own name instead of this label.
	 */
	@Override
	public CloudOverviewElement getGsuiteCloudOverviewElement(Cloud cloud,String productType) {
		cloud.getCloudName();
		
		boolean isGmail = false;
		// Calling equalsIgnoreCase on the constant means a null productType yields false instead
		// of throwing.
		if (GmailBackupPolicy.TYPE.GMAIL.getProductType().equalsIgnoreCase(productType)) {
			isGmail = true;
		}
		
		boolean isGdrive = false;
		if (GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(productType)) {
			isGdrive = true;
		}
		int cloudId = cloud.getCloudId();
		CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
		long deviceCount = 0;
		long totalusers = 0;
		long noOfRestoresDone = 0;
		long noOfBackupsDone = 0;
		long noOfFullBackupsDone = 0;
		long totalDiskSpaceUsed = 0;
		long totalActualSpaceUsed = 0;
		long currentlyRunningBackupCount = 0;
		long noOfUsersProtected = 0;
		long noOfDevicesNotProtected = 0;
		long noOfTotalBkpOverviews = 0;
		List<String> blockGmailList = new ArrayList<String>();
		List<User> blockedGsuiteUsers = new ArrayList<User>();
		Set<String> blockedSet = new HashSet<>();
		Set<String> uniqueUsers = new HashSet<String>();
		

		if (isGmail || isGdrive) {
			// totalusers is the licensed allowance, not the number of active users, and it is the
			// divisor for the per-user averages below.
			totalusers = cloud.getNoOfGmailUsersAllowed();
			List<User> gmailUsers = userDao.getActiveGmailUsers(cloudId,productType);
			blockedGsuiteUsers = userDao.getBlockedGmailUsers(cloudId,productType);
			
			blockGmailList = blockedGsuiteUsers.stream().map(User::getUserName).collect(Collectors.toList());
			// The set removes duplicate names, and its size later overwrites the blocked-user
			// count set a few lines below.
			blockedSet.addAll(blockGmailList);
			// collecting the unique names of the active users
			for (User user : gmailUsers) {
				// Duplicates collapse here, so the active-user field uses the raw list size while
				// the active-backup-user count uses unique names; three records with two sharing a
				// name give 3 and 2.
				uniqueUsers.add(user.getUserName());
			}
			cloudOverviewElement.setNoOfActiveUsers("" + gmailUsers.size());

			long noOfBlockedODBUsers = blockedGsuiteUsers.size();			
			cloudOverviewElement.setNoOfBlockedUsers("" + noOfBlockedODBUsers);
		}
		long totalNoOfActiveBackupUsers = uniqueUsers.size();
		logger.debug(totalusers + "... vali iss... " + totalNoOfActiveBackupUsers);
		
		// This product-filtered list is used only to count blocked devices.
		List<Device> deviceList = deviceDao.getAllDevices(cloud.getCloudId(),productType);		
		
		//loading all devices of the cloud irrespective of the policies 
		List<Device> loadAllDeviceList = deviceDao.getAllDevices(cloudId);
		List<ObjectId> userIds = new ArrayList<ObjectId>();

		// A live, unblocked device counts when its type equals the product or its name contains
		// the product string; a user with several devices is added once per device.
		for (Device dev : loadAllDeviceList) {
			if (dev != null && !dev.isDeleted() && !dev.isBlocked()) {
				if (isGmail && (GmailBackupPolicy.TYPE.GMAIL.getProductType().equalsIgnoreCase(dev.getDeviceType())
						|| dev.getDeviceName().contains(GmailBackupPolicy.TYPE.GMAIL.getProductType()))) {
					userIds.add(dev.getUserId());
				}
				if (isGdrive && (GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(dev.getDeviceType())
						|| dev.getDeviceName().contains(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType()))) {
					userIds.add(dev.getUserId());
				}
			}
		}

        // Blocked devices are matched against the name of Device.TYPE.GMAIL, ignoring case, for
        // both Gmail and Drive requests.
        List<Device> blockedDevicesList = deviceList.stream().filter(
        		dev -> dev.isBlocked() && dev.getDeviceType().equalsIgnoreCase(Device.TYPE.GMAIL.name())).collect(Collectors.toList());
        long noOfBlockedDevices = blockedDevicesList.size();

		logger.debug("....userIds....."+userIds.size());
		// Returns users of the cloud whose ids are not in userIds; only active users with backup
		// enabled for the requested product are kept.
		List<User> usersNotConnectedToDeviceList = userDao.getOfficeUsersNotConnectedToDevice(cloud.getCloudId(), userIds,productType);
		List<User> usersNotConnectedToDevice = new ArrayList<>();
		for (User usersobj : usersNotConnectedToDeviceList) {
			if (usersobj.isActive()) {
				if (isGmail && usersobj.isGmailBkpEnabled()) {
					usersNotConnectedToDevice.add(usersobj);
				} else if (isGdrive && usersobj.isGdriveBkpEnabled()) {
					usersNotConnectedToDevice.add(usersobj);
				}
			}
		}
		long activeDevicesWithFullBackupsCompleted = 0;
		long activeUsersWithFullBackupsCompleted = 0;

		// Any failure from here on is logged and the partly filled element is still returned, so
		// fields set before the failure keep their values.
		try {
			// 0-totalDiskSpaceUsed, 1-noOfBackupsDone, 2-noOfRestoresDone, 3-deviceCount, 4-noOfFullBackupsDone,
			// 5-totalActualSpaceUsed, 6-currentlyRunningBackupCount, 7-noOfUsersProtected,
			// 8-noOfDevicesNotProtected, 9-noOfTotalBkpOverviews, 10-
			// activeDevicesWithFullBackupsCompleted, 11-activeUsersWithFullBackupsCompleted


			if(isGmail) {
				// productType is switched from the policy product type to the Device.TYPE product
				// value that the overview query expects.
				productType = Device.TYPE.GMAIL.getProduct();
			}			
			if(isGdrive) {
				productType = Device.TYPE.GOOGLEDRIVE.getProduct();
			}
			// The array is positional; a null element becomes the text "null", parseLong throws
			// NumberFormatException and every setter after it is skipped.
			Object arr[] = deviceDao.getGmailCloudOverView(cloudId, productType);	
			
			totalDiskSpaceUsed = Long.parseLong(String.valueOf(arr[0]));
			noOfBackupsDone = Long.parseLong(String.valueOf(arr[1]));
			noOfRestoresDone = Long.parseLong(String.valueOf(arr[2]));
			deviceCount = Long.parseLong(String.valueOf(arr[3]));
			noOfFullBackupsDone = Long.parseLong(String.valueOf(arr[4]));
			totalActualSpaceUsed = Long.parseLong(String.valueOf(arr[5]));
			currentlyRunningBackupCount = Long.parseLong(String.valueOf(arr[6]));
			noOfUsersProtected = Long.parseLong(String.valueOf(arr[7]));
			noOfDevicesNotProtected = Long.parseLong(String.valueOf(arr[8]));
			noOfTotalBkpOverviews = Long.parseLong(String.valueOf(arr[9]));
			activeDevicesWithFullBackupsCompleted = Long.parseLong(String.valueOf(arr[10]));
			activeUsersWithFullBackupsCompleted = Long.parseLong(String.valueOf(arr[11]));			

			String compressionSizeInPercentage = getCompressedSize(totalDiskSpaceUsed, totalActualSpaceUsed);
			cloudOverviewElement.setTotalCompressedSizeInPercentage(compressionSizeInPercentage);
			cloudOverviewElement.setTotalActualStorageUtilized(formatFileSize(totalActualSpaceUsed));
			cloudOverviewElement.setTotalStorageUtilized(formatFileSize(totalDiskSpaceUsed));
			
			cloudOverviewElement.setAvgStoragePerUser(avgStoragePerUser(totalDiskSpaceUsed, totalusers));
		
			cloudOverviewElement.setDevicesConnected(getFormattedValue(deviceCount));
			cloudOverviewElement.setUsersConnected(getFormattedValue(totalusers));
			cloudOverviewElement.setRestoresDone(getFormattedValue(noOfRestoresDone));
			cloudOverviewElement.setBackupsDone(getFormattedValue(noOfBackupsDone));
			cloudOverviewElement.setFullBackupsDone(getFormattedValue(noOfFullBackupsDone));

			cloudOverviewElement.setActiveBackupUsers(getFormattedValue(totalNoOfActiveBackupUsers));
			cloudOverviewElement.setCurrentlyRunningBackupCount(getFormattedValue(currentlyRunningBackupCount));
			// Double division: 10 restores over 4 licensed users gives "2.5"; with zero users Java
			// yields "Infinity" or "NaN" rather than throwing.
			cloudOverviewElement.setAvgRestorePerUser((new Double(noOfRestoresDone) / new Double(totalusers)) + "");

			logger.debug("no of users protected in 7 days...." + noOfUsersProtected);
			// This raw value is always replaced by one of the two branches below, so it survives
			// only in the log.
			cloudOverviewElement.setNoOfUsersProtected(noOfUsersProtected + "");

			cloudOverviewElement.setUserWithOutDevices(getFormattedValue(usersNotConnectedToDevice.size()));

			// Example: 50 unique active users minus 5 without devices gives 45; with 30 protected,
			// 15 are unprotected and 15*100/45 is 33 in integer division, shown as "15(33%)".
			long totalActiveUsersWithDevices = totalNoOfActiveBackupUsers - usersNotConnectedToDevice.size();

			//Where no of users not protected percentage = (total no of active backup users with devices - no of users protected in 7 days) / (total no of active backup users with devices)
			long totalUsersWithDeviceandNotProtected = totalActiveUsersWithDevices - noOfUsersProtected;
			// Both zero checks guard the division; either being zero reports "0(0%)".
			if (totalUsersWithDeviceandNotProtected != 0 && totalActiveUsersWithDevices != 0) {
				long noOfUsersNotProtectedPercentage = (totalUsersWithDeviceandNotProtected * 100) / totalActiveUsersWithDevices;
				cloudOverviewElement.setNoOfUsersProtected(getFormattedValue(totalUsersWithDeviceandNotProtected) + "("+noOfUsersNotProtectedPercentage+ "%)");
			} else {
				cloudOverviewElement.setNoOfUsersProtected("0(0%)");
			}

			//Where no of devices not protected percentage = (no of devices not protected) / (total no of backup overviews)
			if (noOfDevicesNotProtected != 0 && noOfTotalBkpOverviews != 0) {
				// Example: 4 unprotected devices out of 20 backup overviews gives 20, shown as
				// "4(20%)".
				long noOfDevicesNotProtectedPercentage = (noOfDevicesNotProtected * 100) / noOfTotalBkpOverviews;
				cloudOverviewElement.setNoOfDevicesNotProtected(getFormattedValue(noOfDevicesNotProtected) + "(" + noOfDevicesNotProtectedPercentage	+ "%)");
			} else {
				cloudOverviewElement.setNoOfDevicesNotProtected("0(0%)");
			}

			logger.debug(".....totalnoOfBlockedofficeUsers........" + blockedSet.size());
			logger.debug(".....noOfBlockedodb ExchangeUsers........" + cloudOverviewElement.getNoOfBlockedOneDriveUsers() + ".." + cloudOverviewElement.getNoOfBlockedExchangeUsers());
			// Overwrites the earlier blocked-user value with the de-duplicated count, and is set
			// even when neither product flag was true.
			cloudOverviewElement.setNoOfBlockedUsers(String.valueOf(blockedSet.size()));
			logger.debug(".....noOfBlockedDevices........" + noOfBlockedDevices);
			cloudOverviewElement.setNoOfBlockedDevices(String.valueOf(noOfBlockedDevices));
	
			logger.debug("....odb users without devices.." + cloudOverviewElement.getUserWithOutDevices());
			cloudOverviewElement.setActiveDevicesWithFullBackupsCompleted(String.valueOf(activeDevicesWithFullBackupsCompleted));
			cloudOverviewElement.setActiveUsersWithFullBackupsCompleted(String.valueOf(activeUsersWithFullBackupsCompleted));
			
			logger.debug("activeDevicesWithFullBackupsCompleted.........."+activeDevicesWithFullBackupsCompleted+"....activeUsersWithFullBackupsCompleted..."+activeUsersWithFullBackupsCompleted);
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloud.getCloudId());			
	
			// Soft-blocked users are always fetched, but their count is stored only when the cloud
			// property enables soft blocking.
			List<User> softBlockUsers = userDao.getAllSoftBlockUsers(cloud.getCloudId(),null,0);
			
			logger.debug(cloudOverviewElement.getNoOfUsersProtected()+ "..softBlockUsers count..."+softBlockUsers.size());
			if(cloudPropertyElement.isSoftBlockEnabled()) {				
				cloudOverviewElement.setSoftBlockedUsersCount(softBlockUsers.size());				
			}
		} catch (Exception e) {
			logger.debug("Exception :"+e);
			logger.error("Error failed to load getCloudOverview ... e={}", e);
		}

		return cloudOverviewElement;
	}
	
	
	@Override
	public boolean createPdfForGmailPolicy(Cloud cloud, String policyName,String produtName, HttpServletResponse response) {
		GmailBackupPolicy gmailBackupPolicypPolicy = userDao.getGmailBackupPolicy(cloud.getCloudId(),policyName,produtName);
		return createPdfForGmailPolicy(cloud,
				gmailBackupPolicypPolicy,
				produtName,response);
	}
	
	/**
	 * The only output is the signedUrl header. If any step throws, including when the policy lookup
	 * returned null, the header is not set and the method returns false.
	 */
	private boolean createPdfForGmailPolicy(Cloud cloud,GmailBackupPolicy policy,String produtName,HttpServletResponse response) {
		try {
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloud.getCloudId());
			boolean isGmailProdcut = false;
			if(StringUtils.isNotEmpty(produtName) && produtName.equalsIgnoreCase(GmailBackupPolicy.TYPE.GMAIL.getProductType())) {
				isGmailProdcut = true;
				}
			boolean isGdriveProdcut = false;
			if(StringUtils.isNotEmpty(produtName) && produtName.equalsIgnoreCase(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType())) {
				isGdriveProdcut = true;
				}
			
				int cloudId = cloud.getCloudId();
				String policyName = policy.getPolicyName();

				// Two paths are needed: the renderer writes the plain PDF to the temp path and the
				// watermark step writes the final file to the output path.
				String file = createPolicyExportForTempFile(cloud, cloudId, policyName);
				String outPutFile = createPolicyExportFile(cloud, cloudId, policyName);


				StringBuilder htmlContent = new StringBuilder();
				// Every later section is appended to the builder returned here, in the order rows
				// should appear in the PDF.
				htmlContent = pdfHeadingDetails(htmlContent);
				addPolicyDetails(htmlContent, "PolicyName", policy.getPolicyName());
				addPolicyDetails(htmlContent, "Description", policy.getDescription());
				List<String> scheduleNames = new ArrayList<>();
				for (Schedule sch : policy.getSchedules()) {
					// Each entry ends with a newline and indentation; the joined string is only
					// printed, while the list itself goes into the PDF.
					scheduleNames.add(sch.getScheduleName() + " - " +  sch.getTime() + "\n      ");
				}
				String scheduleName = scheduleNames.stream().collect(Collectors.joining());
				System.out.println(scheduleName);
				addPolicyDetailsForList(htmlContent, "Schedules", scheduleNames);
				
				List<String> backupFolderPaths = new ArrayList<>();
				for (BackupFolders sch : policy.getBackupFolders()) {
					backupFolderPaths.add(sch.getFolderPath() + "\n      ");
				}
				String backupFolderPath = backupFolderPaths.stream().collect(Collectors.joining());
				addPolicyDetailsForList(htmlContent, "Default Folders to Backup", backupFolderPaths);

				List<String> excludedFolderpaths = new ArrayList<>();
				// Excluded folders are checked for null or empty before looping, which gives an
				// empty list; schedules, backup folders and inclusion filters are iterated without
				// such a check.
				if (!CollectionUtils.isEmpty(policy.getExcludedFolders())) {
					for (ExcludedFolders sch : policy.getExcludedFolders()) {
						excludedFolderpaths.add(sch.getFolderPath() + "\n      ");				
					}
				}
				
				String excludedFolderpath = excludedFolderpaths.stream().collect(Collectors.joining());
				addPolicyDetailsForList(htmlContent, "Exclusion Folders Path", excludedFolderpaths);
				
				addpolicyDetailssubheading(htmlContent, "Email Alert Configurations");
				// Each alert row reads its value from the policy through getEmailRestrictions
				// using a fixed key.
				addPolicyDetails(htmlContent, "User Created", getEmailRestrictions(policy, "createUser"));
				addPolicyDetails(htmlContent, "User Deleted", getEmailRestrictions(policy, "userDeleted"));
				addPolicyDetails(htmlContent, "User Blocked", getEmailRestrictions(policy, "userBlocked"));

					addPolicyDetails(htmlContent, "Asset Deleted", getEmailRestrictions(policy, "deviceDeleted"));
					addPolicyDetails(htmlContent, "Asset Blocked", getEmailRestrictions(policy, "deviceBlocked"));

				addPolicyDetails(htmlContent, "Weekly backup report", getEmailRestrictions(policy, "weeklyBkpreport"));
				addPolicyDetails(htmlContent, "First backup completed", getEmailRestrictions(policy, "firstBkpCompleted"));
				addPolicyDetails(htmlContent, "Restore initiated", getEmailRestrictions(policy, "restoreInitiated"));
				addPolicyDetails(htmlContent, "Storage limit reached", getEmailRestrictions(policy, "storageLimitReached"));

				String noOfDaysToKeepDeviceNotActive = String.valueOf(policy.getNoOfDaysToKeepUserDeviceNotActive());
				// -1 is the stored marker for no limit and prints as "Unlimited"; any other number
				// prints as is.
				if (policy.getNoOfDaysToKeepUserDeviceNotActive() == -1) {
					noOfDaysToKeepDeviceNotActive = "Unlimited";
				}

				addpolicyDetailssubheading(htmlContent,"Search Filters");
				addPolicyDetails(htmlContent, "Content Index", getBooleanValue(policy.isContentIndexEnabled()));
				addPolicyDetails(htmlContent, "Filter type", policy.getSearchFilterType());
				List<InclusionFilter> filters = policy.getSearchInclusionFilter();
				List<String> inclusionFilters = new ArrayList<>();
				for (InclusionFilter inclusionFilter : filters) {
					inclusionFilters.add(inclusionFilter.getFilterName()+" - "+inclusionFilter.getExtensionName()+" \n       ");
				}
				String inclusionFilter = inclusionFilters.stream().collect(Collectors.joining());
				addPolicyDetailsForList(htmlContent, "Filter(s)", inclusionFilters);
				
				addpolicyDetailssubheading(htmlContent, "Advanced Options");
				addPolicyDetails(htmlContent, "Legal Hold", getBooleanValue(policy.isLegalHoldEnabled()));
				addPolicyDetails(htmlContent, "Web Based Login", getBooleanValue(policy.isWebBasedLogin()));
				addPolicyDetails(htmlContent, "Delete assets which have not been active for",noOfDaysToKeepDeviceNotActive);

				// When the cloud overrides policy settings, the cloud-level admin restore and
				// delete flags are printed instead of the policy's own.
				if (cloudPropertyElement.isOverridePolicySettings()) {
					addPolicyDetails(htmlContent, "Can Administrator Restore User Data",getBooleanValue(cloudPropertyElement.getCanAdminRestoreAll()));
					addPolicyDetails(htmlContent, "Can Administrator Delete User Data",getBooleanValue(cloudPropertyElement.getIsAdminDeleteBackupFile()));
				} else {				
					addPolicyDetails(htmlContent, "Can Administrator Restore User Data", getBooleanValue(policy.isCanAdminRestore()));
					addPolicyDetails(htmlContent, "Can Administrator Delete User Data", getBooleanValue(policy.isCanAdminDelete()));
				}
				logger.debug("htmlContent..."+htmlContent);
				// creating pdf document
				try (FileOutputStream os = new FileOutputStream(file)) {

					// The closing tags are appended only here, just before rendering, so every
					// section must be added before this block.
					htmlContent.append("</div>").append("</body>");
					htmlContent.append("</html>");

					PdfRendererBuilder builder = new PdfRendererBuilder();
					// No base URI is given, so the HTML is rendered from the string alone.
					builder.withHtmlContent(htmlContent.toString(), null);

					builder.toStream(os);
					builder.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Adding watermarks
				addWatermarkToPDF(file, outPutFile, cloud.getCloudId());
				// The uploaded file's link is returned to the caller only through the signedUrl
				// header.
				String url = blobStorageHelper.uploadreportsToBlob(cloud, outPutFile, reportsLabel, "Policy_Export",false, 0L);
				response.setHeader("signedUrl", url);

		} catch (Exception e) {
			logger.error("Exception...", e);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Decodes Base64 into a String using the platform default charset; "aGk=" becomes "hi".
	 * Invalid input makes the decoder throw IllegalArgumentException, which is logged, and the
	 * input is returned unchanged.
	 */
	private String decodeBase64UTFString(String encodedString) {

		String decodedString = encodedString;
		try {
			// Decode a base64-encoded string
			byte[] decodedBytes = Base64.getDecoder().decode(encodedString);
			decodedString = new String(decodedBytes);
		} catch (Exception e) {
			logger.trace("" + e);
			logger.error("" + e.getMessage());
			logger.debug("UnsupportedEncodingException", e);
		}

		return decodedString;
	}
	
	
	@Override
	public RestoreProgressEvents getRestoreEventProgressBatchId(int cloudId, String batchId, String loginUserName) {

		// Passes the lookup straight to the batch DAO; matching on cloud, batch id and login user
		// is done there.
		return backupBatchDao.getRestoreEventProgressBatchId(cloudId, batchId, loginUserName);
	}
	
	@Override
	public void updatePGOverloadLimitAndCloud(int cloudId, String overLoadLimit, boolean limitReached) {

		// The limit-reached flag is written on the cloud before the overload limit is written on
		// the devices, as two separate DAO calls.
		cloudDao.updateLimitReached(cloudId, limitReached);
		deviceDao.updatePgOverLoadLimit(cloudId, overLoadLimit);
	}
	
	@Override
	public void updateUsedPercentage(int cloudId, double usedPercentage) {
		cloudDao.updateUsedPercentage(cloudId, usedPercentage);
	}
	
	@Override
	public List<Map<String, Object>> getCloudConsumptionElement(Cloud cloud) {
		cloud.getCloudId();
		List<Map<String, Object>> consumptionList = new ArrayList<>();

		// M365 Consumption
		Map<String, Object> m365Data = buildM365Consumption(cloud);
		consumptionList.add(m365Data);

		// Gsuite/Google Workspace Consumption
		Map<String, Object> gsuiteData = buildGsuiteConsumption(cloud);
		consumptionList.add(gsuiteData);

		return consumptionList;
	}

	/*
	 * Builds per-cloud consumption records for M365 and Google Workspace backups. Each builder loops
	 * over its product types, asks the user DAO for active users and the device DAO for stored bytes,
	 * and returns an ordered map with a product code, a user quantity and storage in whole GB. The
	 * user quantity is the largest count among the products, while storage adds up the per-product GB
	 * values. Each storage lookup goes from bytes to a formatted size string to GB, and any failure
	 * along that path counts as zero GB instead of aborting the record.
	 */
	/**
	 * The user quantity is the highest per-product count, not the sum, so SharePoint 40, OneDrive
	 * 120 and Outlook 100 give 120; each storage value is rounded to GB on its own before the
	 * three are added.
	 */
	private Map<String, Object> buildM365Consumption(Cloud cloud) {
		int cloudId = cloud.getCloudId();
		long totalUsers = 0;
		long totalUtilized = 0;

		List<String> types = Arrays.asList("SHAREPOINT", "ONEDRIVE", "OUTLOOK");

		for (String productType : types) {
			long activeUserCount = 0;

			if ("SHAREPOINT".equalsIgnoreCase(productType)) {
				activeUserCount = userDao.getActiveSPSites(cloudId).size();
			} else if ("ONEDRIVE".equalsIgnoreCase(productType)) {
				activeUserCount = userDao.getActiveOneDriveUsers(cloudId).size();
			} else if ("OUTLOOK".equalsIgnoreCase(productType)) {
				activeUserCount = userDao.getActiveExchangeUsers(cloudId).size();
			}

			// Take the maximum user count across product types
			if (activeUserCount > totalUsers) {
				totalUsers = activeUserCount;
			}

			// Always add storage across product types
			totalUtilized += getStorageUsedGB(cloud, productType);
		}

		// LinkedHashMap keeps productCode, userQuantity and storage in insertion order for
		// whatever serializes the map.
		Map<String, Object> m365Core = new LinkedHashMap<>();
		m365Core.put("productCode", "M365_CORE");
		m365Core.put("userQuantity", totalUsers);
		m365Core.put("storage", totalUtilized);

		logger.info(" M365_CORE \u2192 users={} storage={}GB", totalUsers, totalUtilized);

		return m365Core;
	}

	/**
	 * Uses the same rule as the M365 builder, maximum users and summed storage, over the Gmail and
	 * Google Drive product types given by GmailBackupPolicy.TYPE.
	 */
	private Map<String, Object> buildGsuiteConsumption(Cloud cloud) {
		long totalUsers = 0;
		long totalUtilized = 0;
		int cloudId = cloud.getCloudId();

		List<String> types = Arrays.asList(GmailBackupPolicy.TYPE.GMAIL.getProductType(),
				GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType());

		for (String productType : types) {
			List<User> gmailUsers = userDao.getActiveGmailUsers(cloudId, productType);

			if (gmailUsers.size() > totalUsers) {
				totalUsers = gmailUsers.size();
			}

			totalUtilized += getGmailStorageUsedGB(cloud, productType);
		}

		Map<String, Object> gsuiteCore = new LinkedHashMap<>();
		gsuiteCore.put("productCode", "GSUITE_CORE");
		gsuiteCore.put("userQuantity", totalUsers);
		gsuiteCore.put("storage", totalUtilized);

		logger.info(" GSUITE_CORE \u2192 users={} storage={}GB", totalUsers, totalUtilized);

		return gsuiteCore;
	}

	/**
	 * Reads the first element of the overview row as a byte count; an empty array, a null row or a
	 * non-numeric value throws and is caught, so the product adds 0 GB and only an error log shows
	 * the problem.
	 */
	private long getStorageUsedGB(Cloud cloud, String productType) {
		try {
			Object[] arr = deviceDao.getODBCloudOverView(cloud.getCloudId(), productType);
			long totalDiskSpaceUsed = Long.parseLong(String.valueOf(arr[0]));
			// The byte count goes through formatFileSize and then back through parseSizeToGB, so
			// the result keeps only the precision of the formatted string, rounded to whole GB.
			String formatted = formatFileSize(totalDiskSpaceUsed);
			return parseSizeToGB(formatted); //  convert to GB
		} catch (Exception e) {
			logger.error(" Error reading storage for {} in cloud {}: {}", productType, cloud.getCloudName(),
					e.getMessage());
			return 0;
		}
	}

	/**
	 * Gmail counterpart of getStorageUsedGB that uses the Gmail overview query; failures likewise
	 * return 0.
	 */
	private long getGmailStorageUsedGB(Cloud cloud, String productType) {
		try {
			Object[] arr = deviceDao.getGmailCloudOverView(cloud.getCloudId(), productType);
			long totalDiskSpaceUsed = Long.parseLong(String.valueOf(arr[0]));
			String formatted = formatFileSize(totalDiskSpaceUsed);
			return parseSizeToGB(formatted); //  convert to GB
		} catch (Exception e) {
			logger.error("\ufe0f Error reading Gmail storage for {} in cloud {}: {}", productType, cloud.getCloudName(),
					e.getMessage());
			return 0;
		}
	}

	/**
	 * Null or blank input gives 0, unit suffixes are matched after trimming and upper-casing, and
	 * a plain number is taken as bytes, so "2147483648" gives 2.
	 */
	public static long parseSizeToGB(String sizeStr) {
		if (sizeStr == null || sizeStr.trim().isEmpty()) {
			return 0;
		}
		try {
			String normalized = sizeStr.trim().toUpperCase();
			double value;

			if (normalized.endsWith("PB")) {
				value = Double.parseDouble(normalized.replace("PB", "").trim()) * 1024 * 1024;
			} else if (normalized.endsWith("TB")) {
				value = Double.parseDouble(normalized.replace("TB", "").trim()) * 1024;
			} else if (normalized.endsWith("GB")) {
				value = Double.parseDouble(normalized.replace("GB", "").trim());
			} else if (normalized.endsWith("MB")) {
				value = Double.parseDouble(normalized.replace("MB", "").trim()) / 1024;
			} else if (normalized.endsWith("KB")) {
				value = Double.parseDouble(normalized.replace("KB", "").trim()) / (1024 * 1024);
			} else if (normalized.endsWith("B")) {
				value = Double.parseDouble(normalized.replace("B", "").trim()) / (1024 * 1024 * 1024);
			} else {
				value = Double.parseDouble(normalized) / (1024 * 1024 * 1024); // assume raw size is bytes
			}

			// Math.round rounds half up, so "1.5 TB" gives 1536, "512 MB" gives 1, and "500 MB"
			// (about 0.49) gives 0.
			return Math.round(value); // rounded to whole GB
		} catch (NumberFormatException e) {
			logger.warn("\u26a0\ufe0f Invalid size format: {}", sizeStr, e);
			return 0;
		}
	}

}
