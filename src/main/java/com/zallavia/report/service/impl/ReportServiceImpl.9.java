/*
 * Builds backup-coverage reports for a cloud tenant from user, device, backup-batch and
 * migration-status DAOs. The two overview builders each pick one source query by precedence:
 * policy names first, then user name, then every overview for the product type. When requested,
 * they add placeholder rows for users who have no device overview. The no-backup spreadsheet path
 * gathers elements and records the product type on the query. It then turns the elements into
 * lists of strings (a title, a filter summary, a header and data rows) and renders and writes the
 * workbook. The other methods map migration records and per-device backup milestones into element
 * objects.
 */
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.UserMTBackupElement;
import com.zallavia.paracloud.element.UserMigratedElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.MigrationStatusDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.MigrationStatus;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {

	private static Logger					logger					= LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private BackupBatchDao					backupBatchDao;

	@Resource
	private DeviceDao						deviceDao;

	@Resource
	private UserDao							userDao;

	@Resource
	private MigrationStatusDao				migrationStatusDao;

	private static final String				userName						= "User ID :";

	/**
	 * Unlike getBkpOverviewFromReportQuery, this variant neither excludes guests or super admins
	 * nor filters the result by per-product user flags. Rows come back exactly as the chosen DAO
	 * query returns them, plus any placeholders.
	 */
	private List<DeviceBackupOverView> getBkpOverviewForNoBackupReportQuery(Cloud cloud, String cloudName,
			ReportQueryElement reportQueryElement, String productType) {
		int cloudId = cloud.getCloudId();
		List<DeviceBackupOverView> overViewList = new ArrayList<>();

		boolean isUserWithoutDeviceEnabled = reportQueryElement.isUserWithoutDeviceEnabled();
		// Resolved before branching: either the single named user, or all users fetched with the
		// site flag false. Only the user-name and catch-all branches read this list.
		List<User> users = new ArrayList<>();
		if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			User user = userDao.getUserInfoByName(cloudId, cloudName, reportQueryElement.getUserName());
			users.add(user);
		} else {
			List<User> usersList = userDao.getAllUsers(cloudId, cloudName,false);
			users.addAll(usersList);
		}

		// Policy names take precedence over a user name. A request carrying both is answered by
		// policy alone, and the user name is then ignored.
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			logger.debug("....productType...." + productType);
			overViewList = deviceDao.getDeviceBkpOverviewForPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
					productType);
			// Placeholders cover users assigned to the policies who have no overview row, matched
			// by exact, case-sensitive List.contains. Example: rows for alice and bob, policy
			// users alice, bob and carol, so only a carol placeholder is appended.
			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<>();
				if (!CollectionUtils.isEmpty(overViewList)) {
					bkpOverViewuserNames = overViewList.stream().filter(line -> Objects.nonNull(line.getUserName()))
							.map(line -> line.getUserName()).collect(Collectors.toList());

					List<User> usersByPolicyName = userDao.getAllUsersByPolicyNames(cloudId,
							reportQueryElement.getPolicyNames(),productType);
					for (int i = 0; i < usersByPolicyName.size(); i++) {
						if (!bkpOverViewuserNames.contains(usersByPolicyName.get(i).getUserName())) {
							DeviceBackupOverView deviceOver = new DeviceBackupOverView();
							User user = usersByPolicyName.get(i);
							if (user != null) {
								deviceOver = setUserWithoutDeviceElementvalue(user);
								overViewList.add(deviceOver);
							}
						}
					}
				} else {
					// With no overview rows at all, every policy user gets a placeholder and no
					// name matching is needed.
					List<User> usersList = userDao.getAllUsersByPolicyNames(cloudId,
							reportQueryElement.getPolicyNames(),productType);
					for (User userDetails : usersList) {
						DeviceBackupOverView deviceOver = new DeviceBackupOverView();
						if (userDetails != null) {
							deviceOver = setUserWithoutDeviceElementvalue(userDetails);
							overViewList.add(deviceOver);
						}
					}
				}
			}
		} else if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			logger.debug("....productType...." + productType);
			// A device name narrows the query only when a user name is also present. Without a
			// user name it has no effect.
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName()))
				overViewList = deviceDao.getDeviceBkpOverviewForUserNameAndDeviceName(cloudId,
						reportQueryElement.getUserName(), reportQueryElement.getDeviceName());
			else
				overViewList = deviceDao.getDeviceBkpOverviewForUserName(cloudId, reportQueryElement.getUserName());
			if (isUserWithoutDeviceEnabled) {
				// A placeholder is added only when the named user has no overview rows at all.
				// Here users holds just that one looked-up user.
				if (CollectionUtils.isEmpty(overViewList)) {
					User user = users.get(0);
					DeviceBackupOverView deviceOver = new DeviceBackupOverView();
					if (user != null) {
						deviceOver = setUserWithoutDeviceElementvalue(user);
						overViewList.add(deviceOver);
					}
				}
			}
		} else {
			logger.debug("....productType...." + productType);
			overViewList = deviceDao.getAllOverviewsForProductType(cloudId, productType);

			// In the catch-all branch, every user from the earlier lookup who is missing from the
			// overview rows gets a placeholder.
			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<>();
				bkpOverViewuserNames = overViewList.stream().filter(line -> Objects.nonNull(line.getUserName()))
						.map(line -> line.getUserName()).collect(Collectors.toList());

				for (int i = 0; i < users.size(); i++) {
					if (!bkpOverViewuserNames.contains(users.get(i).getUserName())) {
						User user = users.get(i);
						DeviceBackupOverView deviceOver = new DeviceBackupOverView();
						if (user != null) {
							deviceOver = setUserWithoutDeviceElementvalue(user);
							overViewList.add(deviceOver);
						}
					}
				}
			}
		}
		logger.debug(reportQueryElement.getSkipValue() + "...before custom page ... " + overViewList.size());

		return overViewList;
	}

	/**
	 * Zero-based paging over an in-memory list. It returns a subList view backed by sourceList,
	 * not a copy, so later changes to the source show through.
	 */
	public static <T> List<T> getPage(List<T> sourceList, int page, int pageSize) {
		if (pageSize <= 0) {
			throw new IllegalArgumentException("invalid page size: " + pageSize);
		}
		int fromIndex = page * pageSize;
		// Example: 25 items and pageSize 10. Page 2 gives fromIndex 20 and subList(20, 25), which
		// is 5 items. Page 3 gives fromIndex 30 > 25, so the result is empty. When fromIndex
		// equals the size, subList returns an empty view.
		if (sourceList == null || sourceList.size() < fromIndex) {
			return Collections.emptyList();
		}
		return sourceList.subList(fromIndex, Math.min(fromIndex + pageSize, sourceList.size()));
	}

	/**
	 * Gathers overview rows as in the no-backup variant. It then keeps only rows whose user
	 * survives the guest, super-admin and product-policy filters and whose product flag allows
	 * that product type.
	 */
	private List<DeviceBackupOverView> getBkpOverviewFromReportQuery(Cloud cloud, String cloudName,
			ReportQueryElement reportQueryElement, String productType) {
		int cloudId = cloud.getCloudId();
		List<DeviceBackupOverView> overViewList = new ArrayList<>();

		boolean isUserWithoutDeviceEnabled = reportQueryElement.isUserWithoutDeviceEnabled();
		List<User> users = new ArrayList<>();

		if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			User user = userDao.getUserInfoByName(cloudId, cloudName, reportQueryElement.getUserName());
			// Guests and super admins never enter users, so rows for them are dropped by the final
			// matching loop.
			if (!user.isGuest() && !user.isSuperAdmin()) {
				users.add(user);
			}
		} else {
			// The site flag passed to getAllUsers is true only for SHAREPOINT, compared
			// case-insensitively.
			boolean site=false;
			if("SHAREPOINT".equalsIgnoreCase(productType)) {
				site = true;
			}
			List<User> usersList = userDao.getAllUsers(cloudId, cloudName,site);
			for (User user : usersList) {
				if (!user.isGuest() && !user.isSuperAdmin()) {
					users.add(user);
				}
			}
		}
		// keep only users that have a policy for the requested product
		if("Sharepoint".equals(productType)) {
			// These two comparisons are exact and case-sensitive. Any other spelling of the
			// product type leaves users unfiltered here.
			users = users.stream().filter(user->user.getSpPolicyName()!=null && !user.getSpPolicyName().isEmpty()).collect(Collectors.toList());
		}else if("ODB".equals(productType)) {
			users = users.stream().filter(user->user.getOneDrivePolicyName()!=null && !user.getOneDrivePolicyName().isEmpty()).collect(Collectors.toList());
		}
			
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			logger.debug(".....only policynames..." + productType);
			overViewList = deviceDao.getDeviceBkpOverviewForPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
					productType);

			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<>();
				if (!CollectionUtils.isEmpty(overViewList)) {
					bkpOverViewuserNames = overViewList.stream().filter(line -> Objects.nonNull(line.getUserName()))
							.map(line -> line.getUserName()).collect(Collectors.toList());

					List<User> usersByPolicyName = userDao.getAllUsersByPolicyNames(cloudId,
							reportQueryElement.getPolicyNames(),productType);
					for (int i = 0; i < usersByPolicyName.size(); i++) {
						if (!bkpOverViewuserNames.contains(usersByPolicyName.get(i).getUserName())) {
							DeviceBackupOverView deviceOver = new DeviceBackupOverView();
							User user = usersByPolicyName.get(i);
							// Placeholders repeat the guest and super-admin exclusion, because
							// policy users come from a separate DAO call that does not pass
							// through the users filter.
							if (user!=null && !user.isGuest() && !user.isSuperAdmin()) {
								deviceOver = setUserWithoutDeviceElementvalue(user);
								overViewList.add(deviceOver);
							}
						}
					}
				} else {
					List<User> usersList = userDao.getAllUsersByPolicyNames(cloudId,
							reportQueryElement.getPolicyNames(),productType);
					for (User userDetails : usersList) {
						DeviceBackupOverView deviceOver = new DeviceBackupOverView();
						if (userDetails!=null && !userDetails.isGuest() && !userDetails.isSuperAdmin()) {
							deviceOver = setUserWithoutDeviceElementvalue(userDetails);
							overViewList.add(deviceOver);
						}
					}
				}
			}
		} else if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			logger.debug(".....only username..." + productType);

			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName()))
				overViewList = deviceDao.getDeviceBkpOverviewForUserNameAndDeviceName(cloudId,
						reportQueryElement.getUserName(), reportQueryElement.getDeviceName());
			else
				overViewList = deviceDao.getDeviceBkpOverviewForUserName(cloudId, reportQueryElement.getUserName());

			if (isUserWithoutDeviceEnabled) {
				if (CollectionUtils.isEmpty(overViewList)) {
					// users can be empty here because the looked-up user may be a guest, a super
					// admin or lack the product policy. The emptiness check avoids an index
					// exception.
					User user = users.isEmpty() ? null : users.get(0);
					DeviceBackupOverView deviceOver = new DeviceBackupOverView();
					if (user!=null && !user.isGuest() && !user.isSuperAdmin()) {
						deviceOver = setUserWithoutDeviceElementvalue(user);
						overViewList.add(deviceOver);
					}
				}
			}
		} else {
			logger.debug(".....all device..." + productType);
			overViewList = deviceDao.getAllOverviewsForProductType(cloudId, productType);

			if (isUserWithoutDeviceEnabled) {
				List<String> bkpOverViewuserNames = new ArrayList<>();
				bkpOverViewuserNames = overViewList.stream().filter(line -> Objects.nonNull(line.getUserName()))
						.map(line -> line.getUserName()).collect(Collectors.toList());

				for (int i = 0; i < users.size(); i++) {
					if (!bkpOverViewuserNames.contains(users.get(i).getUserName())) {
						User user = users.get(i);
						DeviceBackupOverView deviceOver = new DeviceBackupOverView();
						if (user!=null && !user.isGuest() && !user.isSuperAdmin()) {
							deviceOver = setUserWithoutDeviceElementvalue(user);
							overViewList.add(deviceOver);
						}
					}
				}
			}
		}

		// Final gate: an overview row survives only if its user name matches, case-insensitively,
		// a user still in users, and that user's product condition holds. Rows returned by the DAO
		// for filtered-out users are dropped here.
		List<DeviceBackupOverView> newOverViewList = new ArrayList<>();
		for (DeviceBackupOverView bkpOVerview : overViewList) {
			logger.debug(bkpOVerview.getDeviceName() + "...overview details...." + bkpOVerview.getUserName());
			for (User user : users) {
				if(user==null) {
				continue;
				}
				logger.debug(user.getUserName() + "... overview details username ...." + bkpOVerview.getUserName()
						+ "..." + productType);
				if (bkpOVerview.getUserName().equalsIgnoreCase(user.getUserName())) {
					// BACKUP, SHAREPOINT and ODB also keep rows for inactive users, while OUTLOOK
					// requires an active user with exchange backup enabled. Example: an inactive
					// user's row is kept for BACKUP but dropped for OUTLOOK. Any other product
					// type keeps nothing.
					if ((productType.equalsIgnoreCase("BACKUP"))
							&& (user.isBackupEnabled() || (!user.isActive()))) {
						newOverViewList.add(bkpOVerview);
						continue;
					} else if ((productType.equalsIgnoreCase("SHAREPOINT"))
							&& (user.isSite() || (!user.isActive()))) {
						newOverViewList.add(bkpOVerview);
						continue;
					} else if ((productType.equalsIgnoreCase("ODB"))
							&& (user.isOnedriveBkpEnabled()
									|| (!user.isActive()))) {
						newOverViewList.add(bkpOVerview);
						continue;

					} else if ((productType.equalsIgnoreCase("OUTLOOK"))
							&& (user.isExchangeBkpEnabled() && user.isActive())) {
						newOverViewList.add(bkpOVerview);
						continue;
					}
				}
			}
		}
		return newOverViewList;
	}

	/**
	 * Returns false without creating a workbook when no elements are found. Otherwise it returns
	 * true, even if building or writing the workbook fails, because those exceptions are logged
	 * inside createExcelForNoBabkup.
	 */
	@Override
	public boolean createExcelForNoBackup(Cloud cloud, String cloudName, ReportQueryElement reportQueryElement,
			String productType, boolean systemNotProtected) {
		List<BackupHistoryElement> backupHistoryElements = getNoBackup(cloud, cloudName, reportQueryElement,
				productType, systemNotProtected);
		// Must run before the workbook is built, because updateValuesToExcelForNoBackup reads the
		// product type to choose the ODB column layout.
		reportQueryElement.setProductType(productType);
		if (CollectionUtils.isEmpty(backupHistoryElements)) {
			return false;
		}
		createExcelForNoBabkup(cloud.getCloudId(), backupHistoryElements, reportQueryElement, systemNotProtected);
		return true;
	}
	
	private void createExcelForNoBabkup(int cloudId, List<BackupHistoryElement> backupHistoryElements,
			ReportQueryElement reportQueryElement, boolean systemNotProtected) {
		if (!backupHistoryElements.isEmpty()) {
			// try-with-resources closes the workbook after it is written. Any exception is logged
			// and swallowed rather than passed to the caller.
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				logger.debug(" Before creating excel for overview ....");

				// Order matters: the rows are built as plain strings first, then rendered into the
				// workbook, and only then written out.
				List<List> recordToAdd = updateValuesToExcelForNoBackup(backupHistoryElements,
						reportQueryElement);
				createExcelForXlsx(recordToAdd, workbook);
				writeExcelXlsx(cloudId, workbook, reportQueryElement, systemNotProtected);
				logger.debug(" After creating excel for overview ....");
			} catch (Exception e) {
				logger.trace("Exception :" + e);
				logger.error("Exception :" + e.getMessage());
			}
		}
	}

	/**
	 * Row layout: row 0 holds the generation time, row 1 a one-cell filter summary, row 2 the
	 * column headers, and one row per element after that. ODB reports have four columns; all
	 * others have five.
	 */
	private List<List> updateValuesToExcelForNoBackup(List<BackupHistoryElement> bkpOverViewList,
			ReportQueryElement reportQueryElement) {

		List<List> recordToAdd = new ArrayList<>();
		List<String> headerRow = new ArrayList<String>();
		int noOfDaysDiff = 0;

		String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
		headerRow.add("User ID");
		if("ODB".equals(reportQueryElement.getProductType())) {
			headerRow.add("Asset Name");
		}else {
			headerRow.add("Device");
		}
		headerRow.add("Backup Policy Name");
		headerRow.add("Last successful backup before");
		if(!"ODB".equals(reportQueryElement.getProductType())) {
			headerRow.add("Last Time Heard");
		}
		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + currentDate);
		recordToAdd.add(headerRow1);

		List<String> userInputsRow = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		// Assumes getPolicyNames() is non-null. An empty list simply omits the policy part of the
		// summary.
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			sb.append("Policy Name :" + policyNames + "   ");
		}
		// Example: policies A and B with 7 days give "Policy Name :A, B   Number of days :7   ",
		// followed by the heard-from parts where they apply.
		sb.append("Number of days :" + reportQueryElement.getNoOfDays() + "   ");
		if(!"ODB".equals(reportQueryElement.getProductType())) {
		sb.append("Include devices heard from :" + getBooleanValue(reportQueryElement.isIncludeDevicesHeardFrom())
				+ "   ");
		}
		if (reportQueryElement.isIncludeDevicesHeardFrom()) {
			sb.append("Include devices heard from days :" + reportQueryElement.getDaysToIncludeDevicesHeardFrom());
		}
		userInputsRow.add(sb.toString());

		recordToAdd.add(userInputsRow);
		recordToAdd.add(headerRow);

		for (BackupHistoryElement backupHistoryElement : bkpOverViewList) {
			List<String> firstRow = new ArrayList<String>();

			firstRow.add(backupHistoryElement.getUserName());
			firstRow.add(backupHistoryElement.getDeviceName());
			firstRow.add(backupHistoryElement.getPolicyName());
			
			logger.debug("...backupHistoryElement.getLastHeardTime().."+backupHistoryElement.getLastHeardTime());
			logger.debug("....noOfDaysDiff..."+noOfDaysDiff+ "..backupHistoryElement."+backupHistoryElement.getNoOfDaysNotBackedUp());
			// An empty or null days value becomes "-", so the column stays filled.
			if (!StringUtils.isEmpty(backupHistoryElement.getNoOfDaysNotBackedUp())) {
				firstRow.add(backupHistoryElement.getNoOfDaysNotBackedUp() + " days");
			} else {
				firstRow.add("-");
			}
			// Skipped for ODB so that each data row keeps the same number of cells as the header
			// row.
			if(!"ODB".equals(reportQueryElement.getProductType())) {
			firstRow.add(backupHistoryElement.getLastHeardTime() + " days");
			}
			recordToAdd.add(firstRow);
		}
		return recordToAdd;
	}
	
	@Override
    public List<UserMigratedElement> getAllMigratedUsers(int cloudId, int skipValue) {
        List<MigrationStatus> migrationStatusList = migrationStatusDao.getAllMigrationStatus(cloudId, skipValue);
        List<UserMigratedElement> list = new ArrayList<>();
        for (MigrationStatus migrationStatus : migrationStatusList) {
            UserMigratedElement userMigratedElement = new UserMigratedElement();
            // copyProperties first copies the matching bean properties. createdTimestamp is then
            // overwritten with the formatted migration timestamp.
            BeanUtils.copyProperties(migrationStatus, userMigratedElement);
            userMigratedElement.setCreatedTimestamp(getDateInFormat(migrationStatus.getMigratededTimestamp(), "dd-MMM-yyyy HH:mm:ss"));
            list.add(userMigratedElement);
        }
        return list;
    }

    @Override
    public long countAllMigratedUsers(int cloudId) {
        return migrationStatusDao.countAllMigratedUsers(cloudId);
    }
    
    /**
     * Produces one element per user-device pair. A user with no devices still gets a single
     * element carrying only the user name and backup policy.
     */
    @Override
    public List<UserMTBackupElement> getAllUserMTBackupElements(int cloudId, String cloudName) {
        List<User> users = userDao.getAllUsers(cloudId, cloudName,false);
        List<UserMTBackupElement> userMTBackupElementsList = new ArrayList<>();
        for (User user : users) {
            List<Device> devices = deviceDao.getAllDeviceByUser(cloudId, cloudName, user);

            if(devices != null && !devices.isEmpty()) {
                for (Device device : devices) {
                	   UserMTBackupElement element = new UserMTBackupElement();
                       String userName = user.getUserName();
                       String deviceCreatedDate = device.getDeviceCreatedDate();
                       // The device creation date is stored as a string, converted to epoch
                       // milliseconds by getLongValue, and then formatted.
                       String dateStringFormat = getDateInFormat(getLongValue(deviceCreatedDate), "dd-MMM-yyyy HH:mm:ss");
                       element.setUserName(userName);
                       element.setBkpPolicy(user.getPolicyName());
                       element.setBluSyncCreatedDate(dateStringFormat);
                       // Each device costs two batch lookups, one for the last successful backup
                       // and one for the first backup. A missing batch leaves the matching field
                       // unset.
                       BackupBatch backupBatch = backupBatchDao.getLastSuccessfullBackup(cloudId, cloudName, userName, device.getDeviceName());
                       if (backupBatch != null) {
                           String lastSuccessfulBkp = getDateInFormat(backupBatch.getBatchEndTimestamp(), "dd-MMM-yyyy HH:mm:ss");
                           element.setLastSuccessfulBkp(lastSuccessfulBkp);
                       }
                       BackupBatch backupBatchObj = backupBatchDao.getFirstBackup(cloudId, cloudName, userName, device.getDeviceName());
                       if (backupBatchObj != null) {
                           String firstSuccessfulBkp = getDateInFormat(backupBatchObj.getBatchStartTimestamp(), "dd-MMM-yyyy HH:mm:ss");
                           element.setFirstBkpStartTime(firstSuccessfulBkp);
                       }
                       // Long.parseLong needs a numeric createdTimestamp. A null or non-numeric
                       // value throws NumberFormatException out of the whole method.
                       element.setUserMigratedTime(getDateInFormat(Long.parseLong(user.getCreatedTimestamp()), "dd-MMM-yyyy HH:mm:ss"));
                       element.setDeviceName(device.getDeviceName());
                       userMTBackupElementsList.add(element);
                }
            }else {
            	   UserMTBackupElement element = new UserMTBackupElement();
                   String userName = user.getUserName();
                   // A null or empty policy name becomes "", so device-less rows never carry a
                   // null policy.
                   if(StringUtils.isEmpty(user.getPolicyName())) {
                   element.setBkpPolicy("");
                   }else {
                   element.setBkpPolicy(user.getPolicyName());
                   }
                   element.setUserName(userName);
                   userMTBackupElementsList.add(element);
            }
        }
        return userMTBackupElementsList;
    }

}
