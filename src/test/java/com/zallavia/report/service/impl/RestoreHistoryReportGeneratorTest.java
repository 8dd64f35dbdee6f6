/*
 * Generates the RESTORE_HISTORY report through generateReport for cloud 1 in view, Excel and PDF
 * form. Before each test, seed stores Device records for alice and bob, alice's completed restore
 * with a RestoreHistory record, and two bob restores without one. It also stores three batches
 * that the two-day range must drop. A view call returns the rows, while Excel and PDF calls return
 * null and put the file link in the signedUrl header, which the test downloads against an expected
 * folder.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.RestoreHistoyResponse;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreHistory;
import com.zallavia.report.ReportTestBase;

/**
 * RESTORE_HISTORY through the factory, for the BACKUP product.
 */
class RestoreHistoryReportGeneratorTest extends ReportTestBase {

	private static final long NOW = System.currentTimeMillis();
	private static final long HOUR = TimeUnit.HOURS.toMillis(1);

	private Cloud cloud;
	/**
	 * Kept so the Excel test can check alice's formatted start and end.
	 */
	private long aliceStart;

	@BeforeEach
	void seed() {
		cloud = seedCloud(1, "acme", "AcmeMark");
		device("alice", "alice-laptop", "u1");
		device("bob", "bob-desktop", "u2");
		// Three hours back, the oldest restore inside the range.
		aliceStart = NOW - 3 * HOUR;
		BackupBatch alice = batch("alice", "alice-laptop", "u1", "RESTORE", "COMPLETED", "0", "5/5", aliceStart,
				aliceStart + HOUR);
		Document history = new Document();
		history.append("cloudId", 1);
		// The batch id is stored as the batch's id object, not its string form.
		history.append("batchId", alice.getId());
		history.append("userName", "alice");
		history.append("deviceName", "alice-laptop");
		history.append("restoreByUserName", "admin");
		history.append("restoreByDeviceName", "alice-laptop");
		history.append("restoreByDeviceUUID", "u1");
		history.append("restoreFolder", "/docs");
		history.append("destFolder", "/restored");
		// 5242880 bytes, which is 5 times 1024 times 1024, is expected as "5.00 MB".
		history.append("restoredSize", "5242880");
		history.append("batchStartTimestamp", aliceStart);
		history.append("batchEndTimestamp", aliceStart + HOUR);
		store(RestoreHistory.class, history);
		// bob's have no history record: the batch and its device give the row.
		batch("bob", "bob-desktop", "u2", "RESTORE", "FAILED", "603", "0/0", NOW - 2 * HOUR, NOW - HOUR);
		// Still running with end 0; its "1/9" files are expected as "-", with no end date or time.
		batch("bob", "bob-desktop", "u2", "RESTORE", "STARTED", "0", "1/9", NOW - HOUR, 0L);
		// Left out: a backup, a restore before the range, a finished restore that took no time.
		batch("bob", "bob-desktop", "u2", "BACKUP", "COMPLETED", "0", "4/4", NOW - HOUR, NOW);
		batch("bob", "bob-desktop", "u2", "RESTORE", "COMPLETED", "0", "2/2", NOW - TimeUnit.DAYS.toMillis(30),
				NOW - TimeUnit.DAYS.toMillis(30) + HOUR);
		batch("alice", "alice-laptop", "u1", "RESTORE", "COMPLETED", "0", "3/3", NOW - HOUR, NOW - HOUR);
	}

	@Test
	void viewReturnsTheRestoresOfTheRangeLatestFirst() throws Exception {
		// Expected newest start first: bob's started restore an hour ago, then his failed one two
		// hours ago, then alice's three hours ago.
		RestoreHistoyResponse response = generate(query(ReportOperation.GENERATE_VIEW), new MockHttpServletResponse());

		assertThat(response.getRestoreHistoryElement())
				.extracting(RestoreHistoryElement::getUserName, RestoreHistoryElement::getDeviceName,
						RestoreHistoryElement::getRestoreByUserName, RestoreHistoryElement::getRestoredFiles,
						RestoreHistoryElement::getRestoredSize, RestoreHistoryElement::getStatus)
				.containsExactly(tuple("bob", "bob-desktop", "bob", "-", "-", "Started"),
						tuple("bob", "bob-desktop", "bob", "0", null, "Failed"),
						tuple("alice", "alice-laptop", "admin", "5/5", "5.00 MB", "Completed"));
	}

	@Test
	void excelWritesTheRowsAndHandsBackItsUrl() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();

		assertThat(generate(query(ReportOperation.GENERATE_EXCEL), http)).isNull();

		// Row 2 is the title and row 3 the headings, so data rows start at row 4.
		List<List<String>> rows = rows(downloadAndCompare(http.getHeader("signedUrl"), "/examplesoft//reports/acme/"), 0);
		assertThat(rows.get(2)).containsExactly("Restore History");
		assertThat(rows.get(3)).containsExactly("User Name", "Asset Name", "Restore By", "Restore To",
				"Restore Start Date", "Restore Start Time", "Restore End Date", "Restore End Time", "Files Restored",
				"Restored Size", "Status");
		// With a history record, the asset and target columns append the restore and destination
		// folders, files show "5" from "5/5" and size shows "5.00 MB". Bob's rows repeat the
		// device name and show "-" for size.
		assertThat(rows.subList(4, rows.size())).extracting(row -> List.of(row.get(0), row.get(1), row.get(2),
				row.get(3), row.get(8), row.get(9), row.get(10))).containsExactly(
						List.of("bob", "bob-desktop", "bob", "bob-desktop", "-", "-", "Started"),
						List.of("bob", "bob-desktop", "bob", "bob-desktop", "0", "-", "Failed"),
						List.of("alice", "alice-laptop - /docs", "admin", "alice-laptop - /restored", "5", "5.00 MB",
								"Completed"));
		// The running restore's end date and time cells hold "-".
		assertThat(rows.get(4).subList(6, 8)).containsExactly("-", "-");
		// alice's row is the third data row; its dates use dd-MMM-yyyy and its times HH:mm:ss.
		assertThat(rows.get(6).subList(4, 8)).containsExactly(format("dd-MMM-yyyy", aliceStart),
				format("HH:mm:ss", aliceStart), format("dd-MMM-yyyy", aliceStart + HOUR),
				format("HH:mm:ss", aliceStart + HOUR));
	}

	@Test
	void pdfOfOneAssetListsItsRestoresAndHandsBackItsUrl() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();
		ReportQueryElement query = query(ReportOperation.GENERATE_PDF);
		// Filtering on one asset keeps alice's restore and drops every bob row.
		query.setDeviceName("alice-laptop");

		assertThat(generate(query, http)).isNull();

		String text = pdfText(downloadAndCompare(http.getHeader("signedUrl"), MOUNT + "/reports/acme/"));
		assertThat(text).contains("Asset Name :alice-laptop", "alice-laptop - /restored", "admin", "5.00 MB",
				"Completed").doesNotContain("bob", "Failed");
		assertWatermark(text, "AcmeMark");
	}

	@Test
	void viewOfAUserLeavesOutOtherUsersRestoresAndThoseOfRemovedAssets() throws Exception {
		// alice-old has no Device record, so this failed restore is expected to be left out even
		// though it falls in range.
		batch("alice", "alice-old", "u9", "RESTORE", "FAILED", "603", "0/1", NOW - 2 * HOUR, NOW - HOUR);
		ReportQueryElement query = query(ReportOperation.GENERATE_VIEW);
		query.setUserName("alice");

		assertThat(generate(query, new MockHttpServletResponse()).getRestoreHistoryElement())
				.extracting(RestoreHistoryElement::getUserName, RestoreHistoryElement::getDeviceName)
				.containsExactly(tuple("alice", "alice-laptop"));
	}

	private RestoreHistoyResponse generate(ReportQueryElement query, MockHttpServletResponse http) throws Exception {
		return generateReport(Report.RESTORE_HISTORY, cloud, query, http);
	}

	private static ReportQueryElement query(ReportOperation operation) {
		// Every query covers the two days up to NOW.
		return backupQuery(operation, NOW - TimeUnit.DAYS.toMillis(2), NOW);
	}

	private void device(String user, String name, String uuid) {
		Document device = new Document();
		device.append("cloudId", 1);
		device.append("userName", user);
		device.append("deviceName", name);
		device.append("deviceUUID", uuid);
		store(Device.class, device);
	}

	private BackupBatch batch(String user, String device, String uuid, String jobType, String status,
			String errorCode, String files, long start, long end) {
		// Reorders the arguments into seedBatch's order, with cloud 1 fixed.
		return seedBatch(1, user, device, uuid, jobType, status, start, end, files, errorCode);
	}
}
