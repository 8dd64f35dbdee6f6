/*
 * Builds a capacity savings report from device policy records and delivers it as an Excel workbook
 * or a PDF, depending on the operation type in the query. generateReport fetches the records
 * through ReportService, rejects an empty result, and dispatches to createExcel or createPdf. Both
 * formats share the same layout: a title, a generation timestamp, a header row, and one numbered
 * row per record holding the device name and a size value. Each path writes a local file, uploads
 * it to blob storage, and returns the signed URL in the "signedUrl" response header rather than in
 * the method's return value.
 */
package com.zallavia.report.service.impl;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.service.ReportService;
import com.zallavia.report.util.ExcelReportUtil;
import com.zallavia.report.util.ReportUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("capacitySavingsReportGenerator")
public class CapacitySavingsReportGenerator implements ReportGenerator<DevicePolicyDetailsElement> {

	/**
	 * With no argument, getLogger names the logger after the calling class.
	 */
	private static final Logger logger = LogManager.getLogger();

	private static final String REPORT_NAME = "CapacitySavings";
	private static final String REPORTS_FOLDER = "Reports";

	@Autowired
	private ReportService reportService;

	@Autowired
	private BlobStorageHelper blobStorageHelper;

	@Autowired
	private ExcelReportUtil excelReportUtil;

	@Autowired
	private CloudConfigRegistry registry;

	@Autowired
	private ReportUtil reportUtil;

	@Autowired
	LicenseService licenseService;

	/**
	 * Holds the display text for the title and column headers, so the Excel and PDF outputs use
	 * identical wording.
	 */
	private enum CAPACITY_SAVINGS_HEADERS {

		REPORT_TITLE("Capacity Savings Report"), SR_NO("SR.No"), ASSET_NAME("Asset Name"),
		STORAGE_SAVINGS("Storage Savings"), REPORT_GENERATED_ON("Report generated on ");

		private final String value;

		CAPACITY_SAVINGS_HEADERS(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	@Override
	public DevicePolicyDetailsElement generateReport(Cloud cloud, ReportQueryElement query,
			HttpServletResponse response) throws Exception {

		// The operation is compared as a string against the toString of the ReportOperation
		// constants further down.
		String operation = query.getOperationType().toString();
		logger.info("process=CapacitySavingsReportGenerator, status=started, operation={}", operation);

		List<DevicePolicyDetailsElement> list = reportService.getCapacityMgmtDeviceDetails(cloud, query,
				query.getProductType());

		logger.info("CapacitySavings fetched {} records for cloud={}", list.size(), cloud.getCloudName());

		// CollectionUtils.isEmpty treats a null list the same as an empty one.
		if (CollectionUtils.isEmpty(list)) {
			logger.warn("No records found for Capacity Savings report");
			// no data is reported to the caller as status code 403
			throw new Exception(Integer.toString(HttpServletResponse.SC_FORBIDDEN));
		}

		// Both success branches return null, because the caller gets the result through the
		// response header.
		if (ReportQueryElement.ReportOperation.GENERATE_EXCEL.toString().equals(operation)) {
			createExcel(cloud, list, query, response);
			logger.info("CapacitySavingsReport Excel generated successfully");
			return null;
		}

		if (ReportQueryElement.ReportOperation.GENERATE_PDF.toString().equals(operation)) {
			createPdf(cloud, list, query, response);
			logger.info("CapacitySavingsReport PDF generated successfully");
			return null;
		}

		// Any operation other than the two generate types ends up here.
		throw new Exception("Invalid operation type for Capacity Savings Report");
	}

	private void createExcel(Cloud cloud, List<DevicePolicyDetailsElement> list, ReportQueryElement query,
			HttpServletResponse response) throws Exception {
		logger.info("Creating Excel for CapacitySavingsReport");
		// Try-with-resources closes the workbook once the upload finishes, and also when a step
		// throws.
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			// Each inner list is one sheet row, and each element is one cell.
			List<List> records = prepareExcelData(list);

			// The sheet must be filled before writeExcelForXlsx serializes the workbook to a file.
			excelReportUtil.createExcelSheet(records, workbook, REPORT_NAME);
			String file = excelReportUtil.writeExcelForXlsx(cloud.getCloudId(), workbook, query, REPORT_NAME,
					cloud.getCloudName());

			logger.info("CapacitySavingsReport Excel file created at path={}", file);
			String url = blobStorageHelper.uploadreportsToBlob(cloud, file, REPORTS_FOLDER, REPORT_NAME, false, 0L);
			response.setHeader("signedUrl", url);
			logger.info("CapacitySavingsReport Excel uploaded to blob, signedUrl={}", url);
		} catch (Exception e) {
			logger.error("Error creating CapacitySavingsReport Excel", e);
			throw e;
		}

	}

	/**
	 * The row order is title, timestamp, an empty spacer row, headers, then the records, so two
	 * records produce six rows.
	 */
	private List<List> prepareExcelData(List<DevicePolicyDetailsElement> list) {
		List<List> records = new ArrayList<>();

		records.add(Arrays.asList(CAPACITY_SAVINGS_HEADERS.REPORT_TITLE.getValue()));
		records.add(Arrays.asList(CAPACITY_SAVINGS_HEADERS.REPORT_GENERATED_ON.getValue()
				+ new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss z").format(new Date())));
		records.add(new ArrayList<>());

		records.add(Arrays.asList(CAPACITY_SAVINGS_HEADERS.SR_NO.getValue(),
				CAPACITY_SAVINGS_HEADERS.ASSET_NAME.getValue(), CAPACITY_SAVINGS_HEADERS.STORAGE_SAVINGS.getValue()));

		int index = 1;

		for (DevicePolicyDetailsElement e : list) {
			// Serial numbers start at 1. The size is divided by 1024 with integer truncation
			// before formatting, so 5120 becomes 5, 1023 becomes 0, and a null size becomes 0.
			records.add(Arrays.asList(String.valueOf(index++), nullCheck(e.getDeviceName()),
					reportUtil.formatFileSizeIncludeKB(safeFileSize(e.getCpActualFileSize()) / 1024)));
		}

		return records;

	}

	private void createPdf(Cloud cloud, List<DevicePolicyDetailsElement> list, ReportQueryElement query,
			HttpServletResponse response) throws Exception {

		logger.info("Creating PDF for CapacitySavingsReport");
		// The path is the cloud's mount point plus /reports/<cloud name>/CapacitySavings_<current
		// millis>.pdf, and the timestamp keeps separate runs from reusing a name.
		String filePath = registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint() + "/reports/"
				+ cloud.getCloudName() + "/" + REPORT_NAME + "_" + System.currentTimeMillis() + ".pdf";

		// The parent directories must exist before FileOutputStream opens the file, otherwise
		// opening it fails.
		excelReportUtil.createDirs(new File(filePath).getParent());
		try (OutputStream os = new FileOutputStream(filePath)) {
			String html = buildPdfHtml(list, cloud.getCloudId());

			PdfRendererBuilder builder = new PdfRendererBuilder();
			// A null base URI means no relative resources are resolved, and the HTML relies only
			// on its inline style block.
			builder.withHtmlContent(html, null);
			builder.toStream(os);
			// run renders the HTML and writes the PDF bytes into os.
			builder.run();

			logger.info("CapacitySavingsReport PDF created at path={}", filePath);
			String url = blobStorageHelper.uploadreportsToBlob(cloud, filePath, REPORTS_FOLDER, REPORT_NAME, false, 0L);
			response.setHeader("signedUrl", url);
			logger.info("CapacitySavingsReport PDF uploaded to blob, signedUrl={}", url);
		} catch (Exception e) {
			logger.error("Error creating CapacitySavingsReport PDF", e);
			throw e;
		}
	}

	private String buildPdfHtml(List<DevicePolicyDetailsElement> list, int cloudId) {

		// This fixed default is used when the lookup throws or returns empty watermark text.
		String watermarkText = "CrashPlan";
		try {
			CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);

			if (StringUtils.isNotEmpty(cloudPropertyElement.getWaterMarkText())) {
				watermarkText = cloudPropertyElement.getWaterMarkText();
			}
		} catch (Exception e) {
			logger.error("error to get watermark", e);
		}

		StringBuilder html = new StringBuilder();

		html.append("<html><head>");
		html.append("<style>");
		html.append("body { font-family: Arial; }");
		// The fixed position, low opacity and z-index 0 place the rotated watermark behind the
		// content div, which has z-index 1.
		html.append(".watermark { position: fixed; top: 40%; left: 30%; ");
		html.append("opacity: 0.08; font-size: 60px; transform: translate(-50%, -50%) rotate(-30deg); ");
		html.append("z-index: 0; color: #AAAAAA; }");
		html.append(".content { position: relative; z-index: 1;}");
		html.append("table { border-collapse: collapse; width: 100%; }");
		html.append("th { background-color: #d3d3d3; padding: 8px; text-align: left; }");
		html.append("td { padding: 6px; }");
		html.append("</style>");
		html.append("</head><body>");

		// The watermark text comes from cloud properties, so it is escaped like any other data.
		html.append("<div class='watermark'>" + escapeHtml(watermarkText) + "</div>");
		html.append("<div class='content'>");

		html.append("<h2 style='text-align:center;'>").append(CAPACITY_SAVINGS_HEADERS.REPORT_TITLE.getValue())
				.append("</h2>");
		// The timestamp is formatted in the JVM's default time zone, which the z pattern letter
		// prints.
		html.append("<p style='text-align:center;'>").append(CAPACITY_SAVINGS_HEADERS.REPORT_GENERATED_ON.getValue())
				.append(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss z").format(new Date())).append("</p>");

		html.append("<table border='1'>");
		html.append("<tr>").append("<th>").append(CAPACITY_SAVINGS_HEADERS.SR_NO.getValue()).append("</th>")
				.append("<th>").append(CAPACITY_SAVINGS_HEADERS.ASSET_NAME.getValue()).append("</th>").append("<th>")
				.append(CAPACITY_SAVINGS_HEADERS.STORAGE_SAVINGS.getValue()).append("</th>").append("</tr>");

		int index = 1;

		for (DevicePolicyDetailsElement e : list) {
			// The device name is escaped, while the size string from ReportUtil is appended as is.
			html.append("<tr>").append("<td>").append(index++).append("</td>").append("<td>")
					.append(escapeHtml(nullCheck(e.getDeviceName()))).append("</td>").append("<td>")
					.append(reportUtil.formatFileSizeIncludeKB(safeFileSize(e.getCpActualFileSize()) / 1024))
					.append("</td>").append("</tr>");
		}

		html.append("</table>");
		html.append("</div>");
		html.append("</body></html>");

		return html.toString();
	}

	// escapes markup characters so that text values cannot break the rendered document
	private String escapeHtml(String text) {
		// A null value renders as empty text instead of the word null.
		if (text == null) {
			return "";
		}
		// The ampersand is replaced first. Otherwise the entities produced by the later
		// replacements would be escaped again, for example "<" would become "&amp;lt;" instead of
		// "&lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * Converts any value to text with String.valueOf and maps null to an empty cell.
	 */
	private String nullCheck(Object val) {
		return (val == null) ? "" : String.valueOf(val);
	}

	/**
	 * Unboxes the size and treats a missing size as zero bytes, so the row still shows a formatted
	 * zero.
	 */
	private long safeFileSize(Long size) {
		return size != null ? size : 0L;
	}

}
