/*
 * Sums the upload sizes recorded in a cloud's device backup overviews to give its raw data usage.
 * Devices marked deleted are skipped, and only the size field is loaded.
 */
package com.zallavia.pcbd.dao.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.dao.DeviceBackupJobDao;
import com.zallavia.pcbd.domain.DeviceBackupOverView;

@Repository
public class DeviceBackupJobDaoImpl implements DeviceBackupJobDao {

	private static final Logger logger = LogManager.getLogger();

	@Autowired
	private MongoTemplate mongoTemplate;

	@Override
	public long getRawDataUsage(int cloudId) {
		// ne(true) also matches documents where deviceDeleted is false or missing.
		Query query = query(where("cloudId").is(cloudId).and("deviceDeleted").ne(true));
		query.fields().include("totalSizeToUpload");
		long rawDataUsage = 0;
		for (DeviceBackupOverView overview : mongoTemplate.find(query, DeviceBackupOverView.class)) {
			// The total is 0 when the cloud has no matching overview.
			rawDataUsage += overview.getTotalSizeToUpload();
		}
		logger.debug("raw data usage of cloud {}: {}", cloudId, rawDataUsage);
		return rawDataUsage;
	}
}
