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
 */
package com.zallavia.report.service.impl;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.ReportConfigDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportConfig;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {

	/**
	 * Shared by all methods; failures log the message at error level and the whole exception at
	 * trace level.
	 */
	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private DeviceDao deviceDao;
	@Resource
	private ReportConfigDao reportConfigDao;

	@Resource
	private AuditHistoryDao auditHistoryDao;

	@Autowired
	private BlobStorageHelper blobStorageHelper;

	/**
	 * Label prefix for the number-of-days part of the user-inputs row; createExcelForAuditHistory
	 * declares a local of the same name, which hides this field inside that method.
	 */
	private static final String noOfDays = "Number of days :";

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
		// mkdir creates only the last folder level and its result is ignored. If it fails, opening
		// the stream below throws, and that exception is caught and turns into false.
		File decryptedDir = new File(new File(file).getParent());
		if (!decryptedDir.exists()) {
			decryptedDir.mkdir();
		}

		try (FileOutputStream fos = new FileOutputStream(new File(file))) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom((short) 1);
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
			hsfstyle.setBorderBottom((short) 1);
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
				hsfstyle.setBorderBottom((short) 1);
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

}
