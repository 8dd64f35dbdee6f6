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

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public Map<String, Object> getComponentsProperties() {
		return componentsProperties;
	}

	public void setComponentsProperties(Map<String, Object> componentsProperties) {
		this.componentsProperties = componentsProperties;
	}
}
