/*
 * Read-only holder of a device name and two boxed counts. There are no setters, so each getter
 * returns null until the fields are filled from outside these methods.
 */
package com.zallavia.paracloud.element;

/**
 * Per-device figures of one capacity-savings job run.
 */
public class DeviceCapacitySavingsHistoryElement {

	private Long cpConvSize;
	private String deviceName;
	private Long noOfFiles;

	public Long getCpConvSize() {
		return cpConvSize;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public Long getNoOfFiles() {
		return noOfFiles;
	}
}
