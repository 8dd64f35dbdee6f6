package com.zallavia.paracloud.constant;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

/**
 * Each cloud's report settings (mount point, column switches, display record limit), stored per
 * cloud.
 */
@Component
public class CloudConfigRegistry {

	@Autowired
	private MongoTemplate mongoTemplate;

	/** The report settings stored for the cloud, or null where none are stored. */
	public CloudReportConfig get(int cloudId) {
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId)), CloudReportConfig.class);
	}

	/** Rows of one page of a paged report: the cloud's display record limit, or 100 where none is set. */
	public int getPageSize(int cloudId) {
		CloudReportConfig config = get(cloudId);
		return config != null && config.getReportDisplayRecords() > 0 ? config.getReportDisplayRecords() : 100;
	}
}
