/*
 * Checks that ReportService exports keep to the requested number of days and to the cloud they are
 * given. The history tests seed cloud 22 through seedWindow and run one export against a mock
 * response. They then download the workbook that its signedUrl header names and keep only the
 * device cells. The PDF test extracts the text of two downloaded PDFs, and the scheduled test
 * reads the workbook that the service writes to a fixed path. Local helpers add users at most once
 * per name, plus device overviews and audit records, on top of ReportTestBase's seed and store
 * methods.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.service.ReportService;

/**
 * Exports keep to their day window and to their own cloud: its watermark and its rows.
 */
class ReportServiceExportScopeTest extends ReportTestBase {

	private static final long DAY = TimeUnit.DAYS.toMillis(1);
	/**
	 * Today's date as MM/dd/yyyy, fixed when the class loads; each export gets it as the end of a
	 * "7" day window.
	 */
	private static final String TODAY = format("MM/dd/yyyy", System.currentTimeMillis());

	@Autowired
	private ReportService reportService;

	@Test
	void backupHistoryHoldsOnlyTheBatchesOfTheLastDays() throws Exception {
		Cloud cloud = seedWindow("BACKUP", "COMPLETED");
		// With 7 days ending today, the batches 1 and 2 days old fall inside and the one 20 days
		// old does not, so dev-ann-old must be missing.
		assertThat(windowDevices(r -> reportService.createExcelForBackupHistoryReport(cloud, cloud.getCloudName(), "",
				"", "7", TODAY, r))).containsExactlyInAnyOrder("dev-ann-new", "dev-ben-new");
	}

	@Test
	void restoreHistoryHoldsOnlyTheBatchesOfTheLastDays() throws Exception {
		Cloud cloud = seedWindow("RESTORE", "COMPLETED");
		// Same window as the backup export, but the restore export takes the cloud id first and a
		// 0 between the date and the cloud.
		assertThat(windowDevices(r -> reportService.createExcelForRestoreHistoryReport(cloud.getCloudId(),
				cloud.getCloudName(), "", "", "7", TODAY, 0, cloud, r)))
				.containsExactlyInAnyOrder("dev-ann-new", "dev-ben-new");
	}

	@Test
	void failedBackupHistoryHoldsOnlyTheBatchesOfTheLastDays() throws Exception {
		Cloud cloud = seedWindow("BACKUP", "FAILED");
		// The failed-backup export takes the day count and date before the two empty strings,
		// unlike the other two exports.
		assertThat(windowDevices(r -> reportService.createExcelForFailedBackupReport(cloud.getCloudId(),
				cloud.getCloudName(), "7", TODAY, "", "", 0, cloud, r)))
				.containsExactlyInAnyOrder("dev-ann-new", "dev-ben-new");
	}

	@Test
	void heartbeatAndAuditPdfsCarryTheirOwnCloudsWatermark() throws Exception {
		Cloud cloud = seedCloud(23, "slipmark", "SlipMark23");
		// The two devices were last heard 10 and 9 days ago, more than the 7 days set in the
		// query, and the heartbeat PDF is still expected to name both.
		overview(23, "ann", "ann-pc", System.currentTimeMillis() - 10 * DAY);
		overview(23, "ben", "ben-pc", System.currentTimeMillis() - 9 * DAY);
		audit(23, "ann");
		audit(23, "ben");
		ReportQueryElement query = new ReportQueryElement();
		query.setNoOfDays(7);

		MockHttpServletResponse heartbeat = new MockHttpServletResponse();
		assertThat(reportService.createPdfForAgentToServerConnectionReport(cloud, query, "BACKUP", heartbeat)).isTrue();
		// The watermark is drawn at an angle, so its letters come back split over lines.
		assertThat(pdfText(download(heartbeat.getHeader("signedUrl"))).replaceAll("\\s", ""))
				.contains("ann-pc", "ben-pc", "SlipMark23");

		MockHttpServletResponse audit = new MockHttpServletResponse();
		// The audit PDF is checked for the mcName values of the two stored records, which audit
		// builds as "mc-" plus the user name.
		assertThat(reportService.createPdfForAuditHistory(23, List.of(), "", "", cloud, audit)).isTrue();
		assertThat(pdfText(download(audit.getHeader("signedUrl"))).replaceAll("\\s", ""))
				.contains("mc-ann", "mc-ben", "SlipMark23");
	}

	@Test
	void scheduledOverviewWritesItsFileWithTheCloudsRows() throws Exception {
		Cloud cloud = seedCloud(25, "slipnull", "NullMark");
		overview(25, "ben", "ben-pc", 0L);
		overview(25, "ann", "ann-pc", 0L);
		// dan's device belongs to cloud 26, so its name must not reach the workbook written for
		// cloud 25.
		overview(26, "dan", "dan-pc", 0L);
		// The scheduled overview takes no response object, so its result is read from this fixed
		// path after the call.
		File file = fresh("/zallavia/bkpOverview/Backup_OverviewStatus.xlsx");

		reportService.updateBackupOverviewElements(cloud);

		// The pattern picks device names such as ann-pc; ann-pc must come before ben-pc even
		// though ben's overview was stored first.
		assertThat(cells(read(file.getPath()), "[a-z]+-[a-z]+")).containsExactly("ann-pc", "ben-pc");
	}

	/** Cloud 22 with users ann and ben, each with a batch 1-2 days old, and ann's 20 days old. */
	private Cloud seedWindow(String jobType, String status) {
		Cloud cloud = seedCloud(22, "slipwindow", "WindowMark");
		long now = System.currentTimeMillis();
		batch(jobType, status, "ann", "dev-ann-new", now - DAY);
		batch(jobType, status, "ben", "dev-ben-new", now - 2 * DAY);
		batch(jobType, status, "ann", "dev-ann-old", now - 20 * DAY);
		return cloud;
	}

	/** Runs the export and returns the device names in the workbook its signedUrl downloads. */
	private List<String> windowDevices(Consumer<MockHttpServletResponse> export) throws Exception {
		// signedUrl runs the export and yields the URL it set; the folder passed along carries the
		// cloud name slipwindow, and "dev-.*" keeps only device-name cells.
		return cells(downloadAndCompare(signedUrl(export), MOUNT + "/reports/slipwindow/"), "dev-.*");
	}

	/** The workbook's cells that match the pattern, in row order. */
	private static List<String> cells(byte[] workbook, String pattern) throws Exception {
		// The rows of sheet 0 are flattened left to right and top to bottom before filtering, so
		// the result keeps row order.
		return rows(workbook, 0).stream().flatMap(List::stream).filter(cell -> cell.matches(pattern))
				.collect(Collectors.toList());
	}

	private void batch(String jobType, String status, String userName, String deviceName, long start) {
		user(22, userName);
		// Every batch goes to cloud 22 and ends 60 seconds after it starts, with "3/3" files and
		// error code "0".
		seedBatch(22, userName, deviceName, "uuid-" + deviceName, jobType, status, start, start + 60_000L, "3/3", "0");
	}

	private void user(int cloudId, String userName) {
		// Users are searched across every cloud by name, so ann, who gets two batches, is seeded
		// only once.
		if (mongoTemplate.findAll(User.class).stream().noneMatch(u -> userName.equals(u.getUserName()))) {
			seedUser(cloudId, userName, user -> {
				user.append("emailId", userName + "@example.com");
				user.append("active", true);
				user.append("backupEnabled", true);
			});
		}
	}

	private void overview(int cloudId, String userName, String deviceName, long lastHeard) {
		user(cloudId, userName);
		Document overview = new Document();
		overview.append("cloudId", cloudId);
		overview.append("userName", userName);
		overview.append("deviceName", deviceName);
		overview.append("deviceUUID", "uuid-" + deviceName);
		overview.append("deviceType", "BACKUP");
		overview.append("userActive", true);
		overview.append("lastHeardTime", lastHeard);
		overview.append("epaInstallationDate", "1");
		store(DeviceBackupOverView.class, overview);
		// The overview workbook reads this stored cloud flag.
		mongoTemplate.updateFirst(Query.query(Criteria.where("cloudId").is(cloudId)),
				Update.update("showUserConsentFieldInPolicies", false), CloudProperties.class);
	}

	private void audit(int cloudId, String userName) {
		Document audit = new Document();
		audit.append("cloudId", cloudId);
		audit.append("actionByUserName", userName);
		audit.append("action", "logged in");
		audit.append("mcName", "mc-" + userName);
		audit.append("timestamp", System.currentTimeMillis());
		store(AuditHistory.class, audit);
	}
}
