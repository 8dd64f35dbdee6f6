/*
 * Builds report rows for backup storage use, last backups, failed notifications and devices with
 * no recent backup, all scoped to one cloud id. Each public method asks a DAO for batches or
 * per-device overviews, filters them and copies fields into display elements. The no-backup report
 * and its count share one algorithm. A first pass sorts devices into stale ones and users who have
 * at least one recent backup. A second pass turns timestamps into day counts. Date strings
 * everywhere use the pattern dd-MMM-yyyy HH:mm:ss, and a new formatter is built per use.
 */
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.StorageInfoElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService{

	@Autowired
	CloudConfigRegistry registry;

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	/**
	 * Supplies backup batch lists for the last-backup reports and the week-old batches behind the
	 * failed notification report.
	 */
	@Resource
	private BackupBatchDao backupBatchDao;
	
	/**
	 * Supplies DeviceBackupOverView rows, fetched per user or as a page chosen by a skip value;
	 * every storage and no-backup report is built from these.
	 */
	@Resource
	private DeviceDao deviceDao;
	
	@Resource
	private UserDao userDao;
	/**
	 * Picks one of three paths. A non-empty userName wins over deviceName. If both are empty the
	 * result is an empty list. An unknown user also gives an empty list rather than an error.
	 */
	@Override
	public List<StorageInfoElement> getStorageInfoElements(int cloudId,String cloudName, String userName, String deviceName,
			int skipValue) {
		List<StorageInfoElement> list = new ArrayList<>();
		if(!StringUtils.isEmpty(userName)) {
			User user = userDao.getUserInfoByName(cloudId, cloudName, userName);
			if(user != null) {
				List<DeviceBackupOverView> overViewList = deviceDao.getAllOverviews(cloudId,userName);
				if(!CollectionUtils.isEmpty(overViewList)) {
					for (DeviceBackupOverView deviceBackupOverView : overViewList) {
						// Deleted devices are left out, so the storage rows cover only live
						// devices.
						if(deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()) {
							StorageInfoElement storageInfoElement = new StorageInfoElement();
							Long storageUsed = deviceBackupOverView.getStorageUtilized();
							storageInfoElement.setStorageUsed(formatFileSize(storageUsed));
							storageInfoElement.setDeviceName(deviceBackupOverView.getDeviceName());
							storageInfoElement.setUserName(deviceBackupOverView.getUserName());
							list.add(storageInfoElement);
						}	
					}
				}else {
					// A known user with no overviews still gets one row with zero storage and an
					// empty device name, so the report shows the user instead of dropping them.
					StorageInfoElement storageInfoElement = new StorageInfoElement();
					Long storageUsed = 0L;
					storageInfoElement.setStorageUsed(formatFileSize(storageUsed));
					storageInfoElement.setDeviceName("");
					storageInfoElement.setUserName(userName);
					list.add(storageInfoElement);
				}
			}
		}else if (!StringUtils.isEmpty(deviceName)) {
			List<DeviceBackupOverView> overViewList = deviceDao.getAllOverviews(cloudId,userName);
			if(!CollectionUtils.isEmpty(overViewList)) {
				for (DeviceBackupOverView deviceBackupOverView : overViewList) {
					// The device name match ignores case, so a device named LAPTOP1 matches a
					// request for laptop1.
					if(deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted() && deviceBackupOverView.getDeviceName().equalsIgnoreCase(deviceName)) {
						StorageInfoElement storageInfoElement = new StorageInfoElement();
						Long storageUsed = deviceBackupOverView.getStorageUtilized();
						storageInfoElement.setStorageUsed(formatFileSize(storageUsed));
						storageInfoElement.setDeviceName(deviceBackupOverView.getDeviceName());
						storageInfoElement.setUserName(deviceBackupOverView.getUserName());
						list.add(storageInfoElement);
					}	
				}
			}else {
				// When the first lookup finds nothing, this falls back to a page of all overviews
				// for the cloud, starting at skipValue. Every non-deleted device is listed, not
				// only the one named.
				List<DeviceBackupOverView> overviews = deviceDao.getAllOverviews(cloudId,skipValue);
				for (DeviceBackupOverView deviceBackupOverView : overviews) {
					if(deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()) {
						StorageInfoElement storageInfoElement = new StorageInfoElement();
						Long storageUsed = deviceBackupOverView.getStorageUtilized();
						storageInfoElement.setStorageUsed(formatFileSize(storageUsed));
						storageInfoElement.setDeviceName(deviceBackupOverView.getDeviceName());
						storageInfoElement.setUserName(deviceBackupOverView.getUserName());
						list.add(storageInfoElement);
					}	
				}
				if(overviews != null && !overviews.isEmpty() && overviews.size() < registry.get(cloudId).getReportDisplayRecords()) {
				}
			}
		}
		return list;
	}

	@Override
	public List<NotificationHistoryElement> getFailedNotificationHistoryElement(int cloudId,String cloudName) {
		// Only batches that the DAO returns as older than a week reach the shared notification
		// builder; the three literal arguments fix its filtering options for this report.
		List<BackupBatch> delayedBackupBatchList = backupBatchDao.getBackupBatchesMoreThanWeek(cloudId, cloudName);
		return getNotificationHistoryElements(cloudId, delayedBackupBatchList, "both", false, "ALL");
	}

	@Override
	public List<BackupHistoryElement> getLastBackup(int cloudId,String cloudName, String userName, String deviceName) {
		// The DAO picks the batch or batches; this method only maps them to history elements with
		// the shared converter.
		List<BackupBatch> list = backupBatchDao.getLastBackup(cloudId, cloudName, userName, deviceName);
		return getBackupBatchElements(cloudId, list);

	}

	@Override
	public List<BackupHistoryElement> getLastBackupReport(int cloudId,String cloudName, String userName, String deviceName) {
		List<BackupBatch> list = backupBatchDao.getLastBackupReport(cloudId, cloudName, userName, deviceName);
		return getBackupBatchElements(cloudId, list);
	}

	/**
	 * Turns a formatted date string into epoch milliseconds. Any failure, including a null or
	 * badly formatted string, is logged and gives 0. Callers read 0 as no usable time. The month
	 * abbreviation is parsed in the default locale.
	 */
	private Long getConvertedDate(String date) {
		SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		long milliseconds = 0L;
		try {
		    Date d = f.parse(date);
		     milliseconds = d.getTime();
		} catch (Exception e) {
			logger.error("...unable to parse..... " + e.getMessage());
			logger.trace("Exception :" + e);
		}
		return milliseconds;
		
	}

	/**
	 * Lists active, non-deleted, unblocked devices whose last backup is older than noOfDays. When
	 * systemNotProtected is false, a user is left out entirely if any of their devices backed up
	 * inside the window. The final list can also be cut by how recently each device was heard
	 * from.
	 */
	@Override
	public List<BackupHistoryElement> getNoBackup(Cloud cloud, String cloudName, ReportQueryElement reportQueryElement,
			String productType, boolean systemNotProtected) {
		List<BackupHistoryElement> backupHistoryElements = new ArrayList<>();
		List<DeviceBackupOverView> overViewList = getBkpOverviewForNoBackupReportQuery(cloud, cloudName,
				reportQueryElement, productType);
		// Collects users who have at least one device backed up inside the window. It must be
		// complete before the second loop, because a stale device may be added before the same
		// user's fresh device is seen.
		Set<String> protectedUserNames = new HashSet<>();
		logger.debug(reportQueryElement.getNoOfDays() + "...overViewList1..." + overViewList.size() + "...reportQueryElement.." + reportQueryElement.toString());
		for (DeviceBackupOverView deviceBackupOverView : overViewList) {
			if(deviceBackupOverView != null && deviceBackupOverView.isUserActive() && !deviceBackupOverView.isDeviceDeleted() && !deviceBackupOverView.isDeviceBolcked()) {
				BackupHistoryElement backupHistoryElement = new BackupHistoryElement();
				backupHistoryElement.setDeviceName(deviceBackupOverView.getDeviceName());
				backupHistoryElement.setUserName(deviceBackupOverView.getUserName());
				logger.debug(deviceBackupOverView.getDeviceName() + "........." + deviceBackupOverView.getDeviceType());
				// The policy name depends on the device type: OneDrive, Outlook and SharePoint
				// each carry their own policy field, and every other type falls back to the
				// general policy name.
				if(!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.ONEDRIVE.getProduct())) {
					backupHistoryElement.setPolicyName(deviceBackupOverView.getOneDrivePolicyName());
				}else if(!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.OUTLOOK.getProduct())){
					backupHistoryElement.setPolicyName(deviceBackupOverView.getExchangePolicyName());
				}else if(!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.SHAREPOINT.getProduct()))
				{
					backupHistoryElement.setPolicyName(deviceBackupOverView.getSpPolicyName());
				}else {
					backupHistoryElement.setPolicyName(deviceBackupOverView.getPolicyName());	
				}
				
				// The last heard time is kept as an epoch millisecond string here. If it is 0, the
				// EPA installation date string is used instead. The second loop later replaces it
				// with a day count.
				if(deviceBackupOverView.getLastHeardTime() != 0){
					backupHistoryElement.setLastHeardTime(Long.toString(deviceBackupOverView.getLastHeardTime()));
				}else {
					backupHistoryElement.setLastHeardTime(deviceBackupOverView.getEpaInstallationDate());
				}
				// This is the staleness cutoff. For noOfDays = 7 it is now minus 604,800,000 ms; a
				// backup ending 10 days ago falls at or before it and counts as stale.
				long noOfDaysInMillisecounds = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(reportQueryElement.getNoOfDays());	
				// These labels are only placeholders. A device that passes the stale check below
				// has its end time overwritten with the formatted backup time.
				if(deviceBackupOverView.getLastSuccessfulBackupEndTime() ==0) {
					if(StringUtils.isEmpty(deviceBackupOverView.getFirstBkpStartTime())) {
						backupHistoryElement.setEndTime("Backup Not Started");
					}else {
						backupHistoryElement.setEndTime("Backup Not Completed");
					}
				}
				long lastBkpEndTime = 0L;
				// The backup end time comes from the formatted last end string. If that fails to
				// parse, it comes from the numeric last successful end time. With no end string at
				// all, the EPA installation date is read as raw milliseconds, and a non-numeric
				// value there throws NumberFormatException out of the method.
				if(!StringUtils.isEmpty(deviceBackupOverView.getLastBkpEndTime())) {
					lastBkpEndTime = getConvertedDate(deviceBackupOverView.getLastBkpEndTime());
					if(lastBkpEndTime == 0L && deviceBackupOverView.getLastSuccessfulBackupEndTime() != 0) {
						if(lastBkpEndTime < deviceBackupOverView.getLastSuccessfulBackupEndTime()) {
							lastBkpEndTime = deviceBackupOverView.getLastSuccessfulBackupEndTime();
						}
					}
				}else if(!(StringUtils.isEmpty(deviceBackupOverView.getEpaInstallationDate()))){
				lastBkpEndTime = Long.parseLong(deviceBackupOverView.getEpaInstallationDate());		
				}
				logger.debug(deviceBackupOverView.getLastBkpEndTime() + "--- no backup report--" + deviceBackupOverView.getLastSuccessfulBackupEndTime());
				logger.debug(lastBkpEndTime + "--no backup report---" + noOfDaysInMillisecounds);
				// A device with no usable time (0) or a backup newer than the cutoff goes to the
				// else branch. Its user is then treated as protected.
				if(lastBkpEndTime != 0L  && lastBkpEndTime <= noOfDaysInMillisecounds) {
					if(!systemNotProtected) {
						if(!protectedUserNames.contains(backupHistoryElement.getUserName())) {
							// The value 999 is kept as the literal text "999" instead of being
							// formatted as a date. That text later fails to parse, so it is also
							// copied into the days-not-backed-up field.
							if(lastBkpEndTime == 999L) {
								backupHistoryElement.setEndTime("" + lastBkpEndTime);
							}else {
								backupHistoryElement.setEndTime(getDate(lastBkpEndTime));
							}
							backupHistoryElements.add(backupHistoryElement);
						}
					}else {
						if(lastBkpEndTime == 999L) {
							backupHistoryElement.setEndTime("" + lastBkpEndTime);
						}else {
							backupHistoryElement.setEndTime(getDate(lastBkpEndTime));
						}
						backupHistoryElements.add(backupHistoryElement);
					}
				}else {
					// Adding to a HashSet is idempotent, so the contains check only affects
					// whether the debug line runs.
					if(!protectedUserNames.contains(backupHistoryElement.getUserName())) {
						protectedUserNames.add(backupHistoryElement.getUserName());
						logger.debug(backupHistoryElement.getDeviceName() + "...protected user name:" + backupHistoryElement.getUserName());
					}
				}
				logger.debug(deviceBackupOverView.getUserName() + "...." + deviceBackupOverView.getLastBkpEndTime() + "--- no backup report--" + deviceBackupOverView.getLastSuccessfulBackupEndTime());
				logger.debug(lastBkpEndTime + "--no backup report---" + noOfDaysInMillisecounds + "...noofdays..." + reportQueryElement.getNoOfDays());
			}
		}
		List<BackupHistoryElement> backupHistoryElementFinalList = new ArrayList<>();
		logger.debug("...final list1.... " + backupHistoryElements.size());
		for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
			// Removes stale devices whose user turned out to have a recent backup on another
			// device, even if that device came later in the overview list.
			if(!systemNotProtected && protectedUserNames.contains(backupHistoryElement.getUserName())) {
				continue;
			}
			String daysDiff = "";
			try {
				SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
				logger.debug(backupHistoryElement.getUserName() + "....insidefor..." + backupHistoryElement.getEndTime());
				logger.debug("...values not set...." + backupHistoryElement.getEndTime());
				Date d1 = format.parse(backupHistoryElement.getEndTime());
				DateTime dt1 = new DateTime(d1);
				
				DateTime dt2 = new DateTime();
				// Joda's Days.daysBetween counts whole days, so an end time 7 days and 20 hours
				// ago gives "7".
				daysDiff = Integer.toString(Days.daysBetween(dt1, dt2).getDays());
				d1 = format.parse(getDate(Long.parseLong(backupHistoryElement.getLastHeardTime())));
				dt1 = new DateTime(d1);
				backupHistoryElement.setLastHeardTime(Integer.toString(Days.daysBetween(dt1, dt2).getDays()));
			} catch (Exception e) {
				logger.debug(backupHistoryElement.getEndTime() + "Exception while Formatting the date " + e );
			}
			// If the end time could not be parsed, the raw end time text is shown as the
			// days-not-backed-up value instead of a number.
			if(StringUtils.isEmpty(daysDiff)) {
				backupHistoryElement.setNoOfDaysNotBackedUp(backupHistoryElement.getEndTime());
			}else {
				backupHistoryElement.setNoOfDaysNotBackedUp(daysDiff);
			}
			if(!StringUtils.isEmpty(backupHistoryElement.getEndTime()) && "999".equals(backupHistoryElement.getEndTime())) {
			}
			logger.debug(backupHistoryElement.getUserName() + "....before adding..." + backupHistoryElement.getNoOfDaysNotBackedUp() + "..heard.." + backupHistoryElement.getLastHeardTime());
			int lastHeardDays = 0;
			// Expects the last heard time to have been turned into a day count above. The raw
			// epoch millisecond string left after a failed conversion does not parse as an int.
			lastHeardDays = Integer.parseInt(backupHistoryElement.getLastHeardTime());
			// With the heard-from filter on, a device is kept only if it was heard from more
			// recently than the limit. With a limit of 5, a device heard 3 days ago is kept and
			// one heard 6 days ago is dropped. With the filter off, every element is kept.
			if(reportQueryElement.isIncludeDevicesHeardFrom() && reportQueryElement.getDaysToIncludeDevicesHeardFrom() > lastHeardDays) {
				backupHistoryElementFinalList.add(backupHistoryElement);
				continue;
			}
			if(!reportQueryElement.isIncludeDevicesHeardFrom()) {
				backupHistoryElementFinalList.add(backupHistoryElement);
			}
		}
		return backupHistoryElementFinalList;
	}

	@Override
	public long getNoBackupTotalCount(Cloud cloud , ReportQueryElement reportQueryElement, String productType,boolean systemNotProtected) {
		String cloudName = cloud.getCloudName();
		List<BackupHistoryElement> backupHistoryElements = new ArrayList<>();
		List<DeviceBackupOverView> overViewList = getBkpOverviewFromReportQuery(cloud,cloudName,
				reportQueryElement,productType);
		logger.debug("...overViewList..." + overViewList.size() + "...reportQueryElement.." + reportQueryElement.toString());
		Set<String> protectedUserNames = new HashSet<>();
		for (DeviceBackupOverView deviceBackupOverView : overViewList) {
			if(deviceBackupOverView != null && deviceBackupOverView.isUserActive() && !deviceBackupOverView.isDeviceDeleted()) {
				BackupHistoryElement backupHistoryElement = new BackupHistoryElement();
				backupHistoryElement.setDeviceName(deviceBackupOverView.getDeviceName());
				backupHistoryElement.setUserName(deviceBackupOverView.getUserName());
				logger.debug("........." + deviceBackupOverView.getDeviceType());
				if(!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.ONEDRIVE.getProduct())) {
					backupHistoryElement.setPolicyName(deviceBackupOverView.getOneDrivePolicyName());
				}else if(!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.OUTLOOK.getProduct())){
					backupHistoryElement.setPolicyName(deviceBackupOverView.getExchangePolicyName());
				}else if(!StringUtils.isEmpty(deviceBackupOverView.getDeviceType()) && deviceBackupOverView.getDeviceType().equals(Device.TYPE.SHAREPOINT.getProduct()))
				{
					backupHistoryElement.setPolicyName(deviceBackupOverView.getSpPolicyName());
				}else {
					backupHistoryElement.setPolicyName(deviceBackupOverView.getPolicyName());	
				}
				
				if(deviceBackupOverView.getLastHeardTime() != 0){
					backupHistoryElement.setLastHeardTime(Long.toString(deviceBackupOverView.getLastHeardTime()));
				}else {
					backupHistoryElement.setLastHeardTime(deviceBackupOverView.getEpaInstallationDate());
				}
				long noOfDaysInMillisecounds = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(reportQueryElement.getNoOfDays());	
				if(deviceBackupOverView.getLastSuccessfulBackupEndTime() ==0) {
					if(StringUtils.isEmpty(deviceBackupOverView.getFirstBkpStartTime())) {
						backupHistoryElement.setEndTime("Backup Not Started");
					}else {
						backupHistoryElement.setEndTime("Backup Not Completed");
					}
				}
				long lastBkpEndTime = 0L;
				if(!StringUtils.isEmpty(deviceBackupOverView.getLastBkpEndTime())) {
					lastBkpEndTime = getConvertedDate(deviceBackupOverView.getLastBkpEndTime());
					if(lastBkpEndTime == 0L && deviceBackupOverView.getLastSuccessfulBackupEndTime() != 0) {
						if(lastBkpEndTime < deviceBackupOverView.getLastSuccessfulBackupEndTime()) {
							lastBkpEndTime = deviceBackupOverView.getLastSuccessfulBackupEndTime();
						}
					}
				}else if(!(StringUtils.isEmpty(deviceBackupOverView.getEpaInstallationDate()))){
				lastBkpEndTime = Long.parseLong(deviceBackupOverView.getEpaInstallationDate());		
				}
				logger.debug(deviceBackupOverView.getLastBkpEndTime() + "--- no backup report--" + deviceBackupOverView.getLastSuccessfulBackupEndTime());
				logger.debug(lastBkpEndTime + "--no backup report---" + noOfDaysInMillisecounds);
				// The same cutoff rule as the list report applies. When systemNotProtected is
				// false, a stale device is added only if its user has not yet been marked
				// protected by an earlier device in the list.
				if(lastBkpEndTime != 0L  && lastBkpEndTime <= noOfDaysInMillisecounds) {
					if(!systemNotProtected) {
						if(!protectedUserNames.contains(backupHistoryElement.getUserName())) {
							backupHistoryElement.setEndTime(getDate(lastBkpEndTime));
							backupHistoryElements.add(backupHistoryElement);
						}
					}else {
						backupHistoryElement.setEndTime(getDate(lastBkpEndTime));
						backupHistoryElements.add(backupHistoryElement);
					}
				}else {
					if(!protectedUserNames.contains(backupHistoryElement.getUserName())) {
						protectedUserNames.add(backupHistoryElement.getUserName());
					}
				}
			}
		}
		logger.debug("...final list.... " + backupHistoryElements.size());
		// This loop only fills day fields on the collected elements. It skips protected users
		// without removing them, so the returned count is the size of the first-pass list.
		for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
			String daysDiff = "";
			try {

				if(!systemNotProtected && protectedUserNames.contains(backupHistoryElement.getUserName())) {
					continue;
				}
				SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
				Date d1 = format.parse(backupHistoryElement.getEndTime());
				DateTime dt1 = new DateTime(d1);
				
				DateTime dt2 = new DateTime();
				daysDiff = Integer.toString(Days.daysBetween(dt1, dt2).getDays());
				d1 = format.parse(getDate(Long.parseLong(backupHistoryElement.getLastHeardTime())));
				dt1 = new DateTime(d1);
				backupHistoryElement.setLastHeardTime(Integer.toString(Days.daysBetween(dt1, dt2).getDays()));
			} catch (Exception e) {
				logger.debug(backupHistoryElement.getEndTime() + "Exception while Formatting the date " + e );
			}
			if(StringUtils.isEmpty(daysDiff)) {
				backupHistoryElement.setNoOfDaysNotBackedUp(backupHistoryElement.getEndTime());
				continue;
			}
			backupHistoryElement.setNoOfDaysNotBackedUp(daysDiff);
		}
		// The count is taken from the list built in the first pass, so it can differ from the size
		// of the list getNoBackup returns for the same query.
		return backupHistoryElements.size();
	}

}
