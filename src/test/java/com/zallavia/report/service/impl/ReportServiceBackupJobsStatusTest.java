/*
 * Exercises ReportService's restore history, failed backup, running backup and capacity-plan
 * backup queries against cloud 72. Before each test, four users get one WINDOWS device named after
 * them: bob is on Silver, the others on Gold, and admin is a super admin. Each test calls one seed
 * helper to add BackupBatch, RestoreHistory, DeviceBackupOverView or CPBackupBatch rows, then
 * builds a one-day query for the report day and checks the lists, counts and downloaded Excel
 * rows. Report-day rows are timed with at, while running batches are timed against the current
 * clock. The create methods return false and set no signedUrl header when nothing matches.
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

import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.CPBackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreHistory;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.service.ReportService;

/** Restore history, failed backups, running backups, capacity-plan backup status. */
class ReportServiceBackupJobsStatusTest extends ReportTestBase {

	private static final int CLOUD_ID = 72;
	private static final String CLOUD_NAME = "jobsA-status";
	/**
	 * Folder that the Excel exports are downloaded from, under the base class's MOUNT.
	 */
	private static final String FOLDER = MOUNT + "/reports/" + CLOUD_NAME;
	/**
	 * DAY goes into queries and DATE into at, so both must name the same day.
	 */
	private static final String DAY = "03/12/2024";
	private static final LocalDate DATE = LocalDate.of(2024, 3, 12);
	private static final long HOUR = 3_600_000L;
	/**
	 * Remark expected for error code 909, as on alice's failed batch.
	 */
	private static final String NETWORK = "Network disconnected or endpoint was shutdown during the backup";

	@Autowired
	private ReportService reportService;

	private Cloud cloud;

	@BeforeEach
	void seedCloudUsersAndDevices() {
		cloud = seedCloud(CLOUD_ID, CLOUD_NAME, "jobsA");
		for (String name : new String[] { "alice", "bob", "carol", "admin" }) {
			seedUser(CLOUD_ID, name, user -> {
				// The policy split lets the Gold filter keep alice and carol and leave out bob.
				user.append("policyName", name.equals("bob") ? "Silver" : "Gold");
				user.append("superAdmin", name.equals("admin"));
			});
			// Names and uuids follow the user-pc and user-pc-uuid pattern that batch and overview
			// also use, so seeded batches line up with these devices.
			Document device = new Document();
			device.append("cloudId", CLOUD_ID);
			device.append("userName", name);
			device.append("deviceName", name + "-pc");
			device.append("deviceUUID", name + "-pc-uuid");
			device.append("osType", "WINDOWS");
			store(Device.class, device);
		}
	}

	@Test
	void restoreHistoryListsCountsAndExportsRestores() throws Exception {
		seedRestores();
		ReportQueryElement query = query();

		// The newest restore comes first: admin's at 15:00, then alice's at 13:00. admin has no
		// RestoreHistory row, so the user name and size stay null. alice's 2,048,000 bytes divided
		// by 1,048,576 give 1.95 MB.
		assertThat(reportService.getRestoreHistoryElement(cloud, query))
				.extracting(RestoreHistoryElement::getUserName, RestoreHistoryElement::getRestoreByDeviceName,
						RestoreHistoryElement::getRestoredSize, RestoreHistoryElement::getStatus)
				.containsExactly(tuple(null, "admin-pc", null, "Completed"),
						tuple("alice", "alice-pc", "1.95 MB", "Completed"));
		// The report variant lists bob's failed restore and alice's, and leaves out the super
		// admin's.
		assertThat(reportService.getRestoreHistoryElementForReport(cloud, query))
				.extracting(RestoreHistoryElement::getRestoreByUserName, RestoreHistoryElement::getStatus)
				.containsExactly(tuple("bob", "Failed"), tuple("alice", "Completed"));
		// Three restore batches are counted; alice's BACKUP batch is not.
		assertThat(reportService.getRestoreHistoryElementCount(cloud, query)).isEqualTo(3);

		MockHttpServletResponse response = new MockHttpServletResponse();
		assertThat(reportService.createRestoreHistoryElement(cloud, query, response)).isTrue();
		// Reads the newest RestoreHistory file in FOLDER, reached through the signed URL of the
		// response.
		List<List<String>> rows = rows(downloadAndCompareNewest(response, FOLDER, "RestoreHistory"), 0);
		assertThat(rows.get(2)).startsWith("User Name", "Asset Name", "Restore By", "Restore To");
		// The count column holds the uploaded-file numerator: 12 of "12/12" and 4 of "4/10". bob's
		// failed restore has no history row, so its user, asset and size are dashes.
		assertThat(rows.subList(3, rows.size())).containsExactlyInAnyOrder(
				List.of("alice", "alice-pc - C:/docs", "alice", "alice-pc - D:/restored", "12-Mar-2024",
						"13:00:00", "12-Mar-2024", "13:20:00", "12", "1.95 MB", "Completed"),
				List.of("-", "-", "bob", "bob-pc", "12-Mar-2024", "14:00:00", "12-Mar-2024", "14:00:00", "4", "-",
						"Failed"));
	}

	@Test
	void restoreHistoryFindsNothingForAnUnknownDeviceAndSkipsOtherUsersHistories() {
		seedRestores();
		ReportQueryElement query = query();
		// A user filter on the report variant keeps only that user's restores, and carol has none.
		query.setUserName("bob");
		assertThat(reportService.getRestoreHistoryElementForReport(cloud, query))
				.extracting(RestoreHistoryElement::getRestoreByUserName).containsExactly("bob");
		query.setUserName("carol");
		assertThat(reportService.getRestoreHistoryElementForReport(cloud, query)).isEmpty();

		// An unknown device matches nothing in the list, the count or the export.
		query.setDeviceName("nobody-pc");
		assertThat(reportService.getRestoreHistoryElement(cloud, query)).isEmpty();
		assertThat(reportService.getRestoreHistoryElementCount(cloud, query)).isZero();
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertThat(reportService.createRestoreHistoryElement(cloud, query, response)).isFalse();
		assertThat(response.getHeader("signedUrl")).isNull();
	}

	@Test
	void failedBackupsListCountAndExportFailuresWithLongAndRunningBatches() throws Exception {
		seedFailures();
		ReportQueryElement query = query();

		// One call returns three lists: failures, batches open too long, and batches now running.
		NotificationElementList lists = reportService.getFailedNotificationHistoryElement(cloud, query);
		// The newest failure comes first: bob's at 11:00, then alice's at 9:00. carol's failure is
		// missing, and her device is the one flagged as blocked. alice shows INCR and bob FULL,
		// matching which of their overviews has a first backup end time.
		assertThat(lists.getNotificationHistoryElementList())
				.extracting(NotificationHistoryElement::getUserName, NotificationHistoryElement::getBackupType,
						NotificationHistoryElement::getFailedReason)
				.containsExactly(tuple("bob", "FULL", "Storage limit exceeded"), tuple("alice", "INCR", NETWORK));
		// The delayed and current lists both hold the two STARTED batches, bob's begun 48 hours
		// ago and alice's 8 days ago.
		assertThat(lists.getDelayedNotificationHistoryElements()).extracting(NotificationHistoryElement::getUserName)
				.containsExactly("bob", "alice");
		assertThat(lists.getCurrentBatchElements()).extracting(NotificationHistoryElement::getUserName)
				.containsExactly("bob", "alice");
		assertThat(reportService.getFailedNotificationHistoryElement(CLOUD_ID, CLOUD_NAME))
				.extracting(NotificationHistoryElement::getUserName).containsExactly("alice");
		assertThat(reportService.getFailedNotificationHistoryElementForReport(cloud, query)
				.getNotificationHistoryElementList()).extracting(NotificationHistoryElement::getUserName)
				.containsExactly("bob", "alice");
		// The count still includes carol's blocked device: 3 failures against 2 listed rows.
		assertThat(reportService.getFailedBackupCount(cloud, query)).isEqualTo(3);

		MockHttpServletResponse response = new MockHttpServletResponse();
		assertThat(reportService.createFailedNotificationHistoryElement(cloud, query, response)).isTrue();
		// The export keeps carol's failure too and orders rows by user name rather than by time;
		// its header is row 2.
		List<List<String>> rows = rows(downloadAndCompareNewest(response, FOLDER, "FailedBackupHistory"), 0);
		assertThat(rows.subList(2, rows.size())).containsExactly(
				List.of("User Name", "Asset Name", "Start Time", "End Time", "Reason"),
				List.of("alice", "alice-pc", "12-Mar-2024 09:00:00", "12-Mar-2024 09:30:00", NETWORK),
				List.of("bob", "bob-pc", "12-Mar-2024 11:00:00", "12-Mar-2024 11:30:00", "Storage limit exceeded"),
				List.of("carol", "carol-pc", "12-Mar-2024 10:00:00", "12-Mar-2024 10:30:00",
						"User exited the agent manually or the endpoint was shutdown during the backup"));
	}

	@Test
	void failedBackupsLeaveOutBlockedDevicesAndPoliciesWithoutUsers() {
		seedFailures();
		ReportQueryElement query = query();
		// Gold keeps alice and carol, but carol's device is blocked, so one row is listed while
		// the count is 2.
		query.setPolicyNames(new ArrayList<>(List.of("Gold")));
		assertThat(reportService.getFailedNotificationHistoryElement(cloud, query).getNotificationHistoryElementList())
				.extracting(NotificationHistoryElement::getUserName).containsExactly("alice");
		assertThat(reportService.getFailedBackupCount(cloud, query)).isEqualTo(2);

		// A policy with no users matches nothing, so the count is zero and no file is written.
		query.setPolicyNames(new ArrayList<>(List.of("Nobody")));
		assertThat(reportService.getFailedNotificationHistoryElementForReport(cloud, query)
				.getNotificationHistoryElementList()).isEmpty();
		assertThat(reportService.getFailedBackupCount(cloud, query)).isZero();
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertThat(reportService.createFailedNotificationHistoryElement(cloud, query, response)).isFalse();
		assertThat(response.getHeader("signedUrl")).isNull();
	}

	@Test
	void runningBackupsShowTheLatestBatchPerDeviceWithProgress() {
		seedRunning();
		ReportQueryElement query = query();

		// Worked numbers: alice's newest batch has 10 of 40 files uploaded, which is 25.0 percent,
		// and bob, scanning with 0 of 0, shows 0.0. alice's older open batch is missing, as is
		// carol's batch, whose overview last status is COMPLETED.
		assertThat(reportService.getCurrentBkpNotificationHistoryElement(CLOUD_ID, query, "", "", "ALL")
				.getCurrentBatchElements())
				.extracting(NotificationHistoryElement::getUserName, NotificationHistoryElement::getStatus,
						NotificationHistoryElement::getBackupType, NotificationHistoryElement::getUploadPercent)
				.containsExactly(tuple("bob", "SCANNING", "FULL", "0.0"), tuple("alice", "STARTED", "INCR", "25.0"));
		// The values 10 and 1 match the uploaded counts of alice's two open batches, newest first.
		assertThat(reportService.getCurrentBkpNotificationHistoryElement(CLOUD_ID, CLOUD_NAME, "", "", "", "", 0)
				.getCurrentBatchElements()).extracting(NotificationHistoryElement::getNoOfFiles).containsExactly(10, 1);
		// Only alice's batch opened 30 hours ago is listed as long running.
		assertThat(reportService.getLongBkpNotificationHistoryElement(CLOUD_ID, CLOUD_NAME, "", "", "", "", 0)
				.getDelayedNotificationHistoryElements()).extracting(NotificationHistoryElement::getNoOfFiles)
				.containsExactly(1);
		// All four seeded batches are counted and returned, including bob's scanning one and
		// carol's.
		assertThat(reportService.getAllBackupBatchCountForStatus(CLOUD_ID, query)).isEqualTo(4);
		assertThat(reportService.getAllBackupBatchForStatus(CLOUD_ID)).hasSize(4);
	}

	@Test
	void runningBackupsFilterByBackupTypeSearchAndProduct() {
		seedRunning();
		ReportQueryElement query = query();
		// Backup type, a partial name search and the product each narrow the running list; "ali"
		// matches alice, and ODB matches none of the seeded batches.
		assertThat(currentUsers(query, "", "FULL", "ALL")).containsExactly("bob");
		assertThat(currentUsers(query, "", "INCR", "ALL")).containsExactly("alice");
		assertThat(currentUsers(query, "ali", "", "ALL")).containsExactly("alice");
		assertThat(currentUsers(query, "nobody", "", "ALL")).isEmpty();
		assertThat(currentUsers(query, "", "", "ODB")).isEmpty();
	}

	@Test
	void capacityPlanBackupsShowRunningBatchesOfTheProductAndCountThem() {
		seedCapacity();
		ReportQueryElement query = query();

		// Only alice's running BACKUP batch is listed, not her completed one: 30 of 60 files give
		// 50.0, and the 3072 in uploadedSize comes out as 3 in KB.
		assertThat(reportService.getCurrentCapacityBkpNotificationHistoryElement(CLOUD_ID, query, "", "", "BACKUP")
				.getCurrentBatchElements())
				.extracting(NotificationHistoryElement::getUserName, NotificationHistoryElement::getNoOfFiles,
						NotificationHistoryElement::getTotalFiles, NotificationHistoryElement::getUploadPercent,
						NotificationHistoryElement::getTotalSizeToUploadInKB)
				.containsExactly(tuple("alice", 30, 60, "50.0", 3L));
		// Counts include completed batches: 2 for BACKUP, both alice's, and 4 for ALL.
		assertThat(reportService.getCountOfCPBackupHistory(cloud, "BACKUP")).isEqualTo(2);
		assertThat(reportService.getCountOfCPBackupHistory(cloud, "ALL")).isEqualTo(4);
	}

	@Test
	void capacityPlanBackupsCopeWithMissingFileCountsAndUnmatchedFilters() {
		seedCapacity();
		ReportQueryElement query = query();
		// "bo" finds bob's two ODB batches, whose counts are "0/0" or null; both come out as 0
		// files and 0.0 percent.
		assertThat(reportService.getCurrentCapacityBkpNotificationHistoryElement(CLOUD_ID, query, "bo", "", "ALL")
				.getCurrentBatchElements())
				.extracting(NotificationHistoryElement::getUserName, NotificationHistoryElement::getNoOfFiles,
						NotificationHistoryElement::getUploadPercent)
				.containsExactly(tuple("bob", 0, "0.0"), tuple("bob", 0, "0.0"));
		assertThat(reportService.getCurrentCapacityBkpNotificationHistoryElement(CLOUD_ID, query, "nobody", "", "ALL")
				.getCurrentBatchElements()).isEmpty();
		// No capacity batch belongs to Exchange.
		assertThat(reportService.getCountOfCPBackupHistory(cloud, "Exchange")).isZero();
	}

	/**
	 * Collects the user names of the current batches for one combination of search, backup type
	 * and product.
	 */
	private List<String> currentUsers(ReportQueryElement query, String search, String backupType, String product) {
		return reportService.getCurrentBkpNotificationHistoryElement(CLOUD_ID, query, search, backupType, product)
				.getCurrentBatchElements().stream().map(NotificationHistoryElement::getUserName).toList();
	}

	/** alice: restore with its history; bob: failed restore of no length; admin: a super admin's restore. */
	private void seedRestores() {
		// Runs from 13:00 to 13:20 with 12 of 12 files uploaded.
		BackupBatch alice = batch("alice", "RESTORE", "COMPLETED", at(13), at(13) + HOUR / 3, "12/12", "0");
		Document history = new Document();
		history.append("cloudId", CLOUD_ID);
		// The history row points at alice's batch through its id and supplies the user, folders
		// and size.
		history.append("batchId", alice.getId());
		history.append("userName", "alice");
		history.append("deviceName", "alice-pc");
		history.append("restoreByUserName", "alice");
		history.append("restoreByDeviceName", "alice-pc");
		history.append("restoreByDeviceUUID", "alice-pc-uuid");
		history.append("restoreFolder", "C:/docs");
		history.append("destFolder", "D:/restored");
		history.append("restoredSize", "2048000");
		history.append("batchStartTimestamp", at(13));
		history.append("batchEndTimestamp", at(13) + HOUR / 3);
		store(RestoreHistory.class, history);
		// Starts and ends at 14:00 with error code 603, and has no history row.
		batch("bob", "RESTORE", "FAILED", at(14), at(14), "4/10", "603");
		batch("admin", "RESTORE", "COMPLETED", at(15), at(16), "1/1", "0");
		// A BACKUP batch, kept out of every restore list and count.
		batch("alice", "BACKUP", "COMPLETED", at(9), at(10), "40/40", "0");
	}

	/** Three failures on the report day (carol's device is blocked) and two backups running for days. */
	private void seedFailures() {
		// The arguments after the user are last status, first backup done and blocked; carol is
		// the only blocked one.
		overview("alice", "", true, false);
		overview("bob", "", false, false);
		overview("carol", "", false, true);
		batch("alice", "BACKUP", "FAILED", at(9), at(9) + HOUR / 2, "5/20", "909");
		batch("bob", "BACKUP", "FAILED", at(11), at(11) + HOUR / 2, "0/10", "1947");
		batch("carol", "BACKUP", "FAILED", at(10), at(10) + HOUR / 2, "1/2", "911");
		// These two are timed from the current clock, 48 hours and 8 days back, with no end time
		// (0), so they fall outside the report day.
		long now = System.currentTimeMillis();
		batch("bob", "BACKUP", "STARTED", now - 48 * HOUR, 0L, "1/9", null);
		batch("alice", "BACKUP", "STARTED", now - 8 * 24 * HOUR, 0L, "1/9", null);
	}

	/** alice: two open batches of one device; bob: scanning; carol: open batch, but her device finished. */
	private void seedRunning() {
		overview("alice", "STARTED", true, false);
		overview("bob", "", false, false);
		overview("carol", "COMPLETED", false, false);
		long now = System.currentTimeMillis();
		BackupBatch latest = batch("alice", "BACKUP", "STARTED", now - 3 * HOUR, 0L, "10/40", null);
		// Gives the newest batch a total of 40 files, the base of its 25.0 progress.
		update(BackupBatch.class, latest.getId(), Update.update("totalNoOfFiles", "40"));
		// An older open batch of the same device, 30 hours old, with 1 file uploaded.
		batch("alice", "BACKUP", "STARTED", now - 30 * HOUR, 0L, "1/40", null);
		batch("bob", "BACKUP", "SCANNING", now - HOUR, 0L, "0/0", null);
		batch("carol", "BACKUP", "STARTED", now - 2 * HOUR, 0L, "3/9", null);
	}

	/**
	 * Four capacity batches: alice's running and completed BACKUP ones, and two running ODB ones
	 * of bob, one with zero counts and an empty size, the other with nulls.
	 */
	private void seedCapacity() {
		long now = System.currentTimeMillis();
		capacity("alice", "BACKUP", "STARTED", now - HOUR, "30/60", "60", "3072");
		capacity("bob", "ODB", "STARTED", now - 2 * HOUR, "0/0", "0", "");
		capacity("bob", "ODB", "STARTED", now - 3 * HOUR, null, null, null);
		capacity("alice", "BACKUP", "COMPLETED", now - 4 * HOUR, "9/9", "9", "9216");
	}

	private static long at(int hour) {
		// Example: at(13) is midnight of 12 Mar 2024 in the system zone plus 13 hours, which the
		// exports show as 12-Mar-2024 13:00:00.
		return DATE.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + hour * HOUR;
	}

	private BackupBatch batch(String user, String jobType, String status, long start, long end, String uploadedFiles,
			String errorCode) {
		// Device name and uuid follow the user-pc pattern of the devices seeded before each test.
		return seedBatch(CLOUD_ID, user, user + "-pc", user + "-pc-uuid", jobType, status, start, end, uploadedFiles,
				errorCode);
	}

	private void overview(String user, String lastStatus, boolean firstBackupDone, boolean blocked) {
		Document overview = new Document();
		overview.append("cloudId", CLOUD_ID);
		overview.append("userName", user);
		overview.append("deviceName", user + "-pc");
		overview.append("deviceUUID", user + "-pc-uuid");
		overview.append("lastBkpStatus", lastStatus);
		// A first backup end is either a fixed string on the day before the report day or null.
		overview.append("firstBkpEndTime", firstBackupDone ? "11-Mar-2024 10:00:00" : null);
		overview.append("deviceBolcked", blocked);
		store(DeviceBackupOverView.class, overview);
	}

	private void capacity(String user, String product, String status, long start, String uploadedFiles,
			String totalNoOfFiles, String uploadedSize) {
		Document batch = new Document();
		batch.append("cloudId", CLOUD_ID);
		batch.append("userName", user);
		batch.append("deviceName", user + "-pc");
		batch.append("deviceUUID", user + "-pc-uuid");
		batch.append("productType", product);
		batch.append("status", status);
		batch.append("batchStartTimestamp", start);
		// Each capacity batch is stored with end time 0.
		batch.append("batchEndTimestamp", 0L);
		batch.append("uploadedFiles", uploadedFiles);
		batch.append("totalNoOfFiles", totalNoOfFiles);
		batch.append("uploadedSize", uploadedSize);
		store(CPBackupBatch.class, batch);
	}

	private static ReportQueryElement query() {
		ReportQueryElement query = new ReportQueryElement();
		// Start and end on the same day give a one-day range.
		query.setStartDate(DAY);
		query.setEndDate(DAY);
		return query;
	}
}
