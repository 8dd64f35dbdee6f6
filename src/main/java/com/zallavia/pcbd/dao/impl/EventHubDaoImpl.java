/*
 * Looks up the newest restore event or restore progress record of one cloud tenant, matched by a
 * device, source, destination or batch identifier. Each public method builds its criteria and
 * hands it to latest(), which sorts by _id descending and keeps one record.
 */
package com.zallavia.pcbd.dao.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.dao.EventHubDao;
import com.zallavia.pcbd.domain.RestoreEvents;
import com.zallavia.pcbd.domain.RestoreProgressEvents;

@Repository
public class EventHubDaoImpl implements EventHubDao {

	/** Newest record first: ObjectIds grow with their creation time. */
	private static final Sort LATEST_FIRST = Sort.by(Sort.Direction.DESC, "_id");

	@Autowired
	private MongoTemplate mongoTemplate;

	@Override
	public RestoreProgressEvents getRestoreEventProgressByUUID(int cloudId, String deviceUUID) {
		// A null deviceUUID is queried as given and matches records whose field is null or
		// missing.
		return latest(where("cloudId").is(cloudId).and("deviceUUID").is(deviceUUID), RestoreProgressEvents.class);
	}

	@Override
	public RestoreEvents getRestoreEventsByDestUUIDAndFolder(int cloudId, String destUUID, String folderName) {
		Criteria criteria = where("cloudId").is(cloudId).and("destUUID").is(destUUID);
		if (StringUtils.isNotEmpty(folderName)) {
			// Criteria.and adds to the same criteria object, so its return value need not be kept;
			// an empty folderName matches any folder.
			criteria.and("folderName").is(folderName);
		}
		return latest(criteria, RestoreEvents.class);
	}

	@Override
	public RestoreEvents getRestoreEventsBySourceUUID(int cloudId, String sourceUUID) {
		return latest(where("cloudId").is(cloudId).and("sourceUUID").is(sourceUUID), RestoreEvents.class);
	}

	@Override
	public RestoreProgressEvents getRestoreProgressByBatchID(int cloudId, String batchId) {
		return latest(where("cloudId").is(cloudId).and("batchId").is(batchId), RestoreProgressEvents.class);
	}

	private <T> T latest(Criteria criteria, Class<T> type) {
		// Returns null when nothing matches.
		return mongoTemplate.findOne(query(criteria).with(LATEST_FIRST).limit(1), type);
	}
}
