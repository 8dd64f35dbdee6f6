/*
 * Drives the data protection scorecard generator through generateReport for one seeded cloud,
 * checking the element it returns for a view and the files it uploads for Excel and PDF. Each test
 * starts from the users and DeviceBackupOverView rows seeded before it. The file outputs return
 * null, so their content is read back by downloading from the signedUrl response header and
 * parsing sheet rows or PDF text. Every query goes through generate, which fixes seven days and
 * detailed output, so the summary labels and percentages asserted here all refer to that window.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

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
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.util.ReportUtil;

/**
 * DATA_PROTECTION_SCORECARD through the factory, for the BACKUP product over 7 days:
 * five users, four of them with assets; alice (two assets) and bob are protected, carol is only
 * heard from, erin is neither and dave has no asset.
 */
class DataProtectionScorecardReportGeneratorTest extends ReportTestBase {

	/**
	 * Read once per class load, so every timestamp daysAgo builds in a run is measured from the
	 * same instant.
	 */
	private static final long NOW = System.currentTimeMillis();
	/**
	 * Expected file name handed to downloadAndCompare: the first entry of the report's file names.
	 */
	private static final String NAME = Report.DATA_PROTECTION_SCORECARD.getFileName()[0];

	@Autowired
	private ReportUtil reportUtil;

	private Cloud cloud;

	@BeforeEach
	void seed() {
		// Id 1 ties the cloud to the seedUser calls and to the cloudId that overview writes.
		cloud = seedCloud(1, "acme", "AcmeMark");
		// Users are inserted in reverse alphabetical order, so the alice-then-bob order the Excel
		// test asserts does not come from insertion order.
		for (String name : List.of("erin", "dave", "carol", "bob", "alice")) {
			seedUser(1, name, user -> {
				user.append("policyName", "Gold");
				user.append("active", true);
				user.append("backupEnabled", true);
			});
		}
		// Zero for both leaves out the heard and backup fields, so erin has an asset yet counts as
		// neither heard nor protected.
		overview("erin", "erin-pc", 0, 0);
		// Heard three days ago but with no backup fields, carol raises only the heard count.
		overview("carol", "carol-pc", 3, 0);
		overview("bob", "bob-pc", 2, 2);
		// alice owns two assets but is counted once as a user, while both of her assets appear
		// among the protected ones.
		overview("alice", "alice-laptop", 1, 1);
		overview("alice", "alice-desktop", 1, 1);
	}

	@Test
	void viewCountsTheProtectedAndHeardUsers() throws Exception {
		CloudOverviewElement element = generate(ReportOperation.GENERATE_VIEW, new MockHttpServletResponse());

		// Worked numbers: 4 of the 5 users have an asset and dave does not; 3 of those 4 were
		// heard, giving 75%; 2 users are protected against the 3 heard, and 2/3 shows as 66%, cut
		// rather than rounded; alice and bob are the 2 with a finished first backup.
		assertThat(element.getActiveBackupUsers()).isEqualTo("5");
		assertThat(element.getUserWithDevices()).isEqualTo("4");
		assertThat(element.getUserWithOutDevices()).isEqualTo("1");
		assertThat(element.getUserWithFirstBkpCompleted()).isEqualTo("2");
		assertThat(element.getNoOfUsersHeardCount()).isEqualTo("3(75%)");
		assertThat(element.getNoOfUsersProtected()).isEqualTo("2(66%)");
		// The protected list keeps every asset of a protected user, so both of alice's devices are
		// here.
		assertThat(element.getProtectedUsersBackupOverviewElementsList()).extracting(BackupOverviewElement::getDeviceName)
				.containsExactlyInAnyOrder("alice-desktop", "alice-laptop", "bob-pc");
	}

	@Test
	void excelWritesTheSummaryAndTheFirstAssetOfEachProtectedUserInOrder() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();

		// File operations return no element; the upload location comes back only in the signedUrl
		// header.
		assertThat(generate(ReportOperation.GENERATE_EXCEL, http)).isNull();

		// The last argument is the storage folder the file is expected under, which differs from
		// the one the PDF test expects.
		byte[] bytes = downloadAndCompare(http.getHeader("signedUrl"), NAME, "xlsx", "/examplesoft//reports/acme/");
		List<List<String>> summary = rows(bytes, 0);
		assertThat(summary.get(1)).containsExactly("Number of days :7");
		// Rows from index 4 on are the summary's label and value pairs, in this order.
		assertThat(summary.subList(4, summary.size())).containsExactly(List.of("Active Users", "5"),
				List.of("Users with at least one asset assigned", "4"),
				List.of("# of users for whom at least one full backup is complete", "2"),
				List.of("# of users with out asset registered", "1"),
				List.of("# of users whose assets had a heartbeat to the server in the last 7 days", "3(75%)"),
				List.of("# of users whose assets have been protected in the last 7 days", "2(66%)"));
		// Sheet 1 holds the details: the title is in row 2 and data starts at row 4. Each row is
		// cut to its first three cells before comparing, and the rows end with one holding a
		// single empty cell.
		List<List<String>> detailed = rows(bytes, 1);
		assertThat(detailed.get(2)).containsExactly("Backup performance details");
		// Sorted by user, then asset: alice's desktop comes first, so her laptop is left out.
		assertThat(detailed.subList(4, detailed.size()).stream()
				.map(row -> row.size() < 3 ? row : row.subList(0, 3)).collect(Collectors.toList()))
				.containsExactly(List.of("alice", "alice-desktop", "Gold"), List.of("bob", "bob-pc", "Gold"), List.of(""));
	}

	@Test
	void pdfWritesTheSummaryAndDetailsWithTheWatermark() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();

		assertThat(generate(ReportOperation.GENERATE_PDF, http)).isNull();

		String text = pdfText(downloadAndCompare(http.getHeader("signedUrl"), NAME, "pdf", "/zallavia//reports/acme/"));
		// Assets of users who are not protected, carol's and erin's, stay out of the details.
		assertThat(text).contains("Number of days :7", "Active Users 5", "2(66%)", "3(75%)", "alice-desktop", "bob-pc")
				.doesNotContain("carol-pc", "erin-pc");
		// The watermark text is the third value given to seedCloud.
		assertWatermark(text, "AcmeMark");
	}

	@Test
	void gmailExcelDetailsKeepThePolicyUnderItsHeading() throws Exception {
		// gina gets Gmail flags and a Gmail policy instead of backupEnabled and policyName.
		seedUser(1, "gina", user -> {
			user.append("active", true);
			user.append("gmailBkpEnabled", true);
			user.append("gmailPolicyName", "Gold");
		});
		// overview writes deviceType BACKUP, so the update that follows is what turns gina's
		// single row into a GMAIL asset.
		overview("gina", "gina@acme.example", 1, 1);
		mongoTemplate.updateFirst(Query.query(Criteria.where("userName").is("gina")), Update.update("deviceType", "GMAIL"),
				DeviceBackupOverView.class);
		MockHttpServletResponse http = new MockHttpServletResponse();

		assertThat(generate(ReportOperation.GENERATE_EXCEL, "GMAIL", http)).isNull();

		List<List<String>> detailed = rows(
				downloadAndCompare(http.getHeader("signedUrl"), NAME, "xlsx", "/examplesoft//reports/acme/"), 1);
		// The header is row 3 and gina's data is row 4, each checked on its first three cells.
		assertThat(detailed.get(3).subList(0, 3)).containsExactly("User ID", "Asset Name", "Policy Name");
		assertThat(detailed.get(4).subList(0, 3)).containsExactly("gina", "gina@acme.example", "Gold");
	}

	private CloudOverviewElement generate(ReportOperation operation, MockHttpServletResponse http) throws Exception {
		return generate(operation, "BACKUP", http);
	}

	private CloudOverviewElement generate(ReportOperation operation, String productType, MockHttpServletResponse http)
			throws Exception {
		// backupQuery comes from the test base; the seven days set here are what the "Number of
		// days :7" row and the "last 7 days" labels report.
		ReportQueryElement query = backupQuery(operation);
		query.setProductType(productType);
		query.setNoOfDays(7);
		query.setIncludeDetails(true);
		return generateReport(Report.DATA_PROTECTION_SCORECARD, cloud, query, http);
	}

	/**
	 * An active user's BACKUP asset heard from and last backed up so many days (and an hour) ago;
	 * 0 for never. A backed-up asset finished its first full backup 29 days ago.
	 */
	private void overview(String user, String device, int daysSinceHeard, int daysSinceBackup) {
		Document overview = new Document();
		overview.append("cloudId", 1);
		overview.append("userName", user);
		overview.append("deviceName", device);
		overview.append("deviceType", "BACKUP");
		overview.append("policyName", "Gold");
		overview.append("userActive", true);
		// Without this field the asset has never been heard from.
		if (daysSinceHeard > 0) {
			overview.append("lastHeardTime", daysAgo(daysSinceHeard));
		}
		if (daysSinceBackup > 0) {
			// A backed-up asset gets a first full backup running from 30 to 29 days ago, stored
			// through reportUtil.getDate. It also gets a last successful backup that ends
			// daysSinceBackup days back and starts an hour earlier.
			overview.append("firstBkpStartTime", reportUtil.getDate(daysAgo(30)));
			overview.append("firstBkpEndTime", reportUtil.getDate(daysAgo(29)));
			overview.append("lastSuccessfulBackupStartTime", daysAgo(daysSinceBackup) - TimeUnit.HOURS.toMillis(1));
			overview.append("lastSuccessfulBackupEndTime", daysAgo(daysSinceBackup));
		}
		store(DeviceBackupOverView.class, overview);
	}

	private static long daysAgo(int days) {
		// Example: daysAgo(3) subtracts 259,200,000 ms for three days and 3,600,000 ms for the
		// extra hour, giving NOW - 262,800,000.
		return NOW - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(1);
	}
}
