/*
 * Turns report data into spreadsheet-style rows, where each row is a list of cell strings, for two
 * report sections: policy statistics and a per-user, per-device backup overview. Each builder
 * returns a one-cell title row, then a header row, then one data row per input element. The
 * overview builder reads per-cloud flags once per call to decide which optional columns appear,
 * and each data row adds cells in exactly the same order as the header row. Both builders sort the
 * caller's lists in place, and the overview builder also writes fallback times back into the
 * elements.
 */
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.PolicyStatisticsElement;
import com.zallavia.paracloud.element.productOverviewElement;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {

    /**
     * Per-cloud settings, looked up by cloud id, that switch the extra AD and report columns in
     * the overview section on or off.
     */
    @Autowired
	CloudConfigRegistry registry;

	/**
	 * Static logger shared by all instances; the builders log failures here instead of throwing
	 * them.
	 */
	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

    /**
     * Source of the cloud properties that decide whether the two consent columns appear.
     */
    @Resource
	private CloudDao cloudDao;

	/**
	 * Builds the "Policy Statistics" section; the cloud and report date are accepted but not read
	 * here.
	 */
	private List<List> updateValuesToProductOverviewExcel1(Cloud cloud,
			productOverviewElement productOverviewElement1, long reportDate) {
		List<List> recordToAdd = new ArrayList<>();
		List<String> firstRow = null;
		try {
			List<String> headerRow = new ArrayList<>();
			headerRow.add("Policy Name");
			headerRow.add("Product Type");
			headerRow.add("No. of Users");
			headerRow.add("Storage Usage (GB)");
			headerRow.add("Total Size of Backed Up Files (GB)");
			List<String> headerRow1 = new ArrayList<>();
			headerRow1.add("Policy Statistics");
			recordToAdd.add(headerRow1);
			recordToAdd.add(headerRow);
			// Sorting works on the list held by the overview element, so its order stays changed
			// after this call returns.
			List<PolicyStatisticsElement> backupPolicyStatisticsElement = productOverviewElement1
					.getBackupPolicyStatisticsElement();
			Collections.sort(backupPolicyStatisticsElement, new Comparator<PolicyStatisticsElement>() {
				@Override
				public int compare(PolicyStatisticsElement u1, PolicyStatisticsElement u2) {
					// Names are lower-cased before comparing, so "alpha" sorts before "Beta".
					if (u1 == null || u2 == null || u1.getPolicygroupName() == null || u2.getPolicygroupName() == null)
						return -1;
					return new CompareToBuilder().append(u1.getPolicygroupName().toLowerCase(),
							u2.getPolicygroupName().toLowerCase()).toComparison();
				}
			});
			for (PolicyStatisticsElement backupPolicyElement : backupPolicyStatisticsElement) {
				firstRow = new ArrayList<>();
				firstRow.add(backupPolicyElement.getPolicygroupName());
				firstRow.add(backupPolicyElement.getProductType());
				firstRow.add(backupPolicyElement.getMappedUserCount());
				// Blusync policies show "NA" in both storage columns instead of numbers.
				if (backupPolicyElement.getProductType().equalsIgnoreCase("Blusync")) {
					firstRow.add("NA");
					firstRow.add("NA");
				} else {
					firstRow.add(String.valueOf(backupPolicyElement.getActualStorageUtilized()));
					firstRow.add(String.valueOf(backupPolicyElement.getTotalSizeofDataBackedup()));
				}
				recordToAdd.add(firstRow);
			}

		} catch (Exception e) {
			// Any exception, for example a null product type, ends the loop, and the rows built so
			// far, headers included, are still returned.
			logger.trace("Exception :" + e);
			logger.error(" Exception in calculating percent  " + e.getMessage());
		}
		return recordToAdd;

	}

	/**
	 * Builds the "Backup Overview" section with one row per backup overview element, sorted by
	 * user id without regard to case.
	 */
	private List<List> updateValuesToProductOverviewExcel2(Cloud cloud,
			productOverviewElement productOverviewElement1, long reportDate) {
		List<BackupOverviewElement> bkpOverViewList = productOverviewElement1.getBackupOverviewElementList();
		Collections.sort(bkpOverViewList, new Comparator<BackupOverviewElement>() {
			@Override
			public int compare(BackupOverviewElement u1, BackupOverviewElement u2) {
				if (u1 == null || u2 == null || u1.getUserId() == null || u2.getUserId() == null)
					return -1;
				return new CompareToBuilder().append(u1.getUserId().toLowerCase(), u2.getUserId().toLowerCase())
						.toComparison();
			}
		});
		// Every column flag is read once here, before the header is built, so the header and every
		// data row agree on which optional columns exist.
		int cloudId = cloud.getCloudId();
		boolean showAdditionalAdAttrbs = registry.get(cloudId).showAdditionalAdAttrbs();
		boolean showAddReportAttrbs = registry.get(cloudId).showAddReportAttr();
		boolean isO365BkpEnabled = isODBBackupEnabled(cloud.getCloudCustomisableDetails());
		boolean isODBEnabled = isODBEnabled(cloud.getCloudCustomisableDetails());
		CloudProperties cloudProperties = cloudDao.getCloudProperties(cloud.getCloudId());
		Boolean isShowUserConsentFieldInPolicies = cloudProperties.isShowUserConsentFieldInPolicies();

		List<List> recordToAdd = new ArrayList<>();
		List<String> firstRow;
		List<String> headerRow = new ArrayList<>();
		headerRow.add("User ID");
		headerRow.add("Email ID");
		headerRow.add("User Status");
		headerRow.add("Asset Name");
		headerRow.add("Device Status");
		headerRow.add("Device Installation Time");
		headerRow.add("Os Type");
		headerRow.add("Client Version");
		// Optional header columns are added under the same flags and in the same order that the
		// data loop tests later; changing one side without the other shifts every later column.
		if (isShowUserConsentFieldInPolicies) {
			headerRow.add("Consent Given");
			headerRow.add("Consent Given Time");
		}
		headerRow.add("Backup Policy Name");
		if (isO365BkpEnabled) {
			headerRow.add("Office 365 Policy Name");
		}
		if (isODBEnabled) {
			headerRow.add("Backup Target Assigned");
			headerRow.add("Reason");
		}
		headerRow.add("First Backup Start Time");
		headerRow.add("First Backup End Time");
		headerRow.add("Full Backup Completed");
		headerRow.add("Last Successful Backup Start Time");
		headerRow.add("Last Successful Backup End Time");
		if (showAddReportAttrbs) {
			headerRow.add("Last Backup Start Time");
			headerRow.add("Last Backup End Time");
		}
		headerRow.add("Is Last Backup Completed");
		headerRow.add("Current Backup Start Time");
		headerRow.add("Current Backup Status");
		headerRow.add("Current Backup Completion %");
		headerRow.add("Is Backup Running");
		headerRow.add("Last Time Heard");
		headerRow.add("Total Data Backed Up");

		headerRow.add("Notes");

		
		if (showAdditionalAdAttrbs) {
			headerRow.add("Display Name");
			headerRow.add("Location");
			headerRow.add("Department");
			// Only the header text changes with this check; the data cell is the same
			// account-status Y/N in both cases.
			if (isAADEnabled(cloud.getCloudCustomisableDetails())) {
				headerRow.add("Azure Active Directory User Status");
			} else {
				headerRow.add("Active Directory User Status");
			}
		}

		headerRow.add("Full Backup Size");
		headerRow.add("Full Backup No. of Files");
		headerRow.add("Last Successful Backup Size");
		headerRow.add("Last Successful Backup No. of Files");

		List<String> headerRow1 = new ArrayList<>();
		headerRow1.add("Backup Overview");
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);
		// A fresh row is made for each element, so an exception part-way through still appends the
		// cells that were already added.
		for (BackupOverviewElement backupOverviewElement : bkpOverViewList) {
			firstRow = new ArrayList<>();
			try {
				firstRow.add(backupOverviewElement.getUserId());
				firstRow.add(backupOverviewElement.getEmailId());

				String userActive = getUserActiveStatus(backupOverviewElement);
				firstRow.add(userActive);

				if (!StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
					firstRow.add(backupOverviewElement.getDeviceName());
				} else {
					firstRow.add("-");
				}

				boolean isDeviceActive = backupOverviewElement.isDeviceActive();
				String deviceActive = getDeviceActiveState(backupOverviewElement, isDeviceActive);
				if (!StringUtils.isEmpty(deviceActive)) {
					firstRow.add(deviceActive);
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(backupOverviewElement.getEpaInstallationDate())) {
					firstRow.add(backupOverviewElement.getEpaInstallationDate());
				} else {
					firstRow.add("-");
				}

				// For Windows, only the bracketed part of the version is kept; e.g. type "Windows"
				// with version "10.0 (64 bit)" gives "Windows(64 bit)", since no separator is
				// inserted.
				String osVersionBits = "";
				if (!StringUtils.isEmpty(backupOverviewElement.getOsVersion())) {
					if (!StringUtils.isEmpty(backupOverviewElement.getOsType())
							&& backupOverviewElement.getOsType().startsWith("Window")) {
						if (backupOverviewElement.getOsVersion().contains("(")) {
							osVersionBits = "(" + backupOverviewElement.getOsVersion().substring(
									backupOverviewElement.getOsVersion().indexOf("(") + 1,
									backupOverviewElement.getOsVersion().indexOf(")")) + ")";
						} else {
							osVersionBits = backupOverviewElement.getOsVersion();
						}
					} else {
						osVersionBits = backupOverviewElement.getOsVersion();
					}
				}
				if (!StringUtils.isEmpty(backupOverviewElement.getOsType())) {
					firstRow.add(backupOverviewElement.getOsType() + osVersionBits);
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(backupOverviewElement.getClientVersion())) {
					firstRow.add(backupOverviewElement.getClientVersion());
				} else {
					firstRow.add("-");
				}

				// Consent related Information
				if (isShowUserConsentFieldInPolicies) {
					// Consent values are shown only for Windows and Mac clients; other OS types
					// get empty strings rather than "-".
					if (!backupOverviewElement.getOsType().startsWith("Window")
							&& (!backupOverviewElement.getOsType().startsWith("Mac"))) {
						firstRow.add("");
						firstRow.add("");
					} else {
						firstRow.add(backupOverviewElement.getConsentGiven());
						firstRow.add(backupOverviewElement.getConsentGivenTime());
					}
				}

				// End Consent Information
				firstRow.add(backupOverviewElement.getPolicyName());
				if (isO365BkpEnabled) {
					firstRow.add(backupOverviewElement.getOneDrivePolicyName());
				}
				if (isODBEnabled) {
					if (backupOverviewElement.isBackupTargetAssigned()) {
						firstRow.add("Yes");
					} else {
						firstRow.add("No");
					}

					// The Reason cell is empty only when a target is assigned and the error code
					// is 0; in every other case it holds the text returned for that code.
					if (backupOverviewElement.isBackupTargetAssigned() & backupOverviewElement.getBackupTargetErrorCode() == 0) {
						firstRow.add("");
					} else {
						firstRow.add(getCommentsForErrorCode(backupOverviewElement.getBackupTargetErrorCode()));
					}
				}

				long firstBkpStartTime = getFirstBkpStartTime(backupOverviewElement);
				if (!StringUtils.isEmpty(getDateInFormat(firstBkpStartTime, "dd-MMM-yyyy HH:mm:ss"))) {
					firstRow.add(getDateInFormat(firstBkpStartTime, "dd-MMM-yyyy HH:mm:ss"));
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add(backupOverviewElement.getFirstBkpEndTime());
				} else {
					firstRow.add("-");
				}

				String lastSuccessfulBackupEndTime = backupOverviewElement.getLastSuccessfulBackupEndTime();

				// A first backup counts as complete when either the first backup end time or the
				// last successful end time is present.
				boolean isFirstBkpCompleted = ((!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime()))
						|| (!StringUtils.isEmpty(lastSuccessfulBackupEndTime)));

				String firstBkpCompleted = getFirstBkpCompletedState(isFirstBkpCompleted);
				firstRow.add(firstBkpCompleted);

				String lastSuccessBkpStartTime = "";
				if (isFirstBkpCompleted) {
					// If either last-successful time is missing, both are replaced with the first
					// backup times on the element itself, so the checks further down see these
					// fallback values.
					if (StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupStartTime())
							|| StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						backupOverviewElement.setLastSuccessfulBackupStartTime(backupOverviewElement.getFirstBkpStartTime());
						backupOverviewElement.setLastSuccessfulBackupEndTime(backupOverviewElement.getFirstBkpEndTime());
					}

					long lstBkpStartTime = getTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
					long lstBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
					// An end before its start is replaced by start plus 7,200,000 ms (two hours);
					// e.g. start 10:00 and end 09:00 gives end 12:00.
					if (lstBkpStartTime > lstBkpEndTime) {
						lstBkpEndTime = lstBkpStartTime + (2 * 60 * 60 * 1000);
					}
					lastSuccessBkpStartTime = getDateInFormat(lstBkpStartTime, "dd-MMM-yyyy HH:mm:ss");
					lastSuccessfulBackupEndTime = getDateInFormat(lstBkpEndTime, "dd-MMM-yyyy HH:mm:ss");
				}

				if (!StringUtils.isEmpty(lastSuccessBkpStartTime)) {
					firstRow.add(lastSuccessBkpStartTime);
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(lastSuccessfulBackupEndTime)) {
					firstRow.add(lastSuccessfulBackupEndTime);
				} else {
					firstRow.add("-");
				}

				if (showAddReportAttrbs) {
					if (!StringUtils.isEmpty(backupOverviewElement.getLastBkpStartTime())) {
						firstRow.add(backupOverviewElement.getLastBkpStartTime());
					} else {
						firstRow.add("-");
					}

					if (!StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
						firstRow.add(backupOverviewElement.getLastBkpEndTime());
					} else {
						firstRow.add("-");
					}
				}

				// Replacing null with "-" lets the equalsIgnoreCase calls below run without a null
				// check.
				String lastBkpStatus = backupOverviewElement.getLastBkpStatus();
				if (lastBkpStatus == null) {
					lastBkpStatus = "-";
				}

				// This Y/N comes from the element's own flag and does not depend on the status
				// string.
				if (backupOverviewElement.isLastBackupCompleted()) {
					firstRow.add("Y");
				} else {
					firstRow.add("N");
				}

				// Running means the device is active, files remaining is non-empty, and the status
				// is none of COMPLETED, PAUSED, INTERRUPTED, ABORTED or EXITED.
				boolean isBackupRunning = (StringUtils.isNotEmpty(lastBkpStatus)
						&& (!"COMPLETED".equalsIgnoreCase(lastBkpStatus) && !"PAUSED".equalsIgnoreCase(lastBkpStatus)
								&& !"INTERRUPTED".equalsIgnoreCase(lastBkpStatus)
								&& !"ABORTED".equalsIgnoreCase(lastBkpStatus)
								&& !"EXITED".equalsIgnoreCase(lastBkpStatus))
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining())) && isDeviceActive;

				// Current start is shown only while running; if it falls before the last
				// successful end, it is moved to two hours after that end, e.g. last success ended
				// 14:00 and start 13:00 gives 16:00.
				if (!StringUtils.isEmpty(lastBkpStatus) && !"COMPLETED".equalsIgnoreCase(lastBkpStatus)
						&& isBackupRunning) {

					String lstBkpStartTimeStr = backupOverviewElement.getLastBkpStartTime();

					if (StringUtils.isNotEmpty(lstBkpStartTimeStr)
							&& StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						long lstBkpStartTime = getTime(backupOverviewElement.getLastBkpStartTime());

						long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						if (lstBkpStartTime < lstsuccessBkpEndTime) {
							lstBkpStartTime = lstsuccessBkpEndTime + (2 * 60 * 60 * 1000);
						}

						lstBkpStartTimeStr = getDateInFormat(lstBkpStartTime, "dd-MMM-yyyy HH:mm:ss");
					}

					firstRow.add(lstBkpStartTimeStr);
				} else {
					firstRow.add("-");
				}

				if (!lastBkpStatus.equalsIgnoreCase("COMPLETED") && isBackupRunning) {
					firstRow.add(lastBkpStatus);
				} else {
					firstRow.add("-");
				}

				int totalNoOfFiles = 0;
				int noOfFilesRemaining = 0;
				// A non-numeric file count makes parseInt throw here; the catch below then leaves
				// this row short of the header's columns.
				if (!StringUtils.isEmpty(backupOverviewElement.getTotalNoOfFiles())) {
					totalNoOfFiles = Integer.parseInt(backupOverviewElement.getTotalNoOfFiles());
				}
				
				long percentage = 0;
				// The percentage uses sizes in KB when both size values are non-zero, and falls
				// back to the file counts otherwise.
				if (backupOverviewElement.getTotalSizeToUploadInKB() != 0 && backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB() != 0) {
					percentage = getPercentageCompleted(backupOverviewElement.getTotalSizeToUploadInKB(), backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB());
				} else {
					percentage = getPercentageCompleted(backupOverviewElement.getTotalNoOfFiles(), backupOverviewElement.getNoOfFilesRemaining()); 
				}
								
				// The percentage is shown only for a STARTED backup that has a first start time
				// and a files-remaining value; otherwise the cell is "-".
				if (StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpStartTime())
						&& lastBkpStatus.equalsIgnoreCase("STARTED")
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining())) {
					firstRow.add(String.valueOf(percentage) + "%");
				} else {
					firstRow.add("-");					
				}

				// Same test as isBackupRunning above, and it fills the "Is Backup Running" column.
				boolean isBackupRunningStatus = (StringUtils.isNotEmpty(lastBkpStatus)
						&& (!"COMPLETED".equalsIgnoreCase(lastBkpStatus) && !"PAUSED".equalsIgnoreCase(lastBkpStatus)
								&& !"INTERRUPTED".equalsIgnoreCase(lastBkpStatus)
								&& !"ABORTED".equalsIgnoreCase(lastBkpStatus)
								&& !"EXITED".equalsIgnoreCase(lastBkpStatus))
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining())) && isDeviceActive;
				if (isBackupRunningStatus) {
					firstRow.add("Y");
				} else {
					firstRow.add("N");
				}

				// Last time heard is the later of the agent's last access time and the last backup end time,
				// but never earlier than the last successful backup end time
				String lastHeardDate = "";
				// "-" is shown only when there is no positive access time and all three backup end
				// times are empty.
				if (backupOverviewElement.getLastAccessedTime() <= 0 && !StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime())
						&& !StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime()) && !StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add("-");
				} else {
					String lastAccessTime = getDateInFormat(backupOverviewElement.getLastAccessedTime(), "dd-MMM-yyyy HH:mm:ss");
					if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
						lastHeardDate = lastAccessTime;
					} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
						lastHeardDate = backupOverviewElement.getLastBkpEndTime();
					} else {
						try {
							// Both values are parsed with the same pattern so they can be
							// compared; if parsing fails, lastHeardDate keeps its empty value.
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
							Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());		
							Date lastAgentAccessTime = sdf.parse(lastAccessTime);
							if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
								lastHeardDate = backupOverviewElement.getLastBkpEndTime();
							} else {
								lastHeardDate = lastAccessTime;
							}
							
						} catch (Exception e) {
							logger.error("...unable to process date...... "+e.getMessage());
							logger.trace("Exception :" + e);
						}

					}

					long lastHeardDateTime = getTime(lastHeardDate);

					// Clamps the result so it is never earlier than the last successful backup
					// end, which may be the first-backup fallback set above.
					if (!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						if (lastHeardDateTime < lstsuccessBkpEndTime) {
							lastHeardDate = getDateInFormat(lstsuccessBkpEndTime, "dd-MMM-yyyy HH:mm:ss");
						}
					}

					firstRow.add(lastHeardDate);
				}
				// These two cells fill the "Total Data Backed Up" and "Notes" columns.
				firstRow.add(backupOverviewElement.getStorageUtilized());
				firstRow.add(backupOverviewElement.getReason());

				if (showAdditionalAdAttrbs) {
					firstRow.add(backupOverviewElement.getDisplayName());
					firstRow.add(backupOverviewElement.getLocation());
					firstRow.add(backupOverviewElement.getDepartment());

					if (backupOverviewElement.isAccountStatus()) {
						firstRow.add("Y");
					} else {
						firstRow.add("N");
					}
				}

				// After 1st successfull Backup
				if (isFirstBkpCompleted) {

					// The file counts are joined with "" to turn them into strings; before the
					// first backup completes, all four cells show "-".
					firstRow.add(backupOverviewElement.getFirstFullBkpTotalSizeOfFiles());
					firstRow.add("" + backupOverviewElement.getFirstFullBkpNoOfFiles());
					firstRow.add(backupOverviewElement.getLastSucessfulBkpTotalSizeOfFiles());
					firstRow.add("" + backupOverviewElement.getLastSucessfulBkpNoOfFiles());
				} else {
					firstRow.add("-");
					firstRow.add("-");
					firstRow.add("-");
					firstRow.add("-");
				}
				// End After 1st successfull

			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error(" Exception in calculating percent  " + e.getMessage());
			}
			// The row is appended even after an exception, so a failed element still takes its
			// place in the sorted order.
			recordToAdd.add(firstRow);
		}

		return recordToAdd;

	}

}
