/*
 * Builds backup and storage report figures for one cloud and turns them into spreadsheet exports.
 * Device and user data come from the three injected DAOs. getBackupSummary reduces per-device
 * overview rows to user counts and percentages, and createExcelBackupSummary passes that result to
 * a backup-summary workbook writer. The backup-overview exports turn device rows into
 * BackupOverviewElement lists stamped with one job time and hand them to createExcelForXlsx, while
 * the product-overview export fills one XSSFWorkbook with a fixed series of named sheets. Backup
 * dates are strings in the dd-MMM-yyyy HH:mm:ss pattern and are compared in whole days against a
 * day window.
 */
package com.zallavia.report.service.impl;

import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.productOverviewElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private BackupBatchDao backupBatchDao;

	@Resource
	private DeviceDao deviceDao;

	@Resource
	private UserDao userDao;

	/*
	 * Accepts cloudId, and cloudName Calculates & Updates the Cloud Overview for
	 * Cloud Name specified.
	 */
	@Override
	public CloudOverviewElement getCloudOverviewElementForSize(int cloudId, String cloudName) {
		CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();

		try {

			// The DAO row holds the user count in slot 0 and the disk space used in slot 1, both
			// cast to Long; a wrong type or a short array throws and is caught below.
			Object[] arr = backupBatchDao.getCloudOverviewElementForSize(cloudId, cloudName);
			Long totalusers = (Long) arr[0];
			Long totalDiskSpaceUsed = (Long) arr[1];
			cloudOverviewElement.setUsersConnected(totalusers.toString());
			// The stored total is divided by 1024 once before both formatters; avgStoragePerUser
			// then divides by 1024 up to three more times to choose its unit.
			cloudOverviewElement.setTotalStorageUtilized(formatFileSize(totalDiskSpaceUsed / 1024));
			cloudOverviewElement.setAvgStoragePerUser(avgStoragePerUser(totalDiskSpaceUsed / 1024, totalusers));

		} catch (Exception e) {
			// Failures are only logged at trace and debug level, so the caller gets an element
			// with whatever fields were set before the failure instead of an exception.
			logger.trace("Exception :" + e);
			logger.debug("Error failed to load getCloudOverview ..." + e.getMessage());
		}

		return cloudOverviewElement;
	}

	private static String avgStoragePerUser(long size, Long noOfUsers) {
		// Example: size 3,145,728 with 2 users gives avgSize 1,572,864, so m is 1536, g is 1.5 and
		// t is about 0.0015, and the result is "1.50 GB".
		double avgSize = ((double) size / noOfUsers);

		double m = avgSize / 1024.0;
		double g = ((avgSize / 1024.0) / 1024.0);
		double t = (((avgSize / 1024.0) / 1024.0) / 1024.0);

		// The "0.00" pattern always prints exactly two decimal places.
		DecimalFormat dec = new DecimalFormat("0.00");

		String hrSize;
		// The tests are strictly greater than 1, so a value of exactly 1 GB (g == 1.0) falls
		// through to the MB branch and prints "1024.00 MB".
		if (t > 1) {
			hrSize = dec.format(t).concat(" TB");

		} else if (g > 1) {

			hrSize = dec.format(g).concat(" GB");
		} else {
			hrSize = dec.format(m).concat(" MB");

		}

		return hrSize;
	}

	/*
	 * Creates Backup Overview elements and invokes method to create Excel for
	 * them
	 */
	@Override
	public void updateBackupOverviewElements(Cloud cloud) {
		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<BackupOverviewElement>();
		int cloudId = cloud.getCloudId();
		// Every overview row for the cloud is converted by getOverviewElementsForConnDevice into
		// the element list that the workbook writer receives.
		List<DeviceBackupOverView> overViews = deviceDao.getAllOverviews(cloudId);
		logger.debug(" After getAllDevicesByUser .....");

		logger.debug(" After getStorageMapForUserDevice .....");
		backupOverviewElementsList = getOverviewElementsForConnDevice(cloud, cloud.getCloudName(),
				backupOverviewElementsList, overViews);
		logger.debug(" After getOverviewElementsForConnDevice .....");

		// The time is read once, so every row of one export carries the same job time, in epoch
		// milliseconds as text.
		Long currentmills = System.currentTimeMillis();
		for (BackupOverviewElement element : backupOverviewElementsList) {
			element.setOverviewJobTime(String.valueOf(currentmills));

		}

		Comparator<BackupOverviewElement> abc = Comparator.comparing(BackupOverviewElement::getUserId)
				.thenComparing(BackupOverviewElement::getDeviceName);

		backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(abc);
		// No query, no product type and officeProduct false are passed, so the writer gets no
		// filter settings for this export.
		createExcelForXlsx(cloud, backupOverviewElementsList, null, false, null);

	}

	/*
	 * Accepts reportQueryElement Calculates & Updates the Backup Summary for Cloud
	 * Name specified based on reportQueryElement
	 */
	@SuppressWarnings("unused")
	@Override
	public CloudOverviewElement getBackupSummary(Cloud cloud, ReportQueryElement reportQueryElement, String productType) {
		List<BackupOverviewElement> backupOverviewElementsList = Collections
				.synchronizedList(new ArrayList<BackupOverviewElement>());
		CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();
		int cloudId = cloud.getCloudId();
		List<DeviceBackupOverView> deviceOverviews = new ArrayList<DeviceBackupOverView>();
		// With no query, all backup overviews are loaded and a default query with a 7-day window
		// is created, so the later getNoOfDays and getPolicyNames calls have an object to read.
		if (reportQueryElement == null) {
			deviceOverviews = deviceDao.getAllBkpOverviews(cloud.getCloudId());
			reportQueryElement = new ReportQueryElement();
			reportQueryElement.setNoOfDays(7);
		} else {
			deviceOverviews = getBkpOverviewFromReportQuery(cloud, cloud.getCloudName(), reportQueryElement,
					productType);
		}

		logger.debug("......reportqueryelement...." + reportQueryElement);

		// This count is reported unchanged as the active-backup-users figure.
		long totalNoOfActiveBackupUsers = userDao.countOfPresentBackupUsersByPolicyByProductType(cloudId,
				cloud.getCloudName(), true, reportQueryElement.getPolicyNames(), productType);
		// get all users
		List<String> uniqueUserNamesInDevice = new ArrayList<String>();
		// An empty or null policy list selects the DAO overload that takes no policy filter.
		if (CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			uniqueUserNamesInDevice = deviceDao.getUniqueUserNamesInDeviceByProductType(cloud.getCloudId(), productType);
		} else {
			uniqueUserNamesInDevice = deviceDao.getUniqueUserNamesInDeviceByProductType(cloud.getCloudId(),
					reportQueryElement.getPolicyNames(), productType);

		}

		// Names are lowercased before the user lookup and before the user-count query further
		// down.
		List<String> userNames = uniqueUserNamesInDevice.stream().map(user -> user.toLowerCase())
				.collect(Collectors.toList());
		logger.debug(".......uniqueUserNamesInDevice......" + uniqueUserNamesInDevice.size());
		List<User> usersInNames = userDao.getUsersCountInNames(cloud.getCloudId(), userNames);
		List<String> usersCountInNames = null;
		// The product type decides which per-user flag counts: null or "BACKUP" uses
		// isBackupEnabled, while "ODB", "Exchange" and "SHAREPOINT" each use their own flag, with
		// case ignored.
		if (productType != null && !productType.equalsIgnoreCase("BACKUP")) {
			if (productType.equalsIgnoreCase("ODB")) {
				usersCountInNames = usersInNames.stream().filter(user -> (user.isOnedriveBkpEnabled()))
						.map(user -> user.getUserName()).collect(Collectors.toList());
			} else if (productType.equalsIgnoreCase("Exchange")) {
				usersCountInNames = usersInNames.stream().filter(user -> (user.isExchangeBkpEnabled()))
						.map(user -> user.getUserName()).collect(Collectors.toList());
			} else if (productType.equalsIgnoreCase("SHAREPOINT")) {
				usersCountInNames = usersInNames.stream().filter(user -> (user.isSite()))
						.map(user -> user.getUserName()).collect(Collectors.toList());

			}
		} else {
			usersCountInNames = usersInNames.stream().filter(user -> (user.isBackupEnabled()))
					.map(user -> user.getUserName()).collect(Collectors.toList());
		}
		// The number of distinct enabled user names becomes the users-with-devices figure.
		long uniqueUserNamesInDeviceCount = usersCountInNames.stream().distinct().count();
		userNames = uniqueUserNamesInDevice.stream().map(user -> user.toLowerCase()).collect(Collectors.toList());
		logger.debug("...before removing blocked device size..." + deviceOverviews.size());
		// Rows for blocked devices and inactive users are dropped before elements are built, so
		// those users never enter the heard or protected sets.
		deviceOverviews = deviceOverviews.stream()
				.filter(overView -> (!overView.isDeviceBolcked() && overView.isUserActive()))
				.collect(Collectors.toList());
		logger.debug("...after removing blocked device size..." + deviceOverviews.size());
		backupOverviewElementsList = getOverviewElementsForConnDeviceForDPS(cloudId, cloud.getCloudName(),
				backupOverviewElementsList, deviceOverviews);
		logger.debug("afer getOverviewElementsForConnDevice..." + backupOverviewElementsList.size());

		// Given the user names that own devices, this count becomes the users-without-devices
		// figure.
		long usersCountInNotNames = userDao.getUsersCountInPolicyNamesByProductType(cloudId, userNames,
				reportQueryElement.getPolicyNames(), productType);
		logger.debug(backupOverviewElementsList.size() + "...usersCountInNotNames..." + usersCountInNotNames);
		Comparator<BackupOverviewElement> abc = Comparator.comparing(BackupOverviewElement::getUserId)
				.thenComparing(BackupOverviewElement::getDeviceName);

		backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(abc);

		AtomicLong noOfUserProtected = new AtomicLong();
		AtomicLong noOfUserHeardCount = new AtomicLong();
		Set<String> usersHeardCountSet = Collections.synchronizedSet(new HashSet<String>());
		Set<String> usersProtectedSet = Collections.synchronizedSet(new HashSet<String>());
		List<BackupOverviewElement> protectedUsersBackupOverviewElementsList = Collections
				.synchronizedList(new ArrayList<BackupOverviewElement>());
		List<BackupOverviewElement> protectedUsersWithCurrBkpBackupOverviewElementsList = Collections
				.synchronizedList(new ArrayList<BackupOverviewElement>());
		// usersSet holds the distinct user ids over all elements; its size is the denominator of
		// the heard percentage.
		Set<String> usersSet = new HashSet<String>();
		for (BackupOverviewElement element : backupOverviewElementsList) {
			if (!usersSet.contains(element.getUserId()))
				usersSet.add(element.getUserId());
		}
		long totalOverviews = usersSet.size();
		// This count is reported as the users-with-first-backup-completed figure.
		long noOfUsersOneBackupComplted = deviceDao.getCountFullBkpCompletedByProductType(cloud.getCloudId(),
				reportQueryElement.getPolicyNames(), productType);
		try {
			int noOfDaysToQuery = reportQueryElement.getNoOfDays();
			// Elements are processed on a parallel stream, so every shared collection is a
			// synchronized wrapper and each task builds its own SimpleDateFormat, which is not
			// thread-safe.
			backupOverviewElementsList.parallelStream().forEach(element -> {
				if (!StringUtils.isEmpty(element.getDeviceType())) {

					// Elements of these cloud-app device types count as heard whatever their
					// last-heard time is.
					if (element.getDeviceType().equalsIgnoreCase("ONEDRIVE")
							|| element.getDeviceType().equalsIgnoreCase("SHAREPOINT")
							|| element.getDeviceType().equalsIgnoreCase(Device.TYPE.OUTLOOK.getProduct())) {
						usersHeardCountSet.add(element.getUserId());
					}

				}
				DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

				DateTime dt1 = null, dt2 = new DateTime();
				Date yourDate = null;
				// The last-heard date has its hour and minute set to zero before days are counted;
				// with a 7-day window, a user last heard 6 days ago is counted and one heard 7
				// days ago is not.
				if (!StringUtils.isEmpty(element.getLastHeardTime())) {
					try {
						yourDate = format.parse(element.getLastHeardTime());
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					yourDate.setHours(0);
					yourDate.setMinutes(0);
					dt1 = new DateTime(yourDate);
					dt2 = new DateTime();
					int daysDifference = Days.daysBetween(dt1, dt2).getDays();

					if (daysDifference < noOfDaysToQuery) {
						usersHeardCountSet.add(element.getUserId());
					}
				}
				// 999 stands for an absent date, so it never falls inside a realistic window; 200
				// is used when getDateByString returns null for a "-" value.
				int lastBkpStartDiff = 999, lastSuccessfulBkpEndDiff = 999, firstBkpEndDiff = 999, lastBkpEndDiff = 999;
				dt2 = new DateTime();
				if (!StringUtils.isEmpty(element.getCurrentBkpStartTime())) {

					String currentBkpStarted = element.getCurrentBkpStartTime();

					try {
						yourDate = getDateByString(currentBkpStarted);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					if (yourDate == null) {
						lastBkpStartDiff = 200;
					} else {
						dt1 = new DateTime(yourDate);
						lastBkpStartDiff = Days.daysBetween(dt1, dt2).getDays();

					}

				}
				if (!StringUtils.isEmpty(element.getLastSuccessfulBkp())) {

					try {
						yourDate = getDateByString(element.getLastSuccessfulBkp());
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					if (yourDate == null) {
						lastSuccessfulBkpEndDiff = 200;
					} else {
						dt1 = new DateTime(yourDate);
						lastSuccessfulBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();
					}

				}
				if (!StringUtils.isEmpty(element.getLastBkpEndTime())) {

					try {
						yourDate = getDateByString(element.getLastBkpEndTime());
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					if (yourDate == null) {
						lastBkpEndDiff = 200;
					} else {
						dt1 = new DateTime(yourDate);
						lastBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();
					}

				}
				if (!StringUtils.isEmpty(element.getFirstBkpEndTime())) {

					try {
						yourDate = getDateByString(element.getFirstBkpEndTime());
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					if (yourDate == null) {
						firstBkpEndDiff = 200;
					} else {

						dt1 = new DateTime(yourDate);
						firstBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();
					}

				}

				// The tests run in order: a recent successful backup comes first; then a recent
				// backup end whose last start is older than the window; then a recent start or
				// first completion. The two later branches clear the element's successful start
				// and end times. Example with window 7: successful 10, end 3, start 9 takes the
				// second branch; start exactly 7 is neither greater nor less than 7, so only a
				// first completion under 7 can still count.
				if (lastSuccessfulBkpEndDiff < noOfDaysToQuery) {
					protectedUsersBackupOverviewElementsList.add(element);
					usersProtectedSet.add(element.getUserId());
				} else if ((lastBkpEndDiff < noOfDaysToQuery) && (lastBkpStartDiff > noOfDaysToQuery)) {
					usersProtectedSet.add(element.getUserId());
					protectedUsersWithCurrBkpBackupOverviewElementsList.add(element);
					element.setLastSuccessfulBackupStartTime(null);
					element.setLastSuccessfulBackupEndTime(null);
				}

				else if ((lastBkpStartDiff < noOfDaysToQuery) || (firstBkpEndDiff < noOfDaysToQuery)) {
					usersProtectedSet.add(element.getUserId());
					protectedUsersBackupOverviewElementsList.add(element);
					element.setLastSuccessfulBackupStartTime(null);
					element.setLastSuccessfulBackupEndTime(null);

				}
			});
		} catch (Exception e) {
			// An exception from any element ends the stream work, and the figures below are built
			// from whatever the sets hold at that point.
			logger.debug("Exception......", e);
			logger.trace(" Exception :" + e);
			logger.error("Exception while getting  msg " + e.getMessage());
		}

		logger.debug("PVNNNN.noOfUsersProtected......" + protectedUsersWithCurrBkpBackupOverviewElementsList.size()
				+ "...noOfUserHeardCount:" + usersHeardCountSet.size());
		// The set sizes are copied into the atomic counters only after the stream has finished.
		noOfUserHeardCount.set(usersHeardCountSet.size());
		noOfUserProtected.set(usersProtectedSet.size());

		long noOfUsersProtectedPercentage = 0;
		// Protected users are measured against heard users with integer division: 3 protected of 8
		// heard gives 300 / 8 = 37, shown as "3(37%)".
		if (noOfUserProtected.get() > 0 && noOfUserHeardCount.get() > 0)
			noOfUsersProtectedPercentage = (noOfUserProtected.get() * 100) / noOfUserHeardCount.get();
		else
			noOfUsersProtectedPercentage = 0;

		logger.debug("..noofousersprotected...." + noOfUserProtected.get() + "..total.." + totalOverviews);
		// A percentage that truncates to 0 also prints "0(0%)", even when some users are
		// protected, for example 1 of 150 heard.
		if (noOfUsersProtectedPercentage == 0 || noOfUserProtected.get() == 0) {

			cloudOverviewElement.setNoOfUsersProtected("0(0%)");
		} else {

			cloudOverviewElement
					.setNoOfUsersProtected(noOfUserProtected.get() + "(" + noOfUsersProtectedPercentage + "%)");

		}

		if (noOfUserHeardCount.get() == 0 || totalOverviews == 0)
			cloudOverviewElement.setNoOfUsersHeardCount("0(0%)");
		else {
			logger.debug("...noOfUsersHeardCount...." + noOfUserHeardCount.get() + "...totalOverviews.." + totalOverviews
					+ "......." + (noOfUserHeardCount.get() * 100) / totalOverviews);
			// The heard percentage uses distinct element user ids as its base: 5 heard of 12 gives
			// 500 / 12 = 41, shown as "5(41%)".
			long noOfUsersHeardCountPercentage = (noOfUserHeardCount.get() * 100) / totalOverviews;
			logger.debug("...noOfUsersHeardCountPercentage..." + noOfUsersHeardCountPercentage);
			cloudOverviewElement
					.setNoOfUsersHeardCount(noOfUserHeardCount.get() + "(" + noOfUsersHeardCountPercentage + "%)");
		}

		cloudOverviewElement.setActiveBackupUsers(getFormattedValue(totalNoOfActiveBackupUsers));
		cloudOverviewElement.setUserWithOutDevices(getFormattedValue(usersCountInNotNames));
		cloudOverviewElement.setUserWithDevices(getFormattedValue(uniqueUserNamesInDeviceCount));
		cloudOverviewElement.setUserWithFirstBkpCompleted(getFormattedValue(noOfUsersOneBackupComplted));
		// The two element lists go back with the figures so callers can export the rows behind the
		// protected counts.
		cloudOverviewElement.setProtectedUsersBackupOverviewElementsList(protectedUsersBackupOverviewElementsList);
		cloudOverviewElement
				.setProtectedUsersWithCurrBkpBackupOverviewElementsList(protectedUsersWithCurrBkpBackupOverviewElementsList);
		return cloudOverviewElement;
	}

	/*
	 * Accepts cloud and backup summary no.of days Calculates & Excel of Backup
	 * Summary for Cloud Name specified based on reportQueryElement
	 */
	@Override
	public boolean createExcelBackupSummary(Cloud cloud, int noOfDays, String productType) {
		// The query carries only the day window, so getBackupSummary takes the
		// getBkpOverviewFromReportQuery branch instead of the default 7-day path.
		ReportQueryElement element = new ReportQueryElement();
		CloudOverviewElement cloudOverviewElement = null;
		element.setNoOfDays(noOfDays);
		cloudOverviewElement = getBackupSummary(cloud, element, productType);
		createExcelOfBackupSummary(cloud, cloudOverviewElement, element, productType);
		// true is returned once the writer call returns; a failure inside the writer does not
		// change it.
		return true;
	}

	private static Date getDateByString(String currentBkpStarted) throws ParseException {

		// Empty or "-" gives null, which the summary loop turns into a 200-day difference.
		if (StringUtils.isEmpty(currentBkpStarted) || currentBkpStarted.equalsIgnoreCase("-")) {
			return null;
		} else {
			DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

			Date yourDate = format.parse(currentBkpStarted);

			// Hours and minutes are zeroed but seconds are kept, so day differences are counted
			// from close to midnight in the default time zone.
			yourDate.setHours(0);
			yourDate.setMinutes(0);

			return yourDate;

		}
	}

	@Override
	public boolean createExcelForBackupOverview(Cloud cloud, ReportQueryElement reportQueryElement, String productType) {
		List<BackupOverviewElement> backupOverviewElementsList = new ArrayList<BackupOverviewElement>();
		List<DeviceBackupOverView> deviceOverviews = getBkpOverviewFromReportQuery(cloud, cloud.getCloudName(),
				reportQueryElement, productType);
		// No workbook is produced and false is returned when the query finds no overview rows.
		if (CollectionUtils.isEmpty(deviceOverviews)) {
			return false;
		}
		logger.debug("@@EXCEL Create elements for excel for users who has done backup ...." + deviceOverviews.size());
		// The query's show-blocked-users and show-blocked-devices flags decide which rows become
		// elements.
		backupOverviewElementsList = getOverviewElementsForExistingUsers(cloud, backupOverviewElementsList,
				deviceOverviews, reportQueryElement.isShowBlockedUsers(), reportQueryElement.isShowBlockedDevices(),
				productType);
		logger.debug("@@EXCEL After Create elements for excel for users who has done backup ...."
				+ backupOverviewElementsList.size());

		// As in the scheduled overview, one timestamp is shared by every exported row.
		Long currentmills = System.currentTimeMillis();
		for (BackupOverviewElement element : backupOverviewElementsList) {
			element.setOverviewJobTime(String.valueOf(currentmills));
		}

		Comparator<BackupOverviewElement> abc = Comparator.comparing(BackupOverviewElement::getUserId)
				.thenComparing(BackupOverviewElement::getDeviceName);

		backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(abc);
		// officeProduct is true only when the product type is "office", ignoring case; it and the
		// product type are passed to the shared writer.
		boolean officeProduct = false;
		if (!StringUtils.isEmpty(productType)) {
			if ("office".equalsIgnoreCase(productType))
				officeProduct = true;
		}

		createExcelForXlsx(cloud, backupOverviewElementsList, reportQueryElement, officeProduct, productType);

		return true;
	}

	/*
	 * Accepts cloud, productOverviewElement Calculates & Creates the Excel of
	 * Product Overview for Cloud Name specified
	 */
	@Override
	public boolean createExcelForProductOverview(Cloud cloud, ReportQueryElement reportQueryElement,
			productOverviewElement productOverviewElement1) {
		// A null product overview skips building any workbook.
		if (null != productOverviewElement1) {
			// try-with-resources closes the workbook after writing, and also when a sheet builder
			// throws part way through.
			try (XSSFWorkbook excel = new XSSFWorkbook()) {

				logger.debug(" Before creating excel for overview ...");

				// for the first sheet
				List<List> recordToAdd = updateValuesToProductOverviewExcel(cloud, productOverviewElement1,
						System.currentTimeMillis());
				createExcelForProductOverviewXlsx(recordToAdd, excel);

				// for the second sheet

				List<List> recordToAdd1 = updateValuesToProductOverviewExcel1(cloud, productOverviewElement1,
						System.currentTimeMillis());
				createExcelForProductOverviewXlsx1(recordToAdd1, excel, "Policy Statistics");

				// The remaining sheets are added in a fixed order, each built from one list on the
				// product overview element and named by the literal passed here.
				List<List> recordToAdd2 = updateValuesToProductOverviewExcel2(cloud, productOverviewElement1,
						System.currentTimeMillis());
				createExcelForProductOverviewXlsx1(recordToAdd2, excel, "Backup Overview");

				List<List> recordToAdd3 = updateValuesToExcelforFailedHistoryInProductOverview(
						productOverviewElement1.getNotificationElementList());
				createExcelForProductOverviewXlsx1(recordToAdd3, excel, "Failed Backup History");

				List<List> recordToAdd4 = updateValuesToExcelforBackupHistoryInProductOverview(
						productOverviewElement1.getBackupHistoryElements());
				createExcelForProductOverviewXlsx1(recordToAdd4, excel, "Last Backup Status");

				List<List> recordToAdd5 = updateValuesToExcelforRestoreHistoryInProductOverview(
						productOverviewElement1.getRestoreHistoryElements());
				createExcelForProductOverviewXlsx1(recordToAdd5, excel, "Restore Activity");

				List<List> recordToAdd6 = updateValuesToExcelforBlockedUsersInProductOverview(
						productOverviewElement1.getAllBlockedUsers());
				createExcelForProductOverviewXlsx1(recordToAdd6, excel, "Blocked Users");

				List<List> recordToAdd7 = updateValuesToExcelforAdministratorDetailsInProductOverview(
						productOverviewElement1.getAllAdmins());
				createExcelForProductOverviewXlsx1(recordToAdd7, excel, "Administrator Details");

				List<List> recordToAdd8 = updateValuesToExcelforBlockedDevicesInProductOverview(
						productOverviewElement1.getAllBlockedDevices());
				createExcelForProductOverviewXlsx1(recordToAdd8, excel, "Blocked Assets");

				List<List> recordToAdd9 = updateValuesToExcelforPolicyMapInProductOverview(
						productOverviewElement1.getUserPolicyMappingElementList());
				createExcelForProductOverviewXlsx1(recordToAdd9, excel, "Policy Mapping");

				// The workbook is written only after every sheet has been added, so a failure in
				// any earlier sheet means no file is written.
				writeExcelForXlsxForProductOverview(cloud.getCloudId(), excel, reportQueryElement);

				logger.debug(" After creating excel for overview ...");
			} catch (Exception e) {
				// Exceptions are printed and logged but not rethrown, so callers see the same
				// return value either way.
				e.printStackTrace();
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
			}
		}
		return false;

	}

}
