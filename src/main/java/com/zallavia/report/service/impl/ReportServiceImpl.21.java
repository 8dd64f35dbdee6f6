/*
 * Builds backup-overview report rows for one cloud and prepares data for the agent last-connection
 * Excel reports. For the overview, it loads users through UserDao and per-device backup records
 * through DeviceDao. When asked, it adds placeholder records for users who have no device, passes
 * everything to getOverviewElementsForExistingUsers, and then works out each element's running
 * state, percent complete, current start time and last-heard time. The connection reports turn a
 * day count into a cutoff timestamp before calling the data, count and workbook helpers. The two
 * injected DAOs and the logger are the only state the methods share.
 */
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service bean whose only fields are the logger and two injected DAOs, so nothing is kept
 * between calls.
 */
@Service
public class ReportServiceImpl implements ReportService {

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private DeviceDao deviceDao;

	@Resource
	private UserDao userDao;

	/**
	 * Chooses device records in one of three ways: by policy names, else by user name (and
	 * optionally device name), else one page of all records. It can pad the result with users who
	 * have no device, converts the records, and then sets the derived status fields on each
	 * element in place.
	 */
	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElementsByQuery(Cloud cloud,
			ReportQueryElement reportQueryElement, boolean isODBBackupEnabled, int skipValue, String productType) {
		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<>();
		// When true, users with no device record get a placeholder record built by
		// setUserWithoutDeviceElementvalue, so they still show up in the report.
		boolean isUserWithoutDeviceEnabled = reportQueryElement.isUserWithoutDeviceEnabled();
		List<User> users = new ArrayList<>();
		List<DeviceBackupOverView> deviceOverviews;
		
		// Fills the users list with either the one named user or one page of users, using
		// skipValue and rowsPerPage. Later code reads this list only in the user-name branch and
		// in the final unfiltered branch.
		if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			User user = userDao.getUserInfoByName(cloud.getCloudId(), cloud.getCloudName(),
					reportQueryElement.getUserName());
			users.add(user);
		} else{
			List<User> usersList = userDao.getAllUsers(cloud.getCloudId(), skipValue, reportQueryElement.getRowsPerPage());
			users.addAll(usersList);
		}
		
		
		// Policy names take precedence: if both policy names and a user name are set, the
		// user-name and device-name filters are not applied.
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			deviceOverviews = deviceDao.getDeviceBkpOverviewForPolicyNames(cloud.getCloudId(),
					reportQueryElement.getPolicyNames(), isODBBackupEnabled, skipValue,
					reportQueryElement.getRowsPerPage());
			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<>();
				if(!CollectionUtils.isEmpty(deviceOverviews)) {
					// Collects the user names that already have a device record, so only users
					// missing from this list receive a placeholder.
					bkpOverViewuserNames = deviceOverviews.stream()
						.filter(line -> Objects.nonNull(line.getUserName()))
						.map(line -> line.getUserName())
						.collect(Collectors.toList());
					// The user query is paged with the same skipValue and rowsPerPage as the
					// device query, so the two pages are taken independently.
					List<User> usersByPolicyName = userDao.getAllUsersByPolicyNames(cloud.getCloudId(), reportQueryElement.getPolicyNames(), isODBBackupEnabled,  skipValue, reportQueryElement.getRowsPerPage());
					
					// Example: the device records belong to alice and bob, and the policy users
					// are alice and carol; only carol gets a placeholder record appended.
					for (int i = 0; i < usersByPolicyName.size(); i++) {
						if (!bkpOverViewuserNames.contains(usersByPolicyName.get(i).getUserName())) {
							DeviceBackupOverView deviceOver =  new DeviceBackupOverView();
							User user = usersByPolicyName .get(i);
							if(user != null){
								deviceOver = setUserWithoutDeviceElementvalue(user);
								deviceOverviews.add(deviceOver);
							}
		                }
					}

					logger.debug(".." + "deviceOverviews....." +deviceOverviews.size());

				}else {
					// No device record matched the policies, so every user under those policies
					// becomes a placeholder record.
					List<User> usersList = userDao.getAllUsersByPolicyNames(cloud.getCloudId(), reportQueryElement.getPolicyNames(), isODBBackupEnabled,  skipValue, reportQueryElement.getRowsPerPage());
					logger.debug("...");
					for(User userDetails : usersList) {
						DeviceBackupOverView deviceOver =  new DeviceBackupOverView();
						if(userDetails != null){
							deviceOver = setUserWithoutDeviceElementvalue(userDetails);
							deviceOverviews.add(deviceOver);
						}
					}
				}
			}
			logger.debug(".." + "deviceOverviews....." +deviceOverviews.size());
		} else if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			// The device name narrows the lookup only together with a user name.
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				deviceOverviews = deviceDao.getDeviceBkpOverviewForUserNameAndDeviceName(cloud.getCloudId(),
						reportQueryElement.getUserName(), reportQueryElement.getDeviceName());
			} else {
				deviceOverviews = deviceDao.getDeviceBkpOverviewForUserName(cloud.getCloudId(),
						reportQueryElement.getUserName());
			}

			// A placeholder is added only when the named user has no device records at all;
			// users.get(0) is the user looked up by name at the start of the method.
			if(isUserWithoutDeviceEnabled && CollectionUtils.isEmpty(deviceOverviews)) {
				User user = users.get(0);
				DeviceBackupOverView deviceOver =  new DeviceBackupOverView();
				if(user != null){
					deviceOver = setUserWithoutDeviceElementvalue(user);
					deviceOverviews.add(deviceOver);
				}
			}
			
			logger.debug(".." + "deviceOverviews....." +deviceOverviews.size());
		}else {
			
			// With no filters, this compares one page of device records against the page of users
			// loaded earlier; both pages use skipValue and rowsPerPage.
			deviceOverviews = deviceDao.getAllOverviews(cloud.getCloudId(), skipValue, reportQueryElement.getRowsPerPage());
				logger.debug("..." +deviceOverviews.size());
			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<>();
				bkpOverViewuserNames = deviceOverviews.stream()
					.filter(line -> Objects.nonNull(line.getUserName()))
					.map(line -> line.getUserName())
					.collect(Collectors.toList());
					for (int i = 0; i < users.size(); i++) {
						if (!bkpOverViewuserNames.contains(users.get(i).getUserName())) {
							User user = users.get(i);
							DeviceBackupOverView deviceOver =  new DeviceBackupOverView();
							if(user != null){
								deviceOver = setUserWithoutDeviceElementvalue(user);
								deviceOverviews.add(deviceOver);
							}
		                }
					}
				}
			
		}
		logger.debug(deviceOverviews.size() + ".." + "deviceOverviews before processing....." + backupOverviewElementsList.size());
		
		// Turns the collected records into BackupOverviewElement objects and passes on the query's
		// show-blocked-users and show-blocked-devices flags.
		backupOverviewElementsList = getOverviewElementsForExistingUsers(cloud, backupOverviewElementsList,
				deviceOverviews, reportQueryElement.isShowBlockedUsers(), reportQueryElement.isShowBlockedDevices(), productType);
		logger.debug(deviceOverviews.size() + ".." + "backupOverviewElementsList....." + backupOverviewElementsList.size());
		List<BackupOverviewElement> bkpOverviewElementsList = new ArrayList<>();
		for(BackupOverviewElement backupOverviewElement : backupOverviewElementsList){
			logger.debug("...user.. storage utilized... "+backupOverviewElement.getUserId() + "....." + backupOverviewElement.getStorageUtilized());
			
				// The first backup counts as completed if either the first-backup end time or the
				// last successful end time is present.
				boolean isFirstBkpCompleted = !StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())
						|| !StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime());
				long percentage = 0;
				// Progress is measured by size when both size totals are nonzero, and by file
				// counts otherwise.
				if (backupOverviewElement.getTotalSizeToUploadInKB() != 0
						&& backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB() != 0) {
					percentage = getPercentageCompleted(backupOverviewElement.getTotalSizeToUploadInKB(),
							backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFilesInKB());
				} else {
					percentage = getPercentageCompleted(backupOverviewElement.getTotalNoOfFiles(),
							backupOverviewElement.getNoOfFilesRemaining());
				}
				// Outlook elements always measure progress by file counts, which replaces the
				// size-based value.
				if(!StringUtils.isEmpty(backupOverviewElement.getOsType())
						&& backupOverviewElement.getOsType().equalsIgnoreCase(Device.TYPE.OUTLOOK.name())){
					percentage = getPercentageCompleted(backupOverviewElement.getTotalNoOfFiles(),
							backupOverviewElement.getNoOfFilesRemaining());
				}
				String lastBkpStatus = backupOverviewElement.getLastBkpStatus();

				if(lastBkpStatus == null)
					lastBkpStatus = "";
				boolean isDeviceActive = backupOverviewElement.isDeviceActive();
				// A backup counts as running only when the status is non-empty, is not one of the
				// six terminal states listed, a remaining-files value is present, and the device
				// is active. For example, a COMPLETED status, or any status on an inactive device,
				// gives false.
				boolean isBackupRunning = StringUtils.isNotEmpty(lastBkpStatus)
						&& (!"COMPLETED".equalsIgnoreCase(lastBkpStatus) && !"PAUSED".equalsIgnoreCase(lastBkpStatus)
								&& !"INTERRUPTED".equalsIgnoreCase(lastBkpStatus)
								&& !"ABORTED".equalsIgnoreCase(lastBkpStatus)
								&& !"EXITED".equalsIgnoreCase(lastBkpStatus)
								&& !"STOPPED".equalsIgnoreCase(lastBkpStatus)
								&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining())
								&& (isDeviceActive));

				String lstBkpStartTimeStr = "";
				// The current start time is filled only for a running backup; in every other case
				// it stays empty.
				if (!StringUtils.isEmpty(lastBkpStatus) && !"COMPLETED".equalsIgnoreCase(lastBkpStatus)
						&& isBackupRunning) {
					lstBkpStartTimeStr = backupOverviewElement.getLastBkpStartTime();
					if (StringUtils.isNotEmpty(lstBkpStartTimeStr)
							&& StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						long lstBkpStartTime = getTime(backupOverviewElement.getLastBkpStartTime());
						long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						// If the recorded start is earlier than the last successful end, the
						// displayed start becomes that end plus 2 × 60 × 60 × 1000 = 7,200,000 ms.
						// Example: success ended at 10:00 and the start reads 09:00, so 12:00 is
						// shown.
						if (lstBkpStartTime < lstsuccessBkpEndTime) {
							lstBkpStartTime = lstsuccessBkpEndTime + 2 * 60 * 60 * 1000;
						}
						lstBkpStartTimeStr = getDateInFormat(lstBkpStartTime, "dd-MMM-yyyy HH:mm:ss");
					}
				}

				String percent = "";
				// Percent text appears only when a first backup has started and the backup is
				// running. For example, a percentage of 45 becomes "45%".
				if (StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpStartTime())
						&& !lastBkpStatus.equalsIgnoreCase("COMPLETED")
						&& StringUtils.isNotEmpty(backupOverviewElement.getNoOfFilesRemaining()) && isBackupRunning) {
					percent = String.valueOf(percentage) + "%";
				} 

				String lastHeardDate = "";
				// A last-heard time is derived only if at least one of the access time or the
				// backup end times is present.
				if (backupOverviewElement.getLastAccessedTime() > 0
						|| StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime())
						|| StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())
						|| StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {
					String lastAccessTime = getDateInFormat(backupOverviewElement.getLastAccessedTime(),
							"dd-MMM-yyyy HH:mm:ss");
					// With no last-backup end time, the agent access time is used. With an access
					// time of zero or less, the last-backup end time is used. Otherwise the two
					// are compared to the second and the later one wins.
					if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
						lastHeardDate = lastAccessTime;
					} else if (backupOverviewElement.getLastAccessedTime() <= 0) {
						lastHeardDate = backupOverviewElement.getLastBkpEndTime();
					} else {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
							// Both values are parsed with the same pattern, so the comparison
							// happens at one-second resolution.
							Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());
							Date lastAgentAccessTime = sdf.parse(lastAccessTime);
							if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
								lastHeardDate = backupOverviewElement.getLastBkpEndTime();
							} else {
								lastHeardDate = lastAccessTime;
							}

						} catch (Exception e) {
							// If parsing fails, lastHeardDate stays empty and is then handled by
							// the checks below.
							logger.error("...unable to process date...... " + e.getMessage());
							logger.trace("Exception :"+e);
						}
					}
					// The last-heard time is never shown as earlier than the last successful
					// backup end; an earlier value is replaced by that end time.
					long lastHeardDateTime = getTime(lastHeardDate);

					if (!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
						long lstsuccessBkpEndTime = getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
						if (lastHeardDateTime < lstsuccessBkpEndTime) {
							lastHeardDate = getDateInFormat(lstsuccessBkpEndTime, "dd-MMM-yyyy HH:mm:ss");
						}
					}
				}

				// As a last resort, the agent installation date is used. It is stored as a string
				// holding a millisecond count, which is why it is parsed with Long.parseLong.
				if (StringUtils.isEmpty(lastHeardDate)
						&& StringUtils.isNotEmpty(backupOverviewElement.getEpaInstallationDate())) {
					lastHeardDate = getDateInFormat(Long.parseLong(backupOverviewElement.getEpaInstallationDate()),
							"dd-MMM-yyyy HH:mm:ss");
				}

				backupOverviewElement.setTotalCurrentlyRunningBkpSizeInPer(percent);
				backupOverviewElement.setBackupRunning(isBackupRunning);
				logger.debug("...isBackupRunning......" + isBackupRunning);
				backupOverviewElement.setFirstBackupCompleted(isFirstBkpCompleted);
				backupOverviewElement.setCurrentBkpStartTime(lstBkpStartTimeStr);
				// The current status shows the raw status only while a backup runs; otherwise it
				// shows "-".
				if (!lastBkpStatus.equalsIgnoreCase("COMPLETED") && isBackupRunning) {
					backupOverviewElement.setCurrentBkpStatus(lastBkpStatus);
				} else {
					backupOverviewElement.setCurrentBkpStatus("-");
				}
				backupOverviewElement.setLastHeardTime(lastHeardDate);
				backupOverviewElement.setLastHeardTimeInMillis(getTime(lastHeardDate));
				// For backups that are not running, the running-backup fields are cleared, which
				// also overwrites the percent text set above.
				if (!isBackupRunning) {
					backupOverviewElement.setCurrentlyRunningBkpNoOfFiles(0L);
					backupOverviewElement.setCurrentlyRunningBkpTotalSizeOfFiles("");
					backupOverviewElement.setTotalCurrentlyRunningBkpSizeInPer("");
				}
				// Elements are changed in place and collected in the same order the conversion
				// returned them.
				bkpOverviewElementsList.add(backupOverviewElement);
		}

		return bkpOverviewElementsList;
	}

	/**
	 * Builds a device record for a user with no device. It copies the user's identity, policy and
	 * status fields, using empty strings in place of empty values, and sets every device, backup
	 * and counter field to empty or zero with the blocked and deleted flags false. An exception is
	 * logged, and the record filled so far is returned.
	 */
	private DeviceBackupOverView setUserWithoutDeviceElementvalue(User user) {
		
		DeviceBackupOverView deviceBkpOverView = new DeviceBackupOverView();
		try {
			if(!StringUtils.isEmpty(user.getUserName())) {
				deviceBkpOverView.setUserName(user.getUserName());
			} else {
				deviceBkpOverView.setUserName("");
			}
			
			if(!StringUtils.isEmpty(user.getEmailId())) {
				deviceBkpOverView.setEmailId(user.getEmailId());
			} else {
				deviceBkpOverView.setEmailId("");
			}
			
			if(!StringUtils.isEmpty(user.getPolicyName())) {
				deviceBkpOverView.setPolicyName(user.getPolicyName());
			} else {
				deviceBkpOverView.setPolicyName("");
			}
			if(!StringUtils.isEmpty(user.getLocation())) {
				deviceBkpOverView.setLocation(user.getLocation());
			} else {
				deviceBkpOverView.setLocation("");
			}
			if(!StringUtils.isEmpty(user.getDepartment())) {
				deviceBkpOverView.setDepartment(user.getDepartment());
			} else {
				deviceBkpOverView.setDepartment("");
			}
			// Additional fields 
			deviceBkpOverView.setAccountStatus(user.isAccountStatus());
			deviceBkpOverView.setUserActive(user.isActive());
			deviceBkpOverView.setUserDeleted(user.isDeleted());
			deviceBkpOverView.setDisplayName(user.getDisplayName());
			deviceBkpOverView.setPolicyUpdatedTime(user.getPolicyModifiedTime());

			// An empty last-backup status and empty remaining-files value make the overview loop
			// treat this record as not running, with no percent and no current start time.
			deviceBkpOverView.setClientVersion("");

			deviceBkpOverView.setDeviceBolcked(false);

			deviceBkpOverView.setEpaInstallationDate("");

			deviceBkpOverView.setDeviceUUID("");

			deviceBkpOverView.setFirstBkpEndTime("");

			deviceBkpOverView.setTotalNoOfFiles("");

			deviceBkpOverView.setStorageUtilizedInCloud(0L);

			// The user's id becomes the record id, because no device id exists for this record.
			deviceBkpOverView.setId(user.getUserId());

			deviceBkpOverView.setLastBkpEndTime("");

			deviceBkpOverView.setLastSuccessfulBackupStartTime(0L);
			
			deviceBkpOverView.setLastSuccessfulBackupEndTime(0L);

			deviceBkpOverView.setReason("");

			deviceBkpOverView.setFirstBkpStartTime("");

			deviceBkpOverView.setDeviceName("");

			deviceBkpOverView.setLastBkpStartTime("");

			deviceBkpOverView.setLastBkpStatus("");

			deviceBkpOverView.setNoOfFilesRemaining("");

			deviceBkpOverView.setNoOfSuccessfulBackups(0L);
			
			deviceBkpOverView.setNoOfSuccessfulRestores(0L);

			deviceBkpOverView.setLastSuccessfulBkp("");

			deviceBkpOverView.setLastHeardTime(0L);

			deviceBkpOverView.setStorageUtilized(0L);
			deviceBkpOverView.setOneDrivePolicyName(user.getOneDrivePolicyName());
			deviceBkpOverView.setExchangePolicyName(user.getExchangePolicyName());
			deviceBkpOverView.setSpPolicyName(user.getSpPolicyName());
			deviceBkpOverView.setDeviceDeleted(false);
		} catch (Exception e) {
			logger.trace("Exception :"+e);
			logger.error("Exception :" + e.getMessage());
		}

		return deviceBkpOverView;
	}

	/**
	 * Variant without query options: it uses one named user's device records, or, without a name,
	 * all records skipped by skipValue. Blocked users and blocked devices are always included.
	 */
	@Override
	public List<BackupOverviewElement> getAllBackupOverviewElementsForUser(Cloud cloud, final String userName1,
			String deviceName, int skipValue, String productType) {
		String userName = userName1;
		List<User> users = new ArrayList<>();
		if (!StringUtils.isEmpty(userName)) {
			User user = userDao.getUserInfoByName(cloud.getCloudId(), cloud.getCloudName(), userName);
			users.add(user);
		} else {
			List<User> usersList = userDao.getAllUsers(cloud.getCloudId(), cloud.getCloudName(), skipValue, false,
					"false");
			users.addAll(usersList);
		}
		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<>();

		List<DeviceBackupOverView> deviceOverviews;
		if (StringUtils.isEmpty(userName)) {
			deviceOverviews = deviceDao.getAllOverviews(cloud.getCloudId(),skipValue);
		} else {
			deviceOverviews = deviceDao.getDeviceBkpOverviewForUserName(cloud.getCloudId(), userName);
		}

		backupOverviewElementsList = getOverviewElementsForExistingUsers(cloud, backupOverviewElementsList,
				deviceOverviews, true, true, productType);

		return backupOverviewElementsList;

	}

	@Override
	public List<DevicePolicyDetailsElement> getLastAgentServerConnectionDetails(Cloud cloud, 
			ReportQueryElement reportQueryElement) {
		
		// The cutoff is the current time minus noOfDays calendar days in the default time zone.
		// For example, a value of 7 on the 15th at 10:00 gives the 8th at 10:00; DAY_OF_YEAR rolls
		// across year boundaries.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -reportQueryElement.getNoOfDays());
		long noOfDaysMilliSecounds = cal.getTimeInMillis();

		return getLastAgentServerConnectionData(cloud, noOfDaysMilliSecounds, reportQueryElement);

	}
	
	@Override
	public List<DevicePolicyDetailsElement> getCapacityMgmtDeviceDetails(Cloud cloud,
			ReportQueryElement reportQueryElement, String productType) {

		return getCapacityMgmtDeviceDetailsValues(cloud, reportQueryElement, productType);
	}

	/**
	 * Uses the same cutoff calculation as the list method, so for the same query the count and the
	 * list refer to the same time window, give or take the moment each call runs.
	 */
	@Override
	public long countOfLastAgentServerConnectionDetails(Cloud cloud, ReportQueryElement reportQueryElement) {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -reportQueryElement.getNoOfDays());
		long noOfDaysMilliSecounds = cal.getTimeInMillis();

		return getTotalCountOfLastAgentServerConnectionData(cloud, noOfDaysMilliSecounds, reportQueryElement);

	}

	/**
	 * Fetches the connection rows for the cutoff and writes them as a heartbeat-style workbook to
	 * the HTTP response; it returns the writer's success flag.
	 */
	@Override
	public boolean generateReportForAgentLastServerConection(Cloud cloud, ReportQueryElement reportQueryElement,
			HttpServletResponse response) {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -reportQueryElement.getNoOfDays());
		long noOfDaysInMilliSecounds = cal.getTimeInMillis();

		List<DevicePolicyDetailsElement> devicePolicyDetailsElements = getLastAgentServerConnectionData(cloud,
				noOfDaysInMilliSecounds, reportQueryElement);

		return createExcelForLastAgentServerTimer(cloud.getCloudId(), devicePolicyDetailsElements, reportQueryElement,
				true, cloud, response);

	}

	/**
	 * Same data as the heartbeat report, but the workbook is produced by the incomplete-backup
	 * writer with its flag set to true.
	 */
	@Override
	public boolean generateReportForAgentLastServerConectionInComplete(Cloud cloud,
			ReportQueryElement reportQueryElement) {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -reportQueryElement.getNoOfDays());
		long noOfDaysInMilliSecounds = cal.getTimeInMillis();

		List<DevicePolicyDetailsElement> devicePolicyDetailsElements = getLastAgentServerConnectionData(cloud,
				noOfDaysInMilliSecounds, reportQueryElement);

		return createExcelForLastAgentServerTimerINcompleteBkp(cloud.getCloudId(), devicePolicyDetailsElements, true,
				reportQueryElement);

	}
	/**
	 * Writes caller-supplied rows with the same incomplete-backup writer, with its flag set to
	 * false.
	 */
	@Override
	public boolean generateReportForUserWitoutAgentInComplete(Cloud cloud,
			List<DevicePolicyDetailsElement> devicePolicyDetailsElements, ReportQueryElement reportQueryElement) {
		return createExcelForLastAgentServerTimerINcompleteBkp(cloud.getCloudId(), devicePolicyDetailsElements, false,
				reportQueryElement);
	}
	/**
	 * Returns false without creating a workbook when there are no rows. Any exception during
	 * building or writing is logged and also returns false. The workbook is closed by
	 * try-with-resources after the writer returns.
	 */
	private boolean createExcelForLastAgentServerTimer(int cloudId,
			List<DevicePolicyDetailsElement> devicePolicyDetailsElements,
			final ReportQueryElement reportQueryElement, boolean isHeartBeatRep, Cloud cloud,
			HttpServletResponse response) {

		if (!devicePolicyDetailsElements.isEmpty()) {

			try {

				try (final XSSFWorkbook workbook = new XSSFWorkbook();) {
					logger.debug(" Before creating excel for Agent last connection ...");

					List<List> recordToAdd;
					// The rows are built first, then laid into the sheet, then written out; the
					// summary writer needs the sheet already filled.
					recordToAdd = updateValuesForLastAgentToServerTimer(
							devicePolicyDetailsElements, isHeartBeatRep, reportQueryElement);
					createExcelForXlsx(recordToAdd, workbook);
					return writeLastAgentToServerSummeryForXlsx(cloudId, workbook, reportQueryElement, cloud,
							response);

				} 

			} catch (Exception e) {
				logger.trace("Exception :"+e);
				logger.error("Exception :" + e.getMessage());
				return false;
			}
		} else {
			logger.debug(" No record found for create excel For Last Agent to Server");
		}
		return false;
	}
	
}
