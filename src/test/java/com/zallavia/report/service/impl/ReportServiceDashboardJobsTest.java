package com.zallavia.report.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.assertj.core.api.Assertions.within;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.MSPCloudOverviewElement;
import com.zallavia.paracloud.element.PackElement;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.service.ReportService;

/** Jobs 17-20: cloud dashboard tiles, M365 / Google Workspace dashboards, MSP dashboard, licence consumption. */
class ReportServiceDashboardJobsTest extends ReportTestBase {

	private static final int CLOUD = 17;
	private static final long GB = 1024 * 1024;

	@Autowired
	private ReportService reportService;

	private Cloud cloud;

	@BeforeEach
	void seed() {
		cloud = seedCloud(CLOUD, "initech", "INITECH");
	}

	@Test
	void cloudDashboardTiles() {
		User alice = user("alice", u -> u.setPolicyName("Laptops"));
		User bob = user("bob", u -> u.setPolicyName("Laptops"));
		user("carol", u -> u.setPolicyName("Laptops"));
		user("dave", u -> { u.setPolicyName("Laptops"); u.setActive(false); });
		User srv = user("srv", u -> { u.setPolicyName("Servers"); u.setUserType("SERVER"); });
		device(alice, "A-LAPTOP", "BACKUP", false);
		device(bob, "B-LAPTOP", "BACKUP", false);
		device(bob, "B-OLD", "BACKUP", true);
		device(srv, "S-BOX", "SERVER", false);
		overview("alice", "A-LAPTOP", "BACKUP", 2 * GB, GB, o -> o.setFirstBkpEndTime("01-Jan-2024 10:00:00"));
		overview("bob", "B-LAPTOP", "BACKUP", GB, GB / 2, o -> o.setTotalSizeToUpload(3 * GB));
		overview("srv", "S-BOX", "SERVER", 4 * GB, 4 * GB, o -> o.setTotalSizeToUpload(GB));
		batch("alice", "A-LAPTOP", "BACKUP", "COMPLETED", "2147483648");
		batch("alice", "A-LAPTOP", "BACKUP", "COMPLETED", "1073741824");
		batch("alice", "A-LAPTOP", "RESTORE", "COMPLETED", "0");
		batch("bob", "B-LAPTOP", "BACKUP", "STARTED", "0");
		batch("srv", "S-BOX", "BACKUP", "COMPLETED", "0");
		alert(false);
		alert(false);
		alert(true);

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
		assertThat(reportService.getCloudOverviewElementForSize(CLOUD, "initech")).extracting(
				CloudOverviewElement::getUsersConnected, CloudOverviewElement::getTotalStorageUtilized,
				CloudOverviewElement::getAvgStoragePerUser).containsExactly("3", "3.00 GB", "1024.00 MB");
		assertThat(reportService.getCloudOverviewElementForServerBackup(CLOUD, "initech")).extracting(
				CloudOverviewElement::getDevicesConnected, CloudOverviewElement::getBackupsDone,
				CloudOverviewElement::getRestoresDone, CloudOverviewElement::getTotalStorageUtilized,
				CloudOverviewElement::getTotalRawDataSize).containsExactly("4", "3", "1", "7.00 GB", "4.00 GB");
	}

	@Test
	void cloudWithoutDevicesOrStoredPropertiesShowsZeroSharesAndItsAlerts() {
		mongoTemplate.remove(cloudQuery(), CloudProperties.class);
		cloud.setCloudSizeAllowedPercentage(12.5);
		alert(false);

		assertThat(reportService.getCloudOverviewElement(cloud, "initech", "SERVER")).extracting(
				CloudOverviewElement::getUsersConnected, CloudOverviewElement::getNoOfUsersProtected,
				CloudOverviewElement::getNoOfDevicesNotProtected, CloudOverviewElement::getNoOfUnusualDataAlerts,
				CloudOverviewElement::getCloudSizeAllowedPercentage)
				.containsExactly("0", "0(0%)", "0(0%)", 1L, 12.5);
	}

	@Test
	void microsoftAndGoogleDashboards() {
		cloud.setNoOfOneDriveUsersAllowed(10);
		cloud.setNoOfGmailUsersAllowed(20);
		User ann = user("ann", u -> { u.setOneDrivePolicyName("M365"); u.setOnedriveBkpEnabled(true); });
		User ben = user("ben", u -> { u.setOneDrivePolicyName("M365"); u.setOnedriveBkpEnabled(true); });
		user("cat", u -> { u.setOneDrivePolicyName("M365"); u.setOnedriveBkpEnabled(true); });
		user("dan", u -> { u.setOneDrivePolicyName("M365"); u.setActive(false); });
		device(ann, "ann (Microsoft OneDrive)", "ONEDRIVE", false);
		device(ben, "ben (Microsoft OneDrive)", "ONEDRIVE", false);
		overview("ann", "ann (Microsoft OneDrive)", "ONEDRIVE", 2 * GB, 2 * GB, o -> o.setFirstBkpEndTime("x"));
		overview("ben", "ben (Microsoft OneDrive)", "ONEDRIVE", 2 * GB, GB, null);
		User gus = user("gus", u -> { u.setGmailPolicyName("GW"); u.setGmailBkpEnabled(true); });
		user("hal", u -> { u.setGmailPolicyName("GW"); u.setGmailBkpEnabled(true); });
		user("ivy", u -> { u.setGmailPolicyName("GW"); u.setActive(false); });
		device(gus, "gus GMAIL", "GMAIL", false);
		device(gus, "gus old GMAIL", "GMAIL", true);
		overview("gus", "gus GMAIL", "GMAIL", 5 * GB, 4 * GB, o -> o.setFirstBkpEndTime("x"));

		assertThat(reportService.getOdbCloudOverviewElement(cloud, "ODB")).extracting(
				CloudOverviewElement::getNoOfO365UsersAllowed, CloudOverviewElement::getNoOfActiveOneDriveUsers,
				CloudOverviewElement::getNoOfBlockedOneDriveUsers, CloudOverviewElement::getUserWithOutDevices,
				CloudOverviewElement::getDevicesConnected, CloudOverviewElement::getTotalStorageUtilized,
				CloudOverviewElement::getTotalCompressedSizeInPercentage, CloudOverviewElement::getNoOfUsersProtected,
				CloudOverviewElement::getNoOfDevicesNotProtected)
				.containsExactly("10", "3", "1", "1", "2", "4.00 GB", "25.00%", "1(50%)", "1(50%)");
		assertThat(reportService.getGsuiteCloudOverviewElement(cloud, "GMAIL")).extracting(
				CloudOverviewElement::getUsersConnected, CloudOverviewElement::getNoOfActiveUsers,
				CloudOverviewElement::getNoOfBlockedUsers, CloudOverviewElement::getUserWithOutDevices,
				CloudOverviewElement::getNoOfBlockedDevices, CloudOverviewElement::getTotalStorageUtilized,
				CloudOverviewElement::getAvgStoragePerUser, CloudOverviewElement::getNoOfUsersProtected)
				.containsExactly("20", "2", "1", "1", "1", "5.00 GB", "256.00 MB", "0(0%)");
	}

	@Test
	void productTypeSpelledOtherwiseIsStillRecognised() {
		user("eve", u -> { u.setExchangePolicyName("Mail"); u.setExchangeBkpEnabled(true); });
		user("fay", u -> { u.setGmailPolicyName("GW"); u.setGmailBkpEnabled(true); });

		assertThat(reportService.getOdbCloudOverviewElement(cloud, "OUTLOOK").getNoOfActiveExchangeUsers())
				.isEqualTo("1");
		assertThat(reportService.getGsuiteCloudOverviewElement(cloud, "gmail").getNoOfActiveUsers()).isEqualTo("1");
	}

	@Test
	void mspDashboardOfAReadOnlyAdmin() {
		mspCloud();
		User admin = mspAdmin(u -> u.setReadOnlyAdmin(true));
		User alice = user("alice", u -> u.setPolicyName("Tenant-A"));
		User bob = user("bob", u -> u.setPolicyName("Tenant-B"));
		User srv = user("srv", u -> { u.setPolicyName("Tenant-A"); u.setUserType("SERVER"); });
		User eve = user("eve", u -> u.setPolicyName("Other"));
		device(alice, "A-1", "BACKUP", false);
		device(alice, "A-2", null, false);
		device(bob, "B-1", "BACKUP", false);
		device(srv, "S-1", "SERVER", false);
		device(eve, "E-1", "BACKUP", false);
		overview("alice", "A-1", "BACKUP", 1_000_000, 0, o -> o.setPolicyName("Tenant-A"));
		overview("bob", "B-1", "BACKUP", 500_000, 0, o -> o.setPolicyName("Tenant-B"));
		overview("eve", "E-1", "BACKUP", 9_000_000, 0, o -> o.setPolicyName("Other"));
		PackElement active = pack(true, "CORE", 10, 100);
		active.setAddons(List.of(pack(true, "EXTRA_USERS", 5, 50), pack(true, "SERVER_ADDON_2", 2, 0),
				pack(false, "EXTRA_USERS", 99, 99)));
		BackupPolicy policy = new BackupPolicy();
		policy.setCloudId(CLOUD);
		policy.setPolicyName("MSP-Admins");
		policy.setPacks(List.of(pack(false, "OLD", 100, 999), active, pack(true, "LATER", 7, 7)));
		mongoTemplate.insert(policy);

		assertThat(reportService.isMSPEnvEnabled("initech")).isTrue();
		MSPCloudOverviewElement msp = reportService.getMspCloudOverviewElement(cloud, "initech", admin, "BACKUP");
		assertThat(msp).extracting(MSPCloudOverviewElement::getTotalNoOfActiveUsers,
				MSPCloudOverviewElement::getTotalNoOfActiveServerUsers, MSPCloudOverviewElement::getTotalNoOfDevices,
				MSPCloudOverviewElement::getTotalNoOfServerDevices, MSPCloudOverviewElement::getTotalStorageUtilized,
				MSPCloudOverviewElement::getTotalNoOfUsersAlloted, MSPCloudOverviewElement::getTotalNoOfServersAlloted,
				MSPCloudOverviewElement::getTotalStorageAlloted)
				.containsExactly(2L, 1L, 3L, 1L, "1.50 GB", 15L, 2L, "150.00 GB");
		assertThat(msp.getTotalStoragePercent()).isCloseTo(100.0 * 1_500_000 / (150 * GB), within(1e-9));
	}

	@Test
	void mspDashboardOnlyForReadOnlyAdminsOfAnMspCloud() {
		assertThat(reportService.isMSPEnvEnabled("initech")).isFalse();
		mspCloud();
		assertThat(reportService.getMspCloudOverviewElement(cloud, "initech", mspAdmin(u -> u.setAdmin(true)), "BACKUP"))
				.isNull();
		assertThat(reportService.getMspCloudOverviewElement(cloud, "initech",
				mspAdmin(u -> { u.setReadOnlyAdmin(true); u.setDelegatedAdmin(true); }), "BACKUP")).isNull();
		assertThat(reportService.getMspCloudOverviewElement(cloud, "initech",
				mspAdmin(u -> { u.setReadOnlyAdmin(true); u.setPolicyName(null); }), "BACKUP").getPacks()).isNull();
	}

	@Test
	void licenceConsumptionAndLimitFlagsAreStored() {
		user("ann", u -> { u.setOneDrivePolicyName("M365"); u.setOnedriveBkpEnabled(true); });
		user("ben", u -> { u.setOneDrivePolicyName("M365"); u.setOnedriveBkpEnabled(true); });
		for (String name : List.of("ann", "ben", "cat")) {
			user(name + "-mail", u -> { u.setExchangePolicyName("Mail"); u.setExchangeBkpEnabled(true); });
		}
		user("gus", u -> { u.setGmailPolicyName("GW"); u.setGmailBkpEnabled(true); });
		user("hal", u -> { u.setGmailPolicyName("GW"); u.setGmailBkpEnabled(true); });
		user("gus-drive", u -> { u.setGdrivePolicyName("GD"); u.setGdriveBkpEnabled(true); });
		overview("ann", "ann (Microsoft OneDrive)", "ONEDRIVE", 3 * GB, 0, null);
		overview("ann", "ann (Microsoft Exchange)", "OUTLOOK", 3 * GB / 2, 0, null);
		overview("gus", "gus GMAIL", "GMAIL", GB, 0, null);
		overview("gus", "gus GOOGLEDRIVE", "GOOGLEDRIVE", 2 * GB, 0, null);
		User other = user("other", u -> u.setCloudId(99));
		device(user("zed", u -> { }), "Z-1", "BACKUP", false);
		device(other, "O-1", "BACKUP", false);

		assertThat(reportService.getCloudConsumptionElement(cloud)).containsExactly(
				Map.of("productCode", "M365_CORE", "userQuantity", 3L, "storage", 5L),
				Map.of("productCode", "GSUITE_CORE", "userQuantity", 2L, "storage", 3L));
		reportService.updatePGOverloadLimitAndCloud(CLOUD, "80", true);
		reportService.updateUsedPercentage(CLOUD, 87.5);
		Cloud stored = mongoTemplate.findOne(cloudQuery(), Cloud.class);
		assertThat(stored.isCloudSizeLimitReached()).isTrue();
		assertThat(stored.getCloudSizeAllowedPercentage()).isEqualTo(87.5);
		assertThat(mongoTemplate.findAll(Device.class)).extracting(Device::getDeviceName, Device::getPgOverLoadLimit)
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

	private void mspCloud() {
		CloudCustomisableDetails msp = new CloudCustomisableDetails();
		msp.setName("MSP Environment Enabled");
		mongoTemplate.updateFirst(cloudQuery(), Update.update("cloudCustomisableDetails", List.of(msp)), Cloud.class);
	}

	private static Query cloudQuery() {
		return Query.query(Criteria.where("cloudId").is(CLOUD));
	}

	private User mspAdmin(Consumer<User> settings) {
		return user("msp-admin-" + new ObjectId(), u -> {
			u.setPolicyName("MSP-Admins");
			u.setBackupPoliciesAdmin(List.of("Tenant-A", "Tenant-B"));
			settings.accept(u);
		});
	}

	private static PackElement pack(boolean active, String sku, long users, long storage) {
		PackElement pack = new PackElement();
		pack.setSubscriptionActive(active);
		pack.setSkuCode(sku);
		pack.setMinUserCount(users);
		pack.setStorageSize(storage);
		return pack;
	}

	private User user(String name, Consumer<User> settings) {
		return seedUser(CLOUD, name, user -> {
			user.setActive(true);
			user.setBackupEnabled(true);
			settings.accept(user);
		});
	}

	private void device(User owner, String name, String type, boolean blocked) {
		Device device = new Device();
		device.setCloudId(owner.getCloudId());
		device.setUserId(owner.getUserId());
		device.setUserName(owner.getUserName());
		device.setDeviceName(name);
		device.setDeviceType(type);
		device.setDeviceUUID("uuid-" + name);
		device.setBlocked(blocked);
		mongoTemplate.insert(device);
	}

	/** A device overview storing {@code stored} KB in all and {@code inCloud} KB in the cloud. */
	private void overview(String user, String device, String type, long stored, long inCloud,
			Consumer<DeviceBackupOverView> settings) {
		DeviceBackupOverView overview = new DeviceBackupOverView();
		overview.setCloudId(CLOUD);
		overview.setUserName(user);
		overview.setDeviceName(device);
		overview.setDeviceType(type);
		overview.setDeviceUUID("uuid-" + device);
		overview.setStorageUtilized(stored);
		overview.setStorageUtilizedInCloud(inCloud);
		overview.setUserActive(true);
		if (settings != null) {
			settings.accept(overview);
		}
		mongoTemplate.insert(overview);
	}

	private void batch(String user, String device, String jobType, String status, String uploadedBytes) {
		BackupBatch batch = new BackupBatch();
		batch.setCloudId(CLOUD);
		batch.setUserName(user);
		batch.setDeviceName(device);
		batch.setDeviceUUID("uuid-" + device);
		batch.setJobType(jobType);
		batch.setStatus(status);
		batch.setUploadedSize(uploadedBytes);
		mongoTemplate.insert(batch);
	}

	private void alert(boolean acknowledged) {
		AuditHistory alert = new AuditHistory();
		alert.setCloudId(CLOUD);
		alert.setUnusualActivity(true);
		alert.setAlertActive(true);
		alert.setAcknowledged(acknowledged);
		mongoTemplate.insert(alert);
	}
}
