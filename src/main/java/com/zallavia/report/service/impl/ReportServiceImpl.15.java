/*
 * Builds the rows of a backup overview report as a list of string lists, ready to be written to a
 * spreadsheet. updateValuesToExcel reads per-cloud flags from the config registry and the cloud
 * properties, then emits a title row, a row summarising the report filters, a header row, and one
 * data row per BackupOverviewElement. Which columns appear depends on the product type
 * ("Sharepoint", "ODB" or anything else) and on those flags, so every conditional header must be
 * matched by the same condition when the data cells are added. Date and time strings are turned
 * into timestamps and back through the class's own helpers.
 */
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Suppresses the warnings caused by returning the raw List<List>, whose inner lists are built as
 * List<String>.
 */
@SuppressWarnings("unchecked")
@Service
public class ReportServiceImpl implements ReportService {

	/**
	 * Data access used only to load the CloudProperties that decide whether the consent columns
	 * appear.
	 */
	@Resource
	private CloudDao cloudDao;

	/**
	 * Per-cloud configuration looked up by cloud id to decide whether the additional AD and report
	 * attribute columns are shown.
	 */
	@Autowired
	CloudConfigRegistry registry;

	private static Logger logger = LogManager
			.getLogger(ReportServiceImpl.class);

	/**
	 * Returns rows in a fixed order: index 0 is the "Report generated on" title, index 1 is the
	 * filter summary, index 2 is the header, and each element of bkpOverViewList adds one row
	 * after that. The elements may be changed along the way, since missing last-successful times
	 * are filled in from the first backup times. An empty list yields only the three leading rows.
	 */
	private List<List> updateValuesToExcel(Cloud cloud,
			List<BackupOverviewElement> bkpOverViewList, long reportDate,
			ReportQueryElement reportQueryElement, String productType) {

		// flags for the additional AD and report attributes of this cloud
		int cloudId=cloud.getCloudId();
		boolean showAdditionalAdAttrbs = registry.get(cloudId)
				.showAdditionalAdAttrbs();
		boolean showAddReportAttrbs = registry.get(cloudId)
				.showAddReportAttr();
		isODBBackupEnabled(cloud.getCloudCustomisableDetails());
		boolean isODBEnabled = isODBEnabled(cloud.getCloudCustomisableDetails());

		// The consent flag comes from the stored cloud properties, not the registry; it adds two
		// header columns here and two cells per data row.
		CloudProperties cloudProperties = cloudDao.getCloudProperties(cloud
				.getCloudId());
		Boolean isShowUserConsentFieldInPolicies = cloudProperties
				.isShowUserConsentFieldInPolicies();

		List<List> recordToAdd = new ArrayList<List>();

		// HEADER ROW
		List<String> headerRow = new ArrayList<String>();

		// SharePoint rows start with four site columns, while all other products start with seven
		// user and asset columns; the data loop keeps the same split.
		if ("Sharepoint".equalsIgnoreCase(productType)) {
			headerRow.add("Site Name");
			headerRow.add("Site Status");
			headerRow.add("Site Installation Date");
			headerRow.add("Site Installation Time");
		} else {

			headerRow.add("User ID");
			headerRow.add("Email ID");
			headerRow.add("User Status");

			if ("ODB".equals(productType)) {
				headerRow.add("Asset Name");
				headerRow.add("Asset Status");
				headerRow.add("Asset Installation Date");
				headerRow.add("Asset Installation Time");
			} else {
				headerRow.add("Asset Name");
				headerRow.add("Device Status");
				headerRow.add("Device Installation Date");
				headerRow.add("Device Installation Time");
			}
		}

		headerRow.add("Os Type");
		// client version header is not added for sharepoint
		if (!"Sharepoint".equalsIgnoreCase(productType)) {
			headerRow.add("Client Version");
		}
		if (isShowUserConsentFieldInPolicies) {
			headerRow.add("Consent Given");
			headerRow.add("Consent Given Time");
		}

		if ("ODB".equalsIgnoreCase(productType)) {
			headerRow.add("OneDrive for Business Policy Name");
		} else if ("Sharepoint".equalsIgnoreCase(productType)) {
			headerRow.add("Sharepoint Online Policy Name");
		} else {
			headerRow.add("Backup Policy Name");
		}

		// These two columns pair with the per-row "Yes"/"No" target flag and the error-code reason
		// added under the same isODBEnabled check.
		if (isODBEnabled) {
			headerRow.add("Backup Target Assigned");
			headerRow.add("Reason");
		}

		headerRow.add("First Backup Start Date");
		headerRow.add("First Backup Start Time");
		headerRow.add("First Backup End Date");
		headerRow.add("First Backup End Time");
		headerRow.add("Full Backup Completed");

		headerRow.add("Last Successful Backup Start Date");
		headerRow.add("Last Successful Backup Start Time");
		headerRow.add("Last Successful Backup End Date");
		headerRow.add("Last Successful Backup End Time");
		
		if (showAddReportAttrbs) {
			headerRow.add("Last Backup Start Date");
			headerRow.add("Last Backup Start Time");
			headerRow.add("Last Backup End Date");
			headerRow.add("Last Backup End Time");
		}

		headerRow.add("Is Last Backup Completed");
		headerRow.add("Current Backup Start Date");
		headerRow.add("Current Backup Start Time");
		headerRow.add("Current Backup Status");
		headerRow.add("Current Backup Completion %");
		headerRow.add("Is Backup Running");

		// last heard headers are not added for sharepoint and ODB
		if (!"Sharepoint".equalsIgnoreCase(productType)
				&& !"ODB".equals(productType)) {
			headerRow.add("Last Heard Date");
			headerRow.add("Last Time Heard");
		}
		headerRow.add("Total Data Backed Up");
		headerRow.add("Notes");

		if (showAdditionalAdAttrbs) {
			headerRow.add("Display Name");
			headerRow.add("Location");
			headerRow.add("Department");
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
		headerRow.add("Current Backup Progress - Size");
		headerRow.add("Current Backup Progress - No. of files");
		headerRow.add("Current Backup - Expected size");

		List<String> headerRow1 = new ArrayList<String>();
		// The title row holds a single cell with the report time passed through
		// getTimeZoneShortFormat.
		headerRow1.add("Report generated on "
				+ getTimeZoneShortFormat(reportDate));

		recordToAdd.add(headerRow1);

		// Generate user inputs row
		List<String> userInputsRow = new ArrayList<String>();
		// Every filter part ends with three spaces so that the parts read as separate fields in
		// one cell. Example: policy names ["A", "B"] produce "Policy Name :A, B   ".
		StringBuilder sb = new StringBuilder();
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ",
					reportQueryElement.getPolicyNames());
			sb.append("Policy Name :" + policyNames + "   ");
		}

		// For SharePoint the device name filter is shown as the site name, and the user filter is
		// left out.
		if ("Sharepoint".equalsIgnoreCase(productType)) {
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				sb.append("Site Name :"
						+ reportQueryElement.getDeviceName()
						+ "   ");
			}
		} else {
			if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
				sb.append("User ID :" + reportQueryElement.getUserName()
						+ "   ");
			}
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				sb.append("Device Name :"
						+ reportQueryElement.getDeviceName() + "   ");
			}
		}

		// The three include flags default to no and switch to "YES" only when the query enables
		// them; the same device flag is shown as blocked sites, blocked assets or blocked Assets
		// depending on the product.
		String includeUserswithoutdevice = "No";
		String includeblockedusers = "NO";
		String includeblockeddevices = "NO";

		if (reportQueryElement.isUserWithoutDeviceEnabled()) {
			includeUserswithoutdevice = "YES";
		}

		if (reportQueryElement.isShowBlockedUsers()) {
			includeblockedusers = "YES";
		}

		if (reportQueryElement.isShowBlockedDevices()) {
			includeblockeddevices = "YES";
		}

		if ("Sharepoint".equalsIgnoreCase(productType)) {
			sb.append("Include blocked sites: " + includeblockeddevices
					+ "   ");
		} else if("ODB".equalsIgnoreCase(productType)) {
			sb.append("Include Users without a asset installed: "
					+ includeUserswithoutdevice + "   ");
			sb.append("Include blocked users: " + includeblockedusers + "   ");
			sb.append("Include blocked assets: " + includeblockeddevices
					+ "   ");
		} else {
			sb.append("Include Users without a device installed: "
					+ includeUserswithoutdevice + "   ");
			sb.append("Include blocked users: " + includeblockedusers + "   ");
			sb.append("Include blocked Assets: " + includeblockeddevices
					+ "   ");

		}

		userInputsRow.add(sb.toString());

		recordToAdd.add(userInputsRow);
		recordToAdd.add(headerRow);

		// The cells of each row are appended in exactly the order of the header columns, because
		// no cell is placed by column name.
		for (BackupOverviewElement backupOverviewElement : bkpOverViewList) {
			List<String> firstRow = new ArrayList<String>();
			// Any exception while building a row is logged, and the row is still added with only
			// the cells filled before the failure, so it can be shorter than the header.
			try {
				boolean isDeviceActive = false;
				if ("Sharepoint".equalsIgnoreCase(productType)) {
					if (!StringUtils.isEmpty(backupOverviewElement
							.getDeviceName())) {
						firstRow.add(backupOverviewElement.getDeviceName());
					} else {
						firstRow.add("-");
					}
					isDeviceActive = backupOverviewElement.isDeviceActive();
					String deviceActive = getDeviceActiveState(
							backupOverviewElement, isDeviceActive);
					if (!StringUtils.isEmpty(deviceActive)) {
						firstRow.add(deviceActive);
					} else {
						firstRow.add("-");
					}
				} else {
					firstRow.add(backupOverviewElement.getUserId());
					firstRow.add(backupOverviewElement.getEmailId());

					String userActive = getUserActiveStatus(backupOverviewElement);
					firstRow.add(userActive);
					if (!StringUtils.isEmpty(backupOverviewElement
							.getDeviceName())) {
						firstRow.add(backupOverviewElement.getDeviceName());
					} else {
						firstRow.add("-");
					}

					isDeviceActive = backupOverviewElement.isDeviceActive();
					String deviceActive = getDeviceActiveState(
							backupOverviewElement, isDeviceActive);

					if (!StringUtils.isEmpty(deviceActive)) {
						firstRow.add(deviceActive);
					} else {
						firstRow.add("-");
					}
				}
				// A present installation date fills both the date and the time cells; otherwise
				// both get "-".
				if (!StringUtils.isEmpty(backupOverviewElement
						.getEpaInstallationDate())) {
					long installtionTimeStamp = getTime(backupOverviewElement
							.getEpaInstallationDate());
					firstRow.add(getDateInFormat(installtionTimeStamp,
							"dd-MMM-yyyy"));
					firstRow.add(getDateInFormat(installtionTimeStamp,
							"HH:mm:ss"));
				} else {
					firstRow.add("-");
					firstRow.add("-");
				}

				String osVersionBits = "";
				if (!StringUtils.isEmpty(backupOverviewElement.getOsVersion())) {

					if (!StringUtils.isEmpty(backupOverviewElement.getOsType())
							&& backupOverviewElement.getOsType().startsWith(
									"Window")) {

						// For Windows, only the text inside the first parentheses of the OS
						// version is kept. Example: type "Windows" with version "10.0 (64-bit)"
						// gives "Windows(64-bit)". Other types append the full version with no
						// separator, so "Mac" with "13.1" gives "Mac13.1".
						if (backupOverviewElement.getOsVersion().contains("(")) {
							osVersionBits = "("
									+ backupOverviewElement.getOsVersion()
											.substring(
													backupOverviewElement
															.getOsVersion()
															.indexOf("(") + 1,
													backupOverviewElement
															.getOsVersion()
															.indexOf(")")) + ")";
						} else {

							osVersionBits = backupOverviewElement
									.getOsVersion();
						}
					} else {
						osVersionBits = backupOverviewElement.getOsVersion();
					}
				}

				// The version is only appended when an OS type exists; without a type the cell is
				// "-" even if a version is known.
				if (!StringUtils.isEmpty(backupOverviewElement.getOsType())) {
					firstRow.add(backupOverviewElement.getOsType()
							+ osVersionBits);
				} else {
					firstRow.add("-");
				}

				if (!"Sharepoint".equalsIgnoreCase(productType)) {
					if (!StringUtils.isEmpty(backupOverviewElement
							.getClientVersion())) {
						firstRow.add(backupOverviewElement.getClientVersion());
					} else {
						firstRow.add("-");
					}
				}
				if (isShowUserConsentFieldInPolicies) {
					// Only Windows and Mac rows carry consent data; other OS types get two empty
					// cells so that the columns stay aligned.
					if (!(backupOverviewElement.getOsType().startsWith("Window") || backupOverviewElement.getOsType().startsWith("Mac"))) {
						firstRow.add("");
						firstRow.add("");
					}
					else {
						firstRow.add(backupOverviewElement.getConsentGiven());
						firstRow.add(backupOverviewElement.getConsentGivenTime());
					}
				}

				// ODB and SharePoint both read the OneDrive policy name; only the default product
				// uses the backup policy name.
				if ("ODB".equalsIgnoreCase(productType)) {
					firstRow.add(backupOverviewElement.getOneDrivePolicyName());
				} else if ("Sharepoint".equalsIgnoreCase(productType)) {
					firstRow.add(backupOverviewElement.getOneDrivePolicyName());
				} else {
					firstRow.add(backupOverviewElement.getPolicyName());
				}

				if (isODBEnabled) {
					if (backupOverviewElement.isBackupTargetAssigned()) {
						firstRow.add("Yes");
					} else {
						firstRow.add("No");
					}
					// The reason cell is blank only when a target is assigned and the error code
					// is 0; every other case shows the text from getCommentsForErrorCode. Because
					// & is used, both operands are always evaluated.
					if (backupOverviewElement.isBackupTargetAssigned()
							& backupOverviewElement.getBackupTargetErrorCode() == 0) {
						firstRow.add("");
					} else {
						firstRow.add(getCommentsForErrorCode(backupOverviewElement
								.getBackupTargetErrorCode()));
					}

				}

				// The start timestamp comes from getFirstBkpStartTime; when its formatted date or
				// time is empty, that cell gets "-".
				long firstBkpStartTime = getFirstBkpStartTime(backupOverviewElement);
				if (!StringUtils.isEmpty(getDateInFormat(firstBkpStartTime,
						"dd-MMM-yyyy"))) {
					firstRow.add(getDateInFormat(firstBkpStartTime,
							"dd-MMM-yyyy"));
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(getDateInFormat(firstBkpStartTime,
						"HH:mm:ss"))) {
					firstRow.add(getDateInFormat(firstBkpStartTime, "HH:mm:ss"));
				} else {
					firstRow.add("-");
				}

				// The end string is converted before its emptiness check, but the converted value
				// is used only when the string is non-empty.
				long firstbackupEndTime = getTime(backupOverviewElement
						.getFirstBkpEndTime());
				if (!StringUtils
						.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add(getDateInFormat(firstbackupEndTime,
							"dd-MMM-yyyy"));
				} else {
					firstRow.add("-");
				}
				if (!StringUtils
						.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add(getDateInFormat(firstbackupEndTime,
							"HH:mm:ss"));
				} else {
					firstRow.add("-");
				}
				String lastSuccessfulBackupEndTime = backupOverviewElement
						.getLastSuccessfulBackupEndTime();

				String lastSuccessfulBackupEndDate = "";

				// The first backup counts as completed when either the first backup end time or
				// the last successful end time is present; only when both are empty is it treated
				// as not completed.
				boolean isFirstBkpCompleted = !(StringUtils
						.isEmpty(backupOverviewElement.getFirstBkpEndTime()) && StringUtils
						.isEmpty(lastSuccessfulBackupEndTime));

				String firstBkpCompleted = getFirstBkpCompletedState(isFirstBkpCompleted);

				firstRow.add(firstBkpCompleted);
				String lastSuccessBkpStartTime = "";
				String lastSuccessBkpStartDate = "";
				if (isFirstBkpCompleted) {

					// If either last-successful time is missing, both are overwritten on the
					// element with the first backup's start and end, so the next four cells fall
					// back to the first backup.
					if (StringUtils.isEmpty(backupOverviewElement
							.getLastSuccessfulBackupStartTime())
							|| StringUtils
									.isEmpty(backupOverviewElement
											.getLastSuccessfulBackupEndTime())) {
						backupOverviewElement
								.setLastSuccessfulBackupStartTime(backupOverviewElement
										.getFirstBkpStartTime());
						backupOverviewElement
								.setLastSuccessfulBackupEndTime(backupOverviewElement
										.getFirstBkpEndTime());
					}

					long lstBkpStartTime = getTime(backupOverviewElement
							.getLastSuccessfulBackupStartTime());
					
					long lstBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
					// An end earlier than the start is replaced by start plus 7200000. Example:
					// start 1000 and end 500 give an end of 7201000.
					if(lstBkpStartTime > lstBkpEndTime){
						 lstBkpEndTime = lstBkpStartTime + 7200000L;
					}

					lastSuccessBkpStartTime = getDateInFormat(lstBkpStartTime,
							"HH:mm:ss");
					lastSuccessBkpStartDate = getDateInFormat(lstBkpStartTime,
							"dd-MMM-yyyy");

					lastSuccessfulBackupEndTime = getDateInFormat(lstBkpEndTime,
							"HH:mm:ss");

					lastSuccessfulBackupEndDate = getDateInFormat(lstBkpEndTime,
							"dd-MMM-yyyy");

				}
				// The four last-successful cells stay "-" when the first backup is not completed,
				// because the strings keep their empty starting values.
				if (!StringUtils.isEmpty(lastSuccessBkpStartDate)) {
					firstRow.add(lastSuccessBkpStartDate);
				} else {
					firstRow.add("-");
				}
				if (!StringUtils.isEmpty(lastSuccessBkpStartTime)) {
					firstRow.add(lastSuccessBkpStartTime);
				} else {
					firstRow.add("-");
				}
				if (!StringUtils.isEmpty(lastSuccessfulBackupEndDate)) {
					firstRow.add(lastSuccessfulBackupEndDate);
				} else {
					firstRow.add("-");
				}
				if (!StringUtils.isEmpty(lastSuccessfulBackupEndTime)) {
					firstRow.add(lastSuccessfulBackupEndTime);
				} else {
					firstRow.add("-");
				}
				
				// These four cells exist only when the registry enables the additional report
				// attributes, matching the optional header block.
				if (showAddReportAttrbs) {
					if (!StringUtils.isEmpty(backupOverviewElement
							.getLastBkpStartTime())) {
						long lastBkpStartTime = getTime(backupOverviewElement
								.getLastBkpStartTime());
						firstRow.add(getDateInFormat(lastBkpStartTime,
								"dd-MMM-yyyy"));
						firstRow.add(getDateInFormat(lastBkpStartTime,
								"HH:mm:ss"));
					} else {
						firstRow.add("-");
						firstRow.add("-");

					}
					if (!StringUtils.isEmpty(backupOverviewElement
							.getLastBkpEndTime())) {
						long lastBkpEndTime = getTime(backupOverviewElement
								.getLastBkpEndTime());
						firstRow.add(getDateInFormat(lastBkpEndTime,
								"dd-MMM-yyyy"));
						firstRow.add(getDateInFormat(lastBkpEndTime, "HH:mm:ss"));
					} else {
						firstRow.add("-");
						firstRow.add("-");
					}
				}

				// A null status is mapped to "-", so the status comparisons and the
				// equalsIgnoreCase call below never see null.
				String lastBkpStatus = backupOverviewElement.getLastBkpStatus();
				if (lastBkpStatus == null)
					lastBkpStatus = "-";

				// Is Last Backup Completed field
				if (backupOverviewElement.isLastBackupCompleted()) {
					firstRow.add("Y");
				} else {
					firstRow.add("N");
				}

				boolean isBackupRunning = StringUtils
						.isNotEmpty(lastBkpStatus)
						&& !("COMPLETED".equalsIgnoreCase(lastBkpStatus))
						&& !("PAUSED".equalsIgnoreCase(lastBkpStatus))
						&& !("INTERRUPTED".equalsIgnoreCase(lastBkpStatus))
						&& !("ABORTED".equalsIgnoreCase(lastBkpStatus))
						&& !("EXITED".equalsIgnoreCase(lastBkpStatus))
						&& StringUtils.isNotEmpty(backupOverviewElement
								.getNoOfFilesRemaining()) && isDeviceActive;

					// Current backup start cells are filled for any status other than COMPLETED.
					// When both the last backup start and the last successful end exist and the
					// start is earlier, the start is moved to the successful end plus 7200000
					// before it is formatted. Otherwise the raw stored string is written to both
					// cells.
					if (!StringUtils.isEmpty(lastBkpStatus)
							&& !("COMPLETED".equalsIgnoreCase(lastBkpStatus))) {
						String lstBkpStartTimeStr = backupOverviewElement
								.getLastBkpStartTime();
						String lstBkpStartDateStr = backupOverviewElement
								.getLastBkpStartTime();
						if (StringUtils.isNotEmpty(lstBkpStartTimeStr)
								&& StringUtils
										.isNotEmpty(backupOverviewElement
												.getLastSuccessfulBackupEndTime())) {
							long lstBkpStartTime = getTime(backupOverviewElement
									.getLastBkpStartTime());
							long lstsuccessBkpEndTime = getTime(backupOverviewElement
									.getLastSuccessfulBackupEndTime());
							if(lstBkpStartTime < lstsuccessBkpEndTime) {
								lstBkpStartTime = lstsuccessBkpEndTime + 7200000L;
							}
							lstBkpStartTimeStr = getDateInFormat(
									lstBkpStartTime, "HH:mm:ss");
							lstBkpStartDateStr = getDateInFormat(
									lstBkpStartTime, "dd-MMM-yyyy");
						}
						firstRow.add(lstBkpStartDateStr);
						firstRow.add(lstBkpStartTimeStr);
					} else {
						firstRow.add("-");
						firstRow.add("-");
					}
					// The status cell hides COMPLETED as "-" and shows every other status,
					// including the "-" given to a null status.
					if(lastBkpStatus.equalsIgnoreCase("COMPLETED"))
						firstRow.add("-");
					else
						firstRow.add(lastBkpStatus);
					
					int totalNoOfFiles = 0;
					int noOfFilesRemaining = 0;
					// The total is parsed as an int; a non-numeric value throws
					// NumberFormatException, which is caught by the row-level catch and leaves the
					// row short.
					if (!StringUtils.isEmpty(backupOverviewElement
							.getTotalNoOfFiles()))
						totalNoOfFiles = Integer
								.parseInt(backupOverviewElement
										.getTotalNoOfFiles());
					
					long percentage = 0;
					// The percentage uses the KB sizes when both are non-zero and otherwise falls
					// back to the file-count strings.
					if (backupOverviewElement.getTotalSizeToUploadInKB() !=0 && backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB() != 0) {
						percentage = getPercentageCompleted(backupOverviewElement
								.getTotalSizeToUploadInKB(),
								backupOverviewElement
										.getCurrentlyRunningBkpTotalSizeOfFilesInKB());
					} else {

						percentage = getPercentageCompleted(backupOverviewElement
								.getTotalNoOfFiles(),
								backupOverviewElement.getNoOfFilesRemaining());

					}

					
					// The percentage is shown only when a first backup start and a remaining-file
					// count exist and the status is neither COMPLETED nor SCANNING.
					if(StringUtils.isNotEmpty(backupOverviewElement
							.getFirstBkpStartTime())
							&& StringUtils
									.isNotEmpty(backupOverviewElement
											.getNoOfFilesRemaining())
						&&	!(lastBkpStatus.equalsIgnoreCase("COMPLETED")) && !(lastBkpStatus.equalsIgnoreCase("SCANNING"))) {
						firstRow.add(String.valueOf(percentage) + "%");
					} else {
						firstRow.add("-");
					}

				// "Is Backup Running" is Y only when the status is not a stopped or finished state
				// (COMPLETED, PAUSED, INTERRUPTED, ABORTED, EXITED, STOPPED, or the "-"
				// placeholder), a remaining-file count exists, and the device is active.
				boolean isBackupRunningStatus = StringUtils
						.isNotEmpty(lastBkpStatus)
						&& !("COMPLETED".equalsIgnoreCase(lastBkpStatus))
						&& !("PAUSED".equalsIgnoreCase(lastBkpStatus))
						&& !("INTERRUPTED".equalsIgnoreCase(lastBkpStatus))
						&& !("ABORTED".equalsIgnoreCase(lastBkpStatus))
						&& !("EXITED".equalsIgnoreCase(lastBkpStatus))
						&& !("STOPPED".equalsIgnoreCase(lastBkpStatus))
						&& StringUtils.isNotEmpty(backupOverviewElement
								.getNoOfFilesRemaining()) && isDeviceActive &&  !(lastBkpStatus.equalsIgnoreCase("-"));

				if (isBackupRunningStatus) {
					firstRow.add("Y");

				} else {
					firstRow.add("N");

				} 

				// last heard columns are not added for sharepoint and ODB
				if (!"Sharepoint".equalsIgnoreCase(productType)
						&& !"ODB".equals(productType)) {
					String lastHeardDate = "";
					// Both last-heard cells are "-" only when there is no positive access time and
					// none of the three backup end times is set.
					if ((backupOverviewElement.getLastAccessedTime() <= 0)
							&& !StringUtils.isNotEmpty(backupOverviewElement
									.getLastBkpEndTime())
							&& !StringUtils
									.isNotEmpty(backupOverviewElement
											.getLastSuccessfulBackupEndTime())
							&& !StringUtils.isNotEmpty(backupOverviewElement
									.getFirstBkpEndTime())) {
						firstRow.add("-");
						firstRow.add("-");
					} else {

						String lastAccessTime = getDateInFormat(
								backupOverviewElement.getLastAccessedTime(),
								"dd-MMM-yyyy HH:mm:ss");
						// Without a last backup end, the agent access time is used. With a
						// non-positive access time, the backup end string is used as it is.
						// Otherwise both are parsed with the same pattern and the later one wins.
						// A parse failure is logged and leaves lastHeardDate empty.
						if (StringUtils.isEmpty(backupOverviewElement
								.getLastBkpEndTime())) {
							lastHeardDate = lastAccessTime;
						} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
							lastHeardDate = backupOverviewElement
									.getLastBkpEndTime();
						}
						else {
							try {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"dd-MMM-yyyy HH:mm:ss");
								Date bkpEndTime = sdf
										.parse(backupOverviewElement
												.getLastBkpEndTime());
								Date lastAgentAccessTime = sdf
										.parse(lastAccessTime);
								if (bkpEndTime.compareTo(lastAgentAccessTime) > 0)
									lastHeardDate = backupOverviewElement
											.getLastBkpEndTime();
								else
									lastHeardDate = lastAccessTime;

							} catch (Exception e) {
								logger.error("...unable to process date...... "
										+ e.getMessage());
								logger.trace("Exception :"+e);

							}
						}
						// The last-heard time is never shown earlier than the last successful
						// backup end; an earlier value is raised to that end before the result is
						// split into date and time cells.
						long lastHeardDateTime = getTime(lastHeardDate);
						if (!StringUtils
								.isEmpty(backupOverviewElement
										.getLastSuccessfulBackupEndTime())) {
							long lstsuccessBkpEndTime = getTime(backupOverviewElement
									.getLastSuccessfulBackupEndTime());
							if (lastHeardDateTime < lstsuccessBkpEndTime) {
								lastHeardDate = getDateInFormat(
										lstsuccessBkpEndTime,
										"dd-MMM-yyyy HH:mm:ss");
								
							}
						}
						long lastHeardTimeStamp = getTime(lastHeardDate);
						firstRow.add(getDateInFormat(lastHeardTimeStamp,
								"dd-MMM-yyyy"));
						firstRow.add(getDateInFormat(lastHeardTimeStamp,
								"HH:mm:ss"));
					}
				}

				// These two cells fill the "Total Data Backed Up" and "Notes" columns.
				firstRow.add(backupOverviewElement.getStorageUtilized());
				firstRow.add(backupOverviewElement.getReason());

				// The AD columns show the display name, location and department, followed by Y or
				// N from the account status, whichever directory label the header used.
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
					// The full and last-successful size and file-count columns are filled only
					// when the first backup counts as completed; otherwise all four get "-".
					if (isFirstBkpCompleted) {
						firstRow.add(backupOverviewElement
								.getFirstFullBkpTotalSizeOfFiles());
						firstRow.add("" + backupOverviewElement.getFirstFullBkpNoOfFiles());
						firstRow.add(backupOverviewElement
								.getLastSucessfulBkpTotalSizeOfFiles());
						firstRow.add("" + backupOverviewElement.getLastSucessfulBkpNoOfFiles());
					} else {
						firstRow.add("-");
						firstRow.add("-");
						firstRow.add("-");
						firstRow.add("-");
					}

					// Progress size and file count are shown only while the status is STARTED,
					// which is narrower than the running check above.
					if (StringUtils.isNotEmpty(lastBkpStatus)
							&& "STARTED".equalsIgnoreCase(lastBkpStatus)) {
						firstRow.add(backupOverviewElement
								.getCurrentlyRunningBkpTotalSizeOfFiles());
						firstRow.add("" + 
								backupOverviewElement.getCurrentlyRunningBkpNoOfFiles());
					} else {
						firstRow.add("-");
						firstRow.add("-");
					}

					// The expected size is shown for any status other than COMPLETED, including
					// "-".
					if (StringUtils.isNotEmpty(lastBkpStatus)
							&& !("COMPLETED".equalsIgnoreCase(lastBkpStatus))) {
						firstRow.add(backupOverviewElement
								.getTotalSizeToUpload());
					} else {
						firstRow.add("-");
					}
			} catch (Exception e) {
				logger.trace("Exception :"+e);
				logger.error(" Exception in calculating percent  "
						+ e.getMessage());
			}
			// The row is added even after an exception, so one bad element never stops the
			// remaining rows.
			recordToAdd.add(firstRow);
		}

		return recordToAdd;
	}

}
