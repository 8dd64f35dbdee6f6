/*
 * Builds the backup overview report rows for one cloud and product type. It first collects the
 * cloud's users, or one named user, leaving out guests and super admins and, for SharePoint or
 * OneDrive, users without the matching policy name. It then picks device backup overviews by
 * policy names, else by user name (and device name), else all for the product type. When
 * isUserWithoutDeviceEnabled is set, it adds rows for users who have no overview. Rows are kept
 * only for users in that filtered list, converted into elements, and given derived display fields
 * such as progress percent, running state, current start time and last-heard time.
 */
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private DeviceDao deviceDao;

	@Resource
	private UserDao userDao;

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

}
