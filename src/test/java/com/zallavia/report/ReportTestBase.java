package com.zallavia.report;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.data.mongodb.core.MongoTemplate;

import com.zallavia.paracloud.constant.CloudReportConfig;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudProperties;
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

	@BeforeEach
	void emptyDatabase() {
		mongoTemplate.getDb().drop();
	}

	/** Stores a cloud with its report settings and its watermark text, and returns it. */
	protected Cloud seedCloud(int cloudId, String cloudName, String waterMark) {
		Cloud cloud = new Cloud();
		cloud.setCloudId(cloudId);
		cloud.setCloudName(cloudName);
		cloud.setCloudCustomisableDetails(new ArrayList<>());
		mongoTemplate.insert(cloud);
		CloudReportConfig config = new CloudReportConfig();
		config.setCloudId(cloudId);
		config.setPropertyFileValueParacloudMountPoint(MOUNT);
		config.setReportDisplayRecords(100);
		mongoTemplate.insert(config);
		mongoTemplate.insert(new Document("cloudId", cloudId).append("waterMarkText", waterMark),
				mongoTemplate.getCollectionName(CloudProperties.class));
		return cloud;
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

	protected static byte[] read(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}
}
