package com.zallavia.pcbd.domain;

/**
 * A backup schedule of a policy: a name and the time of day it starts.
 */
public class Schedule {

	private String scheduleName;
	private String time;

	public String getScheduleName() {
		return scheduleName;
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
