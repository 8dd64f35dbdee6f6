/*
 * Tests CapacitySavingsReportGenerator called directly. seedDevices stores DeviceBackupOverView
 * documents for cloud 38 and one for cloud 37. Only the non-deleted cloud 38 devices with a
 * cpActualFileSize are expected in the report. The Excel and PDF tests check those two devices
 * with sizes in GB or MB. The refusal test checks for "403" when no device qualifies and for a
 * distinct message for the VIEW operation.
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

import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.report.ReportTestBase;

/**
 * Capacity savings report: the savings of each capacity-managed device, as Excel or PDF.
 */
class CapacitySavingsReportGeneratorTest extends ReportTestBase {

	@Autowired
	private CapacitySavingsReportGenerator capacitySavingsReportGenerator;

	@Test
	void excelListsTheCapacityManagedDevices() throws Exception {
		Cloud cloud = seedDevices();
		MockHttpServletResponse response = new MockHttpServletResponse();

		assertThat(capacitySavingsReportGenerator.generateReport(cloud, backupQuery(ReportOperation.GENERATE_EXCEL),
				response)).isNull();

		byte[] bytes = downloadAndCompare(response.getHeader("signedUrl"), "/examplesoft/reports/capcloud/");
		List<List<String>> rows = rows(bytes, 0);
		// Row 0 is the title and row 1 starts with the generation time; the last three rows are
		// the header and one row per device.
		assertThat(rows.get(0)).containsExactly("Capacity Savings Report");
		assertThat(rows.get(1).get(0)).startsWith("Report generated on ");
		// alpha-pc comes first even though beta-pc is stored first. 5L << 30 bytes shows as "5.00
		// GB" and 3L << 20 as "3.00 MB".
		assertThat(rows.subList(rows.size() - 3, rows.size())).containsExactly(
				List.of("SR.No", "Asset Name", "Storage Savings"), List.of("1", "alpha-pc", "5.00 GB"),
				List.of("2", "beta-pc", "3.00 MB"));
	}

	@Test
	void pdfListsTheCapacityManagedDevicesUnderTheCloudsWatermark() throws Exception {
		Cloud cloud = seedDevices();
		// Clearing the folder first means the file compared with the download must be the one this
		// call writes.
		FileSystemUtils.deleteRecursively(new File(MOUNT + "/reports/capcloud"));
		MockHttpServletResponse response = new MockHttpServletResponse();

		capacitySavingsReportGenerator.generateReport(cloud, backupQuery(ReportOperation.GENERATE_PDF), response);

		String url = response.getHeader("signedUrl");
		// Only the prefix and extension of the PDF name are checked, since the rest is not fixed
		// by the test.
		assertThat(fileName(url)).startsWith("CapacitySavings_").endsWith(".pdf");
		assertThat(pdfText(downloadAndCompare(url, MOUNT + "/reports/capcloud/"))).contains("Capacity Savings Report", "CapMark", "alpha-pc", "5.00 GB",
				"beta-pc", "3.00 MB").doesNotContain("gone-pc", "plain-pc", "other-pc");
	}

	@Test
	void noCapacityManagedDeviceOrAnOtherOperationIsRefused() {
		Cloud cloud = seedCloud(38, "capcloud", "CapMark");
		// plain-pc has no cpActualFileSize, so the cloud has no device to report and both exports
		// fail with "403".
		overview(38, "ann", "plain-pc", null, false);
		for (ReportOperation operation : List.of(ReportOperation.GENERATE_EXCEL, ReportOperation.GENERATE_PDF)) {
			assertThatThrownBy(() -> capacitySavingsReportGenerator.generateReport(cloud, backupQuery(operation),
					new MockHttpServletResponse())).hasMessage("403");
		}
		// Adding a device with savings makes the data non-empty, so the VIEW refusal can only come
		// from the operation check.
		overview(38, "ann", "alpha-pc", 1L << 20, false);
		assertThatThrownBy(() -> capacitySavingsReportGenerator.generateReport(cloud,
				backupQuery(ReportOperation.GENERATE_VIEW), new MockHttpServletResponse()))
				.hasMessage("Invalid operation type for Capacity Savings Report");
	}

	/**
	 * Cloud 38 with two capacity-managed devices; beside them a deleted one, one without savings
	 * figures and another cloud's.
	 */
	private Cloud seedDevices() {
		Cloud cloud = seedCloud(38, "capcloud", "CapMark");
		overview(38, "ben", "beta-pc", 3L << 20, false);
		overview(38, "ann", "alpha-pc", 5L << 30, false);
		// Deleted, without savings figures, or on cloud 37: these three must appear in no output.
		overview(38, "ann", "gone-pc", 1L << 20, true);
		overview(38, "ben", "plain-pc", null, false);
		overview(37, "ann", "other-pc", 1L << 20, false);
		return cloud;
	}

	private void overview(int cloudId, String userName, String deviceName, Long cpActualFileSize, boolean deleted) {
		Document overview = new Document();
		overview.append("cloudId", cloudId);
		overview.append("userName", userName);
		overview.append("deviceName", deviceName);
		overview.append("deviceType", "BACKUP");
		// A null argument is stored as a null field, which leaves that device out of every report,
		// as plain-pc shows.
		overview.append("cpActualFileSize", cpActualFileSize);
		overview.append("deviceDeleted", deleted);
		store(DeviceBackupOverView.class, overview);
	}
}
