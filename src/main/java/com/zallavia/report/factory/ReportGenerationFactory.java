/*
 * Maps a report name to the matching generator bean so callers can choose a generator at run time
 * from a string. Spring injects all six generators. The two BackupHistoryResponse generators are
 * picked by qualifier because their type alone would be ambiguous.
 */
package com.zallavia.report.factory;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.AssignedDevicesReponse;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.paracloud.element.BackupoverviewResponse;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.RestoreHistoyResponse;
import com.zallavia.report.service.ReportGenerator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ReportGenerationFactory {

    @Autowired
    private ReportGenerator<CloudOverviewElement> dataProtectionScorecardReportGenerator;

    @Autowired
    private ReportGenerator<BackupoverviewResponse> backupOverviewReportGenerator;

    @Autowired
    @Qualifier("backupHistoryReportGenerator")
    private ReportGenerator<BackupHistoryResponse> backupHistoryReportGenerator;

    @Autowired
    @Qualifier("assetsNotProtectedReportGenerator")
    private ReportGenerator<BackupHistoryResponse> assetsNotProtectedReportGenerator;

    @Autowired
    private ReportGenerator<RestoreHistoyResponse> restoreHistoryReportGenerator;

    @Autowired
	private ReportGenerator<AssignedDevicesReponse> assignedDevicesReportGenerator;
    
    /**
     * Compares the name against each Report constant's toString() in turn and returns the first
     * match. The return type is a wildcard, so callers must cast it to the response type they
     * expect. A null or unrecognised name, or one differing only in case, falls through to null,
     * which callers must check.
     */
    public ReportGenerator<?> getReportGenerator(String reportName) {
        // Calling equals on the constant rather than on reportName keeps a null name from
        // throwing.
        if (Report.DATA_PROTECTION_SCORECARD.toString().equals(reportName)) {
            return dataProtectionScorecardReportGenerator;
        } else if (Report.BACKUP_OVERVIEW.toString().equals(reportName)) {
            return backupOverviewReportGenerator;
        } else if (Report.BACKUP_HISTORY.toString().equals(reportName)) {
            return backupHistoryReportGenerator;
        } else if (Report.ASSETS_NOT_PROTECTED.toString().equals(reportName)) {
            return assetsNotProtectedReportGenerator;
        } else if (Report.RESTORE_HISTORY.toString().equals(reportName)) {
            return restoreHistoryReportGenerator;
        } else if (Report.ASSIGNED_DEVICES.toString().equals(reportName)) {
			return assignedDevicesReportGenerator;
		} else {
            return null;
        }
    }
}
