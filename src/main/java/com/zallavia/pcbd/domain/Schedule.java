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

	public String getTime() {
		return time;
	}
}
