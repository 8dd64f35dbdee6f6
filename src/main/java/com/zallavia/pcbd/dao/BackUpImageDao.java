package com.zallavia.pcbd.dao;

import java.util.List;

/**
 * Reads the storage used by backed-up devices. Rows are built from the stored backup overviews
 * (DeviceBackupOverView) of non-deleted devices and have four slots: [0] Long bytes stored
 * (storageUtilized, never null), [1] String device name, [2] String user name, [3] String creation
 * time of the device as epoch milliseconds text (epaInstallationDate) or null. Every query is
 * limited to {@code cloudId}; {@code cloudName} is informational.
 */
public interface BackUpImageDao {

	/** Rows of every device with this name. */
	List<Object[]> getDeviceHistoryElement(int cloudId, String cloudName, String deviceName);

	/** Rows of the user's device with this name (all of the user's devices when deviceName is empty). */
	List<Object[]> getDeviceHistoryElement(int cloudId, String cloudName, String userName, String deviceName);

	/**
	 * Page {@code skipValue} (zero-based page number; page size the cloud's reportDisplayRecords, 100
	 * when not positive) of the rows of every device with this name.
	 */
	List<Object[]> getDeviceHistoryElement(int cloudId, String cloudName, String deviceName, int skipValue);

	/** Bytes stored for the user's device with this name; 0 when there is none. */
	Long getStorageUsedForDevice(int cloudId, String cloudName, String deviceName, String userName);

	/** Rows of all of the user's devices. */
	List<Object[]> getUserHistoryElement(int cloudId, String cloudName, String userName);
}
