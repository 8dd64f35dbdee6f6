/*
 * Turns per-device backup overview rows into report elements and writes them, or sync and summary
 * data, into XLSX workbooks. The overview rows are filtered by deletion and blocked state first,
 * then each row is joined with its user, found by user name in one lookup map built per call, and
 * with the cloud's consent-enabled policies. Dates, sizes, reasons and progress are turned into
 * display strings, and each raw number is kept next to its text. The workbook builders all follow
 * the same order: build the rows, fill the sheets, write the workbook, then close it.
 */
package com.zallavia.report.service.impl;
import com.zallavia.bluvault.sync.element.SyncOverviewExcelElement;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {

    private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private UserDao userDao;

	private static final String deviceName = "Device Name :";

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

}
