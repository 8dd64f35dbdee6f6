/*
 * Builds the dashboard summary objects for a cloud: one overview of users, devices, backups,
 * storage and alerts, and one for a policy-scoped read-only admin with pack allotments. Both
 * methods read counts from the user, device, audit and policy DAOs, derive percentages and turn
 * numbers into display strings through the private helpers at the bottom. The product type string
 * decides whether server or backup users and devices are counted. Failures inside the main
 * computation are logged and swallowed, so callers get a partly filled element (overview) or null
 * (MSP view) instead of an exception.
 */
package com.zallavia.report.service.impl;

import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.packs.constants.OrderConstants;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.MSPCloudOverviewElement;
import com.zallavia.paracloud.element.PackElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private DeviceDao deviceDao;

	@Resource
	private UserDao userDao;

	@Resource
	private AuditHistoryDao auditHistoryDao;

	@Resource
	private BackupPolicyDao backupPolicyDao;

	/**
	 * Used only to read the per-cloud property flags that control the alert query and whether the
	 * soft-block count is reported.
	 */
	@Resource
	private LicenseService licenseService;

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

}
