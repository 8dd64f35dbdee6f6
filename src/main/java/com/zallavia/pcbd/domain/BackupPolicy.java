/*
 * Holds one backup policy as read from MongoDB and exposes it only through getters. With no
 * setters, the fields are filled by Spring Data's mapping when
 * UserDaoImpl.getBackupPolicyByPolicyName loads a policy by cloudId and exact policyName. Fields
 * missing from the stored document are left at Java defaults: 0 for numbers, false for booleans,
 * null for strings, lists and maps. Callers read the values directly and must handle those nulls.
 */
package com.zallavia.pcbd.domain;

import java.util.List;
import java.util.Map;

import com.zallavia.paracloud.element.PackElement;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored desktop/server backup policy (collection {@code backupPolicy}).
 */
@Document
public class BackupPolicy {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	/**
	 * Held as one string rather than a list; any splitting is left to the reader.
	 */
	private String allowedDomains;
	private List<BackupFolders> backupFolders;
	private int cpuThrottling;
	private String description;
	/**
	 * Values are untyped Objects exactly as stored, so readers must cast each entry.
	 */
	private Map<String, Object> emailsRestriction;
	private List<String> endpointUiPreferences;
	private List<ExceptionsToExclusionsFolders> exceptionsToExclusions;
	private List<ExcludedFolders> excludedFolders;
	private String filterType;
	private List<InclusionFilter> inclusionFilter;
	/**
	 * Kept as text rather than a number, so any size arithmetic needs parsing first.
	 */
	private String maxFileSize;
	private int maxVersions;
	/**
	 * A stored key may be missing, so a lookup can return null rather than false.
	 */
	private Map<String, Boolean> menuOptions;
	private List<NoBkpSchedule> noBkpSchedules;
	private long noOfDaysToKeepDeletedFiles;
	private long noOfDaysToKeepDeviceNotHeard;
	private long noOfDaysToKeepUserDeviceNotActive;
	private long noOfDevicesAllowed;
	private int nwFromClientToPGMB;
	/**
	 * Elements are PackElement objects mapped from the stored policy.
	 */
	private List<PackElement> packs;
	/**
	 * The key that the DAO policy lookups match exactly and case-sensitively.
	 */
	private String policyName;
	private String policyRefresh;
	private String postBackupCommand;
	private String preBackupCommand;
	private String preScanCommand;
	private List<PrivacyGateway> privacyGateways;
	private List<Schedule> schedules;
	private String searchAlgoForPg;
	private long userSizeAllowed;
	/**
	 * Every boolean below reads false when its field is absent from the stored document.
	 */
	private boolean allowEndUserTocontrolRestore;
	private boolean backupSystemFilesEnabled;
	private boolean canAdminChangeUserPassword;
	private boolean canAdminDelete;
	private boolean canAdminRestore;
	private boolean canBackupHiddenFiles;
	private boolean canUserChangePassword;
	private boolean continueOnPostBkp;
	private boolean continueOnPreBkp;
	private boolean continueOnPreScan;
	private boolean downloadAgent;
	private boolean endpointDomainCheck;
	private boolean legalHoldEnabled;
	private boolean postBackupCommandEnabled;
	private boolean preBackupCommandEnabled;
	private boolean preScanCommandEnabled;
	private boolean switchAgentPassword;
	private boolean userConsentEnabled;
	private boolean webBasedLogin;

	public String getAllowedDomains() {
		return allowedDomains;
	}

	/**
	 * Returns the held list itself, so changes made by a caller also change this object; it is
	 * null when no folders are stored.
	 */
	public List<BackupFolders> getBackupFolders() {
		return backupFolders;
	}

	public int getCpuThrottling() {
		return cpuThrottling;
	}

	public String getDescription() {
		return description;
	}

	public Map<String, Object> getEmailsRestriction() {
		return emailsRestriction;
	}

	public List<String> getEndpointUiPreferences() {
		return endpointUiPreferences;
	}

	public List<ExceptionsToExclusionsFolders> getExceptionsToExclusions() {
		return exceptionsToExclusions;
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

	/**
	 * Returns the map itself, not a copy.
	 */
	public Map<String, Boolean> getMenuOptions() {
		return menuOptions;
	}

	public List<NoBkpSchedule> getNoBkpSchedules() {
		return noBkpSchedules;
	}

	public long getNoOfDaysToKeepDeletedFiles() {
		return noOfDaysToKeepDeletedFiles;
	}

	public long getNoOfDaysToKeepDeviceNotHeard() {
		return noOfDaysToKeepDeviceNotHeard;
	}

	public long getNoOfDaysToKeepUserDeviceNotActive() {
		return noOfDaysToKeepUserDeviceNotActive;
	}

	public long getNoOfDevicesAllowed() {
		return noOfDevicesAllowed;
	}

	public int getNwFromClientToPGMB() {
		return nwFromClientToPGMB;
	}

	public List<PackElement> getPacks() {
		return packs;
	}

	/**
	 * Null when the stored document has no policyName.
	 */
	public String getPolicyName() {
		return policyName;
	}

	public String getPolicyRefresh() {
		return policyRefresh;
	}

	public String getPostBackupCommand() {
		return postBackupCommand;
	}

	public String getPreBackupCommand() {
		return preBackupCommand;
	}

	public String getPreScanCommand() {
		return preScanCommand;
	}

	public List<PrivacyGateway> getPrivacyGateways() {
		return privacyGateways;
	}

	public List<Schedule> getSchedules() {
		return schedules;
	}

	public String getSearchAlgoForPg() {
		return searchAlgoForPg;
	}

	public long getUserSizeAllowed() {
		return userSizeAllowed;
	}

	public boolean isAllowEndUserTocontrolRestore() {
		return allowEndUserTocontrolRestore;
	}

	public boolean isBackupSystemFilesEnabled() {
		return backupSystemFilesEnabled;
	}

	public boolean isCanAdminChangeUserPassword() {
		return canAdminChangeUserPassword;
	}

	public boolean isCanAdminDelete() {
		return canAdminDelete;
	}

	public boolean isCanAdminRestore() {
		return canAdminRestore;
	}

	public boolean isCanBackupHiddenFiles() {
		return canBackupHiddenFiles;
	}

	public boolean isCanUserChangePassword() {
		return canUserChangePassword;
	}

	public boolean isContinueOnPostBkp() {
		return continueOnPostBkp;
	}

	public boolean isContinueOnPreBkp() {
		return continueOnPreBkp;
	}

	public boolean isContinueOnPreScan() {
		return continueOnPreScan;
	}

	public boolean isDownloadAgent() {
		return downloadAgent;
	}

	public boolean isEndpointDomainCheck() {
		return endpointDomainCheck;
	}

	public boolean isLegalHoldEnabled() {
		return legalHoldEnabled;
	}

	public boolean isPostBackupCommandEnabled() {
		return postBackupCommandEnabled;
	}

	public boolean isPreBackupCommandEnabled() {
		return preBackupCommandEnabled;
	}

	public boolean isPreScanCommandEnabled() {
		return preScanCommandEnabled;
	}

	public boolean isSwitchAgentPassword() {
		return switchAgentPassword;
	}

	public boolean isUserConsentEnabled() {
		return userConsentEnabled;
	}

	public boolean isWebBasedLogin() {
		return webBasedLogin;
	}
}
