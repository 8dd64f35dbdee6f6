package com.zallavia.cloud.security.service;

import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.pcbd.domain.Cloud;

/**
 * Per-cloud properties and licence checks.
 */
public interface LicenseService {

	/**
	 * The cloud's stored properties (watermark text, switches); an element with default
	 * (empty/false) values where none are stored.
	 */
	CloudPropertyElement getCloudPropertyElement(int cloudId);

	/** True only when the cloud's stored licence enables the named feature (e.g. "AV Scan Enabled"). */
	boolean isLicenseEnabled(Cloud cloud, String feature);
}
