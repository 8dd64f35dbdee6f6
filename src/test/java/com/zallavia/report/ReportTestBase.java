package com.zallavia.report;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.paracloud.constant.CloudReportConfig;
import com.zallavia.paracloud.constant.Report;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.factory.ReportGenerationFactory;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.standin.StandInConfiguration;

/**
 * Every test runs in the one context that the start builds, with the stand-ins beside it, so
 * the context is built once and cached. Each test starts on an empty database.
 */
@SpringBootTest(classes = ReportApplication.class)
@Import(StandInConfiguration.class)
public abstract class ReportTestBase {

	/** Mount point of the seeded clouds: reports written under it land in target/. */
	protected static final String MOUNT = new File("target/mount").getAbsolutePath();

	@Autowired
	protected MongoTemplate mongoTemplate;

	@Autowired
	protected ReportGenerationFactory reportGenerationFactory;

	@BeforeAll
	static void reportFolders() throws IOException {
		// Some writers write straight into these fixed folders, which exist on a deployed host.
		for (String folder : List.of("/zallavia/reports", "/zallavia/bkpOverview")) {
			Files.createDirectories(Paths.get(folder));
		}
	}

	@BeforeEach
	void emptyDatabase() {
		mongoTemplate.getDb().drop();
	}

	/** Stores the fields as a document in the collection of the type, and returns it read back as that type. */
	protected <T> T store(Class<T> type, Document fields) {
		mongoTemplate.insert(fields, mongoTemplate.getCollectionName(type));
		return mongoTemplate.getConverter().read(type, fields);
	}

	/** Applies the update to the stored document of the type with the id. */
	protected void update(Class<?> type, ObjectId id, Update update) {
		mongoTemplate.updateFirst(Query.query(Criteria.where("_id").is(id)), update, type);
	}

	/** Applies the update to the stored cloud and returns the cloud read back, as a caller loads it. */
	protected Cloud updateCloud(int cloudId, Update update) {
		Query cloud = Query.query(Criteria.where("cloudId").is(cloudId));
		mongoTemplate.updateFirst(cloud, update, Cloud.class);
		return mongoTemplate.findOne(cloud, Cloud.class);
	}

	/** Stores a cloud with its report settings and its watermark text, and returns it. */
	protected Cloud seedCloud(int cloudId, String cloudName, String waterMark) {
		store(CloudReportConfig.class, new Document("cloudId", cloudId)
				.append("propertyFileValueParacloudMountPoint", MOUNT).append("reportDisplayRecords", 100));
		store(CloudProperties.class, new Document("cloudId", cloudId).append("waterMarkText", waterMark));
		return store(Cloud.class, new Document("cloudId", cloudId).append("cloudName", cloudName)
				.append("cloudCustomisableDetails", List.of()));
	}

	/** Stores a user of the cloud with the settings, and returns it. */
	protected User seedUser(int cloudId, String userName, Consumer<Document> settings) {
		Document user = new Document("cloudId", cloudId).append("userName", userName);
		settings.accept(user);
		return store(User.class, user);
	}

	/** Stores a batch (a backup or a restore) of the user's device, and returns it. */
	protected BackupBatch seedBatch(int cloudId, String user, String device, String uuid, String jobType, String status,
			long start, long end, String uploadedFiles, String errorCode) {
		return store(BackupBatch.class, new Document("cloudId", cloudId).append("userName", user)
				.append("deviceName", device).append("deviceUUID", uuid).append("jobType", jobType)
				.append("status", status).append("batchStartTimestamp", start).append("batchEndTimestamp", end)
				.append("uploadedFiles", uploadedFiles).append("errorCode", errorCode));
	}

	/** A query of the BACKUP product for the operation. */
	protected static ReportQueryElement backupQuery(ReportOperation operation) {
		ReportQueryElement query = new ReportQueryElement();
		query.setProductType("BACKUP");
		query.setOperationType(operation);
		return query;
	}

	/** A query of the BACKUP product for the operation, over the days from {@code start} to {@code end}. */
	protected static ReportQueryElement backupQuery(ReportOperation operation, long start, long end) {
		ReportQueryElement query = backupQuery(operation);
		query.setStartDate(format("MM/dd/yyyy", start));
		query.setEndDate(format("MM/dd/yyyy", end));
		return query;
	}

	/** What the factory's generator of the report makes of the query. */
	@SuppressWarnings("unchecked")
	protected <T> T generateReport(Report report, Cloud cloud, ReportQueryElement query, MockHttpServletResponse http)
			throws Exception {
		return ((ReportGenerator<T>) reportGenerationFactory.getReportGenerator(report.toString()))
				.generateReport(cloud, query, http);
	}

	/** The bytes that a signed URL downloads. */
	protected static byte[] download(String url) throws IOException {
		try (InputStream in = URI.create(url).toURL().openStream()) {
			return in.readAllBytes();
		}
	}

	/** Every row of the workbook's sheet, as the cells' text. */
	protected static List<List<String>> rows(byte[] workbook, int sheet) throws Exception {
		List<List<String>> rows = new ArrayList<>();
		DataFormatter formatter = new DataFormatter();
		try (Workbook book = WorkbookFactory.create(new ByteArrayInputStream(workbook))) {
			Sheet s = book.getSheetAt(sheet);
			for (Row row : s) {
				List<String> cells = new ArrayList<>();
				for (Cell cell : row) {
					cells.add(formatter.formatCellValue(cell));
				}
				rows.add(cells);
			}
		}
		return rows;
	}

	/** The text of the PDF. */
	protected static String pdfText(byte[] pdf) throws IOException {
		try (PDDocument document = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(document);
		}
	}

	/** Checks that the PDF's text holds the watermark: drawn at 45 degrees, its letters come out on several lines. */
	protected static void assertWatermark(String pdfText, String mark) {
		assertThat(pdfText.replaceAll("\\s", "")).contains(mark);
	}

	protected static byte[] read(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	/** The name of the file that ends the signed URL's path. */
	protected static String fileName(String url) {
		return new File(URI.create(url).getPath()).getName();
	}

	/** Checks that the signed URL downloads the same bytes as the local file of its name in the folder; returns them. */
	protected static byte[] downloadAndCompare(String url, String folder) throws IOException {
		byte[] bytes = download(url);
		assertThat(bytes).isEqualTo(read(new File(folder, fileName(url)).getPath()));
		return bytes;
	}

	/**
	 * Checks that the signed URL names the blob {@code <name>/<name>_<ms>.<extension>} and downloads the same
	 * bytes as the local file of that name in the folder, and returns them.
	 */
	protected static byte[] downloadAndCompare(String url, String name, String extension, String folder)
			throws IOException {
		assertThat(URI.create(url).getPath()).matches(".*/" + name + "/" + name + "_\\d+\\." + extension);
		return downloadAndCompare(url, folder);
	}

	/**
	 * Checks that the response's signedUrl downloads the same bytes as the newest file {@code <name>_*} in the
	 * folder, and returns them.
	 */
	protected static byte[] downloadAndCompareNewest(MockHttpServletResponse response, String folder, String name)
			throws IOException {
		String url = response.getHeader("signedUrl");
		assertThat(url).isNotNull();
		File[] written = new File(folder).listFiles((dir, file) -> file.startsWith(name + "_"));
		File newest = Arrays.stream(written).max(Comparator.comparing(File::getName)).orElseThrow();
		byte[] bytes = download(url);
		assertThat(bytes).isEqualTo(read(newest.getPath()));
		return bytes;
	}

	/** Runs the export on a new response and returns the signedUrl that it hands back. */
	protected static String signedUrl(Consumer<MockHttpServletResponse> export) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		export.accept(response);
		return response.getHeader("signedUrl");
	}

	/** The file at the path, deleted if it was there. */
	protected static File fresh(String path) {
		File file = new File(path);
		file.delete();
		return file;
	}

	protected static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** The time as the reports write it, {@code dd-MMM-yyyy HH:mm:ss}. */
	protected static String format(long millis) {
		return format("dd-MMM-yyyy HH:mm:ss", millis);
	}
}
