/*
 * Checks ReportService's read-side queries for cloud 9: running restores with their progress and
 * events, last backups and job counters, user and device history with storage, and the backup
 * overview lists and count. Before each test, seed adds users alice, bob and the super admin root.
 * It also adds overviews for alice's two devices and bob's one, while root has none. Tests then
 * add batches, progress records, restore events or Device records through the local helpers and
 * assert on the returned elements. Storage figures are stored as plain numbers and expected
 * formatted: 1024 as "1.00 MB" and 2097152 as "2.00 GB".
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.RestoreEventsElement;
import com.zallavia.paracloud.element.StorageInfoElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreEvents;
import com.zallavia.pcbd.domain.RestoreProgressEvents;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.service.ReportService;

/** Running restores, last backup and counters, user/device history and storage, overview lists. */
class ReportServiceOverviewJobsTest extends ReportTestBase {

	private static final int CLOUD = 9;
	private static final long NOW = System.currentTimeMillis();
	private static final long HOUR = TimeUnit.HOURS.toMillis(1);
	private static final long DAY = TimeUnit.DAYS.toMillis(1);

	@Autowired
	private ReportService reportService;

	private Cloud cloud;

	/**
	 * Kept for the per-user counters, which take the User object rather than a name.
	 */
	private User alice;

	@BeforeEach
	void seed() {
		cloud = seedCloud(CLOUD, "acme", "ACME");
		alice = user("alice", false);
		user("bob", false);
		// root is a super admin, whom the running-restore list and the new overview query are
		// expected to leave out.
		user("root", true);
		// A-LAPTOP last succeeded a day ago; A-DESK has 0 as its last successful end and is
		// expected to give "-".
		overview("alice", "A-LAPTOP", "uuid-a1", 2097152L, NOW - DAY);
		overview("alice", "A-DESK", "uuid-a2", 1024L, 0L);
		overview("bob", "B-LAPTOP", "uuid-b1", 3145728L, NOW - 2 * DAY);
	}

	@Test
	void runningRestoresWithTheirProgress() {
		BackupBatch aliceRestore = batch("alice", "A-LAPTOP", "uuid-a1", "RESTORE", "STARTED", NOW - HOUR);
		BackupBatch bobRestore = batch("bob", "B-LAPTOP", "uuid-b1", "RESTORE", "STARTED", NOW - 2 * HOUR);
		// Neither a completed restore nor a started backup is a running restore, so both are left
		// out.
		batch("alice", "A-LAPTOP", "uuid-a1", "RESTORE", "COMPLETED", NOW - DAY);
		batch("bob", "B-LAPTOP", "uuid-b1", "BACKUP", "STARTED", NOW - HOUR);
		Document progress = new Document();
		progress.append("cloudId", CLOUD);
		progress.append("batchId", aliceRestore.getId().toString());
		progress.append("userName", "alice");
		progress.append("deviceUUID", "uuid-a1");
		// The expected upload percent of 25 matches 30 of 120 files; bob's restore has no progress
		// record and shows "-".
		progress.append("totalNoOfFilesForRestore", 120);
		progress.append("totalNoOfRestoreFilesForFolder", 30);
		store(RestoreProgressEvents.class, progress);
		restoreEvent("uuid-a1", "Docs");
		restoreEvent("uuid-a1", "Pics");

		// alice's restore started an hour ago and bob's two hours ago, so the latest start comes
		// first.
		assertThat(reportService.getCurrentRestoreNotificationHistoryElement(CLOUD, new ReportQueryElement(), "")
				.getCurrentBatchElements())
				.extracting(NotificationHistoryElement::getUserName, NotificationHistoryElement::getBatchId,
						NotificationHistoryElement::getUploadPercent)
				.containsExactly(tuple("alice", aliceRestore.getId().toString(), "25"),
						tuple("bob", bobRestore.getId().toString(), "-"));
		assertThat(reportService.getAllRestoreCountForStatus(CLOUD, new ReportQueryElement())).isEqualTo(2);
		assertThat(reportService.getRestoreEventProgressBatchId(CLOUD, aliceRestore.getId().toString(), "alice")
				.getTotalNoOfFilesForRestore()).isEqualTo(120);
		assertThat(reportService.getRestoreEventProgressByUUID(CLOUD, "uuid-a1").getBatchId())
				.isEqualTo(aliceRestore.getId().toString());
		RestoreEventsElement event = reportService.getRestoreEventByUUIDAndFolder(CLOUD, "uuid-a1", "Docs");
		assertThat(event.getFileElement().getFileCompletePath()).isEqualTo("Docs");
		assertThat(event.getFileElement().isFolder()).isTrue();
	}

	@Test
	void restoresOfSuperAdminsOrWithoutDeviceAreLeftOutAndUnknownDeviceHasNoEvent() {
		// Neither the super admin's restore nor bob's restore without a device UUID may appear;
		// only his second restore does.
		batch("root", "R-LAPTOP", "uuid-r1", "RESTORE", "STARTED", NOW - HOUR);
		batch("bob", "B-LAPTOP", null, "RESTORE", "STARTED", NOW - HOUR);
		batch("bob", "B-LAPTOP", "uuid-b1", "RESTORE", "STARTED", NOW - 2 * HOUR);

		assertThat(reportService.getCurrentRestoreNotificationHistoryElement(CLOUD, new ReportQueryElement(), "")
				.getCurrentBatchElements()).extracting(NotificationHistoryElement::getDeviceName)
				.containsExactly("B-LAPTOP");
		assertThat(reportService.getRestoreEventByUUIDAndFolder(CLOUD, "uuid-unknown", "docs")).isNull();
	}

	@Test
	void lastBackupAndCounters() {
		batch("alice", "A-LAPTOP", "uuid-a1", "BACKUP", "COMPLETED", NOW - 3 * DAY);
		// The latest backup is this failed one, not the completed one three days earlier, so
		// getLastBackup goes by start time rather than status.
		BackupBatch latest = batch("alice", "A-LAPTOP", "uuid-a1", "BACKUP", "FAILED", NOW - DAY);
		batch("bob", "B-LAPTOP", "uuid-b1", "BACKUP", "COMPLETED", NOW - 2 * DAY);
		batch("alice", "A-LAPTOP", "uuid-a1", "RESTORE", "COMPLETED", NOW - HOUR);

		assertThat(reportService.getLastBackup(CLOUD, "acme", "alice", "A-LAPTOP"))
				.extracting(BackupHistoryElement::getBatchId).containsExactly(latest.getId().toString());
		assertThat(reportService.getLastBackupReport(CLOUD, "acme", "bob", "B-LAPTOP"))
				.extracting(BackupHistoryElement::getStartTimeInMillis).containsExactly(NOW - 2 * DAY);
		// Three backup batches exist but 2 are expected, which matches the completed ones; the
		// single restore is counted separately.
		assertThat(reportService.getNoOfBackupsDone(CLOUD, "acme", "", "")).isEqualTo(2);
		assertThat(reportService.getNoOfRestoresDone(CLOUD, "acme", "", "")).isEqualTo(1);
		// alice has one completed backup and one restore.
		assertThat(reportService.getNoOfBackupsDoneForUser(CLOUD, "acme", "", "", alice)).isEqualTo(1);
		assertThat(reportService.getNoOfRestoresDoneForUser(CLOUD, "acme", "", "", alice)).isEqualTo(1);
		// Equals the overview's last successful end, formatted, not the completed batch that is
		// three days old.
		assertThat(reportService.getLastSuccessfullBAckup(CLOUD, "uuid-a1")).isEqualTo(format(NOW - DAY));
	}

	@Test
	void noSuccessfulBackupShowsDashAndBatchWithoutDeviceIsSkipped() {
		// The batch lacks a device UUID, so it is skipped, and A-DESK's overview still holds 0 as
		// its last success.
		batch("alice", "A-DESK", null, "BACKUP", "COMPLETED", NOW - DAY);

		assertThat(reportService.getLastSuccessfullBAckup(CLOUD, "uuid-a2")).isEqualTo("-");
		assertThat(reportService.getLastBackup(CLOUD, "acme", "alice", "A-DESK")).isEmpty();
	}

	@Test
	void userAndDeviceHistoryAndStorage() {
		// Rows come sorted by device name, A-DESK before A-LAPTOP, with 1024 shown as "1.00 MB"
		// and 2097152 as "2.00 GB".
		assertThat(reportService.getUserDeviceHistoryElement(CLOUD, "acme", "alice", ""))
				.extracting(UserDeviceHistoryElement::getDeviceName, UserDeviceHistoryElement::getStorageUsed)
				.containsExactly(tuple("A-DESK", "1.00 MB"), tuple("A-LAPTOP", "2.00 GB"));
		// The expected created timestamp is the overview's install date, 40 days back, not the
		// user's createdTimestamp, 30 days back.
		assertThat(reportService.getUserHistoryElement(CLOUD, "acme", "bob"))
				.extracting(UserDeviceHistoryElement::getDeviceName, UserDeviceHistoryElement::getCreatedTimestamp)
				.containsExactly(tuple("B-LAPTOP", format(NOW - 40 * DAY)));
		// An empty user name with 0 gives one row per overview: alice's two and bob's one, since
		// root has none.
		assertThat(reportService.getUserHistoryElement(CLOUD, "acme", "", 0)).extracting(
				UserDeviceHistoryElement::getUserName).containsExactlyInAnyOrder("alice", "alice", "bob");
		assertThat(reportService.getDeviceHistoryElement(CLOUD, "acme", "B-LAPTOP"))
				.extracting(UserDeviceHistoryElement::getUserName, UserDeviceHistoryElement::getStorageUsed)
				.containsExactly(tuple("bob", "3.00 GB"));
		assertThat(reportService.getDeviceHistoryElement(CLOUD, "acme", "A-LAPTOP", 0))
				.extracting(UserDeviceHistoryElement::getUserName).containsExactly("alice");
		// The same storage figures as the history above, in any order.
		assertThat(reportService.getStorageInfoElements(CLOUD, "acme", "alice", "", 0))
				.extracting(StorageInfoElement::getDeviceName, StorageInfoElement::getStorageUsed)
				.containsExactlyInAnyOrder(tuple("A-DESK", "1.00 MB"), tuple("A-LAPTOP", "2.00 GB"));
	}

	@Test
	void storageAndHistoryForUnknownOrDeviceLessUsers() {
		user("carol", false);

		// An unknown name and an empty name both give no rows.
		assertThat(reportService.getStorageInfoElements(CLOUD, "acme", "nobody", "", 0)).isEmpty();
		assertThat(reportService.getStorageInfoElements(CLOUD, "acme", "", "", 0)).isEmpty();
		// A user with no device still gets one row, with an empty device name.
		assertThat(reportService.getStorageInfoElements(CLOUD, "acme", "carol", "", 0))
				.extracting(StorageInfoElement::getUserName, StorageInfoElement::getDeviceName)
				.containsExactly(tuple("carol", ""));
		assertThat(reportService.getUserHistoryElement(CLOUD, "acme", "nobody", 0)).isEmpty();
	}

	@Test
	void backupOverviewListsAndCount() {
		Document laptop = new Document();
		laptop.append("cloudId", CLOUD);
		laptop.append("userId", alice.getUserId());
		laptop.append("userName", "alice");
		laptop.append("deviceName", "A-LAPTOP");
		laptop.append("deviceUUID", "uuid-a1");
		// Only A-LAPTOP gets a Device record; the older overview list below expects device details
		// for alice's laptop alone.
		store(Device.class, laptop);
		batch("alice", "A-LAPTOP", "uuid-a1", "BACKUP", "COMPLETED", NOW - DAY);
		DeviceBackupOverView deleted = overview("bob", "B-OLD", "uuid-b2", 1024L, 0L);
		// A device marked deleted is expected in none of the lists and not in the count.
		deleted.setDeviceDeleted(true);
		mongoTemplate.save(deleted);
		ReportQueryElement query = new ReportQueryElement();

		// getUserId holds the user name here, and the deleted B-OLD is absent.
		assertThat(reportService.getAllBackupOverviewElementsByNewQuery(cloud, query, "BACKUP"))
				.extracting(BackupOverviewElement::getUserId, BackupOverviewElement::getDeviceName,
						BackupOverviewElement::getStorageUtilized)
				.containsExactlyInAnyOrder(tuple("alice", "A-LAPTOP", "2.00 GB"), tuple("alice", "A-DESK", "1.00 MB"),
						tuple("bob", "B-LAPTOP", "3.00 GB"));
		assertThat(reportService.getCountAllOverviews(cloud, query)).isEqualTo(3);
		// The cloud overload with 0 and false returns the same three devices.
		assertThat(reportService.getAllBackupOverviewElements(cloud, 0, false))
				.extracting(BackupOverviewElement::getDeviceName).hasSize(3);
		assertThat(reportService.getAllBackupOverviewElementsForUser(cloud, "bob", "", 0, "BACKUP"))
				.extracting(BackupOverviewElement::getDeviceName).containsExactly("B-LAPTOP");
		// This overload gives one row per user: alice with her laptop's status and storage, and
		// bob and root with null device fields. root appears here even though the new query leaves
		// super admins out.
		assertThat(reportService.getAllBackupOverviewElements(CLOUD, "acme", "", 0))
				.extracting(BackupOverviewElement::getUserId, BackupOverviewElement::getDeviceName,
						BackupOverviewElement::getLastBkpStatus, BackupOverviewElement::getStorageUtilized)
				.containsExactly(tuple("alice", "A-LAPTOP", "COMPLETED", "2.00 GB"), tuple("bob", null, null, null),
						tuple("root", null, null, null));
	}

	@Test
	void overviewAddsDeviceLessUsersOnlyWhenAskedAndNeverSuperAdmins() {
		user("carol", false);
		// root, a super admin, now has an overview as well, which both calls below must still
		// leave out.
		overview("root", "R-LAPTOP", "uuid-r1", 1024L, 0L);
		ReportQueryElement query = new ReportQueryElement();

		assertThat(reportService.getAllBackupOverviewElementsByNewQuery(cloud, query, "BACKUP"))
				.extracting(BackupOverviewElement::getUserId).containsOnly("alice", "bob");
		query.setUserWithoutDeviceEnabled(true);
		// With the flag, carol is added; hasSize 4 counts alice's two devices, bob's one and
		// carol's row without a device.
		assertThat(reportService.getAllBackupOverviewElementsByNewQuery(cloud, query, "BACKUP"))
				.extracting(BackupOverviewElement::getUserId).containsOnly("alice", "bob", "carol").hasSize(4);
	}

	private User user(String name, boolean superAdmin) {
		return seedUser(CLOUD, name, user -> {
			user.append("emailId", name + "@acme.example");
			user.append("policyName", "Laptops");
			user.append("active", true);
			user.append("backupEnabled", true);
			user.append("superAdmin", superAdmin);
			// Created 30 days back, later than the 40-day install date that the overviews carry.
			user.append("createdTimestamp", String.valueOf(NOW - 30 * DAY));
		});
	}

	private DeviceBackupOverView overview(String user, String device, String uuid, long storage, long lastSuccessfulEnd) {
		Document overview = new Document();
		overview.append("cloudId", CLOUD);
		overview.append("userName", user);
		overview.append("deviceName", device);
		overview.append("deviceUUID", uuid);
		overview.append("policyName", "Laptops");
		overview.append("storageUtilized", storage);
		overview.append("lastSuccessfulBackupEndTime", lastSuccessfulEnd);
		// History elements report this install date as their created timestamp.
		overview.append("epaInstallationDate", String.valueOf(NOW - 40 * DAY));
		overview.append("userActive", true);
		return store(DeviceBackupOverView.class, overview);
	}

	private BackupBatch batch(String user, String device, String uuid, String jobType, String status, long start) {
		// Every batch ends an hour after it starts, with "30/120" files and no error code.
		return seedBatch(CLOUD, user, device, uuid, jobType, status, start, start + HOUR, "30/120", null);
	}

	private void restoreEvent(String destUUID, String path) {
		Document file = new Document();
		file.append("filePath", path);
		// The nested file info marks the path as a folder; the event lookup expects both back
		// through its file element.
		file.append("folder", true);
		Document event = new Document();
		event.append("cloudId", CLOUD);
		event.append("destUUID", destUUID);
		event.append("folderName", path);
		event.append("fileInfo", file);
		store(RestoreEvents.class, event);
	}
}
