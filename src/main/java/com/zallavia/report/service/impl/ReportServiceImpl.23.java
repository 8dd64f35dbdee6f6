/*
 * Builds report data for backup activity and Microsoft 365 cloud overviews, and drives the Excel
 * and PDF report writers. Backup batches are fetched through the batch DAO by cloud id, user,
 * device and a day-aligned date range, optionally narrowed by policy or product type. They are
 * then turned into history elements, and for the weekly mail into per-attempt elements. The
 * overview method combines user, device and license lookups with one aggregate overview query and
 * writes everything into a CloudOverviewElement as display strings.
 */
package com.zallavia.report.service.impl;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupAttempt;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring-managed singleton whose DAO and license collaborators are injected by name, so it holds
 * no per-request state and all results are built in local variables.
 */
@Service
public class ReportServiceImpl implements ReportService {
	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private BackupBatchDao backupBatchDao;
		
	@Resource
	private DeviceDao deviceDao;
	
	@Resource
	private UserDao userDao;

	@Resource
	private BackupPolicyDao backupPolicyDao;
	
	@Resource
	private LicenseService licenseService;

	/**
	 * Collects every attempt of every batch that matched the query, flattened into one list in
	 * batch order. The date range is widened to whole days at both ends before querying.
	 */
	@Override
	public List<BackupAttemptElement> getBackupHistoryElementForWeeklyMail(int cloudId,
			ReportQueryElement getBackupHistoryElement) {

		List<BackupBatch> backupBatchList = backupBatchDao.getAllBackupBatch(
				cloudId, getBackupHistoryElement.getUserName(),
				getBackupHistoryElement.getDeviceName(),
				getStartOfDay(getBackupHistoryElement.getStartDate()),
				getEndOfDay(getBackupHistoryElement.getEndDate()));
		logger.debug(getStartOfDay(getBackupHistoryElement.getStartDate()) + "<<<<<<<<<<<<<<<<start:end>>>>>>>>>>>>>>>>>>>>>>>" + getEndOfDay(getBackupHistoryElement.getEndDate()));
		// When nothing falls in the range, the latest backup report for the same user and device
		// is used instead, with a blank second argument. Only its batches whose status is not
		// exactly "COMPLETED" are kept, so a mail for an idle week still shows a failed or
		// unfinished last run.
		if (CollectionUtils.isEmpty(backupBatchList)) {
			logger.debug("...backupBatchList... is Empty so check last backup batch...");
			 List<BackupBatch> batchlist = backupBatchDao.getLastBackupReport(cloudId, "",getBackupHistoryElement.getUserName(), getBackupHistoryElement.getDeviceName());
			  logger.debug("last backup batch size : "+batchlist.size());
			  if(!CollectionUtils.isEmpty(batchlist)) {
				  for(BackupBatch batch : batchlist) {
					  if(!batch.getStatus().equals("COMPLETED")) {
						  logger.debug("..."+batch.getBatchEndTimestamp());
						  backupBatchList.add(batch);
					  }
				  }
			  }
		}
		logger.debug(getBackupHistoryElement.getDeviceName() + "backupBatchList count : " + backupBatchList.size());
		List<BackupHistoryElement> backupBatchElements = getBackupBatchElements(
				cloudId, backupBatchList);
		List<BackupAttemptElement> attempts = new ArrayList<BackupAttemptElement>();
		// Each history element costs one attempt query keyed by its batch id. A batch with no
		// attempt elements adds nothing to the result.
		for (BackupHistoryElement historyElement : backupBatchElements) {
			
			List<BackupAttempt> backupAttempsList = backupBatchDao
					.getAllBackupAttemptById(cloudId, historyElement.getBatchId());
			
			List<BackupAttemptElement> backupAttempsElements = getBackupAttempsElements(
					backupAttempsList, historyElement);
			if (!CollectionUtils.isEmpty(backupAttempsElements)) {
				attempts.addAll(backupAttempsElements);
			}

		}
		return attempts;
	}

	/**
	 * Fills the overview for one product: SharePoint, OneDrive, or Exchange, where "OUTLOOK" is
	 * also accepted. Any other product type leaves all three flags false, so user counts stay 0
	 * and only the aggregate figures and cloud size fields are filled.
	 */
	@Override
	public CloudOverviewElement getOdbCloudOverviewElement(Cloud cloud, String productType) {
		cloud.getCloudName();
		boolean isSharepoint = false;
		if ("Sharepoint".equalsIgnoreCase(productType)){
			isSharepoint = true;
		}
		boolean isOneDrive=false;
		if ("ODB".equalsIgnoreCase(productType)) {
			isOneDrive = true;
		}
		boolean isExchange=false;
		if ("OUTLOOK".equalsIgnoreCase(productType) ||  "Exchange".equalsIgnoreCase(productType)) {
			isExchange = true;
		}
		int cloudId = cloud.getCloudId();

		CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
		long deviceCount = 0;
		long totalusers = 0;
		long noOfRestoresDone = 0;
		long noOfBackupsDone = 0;
		long noOfFullBackupsDone = 0;
		long totalDiskSpaceUsed = 0;
		long totalActualSpaceUsed = 0;
		long currentlyRunningBackupCount = 0;
		long noOfDevicesNotProtected = 0;
		long noOfTotalBkpOverviews = 0;
		// Every list and set starts empty rather than null. Later size calls, such as the blocked
		// SharePoint site count, therefore give 0 for products whose branch did not run.
		List<String> blockOdbList = new ArrayList<>();
		List<String> blockexcList = new ArrayList<>();
		List<String> blockSPList = new ArrayList<>();		
		List<User> blockedOdbUsers = new ArrayList<>();
		List<User> blockedExchangeUsers = new ArrayList<>();
		Set<String> blockedSet = new HashSet<>();
		List<User> blockedSpSites = new ArrayList<>();

		// Active users are counted by distinct user name. Two records sharing a name count once.
		Set<String> uniqueUsers = new HashSet<>();
		if (isSharepoint) {
			// The allowed-user figure comes from the license limit for the product, not from the
			// active count. That limit later feeds both the average storage and the average
			// restore divisors.
			totalusers = cloud.getNoOfSPSitesAllowed();
			List<User> spSites = userDao.getActiveSPSites(cloudId);
			blockedSpSites = userDao.getBlockedSPSites(cloudId);
			blockSPList = blockedSpSites.stream().map(User::getUserName)
					.collect(Collectors.toList());
			blockedSet.addAll(blockSPList);
			for (User user : spSites) {
				uniqueUsers.add(user.getUserName());
			}
			cloudOverviewElement
					.setNoOfActiveSPSites(spSites.size() + "");
		} else if (isOneDrive) {
			totalusers = cloud.getNoOfOneDriveUsersAllowed();
			List<User> odbUsers = userDao.getActiveOneDriveUsers(cloudId);
			blockedOdbUsers = userDao.getBlockedOneDriveUsers(cloudId);
			blockOdbList = blockedOdbUsers.stream().map(User::getUserName)
					.collect(Collectors.toList());
			blockedSet.addAll(blockOdbList);
			for (User user : odbUsers) {
				uniqueUsers.add(user.getUserName());
			}
			cloudOverviewElement
					.setNoOfActiveOneDriveUsers(odbUsers.size() + "");
			long noOfBlockedODBUsers = blockedOdbUsers.size();
			
			cloudOverviewElement.setNoOfBlockedOneDriveUsers(
					"" + noOfBlockedODBUsers);

		} else if (isExchange) {
			totalusers = cloud.getNoOfExchangeUsersAllowed();
			List<User> exchangeUsers = userDao
					.getActiveExchangeUsers(cloudId);
			blockedExchangeUsers = userDao
					.getBlockedExchangeUsers(cloudId);
			blockexcList = blockedExchangeUsers.stream()
					.map(User::getUserName).collect(Collectors.toList());
			blockedSet.addAll(blockexcList);
			for (User user : exchangeUsers) {
				uniqueUsers.add(user.getUserName());
			}
			cloudOverviewElement
					.setNoOfActiveExchangeUsers(exchangeUsers.size() + "");
			long noOfBlockedExchangeUsers = blockedExchangeUsers.size();
			cloudOverviewElement.setNoOfBlockedExchangeUsers(
					"" + noOfBlockedExchangeUsers);
		} 
		String formatedTotalUsers = getFormattedValue(totalusers);
		cloudOverviewElement.setNoOfO365UsersAllowed(formatedTotalUsers);

		long totalNoOfActiveBackupUsers = uniqueUsers.size();
		logger.debug(totalusers + "... vali iss... " + totalNoOfActiveBackupUsers);

		// Two device lists are loaded. The product-filtered one feeds the blocked-device count,
		// and the full list for the cloud is scanned to find which users own a live device of this
		// product.
		List<Device> deviceList = deviceDao.getAllDevices(cloud.getCloudId(), productType);
		List<Device> loadAllDeviceList = deviceDao.getAllDevices(cloudId);
		List<ObjectId> userIds = new ArrayList<>();
		// A user id is collected only for devices that are non-null, not deleted and not blocked,
		// and that match the product by device type or by a device-name substring. No ids are
		// collected for SharePoint. A user with several matching devices appears several times.
		for (Device dev : loadAllDeviceList) {
			if (dev != null && !dev.isDeleted() && !dev.isBlocked()) {
				
				if (isOneDrive && (Device.TYPE.ONEDRIVE.name().equalsIgnoreCase(dev.getDeviceType()) || dev.getDeviceName().contains("Microsoft OneDrive"))){
					userIds.add(dev.getUserId());
				}
				if (isExchange && (Device.TYPE.OUTLOOK.name().equalsIgnoreCase(dev.getDeviceType()) || dev.getDeviceName().contains("Microsoft Exchange"))){
					userIds.add(dev.getUserId());
				}
				
			}
		}
		// Blocked devices of the product are counted, excluding those of the BACKUP type.
		List<Device> blockedDevicesList = deviceList.stream().filter(dev1 -> dev1.isBlocked()
                && !dev1.getDeviceType().equalsIgnoreCase(Device.TYPE.BACKUP.name())).collect(Collectors.toList());
		
		
		long noOfBlockedDevices = blockedDevicesList.size();

		logger.debug("....userIds....." + userIds.size());

		List<User> usersNotConnectedToDeviceList = userDao
				.getOfficeUsersNotConnectedToDevice(cloud.getCloudId(),
						userIds, productType);
		List<User> usersNotConnectedToDevice = new ArrayList<>();
		// Users reported as not connected to a device are kept only if active and enabled for this
		// product. For SharePoint the record must be a site, while for OneDrive and Exchange the
		// matching backup flag must be set.
		for(User usersobj : usersNotConnectedToDeviceList) {			
			if (usersobj.isActive()){
				
				if (isSharepoint ) {
					if(usersobj.isSite()) {
						usersNotConnectedToDevice.add(usersobj);
					}					
				} else if (isOneDrive && usersobj.isOnedriveBkpEnabled()){
					usersNotConnectedToDevice.add(usersobj);
				} else if (isExchange && usersobj.isExchangeBkpEnabled()){
					usersNotConnectedToDevice.add(usersobj);
				}
			}			
		}

		
		long activeDevicesWithFullBackupsCompleted = 0;
		long activeUsersWithFullBackupsCompleted = 0;
		// Everything from here to the catch depends on the aggregate query. Any exception,
		// including a NumberFormatException from an unparsable element, stops the remaining
		// setters and is only logged, but the cloud size fields below are still set.
		try {
			Object[] arr = null;
			// The incoming product type string is replaced by the product value of the matching
			// Device.TYPE, so the aggregate query receives that form rather than the caller's
			// spelling.
			if(isSharepoint) {
				productType = Device.TYPE.SHAREPOINT.getProduct();
			} else if (isOneDrive) {
				productType = Device.TYPE.ONEDRIVE.getProduct();
		} else if (isExchange) {
				productType = Device.TYPE.OUTLOOK.getProduct();
			}
			
			arr = deviceDao.getODBCloudOverView(cloudId, productType);


			// The aggregate array is read by position, and each element is turned into a string
			// and parsed as a long. A null element becomes "null" and fails to parse, and an array
			// shorter than twelve entries throws, both ending in the catch.
			totalDiskSpaceUsed = Long.parseLong(String.valueOf(arr[0]));
			noOfBackupsDone = Long.parseLong(String.valueOf(arr[1]));
			noOfRestoresDone = Long.parseLong(String.valueOf(arr[2]));
			deviceCount = Long.parseLong(String.valueOf(arr[3]));
			noOfFullBackupsDone = Long.parseLong(String.valueOf(arr[4]));
			totalActualSpaceUsed = Long.parseLong(String.valueOf(arr[5]));
			currentlyRunningBackupCount = Long.parseLong(String.valueOf(arr[6]));
			long noOfUsersProtected = Long.parseLong(String.valueOf(arr[7]));
			noOfDevicesNotProtected = Long.parseLong(String.valueOf(arr[8]));
			noOfTotalBkpOverviews = Long.parseLong(String.valueOf(arr[9]));
			activeDevicesWithFullBackupsCompleted = Long.parseLong(String.valueOf(arr[10]));
			activeUsersWithFullBackupsCompleted = Long.parseLong(String.valueOf(arr[11]));

			String compressionSizeInPercentage = getCompressedSize(
					totalDiskSpaceUsed, totalActualSpaceUsed);

			cloudOverviewElement
					.setTotalCompressedSizeInPercentage(compressionSizeInPercentage);

			cloudOverviewElement
					.setTotalActualStorageUtilized(formatFileSize(totalActualSpaceUsed));
			cloudOverviewElement
					.setTotalStorageUtilized(formatFileSize(totalDiskSpaceUsed));
			cloudOverviewElement.setAvgStoragePerUser(
					avgStoragePerUser(totalDiskSpaceUsed, totalusers));
			cloudOverviewElement.setDevicesConnected(getFormattedValue(deviceCount));
			cloudOverviewElement.setUsersConnected(getFormattedValue(totalusers));
			cloudOverviewElement
					.setRestoresDone(getFormattedValue(noOfRestoresDone));
			cloudOverviewElement.setBackupsDone(getFormattedValue(noOfBackupsDone));
			cloudOverviewElement
					.setFullBackupsDone(getFormattedValue(noOfFullBackupsDone));
			cloudOverviewElement
					.setActiveBackupUsers(getFormattedValue(totalNoOfActiveBackupUsers));
			cloudOverviewElement.setCurrentlyRunningBackupCount(
					getFormattedValue(currentlyRunningBackupCount));
			// Double division means zero allowed users gives Infinity, or NaN when no restores
			// were done, rather than an exception.
			cloudOverviewElement
					.setAvgRestorePerUser(new Double(noOfRestoresDone)
							/ new Double(totalusers) + "");
			
			logger.debug("no of users protected in 7 days...." + noOfUsersProtected);
			// This value is overwritten just below by the not-protected figure, so the plain
			// protected count survives only in the log.
			cloudOverviewElement.setNoOfUsersProtected(noOfUsersProtected+"");
			
			cloudOverviewElement.setUserWithOutDevices(
					getFormattedValue(usersNotConnectedToDevice.size()));
			// Users with devices are the active users minus those without a device. The ones not
			// protected are those minus the protected count. Example: 10 active, 2 without devices
			// and 5 protected give 8 with devices and 3 not protected, and 3*100/8 truncates to
			// 37%.
			long totalActiveUsersWithDevices = totalNoOfActiveBackupUsers
					- usersNotConnectedToDevice.size();
			long totalUsersWithDeviceandNotProtected = 	totalActiveUsersWithDevices - noOfUsersProtected;

            // Integer percentage is computed only when both counts are non-zero, which avoids
            // division by zero. Otherwise the literal "0(0%)" is stored.
            if(totalUsersWithDeviceandNotProtected!=0 && totalActiveUsersWithDevices!=0) {
                long noOfUsersNotProtectedPercentage = (totalUsersWithDeviceandNotProtected*100) / totalActiveUsersWithDevices;
                cloudOverviewElement.setNoOfUsersProtected(getFormattedValue(totalUsersWithDeviceandNotProtected) +"(" +noOfUsersNotProtectedPercentage+"%)");
            } else {
            	cloudOverviewElement.setNoOfUsersProtected("0(0%)");
            }

            // Same pattern for devices. For example, 4 unprotected out of 25 overviews gives
            // 4*100/25 = 16%.
            if(noOfDevicesNotProtected!=0 && noOfTotalBkpOverviews!=0) {
				long noOfDevicesNotProtectedPercentage = (noOfDevicesNotProtected*100) / noOfTotalBkpOverviews;
				 cloudOverviewElement.setNoOfDevicesNotProtected(getFormattedValue(noOfDevicesNotProtected) + "(" +noOfDevicesNotProtectedPercentage+"%)");
            } else {
            	 cloudOverviewElement.setNoOfDevicesNotProtected("0(0%)");
            }

            logger.debug(".....totalnoOfBlockedofficeUsers........" + blockedSet.size());
			logger.debug(".....noOfBlockedodb ExchangeUsers........" +
					 cloudOverviewElement.getNoOfBlockedOneDriveUsers()
					+ ".."+cloudOverviewElement.getNoOfBlockedExchangeUsers());
			 // The blocked-user count is the size of a set of names, so duplicate blocked names
			 // count once.
			 cloudOverviewElement.setNoOfBlockedBackupUsers(String.valueOf(blockedSet.size()));

			logger.debug(".....noOfBlockedDevices........" + noOfBlockedDevices);
			 cloudOverviewElement.setNoOfBlockedDevices(String.valueOf(noOfBlockedDevices));

			logger.debug("....odb users without devices.." +
					 cloudOverviewElement.getUserWithOutDevices());
			
			 cloudOverviewElement.setNoOfBlockedSPSites(blockedSpSites.size()+"");
			 
			cloudOverviewElement.setActiveDevicesWithFullBackupsCompleted(String.valueOf(activeDevicesWithFullBackupsCompleted));
			cloudOverviewElement.setActiveUsersWithFullBackupsCompleted(String.valueOf(activeUsersWithFullBackupsCompleted));
			
			logger.debug("activeDevicesWithFullBackupsCompleted.........." +activeDevicesWithFullBackupsCompleted + "....activeUsersWithFullBackupsCompleted..." 
					+activeUsersWithFullBackupsCompleted);
			// Soft-blocked users are always fetched, but their count is stored only when the
			// cloud's license properties enable soft blocking. Otherwise the field keeps whatever
			// default the element has.
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloud.getCloudId());
			List<User> softBlockUsers = userDao.getAllSoftBlockUsers(cloud.getCloudId(), null, 0);
			logger.debug(cloudOverviewElement.getNoOfUsersProtected()+".."+"softBlockUsers count..."+softBlockUsers.size()+"...cloudsize limit reached...." +cloud.isCloudSizeLimitReached());
			if(cloudPropertyElement.isSoftBlockEnabled()) {
				cloudOverviewElement.setSoftBlockedUsersCount(softBlockUsers.size());
			}
			
		} catch (Exception e) {
			logger.debug("Exception :" + e);
			logger.error("Error failed to load getCloudOverview ... e={}", e);
		}
		
		// Set after the try block, so these two fields are filled even when the overview query
		// failed.
		cloudOverviewElement.setCloudSizeLimitReached(cloud.isCloudSizeLimitReached());
		cloudOverviewElement.setCloudSizeAllowedPercentage(cloud.getCloudSizeAllowedPercentage());
		return cloudOverviewElement;
	}
	

	


	/**
	 * Returns false without touching the response when no history elements remain. Batches with an
	 * empty status or a status of "STARTED" in any case are dropped before conversion, so only
	 * finished or failed batches reach the workbook.
	 */
	@Override
	public boolean createExcelBkpHistory(Cloud cloud, ReportQueryElement reportQueryElement,
			HttpServletResponse response) {
		List<BackupBatch> backupBatchList = getBackupBatchListFromReportQueryElementVal(
				cloud, reportQueryElement);
		backupBatchList = backupBatchList.stream().filter(batch -> StringUtils.isNotEmpty(batch.getStatus()) && !batch.getStatus().equalsIgnoreCase("STARTED"))
				.collect(Collectors.toList());
		List<BackupHistoryElement> backupBatchElements = getBackupBatchElements(
				cloud.getCloudId(), backupBatchList);
		if (CollectionUtils.isEmpty(backupBatchElements)) {
			return false;
		}
		createExcelBackupHistory(cloud.getCloudId(), backupBatchElements,
				reportQueryElement, cloud, response);
		return true;
	}
	
	/**
	 * An empty or null activity list returns false and writes nothing. Otherwise the given
	 * elements are passed straight to the workbook writer.
	 */
	@Override
	public boolean createExcelIncompleteBkpHistory(Cloud cloud,
			List<BackupActivityHistoryElement> backupActivityHistoryElement, ReportQueryElement reportQueryElement, HttpServletResponse response) {
		if (CollectionUtils.isEmpty(backupActivityHistoryElement)) {
			return false;
		}
		createExcelIncompleteBackupHistory(cloud.getCloudId(), backupActivityHistoryElement,
				reportQueryElement, cloud, response);
		return true;
	}

	/**
	 * Two query modes are used. With policy names, users are looked up by those policies, and each
	 * user's batches are fetched with a blank device name over the day-aligned range. Without
	 * them, one query uses the report's own user and device. The product type for the policy
	 * lookup defaults to "backup" unless the report supplies a non-empty one.
	 */
	private List<BackupBatch> getBackupBatchListFromReportQueryElementVal(
			Cloud cloud, ReportQueryElement reportQueryElement) {
		int cloudId = cloud.getCloudId();
		String productType = "backup";

		List<BackupBatch> backupBatchList = new ArrayList<>();
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			if(StringUtils.isNotEmpty(reportQueryElement.getProductType())){
				productType = reportQueryElement.getProductType();     
          }
		List<User> userList = userDao.getAllUsersByPolicyNames(cloudId,reportQueryElement.getPolicyNames(),productType);
			for (User user : userList) {
				backupBatchList.addAll(backupBatchDao.getAllBackupBatch(cloudId,
						user.getUserName(), "",
						getStartOfDay(reportQueryElement.getStartDate()),
						getEndOfDay(reportQueryElement.getEndDate())));
			}
		} else {
			backupBatchList = backupBatchDao.getAllBackupBatch(cloudId,
					reportQueryElement.getUserName(),
					reportQueryElement.getDeviceName(),
					getStartOfDay(reportQueryElement.getStartDate()),
					getEndOfDay(reportQueryElement.getEndDate()));
		}
		
		// For OneDrive and SharePoint reports, batches are further kept only when the device name
		// contains the matching device-name constant. Other product types pass through unfiltered.
		if(CPHelperConstant.ODB_PRODUCT_TYPE.equals(reportQueryElement.getProductType())) {
			backupBatchList = backupBatchList.stream()
					.filter(backupBatch -> backupBatch.getDeviceName().contains(CPHelperConstant.MICROSOFT_ONEDRIVE_DEVICE))
					.collect(Collectors.toList());
        } else if(CPHelperConstant.SHAREPOINT_PRODUCT_TYPE.equals(reportQueryElement.getProductType())) {
			backupBatchList = backupBatchList.stream()
					.filter(backupBatch -> backupBatch.getDeviceName().contains(CPHelperConstant.MICROSOFT_SHAREPOINT_DEVICE))
					.collect(Collectors.toList());
          }

		logger.debug(getStartOfDay(reportQueryElement.getStartDate()) + "<<<<<<<<<<<<<<<<start:end>>>>>>>>>>>>>>>>>>>>>>>" + getEndOfDay(reportQueryElement.getEndDate()));
		logger.debug("backupBatchList count : " + backupBatchList.size());

		return backupBatchList;
	}

	
	private List<BackupPolicy> getAllBackupPolicies(int cloudId) {
		return backupPolicyDao.getAllBackupPolicies(cloudId);
	}
	
	/**
	 * The cutoff is an absolute point in time in epoch milliseconds, despite the variable name.
	 * For example, noOfDays 7 gives the current time minus seven days, with Calendar handling
	 * month and year boundaries. Devices are then gathered against that cutoff and the PDF
	 * writer's result is returned as is.
	 */
	@Override
	public boolean createPdfForAgentToServerConnectionReport(Cloud cloud,ReportQueryElement reportQueryElement,String productType,HttpServletResponse response ) {
		
		 Calendar cal = Calendar.getInstance();
     
         cal.add(Calendar.DAY_OF_YEAR, -reportQueryElement.getNoOfDays());
        
         long noOfDaysInMilliSecounds = cal.getTimeInMillis();
         List<DevicePolicyDetailsElement> devicePolicyDetailsElements = getLastAgentServerConnectionDataForPdf(cloud,noOfDaysInMilliSecounds,reportQueryElement,productType);
          return createPdfForLastAgentServerTimer(cloud.getCloudId(), devicePolicyDetailsElements, reportQueryElement, cloud, response);
	}
	
	
}
