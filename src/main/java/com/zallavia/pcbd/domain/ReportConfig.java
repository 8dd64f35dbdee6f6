package com.zallavia.pcbd.domain;

import java.util.Map;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored report configuration of a cloud (collection {@code reportConfig}).
 */
@Document
public class ReportConfig {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private Map<String, Object> properties;

	public Map<String, Object> getProperties() {
		return properties;
	}
}
