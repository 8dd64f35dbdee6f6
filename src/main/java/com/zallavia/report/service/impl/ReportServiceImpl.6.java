/*
 * Builds the report rows for backups and restores that are still running in one cloud. Each public
 * method asks the batch DAO for batches in STARTED (regular backups also SCANNING) state, and a
 * private builder turns them into NotificationHistoryElement rows, newest first, wrapped in a
 * NotificationElementList. Regular backups are first cut to one batch per device, then filtered by
 * device overview state, super-admin ownership, the requested FULL/INCR type and the requested
 * product; capacity batches are converted without filtering. Both builders derive file counts and
 * an upload percentage from the batch's "done/total" uploaded-files string. Calls share no state
 * beyond the injected DAOs.
 */
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.CPBackupBatch;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private BackupBatchDao backupBatchDao;

	/**
	 * Used per batch to load the DeviceBackupOverView that decides whether a regular backup row is
	 * shown.
	 */
	@Resource
	private DeviceDao deviceDao;

	/**
	 * Read once per builder call to get the cloud's super-admin user names, whose batches are left
	 * out.
	 */
	@Resource
	private UserDao userDao;

	@Override
	public NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId,
			ReportQueryElement reportQueryElement, String searchValue, String backupType, String productType) {
		NotificationElementList elementList = new NotificationElementList();
		// Loads STARTED and SCANNING batches, narrowed by searchValue; a device can appear several
		// times here if it has more than one open batch.
		List<BackupBatch> incompleteBackupBatchList = backupBatchDao.getAllBackupBatchForStatus(cloudId,
				"STARTED", "SCANNING", 0, searchValue);
		
		logger.debug("......elements....."+incompleteBackupBatchList.size());
		
		// keep only the most recently started batch of each device
		List<BackupBatch> filteredBackUpBatch = new ArrayList<>();
		incompleteBackupBatchList.stream()
				.filter(p -> p.getDeviceUUID() != null)
				.collect(Collectors.toList()
				)
				.stream()
				.collect(Collectors.groupingBy(BackupBatch::getDeviceUUID))
				.entrySet()
				.stream().forEach(p -> {
            // Each group holds at least one batch, so get() always finds a value; with batches
            // started at 100 and 250 for one device, only the one started at 250 is kept.
            filteredBackUpBatch.add(p.getValue()
                    .stream()
                    .sorted(Comparator.comparing(BackupBatch::getBatchStartTimestamp).reversed())
                    .findFirst().get());
        });
		
		// The true flag makes the builder also drop devices whose overview no longer reports an
		// in-progress last status.
		List<NotificationHistoryElement> incompleteBackupBatchElements = getNotificationHistoryElements(cloudId,
				filteredBackUpBatch, backupType,true,productType);
		logger.debug("......elements1....."+incompleteBackupBatchElements.size());
		elementList.setCurrentBatchElements(incompleteBackupBatchElements);
		return elementList;
	}

	@Override
	public NotificationElementList getCurrentCapacityBkpNotificationHistoryElement(int cloudId,
			ReportQueryElement reportQueryElement, String searchValue, String backupType, String productType) {
		NotificationElementList elementList = new NotificationElementList();
		// productType is passed into the query itself, so no product filtering happens afterwards
		// for capacity batches.
		List<CPBackupBatch> incompleteBackupBatchList = backupBatchDao.getAllCapacityBackupBatchForStatus(cloudId,
				"STARTED",searchValue,productType);
		if (CollectionUtils.isEmpty(incompleteBackupBatchList)) {
			logger.debug("....empty records...");
		} else {
			logger.debug("......fromd db...." + incompleteBackupBatchList.size());
		}

		List<NotificationHistoryElement> incompleteBackupBatchElements = getCapacityNotificationHistoryElements(cloudId,
				incompleteBackupBatchList, backupType,true,productType);
		elementList.setCurrentBatchElements(incompleteBackupBatchElements);
		return elementList;
	}	

	@Override
	public long getAllRestoreCountForStatus(int cloudId, ReportQueryElement reportQueryElement) {
		// Counts only STARTED restores; reportQueryElement is not consulted.
		return backupBatchDao.getAllRestoreCountForStatus(cloudId, "STARTED");
	}

	@Override
	public NotificationElementList getCurrentRestoreNotificationHistoryElement(int cloudId,
			ReportQueryElement reportQueryElement , String productType) {
		NotificationElementList elementList = new NotificationElementList();
		// Only the page number is taken from the query element; paging is left to the DAO.
		List<BackupBatch> incompleteRestoreBatchList = backupBatchDao.getAllRestoreBackupBatchForStatus(cloudId,
				"STARTED", reportQueryElement.getPageNo());
		List<NotificationHistoryElement> incompleteBackupBatchElements = getRestoreHistoryElements(cloudId,
				incompleteRestoreBatchList ,productType);
		elementList.setCurrentBatchElements(incompleteBackupBatchElements);
		return elementList;
	}

	@Override
	public long getAllBackupBatchCountForStatus(int cloudId, ReportQueryElement reportQueryElement) {
		// Counts batches in either STARTED or SCANNING state.
		return backupBatchDao.getAllBackupBatchCountForStatus(cloudId, "STARTED",
				"SCANNING");
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForStatus(int cloudId) {
		// Same two statuses as the count above, but with no paging or search value.
		return backupBatchDao.getAllBackupBatchForStatus(cloudId, "STARTED",
				"SCANNING");
	}

	/**
	 * Converts regular backup batches into report rows, skipping any batch that fails a check; the
	 * order of the checks matters only for which debug message is logged.
	 */
	private List<NotificationHistoryElement> getNotificationHistoryElements(int cloudId,
		List<BackupBatch> backupBatchList ,String backupType, boolean onlyStratedState, String productType) {
	boolean isOnedrive=false;
	boolean isOutlook=false;
	boolean isSharePoint=false;
	boolean isBackup=false;
	
	boolean isGmail=false;
	boolean isGdrive=false;

	// At most one flag is set, matched case-insensitively; an empty or unrecognised productType
	// sets none, and then the product filter further down keeps every batch.
	if(!StringUtils.isEmpty(productType) && (productType.equalsIgnoreCase("ODB") || productType.equalsIgnoreCase("ONEDRIVE"))) {
		isOnedrive=true;
	}else if(!StringUtils.isEmpty(productType) && productType.equalsIgnoreCase("Sharepoint")){
		isSharePoint=true;
	}
	
	else if(!StringUtils.isEmpty(productType) &&(productType.equalsIgnoreCase("Exchange") || productType.equalsIgnoreCase("OUTLOOK"))){	
		isOutlook=true;
	}else if(!StringUtils.isEmpty(productType) && productType.equalsIgnoreCase("backup")) {
		isBackup=true;
	}else if(!StringUtils.isEmpty(productType) && productType.equalsIgnoreCase(GmailBackupPolicy.TYPE.GMAIL.getProductType())) {
		isGmail=true;
	}else if(!StringUtils.isEmpty(productType) && productType.equalsIgnoreCase(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType())) {
		isGdrive=true;
	}
	
logger.debug(productType+"...$$producttype$$..."+isOnedrive+"..."+isOutlook+"...."+isSharePoint+"...."+isBackup+"........"+isGmail);
List<NotificationHistoryElement> notificationHistoryElements = new ArrayList<NotificationHistoryElement>();
Comparator<BackupBatch> comparator = Comparator.comparing(BackupBatch::getBatchStartTimestamp);
comparator = comparator.reversed();
// Drops null entries and sorts newest first, so the returned rows keep that order.
backupBatchList = backupBatchList.stream().filter(Objects::nonNull).sorted(comparator).collect(Collectors.toList());

// Fetched once per call instead of once per batch.
Set<String> superAdmins = userDao.getAllSuperAdmins(cloudId);
for (BackupBatch backupBatch : backupBatchList) {

	// Only batches whose job type is BACKUP and that carry a user name and device UUID are
	// reported.
	if (!"BACKUP".equals(backupBatch.getJobType())
			|| (StringUtils.isEmpty(backupBatch.getUserName()))) {
		continue;
	}
	if (StringUtils.isEmpty(backupBatch.getDeviceUUID())) {
		continue;
	}
	NotificationHistoryElement notificationHistoryElement = new NotificationHistoryElement();
	DeviceBackupOverView bkpOverview = deviceDao
			.getDeviceBkpOverviewForDeviceUUID(cloudId, backupBatch.getDeviceUUID());
	// Blocked or deleted devices are never shown, even while a batch is open for them.
	if (bkpOverview.isDeviceBolcked() || bkpOverview.isDeviceDeleted()) {
		logger.debug("....Device is blocked/deleted... for deviceUUID "
				+ backupBatch.getDeviceUUID());
		continue;
	} else {
		// Batches run by a super admin are excluded; an empty admin set excludes nobody.
		if (!CollectionUtils.isEmpty(superAdmins)
				&& superAdmins.contains(backupBatch.getUserName())) {

			continue;

		}

		// With onlyStratedState, an empty last status passes, as do STARTED, SCANNING, QUEUED and
		// WAITING_FOR_BACKUP; any other last status skips the device.
		if (onlyStratedState && !StringUtils.isEmpty(bkpOverview.getLastBkpStatus())
				&& !bkpOverview.getLastBkpStatus().equals("STARTED")
				&& !bkpOverview.getLastBkpStatus().equals("SCANNING")
				&& !bkpOverview.getLastBkpStatus().equals(BackupBatch.STATUS.QUEUED.toString())
				&& !bkpOverview.getLastBkpStatus()
						.equals(BackupBatch.STATUS.WAITING_FOR_BACKUP.toString())) {

			logger.debug("....Device is last backup status is not started or schanning "
					+ backupBatch.getDeviceUUID());
			continue;
		} else {
			// A device counts as past its first backup if a first-backup end time is recorded or
			// its last successful end time is nonzero.
			boolean isFirstBkpCompleted = (!StringUtils.isEmpty(bkpOverview.getFirstBkpEndTime())
					|| bkpOverview.getLastSuccessfulBackupEndTime() != 0);
			// Asking for FULL keeps only devices still on their first backup and INCR keeps only
			// the rest; with no backupType the label comes from the batch itself, or FULL when no
			// first backup has finished.
			if (!StringUtils.isEmpty(backupType) && backupType.equals("FULL")
					&& isFirstBkpCompleted) {
				logger.debug("....searching for  backupType" + backupType
						+ "...isFirstBkpCompleted.." + isFirstBkpCompleted + "..so skip");
				continue;
			} else if (!StringUtils.isEmpty(backupType)
					&& backupType.equals("INCR") && !isFirstBkpCompleted) {
				logger.debug("....searching for  backupType" + backupType
						+ "...isFirstBkpCompleted.." + isFirstBkpCompleted + "..so skip");
				continue;
			} else if (isFirstBkpCompleted) {
				if (backupBatch.isFullBackup()) {
					notificationHistoryElement.setBackupType("FULL");
				} else {
					notificationHistoryElement.setBackupType("INCR");
				}
			} else {
				notificationHistoryElement.setBackupType("FULL");
			}
			logger.debug(productType+"...status..."+backupBatch.getStatus());
			notificationHistoryElement.setUserName(backupBatch.getUserName());
			notificationHistoryElement.setDeviceName(backupBatch.getDeviceName());
			// Start and end are stored both as formatted text from getDate and as raw millis.
			notificationHistoryElement.setStartTime(getDate(backupBatch.getBatchStartTimestamp()));
			notificationHistoryElement
					.setStartTimeInMillis(backupBatch.getBatchStartTimestamp());
			notificationHistoryElement.setWhenFailed(getDate(backupBatch.getBatchEndTimestamp()));
			notificationHistoryElement
					.setWhenFailedInMillis(backupBatch.getBatchEndTimestamp());
			
			// skip batches that do not belong to the requested product
			if((isOnedrive && !backupBatch.getDeviceName().contains("Microsoft OneDrive")) || (isSharePoint && !backupBatch.getDeviceName().contains("Microsoft SharePoint")) || (isOutlook && !backupBatch.getDeviceName().contains("Microsoft Exchange")) || (isBackup && (backupBatch.getDeviceName().contains("Microsoft Exchange") || backupBatch.getDeviceName().contains("Microsoft SharePoint") || backupBatch.getDeviceName().contains("Microsoft OneDrive")  || !StringUtils.isEmpty(backupBatch.getDeviceType()) && (backupBatch.getDeviceType().equalsIgnoreCase(GmailBackupPolicy.TYPE.GMAIL.getProductType()) || backupBatch.getDeviceType().equalsIgnoreCase(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType()))  )) || (isGmail && (StringUtils.isEmpty(backupBatch.getDeviceType()) || !backupBatch.getDeviceType().equalsIgnoreCase(GmailBackupPolicy.TYPE.GMAIL.getProductType()))) || (isGdrive && (StringUtils.isEmpty(backupBatch.getDeviceType()) || !backupBatch.getDeviceType().equalsIgnoreCase(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType())))) {
				continue;
			}
			
			// Tells getCommentsForBackupBatch whether the batch belongs to one of the three
			// Microsoft products when turning the error code into a reason.
			boolean officeProduct=false;
			if(backupBatch.getDeviceName().contains("Microsoft Exchange") || backupBatch.getDeviceName().contains("Microsoft OneDrive") || backupBatch.getDeviceName().contains("Microsoft SharePoint"))
				officeProduct=true;
			notificationHistoryElement.setFailedReason(
				getCommentsForBackupBatch(backupBatch.getErrorCode(),officeProduct));
			notificationHistoryElement.setErrorCode(backupBatch.getErrorCode());
			notificationHistoryElement
					.setTotalNoOfFiles(backupBatch.getTotalNoOfFiles());
			notificationHistoryElement.setUploadedFiles(backupBatch.getUploadedFiles());
			notificationHistoryElement.setDeviceUUID(backupBatch.getDeviceUUID());

			notificationHistoryElement.setStatus(backupBatch.getStatus());
			notificationHistoryElement.setDeviceType(bkpOverview.getDeviceType());
			// Size figures come from the device overview, not from the batch.
			notificationHistoryElement
					.setCurrentlyRunningBkpTotalSizeOfFilesInKB(bkpOverview.getCurrentlyRunningBkpTotalSizeOfFiles());
			notificationHistoryElement
					.setTotalSizeToUploadInKB(bkpOverview.getTotalSizeToUpload());
			// Expected form is "done/total", e.g. "30/100" gives 30 files done, 100 in total and
			// 70 remaining; a null or malformed value throws, is caught below, and the row is
			// still added without a percent.
			String uploadedFiles = backupBatch.getUploadedFiles();
			try {
				String[] parts = uploadedFiles.split("/");
				notificationHistoryElement.setNoOfFiles(Integer.parseInt(parts[0]));
				notificationHistoryElement.setTotalFiles(Integer.parseInt(parts[1]));
				
				float totalFiles = notificationHistoryElement.getTotalFiles();
				logger.debug("..percent.... " + notificationHistoryElement.getNoOfFiles()
						+ "...total...." + totalFiles);
				int noOfFileRemaining = notificationHistoryElement.getTotalFiles()
						- notificationHistoryElement.getNoOfFiles();
				logger.debug("..percent.... " + notificationHistoryElement.getNoOfFiles()
						+ "...total...." + totalFiles);
				// Clamps the case where more files were reported done than the total, e.g.
				// "105/100" becomes 0 remaining.
				if (noOfFileRemaining < 0) {
					noOfFileRemaining = 0;
				}
				long percentage = 0;
				// Uses the batch's own total file count together with the remaining count passed
				// as text, not the total parsed from the string.
				percentage = getPercentageCompleted(
						notificationHistoryElement.getTotalNoOfFiles(),
						noOfFileRemaining + "");

				// A scanning batch reports 0 percent, except that the ONEDRIVE and OUTLOOK branch
				// below recomputes the same value and replaces that zero.
				if (backupBatch.getStatus().equalsIgnoreCase("SCANNING")) {
					percentage = 0;
				}

				if (Device.TYPE.ONEDRIVE.getProduct().equalsIgnoreCase(bkpOverview.getDeviceType())
						|| Device.TYPE.OUTLOOK.getProduct()
								.equalsIgnoreCase(bkpOverview.getDeviceType())) {
					percentage = getPercentageCompleted(
							notificationHistoryElement.getTotalNoOfFiles(),
							noOfFileRemaining + "");
				}
				// Stored as the text form of a float, e.g. 42 becomes "42.0".
				notificationHistoryElement.setUploadPercent(Float.toString(percentage));
			} catch (Exception e) {
				logger.debug("  Error trying to split no of files " + e.getMessage());
				logger.debug("  Error trying to split no of files " + e);
			}
			logger.debug("...element...." + notificationHistoryElement.getDeviceName() + "...."
					+ notificationHistoryElement.getStatus());
			notificationHistoryElements.add(notificationHistoryElement);
			logger.debug("history elements...." + notificationHistoryElements.size());
		}
	}

}

return notificationHistoryElements;
}

/**
 * Converts capacity backup batches into rows; every non-null batch becomes a row, and backupType
 * and onlyStratedState are not consulted.
 */
private List<NotificationHistoryElement> getCapacityNotificationHistoryElements(int cloudId,
			List<CPBackupBatch> backupBatchList ,String backupType, boolean onlyStratedState, String productType) {
		
		logger.debug(productType+"...$$producttype$$...");

	    List<NotificationHistoryElement> notificationHistoryElements = new ArrayList<NotificationHistoryElement>();
		Comparator<CPBackupBatch> comparator = Comparator.comparing(CPBackupBatch::getBatchStartTimestamp);
		comparator = comparator.reversed();
		// Same null removal and newest-first order as the regular builder.
		backupBatchList = backupBatchList.stream().filter(Objects::nonNull).sorted(comparator).collect(Collectors.toList());

		for (CPBackupBatch backupBatch : backupBatchList) {
			NotificationHistoryElement notificationHistoryElement = new NotificationHistoryElement();
			logger.debug(productType+"...status..."+backupBatch.getStatus());
			notificationHistoryElement.setUserName(backupBatch.getUserName());
			notificationHistoryElement.setDeviceName(backupBatch.getDeviceName());
			notificationHistoryElement.setStartTime(getDate(backupBatch.getBatchStartTimestamp()));
			notificationHistoryElement
					.setStartTimeInMillis(backupBatch.getBatchStartTimestamp());
			notificationHistoryElement.setWhenFailed(getDate(backupBatch.getBatchEndTimestamp()));
			notificationHistoryElement
					.setWhenFailedInMillis(backupBatch.getBatchEndTimestamp());
			// Always true, so failed reasons are looked up as for the Microsoft products.
			boolean officeProduct=true;
			notificationHistoryElement.setFailedReason(
				getCommentsForBackupBatch(backupBatch.getErrorCode(),officeProduct));
			notificationHistoryElement.setErrorCode(backupBatch.getErrorCode());
			notificationHistoryElement
					.setTotalNoOfFiles(backupBatch.getTotalNoOfFiles());
			notificationHistoryElement.setUploadedFiles(backupBatch.getUploadedFiles());
			notificationHistoryElement.setDeviceUUID(backupBatch.getDeviceUUID());

			notificationHistoryElement.setStatus(backupBatch.getStatus());
			
			String uploadedFiles = backupBatch.getUploadedFiles();
			try {
				// Unlike the regular builder, an empty string is skipped, leaving the counts at
				// whatever the element holds by default.
				if(!StringUtils.isEmpty(uploadedFiles)) {
				String[] parts = uploadedFiles.split("/");
				notificationHistoryElement.setNoOfFiles(Integer.parseInt(parts[0]));
				notificationHistoryElement.setTotalFiles(Integer.parseInt(parts[1]));
				}
				
				float totalFiles = notificationHistoryElement.getTotalFiles();
				logger.debug("..percent.... " + notificationHistoryElement.getNoOfFiles()
						+ "...total...." + totalFiles);
				int noOfFileRemaining = notificationHistoryElement.getTotalFiles()
						- notificationHistoryElement.getNoOfFiles();
				logger.debug("..percent.... " + notificationHistoryElement.getNoOfFiles()
						+ "...total...." + totalFiles);
				if (noOfFileRemaining < 0) {
					noOfFileRemaining = 0;
				}
				long percentage = 0;
				if( notificationHistoryElement.getTotalSizeToUploadInKB() !=0 && notificationHistoryElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB() != 0)
					percentage = getPercentageCompleted(notificationHistoryElement.getTotalSizeToUploadInKB(),notificationHistoryElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB());
				else
				percentage = getPercentageCompleted(
						notificationHistoryElement.getTotalNoOfFiles(),
						noOfFileRemaining + "");

				if (backupBatch.getStatus().equalsIgnoreCase("SCANNING")) {
					percentage = 0;
				}

				// This file-count percentage is the value carried forward, replacing the
				// size-based and SCANNING results computed just above.
				percentage = getPercentageCompleted(
						notificationHistoryElement.getTotalNoOfFiles(),
						noOfFileRemaining + "");
				
				// When done equals total: 100 if the total is positive, else 0; COMPLETED forces
				// 100, and STARTED with 0/0 forces 0, e.g. "0/0" on a COMPLETED batch shows 100.
				if( (notificationHistoryElement.getTotalFiles()== notificationHistoryElement.getNoOfFiles())) {
					if(notificationHistoryElement.getTotalFiles() >0)
						percentage = 100;
					else
						percentage=0l;
						
					if(backupBatch.getStatus().equalsIgnoreCase(BackupBatch.STATUS.COMPLETED.name()))
						percentage = 100;
					
					if(backupBatch.getStatus().equalsIgnoreCase(BackupBatch.STATUS.STARTED.name()) && (notificationHistoryElement.getTotalFiles()==0 && notificationHistoryElement.getNoOfFiles()==0)) 
						percentage=0; 
					
				}
				logger.debug(BackupBatch.STATUS.STARTED.name()+".....%....." + percentage);
				logger.debug(BackupBatch.STATUS.STARTED.name()+".....files....." +
				  notificationHistoryElement.getTotalFiles()+"...." +notificationHistoryElement.getNoOfFiles() );
				
				notificationHistoryElement.setUploadPercent(Float.toString(percentage));
				long size=0;
				try {
				 // The uploaded size is parsed and divided by 1024 with integer division, e.g.
				 // "3072" becomes 3; a null or non-numeric value leaves 0.
				 size = Long.parseLong(backupBatch.getUploadedSize()); 
				 size  = size / 1024;
				}catch(Exception e) {}
				// This overwrites the size-to-upload field with the converted uploaded size.
				notificationHistoryElement.setTotalSizeToUploadInKB(size);
				
			} catch (Exception e) {
				// Any other failure is printed and logged, and the row is still added below.
				e.printStackTrace();
				logger.debug("  Error trying to split no of files " + e.getMessage());
				logger.debug("  Error trying to split no of files " + e);
			}
			notificationHistoryElements.add(notificationHistoryElement);
			logger.debug("...actual...");
		}
		return notificationHistoryElements;
	}

}
