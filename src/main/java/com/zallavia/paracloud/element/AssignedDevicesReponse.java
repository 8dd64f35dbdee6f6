package com.zallavia.paracloud.element;

import java.util.List;

/**
 * View result of the ASSIGNED_DEVICES report (class name spelt as the code uses it).
 */
public class AssignedDevicesReponse {

	private List<AssignedDevices> assignedDevices;

	public List<AssignedDevices> getAssignedDevices() {
		return assignedDevices;
	}

	public void setAssignedDevices(List<AssignedDevices> assignedDevices) {
		this.assignedDevices = assignedDevices;
	}
}
