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

	public long getMinUserCount() {
		return minUserCount;
	}

	public String getSkuCode() {
		return skuCode;
	}

	public long getStorageSize() {
		return storageSize;
	}

	public boolean isSubscriptionActive() {
		return subscriptionActive;
	}
}
