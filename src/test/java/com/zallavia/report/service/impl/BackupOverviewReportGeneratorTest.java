/*
 * Tests the BACKUP_OVERVIEW report through generateReport, with users without an asset included.
 * seed creates three active, backup-enabled users on policy Gold, plus DeviceBackupOverView
 * documents for bob and carol. alice has no asset, so she appears as a row without one. The tests
 * check how the view derives the running state, completion percentage and failure reason, the
 * column values and user order in the Excel sheet, and the content of the PDF.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.BackupoverviewResponse;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.FailedReason;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.util.ReportUtil;

/**
 * BACKUP_OVERVIEW through the factory, for the BACKUP product with users without an
 * asset included: bob's backup is running, carol's completed, bob's old asset is blocked and alice
 * has no asset.
 */
class BackupOverviewReportGeneratorTest extends ReportTestBase {

	/**
	 * Fixed at class load; every stored date is an offset from it.
	 */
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
				user.append("emailId", name + "@acme.test");
				user.append("policyName", "Gold");
				user.append("active", true);
				user.append("backupEnabled", true);
			});
		}
		// bob-pc is running, bob-old is completed but blocked so it appears in no output, and
		// carol-pc is completed.
		overview("bob", "bob-pc", "STARTED", false);
		overview("bob", "bob-old", "COMPLETED", true);
		overview("carol", "carol-pc", "COMPLETED", false);
	}

	@Test
	void viewDerivesTheRunningStateOfEachAssetAndTheFailureOfAUserWithout() throws Exception {
		// alice's mailbox could not be registered: her stored failure shows in her row.
		mongoTemplate.updateFirst(Query.query(Criteria.where("userName").is("alice")),
				Update.update("failedMailBox", true), User.class);
		// With failedMailBox set and this BACKUP FailedReason with code "403" stored for alice,
		// her row's reason reads "Device registration failed - Permission denied.".
		store(FailedReason.class, new Document("cloudId", 1).append("userName", "alice").append("deviceType", "BACKUP")
				.append("errorCode", "403"));
		// On the running asset 25 of 100 files remain, so (100 - 25) / 100 gives "75%" and
		// isBackupRunning is true. Completed carol-pc shows "-" for status and percentage, with an
		// empty reason. alice has no asset, so her name and status are empty.
		BackupoverviewResponse response = generate(ReportOperation.GENERATE_VIEW, new MockHttpServletResponse());

		assertThat(response.getBackupOverview())
				.extracting(BackupOverviewElement::getUserId, BackupOverviewElement::getDeviceName,
						BackupOverviewElement::getCurrentBkpStatus, BackupOverviewElement::getCurrentBkpCompletionPct,
						BackupOverviewElement::isBackupRunning, BackupOverviewElement::getReason)
				.containsExactlyInAnyOrder(tuple("bob", "bob-pc", "STARTED", "75%", true, "-"),
						tuple("carol", "carol-pc", "-", "-", false, ""),
						tuple("alice", "", "", "-", false, "Device registration failed - Permission denied."));
	}

	@Test
	void excelWritesOneRowPerAssetByUserThenAsset() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();

		assertThat(generate(ReportOperation.GENERATE_EXCEL, http)).isNull();

		List<List<String>> rows = rows(downloadAndCompare(http.getHeader("signedUrl"), NAME, "xlsx",
				"/examplesoft//reports/acme/"), 0);
		// Row 1 reports the users-without-asset option as YES, matching
		// setUserWithoutDeviceEnabled(true) in generate.
		assertThat(rows.get(1).get(0)).contains("Include Users without a asset installed: YES");
		assertThat(rows.get(2)).containsExactly("Backup Overview");
		List<String> header = rows.get(3);
		// Each column is picked by its position in header row 3, so the check holds whatever
		// column order or extra columns the sheet has.
		List<String> columns = List.of("User ID", "Email ID", "Asset Name", "Endpoint Backup Policy Name",
				"Current Backup Status", "Current Backup Completion %", "Is Backup Running");
		// Rows are ordered by user name. alice's missing asset shows as "-" here rather than the
		// view's empty string, and the running column is Y or N.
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
		// bob-old is blocked, so the PDF leaves it out while still listing bob's running asset.
		assertThat(text).contains("alice@acme.test", "bob@acme.test", "bob-pc", "carol-pc", "STARTED", "75%")
				.doesNotContain("bob-old");
		assertWatermark(text, "AcmeMark");
	}

	private BackupoverviewResponse generate(ReportOperation operation, MockHttpServletResponse http) throws Exception {
		ReportQueryElement query = backupQuery(operation);
		// Every request in this class includes users without an asset; the Excel preamble reports
		// this as YES.
		query.setUserWithoutDeviceEnabled(true);
		return generateReport(Report.BACKUP_OVERVIEW, cloud, query, http);
	}

	/** An active user's BACKUP asset whose first backup started a week ago; a running one has 25 of 100 files left. */
	private void overview(String user, String device, String status, boolean blocked) {
		Document overview = new Document();
		overview.append("cloudId", 1);
		overview.append("userName", user);
		overview.append("emailId", user + "@acme.test");
		overview.append("deviceName", device);
		overview.append("deviceType", "BACKUP");
		overview.append("policyName", "Gold");
		overview.append("userActive", true);
		// true marks the asset as blocked, which keeps it out of every output.
		overview.append("deviceBolcked", blocked);
		overview.append("lastBkpStatus", status);
		overview.append("firstBkpStartTime", reportUtil.getDate(NOW - TimeUnit.DAYS.toMillis(7)));
		overview.append("lastBkpStartTime", reportUtil.getDate(NOW - TimeUnit.HOURS.toMillis(1)));
		// A running backup gets file counts, stored as strings, and no end times; a finished one
		// gets first and last end times instead.
		if ("STARTED".equals(status)) {
			overview.append("totalNoOfFiles", "100");
			overview.append("noOfFilesRemaining", "25");
		} else {
			overview.append("firstBkpEndTime", reportUtil.getDate(NOW - TimeUnit.DAYS.toMillis(6)));
			overview.append("lastBkpEndTime", reportUtil.getDate(NOW - TimeUnit.MINUTES.toMillis(30)));
		}
		store(DeviceBackupOverView.class, overview);
	}
}
