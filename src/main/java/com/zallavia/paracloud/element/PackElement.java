package com.zallavia.paracloud.element;

import java.util.List;

/**
 * A purchased pack (or add-on of a pack) attached to a backup policy.
 */
public class PackElement {

	private List<PackElement> addons;
	private long minUserCount;
	private String skuCode;
	private long storageSize;
	private boolean subscriptionActive;

	public List<PackElement> getAddons() {
		return addons;
	}

	public void setAddons(List<PackElement> addons) {
		this.addons = addons;
	}

	public long getMinUserCount() {
		return minUserCount;
	}

	public void setMinUserCount(long minUserCount) {
		this.minUserCount = minUserCount;
	}

	public String getSkuCode() {
		return skuCode;
	}

	public void setSkuCode(String skuCode) {
		this.skuCode = skuCode;
	}

	public long getStorageSize() {
		return storageSize;
	}

	public void setStorageSize(long storageSize) {
		this.storageSize = storageSize;
	}

	public boolean isSubscriptionActive() {
		return subscriptionActive;
	}

	public void setSubscriptionActive(boolean subscriptionActive) {
		this.subscriptionActive = subscriptionActive;
	}
}
