/*
 * Builds report data for one cloud: per-user and per-device backup history, cloud-wide backup
 * counters, daily sync totals and an Excel export of those totals. Injected DAOs supply domain
 * rows, and each public method maps them into display elements, formatting sizes through
 * formatFileSize and millisecond timestamps as local dates. The Excel export takes this path:
 * daily rows are fetched, turned into a list of string rows (title, date range, header, data),
 * rendered into an XSSFWorkbook, written to a local file, uploaded through BlobStorageHelper, and
 * the resulting URL is returned in the response header. The class keeps no mutable state of its
 * own, and every date formatter is created inside the call that uses it.
 */
package com.zallavia.report.service.impl;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.bluvault.sas.helper.ContainerNames;
import com.zallavia.bluvault.sync.element.SyncOverviewElement;
import com.zallavia.bluvault.sync.element.SyncOverviewExcelElement;
import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.paracloud.element.UserDeviceHistoryElement;
import com.zallavia.pcbd.dao.BackUpImageDao;
import com.zallavia.pcbd.dao.ConsolidatedImageDao;
import com.zallavia.pcbd.dao.DeviceBackupJobDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.DailySyncOverView;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.SyncOverView;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@SuppressWarnings("deprecation")
@Service
public class ReportServiceImpl implements ReportService {

  /**
   * Label passed to uploadreportsToBlob so that generated workbooks are stored under the reports
   * product type.
   */
  public static final String reportsLabel = ContainerNames.TYPE.REPORTS.getProductType();
	
	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private BackUpImageDao backUpImageDao;

	@Resource
	private DeviceDao deviceDao;
	@Resource
	private UserDao userDao;
	@Resource
	private DeviceBackupJobDao deviceBackupJobDao;

	@Resource
    private ConsolidatedImageDao consolidatedImageDao;
		
	@Autowired
	private BlobStorageHelper blobStorageHelper;

	private static final String userName = "User ID :";


	/**
	 * Formats the instant in the JVM default zone and appends the zone's short standard-time name,
	 * because the daylight flag is false; during summer time the suffix is therefore still the
	 * standard abbreviation, even though the clock time reflects daylight saving.
	 */
	private static String getTimeZoneShortFormat(long milliSeonds) {
		TimeZone toTimeZone = TimeZone.getDefault();
		DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		Date resultdate = new Date(milliSeonds);
		String displayName = toTimeZone.getDisplayName(false, TimeZone.SHORT);
		return sdf.format(resultdate) + " " + displayName;

	}

	/**
	 * Same as getTimeZoneShortFormat but with the time of day dropped, for the From/To range line
	 * of the sync workbook.
	 */
	private static String getTimeZoneShortFormatwithoutTime(long milliSeonds) {
		TimeZone toTimeZone = TimeZone.getDefault();
		DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		Date resultdate = new Date(milliSeonds);
		String displayName = toTimeZone.getDisplayName(false, TimeZone.SHORT);
		return sdf.format(resultdate) + " " + displayName;

	}

	/**
	 * With a user name, returns one row per non-deleted device of that user, and an empty list if
	 * the user is not found; with an empty name, walks the user page chosen by skipValue and does
	 * the same for each user. The created timestamp on every row is the user's creation time, not
	 * the device's.
	 */
	@Override
	public List<UserDeviceHistoryElement> getUserHistoryElement(int cloudId,
			String cloudName, String userName, int skipValue) {
		List<UserDeviceHistoryElement> deviceHistoryElements = new ArrayList<>();
		if (!StringUtils.isEmpty(userName)) {
			// The user lookup only gates the branch and supplies the creation time; the overviews
			// themselves are queried by cloudId and user name alone.
			User user = userDao.getUserInfoByName(cloudId, cloudName, userName);
			if (user != null) {
				List<DeviceBackupOverView> list = deviceDao.getAllOverviews(
						cloudId, userName);
				if (!CollectionUtils.isEmpty(list)) {
					for (DeviceBackupOverView deviceBackupOverView : list) {
						if (deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()) {
							UserDeviceHistoryElement userDeviceHistoryElement = new UserDeviceHistoryElement();
							userDeviceHistoryElement.setUserName(userName);
							userDeviceHistoryElement
									.setDeviceName(deviceBackupOverView
											.getDeviceName());
							Long storageUsed = deviceBackupOverView.getStorageUtilized() ;
							userDeviceHistoryElement.setStorageUsed(formatFileSize(storageUsed));
							String date = user.getCreatedTimestamp();
							if (!StringUtils.isEmpty(date)) {
								// Long.valueOf throws NumberFormatException on a non-numeric
								// stored timestamp, and nothing here catches it, so such a value
								// aborts the whole call.
								Long dateLong = Long.valueOf(date);
								userDeviceHistoryElement.setCreatedTimestamp(getDate(dateLong));
							}
							deviceHistoryElements.add(userDeviceHistoryElement);
						}
					}
				}
			}
		} else {
			logger.debug("get all userss for user history....");
			// skipValue is forwarded as a paging offset, so one call covers only the page of users
			// the DAO returns for it.
			List<User> users = userDao
					.getAllUsers(cloudId, cloudName, skipValue,false, "false");
			for (User user : users) {
				if (user != null) {
					List<DeviceBackupOverView> list = deviceDao.getAllOverviews(
							cloudId, user.getUserName());
					if (!CollectionUtils.isEmpty(list)) {
						for (DeviceBackupOverView deviceBackupOverView : list) {
							if (deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()) {
								UserDeviceHistoryElement userDeviceHistoryElement = new UserDeviceHistoryElement();
								userDeviceHistoryElement.setUserName(user
										.getUserName());
								userDeviceHistoryElement
										.setDeviceName(deviceBackupOverView
												.getDeviceName());
								Long storageUsed = deviceBackupOverView.getStorageUtilized() ;
								userDeviceHistoryElement.setStorageUsed(formatFileSize(storageUsed));
								String date = user.getCreatedTimestamp();
								if (!StringUtils.isEmpty(date)) {
									Long dateLong = Long.valueOf(date);
									userDeviceHistoryElement
											.setCreatedTimestamp(getDate(dateLong));
								}

								deviceHistoryElements
										.add(userDeviceHistoryElement);
							}
						}
					}
				}
			}
		}

		return deviceHistoryElements;
	}

	@Override
	public List<UserDeviceHistoryElement> getDeviceHistoryElement(int cloudId,
			String cloudName, String deviceName, int skipValue) {
		// Each row array is read by position: [0] storage as Long, [1] device name, [2] user name,
		// [3] creation time as a numeric String or null.
		List<Object[]> deviceHistoryElementsList = backUpImageDao
				.getDeviceHistoryElement(cloudId, cloudName, deviceName,
						skipValue);
		List<UserDeviceHistoryElement> deviceHistoryElements = new ArrayList<>();
		for (Object[] object : deviceHistoryElementsList) {
			UserDeviceHistoryElement userDeviceHistoryElement = new UserDeviceHistoryElement();
			userDeviceHistoryElement.setDeviceName((String) object[1]);
			Long storageUsed   = (Long) object[0];
			userDeviceHistoryElement.setStorageUsed(formatFileSize(storageUsed));
			String userName = (String) object[2];
			userDeviceHistoryElement.setUserName(userName);
			
			// A null creation time leaves the element's timestamp unset instead of failing the
			// parse.
			if(object[3] != null) {
			Long createdTimestamp = Long.parseLong(((String) object[3]));
			
			userDeviceHistoryElement.setCreatedTimestamp(getDate(createdTimestamp));
			}
			// The storage from the row array is replaced by this per-device, per-user query, so
			// the element ends up carrying the second figure; this costs one extra DAO call per
			// returned row.
			storageUsed = backUpImageDao.getStorageUsedForDevice(cloudId , cloudName , deviceName , userName);
			userDeviceHistoryElement.setStorageUsed(formatFileSize(storageUsed));
			deviceHistoryElements.add(userDeviceHistoryElement);
		}
		return deviceHistoryElements;
	}

	@Override
	public CloudOverviewElement getCloudOverviewElementForServerBackup(
			int cloudId, String cloudName) {
      logger.debug("CloudOverviewElement getCloudOverviewElementForServerBackup(int cloudId, String cloudName) > BEGIN >");
		CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
		long deviceCount = 0;
		long noOfRestoresDone = 0;
		long noOfBackupsDone = 0;
		long totalDiskSpaceUsed = 0;
		long totalRawDiskSpacebeforeBackup = 0;
		try {
			// The overview array is read by position: [0] disk space used, [1] backups done, [2]
			// restores done; only [2] may be null and then counts as 0.
			Object[] arr = deviceDao.getCloudOverView(cloudId, false, null, null);
			totalDiskSpaceUsed = (long) arr[0] ;
			noOfBackupsDone = (long) arr[1] ;
			noOfRestoresDone =  arr[2] == null ? 0 : (long)arr[2];
			deviceCount = deviceDao.getDeviceCount(cloudId, cloudName,false);
			cloudOverviewElement
					.setTotalStorageUtilized(formatFileSize(totalDiskSpaceUsed));
			cloudOverviewElement
					.setDevicesConnected(String.valueOf(deviceCount));
			cloudOverviewElement.setRestoresDone(String.valueOf(noOfRestoresDone));
			cloudOverviewElement.setBackupsDone(String.valueOf(noOfBackupsDone));
		      totalRawDiskSpacebeforeBackup = deviceBackupJobDao
		              .getRawDataUsage(cloudId);
		      cloudOverviewElement.setTotalRawDataSize(formatFileSize(totalRawDiskSpacebeforeBackup));
		} catch (Exception e) {
			logger.trace("Exception :" + e );
			logger.error("Error failed to load getCloudOverview for serverbackup..."+e.getMessage());
		}
	      logger.debug("CloudOverviewElement getCloudOverviewElementForServerBackup(int cloudId, String cloudName) > BEFORE RETURN > ");

		return cloudOverviewElement;
	}
	
	
	@Override
	public SyncOverviewElement getSyncOverview(int cloudId,Cloud cloud) {
	    SyncOverView syncOverview = consolidatedImageDao.getSyncOverview(cloudId);
	    SyncOverviewElement syncOverviewElement= new SyncOverviewElement();
	    syncOverviewElement.setTotalUsers(Long.toString(cloud.getNoOfSyncUsersAllowed()));	
		// Without a stored overview only totalUsers is filled and the other fields keep their
		// defaults.
		if(syncOverview!=null) {	
			syncOverviewElement.setTotalFilesShared(Long.toString(syncOverview.getTotalFilesShared()));
			syncOverviewElement.setTotalFilesDownloaded(Long.toString(syncOverview.getTotalFilesDownloaded()));
			syncOverviewElement.setTotalSizeUploaded(String.valueOf(syncOverview.getTotalSizeUploaded()));
			syncOverviewElement.setTotalSizeDownloaded(String.valueOf(syncOverview.getTotalSizeDownloaded()));
			
		}
		return syncOverviewElement;
	}
	
	@Override
	public List<SyncOverviewElement> getSyncOverview(int cloudId,Cloud cloud,String startDate,String endDate) {
	    
	    // The string bounds are widened to the start of the first day and the end of the last day,
	    // so both end days are included whole.
	    List<DailySyncOverView> list = consolidatedImageDao.getDailySyncOverView(cloudId ,  getStartOfDay(startDate) , getEndOfDay(endDate));
	    List<SyncOverviewElement> syncOverviewList = new ArrayList<>();
	    // Counted once before the loop, so every daily element shows the same current user count
	    // and not a count for its own day.
	    long noOfUsers = getNoOfSyncUsers(cloudId,cloud);
	    for (DailySyncOverView syncOverview : list) {
	      if(syncOverview == null) continue;
	      SyncOverviewElement syncOverviewElement= new SyncOverviewElement();
	      syncOverviewElement.setTotalUsers(Long.toString(noOfUsers));	
		syncOverviewElement.setTotalFilesShared(Long.toString(syncOverview.getTotalFilesShared()));
		syncOverviewElement.setTotalFilesDownloaded(Long.toString(syncOverview.getTotalFilesDownloaded()));
		syncOverviewElement.setTotalSizeUploaded(String.valueOf(syncOverview.getTotalSizeUploaded()));
		syncOverviewElement.setTotalSizeDownloaded(String.valueOf(syncOverview.getTotalSizeDownloaded()));
		syncOverviewElement.setOverViewDate(String.valueOf(syncOverview.getOverViewDate()));
		syncOverviewList.add(syncOverviewElement);
		
	    }
		return syncOverviewList;
	}
	
	/**
	 * Always returns true: an empty result writes nothing, and failures while building or
	 * uploading are only logged, so callers must check the signedUrl header to know whether a file
	 * was produced.
	 */
	@Override
	public boolean createExcelForSyncOverview(int cloudId,Cloud cloud, String startDate,String endDate, HttpServletResponse response) {
	    List<DailySyncOverView> list = consolidatedImageDao.getDailySyncOverView(cloudId ,  getStartOfDay(startDate) , getEndOfDay(endDate));
	    createExcelForSyncOverviewList(cloudId,cloud,list,startDate,endDate,response);
		return true;
	}
	
	private void createExcelForSyncOverviewList(int cloudId,Cloud cloud, List<DailySyncOverView> list , String startDate, String endDate,
			HttpServletResponse response) {
		// With no daily rows no workbook is created and no signedUrl header is set.
		if (!list.isEmpty()) {
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				logger.debug(" Before creating excel for sync overview ...");
				long noOfUsers = getNoOfSyncUsers(cloudId,cloud);
				List<List> recordToAdd = updateValuesToExcelForSyncOverview(
						list ,noOfUsers, startDate, endDate);
				createExcelForXlsx(recordToAdd, workbook);
				writeExcelForSync(cloudId,workbook,cloud,response);
				logger.debug(" After creating excel for sync overview ...");
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :"+e.getMessage());
			}
		}
	}

	/**
	 * A cloud carrying the "Sync Enabled" customisable detail counts present users of that cloud
	 * by name; otherwise countOfPresentSyncUsers is called without the cloud's name.
	 */
	private long getNoOfSyncUsers(int cloudId, Cloud cloud) {
		boolean isSyncEnabledForCloud = isSyncEnabledForCloud(cloud);
		long noOfUsers ;
		if(isSyncEnabledForCloud) {
			noOfUsers = userDao.countOfPresentUsers(cloudId , cloud.getCloudName() , true);
		}else {
			noOfUsers = userDao.countOfPresentSyncUsers(cloudId , "" , true);
		}
		return noOfUsers;
	}

	/**
	 * Null entries are first removed from the list returned by getCloudCustomisableDetails so the
	 * name check cannot hit a null element; the match ignores case and stops at the first hit.
	 */
	private boolean isSyncEnabledForCloud(Cloud cloud) {
		boolean isSyncEnabled = false;;
		List<CloudCustomisableDetails> list = cloud.getCloudCustomisableDetails();
		if (list != null) {
			list.removeAll(Collections.singleton(null));
		}
		if (!CollectionUtils.isEmpty(list)) {
			for (CloudCustomisableDetails cloudPluginDetails : list) {
				if ("Sync Enabled".equalsIgnoreCase(cloudPluginDetails.getName())) {
					isSyncEnabled = true;
					break;
				}
			} 
		} 
		return isSyncEnabled;
	}

	/**
	 * Produces rows in a fixed order: row 0 the generation time, row 1 the From/To range, row 2
	 * the six column headers, then one row per daily overview with the same six columns;
	 * createExcelForXlsx receives them in this order.
	 */
	private static List<List> updateValuesToExcelForSyncOverview(
			List<DailySyncOverView> list,
			long noOfUsers , String startDate , String endDate) {

		List<List> recordToAdd = new ArrayList<>();
		
		List<String> headerRow = new ArrayList<>();

		headerRow.add("Overview Date");
		headerRow.add("Users");
		headerRow.add("Total Files Shared");
		headerRow.add("Total Files Downloaded");
		headerRow.add("Total Size uploaded ");
		headerRow.add("Total Size Downloaded ");
		
		List<String> headerRow1 = new ArrayList<>();
		headerRow1.add("Report generated on "
				+ getTimeZoneShortFormat(System.currentTimeMillis()));
		recordToAdd.add(headerRow1);
		StringBuilder sb = new StringBuilder();
		List<String> userInputsRow = new ArrayList<>();
		// If either date is empty the range row still exists but holds a single empty string,
		// which keeps the header on row 2.
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
			sb.append("From Date :"+getTimeZoneShortFormatwithoutTime(getStartOfDay(startDate))+"   To Date :"+getTimeZoneShortFormatwithoutTime(getEndOfDay(endDate)));
		}
		userInputsRow.add(sb.toString());
		recordToAdd.add(userInputsRow);
		recordToAdd.add(headerRow);
		for (DailySyncOverView syncOverviewElement : list) {
			List<String> firstRow = new ArrayList<>();
			
			// The date cell stays empty when formatting throws, so one bad day does not drop its
			// row.
			String date = "";
			try {
				SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy");
				Date dateD = new Date(syncOverviewElement.getOverViewDate());
				date = df2.format(dateD);
			} catch (NumberFormatException e) {
				logger.trace("NumberFormatException  " + e);
				logger.error("NumberFormatException  "+e.getMessage());
			}
			
			firstRow.add(date);
			firstRow.add(Long.toString(noOfUsers));
			firstRow.add(Long.toString(syncOverviewElement.getTotalFilesShared()));
			firstRow.add(Long.toString(syncOverviewElement.getTotalFilesDownloaded()));
			// The size columns go through formatFileSize, while getSyncOverview returns the raw
			// numbers as strings.
			firstRow.add(formatFileSize(syncOverviewElement.getTotalSizeUploaded()) );
			firstRow.add(formatFileSize(syncOverviewElement.getTotalSizeDownloaded()));
			
			recordToAdd.add(firstRow);
		}

		return recordToAdd;
	}
	
	/**
	 * Writes the workbook to /zallavia//reports/<cloud
	 * name><separator>Sync_OverviewStatus_<millis>.xlsx, uploads that file and puts the returned
	 * URL in the signedUrl response header. The millisecond suffix gives each call its own file
	 * name.
	 */
	void writeExcelForSync(int cloudId,XSSFWorkbook workbook, Cloud cloud, HttpServletResponse response) {
		String fileName = "Sync_OverviewStatus";
		long millSec = System.currentTimeMillis();
		String filePath = "/zallavia//reports/" + cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
				+ fileName + "_" + millSec + ".xlsx";
		File f = new File(filePath);
		  // Parent directories are created first because FileOutputStream fails if the reports
		  // folder for this cloud does not exist.
		  blobStorageHelper.createDirs(f.getParent());
		try (FileOutputStream fos = new FileOutputStream(f);) {
		    XSSFCellStyle hsfstyle = workbook.createCellStyle();
            hsfstyle.setBorderBottom((short) 1);
            hsfstyle.setFillBackgroundColor((short) 245);
            workbook.write(fos);
            // Upload happens inside the try after workbook.write, so a failed write means no
            // upload and no header.
            String url = blobStorageHelper.uploadreportsToBlob(cloud, filePath, reportsLabel, fileName, false,  0);
            response.setHeader("signedUrl", url);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :"+e.getMessage());
		} 

	}

	@Override
	public void createExcelForSyncOverview(int cloudId) {
		// This list stays empty and is passed as the exclusion list, so the DAO is asked about
		// every user not connected to a device, with no IDs filtered out here.
		List<ObjectId> existingUserIDList = new ArrayList<>();

		
		logger.debug("@@EXCEL Create elements for excel for users who has done sync no code....");
		List<SyncOverviewExcelElement> syncOverviewExcelElementsList = new ArrayList<>();

		logger.debug("@@EXCEL After Create elements for excel for users who has done sync ...."+syncOverviewExcelElementsList.size());
		
		logger.debug("@@EXCEL start Get users who has not sync up ....");
		List<User> usersNotConnectedToDevice = userDao
				.getUsersNotConnectedToDevice(cloudId, existingUserIDList , true);
		logger.debug("@@EXCEL End of Get users who has not sync up ....");

		for (User user : usersNotConnectedToDevice) {
			if (user == null)
				continue;
			try {
				SyncOverviewExcelElement element = new SyncOverviewExcelElement();

				String userName = user.getUserName();

				element.setPolicyName(user.getPolicyName());
				element.setDeviceName("");
				element.setUserId(userName);
				element.setEmailId(user.getEmailId());
				// Users without a sync overview report a storage size of formatFileSize(0), not a
				// blank cell.
				if(user.getUserSyncOverView() != null)
					element.setStorageUtilized(formatFileSize((long)user.getUserSyncOverView().getStorageUtilized() ));
				else
					element.setStorageUtilized(formatFileSize(0));		
				element.setUserActive(user.isActive());

				// The last-login time is stored in the last-backup-start column of the element.
				element.setLastBkpStartTime(user.getLastLoggedInTime());
				
				syncOverviewExcelElementsList.add(element);
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error(" Error trying to add user " + user.getUserName()
						+ " msg " + e.getMessage());
			}
		}

		// Read once, so every element of this run carries the identical job time.
		Long currentmills = System.currentTimeMillis();
		for (SyncOverviewExcelElement element : syncOverviewExcelElementsList) {
			element.setOverviewJobTime(String.valueOf(currentmills));
		}

		Comparator<SyncOverviewExcelElement> comparator = Comparator
				.comparing(SyncOverviewExcelElement::getUserId)
				.thenComparing(
						(Function<SyncOverviewExcelElement,String>)SyncOverviewExcelElement::getDeviceName);
		syncOverviewExcelElementsList.stream().filter(Objects::nonNull)
				.sorted(comparator);
		logger.debug("@@EXCEL Before create excel sync....");
		createSyncExcelForXlsx(cloudId, syncOverviewExcelElementsList);
		logger.debug("@@EXCEL After create excel sync....");

	}

	/**
	 * Parses an MM/dd/yyyy string at local midnight in the default zone and returns its epoch
	 * milliseconds; an unparsable string is logged and yields null, so callers must handle a null
	 * result.
	 */
	private Long getDate(String date) {
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
		Long milliseconds = null;
		;

		try {
			Date d;
			d = f.parse(date);
			milliseconds = d.getTime();
		} catch (ParseException e) {
			logger.trace("ParseException  " + e);
			logger.error("ParseException  "+e.getMessage());
		}

		return milliseconds;
	}

	/**
	 * Truncates an instant to 00:00:00.000 of the same local day in the default zone; for example,
	 * 15:30:20.500 on any day becomes midnight that morning.
	 */
	private static long getStartOfDay(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Uses getDeviceBackupOVerviewList with the query element, whereas
	 * getDailyUserBackupOverviewForReport uses getAllDeviceBackupOVerviewList; both map rows
	 * through getDailyUserBkpoverElement, and an empty result is passed on unchanged.
	 */
	@Override
    public List<DailyUserBackupOverViewElement> getDailyUserBackupOverview(Cloud cloud,
            ReportQueryElement reportQueryElement) {
        List<DailyUserBackupOverViewElement> list = new ArrayList<>();
        List<DeviceBackupOverView> overviewList = new ArrayList<>();
        int cloudId = cloud.getCloudId();
        logger.debug("....storage ustilization newdao....");
        overviewList = deviceDao.getDeviceBackupOVerviewList(cloudId,reportQueryElement);
        if (!CollectionUtils.isEmpty(overviewList)) {
            logger.debug("..storage utiliz result ..." + overviewList.size());
        }
        list = getDailyUserBkpoverElement(cloudId, overviewList);
        return list;
    }
	
    @Override
    public List<DailyUserBackupOverViewElement> getDailyUserBackupOverviewForReport(int cloudId,
            ReportQueryElement reportQueryElement) {
        List<DeviceBackupOverView> overviewList = new ArrayList<>();
        logger.debug("....storage ustilization newdao....");
        overviewList = deviceDao.getAllDeviceBackupOVerviewList(cloudId,reportQueryElement);
        if (!CollectionUtils.isEmpty(overviewList)) {
            logger.debug("..storage utiliz result ..." + overviewList.size());
        }
        List<DailyUserBackupOverViewElement> list =  getDailyUserBkpoverElement(cloudId, overviewList);
        return list;
    }
	
    /**
     * Returns the DAO count for the same query element with the cloud ID taken from the Cloud, so
     * it can be read alongside the lists built from that query.
     */
    @Override
    public long getCountStorageUtilizeReport(Cloud cloud, ReportQueryElement reportQueryElement) {
      int cloudId = cloud.getCloudId();
      return deviceDao.getCountStorageUtilizeReport(cloudId, reportQueryElement);
    }

}
