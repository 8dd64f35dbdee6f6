/*
 * Checks which device overviews ReportUtil.getBkpOverviewFromReportQuery returns for cloud 81
 * under different query filters. The filters are policy names, a user name in other letter case, a
 * user and device name together, the users-without-device option, and the "ODB" product type.
 * Users and overviews are seeded as plain documents. Each result is reduced to a "user/device"
 * string, so the whole list can be compared in order.
 */
package com.zallavia.report.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.ReportTestBase;

class ReportUtilTest extends ReportTestBase {

	private static final int CLOUD_ID = 81;

	@Autowired
	private ReportUtil reportUtil;

	@Test
	void overviewsComeFromThePathTheQueryAsksFor() {
		Cloud cloud = seedCloud(CLOUD_ID, "utilsCloud", "Mark");
		// carol is a guest and dave has backup switched off: their devices never show.
		seedUser("alice", "Sales", null, true, false);
		seedUser("bob", "Eng", null, true, false);
		seedUser("carol", "Sales", null, true, true);
		seedUser("dave", "Eng", null, false, false);
		seedUser("frank", "Eng", null, true, false);
		seedUser("erin", null, "OneDrive", false, false);
		seedOverview("alice", "alice-laptop", "BACKUP", "Sales", null);
		seedOverview("alice", "alice-desktop", null, "Sales", null);
		seedOverview("bob", "bob-laptop", "BACKUP", "Eng", null);
		seedOverview("carol", "carol-laptop", "BACKUP", "Sales", null);
		seedOverview("dave", "dave-laptop", "BACKUP", "Eng", null);
		seedOverview("erin", "erin (Microsoft OneDrive)", "ONEDRIVE", null, "OneDrive");

		// alice-desktop has a null deviceType and is still returned. It comes before alice-laptop,
		// which is the reverse of the seeding order.
		assertThat(devices(cloud, query(null, null, false, "Sales"), "BACKUP"))
				.containsExactly("alice/alice-desktop", "alice/alice-laptop");
		// With users without devices asked for, frank of policy Eng gets a row with no device.
		assertThat(devices(cloud, query(null, null, true, "Eng"), "BACKUP"))
				.containsExactly("bob/bob-laptop", "frank/");
		// "ALICE" matches the seeded "alice", so the user-name filter ignores letter case.
		assertThat(devices(cloud, query("ALICE", null, false), "BACKUP"))
				.containsExactly("alice/alice-desktop", "alice/alice-laptop");
		assertThat(devices(cloud, query("alice", "alice-laptop", false), "BACKUP"))
				.containsExactly("alice/alice-laptop");
		// With no filter, erin's ONEDRIVE overview is left out of BACKUP results, and frank is
		// left out because users without devices were not asked for.
		assertThat(devices(cloud, query(null, null, false), "BACKUP"))
				.containsExactly("alice/alice-desktop", "alice/alice-laptop", "bob/bob-laptop");
		// erin has backup switched off, yet her OneDrive overview is returned for "ODB". Her
		// onedriveBkpEnabled flag is true because she has a OneDrive policy.
		assertThat(devices(cloud, query(null, null, false), "ODB"))
				.containsExactly("erin/erin (Microsoft OneDrive)");
	}

	/**
	 * An empty device name gives "frank/". A null device name would give "frank/null".
	 */
	private List<String> devices(Cloud cloud, ReportQueryElement query, String productType) {
		return reportUtil.getBkpOverviewFromReportQuery(cloud, cloud.getCloudName(), query, productType).stream()
				.map(o -> o.getUserName() + "/" + o.getDeviceName()).collect(Collectors.toList());
	}

	/**
	 * With no policy names the list is empty rather than null.
	 */
	private static ReportQueryElement query(String userName, String deviceName, boolean usersWithoutDevice,
			String... policyNames) {
		ReportQueryElement query = new ReportQueryElement();
		query.setUserName(userName);
		query.setDeviceName(deviceName);
		query.setUserWithoutDeviceEnabled(usersWithoutDevice);
		query.setPolicyNames(new ArrayList<>(List.of(policyNames)));
		return query;
	}

	/**
	 * onedriveBkpEnabled comes from whether a OneDrive policy is given: true for erin, false for
	 * everyone else. Every seeded user is active.
	 */
	private void seedUser(String userName, String policyName, String oneDrivePolicyName, boolean backupEnabled,
			boolean guest) {
		seedUser(CLOUD_ID, userName, user -> {
			user.append("policyName", policyName);
			user.append("oneDrivePolicyName", oneDrivePolicyName);
			user.append("onedriveBkpEnabled", oneDrivePolicyName != null);
			user.append("backupEnabled", backupEnabled);
			user.append("guest", guest);
			user.append("active", true);
		});
	}

	/**
	 * Each overview carries cloudId 81 and is stored in the DeviceBackupOverView collection.
	 * deviceType and the policy fields may be null.
	 */
	private void seedOverview(String userName, String deviceName, String deviceType, String policyName,
			String oneDrivePolicyName) {
		Document overview = new Document();
		overview.append("cloudId", CLOUD_ID);
		overview.append("userName", userName);
		overview.append("deviceName", deviceName);
		overview.append("deviceType", deviceType);
		overview.append("policyName", policyName);
		overview.append("oneDrivePolicyName", oneDrivePolicyName);
		store(DeviceBackupOverView.class, overview);
	}
}
