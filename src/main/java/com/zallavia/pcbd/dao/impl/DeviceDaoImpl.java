/*
 * Reads and summarises one cloud tenant's device, device-backup-overview, access-control and
 * backup-batch records in MongoDB, and writes one setting onto all of that tenant's devices.
 * Public methods build their filters from a few private criteria builders: tenant,
 * overviewCriteria and queryCriteria narrow by user name, device name, policy names and product,
 * and and() joins whatever is non-null, so a filter that is not given simply drops out. A product
 * type string is resolved by product() and then picks both the deviceType filter and the policy
 * field that is matched. List results go through findOverviews or page for name ordering and
 * optional paging, and cloudOverview folds overviews and batch counts into a fixed array of
 * totals. The only state is the injected template and registry.
 */
package com.zallavia.pcbd.dao.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

import com.zallavia.paracloud.constant.CPHelperConstant.BACKUP_STATUS;
import com.zallavia.paracloud.constant.CPHelperConstant.ZALLAVIA_PRODUCT_TYPE;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.LatestDeviceBackupInfo;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserDeviceAccessControl;

/**
 * MongoDB implementation of {@link DeviceDao}. Every query is limited to the cloudId; cloudName
 * arguments are not filtered on (cloudId names the tenant). User and device names are compared
 * ignoring case. Lists of overviews come ordered by user name, then device name.
 */
@Repository
public class DeviceDaoImpl implements DeviceDao {

	private static Logger logger = LogManager.getLogger(DeviceDaoImpl.class);


	/**
	 * Mongo field names used by the criteria below; each is applied to whichever record class a
	 * query targets, so changing one alters every query that uses it.
	 */
	private static final String CLOUD_ID = "cloudId";
	private static final String USER_ID = "userId";
	private static final String USER_NAME = "userName";
	private static final String DEVICE_NAME = "deviceName";
	private static final String DEVICE_TYPE = "deviceType";
	private static final String DEVICE_UUID = "deviceUUID";
	private static final String DELETED = "deleted";
	private static final String DEVICE_DELETED = "deviceDeleted";
	private static final String POLICY_NAME = "policyName";
	private static final String ONEDRIVE_POLICY_NAME = "oneDrivePolicyName";
	private static final String EXCHANGE_POLICY_NAME = "exchangePolicyName";
	private static final String SP_POLICY_NAME = "spPolicyName";
	private static final String GMAIL_POLICY_NAME = "gmailPolicyName";
	private static final String GDRIVE_POLICY_NAME = "gdrivePolicyName";
	private static final String FIRST_BKP_END_TIME = "firstBkpEndTime";

	/**
	 * jobType values that countBatches matches on BackupBatch records.
	 */
	private static final String JOB_BACKUP = "BACKUP";
	private static final String JOB_RESTORE = "RESTORE";

	@Autowired
	private MongoTemplate mongoTemplate;

	/**
	 * Used only by page(), for the page size when a caller passes no positive rowsPerPage.
	 */
	@Autowired
	private CloudConfigRegistry cloudConfigRegistry;

	@Override
	public List<DeviceBackupOverView> getAllBkpOverviews(int cloudId) {
		// Same query as getAllOverviews(int): every overview of the tenant, deleted devices
		// included, ordered by name and unpaged.
		return findOverviews(overviewCriteria(cloudId, null, null, null, null));
	}

	@Override
	public List<UserDeviceAccessControl> getAllDeviceAccessControl(int cloudId) {
		return mongoTemplate.find(new Query(tenant(cloudId)), UserDeviceAccessControl.class);
	}

	@Override
	public List<DeviceBackupOverView> getAllDeviceBackupOVerviewList(int cloudId,
			ReportQueryElement reportQueryElement) {
		// With a null reportQueryElement no product, name or policy filter applies, so every
		// overview of the tenant is returned.
		return findOverviews(queryCriteria(cloudId, reportQueryElement, productOf(reportQueryElement)));
	}

	@Override
	public Map<String, List<Device>> getAllDeviceByUser(int cloudId, List<User> users) {
		// LinkedHashMap keeps the entries in the order of the users list.
		Map<String, List<Device>> devicesByUser = new LinkedHashMap<>();
		if (CollectionUtils.isEmpty(users)) {
			return devicesByUser;
		}
		// Null users and users without an id are dropped; if no user has an id, no query runs and
		// the map stays empty.
		List<User> knownUsers = users.stream().filter(Objects::nonNull).collect(Collectors.toList());
		List<ObjectId> userIds = knownUsers.stream().map(User::getUserId).filter(Objects::nonNull)
				.collect(Collectors.toList());
		if (userIds.isEmpty()) {
			return devicesByUser;
		}
		// One query fetches the non-deleted devices of all the users at once, sorted by device
		// name; the loop below splits them per user in memory, comparing ObjectIds with equals, so
		// each user's list keeps that name order.
		List<Device> devices = mongoTemplate.find(
				new Query(and(tenant(cloudId), Criteria.where(USER_ID).in(userIds), notTrue(DELETED)))
						.with(Sort.by(DEVICE_NAME)),
				Device.class);
		for (User user : knownUsers) {
			List<Device> own = devices.stream().filter(device -> Objects.equals(device.getUserId(), user.getUserId()))
					.collect(Collectors.toList());
			// Users with no devices or no name get no entry. Entries are keyed by exact user name,
			// so two users with the same name, or a user listed twice, add their devices to one
			// list once per appearance.
			if (!own.isEmpty() && user.getUserName() != null) {
				devicesByUser.computeIfAbsent(user.getUserName(), key -> new ArrayList<>()).addAll(own);
			}
		}
		return devicesByUser;
	}

	@Override
	public List<Device> getAllDeviceByUser(int cloudId, String cloudName, User user) {
		// A null user or user id gives an empty list without a query.
		if (user == null || user.getUserId() == null) {
			return new ArrayList<>();
		}
		return mongoTemplate.find(
				new Query(and(tenant(cloudId), Criteria.where(USER_ID).is(user.getUserId()), notTrue(DELETED)))
						.with(Sort.by(DEVICE_NAME)),
				Device.class);
	}

	@Override
	public long getAllDeviceByUserIdAndPolicyName(int cloudId, ObjectId userId, String deviceType) {
		// Counts only the user's non-deleted devices; deviceType is narrowed through
		// deviceTypeCriteria, so a value product() cannot resolve counts every type.
		if (userId == null) {
			return 0;
		}
		return mongoTemplate.count(new Query(and(tenant(cloudId), Criteria.where(USER_ID).is(userId),
				notTrue(DELETED), deviceTypeCriteria(deviceType))), Device.class);
	}

	@Override
	public List<Device> getAllDevices(int cloudId) {
		// Unlike the per-user lookups, deleted devices are included here.
		return mongoTemplate.find(new Query(tenant(cloudId)).with(Sort.by(USER_NAME, DEVICE_NAME)), Device.class);
	}

	@Override
	public List<Device> getAllDevices(int cloudId, String productType) {
		// When productType names no product, deviceTypeCriteria is null and this returns the same
		// as getAllDevices(int).
		return mongoTemplate.find(new Query(and(tenant(cloudId), deviceTypeCriteria(productType)))
				.with(Sort.by(USER_NAME, DEVICE_NAME)), Device.class);
	}

	@Override
	public List<LatestDeviceBackupInfo> getAllLatestDeviceBkpInfo(int cloudId, String deviceUUID) {
		// An empty UUID gives an empty list without a query.
		if (StringUtils.isEmpty(deviceUUID)) {
			return new ArrayList<>();
		}
		return mongoTemplate.find(new Query(and(tenant(cloudId), Criteria.where(DEVICE_UUID).is(deviceUUID))),
				LatestDeviceBackupInfo.class);
	}

	@Override
	public List<DeviceBackupOverView> getAllOverviews(int cloudId) {
		return findOverviews(overviewCriteria(cloudId, null, null, null, null));
	}

	@Override
	public List<DeviceBackupOverView> getAllOverviews(int cloudId, String userName) {
		return findOverviews(overviewCriteria(cloudId, userName, null, null, null));
	}

	@Override
	public List<DeviceBackupOverView> getAllOverviews(int cloudId, int skipValue) {
		// A rowsPerPage of 0 makes page() fall back to the registry page size; skipValue is a page
		// number, not a record count.
		return getAllOverviews(cloudId, skipValue, 0);
	}

	@Override
	public List<DeviceBackupOverView> getAllOverviews(int cloudId, int skipValue, int rowsPerPage) {
		// No name, policy or product filter; deleted devices are included.
		return mongoTemplate.find(page(new Query(tenant(cloudId)), cloudId, skipValue, rowsPerPage),
				DeviceBackupOverView.class);
	}

	@Override
	public List<DeviceBackupOverView> getAllOverviewsBasedOnProductType(int cloudId, String productType) {
		return getAllOverviewsForProductType(cloudId, productType);
	}

	@Override
	public List<DeviceBackupOverView> getAllOverviewsForProductType(int cloudId, String productType) {
		return findOverviews(overviewCriteria(cloudId, null, null, null, productType));
	}

	@Override
	public List<DeviceBackupOverView> getCPMgmtDeviceBkpOverviews(int cloudId, ReportQueryElement reportQueryElement,
			String productType) {
		// Adds to the report filters that cpActualFileSize is not null; Mongo's $ne null also
		// excludes documents where the field is missing.
		return findOverviews(and(queryCriteria(cloudId, reportQueryElement, productType),
				Criteria.where("cpActualFileSize").ne(null)));
	}

	@Override
	public Object[] getCloudOverView(int cloudId, boolean policyScoped, List<String> policyNames, String productType) {
		Criteria policies = null;
		// Unscoped callers get no policy filter. Scoped callers with policies need the product's
		// policy field in the list, or any policy field when productType names no product.
		if (policyScoped) {
			// A scoped admin without policies sees no device.
			policies = CollectionUtils.isEmpty(policyNames) ? Criteria.where(POLICY_NAME).in(new ArrayList<>())
					: policyCriteria(policyNames, product(productType));
		}
		return cloudOverview(cloudId, and(tenant(cloudId), deviceTypeCriteria(productType), policies));
	}

	@Override
	public long getCountAllOverviews(int cloudId, ArrayList<String> policyNames, String productType) {
		// Same filter as the three-argument getDeviceBkpOverviewForPolicyNames but without deleted
		// devices, so this count can be lower than that list's size.
		return mongoTemplate.count(new Query(and(overviewCriteria(cloudId, null, null, policyNames, productType),
				notTrue(DEVICE_DELETED))), DeviceBackupOverView.class);
	}

	@Override
	public long getCountFullBkpCompletedByProductType(int cloudId, ArrayList<String> policyNames,
			String productType) {
		// Counts distinct user names, not overviews: three completed devices belonging to two
		// users give 2.
		return getFullBkpCompletedByProductType(cloudId, policyNames, productType).size();
	}

	@Override
	public long getCountStorageUtilizeReport(int cloudId, ReportQueryElement reportQueryElement) {
		// Counts the whole match and ignores the element's paging, so it gives the total behind
		// getDeviceBackupOVerviewList's pages.
		return mongoTemplate.count(new Query(queryCriteria(cloudId, reportQueryElement, productOf(reportQueryElement))),
				DeviceBackupOverView.class);
	}

	@Override
	public List<DeviceBackupOverView> getDeviceBackupOVerviewList(int cloudId, ReportQueryElement reportQueryElement) {
		Query query = new Query(queryCriteria(cloudId, reportQueryElement, productOf(reportQueryElement)));
		// Without an element the list is unpaged; with one, skipValue is the zero-based page
		// number and rowsPerPage the page size.
		if (reportQueryElement == null) {
			return mongoTemplate.find(byName(query), DeviceBackupOverView.class);
		}
		return mongoTemplate.find(
				page(query, cloudId, reportQueryElement.getSkipValue(), reportQueryElement.getRowsPerPage()),
				DeviceBackupOverView.class);
	}

	/** Where several overviews carry the UUID, the one heard from last is returned. */
	@Override
	public DeviceBackupOverView getDeviceBkpOverviewForDeviceUUID(int cloudId, String deviceUUID) {
		if (StringUtils.isEmpty(deviceUUID)) {
			return null;
		}
		// Returns null when no overview carries the UUID.
		return mongoTemplate.findOne(new Query(and(tenant(cloudId), Criteria.where(DEVICE_UUID).is(deviceUUID)))
				.with(Sort.by(Sort.Direction.DESC, "lastHeardTime")), DeviceBackupOverView.class);
	}

	@Override
	public List<DeviceBackupOverView> getDeviceBkpOverviewForPolicyNames(int cloudId, ArrayList<String> policyNames,
			String productType) {
		return findOverviews(overviewCriteria(cloudId, null, null, policyNames, productType));
	}

	@Override
	public List<DeviceBackupOverView> getDeviceBkpOverviewForPolicyNames(int cloudId, ArrayList<String> policyNames,
			boolean odbBackupEnabled, int skipValue, int rowsPerPage) {
		// A null list becomes an empty one, and $in with an empty list matches nothing, so no
		// overview is returned.
		List<String> names = policyNames == null ? new ArrayList<>() : policyNames;
		// With OneDrive backup enabled, a match on either policyName or oneDrivePolicyName is
		// enough.
		Criteria policies = odbBackupEnabled
				? new Criteria().orOperator(Criteria.where(POLICY_NAME).in(names),
						Criteria.where(ONEDRIVE_POLICY_NAME).in(names))
				: Criteria.where(POLICY_NAME).in(names);
		// Deleted devices and device types are not filtered here; page() adds the name sort, skip
		// and limit.
		return mongoTemplate.find(page(new Query(and(tenant(cloudId), policies)), cloudId, skipValue, rowsPerPage),
				DeviceBackupOverView.class);
	}

	@Override
	public List<DeviceBackupOverView> getDeviceBkpOverviewForUserName(int cloudId, String userName) {
		return findOverviews(overviewCriteria(cloudId, userName, null, null, null));
	}

	@Override
	public List<DeviceBackupOverView> getDeviceBkpOverviewForUserNameAndDeviceName(int cloudId, String userName,
			String deviceName) {
		// Both names must match whole, ignoring case; an empty userName or deviceName drops that
		// filter.
		return findOverviews(overviewCriteria(cloudId, userName, deviceName, null, null));
	}

	@Override
	public List<DeviceBackupOverView> getDeviceBkpOverviewForUserNameAndDeviceNameForProductType(int cloudId,
			String userName, String deviceName, String productType) {
		return findOverviews(overviewCriteria(cloudId, userName, deviceName, null, productType));
	}

	@Override
	public List<DeviceBackupOverView> getDeviceBkpOverviewForUserNameForProductType(int cloudId, String userName,
			String productType) {
		return findOverviews(overviewCriteria(cloudId, userName, null, null, productType));
	}

	@Override
	public Device getDeviceById(int cloudId, ObjectId deviceId) {
		if (deviceId == null) {
			return null;
		}
		return mongoTemplate.findOne(new Query(and(tenant(cloudId), Criteria.where("id").is(deviceId))), Device.class);
	}

	@Override
	public Device getDeviceByName(int cloudId, String cloudName, String deviceName, String userName,
			String deviceUUID) {
		// Without a device name there is no lookup. An empty userName or deviceUUID only drops
		// that filter, so the result can be any non-deleted device of that name in the tenant.
		if (StringUtils.isEmpty(deviceName)) {
			return null;
		}
		Criteria uuid = StringUtils.isEmpty(deviceUUID) ? null : Criteria.where(DEVICE_UUID).is(deviceUUID);
		return mongoTemplate.findOne(new Query(and(tenant(cloudId), nameIs(DEVICE_NAME, deviceName),
				nameIs(USER_NAME, userName), uuid, notTrue(DELETED))), Device.class);
	}

	@Override
	public long getDeviceCount(int cloudId, String cloudName, boolean includeDeleted) {
		// includeDeleted true counts every device record of the tenant; false leaves out those
		// whose deleted flag is true.
		return mongoTemplate.count(new Query(and(tenant(cloudId), includeDeleted ? null : notTrue(DELETED))),
				Device.class);
	}

	@Override
	public Device getDeviceInfoByUUID(int cloudId, String cloudName, String deviceUUID) {
		if (StringUtils.isEmpty(deviceUUID)) {
			return null;
		}
		// Deleted devices are not excluded; when several devices share the UUID, findOne returns
		// whichever Mongo yields first.
		return mongoTemplate.findOne(new Query(and(tenant(cloudId), Criteria.where(DEVICE_UUID).is(deviceUUID))),
				Device.class);
	}

	/** Overviews of deleted devices do not count. */
	@Override
	public Set<String> getFullBkpCompletedByProductType(int cloudId, List<String> policyNames, String productType) {
		// Only non-deleted overviews whose first backup has an end time count.
		List<DeviceBackupOverView> overviews = mongoTemplate.find(
				new Query(and(overviewCriteria(cloudId, null, null, policyNames, productType), notTrue(DEVICE_DELETED),
						isSet(FIRST_BKP_END_TIME))),
				DeviceBackupOverView.class);
		// Names keep the order of the query result; null or empty names are dropped, and the set
		// removes exact duplicates, so names that differ only in case stay separate.
		return overviews.stream().map(DeviceBackupOverView::getUserName).filter(StringUtils::isNotEmpty)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public Object[] getGmailCloudOverView(int cloudId, String productType) {
		// Same query as getODBCloudOverView: no policy filter, only the product's device types.
		return cloudOverview(cloudId, and(tenant(cloudId), deviceTypeCriteria(productType)));
	}

	/**
	 * The cut-off is the current time minus noOfDays calendar days, as the report computes it; a
	 * device never heard from (lastHeardTime 0) is always before it. Latest heard first.
	 */
	@Override
	public List<DeviceBackupOverView> getLastAgentHeardDeviceBkpOverviews(int cloudId,
			ReportQueryElement reportQueryElement) {
		Calendar cal = Calendar.getInstance();
		// Example: noOfDays 7 puts the cut-off at this moment seven days ago, and only devices
		// last heard before then are returned; a null element puts the cut-off at now.
		cal.add(Calendar.DAY_OF_YEAR, -(reportQueryElement == null ? 0 : reportQueryElement.getNoOfDays()));
		Query query = new Query(and(queryCriteria(cloudId, reportQueryElement, productOf(reportQueryElement)),
				Criteria.where("lastHeardTime").lt(cal.getTimeInMillis())));
		// lastHeardTime descending is the main order; user and device name only break ties.
		query.with(Sort.by(Sort.Direction.DESC, "lastHeardTime").and(Sort.by(USER_NAME, DEVICE_NAME)));
		return mongoTemplate.find(query, DeviceBackupOverView.class);
	}

	@Override
	public Object[] getODBCloudOverView(int cloudId, String productType) {
		return cloudOverview(cloudId, and(tenant(cloudId), deviceTypeCriteria(productType)));
	}

	@Override
	public List<String> getUniqueUserNamesInDeviceByProductType(int cloudId, String productType) {
		// Non-deleted overviews only; distinctUserNames decides how names are de-duplicated.
		return distinctUserNames(and(overviewCriteria(cloudId, null, null, null, productType), notTrue(DEVICE_DELETED)));
	}

	@Override
	public List<String> getUniqueUserNamesInDeviceByProductType(int cloudId, ArrayList<String> policyNames,
			String productType) {
		return distinctUserNames(
				and(overviewCriteria(cloudId, null, null, policyNames, productType), notTrue(DEVICE_DELETED)));
	}

	@Override
	public void updatePgOverLoadLimit(int cloudId, String overLoadLimit) {
		// Every device record of the tenant, deleted or not, gets the value; getModifiedCount
		// counts only documents whose value actually changed, so re-applying the same limit logs
		// 0.
		long updated = mongoTemplate
				.updateMulti(new Query(tenant(cloudId)), new Update().set("pgOverLoadLimit", overLoadLimit), Device.class)
				.getModifiedCount();
		logger.debug("pgOverLoadLimit {} written on {} devices of cloud {}", overLoadLimit, updated, cloudId);
	}

	/**
	 * The 12 cloud overview slots (see {@link DeviceDao}) over the non-deleted overviews matching
	 * the criteria. Backups, restores and running backups are counted from the batches of those
	 * devices; a completed backup is a nonzero lastSuccessfulBackupEndTime or a first backup end.
	 */
	private Object[] cloudOverview(int cloudId, Criteria criteria) {
		// Deleted devices are dropped here for every caller, whatever criteria they pass.
		List<DeviceBackupOverView> overviews = mongoTemplate.find(new Query(and(criteria, notTrue(DEVICE_DELETED))),
				DeviceBackupOverView.class);
		long storage = 0;
		long actualStorage = 0;
		long fullBackups = 0;
		long notProtectedDevices = 0;
		long activeFullDevices = 0;
		Set<String> protectedUsers = new HashSet<>();
		Set<String> activeFullUsers = new HashSet<>();
		Set<String> deviceUUIDs = new HashSet<>();
		for (DeviceBackupOverView overview : overviews) {
			// storage sums storageUtilized as stored, while actualStorage treats negative cloud or
			// PG values as 0.
			storage += overview.getStorageUtilized();
			actualStorage += Math.max(0, overview.getStorageUtilizedInCloud())
					+ Math.max(0, overview.getStorageUtilizedInPg());
			if (overview.getDeviceUUID() != null) {
				deviceUUIDs.add(overview.getDeviceUUID());
			}
			// User names are lower-cased so that case variants count as one user; overviews
			// without a user name all count as the single user "".
			String user = overview.getUserName() == null ? "" : overview.getUserName().toLowerCase();
			boolean firstFullDone = StringUtils.isNotEmpty(overview.getFirstBkpEndTime());
			if (firstFullDone) {
				fullBackups++;
			}
			// A device counts as protected when it has a first full backup or a successful backup
			// end time above 0; otherwise it adds to the not-protected device count. Example:
			// overviews of "Ann" with firstBkpEndTime set and of "ann" with
			// lastSuccessfulBackupEndTime 5 give 1 protected user and 0 not-protected devices.
			if (firstFullDone || overview.getLastSuccessfulBackupEndTime() > 0) {
				protectedUsers.add(user);
			} else {
				notProtectedDevices++;
			}
			// An active full device needs a first full backup, an unblocked device and a user who
			// is active and not deleted.
			if (firstFullDone && !overview.isDeviceBolcked() && overview.isUserActive() && !overview.isUserDeleted()) {
				activeFullDevices++;
				activeFullUsers.add(user);
			}
		}
		// Batch counts cover only the UUIDs of the overviews above, so an overview without a UUID
		// adds no batches.
		long backups = countBatches(cloudId, deviceUUIDs, JOB_BACKUP, BACKUP_STATUS.COMPLETED.name());
		long restores = countBatches(cloudId, deviceUUIDs, JOB_RESTORE, BACKUP_STATUS.COMPLETED.name());
		// A running backup is a BACKUP batch in STARTED or SCANNING state.
		long running = countBatches(cloudId, deviceUUIDs, JOB_BACKUP, BACKUP_STATUS.STARTED.name(),
				BACKUP_STATUS.SCANNING.name());
		// Slot order: storage, completed backups, completed restores, overview count, first full
		// backups, actual storage, running backups, protected users, not-protected devices,
		// overview count again, active full devices, active full users.
		return new Object[] { Long.valueOf(storage), Long.valueOf(backups), Long.valueOf(restores),
				Long.valueOf(overviews.size()), Long.valueOf(fullBackups), Long.valueOf(actualStorage),
				Long.valueOf(running), Long.valueOf(protectedUsers.size()), Long.valueOf(notProtectedDevices),
				Long.valueOf(overviews.size()), Long.valueOf(activeFullDevices), Long.valueOf(activeFullUsers.size()) };
	}

	private long countBatches(int cloudId, Set<String> deviceUUIDs, String jobType, String... statuses) {
		// With no UUIDs there is no device to count for, so the query is skipped and 0 is
		// returned.
		if (deviceUUIDs.isEmpty()) {
			return 0;
		}
		return mongoTemplate.count(new Query(and(tenant(cloudId), Criteria.where(DEVICE_UUID).in(deviceUUIDs),
				Criteria.where("jobType").is(jobType), Criteria.where("status").in(Arrays.asList(statuses)))),
				BackupBatch.class);
	}

	private List<String> distinctUserNames(Criteria criteria) {
		// findDistinct removes duplicates in Mongo, and the stream then drops null and empty
		// names; case is kept, so "Ann" and "ann" come back as two names.
		List<String> names = mongoTemplate.findDistinct(new Query(criteria), USER_NAME, DeviceBackupOverView.class,
				String.class);
		return names.stream().filter(StringUtils::isNotEmpty).distinct().collect(Collectors.toList());
	}

	private List<DeviceBackupOverView> findOverviews(Criteria criteria) {
		// Unpaged and ordered by user name, then device name; deleted devices stay unless the
		// criteria exclude them.
		return mongoTemplate.find(byName(new Query(criteria)), DeviceBackupOverView.class);
	}

	/** Overviews of the cloud narrowed by every filter given (null or empty = any). */
	private Criteria overviewCriteria(int cloudId, String userName, String deviceName, List<String> policyNames,
			String productType) {
		// The policy filter applies only to a non-empty list, and productType both chooses which
		// policy field is matched and filters deviceType.
		Criteria policies = CollectionUtils.isEmpty(policyNames) ? null
				: policyCriteria(policyNames, product(productType));
		return and(tenant(cloudId), nameIs(USER_NAME, userName), nameIs(DEVICE_NAME, deviceName), policies,
				deviceTypeCriteria(productType));
	}

	/** The query's user name, device name and policy names, with the product type given. */
	private Criteria queryCriteria(int cloudId, ReportQueryElement reportQueryElement, String productType) {
		if (reportQueryElement == null) {
			return overviewCriteria(cloudId, null, null, null, productType);
		}
		return overviewCriteria(cloudId, reportQueryElement.getUserName(), reportQueryElement.getDeviceName(),
				reportQueryElement.getPolicyNames(), productType);
	}

	private String productOf(ReportQueryElement reportQueryElement) {
		return reportQueryElement == null ? null : reportQueryElement.getProductType();
	}

	/** The product's policy field in the list; for no product, any of the policy fields. */
	private Criteria policyCriteria(List<String> policyNames, ZALLAVIA_PRODUCT_TYPE product) {
		if (product == null) {
			List<Criteria> any = new ArrayList<>();
			// Each of the six policy fields is tried; an overview matches when any one of them
			// holds one of the names.
			for (String field : Arrays.asList(POLICY_NAME, ONEDRIVE_POLICY_NAME, EXCHANGE_POLICY_NAME, SP_POLICY_NAME,
					GMAIL_POLICY_NAME, GDRIVE_POLICY_NAME)) {
				any.add(Criteria.where(field).in(policyNames));
			}
			return new Criteria().orOperator(any);
		}
		return Criteria.where(policyField(product)).in(policyNames);
	}

	private String policyField(ZALLAVIA_PRODUCT_TYPE product) {
		switch (product) {
		case ODB:
			return ONEDRIVE_POLICY_NAME;
		case EXCHANGE:
			return EXCHANGE_POLICY_NAME;
		case SHAREPOINT:
			return SP_POLICY_NAME;
		case GMAIL:
			return GMAIL_POLICY_NAME;
		case GOOGLEDRIVE:
			return GDRIVE_POLICY_NAME;
		default:
			// BACKUP, SERVER and any other constant use the general policyName field.
			return POLICY_NAME;
		}
	}

	/** deviceType of the product (null for any); BACKUP also matches an empty or missing type. */
	private Criteria deviceTypeCriteria(String productType) {
		ZALLAVIA_PRODUCT_TYPE product = product(productType);
		if (product == null) {
			return null;
		}
		List<Object> types = new ArrayList<>();
		// The product text must match whole, ignoring case, through an anchored regex inside $in;
		// for BACKUP the null entry also matches a missing deviceType in Mongo.
		types.add(exactIgnoreCase(deviceType(product).getProduct()));
		if (product == ZALLAVIA_PRODUCT_TYPE.BACKUP) {
			types.add(null);
			types.add("");
		}
		return Criteria.where(DEVICE_TYPE).in(types);
	}

	private Device.TYPE deviceType(ZALLAVIA_PRODUCT_TYPE product) {
		switch (product) {
		case ODB:
			return Device.TYPE.ONEDRIVE;
		case EXCHANGE:
			return Device.TYPE.OUTLOOK;
		case SHAREPOINT:
			return Device.TYPE.SHAREPOINT;
		case GMAIL:
			return Device.TYPE.GMAIL;
		case GOOGLEDRIVE:
			return Device.TYPE.GOOGLEDRIVE;
		case SERVER:
			return Device.TYPE.SERVER;
		default:
			return Device.TYPE.BACKUP;
		}
	}

	/**
	 * The product named by its product type text, constant name or device type (ONEDRIVE, OUTLOOK,
	 * …), ignoring case; null for null, empty, "ALL" or unknown (any product).
	 */
	private ZALLAVIA_PRODUCT_TYPE product(String productType) {
		if (StringUtils.isEmpty(productType)) {
			return null;
		}
		// Constants are checked in declaration order, and the first whose product type, constant
		// name or device-type product equals the text wins.
		for (ZALLAVIA_PRODUCT_TYPE type : ZALLAVIA_PRODUCT_TYPE.values()) {
			if (type.getProductType().equalsIgnoreCase(productType) || type.name().equalsIgnoreCase(productType)
					|| deviceType(type).getProduct().equalsIgnoreCase(productType)) {
				return type;
			}
		}
		// "ALL" is a deliberate no-filter value, so only other unmatched values are logged.
		if (!"ALL".equalsIgnoreCase(productType)) {
			logger.debug("Unknown product type {}, not filtering on it", productType);
		}
		return null;
	}

	/** Zero-based page pageNo of rowsPerPage (else the cloud's display record limit), by name. */
	private Query page(Query query, int cloudId, int pageNo, int rowsPerPage) {
		// Example: pageNo 2 with rowsPerPage 25 skips 50 records and returns up to 25. A negative
		// pageNo acts as 0, and the long cast keeps a large page number times the size from
		// overflowing int.
		int size = rowsPerPage > 0 ? rowsPerPage : cloudConfigRegistry.getPageSize(cloudId);
		return byName(query).skip((long) Math.max(pageNo, 0) * size).limit(size);
	}


	private Query byName(Query query) {
		return query.with(Sort.by(USER_NAME, DEVICE_NAME));
	}

	private Criteria tenant(int cloudId) {
		return Criteria.where(CLOUD_ID).is(cloudId);
	}

	/** All non-null criteria together. */
	private Criteria and(Criteria... criteria) {
		List<Criteria> all = Arrays.stream(criteria).filter(Objects::nonNull).collect(Collectors.toList());
		// A single criterion is returned as it is; two or more are joined with $and, which lets
		// several criteria on the same field sit side by side.
		return all.size() == 1 ? all.get(0) : new Criteria().andOperator(all);
	}

	/** The name equal to value ignoring case; null (no filter) for a null or empty value. */
	private Criteria nameIs(String field, String value) {
		return StringUtils.isEmpty(value) ? null : Criteria.where(field).regex(exactIgnoreCase(value));
	}

	/** A boolean that is not true; a missing field also matches. */
	private Criteria notTrue(String field) {
		return Criteria.where(field).ne(true);
	}

	private Criteria isSet(String field) {
		// $nin with null rejects both null and missing fields, and "" rejects the empty string.
		return Criteria.where(field).nin(Arrays.asList(null, ""));
	}

	private Pattern exactIgnoreCase(String value) {
		// Quoting keeps regex characters in the value literal, so "a.b" matches "A.B" but not
		// "axb".
		return Pattern.compile("^" + Pattern.quote(value) + "$", Pattern.CASE_INSENSITIVE);
	}
}
