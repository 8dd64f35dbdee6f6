package com.zallavia.pcbd.dao;

/**
 * Reads device backup job figures.
 */
public interface DeviceBackupJobDao {

	/**
	 * Bytes of raw data selected for backup over the cloud's non-deleted devices (the sum of their
	 * DeviceBackupOverView.totalSizeToUpload); 0 when there is none.
	 */
	long getRawDataUsage(int cloudId);
}
