/*
 * Mutable bean for one row of the audit PDF. Fields are set and read with no checks, so any field
 * never set stays null.
 */
package com.zallavia.paracloud.element;

/**
 * One audit row as shown in the audit history PDF.
 */
public class AuditHistoryElement {

	private String action;
	private String actionByUserName;
	private String fileCompletePath;
	private String mcName;
	/**
	 * A boxed Long, so a timestamp that was never set is null, and unboxing it into a long throws
	 * NullPointerException.
	 */
	private Long timestampInLong;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionByUserName() {
		return actionByUserName;
	}

	public void setActionByUserName(String actionByUserName) {
		this.actionByUserName = actionByUserName;
	}

	public String getFileCompletePath() {
		return fileCompletePath;
	}

	public void setFileCompletePath(String fileCompletePath) {
		this.fileCompletePath = fileCompletePath;
	}

	public String getMcName() {
		return mcName;
	}

	public void setMcName(String mcName) {
		this.mcName = mcName;
	}

	public Long getTimestampInLong() {
		return timestampInLong;
	}

	public void setTimestampInLong(Long timestampInLong) {
		this.timestampInLong = timestampInLong;
	}
}
