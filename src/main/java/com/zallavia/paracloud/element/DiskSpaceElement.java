package com.zallavia.paracloud.element;

/**
 * One drive of a device with its size and used space, as sent by the agent.
 */
public class DiskSpaceElement {

	private String diskSpace;
	private String drive;
	private String usedSpace;

	public String getDiskSpace() {
		return diskSpace;
	}

	public void setDiskSpace(String diskSpace) {
		this.diskSpace = diskSpace;
	}

	public String getDrive() {
		return drive;
	}

	public void setDrive(String drive) {
		this.drive = drive;
	}

	public String getUsedSpace() {
		return usedSpace;
	}

	public void setUsedSpace(String usedSpace) {
		this.usedSpace = usedSpace;
	}
}
