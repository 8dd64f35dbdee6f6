/*
 * Builds report data for backups, restores and audit history, and writes the audit history as an
 * Excel workbook. Report queries carry a day range that is widened to whole days before backup
 * batches are fetched. Each fetched batch is then flattened into a display element with a status,
 * file counts, an upload percentage and a comment text chosen from its error code. The audit path
 * fills an XSSF workbook and hands it to the report writer along with the HTTP response. The only
 * state between calls is the set of injected DAOs.
 */
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.RestoreEventsElement;
import com.zallavia.paracloud.util.DateUtil;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.EventHubDao;
import com.zallavia.pcbd.dao.ReportSchedulerDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupAttempt;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreEvents;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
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
	private ReportSchedulerDao reportSchedulerDao;

	@Resource
	private UserDao userDao;

	@Resource
	private AuditHistoryDao auditHistoryDao;

	@Resource
	private EventHubDao eventHubDao;


	/**
	 * Returns the fourth and fifth space-separated cron fields joined by a slash, for example "0 0
	 * 12 15 6 ?" gives "15/6". Fewer than five fields give an empty string.
	 */
	private String getDateFromCron(String cron) {
		String split[] = cron.split(" ");

		StringBuilder cronExpresion = new StringBuilder();
		if (split.length >= 5) {
			cronExpresion.append(split[3] + "/" + split[4]);
		}
		return cronExpresion.toString();
	}

	/**
	 * Returns the sixth space-separated cron field, for example "?" from "0 0 12 15 6 ?".
	 */
	private String getDaysFromCron(String cron) {
		String split[] = cron.split(" ");

		StringBuilder cronExpresion = new StringBuilder();

		cronExpresion.append(split[5]);
		return cronExpresion.toString();
	}

	public ReportSchedulerDao getReportSchedulerDao() {
		return reportSchedulerDao;
	}

	public void setReportSchedulerDao(ReportSchedulerDao reportSchedulerDao) {
		this.reportSchedulerDao = reportSchedulerDao;
	}

	@Override
	public RestoreProgressEvents getRestoreEventProgressByUUID(int cloudId, String deviceUUID) {
		return eventHubDao.getRestoreEventProgressByUUID(cloudId, deviceUUID);
	}

	@Override
	public boolean createExcelBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement, String productType) {

		// The summary is built first and then passed to the Excel writer, so the writer only sees
		// data already gathered for this query. The method returns true whenever no exception
		// escapes.
		CloudOverviewElement cloudOverviewElement = getBackupSummary(cloud, reportQueryElement, productType);
		createExcelOfBackupSummary(cloud, cloudOverviewElement, reportQueryElement, productType);
		return true;
	}

	@Override
	public RestoreEventsElement getRestoreEventByUUIDAndFolder(int cloudId, String deviceUUID,
			String destinationFolder) {
		logger.debug(".....deviceUUID......." + deviceUUID);
		// Returns null when no restore event exists for the device, so callers must check for
		// null.
		RestoreEvents restoreEventByUUIDAndFolder = eventHubDao.getRestoreEventsByDestUUIDAndFolder(cloudId, deviceUUID);
		RestoreEventsElement elements = null;
		if (restoreEventByUUIDAndFolder != null) {
			try {
				// The element is created before the copying starts, so a failure partway through
				// returns a partly filled element rather than null.
				elements = new RestoreEventsElement();
				logger.debug("...Inside loop...." + String.valueOf(restoreEventByUUIDAndFolder.getId()));
				// Spring's copyProperties only copies top-level properties whose names match. The
				// nested file info therefore has to be mapped into a FileElement by hand below.
				BeanUtils.copyProperties(restoreEventByUUIDAndFolder, elements);
				elements.setSuspendBackup(restoreEventByUUIDAndFolder.isSuspendBackup());
				elements.setId(restoreEventByUUIDAndFolder.getId());
				FileElement fileElement = new FileElement();
				fileElement.setFileCompletePath(restoreEventByUUIDAndFolder.getFileInfo().getFilePath());
				fileElement.setFolder(restoreEventByUUIDAndFolder.getFileInfo().isFolder());
				fileElement.setBackupId(restoreEventByUUIDAndFolder.getFileInfo().getId());
				elements.setFileElement(fileElement);
			} catch (Exception e) {
				logger.error(".... exception......" + e.getMessage());
			}

		}
		return elements;
	}

	@Override
	public NotificationElementList getFailedNotificationHistoryElementForReport(Cloud cloud,
			ReportQueryElement reportQueryElement) {
		NotificationElementList elementList = new NotificationElementList();
		List<BackupBatch> backupBatchList = new ArrayList<>();
		int cloudId = cloud.getCloudId();
		// When policy names are given, the batches of every user under those policies are fetched,
		// with an empty device filter. Otherwise the query's own user and device name filters are
		// used.
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {

			String productType = "backup";
			List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
					productType);
			List<String> users = new ArrayList<>();
			for (User user : userList) {
				users.add(user.getUserName());
			}
			// This branch adds to a new ArrayList, so the result list can be changed later. The
			// other branch uses the DAO's list directly.
			backupBatchList
					.addAll(backupBatchDao.getAllBackupBatchForStatus(cloudId, "FAILED",
							Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
							Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), users, ""));
		} else {
			backupBatchList = backupBatchDao.getAllBackupBatchForStatus(cloudId, "FAILED",
					Long.valueOf(getStartOfDay(reportQueryElement.getStartDate())),
					Long.valueOf(getEndOfDay(reportQueryElement.getEndDate())), reportQueryElement.getUserName(),
					reportQueryElement.getDeviceName());
		}

		// The delayed and current-batch lists are set to empty lists rather than left null, so
		// consumers can iterate them without null checks.
		List<NotificationHistoryElement> notificationHistoryElements = getReportNotificationHistoryElements(cloudId,
				backupBatchList, "both", false);
		elementList.setNotificationHistoryElementList(notificationHistoryElements);
		elementList.setDelayedNotificationHistoryElements(new ArrayList<>());
		elementList.setCurrentBatchElements(new ArrayList<>());

		return elementList;

	}

	@Override
	public List<BackupActivityHistoryElement> getBackupBatchHistoryElementForWeeklyMail(int cloudId,
			ReportQueryElement getBackupHistoryElement) {

		// The start and end dates are widened to the start and end of their days before the query,
		// so a single-day range still covers that whole day.
		List<BackupBatch> backupBatchList = backupBatchDao.getAllBackupBatch(cloudId,
				getBackupHistoryElement.getUserName(), getBackupHistoryElement.getDeviceName(),
				Long.valueOf(getStartOfDay(getBackupHistoryElement.getStartDate())),
				Long.valueOf(getEndOfDay(getBackupHistoryElement.getEndDate())));
		logger.debug(getStartOfDay(getBackupHistoryElement.getStartDate()) + "<<<<<<<<<<<<<<<<start:end>>>>>>>>>>>>>>>>>>>>>>>"
				+ getEndOfDay(getBackupHistoryElement.getEndDate()));
		// With no batch in the range, the report falls back to the device's last backup report. It
		// keeps only the batches whose status is not exactly "COMPLETED", so finished devices show
		// no rows.
		if (CollectionUtils.isEmpty(backupBatchList)) {
			logger.debug("...backupBatchList... is Empty so check last backup batch...");
			List<BackupBatch> batchlist = backupBatchDao.getLastBackupReport(cloudId, "",
					getBackupHistoryElement.getUserName(), getBackupHistoryElement.getDeviceName());
			logger.debug("last backup batch size : " + batchlist.size());
			if (!CollectionUtils.isEmpty(batchlist)) {
				for (BackupBatch batch : batchlist) {
					if (!batch.getStatus().equals("COMPLETED")) {
						logger.debug("..." + batch.getBatchEndTimestamp());
						backupBatchList.add(batch);
					}
				}
			}
		}
		logger.debug(getBackupHistoryElement.getDeviceName() + "backupBatchList count : " + backupBatchList.size());
		List<BackupActivityHistoryElement> backupBatchElements = getBackupBatchElementsNew(cloudId, backupBatchList);

		return backupBatchElements;

	}

	/**
	 * Converts each batch into one display row, in the input order. It runs one attempt query per
	 * batch, so the number of DAO calls grows with the number of batches.
	 */
	private List<BackupActivityHistoryElement> getBackupBatchElementsNew(int cloudId,
			List<BackupBatch> backupBatchList) {

		List<BackupActivityHistoryElement> backupHistoryElements = new ArrayList<>();
		for (BackupBatch backupBatch : backupBatchList) {
			BackupActivityHistoryElement backupActivityHistoryElement = new BackupActivityHistoryElement();
			backupActivityHistoryElement.setDeviceName(backupBatch.getDeviceName());
			backupActivityHistoryElement.setUserName(backupBatch.getUserName());
			backupActivityHistoryElement.setStartTimeLong(backupBatch.getBatchStartTimestamp());
			backupActivityHistoryElement.setEndTimeLong(backupBatch.getBatchEndTimestamp());
			backupActivityHistoryElement.setStartTime(DateUtil.getDateInddMMMyyyy(backupBatch.getBatchStartTimestamp()));
			backupActivityHistoryElement.setEndTime(DateUtil.getDateInddMMMyyyy(backupBatch.getBatchEndTimestamp()));
			backupActivityHistoryElement.setStatus(backupBatch.getStatus());
			backupActivityHistoryElement.setStartTimeInMillis(backupBatch.getBatchStartTimestamp());
			backupActivityHistoryElement.setEndTimeInMillis(backupBatch.getBatchEndTimestamp());
			backupActivityHistoryElement.setErrorCode(backupBatch.getErrorCode());
			// The total file count starts at zero when missing. Further down it is parsed again
			// from the trimmed text.
			if (backupBatch.getTotalNoOfFiles() != null) {
				backupActivityHistoryElement.setTotalNumberOfFiles(Long.parseLong(backupBatch.getTotalNoOfFiles()));
			} else {
				backupActivityHistoryElement.setTotalNumberOfFiles(0L);
			}
			backupActivityHistoryElement.setType(backupBatch.getJobType());
			List<BackupAttempt> attempts = backupBatchDao.getAllBackupAttemptById(cloudId,
					backupBatch.getId().toString());

			if (!CollectionUtils.isEmpty(attempts)) {
				backupActivityHistoryElement.setAttemptIsThere(true);
			}
			// Device names without the "Microsoft " marker get a size-based percentage from their
			// upload attempts. Names with the marker get a file-count percentage taken from the
			// uploaded-files text.
			if (!backupBatch.getDeviceName().contains("Microsoft ")) {
				if (!CollectionUtils.isEmpty(attempts)) {
					String uploadedSize = getUploadedSize(attempts, backupBatch);
					backupActivityHistoryElement.setAttemptIsThere(true);

					// A completed batch is always shown at "100 %", even if the summed attempt
					// sizes are below the total size to upload.
					if (backupBatch.getStatus().equalsIgnoreCase("COMPLETED")) {
						backupActivityHistoryElement.setUploadedPercentage("100 %");
					} else {
						backupActivityHistoryElement.setUploadedPercentage(uploadedSize);
					}

				}
			} else {
				long actualNoOfFiles = 0;
				long totalNoUploadedFiles = 0;
				try {

					// The uploaded-files text holds the uploaded count before the slash. For
					// "40/50" with a total of "80", 40 and 80 are passed to the percentage helper.
					String uploadedFiles = backupBatch.getUploadedFiles();
					if (StringUtils.isEmpty(uploadedFiles)) {
						uploadedFiles = "0/0";
					}

					String parts[] = uploadedFiles.split("/");
					actualNoOfFiles = Integer.parseInt(parts[0]);

					totalNoUploadedFiles = Integer.parseInt(backupBatch.getTotalNoOfFiles());
					logger.debug(backupBatch.getUploadedFiles() + "...backupbatch update.."
							+ backupBatch.getTotalNoOfFiles());
					logger.debug("...actualNoOfFiles.." + actualNoOfFiles);
					logger.debug("...totaolNoFiles......." + totalNoUploadedFiles);
					// A total of zero gives "0 %" and skips the percentage helper entirely.
					if (totalNoUploadedFiles != 0) {
						backupActivityHistoryElement.setUploadedPercentage(String
								.valueOf(getPercentageCompleted(actualNoOfFiles, totalNoUploadedFiles)) + " %");
					} else {
						backupActivityHistoryElement.setUploadedPercentage(String.valueOf(0) + " %");
					}
				} catch (Exception e) {
					logger.trace(" EXCEPTION..... " + e);
				}

			}

			// The comment is worked out before the status overrides below. Those overrides may
			// replace it.
			String comments = getCommentsForBackupBatch(backupBatch);

			setNoOfFilesUploadedAndFailed(backupBatch, backupActivityHistoryElement);

			// A started batch is shown as "Data Uploading" with an empty failed count, overriding
			// the counts just set.
			if (backupBatch.getStatus().equalsIgnoreCase(BackupBatch.STATUS.STARTED.name())) {
				backupActivityHistoryElement.setStatus("Data Uploading");
				backupActivityHistoryElement.setNoOfFilesFailed("");
				comments = "Data Uploading";
			}
			if (backupBatch.getStatus().equalsIgnoreCase("PAUSED")) {
				backupActivityHistoryElement.setNoOfFilesFailed("");
			}
			logger.debug(backupBatch.getErrorCode() + "..pause..." + backupActivityHistoryElement.getNoOfFilesBackedup()
					+ "....." + backupActivityHistoryElement.getTotalNumberOfFiles());

			// Re-parses the total with the whitespace trimmed. If this parse fails, the value set
			// earlier stays.
			try {
				if (!StringUtils.isEmpty(backupBatch.getTotalNoOfFiles())) {
					backupActivityHistoryElement.setTotalNumberOfFiles(Long.parseLong(backupBatch.getTotalNoOfFiles().trim()));
				}
			} catch (Exception e) {
				logger.error("...error trying to parse.... ");
			}
			// For error codes 1207 and 1209 with no files counted, the comment is forced to the
			// admin-stopped text. This replaces the user-stopped text that
			// getCommentsForBackupBatch gives for non-office devices.
			if (("1207".equals(backupBatch.getErrorCode()) || "1209".equals(backupBatch.getErrorCode()))
					&& (StringUtils.isEmpty(backupBatch.getTotalNoOfFiles()) || backupBatch.getTotalNoOfFiles().equals("0"))) {

				if ("1209".equals(backupBatch.getErrorCode())) {
					comments = "Admin stopped Backup manually";
				}
				if ("1207".equals(backupBatch.getErrorCode())) {
					comments = "Admin stopped Backup manually";
				}

			}
			logger.debug("..comments..." + comments);
			backupActivityHistoryElement.setComments(comments);
			
			// Batches still scanning, or still running their prescan command, show "-" as the
			// comment. This replaces whatever was set just above.
			if (backupBatch.getStatus().equalsIgnoreCase("SCANNING")) {
				backupActivityHistoryElement.setComments("-");
				if ("1209".equals(backupBatch.getErrorCode())) {
					comments = "Admin stopped Scanning manually";
				}
				if ("1207".equals(backupBatch.getErrorCode())) {
					comments = "Admin stopped Scanning manually";
				}
			}
			
			if (backupBatch.getStatus().equalsIgnoreCase("PRESCAN_COMMAND_EXECUTION")) {
				backupActivityHistoryElement.setComments("-");
				
			}
			backupActivityHistoryElement.setBatchId(backupBatch.getId().toString());
			backupHistoryElements.add(backupActivityHistoryElement);
		}
		return backupHistoryElements;
	}

	/**
	 * Parses "backed/total" text, for example "7/10" gives 7 backed up and 3 failed. "12/10" gives
	 * 12 backed up, with the failed count clamped to 0. Empty text counts as "0/0". Text that
	 * cannot be parsed is logged, and the element gets whatever counts were parsed before the
	 * failure.
	 */
	private void setNoOfFilesUploadedAndFailed(BackupBatch backupBatch,
			BackupActivityHistoryElement backupActivityHistoryElement) {
		String uploadedFiles = backupBatch.getUploadedFiles();
		int noOfFilesBackedup = 0;
		int actualNoOfFiles = 0;
		int noOfFilesFailed = 0;
		try {
			if (StringUtils.isEmpty(uploadedFiles)) {
				uploadedFiles = "0/0";
			}
			String parts[] = uploadedFiles.split("/");
			actualNoOfFiles = Integer.parseInt(parts[1]);
			noOfFilesBackedup = Integer.parseInt(parts[0]);
			noOfFilesFailed = actualNoOfFiles - noOfFilesBackedup;
			if (noOfFilesFailed < 0) {
				noOfFilesFailed = 0;
			}
		} catch (Exception e) {
			logger.trace(" no detail for uploaded files " + e);
			logger.error(" no detail for uploaded files " + e.getMessage());
		}
		backupActivityHistoryElement.setNoOfFilesBackedup(String.valueOf(noOfFilesBackedup));
		backupActivityHistoryElement.setNoOfFilesFailed(String.valueOf(noOfFilesFailed));
	}

	/**
	 * Sums the uploaded sizes of all attempts, skipping empty values, and compares the sum with
	 * the batch's total size to upload. A non-numeric size throws out of this method.
	 */
	private String getUploadedSize(List<BackupAttempt> backupBatchList, BackupBatch batch) {
		long totalSizeUploadedFiles = 0;
		String uploadedSize = "0 %";

		for (BackupAttempt backupBatchAttempt : backupBatchList) {
			logger.debug("..attempt......" + backupBatchAttempt.getUploadedSize());
			if (!StringUtils.isEmpty(backupBatchAttempt.getUploadedSize())) {
				totalSizeUploadedFiles = totalSizeUploadedFiles + Long.parseLong(backupBatchAttempt.getUploadedSize());
			}
		}
		logger.debug(totalSizeUploadedFiles + "..attempt......" + batch.getTotalSizeToUpload());
		uploadedSize = getPercentageCompleted(totalSizeUploadedFiles, batch.getTotalSizeToUpload()) + " %";

		return uploadedSize;
	}

	/**
	 * Each error code check below overwrites the previous one, so at most one code text applies.
	 * The "0" success text can only be replaced by the prescan "-". Started batches return an
	 * empty comment before any check.
	 */
	private String getCommentsForBackupBatch(BackupBatch backupBatch) {
		String comments = "";
		if ("STARTED".equalsIgnoreCase(backupBatch.getStatus())) {
			return comments;
		}
		if ("0".equals(backupBatch.getErrorCode())) {
			comments = "Successfully Completed";
		}
		if ("PRESCAN_COMMAND_EXECUTION".equals(backupBatch.getStatus())) {
			comments = "-";
		}

		boolean officeProduct = false;
		// Device names containing one of these three markers count as office products. For those,
		// codes 909, 1992 and 1207 get admin- or network-worded texts instead of user- or
		// endpoint-worded ones.
		if (backupBatch.getDeviceName().contains("Microsoft Exchange")
				|| backupBatch.getDeviceName().contains("Microsoft OneDrive")
				|| backupBatch.getDeviceName().contains("Microsoft SharePoint")) {
			officeProduct = true;
		}
		if ("909".equals(backupBatch.getErrorCode())) {
			if (!officeProduct) {
				comments = "Network disconnected or endpoint was shutdown during the backup";
			} else {
				comments = "Network disconnected during the backup";
			}
		}
		if ("911".equals(backupBatch.getErrorCode())) {
			comments = "User exited the agent manually or the endpoint was shutdown during the backup";
		}
		if ("912".equals(backupBatch.getErrorCode())) {
			comments = "Machine Utilization exceeded during backup";
		}
		if ("2304".equals(backupBatch.getErrorCode())) {
			comments = "Backup temporarily suspended because server is busy.Will be retried later";
		}
		if ("1992".equals(backupBatch.getErrorCode())) {
			if (officeProduct) {
				comments = "Admin paused BackUp manually";
			} else {
				comments = "User paused BackUp manually";
			}
		}
		if ("1981".equals(backupBatch.getErrorCode())) {
			comments = "User storage limit reached.";
		}
		if ("1947".equals(backupBatch.getErrorCode())) {
			comments = "Storage limit exceeded";
		}
		if ("1996".equals(backupBatch.getErrorCode())) {
			comments = "Backup Deferred.";
		}
		if ("1207".equals(backupBatch.getErrorCode())) {
			if (officeProduct) {
				comments = "Admin stopped BackUp manually";
			} else {
				comments = "User stopped BackUp manually";
			}

		}
		if ("1208".equals(backupBatch.getErrorCode())) {
			comments = "Admin paused BackUp manually";
		}
		if ("1209".equals(backupBatch.getErrorCode())) {
			comments = "Admin stopped BackUp manually";

		}
		if ("543".equals(backupBatch.getErrorCode())) {
			comments = "OneDrive target not assigned";

		}
		if ("544".equals(backupBatch.getErrorCode())) {
			comments = "Invalid Mailbox License";
		}
		if ("545".equals(backupBatch.getErrorCode())) {
			comments = "Invalid SharePoint License";
		}
		if ("1211".equals(backupBatch.getErrorCode())) {
			comments = "Pre scan command failed.";
		}
		if ("1210".equals(backupBatch.getErrorCode())) {
			comments = "Pre backup command failed.";
		}
		if ("1212".equals(backupBatch.getErrorCode())) {
			comments = "Access denied";
		}
		
		if ("1310".equals(backupBatch.getErrorCode())) {
			comments = "Admin stopped queue manually";

		}
		if ("1311".equals(backupBatch.getErrorCode())) {
			comments = "Admin stopped scanning manually";

		}
		return comments;
	}

	@Override
	public boolean createAuditHistoryExcel(int cloudId, List<String> mcList, String fromDate, String toDate,
			String disPlayName, boolean isScheduleMail, Cloud cloud, HttpServletResponse response) {
		// No workbook is created when the audit query returns nothing, and the caller gets false.
		List<AuditHistory> auditList = auditHistoryDao.getAllMCAuditHistory(cloudId, mcList, fromDate, toDate);
		if (CollectionUtils.isEmpty(auditList))
			return false;
		// Returns true even if writing the workbook fails, because createExcelForAH logs and
		// swallows its exceptions.
		createExcelForAH(cloudId, auditList, fromDate, toDate, disPlayName, isScheduleMail, cloud, response);
		return true;

	}

	private void createExcelForAH(int cloudId, List<AuditHistory> auditList, String fromDate, String toDate,
			String disPlayName, boolean isScheduleMail, Cloud cloud, HttpServletResponse response) {
		logger.debug("inside the createExcelBackupHistory ");
		// The try-with-resources closes the workbook after it has been written to the response,
		// and also when an exception is thrown.
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			// The rows are built from the audit entries and the date range, and are then written
			// into the workbook sheet before the workbook is sent.
			List<List> recordToAdd = updateValuesToExcelforAH(auditList, fromDate, toDate, isScheduleMail);
			createExcelForXlsx(recordToAdd, workbook);
			String fileName = "MiniCloud_AuditHistory";
			// A non-empty display name replaces the default file name.
			if(!StringUtils.isEmpty(disPlayName)) {
				fileName = disPlayName;
			}
			writeExcelForReport(workbook, fileName, cloud, response);
		}

		catch (Exception e) {
			// Failures are logged only at debug level and not rethrown, so the response may be
			// left without a workbook.
			logger.debug("Exception while creating the excel sheet for BackupHistory" + e.getMessage());
			logger.debug("Exception while creating the excel sheet for BackupHistory" + e);
		}
	}

}
