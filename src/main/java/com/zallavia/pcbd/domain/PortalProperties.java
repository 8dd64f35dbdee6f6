package com.zallavia.pcbd.domain;

import java.util.Map;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored portal component settings of a cloud (collection {@code portalProperties}).
 */
@Document
public class PortalProperties {

	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private Map<String, Object> componentsProperties;

	public Map<String, Object> getComponentsProperties() {
		return componentsProperties;
	}
}
