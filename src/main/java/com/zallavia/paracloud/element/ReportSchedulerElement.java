/*
 * Plain mutable bean for a report schedule: its name, product type, recipients and the date, day,
 * month and time fields that make up when it runs, with one getter and setter per field and no
 * logic.
 */
package com.zallavia.paracloud.element;

import java.util.List;

/**
 * A scheduled report configuration as the caller edits it; copied to and from ReportScheduler with
 * BeanUtils.copyProperties (the schedule time lives only in the cron expression there).
 */
public class ReportSchedulerElement {

	private String date;
	private String dayOfMonth;
	private String days;
	private String displayName;
	/**
	 * The setter keeps the caller's list itself rather than a copy, so later changes to that list
	 * show through this getter, and the same holds for months.
	 */
	private List<String> emailIds;
	private String id;
	private List<String> months;
	private String productType;
	private String schedulerName;
	private String time;
	/**
	 * Spelt cronExprestion, and the getter and setter names follow that spelling; a copy by
	 * property name carries this value only to or from a property with exactly this name.
	 */
	private String cronExprestion;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDayOfMonth() {
		return dayOfMonth;
	}

	public void setDayOfMonth(String dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<String> getEmailIds() {
		return emailIds;
	}

	public void setEmailIds(List<String> emailIds) {
		this.emailIds = emailIds;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getMonths() {
		return months;
	}

	public void setMonths(List<String> months) {
		this.months = months;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getSchedulerName() {
		return schedulerName;
	}

	public void setSchedulerName(String schedulerName) {
		this.schedulerName = schedulerName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCronExprestion() {
		return cronExprestion;
	}

	public void setCronExprestion(String cronExprestion) {
		this.cronExprestion = cronExprestion;
	}
}
