/*
 * Looks up a device's backup overview in MongoDB with one findOne query on cloud id and device
 * UUID.
 */
package com.zallavia.bluvault.udc.service.impl;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.pcbd.domain.DeviceBackupOverView;

@Service
public class DeviceManagementServiceImpl implements DeviceManagementService {

	@Autowired
	private MongoTemplate mongoTemplate;

	@Override
	public DeviceBackupOverView getDeviceBkpOverviewForDeviceUUID(int cloudId, String deviceUUID) {
		// Both conditions must match. findOne returns the first match if several documents share
		// the pair, and null when none does. A null deviceUUID matches documents where that field
		// is null or missing.
		return mongoTemplate.findOne(query(where("cloudId").is(cloudId).and("deviceUUID").is(deviceUUID)),
				DeviceBackupOverView.class);
	}
}
