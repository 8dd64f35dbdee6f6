package com.zallavia.pcbd.domain;

import java.util.List;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A tenant ("cloud"), stored in collection {@code cloud} and handed to most report methods by the caller.
 */
@Document
public class Cloud {

	private List<CloudCustomisableDetails> cloudCustomisableDetails;
	private int cloudId;
	private String cloudName;
	private double cloudSizeAllowedPercentage;
	private long noOfExchangeUsersAllowed;
	private long noOfGmailUsersAllowed;
	private long noOfOneDriveUsersAllowed;
	private long noOfSPSitesAllowed;
	private long noOfSyncUsersAllowed;
	private boolean cloudSizeLimitReached;

	public List<CloudCustomisableDetails> getCloudCustomisableDetails() {
		return cloudCustomisableDetails;
	}

	public void setCloudCustomisableDetails(List<CloudCustomisableDetails> cloudCustomisableDetails) {
		this.cloudCustomisableDetails = cloudCustomisableDetails;
	}

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String cloudName) {
		this.cloudName = cloudName;
	}

	public double getCloudSizeAllowedPercentage() {
		return cloudSizeAllowedPercentage;
	}

	public void setCloudSizeAllowedPercentage(double cloudSizeAllowedPercentage) {
		this.cloudSizeAllowedPercentage = cloudSizeAllowedPercentage;
	}

	public long getNoOfExchangeUsersAllowed() {
		return noOfExchangeUsersAllowed;
	}

	public void setNoOfExchangeUsersAllowed(long noOfExchangeUsersAllowed) {
		this.noOfExchangeUsersAllowed = noOfExchangeUsersAllowed;
	}

	public long getNoOfGmailUsersAllowed() {
		return noOfGmailUsersAllowed;
	}

	public void setNoOfGmailUsersAllowed(long noOfGmailUsersAllowed) {
		this.noOfGmailUsersAllowed = noOfGmailUsersAllowed;
	}

	public long getNoOfOneDriveUsersAllowed() {
		return noOfOneDriveUsersAllowed;
	}

	public void setNoOfOneDriveUsersAllowed(long noOfOneDriveUsersAllowed) {
		this.noOfOneDriveUsersAllowed = noOfOneDriveUsersAllowed;
	}

	public long getNoOfSPSitesAllowed() {
		return noOfSPSitesAllowed;
	}

	public void setNoOfSPSitesAllowed(long noOfSPSitesAllowed) {
		this.noOfSPSitesAllowed = noOfSPSitesAllowed;
	}

	public long getNoOfSyncUsersAllowed() {
		return noOfSyncUsersAllowed;
	}

	public void setNoOfSyncUsersAllowed(long noOfSyncUsersAllowed) {
		this.noOfSyncUsersAllowed = noOfSyncUsersAllowed;
	}

	public boolean isCloudSizeLimitReached() {
		return cloudSizeLimitReached;
	}

	public void setCloudSizeLimitReached(boolean cloudSizeLimitReached) {
		this.cloudSizeLimitReached = cloudSizeLimitReached;
	}
}
