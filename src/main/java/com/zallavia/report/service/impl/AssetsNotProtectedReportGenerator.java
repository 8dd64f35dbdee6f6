/*
 * Builds the assets-not-protected report for one cloud. It loads device backup overview rows and
 * keeps the assets whose last backup ended at or before a cutoff of a set number of days. It then
 * returns them as a view or writes them to an Excel or PDF file that is uploaded to blob storage.
 * generateReport drives the work: getBkpOverviewForNoBackupReportQuery supplies the rows, two
 * passes filter them, and the operation type picks the output. In user mode, a user with any
 * recent device is dropped entirely; in system mode, every stale device is listed. The file paths
 * build rows through updateValuesToExcelForNoBackup or through the two PDF table helpers, and
 * return the file's signed URL in the signedUrl response header.
 */
package com.zallavia.report.service.impl;

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Holds no per-request state: every call builds its own lists and sets, and the fields are only
 * assigned at construction or by injection.
 */
public class AssetsNotProtectedReportGenerator implements ReportGenerator<BackupHistoryResponse> {

	/**
	 * Placeholder end-time texts for a device with no successful backup end time: "not started"
	 * when it also lacks a first backup start time, "not completed" otherwise.
	 */
	private static final String BACKUP_NOT_STARTED = "Backup Not Started";
	public static final String BACKUP_NOT_COMPLETED = "Backup Not Completed";
	/**
	 * Despite the name, the pattern is day, short month name, year and 24-hour time. Day counts in
	 * generateReport are only computed when an end time parses with it.
	 */
	private static final String MM_DD_YYYY_HH_MM_SS = "dd-MMM-yyyy HH:mm:ss";
	private static final String PDF_EXTENSION = ".pdf";
	/**
	 * Used only to build the temporary and final PDF file paths in createPdfForNoBabkup.
	 */
	private static final String REPORTS_PATH = "/reports/";

	private ReportUtil reportUtil;
	private ExcelReportUtil excelReportUtil;
	private UserDao userDao;
	private PdfReportUtil pdfReportUtil;

	private static Logger logger = LogManager.getLogger();
	private DeviceDao deviceDao;

	@Autowired
	CloudConfigRegistry registry;
	
	/**
	 * Field-injected by Spring, unlike the constructor-supplied collaborators. Both file outputs
	 * use it to upload the written file and obtain the signed URL.
	 */
	@Autowired
	private BlobStorageHelper blobStorageHelper;

	/**
	 * Display labels for the Excel and PDF outputs: column headers, section titles and the
	 * prefixes of the query-summary lines.
	 */
	private enum ASSETS_NOT_PROTECTED_CONSTANT {

		USER_ID("User ID"), ASSET_NAME("Asset Name"), ASSET("asset"), POLICY_NAME("Backup Policy Name"),
		LAST_SUCCESSFUL_BACKUP_BEFORE("Last successful backup before"), LAST_TIME_HEARD("Last Time Heard"),
		ASSETS_NOT_PROTECTED("Assets not protected"), REPORT_GENERATED_ON("Report generated on "),
		POLICYNAME("Policy Name :"), NO_OF_DAYS("Number of days :"),
		INCLUDE_ASSETS_HEARD_FROM("Include assets heard from : "),
		INCLUDE_ASSETS_HEARD("Include assets heard from days :"),
		USERS_WITHOUT_ASSETS_PROTECTED("Users without any assets protected"),
		SL_NO("Sr. No.");

		private final String headers;

		ASSETS_NOT_PROTECTED_CONSTANT(String headers) {
			this.headers = headers;
		}

		public String getHeaders() {
			return headers;
		}

	}

	/**
	 * Every collaborator except the blob helper and the registry arrives here. None are
	 * null-checked, so each must be supplied.
	 */
	public AssetsNotProtectedReportGenerator(DeviceDao deviceDao, UserDao userDao, ReportUtil reportUtil,
			ExcelReportUtil excelReportUtil, PdfReportUtil pdfReportUtil) {
		this.deviceDao = deviceDao;
		this.userDao = userDao;
		this.reportUtil = reportUtil;
		this.excelReportUtil = excelReportUtil;
		this.pdfReportUtil = pdfReportUtil;
	}

	/**
	 * Returns the filled response only for a view request. For Excel or PDF it writes the file,
	 * sets the signedUrl header and falls through to return null. An empty filtered list on a file
	 * path throws an Exception whose message is "403". Any failure is logged once more in the
	 * outer catch and rethrown unchanged.
	 */
	@Override
	public BackupHistoryResponse generateReport(Cloud cloud, ReportQueryElement reportQueryElement,
			HttpServletResponse response) throws Exception {
		logger.debug("process=Inside AssetsNotProtectedReportGenerator, status started");
		List<BackupHistoryElement> backupHistoryElements = new ArrayList<>();
		BackupHistoryResponse backupHistoryResponse = new BackupHistoryResponse();
		try {
			String productType = reportQueryElement.getProductType();
			String cloudName = cloud.getCloudName();
			// True selects system mode, where every stale device is listed. False selects user
			// mode, where a user with even one recent device is left out.
			boolean systemNotProtected = reportQueryElement.isSystemBased();
			List<DeviceBackupOverView> overViewList = getBkpOverviewForNoBackupReportQuery(cloud, cloudName,
					reportQueryElement, productType);
			// Users owning at least one considered device whose resolved backup end is zero or
			// after the cutoff. It grows during the first loop, so it is only complete for the
			// second pass.
			Set<String> protectedUserNames = new HashSet<>();
			logger.debug(reportQueryElement.getNoOfDays() + "...overViewList1..." + overViewList.size()
					+ "...reportQueryElement.." + reportQueryElement.toString());
			for (DeviceBackupOverView deviceBackupOverView : overViewList) {
				// Only devices of active users that are neither deleted nor blocked are
				// considered. Skipped devices neither appear in the report nor mark their user as
				// protected.
				if (deviceBackupOverView != null && deviceBackupOverView.isUserActive()
						&& !deviceBackupOverView.isDeviceDeleted() && !deviceBackupOverView.isDeviceBolcked()) {
					BackupHistoryElement backupHistoryElement = new BackupHistoryElement();
					backupHistoryElement.setDeviceName(deviceBackupOverView.getDeviceName());
					backupHistoryElement.setUserName(deviceBackupOverView.getUserName());
					logger.debug(deviceBackupOverView.getDeviceName() + "........." + deviceBackupOverView.getDeviceType());
					// Picks the policy-name getter matching the device type. An empty type, or one
					// matching none of the six Device.TYPE products, leaves the policy name unset.
					if (!StringUtils.isEmpty(deviceBackupOverView.getDeviceType())
							&& deviceBackupOverView.getDeviceType().equals(Device.TYPE.ONEDRIVE.getProduct())) {

						backupHistoryElement.setPolicyName(deviceBackupOverView.getOneDrivePolicyName());

					} else if (!StringUtils.isEmpty(deviceBackupOverView.getDeviceType())
							&& deviceBackupOverView.getDeviceType().equals(Device.TYPE.OUTLOOK.getProduct())) {

						backupHistoryElement.setPolicyName(deviceBackupOverView.getExchangePolicyName());

					} else if (!StringUtils.isEmpty(deviceBackupOverView.getDeviceType())
							&& deviceBackupOverView.getDeviceType().equals(Device.TYPE.SHAREPOINT.getProduct())) {

						backupHistoryElement.setPolicyName(deviceBackupOverView.getSpPolicyName());

					} else if (!StringUtils.isEmpty(deviceBackupOverView.getDeviceType())
							&& deviceBackupOverView.getDeviceType().equals(Device.TYPE.BACKUP.getProduct())) {

						backupHistoryElement.setPolicyName(deviceBackupOverView.getPolicyName());
					} else if (!StringUtils.isEmpty(deviceBackupOverView.getDeviceType())
							&& deviceBackupOverView.getDeviceType().equals(Device.TYPE.GMAIL.getProduct())) {

						backupHistoryElement.setPolicyName(deviceBackupOverView.getGmailPolicyName());
					} else if (!StringUtils.isEmpty(deviceBackupOverView.getDeviceType())
							&& deviceBackupOverView.getDeviceType().equals(Device.TYPE.GOOGLEDRIVE.getProduct())) {
						backupHistoryElement.setPolicyName(deviceBackupOverView.getGdrivePolicyName());
					}

					// Zero means no heard time, so the installation date string is stored instead.
					// The second pass later turns either value into a day count.
					if (deviceBackupOverView.getLastHeardTime() != 0) {
						backupHistoryElement.setLastHeardTime(Long.toString(deviceBackupOverView.getLastHeardTime()));
					} else {
						backupHistoryElement.setLastHeardTime(deviceBackupOverView.getEpaInstallationDate());
					}

					// Cutoff in epoch milliseconds. For example, noOfDays 7 gives now minus
					// 604,800,000. A backup ending at or before it counts as stale.
					long noOfDaysInMillisecounds = System.currentTimeMillis()
							- TimeUnit.DAYS.toMillis(reportQueryElement.getNoOfDays());
					// The label set here is replaced whenever this element is added to the list
					// below, because both adding branches overwrite the end time.
					if (deviceBackupOverView.getLastSuccessfulBackupEndTime() == 0) {
						if (StringUtils.isEmpty(deviceBackupOverView.getFirstBkpStartTime())) {
							backupHistoryElement.setEndTime(AssetsNotProtectedReportGenerator.BACKUP_NOT_STARTED);
						} else {
							backupHistoryElement.setEndTime(AssetsNotProtectedReportGenerator.BACKUP_NOT_COMPLETED);
						}
					}

					// Resolved last backup end in epoch milliseconds. It comes from the converted
					// end-time string, falling back to the last successful end time when
					// conversion yields 0. With no end-time string, it is the installation date
					// parsed as a number. A non-numeric installation date throws
					// NumberFormatException, which aborts the whole report through the outer
					// catch.
					long lastBkpEndTime = 0;

					if (!StringUtils.isEmpty(deviceBackupOverView.getLastBkpEndTime())) {
						lastBkpEndTime = reportUtil.getConvertedDate(deviceBackupOverView.getLastBkpEndTime());
						if (lastBkpEndTime == 0 && deviceBackupOverView.getLastSuccessfulBackupEndTime() != 0) {

							if(lastBkpEndTime< deviceBackupOverView.getLastSuccessfulBackupEndTime()) {
								lastBkpEndTime = deviceBackupOverView.getLastSuccessfulBackupEndTime();
							}
							
						}
					}else if(!StringUtils.isEmpty(deviceBackupOverView.getEpaInstallationDate())){
						
						lastBkpEndTime = Long.parseLong(deviceBackupOverView.getEpaInstallationDate());
					}
					logger.debug(deviceBackupOverView.getLastBkpEndTime() + "--- no backup report--"
							+ deviceBackupOverView.getLastSuccessfulBackupEndTime());
					logger.debug(lastBkpEndTime + "--no backup report---" + noOfDaysInMillisecounds);
					// Example with cutoff C: an end of C - 1 is stale and may be listed, while an
					// end of C + 1 marks the user protected. A resolved value of 0 also takes the
					// else branch, so a device with no resolvable time marks its user protected
					// and is never listed.
					if (lastBkpEndTime != 0 && lastBkpEndTime <= noOfDaysInMillisecounds) {
						if (!systemNotProtected) {
							// This check only sees devices processed so far. A stale device whose
							// user's recent device comes later is still added here, and the second
							// pass removes it.
							if (!protectedUserNames.contains(backupHistoryElement.getUserName())) {
								// The value 999 is written as the literal text "999" instead of
								// being formatted as a date.
								if (lastBkpEndTime == 999) {
									backupHistoryElement.setEndTime(lastBkpEndTime + "");
								} else {
									backupHistoryElement.setEndTime(reportUtil.getDate(lastBkpEndTime));
								}
								backupHistoryElements.add(backupHistoryElement);

							}

						} else {
							// System mode adds every stale device whether or not its user is
							// protected.
							if (lastBkpEndTime == 999) {
								backupHistoryElement.setEndTime(lastBkpEndTime + "");
							} else {
								backupHistoryElement.setEndTime(reportUtil.getDate(lastBkpEndTime));
							}
							
							backupHistoryElements.add(backupHistoryElement);

						}
					} else {
						if (!protectedUserNames.contains(backupHistoryElement.getUserName())) {
							protectedUserNames.add(backupHistoryElement.getUserName());
							logger.debug(backupHistoryElement.getDeviceName() + "...protected user name:"
									+ backupHistoryElement.getUserName());
						}

					}
					logger.debug(deviceBackupOverView.getUserName() + "...." + deviceBackupOverView.getLastBkpEndTime()
							+ "--- no backup report--" + deviceBackupOverView.getLastSuccessfulBackupEndTime());
					logger.debug(lastBkpEndTime + "--no backup report---" + noOfDaysInMillisecounds + "...noofdays..."
							+ reportQueryElement.getNoOfDays());
				}
			}

			// Second pass: drops user-mode entries whose user proved protected, converts end and
			// heard times to day counts, and applies the heard-from filter.
			List<BackupHistoryElement> backupHistoryElementFinalList = new ArrayList<>();
			logger.debug("...final list1.... " + backupHistoryElements.size());
			for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
				if (systemNotProtected || !protectedUserNames.contains(backupHistoryElement.getUserName())) {
					String daysDiff = "";
					try {
						SimpleDateFormat format = new SimpleDateFormat(MM_DD_YYYY_HH_MM_SS);
						logger.debug(
								backupHistoryElement.getUserName() + "....insidefor..." + backupHistoryElement.getEndTime());
						logger.debug("...values not set...." + backupHistoryElement.getEndTime());
						// Example: an end time 10 days before now gives daysDiff "10", since Joda
						// counts whole days between the two instants. If this parse throws, as it
						// does for "999", daysDiff stays empty and the heard time keeps its raw
						// value.
						Date d1 = format.parse(backupHistoryElement.getEndTime());
						DateTime dt1 = new DateTime(d1);
						DateTime dt2 = new DateTime();
						daysDiff = Integer.toString(Days.daysBetween(dt1, dt2).getDays());
						// The heard time is turned from milliseconds into a formatted date and
						// parsed back, so both day counts use the same resolution. A non-numeric
						// heard time throws here, leaving the raw string in place while daysDiff
						// is already set.
						d1 = format
								.parse(reportUtil.getDate(Long.parseLong(backupHistoryElement.getLastHeardTime())));
						dt1 = new DateTime(d1);
						backupHistoryElement.setLastHeardTime(Integer.toString(Days.daysBetween(dt1, dt2).getDays()));
					} catch (Exception e) {

						logger.debug(backupHistoryElement.getEndTime() + "Exception while Formatting the date " + e);

					}
					// Without a day count, the column shows the end time itself, for example
					// "999".
					if (StringUtils.isEmpty(daysDiff)) {
						backupHistoryElement.setNoOfDaysNotBackedUp(backupHistoryElement.getEndTime());
					} else {
						backupHistoryElement.setNoOfDaysNotBackedUp(daysDiff);
					}

					if (!StringUtils.isEmpty(backupHistoryElement.getEndTime())) {
						if ("999".equals(backupHistoryElement.getEndTime())) {
						}
					}
					logger.debug(backupHistoryElement.getUserName() + "....before adding..."
							+ backupHistoryElement.getNoOfDaysNotBackedUp() + "..heard.."
							+ backupHistoryElement.getLastHeardTime());

					int lastHeardDays = 0;

					// The heard-from filter below uses the day count from the step above. If
					// lastHeardTime was not converted, lastHeardDays stays 0.
					try {
						lastHeardDays = Integer.parseInt(backupHistoryElement.getLastHeardTime());
					} catch (NumberFormatException e) {
						logger.debug(backupHistoryElement.getLastHeardTime() + "...heard time not a day count " + e);
					}
					// Keeps an entry only when it was heard fewer days ago than the limit: limit
					// 30 keeps 29 and drops 30. An unconverted heard time counts as 0 days, so it
					// passes any positive limit.
					if (reportQueryElement.isIncludeDevicesHeardFrom()
							&& reportQueryElement.getDaysToIncludeDevicesHeardFrom() > lastHeardDays) {
						backupHistoryElementFinalList.add(backupHistoryElement);

					} else if (!reportQueryElement.isIncludeDevicesHeardFrom()) {
						backupHistoryElementFinalList.add(backupHistoryElement);
					}
				}
			}
			backupHistoryResponse.setBackupHistoryElement(backupHistoryElementFinalList);
			// The product type must be a key of the report's products map, because its entry
			// supplies the view, Excel and PDF flags. Each output also needs the operation type to
			// match; otherwise the final else throws.
			if (Report.ASSETS_NOT_PROTECTED.getProducts().get(reportQueryElement.getProductType()).isView()
					&& ReportQueryElement.ReportOperation.GENERATE_VIEW.toString()
							.equals(reportQueryElement.getOperationType().toString())) {
				logger.debug("generated view as per operationType, status completed");
				return backupHistoryResponse;

			} else if (Report.ASSETS_NOT_PROTECTED.getProducts().get(reportQueryElement.getProductType()).isExcel()
					&& ReportQueryElement.ReportOperation.GENERATE_EXCEL.toString()
							.equals(reportQueryElement.getOperationType().toString())) {
				// This emptiness check uses the final list, after the user and heard-from filters.
				if (backupHistoryElementFinalList != null && backupHistoryElementFinalList.size() > 0) {
					createExcelForNoBabkup(cloud.getCloudId(), backupHistoryElementFinalList, reportQueryElement,
							systemNotProtected, cloud, response);
					
					logger.debug("Assets not protected excel report generated successfully");
					// Status 200 is set only on the Excel path; the PDF path leaves the status as
					// the caller set it.
					response.setStatus(HttpServletResponse.SC_OK);
					
				} else {
					logger.debug("No record found to create excel for "
							+ "assets not protected/users with out assets protected ");
					// The message carries the 403 status code as text. The outer catch logs it and
					// rethrows.
					throw new Exception(Integer.toString(HttpServletResponse.SC_FORBIDDEN));
				}
			} else if (Report.ASSETS_NOT_PROTECTED.getProducts().get(reportQueryElement.getProductType()).isPdf()
					&& ReportQueryElement.ReportOperation.GENERATE_PDF.toString()
							.equals(reportQueryElement.getOperationType().toString())) {
				if (backupHistoryElementFinalList != null && backupHistoryElementFinalList.size() > 0) {
					createPdfForNoBabkup(cloud.getCloudId(), backupHistoryElementFinalList, reportQueryElement,
							systemNotProtected, response, cloud);
					logger.debug("Assets not protected pdf report generated successfully");
				} else {
					logger.debug("No record found to create excel for "
							+ "assets not protected/users with out assets protected ");
					throw new Exception(Integer.toString(HttpServletResponse.SC_FORBIDDEN));
				}
			} else {
				throw new Exception("Not a valid operation Type");
			}

		} catch (Exception e) {
			logger.error("An exception has occurred during "
					+ "Assets not protected (Systems not protected / Users wothout systems protected)");
			throw e;
		}
		// Reached only after an Excel or PDF file was produced. Those callers get null and read
		// the result from the signedUrl header.
		return null;

	}

	/**
	 * Chooses one of three queries in this order: by policy names, by user name (optionally
	 * narrowed by device name), or every overview for the product type. When users without devices
	 * are enabled, each matching user with no overview row gets a placeholder row from reportUtil,
	 * so such users can still appear in the report.
	 */
	private List<DeviceBackupOverView> getBkpOverviewForNoBackupReportQuery(Cloud cloud, String cloudName,
			ReportQueryElement reportQueryElement, String productType) {
		int cloudId = cloud.getCloudId();

		List<DeviceBackupOverView> overViewList = new ArrayList<DeviceBackupOverView>();

		boolean isUserWithoutDeviceEnabled = reportQueryElement.isUserWithoutDeviceEnabled();
		List<User> users = new ArrayList<User>();

		// A named user is looked up alone; otherwise every user of the cloud is loaded. If the
		// lookup returns null, that null entry is skipped by the user != null checks below.
		if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {

			User user = userDao.getUserInfoByName(cloudId, cloudName, reportQueryElement.getUserName());
			users.add(user);
		} else {
			List<User> usersList = userDao.getAllUsers(cloudId, cloudName, false);
			users.addAll(usersList);

		}
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			logger.debug("....productType...." + productType);
			overViewList = deviceDao.getDeviceBkpOverviewForPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
					productType);
			// In the policy branch, placeholders come from the users assigned to the policies, not
			// from the users list above. A user whose name already appears in an overview row is
			// skipped, and rows with a null user name never match.
			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<String>();
				if (!CollectionUtils.isEmpty(overViewList)) {
					bkpOverViewuserNames = overViewList.stream().filter(line -> Objects.nonNull(line.getUserName()))
							.map(line -> line.getUserName()).collect(Collectors.toList());

					List<User> usersByPolicyName = userDao.getAllUsersByPolicyNames(cloudId,
							reportQueryElement.getPolicyNames(), productType);

					for (int i = 0; i < usersByPolicyName.size(); i++) {
						if (!bkpOverViewuserNames.contains(usersByPolicyName.get(i).getUserName())) {
							DeviceBackupOverView deviceOver = new DeviceBackupOverView();

							User user = usersByPolicyName.get(i);
							if (user != null) {
								deviceOver = reportUtil.setUserWithoutDeviceElementvalue(user);
								overViewList.add(deviceOver);
							}

						}
					}
				} else {
					// With no overview rows for the policies, every non-null policy user gets a
					// placeholder.
					List<User> usersList = userDao.getAllUsersByPolicyNames(cloudId,
							reportQueryElement.getPolicyNames(), productType);
					for (User userDetails : usersList) {
						DeviceBackupOverView deviceOver = new DeviceBackupOverView();
						if (userDetails != null) {
							deviceOver = reportUtil.setUserWithoutDeviceElementvalue(userDetails);
							overViewList.add(deviceOver);
						}
					}
				}
			}
		} else if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			logger.debug("....productType...." + productType);
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				overViewList = deviceDao.getDeviceBkpOverviewForUserNameAndDeviceName(cloudId,
						reportQueryElement.getUserName(), reportQueryElement.getDeviceName());
			} else {
				overViewList = deviceDao.getDeviceBkpOverviewForUserName(cloudId, reportQueryElement.getUserName());
			}

			// A placeholder is added only when the named user has no overview row at all.
			if (isUserWithoutDeviceEnabled && CollectionUtils.isEmpty(overViewList)) {
				User user = users.get(0);
				DeviceBackupOverView deviceOver = new DeviceBackupOverView();
				if (user != null) {
					deviceOver = reportUtil.setUserWithoutDeviceElementvalue(user);
					overViewList.add(deviceOver);
				}
			}
		} else {
			logger.debug("....productType...." + productType);

			overViewList = deviceDao.getAllOverviewsForProductType(cloudId, productType);

			// Uses the same name matching as the policy branch, but against every user loaded
			// above.
			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<String>();
				bkpOverViewuserNames = overViewList.stream().filter(line -> Objects.nonNull(line.getUserName()))
						.map(line -> line.getUserName()).collect(Collectors.toList());

				for (int i = 0; i < users.size(); i++) {

					if (!bkpOverViewuserNames.contains(users.get(i).getUserName())) {

						User user = users.get(i);
						DeviceBackupOverView deviceOver = new DeviceBackupOverView();
						if (user != null) {
							deviceOver = reportUtil.setUserWithoutDeviceElementvalue(user);
							overViewList.add(deviceOver);
						}

					}
				}
			}
		}
		logger.debug(reportQueryElement.getSkipValue() + "...before custom page ... " + overViewList.size());

		return overViewList;
	}

	private void createExcelForNoBabkup(int cloudId, List<BackupHistoryElement> backupHistoryElements,
			ReportQueryElement reportQueryElement, boolean systemNotProtected, Cloud cloud, HttpServletResponse response)
			throws Exception {
		// Index 1 names the system-mode report and index 0 the user-mode report. Index 2 is passed
		// to the upload as a separate argument.
		String reportType = Report.ASSETS_NOT_PROTECTED.getFileName()[systemNotProtected ? 1 : 0];

		// Always true when called from generateReport, which rejects an empty list before calling.
		if (!backupHistoryElements.isEmpty()) {
			// Try-with-resources closes the workbook after the upload, including when writing or
			// uploading throws.
			try (XSSFWorkbook workbook = new XSSFWorkbook();) {
				logger.debug(" Before creating excel for overview ....");

				List<List> recordToAdd = updateValuesToExcelForNoBackup(backupHistoryElements, reportQueryElement);

				String file = null;
				// The sheet and file name follow isSystemBased, the same flag generateReport read
				// into systemNotProtected.
				if (reportQueryElement.isSystemBased()) {
					excelReportUtil.createExcelSheet(recordToAdd, workbook,
							Report.ASSETS_NOT_PROTECTED.getFileName()[1]);
					file = excelReportUtil.writeExcelForXlsx(cloudId, workbook, reportQueryElement,
							Report.ASSETS_NOT_PROTECTED.getFileName()[1], cloud.getCloudName());

				} else if (!reportQueryElement.isSystemBased()) {
					excelReportUtil.createExcelSheet(recordToAdd, workbook,
							Report.ASSETS_NOT_PROTECTED.getFileName()[0]);
					file = excelReportUtil.writeExcelForXlsx(cloudId, workbook, reportQueryElement,
							Report.ASSETS_NOT_PROTECTED.getFileName()[0], cloud.getCloudName());
				}
				logger.debug(" After creating excel for overview ....");
				// Uploading and setting the signedUrl header happen only when no display name is
				// set; otherwise no URL header is written.
				if (StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
					
					String url = blobStorageHelper.uploadreportsToBlob(cloud, file, Report.ASSETS_NOT_PROTECTED.getFileName()[2], reportType, false, 0l);
					response.setHeader("signedUrl", url);
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Builds rows from top to bottom: the generated-on line, a one-cell summary of the query
	 * inputs, the section title for the mode, the column headers, then one row per element.
	 */
	private List<List> updateValuesToExcelForNoBackup(List<BackupHistoryElement> bkpOverViewList,
			ReportQueryElement reportQueryElement) {
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		int noOfDaysDiff = 0;

		String currentDate = reportUtil.getTimeZoneShortFormat(System.currentTimeMillis());

		headerRow.add(ASSETS_NOT_PROTECTED_CONSTANT.USER_ID.getHeaders());
		headerRow.add(ASSETS_NOT_PROTECTED_CONSTANT.ASSET_NAME.getHeaders());
		headerRow.add(ASSETS_NOT_PROTECTED_CONSTANT.POLICY_NAME.getHeaders());
		headerRow.add(ASSETS_NOT_PROTECTED_CONSTANT.LAST_SUCCESSFUL_BACKUP_BEFORE.getHeaders());

		// The last-heard column is omitted for the ODB and EXCHANGE product types. The data rows
		// use the same test, so cell counts match the header.
		if (!(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(reportQueryElement.getProductType()))
				&& !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(reportQueryElement.getProductType()))) {
			headerRow.add(ASSETS_NOT_PROTECTED_CONSTANT.LAST_TIME_HEARD.getHeaders());
		}
		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add(ASSETS_NOT_PROTECTED_CONSTANT.REPORT_GENERATED_ON.getHeaders() + currentDate);

		recordToAdd.add(headerRow1);

		List<String> userInputsRow = new ArrayList<String>();

		StringBuilder sb = new StringBuilder();

		// getPolicyNames must not be null here; an empty list just omits the policy part. Parts of
		// the summary are separated by three spaces.
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());

			sb.append(ASSETS_NOT_PROTECTED_CONSTANT.POLICYNAME.getHeaders() + policyNames + "   ");
		}

		sb.append(ASSETS_NOT_PROTECTED_CONSTANT.NO_OF_DAYS.getHeaders() + reportQueryElement.getNoOfDays() + "   ");

		// The heard-from flag is summarised for every product type except ODB, EXCHANGE, GMAIL and
		// GOOGLEDRIVE. The day limit is appended whenever the filter is on.
		if (!(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(reportQueryElement.getProductType()))
				&& !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(reportQueryElement.getProductType()))
				&& !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equals(reportQueryElement.getProductType()))
				&& !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equals(reportQueryElement.getProductType()))) {
			sb.append(ASSETS_NOT_PROTECTED_CONSTANT.INCLUDE_ASSETS_HEARD_FROM.getHeaders()
					+ reportUtil.getBooleanValue(reportQueryElement.isIncludeDevicesHeardFrom()) + "   ");
		}
		if (reportQueryElement.isIncludeDevicesHeardFrom()) {
			sb.append(ASSETS_NOT_PROTECTED_CONSTANT.INCLUDE_ASSETS_HEARD.getHeaders()
					+ reportQueryElement.getDaysToIncludeDevicesHeardFrom());
		}
		userInputsRow.add(sb.toString());
		recordToAdd.add(userInputsRow);

		if (reportQueryElement.isSystemBased()) {
			List<String> headerRow3 = new ArrayList<String>();
			headerRow3.add(ASSETS_NOT_PROTECTED_CONSTANT.ASSETS_NOT_PROTECTED.getHeaders());

			recordToAdd.add(headerRow3);
		} else if (!reportQueryElement.isSystemBased()) {
			List<String> headerRow3 = new ArrayList<String>();
			headerRow3.add(ASSETS_NOT_PROTECTED_CONSTANT.USERS_WITHOUT_ASSETS_PROTECTED.getHeaders());

			recordToAdd.add(headerRow3);
		}

		recordToAdd.add(headerRow);

		for (BackupHistoryElement backupHistoryElement : bkpOverViewList) {

			List<String> firstRow = new ArrayList<String>();
			firstRow.add(backupHistoryElement.getUserName());
			firstRow.add(backupHistoryElement.getDeviceName());
			firstRow.add(backupHistoryElement.getPolicyName());
			logger.debug("...backupHistoryElement.getLastHeardTime().." + backupHistoryElement.getLastHeardTime());

			logger.debug("....noOfDaysDiff..." + noOfDaysDiff + "..backupHistoryElement."
					+ backupHistoryElement.getNoOfDaysNotBackedUp());
			// The cell reads, for example, "12 days", or "-" when no value was set.
			if (!StringUtils.isEmpty(backupHistoryElement.getNoOfDaysNotBackedUp())) {
				firstRow.add(backupHistoryElement.getNoOfDaysNotBackedUp() + " days");

			} else {
				firstRow.add("-");

			}

			if (!(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(reportQueryElement.getProductType()))
					&& !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(reportQueryElement.getProductType()))) {
				// Holds the day count from generateReport when conversion worked, giving cells
				// such as "5 days".
				firstRow.add(backupHistoryElement.getLastHeardTime() + " days");
			}
			recordToAdd.add(firstRow);

		}
		return recordToAdd;
	}

	/**
	 * Renders the report as HTML and converts it to a PDF in a temporary file. It then writes a
	 * watermarked copy to the final file and uploads that copy. Unlike the Excel path, the upload
	 * and signedUrl header happen regardless of display name.
	 */
	private void createPdfForNoBabkup(int cloudId, List<BackupHistoryElement> backupHistoryElements,
			ReportQueryElement reportQueryElement, boolean systemNotProtected, HttpServletResponse response, Cloud cloud) throws Exception {
		String reportType = Report.ASSETS_NOT_PROTECTED.getFileName()[systemNotProtected ? 1 : 0];

		Map<String, List<BackupHistoryElement>> listForPdf = new HashMap<>();
		String tempFile = null, file = null;

		String cloudName = cloud.getCloudName();
		long millSec = System.currentTimeMillis();
		if (systemNotProtected) {
			// Example with cloud "c1" and timestamp 1000:
			// "/zallavia//reports/c1/<name>temp_1000.pdf" as the temporary file and
			// "/zallavia//reports/c1/<name>_1000.pdf" as the final file. The shared timestamp pairs
			// the two files.
			tempFile = "/zallavia/" + REPORTS_PATH + cloudName + "/" + Report.ASSETS_NOT_PROTECTED.getFileName()[1]
					+ "temp_" + millSec + PDF_EXTENSION;
			file = "/zallavia/" + REPORTS_PATH + cloudName + "/" + Report.ASSETS_NOT_PROTECTED.getFileName()[1]
					+ "_" + millSec + PDF_EXTENSION;
		} else {
			tempFile = "/zallavia/" + REPORTS_PATH + cloudName + "/" + Report.ASSETS_NOT_PROTECTED.getFileName()[0]
					+ "temp_" + millSec + PDF_EXTENSION;
			file = "/zallavia/" + REPORTS_PATH + cloudName + "/" + Report.ASSETS_NOT_PROTECTED.getFileName()[0]
					+ "_" + millSec + PDF_EXTENSION;
		}
		StringBuilder htmlContent = new StringBuilder();

		String currentDate = reportUtil.getTimeZoneShortFormat(System.currentTimeMillis());
		// Fixed table layout with word wrapping keeps long names inside their cells, and .col-1
		// narrows the serial-number column.
		htmlContent.append("<!DOCTYPE html>").append("<html>").append("<head>").append("<style>")
				.append(" body {font-family: Arial, sans-serif;}")
				.append("table { width: 100%; border-collapse: collapse;table-layout: fixed }")
				.append("table, th, td { border: 1px solid black; }")
				.append("th, td { padding: 5px; text-align: left; word-wrap: break-word; }")
				.append("th { background-color: #f2f2f2; font-size: 10px; }")
				.append(".col-1 { max-width: 30px;width: 20px; }")
				.append("td { word-wrap: break-word; font-size: 10px; }").append("</style>").append("</head>")
				.append("<body>").append("<p>" + ASSETS_NOT_PROTECTED_CONSTANT.REPORT_GENERATED_ON.getHeaders()
						+ currentDate + "</p>");
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			// Policy names are XML-escaped because they are embedded in markup that the renderer
			// parses.
			htmlContent.append("<p>" + ASSETS_NOT_PROTECTED_CONSTANT.POLICYNAME.getHeaders()
					+ StringEscapeUtils.escapeXml10(policyNames) + "</p>");
		}

		htmlContent.append("<p>" + ASSETS_NOT_PROTECTED_CONSTANT.NO_OF_DAYS.getHeaders()
				+ reportQueryElement.getNoOfDays() + "</p>");

		// Uses the same product test as the Excel summary line, so both outputs list the same
		// inputs.
		if (!(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(reportQueryElement.getProductType()))
				&& !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(reportQueryElement.getProductType()))
				&& !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equals(reportQueryElement.getProductType()))
				&& !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equals(reportQueryElement.getProductType()))) {
			htmlContent
					.append("<p>" + ASSETS_NOT_PROTECTED_CONSTANT.INCLUDE_ASSETS_HEARD_FROM.getHeaders()
							+ reportUtil.getBooleanValue(reportQueryElement.isIncludeDevicesHeardFrom()) + "</p>");
		}
		if (reportQueryElement.isIncludeDevicesHeardFrom()) {
			htmlContent
					.append("<p>" + ASSETS_NOT_PROTECTED_CONSTANT.INCLUDE_ASSETS_HEARD.getHeaders()
							+ reportQueryElement.getDaysToIncludeDevicesHeardFrom() + "</p>");
		}
		try {

			// Order matters: the header helper opens the table, the row helper appends to it, and
			// the closing tags are added next.
			headerOfPdfForAssetsNotProtected(htmlContent, backupHistoryElements, reportQueryElement);

			updateAssetsNotProtectedOnPdf(backupHistoryElements, htmlContent, reportQueryElement);

			htmlContent.append("</table>").append("</body>").append("</html>");
			logger.debug(htmlContent + "htmlContent............");

			// The parent directory is created before the stream is opened, because
			// FileOutputStream throws when the directory is missing.
			excelReportUtil.createDirs(new File(tempFile).getParent());
			// Closing this stream flushes the PDF before the watermark step reads the temporary
			// file.
			try (OutputStream outputStream = new FileOutputStream(new File(tempFile))) {

			PdfRendererBuilder builder = new PdfRendererBuilder();
			builder.withHtmlContent(htmlContent.toString(), null);
			// The page is 594 mm wide by 420 mm high, so it is landscape.
			builder.useDefaultPageSize(594, 420, BaseRendererBuilder.PageSizeUnits.MM);
			builder.toStream(outputStream);
			builder.run();
			}
			logger.debug("PDF created successfully at " + tempFile);
			logger.debug("PDF created successfully.");

			// Add watermark
			pdfReportUtil.addWatermarkToPDF(tempFile, file, cloudId);
			
			// Uploads the watermarked final file, not the temporary one.
			String url = blobStorageHelper.uploadreportsToBlob(cloud, file, Report.ASSETS_NOT_PROTECTED.getFileName()[2], reportType, false, 0l);
			response.setHeader("signedUrl", url);

		} catch (Exception e) {

			// Logged at debug level and rethrown, so generateReport's catch logs the failure again
			// at error level.
			logger.debug(
					"Exception while creating the pdf sheet for Assets not protected/ users without assets protected"
							+ e.getMessage());
			logger.debug(
					"Exception while creating the pdf sheet for  Assets not protected/ users without assets protected"
							+ e);
			throw e;
		}

	}

	/**
	 * Opens the table and writes its header row: serial number, user, asset, policy, days since
	 * last successful backup, and last heard except for ODB, EXCHANGE and SHAREPOINT.
	 */
	private void headerOfPdfForAssetsNotProtected(StringBuilder htmlContent,
			List<BackupHistoryElement> backupHistoryElements, ReportQueryElement reportQueryElement) throws Exception {

		htmlContent.append("<table>").append("<tr>").append(
				"<th class=\"col-1\">" + ASSETS_NOT_PROTECTED_CONSTANT.SL_NO.getHeaders() + "</th>");
		htmlContent.append("<th>" + ASSETS_NOT_PROTECTED_CONSTANT.USER_ID.getHeaders() + "</th>");
		htmlContent.append("<th>" + ASSETS_NOT_PROTECTED_CONSTANT.ASSET_NAME.getHeaders() + "</th>");
		htmlContent.append("<th>" + ASSETS_NOT_PROTECTED_CONSTANT.POLICY_NAME.getHeaders() + "</th>");
		htmlContent
				.append("<th>" + ASSETS_NOT_PROTECTED_CONSTANT.LAST_SUCCESSFUL_BACKUP_BEFORE.getHeaders() + "</th>");
		// This exclusion set differs from the Excel one, which names SHAREPOINT in neither of its
		// tests. It must match the test in updateAssetsNotProtectedOnPdf, or the header and data
		// columns shift.
		if (!(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(reportQueryElement.getProductType()))
				&& !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(reportQueryElement.getProductType()))
				&& !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
						.equals(reportQueryElement.getProductType()))) {
			htmlContent.append("<th>" + ASSETS_NOT_PROTECTED_CONSTANT.LAST_TIME_HEARD.getHeaders() + "</th>");
		}
		htmlContent.append("</tr>");

	}

	/**
	 * Appends one row per element with a 1-based serial number, so the first row shows 1. User,
	 * asset and policy names are XML-escaped; the two day-count cells are written as they are.
	 */
	private void updateAssetsNotProtectedOnPdf(List<BackupHistoryElement> backupHistoryelementList,
			StringBuilder htmlContent, ReportQueryElement reportQueryElement) throws Exception {
		long slNo = 0;
		for (BackupHistoryElement backupHistoryelement : backupHistoryelementList) {

			slNo++;
			htmlContent.append("<tr>");
			htmlContent.append("<td>" + slNo + "</td>");
			htmlContent.append("<td>" + StringEscapeUtils.escapeXml10(backupHistoryelement.getUserName()) + "</td>");
			htmlContent.append("<td>" + StringEscapeUtils.escapeXml10(backupHistoryelement.getDeviceName()) + "</td>");
			htmlContent.append("<td>" + StringEscapeUtils.escapeXml10(backupHistoryelement.getPolicyName()) + "</td>");
			if (!StringUtils.isEmpty(backupHistoryelement.getNoOfDaysNotBackedUp())) {
				htmlContent.append("<td>" + backupHistoryelement.getNoOfDaysNotBackedUp() + "</td>");

			} else {
				htmlContent.append("<td>-</td>");

			}
			// Must stay the same test as in headerOfPdfForAssetsNotProtected, so each row has as
			// many cells as the header.
			if (!(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(reportQueryElement.getProductType()))
					&& !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(reportQueryElement.getProductType()))
					&& !(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
							.equals(reportQueryElement.getProductType()))) {

				htmlContent.append("<td>" + backupHistoryelement.getLastHeardTime() + "</td>");
			}
			htmlContent.append("</tr>");
		}
	}

}
