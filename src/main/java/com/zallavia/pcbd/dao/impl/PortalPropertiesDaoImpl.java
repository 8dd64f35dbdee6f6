/*
 * Reads the portal properties record of one cloud tenant from MongoDB.
 */
package com.zallavia.pcbd.dao.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

import com.zallavia.pcbd.dao.PortalPropertiesDao;
import com.zallavia.pcbd.domain.PortalProperties;

@Repository
public class PortalPropertiesDaoImpl implements PortalPropertiesDao {

	@Autowired
	private MongoTemplate mongoTemplate;

	@Override
	public PortalProperties getPortalProperties(int cloudId) {
		// findOne returns the first matching record, or null when the tenant has none.
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId)), PortalProperties.class);
	}
}
