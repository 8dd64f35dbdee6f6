/*
 * Builds a capacity savings job report for one batch id, as either an Excel workbook or a PDF, and
 * hands it back through a signed URL in the response header. generateReport first gathers device
 * rows from every matching batch through fetchDeviceData, rejects an empty result, then sends the
 * same row list to createExcel or createPdf based on the requested operation. Both outputs use the
 * HEADERS labels and the nullCheck and safeLong defaults, so their columns and values agree. Each
 * file is written locally, uploaded to blob storage, and its URL is placed in the "signedUrl"
 * header.
 */
package com.zallavia.report.service.impl;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.capacitysaving.service.CapacitySavingsService;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.CapacitySavingsHistoryElement;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DeviceCapacitySavingsHistoryElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.util.ExcelReportUtil;
import com.zallavia.report.util.ReportUtil;

import io.micrometer.common.util.StringUtils;

import jakarta.servlet.http.HttpServletResponse;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("capacitySavingsJobReportGenerator")
public class CapacitySavingsJobReportGenerator implements ReportGenerator<DeviceCapacitySavingsHistoryElement> {

	private static final Logger logger = LogManager.getLogger();

	/**
	 * Used only as the PDF upload name prefix, joined to the batch id with no separator; the Excel
	 * upload uses its own "CapacitySavingsJobReport_" prefix instead.
	 */
	private static final String REPORT_NAME = "CapacitySavingsJob";
	private static final String REPORTS_FOLDER = "Reports";
	/**
	 * Default PDF watermark, used when the cloud property has no watermark text or cannot be
	 * fetched.
	 */
	private static final String WATERMARK_TEXT = "CrashPlan";

	@Autowired
	private CapacitySavingsService capacitySavingsService;

	@Autowired
	private BlobStorageHelper blobStorageHelper;

	@Autowired
	private ExcelReportUtil excelReportUtil;

	@Autowired
	private CloudConfigRegistry registry;

	@Autowired
	private ReportUtil reportUtil;

	@Autowired
	private LicenseService licenseService;

	/**
	 * Single source of column and title labels, so the Excel sheet and the PDF table show the same
	 * headings.
	 */
	private enum HEADERS {

		REPORT_TITLE("Capacity Savings Job Report"), SR_NO("SR.No"), ASSET_NAME("Asset Name"),
		ITEMS_STUBBED("Items Stubbed"), SAVINGS("Savings"), GENERATED_ON("Report generated on "), JOB_ID("Job ID");

		private final String value;

		private HEADERS(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	@Override
	public DeviceCapacitySavingsHistoryElement generateReport(Cloud cloud, ReportQueryElement reportQueryElement,
			HttpServletResponse httpServletResponse) throws Exception {

		// The operation is compared as a string against the enum names below, so anything other
		// than GENERATE_EXCEL or GENERATE_PDF reaches the final else.
		String operationType = reportQueryElement.getOperationType().toString();

		logger.info("process=CapacitySavingsJobReport, status=started, operation={}, batchId={}", operationType,
				reportQueryElement.getBatchId());

		List<DeviceCapacitySavingsHistoryElement> deviceHistory = fetchDeviceData(cloud, reportQueryElement);

		if (deviceHistory == null || deviceHistory.isEmpty()) {
			logger.warn("No job data found for batchId={}", reportQueryElement.getBatchId());
			// A null or empty device list never reaches a generator; the caller sees an exception
			// whose message is the text "403".
			throw new Exception(Integer.toString(HttpServletResponse.SC_FORBIDDEN));
		}

		if (ReportQueryElement.ReportOperation.GENERATE_EXCEL.toString().equals(operationType)) {

			createExcel(cloud, deviceHistory, reportQueryElement, httpServletResponse);

		} else if (ReportQueryElement.ReportOperation.GENERATE_PDF.toString().equals(operationType)) {

			createPdf(cloud, deviceHistory, reportQueryElement, httpServletResponse);

		} else {
			throw new Exception("Invalid operation type");
		}

		// Always returns null; the only output is the file upload and the signedUrl header set by
		// the chosen generator.
		return null;
	}

	// ================= FETCH =================

	private List<DeviceCapacitySavingsHistoryElement> fetchDeviceData(Cloud cloud, ReportQueryElement reportQueryElement) {

		// Fetches the batches for this cloud, product type and batch id, always with the "device"
		// kind and the last two arguments null.
		List<CapacitySavingsHistoryElement> batchList = capacitySavingsService.getAllCapacitySavingBatches(
				cloud.getCloudId(), reportQueryElement.getProductType(), "device", reportQueryElement.getBatchId(),
				null, null);

		List<DeviceCapacitySavingsHistoryElement> allDevices = new ArrayList<>();

		// Flattens device details from every returned batch in order, skipping batches with no
		// details and keeping duplicates, so a null batch list gives an empty list.
		if (batchList != null) {
			for (CapacitySavingsHistoryElement batch : batchList) {
				if (batch.getDeviceDetails() != null) {
					allDevices.addAll(batch.getDeviceDetails());
				}
			}
		}

		return allDevices;
	}

	// ================= EXCEL =================

	private void createExcel(Cloud cloud, List<DeviceCapacitySavingsHistoryElement> deviceList,
			ReportQueryElement queryElement, HttpServletResponse response) throws Exception {

		logger.info("Creating Excel for CapacitySavingsJobReport batchId={}", queryElement.getBatchId());

		// try-with-resources closes the workbook after the upload and header are done, even when a
		// step throws.
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {

			List<List> sheetData = prepareExcelData(deviceList, queryElement.getBatchId());

			String reportName = "CapacitySavingsJobReport_" + queryElement.getBatchId();

			excelReportUtil.createExcelSheet(sheetData, workbook, reportName);

			String excelFileName = excelReportUtil.writeExcelForXlsx(cloud.getCloudId(), workbook, queryElement,
					reportName, cloud.getCloudName());

			// The signed URL returned by the upload is what the caller gets; nothing else in the
			// response carries the report.
			String signedUrl = blobStorageHelper.uploadreportsToBlob(cloud, excelFileName, REPORTS_FOLDER, reportName, false, 0L);

			response.setHeader("signedUrl", signedUrl);

			logger.info("Excel uploaded, url={}", signedUrl);

		} catch (Exception e) {
			// Logs and rethrows, so failures still reach generateReport's caller.
			logger.error("Error creating Excel", e);
			throw e;
		}
	}

	private List<List> prepareExcelData(List<DeviceCapacitySavingsHistoryElement> deviceList, String batchId) {

		List<List> sheetData = new ArrayList<>();

		// ===== TITLE =====
		sheetData.add(Arrays.asList(HEADERS.REPORT_TITLE.getValue()));

		// ===== META =====
		String jobIdLabel = HEADERS.JOB_ID.getValue() + ": " + batchId;

		// Each call formats a fresh timestamp in the JVM default time zone, with the zone name
		// from the z pattern.
		String generatedOn = HEADERS.GENERATED_ON.getValue()
				+ new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss z").format(new Date());

		// An empty row keeps a blank line between the title and the metadata row.
		sheetData.add(new ArrayList()); // spacing row
		// Job id and timestamp share one cell, separated by spaces, while the PDF puts them in two
		// cells.
		sheetData.add(Arrays.asList(jobIdLabel + "          " + generatedOn));

		// ===== HEADER =====
		sheetData.add(Arrays.asList(HEADERS.SR_NO.getValue(), HEADERS.ASSET_NAME.getValue(),
				HEADERS.ITEMS_STUBBED.getValue(), HEADERS.SAVINGS.getValue()));

		// Serial numbers start at 1 and follow the order of the fetched list.
		int srNo = 1;

		for (DeviceCapacitySavingsHistoryElement device : deviceList) {

			// Converted size is integer-divided by 1024 before formatting, so 5000 becomes 4 and
			// anything under 1024 becomes 0; null counts and sizes show as 0 and null names as
			// empty text.
			sheetData.add(Arrays.asList(String.valueOf(srNo++), nullCheck(device.getDeviceName()),
					String.valueOf(safeLong(device.getNoOfFiles())),
					reportUtil.formatFileSizeIncludeKB(safeLong(device.getCpConvSize()) / 1024)));
		}

		return sheetData;
	}

	// ================= PDF =================

	private void createPdf(Cloud cloud, List<DeviceCapacitySavingsHistoryElement> deviceList,
			ReportQueryElement queryElement, HttpServletResponse response) throws Exception {

		logger.info("Creating PDF for CapacitySavingsJobReport batchId={}", queryElement.getBatchId());

		// Local output folder is the cloud's configured mount point plus /reports/ and the cloud
		// name.
		String reportsDir = registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint()
				+ "/reports/" + cloud.getCloudName();
		String fileName = reportsDir + "/CapacitySavingsJobReport_" + queryElement.getBatchId() + ".pdf";

		Path reportsBase = Paths.get(reportsDir).toAbsolutePath().normalize();
		Path reportPath = Paths.get(fileName).toAbsolutePath().normalize();
		// The batch id is joined into the file name, so an id with separators and .. segments
		// could normalize outside reportsDir; such paths, and a path equal to the folder itself,
		// are refused before any file is opened.
		if (!reportPath.startsWith(reportsBase) || reportPath.equals(reportsBase)) {
			logger.error("Invalid PDF report path for batchId={}", queryElement.getBatchId());
			throw new Exception("Invalid batch id");
		}

		excelReportUtil.createDirs(reportsDir);
		try (OutputStream os = new FileOutputStream(fileName)) {

			String html = buildPdfHtml(deviceList, cloud.getCloudId(), queryElement.getBatchId());

			PdfRendererBuilder builder = new PdfRendererBuilder();
			// No base URI is given, so the HTML must stand alone, which it does with inline CSS
			// and no external resources.
			builder.withHtmlContent(html, null);
			builder.toStream(os);
			builder.run();

			// The PDF upload runs inside the try block while the stream is still open, after
			// builder.run has written the rendered document.
			String url = blobStorageHelper.uploadreportsToBlob(cloud, fileName, REPORTS_FOLDER, REPORT_NAME
					+ queryElement.getBatchId(), false, 0L);

			response.setHeader("signedUrl", url);

			logger.info("PDF uploaded, url={}", url);

		} catch (Exception e) {
			logger.error("Error creating PDF", e);
			throw e;
		}
	}

	private String buildPdfHtml(List<DeviceCapacitySavingsHistoryElement> deviceList, int cloudId, String batchId) {

		String watermark = WATERMARK_TEXT;

		try {
			CloudPropertyElement property = licenseService.getCloudPropertyElement(cloudId);
			// Watermark lookup failures are logged and swallowed so the PDF is still produced with
			// the default text.
			if (property != null && StringUtils.isNotEmpty(property.getWaterMarkText())) {
				watermark = property.getWaterMarkText();
			}
		} catch (Exception e) {
			logger.error("Error fetching watermark", e);
		}

		StringBuilder html = new StringBuilder();

		html.append("<html><head><style>");
		html.append("body { font-family: Arial; }");
		// Low opacity and a fixed position put the watermark faintly behind the page text; the
		// content div below is given a higher stacking order.
		html.append(
				".watermark { position: fixed; top: 40%; left: 30%; opacity: 0.08; font-size: 60px; transform: rotate(-30deg); color: #AAAAAA; }");
		html.append(".content { position: relative; z-index: 1; }");

		// Table fixes for text wrap
		html.append("table { border-collapse: collapse; width: 100%; table-layout: fixed; }");
		// Column widths in the header row add up to 100% under the fixed table layout, and
		// word-wrap lets long asset names break instead of widening the table.
		html.append("th { background-color: #d3d3d3; padding: 8px; }");
		html.append("th, td { padding: 6px; word-wrap: break-word; }");

		html.append("</style></head><body>");

		html.append("<div class='watermark'>").append(escapeHtml(watermark)).append("</div>");

		html.append("<div class='content'>");

		// ===== TITLE =====
		html.append("<h2 style='text-align:center;'>").append(HEADERS.REPORT_TITLE.getValue()).append("</h2>");

		String jobIdLabel = HEADERS.JOB_ID.getValue() + ": " + batchId;

		String generatedOn = HEADERS.GENERATED_ON.getValue()
				+ new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss z").format(new Date());

		// ===== META (JOB ID + DATE) =====
		html.append("<table style='width:100%; margin-bottom:10px;'>").append("<tr>")
				.append("<td style='text-align:left;'>").append(jobIdLabel).append("</td>")
				.append("<td style='text-align:right;'>").append(generatedOn).append("</td>")
				.append("</tr>").append("</table>");

		// ===== TABLE =====
		html.append("<table border='1'>");

		// Header cells set the column widths 8/60/16/16; the two numeric headings are kept from
		// wrapping.
		html.append("<tr>").append("<th style='width:8%;'>").append(HEADERS.SR_NO.getValue()).append("</th>")
				.append("<th style='width:60%;'>").append(HEADERS.ASSET_NAME.getValue()).append("</th>")
				.append("<th style='width:16%; white-space:nowrap;'>").append(HEADERS.ITEMS_STUBBED.getValue())
				.append("</th>").append("<th style='width:16%; white-space:nowrap;'>").append(HEADERS.SAVINGS.getValue())
				.append("</th>").append("</tr>");

		int srNo = 1;

		for (DeviceCapacitySavingsHistoryElement device : deviceList) {

			// Device names are escaped because they are inserted into markup; serial numbers,
			// counts and formatted sizes are appended as they are.
			html.append("<tr>").append("<td>").append(srNo++).append("</td>").append("<td>")
					.append(escapeHtml(nullCheck(device.getDeviceName()))).append("</td>").append("<td>")
					.append(safeLong(device.getNoOfFiles())).append("</td>").append("<td>").append(
							reportUtil.formatFileSizeIncludeKB(safeLong(device.getCpConvSize()) / 1024))
					.append("</td>").append("</tr>");
		}

		html.append("</table>");
		html.append("</div></body></html>");

		return html.toString();
	}

	// ================= HELPERS =================

	private String nullCheck(Object value) {
		// Turns null into empty text so cells never show the word null.
		return value == null ? "" : String.valueOf(value);
	}

	private long safeLong(Long value) {
		// Unboxes with 0 as the default, so missing counts and sizes add nothing and never throw
		// on unboxing.
		return value == null ? 0 : value;
	}

	// Escapes markup characters so text is rendered literally in the PDF HTML
	private String escapeHtml(String value) {
		if (value == null) {
			return "";
		}
		// Ampersands are replaced first; otherwise the & inside a later "&lt;" would be turned
		// into "&amp;lt;" and show literally.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
