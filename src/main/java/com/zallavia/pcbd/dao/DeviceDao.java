package com.zallavia.pcbd.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.types.ObjectId;

import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.LatestDeviceBackupInfo;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserDeviceAccessControl;

/**
 * Reads devices and their backup overviews (Device, DeviceBackupOverView, LatestDeviceBackupInfo,
 * UserDeviceAccessControl).
 * <p>
 * Rules shared by all methods: every query is limited to {@code cloudId}; a null or empty String
 * filter means "any"; {@code cloudName} arguments are informational. Times are epoch milliseconds.
 * <p>
 * Paging: {@code skipValue} is a zero-based page number (not a record count); the page size is
 * {@code rowsPerPage} where given, else the cloud's
 * {@code CloudConfigRegistry.get(cloudId).getReportDisplayRecords()} (100 when that is not
 * positive).
 * <p>
 * Product types ({@code productType}, CPHelperConstant.ZALLAVIA_PRODUCT_TYPE values, compared
 * ignoring case; null, empty or "ALL" = any) select by {@code deviceType}: BACKUP (also "backup") =
 * empty or BACKUP, SERVER = SERVER, ODB = ONEDRIVE, Exchange = OUTLOOK, Sharepoint = SHAREPOINT,
 * GMAIL = GMAIL, GOOGLEDRIVE = GOOGLEDRIVE. The policy name of a product is the overview's
 * policyName (BACKUP, SERVER), oneDrivePolicyName, exchangePolicyName, spPolicyName,
 * gmailPolicyName or gdrivePolicyName.
 * <p>
 * Cloud overview arrays ({@code getCloudOverView}, {@code getODBCloudOverView},
 * {@code getGmailCloudOverView}) hold 12 Long slots, none null: [0] bytes stored, [1] backups done
 * (COMPLETED BACKUP batches), [2] restores done (COMPLETED RESTORE batches), [3] devices, [4] devices
 * whose first full backup completed, [5] actual bytes stored (after compression), [6] backups
 * running now, [7] users protected (users with a completed backup), [8] devices without a completed
 * backup, [9] backup overviews, [10] active devices with a full backup completed, [11] active users
 * with a full backup completed. Deleted devices are left out.
 */
public interface DeviceDao {

	/** Every backup overview of the cloud. */
	List<DeviceBackupOverView> getAllBkpOverviews(int cloudId);

	/** Every device-to-user assignment of the cloud. */
	List<UserDeviceAccessControl> getAllDeviceAccessControl(int cloudId);

	/** Every overview matching the query's userName, deviceName, policyNames and productType, unpaged (storage report). */
	List<DeviceBackupOverView> getAllDeviceBackupOVerviewList(int cloudId, ReportQueryElement reportQueryElement);

	/** Non-deleted devices of the given users, keyed by user name (users without devices have no key). */
	Map<String, List<Device>> getAllDeviceByUser(int cloudId, List<User> users);

	/** Non-deleted devices of the user (Device.userId equal to the user's userId). */
	List<Device> getAllDeviceByUser(int cloudId, String cloudName, User user);

	/** Number of non-deleted devices of the user (by userId) whose deviceType is {@code deviceType} (BACKUP also counts an empty type). */
	long getAllDeviceByUserIdAndPolicyName(int cloudId, ObjectId userId, String deviceType);

	/** Every device of the cloud, deleted ones included. */
	List<Device> getAllDevices(int cloudId);

	/** Every device of the product type, deleted ones included. */
	List<Device> getAllDevices(int cloudId, String productType);

	/** Latest-version size records of the device. */
	List<LatestDeviceBackupInfo> getAllLatestDeviceBkpInfo(int cloudId, String deviceUUID);

	/** Every backup overview of the cloud. */
	List<DeviceBackupOverView> getAllOverviews(int cloudId);

	/** Backup overviews of the user's devices. */
	List<DeviceBackupOverView> getAllOverviews(int cloudId, String userName);

	/** Page {@code skipValue} of all backup overviews, ordered by user name then device name. */
	List<DeviceBackupOverView> getAllOverviews(int cloudId, int skipValue);

	/** Page {@code skipValue} of {@code rowsPerPage} backup overviews, ordered by user name then device name. */
	List<DeviceBackupOverView> getAllOverviews(int cloudId, int skipValue, int rowsPerPage);

	/** Backup overviews of the product type (device heartbeat PDF); same selection as {@link #getAllOverviewsForProductType}. */
	List<DeviceBackupOverView> getAllOverviewsBasedOnProductType(int cloudId, String productType);

	/** Backup overviews of the product type. */
	List<DeviceBackupOverView> getAllOverviewsForProductType(int cloudId, String productType);

	/**
	 * Overviews of the product type that have capacity-plan figures (cpActualFileSize set), narrowed
	 * by the query's userName, deviceName and policyNames.
	 */
	List<DeviceBackupOverView> getCPMgmtDeviceBkpOverviews(int cloudId, ReportQueryElement reportQueryElement,
			String productType);

	/**
	 * Cloud overview figures (12 slots, see the class comment) of the product type; with
	 * {@code policyScoped} only devices whose policy name is in {@code policyNames} count.
	 */
	Object[] getCloudOverView(int cloudId, boolean policyScoped, List<String> policyNames, String productType);

	/** Number of overviews of non-deleted devices of the product type whose policy name is in {@code policyNames} (all policies when empty). */
	long getCountAllOverviews(int cloudId, ArrayList<String> policyNames, String productType);

	/**
	 * Number of distinct users with a device of the product type whose first full backup completed
	 * (firstBkpEndTime set), limited to the policies when {@code policyNames} is not empty.
	 */
	long getCountFullBkpCompletedByProductType(int cloudId, ArrayList<String> policyNames, String productType);

	/** Number of overviews {@link #getDeviceBackupOVerviewList} matches over all pages. */
	long getCountStorageUtilizeReport(int cloudId, ReportQueryElement reportQueryElement);

	/**
	 * Page {@code reportQueryElement.skipValue} (of rowsPerPage) of the overviews matching the
	 * query's userName, deviceName, policyNames and productType (storage utilisation view).
	 */
	List<DeviceBackupOverView> getDeviceBackupOVerviewList(int cloudId, ReportQueryElement reportQueryElement);

	/** The overview of the device with this UUID, or null. */
	DeviceBackupOverView getDeviceBkpOverviewForDeviceUUID(int cloudId, String deviceUUID);

	/** Overviews of the product type whose product policy name is in {@code policyNames}. */
	List<DeviceBackupOverView> getDeviceBkpOverviewForPolicyNames(int cloudId, ArrayList<String> policyNames,
			String productType);

	/**
	 * Page {@code skipValue} of {@code rowsPerPage} overviews whose policyName is in
	 * {@code policyNames}, or, when {@code odbBackupEnabled}, whose oneDrivePolicyName is.
	 */
	List<DeviceBackupOverView> getDeviceBkpOverviewForPolicyNames(int cloudId, ArrayList<String> policyNames,
			boolean odbBackupEnabled, int skipValue, int rowsPerPage);

	/** Overviews of the user's devices (user name compared ignoring case). */
	List<DeviceBackupOverView> getDeviceBkpOverviewForUserName(int cloudId, String userName);

	/** Overviews of the user's device with this name. */
	List<DeviceBackupOverView> getDeviceBkpOverviewForUserNameAndDeviceName(int cloudId, String userName,
			String deviceName);

	/** Overviews of the user's device with this name and of the product type. */
	List<DeviceBackupOverView> getDeviceBkpOverviewForUserNameAndDeviceNameForProductType(int cloudId,
			String userName, String deviceName, String productType);

	/** Overviews of the user's devices of the product type. */
	List<DeviceBackupOverView> getDeviceBkpOverviewForUserNameForProductType(int cloudId, String userName,
			String productType);

	/** The device with this id (Device.id), or null. */
	Device getDeviceById(int cloudId, ObjectId deviceId);

	/** The user's non-deleted device with this name (and UUID when given), or null. */
	Device getDeviceByName(int cloudId, String cloudName, String deviceName, String userName, String deviceUUID);

	/** Number of devices of the cloud; deleted ones only when {@code includeDeleted}. */
	long getDeviceCount(int cloudId, String cloudName, boolean includeDeleted);

	/** The device with this UUID, or null. */
	Device getDeviceInfoByUUID(int cloudId, String cloudName, String deviceUUID);

	/**
	 * Names of the users with a device of the product type whose first full backup completed
	 * (firstBkpEndTime set), limited to the policies when {@code policyNames} is not empty.
	 */
	Set<String> getFullBkpCompletedByProductType(int cloudId, List<String> policyNames, String productType);

	/** Cloud overview figures (12 slots, see the class comment) of the Google product (GMAIL or GOOGLEDRIVE). */
	Object[] getGmailCloudOverView(int cloudId, String productType);

	/**
	 * Overviews matching the query's userName, deviceName, policyNames and productType whose device
	 * was last heard more than {@code noOfDays} days ago or never (lastHeardTime 0).
	 */
	List<DeviceBackupOverView> getLastAgentHeardDeviceBkpOverviews(int cloudId, ReportQueryElement reportQueryElement);

	/** Cloud overview figures (12 slots, see the class comment) of the Microsoft 365 product (ODB, Exchange or Sharepoint). */
	Object[] getODBCloudOverView(int cloudId, String productType);

	/** Distinct user names owning a non-deleted device of the product type. */
	List<String> getUniqueUserNamesInDeviceByProductType(int cloudId, String productType);

	/** Distinct user names owning a non-deleted device of the product type whose policy name is in {@code policyNames}. */
	List<String> getUniqueUserNamesInDeviceByProductType(int cloudId, ArrayList<String> policyNames,
			String productType);

	/** Writes {@code overLoadLimit} into Device.pgOverLoadLimit of every device of the cloud. */
	void updatePgOverLoadLimit(int cloudId, String overLoadLimit);
}
