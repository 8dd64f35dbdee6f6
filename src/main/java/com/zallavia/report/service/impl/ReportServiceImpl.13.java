/*
 * Builds report data from device, administrator and restore records. Blocked devices,
 * administrators and restore history become lists of string rows: a one-cell title row, a header
 * row, then one row per record sorted by user name, with "-" where a value is missing. Device
 * backup overview records become BackupOverviewElement objects, enriched from BackupBatchDao
 * history and UserDao user lookups. There are three ways to build those elements: a sequential one
 * driven by a Cloud, a parallel one driven by a cloud id, and a parallel DPS one that takes its
 * times from the overview record alone.
 */
package com.zallavia.report.service.impl;

import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private BackupBatchDao backupBatchDao;

	@Resource
	private UserDao userDao;

	private static final String deviceName = "Device Name :";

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
								element.setLastHeardTime(getDateInFormat((long) deviceBackupOverView.getLastHeardTime(),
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
								element.setLastHeardTime(getDateInFormat((long) deviceBackupOverView.getLastHeardTime(),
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

}
