package com.zallavia.capacitysaving.service;

import java.util.List;

import com.zallavia.paracloud.element.CapacitySavingsHistoryElement;

/**
 * Reads the history of capacity-savings jobs.
 */
public interface CapacitySavingsService {

	/**
	 * Runs of the cloud's capacity-savings jobs for the product type, narrowed to the run with
	 * {@code batchId} when given; {@code groupBy} "device" fills each run's per-device details.
	 * {@code fromTime}/{@code toTime} (epoch milliseconds) bound the run start; null leaves that side
	 * open.
	 */
	List<CapacitySavingsHistoryElement> getAllCapacitySavingBatches(int cloudId, String productType,
			String groupBy, String batchId, Long fromTime, Long toTime);
}
