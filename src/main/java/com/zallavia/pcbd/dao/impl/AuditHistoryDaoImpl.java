/*
 * Serves audit-history queries from MongoDB through MongoTemplate, each one limited to the cloudId
 * of AuditHistory records. The user-and-duration query returns one page at a time, using the
 * registry's page size. The MC query filters by MC names and day bounds and is not paged. Both
 * list queries sort by timestamp ascending, while the unusual-activity query only counts matches.
 */
package com.zallavia.pcbd.dao.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.report.service.impl.ReportServiceImpl;

@Repository
public class AuditHistoryDaoImpl implements AuditHistoryDao {

	private static final Logger logger = LogManager.getLogger();


	@Autowired
	private MongoTemplate mongoTemplate;

	@Autowired
	private CloudConfigRegistry registry;

	@Override
	public List<AuditHistory> getAllAuditsForUsersAndDuration(int cloudId, String userName, long startTime,
			long endTime, int skipValue) {
		// Both ends are inclusive, so a record stamped exactly at startTime or endTime is
		// returned.
		Criteria criteria = where("cloudId").is(cloudId).and("timestamp").gte(startTime).lte(endTime);
		// A null name selects records whose actionByUserName is null or absent, following
		// MongoDB's null matching.
		if (userName == null) {
			criteria.and("actionByUserName").is(null);
		} else {
			// Anchored, quoted, case-insensitive regex: the whole name must match ignoring case,
			// and characters such as '.' or '+' are taken literally, so 'a.b' does not match
			// 'axb'.
			criteria.and("actionByUserName")
					.regex(Pattern.compile("^" + Pattern.quote(userName) + "$", Pattern.CASE_INSENSITIVE));
		}
		int pageSize = registry.getPageSize(cloudId);
		// skipValue is a page number, not a row count: with page size 100, page 3 skips 300 rows.
		// A negative page clamps to 0, and the long cast keeps a large page number from
		// overflowing int.
		Query query = query(criteria).with(Sort.by(Sort.Direction.ASC, "timestamp"))
				.skip((long) Math.max(skipValue, 0) * pageSize).limit(pageSize);
		return mongoTemplate.find(query, AuditHistory.class);
	}

	@Override
	public List<AuditHistory> getAllMCAuditHistory(int cloudId, List<String> mcNames, String fromDate, String toDate) {
		Criteria criteria = where("cloudId").is(cloudId);
		// Null or empty mcNames leaves MC names unfiltered.
		if (mcNames != null && !mcNames.isEmpty()) {
			criteria.and("mcName").in(mcNames);
		}
		if (StringUtils.isNotEmpty(fromDate) || StringUtils.isNotEmpty(toDate)) {
			// Both bounds go on one timestamp criterion. A single date gives an open-ended range,
			// two dates give an inclusive range, and with neither no time filter is added.
			Criteria time = criteria.and("timestamp");
			if (StringUtils.isNotEmpty(fromDate)) {
				time.gte(ReportServiceImpl.getStartOfDay(fromDate));
			}
			if (StringUtils.isNotEmpty(toDate)) {
				time.lte(ReportServiceImpl.getEndOfDay(toDate));
			}
		}
		// Every match is returned in one list.
		return mongoTemplate.find(query(criteria).with(Sort.by(Sort.Direction.ASC, "timestamp")), AuditHistory.class);
	}

	@Override
	public long getUnusualActivityCount(int cloudId, String cloudName, String userName, String deviceName,
			boolean activeOnly, boolean onlyRansomwarePossibilities, boolean includeAcknowledged) {
		Criteria criteria = where("cloudId").is(cloudId).and("unusualActivity").is(true);
		if (StringUtils.isNotEmpty(userName)) {
			// This is an exact, case-sensitive match, unlike the regex match in
			// getAllAuditsForUsersAndDuration.
			criteria.and("actionByUserName").is(userName);
		}
		if (StringUtils.isNotEmpty(deviceName)) {
			criteria.and("actionUsingObject").is(deviceName);
		}
		if (activeOnly) {
			criteria.and("alertActive").is(true);
		}
		if (onlyRansomwarePossibilities) {
			criteria.and("ransomwarePossibility").is(true);
		}
		if (!includeAcknowledged) {
			// ne(true) also keeps records with no acknowledged field, so only records explicitly
			// acknowledged are excluded.
			criteria.and("acknowledged").ne(true);
		}
		long count = mongoTemplate.count(query(criteria), AuditHistory.class);
		logger.debug("unusual activity count for cloud {}: {}", cloudId, count);
		return count;
	}
}
