/*
 * Integration tests for report exports: capacity-managed device details, audit history as xlsx and
 * pdf, the product overview workbook and the empty-result workbook. Before each test, seed creates
 * cloud 61. Tests then store DeviceBackupOverView records, save audit events through
 * AuditHistoryService, or build a productOverviewElement in memory. The files are read back from
 * fixed paths or through the export's signedUrl. The product overview lists are built in the
 * reverse of the expected order, so the assertions show which sheets sort their rows.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.FileSystemUtils;

import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.LicenseElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.PolicyStatisticsElement;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.paracloud.element.bp.UserPolicyMappingElement;
import com.zallavia.paracloud.element.productOverviewElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.service.ReportService;

/**
 * Capacity-managed devices, audit history (xlsx and pdf), the product overview
 * workbook and the placeholder workbook.
 */
class ReportServiceExportJobsTest extends ReportTestBase {

	private static final int CLOUD = 61;
	private static final String NAME = "jobsd-export";
	private static final long NOW = System.currentTimeMillis();
	private static final long DAY = TimeUnit.DAYS.toMillis(1);
	/**
	 * Dates as MM/dd/yyyy strings. The range WEEK_AGO to TODAY covers the events from one day, two
	 * days and 1000 ms ago, but not the one from 20 days ago.
	 */
	private static final String TODAY = format("MM/dd/yyyy", NOW);
	private static final String WEEK_AGO = format("MM/dd/yyyy", NOW - 7 * DAY);

	@Autowired
	private ReportService reportService;

	@Autowired
	private AuditHistoryService auditHistoryService;

	private Cloud cloud;

	@BeforeEach
	void seed() {
		cloud = seedCloud(CLOUD, NAME, "ExportMark");
	}

	@Test
	void capacityManagedDevices() {
		// 3L << 20 is 3 MiB and 5L << 30 is 5 GiB; cat's device has no cpActualFileSize.
		overview("ben", "ben-pc", 3L << 20, o -> {});
		overview("ann", "ann-pc", 5L << 30, o -> {});
		overview("cat", "cat-pc", null, o -> {});

		// cat's device, with a null cpActualFileSize, is left out. ann's 5 GiB device is expected
		// before ben's 3 MiB one, with compressed storage passed through as the stored 1024 and
		// "-" as the formatted time.
		assertThat(reportService.getCapacityMgmtDeviceDetails(cloud, new ReportQueryElement(), "BACKUP"))
				.extracting(DevicePolicyDetailsElement::getUserName, DevicePolicyDetailsElement::getDeviceName,
						DevicePolicyDetailsElement::getCpActualFileSize, DevicePolicyDetailsElement::getCpCompressedStorage,
						DevicePolicyDetailsElement::getFormatedTime)
				.containsExactly(tuple("ann", "ann-pc", 5L << 30, 1024L, "-"), tuple("ben", "ben-pc", 3L << 20, 1024L, "-"));
	}

	@Test
	void capacityDevicesLeaveOutBlockedAndDeletedOnes() {
		overview("ann", "ann-pc", 1L, o -> {});
		// deviceBolcked (the field name as stored), deviceDeleted and userDeleted each drop a
		// device from the result.
		overview("ben", "ben-blocked", 1L, o -> o.append("deviceBolcked", true));
		overview("cat", "cat-deleted", 1L, o -> o.append("deviceDeleted", true));
		overview("dan", "dan-pc", 1L, o -> o.append("userDeleted", true));

		assertThat(reportService.getCapacityMgmtDeviceDetails(cloud, new ReportQueryElement(), "BACKUP"))
				.extracting(DevicePolicyDetailsElement::getDeviceName).containsExactly("ann-pc");
	}

	@Test
	void auditHistory() throws Exception {
		seedAudits();
		// Path the days-based audit export writes to; it is read back directly, since this call
		// takes no response.
		File lastDays = fresh("/zallavia/reports/Audit_OverviewStatus.xlsx");
		// "7" counts back seven days from TODAY, for ann and ben only, so ann's 20-day-old event
		// and cat's event are left out. The first row is skipped before the header.
		assertThat(reportService.createExcelForAuditHistory(CLOUD, List.of("ann", "ben"), "7", TODAY)).isTrue();
		assertThat(rows(read(lastDays.getPath()), 0).stream().skip(1)).extracting(r -> r.get(0), r -> r.get(2))
				.containsExactly(tuple("User Name", "Action"), tuple("ann", "ann updated Weekly  using Portal"),
						tuple("ben", "ben created Weekly  using Portal"));

		// With an empty user list and the flag false, every event of this cloud in the range is
		// exported, in ascending time order as expected here (ben two days ago, ann one day ago,
		// cat 1000 ms ago). The action type name is the last column.
		byte[] book = downloadAndCompare(signedUrl(r -> reportService.createAuditHistoryExcel(CLOUD, List.of(), WEEK_AGO,
				TODAY, "", false, cloud, r)), MOUNT + "/reports/" + NAME);
		List<List<String>> rows = rows(book, 0);
		// Row 1 is the date range line and row 2 the column headers, so data starts at row 3.
		assertThat(rows.get(1).get(0)).startsWith("From Date :");
		assertThat(rows.get(2)).containsExactly("User Name", "MiniCloud Name", "Date", "Action", "Action Type");
		assertThat(rows.subList(3, rows.size())).extracting(r -> r.get(0), r -> r.get(3), r -> r.get(4)).containsExactly(
				tuple("ben", "ben created Weekly  using Portal", "CREATE_SCHEDULED_REPORT_CONFIGURATION"),
				tuple("ann", "ann updated Weekly  using Portal", "UPDATE_SCHEDULED_REPORT_CONFIGURATION"),
				tuple("cat", "cat assigned Team  using Portal", "MINI_CLOUD_ASSIGN"));

		// Clears the cloud's folder under /zallavia/reports before the PDF export, which is
		// compared against that folder.
		FileSystemUtils.deleteRecursively(new File("/zallavia/reports/" + NAME));
		byte[] pdf = downloadAndCompare(signedUrl(r -> reportService.createPdfForAuditHistory(CLOUD, List.of(), WEEK_AGO,
				TODAY, cloud, r)), "/zallavia/reports/" + NAME);
		// The 20-day-old "purged" event and the other cloud's event must not reach the PDF.
		assertThat(pdfText(pdf)).contains("ben created Weekly", "ann updated Weekly", "cat assigned Team",
				"MINI_CLOUD_ASSIGN").doesNotContain("purged", "other cloud");
	}

	@Test
	void auditHistoryRefusesBadDaysAndEmptyRangesAndScheduledMailsDropMiniCloudEvents() throws Exception {
		seedAudits();
		// A days value that is not a number is refused.
		assertThat(reportService.createExcelForAuditHistory(CLOUD, List.of("ann"), "seven", TODAY)).isFalse();
		// An empty end date is refused.
		assertThat(reportService.createExcelForAuditHistory(CLOUD, List.of("ann"), "7", "")).isFalse();

		MockHttpServletResponse none = new MockHttpServletResponse();
		// No event matches that mini cloud name, so no PDF is built.
		assertThat(reportService.createPdfForAuditHistory(CLOUD, List.of("no-such-minicloud"), WEEK_AGO, TODAY, cloud,
				none)).isFalse();
		// A from date after the to date gives false; the shared response must still have no
		// signedUrl header after both calls.
		assertThat(reportService.createAuditHistoryExcel(CLOUD, List.of(), TODAY, WEEK_AGO, "", false, cloud, none))
				.isFalse();
		assertThat(none.getHeader("signedUrl")).isNull();

		// With the last flag true, cat's MINI_CLOUD_ASSIGN event is dropped, leaving ben and then
		// ann.
		byte[] mail = downloadAndCompare(signedUrl(r -> reportService.createAuditHistoryExcel(CLOUD, List.of(), WEEK_AGO,
				TODAY, "", true, cloud, r)), MOUNT + "/reports/" + NAME);
		assertThat(rows(mail, 0).stream().skip(3).map(r -> r.get(0))).containsExactly("ben", "ann");
	}

	@Test
	void productOverviewWorkbook() throws Exception {
		// Path the product overview workbook is written to.
		File file = fresh("/zallavia/bkpOverview/Product_OverviewStatus.xlsx");

		assertThat(reportService.createExcelForProductOverview(cloud, new ReportQueryElement(), productOverview())).isTrue();

		byte[] book = read(file.getPath());
		// Sheet 0 shows "500 GB" from cloudSizeAllowed 500, and the Devices row gives total 4 and
		// active 3. Blocked Users is 1, which matches totalUsers 3 minus totalActiveUsers 2, not
		// the two users in the blocked list.
		assertThat(rows(book, 0)).contains(List.of("Cloud Name", NAME), List.of("Cloud Size Allowed", "500 GB"),
				List.of("Devices", "4", "3"), List.of("Blocked Users", "1"));
		// Policy rows start at row 2 with alpha before Beta, though Beta was added first; in plain
		// character order "Beta" would come first, so the sort ignores case. The Blusync row shows
		// "NA" for both storage columns although 10 and 20 were set.
		assertThat(rows(book, 1).subList(2, 4)).containsExactly(List.of("alpha", "Backup", "2", "10", "20"),
				List.of("Beta", "Blusync", "1", "NA", "NA"));
		// Sheets 2 to 8 match in number the seven per-user lists set below; each lists ann before
		// ben from row 2, though every list was built with ben first.
		for (int sheet = 2; sheet < 9; sheet++) {
			assertThat(rows(book, sheet).stream().skip(2).map(r -> r.get(0))).as("sheet %d", sheet)
					.containsExactly("ann", "ben");
		}
		// Sheet 3's first data row ends with the failure's start time, its failure time and its
		// reason.
		assertThat(rows(book, 3).get(2)).endsWith("01-Dec-2026 10:00:00", "01-Dec-2026 10:05:00", "disk full");
		// Sheet 9 joins a policy's user names with commas and shows "-" for a policy with none;
		// alpha again comes before Beta.
		assertThat(rows(book, 9).subList(2, 4)).containsExactly(List.of("alpha", "Backup", "ann,ben"),
				List.of("Beta", "Blusync", "-"));
	}

	@Test
	void productOverviewWithoutElementWritesNothing() {
		File file = fresh("/zallavia/bkpOverview/Product_OverviewStatus.xlsx");

		// A null element gives false, and no file is written.
		assertThat(reportService.createExcelForProductOverview(cloud, new ReportQueryElement(), null)).isFalse();
		assertThat(file).doesNotExist();
	}

	@Test
	void emptyFileReplacesWhatWasThere() throws Exception {
		File file = new File(MOUNT, "jobsd-empty.xlsx");
		// Old content that CreateEmptyFile must replace.
		Files.write(file.toPath(), "old content".getBytes());

		reportService.CreateEmptyFile(file);

		List<List<String>> rows = rows(read(file.getPath()), 0);
		// The first row is a generation stamp and the second the no-records message.
		assertThat(rows.get(0).get(0)).startsWith("REPORT_GENERATED_ON ");
		assertThat(rows.get(1)).containsExactly("No records found");
	}

	@Test
	void emptyFileInAMissingFolderIsOnlyLogged() {
		File file = new File(MOUNT, "jobsd-no-such-folder/empty.xlsx");

		// The folder does not exist: the call returns without throwing and creates no file.
		reportService.CreateEmptyFile(file);

		assertThat(file).doesNotExist();
	}

	/** ben (2 days ago), ann (1 day ago, and 20 days ago), cat's mini cloud event, and another cloud's record. */
	private void seedAudits() {
		// The expected action texts combine these arguments; e.g. ben, "Weekly", "created" and
		// "Portal" give "ben created Weekly  using Portal".
		int create = PCActionTypes.CREATE_SCHEDULED_REPORT_CONFIGURATION.getActionTypeValue();
		auditHistoryService.saveStatisticToDatabase(CLOUD, "ann", "Weekly", "purged", "", "Portal", NOW - 20 * DAY, create);
		auditHistoryService.saveStatisticToDatabase(CLOUD, "ben", "Weekly", "created", "", "Portal", NOW - 2 * DAY, create);
		auditHistoryService.saveStatisticToDatabase(CLOUD, "ann", "Weekly", "updated", "", "Portal", NOW - DAY,
				PCActionTypes.UPDATE_SCHEDULED_REPORT_CONFIGURATION.getActionTypeValue());
		auditHistoryService.saveStatisticToDatabase(CLOUD, "cat", "Team", "assigned", "", "Portal", NOW - 1000,
				PCActionTypes.MINI_CLOUD_ASSIGN.getActionTypeValue());
		// Same user and age as ann's update, but under CLOUD + 1; no export may include it.
		auditHistoryService.saveStatisticToDatabase(CLOUD + 1, "ann", "other cloud", "created", "", "Portal", NOW - DAY,
				create);
	}

	/** Two of each list, ben's before ann's (the sheets sort them), and a licence of 500 GB. */
	private productOverviewElement productOverview() {
		// Licence totals that sheet 0 reports: 500 GB allowed, 4 devices with 3 active, 3 users
		// with 2 active.
		LicenseElement licence = new LicenseElement();
		licence.setCloudName(NAME);
		licence.setCloudSizeAllowed(500);
		licence.setTotalDevices(4);
		licence.setTotalActiveDevices(3);
		licence.setTotalUsers(3);
		licence.setTotalActiveUsers(2);
		productOverviewElement product = new productOverviewElement();
		product.setLicenseElement(licence);
		// Policy statistics go in reverse order, Beta first.
		product.setBackupPolicyStatisticsElement(new ArrayList<>(List.of(policy("Beta", "Blusync", "1"),
				policy("alpha", "Backup", "2"))));
		product.setBackupOverviewElementList(each(BackupOverviewElement::new, BackupOverviewElement::setUserId));
		NotificationElementList failed = new NotificationElementList();
		failed.setNotificationHistoryElementList(each(NotificationHistoryElement::new, NotificationHistoryElement::setUserName));
		// Every failure gets the same start time, failure time and reason, which sheet 3's first
		// row shows.
		for (NotificationHistoryElement failure : failed.getNotificationHistoryElementList()) {
			failure.setStartTime("01-Dec-2026 10:00:00");
			failure.setWhenFailed("01-Dec-2026 10:05:00");
			failure.setFailedReason("disk full");
		}
		product.setNotificationElementList(failed);
		product.setBackupHistoryElements(each(BackupHistoryElement::new, BackupHistoryElement::setUserName));
		product.setRestoreHistoryElements(each(RestoreHistoryElement::new, RestoreHistoryElement::setUserName));
		product.setAllBlockedUsers(each(UserElement::new, UserElement::setUserName));
		// The admin list is built like the other lists, with the admin flag then set on each
		// entry.
		List<UserElement> admins = each(UserElement::new, UserElement::setUserName);
		admins.forEach(admin -> admin.setAdmin(true));
		product.setAllAdmins(admins);
		product.setAllBlockedDevices(each(DeviceElement::new, DeviceElement::setUserName));
		UserPolicyMappingElement mapped = new UserPolicyMappingElement();
		mapped.setPolicyName("alpha");
		mapped.setProductType("Backup");
		mapped.setUserNames(List.of("ann", "ben"));
		// Beta's mapping has no user names set, which sheet 9 shows as "-".
		UserPolicyMappingElement empty = new UserPolicyMappingElement();
		empty.setPolicyName("Beta");
		empty.setProductType("Blusync");
		// Mappings also go in reverse order, Beta first.
		product.setUserPolicyMappingElementList(new ArrayList<>(List.of(empty, mapped)));
		return product;
	}

	/** ben's and ann's element, in that order. */
	private static <T> List<T> each(Supplier<T> make, BiConsumer<T, String> name) {
		List<T> elements = new ArrayList<>();
		// Fixed order of ben then ann, the reverse of the order the sheets are expected to show.
		for (String userName : List.of("ben", "ann")) {
			T element = make.get();
			name.accept(element, userName);
			elements.add(element);
		}
		return elements;
	}

	private static PolicyStatisticsElement policy(String name, String productType, String users) {
		PolicyStatisticsElement policy = new PolicyStatisticsElement();
		policy.setPolicygroupName(name);
		policy.setProductType(productType);
		policy.setMappedUserCount(users);
		// Every policy gets the same storage figures; only the Backup row is expected to show
		// them.
		policy.setActualStorageUtilized(10);
		policy.setTotalSizeofDataBackedup(20);
		return policy;
	}

	private void overview(String userName, String deviceName, Long cpActualFileSize, Consumer<Document> change) {
		Document overview = new Document();
		overview.append("cloudId", CLOUD);
		overview.append("userName", userName);
		overview.append("deviceName", deviceName);
		overview.append("deviceType", "BACKUP");
		overview.append("cpActualFileSize", cpActualFileSize);
		// Compressed storage is always 1024, which getCapacityMgmtDeviceDetails is expected to
		// pass through.
		overview.append("cpCompressedStorage", 1024L);
		// Runs after the default fields are set, so a test can add flags such as deviceDeleted.
		change.accept(overview);
		store(DeviceBackupOverView.class, overview);
	}
}
