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
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.pcbd.dao.BackUpImageDao;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreHistory;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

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

	@Resource
	private UserDao userDao;

	private static final String noOfDays = "Number of days :";

	private static final String userName = "User ID :";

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
			// No user filter is passed here. The requested user name is checked later, and only
			// against batches that have a RestoreHistory.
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
				// batch and its device. Folders, size and the owning user and device stay unset.
				if (restoreHistory == null) {
					Device dev = deviceDao.getDeviceInfoByUUID(cloudId, "", backupBatch.getDeviceUUID());

					restoreHistoryElement.setRestoreByDeviceName(dev.getDeviceName());
					restoreHistoryElement.setRestoreByUserName(backupBatch.getUserName());
					restoreHistoryElement.setRestoreTime(getDate(backupBatch.getBatchStartTimestamp()));
					restoreHistoryElement.setRestoredFiles(backupBatch.getUploadedFiles());
					restoreHistoryElement.setRestoreEndTime(getDate(backupBatch.getBatchEndTimestamp()));
					restoreHistoryElement.setRestoreEndTimeInMillis(backupBatch.getBatchEndTimestamp());
					restoreHistoryElement.setRestoreTimeInMillis(backupBatch.getBatchStartTimestamp());
				} else {
					// The user-name filter applies only here. A batch whose history names another
					// user is skipped before any device lookup.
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
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

			// Calendar.add moves back across month and year boundaries, and the result is
			// formatted as yyyy/MM/dd for getStartOfDay.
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

			List<BackupHistoryElement> backupHistoryElements = getBackupBatchElements(cloudId, backupBatchList);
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

}
