/*
 * Builds the backup overview report for one cloud and product. The result is either returned as
 * data for on-screen viewing, or written as an Excel workbook or a watermarked PDF and uploaded to
 * blob storage. generateReport collects eligible users and fetches per-device overview rows by
 * policy names, by user name or for everyone. It can also add user-only rows for users without a
 * device, keeps rows whose user has the product enabled or is inactive, and derives running state,
 * completion and last-heard time per element. updateValuesToExcel and
 * createPdfOfBackupOverviewWithOpenPDF lay out the same columns under the same conditions, so
 * their header and cell code must change together.
 */
package com.zallavia.report.service.impl;

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.BackupoverviewResponse;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.FailedReason;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.util.ExcelReportUtil;
import com.zallavia.report.util.PdfReportUtil;
import com.zallavia.report.util.ReportUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public class BackupOverviewReportGenerator implements ReportGenerator<BackupoverviewResponse> {

	/**
	 * Per-cloud configuration looked up by cloud id. Its showAdditionalAdAttrbs flag adds the
	 * display name, location, department and directory-status columns. Its showAddReportAttr flag
	 * adds the four raw last-backup start and end columns.
	 */
	@Autowired
	CloudConfigRegistry registry;

	/**
	 * Uploads a finished report file and returns the URL that both file paths put into the
	 * signedUrl response header.
	 */
	@Autowired
	private BlobStorageHelper blobStorageHelper;

	/**
	 * Display text for every column header and for the labels in the filter summary above the
	 * table. Declaration order is not output order, because the builders add headers one at a
	 * time. For example, REASON is declared after FIRST_BACKUP_START_DATE but is emitted before
	 * it. SL_NO is used only by the PDF table.
	 */
	private enum BACKUP_OVERVIEW_CONSTANTS {

		SL_NO("Sr. No."), SITE_NAME("Site Name"), SITE_STATUS("Site Status"), SITE_INSTALLATION_DATE(
				"Site Installation Date"), SITE_INSTALLATION_TIME("Site Installation Time"), USER_ID(
						"User ID"), EMAIL_ID("Email ID"), USER_STATUS("User Status"), ASSET_NAME(
								"Asset Name"), ASSET_STATUS("Asset Status"), ASSET_INSTALLATION_DATE(
										"Asset Installation Date"), ASSET_INSTALLATION_TIME(
												"Asset Installation Time"), OS_TYPE(
														"Os Type"), CLIENT_VERSION("Client Version"), CONSENT_GIVEN(
																"Consent Given"), CONSENT_GIVEN_TIME(
																		"Consent Given Time"), ONEDRIVE_FOR_BUSINESS_POLICY_NAME(
																				"OneDrive for Business Policy Name"), EXCHANGE_FOR_BUSINESS_POLICY_NAME(
																						"Exchange for Business Policy Name"), SHAREPOINT_ONLINE_POLICY_NAME(
																								"Sharepoint Online Policy Name"), POLICY_NAME(
																										"Endpoint Backup Policy Name"), GMAIL_POLICY_NAME(
																												"Gmail Backup Policy Name"), GDRIVE_POLICY_NAME(
																														"Gdrive Backup Policy Name"), BACKUP_TARGET_ASSIGNED(
																																"Backup Target Assigned"), FIRST_BACKUP_START_DATE(
																																		"First Backup Start Date"), REASON(
																																				"Reason"), FIRST_BACKUP_START_TIME(
																																						"First Backup Start Time"), FIRST_BACKUP_END_DATE(
																																								"First Backup End Date"), FIRST_BACKUP_END_TIME(
																																										"First Backup End Time"), FULL_BACKUP_COMPLETED(
																																												"Full Backup Completed"), LAST_SUCCESSFUL_BACKUP_START_DATE(
																																														"Last Successful Backup Start Date"), LAST_SUCCESSFUL_BACKUP_START_TIME(
																																																"Last Successful Backup Start Time"), LAST_SUCCESSFUL_BACKUP_END_DATE(
																																																		"Last Successful Backup End Date"), LAST_SUCCESSFUL_BACKUP_END_TIME(
																																																				"Last Successful Backup End Time"), LAST_BACKUP_START_DATE(
																																																						"Last Backup Start Date"), LAST_BACKUP_START_TIME(
																																																								"Last Backup Start Time"), LAST_BACKUP_END_DATE(
																																																										"Last Backup End Date"), LAST_BACKUP_END_TIME(
																																																												"Last Backup End Time"), IS_LAST_BACKUP_COMPLETED(
																																																														"Is Last Backup Completed"), CURRENT_BACKUP_START_DATE(
																																																																"Current Backup Start Date"), CURRENT_BACKUP_START_TIME(
																																																																		"Current Backup Start Time"), CURRENT_BACKUP_STATUS(
																																																																				"Current Backup Status"), CURRENT_BACKUP_COMPLETION(
																																																																						"Current Backup Completion %"), IS_BACKUP_RUNNING(
																																																																								"Is Backup Running"), LAST_HEARD_DATE(
																																																																										"Last Heard Date"), LAST_TIME_HEARD(
																																																																												"Last Time Heard"), TOTAL_DATA_BACKED_UP(
																																																																														"Total Data Backed Up"), NOTES(
																																																																																"Notes"), DISPLAY_NAME(
																																																																																		"Display Name"), LOCATION(
																																																																																				"Location"), DEPARTMENT(
																																																																																						"Department"), AZURE_ACTIVE_DIRECTORY_USER_STATUS(
																																																																																								"Azure Active Directory User Status"), ACTIVE_DIRECTORY_USER_STATUS(
																																																																																										"Active Directory User Status"), FULL_BACKUP_SIZE(
																																																																																												"Full Backup Size"), FULL_BACKUP_NO_OF_FILES(
																																																																																														"Full Backup No. of Files"), LAST_SUCCESSFUL_BACKUP_SIZE(
																																																																																																"Last Successful Backup Size"), LAST_SUCCESSFUL_BACKUP_NO_OF_FILES(
																																																																																																		"Last Successful Backup No. of Files"), CURRENT_BACKUP_PROGRESS_SIZE(
																																																																																																				"Current Backup Progress - Size"), CURRENT_BACKUP_PROGRESS_NO_OF_FILES(
																																																																																																						"Current Backup Progress - No. of files"), CURRENT_BACKUP_EXPECTED_SIZE(
																																																																																																								"Current Backup - Expected size"),

		/**
		 * From here on the entries are summary labels rather than columns, except the three
		 * soft-block entries, which are column headers. Several labels already end in a colon or a
		 * trailing space because the builders append the value directly after them.
		 */
		REPORT_GENERATED_ON("Report generated on "), POLICYNAME("Policy Name :"), SITENAME(
				"Site Name :"), USERNAME(
						"User ID : "), INCLUDE_BLOCKED_SITES("Include blocked sites: "), ASSETNAME(
								"Asset name: "), INCLUDE_USERS_WITHOUT_A_ASSET_INSTALLED(
										"Include Users without a asset installed: "), INCLUDE_BLOCKED_USERS(
												"Include blocked users: "), INCLUDE_BLOCKED_ASSETS(
														"Include blocked assets: "), SOFT_BLOCK_ENABLED(
																"Soft Blocked"), SOFT_BLOCK_ENABLED_DATE(
																		"Soft Blocked Date"), SOFT_BLOCK_ENABLED_TIME(
																				"Soft Blocked Time");

		private final String headers;

		BACKUP_OVERVIEW_CONSTANTS(String headers) {
			this.headers = headers;
		}

		public String getHeaders() {
			return headers;
		}
	}

	/**
	 * Shared class logger; the debug lines trace list sizes through each filtering stage of
	 * generateReport.
	 */
	private static Logger logger = LogManager.getLogger();
	private DeviceDao deviceDao;
	private UserDao userDao;
	private CloudDao cloudDao;
	private ReportUtil reportUtil;
	private ExcelReportUtil excelReportUtil;
	private PdfReportUtil pdfReportUtil;
	/**
	 * Combined date-time pattern: two-digit day, abbreviated month name, four-digit year, then
	 * 24-hour time. The last-heard logic parses both the element's last backup end time and a
	 * string formatted with this pattern. Both must be in this layout, or SimpleDateFormat.parse
	 * throws ParseException.
	 */
	private static final String DD_MMM_YYYY_HH_MM_SS = "dd-MMM-yyyy HH:mm:ss";
	/**
	 * Date-only half of the combined pattern. It pairs with HH_MM_SS to split one timestamp across
	 * a date column and a time column.
	 */
	public static final String DD_MMM_YYYY = "dd-MMM-yyyy";
	public static final String HH_MM_SS = "HH:mm:ss";
	private static final String PDF_EXTENSION = ".pdf";
	private static final String REPORTS_PATH = "/reports/";

	/**
	 * Stores the DAOs and report utilities as given. Nothing is null-checked here, so a null
	 * argument only surfaces when the method that uses it runs.
	 */
	public BackupOverviewReportGenerator(DeviceDao deviceDao, UserDao userDao, CloudDao cloudDao,
			ReportUtil reportUtil, ExcelReportUtil excelReportUtil, PdfReportUtil pdfReportUtil) {
		super();
		this.deviceDao = deviceDao;
		this.userDao = userDao;
		this.cloudDao = cloudDao;
		this.reportUtil = reportUtil;
		this.excelReportUtil = excelReportUtil;
		this.pdfReportUtil = pdfReportUtil;
	}

	/**
	 * Builds the user list, collects overview rows, gates and enriches them, then dispatches on
	 * the operation type. Only GENERATE_VIEW returns the populated response; the Excel and PDF
	 * branches write output through the servlet response and return null. An empty result for
	 * Excel or PDF is thrown as an Exception whose message is "403". An operation the product does
	 * not enable is thrown as "Not a valid operation Type".
	 */
	@Override
	public BackupoverviewResponse generateReport(Cloud cloud, ReportQueryElement reportQueryElement,
			HttpServletResponse response) throws Exception {
		logger.debug("process=Inside BackupOverviewReportGenerator, status started");

		// Compared case-insensitively in this method. It is passed unchanged to the DAOs and the
		// file builders, which compare it with case-sensitive equals.
		String productType = reportQueryElement.getProductType();

		BackupoverviewResponse backupoverviewResponse = new BackupoverviewResponse();
		// Holds the elements after enrichment; the response and both file formats are built from
		// this list.
		List<BackupOverviewElement> bkpOverviewElementsList = new ArrayList<>();

		try {

			List<DeviceBackupOverView> deviceOverviews = new ArrayList<DeviceBackupOverView>();
			// Starts empty. It is passed to getOverviewElementsForExistingUsers, whose return
			// value replaces it.
			List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<BackupOverviewElement>();
			// When true, users with no overview row get a row built from their user record, so
			// they still appear in the report.
			boolean isUserWithoutDeviceEnabled = reportQueryElement.isUserWithoutDeviceEnabled();
			// Eligible users, never including guests or super admins. This list later gates every
			// overview row, so a user left out here drops out of the report even if the DAO
			// returned rows for them.
			List<User> users = new ArrayList<>();
			// get all users for user name, all users
			if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
				// A single-name request looks the user up directly, so the list ends up holding at
				// most that one user.
				User user = userDao.getUserInfoByName(cloud.getCloudId(), cloud.getCloudName(),
						reportQueryElement.getUserName());
				if (!user.isGuest() && !user.isSuperAdmin()) {
					users.add(user);
				}

			} else {
				// With no user name, every user of the cloud is a candidate before the guest and
				// super-admin exclusion.
				List<User> usersList = userDao.getAllUsers(cloud.getCloudId());
				for (User ue : usersList) {
					if (!ue.isGuest() && !ue.isSuperAdmin()) {
						users.add(ue);
					}
				}
			}

			// Keeps only users who have a non-null, non-empty policy name for the requested
			// product. For example, SharePoint checks the SharePoint policy name and Gmail checks
			// the Gmail policy name. A product type that matches none of the six branches leaves
			// the list unchanged.
			if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equalsIgnoreCase(productType)) {
				users = users.stream()
						.filter(user -> user.getSpPolicyName() != null && !user.getSpPolicyName().isEmpty())
						.collect(Collectors.toList());
			} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equalsIgnoreCase(productType)) {
				users = users.stream()
						.filter(user -> user.getOneDrivePolicyName() != null && !user.getOneDrivePolicyName().isEmpty())
						.collect(Collectors.toList());
			} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equalsIgnoreCase(productType)) {
				users = users.stream().filter(
						user -> user.getExchangePolicyName() != null && !user.getExchangePolicyName().isEmpty())
						.collect(Collectors.toList());
			} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType().equalsIgnoreCase(productType)) {
				users = users.stream().filter(user -> user.getPolicyName() != null && !user.getPolicyName().isEmpty())
						.collect(Collectors.toList());
			} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equalsIgnoreCase(productType)) {
				users = users.stream()
						.filter(user -> user.getGmailPolicyName() != null && !user.getGmailPolicyName().isEmpty())
						.collect(Collectors.toList());
			} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()
					.equalsIgnoreCase(productType)) {
				users = users.stream()
						.filter(user -> user.getGdrivePolicyName() != null && !user.getGdrivePolicyName().isEmpty())
						.collect(Collectors.toList());
			}

			// get by policyNames
			if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
				// Rows for devices under the selected policies, narrowed to the requested product
				// by productType.
				deviceOverviews = deviceDao.getDeviceBkpOverviewForPolicyNames(cloud.getCloudId(),
						reportQueryElement.getPolicyNames(), productType);
				logger.debug(deviceOverviews.size() + "..policynames..." + reportQueryElement.getPolicyNames());
				logger.debug("...isUserWithoutDeviceEnabled.." + isUserWithoutDeviceEnabled);

				if (isUserWithoutDeviceEnabled) {
					// Names already covered by an overview row. Rows with a null user name are
					// skipped, so they never hide a user. The contains check below is
					// case-sensitive, unlike the later user matching.
					List<String> bkpOverViewuserNames = new ArrayList<String>();
					if (!CollectionUtils.isEmpty(deviceOverviews)) {
						bkpOverViewuserNames = deviceOverviews.stream()
								.filter(line -> Objects.nonNull(line.getUserName())).map(line -> line.getUserName())
								.collect(Collectors.toList());

						// Users assigned to the same policies. Each one missing from the name list
						// gets a user-only row. Example: rows exist for u1 and u2, and the policy
						// holds u1, u2 and u3, so only u3 is added.
						List<User> usersByPolicyName = userDao
								.getAllUsersByPolicyNames(cloud.getCloudId(),
										reportQueryElement.getPolicyNames(), productType);
						for (int i = 0; i < usersByPolicyName.size(); i++) {
							logger.debug("..check user...." + usersByPolicyName.get(i).getUserName());
							if (!bkpOverViewuserNames.contains(usersByPolicyName.get(i).getUserName())) {
								DeviceBackupOverView deviceOver = new DeviceBackupOverView();
								User user = usersByPolicyName.get(i);
								if (user != null) {
									// Row built from the user record alone. The failure reason
									// found below, if any, ends up in the Notes column of both
									// file formats.
									deviceOver = reportUtil.setUserWithoutDeviceElementvalue(user);
									// Converts the product type to the device-type name used for
									// the getFailedReason lookup; for example, the Exchange
									// product becomes OUTLOOK.
									String productValue = getProdValue(productType);
									logger.debug("*****users product...****" + productValue);
									FailedReason failedReason = userDao.getFailedReason(cloud.getCloudId(),
											productValue, user.getUserName());
									if (failedReason != null) {
										String errorCode = failedReason.getErrorCode();
										// Adds a readable suffix for 403 and 404; any other code
										// is kept unchanged.
										errorCode = getReason(errorCode);
										deviceOver.setReason(errorCode);
										logger.debug("*****users product...****" + productValue + "....." + errorCode
												+ "....." + user.getUserName());
									}
									// Appended to the same list as real device rows, so it goes
									// through the same user gate and enrichment below.
									deviceOverviews.add(deviceOver);
								}
							}
						}

						logger.debug("..deviceOverviews....." + deviceOverviews.size());
					} else {
						// With no overview rows at all, every user of the policies gets a
						// user-only row and no name comparison is needed.
						List<User> usersList = userDao.getAllUsersByPolicyNames(cloud.getCloudId(),
								reportQueryElement.getPolicyNames(), productType);
						logger.debug("...");
						for (User userDetails : usersList) {
							DeviceBackupOverView deviceOver = new DeviceBackupOverView();
							if (userDetails != null) {
								deviceOver = reportUtil.setUserWithoutDeviceElementvalue(userDetails);
								String productValue = getProdValue(productType);
								logger.debug("*****users product...****" + productValue);
								FailedReason failedReason = userDao.getFailedReason(cloud.getCloudId(), productValue,
										userDetails.getUserName());
								if (failedReason != null) {
									String errorCode = failedReason.getErrorCode();
									errorCode = getReason(errorCode);
									deviceOver.setReason(errorCode);
									logger.debug("*****users product...****" + productValue + "....." + errorCode
											+ "....." + userDetails.getUserName());
								}
								deviceOverviews.add(deviceOver);
							}
						}
					}
				}

				logger.debug("..deviceOverviews....." + deviceOverviews.size());
			}
			// specific userName
			else if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {

				// A device name narrows the query to that one device of the user.
				if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {

					deviceOverviews = deviceDao.getDeviceBkpOverviewForUserNameAndDeviceNameForProductType(
							cloud.getCloudId(), reportQueryElement.getUserName(), reportQueryElement.getDeviceName(),
							productType);
				} else {
					deviceOverviews = deviceDao.getDeviceBkpOverviewForUserNameForProductType(cloud.getCloudId(),
							reportQueryElement.getUserName(), productType);
				}
				// Adds a user-only row only when the user has no rows at all. users.get(0) is the
				// looked-up user. users is empty if that user was a guest, a super admin or had no
				// policy for the product, and then nothing is added.
				if (isUserWithoutDeviceEnabled && CollectionUtils.isEmpty(deviceOverviews) && !users.isEmpty()) {
					User user = users.get(0);
					DeviceBackupOverView deviceOver = new DeviceBackupOverView();
					if (user != null) {
						deviceOver = reportUtil.setUserWithoutDeviceElementvalue(user);

						String productValue = getProdValue(productType);
						logger.debug("*****users product...****" + productValue);
						FailedReason failedReason = userDao.getFailedReason(cloud.getCloudId(), productValue,
								user.getUserName());
						if (failedReason != null) {
							String errorCode = failedReason.getErrorCode();
							errorCode = getReason(errorCode);
							deviceOver.setReason(errorCode);
							logger.debug("*****users product...****" + productValue + "....." + errorCode + "....."
									+ user.getUserName());
						}

						deviceOverviews.add(deviceOver);
					}
				}

				logger.debug("..deviceOverviews....." + deviceOverviews.size());

			}
			// get all
			else {
				// No policy or user filter: all overview rows of the product in the cloud.
				deviceOverviews = deviceDao.getAllOverviewsForProductType(cloud.getCloudId(), productType);
				logger.debug(productType + ".... bkp overview report.." + deviceOverviews.size());
				if (isUserWithoutDeviceEnabled) {
					List<String> bkpOverViewuserNames = new ArrayList<String>();
					bkpOverViewuserNames = deviceOverviews.stream().filter(line -> Objects.nonNull(line.getUserName()))
							.map(line -> line.getUserName()).collect(Collectors.toList());

					// Each eligible user without any overview row gets a user-only row, using the
					// same case-sensitive name check as the policy branch.
					for (int i = 0; i < users.size(); i++) {
						if (!bkpOverViewuserNames.contains(users.get(i).getUserName())) {
							User user = users.get(i);
							DeviceBackupOverView deviceOver = new DeviceBackupOverView();
							if (user != null) {
								deviceOver = reportUtil.setUserWithoutDeviceElementvalue(user);
								logger.debug("*****users...****" + user.getUserName());
								String productValue = getProdValue(productType);
								logger.debug("*****users product...****" + productValue);
								FailedReason failedReason = userDao.getFailedReason(cloud.getCloudId(), productValue,
										user.getUserName());
								if (failedReason != null) {
									String errorCode = failedReason.getErrorCode();
									errorCode = getReason(errorCode);
									deviceOver.setReason(errorCode);
									logger.debug("*****users product...****" + productValue + "....." + errorCode
											+ "....." + user.getUserName());
								}
								deviceOverviews.add(deviceOver);
							}
						}
					}
				}
			}

			// Overview rows that pass the per-user product gate below.
			List<DeviceBackupOverView> newOverViewList = new ArrayList<>();
			logger.debug(deviceOverviews.size() + "..deviceOverviews before processing....."
					+ backupOverviewElementsList.size());
			// A row is kept once for every user whose name matches it ignoring case and who either
			// has backup enabled for the requested product or is not active. SharePoint uses the
			// user's isSite flag instead of an enabled flag. Example: a BACKUP row for an active
			// user with backup disabled is dropped, but the same user marked inactive is kept. A
			// productType outside the six checked here keeps nothing.
			for (DeviceBackupOverView bkpOVerview : deviceOverviews) {
				for (User user : users) {
					if (bkpOVerview.getUserName().equalsIgnoreCase(user.getUserName())) {
						if (user != null && (productType.equalsIgnoreCase(
								CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType())
								&& (user.isBackupEnabled() || !user.isActive()))) {
							newOverViewList.add(bkpOVerview);

						} else if (user != null
								&& (productType.equalsIgnoreCase(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType())
										&& (user.isOnedriveBkpEnabled() || !user.isActive()))) {
							newOverViewList.add(bkpOVerview);
						} else if (user != null && (productType
								.equalsIgnoreCase(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType())
								&& (user.isExchangeBkpEnabled() || !user.isActive()))) {
							newOverViewList.add(bkpOVerview);
						} else if (user != null
								&& (productType.equalsIgnoreCase(
										CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType())
										&& (user.isSite() || !user.isActive()))) {
							newOverViewList.add(bkpOVerview);
						} else if (user != null && (productType
								.equalsIgnoreCase(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType())
								&& (user.isGmailBkpEnabled() || !user.isActive()))) {
							newOverViewList.add(bkpOVerview);
						} else if (user != null && (productType
								.equalsIgnoreCase(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType())
								&& (user.isGdriveBkpEnabled() || !user.isActive()))) {
							newOverViewList.add(bkpOVerview);
						}
					}

				}
			}

			// Turns the kept rows into report elements, applying the show-blocked-users and
			// show-blocked-devices choices; the returned list replaces the local one.
			backupOverviewElementsList = reportUtil.getOverviewElementsForExistingUsers(cloud,
					backupOverviewElementsList, newOverViewList, reportQueryElement.isShowBlockedUsers(),
					reportQueryElement.isShowBlockedDevices(), productType);
			logger.debug(deviceOverviews.size() + "..backupOverviewElementsList....."
					+ backupOverviewElementsList.size());

			// Enrichment pass. It fills derived fields that the view reads directly and that the
			// file builders test again.
			for (BackupOverviewElement backupOverviewElement : backupOverviewElementsList) {
				// A first backup counts as completed when either a first end time or a last
				// successful end time is present.
				boolean isFirstBkpCompleted = !StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())
						|| !StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime());

				long percentage = 0;

				if (backupOverviewElement.getTotalSizeToUploadInKB() != 0
						&& backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB() != 0) {
					percentage = reportUtil.getPercentageCompleted(backupOverviewElement.getTotalSizeToUploadInKB(),
							backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB());
				} else {
					percentage = getPercentageCompleted(backupOverviewElement.getTotalNoOfFiles(),
							backupOverviewElement.getNoOfFilesRemaining());
				}

				// The percentage used for display comes from file counts. Total "200" and
				// remaining "50" give (150 × 100) / 200 = 75. A remaining count of "0" or an empty
				// one yields 0 through the final guard in getPercentageCompleted.
				percentage = getPercentageCompleted(backupOverviewElement.getTotalNoOfFiles(),
						backupOverviewElement.getNoOfFilesRemaining());
				// Null becomes an empty string here, so the status checks below need no null test;
				// the file builders use "-" instead.
				String lastBkpStatus = backupOverviewElement.getLastBkpStatus();
				if (lastBkpStatus == null) {
					lastBkpStatus = "";
				}

				boolean isDeviceActive = backupOverviewElement.isDeviceActive();

				// Running means all of the following: a non-empty status that is none of
				// COMPLETED, PAUSED, INTERRUPTED, ABORTED, EXITED or STOPPED; a remaining-files
				// count; and an active device. Example: STARTED with remaining "12" on an active
				// device is running, but the same on a blocked device is not.
				boolean isBackupRunning = (StringUtils.isNotEmpty(lastBkpStatus)
						&& !(CPHelperConstant.BACKUP_STATUS.COMPLETED.toString().equalsIgnoreCase(lastBkpStatus))
						&& !(CPHelperConstant.BACKUP_STATUS.PAUSED.toString().equalsIgnoreCase(lastBkpStatus))
						&& !(CPHelperConstant.BACKUP_STATUS.INTERRUPTED.toString().equalsIgnoreCase(lastBkpStatus))
						&& !(CPHelperConstant.BACKUP_STATUS.ABORTED.toString().equalsIgnoreCase(lastBkpStatus))
						&& !(CPHelperConstant.BACKUP_STATUS.EXITED.toString().equalsIgnoreCase(lastBkpStatus))
						&& !(CPHelperConstant.BACKUP_STATUS.STOPPED.toString().equalsIgnoreCase(lastBkpStatus))
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining())) && isDeviceActive;

				// The current backup start is filled only while running. If the recorded start
				// precedes the last successful end, it is moved to that end plus 7,200,000 ms,
				// which is two hours. Example: last success ended 10:00 and the recorded start is
				// 09:50, so 12:00 is shown.
				String lstBkpStartTimeStr = "";
				if (!StringUtils.isEmpty(lastBkpStatus)
						&& !CPHelperConstant.BACKUP_STATUS.COMPLETED.toString().equalsIgnoreCase(lastBkpStatus)
						&& isBackupRunning) {
					lstBkpStartTimeStr = backupOverviewElement.getLastBkpStartTime();
					if (StringUtils.isNotEmpty(lstBkpStartTimeStr)
							&& StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						long lstBkpStartTime = reportUtil.getTime(backupOverviewElement.getLastBkpStartTime());
						long lstsuccessBkpEndTime = reportUtil
								.getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						if (lstBkpStartTime < lstsuccessBkpEndTime) {
							lstBkpStartTime = lstsuccessBkpEndTime + 7200000;
						}
						lstBkpStartTimeStr = reportUtil.getDateInFormat(lstBkpStartTime,
								DD_MMM_YYYY_HH_MM_SS);
					}
				}
				// Completion is shown as, for example, "75%" only when a first backup has started,
				// the status is neither COMPLETED nor SCANNING, and a remaining count exists.
				// Otherwise it is "-".
				String percent = "-";
				if (StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpStartTime())
						&& !lastBkpStatus.equalsIgnoreCase(CPHelperConstant.BACKUP_STATUS.COMPLETED.toString())
						&& !lastBkpStatus.equalsIgnoreCase(CPHelperConstant.BACKUP_STATUS.SCANNING.toString())
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining())) {
					percent = String.valueOf(percentage) + "%";
				}
				// Last heard is the later of the agent's last access time and the last backup end.
				// It is then raised to the last successful end if that is later still. Example:
				// access 09:00, last end 10:00 and last success end 11:00 give 11:00.
				String lastHeardDate = "";
				if (backupOverviewElement.getLastAccessedTime() > 0
						|| StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime())
						|| StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())
						|| StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					String lastAccessTime = reportUtil.getDateInFormat(backupOverviewElement.getLastAccessedTime(),
							DD_MMM_YYYY_HH_MM_SS);

					// With no last end time the access time is taken. With a non-positive access
					// time the last end is taken. Only when both exist are they compared.
					if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
						lastHeardDate = lastAccessTime;

					} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
						lastHeardDate = backupOverviewElement.getLastBkpEndTime();
					} else {
						// Both strings are parsed with the same pattern so they compare as
						// instants. A last end time in another layout makes parse throw
						// ParseException, which ends the whole report call.
						SimpleDateFormat sdf = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);
						Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());
						Date lastAgentAccessTime = sdf.parse(lastAccessTime);
						if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
							lastHeardDate = backupOverviewElement.getLastBkpEndTime();
						} else {
							lastHeardDate = lastAccessTime;
						}
					}
					long lastHeardDateTime = reportUtil.getTime(lastHeardDate);
					if (!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						long lstsuccessBkpEndTime = reportUtil
								.getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						if (lastHeardDateTime < lstsuccessBkpEndTime) {
							lastHeardDate = reportUtil.getDateInFormat(lstsuccessBkpEndTime,
									DD_MMM_YYYY_HH_MM_SS);
						}
					}
				}
				// Falls back to the installation date, read with Long.parseLong. A non-numeric
				// value throws NumberFormatException.
				if (StringUtils.isEmpty(lastHeardDate)
						&& StringUtils.isNotEmpty(backupOverviewElement.getEpaInstallationDate())) {
					lastHeardDate = reportUtil.getDateInFormat(
							Long.parseLong((backupOverviewElement.getEpaInstallationDate())),
							DD_MMM_YYYY_HH_MM_SS);
				}

				// Written before the STARTED check below, which may overwrite this per-cent field
				// with "-".
				backupOverviewElement.setTotalCurrentlyRunningBkpSizeInPer(percent);
				backupOverviewElement.setBackupRunning(isBackupRunning);
				backupOverviewElement.setFirstBackupCompleted(isFirstBkpCompleted);
				backupOverviewElement.setCurrentBkpStartTime(lstBkpStartTimeStr);

				// A completed backup shows "-" as the current status. Any other status, including
				// the empty string that replaced null, is stored as is.
				if (StringUtils.isNotEmpty(lastBkpStatus)
						&& lastBkpStatus.equalsIgnoreCase(CPHelperConstant.BACKUP_STATUS.COMPLETED.toString())) {
					backupOverviewElement.setCurrentBkpStatus("-");
				} else {
					backupOverviewElement.setCurrentBkpStatus(lastBkpStatus);
				}
				backupOverviewElement.setLastHeardTime(lastHeardDate);
				// Millisecond form of last heard, derived from the string just stored.
				backupOverviewElement.setLastHeardTimeInMillis(reportUtil.getTime(lastHeardDate));

				// Any status other than STARTED has no current progress. The running file count is
				// zeroed, and the running size and running per-cent fields become "-".
				if (!(StringUtils.isNotEmpty(lastBkpStatus)
						&& lastBkpStatus.equalsIgnoreCase(CPHelperConstant.BACKUP_STATUS.STARTED.toString()))) {
					backupOverviewElement.setCurrentlyRunningBkpNoOfFiles(0L);
					backupOverviewElement.setCurrentlyRunningBkpTotalSizeOfFiles("-");
					backupOverviewElement.setTotalCurrentlyRunningBkpSizeInPer("-");
				}

				// The last successful end time survives only when no backup is running; otherwise
				// it is replaced by "-". Both file builders test this field with isEmpty, and "-"
				// counts as present there.
				if (!isBackupRunning && !StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
					backupOverviewElement
							.setLastSuccessfulBackupEndTime(backupOverviewElement.getLastSuccessfulBackupEndTime());

				} else {
					backupOverviewElement.setLastSuccessfulBackupEndTime("-");
				}
				logger.debug(backupOverviewElement.getUserId() + "..." + backupOverviewElement.getReason() + "..."
						+ "percentage...." + percentage);

				// Completion figure the view reads. It is always the percent string computed above
				// and is unaffected by the STARTED reset.
				backupOverviewElement.setCurrentBkpCompletionPct("" + percent);
				bkpOverviewElementsList.add(backupOverviewElement);
			}
			backupoverviewResponse.setBackupOverview(bkpOverviewElementsList);

			// Each operation is honoured only if the product's report settings allow that format;
			// otherwise control falls through to the invalid-operation exception. Operation types
			// are compared as strings.
			if (Report.BACKUP_OVERVIEW.getProducts().get(reportQueryElement.getProductType()).isView()
					&& ReportQueryElement.ReportOperation.GENERATE_VIEW.toString()
							.equals(reportQueryElement.getOperationType().toString())) {
				logger.debug("Generated view as per operationType, status=completed");
				return backupoverviewResponse;
			} else if (Report.BACKUP_OVERVIEW.getProducts().get(reportQueryElement.getProductType()).isExcel()
					&& ReportQueryElement.ReportOperation.GENERATE_EXCEL.toString()
							.equals(reportQueryElement.getOperationType().toString())) {
				if (bkpOverviewElementsList != null && bkpOverviewElementsList.size() > 0) {
					// Sorted by user id, then device name, so each user's devices sit next to each
					// other in the file.
					Comparator<BackupOverviewElement> comparator = Comparator
							.comparing(BackupOverviewElement::getUserId)
							.thenComparing(BackupOverviewElement::getDeviceName);
					// get the current millis
					Long currentmills = System.currentTimeMillis();
					// Every element gets the same timestamp. The Excel builder reads it from the
					// first element as the report-generated time.
					for (BackupOverviewElement element : bkpOverviewElementsList) {
						element.setOverviewJobTime(String.valueOf(currentmills));
					}
					// The sorted copy replaces the list and is what the Excel builder receives.
					bkpOverviewElementsList = bkpOverviewElementsList.stream().filter(Objects::nonNull).sorted(comparator).collect(Collectors.toList());
					createExcelForXlsx(cloud, bkpOverviewElementsList, reportQueryElement, productType, response);
					logger.debug("BackupOverview excel report generated successfully");
					// Only the Excel path sets status 200 explicitly before returning null.
					response.setStatus(HttpServletResponse.SC_OK);
					return null;

				} else {
					logger.debug("No record found to create excel for backup overview");
					// The status code is carried only as the exception's message text.
					throw new Exception(Integer.toString(HttpServletResponse.SC_FORBIDDEN));
				}

			} else if (Report.BACKUP_OVERVIEW.getProducts().get(reportQueryElement.getProductType()).isPdf()
					&& ReportQueryElement.ReportOperation.GENERATE_PDF.toString()
							.equals(reportQueryElement.getOperationType().toString())) {

				if (bkpOverviewElementsList != null && bkpOverviewElementsList.size() > 0) {
					Comparator<BackupOverviewElement> comparator = Comparator
							.comparing(BackupOverviewElement::getUserId)
							.thenComparing(BackupOverviewElement::getDeviceName);
					// get the current millis
					Long currentmills = System.currentTimeMillis();
					for (BackupOverviewElement element : bkpOverviewElementsList) {
						element.setOverviewJobTime(String.valueOf(currentmills));
					}
					bkpOverviewElementsList = bkpOverviewElementsList.stream().filter(Objects::nonNull).sorted(comparator).collect(Collectors.toList());

					// The PDF header uses a fresh current time rather than the stamp set just
					// above.
					createPdfOfBackupOverviewWithOpenPDF(cloud, bkpOverviewElementsList, reportQueryElement, productType,
							response);

					logger.debug("BackupOverview pdf report generated successfully");
					return null;

				} else {
					logger.debug("No record found to create excel for backup overview");
					throw new Exception(Integer.toString(HttpServletResponse.SC_FORBIDDEN));
				}
			} else {
				// Reached for an unknown operation type, or for one the product's report settings
				// do not enable.
				throw new Exception("Not a valid operation Type");
			}
		} catch (Exception e) {
			// Logs without the cause and rethrows the same exception, so the caller sees its
			// original type and message.
			logger.error("There is an exception during generating a report for Backup overview");
			throw e;
		}
	}

	/**
	 * Example: "403" becomes "403 Permission denied." while "500" is returned unchanged. Null or
	 * empty input is returned as given.
	 */
	private String getReason(String errorCode) {
		if (!StringUtils.isEmpty(errorCode)) {
			if (errorCode.equalsIgnoreCase("403")) {
				errorCode = errorCode + " Permission denied.";
			} else if (errorCode.equalsIgnoreCase("404")) {
				errorCode = errorCode + " check if user exists or mail license enabled.";
			}
		}
		return errorCode;
	}

	/**
	 * Maps the product type, ignoring case, to a Device.TYPE constant name: SharePoint to
	 * SHAREPOINT, ODB to ONEDRIVE, Exchange to OUTLOOK, and Backup, Gmail and Google Drive to
	 * their own names. Any other product type yields the empty string, and getFailedReason is then
	 * asked with that.
	 */
	private String getProdValue(String productType) {
		String productValue = "";
		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equalsIgnoreCase(productType)) {
			productValue = Device.TYPE.SHAREPOINT.name();
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equalsIgnoreCase(productType)) {
			productValue = Device.TYPE.ONEDRIVE.name();
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equalsIgnoreCase(productType)) {
			productValue = Device.TYPE.OUTLOOK.name();
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType().equalsIgnoreCase(productType)) {
			productValue = Device.TYPE.BACKUP.name();
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equalsIgnoreCase(productType)) {
			productValue = Device.TYPE.GMAIL.name();
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(productType)) {
			productValue = Device.TYPE.GOOGLEDRIVE.name();
		}
		return productValue;
	}

	/**
	 * Parses both counts with Integer.parseInt, so non-numeric text or values beyond int range
	 * throw NumberFormatException. Empty or null counts read as 0. Worked: total 200 and remaining
	 * 50 give 150 × 100 / 200 = 75. Total 200 with remaining 0 gives 0, and total 0 gives 0, both
	 * through the last check.
	 */
	private long getPercentageCompleted(String totalNoOfFiles, String noOfFilesRemaining) throws Exception {
		long totalNoOfFilesValue = 0;
		long noOfFilesRemainingValue = 0;
		if (!StringUtils.isEmpty(totalNoOfFiles)) {
			totalNoOfFilesValue = Integer.parseInt(totalNoOfFiles);
		}
		if (!StringUtils.isEmpty(noOfFilesRemaining)) {
			noOfFilesRemainingValue = Integer.parseInt(noOfFilesRemaining);
		}
		long filesBackedup = totalNoOfFilesValue - noOfFilesRemainingValue;
		long percentage = 100;
		if (totalNoOfFilesValue != 0) {
			percentage = (long) ((filesBackedup * 100l) / totalNoOfFilesValue);
		}
		if (percentage > 100) {
			percentage = 100;
		}
		if (totalNoOfFilesValue <= 0 || noOfFilesRemainingValue <= 0) {
			percentage = 0;
		}
		return percentage;
	}

	/**
	 * Does nothing for an empty list. It builds the rows, writes them into one sheet named by the
	 * report's first file-name part, and hands the workbook to writeExcelForXlsx. Only when the
	 * request has no display name does it upload the returned file and set the signedUrl header.
	 * try-with-resources closes the workbook even when a step throws.
	 */
	private void createExcelForXlsx(Cloud cloud, List<BackupOverviewElement> backupOverviewElementsList,
			ReportQueryElement reportQueryElement, String productType, HttpServletResponse response) throws Exception {
		if (!backupOverviewElementsList.isEmpty()) {
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				BackupOverviewElement element = backupOverviewElementsList.get(0);
				// The job time stamped in generateReport becomes the "Report generated on" value.
				String overViewTime = element.getOverviewJobTime();
				logger.debug(" Before creating excel for overview ...");
				List<List> recordToAdd = updateValuesToExcel(cloud, backupOverviewElementsList,
						reportUtil.getLongValue(overViewTime), reportQueryElement, productType);
				excelReportUtil.createExcelSheet(recordToAdd, workbook, Report.BACKUP_OVERVIEW.getFileName()[0]);
				String file = excelReportUtil.writeExcelForXlsx(cloud.getCloudId(), workbook, reportQueryElement,
						Report.BACKUP_OVERVIEW.getFileName()[0], cloud.getCloudName());
				logger.debug(" After creating excel for overview ...");
				if (StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
					String url = blobStorageHelper.uploadreportsToBlob(cloud, file,
							Report.BACKUP_OVERVIEW.getFileName()[1], Report.BACKUP_OVERVIEW.getFileName()[0], false, 0L);
					response.setHeader("signedUrl", url);
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Returns the sheet as rows of cell strings: a generated-on row, a one-cell summary of the
	 * request filters, a title row, the header row, then one row per element. Every optional
	 * header block has a matching block in the row loop under the same condition. A column added
	 * or removed in one place must be mirrored in the other, or cells shift under the wrong
	 * headers.
	 */
	private List<List> updateValuesToExcel(Cloud cloud, List<BackupOverviewElement> bkpOverViewList, long reportDate,
			ReportQueryElement reportQueryElement, String productType) throws Exception {
		int cloudId = cloud.getCloudId();
		// Per-cloud switches, read once for the whole sheet, that turn optional column groups on
		// or off.
		boolean showAdditionalAdAttrbs = registry.get(cloudId).showAdditionalAdAttrbs();
		boolean showAddReportAttrbs = registry.get(cloudId).showAddReportAttr();
		// ODB enablement adds the Backup Target Assigned and Reason column pair.
		boolean isODBEnabled = isODBEnabled(cloud.getCloudCustomisableDetails());
		CloudProperties cloudProperties = cloudDao.getCloudProperties(cloud.getCloudId());
		Boolean isShowUserConsentFieldInPolicies = cloudProperties.isShowUserConsentFieldInPolicies();
		boolean isSoftBlockEnabled = cloudProperties.isSoftBlockEnabled();

		List<List> recordToAdd = new ArrayList<>();
		List<String> headerRow = new ArrayList<>();

		// SharePoint uses a site-based layout and everything else a user-and-asset layout. Both
		// insert the three soft-block columns right after the status column when soft block is on.
		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.SITE_NAME.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.SITE_STATUS.getHeaders());
			
			if (isSoftBlockEnabled) {
				headerRow.add(BACKUP_OVERVIEW_CONSTANTS.SOFT_BLOCK_ENABLED.getHeaders());
				headerRow.add(BACKUP_OVERVIEW_CONSTANTS.SOFT_BLOCK_ENABLED_DATE.getHeaders());
				headerRow.add(BACKUP_OVERVIEW_CONSTANTS.SOFT_BLOCK_ENABLED_TIME.getHeaders());
			}
			
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.SITE_INSTALLATION_DATE.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.SITE_INSTALLATION_TIME.getHeaders());
		} else {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.USER_ID.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.EMAIL_ID.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.USER_STATUS.getHeaders());
			
			if (isSoftBlockEnabled) {
				headerRow.add(BACKUP_OVERVIEW_CONSTANTS.SOFT_BLOCK_ENABLED.getHeaders());
				headerRow.add(BACKUP_OVERVIEW_CONSTANTS.SOFT_BLOCK_ENABLED_DATE.getHeaders());
				headerRow.add(BACKUP_OVERVIEW_CONSTANTS.SOFT_BLOCK_ENABLED_TIME.getHeaders());
			}
			
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.ASSET_NAME.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.ASSET_STATUS.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.ASSET_INSTALLATION_DATE.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.ASSET_INSTALLATION_TIME.getHeaders());
		}

		// OS type is always present. Client Version is added only for products other than
		// SharePoint, Exchange, ODB, Gmail and Google Drive, compared with case-sensitive equals.
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.OS_TYPE.getHeaders());
		if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
				.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType()
						.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType()
						.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType()
						.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()
						.equals(reportQueryElement.getProductType())) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.CLIENT_VERSION.getHeaders());
		}


		// The two consent columns follow the same flag in the row loop.
		if (isShowUserConsentFieldInPolicies) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.CONSENT_GIVEN.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.CONSENT_GIVEN_TIME.getHeaders());
		}

		// One policy-name column for each of the six known products. Any other product type gets
		// none, and the row loop likewise adds no cell.
		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType)) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.ONEDRIVE_FOR_BUSINESS_POLICY_NAME.getHeaders());
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType)) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.EXCHANGE_FOR_BUSINESS_POLICY_NAME.getHeaders());
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.SHAREPOINT_ONLINE_POLICY_NAME.getHeaders());
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType().equals(productType)) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.POLICY_NAME.getHeaders());
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equals(productType)) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.GMAIL_POLICY_NAME.getHeaders());
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equals(productType)) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.GDRIVE_POLICY_NAME.getHeaders());
		}

		if (isODBEnabled) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.BACKUP_TARGET_ASSIGNED.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.REASON.getHeaders());
		}

		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.FIRST_BACKUP_START_DATE.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.FIRST_BACKUP_START_TIME.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.FIRST_BACKUP_END_DATE.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.FIRST_BACKUP_END_TIME.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.FULL_BACKUP_COMPLETED.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LAST_SUCCESSFUL_BACKUP_START_DATE.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LAST_SUCCESSFUL_BACKUP_START_TIME.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LAST_SUCCESSFUL_BACKUP_END_DATE.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LAST_SUCCESSFUL_BACKUP_END_TIME.getHeaders());
		// The four raw last-backup start and end columns appear only when the cloud asks for
		// additional report attributes.
		if (showAddReportAttrbs) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LAST_BACKUP_START_DATE.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LAST_BACKUP_START_TIME.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LAST_BACKUP_END_DATE.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LAST_BACKUP_END_TIME.getHeaders());

		}
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.IS_LAST_BACKUP_COMPLETED.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_START_DATE.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_START_TIME.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_STATUS.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_COMPLETION.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.IS_BACKUP_RUNNING.getHeaders());

		// Last heard date and time appear only for products other than SharePoint, ODB, Exchange,
		// Gmail and Google Drive.
		if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType)
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType)
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType()
						.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()
						.equals(reportQueryElement.getProductType())) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LAST_HEARD_DATE.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LAST_TIME_HEARD.getHeaders());
		}
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.TOTAL_DATA_BACKED_UP.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.NOTES.getHeaders());
		// Directory attributes. The status header reads Azure Active Directory when the cloud has
		// an "AAD Enabled" detail, otherwise Active Directory. The cell is a Y/N from the
		// element's account status either way.
		if (showAdditionalAdAttrbs) {
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.DISPLAY_NAME.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LOCATION.getHeaders());
			headerRow.add(BACKUP_OVERVIEW_CONSTANTS.DEPARTMENT.getHeaders());
			if (isAADEnabled(cloud.getCloudCustomisableDetails()))
				headerRow.add(BACKUP_OVERVIEW_CONSTANTS.AZURE_ACTIVE_DIRECTORY_USER_STATUS.getHeaders());
			else
				headerRow.add(BACKUP_OVERVIEW_CONSTANTS.ACTIVE_DIRECTORY_USER_STATUS.getHeaders());
		}
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.FULL_BACKUP_SIZE.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.FULL_BACKUP_NO_OF_FILES.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LAST_SUCCESSFUL_BACKUP_SIZE.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.LAST_SUCCESSFUL_BACKUP_NO_OF_FILES.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_PROGRESS_SIZE.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_PROGRESS_NO_OF_FILES.getHeaders());
		headerRow.add(BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_EXPECTED_SIZE.getHeaders());

		// First row: the label plus the job time and the JVM's short time-zone name.
		List<String> reportHeaderRow = new ArrayList<>();
		reportHeaderRow.add(BACKUP_OVERVIEW_CONSTANTS.REPORT_GENERATED_ON.getHeaders()
				+ getTimeZoneShortFormat(reportDate));
		recordToAdd.add(reportHeaderRow);

		List<String> userInputsRow = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		// Summary line of the filters in effect, with pieces separated by three spaces. Example:
		// "Policy Name :P1, P2   User ID : u1   Include Users without a asset installed: YES
		// ...".
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			sb.append(BACKUP_OVERVIEW_CONSTANTS.POLICYNAME.getHeaders() + policyNames + "   ");
		}

		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				sb.append(BACKUP_OVERVIEW_CONSTANTS.SITENAME.getHeaders() + reportQueryElement.getDeviceName() + "   ");
			}
		} else {
			if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
				sb.append(BACKUP_OVERVIEW_CONSTANTS.USERNAME.getHeaders() + reportQueryElement.getUserName() + "   ");
			}
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				sb.append(BACKUP_OVERVIEW_CONSTANTS.ASSETNAME.getHeaders() + reportQueryElement.getDeviceName() + "   ");
			}
		}

		// Yes/no labels for the three include flags. The users-without-asset default is written
		// "No", while the other two default to "NO".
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

		// SharePoint summarises only blocked sites; other products list all three include flags.
		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
			sb.append(
					BACKUP_OVERVIEW_CONSTANTS.INCLUDE_BLOCKED_SITES.getHeaders() + includeblockeddevices + "   ");
		} else {
			sb.append(BACKUP_OVERVIEW_CONSTANTS.INCLUDE_USERS_WITHOUT_A_ASSET_INSTALLED.getHeaders()
					+ includeUserswithoutdevice + "   ");
			sb.append(BACKUP_OVERVIEW_CONSTANTS.INCLUDE_BLOCKED_USERS.getHeaders() + includeblockedusers + "   ");
			sb.append(BACKUP_OVERVIEW_CONSTANTS.INCLUDE_BLOCKED_ASSETS.getHeaders() + includeblockeddevices + "   ");
		}

		userInputsRow.add(sb.toString());
		recordToAdd.add(userInputsRow);

		// Fixed title row, then the header row, before any data rows.
		List<String> titleRow = new ArrayList<>();
		titleRow.add("Backup Overview");
		recordToAdd.add(titleRow);
		recordToAdd.add(headerRow);

		// Users of the product, searched per row by case-insensitive name to read soft-block
		// state.
		List<User> users = userDao.getAllUsersForProductType(cloud.getCloudId(), productType);

		for (BackupOverviewElement backupOverviewElement : bkpOverViewList) {
			List<String> firstRow = new ArrayList<>();
			// Starts as a new User and receives the first matching user's properties by copy. With
			// no match it stays a freshly built User, and the soft-block cells come from that
			// object.
			User user = new User();
			try {
				for (User userElement : users) {
					if (userElement.getUserName().equalsIgnoreCase(backupOverviewElement.getUserId())) {
						BeanUtils.copyProperties(userElement, user);
						break;
					}
				}
				boolean isDeviceActive = false;
				// SharePoint rows start with site name and site status, with "-" written for empty
				// values.
				if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
					if (!StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
						firstRow.add(backupOverviewElement.getDeviceName());
					} else {
						firstRow.add("-");
					}

					// Set in both layouts, and later feeds this row's running flag.
					isDeviceActive = backupOverviewElement.isDeviceActive();
					String deviceActive = getDeviceActiveState(backupOverviewElement, isDeviceActive);
					if (!StringUtils.isEmpty(deviceActive)) {
						firstRow.add(deviceActive);
					} else {
						firstRow.add("-");
					}
					if (isSoftBlockEnabled) {
						if (user != null) {
							if (user.isSoftBlockEnabled()) {
								firstRow.add("Yes");
								// The soft-block time is split into a date cell and a time cell
								// from the same value.
								firstRow.add(reportUtil.getDateInFormat(Long.valueOf(user.getSoftBlockedTime()),DD_MMM_YYYY));
								firstRow.add(reportUtil.getDateInFormat(Long.valueOf(user.getSoftBlockedTime()),HH_MM_SS));
							} else {
								firstRow.add("No");
								firstRow.add("-");
								firstRow.add("-");
							}
						}else {
							firstRow.add("-");
							firstRow.add("-");
							firstRow.add("-");
						}
					}
				} else {
					firstRow.add(backupOverviewElement.getUserId());
					firstRow.add(backupOverviewElement.getEmailId());

					// "Active" or "Blocked" from the element's user flag.
					String userActive = getUserActiveStatus(backupOverviewElement);
					firstRow.add(userActive);
					
					if (isSoftBlockEnabled) {
						if (user != null) {
							if (user.isSoftBlockEnabled()) {
								firstRow.add("Yes");
								firstRow.add(reportUtil.getDateInFormat(Long.valueOf(user.getSoftBlockedTime()),DD_MMM_YYYY));
								firstRow.add(reportUtil.getDateInFormat(Long.valueOf(user.getSoftBlockedTime()),HH_MM_SS));
							} else {
								firstRow.add("No");
								firstRow.add("-");
								firstRow.add("-");
							}
						}else {
							firstRow.add("-");
							firstRow.add("-");
							firstRow.add("-");
						}
					}

					if (!StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
						firstRow.add(backupOverviewElement.getDeviceName());
					} else {
						firstRow.add("-");
					}

					isDeviceActive = backupOverviewElement.isDeviceActive();
					String deviceActive = getDeviceActiveState(backupOverviewElement, isDeviceActive);
					if (!StringUtils.isEmpty(deviceActive)) {
						firstRow.add(deviceActive);
					} else {
						firstRow.add("-");
					}
				}

				// Installation date and time. Two "-" cells are written when there is none,
				// keeping the columns aligned.
				if (!StringUtils.isEmpty(backupOverviewElement.getEpaInstallationDate())) {
					long installtionTimeStamp = reportUtil.getTime(backupOverviewElement.getEpaInstallationDate());
					firstRow.add(reportUtil.getDateInFormat(installtionTimeStamp, DD_MMM_YYYY));
					firstRow.add(reportUtil.getDateInFormat(installtionTimeStamp, HH_MM_SS));
				} else {
					firstRow.add("-");
					firstRow.add("-");
				}

				// The OS cell appends the text between the first "(" and the first ")" of the
				// version, wrapped in parentheses. A version without "(" is appended whole.
				// Example: type "Win" and version "x (Pro) y" give "Win(Pro)".
				String osVersionBits = "";
				if (!StringUtils.isEmpty(backupOverviewElement.getOsVersion())) {
					if (backupOverviewElement.getOsVersion().contains("(")) {
						osVersionBits = "(" + backupOverviewElement.getOsVersion().substring(
								backupOverviewElement.getOsVersion().indexOf("(") + 1,
								backupOverviewElement.getOsVersion().indexOf(")")) + ")";
					} else {
						osVersionBits = backupOverviewElement.getOsVersion();
					}
				}

				if (!StringUtils.isEmpty(backupOverviewElement.getOsType())) {
					firstRow.add(backupOverviewElement.getOsType() + osVersionBits);
				} else {
					firstRow.add("-");
				}

				if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
						.equals(reportQueryElement.getProductType())
						&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType()
								.equals(reportQueryElement.getProductType())
						&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType()
								.equals(reportQueryElement.getProductType())
						&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType()
								.equals(reportQueryElement.getProductType())
						&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()
								.equals(reportQueryElement.getProductType())) {
					if (!StringUtils.isEmpty(backupOverviewElement.getClientVersion())) {
						firstRow.add(backupOverviewElement.getClientVersion());
					} else {
						firstRow.add("-");
					}
				}

				// Consent cells only for OS types starting with "Window" or "Mac"; other rows get
				// two empty cells.
				if (isShowUserConsentFieldInPolicies) {
					if (backupOverviewElement.getOsType().startsWith("Window")
							|| backupOverviewElement.getOsType().startsWith("Mac")) {
						firstRow.add(backupOverviewElement.getConsentGiven());
						firstRow.add(backupOverviewElement.getConsentGivenTime());
					} else {
						firstRow.add("");
						firstRow.add("");
					}
				}

				if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType)) {
					firstRow.add(backupOverviewElement.getOneDrivePolicyName());
				} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType)) {
					firstRow.add(backupOverviewElement.getExchangePolicyName());
				} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
					firstRow.add(backupOverviewElement.getSpPolicyName());
				} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType().equals(productType)) {
					firstRow.add(backupOverviewElement.getPolicyName());
				} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equals(productType)) {
					firstRow.add(backupOverviewElement.getGmailPolicyName());
				} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equals(productType)) {
					firstRow.add(backupOverviewElement.getGdrivePolicyName());
				}

				// Target assigned is Yes/No. The Reason cell is empty only when the target is
				// assigned and the error code is 0; otherwise it holds the text for the code. For
				// example, an unassigned user with code 0 reads "Newly created user".
				if (isODBEnabled) {
					if (backupOverviewElement.isBackupTargetAssigned()) {
						firstRow.add("Yes");
					} else {
						firstRow.add("No");
					}
					if (backupOverviewElement.isBackupTargetAssigned()
							& backupOverviewElement.getBackupTargetErrorCode() == 0) {
						firstRow.add("");
					} else {
						firstRow.add(getCommentsForErrorCode(backupOverviewElement.getBackupTargetErrorCode()));
					}
				}

				// First start comes from reportUtil.getFirstBkpStartTime. A date or time that
				// formats to an empty string becomes "-".
				long firstBkpStartTime = reportUtil.getFirstBkpStartTime(backupOverviewElement);
				if (!StringUtils.isEmpty(reportUtil.getDateInFormat(firstBkpStartTime, DD_MMM_YYYY))) {
					firstRow.add(reportUtil.getDateInFormat(firstBkpStartTime, DD_MMM_YYYY));
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(reportUtil.getDateInFormat(firstBkpStartTime, HH_MM_SS))) {
					firstRow.add(reportUtil.getDateInFormat(firstBkpStartTime, HH_MM_SS));
				} else {
					firstRow.add("-");
				}

				// Converted before the emptiness check, but the cells use it only when the end
				// time string is present.
				long firstbackupEndTime = reportUtil.getTime(backupOverviewElement.getFirstBkpEndTime());
				if (!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add(reportUtil.getDateInFormat(firstbackupEndTime, DD_MMM_YYYY));
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add(reportUtil.getDateInFormat(firstbackupEndTime, HH_MM_SS));
				} else {
					firstRow.add("-");
				}

				String lastSuccessfulBackupEndTime = backupOverviewElement.getLastSuccessfulBackupEndTime();
				String lastSuccessfulBackupEndDate = "";

				// Full Backup Completed uses the flag set during enrichment in generateReport.
				firstRow.add(getFirstBkpCompletedState(backupOverviewElement.isFirstBackupCompleted()));

				String lastSuccessBkpStartTime = "";
				String lastSuccessBkpStartDate = "";
				// After a completed first backup, missing last-successful times are taken from the
				// first backup. This writes back into the element, so the current-backup columns
				// below see the filled values. If the start is after the end, the end is shown as
				// start plus two hours: start 10:00 and end 09:00 give 12:00.
				if (backupOverviewElement.isFirstBackupCompleted()) {
					if (StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupStartTime())
							|| StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						backupOverviewElement
								.setLastSuccessfulBackupStartTime(backupOverviewElement.getFirstBkpStartTime());
						backupOverviewElement.setLastSuccessfulBackupEndTime(backupOverviewElement.getFirstBkpEndTime());
					}
					long lstBkpStartTime = reportUtil
							.getTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
					long lstBkpEndTime = reportUtil.getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
					if (lstBkpStartTime > lstBkpEndTime) {
						lstBkpEndTime = lstBkpStartTime + 7200000;
					}
					lastSuccessBkpStartTime = reportUtil.getDateInFormat(lstBkpStartTime, HH_MM_SS);
					lastSuccessBkpStartDate = reportUtil.getDateInFormat(lstBkpStartTime,
							DD_MMM_YYYY);
					lastSuccessfulBackupEndTime = reportUtil.getDateInFormat(lstBkpEndTime,
							HH_MM_SS);
					lastSuccessfulBackupEndDate = reportUtil.getDateInFormat(lstBkpEndTime,
							DD_MMM_YYYY);
				}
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
				// Raw last backup start and end, each split into date and time, or two "-" cells.
				if (showAddReportAttrbs) {
					if (!StringUtils.isEmpty(backupOverviewElement.getLastBkpStartTime())) {
						long lastBkpStartTime = reportUtil.getTime(backupOverviewElement.getLastBkpStartTime());
						firstRow.add(reportUtil.getDateInFormat(lastBkpStartTime, DD_MMM_YYYY));
						firstRow.add(reportUtil.getDateInFormat(lastBkpStartTime, HH_MM_SS));
					} else {
						firstRow.add("-");
						firstRow.add("-");
					}

					if (!StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
						long lastBkpEndTime = reportUtil.getTime(backupOverviewElement.getLastBkpEndTime());
						firstRow.add(reportUtil.getDateInFormat(lastBkpEndTime, DD_MMM_YYYY));
						firstRow.add(reportUtil.getDateInFormat(lastBkpEndTime, HH_MM_SS));
					} else {
						firstRow.add("-");
						firstRow.add("-");
					}
				}
				// Null status becomes "-". The status cell then shows "-", and the checks below
				// treat it as a non-empty, non-completed status.
				String lastBkpStatus = backupOverviewElement.getLastBkpStatus();
				if (lastBkpStatus == null) {
					lastBkpStatus = "-";
				}

				// last backup completed
				if (backupOverviewElement.isLastBackupCompleted()) {
					firstRow.add("Y");
				} else {
					firstRow.add("N");
				}
				boolean isBackupRunning = StringUtils.isNotEmpty(lastBkpStatus)
						&& !CPHelperConstant.BACKUP_STATUS.COMPLETED.toString().equalsIgnoreCase(lastBkpStatus)
						&& !"PAUSED".equalsIgnoreCase(lastBkpStatus)
						&& !"INTERRUPTED".equalsIgnoreCase(lastBkpStatus)
						&& !"ABORTED".equalsIgnoreCase(lastBkpStatus) && !"EXITED".equalsIgnoreCase(lastBkpStatus)
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining()) && isDeviceActive;

				// Current start, written for any status other than COMPLETED, including "-". When
				// both the last start and the last successful end exist, an earlier start is
				// pushed to that end plus two hours and then split. Otherwise both the date and
				// time cells receive the unsplit raw start string.
				if (!StringUtils.isEmpty(lastBkpStatus)
						&& !CPHelperConstant.BACKUP_STATUS.COMPLETED.toString().equalsIgnoreCase(lastBkpStatus)) {
					String lstBkpStartTimeStr = backupOverviewElement.getLastBkpStartTime();
					String lstBkpStartDateStr = backupOverviewElement.getLastBkpStartTime();
					if (StringUtils.isNotEmpty(lstBkpStartTimeStr)
							&& StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						long lstBkpStartTime = reportUtil.getTime(backupOverviewElement.getLastBkpStartTime());
						long lstsuccessBkpEndTime = reportUtil
								.getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						if (lstBkpStartTime < lstsuccessBkpEndTime) {
							lstBkpStartTime = lstsuccessBkpEndTime + 7200000;
						}
						lstBkpStartTimeStr = reportUtil.getDateInFormat(lstBkpStartTime, HH_MM_SS);
						lstBkpStartDateStr = reportUtil.getDateInFormat(lstBkpStartTime,
								DD_MMM_YYYY);
					}
					if (!StringUtils.isEmpty(lstBkpStartTimeStr) && !StringUtils.isEmpty(lstBkpStartDateStr)) {
						firstRow.add(lstBkpStartDateStr);
						firstRow.add(lstBkpStartTimeStr);
					} else {
						firstRow.add("-");
						firstRow.add("-");
					}

				} else {
					firstRow.add("-");
					firstRow.add("-");
				}

				// "-" for COMPLETED, otherwise the status text.
				if (lastBkpStatus.equalsIgnoreCase(CPHelperConstant.BACKUP_STATUS.COMPLETED.toString())) {
					firstRow.add("-");
				} else {
					firstRow.add(lastBkpStatus);
				}

				int totalNoOfFiles = 0;
				int noOfFilesRemaining = 0;
				if (!StringUtils.isEmpty(backupOverviewElement.getTotalNoOfFiles()))
					totalNoOfFiles = Integer.parseInt(backupOverviewElement.getTotalNoOfFiles());

				long percentage = 0;
				// Same file-count percentage as in generateReport. It is shown only when a first
				// start and a remaining count exist and the status is neither COMPLETED nor
				// SCANNING.
				percentage = getPercentageCompleted(backupOverviewElement.getTotalNoOfFiles(),
						backupOverviewElement.getNoOfFilesRemaining());

				if (StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpStartTime())
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining())
						&& !lastBkpStatus.equalsIgnoreCase(CPHelperConstant.BACKUP_STATUS.COMPLETED.toString())
						&& !lastBkpStatus.equalsIgnoreCase("SCANNING")) {
					firstRow.add(String.valueOf(percentage) + "%");
				} else {
					firstRow.add("-");
				}
				// Running flag for the Y/N cell. It is like generateReport's test, but also
				// excludes the "-" that replaced null, and it uses isDeviceActive as read for this
				// row above.
				boolean isBackupRunningStatus = StringUtils.isNotEmpty(lastBkpStatus)
						&& !CPHelperConstant.BACKUP_STATUS.COMPLETED.toString().equalsIgnoreCase(lastBkpStatus)
						&& !"PAUSED".equalsIgnoreCase(lastBkpStatus) && !"INTERRUPTED".equalsIgnoreCase(lastBkpStatus)
						&& !"ABORTED".equalsIgnoreCase(lastBkpStatus) && !"EXITED".equalsIgnoreCase(lastBkpStatus)
						&& !"STOPPED".equalsIgnoreCase(lastBkpStatus)
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining()) && isDeviceActive
						&& !(lastBkpStatus.equalsIgnoreCase("-"));

				if (isBackupRunningStatus) {
					firstRow.add("Y");
				} else {
					firstRow.add("N");
				}

				// Mirrors the last-heard header condition, and the value is derived as in
				// generateReport. With no source at all, the two cells are "-" rather than falling
				// back to the installation date.
				if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)
						&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType)
						&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType)
						&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType()
								.equals(reportQueryElement.getProductType())
						&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()
								.equals(reportQueryElement.getProductType())) {
					String lastHeardDate = "";

					if (backupOverviewElement.getLastAccessedTime() <= 0
							&& !StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime())
							&& !StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())
							&& !StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {
						firstRow.add("-");
						firstRow.add("-");
					} else {
						String lastAccessTime = reportUtil.getDateInFormat(backupOverviewElement.getLastAccessedTime(),
								DD_MMM_YYYY_HH_MM_SS);

						if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
							lastHeardDate = lastAccessTime;

						} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
							lastHeardDate = backupOverviewElement.getLastBkpEndTime();
						} else {
							// A ParseException from either string is rethrown and fails the whole
							// sheet.
							try {
								SimpleDateFormat sdf = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);
								Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());
								Date lastAgentAccessTime = sdf.parse(lastAccessTime);

								if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
									lastHeardDate = backupOverviewElement.getLastBkpEndTime();
								} else {
									lastHeardDate = lastAccessTime;
								}
							} catch (Exception e) {
								throw e;
							}
						}

						long lastHeardDateTime = reportUtil.getTime(lastHeardDate);
						if (!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
							long lstsuccessBkpEndTime = reportUtil
									.getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
							if (lastHeardDateTime < lstsuccessBkpEndTime) {
								lastHeardDate = reportUtil.getDateInFormat(lstsuccessBkpEndTime,
										DD_MMM_YYYY_HH_MM_SS);
							}

						}
						// The chosen string is turned back into a timestamp so it can be split
						// into date and time cells.
						long lastHeardTimeStamp = reportUtil.getTime(lastHeardDate);
						firstRow.add(reportUtil.getDateInFormat(lastHeardTimeStamp, DD_MMM_YYYY));
						firstRow.add(reportUtil.getDateInFormat(lastHeardTimeStamp, HH_MM_SS));
					}

				}

				// Total Data Backed Up, then Notes, which holds the element's failure reason, for
				// example a user-only row's "403 Permission denied.".
				firstRow.add(backupOverviewElement.getStorageUtilized());
				firstRow.add(backupOverviewElement.getReason());
				logger.debug(backupOverviewElement.getUserId() + "******user and reason***"
						+ backupOverviewElement.getReason());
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

				// Full and last-successful size and file count need a completed first backup;
				// otherwise four "-" cells.
				if (backupOverviewElement.isFirstBackupCompleted()) {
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

				// Current progress only for STARTED, the same status generateReport keeps these
				// fields for.
				if (StringUtils.isNotEmpty(lastBkpStatus) && (CPHelperConstant.BACKUP_STATUS.STARTED.toString()
						.equalsIgnoreCase(lastBkpStatus))) {
					firstRow.add(backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFiles());
					firstRow.add("" + backupOverviewElement.getCurrentlyRunningBkpNoOfFiles());
				} else {
					firstRow.add("-");
					firstRow.add("-");
				}

				// Expected size for any non-completed status, including "-".
				if (StringUtils.isNotEmpty(lastBkpStatus)
						&& !CPHelperConstant.BACKUP_STATUS.COMPLETED.toString().equalsIgnoreCase(lastBkpStatus)) {
					firstRow.add(backupOverviewElement.getTotalSizeToUpload());
				} else {
					firstRow.add("-");
				}
			} catch (Exception e) {
				throw e;
			}
			// Appended only after all its cells are built, so an exception leaves no partial row
			// in the sheet.
			recordToAdd.add(firstRow);
		}
		return recordToAdd;
	}

	/**
	 * Renders the same columns as the Excel sheet, plus a leading serial-number column, as HTML.
	 * That HTML is converted to a temp PDF, watermarked into the final file, and uploaded. Any
	 * failure after the HTML is built is printed and rethrown to the caller.
	 */
	private void createPdfOfBackupOverviewWithOpenPDF(Cloud cloud,
			List<BackupOverviewElement> backupOverviewElementsList, ReportQueryElement reportQueryElement,
			String productType, HttpServletResponse response) throws Exception {

		int cloudId = cloud.getCloudId();
		String cloudName = cloud.getCloudName();

		// One timestamp names both the temporary and the final file so they pair up. The temporary
		// name ends in "temp.pdf" and the final one in ".pdf".
		long millSec = System.currentTimeMillis();
		String tempFile = "/zallavia//reports/" + cloudName + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
				+ Report.BACKUP_OVERVIEW.getFileName()[0] + "_" + millSec + "temp.pdf";
		String file = "/zallavia//reports/" + cloudName + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
				+ Report.BACKUP_OVERVIEW.getFileName()[0] + "_" + millSec + ".pdf";

		// Same per-cloud switches as the Excel builder, read again here.
		boolean showAdditionalAdAttrbs = registry.get(cloudId).showAdditionalAdAttrbs();
		CloudProperties cloudProperties = cloudDao.getCloudProperties(cloud.getCloudId());
		Boolean isShowUserConsentFieldInPolicies = cloudProperties.isShowUserConsentFieldInPolicies();
		boolean showAddReportAttrbs = registry.get(cloudId).showAddReportAttr();
		boolean isODBEnabled = isODBEnabled(cloud.getCloudCustomisableDetails());
		// Declared outside the loop and set per row before the running-status check uses it.
		boolean isDeviceActive = false;
		String deviceActive = null;
		// Initialize HTML content
		StringBuilder htmlContent = new StringBuilder();
		// Unlike the Excel sheet, the generated-on time is the current time, not the job time
		// stamped on the elements.
		String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());

		// Looked up for soft-block state exactly as in the Excel builder.
		List<User> users = userDao.getAllUsersForProductType(cloud.getCloudId(), productType);
		
		boolean isSoftBlockEnabled = cloudProperties.isSoftBlockEnabled();
		// Fixed styles: a collapsed, bordered table with fixed layout and word wrapping, 10px cell
		// text, and a narrow first column for the serial number.
		htmlContent.append("<!DOCTYPE html>").append("<html>").append("<head>").append("<style>")
				.append(" body {font-family: Arial, sans-serif;}")
				.append("table { width: 100%; border-collapse: collapse;table-layout: fixed }")
				.append("table, th, td { border: 1px solid black; }")
				.append("th, td { padding: 5px; text-align: left; word-wrap: break-word; }")
				.append("th { background-color: #f2f2f2; font-size: 10px; }")
				.append(".col-1 { max-width: 30px;width: 20px; }")
				.append("td { word-wrap: break-word; font-size: 10px; }").append("</style>").append("</head>")
				.append("<body>");

		htmlContent
				.append("<p>" + BACKUP_OVERVIEW_CONSTANTS.REPORT_GENERATED_ON.getHeaders() + currentDate + "</p>");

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

		// Filter flags go in separate paragraphs, one per flag, rather than the single summary
		// line used in Excel.
		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
			htmlContent.append("<p>" + BACKUP_OVERVIEW_CONSTANTS.INCLUDE_BLOCKED_SITES.getHeaders()
					+ includeblockeddevices + "   </p>");
		} else {

			htmlContent.append("<p>"
					+ (new StringBuilder()).append(BACKUP_OVERVIEW_CONSTANTS.INCLUDE_USERS_WITHOUT_A_ASSET_INSTALLED.getHeaders())
							.append(includeUserswithoutdevice).append("   ").toString()
					+ "</p>").append("<p>" + BACKUP_OVERVIEW_CONSTANTS.INCLUDE_BLOCKED_USERS.getHeaders()
							+ includeblockedusers + "   </p>")
					.append("<p>Include blocked Assets: " + includeblockeddevices + "   </p>");
		}
		// User-supplied filter values pass through escapeHtml, so characters such as "<" or "&"
		// render as text.
		if (!reportQueryElement.getPolicyNames().isEmpty()) {

			if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
				// For the 'Server' product type, strip '-<number>' parts from the policy names
				List<String> ServerPolicy = reportQueryElement.getPolicyNames().stream()
						.map(policyName -> policyName.replaceAll("-\\d+", "")).collect(Collectors.toList());

				// After stripping, "Daily-7" reads "Daily" and "Site-12-A" reads "Site-A"; the
				// names are then joined with a comma and a space.
				String policyNames = String.join(", ", ServerPolicy);
				htmlContent.append(
						"<p>" + BACKUP_OVERVIEW_CONSTANTS.POLICYNAME.getHeaders() + " :" + escapeHtml(policyNames) + "</p>");
			} else {
				String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
				htmlContent.append(
						"<p>" + BACKUP_OVERVIEW_CONSTANTS.POLICYNAME.getHeaders() + " :" + escapeHtml(policyNames) + "</p>");
			}
		}
		// Non-SharePoint requests list the user and asset filters; SharePoint lists only the site
		// filter.
		if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
				.equals(reportQueryElement.getProductType())) {
			if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
				htmlContent.append("<p>" + BACKUP_OVERVIEW_CONSTANTS.USERNAME.getHeaders()
						+ escapeHtml(reportQueryElement.getUserName()) + "</p>");
			}
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				htmlContent.append("<p>" + BACKUP_OVERVIEW_CONSTANTS.ASSET_NAME.getHeaders()
						+ " :" + escapeHtml(reportQueryElement.getDeviceName()) + "</p>");
			}
		} else if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
			htmlContent.append("<p>" + BACKUP_OVERVIEW_CONSTANTS.SITE_NAME.getHeaders()
					+ " :" + escapeHtml(reportQueryElement.getDeviceName()) + "</p>");
		}

		// The header row opens with the serial-number column, which has no Excel counterpart. The
		// remaining headers follow the Excel order under the same conditions.
		htmlContent.append("<table>").append("<tr>")
				.append("<th class=\"col-1\">" + BACKUP_OVERVIEW_CONSTANTS.SL_NO.getHeaders() + "</th>");

		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
				.equals(reportQueryElement.getProductType())) {
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.SITE_NAME.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.SITE_STATUS.getHeaders() + "</th>");
			
			if (isSoftBlockEnabled) {
				htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.SOFT_BLOCK_ENABLED.getHeaders() + "</th>");
				htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.SOFT_BLOCK_ENABLED_DATE.getHeaders() + "</th>");
				htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.SOFT_BLOCK_ENABLED_TIME.getHeaders() + "</th>");
			}
			
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.SITE_INSTALLATION_DATE.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.SITE_INSTALLATION_TIME.getHeaders() + "</th>");
		} else {
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.USER_ID.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.EMAIL_ID.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.USER_STATUS.getHeaders() + "</th>");
			
			if (isSoftBlockEnabled) {
				htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.SOFT_BLOCK_ENABLED.getHeaders() + "</th>");
				htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.SOFT_BLOCK_ENABLED_DATE.getHeaders() + "</th>");
				htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.SOFT_BLOCK_ENABLED_TIME.getHeaders() + "</th>");
			}
			
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.ASSET_NAME.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.ASSET_STATUS.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.ASSET_INSTALLATION_DATE.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.ASSET_INSTALLATION_TIME.getHeaders() + "</th>");
		}

		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.OS_TYPE.getHeaders() + "</th>");
		if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
				.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType()
						.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType()
						.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType()
						.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()
						.equals(reportQueryElement.getProductType())) {
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.CLIENT_VERSION.getHeaders() + "</th>");
		}

		if (isShowUserConsentFieldInPolicies) {
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.CONSENT_GIVEN.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.CONSENT_GIVEN_TIME.getHeaders() + "</th>");
		}

		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(reportQueryElement.getProductType())) {
			htmlContent.append(
					"<th>" + BACKUP_OVERVIEW_CONSTANTS.ONEDRIVE_FOR_BUSINESS_POLICY_NAME.getHeaders() + "</th>");
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType()
				.equals(reportQueryElement.getProductType())) {
			htmlContent.append(
					"<th>" + BACKUP_OVERVIEW_CONSTANTS.EXCHANGE_FOR_BUSINESS_POLICY_NAME.getHeaders() + "</th>");
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
				.equals(reportQueryElement.getProductType())) {
			htmlContent.append(
					"<th>" + BACKUP_OVERVIEW_CONSTANTS.SHAREPOINT_ONLINE_POLICY_NAME.getHeaders() + "</th>");
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType()
				.equals(reportQueryElement.getProductType())) {
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.POLICY_NAME.getHeaders() + "</th>");
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equals(productType)) {
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.GMAIL_POLICY_NAME.getHeaders() + "</th>");
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equals(productType)) {
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.GDRIVE_POLICY_NAME.getHeaders() + "</th>");
		}

		if (isODBEnabled) {
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.BACKUP_TARGET_ASSIGNED.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.REASON.getHeaders() + "</th>");
		}
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.FIRST_BACKUP_START_DATE.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.FIRST_BACKUP_START_TIME.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.FIRST_BACKUP_END_DATE.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.FIRST_BACKUP_END_TIME.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.FULL_BACKUP_COMPLETED.getHeaders() + "</th>");
		htmlContent
				.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.LAST_SUCCESSFUL_BACKUP_START_DATE.getHeaders() + "</th>");
		htmlContent
				.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.LAST_SUCCESSFUL_BACKUP_START_TIME.getHeaders() + "</th>");
		htmlContent
				.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.LAST_SUCCESSFUL_BACKUP_END_DATE.getHeaders() + "</th>");
		htmlContent
				.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.LAST_SUCCESSFUL_BACKUP_END_TIME.getHeaders() + "</th>");
		if (showAddReportAttrbs) {
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.LAST_BACKUP_START_DATE.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.LAST_BACKUP_START_TIME.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.LAST_BACKUP_END_DATE.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.LAST_BACKUP_END_TIME.getHeaders() + "</th>");
		}
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.IS_LAST_BACKUP_COMPLETED.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_START_DATE.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_START_TIME.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_STATUS.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_COMPLETION.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.IS_BACKUP_RUNNING.getHeaders() + "</th>");

		if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
				.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType()
						.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType()
						.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType()
						.equals(reportQueryElement.getProductType())
				&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()
						.equals(reportQueryElement.getProductType())) {
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.LAST_HEARD_DATE.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.LAST_TIME_HEARD.getHeaders() + "</th>");
		}
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.TOTAL_DATA_BACKED_UP.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.NOTES.getHeaders() + "</th>");
		if (showAdditionalAdAttrbs) {
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.DISPLAY_NAME.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.LOCATION.getHeaders() + "</th>");
			htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.DEPARTMENT.getHeaders() + "</th>");
			if (isAADEnabled(cloud.getCloudCustomisableDetails()))
				htmlContent.append(
						"<th>" + BACKUP_OVERVIEW_CONSTANTS.AZURE_ACTIVE_DIRECTORY_USER_STATUS.getHeaders() + "</th>");
			else
				htmlContent
						.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.ACTIVE_DIRECTORY_USER_STATUS.getHeaders() + "</th>");
		}
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.FULL_BACKUP_SIZE.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.FULL_BACKUP_NO_OF_FILES.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.LAST_SUCCESSFUL_BACKUP_SIZE.getHeaders() + "</th>");
		htmlContent.append(
				"<th>" + BACKUP_OVERVIEW_CONSTANTS.LAST_SUCCESSFUL_BACKUP_NO_OF_FILES.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_PROGRESS_SIZE.getHeaders() + "</th>");
		htmlContent.append(
				"<th>" + BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_PROGRESS_NO_OF_FILES.getHeaders() + "</th>");
		htmlContent.append("<th>" + BACKUP_OVERVIEW_CONSTANTS.CURRENT_BACKUP_EXPECTED_SIZE.getHeaders() + "</th>");
		htmlContent.append("</tr>");

		// Iterate through BackupOverviewElement objects to populate the table
		int slNoCount = 0;
		for (BackupOverviewElement backupOverviewElement : backupOverviewElementsList) {

			// Same soft-block lookup as in Excel: a fresh User filled by property copy from the
			// first case-insensitive name match.
			User user = new User();
			for (User userElement : users) {
				if (userElement.getUserName().equalsIgnoreCase(backupOverviewElement.getUserId())) {
					BeanUtils.copyProperties(userElement, user);
					break;
				}
			}

			// Serial numbers start at 1 and follow the sorted order passed in.
			slNoCount++;
			htmlContent.append("<tr>");
			htmlContent.append("<td>" + (slNoCount) + "</td>");
			if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
					.equals(reportQueryElement.getProductType())) {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getDeviceName()) + "</td>");
				isDeviceActive = backupOverviewElement.isDeviceActive();
				deviceActive = getDeviceActiveState(backupOverviewElement, isDeviceActive);
				htmlContent.append("<td>" + deviceActive + "</td>");

				if (isSoftBlockEnabled) {
					if (user != null) {
						if (user.isSoftBlockEnabled()) {
							htmlContent.append("<td>" + "Yes" + "</td>");
							htmlContent.append("<td>" + reportUtil.getDateInFormat(Long.valueOf(user.getSoftBlockedTime()),DD_MMM_YYYY) + "</td>");
							htmlContent.append("<td>" + reportUtil.getDateInFormat(Long.valueOf(user.getSoftBlockedTime()),HH_MM_SS) + "</td>");
						} else {
							htmlContent.append("<td>" + "No" + "</td>");
							htmlContent.append("<td>" + "-" + "</td>");
							htmlContent.append("<td>" + "-" + "</td>");
						}
					}else {
						htmlContent.append("<td>-</td>");
						htmlContent.append("<td>-</td>");
						htmlContent.append("<td>-</td>");
					}
				}
			} else {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getUserId()) + "</td>");
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getEmailId()) + "</td>");
				String userActive = getUserActiveStatus(backupOverviewElement);
				htmlContent.append("<td>" + userActive + "</td>");

				if (isSoftBlockEnabled) {
					if (user != null) {
						if (user.isSoftBlockEnabled()) {
							htmlContent.append("<td>" + "Yes" + "</td>");
							htmlContent.append("<td>" + reportUtil.getDateInFormat(Long.valueOf(user.getSoftBlockedTime()),DD_MMM_YYYY) + "</td>");
							htmlContent.append("<td>" + reportUtil.getDateInFormat(Long.valueOf(user.getSoftBlockedTime()),HH_MM_SS) + "</td>");
						} else {
							htmlContent.append("<td>" + "No" + "</td>");
							htmlContent.append("<td>" + "-" + "</td>");
							htmlContent.append("<td>" + "-" + "</td>");
						}
					}else {
						htmlContent.append("<td>-</td>");
						htmlContent.append("<td>-</td>");
						htmlContent.append("<td>-</td>");
					}
				}
				isDeviceActive = backupOverviewElement.isDeviceActive();
				deviceActive = getDeviceActiveState(backupOverviewElement, isDeviceActive);
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getDeviceName()) + "</td>");
				htmlContent.append("<td>" + deviceActive + "</td>");
			}

			// Installation date and time are formatted without an emptiness check, unlike the
			// Excel cells.
			htmlContent.append("<td>" + (reportUtil.getDateInFormat(
					reportUtil.getTime(backupOverviewElement.getEpaInstallationDate()), DD_MMM_YYYY))
					+ "</td>");

			htmlContent.append("<td>" + (reportUtil.getDateInFormat(
					reportUtil.getTime(backupOverviewElement.getEpaInstallationDate()), HH_MM_SS))
					+ "</td>");

			String osVersionBits = "";
			if (!StringUtils.isEmpty(backupOverviewElement.getOsVersion())) {
				if (backupOverviewElement.getOsVersion().contains("(")) {
					osVersionBits = "(" + backupOverviewElement.getOsVersion().substring(
							backupOverviewElement.getOsVersion().indexOf("(") + 1,
							backupOverviewElement.getOsVersion().indexOf(")")) + ")";
				} else {
					osVersionBits = backupOverviewElement.getOsVersion();
				}
			}

			htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getOsType()) + "</td>");
			if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
					.equals(reportQueryElement.getProductType())
					&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType()
							.equals(reportQueryElement.getProductType())
					&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType()
							.equals(reportQueryElement.getProductType())
					&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType()
							.equals(reportQueryElement.getProductType())
					&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()
							.equals(reportQueryElement.getProductType())) {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getClientVersion()) + "</td>");
			}

			if (isShowUserConsentFieldInPolicies) {
				if (backupOverviewElement.getOsType().startsWith("Window")
						|| backupOverviewElement.getOsType().startsWith("Mac")) {
					htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getConsentGiven()) + "</td>");
					htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getConsentGivenTime()) + "</td>");
				} else {
					htmlContent.append("<td>" + "</td>");
					htmlContent.append("<td>" + "</td>");
				}
			}

			if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(reportQueryElement.getProductType())) {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getOneDrivePolicyName()) + "</td>");
			} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType()
					.equals(reportQueryElement.getProductType())) {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getExchangePolicyName()) + "</td>");
			} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
					.equals(reportQueryElement.getProductType())) {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getSpPolicyName()) + "</td>");
			} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType()
					.equals(reportQueryElement.getProductType())) {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getPolicyName()) + "</td>");
			} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equals(productType)) {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getGmailPolicyName()) + "</td>");
			} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equals(productType)) {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getGdrivePolicyName()) + "</td>");
			}

			// Target assigned shows Y/N here rather than Excel's Yes/No. The Reason cell follows
			// the same rule as Excel.
			if (isODBEnabled) {
				if (backupOverviewElement.isBackupTargetAssigned()) {
					htmlContent.append("<td>Y</td>");
				} else {
					htmlContent.append("<td>N</td>");
				}
				if (backupOverviewElement.isBackupTargetAssigned()
						& backupOverviewElement.getBackupTargetErrorCode() == 0) {
					htmlContent.append("<td>" + "</td>");
				} else {
					htmlContent.append("<td>"
							+ getCommentsForErrorCode(backupOverviewElement.getBackupTargetErrorCode()) + "</td>");
				}
			}

			// First backup start and end cells; no "-" substitution is applied, unlike Excel.
			htmlContent.append("<td>"
					+ (reportUtil.getDateInFormat(reportUtil.getFirstBkpStartTime(backupOverviewElement),
							DD_MMM_YYYY))
					+ "</td>");

			htmlContent.append("<td>"
					+ (reportUtil.getDateInFormat(reportUtil.getFirstBkpStartTime(backupOverviewElement),
							HH_MM_SS))
					+ "</td>");
			htmlContent.append("<td>"
					+ (reportUtil.getDateInFormat(reportUtil.getTime(backupOverviewElement.getFirstBkpEndTime()),
							DD_MMM_YYYY))
					+ "</td>");

			htmlContent.append("<td>"
					+ (reportUtil.getDateInFormat(reportUtil.getTime(backupOverviewElement.getFirstBkpEndTime()),
							HH_MM_SS))
					+ "</td>");

			String lastSuccessfulBackupEndTime = backupOverviewElement.getLastSuccessfulBackupEndTime();
			String lastSuccessfulBackupEndDate = "";

			boolean isFirstBkpCompleted = !StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())
					|| !StringUtils.isEmpty(lastSuccessfulBackupEndTime);
			String firstBkpCompleted = getFirstBkpCompletedState(backupOverviewElement.isFirstBackupCompleted());
			htmlContent.append("<td>" + firstBkpCompleted + "</td>");

			String lastSuccessBkpStartTime = "";
			String lastSuccessBkpStartDate = "";
			// Same last-successful fill-in and two-hour adjustment as in Excel, also writing back
			// into the element. When the first backup is not completed, the two date cells and the
			// start time cell are empty strings. The end time cell then shows the element's stored
			// last successful end, which may be "-".
			if (backupOverviewElement.isFirstBackupCompleted()) {
				if (StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupStartTime())
						|| StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
					backupOverviewElement.setLastSuccessfulBackupStartTime(backupOverviewElement.getFirstBkpStartTime());
					backupOverviewElement.setLastSuccessfulBackupEndTime(backupOverviewElement.getFirstBkpEndTime());
				}
				long lstBkpStartTime = reportUtil.getTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
				long lstBkpEndTime = reportUtil.getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
				if (lstBkpStartTime > lstBkpEndTime) {
					lstBkpEndTime = lstBkpStartTime + 7200000;
				}
				lastSuccessBkpStartTime = reportUtil.getDateInFormat(lstBkpStartTime, HH_MM_SS);
				lastSuccessBkpStartDate = reportUtil.getDateInFormat(lstBkpStartTime, DD_MMM_YYYY);
				lastSuccessfulBackupEndTime = reportUtil.getDateInFormat(lstBkpEndTime, HH_MM_SS);
				lastSuccessfulBackupEndDate = reportUtil.getDateInFormat(lstBkpEndTime, DD_MMM_YYYY);
			}

			htmlContent.append("<td>" + lastSuccessBkpStartDate + "</td>");

			htmlContent.append("<td>" + lastSuccessBkpStartTime + "</td>");
			htmlContent.append("<td>" + lastSuccessfulBackupEndDate + "</td>");
			htmlContent.append("<td>" + escapeHtml(lastSuccessfulBackupEndTime) + "</td>");

			// Raw last backup start and end columns, with empty cells where Excel writes "-".
			if (showAddReportAttrbs) {
				if (!StringUtils.isEmpty(backupOverviewElement.getLastBkpStartTime())) {
					long lastBkpStartTime = reportUtil.getTime(backupOverviewElement.getLastBkpStartTime());
					htmlContent
							.append("<td>" + reportUtil.getDateInFormat(lastBkpStartTime, DD_MMM_YYYY)
									+ "</td>");
					htmlContent.append("<td>" + reportUtil.getDateInFormat(lastBkpStartTime, HH_MM_SS)
							+ "</td>");
				} else {
					htmlContent.append("<td>" + "</td>");
					htmlContent.append("<td>" + "</td>");
				}

				if (!StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
					long lastBkpEndTime = reportUtil.getTime(backupOverviewElement.getLastBkpEndTime());
					htmlContent.append("<td>" + reportUtil.getDateInFormat(lastBkpEndTime, DD_MMM_YYYY)
							+ "</td>");
					htmlContent.append("<td>" + reportUtil.getDateInFormat(lastBkpEndTime, HH_MM_SS)
							+ "</td>");
				} else {
					htmlContent.append("<td>" + "</td>");
					htmlContent.append("<td>" + "</td>");
				}
			}
			String lastBkpStatus = backupOverviewElement.getLastBkpStatus();
			if (lastBkpStatus == null) {
				lastBkpStatus = "-";
			}

			// last backup completed
			if (backupOverviewElement.isLastBackupCompleted()) {
				htmlContent.append("<td>Y</td>");
			} else {
				htmlContent.append("<td>N</td>");
			}

			boolean isBackupRunning = StringUtils.isNotEmpty(lastBkpStatus)
					&& !CPHelperConstant.BACKUP_STATUS.COMPLETED.toString().equalsIgnoreCase(lastBkpStatus)
					&& !"PAUSED".equalsIgnoreCase(lastBkpStatus) && !"INTERRUPTED".equalsIgnoreCase(lastBkpStatus)
					&& !"ABORTED".equalsIgnoreCase(lastBkpStatus) && !"EXITED".equalsIgnoreCase(lastBkpStatus)
					&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining()) && isDeviceActive;

			// Current start columns follow the Excel rule, including the unsplit raw start string
			// when no adjustment applies.
			if (!StringUtils.isEmpty(lastBkpStatus)
					&& !CPHelperConstant.BACKUP_STATUS.COMPLETED.toString().equalsIgnoreCase(lastBkpStatus)) {

				String lstBkpStartTimeStr = backupOverviewElement.getLastBkpStartTime();
				String lstBkpStartDateStr = backupOverviewElement.getLastBkpStartTime();
				if (StringUtils.isNotEmpty(lstBkpStartTimeStr)
						&& StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
					long lstBkpStartTime = reportUtil.getTime(backupOverviewElement.getLastBkpStartTime());
					long lstsuccessBkpEndTime = reportUtil
							.getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
					if (lstBkpStartTime < lstsuccessBkpEndTime) {
						lstBkpStartTime = lstsuccessBkpEndTime + 7200000;
					}
					lstBkpStartTimeStr = reportUtil.getDateInFormat(lstBkpStartTime, HH_MM_SS);
					lstBkpStartDateStr = reportUtil.getDateInFormat(lstBkpStartTime, DD_MMM_YYYY);
				}
				if (!StringUtils.isEmpty(lstBkpStartTimeStr) && !StringUtils.isEmpty(lstBkpStartDateStr)) {
					htmlContent.append("<td>" + escapeHtml(lstBkpStartDateStr) + "</td>");
					htmlContent.append("<td>" + escapeHtml(lstBkpStartTimeStr) + "</td>");
				} else {
					htmlContent.append("<td>" + "-" + "</td>");
					htmlContent.append("<td>" + "-" + "</td>");
				}

			} else {
				htmlContent.append("<td>" + "-" + "</td>");
				htmlContent.append("<td>" + "-" + "</td>");
			}

			// COMPLETED gives an empty status cell; a "-" from a null status is shown as "-".
			if (lastBkpStatus.equalsIgnoreCase(CPHelperConstant.BACKUP_STATUS.COMPLETED.toString())) {
				htmlContent.append("<td>" + "</td>");
			} else {
				htmlContent.append("<td>" + escapeHtml(lastBkpStatus) + "</td>");
			}

			int totalNoOfFiles = 0;
			int noOfFilesRemaining = 0;
			if (!StringUtils.isEmpty(backupOverviewElement.getTotalNoOfFiles()))
				totalNoOfFiles = Integer.parseInt(backupOverviewElement.getTotalNoOfFiles());

			long percentage = 0;
			percentage = getPercentageCompleted(backupOverviewElement.getTotalNoOfFiles(),
					backupOverviewElement.getNoOfFilesRemaining());

			// Percentage cell under the same conditions as Excel, left empty instead of "-".
			if (StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpStartTime())
					&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining())
					&& !lastBkpStatus.equalsIgnoreCase(CPHelperConstant.BACKUP_STATUS.COMPLETED.toString())
					&& !lastBkpStatus.equalsIgnoreCase("SCANNING")) {
				htmlContent.append("<td>" + (String.valueOf(percentage) + "%") + "</td>");
			} else {
				htmlContent.append("<td>" + "</td>");
			}

			// Same running test as the Excel cell, using the isDeviceActive value set for this
			// row.
			boolean isBackupRunningStatus = StringUtils.isNotEmpty(lastBkpStatus)
					&& !CPHelperConstant.BACKUP_STATUS.COMPLETED.toString().equalsIgnoreCase(lastBkpStatus)
					&& !"PAUSED".equalsIgnoreCase(lastBkpStatus) && !"INTERRUPTED".equalsIgnoreCase(lastBkpStatus)
					&& !"ABORTED".equalsIgnoreCase(lastBkpStatus) && !"EXITED".equalsIgnoreCase(lastBkpStatus)
					&& !"STOPPED".equalsIgnoreCase(lastBkpStatus)
					&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining()) && isDeviceActive
					&& !(lastBkpStatus.equalsIgnoreCase("-"));

			if (isBackupRunningStatus) {
				htmlContent.append("<td>Y</td>");
			} else {
				htmlContent.append("<td>N</td>");
			}

			// Last heard cells under the same product condition and derivation as Excel, with
			// empty cells when there is no source.
			if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
					.equals(reportQueryElement.getProductType())
					&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType()
							.equals(reportQueryElement.getProductType())
					&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType()
							.equals(reportQueryElement.getProductType())
					&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType()
							.equals(reportQueryElement.getProductType())
					&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()
							.equals(reportQueryElement.getProductType())) {
				String lastHeardDate = "";

				if (backupOverviewElement.getLastAccessedTime() <= 0
						&& !StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime())
						&& !StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())
						&& !StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					htmlContent.append("<td>" + "</td>");
					htmlContent.append("<td>" + "</td>");
				} else {
					String lastAccessTime = reportUtil.getDateInFormat(backupOverviewElement.getLastAccessedTime(),
							DD_MMM_YYYY_HH_MM_SS);

					if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
						lastHeardDate = lastAccessTime;

					} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
						lastHeardDate = backupOverviewElement.getLastBkpEndTime();
					} else {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);
							Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());
							Date lastAgentAccessTime = sdf.parse(lastAccessTime);

							if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
								lastHeardDate = backupOverviewElement.getLastBkpEndTime();
							} else {
								lastHeardDate = lastAccessTime;
							}
						} catch (Exception e) {
							throw e;
						}
					}

					long lastHeardDateTime = reportUtil.getTime(lastHeardDate);
					if (!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						long lstsuccessBkpEndTime = reportUtil
								.getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						if (lastHeardDateTime < lstsuccessBkpEndTime) {
							lastHeardDate = reportUtil.getDateInFormat(lstsuccessBkpEndTime,
									DD_MMM_YYYY_HH_MM_SS);
						}

					}
					long lastHeardTimeStamp = reportUtil.getTime(lastHeardDate);
					htmlContent.append("<td>"
							+ reportUtil.getDateInFormat(lastHeardTimeStamp, DD_MMM_YYYY)
							+ "</td>");
					htmlContent.append("<td>"
							+ reportUtil.getDateInFormat(lastHeardTimeStamp, HH_MM_SS)
							+ "</td>");
				}

			}

			htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getStorageUtilized()) + "</td>");
			htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getReason()) + "</td>");
			if (showAdditionalAdAttrbs) {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getDisplayName()) + "</td>");
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getLocation()) + "</td>");
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getDepartment()) + "</td>");
				if (backupOverviewElement.isAccountStatus()) {
					htmlContent.append("<td>Y</td>");
				} else {
					htmlContent.append("<td>N</td>");
				}
			}

			if (backupOverviewElement.isFirstBackupCompleted()) {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getFirstFullBkpTotalSizeOfFiles()) + "</td>");
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getFirstFullBkpNoOfFiles()) + "</td>");
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getLastSucessfulBkpTotalSizeOfFiles()) + "</td>");
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getLastSucessfulBkpNoOfFiles()) + "</td>");
			} else {
				htmlContent.append("<td>" + "</td>");
				htmlContent.append("<td>" + "</td>");
				htmlContent.append("<td>" + "</td>");
				htmlContent.append("<td>" + "</td>");
			}

			// Current progress size and count for any non-empty status. Because null already
			// became "-", this applies to every row except one whose status is the empty string,
			// unlike Excel's STARTED-only rule.
			if (StringUtils.isNotEmpty(lastBkpStatus)) {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFiles()) + "</td>");
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getCurrentlyRunningBkpNoOfFiles()) + "</td>");
			} else {
				htmlContent.append("<td>" + "</td>");
				htmlContent.append("<td>" + "</td>");
			}

			if (StringUtils.isNotEmpty(lastBkpStatus)
					&& !CPHelperConstant.BACKUP_STATUS.COMPLETED.toString().equalsIgnoreCase(lastBkpStatus)) {
				htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getTotalSizeToUpload()) + "</td>");
			} else {
				htmlContent.append("<td>" + "</td>");
			}

			htmlContent.append("</tr>");
		}

		htmlContent.append("</table>").append("</body>").append("</html>");

		logger.debug(htmlContent + "htmlContent............");

		try {
			// creating dirs
			excelReportUtil.createDirs(new File(tempFile).getParent());

			// The renderer writes straight into the temp file. The stream is closed before the
			// watermark step is given the temp path.
			try (OutputStream outputStream = new FileOutputStream(new File(tempFile))) {
			PdfRendererBuilder pdfBuilder = new PdfRendererBuilder();
			// The HTML uses only inline styles and no external resources, so no base URI is
			// passed.
			pdfBuilder.withHtmlContent(htmlContent.toString(), null);
			// Every page is 1189 by 841 millimetres, wider than it is tall.
			pdfBuilder.useDefaultPageSize(1189f, 841f, BaseRendererBuilder.PageSizeUnits.MM);
			pdfBuilder.toStream(outputStream);
			pdfBuilder.run();
			}
			logger.debug("PDF created successfully at " + tempFile);
			logger.debug("PDF created successfully.");
			// The watermark step writes the final file from the temp one, and the final file is
			// what is uploaded and linked in the signedUrl header. Unlike Excel, the PDF is
			// uploaded whatever the display name.
			pdfReportUtil.addWatermarkToPDF(tempFile, file, cloud.getCloudId());			
			String url = blobStorageHelper.uploadreportsToBlob(cloud, file, Report.BACKUP_OVERVIEW.getFileName()[1],
					Report.BACKUP_OVERVIEW.getFileName()[0], false,0L);
			response.setHeader("signedUrl", url);
		} catch (Exception e) {
			// Prints the stack trace to standard error, then rethrows the same exception.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * "Active" when the element's user flag is set, otherwise "Blocked".
	 */
	private String getUserActiveStatus(BackupOverviewElement backupOverviewElement) {
		String userActive;
		if (backupOverviewElement.isUserActive()) {
			userActive = "Active";
		} else {
			userActive = "Blocked";
		}
		return userActive;
	}

	/**
	 * Checked in order. Inactive gives "Blocked"; active but decoupled gives "Decoupled"; active
	 * with a device name gives "Active". Active without a device name gives "" when there is no
	 * installation date, otherwise "Blocked". Example: active, not decoupled, no device name and
	 * no installation date yields "", which Excel prints as "-".
	 */
	private static String getDeviceActiveState(BackupOverviewElement backupOverviewElement, boolean isDeviceActive) {
		String deviceActive;
		if (!isDeviceActive) {
			deviceActive = "Blocked";
			return deviceActive;
		} else if (backupOverviewElement.isDecoupled()) {
			deviceActive = "Decoupled";
		} else if ((isDeviceActive) && !StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
			deviceActive = "Active";
		} else if (StringUtils.isEmpty(backupOverviewElement.getEpaInstallationDate())) {
			deviceActive = "";
		} else {
			deviceActive = "Blocked";
		}
		return deviceActive;
	}

	/**
	 * True when any detail's name equals "AAD Enabled" exactly, case included. Iterating a null
	 * list throws NullPointerException, and so does a null entry.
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
	 * Code 0 returns "Newly created user" at once. Each other listed code sets its own text, with
	 * 204 and 543 sharing one message. An unlisted code such as 500 yields an empty string.
	 */
	private String getCommentsForErrorCode(int errorCode) {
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
		if (errorCode == 546) {
			comments = "Invalid OneDrive License";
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
	 * Returns the remaining files as a percentage of the total; 100 when both
	 * values are zero.
	 */
	public long getPercentageCompleted(long totalNoOfFiles, long noOfFilesRemaining) {
		// Example: total 200 and remaining 50 give 50 × 100 / 200 = 25. Total 0 with remaining 0
		// returns 100 here, and total 0 with remaining 5 also gives 100 through the initial value
		// below.
		if (totalNoOfFiles == 0 && noOfFilesRemaining == 0) {
			return 100;
		}

		long percentage = 100;
		if (totalNoOfFiles != 0) {
			percentage = (long) ((noOfFilesRemaining * 100l) / totalNoOfFiles);
		}
		return percentage;
	}

	/**
	 * True when any non-null detail's name equals "ODB Enabled" ignoring case. Null entries are
	 * skipped, unlike in isAADEnabled.
	 */
	private static boolean isODBEnabled(List<CloudCustomisableDetails> licenseDetails) {
		boolean isODBEnabled = false;
		for (CloudCustomisableDetails license : licenseDetails) {
			if (license != null && "ODB Enabled".equalsIgnoreCase(license.getName())) {
				isODBEnabled = true;
				break;
			}
		}
		return isODBEnabled;
	}
	
	/**
	 * "Y" or "N" for the first-backup-completed flag.
	 */
	private String getFirstBkpCompletedState(boolean isFirstBkpCompleted) {
		String firstBkpCompleted ;
		if (isFirstBkpCompleted) {
			firstBkpCompleted = "Y";
		} else {
			firstBkpCompleted = "N";
		}
		return firstBkpCompleted;
	}
	
	/**
	 * Formats the instant with the day-month-year time pattern in the JVM default zone and appends
	 * that zone's short standard-time name, for example "UTC". Passing false means the
	 * daylight-time name is never used, even for an instant that falls in daylight time.
	 */
	private String getTimeZoneShortFormat(long milliSeonds) {
		TimeZone toTimeZone = TimeZone.getDefault();
		DateFormat sdf = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);
		Date resultdate = new Date(milliSeonds);
		String displayName = toTimeZone.getDisplayName(false, TimeZone.SHORT);
		return sdf.format(resultdate) + " " + displayName;
	}

	/**
	 * Escapes the five HTML-significant characters. Null becomes the text "null" through
	 * String.valueOf, not an empty cell. Example: "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		// Capacity starts at the input length, since escaping only ever makes the result longer.
		StringBuilder escaped = new StringBuilder(text.length());
		// Each character is examined once. Because "&" is escaped too, text that already holds an
		// entity is escaped again: "&lt;" becomes "&amp;lt;".
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
