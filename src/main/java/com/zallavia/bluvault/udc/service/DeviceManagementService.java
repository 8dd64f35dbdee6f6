package com.zallavia.bluvault.udc.service;

import com.zallavia.pcbd.domain.DeviceBackupOverView;

/**
 * Device management queries.
 */
public interface DeviceManagementService {

	/** Backup overview of the cloud's device with this UUID, or null. */
	DeviceBackupOverView getDeviceBkpOverviewForDeviceUUID(int cloudId, String deviceUUID);
}
