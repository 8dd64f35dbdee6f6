package com.zallavia.pcbd.domain;

/**
 * A folder that is backed up although it sits inside an excluded folder.
 */
public class ExceptionsToExclusionsFolders {

	private String folderPath;

	public String getFolderPath() {
		return folderPath;
	}
}
