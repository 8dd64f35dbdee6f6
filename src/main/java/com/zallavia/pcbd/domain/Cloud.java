/*
 * Holds one tenant's stored allowed user and site counts, size settings and feature switches; the
 * class has only getters, so its values arrive through the MongoDB mapping layer when a cloud
 * document is read.
 */
package com.zallavia.pcbd.domain;

import java.util.List;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A tenant ("cloud"), stored in collection {@code cloud} and handed to most report methods by the caller.
 */
@Document
public class Cloud {

	/**
	 * Null when the stored document has no such list; the getter hands back this same list, not a
	 * copy.
	 */
	private List<CloudCustomisableDetails> cloudCustomisableDetails;
	private int cloudId;
	private String cloudName;
	private double cloudSizeAllowedPercentage;
	private long noOfExchangeUsersAllowed;
	private long noOfGmailUsersAllowed;
	private long noOfOneDriveUsersAllowed;
	private long noOfSPSitesAllowed;
	private long noOfSyncUsersAllowed;
	/**
	 * A primitive, so a document without this key reads as false.
	 */
	private boolean cloudSizeLimitReached;

	public List<CloudCustomisableDetails> getCloudCustomisableDetails() {
		return cloudCustomisableDetails;
	}

	public int getCloudId() {
		return cloudId;
	}

	public String getCloudName() {
		return cloudName;
	}

	public double getCloudSizeAllowedPercentage() {
		return cloudSizeAllowedPercentage;
	}

	public long getNoOfExchangeUsersAllowed() {
		return noOfExchangeUsersAllowed;
	}

	public long getNoOfGmailUsersAllowed() {
		return noOfGmailUsersAllowed;
	}

	public long getNoOfOneDriveUsersAllowed() {
		return noOfOneDriveUsersAllowed;
	}

	public long getNoOfSPSitesAllowed() {
		return noOfSPSitesAllowed;
	}

	public long getNoOfSyncUsersAllowed() {
		return noOfSyncUsersAllowed;
	}

	public boolean isCloudSizeLimitReached() {
		return cloudSizeLimitReached;
	}
}
