package com.zallavia.pcbd.domain;

/**
 * The file or folder a restore event refers to (embedded in RestoreEvents).
 */
public class FileInfo {

	private String fileName;
	private String filePath;
	private String id;
	private String userName;
	private boolean folder;

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isFolder() {
		return folder;
	}
}
