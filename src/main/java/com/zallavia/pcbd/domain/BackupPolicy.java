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
	private String allowedDomains;
	private List<BackupFolders> backupFolders;
	private int cpuThrottling;
	private String description;
	private Map<String, Object> emailsRestriction;
	private List<String> endpointUiPreferences;
	private List<ExceptionsToExclusionsFolders> exceptionsToExclusions;
	private List<ExcludedFolders> excludedFolders;
	private String filterType;
	private List<InclusionFilter> inclusionFilter;
	private String maxFileSize;
	private int maxVersions;
	private Map<String, Boolean> menuOptions;
	private List<NoBkpSchedule> noBkpSchedules;
	private long noOfDaysToKeepDeletedFiles;
	private long noOfDaysToKeepDeviceNotHeard;
	private long noOfDaysToKeepUserDeviceNotActive;
	private long noOfDevicesAllowed;
	private int nwFromClientToPGMB;
	private List<PackElement> packs;
	private String policyName;
	private String policyRefresh;
	private String postBackupCommand;
	private String preBackupCommand;
	private String preScanCommand;
	private List<PrivacyGateway> privacyGateways;
	private List<Schedule> schedules;
	private String searchAlgoForPg;
	private long userSizeAllowed;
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

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getAllowedDomains() {
		return allowedDomains;
	}

	public void setAllowedDomains(String allowedDomains) {
		this.allowedDomains = allowedDomains;
	}

	public List<BackupFolders> getBackupFolders() {
		return backupFolders;
	}

	public void setBackupFolders(List<BackupFolders> backupFolders) {
		this.backupFolders = backupFolders;
	}

	public int getCpuThrottling() {
		return cpuThrottling;
	}

	public void setCpuThrottling(int cpuThrottling) {
		this.cpuThrottling = cpuThrottling;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Map<String, Object> getEmailsRestriction() {
		return emailsRestriction;
	}

	public void setEmailsRestriction(Map<String, Object> emailsRestriction) {
		this.emailsRestriction = emailsRestriction;
	}

	public List<String> getEndpointUiPreferences() {
		return endpointUiPreferences;
	}

	public void setEndpointUiPreferences(List<String> endpointUiPreferences) {
		this.endpointUiPreferences = endpointUiPreferences;
	}

	public List<ExceptionsToExclusionsFolders> getExceptionsToExclusions() {
		return exceptionsToExclusions;
	}

	public void setExceptionsToExclusions(List<ExceptionsToExclusionsFolders> exceptionsToExclusions) {
		this.exceptionsToExclusions = exceptionsToExclusions;
	}

	public List<ExcludedFolders> getExcludedFolders() {
		return excludedFolders;
	}

	public void setExcludedFolders(List<ExcludedFolders> excludedFolders) {
		this.excludedFolders = excludedFolders;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public List<InclusionFilter> getInclusionFilter() {
		return inclusionFilter;
	}

	public void setInclusionFilter(List<InclusionFilter> inclusionFilter) {
		this.inclusionFilter = inclusionFilter;
	}

	public String getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(String maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public int getMaxVersions() {
		return maxVersions;
	}

	public void setMaxVersions(int maxVersions) {
		this.maxVersions = maxVersions;
	}

	public Map<String, Boolean> getMenuOptions() {
		return menuOptions;
	}

	public void setMenuOptions(Map<String, Boolean> menuOptions) {
		this.menuOptions = menuOptions;
	}

	public List<NoBkpSchedule> getNoBkpSchedules() {
		return noBkpSchedules;
	}

	public void setNoBkpSchedules(List<NoBkpSchedule> noBkpSchedules) {
		this.noBkpSchedules = noBkpSchedules;
	}

	public long getNoOfDaysToKeepDeletedFiles() {
		return noOfDaysToKeepDeletedFiles;
	}

	public void setNoOfDaysToKeepDeletedFiles(long noOfDaysToKeepDeletedFiles) {
		this.noOfDaysToKeepDeletedFiles = noOfDaysToKeepDeletedFiles;
	}

	public long getNoOfDaysToKeepDeviceNotHeard() {
		return noOfDaysToKeepDeviceNotHeard;
	}

	public void setNoOfDaysToKeepDeviceNotHeard(long noOfDaysToKeepDeviceNotHeard) {
		this.noOfDaysToKeepDeviceNotHeard = noOfDaysToKeepDeviceNotHeard;
	}

	public long getNoOfDaysToKeepUserDeviceNotActive() {
		return noOfDaysToKeepUserDeviceNotActive;
	}

	public void setNoOfDaysToKeepUserDeviceNotActive(long noOfDaysToKeepUserDeviceNotActive) {
		this.noOfDaysToKeepUserDeviceNotActive = noOfDaysToKeepUserDeviceNotActive;
	}

	public long getNoOfDevicesAllowed() {
		return noOfDevicesAllowed;
	}

	public void setNoOfDevicesAllowed(long noOfDevicesAllowed) {
		this.noOfDevicesAllowed = noOfDevicesAllowed;
	}

	public int getNwFromClientToPGMB() {
		return nwFromClientToPGMB;
	}

	public void setNwFromClientToPGMB(int nwFromClientToPGMB) {
		this.nwFromClientToPGMB = nwFromClientToPGMB;
	}

	public List<PackElement> getPacks() {
		return packs;
	}

	public void setPacks(List<PackElement> packs) {
		this.packs = packs;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getPolicyRefresh() {
		return policyRefresh;
	}

	public void setPolicyRefresh(String policyRefresh) {
		this.policyRefresh = policyRefresh;
	}

	public String getPostBackupCommand() {
		return postBackupCommand;
	}

	public void setPostBackupCommand(String postBackupCommand) {
		this.postBackupCommand = postBackupCommand;
	}

	public String getPreBackupCommand() {
		return preBackupCommand;
	}

	public void setPreBackupCommand(String preBackupCommand) {
		this.preBackupCommand = preBackupCommand;
	}

	public String getPreScanCommand() {
		return preScanCommand;
	}

	public void setPreScanCommand(String preScanCommand) {
		this.preScanCommand = preScanCommand;
	}

	public List<PrivacyGateway> getPrivacyGateways() {
		return privacyGateways;
	}

	public void setPrivacyGateways(List<PrivacyGateway> privacyGateways) {
		this.privacyGateways = privacyGateways;
	}

	public List<Schedule> getSchedules() {
		return schedules;
	}

	public void setSchedules(List<Schedule> schedules) {
		this.schedules = schedules;
	}

	public String getSearchAlgoForPg() {
		return searchAlgoForPg;
	}

	public void setSearchAlgoForPg(String searchAlgoForPg) {
		this.searchAlgoForPg = searchAlgoForPg;
	}

	public long getUserSizeAllowed() {
		return userSizeAllowed;
	}

	public void setUserSizeAllowed(long userSizeAllowed) {
		this.userSizeAllowed = userSizeAllowed;
	}

	public boolean isAllowEndUserTocontrolRestore() {
		return allowEndUserTocontrolRestore;
	}

	public void setAllowEndUserTocontrolRestore(boolean allowEndUserTocontrolRestore) {
		this.allowEndUserTocontrolRestore = allowEndUserTocontrolRestore;
	}

	public boolean isBackupSystemFilesEnabled() {
		return backupSystemFilesEnabled;
	}

	public void setBackupSystemFilesEnabled(boolean backupSystemFilesEnabled) {
		this.backupSystemFilesEnabled = backupSystemFilesEnabled;
	}

	public boolean isCanAdminChangeUserPassword() {
		return canAdminChangeUserPassword;
	}

	public void setCanAdminChangeUserPassword(boolean canAdminChangeUserPassword) {
		this.canAdminChangeUserPassword = canAdminChangeUserPassword;
	}

	public boolean isCanAdminDelete() {
		return canAdminDelete;
	}

	public void setCanAdminDelete(boolean canAdminDelete) {
		this.canAdminDelete = canAdminDelete;
	}

	public boolean isCanAdminRestore() {
		return canAdminRestore;
	}

	public void setCanAdminRestore(boolean canAdminRestore) {
		this.canAdminRestore = canAdminRestore;
	}

	public boolean isCanBackupHiddenFiles() {
		return canBackupHiddenFiles;
	}

	public void setCanBackupHiddenFiles(boolean canBackupHiddenFiles) {
		this.canBackupHiddenFiles = canBackupHiddenFiles;
	}

	public boolean isCanUserChangePassword() {
		return canUserChangePassword;
	}

	public void setCanUserChangePassword(boolean canUserChangePassword) {
		this.canUserChangePassword = canUserChangePassword;
	}

	public boolean isContinueOnPostBkp() {
		return continueOnPostBkp;
	}

	public void setContinueOnPostBkp(boolean continueOnPostBkp) {
		this.continueOnPostBkp = continueOnPostBkp;
	}

	public boolean isContinueOnPreBkp() {
		return continueOnPreBkp;
	}

	public void setContinueOnPreBkp(boolean continueOnPreBkp) {
		this.continueOnPreBkp = continueOnPreBkp;
	}

	public boolean isContinueOnPreScan() {
		return continueOnPreScan;
	}

	public void setContinueOnPreScan(boolean continueOnPreScan) {
		this.continueOnPreScan = continueOnPreScan;
	}

	public boolean isDownloadAgent() {
		return downloadAgent;
	}

	public void setDownloadAgent(boolean downloadAgent) {
		this.downloadAgent = downloadAgent;
	}

	public boolean isEndpointDomainCheck() {
		return endpointDomainCheck;
	}

	public void setEndpointDomainCheck(boolean endpointDomainCheck) {
		this.endpointDomainCheck = endpointDomainCheck;
	}

	public boolean isLegalHoldEnabled() {
		return legalHoldEnabled;
	}

	public void setLegalHoldEnabled(boolean legalHoldEnabled) {
		this.legalHoldEnabled = legalHoldEnabled;
	}

	public boolean isPostBackupCommandEnabled() {
		return postBackupCommandEnabled;
	}

	public void setPostBackupCommandEnabled(boolean postBackupCommandEnabled) {
		this.postBackupCommandEnabled = postBackupCommandEnabled;
	}

	public boolean isPreBackupCommandEnabled() {
		return preBackupCommandEnabled;
	}

	public void setPreBackupCommandEnabled(boolean preBackupCommandEnabled) {
		this.preBackupCommandEnabled = preBackupCommandEnabled;
	}

	public boolean isPreScanCommandEnabled() {
		return preScanCommandEnabled;
	}

	public void setPreScanCommandEnabled(boolean preScanCommandEnabled) {
		this.preScanCommandEnabled = preScanCommandEnabled;
	}

	public boolean isSwitchAgentPassword() {
		return switchAgentPassword;
	}

	public void setSwitchAgentPassword(boolean switchAgentPassword) {
		this.switchAgentPassword = switchAgentPassword;
	}

	public boolean isUserConsentEnabled() {
		return userConsentEnabled;
	}

	public void setUserConsentEnabled(boolean userConsentEnabled) {
		this.userConsentEnabled = userConsentEnabled;
	}

	public boolean isWebBasedLogin() {
		return webBasedLogin;
	}

	public void setWebBasedLogin(boolean webBasedLogin) {
		this.webBasedLogin = webBasedLogin;
	}
}
