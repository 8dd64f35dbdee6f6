package com.zallavia.pcbd.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bson.types.ObjectId;

import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.FailedReason;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.domain.SyncPolicy;

/**
 * Reads users, their policies and failure reasons (User, BackupPolicy, SyncPolicy,
 * OfficeBackupPolicy, GmailBackupPolicy, FailedReason).
 * <p>
 * Rules shared by all methods: every query is limited to {@code cloudId}; deleted users
 * ({@code deleted}) are left out unless said otherwise; a null or empty String filter means "any";
 * {@code cloudName} arguments are informational. User names are compared ignoring case.
 * <p>
 * Paging: {@code skipValue} is a zero-based page number (not a record count); the page size is
 * {@code rowsPerPage} where given, else the cloud's
 * {@code CloudConfigRegistry.get(cloudId).getReportDisplayRecords()} (100 when that is not
 * positive). Lists are ordered by user name.
 * <p>
 * Product types ({@code productType}, CPHelperConstant.ZALLAVIA_PRODUCT_TYPE values compared
 * ignoring case; null or empty = any) select users by the policy they hold: BACKUP (also "backup")
 * = policyName set and userType empty, SERVER = policyName set and userType SERVER, ODB =
 * oneDrivePolicyName set, Exchange = exchangePolicyName set, Sharepoint = spPolicyName set (site
 * users), GMAIL = gmailPolicyName set, GOOGLEDRIVE = gdrivePolicyName set. "The product's policy
 * name" below is that field. A product's active users are those with {@code active} true and the
 * product's enable flag set (backupEnabled, onedriveBkpEnabled, exchangeBkpEnabled, site,
 * gmailBkpEnabled, gdriveBkpEnabled); blocked users are those with {@code active} false.
 */
public interface UserDao {

	/**
	 * Number of SERVER users (policyName set, userType SERVER) whose active flag equals
	 * {@code active}; when {@code backupEnabled} is true only users with backup enabled count.
	 */
	long countOfPresentBackupServerUsers(int cloudId, String cloudName, boolean active, boolean backupEnabled);

	/**
	 * Number of backup users (policyName set, servers included: the cloud overview subtracts the
	 * server count itself) whose active flag equals {@code active}; when {@code backupEnabled} is
	 * true only users with backup enabled count.
	 */
	long countOfPresentBackupUsers(int cloudId, String cloudName, boolean active, boolean backupEnabled);

	/**
	 * Number of the product's users whose active flag equals {@code active} and, when
	 * {@code policyNames} is not empty, whose product policy name is one of them (guests and super
	 * admins left out).
	 */
	long countOfPresentBackupUsersByPolicyByProductType(int cloudId, String cloudName, boolean active,
			ArrayList<String> policyNames, String productType);

	/** Number of users of type SERVER whose active flag equals {@code active}. */
	long countOfPresentServerUsers(int cloudId, String cloudName, boolean active);

	/** Number of users holding a sync policy whose active flag equals {@code active}. */
	long countOfPresentSyncUsers(int cloudId, String cloudName, boolean active);

	/** Number of users (guests and super admins left out) whose active flag equals {@code active}. */
	long countOfPresentUsers(int cloudId, String cloudName, boolean active);

	/** Active Exchange users (exchangePolicyName set, active, exchangeBkpEnabled). */
	List<User> getActiveExchangeUsers(int cloudId);

	/** Active users of the Google product (GMAIL: gmailPolicyName and gmailBkpEnabled; GOOGLEDRIVE: gdrive ones). */
	List<User> getActiveGmailUsers(int cloudId, String productType);

	/** Active OneDrive users (oneDrivePolicyName set, active, onedriveBkpEnabled). */
	List<User> getActiveOneDriveUsers(int cloudId);

	/** Active SharePoint sites (site users with spPolicyName set and active). */
	List<User> getActiveSPSites(int cloudId);

	/** Every active user of the cloud. */
	List<User> getAllActiveUsers(int cloudId);

	/** Users with soft block enabled, narrowed to the user when {@code userName} is given; at most {@code limit} (0 = all). */
	List<User> getAllSoftBlockUsers(int cloudId, String userName, int limit);

	/** User names of the cloud's super admins. */
	Set<String> getAllSuperAdmins(int cloudId);

	/** Every user of the cloud. */
	List<User> getAllUsers(int cloudId);

	/** Every user of the cloud; only site users (SharePoint sites) when {@code site}, else only non-site users. */
	List<User> getAllUsers(int cloudId, String cloudName, boolean site);

	/** Page {@code skipValue} of {@code rowsPerPage} users of the cloud. */
	List<User> getAllUsers(int cloudId, int skipValue, int rowsPerPage);

	/**
	 * Page {@code skipValue} of the cloud's users, site or non-site users as {@code site} says; every
	 * such user when {@code loadAll} is "true" (ignoring case).
	 */
	List<User> getAllUsers(int cloudId, String cloudName, int skipValue, boolean site, String loadAll);

	/** Users whose desktop backup policy (policyName) is one of the admin's {@code backupPoliciesAdmin}. */
	List<User> getAllUsersByBackupPoliciesAdmin(int cloudId, List<String> backupPoliciesAdmin);

	/** Users of the product whose product policy name is one of {@code policyNames}. */
	List<User> getAllUsersByPolicyNames(int cloudId, ArrayList<String> policyNames, String productType);

	/**
	 * Page {@code skipValue} of {@code rowsPerPage} users whose policyName is one of
	 * {@code policyNames}, or, when {@code odbBackupEnabled}, whose oneDrivePolicyName is.
	 */
	List<User> getAllUsersByPolicyNames(int cloudId, ArrayList<String> policyNames, boolean odbBackupEnabled,
			int skipValue, int rowsPerPage);

	/** Number of users {@link #getAllUsersByPolicyNames(int, ArrayList, boolean, int, int)} matches over all pages. */
	long getAllUsersCountByPolicyNames(int cloudId, ArrayList<String> policyNames, boolean odbBackupEnabled);

	/** Users of the product (see the class comment). */
	List<User> getAllUsersForProductType(int cloudId, String productType);

	/** The desktop/server backup policy with this name, or null. */
	BackupPolicy getBackupPolicyByPolicyName(int cloudId, String policyName);

	/** Blocked Exchange users (exchangePolicyName set, not active). */
	List<User> getBlockedExchangeUsers(int cloudId);

	/** Blocked users of the Google product (GMAIL or GOOGLEDRIVE policy set, not active). */
	List<User> getBlockedGmailUsers(int cloudId, String productType);

	/** Blocked OneDrive users (oneDrivePolicyName set, not active). */
	List<User> getBlockedOneDriveUsers(int cloudId);

	/** Blocked SharePoint sites (site users with spPolicyName set, not active). */
	List<User> getBlockedSPSites(int cloudId);

	/** Latest failure reason of the user for the product, given as a Device.TYPE name (e.g. ONEDRIVE), or null. */
	FailedReason getFailedReason(int cloudId, String deviceType, String userName);

	/** The Google Workspace policy with this name for the product (GMAIL or GOOGLEDRIVE), or null. */
	GmailBackupPolicy getGmailBackupPolicy(int cloudId, String policyName, String productType);

	/** The Microsoft 365 backup policy with this name, or null. */
	OfficeBackupPolicy getOfficeBackupPolicyByPolicyName(int cloudId, String policyName);

	/** Active users of the Microsoft 365 or Google product whose userId is not in {@code userIds} (no device yet). */
	List<User> getOfficeUsersNotConnectedToDevice(int cloudId, List<ObjectId> userIds, String productType);

	/** The sync policy with this name, or null. */
	SyncPolicy getSyncPolicyByPolicyName(int cloudId, String policyName);

	/** The user with this userId, or null. */
	User getUserById(int cloudId, ObjectId userId);

	/** The user with this name, or null. */
	User getUserInfoByName(int cloudId, String userName);

	/** The user with this name, or null. */
	User getUserInfoByName(int cloudId, String cloudName, String userName);

	/** Users whose name is one of {@code userNames} (a list, despite the method's name). */
	List<User> getUsersCountInNames(int cloudId, List<String> userNames);

	/**
	 * Number of the product's active users whose name is NOT in {@code userNames} and, when
	 * {@code policyNames} is not empty, whose product policy name is one of them (users without a
	 * device when userNames are the device owners).
	 */
	long getUsersCountInPolicyNamesByProductType(int cloudId, List<String> userNames, ArrayList<String> policyNames,
			String productType);

	/** Users (guests and super admins left out) whose userId is not in {@code userIds}; only active ones when {@code activeOnly}. */
	List<User> getUsersNotConnectedToDevice(int cloudId, List<ObjectId> userIds, boolean activeOnly);
}
