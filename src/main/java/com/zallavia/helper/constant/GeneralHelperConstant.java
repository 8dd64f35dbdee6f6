package com.zallavia.helper.constant;

/**
 * General constants shared by the helpers.
 */
public final class GeneralHelperConstant {

	/** Separator between the parts of a storage path, e.g. {@code <cloudName>/<fileName>}. */
	public static final String CLOUD_PATH_SEPARATOR = "/";

	private GeneralHelperConstant() {
	}
}
