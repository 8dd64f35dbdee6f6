package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.AssignedDevices;
import com.zallavia.paracloud.element.AssignedDevicesReponse;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserDeviceAccessControl;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.factory.ReportGenerationFactory;
import com.zallavia.report.service.ReportGenerator;

/**
 * ASSIGNED_DEVICES (job 37) through the factory, for the BACKUP product.
 */
class AssignedDevicesReportGeneratorTest extends ReportTestBase {

	private static final String NAME = Report.ASSIGNED_DEVICES.getFileName()[0];

	@Autowired
	private ReportGenerationFactory reportGenerationFactory;

	private Cloud cloud;

	private final Map<String, ObjectId> users = new HashMap<>();

	@BeforeAll
	static void reportFolders() throws Exception {
		// The folders above the cloud's own folder exist on a deployed host; the code makes only the last one.
		Files.createDirectories(Paths.get("/examplesoft/reports"));
		Files.createDirectories(Paths.get(MOUNT, "reports"));
	}

	@BeforeEach
	void seed() {
		cloud = seedCloud(1, "acme", "AcmeMark");
		for (String name : List.of("alice", "bob", "carol")) {
			User user = new User();
			user.setCloudId(1);
			user.setUserName(name);
			user.setActive(true);
			mongoTemplate.insert(user);
			users.put(name, user.getUserId());
		}
		// Access entries are stored out of name order; the OneDrive device is not a BACKUP device
		// and the last entry points at no device.
		assign(device("bob", "bob-laptop", "BACKUP"), "alice");
		assign(device("alice", "alice-pc", ""), "carol");
		assign(device("alice", "alice-mac", "BACKUP"), "bob");
		assign(device("carol", "carol-onedrive", "ONEDRIVE"), "alice");
		assign(new ObjectId(), "bob");
	}

	@Test
	void viewListsTheBackupDevicesWithTheirAssignedUsers() throws Exception {
		AssignedDevicesReponse response = generate(ReportOperation.GENERATE_VIEW, new MockHttpServletResponse());

		assertThat(response.getAssignedDevices())
				.extracting(AssignedDevices::getUserName, AssignedDevices::getDeviceName,
						AssignedDevices::getAssignedUserName)
				.containsExactlyInAnyOrder(tuple("bob", "bob-laptop", "alice"), tuple("alice", "alice-pc", "carol"),
						tuple("alice", "alice-mac", "bob"));
	}

	@Test
	void excelWritesTheRowsByOwnerThenDeviceAndSignsItsUrl() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();

		assertThat(generate(ReportOperation.GENERATE_EXCEL, http)).isNull();

		byte[] bytes = downloadAndCompare(http.getHeader("signedUrl"), "xlsx", "/examplesoft//reports/acme/");
		List<List<String>> rows = rows(bytes, 0);
		assertThat(rows.get(2)).containsExactly("Assigned Assets");
		assertThat(rows.get(3)).containsExactly("User ID", "Asset Name", "Assigned User Name");
		assertThat(rows.subList(4, rows.size())).containsExactly(List.of("alice", "alice-mac", "bob"),
				List.of("alice", "alice-pc", "carol"), List.of("bob", "bob-laptop", "alice"));
	}

	@Test
	void pdfWritesTheNumberedRowsWithTheWatermark() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();

		assertThat(generate(ReportOperation.GENERATE_PDF, http)).isNull();

		String text = pdfText(downloadAndCompare(http.getHeader("signedUrl"), "pdf", MOUNT + "/reports/acme/"));
		assertThat(text.lines()).containsSubsequence("User ID Asset Name Assigned User Name", "1 alice alice-mac bob",
				"2 alice alice-pc carol", "3 bob bob-laptop alice");
		assertThat(text).doesNotContain("carol-onedrive");
		// The watermark is drawn at 45 degrees, so its letters come out on several lines.
		assertThat(text.replaceAll("\\s", "")).contains("AcmeMark");
	}

	@SuppressWarnings("unchecked")
	private AssignedDevicesReponse generate(ReportOperation operation, MockHttpServletResponse http) throws Exception {
		ReportQueryElement query = new ReportQueryElement();
		query.setProductType("BACKUP");
		query.setOperationType(operation);
		return ((ReportGenerator<AssignedDevicesReponse>) reportGenerationFactory
				.getReportGenerator(Report.ASSIGNED_DEVICES.toString())).generateReport(cloud, query, http);
	}

	/**
	 * Checks that the signed URL names the blob {@code <name>/<name>_<ms>.<extension>} and
	 * downloads the local file of that name in the folder, and returns its bytes.
	 */
	private static byte[] downloadAndCompare(String url, String extension, String folder) throws Exception {
		String path = URI.create(url).getPath();
		assertThat(path).matches(".*/" + NAME + "/" + NAME + "_\\d+\\." + extension);
		byte[] bytes = download(url);
		assertThat(bytes).isEqualTo(read(folder + new File(path).getName()));
		return bytes;
	}

	private ObjectId device(String owner, String name, String type) {
		Device device = new Device();
		device.setCloudId(1);
		device.setUserId(users.get(owner));
		device.setUserName(owner);
		device.setDeviceName(name);
		device.setDeviceType(type);
		mongoTemplate.insert(device);
		return device.getId();
	}

	private void assign(ObjectId device, String user) {
		UserDeviceAccessControl access = new UserDeviceAccessControl();
		access.setCloudId(1);
		access.setDeviceFK(device);
		access.setUserFK(users.get(user));
		mongoTemplate.insert(access);
	}
}
