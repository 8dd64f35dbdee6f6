/*
 * Builds MongoDB queries over users, and looks up single policy and failed-reason documents,
 * always for one cloudId. Most public methods assemble a list of conditions from the private
 * builders (members, productState, productUsers, byPolicyNames, flag, isSet) and pass it to users,
 * which joins the list with AND. find then sorts by userName, count counts, and page sorts, skips
 * and limits. Product text is first mapped by product, and a null result means no product
 * condition. The per-product policy field and enable flag are then chosen from that value. The
 * injected MongoTemplate and CloudConfigRegistry are the only shared state.
 */
package com.zallavia.pcbd.dao.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

import com.zallavia.paracloud.constant.CPHelperConstant.ZALLAVIA_PRODUCT_TYPE;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.FailedReason;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.domain.SyncPolicy;

/**
 * MongoDB implementation of {@link UserDao}. Every query is limited to the cloudId and, for users,
 * to users not deleted; cloudName arguments are not filtered on (cloudId names the tenant).
 */
@Repository
public class UserDaoImpl implements UserDao {

	/**
	 * Written to only by product, when it meets a product type it cannot map.
	 */
	private static Logger logger = LogManager.getLogger(UserDaoImpl.class);


	/**
	 * Stored field names. POLICY_NAME is also the key that the policy collections are looked up
	 * by, so renaming a stored field means changing it here.
	 */
	private static final String CLOUD_ID = "cloudId";
	private static final String USER_ID = "userId";
	private static final String USER_NAME = "userName";
	private static final String USER_TYPE = "userType";
	private static final String POLICY_NAME = "policyName";
	private static final String ONEDRIVE_POLICY_NAME = "oneDrivePolicyName";
	private static final String ACTIVE = "active";
	private static final String DELETED = "deleted";
	private static final String SITE = "site";
	private static final String GUEST = "guest";
	private static final String SUPER_ADMIN = "superAdmin";
	private static final String BACKUP_ENABLED = "backupEnabled";
	private static final String PRODUCT_TYPE = "productType";

	@Autowired
	private MongoTemplate mongoTemplate;

	/**
	 * Supplies the per-cloud page size that page falls back to when rowsPerPage is not positive.
	 */
	@Autowired
	private CloudConfigRegistry cloudConfigRegistry;

	@Override
	public long countOfPresentBackupServerUsers(int cloudId, String cloudName, boolean active, boolean backupEnabled) {
		// members(SERVER) requires policyName to be set and userType to be SERVER.
		// backupEnabled=false adds no condition at all, so it counts enabled and disabled users
		// alike rather than only disabled ones.
		List<Criteria> and = members(ZALLAVIA_PRODUCT_TYPE.SERVER);
		and.add(flag(ACTIVE, active));
		if (backupEnabled) {
			and.add(Criteria.where(BACKUP_ENABLED).is(true));
		}
		return count(cloudId, and);
	}

	/**
	 * Counts every user holding a backup policy, servers included: the caller
	 * (ReportServiceImpl.getCloudOverviewElement) subtracts the server count from it itself.
	 */
	@Override
	public long countOfPresentBackupUsers(int cloudId, String cloudName, boolean active, boolean backupEnabled) {
		List<Criteria> and = new ArrayList<>();
		and.add(isSet(POLICY_NAME));
		and.add(flag(ACTIVE, active));
		if (backupEnabled) {
			and.add(Criteria.where(BACKUP_ENABLED).is(true));
		}
		return count(cloudId, and);
	}

	@Override
	public long countOfPresentBackupUsersByPolicyByProductType(int cloudId, String cloudName, boolean active,
			ArrayList<String> policyNames, String productType) {
		// With a null or unknown productType, product gives null, so no membership or enable-flag
		// condition is added and policyNames are matched against policyName.
		return count(cloudId, productUsers(active, policyNames, productType));
	}

	@Override
	public long countOfPresentServerUsers(int cloudId, String cloudName, boolean active) {
		List<Criteria> and = new ArrayList<>();
		// Any SERVER user counts here, with or without a policy, unlike
		// countOfPresentBackupServerUsers.
		and.add(Criteria.where(USER_TYPE).is(User.TYPE.SERVER.name()));
		and.add(flag(ACTIVE, active));
		return count(cloudId, and);
	}

	/** Users holding a sync policy: User.syncPolicyName set. */
	@Override
	public long countOfPresentSyncUsers(int cloudId, String cloudName, boolean active) {
		List<Criteria> and = new ArrayList<>();
		and.add(isSet("syncPolicyName"));
		and.add(flag(ACTIVE, active));
		return count(cloudId, and);
	}

	@Override
	public long countOfPresentUsers(int cloudId, String cloudName, boolean active) {
		// A user with no guest or superAdmin field counts, because flag(..., false) is ne(true).
		List<Criteria> and = noGuestsNorSuperAdmins();
		and.add(flag(ACTIVE, active));
		return count(cloudId, and);
	}

	@Override
	public List<User> getActiveExchangeUsers(int cloudId) {
		// Active means policy field set, active true and exchangeBkpEnabled true.
		return find(cloudId, productState(ZALLAVIA_PRODUCT_TYPE.EXCHANGE, true));
	}

	@Override
	public List<User> getActiveGmailUsers(int cloudId, String productType) {
		// googleProduct turns null or any non-Drive text into GMAIL, so these users default to
		// Gmail.
		return find(cloudId, productState(googleProduct(productType), true));
	}

	@Override
	public List<User> getActiveOneDriveUsers(int cloudId) {
		return find(cloudId, productState(ZALLAVIA_PRODUCT_TYPE.ODB, true));
	}

	@Override
	public List<User> getActiveSPSites(int cloudId) {
		// For SharePoint the enable flag is site itself, which members already requires to be
		// true.
		return find(cloudId, productState(ZALLAVIA_PRODUCT_TYPE.SHAREPOINT, true));
	}

	@Override
	public List<User> getAllActiveUsers(int cloudId) {
		List<Criteria> and = new ArrayList<>();
		// No product, guest or policy filter here; users still drops deleted ones.
		and.add(Criteria.where(ACTIVE).is(true));
		return find(cloudId, and);
	}

	@Override
	public List<User> getAllSoftBlockUsers(int cloudId, String userName, int limit) {
		List<Criteria> and = new ArrayList<>();
		and.add(Criteria.where("softBlockEnabled").is(true));
		if (StringUtils.isNotEmpty(userName)) {
			// The name is quoted and anchored, so this matches that one name in any case and is
			// not a substring search.
			and.add(Criteria.where(USER_NAME).regex(exactIgnoreCase(userName)));
		}
		Query query = byName(users(cloudId, and));
		// A limit of 0 or below returns every match.
		if (limit > 0) {
			query.limit(limit);
		}
		return mongoTemplate.find(query, User.class);
	}

	@Override
	public Set<String> getAllSuperAdmins(int cloudId) {
		List<Criteria> and = new ArrayList<>();
		and.add(Criteria.where(SUPER_ADMIN).is(true));
		// findDistinct returns each userName once; the HashSet has no order.
		return new HashSet<>(mongoTemplate.findDistinct(users(cloudId, and), USER_NAME, User.class, String.class));
	}

	@Override
	public List<User> getAllUsers(int cloudId) {
		// An empty list leaves only the tenant and not-deleted conditions.
		return find(cloudId, new ArrayList<>());
	}

	@Override
	public List<User> getAllUsers(int cloudId, String cloudName, boolean site) {
		List<Criteria> and = new ArrayList<>();
		and.add(flag(SITE, site));
		return find(cloudId, and);
	}

	@Override
	public List<User> getAllUsers(int cloudId, int skipValue, int rowsPerPage) {
		// skipValue is a page number, not a row count: skipValue 2 with rowsPerPage 25 skips 50
		// and returns up to 25.
		return mongoTemplate.find(page(users(cloudId, new ArrayList<>()), cloudId, skipValue, rowsPerPage), User.class);
	}

	@Override
	public List<User> getAllUsers(int cloudId, String cloudName, int skipValue, boolean site, String loadAll) {
		List<Criteria> and = new ArrayList<>();
		and.add(flag(SITE, site));
		Query query = users(cloudId, and);
		// Only "true" (any case) loads everything. Otherwise rowsPerPage 0 makes page use the
		// cloud's page size, so skipValue 3 with size 50 skips 150.
		if ("true".equalsIgnoreCase(loadAll)) {
			return mongoTemplate.find(byName(query), User.class);
		}
		return mongoTemplate.find(page(query, cloudId, skipValue, 0), User.class);
	}

	/** An admin without backup policies administers no users, so an empty list gives none. */
	@Override
	public List<User> getAllUsersByBackupPoliciesAdmin(int cloudId, List<String> backupPoliciesAdmin) {
		if (CollectionUtils.isEmpty(backupPoliciesAdmin)) {
			return new ArrayList<>();
		}
		List<Criteria> and = new ArrayList<>();
		// Only the desktop policyName field is checked, not the product policy fields.
		and.add(Criteria.where(POLICY_NAME).in(backupPoliciesAdmin));
		return find(cloudId, and);
	}

	/** An empty policy list gives every user of the product. */
	@Override
	public List<User> getAllUsersByPolicyNames(int cloudId, ArrayList<String> policyNames, String productType) {
		ZALLAVIA_PRODUCT_TYPE product = product(productType);
		List<Criteria> and = members(product);
		// An unknown productType gives a null product, so the policy names are then matched on
		// policyName across all users.
		if (!CollectionUtils.isEmpty(policyNames)) {
			and.add(Criteria.where(policyField(product)).in(policyNames));
		}
		return find(cloudId, and);
	}

	/** An empty policy list gives every user (getCountAllOverviews counts with the query's, possibly empty, list). */
	@Override
	public List<User> getAllUsersByPolicyNames(int cloudId, ArrayList<String> policyNames, boolean odbBackupEnabled,
			int skipValue, int rowsPerPage) {
		// Built from the same conditions as getAllUsersCountByPolicyNames, so the count and the
		// pages describe the same set.
		return mongoTemplate.find(page(users(cloudId, byPolicyNames(policyNames, odbBackupEnabled)), cloudId,
				skipValue, rowsPerPage), User.class);
	}

	@Override
	public long getAllUsersCountByPolicyNames(int cloudId, ArrayList<String> policyNames, boolean odbBackupEnabled) {
		return count(cloudId, byPolicyNames(policyNames, odbBackupEnabled));
	}

	@Override
	public List<User> getAllUsersForProductType(int cloudId, String productType) {
		// A null or unknown productType gives every user of the cloud.
		return find(cloudId, members(product(productType)));
	}

	@Override
	public BackupPolicy getBackupPolicyByPolicyName(int cloudId, String policyName) {
		// Filters only on tenant and the exact, case-sensitive name; findOne gives the first match
		// or null.
		return mongoTemplate.findOne(new Query(tenant(cloudId).and(POLICY_NAME).is(policyName)), BackupPolicy.class);
	}

	@Override
	public List<User> getBlockedExchangeUsers(int cloudId) {
		// Blocked users only need active not true; the enable flag is not checked.
		return find(cloudId, productState(ZALLAVIA_PRODUCT_TYPE.EXCHANGE, false));
	}

	@Override
	public List<User> getBlockedGmailUsers(int cloudId, String productType) {
		return find(cloudId, productState(googleProduct(productType), false));
	}

	@Override
	public List<User> getBlockedOneDriveUsers(int cloudId) {
		return find(cloudId, productState(ZALLAVIA_PRODUCT_TYPE.ODB, false));
	}

	@Override
	public List<User> getBlockedSPSites(int cloudId) {
		return find(cloudId, productState(ZALLAVIA_PRODUCT_TYPE.SHAREPOINT, false));
	}

	/**
	 * FailedReason.deviceType holds the Device.TYPE name; an empty deviceType (a product the caller
	 * could not map) matches any. "Latest" is the last stored (highest ObjectId).
	 */
	@Override
	public FailedReason getFailedReason(int cloudId, String deviceType, String userName) {
		if (StringUtils.isEmpty(userName)) {
			return null;
		}
		// Because exactIgnoreCase quotes the name, characters such as '.' or '+' in an email match
		// literally.
		Criteria criteria = tenant(cloudId).and(USER_NAME).regex(exactIgnoreCase(userName));
		if (StringUtils.isNotEmpty(deviceType)) {
			criteria = criteria.and("deviceType").regex(exactIgnoreCase(deviceType));
		}
		return mongoTemplate.findOne(new Query(criteria).with(Sort.by(Sort.Direction.DESC, "_id")),
				FailedReason.class);
	}

	@Override
	public GmailBackupPolicy getGmailBackupPolicy(int cloudId, String policyName, String productType) {
		// The policy name is exact and case-sensitive, while productType is case-insensitive; an
		// empty productType accepts any type.
		Criteria criteria = tenant(cloudId).and(POLICY_NAME).is(policyName);
		if (StringUtils.isNotEmpty(productType)) {
			criteria = criteria.and(PRODUCT_TYPE).regex(exactIgnoreCase(productType));
		}
		return mongoTemplate.findOne(new Query(criteria), GmailBackupPolicy.class);
	}

	@Override
	public OfficeBackupPolicy getOfficeBackupPolicyByPolicyName(int cloudId, String policyName) {
		return mongoTemplate.findOne(new Query(tenant(cloudId).and(POLICY_NAME).is(policyName)),
				OfficeBackupPolicy.class);
	}

	@Override
	public List<User> getOfficeUsersNotConnectedToDevice(int cloudId, List<ObjectId> userIds, String productType) {
		// For an unknown productType, productState(null, true) adds only active=true, so every
		// active user outside userIds is returned.
		List<Criteria> and = productState(product(productType), true);
		and.add(Criteria.where(USER_ID).nin(nonNull(userIds)));
		return find(cloudId, and);
	}

	@Override
	public SyncPolicy getSyncPolicyByPolicyName(int cloudId, String policyName) {
		return mongoTemplate.findOne(new Query(tenant(cloudId).and(POLICY_NAME).is(policyName)), SyncPolicy.class);
	}

	/** Looked up by id, so a deleted user is found too (an access entry may still point at it). */
	@Override
	public User getUserById(int cloudId, ObjectId userId) {
		if (userId == null) {
			return null;
		}
		// Matches the stored userId field, not _id.
		return mongoTemplate.findOne(new Query(tenant(cloudId).and(USER_ID).is(userId)), User.class);
	}

	/** The exact name is preferred when two users differ only in case. */
	@Override
	public User getUserInfoByName(int cloudId, String userName) {
		if (StringUtils.isEmpty(userName)) {
			return null;
		}
		List<Criteria> and = new ArrayList<>();
		and.add(Criteria.where(USER_NAME).is(userName));
		// A case-sensitive match is tried first. Only if it finds nothing does the
		// case-insensitive pattern replace that first condition.
		User user = mongoTemplate.findOne(users(cloudId, and), User.class);
		if (user == null) {
			and.set(0, Criteria.where(USER_NAME).regex(exactIgnoreCase(userName)));
			// Sorting by userName makes the choice among several case variants repeatable: the
			// first in sort order wins.
			user = mongoTemplate.findOne(byName(users(cloudId, and)), User.class);
		}
		return user;
	}

	@Override
	public User getUserInfoByName(int cloudId, String cloudName, String userName) {
		// cloudName is ignored; the lookup uses cloudId only.
		return getUserInfoByName(cloudId, userName);
	}

	@Override
	public List<User> getUsersCountInNames(int cloudId, List<String> userNames) {
		// Null names are dropped; with none left, no query is run.
		List<Pattern> names = namePatterns(userNames);
		if (names.isEmpty()) {
			return new ArrayList<>();
		}
		List<Criteria> and = new ArrayList<>();
		and.add(Criteria.where(USER_NAME).in(names));
		return find(cloudId, and);
	}

	/** Same filter as countOfPresentBackupUsersByPolicyByProductType(active = true) minus the given names. */
	@Override
	public long getUsersCountInPolicyNamesByProductType(int cloudId, List<String> userNames,
			ArrayList<String> policyNames, String productType) {
		List<Criteria> and = productUsers(true, policyNames, productType);
		List<Pattern> names = namePatterns(userNames);
		// With no names given, nothing is excluded; names are excluded case-insensitively.
		if (!names.isEmpty()) {
			and.add(Criteria.where(USER_NAME).nin(names));
		}
		return count(cloudId, and);
	}

	@Override
	public List<User> getUsersNotConnectedToDevice(int cloudId, List<ObjectId> userIds, boolean activeOnly) {
		List<Criteria> and = noGuestsNorSuperAdmins();
		// nonNull drops null ids and turns a null list into an empty one, and nin over an empty
		// list excludes no one.
		and.add(Criteria.where(USER_ID).nin(nonNull(userIds)));
		if (activeOnly) {
			and.add(Criteria.where(ACTIVE).is(true));
		}
		return find(cloudId, and);
	}

	private Criteria tenant(int cloudId) {
		return Criteria.where(CLOUD_ID).is(cloudId);
	}

	/** The cloud's users that are not deleted and match every given condition. */
	private Query users(int cloudId, List<Criteria> and) {
		// ne(true) keeps users whose deleted field is missing. An empty list adds nothing beyond
		// tenant and deleted.
		Criteria criteria = tenant(cloudId).and(DELETED).ne(true);
		if (!and.isEmpty()) {
			criteria = criteria.andOperator(and);
		}
		return new Query(criteria);
	}

	private List<User> find(int cloudId, List<Criteria> and) {
		return mongoTemplate.find(byName(users(cloudId, and)), User.class);
	}

	private long count(int cloudId, List<Criteria> and) {
		return mongoTemplate.count(users(cloudId, and), User.class);
	}

	private Query byName(Query query) {
		return query.with(Sort.by(Sort.Direction.ASC, USER_NAME));
	}

	/** Zero-based page pageNo of rowsPerPage users (the cloud's page size when not positive) ordered by name. */
	private Query page(Query query, int cloudId, int pageNo, int rowsPerPage) {
		int size = rowsPerPage > 0 ? rowsPerPage : cloudConfigRegistry.getPageSize(cloudId);
		// A negative page becomes 0. The long cast keeps pageNo * size from overflowing int, e.g.
		// page 100000 with size 50000.
		return byName(query).skip((long) Math.max(pageNo, 0) * size).limit(size);
	}


	/** A boolean equal to value; false also matches a missing field. */
	private Criteria flag(String field, boolean value) {
		return value ? Criteria.where(field).is(true) : Criteria.where(field).ne(true);
	}

	private Criteria isSet(String field) {
		// Excludes null and empty text; in MongoDB, nin with null also excludes documents lacking
		// the field.
		return Criteria.where(field).nin(Arrays.asList(null, ""));
	}

	private List<Criteria> noGuestsNorSuperAdmins() {
		List<Criteria> and = new ArrayList<>();
		and.add(flag(GUEST, false));
		and.add(flag(SUPER_ADMIN, false));
		return and;
	}

	/** The product type given by its text or constant name, ignoring case; null for null, empty or unknown (any product). */
	private ZALLAVIA_PRODUCT_TYPE product(String productType) {
		if (StringUtils.isEmpty(productType)) {
			return null;
		}
		// Either the product text or the constant name may match, in any case; the first constant
		// in declaration order wins.
		for (ZALLAVIA_PRODUCT_TYPE type : ZALLAVIA_PRODUCT_TYPE.values()) {
			if (type.getProductType().equalsIgnoreCase(productType) || type.name().equalsIgnoreCase(productType)) {
				return type;
			}
		}
		logger.debug("Unknown product type {}, not filtering on it", productType);
		return null;
	}

	/** GOOGLEDRIVE when asked for it, else GMAIL. */
	private ZALLAVIA_PRODUCT_TYPE googleProduct(String productType) {
		// Accepts the Drive text used by GmailBackupPolicy.TYPE as well as anything product maps
		// to GOOGLEDRIVE; null gives GMAIL.
		return GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(productType)
				|| product(productType) == ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE ? ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE
						: ZALLAVIA_PRODUCT_TYPE.GMAIL;
	}

	/** The user field holding the product's policy name (policyName for desktop, server or any). */
	private String policyField(ZALLAVIA_PRODUCT_TYPE product) {
		// Null, BACKUP, SERVER and any other type fall back to policyName.
		if (product == null) {
			return POLICY_NAME;
		}
		switch (product) {
		case ODB:
			return ONEDRIVE_POLICY_NAME;
		case EXCHANGE:
			return "exchangePolicyName";
		case SHAREPOINT:
			return "spPolicyName";
		case GMAIL:
			return "gmailPolicyName";
		case GOOGLEDRIVE:
			return "gdrivePolicyName";
		default:
			return POLICY_NAME;
		}
	}

	/** The user flag enabling the product's backup. */
	private String enableFlag(ZALLAVIA_PRODUCT_TYPE product) {
		// product must not be null, since a switch on null throws NullPointerException;
		// productState only calls this with a non-null product.
		switch (product) {
		case ODB:
			return "onedriveBkpEnabled";
		case EXCHANGE:
			return "exchangeBkpEnabled";
		case SHAREPOINT:
			return SITE;
		case GMAIL:
			return "gmailBkpEnabled";
		case GOOGLEDRIVE:
			return "gdriveBkpEnabled";
		default:
			return BACKUP_ENABLED;
		}
	}

	/**
	 * Users of the product: holding its policy (desktop: no user type; server: type SERVER; SharePoint:
	 * site users); no condition for any product.
	 */
	private List<Criteria> members(ZALLAVIA_PRODUCT_TYPE product) {
		List<Criteria> and = new ArrayList<>();
		if (product == null) {
			return and;
		}
		// For SERVER this yields policyName set plus userType SERVER; for BACKUP it yields
		// policyName set plus userType null, empty or missing.
		and.add(isSet(policyField(product)));
		if (product == ZALLAVIA_PRODUCT_TYPE.SHAREPOINT) {
			and.add(Criteria.where(SITE).is(true));
		} else if (product == ZALLAVIA_PRODUCT_TYPE.BACKUP) {
			and.add(Criteria.where(USER_TYPE).in(Arrays.asList(null, "")));
		} else if (product == ZALLAVIA_PRODUCT_TYPE.SERVER) {
			and.add(Criteria.where(USER_TYPE).is(User.TYPE.SERVER.name()));
		}
		return and;
	}

	/** The product's active users (active, enable flag set) or blocked users (not active). */
	private List<Criteria> productState(ZALLAVIA_PRODUCT_TYPE product, boolean active) {
		List<Criteria> and = members(product);
		and.add(flag(ACTIVE, active));
		// Blocked users and the null product get no enable-flag condition.
		if (active && product != null) {
			and.add(Criteria.where(enableFlag(product)).is(true));
		}
		return and;
	}

	/** The product's active or blocked users, guests and super admins left out, under the policies when given. */
	private List<Criteria> productUsers(boolean active, List<String> policyNames, String productType) {
		ZALLAVIA_PRODUCT_TYPE product = product(productType);
		List<Criteria> and = productState(product, active);
		// The guest and super admin exclusions are added after the state conditions; the order
		// does not matter, since all are ANDed.
		and.addAll(noGuestsNorSuperAdmins());
		if (!CollectionUtils.isEmpty(policyNames)) {
			and.add(Criteria.where(policyField(product)).in(policyNames));
		}
		return and;
	}

	/** policyName (or, with OneDrive backup enabled, oneDrivePolicyName) in the list; no condition for an empty list. */
	private List<Criteria> byPolicyNames(List<String> policyNames, boolean odbBackupEnabled) {
		List<Criteria> and = new ArrayList<>();
		if (CollectionUtils.isEmpty(policyNames)) {
			return and;
		}
		if (odbBackupEnabled) {
			// With OneDrive backup enabled, a user matches when either field holds one of the
			// names.
			and.add(new Criteria().orOperator(Criteria.where(POLICY_NAME).in(policyNames),
					Criteria.where(ONEDRIVE_POLICY_NAME).in(policyNames)));
		} else {
			and.add(Criteria.where(POLICY_NAME).in(policyNames));
		}
		return and;
	}

	private Pattern exactIgnoreCase(String value) {
		return Pattern.compile("^" + Pattern.quote(value) + "$", Pattern.CASE_INSENSITIVE);
	}

	private List<Pattern> namePatterns(Collection<String> names) {
		List<Pattern> patterns = new ArrayList<>();
		if (names != null) {
			for (String name : names) {
				if (name != null) {
					patterns.add(exactIgnoreCase(name));
				}
			}
		}
		return patterns;
	}

	/**
	 * Returns a new list, so the caller's list is never changed.
	 */
	private List<ObjectId> nonNull(List<ObjectId> ids) {
		List<ObjectId> list = new ArrayList<>();
		if (ids != null) {
			for (ObjectId id : ids) {
				if (id != null) {
					list.add(id);
				}
			}
		}
		return list;
	}
}
