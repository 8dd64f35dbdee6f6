/*
 * Builds storage-utilization spreadsheet reports for one cloud and writes them to disk.
 * createExcelForDailyBkpOverview loads DeviceBackupOverView rows from deviceDao,
 * getDailyUserBkpoverElement turns each into a display element with sizes and a savings figure,
 * updateValuesToExcelForDailyBkpOverview lays these out as rows of strings, and createExcelForXlsx
 * fills the workbook before writeExcelForDailyBkpOverview saves it. writeExcelForReport is a
 * separate writer that stores a workbook under the cloud's mount point and may upload it. Which
 * columns appear depends on per-cloud flags from the registry and on the caller's booleans.
 */
package com.zallavia.report.service.impl;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.bluvault.sas.helper.ContainerNames;
import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.DailyUserBackupOverViewElement;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.LatestDeviceBackupInfo;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {

	/**
	 * Per-cloud configuration looked up by cloud id; it supplies the mount point, the
	 * size-correction switch and the column-hiding flags used below.
	 */
	@Autowired
	CloudConfigRegistry registry;

	/**
	 * Label passed to uploadreportsToBlob for every uploaded report.
	 */
	public static final String reportsLabel = ContainerNames.TYPE.REPORTS.getProductType();

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private DeviceDao deviceDao;

	@Resource
	private UserDao userDao;

	@Autowired
	private BlobStorageHelper blobStorageHelper;

	/**
	 * Path is <mountPoint>/reports/<cloudName><CLOUD_PATH_SEPARATOR><fileName>; names without the
	 * scheduler marker get a millisecond suffix, so "Audit" at 1700000000000 becomes
	 * "Audit_1700000000000.xlsx" and repeated runs keep separate files, while scheduler names are
	 * used exactly as passed.
	 */
	void writeExcelForReport(XSSFWorkbook workbook, String fileName, Cloud cloud, HttpServletResponse response) {
		long millSec = System.currentTimeMillis();
		String filePath = null;
		if (!fileName.contains("From_Scheduler_")) {
			filePath = registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint() + "/reports/"
					+ cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fileName + "_" + millSec
					+ ".xlsx";
		} else {
			filePath = registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint() + "/reports/"
					+ cloud.getCloudName() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fileName;
		}

		File f = new File(filePath);

		File reportDir = new File(registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint()
				+ "/reports/" + cloud.getCloudName());
		// Rejects any target that, once normalized, lies outside the cloud's reports folder or
		// equals it, e.g. a name containing "../"; the method then returns without writing or
		// uploading and the caller gets no error.
		if (!isInsideFolder(reportDir, f)) {
			logger.error("Invalid report file name :" + fileName);
			return;
		}

		// Parent directories must exist before FileOutputStream opens the file, otherwise the open
		// fails.
		blobStorageHelper.createDirs(f.getParent());

		try (FileOutputStream fos = new FileOutputStream(f)) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom((short) 1);
			hsfstyle.setFillBackgroundColor((short) 245);

			workbook.write(fos);

			// Scheduler reports stay on disk only; other reports are uploaded, and the returned
			// URL is put in the "signedUrl" header when a response is present.
			if (!fileName.contains("From_Scheduler_")) {
				String url = blobStorageHelper.uploadreportsToBlob(cloud, filePath, reportsLabel, fileName, false, 0L);
				if (response != null)
					response.setHeader("signedUrl", url);
			}

		} catch (Exception e) {
			// Any failure in writing or uploading is logged and swallowed, so callers cannot tell
			// a saved report from a failed one.
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Produces one element per overview row in input order, each carrying both a formatted size
	 * string and the raw value for server, cloud, actual and total storage; negative cloud or
	 * server values are treated as 0.
	 */
	private List<DailyUserBackupOverViewElement> getDailyUserBkpoverElement(int cloudId,
			List<DeviceBackupOverView> list) {
		List<DailyUserBackupOverViewElement> overViewList = new ArrayList<>();

		for (DeviceBackupOverView overview : list) {
			DailyUserBackupOverViewElement dailyUserBackupOverViewElement = new DailyUserBackupOverViewElement();
			dailyUserBackupOverViewElement.setDeviceUUID(overview.getDeviceUUID());
			dailyUserBackupOverViewElement.setDeviceName(overview.getDeviceName());
			dailyUserBackupOverViewElement.setUserName(overview.getUserName());
			dailyUserBackupOverViewElement.setPolicyName(overview.getPolicyName());

			long storageUtilizedInCloud = 0;
			if (overview.getStorageUtilizedInCloud() > 0) {
				storageUtilizedInCloud = overview.getStorageUtilizedInCloud();
			}

			long pgStorageSizeInKB = 0;
			pgStorageSizeInKB = overview.getStorageUtilizedInPg();

			if (pgStorageSizeInKB < 0) {
				pgStorageSizeInKB = 0;
			}

			String fileSizePg = formatFileSize(pgStorageSizeInKB);
			dailyUserBackupOverViewElement.setStorageUsedInPg(fileSizePg);
			dailyUserBackupOverViewElement.setStorageUsedInPgInKB(pgStorageSizeInKB);

			// When size logic is on and cloud plus server storage exceeds the total backed-up
			// size, the cloud figure is recomputed as total minus server storage and the smaller
			// value kept; total 1000, server 300, cloud 900 gives 1200 > 1000, so cloud becomes
			// 700 and actual becomes 1000.
			if (registry.get(cloudId).getEnableCloudSizeLogic()) {
				long actualSizeUtilized = (storageUtilizedInCloud + pgStorageSizeInKB);
				long tempCloudSize = storageUtilizedInCloud;

				if (actualSizeUtilized > overview.getStorageUtilized() && storageUtilizedInCloud > 0) {
					logger.debug("actualSizeUtilized " + actualSizeUtilized + " is greater then storageUtilized "
							+ overview.getStorageUtilized() + " storageUtilizedInCloud " + storageUtilizedInCloud);

					// it means storageUtilizedInCloud is not correct
					// recalculate storageUtilizedInCloud

					tempCloudSize = overview.getStorageUtilized() - pgStorageSizeInKB;

					if (tempCloudSize < storageUtilizedInCloud) {
						storageUtilizedInCloud = tempCloudSize;
					}

				}
			}

			String fileSizeCloud = formatFileSize(storageUtilizedInCloud);
			dailyUserBackupOverViewElement.setStorageUsedInCloud(fileSizeCloud);
			dailyUserBackupOverViewElement.setStorageUsedInCloudInKB(storageUtilizedInCloud);

			dailyUserBackupOverViewElement
					.setActualStorageUtilized(formatFileSize(storageUtilizedInCloud + pgStorageSizeInKB));
			dailyUserBackupOverViewElement
					.setActualStorageUtilizedInKB(storageUtilizedInCloud + pgStorageSizeInKB);

			dailyUserBackupOverViewElement.setStorageUtilized(formatFileSize(overview.getStorageUtilized()));
			dailyUserBackupOverViewElement.setStorageUtilizedInKB(overview.getStorageUtilized());
			// Restorable size is the sum of latestVersionsSize over every latest-backup record of
			// the device, costing one DAO query per row.
			long LatestVersionsSize = 0;
			List<LatestDeviceBackupInfo> allBackupInfoList = deviceDao.getAllLatestDeviceBkpInfo(cloudId,
					overview.getDeviceUUID());
			for (LatestDeviceBackupInfo bkpInfo : allBackupInfoList) {
				LatestVersionsSize += bkpInfo.getLatestVersionsSize();
			}
			dailyUserBackupOverViewElement
					.setTotalSizeOfDataInCurrentBackupLatestVersion(formatFileSize(LatestVersionsSize));
			dailyUserBackupOverViewElement.setTotalSizeOfDataInCurrentBackupLatestVersionInKB(LatestVersionsSize);

			// Savings compare the total backed-up size with the actual stored size (cloud plus
			// server) after any cloud correction above.
			String compressionRatio = getCompressedSize(overview.getStorageUtilized(), storageUtilizedInCloud + pgStorageSizeInKB);

			dailyUserBackupOverViewElement.setTotalSizeOfBackupFileCompressionRatio(compressionRatio);

			overViewList.add(dailyUserBackupOverViewElement);

		}

		return overViewList;
	}

	/**
	 * Returns true whenever the query found rows, even if building or writing the file later
	 * failed, since those steps only log errors; the display name becomes the scheduler part of
	 * the output file name.
	 */
	@Override
	public boolean createExcelForDailyBkpOverview(Cloud cloud, ReportQueryElement reportQueryElement,
			boolean isShowLatestBkpInfo, boolean isHideCompressedSize) {

		int cloudId = cloud.getCloudId();

		List<DeviceBackupOverView> list = new ArrayList<>();

		list = deviceDao.getDeviceBackupOVerviewList(cloudId, reportQueryElement);

		if (!CollectionUtils.isEmpty(list)) {
			logger.debug("..storage utilize result ..." + list.size());

			List<DailyUserBackupOverViewElement> overviewList = getDailyUserBkpoverElement(cloudId, list);

			createExcelForDailyUserBackupOverViewList(cloudId, overviewList, isShowLatestBkpInfo, isHideCompressedSize,
					reportQueryElement.getDisplayName(), reportQueryElement);

			return true;
		}

		return false;

	}

	/**
	 * Both paths are made absolute and normalized so ".." segments are resolved before comparing;
	 * Path.startsWith matches whole name elements, so "/a/bc" is not inside "/a/b", and the base
	 * folder itself is refused.
	 */
	private static boolean isInsideFolder(File base, File target) {
		Path basePath = base.toPath().toAbsolutePath().normalize();
		Path targetPath = target.toPath().toAbsolutePath().normalize();
		return targetPath.startsWith(basePath) && !targetPath.equals(basePath);
	}

	// Returns the last millisecond (23:59:59.999) of the day containing the given instant
	private static long getEndOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTimeInMillis();
	}

	/**
	 * Row order is fixed: a generation-time row, a filter row that may be empty, the header row,
	 * then one row per element; each optional header column must be tested with the same flag and
	 * in the same order as its data cell, or values shift under the wrong headings.
	 */
	private List<List> updateValuesToExcelForDailyBkpOverview(int cloudId,
			List<DailyUserBackupOverViewElement> list, boolean isShowLatestBkpInfo, boolean isHideCompressedSize,
			ReportQueryElement reportQueryElement) {
		List<List> recordToAdd = new ArrayList<>();

		List<String> headerRow = new ArrayList<>();
//header row
		headerRow.add("User Id");
		headerRow.add("Asset Name");

		if (!registry.get(cloudId).isHideStorageSizeOnServer())
			headerRow.add("Storage Size in Server");

		if (!registry.get(cloudId).isHideStorageSizeInCloud())
			headerRow.add("Storage Size in Cloud");

		headerRow.add("Actual Storage Utilized");
		headerRow.add("Total Size of Data Backed up");
		if (!isHideCompressedSize)
			headerRow.add("Storage Savings (In %)");

		if (isShowLatestBkpInfo)
			headerRow.add("Actual Size of Restorable Data(Latest version only)");

		List<String> headerRow1 = new ArrayList<>();

		headerRow1.add("Report generated on " + getTimeZoneShortFormat(System.currentTimeMillis()));
		recordToAdd.add(headerRow1);

		List<String> userInputsRow = new ArrayList<>();
		// getPolicyNames must not be null here; each supplied filter gets its own cell and filters
		// not supplied are left out.
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			userInputsRow.add("Policy Name :" + policyNames + "   ");
		}

		if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
			userInputsRow.add("User ID :" + reportQueryElement.getUserName() + "   ");
		}

		if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
			userInputsRow.add("Device Name :" + reportQueryElement.getDeviceName());
		}

		recordToAdd.add(userInputsRow);

		recordToAdd.add(headerRow);
//add all records

		for (DailyUserBackupOverViewElement dailyUserBackupOverView : list) {
			List<String> firstRow = new ArrayList<>();
			firstRow.add("" + dailyUserBackupOverView.getUserName());
			firstRow.add("" + dailyUserBackupOverView.getDeviceName());
			String date = "";
			try {
				SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yyyy");
				Date dateD = new Date(dailyUserBackupOverView.getStorageDate());
				date = df2.format(dateD);
			} catch (NumberFormatException e) {
				logger.error("NumberFormatException  " + e.getMessage());
				logger.debug("NumberFormatException  " + e);
			}

			// These two checks repeat the header checks above, keeping the cell count equal to the
			// header count.
			if (!registry.get(cloudId).isHideStorageSizeOnServer())
				firstRow.add("" + dailyUserBackupOverView.getStorageUsedInPg());
			
			if (!registry.get(cloudId).isHideStorageSizeInCloud())
			firstRow.add("" + dailyUserBackupOverView.getStorageUsedInCloud());

			firstRow.add("" + dailyUserBackupOverView.getActualStorageUtilized());
			firstRow.add("" + dailyUserBackupOverView.getStorageUtilized());

			if (!isHideCompressedSize)
				firstRow.add(dailyUserBackupOverView.getTotalSizeOfBackupFileCompressionRatio());

			// An empty restorable-size string is shown as "0 MB" so the column is never blank when
			// it is requested.
			if (isShowLatestBkpInfo) {
				if (StringUtils.isNotEmpty(dailyUserBackupOverView.getTotalSizeOfDataInCurrentBackupLatestVersion()))
					firstRow.add("" + dailyUserBackupOverView.getTotalSizeOfDataInCurrentBackupLatestVersion());
				else
					firstRow.add("0 MB");
			}

			recordToAdd.add(firstRow);

		}
		return recordToAdd;
	}

	/**
	 * An empty list writes nothing; the workbook is closed by try-with-resources after it has been
	 * written, and errors are only logged.
	 */
	private void createExcelForDailyUserBackupOverViewList(int cloudId, List<DailyUserBackupOverViewElement> list,
			boolean isShowLatestBkpInfo, boolean isHideCompressedSize, String shedulerName,
			ReportQueryElement reportQueryElement) {
		if (!list.isEmpty()) {

			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				logger.debug(" Before creating excel for Daily user backup overview ...");

				List<List> recordToAdd = updateValuesToExcelForDailyBkpOverview(cloudId, list, isShowLatestBkpInfo,
						isHideCompressedSize, reportQueryElement);
				createExcelForXlsx(recordToAdd, workbook);

				writeExcelForDailyBkpOverview(cloudId, workbook, shedulerName);

				logger.debug(" After creating excel for sync overview ...");
			} catch (Exception e) {
				logger.error("Exception :" + e.getMessage());
				logger.debug("Exception :" + e);
			}
		}
	}

	/**
	 * Writes into a fixed directory with no upload and no directory creation; an empty scheduler
	 * name gives "Storage_Utilization_Report.xlsx", and "Weekly" gives
	 * "Storage_Utilization_Report_From_Scheduler_Weekly.xlsx", so each run with the same name
	 * overwrites the earlier file.
	 */
	void writeExcelForDailyBkpOverview(int cloudId, XSSFWorkbook workbook, String shedulerName) {
		String fileName = "Storage_Utilization_Report.xlsx";
		if (!StringUtils.isEmpty(shedulerName))
			fileName = "Storage_Utilization_Report_From_Scheduler_" + shedulerName + ".xlsx";

		File overviewDir = new File("/zallavia//bkpOverview/");
		File overviewFile = new File("/zallavia//bkpOverview/" + fileName);
		// The doubled slash disappears on normalization; a scheduler name containing "../" could
		// escape the directory, and that file is refused here.
		if (!isInsideFolder(overviewDir, overviewFile)) {
			logger.error("Invalid report file name :" + fileName);
			return;
		}

		// Unlike writeExcelForReport, exceptions here are also swallowed, so the caller gets no
		// error when the directory is missing.
		try (FileOutputStream fos = new FileOutputStream(overviewFile)) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom((short) 1);
			hsfstyle.setFillBackgroundColor((short) 245);

			workbook.write(fos);

		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Counts devices across all policies matched by the query when users without devices are not
	 * included; otherwise counts users by policy, passing whether ODB is enabled from the cloud's
	 * customisable details.
	 */
	@Override
	public long getCountAllOverviews(Cloud cloud, ReportQueryElement reportQueryElement) {
		if (!reportQueryElement.isUserWithoutDeviceEnabled()) {
			return deviceDao.getCountAllOverviews(cloud.getCloudId(), reportQueryElement.getPolicyNames(), "ALL");
		} else {
			return userDao.getAllUsersCountByPolicyNames(cloud.getCloudId(), reportQueryElement.getPolicyNames(),
					isODBEnabled(cloud.getCloudCustomisableDetails()));
		}
	}

}
