/*
 * Mutable dashboard summary: the packs in use plus user, server and device counts, and storage
 * allotted against used. Counts are longs defaulting to 0. The two storage values are display
 * strings, and the percentage is a separate double. Nothing here derives one field from another,
 * so whoever fills the object must set the percentage to match the storage strings and the active
 * counts to fit the allotments.
 */
package com.zallavia.paracloud.element;

import java.util.List;

/**
 * Figures of the MSP dashboard: users, servers, devices and storage, used against allotted.
 */
public class MSPCloudOverviewElement {

	/**
	 * Null until setPacks is called. Callers iterating it must handle that case.
	 */
	private List<PackElement> packs;
	/**
	 * Server users are counted apart from totalNoOfActiveUsers. The class neither adds nor
	 * subtracts one from the other.
	 */
	private long totalNoOfActiveServerUsers;
	private long totalNoOfActiveUsers;
	private long totalNoOfDevices;
	private long totalNoOfServerDevices;
	/**
	 * Allotments sit beside their active counts. Neither setter checks an active count against its
	 * allotment, so over-allotment is stored unchanged.
	 */
	private long totalNoOfServersAlloted;
	private long totalNoOfUsersAlloted;
	/**
	 * Text values: they cannot be compared numerically here and are not parsed by this class.
	 */
	private String totalStorageAlloted;
	/**
	 * Not computed from the two storage strings. If 250 of 1000 allotted units are used, the
	 * caller must set the matching percentage itself, or this field stays 0.0.
	 */
	private double totalStoragePercent;
	private String totalStorageUtilized;

	public List<PackElement> getPacks() {
		return packs;
	}

	public void setPacks(List<PackElement> packs) {
		// Keeps the caller's list itself, not a copy, so later changes to that list show up
		// through getPacks.
		this.packs = packs;
	}

	public long getTotalNoOfActiveServerUsers() {
		return totalNoOfActiveServerUsers;
	}

	public void setTotalNoOfActiveServerUsers(long totalNoOfActiveServerUsers) {
		this.totalNoOfActiveServerUsers = totalNoOfActiveServerUsers;
	}

	public long getTotalNoOfActiveUsers() {
		return totalNoOfActiveUsers;
	}

	public void setTotalNoOfActiveUsers(long totalNoOfActiveUsers) {
		this.totalNoOfActiveUsers = totalNoOfActiveUsers;
	}

	public long getTotalNoOfDevices() {
		return totalNoOfDevices;
	}

	public void setTotalNoOfDevices(long totalNoOfDevices) {
		this.totalNoOfDevices = totalNoOfDevices;
	}

	public long getTotalNoOfServerDevices() {
		return totalNoOfServerDevices;
	}

	public void setTotalNoOfServerDevices(long totalNoOfServerDevices) {
		this.totalNoOfServerDevices = totalNoOfServerDevices;
	}

	public long getTotalNoOfServersAlloted() {
		return totalNoOfServersAlloted;
	}

	public void setTotalNoOfServersAlloted(long totalNoOfServersAlloted) {
		this.totalNoOfServersAlloted = totalNoOfServersAlloted;
	}

	public long getTotalNoOfUsersAlloted() {
		return totalNoOfUsersAlloted;
	}

	public void setTotalNoOfUsersAlloted(long totalNoOfUsersAlloted) {
		this.totalNoOfUsersAlloted = totalNoOfUsersAlloted;
	}

	public String getTotalStorageAlloted() {
		return totalStorageAlloted;
	}

	public void setTotalStorageAlloted(String totalStorageAlloted) {
		this.totalStorageAlloted = totalStorageAlloted;
	}

	public double getTotalStoragePercent() {
		return totalStoragePercent;
	}

	public void setTotalStoragePercent(double totalStoragePercent) {
		this.totalStoragePercent = totalStoragePercent;
	}

	public String getTotalStorageUtilized() {
		return totalStorageUtilized;
	}

	public void setTotalStorageUtilized(String totalStorageUtilized) {
		this.totalStorageUtilized = totalStorageUtilized;
	}
}
