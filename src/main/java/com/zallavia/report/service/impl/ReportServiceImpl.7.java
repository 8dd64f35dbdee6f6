/*
 * Builds report rows of NotificationHistoryElement from BackupBatch records for backup and restore
 * history, and offers static size-formatting helpers and two count lookups. Both history builders
 * drop null batches, sort the rest newest first and load the device's DeviceBackupOverView for
 * each one. They skip rows for blocked or deleted devices and rows that fail the requested type
 * filter, then copy batch fields and a failure reason into a new element. Restore rows also merge
 * names and folders from RestoreHistory and restore events, and take a progress percentage from
 * RestoreProgressEvents. The injected DAOs hold all state, so no data is shared between calls.
 */
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.EventHubDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.RestoreEvents;
import com.zallavia.pcbd.domain.RestoreHistory;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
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

    /**
     * Shared by every call; all messages except the getDate error are logged at debug or trace
     * level.
     */
    private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

   
    /**
     * Supplies the restore history per batch id and the restore and backup counts.
     */
    @Resource
    private BackupBatchDao backupBatchDao;   
    /**
     * Supplies the per-device backup overview that drives the blocked/deleted checks, backup type
     * and size totals.
     */
    @Resource
    private DeviceDao deviceDao;
   
  
    /**
     * Supplies the super-admin user names whose restore batches are left out of restore history.
     */
    @Resource
    private UserDao userDao;
    /**
     * Supplies restore events by destination or source device and restore progress by batch id.
     */
    @Resource
    private EventHubDao eventHubDao;

    /**
     * Returns one element per kept batch, newest start time first. onlyStratedState keeps only
     * devices whose last backup status is empty or STARTED. backupType "FULL" keeps devices whose
     * first backup has not completed, "INCR" keeps devices whose first backup has completed, and
     * any other value, including empty, keeps both.
     */
    private List<NotificationHistoryElement> getReportNotificationHistoryElements(
            int cloudId, List<BackupBatch> backupBatchList,
            String backupType, boolean onlyStratedState) {
        List<NotificationHistoryElement> notificationHistoryElements = new ArrayList<>();
        
        // Nulls are filtered before sorting because the comparator reads each batch's start
        // timestamp and cannot take a null batch.
        Comparator<BackupBatch> comparator = Comparator.comparing(BackupBatch::getBatchStartTimestamp).reversed();        
        backupBatchList = backupBatchList.stream().filter(Objects::nonNull)
				.sorted(comparator).collect(Collectors.toList());

        for (BackupBatch backupBatch : backupBatchList) {
            NotificationHistoryElement notificationHistoryElement = new NotificationHistoryElement();

            // One DAO lookup per batch, so the cost grows with the list size.
            DeviceBackupOverView bkpOverview = deviceDao.getDeviceBkpOverviewForDeviceUUID(cloudId,
                    backupBatch.getDeviceUUID());
            if (bkpOverview.isDeviceBolcked() || bkpOverview.isDeviceDeleted()) {
                logger.debug("....Device is blocked/deleted... for deviceUUID " + backupBatch.getDeviceUUID());
                continue;
            }
            // An empty last status passes this filter, so devices with no recorded status are kept
            // even when only STARTED is requested.
            if (onlyStratedState
                    && !StringUtils.isEmpty(bkpOverview.getLastBkpStatus())
                    && !bkpOverview.getLastBkpStatus().equals("STARTED")) {
                logger.debug("....Device is last backup status is not started " + backupBatch.getDeviceUUID());
                continue;
            }

            // The first backup counts as completed when either a first end time is recorded or the
            // last successful end time is nonzero; for example, an empty first end time with a
            // last successful end time of 0 means the first backup is still pending.
            boolean isFirstBkpCompleted = !StringUtils.isEmpty(bkpOverview.getFirstBkpEndTime())|| bkpOverview.getLastSuccessfulBackupEndTime() != 0;
            if (!StringUtils.isEmpty(backupType) && backupType.equals("FULL")&& isFirstBkpCompleted) {
                logger.debug("....searching for  backupType" + backupType+ "...isFirstBkpCompleted.."
                        + isFirstBkpCompleted + "..so skip");
                continue;
            }
            if (!StringUtils.isEmpty(backupType)
                    && backupType.equals("INCR")
                    && !isFirstBkpCompleted) {
                logger.debug("....searching for  backupType" + backupType+ "...isFirstBkpCompleted.."
                        + isFirstBkpCompleted + "..so skip");
                continue;
            }
            // The label follows the device's history and not the batch, so every batch of a device
            // with a completed first backup is labelled INCR.
            if (isFirstBkpCompleted) {
                notificationHistoryElement
                        .setBackupType("INCR");
            } else {
                notificationHistoryElement.setBackupType("FULL");
            }
                
            logger.debug("...status..." + backupBatch.getStatus());
            notificationHistoryElement.setUserName(backupBatch.getUserName());
            notificationHistoryElement.setDeviceName(backupBatch.getDeviceName());
            // Each timestamp is stored twice, as formatted text for display and as raw
            // milliseconds, likely for sorting; the end time goes into the whenFailed fields
            // whatever the batch status is.
            notificationHistoryElement.setStartTime(getDate(backupBatch.getBatchStartTimestamp()));
            notificationHistoryElement.setStartTimeInMillis(backupBatch.getBatchStartTimestamp());
            notificationHistoryElement.setWhenFailed(getDate(backupBatch.getBatchEndTimestamp()));
            notificationHistoryElement.setWhenFailedInMillis(backupBatch.getBatchEndTimestamp());

            boolean officeProduct = false;
            // Marks Microsoft 365 sources by device name substring, and getCommentsForBackupBatch
            // receives this flag together with the error code.
            if (backupBatch.getDeviceName().contains("Microsoft Exchange")) {
                officeProduct = true;
            } else if (backupBatch.getDeviceName().contains("Microsoft OneDrive")) {
                officeProduct = true;
            } else if (backupBatch.getDeviceName().contains("Microsoft SharePoint")) {
                officeProduct = true;
            }
            notificationHistoryElement.setFailedReason(getCommentsForBackupBatch(backupBatch.getErrorCode(), officeProduct));
            notificationHistoryElement.setErrorCode(backupBatch.getErrorCode());
            notificationHistoryElement.setTotalNoOfFiles(backupBatch.getTotalNoOfFiles());
            notificationHistoryElement.setUploadedFiles(backupBatch.getUploadedFiles());
            notificationHistoryElement.setDeviceUUID(backupBatch.getDeviceUUID());
            notificationHistoryElement.setStatus(backupBatch.getStatus());
            notificationHistoryElement.setDeviceType(bkpOverview.getDeviceType());
            notificationHistoryElements.add(notificationHistoryElement);
        }
        return notificationHistoryElements;
    }

    /**
     * Returns restore rows only (job type RESTORE), newest first. productType picks at most one
     * filter by case-insensitive match, and the first matching branch wins. ODB or ONEDRIVE,
     * Sharepoint, Exchange or OUTLOOK, backup, and the Gmail and Google Drive product types each
     * restrict the rows. An empty or unknown productType leaves the rows unfiltered.
     */
    private List<NotificationHistoryElement> getRestoreHistoryElements(
            int cloudId, List<BackupBatch> backupBatchList, String productType) {
        
        boolean isOnedrive = false;
        boolean isOutlook = false;
        boolean isSharePoint = false;
        boolean isBackup = false;
        boolean isGmail=false;
        boolean isGdrive=false;
        
        if (!StringUtils.isEmpty(productType)
                && (productType.equalsIgnoreCase("ODB") || productType.equalsIgnoreCase("ONEDRIVE"))) {
            isOnedrive = true;
        } else if (!StringUtils.isEmpty(productType)
                && productType.equalsIgnoreCase("Sharepoint")) {
            isSharePoint = true;
        } else if (!StringUtils.isEmpty(productType)
                && (productType.equalsIgnoreCase("Exchange") || productType.equalsIgnoreCase("OUTLOOK"))) {
            isOutlook = true;
        } else if (!StringUtils.isEmpty(productType)
                && productType.equalsIgnoreCase("backup")) {
            isBackup = true;
        } else if (!StringUtils.isEmpty(productType)
				&& productType.equalsIgnoreCase(GmailBackupPolicy.TYPE.GMAIL.getProductType())) {
			isGmail = true;
		} else if (!StringUtils.isEmpty(productType)
				&& productType.equalsIgnoreCase(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType())) {
			isGdrive = true;
		} 

        logger.debug(productType + "...$$producttype$$..." + isOnedrive + "..." + isOutlook + "...." + isSharePoint + "...." + isBackup+"....."+isGmail);

        List<NotificationHistoryElement> notificationHistoryElements = new ArrayList<>();
       
        Comparator<BackupBatch> comparator = Comparator.comparing(BackupBatch::getBatchStartTimestamp).reversed();       
		backupBatchList = backupBatchList.stream().filter(Objects::nonNull).sorted(comparator)
				.collect(Collectors.toList());
       
        // Fetched once per call and reused for every batch, so restores run for super-admin users
        // never appear.
        Set<String> superAdmins = userDao.getAllSuperAdmins(cloudId);
        for (BackupBatch backupBatch : backupBatchList) {
            // A batch without a user name or device UUID cannot be matched to its device or user,
            // so it is skipped.
            if (!"RESTORE".equals(backupBatch.getJobType())
                    || StringUtils.isEmpty(backupBatch.getUserName())|| StringUtils.isEmpty(backupBatch.getDeviceUUID())) {
                continue;
            }
            if (!CollectionUtils.isEmpty(superAdmins) && superAdmins.contains(backupBatch.getUserName())) {
                continue;
            }

            NotificationHistoryElement notificationHistoryElement = new NotificationHistoryElement();
            
            DeviceBackupOverView bkpOverview = deviceDao.getDeviceBkpOverviewForDeviceUUID(cloudId,
                    backupBatch.getDeviceUUID());

            // A running restore stays listed even when its device has since been blocked or
            // deleted; finished ones are dropped. A null overview never causes a skip here.
            if (!backupBatch.getStatus().equalsIgnoreCase("STARTED")) { //for started job ignore blocking/deletion of the device
                if (bkpOverview != null && (bkpOverview.isDeviceBolcked() || bkpOverview.isDeviceDeleted())) {
                    logger.debug("....Device is blocked/deleted... for deviceUUID " + backupBatch.getDeviceUUID());
                    continue;
                }
            }
            logger.debug(backupBatch.getDeviceUUID() + "...status..." + backupBatch.getStatus());
            
            // When a RestoreHistory exists, its names and folders take priority over the batch's
            // own, and folders are stored as the output of encodeUTFBase64.
            RestoreHistory restoreHistory = backupBatchDao.getRestoreHistoryById(cloudId, backupBatch.getId());
            
            logger.debug(".......restoreHistory......."+restoreHistory);
            
            if (restoreHistory != null) {
            	logger.debug(backupBatch.getUserName()+".....not nulll..new11...."+restoreHistory.getRestoreByUserName());
                notificationHistoryElement.setUserName(restoreHistory.getUserName());
                notificationHistoryElement.setDeviceName(restoreHistory.getDeviceName());
                if(StringUtils.isNotEmpty(restoreHistory.getRestoreFolder())){
                	notificationHistoryElement.setRestoreFolder(encodeUTFBase64(restoreHistory.getRestoreFolder()));
                }
                if(StringUtils.isNotEmpty(restoreHistory.getDestFolder())){
                	notificationHistoryElement.setDestFolder(encodeUTFBase64(restoreHistory.getDestFolder()));
                }
            } else {
                notificationHistoryElement.setUserName(backupBatch.getUserName());
                notificationHistoryElement.setDeviceName(backupBatch.getDeviceName());
            }

            // Three event lookups are made for every restore batch that passes the filters above,
            // before the product filter further down, so batches dropped by that filter still
            // incur them.
            RestoreEvents restoreEventByUUID = eventHubDao.getRestoreEventsByDestUUIDAndFolder(cloudId,backupBatch.getDeviceUUID(), "");
            RestoreEvents restoreEventBySourceDevice = eventHubDao.getRestoreEventsBySourceUUID(cloudId,backupBatch.getDeviceUUID());
            RestoreProgressEvents progressEvents = eventHubDao.getRestoreProgressByBatchID(cloudId,backupBatch.getId().toString());          

            if (restoreEventByUUID != null
                    && !StringUtils.isEmpty(restoreEventByUUID.getActionBy())) {
                notificationHistoryElement.setRestoreInitiatedBy(restoreEventByUUID.getActionBy());
            }

            notificationHistoryElement.setDeviceUUID(backupBatch.getDeviceUUID());
            // Without a RestoreHistory, the restoring device and user fall back to the batch's own
            // device and user.
            notificationHistoryElement.setRestoreByDeviceName(restoreHistory == null ? backupBatch.getDeviceName() : restoreHistory.getRestoreByDeviceName());
            notificationHistoryElement.setRestoreByUserName(restoreHistory == null ? backupBatch.getUserName() : restoreHistory.getRestoreByUserName());
            notificationHistoryElement.setStartTime(getDate(backupBatch.getBatchStartTimestamp()));
            notificationHistoryElement.setStartTimeInMillis(backupBatch.getBatchStartTimestamp());
            notificationHistoryElement.setWhenFailed(getDate(backupBatch.getBatchEndTimestamp()));
            notificationHistoryElement.setWhenFailedInMillis(backupBatch.getBatchEndTimestamp());
            notificationHistoryElement.setBatchId(backupBatch.getId().toString());
            
            // A LARGE_FILE_DOWNLOAD event for this device overrides the user name and folders that
            // were set earlier and marks the restore as done from "Browser". The destination
            // becomes the fixed label "File download" or "Folder download".
            if(restoreEventBySourceDevice != null && restoreEventBySourceDevice.getEventType()!=null && restoreEventBySourceDevice.getEventType().equalsIgnoreCase("LARGE_FILE_DOWNLOAD")) {
            	String destFolder= "File download";
            	if(restoreEventBySourceDevice.getFileInfo().isFolder()) {
            		destFolder= "Folder download";
            	}
            	notificationHistoryElement.setUserName(restoreEventBySourceDevice.getFileInfo().getUserName());
	        	String filePath = null;
                String filePathFromEvent=restoreEventBySourceDevice.getFileInfo().getFilePath();
                // A path that is empty or starts with the text "null" is left out, so the restore
                // folder is then just the decoded file name. Otherwise the path and name are
                // joined with a slash, for example "docs" and "a.txt" give "docs/a.txt".
                if(!(filePathFromEvent.isEmpty()) && !(filePathFromEvent.startsWith("null") ) ) {
                	filePath =decodeBase64UTFString(restoreEventBySourceDevice.getFileInfo().getFilePath());
                }
                
                String fileName = decodeBase64UTFString(restoreEventBySourceDevice.getFileInfo().getFileName());
	        	String restoreFolder ;
	        	if(filePath!=null) {
	        		restoreFolder = filePath + "/" +fileName;
	        	}else {
	        		restoreFolder = fileName;
	        	}
	        	notificationHistoryElement.setRestoreFolder(encodeUTFBase64(restoreFolder));
            	notificationHistoryElement.setDestFolder(encodeUTFBase64(destFolder));
            	notificationHistoryElement.setRestoreByDeviceName("Browser");
            }
            
            // Microsoft product filters keep only batches whose device name contains the matching
            // product string. The backup filter drops every Microsoft Exchange, SharePoint or
            // OneDrive batch and every batch whose device type is Gmail or Google Drive.
            if ((isOnedrive && !backupBatch.getDeviceName().contains("Microsoft OneDrive"))
                    || (isSharePoint && !backupBatch.getDeviceName().contains("Microsoft SharePoint"))
                    || (isOutlook && !backupBatch.getDeviceName().contains("Microsoft Exchange"))
                    || (isBackup
                    && ((backupBatch.getDeviceName().contains("Microsoft Exchange"))
                    || (backupBatch.getDeviceName().contains("Microsoft SharePoint"))
                    || (backupBatch.getDeviceName().contains("Microsoft OneDrive")) 
                    || (!StringUtils.isEmpty(backupBatch.getDeviceType()) && (backupBatch.getDeviceType().equalsIgnoreCase(GmailBackupPolicy.TYPE.GMAIL.getProductType())|| 
                    		backupBatch.getDeviceType().equalsIgnoreCase(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType())))))) {
                continue;
            }

            boolean officeProduct = false;
            if (backupBatch.getDeviceName().contains("Microsoft Exchange")) {
                officeProduct = true;
            } else if (backupBatch.getDeviceName().contains("Microsoft OneDrive")) {
                officeProduct = true;
            } else if (backupBatch.getDeviceName().contains("Microsoft SharePoint")) {
                officeProduct = true;
            } 
            
            // The Gmail and Google Drive filters compare the batch's device type with Device.TYPE
            // products, and an empty device type is always dropped.
            if((isGmail && (StringUtils.isEmpty(backupBatch.getDeviceType()) || !backupBatch.getDeviceType().equalsIgnoreCase(Device.TYPE.GMAIL.getProduct())))
					|| (isGdrive && (StringUtils.isEmpty(backupBatch.getDeviceType()) || !backupBatch.getDeviceType().equalsIgnoreCase(Device.TYPE.GOOGLEDRIVE.getProduct())))) {
				continue;
			}
            
            notificationHistoryElement.setFailedReason(getCommentsForBackupBatch(backupBatch.getErrorCode(), officeProduct));
            notificationHistoryElement.setErrorCode(backupBatch.getErrorCode());

            notificationHistoryElement.setTotalNoOfFiles(backupBatch.getTotalNoOfFiles());
            notificationHistoryElement.setUploadedFiles(backupBatch.getUploadedFiles());
            notificationHistoryElement.setStatus(backupBatch.getStatus());
            // With no overview, the device type and the size totals stay at the element's
            // defaults.
            if (bkpOverview != null) {
                notificationHistoryElement.setDeviceType(bkpOverview.getDeviceType());
                notificationHistoryElement.setCurrentlyRunningBkpTotalSizeOfFilesInKB(bkpOverview.getCurrentlyRunningBkpTotalSizeOfFiles());
                notificationHistoryElement.setTotalSizeToUploadInKB(bkpOverview.getTotalSizeToUpload());
            }
            
            // uploadedFiles is expected in "done/total" form; for example "30/120" gives noOfFiles
            // 30, totalFiles 120 and 90 remaining. A null value, a missing slash or non-numeric
            // text throws and lands in the catch below, leaving the counts and upload percent
            // unset, but the row is still added.
            String uploadedFiles = backupBatch.getUploadedFiles();

            try {
                String[] parts = uploadedFiles.split("/");
                notificationHistoryElement.setNoOfFiles(Integer.parseInt(parts[0]));
                notificationHistoryElement.setTotalFiles(Integer.parseInt(parts[1]));

                
                float totalFiles = (float)notificationHistoryElement.getTotalFiles();
                logger.debug("..percent.... " + notificationHistoryElement.getNoOfFiles() + "...total...." + totalFiles);

                
                int noOfFileRemaining = notificationHistoryElement.getTotalFiles() - notificationHistoryElement.getNoOfFiles();
                logger.debug("..percent.... " + notificationHistoryElement.getNoOfFiles() + "...total...." + totalFiles);
                
                // More done than total, such as "130/120", would give a negative remainder, so it
                // is clamped to 0.
                if (noOfFileRemaining < 0) {
                    noOfFileRemaining = 0;
                }
                
                long percentage = 0;
                
                if ((notificationHistoryElement.getTotalSizeToUploadInKB() != 0)
                        && (notificationHistoryElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB() != 0)) {

                    percentage = getPercentageCompleted(
                            notificationHistoryElement.getTotalSizeToUploadInKB(),
                            notificationHistoryElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB());
                } else {
                    percentage = getPercentageCompleted(notificationHistoryElement.getTotalNoOfFiles(),(new StringBuilder()).append(noOfFileRemaining).toString());
                }
               

                // No progress record shows "-". Otherwise backup-device restores (overview type
                // empty or BACKUP) that are not an endpoint-to-OneDrive policy event use a size
                // ratio and then a folder file-count ratio. All other restores use restored files
                // over total files.
                if (progressEvents!= null) {
                	// Backup-device restores use size or folder file counts; the others use restored file counts
                	if(!(restoreEventByUUID != null && (restoreEventByUUID == null ||
                            (restoreEventByUUID.getOfficePolicyName()!=null && restoreEventByUUID.getOfficePolicyName().equalsIgnoreCase("pb-endpoint-to-onedrive-restore")))) && bkpOverview != null && (StringUtils.isEmpty(bkpOverview.getDeviceType()) || bkpOverview.getDeviceType().equalsIgnoreCase("BACKUP"))){
                		// Both values of a pair must be nonzero before it is used; when neither
                		// pair qualifies the percent is "0".
                		if(progressEvents.getTotalRestorableSize() != 0 && progressEvents.getTotalsize() != 0){
									notificationHistoryElement.setUploadPercent(""+getPercentageCompleted(
											progressEvents.getTotalRestorableSize(),
											progressEvents.getTotalsize()));
								} else if(progressEvents.getTotalNoOfFilesForRestore() != 0
												&& progressEvents.getTotalNoOfRestoreFilesForFolder() != 0){
									notificationHistoryElement.setUploadPercent(""+getPercentageCompleted(
											progressEvents.getTotalNoOfFilesForRestore(),
											progressEvents.getTotalNoOfRestoreFilesForFolder()));
								} else {
									notificationHistoryElement.setUploadPercent("0");
								}
                		}else if (progressEvents.getTotalNoOfFilesForRestore() != 0
								&& progressEvents.getRestoredFiles() != 0) {
								logger.debug("..calling getPercentageCompleted.." + progressEvents.getRestoredFiles()+"...."+progressEvents.getTotalNoOfFilesForRestore());
						 	 	long percent = 100;
						 	 	// Integer division truncates, so 3 restored files out of 8 give
						 	 	// 37, not 37.5. The nonzero check on the total rules out division
						 	 	// by zero.
						 	 	percent = (progressEvents.getRestoredFiles() * 100) / progressEvents.getTotalNoOfFilesForRestore();
					 	 		notificationHistoryElement.setUploadPercent(""+percent);
                			} else {
                				notificationHistoryElement.setUploadPercent("0");
                			}
                    
                    // The progress record's folder name is used only when no earlier source set a
                    // restore folder.
                    if(StringUtils.isEmpty(notificationHistoryElement.getRestoreFolder()) && progressEvents!=null){
                    	if(!StringUtils.isEmpty(progressEvents.getFolderName())){
                    		notificationHistoryElement.setRestoreFolder(encodeUTFBase64(progressEvents.getFolderName()));
                    	}
                    }
                } else {
                    notificationHistoryElement.setUploadPercent("-");
                }
                logger.debug(notificationHistoryElement.getRestoreFolder()+".........restore percentage..."+notificationHistoryElement.getUploadPercent());
            } catch (Exception e) {
                logger.debug("  Error trying to split no of files " + e.getMessage());
                logger.debug("  Error trying to split no of files " + e);
            }
            // These fields are set outside the try block, so they are filled even when parsing
            // uploadedFiles failed.
            logger.debug(".........restore isMsBatch..."+backupBatch.isMsBatch());
            notificationHistoryElement.setMsBatch(backupBatch.isMsBatch());
            notificationHistoryElement.setMsRestoreStatus(backupBatch.getMsRestoreStatus());
            notificationHistoryElements.add(notificationHistoryElement);

        }
        return notificationHistoryElements;
    }

    /***
     * Utility method for formatting a file size given in KB: returns the value in TB or GB
     * when it exceeds one such unit, otherwise in MB.
     */
    public static String formatFileSize(long size) {
        // The input is in KB, so one division by 1024 gives MB, two give GB and three give TB.
        // Each unit is chosen only when its value is strictly above 1: 2,097,152 gives "2.00 GB",
        // while exactly 1,048,576 gives "1024.00 MB".
        double m = (double) size / 1024.0d;
        double g = (double) size / 1024.0d / 1024.0d;
        double t = (double) size / 1024.0d / 1024.0d / 1024.0d;
        DecimalFormat dec = new DecimalFormat("0.00");
        String hrSize;
        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else {
            // Zero and negative sizes are shown as "0.00 MB".
            if (m <= 0d) {
                m = 0;
            }
            hrSize = dec.format(m).concat(" MB");
        }
        return hrSize;
    }

    /**
     * Works like formatFileSize but with decimal steps of 1000; for example 1,500,000 gives "1.50
     * GB" and 999,999 gives "1000.00 MB".
     */
    public static String formatFileSizeForMspDasboardTile(long size) {
        double m = (double)size / 1000.0d;
        double g = (double)size / 1000.0d /1000.0d;
        double t = (double)size / 1000.0d / 1000.0d / 1000.0d;
        DecimalFormat dec = new DecimalFormat("0.00");
        String hrSize;
        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else {
            if (m <= 0d) {
                m = 0;
            }
            hrSize = dec.format(m).concat(" MB");
        }
        return hrSize;
    }

    /**
     * Works like formatFileSize but adds a KB tier for values of at most 1024. For example 512
     * gives "512.00 KB" and 2048 gives "2.00 MB". Negative inputs are not clamped and show as
     * negative KB.
     */
    public static String formatFileSizeIncludeKB(long size) {

        double k = (double) size;
        double m = (double) size / 1024.0d;
        double g = (double) size / 1024.0d / 1024.0d;
        double t = (double) size / 1024.0d / 1024.0d / 1024.0d;
        DecimalFormat dec = new DecimalFormat("0.00");
        String hrSize;
        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else if(m > 1.0){
        	hrSize = dec.format(m).concat(" MB");
        } else {
            hrSize = dec.format(k).concat(" KB");
        }
        return hrSize;
    }

    public static String formatFileSizeInMB(long size) {
        // Zero returns "0 MB" without decimals; any other value is divided by 1024, for example
        // 1536 gives "1.50 MB", and negatives stay negative.
        if (size == 0) {
            return "0 MB";
        }
        double m = size / 1024d;
        DecimalFormat dec = new DecimalFormat("0.00");
        String hrSize = dec.format(m).concat(" MB");
        return hrSize;
    }

    /**
     * Formats epoch milliseconds in the JVM default time zone, for example "05-Mar-2021 14:07:09"
     * style output. A new SimpleDateFormat is built on each call because instances of that class
     * must not be shared between threads.
     */
    private String getDate(long dateVal) {
        String date = "";
        try {
            SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            Date dateD = new Date(dateVal);
            date = df2.format(dateD);
        } catch (NumberFormatException e) {
            logger.trace("NumberFormatException  " + e);
            logger.error("NumberFormatException  " + e.getMessage());
        }
        return date;
    }

	/**
	 * Delegates the restore count to BackupBatchDao for the given cloud, with zero for both date
	 * bounds.
	 */
	@Override
	public Long getNoOfRestoresDone(int cloudId, String cloudName,
			String startDate, String endDate) {
		
		Long stDate = new Long(0);
		Long edDate = new Long(0);
		
		return backupBatchDao.getNoOfRestoresDone(cloudId, cloudName, stDate, edDate);
	}

	/**
	 * Delegates the backup count to BackupBatchDao for the given cloud, with zero for both date
	 * bounds.
	 */
	@Override
	public Long getNoOfBackupsDone(int cloudId, String cloudName,
			String startDate, String endDate) {
		
		Long stDate = new Long(0);
		Long edDate = new Long(0);
		
		return backupBatchDao.getNoOfBackupsDone(cloudId, cloudName, stDate, edDate);
	}

}
