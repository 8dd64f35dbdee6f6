package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.BackupoverviewResponse;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.util.ReportUtil;

/**
 * BACKUP_OVERVIEW (job 33) through the factory, for the BACKUP product with users without an
 * asset included: bob's backup is running, carol's completed, bob's old asset is blocked and alice
 * has no asset.
 */
class BackupOverviewReportGeneratorTest extends ReportTestBase {

	private static final long NOW = System.currentTimeMillis();
	private static final String NAME = Report.BACKUP_OVERVIEW.getFileName()[0];

	@Autowired
	private ReportUtil reportUtil;

	private Cloud cloud;

	@BeforeEach
	void seed() {
		cloud = seedCloud(1, "acme", "AcmeMark");
		for (String name : List.of("alice", "bob", "carol")) {
			seedUser(1, name, user -> {
				user.setEmailId(name + "@acme.test");
				user.setPolicyName("Gold");
				user.setActive(true);
				user.setBackupEnabled(true);
			});
		}
		overview("bob", "bob-pc", "STARTED", false);
		overview("bob", "bob-old", "COMPLETED", true);
		overview("carol", "carol-pc", "COMPLETED", false);
	}

	@Test
	void viewDerivesTheRunningStateOfEachAsset() throws Exception {
		BackupoverviewResponse response = generate(ReportOperation.GENERATE_VIEW, new MockHttpServletResponse());

		assertThat(response.getBackupOverview())
				.extracting(BackupOverviewElement::getUserId, BackupOverviewElement::getDeviceName,
						BackupOverviewElement::getCurrentBkpStatus, BackupOverviewElement::getCurrentBkpCompletionPct,
						BackupOverviewElement::isBackupRunning)
				.containsExactlyInAnyOrder(tuple("bob", "bob-pc", "STARTED", "75%", true),
						tuple("carol", "carol-pc", "-", "-", false), tuple("alice", "", "", "-", false));
	}

	@Test
	void excelWritesOneRowPerAssetByUserThenAsset() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();

		assertThat(generate(ReportOperation.GENERATE_EXCEL, http)).isNull();

		List<List<String>> rows = rows(downloadAndCompare(http.getHeader("signedUrl"), NAME, "xlsx",
				"/examplesoft//reports/acme/"), 0);
		assertThat(rows.get(1).get(0)).contains("Include Users without a asset installed: YES");
		assertThat(rows.get(2)).containsExactly("Backup Overview");
		List<String> header = rows.get(3);
		List<String> columns = List.of("User ID", "Email ID", "Asset Name", "Endpoint Backup Policy Name",
				"Current Backup Status", "Current Backup Completion %", "Is Backup Running");
		assertThat(rows.subList(4, rows.size()).stream()
				.map(row -> columns.stream().map(column -> row.get(header.indexOf(column))).collect(Collectors.toList()))
				.collect(Collectors.toList())).containsExactly(
						List.of("alice", "alice@acme.test", "-", "Gold", "", "-", "N"),
						List.of("bob", "bob@acme.test", "bob-pc", "Gold", "STARTED", "75%", "Y"),
						List.of("carol", "carol@acme.test", "carol-pc", "Gold", "-", "-", "N"));
	}

	@Test
	void pdfListsTheAssetsWithTheWatermark() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();

		assertThat(generate(ReportOperation.GENERATE_PDF, http)).isNull();

		String text = pdfText(downloadAndCompare(http.getHeader("signedUrl"), NAME, "pdf", "/zallavia//reports/acme/"));
		assertThat(text).contains("alice@acme.test", "bob@acme.test", "bob-pc", "carol-pc", "STARTED", "75%")
				.doesNotContain("bob-old");
		assertWatermark(text, "AcmeMark");
	}

	private BackupoverviewResponse generate(ReportOperation operation, MockHttpServletResponse http) throws Exception {
		ReportQueryElement query = backupQuery(operation);
		query.setUserWithoutDeviceEnabled(true);
		return generateReport(Report.BACKUP_OVERVIEW, cloud, query, http);
	}

	/** An active user's BACKUP asset whose first backup started a week ago; a running one has 25 of 100 files left. */
	private void overview(String user, String device, String status, boolean blocked) {
		DeviceBackupOverView overview = new DeviceBackupOverView();
		overview.setCloudId(1);
		overview.setUserName(user);
		overview.setEmailId(user + "@acme.test");
		overview.setDeviceName(device);
		overview.setDeviceType("BACKUP");
		overview.setPolicyName("Gold");
		overview.setUserActive(true);
		overview.setDeviceBolcked(blocked);
		overview.setLastBkpStatus(status);
		overview.setFirstBkpStartTime(reportUtil.getDate(NOW - TimeUnit.DAYS.toMillis(7)));
		overview.setLastBkpStartTime(reportUtil.getDate(NOW - TimeUnit.HOURS.toMillis(1)));
		if ("STARTED".equals(status)) {
			overview.setTotalNoOfFiles("100");
			overview.setNoOfFilesRemaining("25");
		} else {
			overview.setFirstBkpEndTime(reportUtil.getDate(NOW - TimeUnit.DAYS.toMillis(6)));
			overview.setLastBkpEndTime(reportUtil.getDate(NOW - TimeUnit.MINUTES.toMillis(30)));
		}
		mongoTemplate.insert(overview);
	}
}
