/*
 * Builds backup and restore report data for one cloud. It reads backup batches through
 * BackupBatchDao, and users by policy through UserDao, then turns each batch that has both a user
 * name and a device UUID into a report or history element. Along the way it derives size text,
 * percentages and remark or action text. The backup completion report and the failed-backup
 * history can be written as an Excel workbook to the HTTP response. Failed and restore histories
 * are sorted by lower-cased user name before use, and restore history also leaves out super-admin
 * users.
 */
package com.zallavia.report.service.impl;

import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.BackupBatchReportElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.util.DateUtil;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupAttempt;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {
    private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

    @Resource
    private BackupBatchDao backupBatchDao;

    @Resource
    private UserDao userDao;

    /**
     * Does nothing for an empty list, so no workbook is written to the response in that case.
     * Otherwise rows come from updateValuesToExcelBackup and are written through
     * writeExcelForReport. The workbook is closed by try-with-resources, and any exception is only
     * logged at debug level, so the caller gets no sign that writing failed.
     */
    private void createExcelBackupBatch(int cloudId,
			List<BackupBatchReportElement> backupBatchReportElements, ReportQueryElement reportQueryElement, Cloud cloud, HttpServletResponse response) {
		if(!backupBatchReportElements.isEmpty()) {
		logger.debug("inside the Report for BackupBatch");
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {

			// Row 0 holds the generation timestamp, row 1 holds the nine column headers, and each
			// later row belongs to one report element.
			List<List> recordToAdd = updateValuesToExcelBackup(backupBatchReportElements);
			createExcelForXlsx(recordToAdd, workbook);
			String fileName = "Backup_completion_report";
			// StringUtils.isEmpty treats null as empty, so the fixed default name is kept unless
			// the query carries a real display name.
			if (!StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
				fileName = "RestoreHistory_From_Scheduler_" + reportQueryElement.getDisplayName();
			}
			writeExcelForReport(workbook, fileName, cloud, response);
		} catch (Exception e) {
			logger.debug("Exception while creating the excel sheet for Backup Completion Report" + e);
		}
		}
	}

	/**
	 * Every data row gets exactly nine cells in header order, because each branch adds either a
	 * value or "-". This keeps columns aligned in the sheet even when fields are missing.
	 */
	private List<List> updateValuesToExcelBackup(List<BackupBatchReportElement> backupBatchReportElements) {
		logger.debug("inside the Report for Backup Batch: Backup completion report");
		List<List> recordToAdd = new ArrayList();
		List<String> headerRow = new ArrayList<String>();
		// The time is formatted once, so the banner row shows a single generation time for the
		// whole report.
		String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
	
			headerRow.add("User Id");
			headerRow.add("Asset Name");
			headerRow.add("Start Time");
			headerRow.add("End Time");
			headerRow.add("Total No. of Files");
			headerRow.add("Uploaded Size");
			headerRow.add("Backup Completion %");
			headerRow.add("Status");
			headerRow.add("Remark");

			List<String> headerRow1 = new ArrayList<String>();
			headerRow1.add("Report generated on " + currentDate);
			
	
		// The banner row must be added before the header row so the sheet starts with the
		// timestamp.
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);

		for (BackupBatchReportElement backupBatchReportElement : backupBatchReportElements) {
			List<String> firstRow = new ArrayList<String>();
			if (!StringUtils.isEmpty(backupBatchReportElement.getUserName())) {
				firstRow.add(backupBatchReportElement.getUserName());
			} else {
				firstRow.add("-");
			}
			if (!StringUtils.isEmpty(backupBatchReportElement.getDeviceName())) {
				firstRow.add(backupBatchReportElement.getDeviceName());
			} else {
				firstRow.add("-");
			}

			if (!StringUtils.isEmpty(getDate(backupBatchReportElement.getBatchStartTimestamp()))) {
				firstRow.add(getDate(backupBatchReportElement.getBatchStartTimestamp()));
			} else {
				firstRow.add("-");
			}
			// An end time is shown only for COMPLETED batches. A running or failed batch shows "-"
			// even when it has an end timestamp.
			if (!StringUtils.isEmpty(getDate(backupBatchReportElement.getBatchEndTimestamp()))
					&& backupBatchReportElement.getStatus().equals("COMPLETED")) {
				firstRow.add(getDate(backupBatchReportElement.getBatchEndTimestamp()));
			} else {
				firstRow.add("-");
			}

			if (!StringUtils.isEmpty(backupBatchReportElement.getTotalNoOfFiles())) {
				firstRow.add(backupBatchReportElement.getTotalNoOfFiles());
			} else {
				firstRow.add("-");
			}

			// This shows the with-unit text prepared in getBackupBatchForReport only when the raw
			// size parses to a non-zero number. For example, "0" gives "-". A non-numeric size
			// throws NumberFormatException, which reaches the catch in createExcelBackupBatch and
			// ends the report.
			if (StringUtils.isNotEmpty(backupBatchReportElement.getUploadedSize()) && 
					Long.parseLong( backupBatchReportElement.getUploadedSize() )!=0) {
				firstRow.add(backupBatchReportElement.getUploadedSizeWithUnit());
			} else {
				firstRow.add("-");
			}
			// A percentage is shown only while a batch is neither SCANNING nor COMPLETED. For
			// example, status FAILED with "40" gives "40%", while a COMPLETED batch shows "-".
			if (StringUtils.isNotEmpty(backupBatchReportElement.getPercentageCompleted())
					&& !backupBatchReportElement.getStatus().equals("SCANNING")
					&& !backupBatchReportElement.getStatus().equals("COMPLETED")) {
				firstRow.add(backupBatchReportElement.getPercentageCompleted().concat("%"));
			} else {
				firstRow.add("-");
			}

			String status = backupBatchReportElement.getStatus();
			if (StringUtils.isNotEmpty(status)) {
				firstRow.add(status);
			} else {
				firstRow.add("-");
			}
			if (StringUtils.isNotEmpty(backupBatchReportElement.getRemark())) {
				firstRow.add(backupBatchReportElement.getRemark());
			} else {
				firstRow.add("-");
			}

			recordToAdd.add(firstRow);
		}
		return recordToAdd;
	}
	
	
	/**
	 * Adds restore batches to the caller's list, which is changed in place, then converts them to
	 * history elements. With policy names, it looks up the users under those policies and queries
	 * each user in turn, with product type defaulting to "backup". Without policy names, it runs
	 * one query by the query's device name. Dates are widened to the start and end of their days.
	 */
	private List<BackupHistoryElement> getRestoreElements(Cloud cloud,
			ReportQueryElement reportQueryElement, List<BackupBatch> backupBatchList) {
		int cloudId = cloud.getCloudId();
		
		if(!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			String productType = "backup";
			
			if(StringUtils.isNotEmpty(reportQueryElement.getProductType())) {
				productType = reportQueryElement.getProductType();
			}
			
		List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(), productType);
		for (User user : userList) {	
			// For SharePoint, the user name with " (Microsoft SharePoint)" appended is passed in
			// the device-name position to the paged query. Every other product uses the
			// unpaginated query keyed by user name.
			if("Sharepoint".equals(productType)) {
				backupBatchList.addAll(backupBatchDao.getAllBackupBatchForJobType(cloudId,
						user.getUserName().concat(" (Microsoft SharePoint)"), "", "RESTORE", "",
						Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
						Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), reportQueryElement.getSkipValue()));
			}else {
				backupBatchList.addAll(backupBatchDao.getAllBackupBatchForJobTypeWOPagination(cloudId, "",user.getUserName(), "RESTORE", "",
						Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
						Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), reportQueryElement.getProductType()));
			}
		}
		}else {
			backupBatchList.addAll(
					backupBatchDao.getAllBackupBatchForJobTypeWOPagination(cloudId,reportQueryElement.getDeviceName(), "", "RESTORE", "",
							Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
							Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), reportQueryElement.getProductType()));
		}
				// A "0/0" uploaded-files value is replaced by "0" on batches that have both a user
				// name and a device UUID.
				for (BackupBatch backupBatch : backupBatchList) {
			if (backupBatch != null && !StringUtils.isEmpty(backupBatch.getUserName())
					&& !StringUtils.isEmpty(backupBatch.getDeviceUUID())
					&& "0/0".equalsIgnoreCase(backupBatch.getUploadedFiles())) {
				backupBatch.setUploadedFiles("0");
			}
		}
		List<BackupHistoryElement> backupHistoryElements = getBackupBatchElementsForRestore(cloudId, backupBatchList);

		// The user filter keeps elements that have no user name, as well as exact, case-sensitive
		// matches.
		if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
			backupHistoryElements = backupHistoryElements.stream()
					.filter(element -> StringUtils.isEmpty(element.getUserName())
							|| element.getUserName()
									.equals(reportQueryElement.getUserName()))
					.collect(Collectors.toList());
		}

		// Sorts by lower-cased user name, so "alice" and "Alice" compare equal.
		Collections.sort(backupHistoryElements, new Comparator<BackupHistoryElement>() {

			@Override
			public int compare(BackupHistoryElement u1, BackupHistoryElement u2) {
				if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null) {
					return new CompareToBuilder().append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase())
							.toComparison();
				} else {
					return -1;
				}
			}
		});

		return backupHistoryElements;
	}

    /**
     * Reads every batch whose start or end time falls within the single day given by onDate,
     * passing the running-backups flag straight to the DAO. Each batch is copied into a report
     * element through BeanUtils.copyProperties, which matches properties by name. Only elements
     * with both a user name and a device UUID are returned.
     */
    @Override
    public List<BackupBatchReportElement> getBackupBatchForReport(
			Cloud cloud, ReportQueryElement reportQueryElement) {
		List<BackupBatch> backupBatchList = new ArrayList();
		int cloudId = cloud.getCloudId();

		List<BackupBatchReportElement> backupBatchReportElements = new ArrayList();
		
		backupBatchList.addAll(backupBatchDao.getAllBackupBatchForJobTypeWithStartOrEndTime(cloudId,
				reportQueryElement.getDeviceName(), reportQueryElement.getUserName(), reportQueryElement.getJobType(),
				"", Long.valueOf(getStartOfDay(reportQueryElement.getOnDate())),
				Long.valueOf(getEndOfDay(reportQueryElement.getOnDate())),
				reportQueryElement.isCurrentRunningBackups()));

		logger.debug("backupBatchList returned from database={}", Integer.valueOf(backupBatchList.size()));
		for (BackupBatch backupBatch : backupBatchList) {
			BackupBatchReportElement backupBatchReportElement = new BackupBatchReportElement();
			BeanUtils.copyProperties(backupBatch, backupBatchReportElement);
			// The percentage defaults to 100, and the branches below lower it only when a size or
			// total says otherwise.
			long percent = 100L;
			logger.debug("the individual backup batch element is {} ", backupBatchReportElement);
			if (backupBatchReportElement != null && !StringUtils.isEmpty(backupBatchReportElement.getUserName()) &&
					!StringUtils.isEmpty(backupBatchReportElement.getDeviceUUID())) {
				
				if (StringUtils.isNotEmpty(backupBatchReportElement.getUploadedSize())) {
					logger.debug("backup batch uploaded size={}", backupBatchReportElement.getUploadedSize());
					// Sizes of 1024 or less show as "1.00 KB". Larger sizes are divided by 1024
					// with integer division before formatting; for example, 5000 becomes 4.
					if (Long.parseLong(backupBatchReportElement.getUploadedSize()) > 1024L) {
						backupBatchReportElement.setUploadedSizeWithUnit(
								formatFileSizeIncludeKB(Long.parseLong(backupBatchReportElement.getUploadedSize()) / 1024L));
					} else {
						backupBatchReportElement.setUploadedSizeWithUnit("1.00 KB");
					}
					// Integer percentage: uploaded 250 against a total of 1000 gives 25. A zero
					// total or a COMPLETED status gives 100, which also avoids dividing by zero.
					if (backupBatchReportElement.getTotalSizeToUpload() != 0L && !backupBatchReportElement.getStatus().equals("COMPLETED")) {
						percent = Long.parseLong(backupBatchReportElement.getUploadedSize()) * 100L
								/ backupBatchReportElement.getTotalSizeToUpload();
					}else {
						percent=100L;
					} 
				} 
				logger.debug("The percentage of files uploaded={} ", Long.valueOf(percent));
				// With no uploaded size, the percentage is 0 when a total exists and stays at 100
				// when the total is zero.
				if (StringUtils.isEmpty(backupBatchReportElement.getUploadedSize()))
					if (backupBatchReportElement.getTotalSizeToUpload() != 0L) {
						percent = 0L;
					}
				backupBatchReportElement.setPercentageCompleted(String.valueOf(percent));
				// Completed batches and batches with error code "0" get "-" as their remark. All
				// others get text derived from the batch.
				if(backupBatchReportElement.getStatus().equals("COMPLETED") || "0".equals(backupBatch.getErrorCode()) ) {
					backupBatchReportElement.setRemark("-");
				}else {
					backupBatchReportElement.setRemark(getCommentsForBackupBatch(backupBatch));
				}
				backupBatchReportElements.add(backupBatchReportElement);
			}
		}
		return backupBatchReportElements;
	}

	/**
	 * Returns false, without touching the response, when no failed batches are found. It returns
	 * true only after the workbook has been handed to createExcelFailedBackupHistory.
	 */
	@Override
	public boolean createFailedNotificationHistoryElement(Cloud cloud, ReportQueryElement reportQueryElement, HttpServletResponse response) {
		List<BackupBatch> backupBatchList = new ArrayList();
		int cloudId = cloud.getCloudId();
		if(CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			// page through the failed batches until an empty page comes back
			int skip = 0;
			while (true) {
				// skip grows by one each round and is passed to the DAO unchanged. The loop ends
				// only when the DAO returns an empty or null list.
				List<BackupBatch> backupBatchListNew = backupBatchDao.getAllBackupBatchForStatus(cloudId, "FAILED",
						Long.valueOf(getStartDateNew(reportQueryElement.getStartDate())),
						Long.valueOf(getEndOfDayNew(reportQueryElement.getEndDate())), reportQueryElement.getUserName(), reportQueryElement.getDeviceName(),
						skip);
				if (CollectionUtils.isEmpty(backupBatchListNew)) {
					logger.debug("data is empty so break for skip value :" + skip);
					break;
				}
				logger.debug(backupBatchList.size() + " Size : " + backupBatchListNew.size() + " for skip value " + skip);
				backupBatchList.addAll(backupBatchListNew);
				skip = skip + 1;
			}
		}else {			
			 // On the policy path, the product type is fixed to "backup" and each user gets one
			 // query with the query's own skip value and an empty device name. No paging loop runs
			 // here.
			 String productType = "backup";
			  List<User> userList = userDao.getAllUsersByPolicyNames(cloudId,reportQueryElement.getPolicyNames(), productType); 
				for (User user : userList) { backupBatchList.addAll(backupBatchDao
						.getAllBackupBatchForStatus(cloudId, "FAILED",
								Long.valueOf(getStartDateNew(reportQueryElement.getStartDate())),
								Long.valueOf(getEndOfDayNew(reportQueryElement.getEndDate())),
								user.getUserName(), "", reportQueryElement.getSkipValue()));
					}
				}
		
		List<BackupHistoryElement> backupHistoryElements = getBackupBatchElements(cloudId, backupBatchList);

		Collections.sort(backupHistoryElements, new Comparator<BackupHistoryElement>() {

			@Override
			public int compare(BackupHistoryElement u1, BackupHistoryElement u2) {
				if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null) {
					return new CompareToBuilder().append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase())
							.toComparison();
				} else {
					return -1;
				}
			}
		});
		// This check comes after sorting, so an empty result returns before any workbook is
		// created.
		if (CollectionUtils.isEmpty(backupHistoryElements)) {
			return false;
		}
		

		createExcelFailedBackupHistory(cloudId, backupHistoryElements, reportQueryElement, cloud, response);
		return true;
	}


	/**
	 * Converts failed batches into history elements and skips any batch missing a user name or a
	 * device UUID. The office-product flag is set when the device name mentions Exchange, OneDrive
	 * or SharePoint, and it changes the action text chosen for the error code.
	 */
	private List<BackupHistoryElement> getBackupBatchElements(int cloudId, List<BackupBatch> backupBatchList) {
		List<BackupHistoryElement> backupHistoryElements = new ArrayList<BackupHistoryElement>();
		for (BackupBatch backupBatch : backupBatchList) {
			if (StringUtils.isEmpty(backupBatch.getUserName())
					|| StringUtils.isEmpty(backupBatch.getDeviceUUID())) {
				continue;
			}
			boolean officeProduct = false;
			 if(backupBatch.getDeviceName().contains("Microsoft Exchange") ||
					  backupBatch.getDeviceName().contains("Microsoft OneDrive") ||
					  backupBatch.getDeviceName().contains("Microsoft SharePoint") ) { 
				 officeProduct = true; 
				 }  
			
			BackupHistoryElement backupHistoryElement = getBackupBatchHistoryElement(cloudId, backupBatch);
			backupHistoryElement.setAction(getCommentsForBackupBatch(backupBatch.getErrorCode(),officeProduct));
			backupHistoryElements.add(backupHistoryElement);
		}

		logger.debug("last....." + backupHistoryElements.size());

		return backupHistoryElements;
	}
	
	/**
	 * Turns the attempts of one backup into attempt elements whose uploaded-file count grows with
	 * each attempt. Percentages are computed against the total taken from the backup's
	 * uploaded-files value. The whole loop sits inside one try, so an exception stops the
	 * remaining attempts but keeps the elements already built. The result is ordered with the
	 * newest start first.
	 */
	private List<BackupAttemptElement> getBackupAttempsElements( List<BackupAttempt> backupBatchList, BackupHistoryElement backupBatch) {
		List<BackupAttemptElement> backupHistoryElements = new ArrayList<BackupAttemptElement>();
		try {
			long totalNoUploadedFiles = 0;
		for (BackupAttempt backupBatchAttempt : backupBatchList) {
			
			BackupAttemptElement backupActivityHistoryElement = new BackupAttemptElement();
			backupActivityHistoryElement.setDeviceName(backupBatchAttempt.getDeviceName());
			backupActivityHistoryElement.setUserName(backupBatchAttempt.getUserName());
			backupActivityHistoryElement.setStartTimeLong(backupBatchAttempt.getBatchStartTimestamp());
			backupActivityHistoryElement.setStartTime(getDate(backupBatchAttempt.getBatchStartTimestamp()));
			backupActivityHistoryElement.setStartTime(DateUtil.getDateInddMMMyyyy(backupBatchAttempt.getBatchStartTimestamp()));
			backupActivityHistoryElement.setStatus(backupBatchAttempt.getStatus());
			backupActivityHistoryElement.setEndTimeLong(backupBatchAttempt.getBatchEndTimestamp());
			backupActivityHistoryElement.setEndTime(DateUtil.getDateInddMMMyyyy(backupBatchAttempt.getBatchEndTimestamp()));
			backupActivityHistoryElement.setTotalNoOfFiles(backupBatchAttempt.getTotalNoOfFiles() + "");
			if(StringUtils.isNotEmpty(backupBatchAttempt.getUploadedSize())) {
				// The size is divided by 1024 with integer division before formatting; a missing
				// size shows "0.00 MB".
				backupActivityHistoryElement.setUploadedSize(formatFileSize(Long.parseLong(backupBatchAttempt.getUploadedSize())/(1024)));
			}else {
				logger.debug("size..0MB");
				backupActivityHistoryElement.setUploadedSize("0.00 MB");
			}
			BackupBatch backupBatch2 = new BackupBatch(); 
			  BeanUtils.copyProperties(backupBatchAttempt,backupBatch2);
			  boolean officeProduct = false;
			if(backupBatchAttempt.getDeviceName().contains("Microsoft Exchange") ||
					backupBatchAttempt.getDeviceName().contains("Microsoft OneDrive") ||
					backupBatch.getDeviceName().contains("Microsoft SharePoint") ) { 
				officeProduct = true; 
				}
				String comments = getCommentsForBackupBatch(backupBatch2.getErrorCode(),officeProduct);
			
			try {
				String uploadedFiles = backupBatch.getUploadedFiles();
				if (StringUtils.isEmpty(uploadedFiles)) {
					uploadedFiles = "0/0";
				}
				// uploadedFiles is read as "done/total", and only the second part is used; for
				// example, "30/120" gives 120. A value without "/" throws, and the inner catch
				// leaves this element's percentage unset.
				String[] parts = uploadedFiles.split("/");
				long actualNoOfFiles = Long.parseLong(parts[1]);
				
				// Running total across attempts. With a total of 120 and attempts of 50 and 40
				// files, the counts are 50 then 90, and the remaining files are 70 then 30.
				totalNoUploadedFiles = totalNoUploadedFiles+backupBatchAttempt.getTotalNoOfFiles();
				long noOfFilesRemaing = actualNoOfFiles-totalNoUploadedFiles;
				logger.debug(comments+"...noOfFilesRemaing.."+noOfFilesRemaing);
				logger.debug("...actualNoOfFiles.."+actualNoOfFiles);
				logger.debug("...totaolNoFiles.." +totalNoUploadedFiles);
				// When both the total and the remaining count are zero, "100 %" is shown directly
				// instead of being computed.
				if(actualNoOfFiles == 0 && noOfFilesRemaing == 0) {
					backupActivityHistoryElement.setUploadedPercentage(String.valueOf("100 %"));
				}else {
					backupActivityHistoryElement.setUploadedPercentage(String.valueOf(getPercentageCompleted1(totalNoUploadedFiles, actualNoOfFiles)) + " %");
				}
			} catch (Exception e) {
				logger.trace(" EXCEPTION..... " + e);
			}
			logger.debug(String.valueOf(backupBatchAttempt.getId()) + "..%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%...."
					+ backupActivityHistoryElement.getUploadedPercentage());
			backupActivityHistoryElement.setTotalNoUploadedFiles(totalNoUploadedFiles);
			backupActivityHistoryElement.setComments(comments);
			backupActivityHistoryElement.setBatchId(backupBatch.getBatchId().toString());
			backupActivityHistoryElement.setAction(getCommentsForBackupBatch(backupBatchAttempt.getErrorCode(),officeProduct));
			backupActivityHistoryElement.setErrorCode(backupBatchAttempt.getErrorCode());
			backupHistoryElements.add(backupActivityHistoryElement);
		}
		}catch (Exception e) {
			logger.trace(" EXCEPTION..... " + e);
		}
		// Sorts by start time in descending order, so the latest attempt comes first.
		Comparator<BackupAttemptElement> comparator = Comparator
		 .comparing(BackupAttemptElement::getStartTimeLong)
		 .reversed(); 
		backupHistoryElements = backupHistoryElements.stream().filter(Objects::nonNull)
		 .sorted(comparator)
		.collect(Collectors.toList());
		
		return backupHistoryElements;
	}
	
	/**
	 * Integer percentage of the first argument over the second. For example, 30 and 120 give 25,
	 * and a zero second argument gives 0.
	 */
	private long getPercentageCompletedNew(long totalNoOfFiles, long noOfFilesRemaining) {

		long percentage = 0L;
		logger.debug(" totalNoOfFiles..... " + totalNoOfFiles);
		logger.debug(" noOfFilesRemaining....new. " + noOfFilesRemaining);

		if (noOfFilesRemaining != 0) {
			percentage = (totalNoOfFiles * 100) / noOfFilesRemaining;
		}
		return percentage;
	}
	
	/**
	 * Builds restore history elements and skips null batches, batches missing a user name or
	 * device UUID, and batches belonging to any user in the super-admin set. That set is fetched
	 * once for each call.
	 */
	private List<BackupHistoryElement> getBackupBatchElementsForRestore( int cloudId,  List<BackupBatch> backupBatchList) {
		List<BackupHistoryElement> backupHistoryElements = new ArrayList<BackupHistoryElement>();

		// restores by super admins are left out of the history
		Set<String> superAdmins = userDao.getAllSuperAdmins(cloudId);

		for (BackupBatch backupBatch : backupBatchList) {
			if (backupBatch == null || StringUtils.isEmpty(backupBatch.getUserName())
					|| StringUtils.isEmpty(backupBatch.getDeviceUUID())
					|| (!CollectionUtils.isEmpty(superAdmins) && superAdmins.contains(backupBatch.getUserName())))
			{
				continue;
			}
			boolean officeProduct = false;
			 if(backupBatch.getDeviceName().contains("Microsoft Exchange") ||
					  backupBatch.getDeviceName().contains("Microsoft OneDrive") ||
					  backupBatch.getDeviceName().contains("Microsoft SharePoint") ) { 
				 officeProduct = true; 
				 }  
			BackupHistoryElement backupHistoryElement = getBackupBatchElementsForRestore(cloudId, backupBatch);
			backupHistoryElement.setAction(getCommentsForBackupBatch(backupBatch.getErrorCode(),officeProduct));
			// The status is replaced by restore-history text derived from the error code. Batches
			// still STARTED are then overridden below.
			backupHistoryElement.setStatus(getCommentsForRestoreHistory(backupBatch.getErrorCode()));
			// This comparison ignores case. A started restore gets "-" for its end times and
			// restored files, zero for its counts, and the status "Started".
			if (backupBatch.getStatus().equalsIgnoreCase("STARTED")) {
				backupHistoryElement.setRestoreEndTime("-");
				backupHistoryElement.setEndTime("-");
				backupHistoryElement.setNoOfFiles(0l);
				backupHistoryElement.setRestoredFiles("-");
				backupHistoryElement.setRestoredSize(0l);
				backupHistoryElement.setStatus("Started");
			}
			backupHistoryElements.add(backupHistoryElement);
		}

		return backupHistoryElements;
	}
	
	
	

}
