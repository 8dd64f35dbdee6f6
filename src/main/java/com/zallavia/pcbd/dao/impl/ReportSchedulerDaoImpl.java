/*
 * Stores, looks up and deletes report scheduler records of one cloud tenant in MongoDB. Every
 * query matches on cloudId together with an id, scheduler name or display name, and
 * saveReportScheduler stamps the cloudId onto the record before saving so that later lookups for
 * that tenant find it.
 */
package com.zallavia.pcbd.dao.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.dao.ReportSchedulerDao;
import com.zallavia.pcbd.domain.ReportScheduler;

@Repository
public class ReportSchedulerDaoImpl implements ReportSchedulerDao {

	private static final Logger logger = LogManager.getLogger();

	@Autowired
	private MongoTemplate mongoTemplate;

	@Override
	public void deleteReportSchedulerById(int cloudId, ObjectId id) {
		// getDeletedCount is 0 when no record with that id belongs to the tenant, so an id that is
		// missing or belongs to another tenant is only logged.
		long deleted = mongoTemplate.remove(query(where("cloudId").is(cloudId).and("id").is(id)), ReportScheduler.class)
				.getDeletedCount();
		logger.debug("deleted {} report scheduler(s) with id {} of cloud {}", deleted, id, cloudId);
	}

	@Override
	public List<ReportScheduler> getAllReportScheduler(int cloudId) {
		return mongoTemplate.find(query(where("cloudId").is(cloudId)), ReportScheduler.class);
	}

	@Override
	public List<ReportScheduler> getReportScheduler(int cloudId, String schedulerName) {
		return mongoTemplate.find(query(where("cloudId").is(cloudId).and("schedulerName").is(schedulerName)),
				ReportScheduler.class);
	}

	@Override
	public ReportScheduler getReportSchedulerByDisplyName(int cloudId, String schedulerName, String displayName) {
		// If several records share both names, findOne returns whichever Mongo yields first; null
		// when there is none.
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId).and("schedulerName").is(schedulerName)
				.and("displayName").is(displayName)), ReportScheduler.class);
	}

	@Override
	public ReportScheduler getReportSchedulerById(int cloudId, ObjectId id) {
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId).and("id").is(id)), ReportScheduler.class);
	}

	@Override
	public List<ReportScheduler> getReportSchedulerNames(int cloudId, List<String> schedulerNames) {
		// A null or empty list gives an empty list without a query.
		if (schedulerNames == null || schedulerNames.isEmpty()) {
			return new ArrayList<>();
		}
		return mongoTemplate.find(query(where("cloudId").is(cloudId).and("schedulerName").in(schedulerNames)),
				ReportScheduler.class);
	}

	@Override
	public void saveReportScheduler(int cloudId, ReportScheduler reportScheduler) {
		// The cloudId set here overrides any value the caller left on the record; save inserts a
		// new record or replaces the one with the same id.
		reportScheduler.setCloudId(cloudId);
		mongoTemplate.save(reportScheduler);
	}
}
