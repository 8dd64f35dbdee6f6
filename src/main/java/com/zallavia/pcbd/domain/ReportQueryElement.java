/*
 * Carries one report request from the caller to a report generator. It holds filters by user,
 * device, policy names, dates and reason, along with paging values, product and job type, display
 * switches and the output wanted. Every field has a getter and a setter, and nothing is checked or
 * derived on set, so filters and paging values reach the reader exactly as given.
 */
package com.zallavia.pcbd.domain;

import java.util.ArrayList;

/**
 * The query a caller hands to a report: filters, paging, product type and the wanted output.
 * Not stored. {@code startDate}, {@code endDate} and {@code onDate} are MM/dd/yyyy text.
 */
public class ReportQueryElement {

	/**
	 * What a report generator is asked to produce.
	 */
	public enum ReportOperation {
		/**
		 * operationType is null until set, so a reader switching on it must handle null first,
		 * since a switch on a null enum throws NullPointerException.
		 */
		GENERATE_VIEW, GENERATE_EXCEL, GENERATE_PDF
	}

	private String batchId;
	private int daysToIncludeDevicesHeardFrom;
	private String deviceName;
	private String displayName;
	private String endDate;
	private String jobType;
	/**
	 * noOfDays and daysToIncludeDevicesHeardFrom are plain ints defaulting to 0; neither is tied
	 * to the startDate, endDate or onDate text.
	 */
	private int noOfDays;
	private String onDate;
	private ReportQueryElement.ReportOperation operationType;
	private int pageNo;
	/**
	 * Starts as an empty list, so getPolicyNames returns non-null unless setPolicyNames is given
	 * null.
	 */
	private ArrayList<String> policyNames = new ArrayList<>();
	private String productType;
	private String reason;
	/**
	 * Nothing here computes skipValue from pageNo and rowsPerPage, so a caller must set all three
	 * consistently; all default to 0.
	 */
	private int rowsPerPage;
	private int skipValue;
	private String startDate;
	private String userName;
	/**
	 * Each boolean switch defaults to false, so an unset switch and an explicit false cannot be
	 * told apart.
	 */
	private boolean currentRunningBackups;
	private boolean includeDetails;
	/**
	 * Pairs with daysToIncludeDevicesHeardFrom: the flag and the day count are separate fields,
	 * and setting one leaves the other unchanged.
	 */
	private boolean includeDevicesHeardFrom;
	private boolean showBlockedDevices;
	private boolean showBlockedUsers;
	private boolean systemBased;
	private boolean userWithoutDeviceEnabled;

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public int getDaysToIncludeDevicesHeardFrom() {
		return daysToIncludeDevicesHeardFrom;
	}

	public void setDaysToIncludeDevicesHeardFrom(int daysToIncludeDevicesHeardFrom) {
		this.daysToIncludeDevicesHeardFrom = daysToIncludeDevicesHeardFrom;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public int getNoOfDays() {
		return noOfDays;
	}

	public void setNoOfDays(int noOfDays) {
		this.noOfDays = noOfDays;
	}

	public String getOnDate() {
		return onDate;
	}

	public void setOnDate(String onDate) {
		this.onDate = onDate;
	}

	public ReportQueryElement.ReportOperation getOperationType() {
		return operationType;
	}

	public void setOperationType(ReportQueryElement.ReportOperation operationType) {
		this.operationType = operationType;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * Returns the held list itself, so adding a name through it changes this query.
	 */
	public ArrayList<String> getPolicyNames() {
		return policyNames;
	}

	/**
	 * Keeps the caller's own list object, so later changes the caller makes to that list show up
	 * in this query.
	 */
	public void setPolicyNames(ArrayList<String> policyNames) {
		this.policyNames = policyNames;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	public int getSkipValue() {
		return skipValue;
	}

	public void setSkipValue(int skipValue) {
		this.skipValue = skipValue;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isCurrentRunningBackups() {
		return currentRunningBackups;
	}

	public void setCurrentRunningBackups(boolean currentRunningBackups) {
		this.currentRunningBackups = currentRunningBackups;
	}

	public boolean isIncludeDetails() {
		return includeDetails;
	}

	public void setIncludeDetails(boolean includeDetails) {
		this.includeDetails = includeDetails;
	}

	public boolean isIncludeDevicesHeardFrom() {
		return includeDevicesHeardFrom;
	}

	public void setIncludeDevicesHeardFrom(boolean includeDevicesHeardFrom) {
		this.includeDevicesHeardFrom = includeDevicesHeardFrom;
	}

	public boolean isShowBlockedDevices() {
		return showBlockedDevices;
	}

	public void setShowBlockedDevices(boolean showBlockedDevices) {
		this.showBlockedDevices = showBlockedDevices;
	}

	public boolean isShowBlockedUsers() {
		return showBlockedUsers;
	}

	public void setShowBlockedUsers(boolean showBlockedUsers) {
		this.showBlockedUsers = showBlockedUsers;
	}

	public boolean isSystemBased() {
		return systemBased;
	}

	public void setSystemBased(boolean systemBased) {
		this.systemBased = systemBased;
	}

	public boolean isUserWithoutDeviceEnabled() {
		return userWithoutDeviceEnabled;
	}

	public void setUserWithoutDeviceEnabled(boolean userWithoutDeviceEnabled) {
		this.userWithoutDeviceEnabled = userWithoutDeviceEnabled;
	}
}
