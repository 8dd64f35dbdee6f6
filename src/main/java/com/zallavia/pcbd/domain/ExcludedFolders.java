package com.zallavia.pcbd.domain;

/**
 * A folder excluded from backup by a policy.
 */
public class ExcludedFolders {

	private String folderPath;

	public String getFolderPath() {
		return folderPath;
	}
}
