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

	public Boolean isShowUserConsentFieldInPolicies() {
		return showUserConsentFieldInPolicies;
	}

	public boolean isSoftBlockEnabled() {
		return softBlockEnabled;
	}
}
