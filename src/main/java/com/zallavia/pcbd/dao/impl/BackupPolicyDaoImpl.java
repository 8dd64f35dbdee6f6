/*
 * Looks up backup policies in MongoDB by cloud id. It either lists every policy of a cloud or
 * finds one policy by cloud id and policy name; the cloud name is used only in the debug log.
 */
package com.zallavia.pcbd.dao.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.domain.BackupPolicy;

@Repository
public class BackupPolicyDaoImpl implements BackupPolicyDao {

	private static final Logger logger = LogManager.getLogger();

	@Autowired
	private MongoTemplate mongoTemplate;

	@Override
	public List<BackupPolicy> getAllBackupPolicies(int cloudId) {
		return mongoTemplate.find(query(where("cloudId").is(cloudId)), BackupPolicy.class);
	}

	@Override
	public BackupPolicy getBackupPolicy(int cloudId, String cloudName, String policyName) {
		logger.debug("backup policy {} of cloud {}", policyName, cloudName);
		// findOne returns the first match, or null when the cloud has no policy of that name.
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId).and("policyName").is(policyName)),
				BackupPolicy.class);
	}
}
