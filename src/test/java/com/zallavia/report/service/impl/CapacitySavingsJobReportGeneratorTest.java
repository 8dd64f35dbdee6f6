/*
 * Tests CapacitySavingsJobReportGenerator called directly, not through the factory. Each test
 * seeds cloud 39 with several capacity savings runs stored as raw documents, then asks for the
 * Excel or PDF of run B-7. The checks show that only the two devices of cloud 39's B-7 appear and
 * that sizes are shown in GB or MB. They also show that a run without devices is refused with
 * "403" and a VIEW request is refused as an invalid operation.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.File;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.FileSystemUtils;

import com.zallavia.paracloud.element.CapacitySavingsHistoryElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.report.ReportTestBase;

/**
 * Capacity savings job report: the devices of one job run, as Excel or PDF.
 */
class CapacitySavingsJobReportGeneratorTest extends ReportTestBase {

	@Autowired
	private CapacitySavingsJobReportGenerator capacitySavingsJobReportGenerator;

	@Test
	void excelListsTheDevicesOfTheRun() throws Exception {
		Cloud cloud = seedRuns();
		MockHttpServletResponse response = new MockHttpServletResponse();

		// B-7 has alpha-pc with 3L << 30 bytes, shown as "3.00 GB", and beta-pc with 2L << 20,
		// shown as "2.00 MB". They fill the last three rows together with the header.
		assertThat(capacitySavingsJobReportGenerator.generateReport(cloud, query(ReportOperation.GENERATE_EXCEL, "B-7"),
				response)).isNull();

		byte[] bytes = downloadAndCompare(response.getHeader("signedUrl"), "/examplesoft/reports/jobcloud/");
		List<List<String>> rows = rows(bytes, 0);
		assertThat(rows.get(0)).containsExactly("Capacity Savings Job Report");
		assertThat(rows.subList(rows.size() - 3, rows.size())).containsExactly(
				List.of("SR.No", "Asset Name", "Items Stubbed", "Savings"), List.of("1", "alpha-pc", "12", "3.00 GB"),
				List.of("2", "beta-pc", "5", "2.00 MB"));
		// The row just above the table names the run.
		assertThat(rows.get(rows.size() - 4).get(0)).startsWith("Job ID: B-7");
	}

	@Test
	void pdfListsTheDevicesOfTheRunUnderTheCloudsWatermark() throws Exception {
		Cloud cloud = seedRuns();
		// Deleting the cloud's report folder first means the file read below can only be the PDF
		// this call writes, which must equal the downloaded bytes.
		FileSystemUtils.deleteRecursively(new File(MOUNT + "/reports/jobcloud"));
		MockHttpServletResponse response = new MockHttpServletResponse();

		capacitySavingsJobReportGenerator.generateReport(cloud, query(ReportOperation.GENERATE_PDF, "B-7"), response);

		byte[] bytes = download(response.getHeader("signedUrl"));
		// The stored PDF name is fixed by the batch id: CapacitySavingsJobReport_B-7.pdf.
		assertThat(bytes).isEqualTo(read(MOUNT + "/reports/jobcloud/CapacitySavingsJobReport_B-7.pdf"));
		String text = pdfText(bytes);
		assertThat(text).contains("Capacity Savings Job Report", "Job ID: B-7", "JobMark", "alpha-pc", "12", "3.00 GB",
				"beta-pc", "2.00 MB").doesNotContain("gamma-pc", "delta-pc");
	}

	@Test
	void aRunWithoutDevicesOrAnOtherOperationIsRefused() {
		Cloud cloud = seedRuns();
		// B-9 exists but has no devices, so both exports fail with "403".
		for (ReportOperation operation : List.of(ReportOperation.GENERATE_EXCEL, ReportOperation.GENERATE_PDF)) {
			assertThatThrownBy(() -> capacitySavingsJobReportGenerator.generateReport(cloud, query(operation, "B-9"),
					new MockHttpServletResponse())).hasMessage("403");
		}
		// B-7 has devices, so this refusal comes from the operation check.
		assertThatThrownBy(() -> capacitySavingsJobReportGenerator.generateReport(cloud,
				query(ReportOperation.GENERATE_VIEW, "B-7"), new MockHttpServletResponse()))
				.hasMessage("Invalid operation type");
	}

	/** Run B-7 of cloud 39 with two devices; beside it run B-8, another cloud's B-7, and B-9 without devices. */
	private Cloud seedRuns() {
		Cloud cloud = seedCloud(39, "jobcloud", "JobMark");
		run(39, "B-7", device("alpha-pc", 12L, 3L << 30), device("beta-pc", 5L, 2L << 20));
		run(39, "B-8", device("gamma-pc", 1L, 1L << 20));
		run(40, "B-7", device("delta-pc", 1L, 1L << 20));
		run(39, "B-9");
		return cloud;
	}

	private void run(int cloudId, String batchId, Document... devices) {
		// Inserts straight into the collection mapped for CapacitySavingsHistoryElement, with the
		// devices as an embedded deviceDetails list; no varargs gives an empty list.
		mongoTemplate.insert(new Document("cloudId", cloudId).append("productType", "BACKUP").append("batchId", batchId)
				.append("startTime", System.currentTimeMillis()).append("deviceDetails", List.of(devices)),
				mongoTemplate.getCollectionName(CapacitySavingsHistoryElement.class));
	}

	private static Document device(String deviceName, long noOfFiles, long cpConvSize) {
		// cpConvSize is a byte count and appears as the savings column; noOfFiles appears as items
		// stubbed.
		return new Document("deviceName", deviceName).append("noOfFiles", noOfFiles).append("cpConvSize", cpConvSize);
	}

	private static ReportQueryElement query(ReportOperation operation, String batchId) {
		ReportQueryElement query = backupQuery(operation);
		query.setBatchId(batchId);
		return query;
	}
}
