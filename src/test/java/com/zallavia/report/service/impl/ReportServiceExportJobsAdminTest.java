/*
 * Integration tests for the report service's admin exports, run against MongoDB through
 * mongoTemplate: policy PDFs, the malware scan row, user migration reports, scheduled report
 * configurations and the per-cloud report config lookup. Before each test, seed creates cloud 62
 * with CloudProperties.hostedSetup set to false and a portal whose BLUDRIVE_MODE is "false". It
 * also stores a Laptops policy and a Servers policy in each of the four policy collections.
 * Exports are read back through their signedUrl header with exported, and laptopsPdf also checks
 * that no Servers detail appears in the Laptops PDF.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.paracloud.element.UserMTBackupElement;
import com.zallavia.paracloud.element.UserMigratedElement;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.GlobalExcludedFolders;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.MigrationStatus;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.PortalProperties;
import com.zallavia.pcbd.domain.ReportConfig;
import com.zallavia.pcbd.domain.ReportScheduler;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.service.ReportService;

/**
 * The policy PDFs, user migration, the scheduled report configs and the report config lookup.
 */
class ReportServiceExportJobsAdminTest extends ReportTestBase {

	/**
	 * Cloud id for every seeded record; CLOUD + 1 is used as a second cloud whose records must not
	 * show up in any result.
	 */
	private static final int CLOUD = 62;
	private static final String NAME = "jobsd-admin";
	/**
	 * Taken once per class load, so every seeded timestamp and every expected formatted date come
	 * from the same instant; e.g. ben's migration at NOW - DAY is later than ann's at NOW - 2 *
	 * DAY.
	 */
	private static final long NOW = System.currentTimeMillis();
	private static final long DAY = TimeUnit.DAYS.toMillis(1);
	/**
	 * Passed to downloadAndCompare as the folder the exports are expected in; it is built from
	 * NAME, so it matches the cloud seeded as jobsd-admin.
	 */
	private static final String FOLDER = "/zallavia/reports/" + NAME;
	/**
	 * Row label that the sync policy PDF carries only when the cloud's own licence lists "AV Scan
	 * Enabled".
	 */
	private static final String AV_SCAN_ROW = "Malware Scan during file upload";

	@Autowired
	private ReportService reportService;

	private Cloud cloud;

	@BeforeEach
	void seed() {
		// The returned Cloud is passed to every export; the update that follows sets hostedSetup
		// to false on the stored CloudProperties for this cloud.
		cloud = seedCloud(CLOUD, NAME, "AdminMark");
		mongoTemplate.updateFirst(query(where("cloudId").is(CLOUD)), Update.update("hostedSetup", false),
				CloudProperties.class);
		Document portal = new Document();
		portal.append("cloudId", CLOUD);
		portal.append("componentsProperties", Map.of("BLUDRIVE_MODE", "false"));
		store(PortalProperties.class, portal);
		// Both policies go into each of the four collections, so every PDF export has a second
		// policy under the same cloud that it must leave out by name.
		for (Class<?> kind : List.of(BackupPolicy.class, SyncPolicy.class, OfficeBackupPolicy.class,
				GmailBackupPolicy.class)) {
			policy(kind, "Laptops", "Nightly", "C:/Users/Documents");
			policy(kind, "Servers", "Hourly", "D:/Data");
		}
	}

	@Test
	void policyPdfs() throws Exception {
		// The admin flag is the role this test exports under; mspExportDependsOnTheUsersRole uses
		// the same policy with other roles.
		User admin = user("admin", u -> u.append("admin", true));
		// Without MSP mode, the admin's PDF shows the policy's own excluded C:/Temp, and the
		// schedule appears as "Nightly - 22:00", the scheduleName followed by its time.
		assertThat(laptopsPdf(r -> reportService.createPdfForPolicy(cloud, "Laptops", admin, r))).contains(
				"Laptops policy", "Nightly - 22:00", "C:/Users/Documents", "C:/Temp", "Blukrypt Search Algorithm");
		assertThat(laptopsPdf(r -> reportService.createPdfForSyncPolicy(cloud, "Laptops", r))).contains(
				"Laptops policy", "Share Domain Type", "Create MiniCloud");
		assertThat(laptopsPdf(r -> reportService.createPdfForOfficePolicy(cloud, "Laptops", "Exchange", r)))
				.contains("Nightly - 22:00", "Maximum Permissible Attachment Size (In MB)", "C:/Users/Documents");
		assertThat(laptopsPdf(r -> reportService.createPdfForGmailPolicy(cloud, "Laptops", "GMAIL", r))).contains(
				"Nightly - 22:00", "Content Index", "C:/Users/Documents");
		// No policy named "Desktops" is stored, so the call returns false and sets no signedUrl
		// header.
		MockHttpServletResponse unknown = new MockHttpServletResponse();
		assertThat(reportService.createPdfForPolicy(cloud, "Desktops", admin, unknown)).isFalse();
		assertThat(unknown.getHeader("signedUrl")).isNull();
	}

	@Test
	void malwareScanRowOnlyWithTheCloudsOwnLicence() throws Exception {
		// A licence for the other cloud must not add the row, even though it lists the feature;
		// the document goes straight into the "license" collection.
		mongoTemplate.insert(licence(CLOUD + 1), "license");
		assertThat(laptopsPdf(r -> reportService.createPdfForSyncPolicy(cloud, "Laptops", r))).doesNotContain(AV_SCAN_ROW);

		// Once the cloud's own licence lists "AV Scan Enabled", the same export includes the row.
		mongoTemplate.insert(licence(CLOUD), "license");
		assertThat(laptopsPdf(r -> reportService.createPdfForSyncPolicy(cloud, "Laptops", r))).contains(AV_SCAN_ROW);
	}

	@Test
	void mspExportDependsOnTheUsersRole() throws Exception {
		// Turns on MSP mode through a cloudCustomisableDetails entry named "MSP Environment
		// Enabled" and reassigns cloud, so the exports see the updated document.
		cloud = updateCloud(CLOUD, Update.update("cloudCustomisableDetails",
				List.of(new Document("name", "MSP Environment Enabled"))));
		// A cloud-wide excluded folder that equals one of the policy's own excluded folders.
		Document global = new Document();
		global.append("cloudId", CLOUD);
		global.append("folderPath", "C:/Temp");
		store(GlobalExcludedFolders.class, global);

		// A user with neither the admin nor the readOnlyAdmin flag: the call still returns true,
		// but it writes no signedUrl header, so no file is handed out.
		MockHttpServletResponse plainUser = new MockHttpServletResponse();
		assertThat(reportService.createPdfForPolicy(cloud, "Laptops", user("admin", u -> {}), plainUser)).isTrue();
		assertThat(plainUser.getHeader("signedUrl")).isNull();

		// A read-only admin under MSP: C:/Temp, which the global list also excludes, drops out,
		// C:/Cache stays, and the email alert section is left out.
		User readOnly = user("admin", u -> u.append("readOnlyAdmin", true));
		assertThat(laptopsPdf(r -> reportService.createPdfForPolicy(cloud, "Laptops", readOnly, r))).contains(
				"C:/Users/Documents", "C:/Cache").doesNotContain("C:/Temp", "Email Alert Configurations");
	}

	@Test
	void scheduledReportConfigs() {
		User admin = user("admin", u -> u.append("admin", true));
		// Weekly: time "09:30" with days "MON,WED" becomes "0 30 09 ? * MON,WED", that is second
		// 0, minute 30, hour 09, no day of month, every month, those weekdays.
		assertThat(reportService.saveReportConfigByScheduler(CLOUD,
				config("sendBackupHistoryReportTimer", "Weekly", "09:30", "MON,WED", null), admin)).isTrue();
		// Yearly: time "18:05" with date "12/25" becomes "0 05 18 25 12 ?", day 25 of month 12
		// with the weekday field open, so the date is read as month/day.
		assertThat(reportService.saveReportConfigByScheduler(CLOUD,
				config("sendRestoreHistoryReportTimer", "Yearly", "18:05", null, "12/25"), admin)).isTrue();
		// Raw documents are read so that the stored field names, cronExprestion and createdBy, are
		// checked as stored; createdBy holds the saving user's name.
		assertThat(schedulers()).extracting(s -> s.get("cloudId"), s -> s.get("displayName"),
				s -> s.get("cronExprestion"), s -> s.get("createdBy"))
				.containsExactly(tuple(CLOUD, "Weekly", "0 30 09 ? * MON,WED", "admin"),
						tuple(CLOUD, "Yearly", "0 05 18 25 12 ?", "admin"));

		// getAllReportConfig turns each stored cron back into the time, days and date that were
		// saved, with null where a field was not given.
		assertThat(reportService.getAllReportConfig(CLOUD)).extracting(ReportSchedulerElement::getDisplayName,
				ReportSchedulerElement::getTime, ReportSchedulerElement::getDays, ReportSchedulerElement::getDate)
				.containsExactly(tuple("Weekly", "09:30", "MON,WED", null), tuple("Yearly", "18:05", null, "12/25"));
		assertThat(reportService.getReportSchedulerNames(CLOUD,
				List.of("sendBackupHistoryReportTimer", "sendRestoreHistoryReportTimer")))
				.extracting(ReportSchedulerElement::getDisplayName).containsExactly("Weekly", "Yearly");
		List<ReportSchedulerElement> weekly = reportService.getReportConfigBySchedulerName(CLOUD,
				"sendBackupHistoryReportTimer", null);
		assertThat(weekly).extracting(ReportSchedulerElement::getDisplayName).containsExactly("Weekly");
		// The stored document's id, used below both to fetch the record by id and to update it in
		// place.
		String id = weekly.get(0).getId();
		assertThat(reportService.getReportConfigById(CLOUD, id).getEmailIds()).containsExactly("ops@example.com");

		// Saving with an existing id updates that record instead of adding one, and it is not
		// refused as a duplicate of its own scheduler name.
		ReportSchedulerElement change = config("sendBackupHistoryReportTimer", "Weekly", "10:15", "FRI", null);
		change.setId(id);
		assertThat(reportService.saveReportConfigByScheduler(CLOUD, change, admin)).isTrue();
		reportService.deleteReportSchedulerById(CLOUD, reportService.getReportConfigBySchedulerName(CLOUD,
				"sendRestoreHistoryReportTimer", null).get(0).getId());
		// Only the updated Weekly record remains, with the new cron "0 15 10 ? * FRI" and a
		// modifiedTimestamp set by the update.
		assertThat(schedulers()).extracting(s -> s.get("displayName"), s -> s.get("cronExprestion"),
				s -> s.getLong("modifiedTimestamp") > 0)
				.containsExactly(tuple("Weekly", "0 15 10 ? * FRI", true));
		// Audit records name the report by its title ("Backup History", "Restore History"), not by
		// the scheduler name. The exact list holds two creates and one update, so the delete adds
		// no record.
		int create = PCActionTypes.CREATE_SCHEDULED_REPORT_CONFIGURATION.getActionTypeValue();
		assertThat(mongoTemplate.findAll(AuditHistory.class)).extracting(AuditHistory::getActionOnObject,
				AuditHistory::getActionType).containsExactly(tuple("Backup History", create),
						tuple("Restore History", create), tuple("Backup History",
								PCActionTypes.UPDATE_SCHEDULED_REPORT_CONFIGURATION.getActionTypeValue()));
	}

	@Test
	void scheduledReportConfigRefusesDuplicatesAndBadIds() {
		User admin = user("admin", u -> u.append("admin", true));
		// Seeds one Weekly config for sendBackupHistoryReportTimer; its result is not checked
		// here.
		reportService.saveReportConfigByScheduler(CLOUD, config("sendBackupHistoryReportTimer", "Weekly", "09:30",
				"MON", null), admin);

		// A second save without an id for the same scheduler name is refused, even with another
		// time and day.
		assertThat(reportService.saveReportConfigByScheduler(CLOUD, config("sendBackupHistoryReportTimer", "Weekly",
				"11:00", "TUE", null), admin)).isFalse();
		// A malformed id gives null instead of throwing.
		assertThat(reportService.getReportConfigBySchedulerName(CLOUD, null, "not-an-id")).isNull();
		// Neither a malformed id nor a valid id under another cloud deletes anything, as the one
		// remaining record below shows.
		reportService.deleteReportSchedulerById(CLOUD, "not-an-id");
		reportService.deleteReportSchedulerById(CLOUD + 1, mongoTemplate.findAll(ReportScheduler.class).get(0)
				.getId().toString());
		assertThat(mongoTemplate.findAll(ReportScheduler.class)).extracting(ReportScheduler::getCronExprestion)
				.containsExactly("0 30 09 ? * MON");
		// A scheduler name with no stored record gives an empty list, not null.
		assertThat(reportService.getReportSchedulerNames(CLOUD, List.of("sendRestoreHistoryReportTimer"))).isEmpty();
	}

	@Test
	void userMigration() throws Exception {
		// ann's migration succeeded two days ago; ben's failed a day ago with a reason. Only ann
		// gets a policy and a device below.
		migration("ann", true, null, NOW - 2 * DAY);
		migration("ben", false, "Mailbox missing", NOW - DAY);
		User ann = user("ann", u -> u.append("policyName", "Laptops"));
		user("ben", u -> {});
		// Two one-minute backups of ann-pc, started five days and three days ago.
		device(ann, "ann-pc", NOW - 5 * DAY, NOW - 3 * DAY);

		// Newest migration first: ben at NOW - DAY comes before ann at NOW - 2 * DAY, and the
		// failed one is listed too.
		assertThat(reportService.getAllMigratedUsers(CLOUD, 0)).extracting(UserMigratedElement::getUserName,
				UserMigratedElement::isMigrated, UserMigratedElement::getCreatedTimestamp)
				.containsExactly(tuple("ben", false, format(NOW - DAY)), tuple("ann", true, format(NOW - 2 * DAY)));
		assertThat(reportService.countAllMigratedUsers(CLOUD)).isEqualTo(2);
		// ann's first backup start is the earlier batch start, NOW - 5 * DAY, and her last
		// successful backup is the later batch's end, NOW - 3 * DAY + 60_000. ben has no device or
		// policy, so he gets null device and times and an empty policy name.
		assertThat(reportService.getAllUserMTBackupElements(CLOUD, NAME)).extracting(UserMTBackupElement::getUserName,
				UserMTBackupElement::getDeviceName, UserMTBackupElement::getBkpPolicy,
				UserMTBackupElement::getFirstBkpStartTime, UserMTBackupElement::getLastSuccessfulBkp)
				.containsExactly(tuple("ann", "ann-pc", "Laptops", format(NOW - 5 * DAY), format(NOW - 3 * DAY + 60_000L)),
						tuple("ben", null, "", null, null));

		// The workbook's file name starts with "UserMigrationStatus_"; its first row is skipped
		// before the header row checked below.
		byte[] book = exported(r -> reportService.createExcelForUserMigrationStatus(CLOUD, cloud, r),
				"UserMigrationStatus_");
		// migrated false reads as "Failed" and true as "Success", and a null reason is written as
		// "-".
		assertThat(rows(book, 0).stream().skip(1)).containsExactly(
				List.of("User Id", "Email Id", "Migrated Time", "Migrated By", "Status", "Reason"),
				List.of("ben", "ben@example.com", format(NOW - DAY), "admin", "Failed", "Mailbox missing"),
				List.of("ann", "ann@example.com", format(NOW - 2 * DAY), "admin", "Success", "-"));
	}

	@Test
	void userMigrationWorkbookWithoutAnyMigrationIsNotBuilt() {
		MockHttpServletResponse response = new MockHttpServletResponse();

		// With no MigrationStatus stored, no workbook is built: the call returns false and there
		// is no signedUrl header.
		assertThat(reportService.createExcelForUserMigrationStatus(CLOUD, cloud, response)).isFalse();
		assertThat(response.getHeader("signedUrl")).isNull();
	}

	@Test
	void reportConfigLookup() {
		// Two configs for this cloud, one with an empty columns map and one with showAdAttributes,
		// plus another cloud's config that must be ignored.
		reportConfig(CLOUD, Map.of("columns", Map.of()));
		reportConfig(CLOUD, Map.of("columns", Map.of("showAdAttributes", true), "title", "Weekly"));
		reportConfig(CLOUD + 1, Map.of("columns", Map.of("other", true)));

		// Only the showAdAttributes entry comes back; the other cloud's "other" key must not
		// appear.
		assertThat(reportService.getReportConfig(CLOUD, "columns")).containsExactly(Map.entry("showAdAttributes", true));
	}

	@Test
	void reportConfigLookupGivesNullForAMissingOrNonMapValue() {
		// The only config has no columns key, and its title is a String.
		reportConfig(CLOUD, Map.of("title", "Weekly"));

		// A missing key gives null.
		assertThat(reportService.getReportConfig(CLOUD, "columns")).isNull();
		// A value that is not a map also gives null, not the string.
		assertThat(reportService.getReportConfig(CLOUD, "title")).isNull();
	}

	/** Runs the policy export and returns the text of Laptops_Policy.pdf, which must not hold the other policy. */
	private String laptopsPdf(Consumer<MockHttpServletResponse> export) throws Exception {
		String text = pdfText(exported(export, "Laptops_Policy.pdf"));
		// Servers' name, schedule and folder must all be absent, so the export picked a single
		// policy by name.
		assertThat(text).doesNotContain("Servers", "Hourly", "D:/Data");
		return text;
	}

	/** Runs the export and checks that its signedUrl downloads the file (name starting so) in the cloud's folder. */
	private static byte[] exported(Consumer<MockHttpServletResponse> export, String prefix) throws Exception {
		String url = signedUrl(export);
		assertThat(fileName(url)).startsWith(prefix);
		return downloadAndCompare(url, FOLDER);
	}

	/** A stored policy of the kind, with every field that one of the four PDFs reads. */
	private void policy(Class<?> kind, String name, String schedule, String folder) {
		// Each of the twelve alert keys holds "admin,users", so every alert row has a value.
		Map<String, Object> alerts = new Document();
		for (String alert : List.of("createUser", "userDeleted", "userBlocked", "deviceDeleted", "deviceBlocked",
				"deviceDecoupled", "deviceLimitReached", "weeklyBkpreport", "firstBkpCompleted", "restoreInitiated",
				"restoreCompleted", "storageLimitReached")) {
			alerts.put(alert, "admin,users");
		}
		// All twelve menu options are set to true.
		Map<String, Object> menu = new Document();
		for (String option : List.of("open", "view", "versions", "restore", "download", "share", "rename",
				"cutCopyPaste", "fileUpload", "createFolder", "createMiniCloud", "delete")) {
			menu.put(option, true);
		}
		// The same single Office/docx filter serves as both inclusionFilter and
		// searchInclusionFilter.
		List<Document> filters = List.of(new Document("filterName", "Office").append("extensionName", "docx"));
		// One document shape for all four kinds, written to the collection each kind maps to, with
		// productType "GMAIL" in each. The excluded folders C:/Temp and C:/Cache are the ones the
		// MSP test checks.
		mongoTemplate.insert(new Document("cloudId", CLOUD).append("policyName", name).append("productType", "GMAIL")
				.append("description", name + " policy")
				.append("schedules", List.of(new Document("scheduleName", schedule).append("time", "22:00")))
				.append("noBkpSchedules", List.of()).append("backupFolders", List.of(new Document("folderPath", folder)))
				.append("excludedFolders", List.of(new Document("folderPath", "C:/Temp"),
						new Document("folderPath", "C:/Cache")))
				.append("inclusionFilter", filters).append("searchInclusionFilter", filters)
				.append("filterType", "Include").append("maxFileSize", "500").append("maxVersions", 5)
				.append("emailsRestriction", alerts).append("menuOptions", menu)
				.append("endpointUiPreferences", List.of("RESTORE")).append("searchAlgoForPg", "Nearest"),
				mongoTemplate.getCollectionName(kind));
	}

	private void migration(String userName, boolean migrated, String reason, long when) {
		Document status = new Document();
		status.append("cloudId", CLOUD);
		status.append("userName", userName);
		status.append("emailId", userName + "@example.com");
		status.append("migratedBy", "admin");
		status.append("migrated", migrated);
		status.append("reason", reason);
		// The time is stored under migratededTimestamp; the expected created times in
		// userMigration are this value formatted.
		status.append("migratededTimestamp", when);
		store(MigrationStatus.class, status);
	}

	/** The user's device, with a completed backup of one minute starting at each time given. */
	private void device(User user, String deviceName, long... starts) {
		Document device = new Document();
		device.append("cloudId", CLOUD);
		// The device is tied to its user by userId and userName; backup batches are tied to it by
		// userName and deviceName.
		device.append("userId", user.getUserId());
		device.append("userName", user.getUserName());
		device.append("deviceName", deviceName);
		// deviceCreatedDate is stored as a string of epoch milliseconds.
		device.append("deviceCreatedDate", String.valueOf(NOW - 9 * DAY));
		store(Device.class, device);
		for (long start : starts) {
			Document batch = new Document();
			batch.append("cloudId", CLOUD);
			batch.append("jobType", "BACKUP");
			batch.append("status", "COMPLETED");
			batch.append("userName", user.getUserName());
			batch.append("deviceName", deviceName);
			batch.append("batchStartTimestamp", start);
			// Each batch ends one minute after it starts, so its end is start + 60_000.
			batch.append("batchEndTimestamp", start + 60_000L);
			store(BackupBatch.class, batch);
		}
	}

	private User user(String userName, Consumer<Document> change) {
		// createdTimestamp is set before change runs, so the caller's change can add fields last
		// or overwrite this one.
		return seedUser(CLOUD, userName, user -> {
			user.append("createdTimestamp", String.valueOf(NOW - 10 * DAY));
			change.accept(user);
		});
	}

	/** The stored scheduled report configurations, as they are stored. */
	private List<Document> schedulers() {
		// Reads untyped Documents from ReportScheduler's collection.
		return mongoTemplate.findAll(Document.class, mongoTemplate.getCollectionName(ReportScheduler.class));
	}

	private static Document licence(int cloudId) {
		// A licence for the given cloud listing "AV Scan Enabled"; the caller inserts it into
		// "license".
		return new Document("cloudId", cloudId).append("enabledFeatures", List.of("AV Scan Enabled"));
	}

	private static ReportSchedulerElement config(String schedulerName, String displayName, String time, String days,
			String date) {
		ReportSchedulerElement element = new ReportSchedulerElement();
		element.setSchedulerName(schedulerName);
		element.setDisplayName(displayName);
		element.setTime(time);
		element.setDays(days);
		element.setDate(date);
		// Every config uses the same productType and one email address; getReportConfigById is
		// checked to return that address.
		element.setProductType("BACKUP");
		element.setEmailIds(List.of("ops@example.com"));
		return element;
	}

	private void reportConfig(int cloudId, Map<String, Object> properties) {
		Document config = new Document();
		config.append("cloudId", cloudId);
		// properties holds the map that getReportConfig looks values up in by key.
		config.append("properties", properties);
		store(ReportConfig.class, config);
	}
}
