/*
 * Reads backup and restore batch records, plus their attempts, restore progress and restore
 * history, from MongoDB for reports, exports and dashboards, and never writes to them. Each public
 * method starts from a helper such as userDeviceRange, jobTypeFilter or statusUserRange. The
 * helper begins with the cloud condition and appends only the filters whose values are set, so a
 * null or empty argument means "any". query joins the list, and then find, count, latest or page
 * runs it. Page size is read per cloud from the registry on every paged call.
 */
package com.zallavia.pcbd.dao.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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

import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CPHelperConstant.ZALLAVIA_PRODUCT_TYPE;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.domain.BackupAttempt;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.CPBackupBatch;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.RestoreHistory;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;

/**
 * MongoDB implementation of {@link BackupBatchDao}. Every query is built as a list of conditions
 * joined with $and (first condition: the cloudId), so a field may be narrowed twice (e.g. an exact
 * device name and a product-type device-name pattern).
 */
@Repository
public class BackupBatchDaoImpl implements BackupBatchDao {

	private static final Logger logger = LogManager.getLogger();

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds; the long-running checks use one day and seven
	 * days of it.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static final String BACKUP = "BACKUP";
	private static final String RESTORE = "RESTORE";
	private static final String COMPLETED = BackupBatch.STATUS.COMPLETED.name();
	/**
	 * Statuses of a batch that has not finished yet; the long-running queries and the
	 * currentRunningBackups branch both match against this list.
	 */
	private static final List<String> RUNNING = Arrays.asList(BackupBatch.STATUS.STARTED.name(),
			BackupBatch.STATUS.SCANNING.name());

	private static final String CLOUD_ID = "cloudId";
	private static final String USER_NAME = "userName";
	private static final String DEVICE_NAME = "deviceName";
	private static final String DEVICE_UUID = "deviceUUID";
	private static final String DEVICE_TYPE = "deviceType";
	private static final String JOB_TYPE = "jobType";
	private static final String STATUS = "status";
	private static final String START = "batchStartTimestamp";
	private static final String END = "batchEndTimestamp";

	/**
	 * Newest batch first by start timestamp; it is the default order for lists and the pick order
	 * for latest().
	 */
	private static final Sort LATEST_FIRST = Sort.by(Sort.Direction.DESC, START);

	@Autowired
	private MongoTemplate mongoTemplate;

	/**
	 * Supplies the page size of each cloud, so the number of rows per page can differ between
	 * clouds.
	 */
	@Autowired
	private CloudConfigRegistry registry;

	@Override
	public List<BackupAttempt> getAllBackupAttemptById(int cloudId, String batchId) {
		List<Criteria> c = cloud(cloudId);
		c.add(where("batchId").is(batchId));
		// Attempts are returned oldest first, unlike batches, so they read in the order they ran.
		return mongoTemplate.find(query(c).with(Sort.by(Sort.Direction.ASC, START)), BackupAttempt.class);
	}

	@Override
	public List<BackupBatch> getAllBackupBatch(int cloudId, String userName, String deviceName, long startTime,
			long endTime) {
		return find(query(userDeviceRange(cloudId, userName, deviceName, startTime, endTime)).with(LATEST_FIRST));
	}

	@Override
	public List<BackupBatch> getAllBackupBatch(int cloudId, String userName, String deviceName, long startTime,
			long endTime, int pageNo, boolean loadAll) {
		Query q = query(userDeviceRange(cloudId, userName, deviceName, startTime, endTime)).with(LATEST_FIRST);
		// When loadAll is true, the whole filtered and sorted result is returned and pageNo is
		// ignored.
		return find(loadAll ? q : page(q, cloudId, pageNo));
	}

	@Override
	public long getAllBackupBatchCount(int cloudId, String userName, String deviceName, long startTime,
			long endTime) {
		return count(userDeviceRange(cloudId, userName, deviceName, startTime, endTime));
	}

	@Override
	public long getAllBackupBatchCountForExcel(int cloudId, String userName, String deviceName, long startTime,
			long endTime) {
		// Builds exactly the same filter as getAllBackupBatchCount, so both counts agree for the
		// same arguments.
		return count(userDeviceRange(cloudId, userName, deviceName, startTime, endTime));
	}

	@Override
	public long getAllBackupBatchCountForStatus(int cloudId, String status, String otherStatus) {
		List<Criteria> c = cloud(cloudId);
		statusIn(c, status, otherStatus);
		return count(c);
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForExcel(int cloudId, String userName, String deviceName,
			long startTime, long endTime, int pageNo, boolean loadAll) {
		Query q = query(userDeviceRange(cloudId, userName, deviceName, startTime, endTime)).with(LATEST_FIRST);
		return find(loadAll ? q : page(q, cloudId, pageNo));
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForExcelWithoutPagination(int cloudId, String userName,
			String deviceName, long startTime, long endTime) {
		return find(query(userDeviceRange(cloudId, userName, deviceName, startTime, endTime)).with(LATEST_FIRST));
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForJobType(int cloudId, String deviceName, String userName,
			String jobType, String status, long startTime, long endTime, int skipValue) {
		Query q = query(jobTypeFilter(cloudId, deviceName, userName, jobType, status, startTime, endTime))
				.with(LATEST_FIRST);
		// skipValue is passed to page() as a page index and multiplied by the page size, not used
		// as a raw number of documents to skip.
		return find(page(q, cloudId, skipValue));
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForJobTypeWOPagination(int cloudId, String deviceName,
			String userName, String jobType, String status, Long startTime, Long endTime, String productType) {
		List<Criteria> c = jobTypeFilter(cloudId, deviceName, userName, jobType, status, startTime, endTime);
		// productType returns null for an empty, unknown or "ALL" value, and then no product
		// condition is added.
		Criteria product = productType(productType);
		if (product != null) {
			c.add(product);
		}
		return find(query(c).with(LATEST_FIRST));
	}

	/**
	 * A batch is in the range when its start or its end lies in [startTime, endTime]; with
	 * currentRunningBackups a STARTED/SCANNING batch that started before endTime is in it too.
	 */
	@Override
	public List<BackupBatch> getAllBackupBatchForJobTypeWithStartOrEndTime(int cloudId, String deviceName,
			String userName, String jobType, String status, Long startTime, Long endTime,
			boolean currentRunningBackups) {
		// The times are passed as null here so jobTypeFilter adds no start range; the time
		// condition comes only from the $or built below.
		List<Criteria> c = jobTypeFilter(cloudId, deviceName, userName, jobType, status, null, null);
		List<Criteria> inRange = new ArrayList<>();
		// Example: for startTime 100 and endTime 200, a batch that started at 50 and ended at 150
		// matches through the end-time branch. A batch that started at 50 and has no end matches
		// only through the running branch.
		inRange.add(range(START, startTime, endTime));
		inRange.add(range(END, startTime, endTime));
		if (currentRunningBackups) {
			List<Criteria> running = new ArrayList<>();
			running.add(where(STATUS).in(RUNNING));
			// Only the upper bound applies, so a still-running batch matches however long ago it
			// started, as long as it started by endTime.
			running.add(range(START, null, endTime));
			inRange.add(new Criteria().andOperator(running));
		}
		c.add(new Criteria().orOperator(inRange));
		return find(query(c).with(LATEST_FIRST));
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, int skipValue) {
		List<Criteria> c = cloud(cloudId);
		// A single status is matched exactly; an empty status lists every status, one page at a
		// time.
		is(c, STATUS, status);
		return find(page(query(c).with(LATEST_FIRST), cloudId, skipValue));
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, String otherStatus) {
		List<Criteria> c = cloud(cloudId);
		statusIn(c, status, otherStatus);
		return find(query(c).with(LATEST_FIRST));
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, String otherStatus,
			int skipValue, String searchValue) {
		List<Criteria> c = cloud(cloudId);
		statusIn(c, status, otherStatus);
		// The search condition is an $or inside the $and, so it narrows whatever status filter is
		// already in the list.
		search(c, searchValue);
		return find(page(query(c).with(LATEST_FIRST), cloudId, skipValue));
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, Long startTime, Long endTime,
			List<String> userNames, String deviceName) {
		return find(query(statusUsersRange(cloudId, status, startTime, endTime, userNames, deviceName))
				.with(LATEST_FIRST));
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, Long startTime, Long endTime,
			String userName, String deviceName) {
		return find(query(statusUserRange(cloudId, status, startTime, endTime, userName, deviceName))
				.with(LATEST_FIRST));
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, Long startTime, Long endTime,
			String userName, String deviceName, int skipValue) {
		Query q = query(statusUserRange(cloudId, status, startTime, endTime, userName, deviceName))
				.with(LATEST_FIRST);
		return find(page(q, cloudId, skipValue));
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String status, long startTime, long endTime,
			List<String> userNames, String deviceName, int skipValue) {
		Query q = query(statusUsersRange(cloudId, status, startTime, endTime, userNames, deviceName))
				.with(LATEST_FIRST);
		return find(page(q, cloudId, skipValue));
	}

	@Override
	public List<CPBackupBatch> getAllCapacityBackupBatchForStatus(int cloudId, String status, String searchValue,
			String productType) {
		List<Criteria> c = cloud(cloudId);
		is(c, STATUS, status);
		search(c, searchValue);
		// productType is compared against the productType field of CPBackupBatch, not derived from
		// the device name as productType() does.
		cpProductType(c, productType);
		return mongoTemplate.find(query(c).with(LATEST_FIRST), CPBackupBatch.class);
	}

	@Override
	public List<BackupBatch> getAllLongBackupBatches(int cloudId, int skipValue) {
		// The cutoff is taken from the clock on every call; the comparison is strict, so a batch
		// that started exactly 24 hours ago is not included.
		Query q = query(runningBackupsStartedBefore(cloudId, System.currentTimeMillis() - DAY_MILLIS))
				.with(LATEST_FIRST);
		return find(page(q, cloudId, skipValue));
	}

	@Override
	public List<BackupBatch> getAllRestoreBackupBatchForStatus(int cloudId, String status, int skipValue) {
		List<Criteria> c = cloud(cloudId);
		c.add(where(JOB_TYPE).is(RESTORE));
		is(c, STATUS, status);
		return find(page(query(c).with(LATEST_FIRST), cloudId, skipValue));
	}

	@Override
	public long getAllRestoreCountForStatus(int cloudId, String status) {
		List<Criteria> c = cloud(cloudId);
		c.add(where(JOB_TYPE).is(RESTORE));
		is(c, STATUS, status);
		return count(c);
	}

	@Override
	public long getBackupBatchCountForStatus(int cloudId, String status, long startTime, long endTime,
			String userName, String deviceName) {
		return count(statusUserRange(cloudId, status, startTime, endTime, userName, deviceName));
	}

	@Override
	public List<BackupBatch> getBackupBatchesMoreThanWeek(int cloudId, String cloudName) {
		return find(query(runningBackupsStartedBefore(cloudId, System.currentTimeMillis() - 7 * DAY_MILLIS))
				.with(LATEST_FIRST));
	}

	@Override
	public Object[] getBackupDateHistoryElement(int cloudId, String cloudName, User user, Device device) {
		// A null user or device becomes a null name or UUID, which is() skips, so that side of the
		// filter matches any value.
		return getBackupDateHistoryElement(cloudId, cloudName, user == null ? null : user.getUserName(),
				device == null ? null : device.getDeviceUUID());
	}

	@Override
	public Object[] getBackupDateHistoryElement(int cloudId, String cloudName, String userName, String deviceUUID) {
		List<Criteria> c = cloud(cloudId);
		c.add(where(JOB_TYPE).is(BACKUP));
		is(c, USER_NAME, userName);
		is(c, DEVICE_UUID, deviceUUID);

		// The completed list is a copy, so its status condition does not reach the latest query,
		// which must see batches of any status.
		List<Criteria> completed = new ArrayList<>(c);
		completed.add(where(STATUS).is(COMPLETED));
		// withField requires the sort field to be set. Otherwise a batch with no end or start
		// timestamp could be picked, because MongoDB sorts missing values lowest.
		BackupBatch lastCompleted = mongoTemplate.findOne(
				query(withField(completed, END)).with(Sort.by(Sort.Direction.DESC, END)), BackupBatch.class);
		BackupBatch firstCompleted = mongoTemplate.findOne(
				query(withField(completed, START)).with(Sort.by(Sort.Direction.ASC, START)), BackupBatch.class);
		// The latest batch regardless of status supplies slots 2 to 6; it may be a failed or
		// still-running batch.
		BackupBatch latest = mongoTemplate.findOne(query(c).with(LATEST_FIRST), BackupBatch.class);

		// Slots are 0 last completed end, 1 first completed start, 2 latest status, 3 latest error
		// code or "", 4 latest start, 5 total files, 6 remaining files. Slots 2 to 4 stay null
		// when no batch exists.
		Object[] arr = new Object[7];
		arr[0] = lastCompleted == null ? null : lastCompleted.getBatchEndTimestamp();
		arr[1] = firstCompleted == null ? null : firstCompleted.getBatchStartTimestamp();
		arr[5] = "0";
		arr[6] = "0";
		if (latest != null) {
			arr[2] = latest.getStatus();
			arr[3] = latest.getErrorCode() == null ? "" : latest.getErrorCode();
			arr[4] = latest.getBatchStartTimestamp();
			fileCounts(latest, arr);
		}
		return arr;
	}

	@Override
	public Object[] getCloudOverviewElementForSize(int cloudId, String cloudName) {
		List<Criteria> c = cloud(cloudId);
		c.add(where(JOB_TYPE).is(BACKUP));
		// Users are counted over BACKUP batches of any status; null and empty user names are not
		// counted.
		long users = mongoTemplate.findDistinct(query(c), USER_NAME, BackupBatch.class, String.class).stream()
				.filter(StringUtils::isNotEmpty).count();

		// The status condition is added to the same list only after the distinct query has run;
		// placing it earlier would count only users with a completed backup.
		c.add(where(STATUS).is(COMPLETED));
		Query completed = query(c);
		// Only uploadedSize, plus the id MongoDB returns by default, is loaded for each completed
		// batch.
		completed.fields().include("uploadedSize");
		long uploaded = 0;
		for (BackupBatch batch : mongoTemplate.find(completed, BackupBatch.class)) {
			// uploadedSize is parsed through toLong, so a missing or non-numeric value adds 0
			// instead of failing the sum.
			uploaded += toLong(batch.getUploadedSize());
		}
		return new Object[] { Long.valueOf(users), Long.valueOf(uploaded) };
	}

	@Override
	public long getCountBackupBatchForJobType(int cloudId, String deviceName, String userName, String jobType,
			String status, long startTime, long endTime) {
		return count(jobTypeFilter(cloudId, deviceName, userName, jobType, status, startTime, endTime));
	}

	@Override
	public long getCountOfBackupHistoryWithoutTime(int cloudId, String userName, String deviceName) {
		return count(userDeviceRange(cloudId, userName, deviceName, null, null));
	}

	@Override
	public long getCountOfCPBackupHistory(int cloudId, String productType) {
		List<Criteria> c = cloud(cloudId);
		cpProductType(c, productType);
		return mongoTemplate.count(query(c), CPBackupBatch.class);
	}

	@Override
	public BackupBatch getFirstBackup(int cloudId, String cloudName, String userName, String deviceName) {
		List<Criteria> c = userDeviceRange(cloudId, userName, deviceName, null, null);
		c.add(where(JOB_TYPE).is(BACKUP));
		// Earliest BACKUP batch by start timestamp among those that have one, for the given user
		// and device.
		return mongoTemplate.findOne(query(withField(c, START)).with(Sort.by(Sort.Direction.ASC, START)),
				BackupBatch.class);
	}

	@Override
	public List<BackupBatch> getLastBackup(int cloudId, String cloudName, String userName, String deviceName) {
		return getLastBackupReport(cloudId, cloudName, userName, deviceName);
	}

	/**
	 * The latest BACKUP batch whatever its status: the weekly mail drops it itself when it is
	 * COMPLETED, and the "last backup report" shows it as it is.
	 */
	@Override
	public List<BackupBatch> getLastBackupReport(int cloudId, String cloudName, String userName,
			String deviceName) {
		List<Criteria> c = userDeviceRange(cloudId, userName, deviceName, null, null);
		c.add(where(JOB_TYPE).is(BACKUP));
		// The list holds the newest batch by start timestamp, or is empty when none matches.
		return latest(c);
	}

	@Override
	public BackupBatch getLastSuccessfullBackup(int cloudId, String cloudName, String userName, String deviceName) {
		List<Criteria> c = userDeviceRange(cloudId, userName, deviceName, null, null);
		c.add(where(JOB_TYPE).is(BACKUP));
		c.add(where(STATUS).is(COMPLETED));
		// "Last successful" means the completed BACKUP batch with the greatest end timestamp, not
		// the one that started last.
		return mongoTemplate.findOne(query(withField(c, END)).with(Sort.by(Sort.Direction.DESC, END)),
				BackupBatch.class);
	}

	@Override
	public Long getNoOfBackupsDone(int cloudId, String cloudName, Long startTime, Long endTime) {
		// Counts completed BACKUP batches across all users whose start timestamp falls in the
		// range; null or non-positive bounds leave that side open.
		return count(done(cloudId, BACKUP, startTime, endTime, null));
	}

	@Override
	public Long getNoOfBackupsDoneForUser(int cloudId, String cloudName, Long startTime, Long endTime, User user) {
		return count(done(cloudId, BACKUP, startTime, endTime, user));
	}

	@Override
	public Long getNoOfRestoresDone(int cloudId, String cloudName, Long startTime, Long endTime) {
		return count(done(cloudId, RESTORE, startTime, endTime, null));
	}

	@Override
	public Long getNoOfRestoresDoneForUser(int cloudId, String cloudName, Long startTime, Long endTime, User user) {
		return count(done(cloudId, RESTORE, startTime, endTime, user));
	}

	@Override
	public RestoreProgressEvents getRestoreEventProgressBatchId(int cloudId, String batchId, String loginUserName) {
		List<Criteria> c = cloud(cloudId);
		c.add(where("batchId").is(batchId));
		is(c, USER_NAME, loginUserName);
		return mongoTemplate.findOne(query(c), RestoreProgressEvents.class);
	}

	@Override
	public RestoreHistory getRestoreHistoryById(int cloudId, ObjectId batchId) {
		// A null id returns null without querying.
		if (batchId == null) {
			return null;
		}
		List<Criteria> c = cloud(cloudId);
		c.add(where("batchId").is(batchId));
		return mongoTemplate.findOne(query(c), RestoreHistory.class);
	}

	// ---- query building ----

	private static List<Criteria> cloud(int cloudId) {
		List<Criteria> c = new ArrayList<>();
		// Every builder starts here, so no query can span more than one cloud.
		c.add(where(CLOUD_ID).is(cloudId));
		return c;
	}

	private static Query query(List<Criteria> c) {
		// The list is never empty, because cloud() always adds one condition.
		return new Query(new Criteria().andOperator(c));
	}

	/** Adds {@code field == value} unless the value is null or empty ("any"). */
	private static void is(List<Criteria> c, String field, String value) {
		if (StringUtils.isNotEmpty(value)) {
			c.add(where(field).is(value));
		}
	}

	/** Status is one of the non-empty values given; no condition when none is. */
	private static void statusIn(List<Criteria> c, String... statuses) {
		List<String> values = new ArrayList<>();
		for (String status : statuses) {
			if (StringUtils.isNotEmpty(status)) {
				values.add(status);
			}
		}
		// If every status is empty, no status condition is added and any status matches.
		if (!values.isEmpty()) {
			c.add(where(STATUS).in(values));
		}
	}

	/** Inclusive range on the field; a null or non-positive bound is open. */
	private static Criteria range(String field, Long start, Long end) {
		Criteria r = where(field);
		boolean bounded = false;
		if (start != null && start > 0) {
			r = r.gte(start);
			bounded = true;
		}
		if (end != null && end > 0) {
			r = r.lte(end);
			bounded = true;
		}
		// Example: start 0 and end 100 gives only lte 100. With both bounds missing, the result is
		// an exists check, so the $or branches in getAllBackupBatchForJobTypeWithStartOrEndTime
		// match any batch that has that timestamp.
		return bounded ? r : where(field).exists(true);
	}

	private static void addRange(List<Criteria> c, String field, Long start, Long end) {
		// Callers of addRange never receive the exists fallback; with no usable bound, no
		// condition is added at all.
		if ((start != null && start > 0) || (end != null && end > 0)) {
			c.add(range(field, start, end));
		}
	}

	/** Copy of the conditions that also requires the (sort) field to be set. */
	private static List<Criteria> withField(List<Criteria> c, String field) {
		List<Criteria> copy = new ArrayList<>(c);
		// ne(null) also excludes documents where the field is missing.
		copy.add(where(field).ne(null));
		return copy;
	}

	/** User or device name contains the search value, ignoring case. */
	private static void search(List<Criteria> c, String searchValue) {
		if (StringUtils.isNotEmpty(searchValue)) {
			// Quoting makes characters such as '.' or '*' in the search text match themselves
			// rather than act as regex syntax.
			String pattern = Pattern.quote(searchValue);
			c.add(new Criteria().orOperator(where(USER_NAME).regex(pattern, "i"),
					where(DEVICE_NAME).regex(pattern, "i")));
		}
	}

	private static List<Criteria> userDeviceRange(int cloudId, String userName, String deviceName, Long startTime,
			Long endTime) {
		List<Criteria> c = cloud(cloudId);
		is(c, USER_NAME, userName);
		is(c, DEVICE_NAME, deviceName);
		addRange(c, START, startTime, endTime);
		return c;
	}

	private static List<Criteria> jobTypeFilter(int cloudId, String deviceName, String userName, String jobType,
			String status, Long startTime, Long endTime) {
		List<Criteria> c = userDeviceRange(cloudId, userName, deviceName, startTime, endTime);
		is(c, JOB_TYPE, jobType);
		is(c, STATUS, status);
		return c;
	}

	private static List<Criteria> statusUserRange(int cloudId, String status, Long startTime, Long endTime,
			String userName, String deviceName) {
		List<Criteria> c = userDeviceRange(cloudId, userName, deviceName, startTime, endTime);
		is(c, STATUS, status);
		return c;
	}

	/**
	 * As {@link #statusUserRange} for a list of users: a null list means any user, an empty list
	 * (a policy without users) matches nothing.
	 */
	private static List<Criteria> statusUsersRange(int cloudId, String status, Long startTime, Long endTime,
			List<String> userNames, String deviceName) {
		// The user name is passed as null so the list condition below is the only user filter.
		List<Criteria> c = userDeviceRange(cloudId, null, deviceName, startTime, endTime);
		is(c, STATUS, status);
		// An empty list gives $in over nothing, which no document satisfies.
		if (userNames != null) {
			c.add(where(USER_NAME).in(userNames));
		}
		return c;
	}

	/** BACKUP batches still STARTED or SCANNING that started before the given time. */
	private static List<Criteria> runningBackupsStartedBefore(int cloudId, long before) {
		List<Criteria> c = cloud(cloudId);
		c.add(where(JOB_TYPE).is(BACKUP));
		c.add(where(STATUS).in(RUNNING));
		// The cutoff is exclusive.
		c.add(where(START).lt(before));
		return c;
	}

	private static List<Criteria> done(int cloudId, String jobType, Long startTime, Long endTime, User user) {
		List<Criteria> c = cloud(cloudId);
		c.add(where(JOB_TYPE).is(jobType));
		c.add(where(STATUS).is(COMPLETED));
		// Without a user, every user's batches are counted.
		if (user != null) {
			c.add(where(USER_NAME).is(user.getUserName()));
		}
		addRange(c, START, startTime, endTime);
		return c;
	}

	/**
	 * Product-type condition on BackupBatch as the backup history report filters: Microsoft
	 * products by device name, Google products by device type, BACKUP = none of these; empty,
	 * "ALL" or another value: no condition.
	 */
	private static Criteria productType(String productType) {
		if (StringUtils.isEmpty(productType)) {
			return null;
		}
		// Each product type is matched ignoring case, and two also accept an alternative spelling.
		if (ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equalsIgnoreCase(productType)
				|| "ONEDRIVE".equalsIgnoreCase(productType)) {
			return deviceNameContains(CPHelperConstant.MICROSOFT_ONEDRIVE_DEVICE);
		}
		if (ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equalsIgnoreCase(productType)
				|| "OUTLOOK".equalsIgnoreCase(productType)) {
			return deviceNameContains(CPHelperConstant.MICROSOFT_EXCHANGE_DEVICE);
		}
		if (ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equalsIgnoreCase(productType)) {
			return deviceNameContains(CPHelperConstant.MICROSOFT_SHAREPOINT_DEVICE);
		}
		if (ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equalsIgnoreCase(productType)
				|| ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(productType)) {
			// The caller's own string is matched, ignoring case, against the exact device type.
			return deviceTypeIs(productType);
		}
		if (ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType().equalsIgnoreCase(productType)) {
			// $nor excludes any batch that matches one of the five product conditions, leaving
			// only batches of none of them.
			return new Criteria().norOperator(deviceNameContains(CPHelperConstant.MICROSOFT_ONEDRIVE_DEVICE),
					deviceNameContains(CPHelperConstant.MICROSOFT_EXCHANGE_DEVICE),
					deviceNameContains(CPHelperConstant.MICROSOFT_SHAREPOINT_DEVICE),
					deviceTypeIs(ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType()),
					deviceTypeIs(ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()));
		}
		return null;
	}

	private static Criteria deviceNameContains(String text) {
		// The text is matched literally anywhere in the device name, and the match is
		// case-sensitive.
		return where(DEVICE_NAME).regex(Pattern.quote(text));
	}

	private static Criteria deviceTypeIs(String type) {
		// The anchors and the "i" option make this a whole-value match that ignores case.
		return where(DEVICE_TYPE).regex("^" + Pattern.quote(type) + "$", "i");
	}

	/** CPBackupBatch.productType equal to the product type, ignoring case; empty or "ALL": any. */
	private static void cpProductType(List<Criteria> c, String productType) {
		if (StringUtils.isNotEmpty(productType) && !"ALL".equalsIgnoreCase(productType)) {
			// The same anchored, case-insensitive match as deviceTypeIs; empty and "ALL" are
			// handled in the condition above.
			c.add(where("productType").regex("^" + Pattern.quote(productType) + "$", "i"));
		}
	}

	// ---- execution ----

	private Query page(Query q, int cloudId, int pageNo) {
		int pageSize = registry.getPageSize(cloudId);
		// Example: with page size 25 and pageNo 2, 50 documents are skipped and 25 returned. A
		// negative pageNo acts as page 0, and the long cast keeps the product from overflowing an
		// int.
		return q.skip((long) Math.max(pageNo, 0) * pageSize).limit(pageSize);
	}


	private List<BackupBatch> find(Query q) {
		List<BackupBatch> batches = mongoTemplate.find(q, BackupBatch.class);
		logger.debug("backup batches found: {}", batches.size());
		return batches;
	}

	private long count(List<Criteria> c) {
		return mongoTemplate.count(query(c), BackupBatch.class);
	}

	private List<BackupBatch> latest(List<Criteria> c) {
		BackupBatch batch = mongoTemplate.findOne(query(c).with(LATEST_FIRST), BackupBatch.class);
		// A new list is returned, so callers may add to it.
		return batch == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(batch));
	}

	/** Slots 5 (total files) and 6 (files remaining) from the batch's "done/total" uploadedFiles. */
	private static void fileCounts(BackupBatch batch, Object[] arr) {
		String uploadedFiles = batch.getUploadedFiles();
		if (StringUtils.isNotEmpty(uploadedFiles) && uploadedFiles.contains("/")) {
			// Example: "40/100" gives total "100" and remaining "60". For "120/100", remaining is
			// held at "0". For "40/", split drops the empty tail, so total and remaining are both
			// "0".
			String[] parts = uploadedFiles.split("/");
			long done = toLong(parts[0]);
			long total = parts.length > 1 ? toLong(parts[1]) : 0;
			arr[5] = String.valueOf(total);
			// In the fallback branch below, slot 6 keeps its initial "0".
			arr[6] = String.valueOf(Math.max(total - done, 0));
		} else if (StringUtils.isNotEmpty(batch.getTotalNoOfFiles())) {
			arr[5] = String.valueOf(toLong(batch.getTotalNoOfFiles()));
		}
	}

	private static long toLong(String value) {
		try {
			// Surrounding spaces are trimmed, so " 12 " gives 12; null, empty or non-numeric text
			// gives 0.
			return StringUtils.isEmpty(value) ? 0 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
