package com.zallavia.pcbd.domain;

/**
 * A folder selected for backup in a policy.
 */
public class BackupFolders {

	private String folderPath;

	public String getFolderPath() {
		return folderPath;
	}
}
