/*
 * Wraps a single list of history rows. The setter stores the given List as is, and the getter
 * returns that same reference, null until set.
 */
package com.zallavia.paracloud.element;

import java.util.List;

/**
 * View result of the BACKUP_HISTORY and ASSETS_NOT_PROTECTED reports.
 */
public class BackupHistoryResponse {

	private List<BackupHistoryElement> backupHistoryElement;

	public List<BackupHistoryElement> getBackupHistoryElement() {
		return backupHistoryElement;
	}

	public void setBackupHistoryElement(List<BackupHistoryElement> backupHistoryElement) {
		this.backupHistoryElement = backupHistoryElement;
	}
}
