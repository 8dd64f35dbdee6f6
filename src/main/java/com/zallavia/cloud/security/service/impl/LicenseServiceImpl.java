package com.zallavia.cloud.security.service.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudProperties;

/**
 * A cloud's stored properties and licence.
 */
@Service
public class LicenseServiceImpl implements LicenseService {

	/** Collection of the licences: one document a cloud, with the features it enables. */
	private static final String LICENSE_COLLECTION = "license";

	@Autowired
	private MongoTemplate mongoTemplate;

	/** The cloud's stored properties (watermark text, flags), read from its cloud properties. */
	@Override
	public CloudPropertyElement getCloudPropertyElement(int cloudId) {
		CloudPropertyElement stored = mongoTemplate.findOne(query(where("cloudId").is(cloudId)),
				CloudPropertyElement.class, mongoTemplate.getCollectionName(CloudProperties.class));
		// Nothing stored: default (empty/false) values, as the interface promises.
		return stored != null ? stored : new CloudPropertyElement();
	}

	/** True only where the cloud's stored licence lists the feature among its enabled features. */
	@Override
	public boolean isLicenseEnabled(Cloud cloud, String feature) {
		return mongoTemplate.exists(query(where("cloudId").is(cloud.getCloudId()).and("enabledFeatures").is(feature)),
				LICENSE_COLLECTION);
	}
}
