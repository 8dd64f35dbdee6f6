package com.zallavia.pcsd.domain;

import java.util.List;
import java.util.Map;

import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.PrivacyGateway;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored sync policy (collection {@code syncPolicy}).
 */
@Document
public class SyncPolicy {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private String description;
	private Map<String, Object> emailsRestriction;
	private List<String> endpointUiPreferences;
	private boolean expiredDate;
	private String filterType;
	private List<InclusionFilter> inclusionFilter;
	private String maxFileSize;
	private int maxVersions;
	private Map<String, Boolean> menuOptions;
	private long noOfDaysToPurgeFile;
	private long noOfDevicesAllowed;
	private String policyName;
	private String policyRefresh;
	private List<PrivacyGateway> privacyGateways;
	private String searchAlgoForPg;
	private List<String> shareDomainIncExclusions;
	private List<String> shareDomainIncExclusionsException;
	private String shareDomainType;
	private String syncInterval;
	private long userSizeAllowed;
	private boolean canAdminChangeUserPassword;
	private boolean canUserChangePassword;
	private boolean compressionEnabled;
	private boolean downloadAgent;
	private boolean enableAVScan;
	private boolean googleAuth;
	private boolean highSecureShareEnabled;
	private boolean preventDownloadEnabled;
	private boolean shareDomainsEnabled;
	private boolean showShareLink;
	private boolean syncEnableAutomatic;
	private boolean webBasedLogin;

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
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

	public boolean getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(boolean expiredDate) {
		this.expiredDate = expiredDate;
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

	public long getNoOfDaysToPurgeFile() {
		return noOfDaysToPurgeFile;
	}

	public void setNoOfDaysToPurgeFile(long noOfDaysToPurgeFile) {
		this.noOfDaysToPurgeFile = noOfDaysToPurgeFile;
	}

	public long getNoOfDevicesAllowed() {
		return noOfDevicesAllowed;
	}

	public void setNoOfDevicesAllowed(long noOfDevicesAllowed) {
		this.noOfDevicesAllowed = noOfDevicesAllowed;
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

	public String getSearchAlgoForPg() {
		return searchAlgoForPg;
	}

	public void setSearchAlgoForPg(String searchAlgoForPg) {
		this.searchAlgoForPg = searchAlgoForPg;
	}

	public List<String> getShareDomainIncExclusions() {
		return shareDomainIncExclusions;
	}

	public void setShareDomainIncExclusions(List<String> shareDomainIncExclusions) {
		this.shareDomainIncExclusions = shareDomainIncExclusions;
	}

	public List<String> getShareDomainIncExclusionsException() {
		return shareDomainIncExclusionsException;
	}

	public void setShareDomainIncExclusionsException(List<String> shareDomainIncExclusionsException) {
		this.shareDomainIncExclusionsException = shareDomainIncExclusionsException;
	}

	public String getShareDomainType() {
		return shareDomainType;
	}

	public void setShareDomainType(String shareDomainType) {
		this.shareDomainType = shareDomainType;
	}

	public String getSyncInterval() {
		return syncInterval;
	}

	public void setSyncInterval(String syncInterval) {
		this.syncInterval = syncInterval;
	}

	public long getUserSizeAllowed() {
		return userSizeAllowed;
	}

	public void setUserSizeAllowed(long userSizeAllowed) {
		this.userSizeAllowed = userSizeAllowed;
	}

	public boolean isCanAdminChangeUserPassword() {
		return canAdminChangeUserPassword;
	}

	public void setCanAdminChangeUserPassword(boolean canAdminChangeUserPassword) {
		this.canAdminChangeUserPassword = canAdminChangeUserPassword;
	}

	public boolean isCanUserChangePassword() {
		return canUserChangePassword;
	}

	public void setCanUserChangePassword(boolean canUserChangePassword) {
		this.canUserChangePassword = canUserChangePassword;
	}

	public boolean isCompressionEnabled() {
		return compressionEnabled;
	}

	public void setCompressionEnabled(boolean compressionEnabled) {
		this.compressionEnabled = compressionEnabled;
	}

	public boolean isDownloadAgent() {
		return downloadAgent;
	}

	public void setDownloadAgent(boolean downloadAgent) {
		this.downloadAgent = downloadAgent;
	}

	public boolean isEnableAVScan() {
		return enableAVScan;
	}

	public void setEnableAVScan(boolean enableAVScan) {
		this.enableAVScan = enableAVScan;
	}

	public boolean isGoogleAuth() {
		return googleAuth;
	}

	public void setGoogleAuth(boolean googleAuth) {
		this.googleAuth = googleAuth;
	}

	public boolean isHighSecureShareEnabled() {
		return highSecureShareEnabled;
	}

	public void setHighSecureShareEnabled(boolean highSecureShareEnabled) {
		this.highSecureShareEnabled = highSecureShareEnabled;
	}

	public boolean isPreventDownloadEnabled() {
		return preventDownloadEnabled;
	}

	public void setPreventDownloadEnabled(boolean preventDownloadEnabled) {
		this.preventDownloadEnabled = preventDownloadEnabled;
	}

	public boolean isShareDomainsEnabled() {
		return shareDomainsEnabled;
	}

	public void setShareDomainsEnabled(boolean shareDomainsEnabled) {
		this.shareDomainsEnabled = shareDomainsEnabled;
	}

	public boolean isShowShareLink() {
		return showShareLink;
	}

	public void setShowShareLink(boolean showShareLink) {
		this.showShareLink = showShareLink;
	}

	public boolean isSyncEnableAutomatic() {
		return syncEnableAutomatic;
	}

	public void setSyncEnableAutomatic(boolean syncEnableAutomatic) {
		this.syncEnableAutomatic = syncEnableAutomatic;
	}

	public boolean isWebBasedLogin() {
		return webBasedLogin;
	}

	public void setWebBasedLogin(boolean webBasedLogin) {
		this.webBasedLogin = webBasedLogin;
	}
}
