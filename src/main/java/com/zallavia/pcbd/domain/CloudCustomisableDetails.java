package com.zallavia.pcbd.domain;

/**
 * A feature switch of a cloud; the switch is on when an entry with its name (for example
 * "ODB Enabled", "AAD Enabled", "Sync Enabled", "MSP Environment Enabled") is present.
 */
public class CloudCustomisableDetails {

	private String name;

	public String getName() {
		return name;
	}
}
