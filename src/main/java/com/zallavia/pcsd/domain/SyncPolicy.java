/*
 * Maps a stored sync policy document onto a read-only object. It has no setters, so Spring Data
 * fills it by field access on load. No field is marked @Id or named id, so a loaded policy does
 * not carry its document's _id. Fields missing from the document stay null, 0 or false.
 */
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
	/**
	 * The values are untyped Objects, so a reader has to check each value's type before casting
	 * it.
	 */
	private Map<String, Object> emailsRestriction;
	private List<String> endpointUiPreferences;
	private boolean expiredDate;
	private String filterType;
	/**
	 * The getter hands out this same list, so a change made through it alters this policy object.
	 */
	private List<InclusionFilter> inclusionFilter;
	/**
	 * The size limit is a String here, while userSizeAllowed is a long; parse it before comparing
	 * the two.
	 */
	private String maxFileSize;
	private int maxVersions;
	/**
	 * Map.get returns null for a key that is absent, and unboxing that null to a boolean throws a
	 * NullPointerException, so use getOrDefault or a null check.
	 */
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

	public String getDescription() {
		return description;
	}

	public Map<String, Object> getEmailsRestriction() {
		return emailsRestriction;
	}

	public List<String> getEndpointUiPreferences() {
		return endpointUiPreferences;
	}

	/**
	 * The getter of a boolean uses the get prefix, which bean introspection also accepts, so the
	 * property name stays expiredDate.
	 */
	public boolean getExpiredDate() {
		return expiredDate;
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

	public long getNoOfDaysToPurgeFile() {
		return noOfDaysToPurgeFile;
	}

	public long getNoOfDevicesAllowed() {
		return noOfDevicesAllowed;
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

	public String getSearchAlgoForPg() {
		return searchAlgoForPg;
	}

	public List<String> getShareDomainIncExclusions() {
		return shareDomainIncExclusions;
	}

	public List<String> getShareDomainIncExclusionsException() {
		return shareDomainIncExclusionsException;
	}

	public String getShareDomainType() {
		return shareDomainType;
	}

	public String getSyncInterval() {
		return syncInterval;
	}

	public long getUserSizeAllowed() {
		return userSizeAllowed;
	}

	public boolean isCanAdminChangeUserPassword() {
		return canAdminChangeUserPassword;
	}

	public boolean isCanUserChangePassword() {
		return canUserChangePassword;
	}

	public boolean isCompressionEnabled() {
		return compressionEnabled;
	}

	public boolean isDownloadAgent() {
		return downloadAgent;
	}

	public boolean isEnableAVScan() {
		return enableAVScan;
	}

	public boolean isGoogleAuth() {
		return googleAuth;
	}

	public boolean isHighSecureShareEnabled() {
		return highSecureShareEnabled;
	}

	public boolean isPreventDownloadEnabled() {
		return preventDownloadEnabled;
	}

	public boolean isShareDomainsEnabled() {
		return shareDomainsEnabled;
	}

	public boolean isShowShareLink() {
		return showShareLink;
	}

	public boolean isSyncEnableAutomatic() {
		return syncEnableAutomatic;
	}

	public boolean isWebBasedLogin() {
		return webBasedLogin;
	}
}
