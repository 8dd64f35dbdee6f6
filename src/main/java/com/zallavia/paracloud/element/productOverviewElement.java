/*
 * Mutable container that gathers everything a product overview is built from: admins, blocked
 * users and devices, backup and restore history, backup overview, policy statistics, policy-user
 * mappings, the license and notifications. It stores only what the caller sets, through plain
 * getters and setters. Each list field starts null, and the setters keep the caller's list rather
 * than a copy.
 */
package com.zallavia.paracloud.element;

import java.util.List;

import com.zallavia.paracloud.element.bp.UserPolicyMappingElement;

/**
 * Everything the product overview workbook is built from; supplied by the caller
 * (class name in lower case as the code uses it).
 */
public class productOverviewElement {

	/**
	 * allAdmins and allBlockedUsers share the UserElement type; which list an element sits in
	 * marks it as blocked, since UserElement has no blocked field.
	 */
	private List<UserElement> allAdmins;
	private List<DeviceElement> allBlockedDevices;
	private List<UserElement> allBlockedUsers;
	private List<BackupHistoryElement> backupHistoryElements;
	private List<BackupOverviewElement> backupOverviewElementList;
	/**
	 * Named in the singular but holds a list of PolicyStatisticsElement, as do its getter and
	 * setter.
	 */
	private List<PolicyStatisticsElement> backupPolicyStatisticsElement;
	/**
	 * licenseElement and notificationElementList each hold one object; NotificationElementList is
	 * its own type, not declared here as a java.util.List.
	 */
	private LicenseElement licenseElement;
	private NotificationElementList notificationElementList;
	private List<RestoreHistoryElement> restoreHistoryElements;
	/**
	 * Each UserPolicyMappingElement carries one policy name, its product type and a list of user
	 * names, so a single entry can cover many users.
	 */
	private List<UserPolicyMappingElement> userPolicyMappingElementList;

	public List<UserElement> getAllAdmins() {
		return allAdmins;
	}

	public void setAllAdmins(List<UserElement> allAdmins) {
		this.allAdmins = allAdmins;
	}

	public List<DeviceElement> getAllBlockedDevices() {
		return allBlockedDevices;
	}

	public void setAllBlockedDevices(List<DeviceElement> allBlockedDevices) {
		this.allBlockedDevices = allBlockedDevices;
	}

	public List<UserElement> getAllBlockedUsers() {
		return allBlockedUsers;
	}

	public void setAllBlockedUsers(List<UserElement> allBlockedUsers) {
		this.allBlockedUsers = allBlockedUsers;
	}

	public List<BackupHistoryElement> getBackupHistoryElements() {
		return backupHistoryElements;
	}

	public void setBackupHistoryElements(List<BackupHistoryElement> backupHistoryElements) {
		this.backupHistoryElements = backupHistoryElements;
	}

	public List<BackupOverviewElement> getBackupOverviewElementList() {
		return backupOverviewElementList;
	}

	public void setBackupOverviewElementList(List<BackupOverviewElement> backupOverviewElementList) {
		this.backupOverviewElementList = backupOverviewElementList;
	}

	public List<PolicyStatisticsElement> getBackupPolicyStatisticsElement() {
		return backupPolicyStatisticsElement;
	}

	public void setBackupPolicyStatisticsElement(List<PolicyStatisticsElement> backupPolicyStatisticsElement) {
		this.backupPolicyStatisticsElement = backupPolicyStatisticsElement;
	}

	public LicenseElement getLicenseElement() {
		return licenseElement;
	}

	public void setLicenseElement(LicenseElement licenseElement) {
		this.licenseElement = licenseElement;
	}

	public NotificationElementList getNotificationElementList() {
		return notificationElementList;
	}

	public void setNotificationElementList(NotificationElementList notificationElementList) {
		this.notificationElementList = notificationElementList;
	}

	public List<RestoreHistoryElement> getRestoreHistoryElements() {
		return restoreHistoryElements;
	}

	public void setRestoreHistoryElements(List<RestoreHistoryElement> restoreHistoryElements) {
		this.restoreHistoryElements = restoreHistoryElements;
	}

	public List<UserPolicyMappingElement> getUserPolicyMappingElementList() {
		return userPolicyMappingElementList;
	}

	public void setUserPolicyMappingElementList(List<UserPolicyMappingElement> userPolicyMappingElementList) {
		this.userPolicyMappingElementList = userPolicyMappingElementList;
	}
}
