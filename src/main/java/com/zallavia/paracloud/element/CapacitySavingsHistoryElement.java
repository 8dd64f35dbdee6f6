package com.zallavia.paracloud.element;

import java.util.List;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * One capacity-savings job run with the per-device figures of that run.
 * Stored as is in collection {@code capacitySavingsHistory} (read by CapacitySavingsService).
 */
@Document(collection = "capacitySavingsHistory")
public class CapacitySavingsHistoryElement {

	/** Tenant the run belongs to. */
	private int cloudId;
	/** Product type the run was for. */
	private String productType;
	/** Id of the run (job batch). */
	private String batchId;
	/** Start of the run, epoch milliseconds. */
	private long startTime;
	private List<DeviceCapacitySavingsHistoryElement> deviceDetails;

	public List<DeviceCapacitySavingsHistoryElement> getDeviceDetails() {
		return deviceDetails;
	}

	public void setDeviceDetails(List<DeviceCapacitySavingsHistoryElement> deviceDetails) {
		this.deviceDetails = deviceDetails;
	}
}
