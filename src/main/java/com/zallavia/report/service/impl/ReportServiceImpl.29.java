/*
 * Builds a PDF export of one backup policy and hands it to the caller as a signed link. The
 * policy's settings are written as HTML into one StringBuilder through small helper calls, in a
 * fixed order that sets the order of sections in the document. The finished markup is rendered to
 * a temporary PDF file with openhtmltopdf, watermarked into a second file, and that file is
 * uploaded to blob storage. The URL returned by the upload is placed in the signedUrl response
 * header, which is the method's only output. Whether the full or a reduced set of settings is
 * exported depends on the MSP flag of the cloud and the role of the user.
 */
package com.zallavia.report.service.impl;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.bluvault.sas.helper.ContainerNames;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.pcbd.dao.ExcludedFoldersDao;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.ExceptionsToExclusionsFolders;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.GlobalExcludedFolders;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.NoBkpSchedule;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service, so the license service, folder DAO and blob helper below are
 * injected before any export runs; the class keeps no other mutable state.
 */
@Service
public class ReportServiceImpl implements ReportService {

	/**
	 * Container label passed to every report upload, so policy exports land with the other
	 * reports.
	 */
	public static final String reportsLabel = ContainerNames.TYPE.REPORTS.getProductType();

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);
	
	/**
	 * Supplies the cloud property element whose settings can replace the policy's own values in
	 * the full export.
	 */
	@Resource
	private LicenseService licenseService;
	
	/**
	 * Used only in the reduced export, to load the folders excluded for the whole cloud.
	 */
	@Resource
	private ExcludedFoldersDao userExcludedFoldersDao;
	
	/**
	 * Uploads the watermarked PDF and returns the URL that is sent back in the response header.
	 */
	@Autowired
	private BlobStorageHelper blobStorageHelper;
	
	/**
	 * The local variables named policyName inside the export method shadow this constant, so
	 * within those branches the name refers to the policy's own name.
	 */
	private static final String policyName = "Policy Name :";
	
	/**
	 * Writes nothing to the response body and returns nothing; on success the caller finds the
	 * link in the signedUrl header. Any exception, including one from a null collection on the
	 * policy or a failed upload, is logged by the outer catch, so the header is then simply
	 * absent.
	 */
	private void createPdfForPolicy(Cloud cloud, BackupPolicy policy, User user, HttpServletResponse response) {
		try {

			StringBuilder htmlContent = new StringBuilder();
			// The heading helper returns the builder that every later step appends to, so its
			// result must be kept rather than the original reference.
			htmlContent = pdfHeadingDetails(htmlContent);
			// The flag starts false and is only ever set to true, so a single matching detail
			// anywhere in the list is enough; the name match ignores case.
			boolean isMSPEnv=false;
			List<CloudCustomisableDetails> cloudCustomisableDetails = cloud.getCloudCustomisableDetails();
			for (CloudCustomisableDetails customisableDetail : cloudCustomisableDetails) {
	        	if("MSP Environment Enabled".equalsIgnoreCase(customisableDetail.getName())) {
	        		isMSPEnv=true;
	        	}
	        }
			logger.debug("is MSP enabled={}",isMSPEnv);
			
			// Worked branch choice: MSP off, any user gives the full export; MSP on and admin
			// gives the full export; MSP on, not admin, read-only admin gives the reduced export;
			// MSP on, not admin, not read-only admin matches neither branch, so no file is built
			// and no header is set.
			int cloudId = cloud.getCloudId();				
			// Full export unless this is a non-admin user in an MSP environment
			if(!(isMSPEnv && !user.isAdmin())) 
			{
				// Fetched up front because several later rows take their value from this element
				// instead of from the policy.
				CloudPropertyElement cloudPropertyElement=licenseService.getCloudPropertyElement(cloud.getCloudId());
				String policyName=policy.getPolicyName();
				// Two paths are needed: the renderer writes the raw PDF to the temp path, and the
				// watermark step writes the copy that is uploaded to the second path.
				String file= createPolicyExportForTempFile(cloud,cloudId,policyName);
				String outPutFile=createPolicyExportFile(cloud,cloudId,policyName);
					
				addPolicyDetails(htmlContent,"PolicyName",policy.getPolicyName());
				addPolicyDetails(htmlContent,"Description",policy.getDescription());
				
				List<String> scheduleNames =new ArrayList<>();
				for(Schedule sch :policy.getSchedules()) {
					// Each entry carries its own line break and indent, so the list helper
					// receives text already laid out one item per line.
					scheduleNames.add(sch.getScheduleName()+" - "+ sch.getTime() +"\n      ");
				}
				// The schedule list is iterated without a null check, so a policy with no schedule
				// list throws here and ends in the outer catch.
				addPolicyDetailsForList(htmlContent,"Schedules",scheduleNames);

				List<String> noBackupscheduleNames =new ArrayList<>();
				for(NoBkpSchedule sch :policy.getNoBkpSchedules()) {
					noBackupscheduleNames.add(sch.getScheduleName()+" -  From Time: "+ sch.getFromTime() +" To Time: "+
							sch.getToTime()+"\n      ");
				}
				addPolicyDetailsForList(htmlContent,"No_Backup_windows", noBackupscheduleNames);
				
				String maxver = String.valueOf(policy.getMaxVersions());
				// A stored -1 is shown as the word Unlimited; for example 5 prints "5" and -1
				// prints "Unlimited".
				if(policy.getMaxVersions()==-1) {
					maxver="Unlimited";
				}
				addPolicyDetails(htmlContent,"Maximum number of Versions Allowed",maxver);

				String maxFileSize = String.valueOf(policy.getMaxFileSize());
				// The maximum file size is compared as a string, so only the exact text 1048576
				// becomes Unlimited; any other value, such as 500, is printed as it is.
				if(policy.getMaxFileSize().equals("1048576")) {
					maxFileSize="Unlimited";
				}
				addPolicyDetails(htmlContent,"Maximum Permissible File Size (In MB)",maxFileSize);

				String perDeviceBackupStorage = String.valueOf(policy.getUserSizeAllowed());
				// The per-asset limit is shown as Unlimited only when it equals 102400 exactly; 50
				// prints "50".
				if(policy.getUserSizeAllowed()==102400) {
					perDeviceBackupStorage="Unlimited";
				}				
				addPolicyDetails(htmlContent,"Per asset Backup Storage Limit (In GB)",perDeviceBackupStorage);			
				addPolicyDetails(htmlContent,"Maximum Assets Allowed",String.valueOf(policy.getNoOfDevicesAllowed()));
				
				List<String> backupFolderPaths =new ArrayList<>();								
				for(BackupFolders sch :policy.getBackupFolders()) {
					backupFolderPaths.add(sch.getFolderPath()+"\n      ");					
				}
				String backupFolderPath=backupFolderPaths.stream().collect(Collectors.joining());
				addPolicyDetailsForList(htmlContent,"Default Folders to Backup", backupFolderPaths);

				List<String> excludedFolderpaths =new ArrayList<>();
				// A null exclusion list is treated as empty, so the section heading is still
				// written, just with no entries.
				if(policy.getExcludedFolders()!=null) {
				for(ExcludedFolders sch :policy.getExcludedFolders()) {
					excludedFolderpaths.add(sch.getFolderPath()+"\n      ");					
				}
				}
			    String excludedFolderpath=excludedFolderpaths.stream().collect(Collectors.joining());	
			    addPolicyDetailsForList(htmlContent,"Exclusion Folders Path",excludedFolderpaths);
			    
				List<String> exceptionToExcludedFolderpaths =new ArrayList<>();								
				// Null-guarded the same way as the exclusions, giving an empty section when the
				// policy has none.
				if(policy.getExceptionsToExclusions()!=null) {
				for(ExceptionsToExclusionsFolders sch :policy.getExceptionsToExclusions()) {
					exceptionToExcludedFolderpaths.add(sch.getFolderPath()+"\n      ");					
				}
				}
			    String exceptionToExcludedFolderpath=exceptionToExcludedFolderpaths.stream().collect(Collectors.joining());	
			    addPolicyDetailsForList(htmlContent,"Exceptions to exclusions",exceptionToExcludedFolderpaths);				
				
			List<InclusionFilter> filters=	policy.getInclusionFilter();
			 List<String> inclusionFilters =new ArrayList<>();
			 for(InclusionFilter inclusionFilter:filters) {
				 // The full export shows each filter as its name followed by its extension; the
				 // reduced export further down shows the name only.
				 inclusionFilters.add(inclusionFilter.getFilterName()+ " - "+inclusionFilter.getExtensionName()+" \n       " );
			 }
			 String inclusionFilter=inclusionFilters.stream().collect(Collectors.joining());	
			 
			 addPolicyDetails(htmlContent,"Filter type",policy.getFilterType());
			 addPolicyDetailsForList(htmlContent,"Filter(s)",inclusionFilters);
				
				// Each row pairs a label with the key under which getEmailRestrictions looks up
				// that alert, so a new alert needs both a label and a matching key.
				addpolicyDetailssubheading(htmlContent,"Email Alert Configurations :");
				addPolicyDetails(htmlContent,"User Created",getEmailRestrictions(policy,"createUser"));
				addPolicyDetails(htmlContent,"User Deleted",getEmailRestrictions(policy,"userDeleted"));
				addPolicyDetails(htmlContent,"User Blocked",getEmailRestrictions(policy,"userBlocked"));
				addPolicyDetails(htmlContent,"Asset Deleted",getEmailRestrictions(policy,"deviceDeleted"));
				addPolicyDetails(htmlContent,"Asset Blocked",getEmailRestrictions(policy,"deviceBlocked"));
				addPolicyDetails(htmlContent,"Asset de-couple",getEmailRestrictions(policy,"deviceDecoupled"));
				addPolicyDetails(htmlContent,"Asset Limit Reached",getEmailRestrictions(policy,"deviceLimitReached"));
				addPolicyDetails(htmlContent,"Weekly backup report",getEmailRestrictions(policy,"weeklyBkpreport"));
				addPolicyDetails(htmlContent,"First backup completed",getEmailRestrictions(policy,"firstBkpCompleted"));
				addPolicyDetails(htmlContent,"Restore initiated",getEmailRestrictions(policy,"restoreInitiated"));
				addPolicyDetails(htmlContent,"Restore completed",getEmailRestrictions(policy,"restoreCompleted"));
				addPolicyDetails(htmlContent,"Storage limit reached",getEmailRestrictions(policy,"storageLimitReached"));
			
				addpolicyDetailssubheading(htmlContent,"User action preferences :");
				addpolicyDetailssubheading(htmlContent,"Agent");
				// Each row reports whether the exact token is present in the endpoint preferences
				// collection; a token spelled differently from the stored value always yields
				// false.
				addPolicyDetails(htmlContent,"My Backup Files",getBooleanValue((policy.getEndpointUiPreferences()).contains("BACKUP_FILES")));
				addPolicyDetails(htmlContent,"Restore",getBooleanValue(policy.getEndpointUiPreferences().contains("RESTORE")));
				addPolicyDetails(htmlContent,"Settings",getBooleanValue(policy.getEndpointUiPreferences().contains("BACKUP_SETTINGS")));
				addPolicyDetails(htmlContent,"Refresh Policy",getBooleanValue(policy.getEndpointUiPreferences().contains("REFRESH_BACKUP_POLICY")));
				addPolicyDetails(htmlContent,"Initiate Backup",getBooleanValue(policy.getEndpointUiPreferences().contains("INTIATE_BACKUP")));
				addPolicyDetails(htmlContent,"Pause Backup",getBooleanValue(policy.getEndpointUiPreferences().contains("PAUSE_BACKUP")));
				addPolicyDetails(htmlContent,"Stop Backup",getBooleanValue(policy.getEndpointUiPreferences().contains("STOP_BACKUP")));
				addPolicyDetails(htmlContent,"Check for Update",getBooleanValue(policy.getEndpointUiPreferences().contains("UPDATE_AGENT")));
				addPolicyDetails(htmlContent,"Support Request",getBooleanValue(policy.getEndpointUiPreferences().contains("SUPPORT")));
				addPolicyDetails(htmlContent,"Decouple Asset",getBooleanValue(policy.getEndpointUiPreferences().contains("DECOUPLE")));
				addPolicyDetails(htmlContent,"About",getBooleanValue(policy.getEndpointUiPreferences().contains("ABOUT")));
				addPolicyDetails(htmlContent,"Exit",getBooleanValue(policy.getEndpointUiPreferences().contains("EXIT")));
				addPolicyDetails(htmlContent,"Systray Icon",getBooleanValue(policy.getEndpointUiPreferences().contains("SYSTRAYICON")));
				addPolicyDetails(htmlContent,"Network Settings",getBooleanValue(policy.getEndpointUiPreferences().contains("NETWORK_SETTINGS")));
				
	
				addpolicyDetailssubheading(htmlContent,"Portal :");				
				// The portal options are read from a map by lowercase key, one row per key.
				addPolicyDetails(htmlContent,"Open",getBooleanValue(policy.getMenuOptions().get("open")));
				addPolicyDetails(htmlContent,"View",getBooleanValue(policy.getMenuOptions().get("view")));
				addPolicyDetails(htmlContent,"Versions",getBooleanValue(policy.getMenuOptions().get("versions")));
				addPolicyDetails(htmlContent,"Restore",getBooleanValue(policy.getMenuOptions().get("restore")));
				addPolicyDetails(htmlContent,"Download",getBooleanValue(policy.getMenuOptions().get("download")));
				addPolicyDetails(htmlContent,"Share",getBooleanValue(policy.getMenuOptions().get("share")));

				addpolicyDetailssubheading(htmlContent,"Throttling Attributes :");
				
				String nwt;
				// A throttle value of exactly 10000 is shown as Unlimited; for example 50 prints
				// "50".
				if (policy.getNwFromClientToPGMB() == 10000) {
					nwt = "Unlimited";
				} else {
					 nwt = String.valueOf(policy.getNwFromClientToPGMB());
				}
				
				addPolicyDetails(htmlContent,"Network Throttle Setting from Client to BluKrypt (In Mbps)",nwt);
				addPolicyDetails(htmlContent,"CPU Throttling",String.valueOf(policy.getCpuThrottling()));
				
				
				addPolicyDetails(htmlContent,"Enable Legal Hold",getBooleanValue(policy.isLegalHoldEnabled()));
				addPolicyDetails(htmlContent,"Include System Folders",getBooleanValue(policy.isBackupSystemFilesEnabled()));

				// Both asset-retention limits use -1 for Unlimited, just like the version count
				// above.
				String noOfDaysToKeepDeviceNotHeard = String.valueOf(policy.getNoOfDaysToKeepDeviceNotHeard());
				if(policy.getNoOfDaysToKeepDeviceNotHeard()==-1) {
					noOfDaysToKeepDeviceNotHeard="Unlimited";
				}
				
				 String noOfDaysToKeepDeviceNotActive = String.valueOf(policy.getNoOfDaysToKeepUserDeviceNotActive());
				if(policy.getNoOfDaysToKeepUserDeviceNotActive()==-1) {
					noOfDaysToKeepDeviceNotActive="Unlimited";
				}
				
				addPolicyDetails(htmlContent,"Block assets which have not been heard from in",noOfDaysToKeepDeviceNotHeard);
				addPolicyDetails(htmlContent,"Delete assets which have not been active for",noOfDaysToKeepDeviceNotActive);
				addPolicyDetails(htmlContent,"Web Based Login",getBooleanValue(policy.isWebBasedLogin()));
				
				// When the cloud overrides policy settings, the three admin permission rows come
				// from the cloud-level element and the policy's own flags are ignored.
				if(cloudPropertyElement.isOverridePolicySettings() )		{
					addPolicyDetails(htmlContent,"Can Administrator Restore User Data",getBooleanValue(cloudPropertyElement.getCanAdminRestoreAll()));
					addPolicyDetails(htmlContent,"Allow end-user over-ride",getBooleanValue(cloudPropertyElement.isAllowEndUserTocontrolRestore()));
				    addPolicyDetails(htmlContent,"Can Administrator Delete User Data",getBooleanValue(cloudPropertyElement.getIsAdminDeleteBackupFile()));
				}
				else {
					addPolicyDetails(htmlContent,"Can Administrator Restore User Data",getBooleanValue(policy.isCanAdminRestore()));
					addPolicyDetails(htmlContent,"Allow end-user over-ride",getBooleanValue(policy.isAllowEndUserTocontrolRestore()));
				    addPolicyDetails(htmlContent,"Can Administrator Delete User Data",getBooleanValue(policy.isCanAdminDelete()));
				}
				
				// Super admins short-circuit the check; for others the hosted-setup flag is
				// compared with equals, so only an explicit false shows the search algorithm and
				// gateway rows.
				if(user.isSuperAdmin() || cloudPropertyElement.getHostedSetup().equals(false) ) {
					addPolicyDetails(htmlContent,"Blukrypt Search Algorithm",policy.getSearchAlgoForPg());
					
					List<String> privacyGatewaynames =new ArrayList<>();
					// Gateway names are null-guarded, so a policy without gateways still gets the
					// heading with an empty list.
					if(policy.getPrivacyGateways()!=null) {
						for(PrivacyGateway privacyGateway :policy.getPrivacyGateways()) {
							privacyGatewaynames.add(privacyGateway.getGatewayName()+"\n      ");		
						}
					}
			    String privacyGatewayname=privacyGatewaynames.stream().collect(Collectors.joining());	
			    addPolicyDetailsForList(htmlContent,"Preferred BluKrypt Hostnames",privacyGatewaynames);
				}
				addPolicyDetails(htmlContent, "Policy Refresh Frequency (In Hours)", policy.getPolicyRefresh());
				addPolicyDetails(htmlContent,"Endpoint Domain Check",getBooleanValue(policy.isEndpointDomainCheck()));
				addPolicyDetails(htmlContent,"Allowed Domains",policy.getAllowedDomains());
				addPolicyDetails(htmlContent,"Agent uninstallation password",getBooleanValue(policy.isSwitchAgentPassword()));
				addPolicyDetails(htmlContent,"Backup Hidden Files",getBooleanValue(policy.isCanBackupHiddenFiles()));
				addPolicyDetails(htmlContent,"Enable Download Agent",getBooleanValue(policy.isDownloadAgent()));
				
				// -1 is shown as Unlimited here too; for example 30 prints "30".
				String noOfDaysToKeepDeletedFiles = String.valueOf(policy.getNoOfDaysToKeepDeletedFiles());
				if(policy.getNoOfDaysToKeepDeletedFiles()==-1) {
					noOfDaysToKeepDeletedFiles="Unlimited";
				}
				addPolicyDetails(htmlContent,"Purge deleted files from the catalog after",noOfDaysToKeepDeletedFiles);
				addPolicyDetails(htmlContent,"Enable Pre Scan Command",getBooleanValue(policy.isPreScanCommandEnabled()));
				// String.valueOf turns a missing command into the literal text "null", so an unset
				// path shows as that word rather than blank.
				addPolicyDetails(htmlContent,"Pre Scan Command Path",String.valueOf(policy.getPreScanCommand()));
				addPolicyDetails(htmlContent,"Continue backup on Pre Scan command-failure",getBooleanValue(policy.isContinueOnPreScan()));
				addPolicyDetails(htmlContent,"Enable Pre Backup Command",getBooleanValue(policy.isPreBackupCommandEnabled()));
				addPolicyDetails(htmlContent,"Pre Backup Command Path",String.valueOf(policy.getPreBackupCommand()));
				addPolicyDetails(htmlContent,"Continue backup on pre Backup command-failure",getBooleanValue(policy.isContinueOnPreBkp()));
				addPolicyDetails(htmlContent,"Enable Post Backup Command",getBooleanValue(policy.isPostBackupCommandEnabled()));
				addPolicyDetails(htmlContent,"Post Backup Command Path",String.valueOf(policy.getPostBackupCommand()));
				addPolicyDetails(htmlContent,"Continue backup on command-failure",getBooleanValue(policy.isContinueOnPostBkp()));

				addpolicyDetailssubheading(htmlContent,"Password Enforcement ");
	            // Like the admin permissions, the password rows come from the cloud element when
	            // enforcement is on and from the policy otherwise.
	            if(cloudPropertyElement.isPasswordChangeEnforce())
	            {
	            	// These rows print the raw booleans "true" or "false" through String.valueOf
	            	// instead of going through getBooleanValue like the rows above.
	            	addPolicyDetails(htmlContent,"Can User Change Password",String.valueOf(cloudPropertyElement.isCanUserChangePassword()));
	            	addPolicyDetails(htmlContent,"Can Admin Change User Password",String.valueOf(cloudPropertyElement.isCanAdminChangeUserPassword()));
	            }
	            else 
	            {
	            	addPolicyDetails(htmlContent,"Can User Change Password",String.valueOf(policy.isCanUserChangePassword()));
	            	addPolicyDetails(htmlContent,"Can Admin Change User Password",String.valueOf(policy.isCanAdminChangeUserPassword()));
	            }

				// Logs the whole generated markup at debug level, which can be large for policies
				// with many folders.
				logger.debug("htmlContent..."+ htmlContent);
			
				// The closing tags are appended only at this point, so every section must be added
				// before this block; anything appended after render would not appear.
				try (FileOutputStream os = new FileOutputStream(file)) {
					htmlContent
					.append("</div>")
					.append("</body>");
					htmlContent
					.append("</html>");
	            PdfRendererBuilder builder = new PdfRendererBuilder();
	            // No base URI is given, so the renderer works only from the markup itself.
	            builder.withHtmlContent(htmlContent.toString(), null);
	            builder.toStream(os);
	            // The try-with-resources closes the stream before the watermark step reads the
	            // temp file; a rendering failure is only printed, so the steps below still run.
	            builder.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reads the rendered temp file and writes the watermarked copy to the output path,
				// which is the file that gets uploaded.
				addWatermarkToPDF(file,outPutFile,cloud.getCloudId());
				// The upload returns a URL, and exposing it in the signedUrl header is how the
				// caller receives the export.
				String url = blobStorageHelper.uploadreportsToBlob(cloud,outPutFile, reportsLabel,
						"Policy_Export", false, 0);
				response.setHeader("signedUrl", url);				
			}
			else if(isMSPEnv && user.isReadOnlyAdmin()) 
			{
				// Reduced export for read-only admins in an MSP environment
				licenseService.getCloudPropertyElement(cloud.getCloudId());
				// Same temp and output paths as the full export, built from the cloud id and the
				// policy name.
				String policyName=policy.getPolicyName();
				String file= createPolicyExportForTempFile(cloud,cloudId,policyName);
				String outPutFile=createPolicyExportFile(cloud,cloudId,policyName);
					
				// Schedules are listed here without a description row or no-backup windows,
				// matching the smaller set of sections in this export.
				List<String> scheduleNames =new ArrayList<>();
				for(Schedule sch :policy.getSchedules()) {
					scheduleNames.add(sch.getScheduleName()+" - "+ sch.getTime() +"\n      ");
				}
				String scheduleName=scheduleNames.stream().collect(Collectors.joining());
			System.out.println(scheduleName);
				addPolicyDetailsForList(htmlContent,"Schedules",scheduleNames);

				List<String> backupFolderPaths =new ArrayList<>();								
				for(BackupFolders sch :policy.getBackupFolders()) {
					backupFolderPaths.add(sch.getFolderPath()+"\n      ");					
				}				
			String backupFolderPath=backupFolderPaths.stream().collect(Collectors.joining());
			addPolicyDetailsForList(htmlContent,"Default Folders to Backup", backupFolderPaths);

				// Globally excluded folders are left out of the listing
				List<String> excludedFolderpaths =new ArrayList<>();													
				// Paths are first collected without the line-break suffix so that the exact string
				// comparison with the global paths can match; the suffix is added only to the
				// survivors.
				List<String> excludedFoldersForPdf =new ArrayList<>();													
				if(policy.getExcludedFolders()!=null) {
				for(ExcludedFolders sch :policy.getExcludedFolders()) {
					excludedFolderpaths.add(sch.getFolderPath());					
				}
				// The global exclusions are loaded per export and matched by full path string; for
				// example policy exclusions [A, B] with global [B] leave only A in the PDF.
				List<String> globalExcludedFolders = userExcludedFoldersDao.getAllGlobalExcludedFolders(cloud.getCloudId()).
						stream().map(GlobalExcludedFolders::getFolderPath).
						collect(Collectors.toList());

				excludedFolderpaths = excludedFolderpaths.
						stream().filter(element -> !globalExcludedFolders.contains(element))
						.collect(Collectors.toList());

				// Guards the formatting loop, so an exclusion list emptied by the global filter
				// still yields an empty section.
				if(excludedFolderpaths.size() > 0) {
					for(String excludedFolderpath : excludedFolderpaths) {
						excludedFoldersForPdf.add(excludedFolderpath+"\n      ");
					}
				}
				}
				String excludedFolderpath=excludedFoldersForPdf.stream().collect(Collectors.joining());	
			    addPolicyDetailsForList(htmlContent,"Exclusion Folders Path",excludedFoldersForPdf);
				
			List<InclusionFilter> filters=	policy.getInclusionFilter();
			 List<String> inclusionFilters =new ArrayList<>();
			 for(InclusionFilter inclusionFilter:filters) {
				 // Only filter names are printed in this export; extensions are left out.
				 inclusionFilters.add(inclusionFilter.getFilterName()+ " \n  " );
			 }
			 String inclusionFilter=inclusionFilters.stream().collect(Collectors.joining());
			 addPolicyDetails(htmlContent,"Filter type",policy.getFilterType());
			 addPolicyDetailsForList(htmlContent,"Filter(s)",inclusionFilters);
			 
				// Section names are added through the two-argument form of addPolicyDetails here,
				// rather than through the subheading helper the full export uses.
				addPolicyDetails(htmlContent,"Throttling Attributes");
				String nws;
				if (policy.getNwFromClientToPGMB() == 10000) {
					nws = "Unlimited";
				} else {
					nws = String.valueOf(policy.getNwFromClientToPGMB());
				}
				
				addPolicyDetails(htmlContent,"Network Throttle Setting from Client to BluKrypt (In Mbps)",nws);
				addPolicyDetails(htmlContent,"CPU Throttling",String.valueOf(policy.getCpuThrottling()));
				
				addPolicyDetails(htmlContent,"User action preferences");
				addPolicyDetails(htmlContent,"Agent");
				// The agent rows are the full export's list minus Settings, checked against the
				// same preference tokens.
				addPolicyDetails(htmlContent,"My Backup Files",getBooleanValue((policy.getEndpointUiPreferences()).contains("BACKUP_FILES")));
				addPolicyDetails(htmlContent,"Restore",getBooleanValue(policy.getEndpointUiPreferences().contains("RESTORE")));
				addPolicyDetails(htmlContent,"Refresh Policy",getBooleanValue(policy.getEndpointUiPreferences().contains("REFRESH_BACKUP_POLICY")));
				addPolicyDetails(htmlContent,"Initiate Backup",getBooleanValue(policy.getEndpointUiPreferences().contains("INTIATE_BACKUP")));
				addPolicyDetails(htmlContent,"Pause Backup",getBooleanValue(policy.getEndpointUiPreferences().contains("PAUSE_BACKUP")));
				addPolicyDetails(htmlContent,"Stop Backup",getBooleanValue(policy.getEndpointUiPreferences().contains("STOP_BACKUP")));
				addPolicyDetails(htmlContent,"Check for Update",getBooleanValue(policy.getEndpointUiPreferences().contains("UPDATE_AGENT")));
				addPolicyDetails(htmlContent,"Support Request",getBooleanValue(policy.getEndpointUiPreferences().contains("SUPPORT")));
				addPolicyDetails(htmlContent,"Decouple Asset",getBooleanValue(policy.getEndpointUiPreferences().contains("DECOUPLE")));
				addPolicyDetails(htmlContent,"About",getBooleanValue(policy.getEndpointUiPreferences().contains("ABOUT")));
				addPolicyDetails(htmlContent,"Exit",getBooleanValue(policy.getEndpointUiPreferences().contains("EXIT")));
				addPolicyDetails(htmlContent,"Systray Icon",getBooleanValue(policy.getEndpointUiPreferences().contains("SYSTRAYICON")));
				addPolicyDetails(htmlContent,"Network Settings",getBooleanValue(policy.getEndpointUiPreferences().contains("NETWORK_SETTINGS")));
				
				addPolicyDetails(htmlContent,"Portal");				
				// Only four portal options are shown here; restore and share rows are omitted from
				// this export.
				addPolicyDetails(htmlContent,"Open",getBooleanValue(policy.getMenuOptions().get("open")));
				addPolicyDetails(htmlContent,"View",getBooleanValue(policy.getMenuOptions().get("view")));
				addPolicyDetails(htmlContent,"Versions",getBooleanValue(policy.getMenuOptions().get("versions")));
				addPolicyDetails(htmlContent,"Download",getBooleanValue(policy.getMenuOptions().get("download")));
				
			// Only the closing div and body tags are appended in this branch before rendering.
			try (FileOutputStream os = new FileOutputStream(file)) {
				htmlContent
				.append("</div>")
				.append("</body>");
            PdfRendererBuilder builder = new PdfRendererBuilder();
            builder.withHtmlContent(htmlContent.toString(), null);
            builder.toStream(os);
            // As in the full export, the stream closes before watermarking, and a rendering
            // exception is printed without stopping the upload.
            builder.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Watermarks into the output path and uploads it under the same label and report name
			// as the full export.
			addWatermarkToPDF(file,outPutFile,cloud.getCloudId());
			String url = blobStorageHelper.uploadreportsToBlob(cloud,outPutFile, reportsLabel,
					"Policy_Export", false, 0);
			// Sets the same signedUrl header, so callers handle both exports in the same way.
			response.setHeader("signedUrl", url);								
			}			

		} catch (Exception e) {
			// Failure anywhere is only logged and printed; the method returns normally and the
			// response carries no signedUrl header.
			logger.error("Exception...", e);
			e.printStackTrace();
		} 
	}
}
