package com.zallavia.pcbd.domain;

/**
 * A window in which no backup may run.
 */
public class NoBkpSchedule {

	private String fromTime;
	private String scheduleName;
	private String toTime;

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}
}
