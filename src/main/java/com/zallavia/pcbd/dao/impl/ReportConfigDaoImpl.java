/*
 * Lists the report configuration records of one cloud tenant from MongoDB, unsorted.
 */
package com.zallavia.pcbd.dao.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.dao.ReportConfigDao;
import com.zallavia.pcbd.domain.ReportConfig;

@Repository
public class ReportConfigDaoImpl implements ReportConfigDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	@Override
	public List<ReportConfig> getReportConfig(int cloudId) {
		// Returns an empty list for a tenant without configuration records.
		return mongoTemplate.find(query(where("cloudId").is(cloudId)), ReportConfig.class);
	}
}
