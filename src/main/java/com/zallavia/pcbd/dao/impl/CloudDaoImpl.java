/*
 * Reads cloud settings and writes two cloud size fields in MongoDB. The customisable details are
 * looked up by cloud name and the properties by cloud id. The two update methods each set one
 * field on every Cloud document with the given id and log how many documents changed.
 */
package com.zallavia.pcbd.dao.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.CloudProperties;

@Repository
public class CloudDaoImpl implements CloudDao {

	private static final Logger logger = LogManager.getLogger();

	@Autowired
	private MongoTemplate mongoTemplate;

	@Override
	public List<CloudCustomisableDetails> getCloudCustomisableDetails(String cloudName) {
		Cloud cloud = mongoTemplate.findOne(query(where("cloudName").is(cloudName)), Cloud.class);
		if (cloud == null || cloud.getCloudCustomisableDetails() == null) {
			// A missing cloud and a cloud with no details both give an empty list, never null.
			return new ArrayList<>();
		}
		return cloud.getCloudCustomisableDetails();
	}

	@Override
	public CloudProperties getCloudProperties(int cloudId) {
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId)), CloudProperties.class);
	}

	@Override
	public void updateLimitReached(int cloudId, boolean limitReached) {
		// updateMulti does not insert, so an unknown id changes nothing. The modified count also
		// leaves out documents that already held the value.
		long modified = mongoTemplate.updateMulti(query(where("cloudId").is(cloudId)),
				Update.update("cloudSizeLimitReached", limitReached), Cloud.class).getModifiedCount();
		logger.debug("cloudSizeLimitReached={} written on {} cloud(s) of id {}", limitReached, modified, cloudId);
	}

	@Override
	public void updateUsedPercentage(int cloudId, double usedPercentage) {
		// The same pattern as updateLimitReached, writing the percentage into
		// cloudSizeAllowedPercentage.
		long modified = mongoTemplate.updateMulti(query(where("cloudId").is(cloudId)),
				Update.update("cloudSizeAllowedPercentage", usedPercentage), Cloud.class).getModifiedCount();
		logger.debug("cloudSizeAllowedPercentage={} written on {} cloud(s) of id {}", usedPercentage, modified,
				cloudId);
	}
}
