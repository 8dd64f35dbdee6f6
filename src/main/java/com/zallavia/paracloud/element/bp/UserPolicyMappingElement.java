package com.zallavia.paracloud.element.bp;

import java.util.List;

/**
 * A policy with the product type it belongs to and the users mapped to it.
 */
public class UserPolicyMappingElement {

	private String policyName;
	private String productType;
	private List<String> userNames;

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public List<String> getUserNames() {
		return userNames;
	}

	public void setUserNames(List<String> userNames) {
		this.userNames = userNames;
	}
}
