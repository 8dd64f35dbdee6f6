/*
 * Covers, for cloud 16, ReportService's backup overview workbook, the list, count and workbook of
 * assets not protected, and the data protection scorecard with the user sets behind it. Before
 * each test, seed stores three users and three device overviews whose last backup and last heard
 * times are offsets from NOW. Individual tests add devices or flags on top of that. Workbooks land
 * in fixed folders under names built from the query's display name and are read back with rows;
 * the list methods are asserted directly.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.service.ReportService;

/** Backup overview xlsx, assets not protected, scorecard and its user sets. */
class ReportServiceOverviewJobsExcelTest extends ReportTestBase {

	private static final int CLOUD = 16;
	/**
	 * Captured once, so every offset in seed and the helpers shares one base and ages come out as
	 * whole days such as 10 and 12.
	 */
	private static final long NOW = System.currentTimeMillis();
	private static final long HOUR = TimeUnit.HOURS.toMillis(1);
	private static final long DAY = TimeUnit.DAYS.toMillis(1);
	/** Scheduler display name: gives these tests their own file names in the shared fixed folders. */
	private static final String SCHEDULE = "jobsB";

	@Autowired
	private ReportService reportService;

	private Cloud cloud;

	@BeforeEach
	void seed() {
		cloud = seedCloud(CLOUD, "globex", "GLOBEX");
		user("alice");
		user("bob");
		user("carol");
		// The only device given a first backup end time; the tests expect alice alone as the user
		// whose first backup completed.
		overview("alice", "A-LAPTOP", NOW - DAY, NOW - HOUR, format(NOW - 20 * DAY));
		// Last backed up 10 days ago, which is outside a 7-day window, and heard 3 days ago, which
		// is outside a 2-day heard window.
		overview("alice", "A-OLD", NOW - 10 * DAY, NOW - 3 * DAY, null);
		overview("bob", "B-LAPTOP", NOW - 12 * DAY, NOW - HOUR, null);
	}

	@Test
	void backupOverviewWorkbook() throws Exception {
		File file = fresh("/zallavia/bkpOverview/Backup_OverviewStatus_From_Scheduler_" + SCHEDULE + ".xlsx");
		// Users without a device are added after the stored devices: aaron's row must still come first.
		user("aaron");
		ReportQueryElement query = query(7);
		// With this flag the users without a device, aaron and carol, get rows whose asset name is
		// "-".
		query.setUserWithoutDeviceEnabled(true);

		assertThat(reportService.createExcelForBackupOverview(cloud, query, "BACKUP")).isTrue();
		// Row 2 holds the column headings and device rows start at row 3, sorted by user name:
		// aaron, alice's two devices, bob, carol.
		List<List<String>> rows = rows(read(file.getPath()), 0);
		assertThat(rows.get(2)).startsWith("User ID", "Email ID", "User Status", "Asset Name");
		assertThat(rows.subList(3, rows.size())).extracting(row -> row.get(0), row -> row.get(3))
				.containsExactly(tuple("aaron", "-"), tuple("alice", "A-LAPTOP"), tuple("alice", "A-OLD"),
						tuple("bob", "B-LAPTOP"), tuple("carol", "-"));
	}

	@Test
	void backupOverviewWithNoMatchingDeviceWritesNothing() throws Exception {
		File file = fresh("/zallavia/bkpOverview/Backup_OverviewStatus_From_Scheduler_" + SCHEDULE + ".xlsx");
		ReportQueryElement query = query(7);
		// Every seeded user and device has policy "Laptops", so a "Servers" filter matches
		// nothing: the call returns false and no file is written.
		query.setPolicyNames(new ArrayList<>(Arrays.asList("Servers")));

		assertThat(reportService.createExcelForBackupOverview(cloud, query, "BACKUP")).isFalse();
		assertThat(file).doesNotExist();
	}

	@Test
	void assetsNotProtected() throws Exception {
		File file = fresh("/zallavia/reports/SystemNotProtected_From_Scheduler_" + SCHEDULE + ".xlsx");

		// With 7 days, only devices whose last backup is older than that count: A-OLD at 10 days
		// and B-LAPTOP at 12, while A-LAPTOP at 1 day is left out.
		assertThat(reportService.getNoBackup(cloud, "globex", query(7), "BACKUP", true))
				.extracting(BackupHistoryElement::getUserName, BackupHistoryElement::getDeviceName,
						BackupHistoryElement::getNoOfDaysNotBackedUp)
				.containsExactly(tuple("alice", "A-OLD", "10"), tuple("bob", "B-LAPTOP", "12"));
		assertThat(reportService.getNoBackupTotalCount(cloud, query(7), "BACKUP", true)).isEqualTo(2);
		assertThat(reportService.createExcelForNoBackup(cloud, "globex", query(7), "BACKUP", true)).isTrue();
		List<List<String>> rows = rows(read(file.getPath()), 0);
		assertThat(rows.subList(3, rows.size())).extracting(row -> row.get(0), row -> row.get(1))
				.containsExactly(tuple("alice", "A-OLD"), tuple("bob", "B-LAPTOP"));
	}

	@Test
	void notProtectedLeavesOutUsersProtectedElsewhereAndDevicesNotHeardLately() {
		// With false, alice is dropped because her A-LAPTOP was backed up a day ago, leaving bob's
		// only device.
		assertThat(reportService.getNoBackup(cloud, "globex", query(7), "BACKUP", false))
				.extracting(BackupHistoryElement::getDeviceName).containsExactly("B-LAPTOP");
		ReportQueryElement heardLately = query(7);
		heardLately.setIncludeDevicesHeardFrom(true);
		heardLately.setDaysToIncludeDevicesHeardFrom(2);
		// A 2-day heard window drops A-OLD, heard 3 days ago, and keeps B-LAPTOP, heard an hour
		// ago.
		assertThat(reportService.getNoBackup(cloud, "globex", heardLately, "BACKUP", true))
				.extracting(BackupHistoryElement::getDeviceName).containsExactly("B-LAPTOP");
		// Never heard from and no install date: kept, and the list does not fail on it.
		overview("carol", "C-NEW", NOW - 9 * DAY, 0L, null);
		// Removes the install date field from C-NEW's stored document, so the service meets it
		// missing.
		mongoTemplate.updateFirst(Query.query(Criteria.where("deviceName").is("C-NEW")),
				new Update().unset("epaInstallationDate"), DeviceBackupOverView.class);
		assertThat(reportService.getNoBackup(cloud, "globex", heardLately, "BACKUP", true))
				.extracting(BackupHistoryElement::getDeviceName).containsExactly("B-LAPTOP", "C-NEW");
	}

	@Test
	void notProtectedCountMatchesTheList() {
		// bob's stale device is stored before his fresh one; carol's stale device is blocked.
		overview("bob", "B-PHONE", NOW - DAY, NOW - HOUR, null);
		overview("carol", "C-BLOCKED", NOW - 9 * DAY, NOW - HOUR, null);
		// Sets the deviceBolcked field on carol's only device, and the expected results below
		// leave that device out.
		mongoTemplate.updateFirst(Query.query(Criteria.where("deviceName").is("C-BLOCKED")),
				new Update().set("deviceBolcked", true), DeviceBackupOverView.class);
		ReportQueryElement heardLately = query(7);
		heardLately.setIncludeDevicesHeardFrom(true);
		heardLately.setDaysToIncludeDevicesHeardFrom(2);

		assertThat(reportService.getNoBackup(cloud, "globex", query(7), "BACKUP", false)).isEmpty();
		assertThat(reportService.getNoBackupTotalCount(cloud, query(7), "BACKUP", false)).isZero();
		// With the heard window and true, A-OLD drops for being heard 3 days ago, B-PHONE for its
		// recent backup and C-BLOCKED for its flag, leaving B-LAPTOP.
		assertThat(reportService.getNoBackup(cloud, "globex", heardLately, "BACKUP", true))
				.extracting(BackupHistoryElement::getDeviceName).containsExactly("B-LAPTOP");
		assertThat(reportService.getNoBackupTotalCount(cloud, heardLately, "BACKUP", true)).isEqualTo(1);
	}

	@Test
	void scorecardSummaryAndWorkbook() throws Exception {
		File file = fresh("/zallavia/reports/DataProtectionScorecard_From_Scheduler_" + SCHEDULE + ".xlsx");

		CloudOverviewElement summary = reportService.getBackupSummary(cloud, query(7), "BACKUP");
		// Expected: 3 active users, 2 with devices, carol without one, and alice alone with a
		// first backup. The heard and protected figures are taken over the 2 users with devices,
		// so 2 heard is 100% and alice alone protected is 50%.
		assertThat(summary).extracting(CloudOverviewElement::getActiveBackupUsers,
				CloudOverviewElement::getUserWithDevices, CloudOverviewElement::getUserWithOutDevices,
				CloudOverviewElement::getUserWithFirstBkpCompleted, CloudOverviewElement::getNoOfUsersHeardCount,
				CloudOverviewElement::getNoOfUsersProtected)
				.containsExactly("3", "2", "1", "1", "2(100%)", "1(50%)");
		assertThat(reportService.createExcelBackupSummary(cloud, query(7), "BACKUP")).isTrue();
		assertThat(rows(read(file.getPath()), 0)).contains(Arrays.asList("Active Users", "3"),
				Arrays.asList("Users with at least one device assigned", "2"));
	}

	@Test
	void scorecardWithoutQueryUsesEveryDeviceAndSevenDays() {
		// A null query gives the same heard and protected figures as the 7-day query above.
		assertThat(reportService.getBackupSummary(cloud, null, "BACKUP"))
				.extracting(CloudOverviewElement::getNoOfUsersHeardCount, CloudOverviewElement::getNoOfUsersProtected)
				.containsExactly("2(100%)", "1(50%)");
	}

	@Test
	void scorecardUserSets() {
		assertThat(reportService.getUsersWithatLeastDeviceAssigned(query(7), "BACKUP", cloud))
				.containsExactlyInAnyOrder("alice", "bob");
		assertThat(reportService.getUsersHadHeartBeat(query(7), "BACKUP", cloud)).containsOnly("alice", "bob");
		assertThat(reportService.getUsersProtect(query(7), "BACKUP", cloud)).containsOnly("alice");
		// Takes the cloud id and an empty list rather than a query; alice is the only user with a
		// first backup end time.
		assertThat(reportService.getFullBkpCompletedByProductType(CLOUD, new ArrayList<>(), "BACKUP"))
				.containsOnly("alice");
	}

	@Test
	void userSetsLeaveOutBlockedDevicesAndDefaultToSevenDaysWithoutQuery() {
		// C-LAPTOP was backed up a day ago and heard an hour ago, so only its blocked flag keeps
		// carol out of both sets.
		DeviceBackupOverView blocked = overview("carol", "C-LAPTOP", NOW - DAY, NOW - HOUR, null);
		blocked.setDeviceBolcked(true);
		mongoTemplate.save(blocked);

		assertThat(reportService.getUsersHadHeartBeat(null, "BACKUP", cloud)).containsOnly("alice", "bob");
		assertThat(reportService.getUsersProtect(null, "BACKUP", cloud)).containsOnly("alice");
	}

	/**
	 * Every query carries SCHEDULE as its display name, which the file names passed to fresh
	 * expect.
	 */
	private static ReportQueryElement query(int days) {
		ReportQueryElement query = new ReportQueryElement();
		query.setNoOfDays(days);
		query.setDisplayName(SCHEDULE);
		return query;
	}

	private void user(String name) {
		seedUser(CLOUD, name, user -> {
			user.append("emailId", name + "@globex.example");
			user.append("policyName", "Laptops");
			user.append("active", true);
			user.append("backupEnabled", true);
		});
	}

	/** A device of the user whose last backup completed {@code lastEnd}, last heard {@code heard}. */
	private DeviceBackupOverView overview(String user, String device, long lastEnd, long heard, String firstEnd) {
		Document overview = new Document();
		overview.append("cloudId", CLOUD);
		overview.append("userName", user);
		overview.append("emailId", user + "@globex.example");
		overview.append("deviceName", device);
		overview.append("deviceUUID", "uuid-" + device);
		overview.append("policyName", "Laptops");
		overview.append("lastBkpStatus", "COMPLETED");
		// Every device shares a first backup start 20 days ago and only firstEnd varies; a null
		// firstEnd stores a null field.
		overview.append("firstBkpStartTime", format(NOW - 20 * DAY));
		overview.append("firstBkpEndTime", firstEnd);
		overview.append("lastBkpEndTime", format(lastEnd));
		// The successful end is stored as millis here, while the two fields around it hold
		// formatted dates.
		overview.append("lastSuccessfulBackupEndTime", lastEnd);
		overview.append("lastSuccessfulBkp", format(lastEnd));
		overview.append("lastHeardTime", heard);
		overview.append("epaInstallationDate", String.valueOf(NOW - 30 * DAY));
		overview.append("userActive", true);
		return store(DeviceBackupOverView.class, overview);
	}
}
