/*
 * Builds backup overview report rows and backup and restore counts for a cloud. The first
 * getAllBackupOverviewElements resolves either one named user or a page of users and fetches all
 * their devices in one batch. For each device it asks the batch DAO for a history array, then
 * turns its timestamps and error code into display text through getDateInFormat and
 * getCommentsForBackupBatch. The cloud-based overload hands row building to
 * getOverviewElementsForExistingUsers and stamps every row with one shared job time. The count
 * methods forward to the batch DAO.
 */
package com.zallavia.report.service.impl;

import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.pcbd.dao.BackUpImageDao;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.PacksDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private BackUpImageDao backUpImageDao;

	@Resource
	private BackupBatchDao backupBatchDao;

	@Resource
	private DeviceDao deviceDao;

	@Resource
	private UserDao userDao;

	@Resource
	private PacksDao packsDao;

	/**
	 * Inside the first getAllBackupOverviewElements, a local variable with the same name shadows
	 * this constant, so the device loop uses the device's own name.
	 */
	private static final String deviceName = "Device Name :";

	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElements(int cloudId,String cloudName,String userName1, int skipValue) {
		String userName = userName1;
		List<User> users;
		// A non-empty name yields a one-element list; if the lookup returns null, that null entry
		// is skipped by the check inside the loop.
		if (!StringUtils.isEmpty(userName)) {
			User user = userDao.getUserInfoByName(cloudId, cloudName, userName);
			users = new ArrayList<User>();
			users.add(user);
		} else {
			users = userDao.getAllUsers(cloudId,cloudName, skipValue, false, "false");
		}

		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<BackupOverviewElement>();
		// Devices for all users are fetched in one call and keyed by user name, so the per-user
		// lookup below must use the same getUserName value.
		Map<String, List<Device>> devicesMap = deviceDao.getAllDeviceByUser(cloudId, users);

		for (User user : users) {

			if (user == null) {
				continue;
			}

			List<Device> devices = devicesMap.get(user.getUserName());

			if (devices != null && !devices.isEmpty()) {
				for (Device device : devices) {
					BackupOverviewElement element = new BackupOverviewElement();

					// userName is overwritten for each user, so the storage lookup further down
					// uses this row's user rather than the method argument.
					userName = user.getUserName();

					String deviceCreatedDate = device.getDeviceCreatedDate();
					String dateStringFormat = "";
					if (deviceCreatedDate != null) {
						dateStringFormat = getDateInFormat(getLongValue(deviceCreatedDate), "dd-MMM-yyyy HH:mm:ss");
					}

					element.setUserId(userName);
					element.setPolicyName(user.getPolicyName());
					element.setEpaInstallationDate(dateStringFormat);
					element.setEmailId(user.getEmailId());
					String deviceName =device.getDeviceName();
					
					// Check if it is an office product
					boolean officeProduct =  false;
					// The office flag only changes wording for some codes, e.g. code 1992 becomes
					// "Admin paused BackUp manually" instead of "User paused BackUp manually".
					if(device.getDeviceName().contains( "Microsoft Exchange") || device.getDeviceName().contains( "Microsoft OneDrive") ||  device.getDeviceName().contains( "Microsoft SharePoint"))
					{
						officeProduct = true;
					}

					// Slots as read here: 0 last successful time, 1 first successful time, 2 last
					// status, 3 error code, 4 last start time, 5 total files, 6 remaining files.
					// Slots 3 and 4 are read only when slot 2 is set, while 5 and 6 are always
					// dereferenced and must be non-null.
					Object[] arr = backupBatchDao.getBackupDateHistoryElement(cloudId,cloudName, user, device);

					if (arr[0] != null) {
						String lastSuccessfulBkp = getDateInFormat((Long) arr[0], "dd-MMM-yyyy HH:mm:ss");
						element.setLastSuccessfulBkp(lastSuccessfulBkp);
					}
					if (arr[1] != null) {
						String firstSuccessfulBkp = getDateInFormat((Long) arr[1], "dd-MMM-yyyy HH:mm:ss");
						element.setFirstBkpStartTime(firstSuccessfulBkp);
					}

					if (arr[2] != null) {
						element.setLastBkpStatus(arr[2].toString());
						element.setReason(getCommentsForBackupBatch(arr[3].toString(), officeProduct));
						element.setLastBkpStartTime(getDateInFormat((Long) arr[4], "dd-MMM-yyyy HH:mm:ss"));
					}
					element.setTotalNoOfFiles(arr[5].toString());
					element.setNoOfFilesRemaining(arr[6].toString());
					element.setDeviceName(deviceName);

					String storageUtilized = "";
					if (!StringUtils.isEmpty(userName) && user != null) {
						// The user's overviews are fetched again for each device and matched by
						// name among those not deleted; when several match, the last one wins, and
						// with no match the field stays "".
						List<DeviceBackupOverView> list = deviceDao.getAllOverviews(cloudId,userName);

						if (!CollectionUtils.isEmpty(list)) {

							for (DeviceBackupOverView deviceBackupOverView : list) {

								if (deviceBackupOverView != null && (!deviceBackupOverView.isDeviceDeleted())
										&& deviceName.equals(deviceBackupOverView.getDeviceName())) {

									Long storageUsed = deviceBackupOverView.getStorageUtilized();
									storageUtilized = formatFileSize(storageUsed);

								}
							}
						}
					}
					element.setStorageUtilized(storageUtilized);

					backupOverviewElementsList.add(element);
				}
			} else {
				BackupOverviewElement element = new BackupOverviewElement();

				userName = user.getUserName();

				// Only this no-device branch turns an empty policy name into ""; the device branch
				// copies the policy name as it is.
				if (StringUtils.isEmpty(user.getPolicyName())) {
					element.setPolicyName("");
				} else {
					element.setPolicyName(user.getPolicyName());
				}

				element.setUserId(userName);
				element.setEmailId(user.getEmailId());
				backupOverviewElementsList.add(element);
			}
		}

		return backupOverviewElementsList;
	}

	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElements(Cloud cloud, int skipValue, boolean loadAll) {

		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<BackupOverviewElement>();

		List<DeviceBackupOverView> deviceOverviews = deviceDao.getAllOverviews(cloud.getCloudId(), skipValue);

		logger.debug(" After getAllDevicesByUser .....");

		logger.debug("...after devpolicymap  details .... ");

		backupOverviewElementsList = getOverviewElementsForExistingUsers(cloud, backupOverviewElementsList,
				deviceOverviews, true, true, null);

		logger.debug(" After getOverviewElementsForConnDevice ....." + backupOverviewElementsList.size());
		logger.debug(" After getUnAssignedUsers ....." + backupOverviewElementsList.size());

		// A single timestamp is taken before the loop so that every row in one report carries the
		// same job time.
		Long currentmills = System.currentTimeMillis();

		for (BackupOverviewElement element : backupOverviewElementsList) {
			element.setOverviewJobTime(String.valueOf(currentmills));

		}

		// Orders by user id, then by device name, using natural String order.
		Comparator<BackupOverviewElement> comparator = Comparator.comparing(BackupOverviewElement::getUserId)
				.thenComparing((Function<BackupOverviewElement, String>) BackupOverviewElement::getDeviceName);

		backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(comparator);

		return backupOverviewElementsList;
	}

	/**
	 * Returns "" for null or zero millis, so an input of 0 gives "" rather than the epoch date.
	 * Other values are formatted in the JVM default time zone. A new formatter is built per call,
	 * so no SimpleDateFormat instance, which is not thread-safe, is shared.
	 */
	private static String getDateInFormat(Long deviceCreatedDate, String format) {
		String dateStringFormat = "";
		if ((deviceCreatedDate != null) && (deviceCreatedDate != 0)) {

			try {
				SimpleDateFormat df2 = new SimpleDateFormat(format);
				Date dateD = new Date(deviceCreatedDate);
				dateStringFormat = df2.format(dateD);
			} catch (Exception e) {
				logger.error("Invalid date value ...." + deviceCreatedDate);
				logger.trace("Invalid date value ...." + e);
				logger.error("Invalid date value ...." + e.getMessage());
			}
			return dateStringFormat;
		} else {
			return dateStringFormat;
		}
	}

	public BackUpImageDao getBackUpImageDao() {
		return backUpImageDao;
	}

	public void setBackUpImageDao(BackUpImageDao backUpImageDao) {
		this.backUpImageDao = backUpImageDao;
	}

	public BackupBatchDao getBackupBatchDao() {
		return backupBatchDao;
	}

	public void setBackupBatchDao(BackupBatchDao backupBatchDao) {
		this.backupBatchDao = backupBatchDao;
	}

	public DeviceDao getDeviceDao() {
		return deviceDao;
	}

	public void setDeviceDao(DeviceDao deviceDao) {
		this.deviceDao = deviceDao;
	}

	public UserDao getUserDao() {
		return userDao;
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public PacksDao getPacksDao() {
		return packsDao;
	}

	public void setPacksDao(PacksDao packsDao) {
		this.packsDao = packsDao;
	}

	@Override
	public Long getNoOfRestoresDoneForUser(int cloudId,String cloudName,String startDate, String endDate, User user) {

		Long stDate = new Long(0);
		Long edDate = new Long(0);
		return backupBatchDao.getNoOfRestoresDoneForUser(cloudId,cloudName,stDate, edDate, user);
	}

	@Override
	public Long getNoOfBackupsDoneForUser(int cloudId,String cloudName,String startDate, String endDate, User user) {

		Long stDate = new Long(0);
		Long edDate = new Long(0);

		return backupBatchDao.getNoOfBackupsDoneForUser(cloudId,cloudName,stDate, edDate, user);
	}

	/**
	 * Each code is tested by its own if, and since the codes are distinct at most one branch sets
	 * the text. Empty or unknown codes return "". Example: "909" with officeProduct true gives
	 * "Network disconnected during the backup", and with false it also mentions endpoint shutdown.
	 * Codes 1208 and 1209 always use admin wording whatever the flag; 1992 and 1207 switch between
	 * admin and user wording.
	 */
	private String getCommentsForBackupBatch(String errorCode, boolean officeProduct) {
		String comments = "";
		if (StringUtils.isEmpty(errorCode))
			return "";

		if ("0".equals(errorCode)) {
			comments = "Successfully Completed";
		}
		if ("909".equals(errorCode)) {
			if(!officeProduct)
				 comments = "Network disconnected or endpoint was shutdown during the backup";
			else
				comments = "Network disconnected during the backup";
		}
		if ("911".equals(errorCode)) {
			comments = "User exited the agent manually or the endpoint was shutdown during the backup";
		}
		if ("912".equals(errorCode)) {
			comments = "Machine Utilization exceeded during backup";
		}
		if ("1947".equals(errorCode)) {
			comments = "Storage limit exceeded";
		}
		if ("2304".equals(errorCode)) {
			comments = "Backup temporarily suspended because server is busy.Will be retried later";
		}
		if ("1992".equals(errorCode)) {
			if(officeProduct)
			{
				comments = "Admin paused BackUp manually";
			}
			else{
			comments = "User paused BackUp manually";
			}
		}
		if ("1981".equals(errorCode)) {
			comments = "User storage limit reached.";
		}

		if ("1996".equals(errorCode)) {
			comments = "Backup Deferred.";
		}

		if ("1210".equals(errorCode)) {
			comments = "Pre backup command failed.";
		}
		if ("1211".equals(errorCode)) {
			comments = "Pre scan command failed.";
		}

		if ("1207".equals(errorCode)) {
			if(officeProduct)
			{
				comments = "Admin stopped BackUp manually";
			}
			else
				comments = "User stopped BackUp manually";
			
		}

		if ("1208".equals(errorCode)) {
			comments = "Admin paused BackUp manually";
		}

		if ("1209".equals(errorCode)) {
			comments = "Admin stopped BackUp manually";
		}

		if ("543".equals(errorCode)) {
			comments = "OneDrive target not assigned";
		}

		if ("544".equals(errorCode)) {
			comments = "Invalid Mailbox License";
		}

		if ("545".equals(errorCode)) {
			comments = "Invalid SharePoint License";
		}

		if ("913".equals(errorCode)) {
			comments = "User decoupled the agent";
		}

		if ("1212".equals(errorCode)) {
			comments = "Access denied";
		}

		if ("1213".equals(errorCode)) {
			comments = "one or more databases are not set to simple recovery";
		}

		if ("1214".equals(errorCode)) {
			comments = "access denied while connecting database";
		}

		if ("1215".equals(errorCode)) {
			comments = "No Backup is allowed during this time.Please check your administrator.";
		}

		if ("1216".equals(errorCode)) {
			comments = "Not connected to the selected Network";
		}

		if ("1310".equals(errorCode)) {
			comments = "Admin stopped queue manually";
		}
		if ("1311".equals(errorCode)) {
			comments = "Admin stopped scanning manually";
		}

		return comments;
	}

	/**
	 * Folds restore codes into three words: "603" or "404" is Failed, "909", "200" or "0" is
	 * Completed, and "1207" or "429" is cancelled. An unknown non-empty code keeps the default
	 * "-", while an empty code returns "".
	 */
	private String getCommentsForRestoreHistory(String errorCode) {
		String comments = "-";
		if (StringUtils.isEmpty(errorCode))
			return "";

		if ("603".equals(errorCode) || "404".equals(errorCode)) {
			comments = "Failed";
		}
		if ("909".equals(errorCode) || "200".equals(errorCode) || "0".equals(errorCode)) {
			comments = "Completed";
		}
		if ("1207".equals(errorCode) || "429".equals(errorCode)) {
			comments = "cancelled";
		}

		return comments;
	}

}
