/*
 * Builds per-cloud consumption records for M365 and Google Workspace backups. Each builder loops
 * over its product types, asks the user DAO for active users and the device DAO for stored bytes,
 * and returns an ordered map with a product code, a user quantity and storage in whole GB. The
 * user quantity is the largest count among the products, while storage adds up the per-product GB
 * values. Each storage lookup goes from bytes to a formatted size string to GB, and any failure
 * along that path counts as zero GB instead of aborting the record.
 */
package com.zallavia.report.service.impl;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private DeviceDao deviceDao;

	@Resource
	private UserDao userDao;

	/**
	 * The user quantity is the highest per-product count, not the sum, so SharePoint 40, OneDrive
	 * 120 and Outlook 100 give 120; each storage value is rounded to GB on its own before the
	 * three are added.
	 */
	private Map<String, Object> buildM365Consumption(Cloud cloud) {
		int cloudId = cloud.getCloudId();
		long totalUsers = 0;
		long totalUtilized = 0;

		List<String> types = Arrays.asList("SHAREPOINT", "ONEDRIVE", "OUTLOOK");

		for (String productType : types) {
			long activeUserCount = 0;

			if ("SHAREPOINT".equalsIgnoreCase(productType)) {
				activeUserCount = userDao.getActiveSPSites(cloudId).size();
			} else if ("ONEDRIVE".equalsIgnoreCase(productType)) {
				activeUserCount = userDao.getActiveOneDriveUsers(cloudId).size();
			} else if ("OUTLOOK".equalsIgnoreCase(productType)) {
				activeUserCount = userDao.getActiveExchangeUsers(cloudId).size();
			}

			// Take the maximum user count across product types
			if (activeUserCount > totalUsers) {
				totalUsers = activeUserCount;
			}

			// Always add storage across product types
			totalUtilized += getStorageUsedGB(cloud, productType);
		}

		// LinkedHashMap keeps productCode, userQuantity and storage in insertion order for
		// whatever serializes the map.
		Map<String, Object> m365Core = new LinkedHashMap<>();
		m365Core.put("productCode", "M365_CORE");
		m365Core.put("userQuantity", totalUsers);
		m365Core.put("storage", totalUtilized);

		logger.info(" M365_CORE \u2192 users={} storage={}GB", totalUsers, totalUtilized);

		return m365Core;
	}

	/**
	 * Uses the same rule as the M365 builder, maximum users and summed storage, over the Gmail and
	 * Google Drive product types given by GmailBackupPolicy.TYPE.
	 */
	private Map<String, Object> buildGsuiteConsumption(Cloud cloud) {
		long totalUsers = 0;
		long totalUtilized = 0;
		int cloudId = cloud.getCloudId();

		List<String> types = Arrays.asList(GmailBackupPolicy.TYPE.GMAIL.getProductType(),
				GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType());

		for (String productType : types) {
			List<User> gmailUsers = userDao.getActiveGmailUsers(cloudId, productType);

			if (gmailUsers.size() > totalUsers) {
				totalUsers = gmailUsers.size();
			}

			totalUtilized += getGmailStorageUsedGB(cloud, productType);
		}

		Map<String, Object> gsuiteCore = new LinkedHashMap<>();
		gsuiteCore.put("productCode", "GSUITE_CORE");
		gsuiteCore.put("userQuantity", totalUsers);
		gsuiteCore.put("storage", totalUtilized);

		logger.info(" GSUITE_CORE \u2192 users={} storage={}GB", totalUsers, totalUtilized);

		return gsuiteCore;
	}

	/**
	 * Reads the first element of the overview row as a byte count; an empty array, a null row or a
	 * non-numeric value throws and is caught, so the product adds 0 GB and only an error log shows
	 * the problem.
	 */
	private long getStorageUsedGB(Cloud cloud, String productType) {
		try {
			Object[] arr = deviceDao.getODBCloudOverView(cloud.getCloudId(), productType);
			long totalDiskSpaceUsed = Long.parseLong(String.valueOf(arr[0]));
			// The byte count goes through formatFileSize and then back through parseSizeToGB, so
			// the result keeps only the precision of the formatted string, rounded to whole GB.
			String formatted = formatFileSize(totalDiskSpaceUsed);
			return parseSizeToGB(formatted); //  convert to GB
		} catch (Exception e) {
			logger.error(" Error reading storage for {} in cloud {}: {}", productType, cloud.getCloudName(),
					e.getMessage());
			return 0;
		}
	}

	/**
	 * Gmail counterpart of getStorageUsedGB that uses the Gmail overview query; failures likewise
	 * return 0.
	 */
	private long getGmailStorageUsedGB(Cloud cloud, String productType) {
		try {
			Object[] arr = deviceDao.getGmailCloudOverView(cloud.getCloudId(), productType);
			long totalDiskSpaceUsed = Long.parseLong(String.valueOf(arr[0]));
			String formatted = formatFileSize(totalDiskSpaceUsed);
			return parseSizeToGB(formatted); //  convert to GB
		} catch (Exception e) {
			logger.error("\ufe0f Error reading Gmail storage for {} in cloud {}: {}", productType, cloud.getCloudName(),
					e.getMessage());
			return 0;
		}
	}

	/**
	 * Null or blank input gives 0, unit suffixes are matched after trimming and upper-casing, and
	 * a plain number is taken as bytes, so "2147483648" gives 2.
	 */
	public static long parseSizeToGB(String sizeStr) {
		if (sizeStr == null || sizeStr.trim().isEmpty()) {
			return 0;
		}
		try {
			String normalized = sizeStr.trim().toUpperCase();
			double value;

			if (normalized.endsWith("PB")) {
				value = Double.parseDouble(normalized.replace("PB", "").trim()) * 1024 * 1024;
			} else if (normalized.endsWith("TB")) {
				value = Double.parseDouble(normalized.replace("TB", "").trim()) * 1024;
			} else if (normalized.endsWith("GB")) {
				value = Double.parseDouble(normalized.replace("GB", "").trim());
			} else if (normalized.endsWith("MB")) {
				value = Double.parseDouble(normalized.replace("MB", "").trim()) / 1024;
			} else if (normalized.endsWith("KB")) {
				value = Double.parseDouble(normalized.replace("KB", "").trim()) / (1024 * 1024);
			} else if (normalized.endsWith("B")) {
				value = Double.parseDouble(normalized.replace("B", "").trim()) / (1024 * 1024 * 1024);
			} else {
				value = Double.parseDouble(normalized) / (1024 * 1024 * 1024); // assume raw size is bytes
			}

			// Math.round rounds half up, so "1.5 TB" gives 1536, "512 MB" gives 1, and "500 MB"
			// (about 0.49) gives 0.
			return Math.round(value); // rounded to whole GB
		} catch (NumberFormatException e) {
			logger.warn("\u26a0\ufe0f Invalid size format: {}", sizeStr, e);
			return 0;
		}
	}

}
