/*
 * Builds report rows for backup overview reports, each row a list of cell strings, so that a
 * spreadsheet can be written from them. Both row builders emit the same preamble: a
 * generation-time row, a row echoing the query's policy names and day count, a section title row
 * and a column header row. After the preamble comes one data row per backup element. The private
 * helpers derive display values from a BackupOverviewElement: a corrected first-backup start time,
 * status labels, a failure reason and error-code messages. Duplicate users are suppressed through
 * a set of user ids, and the detailed builder takes that set from its caller so it can span
 * several sections.
 */
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {
	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	/**
	 * Returns the preamble rows followed by one nine-cell row per distinct user, in list order.
	 * The cells are user, device, policy, first start and end, most recent start and end, last
	 * heard, and storage.
	 */
	private List<List> updateValuesToExcelForLongRunningBkpDPS(Cloud cloud,
			List<BackupOverviewElement> bkpOverViewList, long reportDate, ReportQueryElement reportQueryElement) {
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		headerRow.add("User ID");
		headerRow.add("Device Name");
		headerRow.add("Policy Name");
		headerRow.add("First Backup Start Date");
		headerRow.add("First Backup End Date");
		headerRow.add("Most Recent Backup Start Date");
		headerRow.add("Most Recent Backup End Date");
		headerRow.add("Last Heard Date");
		headerRow.add("Total Data Backed Up");

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(System.currentTimeMillis()));
		recordToAdd.add(headerRow1);

		List<String> userInputsRow = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		// getPolicyNames must be non-null. An empty list drops the policy part, so policies A and
		// B with 7 days give "Policy Name :A, B   Number of days :7", while no policies give only
		// "Number of days :7".
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			sb.append("Policy Name :" + policyNames +"   ");
		}
		sb.append("Number of days :" + reportQueryElement.getNoOfDays());
		userInputsRow.add(sb.toString());
		recordToAdd.add(userInputsRow);

		List<String> headerRow3 = new ArrayList<String>();
		headerRow3.add("Long running backup details");
		recordToAdd.add(headerRow3);

		recordToAdd.add(headerRow);
		// The set is local, so duplicates are only suppressed within this list. The first element
		// seen for a user id produces the row, and later elements for that user produce no row at
		// all.
		Set<String> protectedUsersSet = new HashSet<String>();
		for (BackupOverviewElement backupOverviewElement : bkpOverViewList) {
			// The row is created outside the try and appended after the catch, so an exception
			// part-way through still adds a row holding only the cells filled so far.
			List<String> firstRow = new ArrayList<String>();
			try {
				if (protectedUsersSet.contains(backupOverviewElement.getUserId())) {
					logger.debug("user already added to the excel so skip this device...");
					continue;
				}

				protectedUsersSet.add(backupOverviewElement.getUserId());
				/*
				 * Adding user id to first cell of each row.
				 */
				firstRow.add(backupOverviewElement.getUserId());
				/*
				 * Adding device name to second cell of each row.
				 */
				if (!StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
					firstRow.add(backupOverviewElement.getDeviceName());
				} else {
					firstRow.add("-");
				}
				/*
				 * Adding policy name to third cell of each row.
				 */
				if (!StringUtils.isEmpty(backupOverviewElement.getPolicyName())) {
					firstRow.add(backupOverviewElement.getPolicyName());
				} else {
					firstRow.add("-");
				}

				// The helper replaces a start time that falls after the first end time, so the
				// first-start cell never shows a date later than the first-end cell.
				long firstBkpStartTime = getFirstBkpStartTime(backupOverviewElement);
				/*
				 * Adding First Backup Start Date to cell of each row.
				 */
				if (!StringUtils.isEmpty(getDateInFormat(firstBkpStartTime, "dd-MMM-yyyy"))) {
					firstRow.add(getDateInFormat(firstBkpStartTime, "dd-MMM-yyyy"));
				} else {
					firstRow.add("-");
				}

				// The time is converted before the emptiness check, but it is only formatted when
				// the raw end string is non-empty; otherwise the cell is "-".
				long firstbackupEndTime = getTime(backupOverviewElement.getFirstBkpEndTime());
				/*
				 * Adding First Backup End Date to cell of each row.
				 */
				if (!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add(getDateInFormat(firstbackupEndTime, "dd-MMM-yyyy"));
				} else {
					firstRow.add("-");
				}

				String lastSuccessfulBackupEndTime = backupOverviewElement.getLastSuccessfulBackupEndTime();

				String lastSuccessfulBackupEndDate = "";
				// The most-recent start and end columns depend on the first backup having
				// completed; without a first end time both cells become "-".
				boolean isFirstBkpCompleted = !StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime());
				String lastSuccessBkpStartDate = "";
				if (isFirstBkpCompleted) {
					// When either last-successful value is missing, the start falls back to the
					// last backup start and the end column is blanked. The fallback is written
					// into the element itself, so the caller's object keeps the changed start
					// time.
					if (StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupStartTime())
							|| StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						backupOverviewElement.setLastSuccessfulBackupStartTime(backupOverviewElement.getLastBkpStartTime());
						lastSuccessfulBackupEndTime = null;
					}

					long lstBkpStartTime = getTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
					// The end date is only filled from a genuine last successful end; after the
					// fallback above this variable is null and the cell becomes "-".
					if (StringUtils.isNotEmpty(lastSuccessfulBackupEndTime)) {
						long lstBkpEndTime = getTime(lastSuccessfulBackupEndTime);
						lastSuccessfulBackupEndDate = getDateInFormat(lstBkpEndTime, "dd-MMM-yyyy");
					}
					lastSuccessBkpStartDate = getDateInFormat(lstBkpStartTime, "dd-MMM-yyyy");

				} else {
					lastSuccessBkpStartDate = null;
					lastSuccessfulBackupEndDate = null;
				}

				/*
				 * Adding Last Backup Start Date to cell of each row.
				 */
				if (!StringUtils.isEmpty(lastSuccessBkpStartDate)) {
					firstRow.add(lastSuccessBkpStartDate);
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(lastSuccessfulBackupEndDate)) {
					firstRow.add(lastSuccessfulBackupEndDate);
				} else {
					firstRow.add("-");
				}

				String lastHeardDate = "";
				// The last-heard cell is "-" only when all four sources are absent: access time,
				// last backup end, last successful end and first backup end.
				if (!(backupOverviewElement.getLastAccessedTime() > 0
						|| StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime())
						|| StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())
						|| StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime()))) {
					/*
					 * If no backup end time or agent access time then set default value as -
					 */
					firstRow.add("-");
				} else {

					// The numeric access time is rendered in the same pattern used to parse the
					// backup end string below, so the two can be parsed and compared.
					String lastAccessTime = getDateInFormat(backupOverviewElement.getLastAccessedTime(),
							"dd-MMM-yyyy HH:mm:ss");
					/*
					 * Last Heard date setting when new plan is subscribed but no backup has been
					 * performed.
					 */
					if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
						lastHeardDate = lastAccessTime;
					} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
						/*
						 * Last heard date where we are not getting last agent access and set last
						 * backup end time as last heard date
						 */
						lastHeardDate = backupOverviewElement.getLastBkpEndTime();
					} else {
						/*
						 * Both last agent access and bkp end time available then taking the max among
						 * those two and setting as last heard date
						 */
						
						try {
							// A parse failure only logs. lastHeardDate then stays empty and the
							// override steps below proceed with that empty value.
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
							Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());
							Date lastAgentAccessTime = sdf.parse(lastAccessTime);
							// When the two times are equal the access time wins, because only a
							// strictly later backup end is chosen.
							if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
								lastHeardDate = backupOverviewElement.getLastBkpEndTime();
							} else {
								lastHeardDate = lastAccessTime;
							}
						} catch (Exception e) {
							logger.error("...unable to process date...... " + e.getMessage());
							logger.trace("Exception :" + e);
						}
						
					}
						
					// A last successful end later than the chosen time replaces it. This lets a
					// completed backup raise the last-heard date but never lower it.
					long lastHeardDateTime = getTime(lastHeardDate);
					if(!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())){
						long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						if(lastHeardDateTime<lstsuccessBkpEndTime){
							lastHeardDate = getDateInFormat(lstsuccessBkpEndTime, "dd-MMM-yyyy HH:mm:ss");
						}
					}
					
					
					// The full timestamp string is converted back to a number and reformatted
					// date-only, matching the other date cells.
					long lastHeardTimeStamp = getTime(lastHeardDate);
					firstRow.add(getDateInFormat(lastHeardTimeStamp, "dd-MMM-yyyy"));
				}

				/*
				 * Total Data Backed Up for cell of each row.
				 */
				firstRow.add(backupOverviewElement.getStorageUtilized());
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error(" Exception in calculating percent  " + e.getMessage());
			}

			recordToAdd.add(firstRow);
		}

		return recordToAdd;
	}

	/**
	 * productType picks the layout. "Sharepoint" has no user column and no de-duplication, "ODB"
	 * shows an asset column and drops last heard, and any other value uses the device layout.
	 * header must be non-null.
	 */
	private List<List> updateValuesToExcelForDetailedDPS(Cloud cloud,
			List<BackupOverviewElement> protectedUsersBackupOverviewElementsList, long reportDate,
			ReportQueryElement reportQueryElement, String header, Set<String> protectedUsersSet, String productType) {
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		// Column counts: Sharepoint 7; ODB 8; other types 9. Non-Sharepoint layouts gain one
		// column when header is the long-running title.
		if ("Sharepoint".equals(productType)) {
			headerRow.add("Site Name");
			headerRow.add("SharePoint Policy Name");
			headerRow.add("First Backup Start Date");
			headerRow.add("First Backup End Date");
			headerRow.add("Most Recent Backup Start Date");
			headerRow.add("Most Recent Backup End Date");
			headerRow.add("Total Data Backed Up");
		} else {
			headerRow.add("User ID");
			if ("ODB".equals(productType))
				headerRow.add("Asset Name");
			else
				headerRow.add("Device Name");
			headerRow.add("Policy Name");
			headerRow.add("First Backup Start Date");
			headerRow.add("First Backup End Date");
			headerRow.add("Most Recent Backup Start Date");
			headerRow.add("Most Recent Backup End Date");
			if (!"ODB".equals(productType))
				headerRow.add("Last Heard Date");
			headerRow.add("Total Data Backed Up");
			// The header match is case-insensitive and repeated per row below, so the extra size
			// column appears in both header and data rows or in neither.
			if (header.equalsIgnoreCase("Long running backup details"))
				headerRow.add("Most Recent Backup Size");
		}

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(System.currentTimeMillis()));
		recordToAdd.add(headerRow1);

		List<String> userInputsRow = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			sb.append("Policy Name :" + policyNames +"   ");
		}
		sb.append("Number of days :" + reportQueryElement.getNoOfDays());
		userInputsRow.add(sb.toString());
		recordToAdd.add(userInputsRow);

		List<String> headerRow3 = new ArrayList<String>();
		// header is the section title and also the switch for the extra column, so callers must
		// pass the exact title text to get the size column.
		headerRow3.add(header);
		recordToAdd.add(headerRow3);

		recordToAdd.add(headerRow);
		for (BackupOverviewElement backupOverviewElement : protectedUsersBackupOverviewElementsList) {
			List<String> firstRow = new ArrayList<String>();
			try {
				// Sharepoint rows bypass the user-id set entirely and are neither checked against
				// it nor added to it.
				if (!"Sharepoint".equals(productType)) {
					if (protectedUsersSet.contains(backupOverviewElement.getUserId())) {
						logger.debug("user already added to the excel so skip this device...");
						continue;
					}
					// The set belongs to the caller and is updated here, so a user already listed
					// in an earlier call is skipped in later calls that share the same set.
					protectedUsersSet.add(backupOverviewElement.getUserId());
					/*
					 * Adding user id to first cell of each row.
					 */
					firstRow.add(backupOverviewElement.getUserId());
				}
				/*
				 * Adding device name to cell of each row.
				 */
				if (!StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
					firstRow.add(backupOverviewElement.getDeviceName());
				} else {
					firstRow.add("-");
				}

				/*
				 * Adding policy name to cell of each row.
				 */
				if ("Sharepoint".equals(productType)) {
					if (!StringUtils.isEmpty(backupOverviewElement.getSpPolicyName())) {
						firstRow.add(backupOverviewElement.getSpPolicyName());
					} else {
						firstRow.add("-");
					}
				} else if ("ODB".equals(productType)) {
					if (!StringUtils.isEmpty(backupOverviewElement.getOneDrivePolicyName())) {
						firstRow.add(backupOverviewElement.getOneDrivePolicyName());
					} else {
						firstRow.add("-");
					}
				} else if (!StringUtils.isEmpty(backupOverviewElement.getPolicyName())) {
					firstRow.add(backupOverviewElement.getPolicyName());
				} else {
					firstRow.add("-");
				}
				long firstBkpStartTime = getFirstBkpStartTime(backupOverviewElement);
				/*
				 * Adding First Backup Start Date to cell of each row.
				 */
				if (!StringUtils.isEmpty(getDateInFormat(firstBkpStartTime, "dd-MMM-yyyy"))) {
					firstRow.add(getDateInFormat(firstBkpStartTime, "dd-MMM-yyyy"));
				} else {
					firstRow.add("-");
				}

				long firstbackupEndTime = getTime(backupOverviewElement.getFirstBkpEndTime());
				/*
				 * Adding First Backup End Date to cell of each row.
				 */
				if (!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					firstRow.add(getDateInFormat(firstbackupEndTime, "dd-MMM-yyyy"));

				} else {
					firstRow.add("-");
				}

				String lastSuccessfulBackupEndTime = backupOverviewElement.getLastSuccessfulBackupEndTime();
				String lastSuccessfulBackupEndDate = "";
				boolean isFirstBkpCompleted = !StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime());
				String lastSuccessBkpStartDate = "";
				// Same derivation as the long-running builder, including writing the fallback
				// start time back into the element.
				if (isFirstBkpCompleted) {
					if (StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupStartTime())
							|| StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						backupOverviewElement
								.setLastSuccessfulBackupStartTime(backupOverviewElement.getLastBkpStartTime());
						lastSuccessfulBackupEndTime = null;
					}

					long lstBkpStartTime = getTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
					if (StringUtils.isNotEmpty(lastSuccessfulBackupEndTime)) {
						long lstBkpEndTime = getTime(lastSuccessfulBackupEndTime);
						lastSuccessfulBackupEndDate = getDateInFormat(lstBkpEndTime, "dd-MMM-yyyy");
					}

					lastSuccessBkpStartDate = getDateInFormat(lstBkpStartTime, "dd-MMM-yyyy");

				} else {
					lastSuccessBkpStartDate = null;
					lastSuccessfulBackupEndDate = null;

				}
				/*
				 * Adding Last Backup Start Date to cell of each row.
				 */
				if (!StringUtils.isEmpty(lastSuccessBkpStartDate)) {
					firstRow.add(lastSuccessBkpStartDate);
				} else {
					firstRow.add("-");
				}

				if (!StringUtils.isEmpty(lastSuccessfulBackupEndDate)) {
					firstRow.add(lastSuccessfulBackupEndDate);
				} else {
					firstRow.add("-");
				}

				// Last heard is only computed for non-Sharepoint, non-ODB types, matching the
				// header that omits that column for those products.
				if (!"Sharepoint".equals(productType)) {
					if (!"ODB".equals(productType)) {
						String lastHeardDate = "";
						if (!(backupOverviewElement.getLastAccessedTime() > 0
								|| StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime())
								|| StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())
								|| StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime()))) {
							/*
							 * If no backup end time or agent access time then set default value as -
							 */
							firstRow.add("-");
						} else {

							String lastAccessTime = getDateInFormat(backupOverviewElement.getLastAccessedTime(),
									"dd-MMM-yyyy HH:mm:ss");
							/*
							 * Last Heard date setting when new plan is subscribed but no backup has been
							 * performed.
							 */
							if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
								lastHeardDate = lastAccessTime;
							} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
								/*
								 * Last heard date where we are not getting last agent access and set last
								 * backup end time as last heard date
								 */
								lastHeardDate = backupOverviewElement.getLastBkpEndTime();
							} else {
								/*
								 * Both last agent access and bkp end time available then taking the max among
								 * those two and setting as last heard date
								 */
								

								try {
								
								
									// A parse failure leaves lastHeardDate empty and is only
									// logged; the later override and formatting steps still run on
									// it.
									SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
									Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());
									Date lastAgentAccessTime = sdf.parse(lastAccessTime);
									if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
										lastHeardDate = backupOverviewElement.getLastBkpEndTime();
									} else {
										lastHeardDate = lastAccessTime;
									}
								} catch (Exception e) {
									logger.error("...unable to process date...... " + e.getMessage());
									logger.trace("Exception :" + e);
								}

								
							}
								
							// A later last successful end overrides the chosen time. For example,
							// if the access time is later than the backup end but earlier than the
							// last successful end, the last successful end is shown.
							long lastHeardDateTime = getTime(lastHeardDate);
							if(!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())){
								long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
								if(lastHeardDateTime<lstsuccessBkpEndTime){
									lastHeardDate = getDateInFormat(lstsuccessBkpEndTime, "dd-MMM-yyyy HH:mm:ss");
								}
							}

							long lastHeardTimeStamp = getTime(lastHeardDate);
							firstRow.add(getDateInFormat(lastHeardTimeStamp, "dd-MMM-yyyy"));

						}
					}
				}
				/*
				 * Total Data Backed Up for cell of each row.
				 */
				firstRow.add(backupOverviewElement.getStorageUtilized());
				// Long-running sections put the size of the currently running backup in this cell,
				// next to the total storage cell.
				if (header.equalsIgnoreCase("Long running backup details")) {
					// Most Recent Backup Size for cell of each row.
					firstRow.add(backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFiles());
				}
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error(" Exception in calculating percent  " + e.getMessage());
			}

			recordToAdd.add(firstRow);
		}

		// Unlike the long-running builder, each detailed section ends with a blank one-cell row,
		// which keeps consecutive sections visually apart.
		List<String> emptyRow = new ArrayList<>();
		emptyRow.add("");
		recordToAdd.add(emptyRow);
		return recordToAdd;
	}

	/**
	 * Returns true as soon as any entry is named exactly "AAD Enabled"; the entry's value is not
	 * examined. An empty list gives false, and a null list throws NullPointerException.
	 */
	private static boolean isAADEnabled(List<CloudCustomisableDetails> list) {
		boolean isAADEnabled = false;
		for (CloudCustomisableDetails customisableDetails : list) {
			if ("AAD Enabled".equals(customisableDetails.getName())) {
				isAADEnabled = true;
				break;
			}
		}
		return isAADEnabled;
	}

	/**
	 * Each code is tested by an independent if, so a code matches at most one message. Code 0
	 * returns early, any unrecognised code yields the empty string, and 204 and 543 share the same
	 * text.
	 */
	private static String getCommentsForErrorCode(int errorCode) {
		String comments = "";
		if (errorCode == 0) {
			return "Newly created user";
		}
		if (errorCode == 201) {
			comments = "Site not present in SharePoint";
		}
		if (errorCode == 202) {
			comments = "User OneDrive license invalid";
		}
		if (errorCode == 203) {
			comments = "Insufficient space in OneDrive subscription to use for backup";
		}

		if (errorCode == 404) {
			comments = "User site not found. Make sure the email ID provided is valid";
		}
		if (errorCode == 403) {
			comments = "OneDrive permission denied";
		}
		if (errorCode == 204) {
			comments = "OneDrive target not assigned";
		}
		if (errorCode == 543) {
			comments = "OneDrive target not assigned";
		}
		if (errorCode == 544) {
			comments = "Invalid Mailbox License";
		}
		if (errorCode == 449) {
			comments = "MailBox does not exist for User";
		}
		if (errorCode == 450) {
			comments = "No secondary site admin privilege";
		}
		if (errorCode == 1947) {
			comments = "Storage limit exceeded";
		}
		return comments;
	}

	/**
	 * For example, an end of 10,000,000 ms and a start of 12,000,000 ms give 10,000,000 −
	 * 7,200,000 = 2,800,000. When the end string is empty, the converted start is returned
	 * unchanged.
	 */
	private static long getFirstBkpStartTime(BackupOverviewElement backupOverviewElement) {
		long firstBkpStartTime = getTime(backupOverviewElement.getFirstBkpStartTime());
		if (StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {
			long firstBkpEndTime = getTime(backupOverviewElement.getFirstBkpEndTime());
			if (firstBkpStartTime > firstBkpEndTime) {
				// start after end: assume the first backup began two hours before it ended
				firstBkpStartTime = firstBkpEndTime - (1000 * 60 * 60 * 2);
			}
		}
		return firstBkpStartTime;
	}

	/**
	 * Maps completion of the first backup to "Y" or "N" for a yes/no cell.
	 */
	private static String getFirstBkpCompletedState(boolean isFirstBkpCompleted) {
		String firstBkpCompleted;
		if (isFirstBkpCompleted) {
			firstBkpCompleted = "Y";
		} else {
			firstBkpCompleted = "N";
		}
		return firstBkpCompleted;
	}

	/**
	 * Any user not flagged active is labelled "Blocked"; no other status is possible.
	 */
	private static String getUserActiveStatus(BackupOverviewElement backupOverviewElement) {
		String userActive;
		if (backupOverviewElement.isUserActive()) {
			userActive = "Active";
		} else {
			userActive = "Blocked";
		}
		return userActive;
	}

	/**
	 * An inactive device returns "Blocked" before decoupling is checked, so an inactive decoupled
	 * device still reads "Blocked". An active device with no name reads "" if it has no
	 * installation date, and "Blocked" otherwise.
	 */
	private static String getDeviceActiveState(BackupOverviewElement backupOverviewElement, boolean isDeviceActive) {

		if (!isDeviceActive) {
			String deviceActive = "Blocked";
			return deviceActive;
		}
		String deviceActive;
		if (backupOverviewElement.isDecoupled()) {
			deviceActive = "Decoupled";
		} else if (isDeviceActive && !StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
			deviceActive = "Active";
		} else if (StringUtils.isEmpty(backupOverviewElement.getEpaInstallationDate())) {
			deviceActive = "";
		} else {
			deviceActive = "Blocked";
		}
		return deviceActive;
	}

	/**
	 * Example: status "COMPLETED", empty stored reason and a running backup give the server-busy
	 * message. Status "FAILED" with stored reason "X" gives "X". A non-running backup or an empty
	 * status always gives "".
	 */
	private static String getReason(BackupOverviewElement backupOverviewElement, String lastBkpStatus,
			boolean isBackupRunning) {
		String reason = backupOverviewElement.getReason();

		// STARTED, COMPLETED and SCANNING first clear the stored reason, so only the busy message
		// below can reappear for them.
		if (!StringUtils.isEmpty(lastBkpStatus) && ("STARTED".equalsIgnoreCase(lastBkpStatus)
				|| "COMPLETED".equalsIgnoreCase(lastBkpStatus)
				|| "SCANNING".equalsIgnoreCase(lastBkpStatus))) {
			reason = "";
		}

		if (StringUtils.isEmpty(backupOverviewElement.getReason())
				&& !"STARTED".equalsIgnoreCase(lastBkpStatus)
				&& "COMPLETED".equalsIgnoreCase(lastBkpStatus)) {
			reason = "Backup temporarily suspended because server is busy.Will be retried later";
		}
		// This check runs last, so it overrides both earlier assignments.
		if ((!isBackupRunning) || StringUtils.isEmpty(lastBkpStatus)) {
			reason = "";
		}
		return reason;
	}
}
