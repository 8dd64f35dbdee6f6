/*
 * Reads sync overview data for a cloud from MongoDB. One method returns the daily entries within a
 * time window, and the other returns the cloud's single overall overview document.
 */
package com.zallavia.pcbd.dao.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.dao.ConsolidatedImageDao;
import com.zallavia.pcbd.domain.DailySyncOverView;
import com.zallavia.pcbd.domain.SyncOverView;

@Repository
public class ConsolidatedImageDaoImpl implements ConsolidatedImageDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	@Override
	public List<DailySyncOverView> getDailySyncOverView(int cloudId, long startTime, long endTime) {
		// Both bounds are inclusive, and the days come back in ascending date order, ready for a
		// time series.
		return mongoTemplate.find(
				query(where("cloudId").is(cloudId).and("overViewDate").gte(startTime).lte(endTime))
						.with(Sort.by(Sort.Direction.ASC, "overViewDate")),
				DailySyncOverView.class);
	}

	@Override
	public SyncOverView getSyncOverview(int cloudId) {
		// Returns the first matching document, or null when the cloud has none.
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId)), SyncOverView.class);
	}
}
