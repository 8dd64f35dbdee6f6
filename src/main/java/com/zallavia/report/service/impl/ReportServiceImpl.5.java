/*
 * Turns backup and restore records into report data for one cloud. The updateValuesTo… builders
 * return a List of row lists for a spreadsheet: a "Report generated on" stamp, then one cell
 * summing up the query filters, then a header row, then one row per record.
 * getFailedNotificationHistoryElement and its two siblings fetch FAILED, long-running and STARTED
 * batches through the DAOs and group them into a NotificationElementList. The failed-backup export
 * turns a day count into a start date, gathers failed batches for every active user, and sorts
 * them by user name. It then builds rows, fills an XSSFWorkbook and hands it to
 * writeExcelForReport with the servlet response.
 */
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {
    private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);
    /**
     * Queried for backup batches by status, date range, user and device; the container injects it.
     */
    @Resource
    private BackupBatchDao backupBatchDao;
    /**
     * Used to resolve policy names or the active flag into the set of users whose batches are
     * fetched.
     */
    @Resource
    private UserDao userDao;
    private static final String noOfDays = "Number of days :";

    /**
     * Builds restore-history rows in a fixed order: generation stamp, filter summary, column
     * header, then one row per element. The header and data rows must keep the same width.
     * SharePoint gives 10 columns, because the site column replaces user and asset. Every other
     * product type gives 11 columns. Missing values become "-" instead of being skipped, so each
     * cell stays under its header.
     */
    private List<List> updateValuesToExcelRestoreHistory(
            List<BackupHistoryElement> backupHistoryElements,
            ReportQueryElement reportQueryElement) {
        logger.debug("inside the Report for RestoreHistory ");
        List<List> recordToAdd = new ArrayList<List>();
        List<String> headerRow = new ArrayList<String>();
        String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
        // ODB and every other product type get the same two leading columns. Only SharePoint uses
        // a single site column, which matches the per-row branch further down.
        if ("Sharepoint".equals(reportQueryElement.getProductType())) {
            headerRow.add("Source Site [Path]");
        } else if ("ODB".equals(reportQueryElement.getProductType())) {
            headerRow.add("User Name");
            headerRow.add("Asset Name");
        } else {
            headerRow.add("User Name");
            headerRow.add("Asset Name");
        }

        headerRow.add("Restore By");
        headerRow.add("Restore To");
        headerRow.add("Restore Start Date");
        headerRow.add("Restore Start Time");
        headerRow.add("Restore End Date");
        headerRow.add("Restore End Time");
        headerRow.add("Files Restored");
        headerRow.add("Restored Size");
        headerRow.add("Status");

        List<String> headerRow1 = new ArrayList<String>();
        headerRow1.add("Report generated on " + currentDate);
        recordToAdd.add(headerRow1);

        List<String> userInputSRow = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        if ("Sharepoint".equals(reportQueryElement.getProductType())) {
            // Each filter goes into the summary only when it is set, followed by three spaces. The
            // whole summary is one cell, for example "Policy Name :A, B   Site Name :X   ". For
            // SharePoint the device name is shown with a "Site Name" label.
            if (!reportQueryElement.getPolicyNames().isEmpty()) {
                String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
                sb.append("Policy Name :" + policyNames + "   ");
            }

            if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
                sb.append("Site Name :" + reportQueryElement.getDeviceName() + "   ");
            }
            // Both dates must be present. If only one is given, the date range is left out of the
            // summary. The start date goes through getStartOfDay and the end date through
            // getEndOfDay before being shown without a time.
            if (StringUtils.isNotEmpty(reportQueryElement.getStartDate())
                    && StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
                sb.append("From Date :"
                        + getTimeZoneShortFormatwithoutTime(getStartOfDay(reportQueryElement.getStartDate()))
                        + "   To Date :" + getTimeZoneShortFormatwithoutTime(getEndOfDay(reportQueryElement.getEndDate())));
            }
        } else {
            // Non-SharePoint products also show the user filter as "User ID" and label the device
            // filter "Device Name".
            if (!reportQueryElement.getPolicyNames().isEmpty()) {
                String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
                sb.append("Policy Name :" + policyNames + "   ");
            }
            if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
                sb.append("User ID :" + reportQueryElement.getUserName() + "   ");

            }
            if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
                sb.append("Device Name :" + reportQueryElement.getDeviceName() + "   ");
            }
            if (StringUtils.isNotEmpty(reportQueryElement.getStartDate())
                    && StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
                sb.append("From Date :"
                        + getTimeZoneShortFormatwithoutTime(getStartOfDay(reportQueryElement.getStartDate()))
                        + "   To Date :" + getTimeZoneShortFormatwithoutTime(getEndOfDay(reportQueryElement.getEndDate())));
            }
        }

        // The summary row has to come after the stamp row and before the header row, because the
        // three fixed rows come first in the returned list.
        userInputSRow.add(sb.toString());
        recordToAdd.add(userInputSRow);
        recordToAdd.add(headerRow);
        for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
            List<String> firstRow = new ArrayList<String>();
            // SharePoint rows have no user column
            if (!"Sharepoint".equals(reportQueryElement.getProductType())) {
                if (!StringUtils.isEmpty(backupHistoryElement.getUserName()))
                    firstRow.add(backupHistoryElement.getUserName());
                else
                    firstRow.add("-");
            }

            boolean officeProduct = false;
            if (!StringUtils.isEmpty(backupHistoryElement.getDeviceName())) {
                if (backupHistoryElement.getDeviceName().contains("Microsoft Exchange")
                        || backupHistoryElement.getDeviceName().contains("Microsoft OneDrive")
                        || backupHistoryElement.getDeviceName().contains("Microsoft SharePoint")) {
                    officeProduct = true;
                }
                // The source cell joins the device and the restored folder, for example "Laptop1 -
                // Documents". With no folder it is just the device name.
                String folderPath = backupHistoryElement.getDeviceName();
                if (!StringUtils.isEmpty(backupHistoryElement.getRestoreFolder())) {
                    folderPath = folderPath + " - " + backupHistoryElement.getRestoreFolder();
                }
                firstRow.add(folderPath);
            } else {
                firstRow.add("-");
            }

            if (!StringUtils.isEmpty(backupHistoryElement.getRestoreByUserName()))
                firstRow.add(backupHistoryElement.getRestoreByUserName());
            else
                firstRow.add("-");

            // The destination cell is built the same way, from the device the data was restored to
            // and its destination folder.
            if (!StringUtils.isEmpty(backupHistoryElement.getRestoreByDeviceName())) {
                String folderPath = backupHistoryElement.getRestoreByDeviceName();
                if (!StringUtils.isEmpty(backupHistoryElement.getDestFolder())) {
                    folderPath = folderPath + " - " + backupHistoryElement.getDestFolder();
                }
                firstRow.add(folderPath);
            } else {
                firstRow.add("-");
            }

            // getTime turns the stored time string into a long. Each timestamp then fills two
            // cells, a dd-MMM-yyyy date and an HH:mm:ss time. A missing timestamp still writes two
            // "-" cells so the later columns do not shift.
            if (!StringUtils.isEmpty(backupHistoryElement.getStartTime())) {
                long startTime = getTime(backupHistoryElement.getStartTime());
                firstRow.add(getDateInFormat(startTime, "dd-MMM-yyyy"));
                firstRow.add(getDateInFormat(startTime, "HH:mm:ss"));
            } else {
                firstRow.add("-");
                firstRow.add("-");
            }

            if (!StringUtils.isEmpty(backupHistoryElement.getEndTime())) {
                long endTime = getTime(backupHistoryElement.getEndTime());
                firstRow.add(getDateInFormat(endTime, "dd-MMM-yyyy"));
                firstRow.add(getDateInFormat(endTime, "HH:mm:ss"));
            } else {
                firstRow.add("-");
                firstRow.add("-");
            }

            // A status of "Started" in any case marks a restore still running, so its file count
            // is shown as "-".
            if (!backupHistoryElement.getStatus().equalsIgnoreCase("Started"))
                firstRow.add(Long.toString(backupHistoryElement.getNoOfFiles()));
            else
                firstRow.add("-");

            // Restored size is formatted by formatFileSizeIncludeKB only when it is non-zero and
            // the restore is not "Started". Otherwise the cell is "-".
            if (backupHistoryElement.getRestoredSize() != 0 && !backupHistoryElement.getStatus().equalsIgnoreCase("Started"))
                firstRow.add(formatFileSizeIncludeKB(backupHistoryElement.getRestoredSize()));
            else
                firstRow.add("-");

            // The status is copied as stored, so the last column shows the same text that the
            // checks above compared against.
            String status = backupHistoryElement.getStatus();
            firstRow.add(status);

            recordToAdd.add(firstRow);
        }
        return recordToAdd;
    }

    /**
     * Builds a two-column Statistic/Values table under a "Backup performance summary" title. The
     * rows depend on productType. SharePoint gets 3 statistics: active sites, sites with a full
     * backup and sites protected. ODB gets 5, adding users with and without an asset. Every other
     * type gets 6, adding the device rows and the heartbeat row. The day count in the labels comes
     * from the noOfDays parameter, while the filter summary prints
     * reportQueryElement.getNoOfDays().
     */
    private List<List> updateValuesToExcelBackupSummary(CloudOverviewElement cloudOverviewElement, int noOfDays,
            String productType, ReportQueryElement reportQueryElement) {
        logger.debug("inside the Report for updateValuesToExcelBackupSummary ");
        List<List> recordToAdd = new ArrayList<List>();
        List<String> headerRow = new ArrayList<String>();
        String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
        headerRow.add("Statistic");
        headerRow.add("Values");
        List<String> headerRow1 = new ArrayList<String>();
        headerRow1.add("Report generated on " + currentDate);
        recordToAdd.add(headerRow1);
        List<String> userInputsRow = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        if (!reportQueryElement.getPolicyNames().isEmpty()) {
            String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
            sb.append("Policy Name :" + policyNames + "   ");
        }
        // The day count is always appended, even when no policy filter is set, so this summary
        // cell is never empty.
        sb.append("Number of days :" + reportQueryElement.getNoOfDays());

        userInputsRow.add(sb.toString());
        recordToAdd.add(userInputsRow);

        List<String> headerRow3 = new ArrayList<String>();
        headerRow3.add("Backup performance summary");
        recordToAdd.add(headerRow3);
        recordToAdd.add(headerRow);
        // A new list is created for every statistic row. The previous list is already stored in
        // recordToAdd, and reusing it would change rows that were already added.
        headerRow = new ArrayList<String>();
        if ("Sharepoint".equals(productType)) {
            headerRow.add("Active Sites");
        } else {
            headerRow.add("Active Users");
        }
        // Concatenating with "" turns the numeric value into the string cell that each row list
        // holds.
        headerRow.add("" + cloudOverviewElement.getActiveBackupUsers());

        recordToAdd.add(headerRow);
        // The assigned-device and assigned-asset rows read the same getUserWithDevices value and
        // differ only in wording. SharePoint gets neither row.
        if (!("Sharepoint".equals(productType)) && !("ODB".equals(productType))) {
            headerRow = new ArrayList<String>();
            headerRow.add("Users with at least one device assigned");
            headerRow.add("" + cloudOverviewElement.getUserWithDevices());
            recordToAdd.add(headerRow);
        } else if ("ODB".equals(productType)) { // ODB
            headerRow = new ArrayList<String>();
            headerRow.add("Users with at least one asset assigned");
            headerRow.add("" + cloudOverviewElement.getUserWithDevices());
            recordToAdd.add(headerRow);
        }

        headerRow = new ArrayList<String>();
        if ("Sharepoint".equals(productType)) {
            headerRow.add("No. of Sites for which at least one full backup is completed");
        } else {
            headerRow.add("# of users for whom at least one full backup is complete");
        }

        // One value fills this row for every product type; only the label changes between sites
        // and users.
        headerRow.add("" + cloudOverviewElement.getUserWithFirstBkpCompleted());
        recordToAdd.add(headerRow);
        if (!("Sharepoint".equals(productType)) && !("ODB".equals(productType))) {
            headerRow = new ArrayList<String>();
            headerRow.add("# of users with out device registered");
            headerRow.add("" + cloudOverviewElement.getUserWithOutDevices());
            recordToAdd.add(headerRow);
        } else if ("ODB".equals(productType)) {
            headerRow = new ArrayList<String>();
            headerRow.add("# of users with out asset registered");
            headerRow.add("" + cloudOverviewElement.getUserWithOutDevices());
            recordToAdd.add(headerRow);
        }
        // The heartbeat row appears only for device-based products, that is, neither SharePoint
        // nor ODB.
        if (!("Sharepoint".equals(productType)) && !("ODB".equals(productType))) {
            headerRow = new ArrayList<String>();
            headerRow.add("# of users whose devices had a heartbeat to the server in the last " + noOfDays + " days");
            headerRow.add("" + cloudOverviewElement.getNoOfUsersHeardCount());
            recordToAdd.add(headerRow);
        }
        headerRow = new ArrayList<String>();
        if ("Sharepoint".equals(productType)) {
            headerRow.add("No. of Sites which have been protected in the last " + noOfDays + " days");
        } else if ("ODB".equals(productType)) {
            headerRow.add("# of users whose assets have been protected in the last " + noOfDays + " days");
        } else {
            headerRow.add("# of users whose devices have been protected in the last " + noOfDays + " days");
        }

        // The protected count always forms the last row. Its label says sites, assets or devices
        // depending on the product type.
        headerRow.add("" + cloudOverviewElement.getNoOfUsersProtected());
        recordToAdd.add(headerRow);
        return recordToAdd;
    }

    /**
     * Gathers three lists into one NotificationElementList. Failed batches are limited to the
     * requested date range. Long-running batches and STARTED batches are limited only by cloud and
     * skip value. All three go through getNotificationHistoryElements with the same arguments, so
     * their elements are converted the same way.
     */
    @Override
    public NotificationElementList getFailedNotificationHistoryElement(Cloud cloud,
            ReportQueryElement reportQueryElement) {
        NotificationElementList elementList = new NotificationElementList();
        List<BackupBatch> backupBatchList = new ArrayList<BackupBatch>();
        int cloudId = cloud.getCloudId();
        // When policies are selected, they are resolved to user names with the "backup" product
        // type. That list replaces the single user filter, and the device filter is left empty.
        // Otherwise the request's user and device names are passed straight to the DAO.
        if (!(CollectionUtils.isEmpty(reportQueryElement.getPolicyNames()))) {
            String productType = "backup";
            List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
                    productType);
            List<String> users = new ArrayList<>();
            for (User user : userList) {
                users.add(user.getUserName());
            }
            backupBatchList.addAll(backupBatchDao.getAllBackupBatchForStatus(cloudId, "FAILED",
                    getStartOfDay(reportQueryElement.getStartDate()), getEndOfDay(reportQueryElement.getEndDate()),
                    users, "", reportQueryElement.getSkipValue()));

        } else {
            backupBatchList = backupBatchDao.getAllBackupBatchForStatus(cloudId, "FAILED",
                    getStartOfDay(reportQueryElement.getStartDate()), getEndOfDay(reportQueryElement.getEndDate()),
                    reportQueryElement.getUserName(), reportQueryElement.getDeviceName(),
                    reportQueryElement.getSkipValue());
        }

        List<NotificationHistoryElement> notificationHistoryElements = getNotificationHistoryElements(cloudId,
                backupBatchList, "both", false, "ALL");
        // The date range and the user or policy filters are not applied here: only the cloud and
        // the skip value reach the DAO.
        List<BackupBatch> delayedBackupBatchList = backupBatchDao.getAllLongBackupBatches(cloudId,
                reportQueryElement.getSkipValue());

        List<NotificationHistoryElement> delayedNotificationHistoryElements = getNotificationHistoryElements(cloudId,
                delayedBackupBatchList, "both", false, "ALL");

        List<BackupBatch> incompleteBackupBatchList = backupBatchDao.getAllBackupBatchForStatus(cloudId, "STARTED",
                reportQueryElement.getSkipValue());

        List<NotificationHistoryElement> incompleteBackupBatchElements = getNotificationHistoryElements(cloudId,
                incompleteBackupBatchList, "both", false, "ALL");
        elementList.setNotificationHistoryElementList(notificationHistoryElements);
        elementList.setDelayedNotificationHistoryElements(delayedNotificationHistoryElements);
        elementList.setCurrentBatchElements(incompleteBackupBatchElements);
        return elementList;
    }

    /**
     * Counts FAILED batches within the requested date range. With policies, the DAO is called once
     * per user found under those policies and the results are added up. For example, users with 2
     * and 3 failures give 5, and no matching users give 0. Without policies, a single call
     * filtered by the request's user and device gives the count.
     */
    @Override
    public long getFailedBackupCount(Cloud cloud, ReportQueryElement reportQueryElement) {
        int cloudId = cloud.getCloudId();
        long count = 0;
        if (!(CollectionUtils.isEmpty(reportQueryElement.getPolicyNames()))) {
            logger.debug("....inside selected policy names..... ");
            String productType = "backup";
            List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(),
                    productType);

            for (User user : userList) {
                long usercount = backupBatchDao.getBackupBatchCountForStatus(cloudId, "FAILED",
                        getStartOfDay(reportQueryElement.getStartDate()), getEndOfDay(reportQueryElement.getEndDate()),
                        user.getUserName(), "");
                count += usercount;
            }

        } else {
            logger.debug("....inside not selected policy names..... ");
            count = backupBatchDao.getBackupBatchCountForStatus(cloudId, "FAILED",
                    getStartOfDay(reportQueryElement.getStartDate()), getEndOfDay(reportQueryElement.getEndDate()),
                    reportQueryElement.getUserName(), reportQueryElement.getDeviceName());
        }
        logger.debug("...count..." + count);
        return count;
    }

    /**
     * Builds and streams the failed-backup spreadsheet. fromDate carries a day count, not a date.
     * If fromDate or endDate is empty, nothing is written to the response. A fromDate that is not
     * a number makes Integer.parseInt throw NumberFormatException, which this method does not
     * catch.
     */
    @Override
    public void createExcelForFailedBackupReport(int cloudId, String cloudName, String fromDate, String endDate,
            String userName, String deviceName, int skipValue, Cloud cloud, HttpServletResponse response) {
        Calendar cal = null;
        String startDate = fromDate;
        if (!startDate.isEmpty() && !endDate.isEmpty()) {
            List<BackupHistoryElement> backupHistoryElements = null;
            List<BackupBatch> backupBatchList = new ArrayList<BackupBatch>();
            cal = Calendar.getInstance();
            // fromDate carries the number of days to look back from today
            int noOfDays = Integer.parseInt(startDate);
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            // Counting back from the current date in the default time zone: "7" gives the date
            // seven days ago as MM/dd/yyyy. That string goes through getStartDate, while endDate
            // goes through getEndOfDay.
            cal.add(Calendar.DAY_OF_MONTH, -noOfDays);
            startDate = dateFormat.format(cal.getTime());

            // Failed batches are fetched once per active user, each call using that user's name
            // with the same device filter and skip value. The results are joined into one list
            // before conversion.
            List<User> users = userDao.getAllActiveUsers(cloudId);
            for (User user : users) {
                backupBatchList.addAll(backupBatchDao.getAllBackupBatchForStatus(cloudId, "FAILED",
                        getStartDate(startDate), getEndOfDay(endDate), user.getUserName(), deviceName, skipValue));
            }

            backupHistoryElements = getBackupBatchElements(cloudId, backupBatchList);
            // Rows are ordered by user name, ignoring case, so each user's failures sit together.
            // If either element or either user name is null, the comparator returns -1.
            Collections.sort(backupHistoryElements, new Comparator<BackupHistoryElement>() {
                @Override
                public int compare(BackupHistoryElement u1, BackupHistoryElement u2) {
                    if (u1 != null && u2 != null) {
                        if (u1.getUserName() == null || u2.getUserName() == null)
                            return -1;
                        return new CompareToBuilder().append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase())
                                .toComparison();
                    }
                    return -1;
                }
            });
            // A new ReportQueryElement is passed in. The filter summary and the file name
            // therefore come from its default field values, not from this method's arguments.
            createExcelFailedBackupHistory(cloudId, backupHistoryElements, new ReportQueryElement(), cloud, response);

        }
    }

    /**
     * Writes the failed-history workbook only when there is at least one element. With an empty
     * list nothing is written to the response. try-with-resources closes the workbook after
     * writeExcelForReport has used it. Any exception is logged at debug level and not rethrown, so
     * the caller cannot tell that the export failed.
     */
    private void createExcelFailedBackupHistory(int cloudId, List<BackupHistoryElement> backupHistoryElements,
            ReportQueryElement reportQueryElement, Cloud cloud, HttpServletResponse response) {

        if (!backupHistoryElements.isEmpty()) {

            logger.debug("inside the Report for Failed Backup History ");
            try (XSSFWorkbook workbook = new XSSFWorkbook();) {
                List<List> recordToAdd = updateValuesToExcelforFailedBackupHistory(backupHistoryElements,
                        reportQueryElement);
                createExcelForXlsx(recordToAdd, workbook);
                String fileName = "FailedBackupHistory";
                // A scheduled run with a display name such as "Weekly" gives
                // "FailedBackupHistory_From_Scheduler_Weekly". Otherwise the plain base name is
                // used.
                if (!StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
                    fileName = "FailedBackupHistory" + "_From_Scheduler_" + reportQueryElement.getDisplayName();
                }

                writeExcelForReport(workbook, fileName, cloud, response);
            } catch (Exception e) {
                logger.debug("Exception while creating the excel sheet for FailedBackupHistory " + e.getMessage());
                logger.debug("Exception while creating the excel sheet for FailedBackupHistory " + e);

            }
        }

    }

    /**
     * Builds failed-backup rows of five columns after the same stamp, filter and header rows as
     * the other reports. Values are copied as stored: times are not split into date and time, and
     * empty values are not replaced with "-". The Reason column is filled from getAction.
     */
    private List<List> updateValuesToExcelforFailedBackupHistory(
            List<BackupHistoryElement> backupHistoryElements, ReportQueryElement reportQueryElement) {
        logger.debug("inside the Report for Failed Backup History ");
        List<List> recordToAdd = new ArrayList<List>();
        List<String> headerRow = new ArrayList<String>();

        String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
        headerRow.add("User Name");
        headerRow.add("Asset Name");
        headerRow.add("Start Time");
        headerRow.add("End Time");
        headerRow.add("Reason");
        List<String> headerRow1 = new ArrayList<String>();
        headerRow1.add("Report generated on " + currentDate);
        recordToAdd.add(headerRow1);

        List<String> userInputsRow = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();

        if (!reportQueryElement.getPolicyNames().isEmpty()) {
            String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
            sb.append("Policy Name :" + policyNames + "   ");
        }
        if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
            sb.append("User ID :" + reportQueryElement.getUserName() + "   ");

        }
        if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
            sb.append("Device Name :" + reportQueryElement.getDeviceName() + "   ");

        }
        if (StringUtils.isNotEmpty(reportQueryElement.getStartDate())
                && StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
            sb.append("From Date :"
                    + getTimeZoneShortFormatwithoutTime(getStartOfDay(reportQueryElement.getStartDate()))
                    + "   To Date :" + getTimeZoneShortFormatwithoutTime(getEndOfDay(reportQueryElement.getEndDate())));
        }
        userInputsRow.add(sb.toString());
        recordToAdd.add(userInputsRow);

        recordToAdd.add(headerRow);
        for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
            List<String> firstRow = new ArrayList<String>();
            firstRow.add(backupHistoryElement.getUserName());
            firstRow.add(backupHistoryElement.getDeviceName());
            firstRow.add(backupHistoryElement.getStartTime());
            firstRow.add(backupHistoryElement.getEndTime());
            firstRow.add(backupHistoryElement.getAction());

            recordToAdd.add(firstRow);
        }
        return recordToAdd;
    }

    /**
     * Returns only the delayed list, taken from long-running batches for the cloud with the skip
     * value. The date, user and device arguments do not reach the query.
     */
    @Override
    public NotificationElementList getLongBkpNotificationHistoryElement(int cloudId, String cloudName, String startDate,
            String endDate, String userName, String deviceName, int skipValue) {
        NotificationElementList elementList = new NotificationElementList();
        List<BackupBatch> delayedBackupBatchList = backupBatchDao.getAllLongBackupBatches(cloudId, skipValue);
        List<NotificationHistoryElement> delayedNotificationHistoryElements = getNotificationHistoryElements(cloudId,
                delayedBackupBatchList, "both", false, "ALL");
        elementList.setDelayedNotificationHistoryElements(delayedNotificationHistoryElements);
        return elementList;
    }

    /**
     * Returns only the STARTED batches for the cloud, using the skip value for paging. Here the
     * fourth argument to getNotificationHistoryElements is true, while the other calls pass false.
     */
    @Override
    public NotificationElementList getCurrentBkpNotificationHistoryElement(int cloudId, String cloudName,
            String startDate, String endDate, String userName, String deviceName, int skipValue) {
        NotificationElementList elementList = new NotificationElementList();
        List<BackupBatch> incompleteBackupBatchList = backupBatchDao.getAllBackupBatchForStatus(cloudId, "STARTED",
                skipValue);

        List<NotificationHistoryElement> incompleteBackupBatchElements = getNotificationHistoryElements(cloudId,
                incompleteBackupBatchList, "both", true, "ALL");
        elementList.setCurrentBatchElements(incompleteBackupBatchElements);
        return elementList;
    }

}
