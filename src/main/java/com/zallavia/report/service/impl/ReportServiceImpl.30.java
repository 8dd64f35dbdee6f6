/*
 * Builds a PDF report of one sync policy's settings for a cloud, uploads it to blob storage, and
 * hands the returned URL to the caller in the signedUrl response header. createPdfForSyncPolicy
 * drives the whole flow. It reads licence, portal and cloud properties, then appends one HTML
 * entry per setting to a single StringBuilder through the add helpers. Finally it renders that
 * HTML with openhtmltopdf into a temporary file and passes it through addWatermarkToPDF into the
 * final file. The two path helpers put both files in the same per-cloud reports directory, and
 * only the final file is uploaded.
 */
package com.zallavia.report.service.impl;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.bluvault.sas.helper.ContainerNames;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.pcbd.dao.PortalPropertiesDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.PortalProperties;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {

	/**
	 * Passed as the label argument of uploadreportsToBlob when the finished export is uploaded.
	 */
	public static final String reportsLabel = ContainerNames.TYPE.REPORTS.getProductType();

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private LicenseService licenseService;

	@Resource
	private PortalPropertiesDao portalPropertiesDao;

	@Autowired
	private BlobStorageHelper blobStorageHelper;

	private static final String policyName = "Policy Name :";

	/**
	 * Replaces both slash kinds with underscores so a policy name cannot add directory levels,
	 * e.g. "Sales/EU" becomes "Sales_EU". A null name returns null, which string concatenation in
	 * the callers turns into the text "null".
	 */
	private static String toFileNamePart(String name) {
		if (name == null) {
			return null;
		}
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Returns the final export path, cloud reports directory plus "<name>_Policy.pdf", and passes
	 * its parent directory to blobStorageHelper.createDirs first. The temporary file shares this
	 * parent, so this call must run before the temporary PDF is opened for writing.
	 */
	private String createPolicyExportFile(Cloud cloud, int cloudId, String policyName) {
		String filenameFinal = toFileNamePart(policyName) + "_Policy.pdf";
		String outPutFile = "/zallavia//reports/" + cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
				+ filenameFinal;
		File f = new File(outPutFile);
		blobStorageHelper.createDirs(f.getParent());
		return outPutFile;
	}

	/**
	 * Builds the path of the intermediate render, "<name>_1Policy.pdf", in the same directory as
	 * the final file. It creates no directories and relies on createPolicyExportFile for that.
	 */
	private String createPolicyExportForTempFile(Cloud cloud, int cloudId, String policyName) {
		String filename = toFileNamePart(policyName) + "_1Policy.pdf";
		String file = "/zallavia//reports/" + cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
				+ filename;
		return file;
	}

	/**
	 * Every failure in this method is caught and logged rather than thrown. On failure the
	 * response simply gets no signedUrl header, so callers must treat a missing header as the
	 * error signal.
	 */
	private void createPdfForSyncPolicy(Cloud cloud, SyncPolicy policy, HttpServletResponse response) {

		try {
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloud.getCloudId());
			boolean isBluDriveMode = false;
			int cloudId = cloud.getCloudId();
			boolean isAVScanEnabled = licenseService.isLicenseEnabled(cloud, "AV Scan Enabled");
			PortalProperties portalProperties = portalPropertiesDao.getPortalProperties(cloud.getCloudId());
			// The components map must contain BLUDRIVE_MODE; a missing key throws here and the
			// outer catch ends the export. When the value is "true" (any case), the agent-only
			// rows below are left out of the report.
			if (portalProperties.getComponentsProperties().get("BLUDRIVE_MODE").toString().equalsIgnoreCase("true")) {
				isBluDriveMode = true;
				logger.debug("....BLUDRIVE_MODE is false so set ..WEBANDENDPOINT");
			}

			StringBuilder htmlContent = new StringBuilder();

			htmlContent = pdfHeadingDetails(htmlContent);

			String policyName = policy.getPolicyName();

			// The temporary path is computed before the final one, but no file is written until
			// the render step, by which time createPolicyExportFile has created the shared
			// directory.
			String file = this.createPolicyExportForTempFile(cloud, cloudId, policyName);
			String outPutFile = this.createPolicyExportFile(cloud, cloudId, policyName);
			this.addPolicyDetails(htmlContent, "PolicyName", policy.getPolicyName());
			this.addPolicyDetails(htmlContent, "Description", policy.getDescription());
			if (!isBluDriveMode) {
				this.addPolicyDetails(htmlContent, "Automatic Sync", getBooleanValue(policy.isSyncEnableAutomatic()));
				this.addPolicyDetails(htmlContent, "Sync Interval (In Minutes)", policy.getSyncInterval());
			}
			String maxver = String.valueOf(policy.getMaxVersions());

			// A stored value of -1 is printed as "Unlimited"; any other count is printed as is,
			// e.g. 5 prints "5".
			if (policy.getMaxVersions() == -1) {
				maxver = "Unlimited";
			}
			this.addPolicyDetails(htmlContent, "Maximum number of Versions Allowed", maxver);
			String maxFileSize = String.valueOf(policy.getMaxFileSize());

			// The maximum file size is compared as text, so only the exact string "1048576" is
			// shown as "Unlimited".
			if (policy.getMaxFileSize().equals("1048576")) {
				maxFileSize = "Unlimited";
			}

			this.addPolicyDetails(htmlContent, "Maximum Permissible File Size (In MB)", maxFileSize);
			String perDeviceBackupStorage = String.valueOf(policy.getUserSizeAllowed());
			// The quota value 102400 is reported as "Unlimited"; every other number is printed
			// unchanged.
			if (policy.getUserSizeAllowed() == 102400) {
				perDeviceBackupStorage = "Unlimited";
			}

			this.addPolicyDetails(htmlContent, "User Storage Quota (In GB)", perDeviceBackupStorage);
			this.addPolicyDetails(htmlContent, "Maximum Assets Allowed", String.valueOf(policy.getNoOfDevicesAllowed()));

			List<InclusionFilter> filters = policy.getInclusionFilter();
			List<String> inclusionFilters = new ArrayList<>();
			// The inclusion filter list is iterated without a null check, so the policy must
			// supply a list. Each entry reads "name - extension" followed by a line break and
			// indent, e.g. "Docs - pdf\n      ".
			for (InclusionFilter inclusionFilter : filters) {
				inclusionFilters.add(inclusionFilter.getFilterName() + " - " + inclusionFilter.getExtensionName() + "\n      ");
			}
			String inclusionFilter = inclusionFilters.stream().collect(Collectors.joining(""));
			this.addPolicyDetails(htmlContent, "Filter type", policy.getFilterType());
			this.addPolicyDetailsForList(htmlContent, "Filter(s)", inclusionFilters);

			this.addpolicyDetailssubheading(htmlContent, "Email Alert Configurations");

			this.addPolicyDetails(htmlContent, "User Created", getEmailRestrictions(policy, "createUser"));

			this.addPolicyDetails(htmlContent, "User Deleted", getEmailRestrictions(policy, "userDeleted"));

			this.addPolicyDetails(htmlContent, "User Blocked", getEmailRestrictions(policy, "userBlocked"));

			this.addpolicyDetailssubheading(htmlContent, "User action preferences");
			if (!isBluDriveMode) {

				// Section label for the agent rows below. Each of those rows is true only when the
				// endpoint UI preference list contains the matching constant.
				this.addPolicyDetails(htmlContent, "Agent");
				this.addPolicyDetails(htmlContent, "Open Zallavia Folder",
						getBooleanValue(policy.getEndpointUiPreferences().contains("OPEN_SYNC_FOLDER")));
				this.addPolicyDetails(htmlContent, "Initiate Sync",
						getBooleanValue(policy.getEndpointUiPreferences().contains("INITIATE_SYNC")));
				this.addPolicyDetails(htmlContent, "My Files",
						getBooleanValue(policy.getEndpointUiPreferences().contains("SYNC_FILES")));
				this.addPolicyDetails(htmlContent, "Settings",
						getBooleanValue(policy.getEndpointUiPreferences().contains("SYNC_SETTINGS")));
				this.addPolicyDetails(htmlContent, "Search",
						getBooleanValue(policy.getEndpointUiPreferences().contains("SEARCH")));
				this.addPolicyDetails(htmlContent, "Refresh Sync Policy",
						getBooleanValue(policy.getEndpointUiPreferences().contains("REFRESH_SYNC_POLICY")));
				this.addPolicyDetails(htmlContent, "Check for Update",
						getBooleanValue(policy.getEndpointUiPreferences().contains("UPDATE_AGENT")));
				this.addPolicyDetails(htmlContent, "Support Request",
						getBooleanValue(policy.getEndpointUiPreferences().contains("SUPPORT")));
				this.addPolicyDetails(htmlContent, "Decouple Device",
						getBooleanValue(policy.getEndpointUiPreferences().contains("DECOUPLE")));
				this.addPolicyDetails(htmlContent, "About",
						getBooleanValue(policy.getEndpointUiPreferences().contains("ABOUT")));
				this.addPolicyDetails(htmlContent, "Systray Icon",
						getBooleanValue(policy.getEndpointUiPreferences().contains("SYSTRAYICON")));
				this.addPolicyDetails(htmlContent, "Exit",
						getBooleanValue(policy.getEndpointUiPreferences().contains("EXIT")));

			}

			// portal preferences

			this.addpolicyDetailssubheading(htmlContent, "Portal");
			// Each menu option key must map to a Boolean. A missing key makes the unboxing cast
			// throw, and the outer catch then ends the export with no URL header.
			this.addPolicyDetails(htmlContent, "Open", getBooleanValue((boolean) policy.getMenuOptions().get("open")));
			this.addPolicyDetails(htmlContent, "View", getBooleanValue((boolean) policy.getMenuOptions().get("view")));
			this.addPolicyDetails(htmlContent, "Versions",
					getBooleanValue((boolean) policy.getMenuOptions().get("versions")));
			this.addPolicyDetails(htmlContent, "Download",
					getBooleanValue((boolean) policy.getMenuOptions().get("download")));
			this.addPolicyDetails(htmlContent, "Share", getBooleanValue((boolean) policy.getMenuOptions().get("share")));
			this.addPolicyDetails(htmlContent, "Rename", getBooleanValue((boolean) policy.getMenuOptions().get("rename")));

			this.addPolicyDetails(htmlContent, "Cut, Copy and Paste",
					getBooleanValue((boolean) policy.getMenuOptions().get("cutCopyPaste")));
			this.addPolicyDetails(htmlContent, "File/Folder Upload",
					getBooleanValue((boolean) policy.getMenuOptions().get("fileUpload")));
			this.addPolicyDetails(htmlContent, "Create Folder",
					getBooleanValue((boolean) policy.getMenuOptions().get("createFolder")));
			this.addPolicyDetails(htmlContent, "Create MiniCloud",
					getBooleanValue((boolean) policy.getMenuOptions().get("createMiniCloud")));
			this.addPolicyDetails(htmlContent, "Delete",
					getBooleanValue((boolean) policy.getMenuOptions().get("delete")));

			this.addpolicyDetailssubheading(htmlContent, "Share Details");

			this.addPolicyDetails(htmlContent, "Enable Domain Control", getBooleanValue(policy.isShareDomainsEnabled()));

			List<String> shareDomainIncExclusions = new ArrayList<>();

			// Unlike the inclusion filters, the share domain lists are null-checked, so a policy
			// without them still gets the heading, with an empty list.
			if (policy.getShareDomainIncExclusions() != null) {
				for (String shareDomainExclu : policy.getShareDomainIncExclusions()) {
					shareDomainIncExclusions.add(shareDomainExclu + "\n      ");
				}
			}

			this.addPolicyDetailsForList(htmlContent, "Share Domain Inclusions/Exclusions", shareDomainIncExclusions);
			this.addPolicyDetails(htmlContent, "Share Domain Type", policy.getShareDomainType());

			List<String> allowSharingWithEmailList = new ArrayList<>();

			if (policy.getShareDomainIncExclusionsException() != null) {
				for (String shareDomainExclu : policy.getShareDomainIncExclusionsException()) {
					allowSharingWithEmailList.add(shareDomainExclu + "\n      ");
				}
			}

			this.addPolicyDetailsForList(htmlContent, "Allow sharing with the following Email addresses",
					allowSharingWithEmailList);

			this.addPolicyDetails(htmlContent, "Allow sharer visibility to the shared link",
					getBooleanValue(policy.isShowShareLink()));
			this.addPolicyDetails(htmlContent, "Highly Secure Sharing",
					getBooleanValue(policy.isHighSecureShareEnabled()));
			this.addPolicyDetails(htmlContent, "Complex Password", getBooleanValue(policy.isCompressionEnabled()));
			this.addPolicyDetails(htmlContent, "Allow Download", getBooleanValue(policy.isPreventDownloadEnabled()));
			this.addPolicyDetails(htmlContent, "Require Expiration Date for shared data",
					getBooleanValue(policy.getExpiredDate()));
			this.addPolicyDetails(htmlContent, "Enable multi-factor authentication",
					getBooleanValue(policy.isGoogleAuth()));
			// advanced options
			this.addpolicyDetailssubheading(htmlContent, "Advanced Options");
			// The malware scan row appears only when the cloud's licence has "AV Scan Enabled",
			// whatever the policy's own flag says.
			if(isAVScanEnabled)
				this.addPolicyDetails(htmlContent, "Malware Scan during file upload",
						getBooleanValue(policy.isEnableAVScan()));
			this.addPolicyDetails(htmlContent, "Web Based Login", getBooleanValue(policy.isWebBasedLogin()));
			this.addPolicyDetails(htmlContent, "Blukrypt Search Algorithm", policy.getSearchAlgoForPg());
			List<String> privacyGatewaynames = new ArrayList<>();
			if (policy.getPrivacyGateways() != null) {
				for (PrivacyGateway privacyGateway : policy.getPrivacyGateways()) {
					privacyGatewaynames.add(privacyGateway.getGatewayName() + "\n      ");
				}
			}
			String privacyGatewayname = privacyGatewaynames.stream().collect(Collectors.joining(""));
			this.addPolicyDetailsForList(htmlContent, "Preferred BluKrypt Hostnames", privacyGatewaynames);
			if (!isBluDriveMode) {
				this.addPolicyDetails(htmlContent, "Policy Refresh Frequency (In Hours)", policy.getPolicyRefresh());
				this.addPolicyDetails(htmlContent, "Enable Download Agent", getBooleanValue(policy.isDownloadAgent()));
			}
			this.addPolicyDetails(htmlContent, "Number Of Days Old File To Be Deleted",
					String.valueOf(policy.getNoOfDaysToPurgeFile()));
			this.addpolicyDetailssubheading(htmlContent, "Password Enforcement ");
			// When the cloud enforces password change rules, the cloud-level flags replace the
			// policy's own values in the report. These rows are printed with String.valueOf as
			// "true" or "false", not through getBooleanValue.
			if (cloudPropertyElement.isPasswordChangeEnforce()) {
				this.addPolicyDetails(htmlContent, "Can User Change Password",
						String.valueOf(cloudPropertyElement.isCanUserChangePassword()));
				this.addPolicyDetails(htmlContent, "Can Admin Change User Password",
						String.valueOf(cloudPropertyElement.isCanAdminChangeUserPassword()));
			} else {
				this.addPolicyDetails(htmlContent, "Can User Change Password",
						String.valueOf(policy.isCanUserChangePassword()));
				this.addPolicyDetails(htmlContent, "Can Admin Change User Password",
						String.valueOf(policy.isCanAdminChangeUserPassword()));
			}
			logger.debug("htmlContent..." + htmlContent);
			// A rendering error is only printed here, and execution still goes on to
			// addWatermarkToPDF and the upload using whatever the temporary file holds.
			try (FileOutputStream os = new FileOutputStream(file)) {
				// The closing tags are appended only after every row has been added, so no add
				// call may follow this point.
				htmlContent.append("</div>").append("</body>");
				htmlContent.append("</html>");

				PdfRendererBuilder builder = new PdfRendererBuilder();
				// The null base URI means relative resource references in the HTML have no
				// location to resolve against.
				builder.withHtmlContent(htmlContent.toString(), null);
				builder.toStream(os);
				builder.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The temporary render is the input and outPutFile the output. Only outPutFile is
			// uploaded next.
			this.addWatermarkToPDF(file, outPutFile, cloud.getCloudId());

			String url = blobStorageHelper.uploadreportsToBlob(cloud, outPutFile, reportsLabel, "Policy_Export", false,
					0);

			// The upload's returned URL goes back in a response header rather than in a response
			// body.
			response.setHeader("signedUrl", url);

		} catch (Exception e) {
			logger.error("Exception...", e);
			e.printStackTrace();
		}

	}

}
