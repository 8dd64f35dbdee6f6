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

	public String getScheduleName() {
		return scheduleName;
	}

	public String getToTime() {
		return toTime;
	}
}
