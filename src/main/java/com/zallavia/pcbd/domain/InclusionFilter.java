package com.zallavia.pcbd.domain;

/**
 * A file filter of a policy: a filter name with the file extensions it covers.
 */
public class InclusionFilter {

	private String extensionName;
	private String filterName;

	public String getExtensionName() {
		return extensionName;
	}

	public String getFilterName() {
		return filterName;
	}
}
