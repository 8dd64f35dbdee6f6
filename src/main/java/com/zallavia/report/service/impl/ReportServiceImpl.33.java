/*
 * Builds report data for one cloud tenant. The overview method counts Google Workspace (Gmail or
 * Google Drive) users and devices through the user, device and license DAOs and packs formatted
 * strings into a CloudOverviewElement. The policy export renders a Gmail backup policy as HTML,
 * converts it to a PDF temp file, watermarks it into an output file, uploads that file to blob
 * storage and returns the link in a response header. The remaining methods pass lookups and
 * updates straight to the DAOs. The class keeps no per-request state, only its injected
 * collaborators and static constants.
 */
package com.zallavia.report.service.impl;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.bluvault.sas.helper.ContainerNames;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {
	
	/**
	 * Container label passed to uploadreportsToBlob for every export this class uploads.
	 */
	public static final String reportsLabel = ContainerNames.TYPE.REPORTS.getProductType();
	
	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);
	
	@Resource
	private BackupBatchDao backupBatchDao;
	
    @Resource
	private DeviceDao deviceDao;
    
    @Resource
	private UserDao userDao;

    @Resource
    private CloudDao cloudDao;
    
    @Resource
	private LicenseService licenseService;

	@Autowired
	private BlobStorageHelper blobStorageHelper;
	
	/**
	 * The policy export methods have a parameter and a local variable with this same name, which
	 * shadow this constant, so those methods print the policy's own name instead of this label.
	 */
	private static final String policyName = "Policy Name :";

	@Override
	public CloudOverviewElement getGsuiteCloudOverviewElement(Cloud cloud,String productType) {
		cloud.getCloudName();
		
		boolean isGmail = false;
		// Calling equalsIgnoreCase on the constant means a null productType yields false instead
		// of throwing.
		if (GmailBackupPolicy.TYPE.GMAIL.getProductType().equalsIgnoreCase(productType)) {
			isGmail = true;
		}
		
		boolean isGdrive = false;
		if (GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(productType)) {
			isGdrive = true;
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
		long noOfUsersProtected = 0;
		long noOfDevicesNotProtected = 0;
		long noOfTotalBkpOverviews = 0;
		List<String> blockGmailList = new ArrayList<String>();
		List<User> blockedGsuiteUsers = new ArrayList<User>();
		Set<String> blockedSet = new HashSet<>();
		Set<String> uniqueUsers = new HashSet<String>();
		

		if (isGmail || isGdrive) {
			// totalusers is the licensed allowance, not the number of active users, and it is the
			// divisor for the per-user averages below.
			totalusers = cloud.getNoOfGmailUsersAllowed();
			List<User> gmailUsers = userDao.getActiveGmailUsers(cloudId,productType);
			blockedGsuiteUsers = userDao.getBlockedGmailUsers(cloudId,productType);
			
			blockGmailList = blockedGsuiteUsers.stream().map(User::getUserName).collect(Collectors.toList());
			// The set removes duplicate names, and its size later overwrites the blocked-user
			// count set a few lines below.
			blockedSet.addAll(blockGmailList);
			// collecting the unique names of the active users
			for (User user : gmailUsers) {
				// Duplicates collapse here, so the active-user field uses the raw list size while
				// the active-backup-user count uses unique names; three records with two sharing a
				// name give 3 and 2.
				uniqueUsers.add(user.getUserName());
			}
			cloudOverviewElement.setNoOfActiveUsers("" + gmailUsers.size());

			long noOfBlockedODBUsers = blockedGsuiteUsers.size();			
			cloudOverviewElement.setNoOfBlockedUsers("" + noOfBlockedODBUsers);
		}
		long totalNoOfActiveBackupUsers = uniqueUsers.size();
		logger.debug(totalusers + "... vali iss... " + totalNoOfActiveBackupUsers);
		
		// This product-filtered list is used only to count blocked devices.
		List<Device> deviceList = deviceDao.getAllDevices(cloud.getCloudId(),productType);		
		
		//loading all devices of the cloud irrespective of the policies 
		List<Device> loadAllDeviceList = deviceDao.getAllDevices(cloudId);
		List<ObjectId> userIds = new ArrayList<ObjectId>();

		// A live, unblocked device counts when its type equals the product or its name contains
		// the product string; a user with several devices is added once per device.
		for (Device dev : loadAllDeviceList) {
			if (dev != null && !dev.isDeleted() && !dev.isBlocked()) {
				if (isGmail && (GmailBackupPolicy.TYPE.GMAIL.getProductType().equalsIgnoreCase(dev.getDeviceType())
						|| dev.getDeviceName().contains(GmailBackupPolicy.TYPE.GMAIL.getProductType()))) {
					userIds.add(dev.getUserId());
				}
				if (isGdrive && (GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(dev.getDeviceType())
						|| dev.getDeviceName().contains(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType()))) {
					userIds.add(dev.getUserId());
				}
			}
		}

        // Blocked devices are matched against the name of Device.TYPE.GMAIL, ignoring case, for
        // both Gmail and Drive requests.
        List<Device> blockedDevicesList = deviceList.stream().filter(
        		dev -> dev.isBlocked() && dev.getDeviceType().equalsIgnoreCase(Device.TYPE.GMAIL.name())).collect(Collectors.toList());
        long noOfBlockedDevices = blockedDevicesList.size();

		logger.debug("....userIds....."+userIds.size());
		// Returns users of the cloud whose ids are not in userIds; only active users with backup
		// enabled for the requested product are kept.
		List<User> usersNotConnectedToDeviceList = userDao.getOfficeUsersNotConnectedToDevice(cloud.getCloudId(), userIds,productType);
		List<User> usersNotConnectedToDevice = new ArrayList<>();
		for (User usersobj : usersNotConnectedToDeviceList) {
			if (usersobj.isActive()) {
				if (isGmail && usersobj.isGmailBkpEnabled()) {
					usersNotConnectedToDevice.add(usersobj);
				} else if (isGdrive && usersobj.isGdriveBkpEnabled()) {
					usersNotConnectedToDevice.add(usersobj);
				}
			}
		}
		long activeDevicesWithFullBackupsCompleted = 0;
		long activeUsersWithFullBackupsCompleted = 0;

		// Any failure from here on is logged and the partly filled element is still returned, so
		// fields set before the failure keep their values.
		try {
			// 0-totalDiskSpaceUsed, 1-noOfBackupsDone, 2-noOfRestoresDone, 3-deviceCount, 4-noOfFullBackupsDone,
			// 5-totalActualSpaceUsed, 6-currentlyRunningBackupCount, 7-noOfUsersProtected,
			// 8-noOfDevicesNotProtected, 9-noOfTotalBkpOverviews, 10-
			// activeDevicesWithFullBackupsCompleted, 11-activeUsersWithFullBackupsCompleted


			if(isGmail) {
				// productType is switched from the policy product type to the Device.TYPE product
				// value that the overview query expects.
				productType = Device.TYPE.GMAIL.getProduct();
			}			
			if(isGdrive) {
				productType = Device.TYPE.GOOGLEDRIVE.getProduct();
			}
			// The array is positional; a null element becomes the text "null", parseLong throws
			// NumberFormatException and every setter after it is skipped.
			Object arr[] = deviceDao.getGmailCloudOverView(cloudId, productType);	
			
			totalDiskSpaceUsed = Long.parseLong(String.valueOf(arr[0]));
			noOfBackupsDone = Long.parseLong(String.valueOf(arr[1]));
			noOfRestoresDone = Long.parseLong(String.valueOf(arr[2]));
			deviceCount = Long.parseLong(String.valueOf(arr[3]));
			noOfFullBackupsDone = Long.parseLong(String.valueOf(arr[4]));
			totalActualSpaceUsed = Long.parseLong(String.valueOf(arr[5]));
			currentlyRunningBackupCount = Long.parseLong(String.valueOf(arr[6]));
			noOfUsersProtected = Long.parseLong(String.valueOf(arr[7]));
			noOfDevicesNotProtected = Long.parseLong(String.valueOf(arr[8]));
			noOfTotalBkpOverviews = Long.parseLong(String.valueOf(arr[9]));
			activeDevicesWithFullBackupsCompleted = Long.parseLong(String.valueOf(arr[10]));
			activeUsersWithFullBackupsCompleted = Long.parseLong(String.valueOf(arr[11]));			

			String compressionSizeInPercentage = getCompressedSize(totalDiskSpaceUsed, totalActualSpaceUsed);
			cloudOverviewElement.setTotalCompressedSizeInPercentage(compressionSizeInPercentage);
			cloudOverviewElement.setTotalActualStorageUtilized(formatFileSize(totalActualSpaceUsed));
			cloudOverviewElement.setTotalStorageUtilized(formatFileSize(totalDiskSpaceUsed));
			
			cloudOverviewElement.setAvgStoragePerUser(avgStoragePerUser(totalDiskSpaceUsed, totalusers));
		
			cloudOverviewElement.setDevicesConnected(getFormattedValue(deviceCount));
			cloudOverviewElement.setUsersConnected(getFormattedValue(totalusers));
			cloudOverviewElement.setRestoresDone(getFormattedValue(noOfRestoresDone));
			cloudOverviewElement.setBackupsDone(getFormattedValue(noOfBackupsDone));
			cloudOverviewElement.setFullBackupsDone(getFormattedValue(noOfFullBackupsDone));

			cloudOverviewElement.setActiveBackupUsers(getFormattedValue(totalNoOfActiveBackupUsers));
			cloudOverviewElement.setCurrentlyRunningBackupCount(getFormattedValue(currentlyRunningBackupCount));
			// Double division: 10 restores over 4 licensed users gives "2.5"; with zero users Java
			// yields "Infinity" or "NaN" rather than throwing.
			cloudOverviewElement.setAvgRestorePerUser((new Double(noOfRestoresDone) / new Double(totalusers)) + "");

			logger.debug("no of users protected in 7 days...." + noOfUsersProtected);
			// This raw value is always replaced by one of the two branches below, so it survives
			// only in the log.
			cloudOverviewElement.setNoOfUsersProtected(noOfUsersProtected + "");

			cloudOverviewElement.setUserWithOutDevices(getFormattedValue(usersNotConnectedToDevice.size()));

			// Example: 50 unique active users minus 5 without devices gives 45; with 30 protected,
			// 15 are unprotected and 15*100/45 is 33 in integer division, shown as "15(33%)".
			long totalActiveUsersWithDevices = totalNoOfActiveBackupUsers - usersNotConnectedToDevice.size();

			//Where no of users not protected percentage = (total no of active backup users with devices - no of users protected in 7 days) / (total no of active backup users with devices)
			long totalUsersWithDeviceandNotProtected = totalActiveUsersWithDevices - noOfUsersProtected;
			// Both zero checks guard the division; either being zero reports "0(0%)".
			if (totalUsersWithDeviceandNotProtected != 0 && totalActiveUsersWithDevices != 0) {
				long noOfUsersNotProtectedPercentage = (totalUsersWithDeviceandNotProtected * 100) / totalActiveUsersWithDevices;
				cloudOverviewElement.setNoOfUsersProtected(getFormattedValue(totalUsersWithDeviceandNotProtected) + "("+noOfUsersNotProtectedPercentage+ "%)");
			} else {
				cloudOverviewElement.setNoOfUsersProtected("0(0%)");
			}

			//Where no of devices not protected percentage = (no of devices not protected) / (total no of backup overviews)
			if (noOfDevicesNotProtected != 0 && noOfTotalBkpOverviews != 0) {
				// Example: 4 unprotected devices out of 20 backup overviews gives 20, shown as
				// "4(20%)".
				long noOfDevicesNotProtectedPercentage = (noOfDevicesNotProtected * 100) / noOfTotalBkpOverviews;
				cloudOverviewElement.setNoOfDevicesNotProtected(getFormattedValue(noOfDevicesNotProtected) + "(" + noOfDevicesNotProtectedPercentage	+ "%)");
			} else {
				cloudOverviewElement.setNoOfDevicesNotProtected("0(0%)");
			}

			logger.debug(".....totalnoOfBlockedofficeUsers........" + blockedSet.size());
			logger.debug(".....noOfBlockedodb ExchangeUsers........" + cloudOverviewElement.getNoOfBlockedOneDriveUsers() + ".." + cloudOverviewElement.getNoOfBlockedExchangeUsers());
			// Overwrites the earlier blocked-user value with the de-duplicated count, and is set
			// even when neither product flag was true.
			cloudOverviewElement.setNoOfBlockedUsers(String.valueOf(blockedSet.size()));
			logger.debug(".....noOfBlockedDevices........" + noOfBlockedDevices);
			cloudOverviewElement.setNoOfBlockedDevices(String.valueOf(noOfBlockedDevices));
	
			logger.debug("....odb users without devices.." + cloudOverviewElement.getUserWithOutDevices());
			cloudOverviewElement.setActiveDevicesWithFullBackupsCompleted(String.valueOf(activeDevicesWithFullBackupsCompleted));
			cloudOverviewElement.setActiveUsersWithFullBackupsCompleted(String.valueOf(activeUsersWithFullBackupsCompleted));
			
			logger.debug("activeDevicesWithFullBackupsCompleted.........."+activeDevicesWithFullBackupsCompleted+"....activeUsersWithFullBackupsCompleted..."+activeUsersWithFullBackupsCompleted);
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloud.getCloudId());			
	
			// Soft-blocked users are always fetched, but their count is stored only when the cloud
			// property enables soft blocking.
			List<User> softBlockUsers = userDao.getAllSoftBlockUsers(cloud.getCloudId(),null,0);
			
			logger.debug(cloudOverviewElement.getNoOfUsersProtected()+ "..softBlockUsers count..."+softBlockUsers.size());
			if(cloudPropertyElement.isSoftBlockEnabled()) {				
				cloudOverviewElement.setSoftBlockedUsersCount(softBlockUsers.size());				
			}
		} catch (Exception e) {
			logger.debug("Exception :"+e);
			logger.error("Error failed to load getCloudOverview ... e={}", e);
		}

		return cloudOverviewElement;
	}
	
	
	@Override
	public boolean createPdfForGmailPolicy(Cloud cloud, String policyName,String produtName, HttpServletResponse response) {
		GmailBackupPolicy gmailBackupPolicypPolicy = userDao.getGmailBackupPolicy(cloud.getCloudId(),policyName,produtName);
		createPdfForGmailPolicy(cloud,
				gmailBackupPolicypPolicy,
				produtName,response);
		return true;
	}
	
	/**
	 * Produces no return value: the only output is the signedUrl header, which is not set if any
	 * step throws, including when the policy lookup returned null.
	 */
	private void createPdfForGmailPolicy(Cloud cloud,GmailBackupPolicy policy,String produtName,HttpServletResponse response) {
		try {
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloud.getCloudId());
			boolean isGmailProdcut = false;
			if(StringUtils.isNotEmpty(produtName) && produtName.equalsIgnoreCase(GmailBackupPolicy.TYPE.GMAIL.getProductType())) {
				isGmailProdcut = true;
				}
			boolean isGdriveProdcut = false;
			if(StringUtils.isNotEmpty(produtName) && produtName.equalsIgnoreCase(GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType())) {
				isGdriveProdcut = true;
				}
			
				int cloudId = cloud.getCloudId();
				String policyName = policy.getPolicyName();

				// Two paths are needed: the renderer writes the plain PDF to the temp path and the
				// watermark step writes the final file to the output path.
				String file = createPolicyExportForTempFile(cloud, cloudId, policyName);
				String outPutFile = createPolicyExportFile(cloud, cloudId, policyName);


				StringBuilder htmlContent = new StringBuilder();
				// Every later section is appended to the builder returned here, in the order rows
				// should appear in the PDF.
				htmlContent = pdfHeadingDetails(htmlContent);
				addPolicyDetails(htmlContent, "PolicyName", policy.getPolicyName());
				addPolicyDetails(htmlContent, "Description", policy.getDescription());
				List<String> scheduleNames = new ArrayList<>();
				for (Schedule sch : policy.getSchedules()) {
					// Each entry ends with a newline and indentation; the joined string is only
					// printed, while the list itself goes into the PDF.
					scheduleNames.add(sch.getScheduleName() + " - " +  sch.getTime() + "\n      ");
				}
				String scheduleName = scheduleNames.stream().collect(Collectors.joining());
				System.out.println(scheduleName);
				addPolicyDetailsForList(htmlContent, "Schedules", scheduleNames);
				
				List<String> backupFolderPaths = new ArrayList<>();
				for (BackupFolders sch : policy.getBackupFolders()) {
					backupFolderPaths.add(sch.getFolderPath() + "\n      ");
				}
				String backupFolderPath = backupFolderPaths.stream().collect(Collectors.joining());
				addPolicyDetailsForList(htmlContent, "Default Folders to Backup", backupFolderPaths);

				List<String> excludedFolderpaths = new ArrayList<>();
				// Excluded folders are checked for null or empty before looping, which gives an
				// empty list; schedules, backup folders and inclusion filters are iterated without
				// such a check.
				if (!CollectionUtils.isEmpty(policy.getExcludedFolders())) {
					for (ExcludedFolders sch : policy.getExcludedFolders()) {
						excludedFolderpaths.add(sch.getFolderPath() + "\n      ");				
					}
				}
				
				String excludedFolderpath = excludedFolderpaths.stream().collect(Collectors.joining());
				addPolicyDetailsForList(htmlContent, "Exclusion Folders Path", excludedFolderpaths);
				
				addpolicyDetailssubheading(htmlContent, "Email Alert Configurations");
				// Each alert row reads its value from the policy through getEmailRestrictions
				// using a fixed key.
				addPolicyDetails(htmlContent, "User Created", getEmailRestrictions(policy, "createUser"));
				addPolicyDetails(htmlContent, "User Deleted", getEmailRestrictions(policy, "userDeleted"));
				addPolicyDetails(htmlContent, "User Blocked", getEmailRestrictions(policy, "userBlocked"));

					addPolicyDetails(htmlContent, "Asset Deleted", getEmailRestrictions(policy, "deviceDeleted"));
					addPolicyDetails(htmlContent, "Asset Blocked", getEmailRestrictions(policy, "deviceBlocked"));

				addPolicyDetails(htmlContent, "Weekly backup report", getEmailRestrictions(policy, "weeklyBkpreport"));
				addPolicyDetails(htmlContent, "First backup completed", getEmailRestrictions(policy, "firstBkpCompleted"));
				addPolicyDetails(htmlContent, "Restore initiated", getEmailRestrictions(policy, "restoreInitiated"));
				addPolicyDetails(htmlContent, "Storage limit reached", getEmailRestrictions(policy, "storageLimitReached"));

				String noOfDaysToKeepDeviceNotActive = String.valueOf(policy.getNoOfDaysToKeepUserDeviceNotActive());
				// -1 is the stored marker for no limit and prints as "Unlimited"; any other number
				// prints as is.
				if (policy.getNoOfDaysToKeepUserDeviceNotActive() == -1) {
					noOfDaysToKeepDeviceNotActive = "Unlimited";
				}

				addpolicyDetailssubheading(htmlContent,"Search Filters");
				addPolicyDetails(htmlContent, "Content Index", getBooleanValue(policy.isContentIndexEnabled()));
				addPolicyDetails(htmlContent, "Filter type", policy.getSearchFilterType());
				List<InclusionFilter> filters = policy.getSearchInclusionFilter();
				List<String> inclusionFilters = new ArrayList<>();
				for (InclusionFilter inclusionFilter : filters) {
					inclusionFilters.add(inclusionFilter.getFilterName()+" - "+inclusionFilter.getExtensionName()+" \n       ");
				}
				String inclusionFilter = inclusionFilters.stream().collect(Collectors.joining());
				addPolicyDetailsForList(htmlContent, "Filter(s)", inclusionFilters);
				
				addpolicyDetailssubheading(htmlContent, "Advanced Options");
				addPolicyDetails(htmlContent, "Legal Hold", getBooleanValue(policy.isLegalHoldEnabled()));
				addPolicyDetails(htmlContent, "Web Based Login", getBooleanValue(policy.isWebBasedLogin()));
				addPolicyDetails(htmlContent, "Delete assets which have not been active for",noOfDaysToKeepDeviceNotActive);

				// When the cloud overrides policy settings, the cloud-level admin restore and
				// delete flags are printed instead of the policy's own.
				if (cloudPropertyElement.isOverridePolicySettings()) {
					addPolicyDetails(htmlContent, "Can Administrator Restore User Data",getBooleanValue(cloudPropertyElement.getCanAdminRestoreAll()));
					addPolicyDetails(htmlContent, "Can Administrator Delete User Data",getBooleanValue(cloudPropertyElement.getIsAdminDeleteBackupFile()));
				} else {				
					addPolicyDetails(htmlContent, "Can Administrator Restore User Data", getBooleanValue(policy.isCanAdminRestore()));
					addPolicyDetails(htmlContent, "Can Administrator Delete User Data", getBooleanValue(policy.isCanAdminDelete()));
				}
				logger.debug("htmlContent..."+htmlContent);
				// creating pdf document
				try (FileOutputStream os = new FileOutputStream(file)) {

					// The closing tags are appended only here, just before rendering, so every
					// section must be added before this block.
					htmlContent.append("</div>").append("</body>");
					htmlContent.append("</html>");

					PdfRendererBuilder builder25 = new PdfRendererBuilder();
					// No base URI is given, so the HTML is rendered from the string alone.
					builder25.withHtmlContent(htmlContent.toString(), null);

					builder25.toStream(os);
					builder25.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Adding watermarks
				addWatermarkToPDF(file, outPutFile, cloud.getCloudId());
				// The uploaded file's link is returned to the caller only through the signedUrl
				// header.
				String url = blobStorageHelper.uploadreportsToBlob(cloud, outPutFile, reportsLabel, "Policy_Export",false, 0L);
				response.setHeader("signedUrl", url);

		} catch (Exception e) {
			logger.error("Exception...", e);
			e.printStackTrace();

		}
	}
	
	/**
	 * Decodes Base64 into a String using the platform default charset; "aGk=" becomes "hi".
	 * Invalid input makes the decoder throw IllegalArgumentException, which is logged, and the
	 * input is returned unchanged.
	 */
	private String decodeBase64UTFString(String encodedString) {

		String decodedString = encodedString;
		try {
			// Decode a base64-encoded string
			byte[] decodedBytes = Base64.getDecoder().decode(encodedString);
			decodedString = new String(decodedBytes);
		} catch (Exception e) {
			logger.trace("" + e);
			logger.error("" + e.getMessage());
			logger.debug("UnsupportedEncodingException", e);
		}

		return decodedString;
	}
	
	
	@Override
	public RestoreProgressEvents getRestoreEventProgressBatchId(int cloudId, String batchId, String loginUserName) {

		// Passes the lookup straight to the batch DAO; matching on cloud, batch id and login user
		// is done there.
		return backupBatchDao.getRestoreEventProgressBatchId(cloudId, batchId, loginUserName);
	}
	
	@Override
	public void updatePGOverloadLimitAndCloud(int cloudId, String overLoadLimit, boolean limitReached) {

		// The limit-reached flag is written on the cloud before the overload limit is written on
		// the devices, as two separate DAO calls.
		cloudDao.updateLimitReached(cloudId, limitReached);
		deviceDao.updatePgOverLoadLimit(cloudId, overLoadLimit);
	}
	
	@Override
	public void updateUsedPercentage(int cloudId, double usedPercentage) {
		cloudDao.updateUsedPercentage(cloudId, usedPercentage);
	}
	
	@Override
	public List<Map<String, Object>> getCloudConsumptionElement(Cloud cloud) {
		cloud.getCloudId();
		List<Map<String, Object>> consumptionList = new ArrayList<>();

		// M365 Consumption
		Map<String, Object> m365Data = buildM365Consumption(cloud);
		consumptionList.add(m365Data);

		// Gsuite/Google Workspace Consumption
		Map<String, Object> gsuiteData = buildGsuiteConsumption(cloud);
		consumptionList.add(gsuiteData);

		return consumptionList;
	}
	
}
