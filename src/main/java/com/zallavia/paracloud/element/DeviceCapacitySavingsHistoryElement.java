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

	public void setCpConvSize(Long cpConvSize) {
		this.cpConvSize = cpConvSize;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Long getNoOfFiles() {
		return noOfFiles;
	}

	public void setNoOfFiles(Long noOfFiles) {
		this.noOfFiles = noOfFiles;
	}
}
