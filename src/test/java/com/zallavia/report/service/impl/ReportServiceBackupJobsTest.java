/*
 * Tests ReportService's backup history, backup completion report, incomplete backup history export
 * and weekly-mail lists on cloud 71, which has alice on the Gold policy and bob on Silver. Tests
 * seed BackupBatch rows through batch, patch file counts and sizes with sizes where needed, and
 * add BackupAttempt rows with attempt. They then query the 12 Mar 2024 report day and check the
 * returned elements and the downloaded Excel rows. The Excel writers return false and set no
 * signedUrl header when there is nothing to write.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.element.BackupAttemptElement;
import com.zallavia.paracloud.element.BackupBatchReportElement;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.pcbd.domain.BackupAttempt;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.service.ReportService;

/** Backup history, backup completion report, incomplete backup history, weekly mail. */
class ReportServiceBackupJobsTest extends ReportTestBase {

	private static final int CLOUD_ID = 71;
	private static final String CLOUD_NAME = "jobsA-history";
	/**
	 * Folder that the Excel exports are downloaded from.
	 */
	private static final String FOLDER = MOUNT + "/reports/" + CLOUD_NAME;
	/** The report day, as callers pass it, and the same day as a date. */
	private static final String DAY = "03/12/2024";
	private static final LocalDate DATE = LocalDate.of(2024, 3, 12);

	@Autowired
	private ReportService reportService;

	private Cloud cloud;

	@BeforeEach
	void seedCloudAndUsers() {
		cloud = seedCloud(CLOUD_ID, CLOUD_NAME, "jobsA");
		// The Gold and Silver split is what the Silver filter in the history test narrows on.
		for (String[] user : new String[][] { { "alice", "Gold" }, { "bob", "Silver" } }) {
			seedUser(CLOUD_ID, user[0], u -> u.append("policyName", user[1]));
		}
	}

	@Test
	void backupHistoryListsCountsAndExportsFinishedBatches() throws Exception {
		seedHistory();
		ReportQueryElement query = query(DAY);

		// Newest first: bob's failed batch at 11:00, then alice's completed one at 9:00; alice's
		// STARTED batch and bob's batch from five days earlier are missing. File counts come from
		// "5/20" and "40/40": the total as a number and the uploaded part as text.
		List<BackupHistoryElement> history = reportService.getBackupHistoryElement(cloud, query);
		assertThat(history).extracting(BackupHistoryElement::getUserName, BackupHistoryElement::getNoOfFiles,
				BackupHistoryElement::getUploadedFiles, BackupHistoryElement::getAction).containsExactly(
						tuple("bob", 20L, "5", "Network disconnected or endpoint was shutdown during the backup"),
						tuple("alice", 40L, "40", "Successfully Completed"));
		// Worked counts: the 3 includes alice's running batch, and without the time filter bob's
		// batch from five days earlier makes 4.
		assertThat(reportService.getCountOfBackupHistory(cloud, query)).isEqualTo(3);
		assertThat(reportService.getCountOfBackupHistoryWithoutTime(cloud, query)).isEqualTo(4);

		// Silver leaves only bob.
		query.setPolicyNames(new ArrayList<>(List.of("Silver")));
		assertThat(reportService.getBackupHistoryElement(cloud, query)).extracting(BackupHistoryElement::getUserName)
				.containsExactly("bob");
		assertThat(reportService.getCountOfBackupHistory(cloud, query)).isEqualTo(1);

		MockHttpServletResponse response = new MockHttpServletResponse();
		// A fresh query is built here because the one above now carries the Silver filter.
		assertThat(reportService.createExcelBkpHistory(cloud, query(DAY), response)).isTrue();
		List<List<String>> rows = rows(downloadAndCompareNewest(response, FOLDER, "BackupHistory"), 0);
		assertThat(rows.get(2)).containsExactly("User Name", "Asset Name", "Start Time", "End Time", "Files Backed Up",
				"Remarks");
		// Data rows start at index 3, under the header in row 2.
		assertThat(rows.subList(3, rows.size())).containsExactly(
				List.of("bob", "bob-desktop", "12-Mar-2024 11:00:00", "12-Mar-2024 11:30:00", "20",
						"Network disconnected or endpoint was shutdown during the backup"),
				List.of("alice", "alice-laptop", "12-Mar-2024 09:00:00", "12-Mar-2024 10:00:00", "40",
						"Successfully Completed"));
	}

	@Test
	void backupHistorySkipsIncompleteBatchesNamesBlankDevicesAndWritesNothingForNoMatch() {
		// Each of the first three batches lacks something: a user, a device (and so a uuid), or a
		// status. None of them is listed.
		batch("", "ghost-pc", "COMPLETED", at(8), at(9), "1/1", "0");
		batch("alice", null, "COMPLETED", at(8), at(9), "1/1", "0");
		batch("bob", "bob-desktop", "", at(8), at(9), "1/1", "0");
		batch("bob", "", "FAILED", at(10), at(11), "2/4", "1947");
		batch("carol", "", "FAILED", at(12), at(13), "0/4", "911");
		// Maps bob-uuid to bob-desktop, which fills in the blank device name of bob's failed
		// batch; carol-uuid has no such row, so her device name stays empty.
		Document device = new Document();
		device.append("cloudId", CLOUD_ID);
		device.append("deviceUUID", "bob-uuid");
		device.append("deviceName", "bob-desktop");
		store(Device.class, device);
		ReportQueryElement query = query(DAY);

		// Newest first: carol's failure at 12:00 with code 911, then bob's at 10:00 with code
		// 1947.
		assertThat(reportService.getBackupHistoryElement(cloud, query))
				.extracting(BackupHistoryElement::getDeviceName, BackupHistoryElement::getAction).containsExactly(
						tuple("", "User exited the agent manually or the endpoint was shutdown during the backup"),
						tuple("bob-desktop", "Storage limit exceeded"));

		// No batch belongs to dave, so no file is written.
		query.setUserName("dave");
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertThat(reportService.createExcelBkpHistory(cloud, query, response)).isFalse();
		assertThat(response.getHeader("signedUrl")).isNull();
	}

	@Test
	void backupCompletionReportShowsSizePercentAndRemarkPerBatch() throws Exception {
		// Worked numbers: alice's 5000 uploaded bytes show as 4.00 KB, the whole-KB quotient of
		// 5000 / 1024, and 5000 of 5000 is 100 percent. bob's 256,000 of 1,024,000 bytes are
		// 250.00 KB and 25 percent.
		BackupBatch done = batch("alice", "alice-laptop", "COMPLETED", at(9), at(10), "40/40", "0");
		sizes(done, "40", "5000", 5000);
		BackupBatch failed = batch("bob", "bob-desktop", "FAILED", at(11), at(12), "5/20", "909");
		sizes(failed, "20", "256000", 1024000);
		// Started two hours before the report day, at 22:00 on 11 Mar. Its empty uploaded size
		// gives a null size and 0 percent.
		BackupBatch running = batch("alice", "alice-laptop", "STARTED", at(-2), 0L, "1/40", null);
		sizes(running, "40", "", 4000);
		// A RESTORE batch, kept out by the query's BACKUP job type.
		seedBatch(CLOUD_ID, "bob", "bob-desktop", "bob-uuid", "RESTORE", "COMPLETED", at(13), at(14), "1/1", "0");
		ReportQueryElement query = completionQuery(true);

		// Newest first; the remarks are the 909 text for the failure, a dash for the completed
		// batch and empty for the running one.
		assertThat(reportService.getBackupBatchForReport(cloud, query))
				.extracting(BackupBatchReportElement::getUserName, BackupBatchReportElement::getUploadedSizeWithUnit,
						BackupBatchReportElement::getPercentageCompleted, BackupBatchReportElement::getRemark)
				.containsExactly(tuple("bob", "250.00 KB", "25",
						"Network disconnected or endpoint was shutdown during the backup"),
						tuple("alice", "4.00 KB", "100", "-"), tuple("alice", null, "0", ""));

		MockHttpServletResponse response = new MockHttpServletResponse();
		assertThat(reportService.createBackupBatchElementForExcel(cloud, query, response)).isTrue();
		List<List<String>> rows = rows(downloadAndCompareNewest(response, FOLDER, "Backup_completion_report"), 0);
		assertThat(rows.get(1)).containsExactly("User Id", "Asset Name", "Start Time", "End Time",
				"Total No. of Files", "Uploaded Size", "Backup Completion %", "Status", "Remark");
		// The sheet differs from the elements: the failed batch's end time and the completed
		// batch's percentage are written as dashes.
		assertThat(rows.subList(2, rows.size())).containsExactly(
				List.of("bob", "bob-desktop", "12-Mar-2024 11:00:00", "-", "20", "250.00 KB", "25%", "FAILED",
						"Network disconnected or endpoint was shutdown during the backup"),
				List.of("alice", "alice-laptop", "12-Mar-2024 09:00:00", "12-Mar-2024 10:00:00", "40", "4.00 KB",
						"-", "COMPLETED", "-"),
				List.of("alice", "alice-laptop", "11-Mar-2024 22:00:00", "-", "40", "-", "0%", "STARTED", "-"));
	}

	@Test
	void backupCompletionReportLeavesOutBatchesWithoutDeviceAndRunningOnesUnlessAsked() {
		// A batch with no device is left out even though it failed on the report day.
		batch("bob", null, "FAILED", at(11), at(12), "5/20", "909");
		batch("alice", "alice-laptop", "STARTED", at(-2), 0L, "1/40", null);

		// With running backups asked for, only the open STARTED batch remains; without them
		// nothing is left to export.
		assertThat(reportService.getBackupBatchForReport(cloud, completionQuery(true)))
				.extracting(BackupBatchReportElement::getStatus).containsExactly("STARTED");
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertThat(reportService.createBackupBatchElementForExcel(cloud, completionQuery(false), response)).isFalse();
		assertThat(response.getHeader("signedUrl")).isNull();
	}

	@Test
	void incompleteBackupHistoryWritesTheActivityRowsTheCallerHands() throws Exception {
		batch("alice", "alice-laptop", "FAILED", at(9), at(10), "8/10", "909");
		batch("bob", "bob-desktop", "COMPLETED", at(11), at(12), "20/20", "0");
		List<BackupActivityHistoryElement> activity = new ArrayList<>();
		// Activity rows are built per user from the weekly-mail query and handed to the writer as
		// they are.
		activity.addAll(reportService.getBackupBatchHistoryElementForWeeklyMail(CLOUD_ID, userQuery("alice")));
		activity.addAll(reportService.getBackupBatchHistoryElementForWeeklyMail(CLOUD_ID, userQuery("bob")));

		MockHttpServletResponse response = new MockHttpServletResponse();
		assertThat(reportService.createExcelIncompleteBkpHistory(cloud, activity, query(DAY), response)).isTrue();
		List<List<String>> rows = rows(downloadAndCompareNewest(response, FOLDER, "IncompleteBackupHistory"), 0);
		// Row 2 holds the note, and data rows start at index 4.
		assertThat(rows.get(2)).containsExactly(
				"Note:Includes all backups that have registered an incomplete status in the selected time range");
		// The first count matches backed-up plus failed files, 8 + 2 = 10 for alice's "8/10", and
		// the second count is the backed-up files.
		assertThat(rows.subList(4, rows.size())).containsExactly(
				List.of("alice", "alice-laptop", "12-Mar-2024", "09:00:00", "12-Mar-2024", "10:00:00", "10", "8", "0"),
				List.of("bob", "bob-desktop", "12-Mar-2024", "11:00:00", "12-Mar-2024", "12:00:00", "20", "20", "0"));
	}

	@Test
	void incompleteBackupHistoryWritesNothingWithoutRowsAndDashesForMissingTimes() throws Exception {
		MockHttpServletResponse none = new MockHttpServletResponse();
		// An empty activity list writes no file.
		assertThat(reportService.createExcelIncompleteBkpHistory(cloud, new ArrayList<>(), query(DAY), none)).isFalse();
		assertThat(none.getHeader("signedUrl")).isNull();

		// A row with no times: its dates and times come out as dashes, and its first count is 0 +
		// 3.
		BackupActivityHistoryElement queued = new BackupActivityHistoryElement();
		queued.setUserName("bob");
		queued.setDeviceName("bob-desktop");
		queued.setNoOfFilesBackedup("0");
		queued.setNoOfFilesFailed("3");
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertThat(reportService.createExcelIncompleteBkpHistory(cloud, List.of(queued), query(DAY), response)).isTrue();
		assertThat(rows(downloadAndCompareNewest(response, FOLDER, "IncompleteBackupHistory"), 0).get(4))
				.containsExactly("bob", "bob-desktop", "-", "-", "-", "-", "3", "0", "0");
	}

	@Test
	void weeklyMailListsAttemptsAndActivityOfTheWeek() {
		// Failed at 12:00 after uploading 30 of 120 files, with attempts at 9:00 and 10:00.
		BackupBatch failed = batch("alice", "alice-laptop", "FAILED", at(9), at(12), "30/120", "909");
		attempt(failed, at(9), 50, "3145728");
		attempt(failed, at(10), 40, "2097152");
		batch("bob", "bob-desktop", "COMPLETED", at(11), at(12), "20/20", "0");

		// Newest attempt first; 3,145,728 and 2,097,152 bytes are 3.00 and 2.00 MB. After the
		// first attempt 50 of 120 files gives 41 %, and after the second 50 + 40 = 90 of 120 gives
		// 75 %.
		List<BackupAttemptElement> attempts = reportService.getBackupHistoryElementForWeeklyMail(CLOUD_ID,
				userQuery("alice"));
		// Each attempt shows the share of the batch's 120 files uploaded up to it.
		assertThat(attempts).extracting(BackupAttemptElement::getStartTime, BackupAttemptElement::getUploadedSize,
				BackupAttemptElement::getBatchId, BackupAttemptElement::getUploadedPercentage).containsExactly(
						tuple("12-Mar-2024 10:00:00", "2.00 MB", failed.getId().toString(), "75 %"),
						tuple("12-Mar-2024 09:00:00", "3.00 MB", failed.getId().toString(), "41 %"));

		// Newest first; alice's failed count is 120 - 30 = 90, and only her batch has attempts.
		assertThat(reportService.getBackupBatchHistoryElementForWeeklyMail(CLOUD_ID, query(DAY)))
				.extracting(BackupActivityHistoryElement::getUserName, BackupActivityHistoryElement::getNoOfFilesBackedup,
						BackupActivityHistoryElement::getNoOfFilesFailed, BackupActivityHistoryElement::isAttemptIsThere)
				.containsExactly(tuple("bob", "20", "0", false), tuple("alice", "30", "90", true));
		// An unfinished batch shows the share of its size that its attempts uploaded.
		sizes(failed, "120", "5242880", 10485760L);
		// 5,242,880 of 10,485,760 bytes is 50 %.
		assertThat(reportService.getBackupBatchHistoryElementForWeeklyMail(CLOUD_ID, userQuery("alice")))
				.extracting(BackupActivityHistoryElement::getUploadedPercentage).containsExactly("50 %");
	}

	@Test
	void weeklyMailWithoutBatchesFallsBackToTheLastUnfinishedBackupOnly() {
		// Both batches start at at(-48), midnight on 10 Mar, outside the report day. alice's
		// failed batch still shows through its attempt, while bob's completed one does not.
		attempt(batch("alice", "alice-laptop", "FAILED", at(-48), at(-47), "3/9", "909"), at(-48), 3, "30");
		attempt(batch("bob", "bob-desktop", "COMPLETED", at(-48), at(-47), "9/9", "0"), at(-48), 9, "90");

		assertThat(reportService.getBackupBatchHistoryElementForWeeklyMail(CLOUD_ID, userQuery("alice")))
				.extracting(BackupActivityHistoryElement::getStatus).containsExactly("FAILED");
		assertThat(reportService.getBackupHistoryElementForWeeklyMail(CLOUD_ID, userQuery("alice"))).hasSize(1);
		assertThat(reportService.getBackupBatchHistoryElementForWeeklyMail(CLOUD_ID, userQuery("bob"))).isEmpty();
		assertThat(reportService.getBackupHistoryElementForWeeklyMail(CLOUD_ID, userQuery("bob"))).isEmpty();
	}

	private void seedHistory() {
		batch("alice", "alice-laptop", "COMPLETED", at(9), at(10), "40/40", "0");
		batch("bob", "bob-desktop", "FAILED", at(11), at(11) + 30 * 60_000L, "5/20", "909");
		batch("alice", "alice-laptop", "STARTED", at(12), 0L, "1/40", null);
		// at(-120) is midnight on 7 Mar, so this batch is counted only when the time filter is
		// dropped.
		batch("bob", "bob-desktop", "COMPLETED", at(-120), at(-119), "9/9", "0");
	}

	/** Epoch ms of the given hour of the report day (negative hours fall on the days before). */
	private static long at(int hour) {
		// Example: at(-2) is 22:00 on 11 Mar in the system zone.
		return DATE.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + hour * 3_600_000L;
	}

	private BackupBatch batch(String user, String device, String status, long start, long end, String uploadedFiles,
			String errorCode) {
		// A null device also leaves the uuid null; otherwise the uuid is user-uuid, which matches
		// the Device row seeded for bob-uuid.
		return seedBatch(CLOUD_ID, user, device, device == null ? null : user + "-uuid", "BACKUP", status, start, end,
				uploadedFiles, errorCode);
	}

	private void sizes(BackupBatch batch, String totalNoOfFiles, String uploadedSize, long totalSizeToUpload) {
		// Replaces three fields on the stored batch: uploadedSize as text and totalSizeToUpload as
		// a number.
		update(BackupBatch.class, batch.getId(), new Update().set("totalNoOfFiles", totalNoOfFiles)
				.set("uploadedSize", uploadedSize).set("totalSizeToUpload", totalSizeToUpload));
	}

	private void attempt(BackupBatch batch, long start, long files, String uploadedSize) {
		Document attempt = new Document();
		attempt.append("cloudId", CLOUD_ID);
		// The batch id is stored as text, the form the attempt elements report back through
		// getBatchId.
		attempt.append("batchId", batch.getId().toString());
		attempt.append("userName", batch.getUserName());
		attempt.append("deviceName", batch.getDeviceName());
		attempt.append("batchStartTimestamp", start);
		// Each attempt lasts ten minutes and is marked FAILED.
		attempt.append("batchEndTimestamp", start + 600_000L);
		attempt.append("totalNoOfFiles", files);
		attempt.append("uploadedSize", uploadedSize);
		attempt.append("status", "FAILED");
		store(BackupAttempt.class, attempt);
	}

	private static ReportQueryElement query(String day) {
		ReportQueryElement query = new ReportQueryElement();
		query.setStartDate(day);
		query.setEndDate(day);
		return query;
	}

	private static ReportQueryElement userQuery(String user) {
		ReportQueryElement query = query(DAY);
		query.setUserName(user);
		// The device must match the one that user's batches are seeded on.
		query.setDeviceName(user.equals("alice") ? "alice-laptop" : "bob-desktop");
		return query;
	}

	private static ReportQueryElement completionQuery(boolean currentRunningBackups) {
		ReportQueryElement query = new ReportQueryElement();
		// The completion report reads a single onDate instead of a start and end date.
		query.setOnDate(DAY);
		query.setJobType("BACKUP");
		// Decides whether batches still running are included.
		query.setCurrentRunningBackups(currentRunningBackups);
		return query;
	}
}
