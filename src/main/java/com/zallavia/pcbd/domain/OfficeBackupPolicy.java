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
	private List<BackupFolders> backupFolders;
	private int crawlVersions;
	private int deletedMailsOlderThan;
	private String description;
	private Map<String, Object> emailsRestriction;
	private List<ExcludedFolders> excludedFolders;
	private String filterType;
	private List<InclusionFilter> inclusionFilter;
	private String maxFileSize;
	private int maxVersions;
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
	private int threshholdLimit;
	private long userSizeAllowed;
	private boolean canAdminDelete;
	private boolean canAdminRestore;
	private boolean createLinkEnabled;
	private boolean inPlaceMailArchiveEnabled;
	private boolean legalHoldEnabled;
	private boolean webBasedLogin;

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public List<BackupFolders> getBackupFolders() {
		return backupFolders;
	}

	public void setBackupFolders(List<BackupFolders> backupFolders) {
		this.backupFolders = backupFolders;
	}

	public int getCrawlVersions() {
		return crawlVersions;
	}

	public void setCrawlVersions(int crawlVersions) {
		this.crawlVersions = crawlVersions;
	}

	public int getDeletedMailsOlderThan() {
		return deletedMailsOlderThan;
	}

	public void setDeletedMailsOlderThan(int deletedMailsOlderThan) {
		this.deletedMailsOlderThan = deletedMailsOlderThan;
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

	public long getNoOfDaysToKeepUserDeviceNotActive() {
		return noOfDaysToKeepUserDeviceNotActive;
	}

	public void setNoOfDaysToKeepUserDeviceNotActive(long noOfDaysToKeepUserDeviceNotActive) {
		this.noOfDaysToKeepUserDeviceNotActive = noOfDaysToKeepUserDeviceNotActive;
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

	public List<PrivacyGateway> getPrivacyGateways() {
		return privacyGateways;
	}

	public void setPrivacyGateways(List<PrivacyGateway> privacyGateways) {
		this.privacyGateways = privacyGateways;
	}

	public long getPurgeDeletedMailsOlderThan() {
		return purgeDeletedMailsOlderThan;
	}

	public void setPurgeDeletedMailsOlderThan(long purgeDeletedMailsOlderThan) {
		this.purgeDeletedMailsOlderThan = purgeDeletedMailsOlderThan;
	}

	public long getPurgeFilesOlderThan() {
		return purgeFilesOlderThan;
	}

	public void setPurgeFilesOlderThan(long purgeFilesOlderThan) {
		this.purgeFilesOlderThan = purgeFilesOlderThan;
	}

	public long getPurgeFilesSizeGTThan() {
		return purgeFilesSizeGTThan;
	}

	public void setPurgeFilesSizeGTThan(long purgeFilesSizeGTThan) {
		this.purgeFilesSizeGTThan = purgeFilesSizeGTThan;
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

	public int getThreshholdLimit() {
		return threshholdLimit;
	}

	public void setThreshholdLimit(int threshholdLimit) {
		this.threshholdLimit = threshholdLimit;
	}

	public long getUserSizeAllowed() {
		return userSizeAllowed;
	}

	public void setUserSizeAllowed(long userSizeAllowed) {
		this.userSizeAllowed = userSizeAllowed;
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

	public boolean isCreateLinkEnabled() {
		return createLinkEnabled;
	}

	public void setCreateLinkEnabled(boolean createLinkEnabled) {
		this.createLinkEnabled = createLinkEnabled;
	}

	public boolean isInPlaceMailArchiveEnabled() {
		return inPlaceMailArchiveEnabled;
	}

	public void setInPlaceMailArchiveEnabled(boolean inPlaceMailArchiveEnabled) {
		this.inPlaceMailArchiveEnabled = inPlaceMailArchiveEnabled;
	}

	public boolean isLegalHoldEnabled() {
		return legalHoldEnabled;
	}

	public void setLegalHoldEnabled(boolean legalHoldEnabled) {
		this.legalHoldEnabled = legalHoldEnabled;
	}

	public boolean isWebBasedLogin() {
		return webBasedLogin;
	}

	public void setWebBasedLogin(boolean webBasedLogin) {
		this.webBasedLogin = webBasedLogin;
	}
}
