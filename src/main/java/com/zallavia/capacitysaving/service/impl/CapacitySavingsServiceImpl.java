/*
 * Builds one Mongo criteria step by step from the optional filters and runs a single find sorted
 * by start time. It then clears each run's per-device details unless device grouping was asked
 * for.
 */
package com.zallavia.capacitysaving.service.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import com.zallavia.capacitysaving.service.CapacitySavingsService;
import com.zallavia.paracloud.element.CapacitySavingsHistoryElement;

@Service
public class CapacitySavingsServiceImpl implements CapacitySavingsService {

	private static final Logger logger = LogManager.getLogger();

	/** The only grouping that keeps the per-device details of a run. */
	private static final String GROUP_BY_DEVICE = "device";

	@Autowired
	private MongoTemplate mongoTemplate;

	/** Runs oldest first; a null or empty product type or batch id does not narrow. */
	@Override
	public List<CapacitySavingsHistoryElement> getAllCapacitySavingBatches(int cloudId, String productType,
			String groupBy, String batchId, Long fromTime, Long toTime) {
		// cloudId is always applied, so results never mix clouds; the other filters are only ANDed
		// onto it.
		Criteria criteria = where("cloudId").is(cloudId);
		if (StringUtils.isNotEmpty(productType)) {
			criteria.and("productType").is(productType);
		}
		if (StringUtils.isNotEmpty(batchId)) {
			criteria.and("batchId").is(batchId);
		}
		// The outer check keeps a startTime key out of the query when neither bound is given.
		if (fromTime != null || toTime != null) {
			// and("startTime") returns the criteria for that key, so both bounds land on the same
			// field. For example, fromTime=1000 and toTime=2000 give startTime >= 1000 and <=
			// 2000.
			Criteria startTime = criteria.and("startTime");
			if (fromTime != null) {
				startTime.gte(fromTime);
			}
			if (toTime != null) {
				startTime.lte(toTime);
			}
		}
		List<CapacitySavingsHistoryElement> runs = mongoTemplate
				.find(new Query(criteria).with(Sort.by(Sort.Direction.ASC, "startTime")), CapacitySavingsHistoryElement.class);
		// equalsIgnoreCase is false for a null groupBy, so "device" or "DEVICE" keeps the details,
		// while null or any other value clears them.
		if (!GROUP_BY_DEVICE.equalsIgnoreCase(groupBy)) {
			for (CapacitySavingsHistoryElement run : runs) {
				// Only the loaded objects are changed; the stored documents keep their details.
				run.setDeviceDetails(null);
			}
		}
		logger.debug("capacity savings runs of cloud {} (batch {}): {}", cloudId, batchId, runs.size());
		// An empty list when nothing matches, since find does not return null.
		return runs;
	}
}
