package com.zallavia.pcbd.domain;

import java.util.List;
import java.util.Map;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored Google Workspace (Gmail or Google Drive) backup policy (collection {@code gmailBackupPolicy}).
 */
@Document
public class GmailBackupPolicy {

	/**
	 * Google Workspace products; {@link #getProductType()} is the stored device/product type text.
	 */
	public enum TYPE {
		GMAIL, GOOGLEDRIVE;

		/**
		 * The stored text of this constant (equal to its name).
		 */
		public String getProductType() {
			return name();
		}
	}

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private List<BackupFolders> backupFolders;
	private String description;
	private Map<String, Object> emailsRestriction;
	private List<ExcludedFolders> excludedFolders;
	private long noOfDaysToKeepUserDeviceNotActive;
	private String policyName;
	private List<Schedule> schedules;
	private String searchFilterType;
	private List<InclusionFilter> searchInclusionFilter;
	private boolean canAdminDelete;
	private boolean canAdminRestore;
	private boolean contentIndexEnabled;
	private boolean legalHoldEnabled;
	private boolean webBasedLogin;
	/** GMAIL or GOOGLEDRIVE (GmailBackupPolicy.TYPE value). */
	private String productType;

	public List<BackupFolders> getBackupFolders() {
		return backupFolders;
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

	public long getNoOfDaysToKeepUserDeviceNotActive() {
		return noOfDaysToKeepUserDeviceNotActive;
	}

	public String getPolicyName() {
		return policyName;
	}

	public List<Schedule> getSchedules() {
		return schedules;
	}

	public String getSearchFilterType() {
		return searchFilterType;
	}

	public List<InclusionFilter> getSearchInclusionFilter() {
		return searchInclusionFilter;
	}

	public boolean isCanAdminDelete() {
		return canAdminDelete;
	}

	public boolean isCanAdminRestore() {
		return canAdminRestore;
	}

	public boolean isContentIndexEnabled() {
		return contentIndexEnabled;
	}

	public boolean isLegalHoldEnabled() {
		return legalHoldEnabled;
	}

	public boolean isWebBasedLogin() {
		return webBasedLogin;
	}
}
