package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.factory.ReportGenerationFactory;
import com.zallavia.report.service.ReportGenerator;

/**
 * BACKUP_HISTORY (job 34) through the factory, for the BACKUP product.
 */
class BackupHistoryReportGeneratorTest extends ReportTestBase {

	private static final long NOW = System.currentTimeMillis();
	private static final long HOUR = TimeUnit.HOURS.toMillis(1);

	@Autowired
	private ReportGenerationFactory reportGenerationFactory;

	private Cloud cloud;

	@BeforeAll
	static void reportFolders() throws Exception {
		// The folders above the cloud's own folder exist on a deployed host; the code makes only the last one.
		Files.createDirectories(Paths.get(MOUNT, "reports"));
		Files.createDirectories(Paths.get("/examplesoft/reports"));
	}

	@BeforeEach
	void seed() {
		cloud = seedCloud(1, "acme", "AcmeMark");
		user("alice", "Gold");
		user("bob", "Silver");
		batch("alice", "alice-laptop", "u1", "COMPLETED", "0", "12/40", NOW - 3 * HOUR);
		batch("bob", "bob-desktop", "u2", "FAILED", "909", "3/10", NOW - 2 * HOUR);
		// Left out: still running, another product, before the date range, another cloud.
		batch("bob", "bob-desktop", "u2", "STARTED", "0", "1/10", NOW - HOUR);
		batch("alice", "alice (Microsoft OneDrive)", "u3", "COMPLETED", "0", "7/7", NOW - HOUR);
		batch("alice", "alice-laptop", "u1", "COMPLETED", "0", "9/9", NOW - TimeUnit.DAYS.toMillis(30));
		BackupBatch other = batch("bob", "bob-desktop", "u2", "COMPLETED", "0", "4/4", NOW - HOUR);
		other.setCloudId(2);
		mongoTemplate.save(other);
	}

	@Test
	void viewReturnsFinishedBackupsOfTheRangeLatestFirst() throws Exception {
		BackupHistoryResponse response = generate(query(ReportOperation.GENERATE_VIEW), new MockHttpServletResponse());

		assertThat(response.getBackupHistoryElement())
				.extracting(BackupHistoryElement::getUserName, BackupHistoryElement::getDeviceName,
						BackupHistoryElement::getUploadedFiles, BackupHistoryElement::getNoOfFiles,
						BackupHistoryElement::getAction)
				.containsExactly(
						tuple("bob", "bob-desktop", "3", 10L,
								"Network disconnected or endpoint was shutdown during the backup"),
						tuple("alice", "alice-laptop", "12", 40L, "Successfully Completed"));
	}

	@Test
	void excelWritesTheRowsAndHandsBackItsUrl() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();

		assertThat(generate(query(ReportOperation.GENERATE_EXCEL), http)).isNull();

		String url = http.getHeader("signedUrl");
		byte[] bytes = download(url);
		assertThat(bytes).isEqualTo(read(localFile("/examplesoft//reports/acme/", url)));
		List<List<String>> rows = rows(bytes, 0);
		assertThat(rows.get(2)).containsExactly("Backup History");
		assertThat(rows.get(3)).containsExactly("User Name", "Asset Name", "Start Time", "End Time",
				"Files Backed Up", "Remarks");
		assertThat(rows.subList(4, rows.size())).extracting(row -> row.get(0) + "|" + row.get(1) + "|" + row.get(4))
				.containsExactly("bob|bob-desktop|3", "alice|alice-laptop|12");
	}

	@Test
	void pdfOfAPolicyListsItsUsersBackupsAndHandsBackItsUrl() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();
		ReportQueryElement query = query(ReportOperation.GENERATE_PDF);
		query.setPolicyNames(new ArrayList<>(List.of("Gold")));

		assertThat(generate(query, http)).isNull();

		String url = http.getHeader("signedUrl");
		byte[] bytes = download(url);
		assertThat(bytes).isEqualTo(read(localFile(MOUNT + "/reports/acme/", url)));
		String text = pdfText(bytes);
		assertThat(text).contains("Policy Name :Gold", "alice-laptop", "Successfully Completed")
				.doesNotContain("bob-desktop", "OneDrive");
		// The watermark is drawn at 45 degrees, so its letters come out on several lines.
		assertThat(text.replaceAll("\\s", "")).contains("AcmeMark");
	}

	@SuppressWarnings("unchecked")
	private BackupHistoryResponse generate(ReportQueryElement query, MockHttpServletResponse http) throws Exception {
		return ((ReportGenerator<BackupHistoryResponse>) reportGenerationFactory
				.getReportGenerator(Report.BACKUP_HISTORY.toString())).generateReport(cloud, query, http);
	}

	private static ReportQueryElement query(ReportOperation operation) {
		SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
		ReportQueryElement query = new ReportQueryElement();
		query.setProductType("BACKUP");
		query.setOperationType(operation);
		query.setStartDate(day.format(new Date(NOW - TimeUnit.DAYS.toMillis(2))));
		query.setEndDate(day.format(new Date(NOW)));
		return query;
	}

	/** The local file whose name ends the signed URL's path. */
	private static String localFile(String folder, String url) {
		return folder + new File(URI.create(url).getPath()).getName();
	}

	private void user(String name, String policy) {
		User user = new User();
		user.setCloudId(1);
		user.setUserName(name);
		user.setPolicyName(policy);
		user.setActive(true);
		mongoTemplate.insert(user);
	}

	private BackupBatch batch(String user, String device, String uuid, String status, String errorCode,
			String files, long start) {
		BackupBatch batch = new BackupBatch();
		batch.setCloudId(1);
		batch.setUserName(user);
		batch.setDeviceName(device);
		batch.setDeviceUUID(uuid);
		batch.setJobType("BACKUP");
		batch.setStatus(status);
		batch.setErrorCode(errorCode);
		batch.setUploadedFiles(files);
		batch.setBatchStartTimestamp(start);
		batch.setBatchEndTimestamp(start + HOUR / 2);
		return mongoTemplate.insert(batch);
	}
}
