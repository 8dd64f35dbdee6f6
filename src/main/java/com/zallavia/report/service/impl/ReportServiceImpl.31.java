/*
 * Builds two downloadable reports for a cloud and publishes each one by uploading the finished
 * file to blob storage and putting the returned signed URL in the response's signedUrl header. The
 * policy report appends HTML rows for an office backup policy to one StringBuilder, renders the
 * HTML to a temporary PDF with openhtmltopdf, then watermarks that PDF into a second file, which
 * is the one uploaded. The migration report reads every migration status for a cloud, copies each
 * into an element, turns those into rows of strings and writes them into a POI workbook sheet,
 * which is then saved and uploaded. Failures are logged and not thrown, so a caller sees only a
 * missing header or a false result.
 */
package com.zallavia.report.service.impl;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.bluvault.sas.helper.ContainerNames;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.UserMigratedElement;
import com.zallavia.pcbd.dao.MigrationStatusDao;
import com.zallavia.pcbd.domain.BackupFolders;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ExcludedFolders;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.InclusionFilter;
import com.zallavia.pcbd.domain.MigrationStatus;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PrivacyGateway;
import com.zallavia.pcbd.domain.Schedule;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {

	/**
	 * Label passed to every blob upload in this class, so both report kinds are stored under the
	 * same reports product type.
	 */
	public static final String reportsLabel = ContainerNames.TYPE.REPORTS.getProductType();
	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private MigrationStatusDao migrationStatusDao;

	@Resource
	private LicenseService licenseService;

	@Autowired
	private BlobStorageHelper blobStorageHelper;

	private static final String policyName = "Policy Name :";

	/**
	 * Builds the policy PDF in a fixed order: heading, then rows chosen by productName, then email
	 * alerts, portal menu options and admin rights, and finally the closing tags and rendering.
	 * productName is matched case-insensitively against three values; null or any other value
	 * leaves all three flags false, so only the common rows appear. Any exception is logged and
	 * swallowed, so the response then carries no signedUrl header.
	 */
	private void createPdfForOfficePolicy(Cloud cloud, OfficeBackupPolicy officeBackupPolicy, String productName,
			HttpServletResponse response) {

		try {

			// Fetched up front because, when its override flag is set, the admin restore and
			// delete rows near the end take their values from it.
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloud.getCloudId());
			boolean isExchangeProdcut = false;
			boolean isODBProduct = false;
			boolean isSharepointProduct = false;
			if (StringUtils.isNotEmpty(productName) && productName.equalsIgnoreCase("Exchange")) {
				isExchangeProdcut = true;
			}

			if (StringUtils.isNotEmpty(productName) && productName.equalsIgnoreCase("ODB")) {
				isODBProduct = true;
			}

			if (StringUtils.isNotEmpty(productName) && productName.equalsIgnoreCase("Sharepoint")) {
				isSharepointProduct = true;
			}

			int cloudId = cloud.getCloudId();
			String policyName = officeBackupPolicy.getPolicyName();
			// Two paths come from the same cloud and policy name: the renderer writes to the
			// first, and the watermark step writes the second, which is the file uploaded.
			String file = createPolicyExportForTempFile(cloud, cloudId, policyName);
			String outPutFile = createPolicyExportFile(cloud, cloudId, policyName);
			StringBuilder htmlContent = new StringBuilder();

			htmlContent = pdfHeadingDetails(htmlContent);
			addPolicyDetails(htmlContent, "PolicyName", officeBackupPolicy.getPolicyName());
			addPolicyDetails(htmlContent, "Description", officeBackupPolicy.getDescription());
			List<String> scheduleNames = new ArrayList<String>();

			// Each entry ends with a newline plus padding so list items stack; e.g. a schedule
			// named Daily with time 10:00 becomes "Daily - 10:00" followed by the break. A null
			// schedule list throws here and ends the export through the outer catch.
			for (Schedule sch : officeBackupPolicy.getSchedules()) {
				scheduleNames.add(sch.getScheduleName() + " - " + sch.getTime() + "\n      ");
			}
			String scheduleName = scheduleNames.stream().collect(Collectors.joining(""));
			System.out.println(scheduleName);

			addPolicyDetailsForList(htmlContent, "Schedules", scheduleNames);

			// Shown for every product except Exchange; -1 marks no limit and prints as Unlimited,
			// while any other count, e.g. 5, prints as is.
			if (!isExchangeProdcut) {
				String maxver = String.valueOf(officeBackupPolicy.getMaxVersions());
				if (officeBackupPolicy.getMaxVersions() == -1) {
					maxver = "Unlimited";
				}
				addPolicyDetails(htmlContent, "Maximum number of Versions Allowed", maxver);
			}

			// Only SharePoint shows the crawl-version row, using the same -1 to Unlimited rule.
			if (isSharepointProduct) {
				String allver = String.valueOf(officeBackupPolicy.getCrawlVersions());
				if (officeBackupPolicy.getCrawlVersions() == -1) {
					allver = "Unlimited";
				}
				addPolicyDetails(htmlContent, "Backup all versions created since the last backup but not exceeding",
						allver);
			}

			// The size is compared as text, so only that exact string is shown as Unlimited; every
			// other value prints as stored.
			String maxFileSize = String.valueOf(officeBackupPolicy.getMaxFileSize());
			if (officeBackupPolicy.getMaxFileSize().equals("1048576")) { // 1TB
				maxFileSize = "Unlimited";
			}

			// The same value gets a product-specific label, attachment size for Exchange and file
			// size otherwise.
			if (isExchangeProdcut)
				addPolicyDetails(htmlContent, "Maximum Permissible Attachment Size (In MB)", maxFileSize);
			else
				addPolicyDetails(htmlContent, "Maximum Permissible File Size (In MB)", maxFileSize);

			String perDeviceBackupStorage = String.valueOf(officeBackupPolicy.getUserSizeAllowed());
			// Only this exact numeric limit is shown as Unlimited; any other quota prints as its
			// number.
			if (officeBackupPolicy.getUserSizeAllowed() == 102400) { // 100 TB
				perDeviceBackupStorage = "Unlimited";
			}

			if (isExchangeProdcut)
				addPolicyDetails(htmlContent, "Backup Storage Limit (In GB)", perDeviceBackupStorage);
			else
				addPolicyDetails(htmlContent, "Per Device Backup Storage Limit (In GB)", perDeviceBackupStorage);

			// Exchange-only retention rows, each printing -1 as Unlimited; the in-place archive
			// flag prints as raw true or false, not Enabled or Disabled.
			if (isExchangeProdcut) {
				String purgeDeletedMailsOlderThan = String.valueOf(officeBackupPolicy.getPurgeDeletedMailsOlderThan());
				if (officeBackupPolicy.getPurgeDeletedMailsOlderThan() == -1) {
					purgeDeletedMailsOlderThan = "Unlimited";
				}
				addPolicyDetails(htmlContent, "Purge deleted emails from the catalog after", purgeDeletedMailsOlderThan);
				String deletedMailsOlderThan = String.valueOf(officeBackupPolicy.getDeletedMailsOlderThan());
				if (officeBackupPolicy.getDeletedMailsOlderThan() == -1) {
					deletedMailsOlderThan = "Unlimited";
				}
				addPolicyDetails(htmlContent, "Delete emails from the archive after", deletedMailsOlderThan);

				addPolicyDetails(htmlContent, "Backup of In-Place Archive",
						String.valueOf(officeBackupPolicy.isInPlaceMailArchiveEnabled()));
			}

			// Converted once and shared by the OneDrive and SharePoint blocks. Threshold and age
			// use -1 for no limit, but size uses 1, so a size of 1 prints Unlimited instead of 1.
			String threshholdLimit = String.valueOf(officeBackupPolicy.getThreshholdLimit());
			String purgeFilesOlderThan = String.valueOf(officeBackupPolicy.getPurgeFilesOlderThan());
			String PurgeFilesSizeGTThan = String.valueOf(officeBackupPolicy.getPurgeFilesSizeGTThan());
			if (officeBackupPolicy.getThreshholdLimit() == -1) {
				threshholdLimit = "Unlimited";
			}
			if (officeBackupPolicy.getPurgeFilesOlderThan() == -1) {
				purgeFilesOlderThan = "Unlimited";
			}
			if (officeBackupPolicy.getPurgeFilesSizeGTThan() == 1) {
				PurgeFilesSizeGTThan = "Unlimited";
			}
			// The create-link flag is printed as raw true or false, as the heading for the purge
			// conditions listed after it.
			if (isODBProduct) {
				addPolicyDetails(htmlContent, "Purge files from OneDrive if",
						String.valueOf(officeBackupPolicy.isCreateLinkEnabled()));
				addPolicyDetails(htmlContent, "OneDrive consumption is higher than (%) ", threshholdLimit);
				addPolicyDetails(htmlContent, "Files have not been modified in (days) ", purgeFilesOlderThan);
				addPolicyDetails(htmlContent, "Files are of size greater than (MB) ", PurgeFilesSizeGTThan);
			}

			if (isSharepointProduct) {
				addPolicyDetails(htmlContent, "Archive documents from SharePoint Online if ",
						String.valueOf(officeBackupPolicy.isCreateLinkEnabled()));
				addPolicyDetails(htmlContent, "Site consumption is higher than (%)", threshholdLimit);
				addPolicyDetails(htmlContent, "Documents have not been modified in (days) ", purgeFilesOlderThan);
				addPolicyDetails(htmlContent, "Documents are of size greater than (MB) ", PurgeFilesSizeGTThan);
			}

			addPolicyDetails(htmlContent, "Blukrypt Search Algorithm", officeBackupPolicy.getSearchAlgoForPg());
			List<String> privacyGatewaynames = new ArrayList<String>();
			// Gateways may be null; that case passes an empty list, and the row is still added.
			if (officeBackupPolicy.getPrivacyGateways() != null) {
				for (PrivacyGateway privacyGateway : officeBackupPolicy.getPrivacyGateways()) {
					privacyGatewaynames.add(privacyGateway.getGatewayName() + "\n      ");
				}
			}
			String privacyGatewayname = privacyGatewaynames.stream().collect(Collectors.joining(""));

			addPolicyDetailsForList(htmlContent, "Preferred BluKrypt Hostnames", privacyGatewaynames);

			List<String> backupFolderPaths = new ArrayList<String>();

			// Unlike gateways and exclusions, this list is not null-checked, so a null value
			// throws and the export ends without a URL.
			for (BackupFolders sch : officeBackupPolicy.getBackupFolders()) {
				backupFolderPaths.add(sch.getFolderPath() + "\n      ");
			}
			String backupFolderPath = backupFolderPaths.stream().collect(Collectors.joining(""));

			addPolicyDetailsForList(htmlContent, "Default Folders to Backup", backupFolderPaths);

			List<String> excludedFolderpaths = new ArrayList<String>();

			// CollectionUtils.isEmpty covers both null and empty, so a policy with no exclusions
			// still gets the row with an empty list.
			if (!CollectionUtils.isEmpty(officeBackupPolicy.getExcludedFolders())) {
				for (ExcludedFolders sch : officeBackupPolicy.getExcludedFolders()) {
					excludedFolderpaths.add(sch.getFolderPath() + "\n      ");
				}
			}

			String excludedFolderpath = excludedFolderpaths.stream().collect(Collectors.joining(""));

			addPolicyDetailsForList(htmlContent, "Exclusion Folders Path", excludedFolderpaths);

			List<InclusionFilter> filters = officeBackupPolicy.getInclusionFilter();

			List<String> inclusionFilters = new ArrayList<String>();
			// Each filter becomes "name - extension"; a null filter list throws, as with the
			// backup folders.
			for (InclusionFilter inclusionFilter : filters) {
				inclusionFilters.add(inclusionFilter.getFilterName() + " - " + inclusionFilter.getExtensionName()
						+ "\n      ");
			}
			String inclusionFilter = inclusionFilters.stream().collect(Collectors.joining(""));

			addPolicyDetails(htmlContent, "Filter type", officeBackupPolicy.getFilterType());
			addPolicyDetailsForList(htmlContent, "Filter(s)", inclusionFilters);

			if (isExchangeProdcut) {
				// Exchange gets an extra row through the one-argument overload, which passes only
				// the Email Filters label.
				addPolicyDetails(htmlContent, "Email Filters");
			}

			addpolicyDetailssubheading(htmlContent, "Email Alert Configurations");
			// Each alert reads one key from the policy's email restriction map; see the overloads
			// below for how a value becomes Enabled or Disabled.
			addPolicyDetails(htmlContent, "User Created", getEmailRestrictions(officeBackupPolicy, "createUser"));
			addPolicyDetails(htmlContent, "User Deleted", getEmailRestrictions(officeBackupPolicy, "userDeleted"));
			addPolicyDetails(htmlContent, "User Blocked", getEmailRestrictions(officeBackupPolicy, "userBlocked"));
			addPolicyDetails(htmlContent, "Asset Deleted", getEmailRestrictions(officeBackupPolicy, "deviceDeleted"));
			addPolicyDetails(htmlContent, "Asset Blocked", getEmailRestrictions(officeBackupPolicy, "deviceBlocked"));
			addPolicyDetails(htmlContent, "Asset de-couple",
					getEmailRestrictions(officeBackupPolicy, "deviceDecoupled"));
			addPolicyDetails(htmlContent, "Asset Limit Reached",
					getEmailRestrictions(officeBackupPolicy, "deviceLimitReached"));
			addPolicyDetails(htmlContent, "Weekly backup report",
					getEmailRestrictions(officeBackupPolicy, "weeklyBkpreport"));
			addPolicyDetails(htmlContent, "First backup completed",
					getEmailRestrictions(officeBackupPolicy, "firstBkpCompleted"));
			addPolicyDetails(htmlContent, "Restore initiated",
					getEmailRestrictions(officeBackupPolicy, "restoreInitiated"));
			addPolicyDetails(htmlContent, "Storage limit reached",
					getEmailRestrictions(officeBackupPolicy, "storageLimitReached"));

			addpolicyDetailssubheading(htmlContent, "User action preferences");
			addpolicyDetailssubheading(htmlContent, "Portal");
			// Menu values are cast to boolean, so every key must be present and hold a Boolean; a
			// missing key unboxes null, throws, and the export ends without a URL.
			addPolicyDetails(htmlContent, "Open", getBooleanValue((boolean) officeBackupPolicy.getMenuOptions().get("open")));
			addPolicyDetails(htmlContent, "View", getBooleanValue((boolean) officeBackupPolicy.getMenuOptions().get("view")));
			addPolicyDetails(htmlContent, "Versions", getBooleanValue((boolean) officeBackupPolicy.getMenuOptions().get("versions")));
			addPolicyDetails(htmlContent, "Restore", getBooleanValue((boolean) officeBackupPolicy.getMenuOptions().get("restore")));
			addPolicyDetails(htmlContent, "Download", getBooleanValue((boolean) officeBackupPolicy.getMenuOptions().get("download")));
			addPolicyDetails(htmlContent, "Enable Legal Hold", getBooleanValue(officeBackupPolicy.isLegalHoldEnabled()));
			addPolicyDetails(htmlContent, "Web Based Login", getBooleanValue(officeBackupPolicy.isWebBasedLogin()));

			// -1 means assets are never deleted for inactivity and prints as Unlimited; e.g. 30
			// prints 30.
			String noOfDaysToKeepDeviceNotActive = String
					.valueOf(officeBackupPolicy.getNoOfDaysToKeepUserDeviceNotActive());
			if (officeBackupPolicy.getNoOfDaysToKeepUserDeviceNotActive() == -1) {
				noOfDaysToKeepDeviceNotActive = "Unlimited";
			}

			addPolicyDetails(htmlContent, "Delete assets which have not been active for",
					noOfDaysToKeepDeviceNotActive);
			// A cloud-level override wins: when it is set, both admin rows ignore the policy's own
			// flags.
			if (cloudPropertyElement.isOverridePolicySettings()) {
				addPolicyDetails(htmlContent, "Can Administrator Restore User Data", getBooleanValue(cloudPropertyElement.getCanAdminRestoreAll()));
				addPolicyDetails(htmlContent, "Can Administrator Delete User Data", getBooleanValue(cloudPropertyElement.getIsAdminDeleteBackupFile()));
			} else {
				addPolicyDetails(htmlContent, "Can Administrator Restore User Data", getBooleanValue(officeBackupPolicy.isCanAdminRestore()));
				addPolicyDetails(htmlContent, "Can Administrator Delete User Data", getBooleanValue(officeBackupPolicy.isCanAdminDelete()));
			}
			addPolicyDetails(htmlContent, "Policy Refresh Frequency (In Hours)", officeBackupPolicy.getPolicyRefresh());

			logger.debug("htmlContent..." + htmlContent);

			// The HTML is closed inside the stream block so the renderer gets complete markup; no
			// base URI is given, so the markup should not depend on relative resource paths.
			try (FileOutputStream os = new FileOutputStream(file)) {

				htmlContent.append("</div>").append("</body>");
				htmlContent.append("</html>");
				final PdfRendererBuilder builder = new PdfRendererBuilder();
				builder.withHtmlContent(htmlContent.toString(), null);
				builder.toStream(os);
				builder.run();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reads the rendered temp PDF and writes the watermarked copy to outPutFile, which is
			// what gets uploaded.
			addWatermarkToPDF(file, outPutFile, cloud.getCloudId());

			String url = blobStorageHelper.uploadreportsToBlob(cloud, outPutFile, reportsLabel, "Policy_Export", false,
					0L);
			// The URL goes back in a response header, not the body, so the caller must read
			// signedUrl to fetch the report.
			response.setHeader("signedUrl", url);

		} catch (Exception e) {
			logger.error("Exception...", e);
			e.printStackTrace();
		}

	}

	/**
	 * Four overloads, one per policy type, apply the same rule: the value for key is cast to
	 * String and reads Enabled when it contains "users". E.g. "admin,users" gives Enabled and
	 * "admin" gives Disabled; a missing key or a non-String value throws.
	 */
	private String getEmailRestrictions(BackupPolicy policy, String key) {
		if (((String) policy.getEmailsRestriction().get(key)).contains("users")) {
			return "Enabled";
		} else {
			return "Disabled";
		}
	}

	private String getEmailRestrictions(GmailBackupPolicy policy, String key) {
		if (((String) policy.getEmailsRestriction().get(key)).contains("users")) {
			return "Enabled";
		} else {
			return "Disabled";
		}
	}

	private String getEmailRestrictions(OfficeBackupPolicy policy, String key) {
		if (((String) policy.getEmailsRestriction().get(key)).contains("users")) {
			return "Enabled";
		} else {
			return "Disabled";
		}
	}

	private String getEmailRestrictions(SyncPolicy policy, String key) {
		if (((String) policy.getEmailsRestriction().get(key)).contains("users")) {
			return "Enabled";
		} else {
			return "Disabled";
		}
	}

	/**
	 * Maps flags to the same Enabled or Disabled wording as the email alerts, so all rows in the
	 * PDF read the same way.
	 */
	private String getBooleanValue(boolean bool) {
		if (bool) {
			return "Enabled";
		} else {
			return "Disabled";
		}
	}

	/**
	 * Returns true only when at least one status exists and building the sheet did not throw; with
	 * no statuses it returns false and writes no file. Write and upload errors are caught inside
	 * writeExcelForUserMigrationStatus, so true can be returned while the response has no
	 * signedUrl header.
	 */
	@Override
	public boolean createExcelForUserMigrationStatus(int cloudId, Cloud cloud, HttpServletResponse response) {

		List<MigrationStatus> migrationStatusList = migrationStatusDao.getAllMigrationStatusWithoutPagination(cloudId);

		List<UserMigratedElement> list = new ArrayList<>();
		// Converting MigrationStatus to UserMigratedElement
		for (MigrationStatus migrationStatus : migrationStatusList) {

			UserMigratedElement userMigratedElement = new UserMigratedElement();
			// Copies matching properties first; the created timestamp is then overwritten with the
			// migrated timestamp as formatted text, because the sheet shows that string directly.
			BeanUtils.copyProperties(migrationStatus, userMigratedElement);
			userMigratedElement
					.setCreatedTimestamp(getDateInFormat(migrationStatus.getMigratededTimestamp(), "dd-MMM-yyyy HH:mm:ss"));
			list.add(userMigratedElement);
		}

		if (!list.isEmpty()) {
			// try-with-resources closes the workbook only after it has been written and uploaded,
			// so the whole chain must finish inside this block.
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				logger.debug(" Before creating excel for User Migration Status...");
				List<List> recordToAdd = updateValuesToExcelForUserMigrationStatus(list);
				createExcelForXlsxForUserMigrationStatus(recordToAdd, workbook);
				writeExcelForUserMigrationStatus(cloudId, workbook, cloud, response);
				logger.debug(" After creating excel for User Migration Status...");
				return true;
			} catch (Exception e) {
				logger.error("Exception :" + e.getMessage());
				logger.debug("Exception :" + e);
				return false;
			}
		}
		return false;
	}

	/**
	 * 
	 * This method is used to prepare values to add to excel. These values will be
	 * added to excel in the next method.
	 */

	private static List<List> updateValuesToExcelForUserMigrationStatus(List<UserMigratedElement> list) {

		// Layout the sheet writer depends on: row 0 holds only the title with the generation time,
		// row 1 the six headers, then one row per element in the same column order. Styling is
		// chosen by row index, so adding rows ahead of these would move the styles.
		List<List> recordToAdd = new ArrayList<>();
		List<String> headerRow = new ArrayList<String>();
		headerRow.add("User Id");
		headerRow.add("Email Id");
		headerRow.add("Migrated Time");
		headerRow.add("Migrated By");
		headerRow.add("Status");
		headerRow.add("Reason");
		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(System.currentTimeMillis()));

		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);

		for (UserMigratedElement userMigratedElement : list) {
			List<String> firstRow = new ArrayList<String>();
			firstRow.add(userMigratedElement.getUserName());
			firstRow.add(userMigratedElement.getEmailId());
			firstRow.add(userMigratedElement.getCreatedTimestamp());
			firstRow.add(userMigratedElement.getMigratedBy());
			// The migrated flag decides the Status column, Success or Failed; there is no third
			// state.
			if (userMigratedElement.isMigrated()) {
				firstRow.add("Success");
			} else {
				firstRow.add("Failed");
			}

			{
				// A null or empty reason becomes "-", so every data row has six cells matching the
				// six headers.
				if (StringUtils.isNotEmpty(userMigratedElement.getReason())) {
					firstRow.add(userMigratedElement.getReason());
				} else {
					firstRow.add("-");
				}
			}

			recordToAdd.add(firstRow);
		}

		return recordToAdd;
	}

	// Writes the prepared rows into a new sheet; the first row is the report title, the second the column headers
	void createExcelForXlsxForUserMigrationStatus(List<List> records, XSSFWorkbook workbook) throws Exception {
		// createExcel for XLSX files
		XSSFSheet firstSheet = workbook.createSheet("FIRST SHEET");
		// rownum advances with j, so sheet row indexes match the positions in records.
		int rownum = 0;
		try {
			for (int j = 0; j < records.size(); j++) { // records from the above method as a List/Table
				XSSFRow row = firstSheet.createRow(rownum);
				List<String> record = records.get(j);

				for (int k = 0; k < record.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(record.get(k));

					// Row 0 has only the title cell, so this block and the A1:C1 merge run once; a
					// second cell in that row would add the same merged region again.
					if (rownum == 0) {

						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 22);
						cellStyle.setFillPattern((short) 1);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						
						CellUtil.setAlignment(cell, workbook, (short) 2);
					}

					// Header cells each get a new style and font; data rows from index 2 on keep
					// the default style.
					if (rownum == 1) {

						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 51);
						cellStyle.setFillPattern((short) 1);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);

					}

				}
				rownum++;
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}

	}

	// Saves the workbook under the cloud's reports folder, uploads it and returns its signed URL in a header
	void writeExcelForUserMigrationStatus(int cloudId, XSSFWorkbook workbook, Cloud cloud,
			HttpServletResponse response) {
		// The millisecond suffix gives each export its own name, e.g.
		// UserMigrationStatus_<millis>.xlsx, so repeated exports never overwrite each other
		// locally.
		String fileName = "UserMigrationStatus";
		long millSec = System.currentTimeMillis();

		String filePath = "/zallavia//reports/" + cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
				+ fileName + "_" + millSec + ".xlsx";
		File f = new File(filePath);
		// The parent directories must exist before the stream opens, otherwise FileOutputStream
		// fails.
		blobStorageHelper.createDirs(f.getParent());
		try (FileOutputStream fos = new FileOutputStream(filePath)) {
			
			XSSFCellStyle hsfstyle = workbook.createCellStyle();
            hsfstyle.setBorderBottom((short) 1);   
            hsfstyle.setFillBackgroundColor((short) 245);
			
			workbook.write(fos);
			// Permissions are set after the workbook is fully written and before the upload reads
			// the file from disk.
			SetPermission(f, Paths.get(f.getAbsolutePath()));
			String url = blobStorageHelper.uploadreportsToBlob(cloud, filePath, reportsLabel, fileName, false, 0L);
			response.setHeader("signedUrl", url);

		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}
	
}
