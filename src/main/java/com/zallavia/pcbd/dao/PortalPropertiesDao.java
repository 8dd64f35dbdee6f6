package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.PortalProperties;

/**
 * Reads portal settings.
 */
public interface PortalPropertiesDao {

	/** Portal settings of the cloud, or null. */
	PortalProperties getPortalProperties(int cloudId);
}
