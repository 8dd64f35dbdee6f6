package com.zallavia.paracloud.element;

import java.util.List;

/**
 * View result of the BACKUP_OVERVIEW report (class name spelt as the code uses it).
 */
public class BackupoverviewResponse {

	private List<BackupOverviewElement> backupOverview;

	public List<BackupOverviewElement> getBackupOverview() {
		return backupOverview;
	}

	public void setBackupOverview(List<BackupOverviewElement> backupOverview) {
		this.backupOverview = backupOverview;
	}
}
