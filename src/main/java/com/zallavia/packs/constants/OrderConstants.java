package com.zallavia.packs.constants;

/**
 * Constants of purchased packs and add-ons.
 */
public final class OrderConstants {

	/**
	 * Part of the SKU code of an add-on that adds servers rather than users; the MSP dashboard
	 * counts such an add-on's user count as servers.
	 */
	public static final String SERVER_ADDON = "SERVER_ADDON";

	private OrderConstants() {
	}
}
