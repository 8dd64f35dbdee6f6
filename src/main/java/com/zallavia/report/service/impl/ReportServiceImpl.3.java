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
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.DiskSpaceElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.pcbd.dao.BackUpImageDao;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreHistory;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private BackUpImageDao backUpImageDao;

	@Resource
	private BackupBatchDao backupBatchDao;

	@Resource
	private DeviceDao deviceDao;

	private static final String noOfDays = "Number of days :";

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
	 * before the current time, formats that as yyyy/MM/dd, and uses it as the query start. If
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
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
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
}
