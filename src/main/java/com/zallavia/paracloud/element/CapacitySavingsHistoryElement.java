package com.zallavia.paracloud.element;

import java.util.List;

/**
 * One capacity-savings job run with the per-device figures of that run.
 */
public class CapacitySavingsHistoryElement {

	private List<DeviceCapacitySavingsHistoryElement> deviceDetails;

	public List<DeviceCapacitySavingsHistoryElement> getDeviceDetails() {
		return deviceDetails;
	}

	public void setDeviceDetails(List<DeviceCapacitySavingsHistoryElement> deviceDetails) {
		this.deviceDetails = deviceDetails;
	}
}
