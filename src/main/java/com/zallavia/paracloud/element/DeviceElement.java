package com.zallavia.paracloud.element;

/**
 * A device as listed on the blocked-devices sheet of the product overview workbook.
 */
public class DeviceElement {

	private String deviceName;
	private String userName;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
