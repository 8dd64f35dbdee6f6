/*
 * Builds storage-history rows for devices from DeviceBackupOverView records in MongoDB, leaving
 * out deleted devices. The history methods filter by device name, user name or both and sort by
 * user, then device. Each passes its query to rows, which maps every overview to a four-slot
 * Object[]. getStorageUsedForDevice adds up the same storage figure over the matching overviews
 * instead of returning rows.
 */
package com.zallavia.pcbd.dao.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.pcbd.dao.BackUpImageDao;
import com.zallavia.pcbd.domain.DeviceBackupOverView;

@Repository
public class BackUpImageDaoImpl implements BackUpImageDao {

	private static final Logger logger = LogManager.getLogger();


	/** Stable row order: user, then device name. */
	private static final Sort ROW_ORDER = Sort.by("userName", "deviceName");

	@Autowired
	private MongoTemplate mongoTemplate;

	@Autowired
	private CloudConfigRegistry registry;

	@Override
	public List<Object[]> getDeviceHistoryElement(int cloudId, String cloudName, String deviceName) {
		// Matches the device name across all users, so same-named devices of different users each
		// give a row.
		return rows(query(liveDevices(cloudId).and("deviceName").is(deviceName)).with(ROW_ORDER));
	}

	@Override
	public List<Object[]> getDeviceHistoryElement(int cloudId, String cloudName, String userName, String deviceName) {
		Criteria criteria = liveDevices(cloudId).and("userName").is(userName);
		// A null or empty deviceName returns every non-deleted device of the user.
		if (StringUtils.isNotEmpty(deviceName)) {
			criteria.and("deviceName").is(deviceName);
		}
		return rows(query(criteria).with(ROW_ORDER));
	}

	@Override
	public List<Object[]> getDeviceHistoryElement(int cloudId, String cloudName, String deviceName, int skipValue) {
		int pageSize = registry.getPageSize(cloudId);
		// skipValue is a page number: page 2 with page size 50 skips 100 rows, and a negative
		// value clamps to page 0.
		return rows(query(liveDevices(cloudId).and("deviceName").is(deviceName)).with(ROW_ORDER)
				.skip((long) Math.max(skipValue, 0) * pageSize).limit(pageSize));
	}

	@Override
	public Long getStorageUsedForDevice(int cloudId, String cloudName, String deviceName, String userName) {
		List<DeviceBackupOverView> overviews = mongoTemplate.find(
				query(liveDevices(cloudId).and("deviceName").is(deviceName).and("userName").is(userName)),
				DeviceBackupOverView.class);
		// Adds up storageUtilized of every matching overview, giving 0 when none match.
		long storageUsed = 0;
		for (DeviceBackupOverView overview : overviews) {
			storageUsed += overview.getStorageUtilized();
		}
		return storageUsed;
	}

	@Override
	public List<Object[]> getUserHistoryElement(int cloudId, String cloudName, String userName) {
		return rows(query(liveDevices(cloudId).and("userName").is(userName)).with(ROW_ORDER));
	}

	private static Criteria liveDevices(int cloudId) {
		// ne(true) keeps records whose deviceDeleted is false or missing.
		return where("cloudId").is(cloudId).and("deviceDeleted").ne(true);
	}

	private List<Object[]> rows(Query query) {
		List<Object[]> rows = new ArrayList<>();
		for (DeviceBackupOverView overview : mongoTemplate.find(query, DeviceBackupOverView.class)) {
			// The slot order is fixed: [0] storage utilised as a Long, [1] device name, [2] user
			// name and [3] EPA installation date.
			rows.add(new Object[] { Long.valueOf(overview.getStorageUtilized()), overview.getDeviceName(),
					overview.getUserName(), overview.getEpaInstallationDate() });
		}
		logger.debug("device history rows: {}", rows.size());
		return rows;
	}

}
