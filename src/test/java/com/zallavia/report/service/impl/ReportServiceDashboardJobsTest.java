/*
 * Checks the ReportService dashboard figures of one cloud: the desktop and server backup tiles,
 * the Microsoft 365 and Google Workspace dashboards, the MSP dashboard of a read-only admin, and
 * licence consumption. Each test seeds users, devices, device overviews, backup batches, audit
 * alerts or backup policies through small helpers that stamp them with CLOUD and give devices and
 * overviews matching "uuid-" UUIDs. Expected strings are worked out by hand from those seeds, with
 * sizes in KB so GB reads as one gibibyte. The last tests also check that limit flags and overload
 * limits written by the service land on this cloud's records only.
 */
package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.assertj.core.api.Assertions.within;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.MSPCloudOverviewElement;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.service.ReportService;

/** Cloud dashboard tiles, M365 / Google Workspace dashboards, MSP dashboard, licence consumption. */
class ReportServiceDashboardJobsTest extends ReportTestBase {

	/**
	 * Cloud id put on every seeded document; documents moved to cloud 99 are expected to be
	 * ignored.
	 */
	private static final int CLOUD = 17;
	/**
	 * One gibibyte counted in KB, the unit of the overview size fields: GB / 2 prints as "512.00
	 * MB".
	 */
	private static final long GB = 1024 * 1024;

	@Autowired
	private ReportService reportService;

	private Cloud cloud;

	@BeforeEach
	void seed() {
		// seed() runs before every test, and the returned Cloud is what the dashboard calls
		// receive; some tests replace it via updateCloud.
		cloud = seedCloud(CLOUD, "initech", "INITECH");
	}

	@Test
	void cloudDashboardTiles() {
		User alice = user("alice", u -> u.append("policyName", "Laptops"));
		User bob = user("bob", u -> u.append("policyName", "Laptops"));
		user("carol", u -> u.append("policyName", "Laptops"));
		// Inactive, so left out of users connected and counted once among blocked backup users.
		user("dave", u -> { u.append("policyName", "Laptops"); u.append("active", false); });
		User srv = user("srv", u -> { u.append("policyName", "Servers"); u.append("userType", "SERVER"); });
		device(alice, "A-LAPTOP", "BACKUP", false);
		device(bob, "B-LAPTOP", "BACKUP", false);
		// The blocked device counts toward blocked devices and not toward devices connected.
		device(bob, "B-OLD", "BACKUP", true);
		device(srv, "S-BOX", "SERVER", false);
		overview("alice", "A-LAPTOP", "BACKUP", 2 * GB, GB, o -> o.append("firstBkpEndTime", "01-Jan-2024 10:00:00"));
		overview("bob", "B-LAPTOP", "BACKUP", GB, GB / 2, o -> o.append("totalSizeToUpload", 3 * GB));
		overview("srv", "S-BOX", "SERVER", 4 * GB, 4 * GB, o -> o.append("totalSizeToUpload", GB));
		// Uploaded sizes are passed as byte strings; only the job type and status are asserted on
		// in the figures below.
		batch("alice", "A-LAPTOP", "BACKUP", "COMPLETED", "2147483648");
		batch("alice", "A-LAPTOP", "BACKUP", "COMPLETED", "1073741824");
		batch("alice", "A-LAPTOP", "RESTORE", "COMPLETED", "0");
		batch("bob", "B-LAPTOP", "BACKUP", "STARTED", "0");
		// Completed, yet absent from the backup tile's "2" because S-BOX is a server device; the
		// server view below does count it, making 3.
		batch("srv", "S-BOX", "BACKUP", "COMPLETED", "0");
		alert(false);
		alert(false);
		// Only the two unacknowledged alerts make up the unusual-data count of 2.
		alert(true);

		// Worked numbers: connected 4 is alice, bob, carol and srv; storage 3 GB is alice's 2 plus
		// bob's 1, with the server left out; actual 1.5 GB gives (3 - 1.5) / 3 = 50%; 3072 MB over
		// 4 users is 768 MB; only alice's device has a first backup end time, so 1 of 2 is
		// protected.
		assertThat(reportService.getCloudOverviewElement(cloud, "initech", "BACKUP")).extracting(
				CloudOverviewElement::getUsersConnected, CloudOverviewElement::getActiveBackupUsers,
				CloudOverviewElement::getNoOfActiveServerUsers, CloudOverviewElement::getDevicesConnected,
				CloudOverviewElement::getBackupsDone, CloudOverviewElement::getRestoresDone,
				CloudOverviewElement::getCurrentlyRunningBackupCount, CloudOverviewElement::getTotalStorageUtilized,
				CloudOverviewElement::getTotalActualStorageUtilized, CloudOverviewElement::getTotalCompressedSizeInPercentage,
				CloudOverviewElement::getAvgStoragePerUser, CloudOverviewElement::getUserWithOutDevices,
				CloudOverviewElement::getNoOfUsersProtected, CloudOverviewElement::getNoOfDevicesNotProtected,
				CloudOverviewElement::getNoOfBlockedBackupUsers, CloudOverviewElement::getNoOfBlockedDevices,
				CloudOverviewElement::getNoOfUnusualDataAlerts)
				.containsExactly("4", "3", "1", "2", "2", "1", "1", "3.00 GB", "1.50 GB", "50.00%", "768.00 MB", "1",
						"1(50%)", "1(50%)", "1", "1", 2L);
		// The size view spreads the same 3 GB over 3 counted users, so the average is 1024 MB.
		assertThat(reportService.getCloudOverviewElementForSize(CLOUD, "initech")).extracting(
				CloudOverviewElement::getUsersConnected, CloudOverviewElement::getTotalStorageUtilized,
				CloudOverviewElement::getAvgStoragePerUser).containsExactly("3", "3.00 GB", "1024.00 MB");
		// The server view adds all three overviews (2 + 1 + 4 = 7 GB) and sums totalSizeToUpload
		// (3 + 1 = 4 GB) as the raw data size.
		assertThat(reportService.getCloudOverviewElementForServerBackup(CLOUD, "initech")).extracting(
				CloudOverviewElement::getDevicesConnected, CloudOverviewElement::getBackupsDone,
				CloudOverviewElement::getRestoresDone, CloudOverviewElement::getTotalStorageUtilized,
				CloudOverviewElement::getTotalRawDataSize).containsExactly("4", "3", "1", "7.00 GB", "4.00 GB");
	}

	@Test
	void cloudWithoutDevicesOrStoredPropertiesShowsZeroSharesAndItsAlerts() {
		// With the properties record removed, the allowed percentage 12.5 must still come from the
		// cloud document itself.
		mongoTemplate.remove(cloudQuery(), CloudProperties.class);
		cloud = updateCloud(CLOUD, Update.update("cloudSizeAllowedPercentage", 12.5));
		alert(false);

		assertThat(reportService.getCloudOverviewElement(cloud, "initech", "SERVER")).extracting(
				CloudOverviewElement::getUsersConnected, CloudOverviewElement::getNoOfUsersProtected,
				CloudOverviewElement::getNoOfDevicesNotProtected, CloudOverviewElement::getNoOfUnusualDataAlerts,
				CloudOverviewElement::getCloudSizeAllowedPercentage)
				.containsExactly("0", "0(0%)", "0(0%)", 1L, 12.5);
	}

	@Test
	void microsoftAndGoogleDashboards() {
		// These allowances become the Microsoft total allowed and the Google users-connected
		// figures.
		cloud = updateCloud(CLOUD, new Update().set("noOfOneDriveUsersAllowed", 10).set("noOfGmailUsersAllowed", 20));
		User ann = user("ann", u -> { u.append("oneDrivePolicyName", "M365"); u.append("onedriveBkpEnabled", true); });
		User ben = user("ben", u -> { u.append("oneDrivePolicyName", "M365"); u.append("onedriveBkpEnabled", true); });
		user("cat", u -> { u.append("oneDrivePolicyName", "M365"); u.append("onedriveBkpEnabled", true); });
		user("dan", u -> { u.append("oneDrivePolicyName", "M365"); u.append("active", false); });
		device(ann, "ann (Microsoft OneDrive)", "ONEDRIVE", false);
		device(ben, "ben (Microsoft OneDrive)", "ONEDRIVE", false);
		overview("ann", "ann (Microsoft OneDrive)", "ONEDRIVE", 2 * GB, 2 * GB, o -> o.append("firstBkpEndTime", "x"));
		overview("ben", "ben (Microsoft OneDrive)", "ONEDRIVE", 2 * GB, GB, null);
		User gus = user("gus", u -> { u.append("gmailPolicyName", "GW"); u.append("gmailBkpEnabled", true); });
		user("hal", u -> { u.append("gmailPolicyName", "GW"); u.append("gmailBkpEnabled", true); });
		user("ivy", u -> { u.append("gmailPolicyName", "GW"); u.append("active", false); });
		device(gus, "gus GMAIL", "GMAIL", false);
		device(gus, "gus old GMAIL", "GMAIL", true);
		overview("gus", "gus GMAIL", "GMAIL", 5 * GB, 4 * GB, o -> o.append("firstBkpEndTime", "x"));

		// OneDrive figures: active 3 is ann, ben and cat; blocked 1 is inactive dan; without
		// devices 1 is cat; 2 + 2 GB stored against 2 + 1 GB in cloud gives (4 - 3) / 4 = 25%;
		// only ann has a first backup end time, so 1 of 2 is protected.
		assertThat(reportService.getOdbCloudOverviewElement(cloud, "ODB")).extracting(
				CloudOverviewElement::getNoOfO365UsersAllowed, CloudOverviewElement::getNoOfActiveOneDriveUsers,
				CloudOverviewElement::getNoOfBlockedOneDriveUsers, CloudOverviewElement::getUserWithOutDevices,
				CloudOverviewElement::getDevicesConnected, CloudOverviewElement::getTotalStorageUtilized,
				CloudOverviewElement::getTotalCompressedSizeInPercentage, CloudOverviewElement::getNoOfUsersProtected,
				CloudOverviewElement::getNoOfDevicesNotProtected)
				.containsExactly("10", "3", "1", "1", "2", "4.00 GB", "25.00%", "1(50%)", "1(50%)");
		// Google figures: users connected is the allowance 20, and the 5 GB stored spread over
		// those 20 gives the 256 MB average; hal is active without a device, and the blocked old
		// device counts once.
		assertThat(reportService.getGsuiteCloudOverviewElement(cloud, "GMAIL")).extracting(
				CloudOverviewElement::getUsersConnected, CloudOverviewElement::getNoOfActiveUsers,
				CloudOverviewElement::getNoOfBlockedUsers, CloudOverviewElement::getUserWithOutDevices,
				CloudOverviewElement::getNoOfBlockedDevices, CloudOverviewElement::getTotalStorageUtilized,
				CloudOverviewElement::getAvgStoragePerUser, CloudOverviewElement::getNoOfUsersProtected)
				.containsExactly("20", "2", "1", "1", "1", "5.00 GB", "256.00 MB", "0(0%)");
	}

	@Test
	void productTypeSpelledOtherwiseIsStillRecognised() {
		user("eve", u -> { u.append("exchangePolicyName", "Mail"); u.append("exchangeBkpEnabled", true); });
		user("fay", u -> { u.append("gmailPolicyName", "GW"); u.append("gmailBkpEnabled", true); });

		// The product argument is passed as "OUTLOOK" and in lower case "gmail", and each still
		// yields the matching active-user count of 1.
		assertThat(reportService.getOdbCloudOverviewElement(cloud, "OUTLOOK").getNoOfActiveExchangeUsers())
				.isEqualTo("1");
		assertThat(reportService.getGsuiteCloudOverviewElement(cloud, "gmail").getNoOfActiveUsers()).isEqualTo("1");
	}

	@Test
	void mspDashboardOfAReadOnlyAdmin() {
		mspCloud();
		// Only a read-only admin gets a dashboard; the next test shows plain and delegated admins
		// get null.
		User admin = mspAdmin(u -> u.append("readOnlyAdmin", true));
		User alice = user("alice", u -> u.append("policyName", "Tenant-A"));
		User bob = user("bob", u -> u.append("policyName", "Tenant-B"));
		User srv = user("srv", u -> { u.append("policyName", "Tenant-A"); u.append("userType", "SERVER"); });
		// The Other policy is outside the admin's Tenant-A and Tenant-B, so eve's device and
		// 9,000,000 KB are left out.
		User eve = user("eve", u -> u.append("policyName", "Other"));
		device(alice, "A-1", "BACKUP", false);
		// A device with no type still counts toward the MSP device total of 3.
		device(alice, "A-2", null, false);
		device(bob, "B-1", "BACKUP", false);
		device(srv, "S-1", "SERVER", false);
		device(eve, "E-1", "BACKUP", false);
		overview("alice", "A-1", "BACKUP", 1_000_000, 0, o -> o.append("policyName", "Tenant-A"));
		overview("bob", "B-1", "BACKUP", 500_000, 0, o -> o.append("policyName", "Tenant-B"));
		overview("eve", "E-1", "BACKUP", 9_000_000, 0, o -> o.append("policyName", "Other"));
		// Pack figures: base 10 users and 100 GB, plus the active EXTRA_USERS addon's 5 and 50 and
		// the server addon's 2 servers; the inactive addon's 99 is ignored, giving 15 users, 2
		// servers and 150 GB.
		Document active = pack(true, "CORE", 10, 100).append("addons", List.of(pack(true, "EXTRA_USERS", 5, 50),
				pack(true, "SERVER_ADDON_2", 2, 0), pack(false, "EXTRA_USERS", 99, 99)));
		Document policy = new Document();
		policy.append("cloudId", CLOUD);
		policy.append("policyName", "MSP-Admins");
		// Of three packs, only the active one holding those addons shows up in the totals; the
		// inactive OLD pack and the LATER pack add nothing.
		policy.append("packs", List.of(pack(false, "OLD", 100, 999), active, pack(true, "LATER", 7, 7)));
		store(BackupPolicy.class, policy);

		assertThat(reportService.isMSPEnvEnabled("initech")).isTrue();
		MSPCloudOverviewElement msp = reportService.getMspCloudOverviewElement(cloud, "initech", admin, "BACKUP");
		assertThat(msp).extracting(MSPCloudOverviewElement::getTotalNoOfActiveUsers,
				MSPCloudOverviewElement::getTotalNoOfActiveServerUsers, MSPCloudOverviewElement::getTotalNoOfDevices,
				MSPCloudOverviewElement::getTotalNoOfServerDevices, MSPCloudOverviewElement::getTotalStorageUtilized,
				MSPCloudOverviewElement::getTotalNoOfUsersAlloted, MSPCloudOverviewElement::getTotalNoOfServersAlloted,
				MSPCloudOverviewElement::getTotalStorageAlloted)
				.containsExactly(2L, 1L, 3L, 1L, "1.50 GB", 15L, 2L, "150.00 GB");
		// The percentage divides the 1,500,000 KB used by the 150 GB allotted.
		assertThat(msp.getTotalStoragePercent()).isCloseTo(100.0 * 1_500_000 / (150 * GB), within(1e-9));
	}

	@Test
	void mspDashboardOnlyForReadOnlyAdminsOfAnMspCloud() {
		// Checked before mspCloud() runs, so the cloud starts out not flagged as MSP.
		assertThat(reportService.isMSPEnvEnabled("initech")).isFalse();
		mspCloud();
		assertThat(reportService.getMspCloudOverviewElement(cloud, "initech", mspAdmin(u -> u.append("admin", true)), "BACKUP"))
				.isNull();
		assertThat(reportService.getMspCloudOverviewElement(cloud, "initech",
				mspAdmin(u -> { u.append("readOnlyAdmin", true); u.append("delegatedAdmin", true); }), "BACKUP")).isNull();
		// A read-only admin with no policy still gets an element, but without packs.
		assertThat(reportService.getMspCloudOverviewElement(cloud, "initech",
				mspAdmin(u -> { u.append("readOnlyAdmin", true); u.append("policyName", null); }), "BACKUP").getPacks()).isNull();
	}

	@Test
	void licenceConsumptionAndLimitFlagsAreStored() {
		user("ann", u -> { u.append("oneDrivePolicyName", "M365"); u.append("onedriveBkpEnabled", true); });
		user("ben", u -> { u.append("oneDrivePolicyName", "M365"); u.append("onedriveBkpEnabled", true); });
		// Three Exchange users under their own names, next to two OneDrive users.
		for (String name : List.of("ann", "ben", "cat")) {
			user(name + "-mail", u -> { u.append("exchangePolicyName", "Mail"); u.append("exchangeBkpEnabled", true); });
		}
		user("gus", u -> { u.append("gmailPolicyName", "GW"); u.append("gmailBkpEnabled", true); });
		user("hal", u -> { u.append("gmailPolicyName", "GW"); u.append("gmailBkpEnabled", true); });
		user("gus-drive", u -> { u.append("gdrivePolicyName", "GD"); u.append("gdriveBkpEnabled", true); });
		// 3 GB of OneDrive and 1.5 GB of Exchange: 4.5 GB that M365_CORE reports as storage 5.
		overview("ann", "ann (Microsoft OneDrive)", "ONEDRIVE", 3 * GB, 0, null);
		overview("ann", "ann (Microsoft Exchange)", "OUTLOOK", 3 * GB / 2, 0, null);
		// 1 GB of Gmail and 2 GB of Drive make GSUITE_CORE's storage 3.
		overview("gus", "gus GMAIL", "GMAIL", GB, 0, null);
		overview("gus", "gus GOOGLEDRIVE", "GOOGLEDRIVE", 2 * GB, 0, null);
		// Moved to cloud 99 through its own settings, so neither this user nor its device is
		// expected to count here.
		User other = user("other", u -> u.append("cloudId", 99));
		device(user("zed", u -> { }), "Z-1", "BACKUP", false);
		// Moved to cloud 99 after it is stored, so the overload limit written below must not reach
		// it.
		update(Device.class, device(other, "O-1", "BACKUP", false), Update.update("cloudId", 99));

		// Microsoft is reported first and Google second; user quantities are 3 and 2, and storage
		// is in whole GB.
		assertThat(reportService.getCloudConsumptionElement(cloud)).containsExactly(
				Map.of("productCode", "M365_CORE", "userQuantity", 3L, "storage", 5L),
				Map.of("productCode", "GSUITE_CORE", "userQuantity", 2L, "storage", 3L));
		// Sets the limit-reached flag on the cloud and writes "80" to this cloud's devices only,
		// as O-1's null shows.
		reportService.updatePGOverloadLimitAndCloud(CLOUD, "80", true);
		reportService.updateUsedPercentage(CLOUD, 87.5);
		Cloud stored = mongoTemplate.findOne(cloudQuery(), Cloud.class);
		assertThat(stored.isCloudSizeLimitReached()).isTrue();
		assertThat(stored.getCloudSizeAllowedPercentage()).isEqualTo(87.5);
		assertThat(mongoTemplate.findAll(Document.class, mongoTemplate.getCollectionName(Device.class)))
				.extracting(d -> d.get("deviceName"), d -> d.get("pgOverLoadLimit"))
				.containsExactlyInAnyOrder(tuple("Z-1", "80"),
						tuple("O-1", null));
	}

	@Test
	void desktopBackupsDoNotCountTowardsMicrosoftOrGoogleConsumption() {
		overview("zed", "Z-1", "BACKUP", 50 * GB, 0, null);

		assertThat(reportService.getCloudConsumptionElement(cloud)).extracting(m -> m.get("userQuantity"),
				m -> m.get("storage")).containsExactly(tuple(0L, 0L),
						tuple(0L, 0L));
	}

	/**
	 * Marks the cloud as an MSP environment by the name of its single customisable detail, which
	 * isMSPEnvEnabled reads.
	 */
	private void mspCloud() {
		Document msp = new Document();
		msp.append("name", "MSP Environment Enabled");
		mongoTemplate.updateFirst(cloudQuery(), Update.update("cloudCustomisableDetails", List.of(msp)), Cloud.class);
	}

	private static Query cloudQuery() {
		return Query.query(Criteria.where("cloudId").is(CLOUD));
	}

	/**
	 * The ObjectId suffix gives each admin a distinct name, so one test can seed several; settings
	 * run last and may replace the policy name.
	 */
	private User mspAdmin(Consumer<Document> settings) {
		return user("msp-admin-" + new ObjectId(), u -> {
			u.append("policyName", "MSP-Admins");
			u.append("backupPoliciesAdmin", List.of("Tenant-A", "Tenant-B"));
			settings.accept(u);
		});
	}

	/**
	 * Seeds one licence pack whose active flag decides whether its user and storage figures count.
	 */
	private static Document pack(boolean active, String sku, long users, long storage) {
		Document pack = new Document();
		pack.append("subscriptionActive", active);
		pack.append("skuCode", sku);
		pack.append("minUserCount", users);
		pack.append("storageSize", storage);
		return pack;
	}

	/**
	 * Users start active and backup-enabled; settings run last, so appending "active" false
	 * replaces the default.
	 */
	private User user(String name, Consumer<Document> settings) {
		return seedUser(CLOUD, name, user -> {
			user.append("active", true);
			user.append("backupEnabled", true);
			settings.accept(user);
		});
	}

	/**
	 * Returns the _id the document holds after store, which a caller can pass to update to change
	 * this device later.
	 */
	private ObjectId device(User owner, String name, String type, boolean blocked) {
		Document device = new Document();
		device.append("cloudId", CLOUD);
		device.append("userId", owner.getUserId());
		device.append("userName", owner.getUserName());
		device.append("deviceName", name);
		device.append("deviceType", type);
		device.append("deviceUUID", "uuid-" + name);
		device.append("blocked", blocked);
		store(Device.class, device);
		return device.getObjectId("_id");
	}

	/** A device overview storing {@code stored} KB in all and {@code inCloud} KB in the cloud. */
	private void overview(String user, String device, String type, long stored, long inCloud,
			Consumer<Document> settings) {
		Document overview = new Document();
		overview.append("cloudId", CLOUD);
		overview.append("userName", user);
		overview.append("deviceName", device);
		overview.append("deviceType", type);
		overview.append("deviceUUID", "uuid-" + device);
		overview.append("storageUtilized", stored);
		overview.append("storageUtilizedInCloud", inCloud);
		overview.append("userActive", true);
		// Settings may be null when a test needs no extra fields.
		if (settings != null) {
			settings.accept(overview);
		}
		store(DeviceBackupOverView.class, overview);
	}

	/**
	 * The job type splits backups from restores, and the status marks a batch as completed or
	 * still running.
	 */
	private void batch(String user, String device, String jobType, String status, String uploadedBytes) {
		Document batch = new Document();
		batch.append("cloudId", CLOUD);
		batch.append("userName", user);
		batch.append("deviceName", device);
		batch.append("deviceUUID", "uuid-" + device);
		batch.append("jobType", jobType);
		batch.append("status", status);
		batch.append("uploadedSize", uploadedBytes);
		store(BackupBatch.class, batch);
	}

	/**
	 * Seeds an active unusual-activity alert; only unacknowledged ones are counted on the
	 * dashboard.
	 */
	private void alert(boolean acknowledged) {
		Document alert = new Document();
		alert.append("cloudId", CLOUD);
		alert.append("unusualActivity", true);
		alert.append("alertActive", true);
		alert.append("acknowledged", acknowledged);
		store(AuditHistory.class, alert);
	}
}
