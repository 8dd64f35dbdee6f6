/*
 * Builds audit-history and license reports for a cloud. createPdfForAuditHistory reads audit
 * records through AuditHistoryDao and turns each into an AuditHistoryElement. It then writes them
 * as an escaped HTML table and renders that to a PDF with openhtmltopdf. The PDF is watermarked
 * into a second file, uploaded through BlobStorageHelper, and the returned URL goes back in a
 * response header. The private row builders produce List-of-List rows for spreadsheet-style
 * output, each starting with a "Report generated on" row. getStorageStatisticsForPolicy reads
 * device backup overviews through DeviceDao and converts them to overview elements.
 */
package com.zallavia.report.service.impl;

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.AuditHistoryElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.LicenseElement;
import com.zallavia.paracloud.element.productOverviewElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 
 * @see ReportServiceImpl is a Implementation class for
 *      ReportService.ReportService generates the report for the list of Data
 *      objects
 *   
 */
@Service
public class ReportServiceImpl implements ReportService {

	/**
	 * One logger shared by every instance, used for debug traces and error messages.
	 */
	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);


	/**
	 * Container-injected; in this class it is read only by getStorageStatisticsForPolicy.
	 */
	@Resource
	private DeviceDao deviceDao;

	/**
	 * Container-injected; in this class it is read only by createPdfForAuditHistory, to fetch the
	 * records that feed the PDF.
	 */
	@Resource
	private AuditHistoryDao auditHistoryDao;

	/**
	 * Uploads the finished watermarked PDF and returns the URL that is placed in the signedUrl
	 * response header.
	 */
	@Autowired
	private BlobStorageHelper blobStorageHelper;
	
	
	/**
	 * Rows come out in a fixed order: generated-on row, date-range row, the five-column header
	 * row, then one five-cell row per kept audit record. When isScheduleMail is true, records
	 * whose action type name is a minicloud revoke, assign, update or expire, or a backup policy
	 * update, are dropped. An action type of 0 is never looked up for that filter, so such records
	 * are always kept.
	 */
	private List<List> updateValuesToExcelforAH(List<AuditHistory> list, String fromDate, String toDate,
			boolean isScheduleMail) {
		List<List> recordToAdd = new ArrayList<>();
		// add headers
		List<String> headerRow = new ArrayList<String>();
		headerRow.add("User Name");
		headerRow.add("MiniCloud Name");
		headerRow.add("Date");
		headerRow.add("Action");
		headerRow.add("Action Type");

		List<String> headerRow1 = new ArrayList<String>();
		// Uses the current time at call, not either requested date, so the stamp shows when the
		// rows were built.
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(System.currentTimeMillis()));

		recordToAdd.add(headerRow1);

		StringBuilder sb = new StringBuilder();
		List<String> userInputsRow = new ArrayList<String>();
		// The range text is written only when both dates are non-empty. Otherwise the row still
		// holds one empty cell, so the header row always stays third.
		if (StringUtils.isNotEmpty(fromDate) && StringUtils.isNotEmpty(toDate)) {
			sb.append("From Date :" + getTimeZoneShortFormatwithoutTime(getStartOfDay(fromDate)) + "   To Date :"
					+ getTimeZoneShortFormatwithoutTime(getEndOfDay(toDate)));

		}

		// Prefixing with "" keeps the cell a non-null String even when the builder is empty.
		userInputsRow.add("" + sb.toString());
		recordToAdd.add(userInputsRow);
		recordToAdd.add(headerRow);

		for (AuditHistory audit : list) {
			if (isScheduleMail) {
				// The type name is looked up again for each comparison, and equalsIgnoreCase makes
				// the match ignore case.
				if (audit.getActionType() != 0) {
					if (PCActionTypes.getActionType(audit.getActionType()).equalsIgnoreCase("MINI_CLOUD_REVOKED")
							|| PCActionTypes.getActionType(audit.getActionType()).equalsIgnoreCase("MINI_CLOUD_ASSIGN")
							|| PCActionTypes.getActionType(audit.getActionType()).equalsIgnoreCase("MINI_CLOUD_UPDATE")
							|| PCActionTypes.getActionType(audit.getActionType()).equalsIgnoreCase("MINI_CLOUD_EXPIRED")
							|| PCActionTypes.getActionType(audit.getActionType())
									.equalsIgnoreCase("BACKUP_POLICY_UPDATE")) {
						continue;
					}
				}
			}
			// The using-object text carries its own leading space. With user u1, action "deleted",
			// target "a.txt" and object "Laptop", the action cell becomes "u1 deleted a.txt  using
			// Laptop", with two spaces before "using".
			String DeviceType = "";
			String ActionOn = "";
			if (!StringUtils.isEmpty(audit.getActionUsingObject()))
				DeviceType = " using " + audit.getActionUsingObject();

			if (!StringUtils.isEmpty(audit.getActionOnObject()))
				ActionOn = audit.getActionOnObject();

			List<String> firstRow = new ArrayList<String>();
			firstRow.add("" + audit.getActionByUserName());
			firstRow.add("" + audit.getMcName());
			// Date.toString formats in the JVM default time zone, so the same record can show
			// different times on different servers.
			firstRow.add("" + new Date(audit.getTimestamp()).toString());
			firstRow.add(audit.getActionByUserName() + " " + audit.getAction() + " " + ActionOn + " " + DeviceType);

			logger.debug("...." + audit.getActionType());
			// If the code has no readable type name, the raw action text is used instead, so every
			// data row still has five cells to match the header.
			try {
				firstRow.add("" + PCActionTypes.getActionType(audit.getActionType()));
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
				logger.debug("Exception to get action type for code :" + audit.getActionType());
				firstRow.add("" + audit.getAction());
			}

			recordToAdd.add(firstRow);
		}
		return recordToAdd;
	}
	
	
	/**
	 * Returns false and writes nothing when the query finds no records. Otherwise it returns true
	 * once the helper returns, because the helper catches its own exceptions and never passes them
	 * on.
	 */
	@Override
	public boolean createPdfForAuditHistory(int cloudId, List<String> mcList, String fromDate, String toDate,
			Cloud cloud, HttpServletResponse response) {
		List<AuditHistory> auditList = auditHistoryDao.getAllMCAuditHistory(cloudId, mcList, fromDate, toDate);
		if (CollectionUtils.isEmpty(auditList)) {
			return false;

		}
		List<AuditHistoryElement> ahElementList = getAuditHistoryElementsForPdf(auditList);
		createPdfForAuditHistoryReport(cloudId, ahElementList, fromDate, toDate, cloud, response);
		return true;
	}
	
	/**
	 * Both file names share one millisecond suffix, so the raw render ("..._History1_<ms>.pdf")
	 * and the watermarked copy ("..._History_<ms>.pdf") pair up under the cloud's folder.
	 */
	private void createPdfForAuditHistoryReport(int cloudId, List<AuditHistoryElement> auditHistoryElementList,
			String fromDate, String toDate, Cloud cloud, HttpServletResponse response) {
		try {
			String cloudName = cloud.getCloudName();
			long millSec = System.currentTimeMillis();
			String file = "/zallavia/" + "/" + "reports/" + cloudName + "/" + "Minicloud_Audit_History1_" + millSec
					+ ".pdf";
			String outPutFile = "/zallavia/" + "/" + "reports/" + cloudName + "/" + "Minicloud_Audit_History_" + millSec
					+ ".pdf";

			// The stamp taken here is the one shown at the top of the PDF.
			String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
			StringBuilder htmlContent = new StringBuilder();
			htmlContent.append("<!DOCTYPE html>").append("<html>").append("<head>").append("<style>")
					.append(" body {font-family: Arial, sans-serif;}")
					.append("table { width: 100%; border-collapse: collapse;" + "table-layout: fixed }")
					.append("table, th, td { border: 1px solid black; }")
					.append("th, td { padding: 5px; text-align: left; word-wrap: break-word; }")
					.append("th { background-color: #f2f2f2; font-size: 10px; }")
					.append("td { word-wrap: break-word; font-size: 10px; }").append("</style>").append("</head>")
					.append("<body>").append("<p>Report generated on " + currentDate + "</p>");
			// As in the spreadsheet rows, the date line appears only when both dates are given;
			// here no empty paragraph is written otherwise.
			if (StringUtils.isNotEmpty(fromDate) && StringUtils.isNotEmpty(toDate)) {
				htmlContent
						.append("<p>From Date :" + getTimeZoneShortFormatwithoutTime(getStartOfDay(fromDate))
								+ "  To Date :" + getTimeZoneShortFormatwithoutTime(getEndOfDay(toDate)) + "</p>");
			}
			// Order matters: the header method opens the table and its header row, the data rows
			// follow, and only then is the table closed. Reordering would put rows outside the
			// table markup.
			try {
				HeaderOfPdfForAHhistoryReport(htmlContent);
				updateAuditHistoryDataOnPdf(auditHistoryElementList, htmlContent);
				htmlContent.append("</table>");
				htmlContent.append("</body>");
				htmlContent.append("</html>");

				logger.debug(htmlContent + "htmlContent............");
				OutputStream outputStream = new FileOutputStream(new File(file));
				PdfRendererBuilder builder = new PdfRendererBuilder();
				// The second argument is the base URI. Null works here because the HTML is
				// self-contained, with inline styles and no external resources.
				builder.withHtmlContent(htmlContent.toString(), null);
				// Sets a 594 by 420 millimetre page, A2 landscape, so the six fixed-width columns
				// have room for long action text.
				builder.useDefaultPageSize(594.0F, 420.0F, BaseRendererBuilder.PageSizeUnits.MM);
				builder.toStream(outputStream);

				// run() does the whole layout and write to the stream. The stream is closed right
				// after so the file is complete before the watermark step reads it.
				builder.run();

				outputStream.close();

				logger.debug("PDF created successfully at " + file);

				logger.debug("PDF created successfully.");
				// Reads the raw render at file and writes the watermarked result to outPutFile;
				// the upload below sends outPutFile.
				addWatermarkToPDF(file, outPutFile, 1);
				// add into blob store

				String url = blobStorageHelper.uploadreportsToBlob(cloud, outPutFile, "Reports",
						"Minicloud_Audit_History", false, 0L);

				response.setHeader("signedUrl", url);

				// delete the file
				File f = new File(file);
				if (f.exists()) {
					f.delete();
				}

			} catch (Exception e) {
				logger.debug("Exception while creating the pdf sheet for BackupHistory" + e.getMessage());
				logger.debug("Exception while creating the pdf sheet for BackupHistory" + e);
				throw e;

			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Exception:" + e.getMessage());
			logger.trace("Exception :" + e);
		}

	}
	
	/**
	 * Serial numbers start at 1 and increase per element. Each row has six cells matching the
	 * header. Text cells go through escapeXml11, so characters such as < or & in names or actions
	 * can't break the markup the renderer parses. The date cell is a Date string and is written
	 * unescaped.
	 */
	private void updateAuditHistoryDataOnPdf(List<AuditHistoryElement> auditHistoryElementList,
			StringBuilder htmlContent) {
		long slno = 0;
		for (AuditHistoryElement auditHistoryElement : auditHistoryElementList) {
			slno++;
			htmlContent.append("<tr>");
			htmlContent.append("<td>" + slno + "</td>");
			htmlContent.append("<td>" + StringEscapeUtils.escapeXml11(auditHistoryElement.getActionByUserName()) + "</td>");
			htmlContent.append("<td>" + StringEscapeUtils.escapeXml11(auditHistoryElement.getMcName()) + "</td>");
			htmlContent.append("<td>" + new Date(auditHistoryElement.getTimestampInLong().longValue()).toString()
					+ "</td>");
			htmlContent.append("<td>" + StringEscapeUtils.escapeXml11(auditHistoryElement.getAction()) + "</td>");
			// getAuditHistoryElementsForPdf stores the action type name in this fileCompletePath
			// field, so this is the Action Type column.
			String actionType = auditHistoryElement.getFileCompletePath();
			htmlContent.append("<td>" + StringEscapeUtils.escapeXml11(actionType) + "</td>");

			htmlContent.append("</tr>");
		}
	}

	/**
	 * Opens the table and writes its six header cells but leaves the table open. The caller
	 * appends the data rows and the closing tag.
	 */
	private void HeaderOfPdfForAHhistoryReport(StringBuilder htmlContent) {
		htmlContent.append("<table>").append("<tr>").append("<th>Sl No</th>");
		htmlContent.append("<th>User Name</th>");
		htmlContent.append("<th>MiniCloud Name</th>");
		htmlContent.append("<th>Date</th>");
		htmlContent.append("<th>Action</th>");
		htmlContent.append("<th>Action Type</th>");
		htmlContent.append("</tr>");
	}
	
	/**
	 * Makes one element per audit record, in query order. The action sentence is built the same
	 * way as in the spreadsheet rows: user, action, target, then the " using ..." suffix.
	 */
	private List<AuditHistoryElement> getAuditHistoryElementsForPdf(List<AuditHistory> auditList) {
		List<AuditHistoryElement> auditHistoryElements = new ArrayList<>();
		long slno = 0;
		String mcName = "MiniCloud Name";
		String userName = "User Name";
		for (AuditHistory auditHistory : auditList) {
			slno++;
			AuditHistoryElement auditHistoryElement = new AuditHistoryElement();
			auditHistoryElement.setActionByUserName(auditHistory.getActionByUserName());
			if ("User Name".length() < auditHistory.getActionByUserName().length())
				userName = auditHistory.getActionByUserName();
			else
				userName = "User Name";
			auditHistoryElement.setMcName(auditHistory.getMcName());
			if ("MiniCloud Name".length() < auditHistory.getMcName().length())

				mcName = auditHistory.getMcName();
			else
				mcName = "MiniCloud Name";

			// The raw millisecond timestamp is kept so the PDF row can format it with new
			// Date(...).toString().
			auditHistoryElement.setTimestampInLong(auditHistory.getTimestamp());
			
			
			String action = auditHistory.getAction();
			String deviceType = "";
			String actionOn = "";
			if (!StringUtils.isEmpty(auditHistory.getActionUsingObject()))
				deviceType = " using " + auditHistory.getActionUsingObject();
			if (!StringUtils.isEmpty(auditHistory.getActionOnObject()))
				actionOn = auditHistory.getActionOnObject();
			String actionval = auditHistory.getActionByUserName() + " " + auditHistory.getAction() + " " + actionOn
					+ " " + deviceType;
			auditHistoryElement.setAction(actionval);
			String actionType = "";
			// As in the spreadsheet path, a failed type lookup falls back to the record's raw
			// action text, so the column is never left empty by a lookup failure.
			try {
				actionType = PCActionTypes.getActionType(auditHistory.getActionType());
			} catch (Exception e) {
				logger.error(auditHistory.getAction() + "..exception for action type..." + auditHistory.getActionType());
				actionType = action;
			}
			auditHistoryElement.setFileCompletePath(actionType);

			auditHistoryElements.add(auditHistoryElement);
		}
		return auditHistoryElements;
	}

	/**
	 * The query is handed to the DAO unchanged, and the DAO result is converted for the given
	 * cloud. The empty list created first is replaced by the DAO result.
	 */
	@Override
	public List<DailyUserBackupOverViewElement> getStorageStatisticsForPolicy(int cloudId,
			ReportQueryElement reportQueryElement) {

		List<DailyUserBackupOverViewElement> overviewList = new ArrayList<DailyUserBackupOverViewElement>();

		List<DeviceBackupOverView> list = new ArrayList<>();

		logger.debug("....storage ustilization newdao....");
		list = deviceDao.getDeviceBackupOVerviewList(cloudId, reportQueryElement);

		// The row count is logged only when the result is non-empty.
		if (!CollectionUtils.isEmpty(list))
			logger.debug("..storage utiliz result ..." + list.size());

		overviewList = getDailyUserBkpoverElement(cloudId, list);

		return overviewList;
	}

	/**
	 * Rows are appended in a different order than they are built: generated-on, cloud name,
	 * validity, timezone, size, then each product flag followed by its user allowance. After those
	 * come content search, malware scan, SQL license, and the consumption and statistics sections.
	 */
	private List<List> updateValuesToProductOverviewExcel(Cloud cloud, productOverviewElement productOverviewElement,
			long reportDate) {
		List<List> recordToAdd = new ArrayList<>();

		LicenseElement licenseElement = productOverviewElement.getLicenseElement();

		List<String> licenseInfo9 = new ArrayList<String>();
		licenseInfo9.add("Cloud Name");
		licenseInfo9.add(licenseElement.getCloudName());

		List<String> licenseInfo = new ArrayList<String>();
		licenseInfo.add("Timezone");
		// The JVM default zone of the server that builds the report, not a zone taken from the
		// cloud or license.
		licenseInfo.add(TimeZone.getDefault().getID());

		List<String> licenseInfo1 = new ArrayList<String>();
		licenseInfo1.add("Validity ");
		licenseInfo1.add(getDate(licenseElement.getValidityPeriod()));

		List<String> licenseInfo2 = new ArrayList<String>();
		licenseInfo2.add("Cloud Size Allowed");
		// The allowance is shown as stored, with " GB" appended; 500 becomes "500 GB".
		licenseInfo2.add(String.valueOf(licenseElement.getCloudSizeAllowed()) + " GB");

		List<String> licenseInfo3 = new ArrayList<String>();
		licenseInfo3.add("No.of Users Allowed for Backup");
		licenseInfo3.add(String.valueOf(licenseElement.getNoOfUsersAllowedWithBackup()));

		List<String> licenseInfo4 = new ArrayList<String>();
		licenseInfo4.add("No.of Users Allowed for Sync");
		licenseInfo4.add(String.valueOf(licenseElement.getNoOfUsersAllowedWithSync()));

		List<String> licenseInfo5 = new ArrayList<String>();
		licenseInfo5.add("No.of Exchange Users Allowed");
		licenseInfo5.add(String.valueOf(licenseElement.getNoOfExchangeUsersAllowed()));

		List<String> licenseInfo6 = new ArrayList<String>();
		licenseInfo6.add("No.of OneDrive Users Allowed");
		licenseInfo6.add(String.valueOf(licenseElement.getNoOfOneDriveUsersAllowed()));

		List<String> licenseInfo7 = new ArrayList<String>();
		licenseInfo7.add("No.of MiniClouds Allowed");
		licenseInfo7.add(String.valueOf(licenseElement.getNoOfMiniCloudsAllowed()));

		List<String> licenseInfo8 = new ArrayList<String>();
		licenseInfo8.add("Content Search Allowed");
		// Content search is stored as an integer: 1 shows "True" and any other value, such as 0,
		// shows "False".
		if (licenseElement.getContentSearchAllowed() == 1)
			licenseInfo8.add("True");
		else
			licenseInfo8.add("False");

		List<String> licenseInfo10 = new ArrayList<String>();
		licenseInfo10.add("BluVault");
		// The product flags go through String.valueOf, so they show lowercase "true" or "false",
		// unlike the capitalised content-search value.
		licenseInfo10.add(String.valueOf(licenseElement.isBackupEnabled()));

		List<String> licenseInfo11 = new ArrayList<String>();
		licenseInfo11.add("BluSync ");
		licenseInfo11.add(String.valueOf(licenseElement.isSyncEnabled()));

		List<String> licenseInfo12 = new ArrayList<String>();
		licenseInfo12.add("OneDrive for Business Backup");
		licenseInfo12.add(String.valueOf(licenseElement.isOneDriveBackupEnabled()));

		List<String> licenseInfo13 = new ArrayList<String>();
		licenseInfo13.add("Microsoft Exchange Backup");
		licenseInfo13.add(String.valueOf(licenseElement.isExchangeBackupEnabled()));

		List<String> licenseInfo14 = new ArrayList<String>();
		licenseInfo14.add("Malware Scan");
		licenseInfo14.add(String.valueOf(licenseElement.isAntivirusLicense()));
		
		List<String> licenseInfo15 = new ArrayList<String>();
		licenseInfo15.add("SQL License");
		licenseInfo15.add(String.valueOf(licenseElement.isSQLLicense()));

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(reportDate));

		recordToAdd.add(headerRow1);

		recordToAdd.add(licenseInfo9);
		recordToAdd.add(licenseInfo1);
		recordToAdd.add(licenseInfo);
		recordToAdd.add(licenseInfo2);
		recordToAdd.add(licenseInfo10);
		recordToAdd.add(licenseInfo3);
		recordToAdd.add(licenseInfo11);
		recordToAdd.add(licenseInfo4);
		recordToAdd.add(licenseInfo7);
		recordToAdd.add(licenseInfo12);
		recordToAdd.add(licenseInfo6);
		recordToAdd.add(licenseInfo13);
		recordToAdd.add(licenseInfo5);
		recordToAdd.add(licenseInfo8);
		recordToAdd.add(licenseInfo14);
		recordToAdd.add(licenseInfo15);

		// license consumption

		List<String> licenseConsRow = new ArrayList<>();
		// The section title is a one-cell row. The heading row below has three cells: license
		// kind, total, active.
		licenseConsRow.add("License Consumption");

		List<String> licenseConsRowHeading = new ArrayList<>();
		licenseConsRowHeading.add("License");
		licenseConsRowHeading.add("Total");
		licenseConsRowHeading.add("Active");

		List<String> licenseConsRowValues = new ArrayList<>();
		licenseConsRowValues.add("Users");
		licenseConsRowValues.add(String.valueOf(licenseElement.getTotalUsers()));
		licenseConsRowValues.add(String.valueOf(licenseElement.getTotalActiveUsers()));

		List<String> licenseConsRowValues1 = new ArrayList<>();
		licenseConsRowValues1.add("Devices");
		licenseConsRowValues1.add(String.valueOf(licenseElement.getTotalDevices()));
		licenseConsRowValues1.add(String.valueOf(licenseElement.getTotalActiveDevices()));

		List<String> licenseConsRowValues2 = new ArrayList<>();
		licenseConsRowValues2.add("Backup Users");
		licenseConsRowValues2.add(String.valueOf(licenseElement.getTotalBackupUsers()));
		licenseConsRowValues2.add(String.valueOf(licenseElement.getActiveBackupUsers()));

		List<String> licenseConsRowValues3 = new ArrayList<>();
		licenseConsRowValues3.add("Sync Users");
		licenseConsRowValues3.add(String.valueOf(licenseElement.getTotalSyncUser()));
		licenseConsRowValues3.add(String.valueOf(licenseElement.getActiveSyncUser()));

		List<String> licenseConsRowValues4 = new ArrayList<>();
		licenseConsRowValues4.add("OneDrive for Backup Users");
		licenseConsRowValues4.add(String.valueOf(licenseElement.getTotalOneDriveUsers()));
		licenseConsRowValues4.add(String.valueOf(licenseElement.getActiveOneDriveUsers()));

		List<String> licenseConsRowValues5 = new ArrayList<>();
		licenseConsRowValues5.add("Exchange for Backup Users");
		licenseConsRowValues5.add(String.valueOf(licenseElement.getTotalExchangeUsers()));
		licenseConsRowValues5.add(String.valueOf(licenseElement.getActiveExchangeUsers()));

		// server statistix
		List<String> serverStatistics = new ArrayList<>();
		serverStatistics.add("Server Statistics");

		List<String> serverStatisticsValues = new ArrayList<>();
		serverStatisticsValues.add("Total Users\t");
		serverStatisticsValues.add(String.valueOf(licenseElement.getTotalUsers()));

		List<String> serverStatisticsValues1 = new ArrayList<>();
		serverStatisticsValues1.add("Active Users");
		serverStatisticsValues1.add(String.valueOf(licenseElement.getTotalActiveUsers()));

		List<String> serverStatisticsValues2 = new ArrayList<>();
		serverStatisticsValues2.add("Blocked Users");
		// Blocked users are worked out as total minus active. For 120 total and 100 active users
		// the cell shows 20.
		serverStatisticsValues2
				.add(String.valueOf(licenseElement.getTotalUsers() - licenseElement.getTotalActiveUsers()));

		// The consumption section is appended after all license rows, then the server statistics
		// title and its values.
		recordToAdd.add(licenseConsRow);
		recordToAdd.add(licenseConsRowHeading);
		recordToAdd.add(licenseConsRowValues1);
		recordToAdd.add(licenseConsRowValues2);
		recordToAdd.add(licenseConsRowValues3);
		recordToAdd.add(licenseConsRowValues4);
		recordToAdd.add(licenseConsRowValues5);
		recordToAdd.add(serverStatistics);
		recordToAdd.add(serverStatisticsValues1);
		recordToAdd.add(serverStatisticsValues2);

		return recordToAdd;
	}
}
