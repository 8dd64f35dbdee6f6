/*
 * Tests the BACKUP_HISTORY report through generateReport over BackupBatch documents for cloud 1,
 * with a date range from two days before NOW up to NOW. seed stores two finished batches that
 * should be listed and four that should not. The tests check the order and fields of the view, the
 * Excel rows, a PDF narrowed to one backup policy, and a GMAIL request that lists only the GMAIL
 * batch.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.ReportTestBase;

/**
 * BACKUP_HISTORY through the factory, for the BACKUP product.
 */
class BackupHistoryReportGeneratorTest extends ReportTestBase {

	/**
	 * Fixed at class load; batch start times and the query range are offsets from it.
	 */
	private static final long NOW = System.currentTimeMillis();
	private static final long HOUR = TimeUnit.HOURS.toMillis(1);

	private Cloud cloud;

	@BeforeEach
	void seed() {
		cloud = seedCloud(1, "acme", "AcmeMark");
		// alice gets policy Gold and bob gets Silver, which the PDF's policy filter separates.
		user("alice", "Gold");
		user("bob", "Silver");
		// Batches are listed latest first: bob's failed one (2 hours ago) comes before alice's
		// completed one (3 hours ago).
		batch("alice", "alice-laptop", "u1", "COMPLETED", "0", "12/40", NOW - 3 * HOUR);
		batch("bob", "bob-desktop", "u2", "FAILED", "909", "3/10", NOW - 2 * HOUR);
		// Left out: still running, another product, before the date range, another cloud.
		batch("bob", "bob-desktop", "u2", "STARTED", "0", "1/10", NOW - HOUR);
		batch("alice", "alice (Microsoft OneDrive)", "u3", "COMPLETED", "0", "7/7", NOW - HOUR);
		// Thirty days ago, which is outside the two-day range.
		batch("alice", "alice-laptop", "u1", "COMPLETED", "0", "9/9", NOW - TimeUnit.DAYS.toMillis(30));
		BackupBatch other = batch("bob", "bob-desktop", "u2", "COMPLETED", "0", "4/4", NOW - HOUR);
		// Moved to cloud 2 after storing, so the cloud 1 report must not list it.
		update(BackupBatch.class, other.getId(), Update.update("cloudId", 2));
	}

	@Test
	void viewReturnsFinishedBackupsOfTheRangeLatestFirst() throws Exception {
		// The files value "12/40" splits into uploaded "12" and total 40. Error code 909 becomes
		// the disconnection remark, and a COMPLETED batch reads "Successfully Completed".
		BackupHistoryResponse response = generate(query(ReportOperation.GENERATE_VIEW), new MockHttpServletResponse());

		assertThat(response.getBackupHistoryElement())
				.extracting(BackupHistoryElement::getUserName, BackupHistoryElement::getDeviceName,
						BackupHistoryElement::getUploadedFiles, BackupHistoryElement::getNoOfFiles,
						BackupHistoryElement::getAction)
				.containsExactly(
						tuple("bob", "bob-desktop", "3", 10L,
								"Network disconnected or endpoint was shutdown during the backup"),
						tuple("alice", "alice-laptop", "12", 40L, "Successfully Completed"));
	}

	@Test
	void excelWritesTheRowsAndHandsBackItsUrl() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();

		assertThat(generate(query(ReportOperation.GENERATE_EXCEL), http)).isNull();

		// Only the user, asset and files columns (0, 1 and 4) are compared, since start and end
		// times depend on NOW.
		List<List<String>> rows = rows(downloadAndCompare(http.getHeader("signedUrl"), "/examplesoft//reports/acme/"), 0);
		assertThat(rows.get(2)).containsExactly("Backup History");
		assertThat(rows.get(3)).containsExactly("User Name", "Asset Name", "Start Time", "End Time",
				"Files Backed Up", "Remarks");
		assertThat(rows.subList(4, rows.size())).extracting(row -> row.get(0) + "|" + row.get(1) + "|" + row.get(4))
				.containsExactly("bob|bob-desktop|3", "alice|alice-laptop|12");
	}

	@Test
	void pdfOfAPolicyListsItsUsersBackupsAndHandsBackItsUrl() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();
		ReportQueryElement query = query(ReportOperation.GENERATE_PDF);
		// The Gold policy filter keeps alice's batch and drops bob's Silver one.
		query.setPolicyNames(new ArrayList<>(List.of("Gold")));

		assertThat(generate(query, http)).isNull();

		String text = pdfText(downloadAndCompare(http.getHeader("signedUrl"), MOUNT + "/reports/acme/"));
		assertThat(text).contains("Policy Name :Gold", "alice-laptop", "Successfully Completed")
				.doesNotContain("bob-desktop", "OneDrive");
		assertWatermark(text, "AcmeMark");
	}

	@Test
	void gmailViewKeepsTheGmailBackupsAmongEndpointBackupsOfNoDeviceType() throws Exception {
		// The GMAIL request lists only this batch, whose deviceType is changed to GMAIL after
		// storing, and none of the BACKUP batches.
		BackupBatch mail = batch("alice", "alice@acme.example", "u4", "COMPLETED", "0", "5/5", NOW - HOUR);
		update(BackupBatch.class, mail.getId(), Update.update("deviceType", "GMAIL"));
		ReportQueryElement query = query(ReportOperation.GENERATE_VIEW);
		query.setProductType("GMAIL");

		assertThat(generate(query, new MockHttpServletResponse()).getBackupHistoryElement())
				.extracting(BackupHistoryElement::getDeviceName).containsExactly("alice@acme.example");
	}

	private BackupHistoryResponse generate(ReportQueryElement query, MockHttpServletResponse http) throws Exception {
		return generateReport(Report.BACKUP_HISTORY, cloud, query, http);
	}

	/**
	 * Range from two days before NOW up to NOW.
	 */
	private static ReportQueryElement query(ReportOperation operation) {
		return backupQuery(operation, NOW - TimeUnit.DAYS.toMillis(2), NOW);
	}

	private void user(String name, String policy) {
		seedUser(1, name, user -> {
			user.append("policyName", policy);
			user.append("active", true);
		});
	}

	private BackupBatch batch(String user, String device, String uuid, String status, String errorCode,
			String files, long start) {
		// Every batch is BACKUP for cloud 1 and ends half an hour after it starts.
		return seedBatch(1, user, device, uuid, "BACKUP", status, start, start + HOUR / 2, files, errorCode);
	}
}
