package com.zallavia.pcbd.domain;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored per-cloud display properties (collection {@code cloudProperties}).
 */
@Document
public class CloudProperties {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	/** Off unless stored: the report writers unbox it. */
	private Boolean showUserConsentFieldInPolicies = Boolean.FALSE;
	private boolean softBlockEnabled;

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public Boolean isShowUserConsentFieldInPolicies() {
		return showUserConsentFieldInPolicies;
	}

	public void setShowUserConsentFieldInPolicies(Boolean showUserConsentFieldInPolicies) {
		this.showUserConsentFieldInPolicies = showUserConsentFieldInPolicies;
	}

	public boolean isSoftBlockEnabled() {
		return softBlockEnabled;
	}

	public void setSoftBlockEnabled(boolean softBlockEnabled) {
		this.softBlockEnabled = softBlockEnabled;
	}
}
