/*
 * Builds an AuditHistory document from the call's arguments, one setter per argument, and inserts
 * it through the shared MongoTemplate. Nothing is returned, and a failed insert surfaces as the
 * template's exception because nothing here catches it.
 */
package com.zallavia.bluvault.ah.service.impl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.pcbd.domain.AuditHistory;

@Service
public class AuditHistoryServiceImpl implements AuditHistoryService {

	private static final Logger logger = LogManager.getLogger();

	@Autowired
	private MongoTemplate mongoTemplate;

	@Override
	public void saveStatisticToDatabase(int cloudId, String actionByUserName, String actionOnObject, String action,
			String actionDetails, String actionUsingObject, long timestamp, int actionType) {
		// A new object is built on each call, so each call adds a document; insert, unlike save,
		// never replaces an existing one.
		AuditHistory auditHistory = new AuditHistory();
		auditHistory.setCloudId(cloudId);
		auditHistory.setActionByUserName(actionByUserName);
		auditHistory.setActionOnObject(actionOnObject);
		auditHistory.setAction(action);
		auditHistory.setActionDetails(actionDetails);
		auditHistory.setActionUsingObject(actionUsingObject);
		auditHistory.setTimestamp(timestamp);
		auditHistory.setActionType(actionType);
		auditHistory.setMcName("");
		mongoTemplate.insert(auditHistory);
		// Runs only after insert returned without throwing, so this line confirms the write.
		logger.debug("audit record stored for cloud {}: {} {} {}", cloudId, actionByUserName, action, actionOnObject);
	}
}
