/*
 * Seeds one cloud with sync users, daily sync totals, device backup overviews and latest-version
 * sizes, then checks the sync overview, storage utilisation and device heartbeat reports of
 * ReportService. It checks each report as a list, a count, an xlsx workbook and, for heartbeats, a
 * PDF. Workbooks returned through a response are fetched from its signedUrl header under REPORTS,
 * while scheduler workbooks are read from fixed paths first passed to fresh. Every test runs after
 * seed() has stored the cloud with a sync-user allowance of 50 and then adds only the documents it
 * needs. Each report's success flag and upload header are also pinned for seeds that match no
 * rows.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DailySyncOverView;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.LatestDeviceBackupInfo;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.SyncOverView;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.service.ReportService;

/** Sync overview, storage utilisation, device heartbeat (list, count, xlsx, pdf). */
class ReportServiceDashboardJobsFilesTest extends ReportTestBase {

	/**
	 * Cloud id stamped on every seeded document and passed to the report calls, so reports see
	 * only this test's data.
	 */
	private static final int CLOUD = 21;
	/**
	 * Folder under which downloadAndCompare looks for workbooks and PDFs uploaded through a
	 * response.
	 */
	private static final String REPORTS = "/zallavia/reports/umbrella/";
	/**
	 * Captured once, so seeded timestamps and the expected date strings built from them in the
	 * same test agree; every date is NOW minus whole DAY steps.
	 */
	private static final long NOW = System.currentTimeMillis();
	private static final long DAY = TimeUnit.DAYS.toMillis(1);
	/**
	 * One gibibyte counted in KB, the unit the seeded size fields hold: 2 * GB prints as "2.00
	 * GB", while a plain 2048 prints as "2.00 MB".
	 */
	private static final long GB = 1024 * 1024;
	/** Scheduler display name: gives the storage workbook its own name in the shared fixed folder. */
	private static final String SCHEDULE = "jobsC";

	@Autowired
	private ReportService reportService;

	private Cloud cloud;

	@BeforeEach
	void seed() {
		seedCloud(CLOUD, "umbrella", "UMBRELLA");
		// The allowance of 50 is what the unranged sync overview reports as its total users, and
		// updateCloud hands back the Cloud the report calls receive.
		cloud = updateCloud(CLOUD, Update.update("noOfSyncUsersAllowed", 50));
	}

	@Test
	void syncOverviewListsAndWorkbooks() throws Exception {
		seedSync();
		Document total = new Document();
		total.append("cloudId", CLOUD);
		total.append("totalFilesShared", 12);
		total.append("totalSizeUploaded", 2048);
		// Cloud-wide totals read only by the unranged overview; the daily documents below feed the
		// dated rows.
		store(SyncOverView.class, total);
		daily(NOW - 2 * DAY, 3, 2 * GB);
		daily(NOW - DAY, 4, 3 * GB);
		// Ten days back, outside the three-day window, so this row must not appear in any ranged
		// output.
		daily(NOW - 10 * DAY, 99, GB);
		File users = fresh("/zallavia/bkpOverview/Sync_User_OverviewStatus.xlsx");

		// Unranged: users is the allowance "50", not a count of seeded users, and files and size
		// come straight from the SyncOverView document.
		assertThat(reportService.getSyncOverview(CLOUD, cloud)).extracting(SyncOverviewElement::getTotalUsers,
				SyncOverviewElement::getTotalFilesShared, SyncOverviewElement::getTotalSizeUploaded)
				.containsExactly("50", "12", "2048");
		// Window from three days ago to today keeps the rows at minus two and minus one day in
		// date order; users "2" are sam and tom, the active users with a sync policy.
		assertThat(reportService.getSyncOverview(CLOUD, cloud, day(NOW - 3 * DAY), day(NOW)))
				.extracting(SyncOverviewElement::getTotalUsers, SyncOverviewElement::getTotalFilesShared,
						SyncOverviewElement::getOverViewDate)
				.containsExactly(tuple("2", "3", String.valueOf(NOW - 2 * DAY)), tuple("2", "4", String.valueOf(NOW - DAY)));
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertThat(reportService.createExcelForSyncOverview(CLOUD, cloud, day(NOW - 3 * DAY), day(NOW), response)).isTrue();
		// Sheet 0 has its header in row 2 and data from row 3; 2 * GB uploaded shows as "2.00 GB"
		// and the two unseeded columns show "0" and "0.00 MB".
		List<List<String>> rows = rows(downloadAndCompare(response.getHeader("signedUrl"), REPORTS), 0);
		assertThat(rows.get(2)).startsWith("Overview Date", "Users", "Total Files Shared");
		assertThat(rows.subList(3, rows.size())).containsExactly(
				List.of(date(NOW - 2 * DAY), "2", "3", "0", "2.00 GB", "0.00 MB"),
				List.of(date(NOW - DAY), "2", "4", "0", "3.00 GB", "0.00 MB"));
		// The scheduler overload takes only the cloud id and writes the per-user workbook to the
		// fixed path prepared above; rows 2 to 4 hold sam, tom and uma in that order, with sam's
		// 2048 KB shown as "2.00 MB".
		reportService.createExcelForSyncOverview(CLOUD);
		assertThat(rows(read(users.getPath()), 0).subList(2, 5)).extracting(row -> row.get(0), row -> row.get(3))
				.containsExactly(tuple("sam", "2.00 MB"), tuple("tom", "0.00 MB"), tuple("uma", "0.00 MB"));
	}

	@Test
	void syncOverviewOfAnEmptyRangeUploadsNothing() {
		seedSync();
		daily(NOW - 10 * DAY, 99, GB);
		MockHttpServletResponse response = new MockHttpServletResponse();

		// With no SyncOverView stored, files shared comes back null rather than "0".
		assertThat(reportService.getSyncOverview(CLOUD, cloud).getTotalFilesShared()).isNull();
		assertThat(reportService.getSyncOverview(CLOUD, cloud, day(NOW - 3 * DAY), day(NOW))).isEmpty();
		// The workbook call still returns true for an empty window but sets no signedUrl, so true
		// alone does not mean a file was uploaded.
		assertThat(reportService.createExcelForSyncOverview(CLOUD, cloud, day(NOW - 3 * DAY), day(NOW), response)).isTrue();
		assertThat(response.getHeader("signedUrl")).isNull();
	}

	@Test
	void storageUtilisation() throws Exception {
		// Worked example: 2 GB in cloud plus 512 MB in PG gives 2.5 GB actually used, and (4 -
		// 2.5) / 4 gives the 37.50% compression.
		overview("alice", "A-LAPTOP", "Laptops", o -> sizes(o, 4 * GB, 2 * GB, GB / 2));
		// A negative in-PG size shows as "0.00 MB" and adds nothing, so actual is the 1.5 GB in
		// cloud and (2 - 1.5) / 2 gives 25.00%.
		overview("bob", "B-LAPTOP", "Laptops", o -> sizes(o, 2 * GB, 3 * GB / 2, -5));
		// Under the Servers policy, so the Laptops filter keeps carol out of every result.
		overview("carol", "C-SRV", "Servers", o -> sizes(o, 9 * GB, 9 * GB, 0));
		latest("A-LAPTOP", GB);
		// Two records for one device add up to A-LAPTOP's 1.50 GB latest-version size; B-LAPTOP
		// has none and shows "0.00 MB".
		latest("A-LAPTOP", GB / 2);
		ReportQueryElement query = storageQuery("");
		File file = fresh("/zallavia/bkpOverview/Storage_Utilization_Report_From_Scheduler_" + SCHEDULE + ".xlsx");

		assertThat(reportService.getDailyUserBackupOverviewForReport(CLOUD, query)).extracting(
				DailyUserBackupOverViewElement::getDeviceName, DailyUserBackupOverViewElement::getStorageUsedInPg,
				DailyUserBackupOverViewElement::getActualStorageUtilized,
				DailyUserBackupOverViewElement::getTotalSizeOfBackupFileCompressionRatio,
				DailyUserBackupOverViewElement::getTotalSizeOfDataInCurrentBackupLatestVersion)
				.containsExactly(tuple("A-LAPTOP", "512.00 MB", "2.50 GB", "37.50%", "1.50 GB"),
						tuple("B-LAPTOP", "0.00 MB", "1.50 GB", "25.00%", "0.00 MB"));
		assertThat(reportService.getCountStorageUtilizeReport(cloud, query)).isEqualTo(2);
		// Pages are taken after ordering: one row after skipping one leaves only bob, and the
		// policy statistics call honours the same paging.
		query.setRowsPerPage(1);
		query.setSkipValue(1);
		assertThat(reportService.getDailyUserBackupOverview(cloud, query))
				.extracting(DailyUserBackupOverViewElement::getUserName).containsExactly("bob");
		assertThat(reportService.getStorageStatisticsForPolicy(CLOUD, query))
				.extracting(DailyUserBackupOverViewElement::getUserName).containsExactly("bob");
		// A fresh query is built because the previous one now carries paging; the workbook goes to
		// the fixed path named with SCHEDULE.
		assertThat(reportService.createExcelForDailyBkpOverview(cloud, storageQuery(""), true, false)).isTrue();
		List<List<String>> rows = rows(read(file.getPath()), 0);
		// Row 1 echoes the policy filter, and data rows from row 3 run user, device, PG, cloud,
		// actual, total, ratio and latest size.
		assertThat(rows.get(1)).containsExactly("Policy Name :Laptops   ");
		assertThat(rows.subList(3, rows.size())).containsExactly(
				List.of("alice", "A-LAPTOP", "512.00 MB", "2.00 GB", "2.50 GB", "4.00 GB", "37.50%", "1.50 GB"),
				List.of("bob", "B-LAPTOP", "0.00 MB", "1.50 GB", "1.50 GB", "2.00 GB", "25.00%", "0.00 MB"));
	}

	@Test
	void storageOfAUserWithoutDevicesWritesNothing() {
		overview("alice", "A-LAPTOP", "Laptops", o -> sizes(o, 4 * GB, 2 * GB, GB / 2));
		File file = fresh("/zallavia/bkpOverview/Storage_Utilization_Report_From_Scheduler_" + SCHEDULE + ".xlsx");

		assertThat(reportService.getDailyUserBackupOverview(cloud, storageQuery("nobody"))).isEmpty();
		assertThat(reportService.getCountStorageUtilizeReport(cloud, storageQuery("nobody"))).isZero();
		// Unlike the sync overview, an empty result makes this call return false and leaves no
		// file behind.
		assertThat(reportService.createExcelForDailyBkpOverview(cloud, storageQuery("nobody"), true, false)).isFalse();
		assertThat(file).doesNotExist();
	}

	@Test
	void deviceHeartbeatListCountWorkbookAndPdf() throws Exception {
		seedHeartbeats();
		// Seven days of silence: alice, last heard 10 days ago, and carol, never heard but
		// installed 20 days ago, qualify; bob was heard a day ago, and D-ONEDRIVE and E-BLOCKED
		// are left out by type and block flag.
		ReportQueryElement query = heartbeatQuery(7);

		assertThat(reportService.getLastAgentServerConnectionDetails(cloud, query)).extracting(
				DevicePolicyDetailsElement::getUserName, DevicePolicyDetailsElement::getDeviceName,
				DevicePolicyDetailsElement::getFormatedTime)
				.containsExactly(tuple("alice", "A-LAPTOP", format(NOW - 10 * DAY)),
						tuple("carol", "C-DESK", format(NOW - 20 * DAY)));
		assertThat(reportService.countOfLastAgentServerConnectionDetails(cloud, query)).isEqualTo(2);
		MockHttpServletResponse xlsx = new MockHttpServletResponse();
		assertThat(reportService.generateReportForAgentLastServerConection(cloud, query, xlsx)).isTrue();
		// Data rows start at row 4 after the header rows; the date column and the time column are
		// split from the same timestamp.
		List<List<String>> rows = rows(downloadAndCompare(xlsx.getHeader("signedUrl"), REPORTS), 0);
		assertThat(rows.get(1)).containsExactly("Number of days :7   ");
		assertThat(rows.subList(4, rows.size())).containsExactly(
				List.of("alice", "A-LAPTOP", date(NOW - 10 * DAY), format(NOW - 10 * DAY).substring(12)),
				List.of("carol", "C-DESK", date(NOW - 20 * DAY), format(NOW - 20 * DAY).substring(12)));
		MockHttpServletResponse pdf = new MockHttpServletResponse();
		// The PDF numbers its rows and prints device before user, unlike the workbook's user-first
		// order.
		assertThat(reportService.createPdfForAgentToServerConnectionReport(cloud, query, "BACKUP", pdf)).isTrue();
		String text = pdfText(downloadAndCompare(pdf.getHeader("signedUrl"), REPORTS));
		assertThat(text).contains("Number of days :7", "1 A-LAPTOP alice " + format(NOW - 10 * DAY),
				"2 C-DESK carol " + format(NOW - 20 * DAY));
		assertThat(text).doesNotContain("B-LAPTOP", "D-ONEDRIVE", "E-BLOCKED");
	}

	@Test
	void heartbeatWithNoDeviceSilentLongEnoughUploadsNoWorkbook() {
		seedHeartbeats();
		// No counted device has been silent 60 days: carol's 20 days is the oldest, and the 30-day
		// devices are excluded anyway.
		ReportQueryElement query = heartbeatQuery(60);
		MockHttpServletResponse response = new MockHttpServletResponse();

		assertThat(reportService.getLastAgentServerConnectionDetails(cloud, query)).isEmpty();
		assertThat(reportService.countOfLastAgentServerConnectionDetails(cloud, query)).isZero();
		// Here the empty case returns false with no header, unlike the sync overview's true.
		assertThat(reportService.generateReportForAgentLastServerConection(cloud, query, response)).isFalse();
		assertThat(response.getHeader("signedUrl")).isNull();
	}

	/** Users sam and tom hold a sync policy (sam has synced 2 MB), uma does not, vic is inactive. */
	private void seedSync() {
		Document synced = new Document();
		// 2048 KB, shown for sam as "2.00 MB" in the users workbook.
		synced.append("storageUtilized", 2048);
		user("sam", "Sync", true, synced);
		user("tom", "Sync", true, null);
		user("uma", null, true, null);
		user("vic", "Sync", false, null);
	}

	private void seedHeartbeats() {
		// The defaults in overview leave lastHeardTime at 0, so carol below is dated only by her
		// install date, which is stored as a String.
		overview("alice", "A-LAPTOP", "Laptops", o -> o.append("lastHeardTime", NOW - 10 * DAY));
		overview("bob", "B-LAPTOP", "Laptops", o -> o.append("lastHeardTime", NOW - DAY));
		overview("carol", "C-DESK", "Laptops", o -> o.append("epaInstallationDate", String.valueOf(NOW - 20 * DAY)));
		// Silent long enough but of type ONEDRIVE, so excluded from the heartbeat report.
		overview("dan", "D-ONEDRIVE", "M365", o -> { o.append("deviceType", "ONEDRIVE"); o.append("lastHeardTime", NOW - 30 * DAY); });
		// Silent long enough but flagged in deviceBolcked, so excluded from the heartbeat report.
		overview("eve", "E-BLOCKED", "Laptops", o -> { o.append("deviceBolcked", true); o.append("lastHeardTime", NOW - 30 * DAY); });
	}

	/**
	 * Always filters to the Laptops policy; with "" the tests get alice and bob, with "nobody" no
	 * row, and SCHEDULE names the scheduler workbook.
	 */
	private static ReportQueryElement storageQuery(String userName) {
		ReportQueryElement query = new ReportQueryElement();
		query.setPolicyNames(new ArrayList<>(List.of("Laptops")));
		query.setUserName(userName);
		query.setDisplayName(SCHEDULE);
		return query;
	}

	/**
	 * Only the silence threshold in days is set; paging and filters keep their defaults.
	 */
	private static ReportQueryElement heartbeatQuery(int days) {
		ReportQueryElement query = new ReportQueryElement();
		query.setNoOfDays(days);
		return query;
	}

	/**
	 * All three sizes are in KB; inPg may be negative to check it is treated as zero.
	 */
	private static void sizes(Document overview, long total, long inCloud, long inPg) {
		overview.append("storageUtilized", total);
		overview.append("storageUtilizedInCloud", inCloud);
		overview.append("storageUtilizedInPg", inPg);
	}

	/**
	 * The user document gets an email built from the name, and synced may be null, which leaves
	 * userSyncOverView null.
	 */
	private void user(String name, String syncPolicy, boolean active, Document synced) {
		seedUser(CLOUD, name, user -> {
			user.append("emailId", name + "@umbrella.example");
			user.append("active", active);
			user.append("userSyncOverView", synced);
		});
		// The sync policy is stored by the sync product; this module only reads it.
		mongoTemplate.updateFirst(Query.query(Criteria.where("userName").is(name)),
				Update.update("syncPolicyName", syncPolicy), User.class);
	}

	/**
	 * The date goes in as epoch millis, and the ranged overview echoes it back as the string of
	 * that number.
	 */
	private void daily(long date, long shared, long uploadedKb) {
		Document daily = new Document();
		daily.append("cloudId", CLOUD);
		daily.append("overViewDate", date);
		daily.append("totalFilesShared", shared);
		daily.append("totalSizeUploaded", uploadedKb);
		store(DailySyncOverView.class, daily);
	}

	/**
	 * The device UUID is built the same way as in latest(), which links the two records; settings
	 * run last, so they can replace any default such as deviceType or lastHeardTime.
	 */
	private void overview(String user, String device, String policy, Consumer<Document> settings) {
		Document overview = new Document();
		overview.append("cloudId", CLOUD);
		overview.append("userName", user);
		overview.append("deviceName", device);
		overview.append("deviceUUID", "uuid-" + device);
		overview.append("deviceType", "BACKUP");
		overview.append("policyName", policy);
		overview.append("userActive", true);
		// Stored overviews always hold a last-heard time: 0 until the agent is first heard.
		overview.append("lastHeardTime", 0L);
		settings.accept(overview);
		store(DeviceBackupOverView.class, overview);
	}

	/**
	 * Matched to an overview only by cloud and the "uuid-" + device UUID, so several records for
	 * one device add up.
	 */
	private void latest(String device, long size) {
		Document info = new Document();
		info.append("cloudId", CLOUD);
		info.append("deviceUUID", "uuid-" + device);
		info.append("latestVersionsSize", size);
		store(LatestDeviceBackupInfo.class, info);
	}

	/**
	 * Month-first form taken by the ranged sync overview's from and to arguments.
	 */
	private static String day(long millis) {
		return format("MM/dd/yyyy", millis);
	}

	/**
	 * Form in which the workbooks print dates, used for the expected date cells.
	 */
	private static String date(long millis) {
		return format("dd-MMM-yyyy", millis);
	}
}
