package com.zallavia.paracloud.element;

/**
 * One row of the assigned-devices report: a device, its owner and the user it is assigned to.
 */
public class AssignedDevices {

	private String assignedUserName;
	private String deviceName;
	private String userName;

	public String getAssignedUserName() {
		return assignedUserName;
	}

	public void setAssignedUserName(String assignedUserName) {
		this.assignedUserName = assignedUserName;
	}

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
