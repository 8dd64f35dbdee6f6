/*
 * Mutable holder tying a backup id to a complete path and a folder flag. The flag defaults to
 * false, so an element whose setFolder is never called reads as not a folder.
 */
package com.zallavia.paracloud.element;

/**
 * The file or folder a restore event refers to.
 */
public class FileElement {

	private String backupId;
	private String fileCompletePath;
	/**
	 * Primitive boolean, so it cannot express "unknown"; false covers both a file and a flag that
	 * was never set.
	 */
	private boolean folder;

	public String getBackupId() {
		return backupId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}

	public String getFileCompletePath() {
		return fileCompletePath;
	}

	public void setFileCompletePath(String fileCompletePath) {
		this.fileCompletePath = fileCompletePath;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}
}
