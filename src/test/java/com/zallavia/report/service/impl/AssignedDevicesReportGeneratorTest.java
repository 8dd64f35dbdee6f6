/*
 * Tests the ASSIGNED_DEVICES report through the shared generateReport helper. seed creates three
 * active users, Device documents owned by them, and UserDeviceAccessControl entries that assign
 * each device to another user. The view, Excel and PDF tests check that only BACKUP devices, or
 * devices of empty type, that exist are listed, each paired with its assigned user's name. They
 * also check that exports are sorted by owner, then asset name.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.AssignedDevices;
import com.zallavia.paracloud.element.AssignedDevicesReponse;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.pcbd.domain.UserDeviceAccessControl;
import com.zallavia.report.ReportTestBase;

/**
 * ASSIGNED_DEVICES through the factory, for the BACKUP product.
 */
class AssignedDevicesReportGeneratorTest extends ReportTestBase {

	private static final String NAME = Report.ASSIGNED_DEVICES.getFileName()[0];

	private Cloud cloud;

	/**
	 * Maps each name to its user id and is filled by seed before any device is stored. device()
	 * and assign() look up owners and assignees here, so a name that was never seeded gives a null
	 * reference.
	 */
	private final Map<String, ObjectId> users = new HashMap<>();

	@BeforeEach
	void seed() {
		cloud = seedCloud(1, "acme", "AcmeMark");
		for (String name : List.of("alice", "bob", "carol")) {
			users.put(name, seedUser(1, name, user -> user.append("active", true)).getUserId());
		}
		// Access entries are stored out of name order; the OneDrive device is not a BACKUP device
		// and the last entry points at no device.
		assign(device("bob", "bob-laptop", "BACKUP"), "alice");
		// An empty device type still counts: alice-pc is expected in every output.
		assign(device("alice", "alice-pc", ""), "carol");
		assign(device("alice", "alice-mac", "BACKUP"), "bob");
		// A ONEDRIVE device, expected in no output.
		assign(device("carol", "carol-onedrive", "ONEDRIVE"), "alice");
		// A fresh ObjectId matches no stored device, so this entry yields no row.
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

		byte[] bytes = downloadAndCompare(http.getHeader("signedUrl"), NAME, "xlsx", "/examplesoft//reports/acme/");
		List<List<String>> rows = rows(bytes, 0);
		assertThat(rows.get(2)).containsExactly("Assigned Assets");
		assertThat(rows.get(3)).containsExactly("User ID", "Asset Name", "Assigned User Name");
		// Stored order is bob-laptop, alice-pc, alice-mac; sorting by owner, then asset name,
		// gives alice-mac, alice-pc, bob-laptop.
		assertThat(rows.subList(4, rows.size())).containsExactly(List.of("alice", "alice-mac", "bob"),
				List.of("alice", "alice-pc", "carol"), List.of("bob", "bob-laptop", "alice"));
	}

	@Test
	void pdfWritesTheNumberedRowsWithTheWatermark() throws Exception {
		MockHttpServletResponse http = new MockHttpServletResponse();

		assertThat(generate(ReportOperation.GENERATE_PDF, http)).isNull();

		String text = pdfText(downloadAndCompare(http.getHeader("signedUrl"), NAME, "pdf", MOUNT + "/reports/acme/"));
		// PDF lines carry a running number before each row, in the same order as the Excel sheet.
		assertThat(text.lines()).containsSubsequence("User ID Asset Name Assigned User Name", "1 alice alice-mac bob",
				"2 alice alice-pc carol", "3 bob bob-laptop alice");
		assertThat(text).doesNotContain("carol-onedrive");
		assertWatermark(text, "AcmeMark");
	}

	private AssignedDevicesReponse generate(ReportOperation operation, MockHttpServletResponse http) throws Exception {
		return generateReport(Report.ASSIGNED_DEVICES, cloud, backupQuery(operation), http);
	}

	private ObjectId device(String owner, String name, String type) {
		Document device = new Document();
		device.append("cloudId", 1);
		device.append("userId", users.get(owner));
		device.append("userName", owner);
		device.append("deviceName", name);
		device.append("deviceType", type);
		store(Device.class, device);
		// Returns the _id read back from the stored document, which assign() stores as deviceFK.
		return device.getObjectId("_id");
	}

	private void assign(ObjectId device, String user) {
		Document access = new Document();
		access.append("cloudId", 1);
		access.append("deviceFK", device);
		access.append("userFK", users.get(user));
		store(UserDeviceAccessControl.class, access);
	}
}
