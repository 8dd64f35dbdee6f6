/*
 * Counts and lists the migration status records of one cloud tenant, newest first, either whole or
 * one page at a time. Both lists share the query built by newestFirst, and the paged one takes its
 * page size from the cloud config registry.
 */
package com.zallavia.pcbd.dao.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.pcbd.dao.MigrationStatusDao;
import com.zallavia.pcbd.domain.MigrationStatus;

@Repository
public class MigrationStatusDaoImpl implements MigrationStatusDao {


	@Autowired
	private MongoTemplate mongoTemplate;

	@Autowired
	private CloudConfigRegistry registry;

	@Override
	public long countAllMigratedUsers(int cloudId) {
		// Counts status records, not distinct users.
		return mongoTemplate.count(query(where("cloudId").is(cloudId)), MigrationStatus.class);
	}

	@Override
	public List<MigrationStatus> getAllMigrationStatus(int cloudId, int skipValue) {
		int pageSize = registry.getPageSize(cloudId);
		// skipValue is a zero-based page number: with a page size of 50, skipValue 2 skips 100
		// records and returns up to 50; negative values act as 0.
		return mongoTemplate.find(newestFirst(cloudId).skip((long) Math.max(skipValue, 0) * pageSize).limit(pageSize),
				MigrationStatus.class);
	}

	@Override
	public List<MigrationStatus> getAllMigrationStatusWithoutPagination(int cloudId) {
		return mongoTemplate.find(newestFirst(cloudId), MigrationStatus.class);
	}

	private static Query newestFirst(int cloudId) {
		// Descending order on migratededTimestamp puts the latest migration first.
		return query(where("cloudId").is(cloudId)).with(Sort.by(Sort.Direction.DESC, "migratededTimestamp"));
	}

}
