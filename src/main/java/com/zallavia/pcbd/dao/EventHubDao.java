package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.RestoreEvents;
import com.zallavia.pcbd.domain.RestoreProgressEvents;

/**
 * Reads restore events and restore progress (RestoreEvents, RestoreProgressEvents); every query is
 * limited to {@code cloudId}. Where several records match, the latest (newest id) is returned.
 */
public interface EventHubDao {

	/** Progress of the latest restore running on the device (RestoreProgressEvents.deviceUUID), or null. */
	RestoreProgressEvents getRestoreEventProgressByUUID(int cloudId, String deviceUUID);

	/** Latest restore event writing to the device and folder (RestoreEvents.folderName; any folder when empty), or null. */
	RestoreEvents getRestoreEventsByDestUUIDAndFolder(int cloudId, String destUUID, String folderName);

	/** Latest restore event reading from the device (RestoreEvents.sourceUUID), or null. */
	RestoreEvents getRestoreEventsBySourceUUID(int cloudId, String sourceUUID);

	/** Progress of the restore batch (RestoreProgressEvents.batchId, hex id of the batch), or null. */
	RestoreProgressEvents getRestoreProgressByBatchID(int cloudId, String batchId);
}
