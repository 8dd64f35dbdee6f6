/*
 * Holds one Microsoft 365 backup policy as stored: folder lists, filters, gateways, schedules,
 * retention, purge and size limits, and admin switches. All access is by getter, so values come
 * only from the stored document, and the lists and maps handed out are the object's own, not
 * copies.
 */
package com.zallavia.pcbd.domain;

import java.util.List;
import java.util.Map;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored Microsoft 365 (OneDrive, Exchange, SharePoint) backup policy (collection {@code officeBackupPolicy}).
 */
@Document
public class OfficeBackupPolicy {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	/**
	 * Lists are null when the stored document lacks them, so a caller that iterates without a
	 * check throws NullPointerException.
	 */
	private List<BackupFolders> backupFolders;
	private int crawlVersions;
	private int deletedMailsOlderThan;
	private String description;
	/**
	 * Values are untyped Objects; a reader must cast each one to the type it expects, and a wrong
	 * cast fails only at that point.
	 */
	private Map<String, Object> emailsRestriction;
	private List<ExcludedFolders> excludedFolders;
	private String filterType;
	private List<InclusionFilter> inclusionFilter;
	/**
	 * A size held as text beside numeric limits such as userSizeAllowed, so it needs parsing
	 * before any comparison.
	 */
	private String maxFileSize;
	private int maxVersions;
	/**
	 * Values are boxed, so get returns null for a missing key, and a key stored with a null value
	 * throws NullPointerException when unboxed.
	 */
	private Map<String, Boolean> menuOptions;
	private long noOfDaysToKeepUserDeviceNotActive;
	private String policyName;
	private String policyRefresh;
	private List<PrivacyGateway> privacyGateways;
	private long purgeDeletedMailsOlderThan;
	private long purgeFilesOlderThan;
	private long purgeFilesSizeGTThan;
	private List<Schedule> schedules;
	private String searchAlgoForPg;
	/**
	 * The field name is the stored key exactly as written, so renaming it stops existing documents
	 * from filling it.
	 */
	private int threshholdLimit;
	private long userSizeAllowed;
	private boolean canAdminDelete;
	private boolean canAdminRestore;
	private boolean createLinkEnabled;
	private boolean inPlaceMailArchiveEnabled;
	private boolean legalHoldEnabled;
	private boolean webBasedLogin;

	/**
	 * Returns the live list; adding to or removing from it changes this policy object.
	 */
	public List<BackupFolders> getBackupFolders() {
		return backupFolders;
	}

	public int getCrawlVersions() {
		return crawlVersions;
	}

	public int getDeletedMailsOlderThan() {
		return deletedMailsOlderThan;
	}

	public String getDescription() {
		return description;
	}

	public Map<String, Object> getEmailsRestriction() {
		return emailsRestriction;
	}

	public List<ExcludedFolders> getExcludedFolders() {
		return excludedFolders;
	}

	public String getFilterType() {
		return filterType;
	}

	public List<InclusionFilter> getInclusionFilter() {
		return inclusionFilter;
	}

	public String getMaxFileSize() {
		return maxFileSize;
	}

	public int getMaxVersions() {
		return maxVersions;
	}

	public Map<String, Boolean> getMenuOptions() {
		return menuOptions;
	}

	public long getNoOfDaysToKeepUserDeviceNotActive() {
		return noOfDaysToKeepUserDeviceNotActive;
	}

	public String getPolicyName() {
		return policyName;
	}

	public String getPolicyRefresh() {
		return policyRefresh;
	}

	public List<PrivacyGateway> getPrivacyGateways() {
		return privacyGateways;
	}

	public long getPurgeDeletedMailsOlderThan() {
		return purgeDeletedMailsOlderThan;
	}

	public long getPurgeFilesOlderThan() {
		return purgeFilesOlderThan;
	}

	public long getPurgeFilesSizeGTThan() {
		return purgeFilesSizeGTThan;
	}

	public List<Schedule> getSchedules() {
		return schedules;
	}

	public String getSearchAlgoForPg() {
		return searchAlgoForPg;
	}

	public int getThreshholdLimit() {
		return threshholdLimit;
	}

	public long getUserSizeAllowed() {
		return userSizeAllowed;
	}

	public boolean isCanAdminDelete() {
		return canAdminDelete;
	}

	public boolean isCanAdminRestore() {
		return canAdminRestore;
	}

	public boolean isCreateLinkEnabled() {
		return createLinkEnabled;
	}

	public boolean isInPlaceMailArchiveEnabled() {
		return inPlaceMailArchiveEnabled;
	}

	public boolean isLegalHoldEnabled() {
		return legalHoldEnabled;
	}

	public boolean isWebBasedLogin() {
		return webBasedLogin;
	}
}
