/*
 * Tests the ASSETS_NOT_PROTECTED report end to end through the shared generateReport helper.
 * Before each test, seed creates cloud 1, three active users and DeviceBackupOverView documents
 * whose backup and heard times lie a set number of days before NOW. Each test builds a query with
 * a 7-day window. A system-based query gives one row per stale asset, and a user-based query keeps
 * only users none of whose assets is fresh. The tests check the view rows, the downloaded Excel or
 * PDF, and the refusal of an export that has no rows.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.util.ReportUtil;

/**
 * ASSETS_NOT_PROTECTED through the factory, for the BACKUP product, with a 7-day window.
 */
class AssetsNotProtectedReportGeneratorTest extends ReportTestBase {

	/**
	 * Read once when the class loads; every seeded timestamp in every test is an offset from this
	 * one instant.
	 */
	private static final long NOW = System.currentTimeMillis();
	/**
	 * The report has two file names: index 0 is checked for the user-based export and index 1 for
	 * the system-based one.
	 */
	private static final String USERS = Report.ASSETS_NOT_PROTECTED.getFileName()[0];
	private static final String SYSTEMS = Report.ASSETS_NOT_PROTECTED.getFileName()[1];

	@Autowired
	private ReportUtil reportUtil;

	/**
	 * Set by seed; generate passes it to every report run.
	 */
	private Cloud cloud;

	@BeforeEach
	void seed() {
		cloud = seedCloud(1, "acme", "AcmeMark");
		for (String name : List.of("alice", "bob", "carol")) {
			seedUser(1, name, user -> user.append("active", true));
		}
		// alice: one stale and one fresh asset; bob: one stale asset; carol's stale asset is deleted.
		overview("alice", "alice-laptop", "Gold", 10, 2, false);
		// One day since backup is inside the 7-day window, so alice-desktop is fresh. It is left
		// out of the system-based rows, and because alice then has a protected asset, it keeps
		// alice out of the user-based report.
		overview("alice", "alice-desktop", "Gold", 1, 1, false);
		overview("bob", "bob-desktop", "Silver", 20, 5, false);
		// Thirty days stale but marked deleted, so carol appears in no output.
		overview("carol", "carol-pc", "Gold", 30, 30, true);
	}

	@Test
	void systemBasedViewListsEveryStaleAssetWithItsDays() throws Exception {
		// System based with a 7-day window: alice-laptop (10 days) and bob-desktop (20 days)
		// exceed it. The last field is days since heard, 2 and 5, as strings.
		BackupHistoryResponse response = generate(query(ReportOperation.GENERATE_VIEW, true),
				new MockHttpServletResponse());

		assertThat(response.getBackupHistoryElement())
				.extracting(BackupHistoryElement::getUserName, BackupHistoryElement::getDeviceName,
						BackupHistoryElement::getPolicyName, BackupHistoryElement::getNoOfDaysNotBackedUp,
						BackupHistoryElement::getLastHeardTime)
				.containsExactlyInAnyOrder(tuple("alice", "alice-laptop", "Gold", "10", "2"),
						tuple("bob", "bob-desktop", "Silver", "20", "5"));
	}

	@Test
	void excelOfASystemThenAUserBasedRequestEachGetsItsOwnFileAndRows() throws Exception {
		MockHttpServletResponse systems = new MockHttpServletResponse();
		MockHttpServletResponse users = new MockHttpServletResponse();

		// Both exports return null from generate and hand their result back through the signedUrl
		// header of the response passed in.
		assertThat(generate(query(ReportOperation.GENERATE_EXCEL, true), systems)).isNull();
		assertThat(generate(query(ReportOperation.GENERATE_EXCEL, false), users)).isNull();

		// Rows 0 to 3 of sheet 0 are preamble, title and column header, so data starts at row 4,
		// where the view's day counts gain a " days" suffix.
		List<List<String>> systemRows = rows(
				downloadAndCompare(systems.getHeader("signedUrl"), SYSTEMS, "xlsx", "/examplesoft//reports/acme/"), 0);
		assertThat(systemRows.get(2)).containsExactly("Assets not protected");
		assertThat(systemRows.get(3)).containsExactly("User ID", "Asset Name", "Backup Policy Name",
				"Last successful backup before", "Last Time Heard");
		assertThat(systemRows.subList(4, systemRows.size())).containsExactlyInAnyOrder(
				List.of("alice", "alice-laptop", "Gold", "10 days", "2 days"),
				List.of("bob", "bob-desktop", "Silver", "20 days", "5 days"));
		// The user-based sheet keeps only bob, since alice's desktop was backed up inside the
		// window.
		List<List<String>> userRows = rows(
				downloadAndCompare(users.getHeader("signedUrl"), USERS, "xlsx", "/examplesoft//reports/acme/"), 0);
		assertThat(userRows.get(2)).containsExactly("Users without any assets protected");
		assertThat(userRows.subList(4, userRows.size()))
				.containsExactly(List.of("bob", "bob-desktop", "Silver", "20 days", "5 days"));
	}

	@Test
	void userBasedPdfListsUsersWithoutAProtectedAsset() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();

		assertThat(generate(query(ReportOperation.GENERATE_PDF, false), http)).isNull();

		// The PDF is expected under a different root path from the Excel file, and it carries the
		// 7-day window as "Number of days :7" plus the cloud's watermark.
		String text = pdfText(downloadAndCompare(http.getHeader("signedUrl"), USERS, "pdf", "/zallavia//reports/acme/"));
		assertThat(text).contains("Number of days :7", "bob-desktop", "Silver").doesNotContain("alice", "carol");
		assertWatermark(text, "AcmeMark");
	}

	@Test
	void heardFromFilterKeepsAnAssetNeverHeardFromAndAnExportItEmptiesIsRefused() throws Exception {
		// dave's asset is 12 days stale; the update then overrides the hour-old lastHeardTime that
		// overview() stored, setting it to 0.
		seedUser(1, "dave", user -> user.append("active", true));
		overview("dave", "dave-pc", "Gold", 12, 0, false);
		mongoTemplate.updateFirst(Query.query(Criteria.where("deviceName").is("dave-pc")),
				Update.update("lastHeardTime", 0L), DeviceBackupOverView.class);
		// With a 3-day heard-from filter, alice-laptop (heard 2 days ago) and dave-pc
		// (lastHeardTime 0) stay, while bob-desktop (heard 5 days ago) is dropped.
		ReportQueryElement query = query(ReportOperation.GENERATE_VIEW, true);
		query.setIncludeDevicesHeardFrom(true);
		query.setDaysToIncludeDevicesHeardFrom(3);

		assertThat(generate(query, new MockHttpServletResponse()).getBackupHistoryElement())
				.extracting(BackupHistoryElement::getDeviceName).containsExactlyInAnyOrder("alice-laptop", "dave-pc");

		// A 0-day filter leaves no rows, so each export fails with message "403" and sets no
		// signedUrl header. The same query object is reused, with only its operation type changing
		// on each pass.
		query.setDaysToIncludeDevicesHeardFrom(0);
		for (ReportOperation operation : List.of(ReportOperation.GENERATE_EXCEL, ReportOperation.GENERATE_PDF)) {
			query.setOperationType(operation);
			MockHttpServletResponse http = new MockHttpServletResponse();
			assertThatThrownBy(() -> generate(query, http)).hasMessage("403");
			assertThat(http.getHeader("signedUrl")).isNull();
		}
	}

	/**
	 * Runs ASSETS_NOT_PROTECTED for the seeded cloud; view requests return the rows, and exports
	 * return null.
	 */
	private BackupHistoryResponse generate(ReportQueryElement query, MockHttpServletResponse http) throws Exception {
		return generateReport(Report.ASSETS_NOT_PROTECTED, cloud, query, http);
	}

	/**
	 * Starts from the base helper's query for the operation, then sets the 7-day stale threshold
	 * and whether rows are per asset (true) or per user (false).
	 */
	private static ReportQueryElement query(ReportOperation operation, boolean systemBased) {
		ReportQueryElement query = backupQuery(operation);
		query.setNoOfDays(7);
		query.setSystemBased(systemBased);
		return query;
	}

	/** An overview of an active user's BACKUP device last backed up and heard so many days (and an hour) ago. */
	private void overview(String user, String device, String policy, int daysSinceBackup, int daysSinceHeard,
			boolean deleted) {
		// The extra hour puts the timestamp past the whole day count: 10 days gives NOW minus 10
		// days and 1 hour, which the report shows as "10".
		long lastBackup = NOW - TimeUnit.DAYS.toMillis(daysSinceBackup) - TimeUnit.HOURS.toMillis(1);
		Document overview = new Document();
		overview.append("cloudId", 1);
		overview.append("userName", user);
		overview.append("deviceName", device);
		overview.append("deviceType", "BACKUP");
		overview.append("policyName", policy);
		overview.append("userActive", true);
		overview.append("deviceDeleted", deleted);
		// The last backup is stored twice: as the date reportUtil formats, and as raw milliseconds
		// in lastSuccessfulBackupEndTime.
		overview.append("lastBkpEndTime", reportUtil.getDate(lastBackup));
		overview.append("lastSuccessfulBackupEndTime", lastBackup);
		overview.append("lastHeardTime", NOW - TimeUnit.DAYS.toMillis(daysSinceHeard) - TimeUnit.HOURS.toMillis(1));
		store(DeviceBackupOverView.class, overview);
	}
}
