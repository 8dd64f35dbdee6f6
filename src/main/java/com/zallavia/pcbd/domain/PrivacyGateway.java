package com.zallavia.pcbd.domain;

/**
 * A privacy gateway (on-premises storage server) named in a policy.
 */
public class PrivacyGateway {

	private String gatewayName;

	public String getGatewayName() {
		return gatewayName;
	}
}
