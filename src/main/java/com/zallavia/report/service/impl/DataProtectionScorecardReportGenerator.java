/*
 * Builds the data protection scorecard for one cloud and one product type. The result is either
 * handed back as a view object or written out as an Excel workbook or a PDF. generateReport
 * gathers counts from DeviceDao and UserDao and per-device backup overviews from ReportUtil. It
 * then decides, for each connected device, whether its user was heard from and protected within
 * the requested number of days, and stores counts, percentages and two detail lists on a
 * CloudOverviewElement. The Excel path turns that element into string rows for ExcelReportUtil;
 * the PDF path appends HTML to one StringBuilder, renders it to a temp file, has it watermarked
 * and uploads it. The uploaded file's URL goes back in the signedUrl response header: always for
 * the PDF, and for Excel only when the request has no display name.
 */
package com.zallavia.report.service.impl;

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.util.ExcelReportUtil;
import com.zallavia.report.util.PdfReportUtil;
import com.zallavia.report.util.ReportUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Implements ReportGenerator for CloudOverviewElement. DAOs and report utilities arrive through
 * the constructor, but BlobStorageHelper is only field-injected, so the Excel and PDF upload paths
 * depend on the instance being built by the Spring container.
 */
public class DataProtectionScorecardReportGenerator implements ReportGenerator<CloudOverviewElement>{

    @Autowired
    CloudConfigRegistry registry;
    /**
     * Pattern of the timestamp strings carried on BackupOverviewElement (last heard, backup start
     * and end times). It is used both to parse those strings and to format lastAccessedTime, so
     * the two can be compared to the second.
     */
    private static final String DD_MMM_YYYY_HH_MM_SS = "dd-MMM-yyyy HH:mm:ss";
    /**
     * Date-only pattern for the cells of the detail tables, so every displayed backup or heard
     * date drops its time of day.
     */
    private static final String DD_MMM_YYYY = "dd-MMM-yyyy";
    /**
     * Pieces of the local PDF path; together with the cloud name and a millisecond stamp they keep
     * the temp and final files of each run apart.
     */
    private static final String REPORT_PATH = "/reports/";
    private static final String PDF_EXTENSION = ".pdf";

    @Autowired
    private BlobStorageHelper blobStorageHelper;

    /**
     * Label text for the summary and detail rows, shared by the Excel and PDF output so both name
     * each statistic identically. Labels ending in a space are completed by the caller with the
     * day count and " days", so USERS_WITH_HEARTBEAT with 7 days reads "# of users whose assets
     * had a heartbeat to the server in the last 7 days".
     */
    private enum DPS_CONSTANTS {

        REPORT_GENERATED_ON("Report generated on "),
        BACKUP_PERFORMANCE_SUMMARY("Backup performance summary"),
        STATISTIC("Statistic"),
        VALUES("Values"),
        SITE_NAME("Site Name"),
        POLICY_NAME("Policy Name :"),
        NO_OF_DAYS("Number of days :"),
        ACTIVE_SITES("Active Sites"),
        ACTIVE_SERVERS("Active servers"),
        ACTIVE_USERS("Active Users"),
        USERS_WITH_ASSET("Users with at least one asset assigned"), 
        SERVERS_WITH_AGENT("Servers with agent registered"),
        FULL_BACKUP_SITES("# of Sites for which at least one full backup is completed"), 
        FULL_BACKUP_USERS("# of users for whom at least one full backup is complete"), 
        FULL_BACKUP_SERVERS("No. of servers for whom at least one full backup is completed"), 
        USERS_WITHOUT_ASSET("# of users with out asset registered"), 
        SERVERS_WITHOUT_AGENT("# of servers without agent registered"),
        USERS_WITH_HEARTBEAT("# of users whose assets had a heartbeat to the server in the last "), 
        SERVERS_WITH_HEARTBEAT("# of servers whose agents had a heartbeat in the last "),
        SITES_PROTECTED_LAST("# of Sites which have been protected in the last "), 
        USERS_ASSETS_PROTECTED_LAST("# of users whose assets have been protected in the last "),
        SERVERS_PROTECTED_LAST("# of servers which have been protected in the last "),
        SL_NO("Sr. No.");

        private final String headers;

        DPS_CONSTANTS(String headers) {
            this.headers = headers;
        }

        public String getHeaders() {
            return headers;
        }
    }

    private static Logger logger = LogManager.getLogger();
    private DeviceDao deviceDao;
    private UserDao userDao;
    private ReportUtil reportUtil;
    private ExcelReportUtil excelReportUtil;
    private PdfReportUtil pdfReportUtil;

    /**
     * Keeps the collaborators every path needs: DeviceDao and UserDao for counts, ReportUtil for
     * overviews and date conversion, ExcelReportUtil for sheets, files and directory creation, and
     * PdfReportUtil for colspan bookkeeping and watermarking.
     */
    public DataProtectionScorecardReportGenerator(DeviceDao deviceDao,UserDao userDao, ReportUtil reportUtil, ExcelReportUtil excelReportUtil,
            PdfReportUtil pdfReportUtil) {
        this.deviceDao = deviceDao;
        this.userDao = userDao;
        this.reportUtil = reportUtil;
        this.excelReportUtil = excelReportUtil;
        this.pdfReportUtil = pdfReportUtil;
    }

    /**
     * Computes the scorecard, then dispatches on the requested operation. GENERATE_VIEW returns
     * the filled CloudOverviewElement; GENERATE_EXCEL and GENERATE_PDF write and upload a file and
     * return null. Any other operation, or one the product's Report entry does not enable, ends in
     * an exception. All counting runs before the dispatch, so the files show exactly the numbers
     * the view would. Every exception is logged and rethrown.
     */
    @SuppressWarnings({ "resource", "unused" })
    @Override
    public CloudOverviewElement generateReport(Cloud cloud, ReportQueryElement reportQueryElement,
            HttpServletResponse response) throws Exception {
        logger.debug("process=Inside DataProtectionScorecardReportGenerator, status started");
        try {
            String productType = reportQueryElement.getProductType();
            // Starts empty and synchronized; it is passed to
            // getOverviewElementsForConnDeviceForDPS below and replaced by that call's result.
            List<BackupOverviewElement> backupOverviewElementsList = Collections
                    .synchronizedList(new ArrayList<BackupOverviewElement>());
            CloudOverviewElement cloudOverviewElement = new CloudOverviewElement();

            int cloudId = cloud.getCloudId();
            List<DeviceBackupOverView> deviceOverviews = new ArrayList<>();
            // Per-device backup overviews for the query's product type and filters; blocked
            // devices and inactive users are removed further down, before the overviews become
            // BackupOverviewElements.
            deviceOverviews = reportUtil.getBkpOverviewFromReportQuery(cloud, cloud.getCloudName(), reportQueryElement,productType);
            // Becomes the first statistic row (active users, sites or servers) after grouping is
            // applied by getFormattedValue.
            long totalNoOfActiveBackupUsers = userDao.countOfPresentBackupUsersByPolicyByProductType(cloudId,
                    cloud.getCloudName(), true, reportQueryElement.getPolicyNames(), productType);

            List<String> uniqueUserNamesInDevice = new ArrayList<String>();
            // With no policy filter, the distinct device user names come from the whole product
            // type; otherwise only from the selected policies. CollectionUtils.isEmpty treats a
            // null list the same as an empty one.
            if (CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
                uniqueUserNamesInDevice = deviceDao.getUniqueUserNamesInDeviceByProductType(cloud.getCloudId(),productType);
            }
            else {
                uniqueUserNamesInDevice = deviceDao.getUniqueUserNamesInDeviceByProductType(cloud.getCloudId(),reportQueryElement.getPolicyNames(),productType);
            }
            // The lower-cased names are what getUsersCountInNames and, later,
            // getUsersCountInPolicyNamesByProductType receive.
            List<String> userNames = uniqueUserNamesInDevice.stream().map(user -> user.toLowerCase())
                    .collect(Collectors.toList());

            logger.debug(".......uniqueUserNamesInDevice......" + uniqueUserNamesInDevice.size());
            // Returns User objects rather than a count; they are filtered below by the flag that
            // matters for the product type.
            List<User> usersInNames = userDao.getUsersCountInNames(cloud.getCloudId(), userNames);
            List<String> usersCountInNames = null;
            // Picks the flag that makes a user count. SERVER needs backup enabled and user type
            // SERVER. ODB, EXCHANGE, GMAIL and GOOGLEDRIVE each use their own backup flag, and
            // SHAREPOINT uses isSite. A null or BACKUP product type takes the else branch: backup
            // enabled with an empty user type.
            if (productType != null && !productType.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType())) {

                if (productType.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType())) {
                    usersCountInNames = usersInNames.stream().filter(
                                    user -> user.isBackupEnabled()
                                            && User.TYPE.SERVER.toString().equals(user.getUserType()))
                            .map(user -> user.getUserName()).collect(Collectors.toList());
                } else if (productType.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType())) {
                    usersCountInNames = usersInNames.stream().filter(user -> user.isOnedriveBkpEnabled())
                            .map(user -> user.getUserName()).collect(Collectors.toList());
                } else if (productType.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType())) {
                    usersCountInNames = usersInNames.stream().filter(user -> user.isExchangeBkpEnabled())
                            .map(user -> user.getUserName()).collect(Collectors.toList());
                } else if (productType.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType())) {
                    usersCountInNames = usersInNames.stream().filter(user -> user.isSite())
                            .map(user -> user.getUserName()).collect(Collectors.toList());
                }else if (productType.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType())) {
                    usersCountInNames = usersInNames.stream().filter(user -> user.isGmailBkpEnabled())
                            .map(user -> user.getUserName()).collect(Collectors.toList());
                } else if (productType.equals(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType())) {
                    usersCountInNames = usersInNames.stream().filter(user -> user.isGdriveBkpEnabled())
                            .map(user -> user.getUserName()).collect(Collectors.toList());
                }
            } else {
                usersCountInNames = usersInNames.stream()
                        .filter(user -> user.isBackupEnabled() && StringUtils.isEmpty(user.getUserType()))
                        .map(user -> user.getUserName()).collect(Collectors.toList());
            }

            // Distinct matching names give the "with asset" value. For EXCHANGE, ODB, SHAREPOINT,
            // GMAIL and GOOGLEDRIVE they also give the denominator of the protected percentage.
            // Example: names a, a and b after filtering count as 2.
            long uniqueUserNamesInDeviceCount = usersCountInNames.stream().distinct().count();

            // The same lower-cased name list as before; it defines the set of names the "without
            // asset" count below is taken against.
            userNames = uniqueUserNamesInDevice.stream().map(user -> user.toLowerCase()).collect(Collectors.toList());

            // remove blocked devices
            logger.debug("...before removing blocked device size..."+deviceOverviews.size());
            // Only devices that are not blocked and whose user is active go on to be classified.
            // Every later count, percentage and detail row therefore excludes the rest, while the
            // DAO counts above are unaffected.
            deviceOverviews = deviceOverviews.stream()
                    .filter(overView -> !overView.isDeviceBolcked() && overView.isUserActive())
                    .collect(Collectors.toList());
            logger.debug("...after removing blocked device size..."+deviceOverviews.size());
            backupOverviewElementsList = reportUtil.getOverviewElementsForConnDeviceForDPS(cloudId, cloud.getCloudName(),
                    backupOverviewElementsList, deviceOverviews);

            logger.debug("afer getOverviewElementsForConnDevice..." + backupOverviewElementsList.size());

            // Its result fills the users-without-asset or servers-without-agent row of the
            // summary.
            long usersCountInNotNames = userDao.getUsersCountInPolicyNamesByProductType(cloudId, userNames,
                    reportQueryElement.getPolicyNames(), productType);

            logger.debug(backupOverviewElementsList.size() + "...usersCountInNotNames..." + usersCountInNotNames);

            // Sorting by user id, then device name, fixes the row order of both detail lists,
            // which forEachOrdered keeps. It also decides which of a user's devices comes first
            // and so is the one kept when the detail views list each user once.
            Comparator<BackupOverviewElement> comparator = Comparator.comparing(BackupOverviewElement::getUserId)
                    .thenComparing(BackupOverviewElement::getDeviceName);

            // Null elements are dropped before sorting, because the comparator reads user id and
            // device name from every element.
            backupOverviewElementsList = backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(comparator).collect(Collectors.toList());

            AtomicLong noOfUserProtected = new AtomicLong();
            AtomicLong noOfUserHeardCount = new AtomicLong();
            // These sets hold user ids, not device names, so a user with three devices heard from
            // or protected counts once.
            Set<String> usersHeardCountSet = Collections.synchronizedSet(new HashSet<>());
            Set<String> usersProtectedSet = Collections.synchronizedSet(new HashSet<>());
            // Elements that end up in the "Backup performance details" table.
            List<BackupOverviewElement> protectedUsersBackupOverviewElementsList = Collections
                    .synchronizedList(new ArrayList<BackupOverviewElement>());
            // Elements that end up in the "Long running backup details" table.
            List<BackupOverviewElement> protectedUsersWithCurrBkpBackupOverviewElementsList = Collections
                    .synchronizedList(new ArrayList<BackupOverviewElement>());

            // Distinct user ids over all connected devices; its size is the denominator of the
            // heard-from percentage.
            Set<String> usersSet = new HashSet<>();
            for(BackupOverviewElement element : backupOverviewElementsList) {
                if(!usersSet.contains(element.getUserId())) {
                    usersSet.add(element.getUserId());
                }
            }

            long totalOverviews = usersSet.size();

            // Count for the "at least one full backup completed" row, taken straight from
            // DeviceDao for the same policies and product type, independent of the device
            // filtering above.
            long noOfUsersOneBackupComplted = deviceDao.getCountFullBkpCompletedByProductType(cloud.getCloudId(),
                    reportQueryElement.getPolicyNames(), productType);

            // The window N in days. Every comparison against it below is strict, so with N = 7 a
            // difference of 0 to 6 days counts and 7 does not.
            int noOfDaysToQuery = reportQueryElement.getNoOfDays();

            // Runs on a parallel stream, so every collection written from inside the lambda is
            // synchronized. Each element also gets its own SimpleDateFormat because that class is
            // not thread-safe. forEachOrdered keeps the sorted order in the protected lists.
            backupOverviewElementsList.parallelStream().forEachOrdered(element -> {

                // Devices of the ONEDRIVE, SHAREPOINT, OUTLOOK, GMAIL and GOOGLEDRIVE device types
                // count their user as heard from unconditionally, with no look at the last heard
                // time.
                if ((!StringUtils.isEmpty(element.getDeviceType()))
                        && ( (element.getDeviceType().equalsIgnoreCase(Device.TYPE.ONEDRIVE.getProduct())
                        || element.getDeviceType().equalsIgnoreCase(Device.TYPE.SHAREPOINT.getProduct())
                        || element.getDeviceType().equalsIgnoreCase(Device.TYPE.OUTLOOK.getProduct())
                                || element.getDeviceType().equalsIgnoreCase(Device.TYPE.GMAIL.getProduct()) 
                                || element.getDeviceType().equalsIgnoreCase(Device.TYPE.GOOGLEDRIVE.getProduct())))) {
                    usersHeardCountSet.add(element.getUserId());
                }

                DateFormat format = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);
                DateTime dt1 = null;
                // dt2 is the current instant; every day difference in this element is measured up
                // to now.
                DateTime dt2 = new DateTime();

                Date parsedDate = null;
                if (!StringUtils.isEmpty(element.getLastHeardTime())) {
//                  Agent is connected. then check with logged in time.
                    try {
                        // A string not in the dd-MMM-yyyy HH:mm:ss pattern only prints a stack
                        // trace. parsedDate then stays null and the device does not add its user
                        // to the heard set.
                        parsedDate = format.parse(element.getLastHeardTime());
                    } catch (ParseException e1) {

                        e1.printStackTrace();
                    }
                    if (parsedDate != null) {
                        // Zeroing hour and minute makes Days.daysBetween count calendar days.
                        // Heard yesterday at 23:00 and checked today at 10:00 is 34 hours from the
                        // zeroed time, so 1 day, where the raw 11 hours would give 0.
                        parsedDate.setHours(0);
                        parsedDate.setMinutes(0);
                        dt1 = new DateTime(parsedDate);
                        dt2 = new DateTime();
                        int daysDifference = Days.daysBetween(dt1, dt2).getDays();
                        if (daysDifference < noOfDaysToQuery) {
                            usersHeardCountSet.add(element.getUserId());
                        }
                    }

                }
                // Defaults for empty fields: 999 fails every "< N" test for N up to 999 and passes
                // the "> N" test applied to lastBkpStartDiff. A field that is "-" or does not
                // parse gets 200 instead, through getDateByString returning null or the caught
                // exception.
                int lastBkpStartDiff = 999;
                int lastSuccessfulBkpEndDiff = 999;
                int firstBkpEndDiff = 999;
                int lastBkpEndDiff = 999;
                dt2 = new DateTime();
                // If a parse throws, parsedDate is cleared so the field is treated like "-".
                if (!StringUtils.isEmpty(element.getCurrentBkpStartTime())) {
                    String currentBkpStarted = element.getCurrentBkpStartTime();
                    try {

                        // getDateByString zeroes hour and minute like the heard check above, so
                        // these differences are also calendar days.
                        parsedDate = getDateByString(currentBkpStarted);
                    } catch (ParseException e1) {
                        parsedDate = null;
                        e1.printStackTrace();
                    }
                    if (parsedDate == null) {
                        lastBkpStartDiff = 200;
                    } else {
                        dt1 = new DateTime(parsedDate);
                        // Whole days since the current backup started; a current backup started
                        // today gives 0.
                        lastBkpStartDiff = Days.daysBetween(dt1, dt2).getDays();
                    }

                }

                if (!StringUtils.isEmpty(element.getLastSuccessfulBkp())) {
                    try {
                        parsedDate = getDateByString(element.getLastSuccessfulBkp());
                    } catch (ParseException e1) {
                        parsedDate = null;
                        e1.printStackTrace();
                    }
                    if (parsedDate == null) {
                        lastSuccessfulBkpEndDiff = 200;
                    } else {
                        dt1 = new DateTime(parsedDate);
                        lastSuccessfulBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();
                    }

                }

                if (!StringUtils.isEmpty(element.getLastBkpEndTime())) {
                    try {
                        parsedDate = getDateByString(element.getLastBkpEndTime());
                    } catch (ParseException e1) {
                        parsedDate = null;
                        e1.printStackTrace();
                    }
                    if (parsedDate == null) {
                        lastBkpEndDiff = 200;
                    } else {
                        dt1 = new DateTime(parsedDate);
                        lastBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();
                    }
                }

                if (!StringUtils.isEmpty(element.getFirstBkpEndTime())) {
                    try {
                        parsedDate = getDateByString(element.getFirstBkpEndTime());
                    } catch (ParseException e1) {
                        parsedDate = null;
                        e1.printStackTrace();
                    }
                    if (parsedDate == null) {
                        firstBkpEndDiff = 200;
                    } else {
                        dt1 = new DateTime(parsedDate);
                        firstBkpEndDiff = Days.daysBetween(dt1, dt2).getDays();
                    }
                }

                // A last or current backup that is QUEUED or SCANNING keeps the device out of all
                // three protected outcomes below, whatever its dates.
                boolean queuedScanStatus = false;
                if (!StringUtils.isEmpty(element.getLastBkpStatus())) {
                    if (CPHelperConstant.BACKUP_STATUS.QUEUED.name().equalsIgnoreCase(element.getLastBkpStatus())
                            || CPHelperConstant.BACKUP_STATUS.SCANNING.name().equalsIgnoreCase(element.getLastBkpStatus())) {
                        queuedScanStatus = true;
                    }
                }
        
                if (!StringUtils.isEmpty(element.getCurrentBkpStatus())) {
                    if (CPHelperConstant.BACKUP_STATUS.QUEUED.name().equalsIgnoreCase(element.getCurrentBkpStatus())
                            || CPHelperConstant.BACKUP_STATUS.SCANNING.name().equalsIgnoreCase(element.getCurrentBkpStatus())) {
                        queuedScanStatus = true;
                    }
                }

                // Three outcomes, tried in order. A successful backup that ended inside the window
                // keeps its success times and goes to the performance list. Otherwise, a last
                // backup that ended inside the window with the current start more than N days
                // back, "-" or missing goes to the long-running list. Otherwise, a current start
                // or a first end inside the window still counts. Example with N = 7: success 10
                // days ago, last end 2 days ago and no current start (999) takes the second
                // branch.
                if (lastSuccessfulBkpEndDiff < noOfDaysToQuery && !queuedScanStatus) {
                    // consider in protectedusers..
                    protectedUsersBackupOverviewElementsList.add(element);
                    usersProtectedSet.add(element.getUserId());
                } else if (lastBkpEndDiff < noOfDaysToQuery && lastBkpStartDiff > noOfDaysToQuery && !queuedScanStatus) {
                    // consider in protectedusers and protectedcurrent backup list
                    usersProtectedSet.add(element.getUserId());
                    protectedUsersWithCurrBkpBackupOverviewElementsList.add(element);
                    // Clearing the success times makes the detail views show the last backup start
                    // and "-" for the end date once a first backup has completed, and "-" for both
                    // otherwise.
                    element.setLastSuccessfulBackupStartTime(null);
                    element.setLastSuccessfulBackupEndTime(null);
                } else if ((lastBkpStartDiff < noOfDaysToQuery || firstBkpEndDiff < noOfDaysToQuery) && !queuedScanStatus) {
                    // consider in protectedusers
                    usersProtectedSet.add(element.getUserId());
                    protectedUsersBackupOverviewElementsList.add(element);
                    element.setLastSuccessfulBackupStartTime(null);
                    element.setLastSuccessfulBackupEndTime(null);
                }

            });

            logger.debug("noOfUsersProtected......" + protectedUsersWithCurrBkpBackupOverviewElementsList.size()
                    + "...noOfUserHeardCount:" + usersHeardCountSet.size());

            // Setting count to agent reporting List in CloudOverViewElement
            logger.debug(".....noOfUsersProtected......" + usersProtectedSet.size() + "...noOfUserHeardCount:"
                    + usersHeardCountSet.size());
            // The atomic counters only receive the final set sizes here, after the parallel pass
            // has finished adding to the sets.
            noOfUserHeardCount.set(usersHeardCountSet.size());
            noOfUserProtected.set(usersProtectedSet.size());
            long noOfUsersProtectedPercentage = 0;
            // Protected percentage in integer arithmetic, computed only when both the protected
            // and heard counts are positive. Example: 8 protected of 10 heard gives 80, and 2 of 3
            // gives 66 because the division truncates.
            if (noOfUserProtected.get() > 0 && noOfUserHeardCount.get() > 0) {

                // Product types outside EXCHANGE, ODB, SHAREPOINT, GMAIL and GOOGLEDRIVE divide by
                // the heard-from count. Those five divide by uniqueUserNamesInDeviceCount instead,
                // and a value of 0 or less there gives 0 rather than a division.
                if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(reportQueryElement.getProductType()) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(reportQueryElement.getProductType())&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(reportQueryElement.getProductType()) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equals(reportQueryElement.getProductType())&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equals(reportQueryElement.getProductType())) {
                    logger.debug("....officeproduct5...."+noOfUserHeardCount);
                    noOfUsersProtectedPercentage = (noOfUserProtected.get() * 100) / (noOfUserHeardCount.get());
                } else {
                    logger.debug("....officeproduct2...."+uniqueUserNamesInDeviceCount);
                    // for sharepoint and onedrive, uniqueUserNamesInDeviceCount should be consider.
                    if(uniqueUserNamesInDeviceCount <=0) {
                        noOfUsersProtectedPercentage = 0;
                        logger.debug("....officeproduct3...."+uniqueUserNamesInDeviceCount);
                    }else {
                        logger.debug("....officeproduct4...."+uniqueUserNamesInDeviceCount);
                        noOfUsersProtectedPercentage = (noOfUserProtected.get() * 100)
                                / (uniqueUserNamesInDeviceCount);
                    }
                }

            } else {
                logger.debug("....officeproduct1...."+uniqueUserNamesInDeviceCount);
                noOfUsersProtectedPercentage = 0;
            }
            logger.debug(noOfUsersProtectedPercentage + "..noofousersprotected...." + noOfUserProtected.get() + "..total.."
                    + totalOverviews);
            // Stored as "count(percent%)", for example "8(80%)". A percentage that truncates to 0
            // also yields "0(0%)", so 1 protected of 200 heard is shown as 0 protected.
            if (noOfUsersProtectedPercentage != 0 && noOfUserProtected.get() != 0) {
                cloudOverviewElement.setNoOfUsersProtected(
                        (noOfUserProtected.get()) + "(" + noOfUsersProtectedPercentage + "%)");
            } else {
                cloudOverviewElement.setNoOfUsersProtected("0(0%)");
            }

            // Calculate Overview of Bkp devices for display
            if (noOfUserHeardCount.get() != 0 && totalOverviews != 0) {
                logger.debug("...noOfUsersHeardCount...." + noOfUserHeardCount.get() + "...totalOverviews.."
                        + totalOverviews + "......." + (noOfUserHeardCount.get() * 100 / totalOverviews));
                // Share of distinct users with connected devices that were heard from: 5 heard out
                // of 20 users gives 500 / 20 = 25 and the string "5(25%)". Either count at zero
                // gives "0(0%)".
                long noOfUsersHeardCountPercentage = ((noOfUserHeardCount.get() * 100) / (totalOverviews));
                logger.debug("...noOfUsersHeardCountPercentage..." + noOfUsersHeardCountPercentage);
                cloudOverviewElement.setNoOfUsersHeardCount(
                        noOfUserHeardCount.get() + "(" + noOfUsersHeardCountPercentage + "%)");
            } else {
                cloudOverviewElement.setNoOfUsersHeardCount("0(0%)");
            }

            // Counts are stored as formatted strings, so the Excel and PDF writers insert them
            // unchanged.
            cloudOverviewElement.setActiveBackupUsers(getFormattedValue(totalNoOfActiveBackupUsers));
            cloudOverviewElement.setUserWithOutDevices(getFormattedValue(usersCountInNotNames));
            cloudOverviewElement.setUserWithDevices(getFormattedValue(uniqueUserNamesInDeviceCount));
            cloudOverviewElement.setUserWithFirstBkpCompleted(getFormattedValue(noOfUsersOneBackupComplted));
            // The detail lists hold the same element objects classified above, including the
            // success times cleared for the second and third outcomes.
            cloudOverviewElement.setProtectedUsersBackupOverviewElementsList(protectedUsersBackupOverviewElementsList);
            cloudOverviewElement.setProtectedUsersWithCurrBkpBackupOverviewElementsList(protectedUsersWithCurrBkpBackupOverviewElementsList);

            // Report.DATA_PROTECTION_SCORECARD maps each product type to the outputs it allows. An
            // operation is served only when its flag is set and the requested operation type
            // matches, with operation types compared through their toString values.
            if (Report.DATA_PROTECTION_SCORECARD.getProducts().get(reportQueryElement.getProductType()).isView()
                    && ReportQueryElement.ReportOperation.GENERATE_VIEW.toString()
                            .equals(reportQueryElement.getOperationType().toString())) {
                logger.debug("generated view as per operationType, status completed");
                return cloudOverviewElement;
            }
            else if (Report.DATA_PROTECTION_SCORECARD.getProducts().get(reportQueryElement.getProductType()).isExcel()
                    && ReportQueryElement.ReportOperation.GENERATE_EXCEL.toString()
                            .equals(reportQueryElement.getOperationType().toString())) {
                createExcelOfBackupSummary(cloud, cloudOverviewElement, reportQueryElement, response);
                logger.debug("Data protection scorecard excel report generated successfully");
                // Excel sets status 200 explicitly and returns null; the file is reached through
                // the signedUrl header when one was set.
                response.setStatus(HttpServletResponse.SC_OK);
                return null;
            }else if (Report.DATA_PROTECTION_SCORECARD.getProducts().get(reportQueryElement.getProductType()).isPdf()
                    && ReportQueryElement.ReportOperation.GENERATE_PDF.toString()
                            .equals(reportQueryElement.getOperationType().toString())) {
                createPdfOfBackupSummary(cloud, cloudOverviewElement, reportQueryElement, response);
                logger.debug("Data protection scorecard pdf report generated successfully");
                return null;
            }
            else {
                // Reached for an unknown operation or one disabled for this product type; the
                // outer catch logs it and rethrows it.
                throw new Exception("Not a valid operation Type");
            }

        } catch (Exception e) {
            logger.error("An Exception has occurred while generating a report e={}", e);
            throw e;
        }

    } 

    /**
     * Formats a count with grouping separators for the default locale, so 12345 becomes 12,345
     * under an English locale and 0 stays 0.
     */
    private String getFormattedValue(long totalusers) {
        String formatedTotalUsers = "";
        NumberFormat myFormat = NumberFormat.getInstance();
        myFormat.setGroupingUsed(true);
        formatedTotalUsers = myFormat.format(totalusers);
        return formatedTotalUsers;
    }

    /**
     * Replaces the five characters that carry meaning in HTML with entities, so policy names, user
     * ids and device names render as literal text in the PDF markup. For example, R&D <x> becomes
     * R&amp;D &lt;x&gt;. Null comes back as null.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Parses a dd-MMM-yyyy HH:mm:ss string with a new SimpleDateFormat per call and zeroes hour
     * and minute, so callers get whole calendar-day differences. Empty input and "-" return null,
     * which callers turn into a difference of 200. Text that does not parse throws ParseException.
     */
    private Date getDateByString(String currentBkpStarted) throws ParseException {

        if (!StringUtils.isEmpty(currentBkpStarted) && !currentBkpStarted.equalsIgnoreCase("-")) {

            DateFormat format = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);

            Date parsedDate = format.parse(currentBkpStarted);
            parsedDate.setHours(0);
            parsedDate.setMinutes(0);
            return parsedDate;
        }
        return null;
    }

    /**
     * Builds a workbook with a Summary sheet and, when details are requested, DetailedView and
     * LongRunningBackups sheets. It writes the workbook through ExcelReportUtil and uploads it
     * only when the request has no display name. The two detail sheets share one set of user ids,
     * so for types other than SHAREPOINT and SERVER a user already on DetailedView is left off
     * LongRunningBackups. A null element does nothing.
     */
    private void createExcelOfBackupSummary(Cloud cloud, CloudOverviewElement cloudOverviewElement,
            ReportQueryElement reportQueryElement,HttpServletResponse response) throws Exception {
        if (cloudOverviewElement != null) {
            String productType =  reportQueryElement.getProductType();
            try (XSSFWorkbook workbook = new XSSFWorkbook()) {
                logger.debug(" Before creating excel for createExcelOfBackupSummary ...");
                List<List> recordToAdd;
                recordToAdd = updateValuesToExcelBackupSummary(cloudOverviewElement, reportQueryElement.getNoOfDays(), productType, reportQueryElement);
                excelReportUtil.createExcelSheet(recordToAdd, workbook, "Summary");

                if (reportQueryElement.isIncludeDetails()) {
                    Set<String> protectedUsersSet = new HashSet<>();
                    List<List> recordsToAdd1 = updateValuesToExcelForDetailedDPS(cloud,
                            cloudOverviewElement.getProtectedUsersBackupOverviewElementsList(),
                            System.currentTimeMillis(), reportQueryElement, "Backup performance details",protectedUsersSet,productType);
                    excelReportUtil.createExcelSheet(recordsToAdd1, workbook, "DetailedView");
                    List<List> recordsToAdd2 = updateValuesToExcelForDetailedDPS(cloud,
                            cloudOverviewElement.getProtectedUsersWithCurrBkpBackupOverviewElementsList(),
                            System.currentTimeMillis(), reportQueryElement, "Long running backup details",protectedUsersSet,productType);
                    excelReportUtil.createExcelSheet(recordsToAdd2, workbook, "LongRunningBackups");
                }

                // The workbook is written before any upload, and uploadreportsToBlob receives the
                // path returned here; getFileName()[0] is the base name used for both the file and
                // the upload.
                final String file = excelReportUtil.writeExcelForXlsx(cloud.getCloudId(), workbook, reportQueryElement,
                        Report.DATA_PROTECTION_SCORECARD.getFileName()[0], cloud.getCloudName());

                // With a display name set, the file is written but not uploaded, and no signedUrl
                // header is set.
                if (StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
                    logger.debug(" After creating excel for createExcelOfBackupSummary ...");
                    String url = blobStorageHelper.uploadreportsToBlob(cloud, file, Report.DATA_PROTECTION_SCORECARD.getFileName()[1],Report.DATA_PROTECTION_SCORECARD.getFileName()[0],false,0);
                    response.setHeader("signedUrl", url);
                }
            } catch (Exception e) {
                logger.debug(
                        "Exception while creating the excel sheet for Data protection scorecard" + e.getMessage());
                logger.debug("Exception while creating the excel sheet for Data protection scorecard" + e);
                throw e;
            }
        }
    }

    /**
     * Returns the Summary sheet as rows of strings: generation time, query inputs, a title row,
     * the Statistic/Values header and one row per statistic. The statistics shown depend on
     * product type in the same way as updateDPSOnPdf. SHAREPOINT gets 3; ODB, EXCHANGE, GMAIL and
     * GOOGLEDRIVE get 5 with no heartbeat row; SERVER and the remaining types get 6.
     */
    private List<List> updateValuesToExcelBackupSummary(CloudOverviewElement cloudOverviewElement, int noOfDays, String productType, ReportQueryElement reportQueryElement)
            throws Exception {
        logger.debug("inside the Report for updateValuesToExcelBackupSummary ");

        List<List> recordToAdd = new ArrayList<>();
        List<String> headerRow = new ArrayList<>();
        try {
            String currentDate = reportUtil.getTimeZoneShortFormat(System.currentTimeMillis());

            headerRow.add(DPS_CONSTANTS.STATISTIC.getHeaders());
            headerRow.add(DPS_CONSTANTS.VALUES.getHeaders());

            List<String> headerRow1 = new ArrayList<>();
            headerRow1.add(DPS_CONSTANTS.REPORT_GENERATED_ON.getHeaders() + currentDate);
            recordToAdd.add(headerRow1);

            List<String> userInputsRow = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            // Server policy names lose every hyphen-plus-digits part before display, so Nightly-42
            // becomes Nightly; other product types show names as stored. With no policy names the
            // row holds only the day count.
            if (!reportQueryElement.getPolicyNames().isEmpty()) {
                if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                    List<String> ServerPolicy = reportQueryElement.getPolicyNames().stream()
                            .map(policyName -> policyName.replaceAll("-\\d+", ""))
                            .collect(Collectors.toList());
                    String policyNames = String.join(", ", ServerPolicy);
                    sb.append(DPS_CONSTANTS.POLICY_NAME.getHeaders() + policyNames + "   ");
                }else {
                    String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
                    sb.append(DPS_CONSTANTS.POLICY_NAME.getHeaders() + policyNames + "   ");
                }
            }
            sb.append(DPS_CONSTANTS.NO_OF_DAYS.getHeaders() + reportQueryElement.getNoOfDays());
            userInputsRow.add(sb.toString());
            recordToAdd.add(userInputsRow);

            List<String> headerRow3 = new ArrayList<>();
            headerRow3.add(DPS_CONSTANTS.BACKUP_PERFORMANCE_SUMMARY.getHeaders());
            recordToAdd.add(headerRow3);
            recordToAdd.add(headerRow);

            // A new list is needed for each row because recordToAdd holds the lists themselves;
            // clearing and reusing headerRow would rewrite rows already added.
            headerRow = new ArrayList<>();
            if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
                headerRow.add(DPS_CONSTANTS.ACTIVE_SITES.getHeaders());
            }
            else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                headerRow.add(DPS_CONSTANTS.ACTIVE_SERVERS.getHeaders());
            }

            else {
                headerRow.add(DPS_CONSTANTS.ACTIVE_USERS.getHeaders());
            }

            headerRow.add("" + cloudOverviewElement.getActiveBackupUsers());
            recordToAdd.add(headerRow);

            // SHAREPOINT has no asset row; SERVER shows the same userWithDevices value with agent
            // wording.
            if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                headerRow = new ArrayList<>();
                headerRow.add(DPS_CONSTANTS.USERS_WITH_ASSET.getHeaders());
                headerRow.add("" + cloudOverviewElement.getUserWithDevices());
                recordToAdd.add(headerRow);
            }                        
            else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)){
                headerRow = new ArrayList<>();
                headerRow.add(DPS_CONSTANTS.SERVERS_WITH_AGENT.getHeaders());
                headerRow.add("" + cloudOverviewElement.getUserWithDevices());
                recordToAdd.add(headerRow);
            }

            headerRow = new ArrayList<>();
            if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
                headerRow.add(DPS_CONSTANTS.FULL_BACKUP_SITES.getHeaders());
            }
            else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                headerRow.add(DPS_CONSTANTS.FULL_BACKUP_SERVERS.getHeaders());
            }
            else {
                headerRow.add(DPS_CONSTANTS.FULL_BACKUP_USERS.getHeaders());
            }
            headerRow.add("" +cloudOverviewElement.getUserWithFirstBkpCompleted());
            recordToAdd.add(headerRow);

            if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                headerRow = new ArrayList<>();
                headerRow.add(DPS_CONSTANTS.USERS_WITHOUT_ASSET.getHeaders());
                headerRow.add("" + cloudOverviewElement.getUserWithOutDevices());
                recordToAdd.add(headerRow);
            }
            else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                headerRow = new ArrayList<>();
                headerRow.add(DPS_CONSTANTS.SERVERS_WITHOUT_AGENT.getHeaders());
                headerRow.add("" + cloudOverviewElement.getUserWithOutDevices());
                recordToAdd.add(headerRow);
            }

            // The heartbeat row appears for SERVER and for types outside the six listed, which are
            // exactly the types whose protected percentage divides by the heard-from count.
            if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equals(productType)&& !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equals(productType)) {
                headerRow = new ArrayList<>();
                headerRow.add(DPS_CONSTANTS.USERS_WITH_HEARTBEAT.getHeaders() + noOfDays+ " days");
                headerRow.add("" + cloudOverviewElement.getNoOfUsersHeardCount());
                recordToAdd.add(headerRow);
            }
            else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)){
                headerRow = new ArrayList<>();
                headerRow.add(DPS_CONSTANTS.SERVERS_WITH_HEARTBEAT.getHeaders() + noOfDays+ " days");
                headerRow.add("" + cloudOverviewElement.getNoOfUsersHeardCount());
                recordToAdd.add(headerRow);
            }

            // The protected row always closes the summary; its value is the "count(percent%)"
            // string built in generateReport.
            headerRow = new ArrayList<>();
            if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
                headerRow.add("No. of Sites which have been protected in the last " + noOfDays+ " days");
            }
            else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)){
                headerRow.add(DPS_CONSTANTS.SERVERS_PROTECTED_LAST.getHeaders() + noOfDays+ " days");
            }
            else {
                headerRow.add(DPS_CONSTANTS.USERS_ASSETS_PROTECTED_LAST.getHeaders() + noOfDays+ " days");
            }
            headerRow.add("" + cloudOverviewElement.getNoOfUsersProtected());
            recordToAdd.add(headerRow);
        } catch (Exception e) {
            throw e;
        }
        return recordToAdd;
    }

    /**
     * Returns one detail sheet: generation time, query inputs, the given heading, a header row,
     * one row per listed element and a trailing empty row. Columns depend on product type and
     * heading, and each data row must follow the header's column order, so a column added to one
     * side needs its matching branch on the other. protectedUsersSet is updated here and read
     * again by the caller's second call.
     */
    private List<List> updateValuesToExcelForDetailedDPS(Cloud cloud, List<BackupOverviewElement> protectedUsersBackupOverviewElementsList,
            long reportDate, ReportQueryElement reportQueryElement,String header,Set<String> protectedUsersSet,String productType) throws Exception {

        List<List> recordToAdd = new ArrayList<>();
        List<String> headerRow = new ArrayList<>();
        try {

            // SHAREPOINT rows begin with the site name and have neither User ID nor Last Heard
            // Date; SERVER rows begin with the server name and have no User ID.
            if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
                headerRow.add(DPS_CONSTANTS.SITE_NAME.getHeaders());
                headerRow.add("SharePoint Policy Name");

                headerRow.add("First Backup Start Date");
                headerRow.add("First Backup End Date");
                headerRow.add("Most Recent Backup Start Date");
                headerRow.add("Most Recent Backup End Date");
                headerRow.add("Total Data Backed Up");
            }
            else {
                if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                    headerRow.add("Server Name");
                }
                else {
                    headerRow.add("User ID");
                    headerRow.add("Asset Name");
                }
                headerRow.add("Policy Name");
                headerRow.add("First Backup Start Date");
                headerRow.add("First Backup End Date");
                headerRow.add("Most Recent Backup Start Date");
                headerRow.add("Most Recent Backup End Date");
                // exchange doesn't have lastHeart Time
                if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType)) {
                    // Left out for ODB and EXCHANGE (and SHAREPOINT through the branch above),
                    // matching the product-type check before the last-heard cell in each row.
                    headerRow.add("Last Heard Date");
                }
                headerRow.add("Total Data Backed Up");
                // Only the long-running sheet gets a size column for the backup in progress,
                // matched by the extra cell at the end of each row.
                if (header.equalsIgnoreCase("Long running backup details")) {
                    headerRow.add("Most Recent Backup Size");
                }
            }

            List<String> headerRow1 = new ArrayList<>();
            headerRow1.add(DPS_CONSTANTS.REPORT_GENERATED_ON.getHeaders()
                    + reportUtil.getTimeZoneShortFormat(System.currentTimeMillis()));
            recordToAdd.add(headerRow1);

            List<String> userInputsRow = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            if (!reportQueryElement.getPolicyNames().isEmpty()) {
                if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                    List<String> ServerPolicy = reportQueryElement.getPolicyNames().stream()
                            .map(policyName -> policyName.replaceAll("-\\d+", ""))
                            .collect(Collectors.toList());
                    String policyNames = String.join(", ", ServerPolicy);
                    sb.append(DPS_CONSTANTS.POLICY_NAME.getHeaders() + policyNames + "   ");
                }else {
                    String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
                    sb.append(DPS_CONSTANTS.POLICY_NAME.getHeaders() + policyNames + "   ");
                }
            }
            sb.append(DPS_CONSTANTS.NO_OF_DAYS.getHeaders() + reportQueryElement.getNoOfDays());
            userInputsRow.add(sb.toString());
            recordToAdd.add(userInputsRow);

            List<String> headerRow3 = new ArrayList<>();
            headerRow3.add(header);
            recordToAdd.add(headerRow3);

            recordToAdd.add(headerRow);

            for (BackupOverviewElement backupOverviewElement : protectedUsersBackupOverviewElementsList) {
                List<String> firstRow = new ArrayList<>();
                // For user-based types each user appears once across both detail sheets: the first
                // of their devices in sort order is written and later ones are skipped. SHAREPOINT
                // and SERVER list every element.
                if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                    if (protectedUsersSet.contains(backupOverviewElement.getUserId())) {
                        // user already added, so no need to add user.
                        logger.debug("user already added to the excel so skip this device...");
                        continue;
                    } else {
                        protectedUsersSet.add(backupOverviewElement.getUserId());
                        firstRow.add(backupOverviewElement.getUserId());
                    }
                }

                if (!StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
                    firstRow.add(backupOverviewElement.getDeviceName());
                }else{
                    firstRow.add("-");
                }
                if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
                    if (!StringUtils.isEmpty(backupOverviewElement.getSpPolicyName())) {
                        firstRow.add(backupOverviewElement.getSpPolicyName());
                    }else{
                        firstRow.add("-");
                    }
                }else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType)) {
                    if (!StringUtils.isEmpty(backupOverviewElement.getOneDrivePolicyName())) {
                        firstRow.add(backupOverviewElement.getOneDrivePolicyName());
                    }else{
                        firstRow.add("-");
                    }
                }else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType)) {
                    if (!StringUtils.isEmpty(backupOverviewElement.getExchangePolicyName())) {
                        firstRow.add(backupOverviewElement.getExchangePolicyName());
                    }else{
                        firstRow.add("-");
                    }
                }
                else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                    if (!StringUtils.isEmpty(backupOverviewElement.getPolicyName())) {
                        // Server policy names drop hyphen-plus-digits parts here too, matching the
                        // policy names in the inputs row.
                        firstRow.add(backupOverviewElement.getPolicyName().replaceAll("-\\d+", ""));
                    }else{
                        firstRow.add("-");
                    }
                }
                else {
                    if (!StringUtils.isEmpty(backupOverviewElement.getPolicyName())) {
                        firstRow.add(backupOverviewElement.getPolicyName());
                    }else{
                        firstRow.add("-");
                    }
                }

                // The first backup start is resolved by ReportUtil from the element; a blank
                // formatted value shows "-".
                long firstBkpStartTime = reportUtil.getFirstBkpStartTime(backupOverviewElement);
                if (!StringUtils.isEmpty(reportUtil.getDateInFormat(firstBkpStartTime, DD_MMM_YYYY))) {
                    firstRow.add(reportUtil.getDateInFormat(firstBkpStartTime, DD_MMM_YYYY));
                }else{
                    firstRow.add("-");
                }

                // The time is converted before the emptiness check, but it is only written when a
                // first end time exists.
                long firstbackupEndTime = reportUtil.getTime(backupOverviewElement.getFirstBkpEndTime());
                if (!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
                    firstRow.add(reportUtil.getDateInFormat(firstbackupEndTime, DD_MMM_YYYY));
                }else{
                    firstRow.add("-");
                }


                String lastSuccessfulBackupEndTime = backupOverviewElement.getLastSuccessfulBackupEndTime();
                String lastSuccessfulBackupEndDate = "";
                // Most-recent backup dates are shown only once a first backup has ended; otherwise
                // both cells are "-".
                boolean isFirstBkpCompleted = !StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime()); 
                
                String lastSuccessBkpStartDate = "";
                
                // When either success time is missing, the element's own success start is
                // overwritten with its last backup start and the end cell stays "-". The change is
                // made on the element object, so anything reading it afterwards sees the
                // substituted start.
                if (isFirstBkpCompleted) {
                    // if first bkp completed and last successfulbkpStart or endtime is empty, then assign last bkp Start.
                    if (StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupStartTime())
                            || StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {     
                        backupOverviewElement.setLastSuccessfulBackupStartTime(backupOverviewElement.getLastBkpStartTime());
                        lastSuccessfulBackupEndTime = null;
                    }
    
                    long lstBkpStartTime = reportUtil.getTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
                    if (StringUtils.isNotEmpty(lastSuccessfulBackupEndTime)) {
                        long lstBkpEndTime = reportUtil.getTime(lastSuccessfulBackupEndTime);
                        lastSuccessfulBackupEndDate = reportUtil.getDateInFormat(lstBkpEndTime, DD_MMM_YYYY);
                    }
                    lastSuccessBkpStartDate = reportUtil.getDateInFormat(lstBkpStartTime, DD_MMM_YYYY);
                }else {
                    lastSuccessBkpStartDate = null;
                    lastSuccessfulBackupEndDate = null;
                }
                if (!StringUtils.isEmpty(lastSuccessBkpStartDate)) {
                    firstRow.add(lastSuccessBkpStartDate);
                }else{
                    firstRow.add("-");
                }

                if (!StringUtils.isEmpty(lastSuccessfulBackupEndDate)) {
                    firstRow.add(lastSuccessfulBackupEndDate);
                }else{
                    firstRow.add("-");
                }

                // The Last Heard Date cell is skipped for SHAREPOINT, ODB and EXCHANGE, matching
                // the header row.
                if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equalsIgnoreCase(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType)) {
                    // With no access time and none of the three end times, the cell is "-".
                    // Otherwise the later of the formatted access time and the last backup end
                    // time is taken, and equal times pick the access time. That is replaced by the
                    // last successful end if it is later, and only its date part is shown.
                    String lastHeardDate = "";
                    // either lastBkpEndTime ( batch details) or last accessed time ( LastHearDaterdeviceOverview)
                    
                    // we have to compare device with lastbackup batch entry and with last accessed time
                    if (backupOverviewElement.getLastAccessedTime() <= 0 && !StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime()) && !StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())
                            && !StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {
                        firstRow.add("-");
                    } else {
                        String lastAccessTime = reportUtil.getDateInFormat(backupOverviewElement.getLastAccessedTime(),
                                DD_MMM_YYYY_HH_MM_SS);

                        if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
                            lastHeardDate = lastAccessTime;
                        } else {
                            // no last accessed time, so use the last backup end time.
                            if (backupOverviewElement.getLastAccessedTime() <= 0) {
                                lastHeardDate = backupOverviewElement.getLastBkpEndTime();
                            } else {
                                SimpleDateFormat sdf = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);
                                // Both strings are parsed with the same full pattern so they
                                // compare to the second. An unparsable last backup end time throws
                                // ParseException out of this method, which fails the whole Excel
                                // report.
                                Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());
                                Date lastAgentAccessTime = sdf.parse(lastAccessTime);
                                if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
                                    lastHeardDate = backupOverviewElement.getLastBkpEndTime();
                                } else {
                                    lastHeardDate = lastAccessTime;
                                }
                            }

                        }
                        long lastHeardDateTime = reportUtil.getTime(lastHeardDate);
                        if (!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
                            long lstsuccessBkpEndTime = reportUtil.getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
                            // Example: an agent heard from 5 days ago with a last successful
                            // backup ending 1 day ago shows the date of 1 day ago.
                            if(lastHeardDateTime < lstsuccessBkpEndTime) {
                                lastHeardDate = reportUtil.getDateInFormat(lstsuccessBkpEndTime,DD_MMM_YYYY_HH_MM_SS);
                            }
                        }

                        long lastHeardTimeStamp = reportUtil.getTime(lastHeardDate);
                        firstRow.add(reportUtil.getDateInFormat(lastHeardTimeStamp, DD_MMM_YYYY));
                    }

                }

                // Storage is written as the element holds it, after all date columns.
                firstRow.add(backupOverviewElement.getStorageUtilized());
                if (header.equalsIgnoreCase("Long running backup details")) {
                    firstRow.add(backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFiles());
                }
                recordToAdd.add(firstRow);
            }
        } catch (Exception e) {
            throw e;
        }
        //adding empty row for seperating out of detailed view and long running backups
        List<String> emptyRow = new ArrayList<String>();
        emptyRow.add("");
        recordToAdd.add(emptyRow);
        
        return recordToAdd;
    }

    /**
     * Builds one HTML document holding the inputs, the summary table and, optionally, detail
     * tables each on a new page. It renders the document to a temp PDF, has PdfReportUtil write a
     * watermarked copy to the final path and uploads that copy, putting its URL in the signedUrl
     * header. Errors are printed and rethrown.
     */
    private void createPdfOfBackupSummary(Cloud cloud, CloudOverviewElement cloudOverviewElement,
            ReportQueryElement reportQueryElement,HttpServletResponse response) throws Exception {
        Map<String, Integer> pdfColSpanMap = new HashMap<>();
        String productType = reportQueryElement.getProductType();
        int cloudId = cloud.getCloudId();
        String cloudName = cloud.getCloudName();
        long millSec = System.currentTimeMillis();
        // Both names share one millisecond stamp, so they pair up: base name + "temp_" + stamp +
        // ".pdf", and base name + "_" + stamp + ".pdf", in the cloud's folder under REPORT_PATH.
        String tempFile =  "/zallavia/" + REPORT_PATH +cloudName +"/" + Report.DATA_PROTECTION_SCORECARD.getFileName()[0] + "temp_" + millSec + PDF_EXTENSION;
        String file =  "/zallavia/" + REPORT_PATH +cloudName +"/" + Report.DATA_PROTECTION_SCORECARD.getFileName()[0] + "_" + millSec + PDF_EXTENSION;
     // Create HTML content
        StringBuilder htmlContent = new StringBuilder();
        // The same generation time is repeated at the top of every detail page.
        String currentDate = reportUtil.getTimeZoneShortFormat(System.currentTimeMillis());
        htmlContent.append("<!DOCTYPE html>")
        .append("<html>")
        .append("<head>")
        .append("<style>")
        .append(".page-break { page-break-before: always; }")
        .append(" body {font-family: Arial, sans-serif;}")
        .append("table { width: 100%; border-collapse: collapse;table-layout: fixed }")
        .append("table, th, td { border: 1px solid black; }")
        .append("th, td { padding: 5px; text-align: left; word-wrap: break-word; }")
        .append("th { background-color: #f2f2f2; font-size: 10px; }") // Adjust font size for header
        .append(".col-1 { max-width: 30px;width: 20px; }")
        .append("td { word-wrap: break-word; font-size: 10px; }") // Adjust font size for cells
        .append("</style>")
        .append("</head>")
        .append("<body>")
        .append("<p>" + DPS_CONSTANTS.REPORT_GENERATED_ON.getHeaders() + currentDate + "</p>");
       
        if (!reportQueryElement.getPolicyNames().isEmpty()) {
            if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                List<String> ServerPolicy = reportQueryElement.getPolicyNames().stream()
                        .map(policyName -> policyName.replaceAll("-\\d+", ""))
                        .collect(Collectors.toList());
                String policyNames = String.join(", ", ServerPolicy);
                // Policy names are escaped because they are placed directly into the HTML.
                htmlContent.append("<p>" + DPS_CONSTANTS.POLICY_NAME.getHeaders() + escapeHtml(policyNames) + "</p>");
            }else {
                String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
                htmlContent.append("<p>" + DPS_CONSTANTS.POLICY_NAME.getHeaders() + escapeHtml(policyNames) + "</p>");
            }
        }
        htmlContent.append("<p>" + DPS_CONSTANTS.NO_OF_DAYS.getHeaders() + reportQueryElement.getNoOfDays() + "</p>");
        try {
            // Order matters: headerOfPdfForDPS opens the table and writes its header row,
            // updateDPSOnPdf appends the statistic rows, and the table is closed before any detail
            // page begins.
            headerOfPdfForDPS(htmlContent);
            updateDPSOnPdf(cloudOverviewElement, htmlContent,reportQueryElement.getNoOfDays(), productType);

            htmlContent.append("</table>");
            
            if (reportQueryElement.isIncludeDetails()) {            
                Set<String> protectedUsersSet = new HashSet<>();
                reportQueryElement.setProductType(productType);
                // Empty lists are skipped, so no page break or empty table is written for them.
                // The shared set keeps a user already listed in the first table out of the second.
                if (cloudOverviewElement.getProtectedUsersBackupOverviewElementsList().size() > 0 ) {
                    CreateDeatiledViewForDPS(cloud,
                            cloudOverviewElement.getProtectedUsersBackupOverviewElementsList(), reportQueryElement,currentDate,htmlContent,"Backup performance details",protectedUsersSet);
                }

                if (cloudOverviewElement.getProtectedUsersWithCurrBkpBackupOverviewElementsList().size() > 0) {
                    CreateDeatiledViewForDPS(cloud,
                            cloudOverviewElement.getProtectedUsersWithCurrBkpBackupOverviewElementsList(),
                            reportQueryElement,currentDate, htmlContent,"Long running backup details",protectedUsersSet);
                }
            }
            
            htmlContent.append("</body>")
                    .append("</html>");
            logger.debug(htmlContent + "htmlContent............");
            // Failures in rendering or upload are printed and rethrown.
            try {
                // create directory for temp file
                excelReportUtil.createDirs(new File(tempFile).getParent());

                // The temp file's folder is created first so FileOutputStream can open it. The
                // stream is closed at the end of this block, before addWatermarkToPDF reads the
                // temp file, so the rendered output is complete when it is read.
                try (OutputStream outputStream = new FileOutputStream(new File(tempFile))) {
                    PdfRendererBuilder builder = new PdfRendererBuilder();
                    // A null base URI gives the HTML no base for relative resources; all styling
                    // is inline in the document.
                    builder.withHtmlContent(htmlContent.toString(), null);
                    // The larger 700 by 1150 mm page gives the many-column detail tables room; the
                    // summary alone uses 210 by 297 mm.
                    if (reportQueryElement.isIncludeDetails()) {
                        builder.useDefaultPageSize(700, 1150, BaseRendererBuilder.PageSizeUnits.MM);
                    } else {
                        builder.useDefaultPageSize(210, 297, BaseRendererBuilder.PageSizeUnits.MM);
                    }
                    builder.toStream(outputStream);
                    builder.run();
                }
                logger.debug("PDF created successfully at " + tempFile);
                logger.debug("PDF created successfully.");

                // The watermarked final file, not the temp file, is what gets uploaded.
                pdfReportUtil.addWatermarkToPDF(tempFile, file, cloudId);
                String url = blobStorageHelper.uploadreportsToBlob(cloud, file,Report.DATA_PROTECTION_SCORECARD.getFileName()[1],Report.DATA_PROTECTION_SCORECARD.getFileName()[0],false,0);
                response.setHeader("signedUrl", url);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            logger.debug(
                    "Exception while creating the pdf sheet for Data protection scorecard" + e.getMessage());
            logger.debug("Exception while creating the pdf sheet for Data protection scorecard" + e);
            throw e;
        }
    }

    /**
     * Opens the summary table and writes its three headers; the col-1 class from the stylesheet
     * narrows the serial-number column. The table is left open for updateDPSOnPdf.
     */
    private void headerOfPdfForDPS(StringBuilder htmlContent) throws Exception {
        htmlContent.append("<table>").append("<tr>")
                .append("<th class=\"col-1\">" + DPS_CONSTANTS.SL_NO.getHeaders() + "</th>");
        htmlContent.append("<th >" + DPS_CONSTANTS.STATISTIC.getHeaders() + "</th>");
        htmlContent.append("<th >" + DPS_CONSTANTS.VALUES.getHeaders() + "</th>");
        htmlContent.append("</tr>");
    }
   
    /**
     * Appends one row per statistic with a running serial number. Rows and labels are chosen by
     * product type in the same way as the Excel summary: SHAREPOINT rows are numbered 1 to 3; ODB,
     * EXCHANGE, GMAIL and GOOGLEDRIVE 1 to 5; SERVER and the other types 1 to 6. Values are the
     * preformatted strings on the element.
     */
    private void updateDPSOnPdf(CloudOverviewElement cloudOverviewElement, StringBuilder htmlContent, int noOfDays, String productType) throws Exception{
          
        long slno = 0L;
        if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
            slno++;
            htmlContent.append("<tr>");
            htmlContent.append("<td>" + slno + "</td>");
            htmlContent.append("<td>" + DPS_CONSTANTS.ACTIVE_SITES.getHeaders() + "</td>");
            htmlContent.append("<td>" + cloudOverviewElement.getActiveBackupUsers() + "</td>");
            htmlContent.append("</tr>");
        }
        else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                slno++;
                htmlContent.append("<tr>");
                htmlContent.append("<td>" + slno + "</td>");
                htmlContent.append("<td>" + DPS_CONSTANTS.ACTIVE_SERVERS.getHeaders() + "</td>");
                htmlContent.append("<td>" + cloudOverviewElement.getActiveBackupUsers() + "</td>");
                htmlContent.append("</tr>");
        }
        else {
            slno++;
            htmlContent.append("<tr>");
            htmlContent.append("<td>" + slno + "</td>");
            htmlContent.append("<td>" + DPS_CONSTANTS.ACTIVE_USERS.getHeaders() + "</td>");
            htmlContent.append("<td>" + cloudOverviewElement.getActiveBackupUsers() + "</td>");
            htmlContent.append("</tr>");
        }
        if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
            slno++;
            htmlContent.append("<tr>");
            htmlContent.append("<td>" + slno + "</td>");
            htmlContent.append("<td>" + DPS_CONSTANTS.USERS_WITH_ASSET.getHeaders() + "</td>");
            htmlContent.append("<td>" + cloudOverviewElement.getUserWithDevices() + "</td>");
            htmlContent.append("</tr>");
        }
        else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                slno++;
                htmlContent.append("<tr>");
                htmlContent.append("<td>" + slno + "</td>");
                htmlContent.append("<td>" + DPS_CONSTANTS.SERVERS_WITH_AGENT.getHeaders() + "</td>");
                htmlContent.append("<td>" + cloudOverviewElement.getUserWithDevices() + "</td>");
                htmlContent.append("</tr>");
        }
        
        if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
            slno++;
            htmlContent.append("<tr>");
            htmlContent.append("<td>" + slno + "</td>");
            htmlContent.append("<td>" + DPS_CONSTANTS.FULL_BACKUP_SITES.getHeaders() + "</td>");
            htmlContent.append("<td>" + cloudOverviewElement.getUserWithFirstBkpCompleted() + "</td>");
            htmlContent.append("</tr>");
        }
        else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                slno++;
                htmlContent.append("<tr>");
                htmlContent.append("<td>" + slno + "</td>");
                htmlContent.append("<td>" + DPS_CONSTANTS.FULL_BACKUP_SERVERS.getHeaders() + "</td>");
                htmlContent.append("<td>" + cloudOverviewElement.getUserWithFirstBkpCompleted() + "</td>");
                htmlContent.append("</tr>");
        }
        else {
            slno++;
            htmlContent.append("<tr>");
            htmlContent.append("<td>" + slno + "</td>");
            htmlContent.append("<td>" + DPS_CONSTANTS.FULL_BACKUP_USERS.getHeaders() + "</td>");
            htmlContent.append("<td>" + cloudOverviewElement.getUserWithFirstBkpCompleted() + "</td>");
            htmlContent.append("</tr>");
        }
        
        if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
            slno++;
            htmlContent.append("<tr>");
            htmlContent.append("<td>" + slno + "</td>");
            htmlContent.append("<td>" + DPS_CONSTANTS.USERS_WITHOUT_ASSET.getHeaders() + "</td>");
            htmlContent.append("<td>" + cloudOverviewElement.getUserWithOutDevices() + "</td>");
            htmlContent.append("</tr>");
        }
        else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                slno++;
                htmlContent.append("<tr>");
                htmlContent.append("<td>" + slno + "</td>");
                htmlContent.append("<td>" + DPS_CONSTANTS.SERVERS_WITHOUT_AGENT.getHeaders() + "</td>");
                htmlContent.append("<td>" + cloudOverviewElement.getUserWithOutDevices() + "</td>");
                htmlContent.append("</tr>");
        }
        
        // Heartbeat row: SERVER gets server wording, types outside the six listed get user
        // wording, and the other five get no row, which lowers their later serial numbers by one.
        if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)
                && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equals(productType)) {
            slno++;
            htmlContent.append("<tr>");
            htmlContent.append("<td>" + slno + "</td>");
            htmlContent.append("<td>" + DPS_CONSTANTS.USERS_WITH_HEARTBEAT.getHeaders() + noOfDays + " days" + "</td>");
            htmlContent.append("<td>" + cloudOverviewElement.getNoOfUsersHeardCount() + "</td>");
            htmlContent.append("</tr>");
        }
        else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
            slno++;
            htmlContent.append("<tr>");
            htmlContent.append("<td>" + slno + "</td>");
            htmlContent.append("<td>" + DPS_CONSTANTS.SERVERS_WITH_HEARTBEAT.getHeaders() + noOfDays + " days" + "</td>");
            htmlContent.append("<td>" + cloudOverviewElement.getNoOfUsersHeardCount() + "</td>");
            htmlContent.append("</tr>");
        }
        
        if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
            slno++;
            htmlContent.append("<tr>");
            htmlContent.append("<td>" + slno + "</td>");
            htmlContent.append("<td>" + DPS_CONSTANTS.SITES_PROTECTED_LAST.getHeaders() + noOfDays + " days" + "</td>");
            htmlContent.append("<td>" + cloudOverviewElement.getNoOfUsersProtected() + "</td>");
            htmlContent.append("</tr>");
        }
        else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
            slno++;
            htmlContent.append("<tr>");
            htmlContent.append("<td>" + slno + "</td>");
            htmlContent.append("<td>" + DPS_CONSTANTS.SERVERS_PROTECTED_LAST.getHeaders() + noOfDays + " days" + "</td>");
            htmlContent.append("<td>" + cloudOverviewElement.getNoOfUsersProtected() + "</td>");
            htmlContent.append("</tr>");
        }
        else {
            slno++;
            htmlContent.append("<tr>");
            htmlContent.append("<td>" + slno + "</td>");
            htmlContent.append("<td>" + DPS_CONSTANTS.USERS_ASSETS_PROTECTED_LAST.getHeaders() + noOfDays + " days" + "</td>");
            htmlContent.append("<td>" + cloudOverviewElement.getNoOfUsersProtected() + "</td>");
            htmlContent.append("</tr>");
        }
        

    }
    
    /**
     * Starts a new page with the generation time, policy filter and day count, then writes one
     * detail table. SHAREPOINT uses site columns and "_" for missing values; other types use user
     * or server columns and "-". An empty list writes nothing.
     */
    private void CreateDeatiledViewForDPS(Cloud cloud,
            List<BackupOverviewElement> backupOverviewElementList, ReportQueryElement reportQueryElement,String currentDate, StringBuilder htmlContent,String heading, Set<String> protectedUsersSet) {
        
        if (backupOverviewElementList.size() == 0)
            return;

        Map<String, Integer> pdfColSpanMap = new HashMap<>();
        if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
                .equals(reportQueryElement.getProductType())) {
            htmlContent.append("<div class=\"page-break\"></div>");
            htmlContent.append("<p>" + DPS_CONSTANTS.REPORT_GENERATED_ON.getHeaders() + currentDate + "</p>");
            if (!reportQueryElement.getPolicyNames().isEmpty()) {
                String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
                htmlContent.append("<p>" + DPS_CONSTANTS.POLICY_NAME.getHeaders() + escapeHtml(policyNames) + "</p>");
            }
            htmlContent.append("<p>No. of Days: " + reportQueryElement.getNoOfDays() + "</p>");
            // Passes the column values to PdfReportUtil into pdfColSpanMap; the table rows
            // themselves are then written from the original elements.
            getCloudOverviewElementForDPSSharePointPdf(backupOverviewElementList, pdfColSpanMap,heading);
            HeaderOfPdfForDetailedViweofDPSSharePoint(htmlContent,heading);
            updatePdfForDetailedViweofDPSSharePoint(cloud, backupOverviewElementList, htmlContent,heading,protectedUsersSet);
        }
        else {
            getCloudOverviewElementForDPSPdf(backupOverviewElementList, pdfColSpanMap,heading,reportQueryElement.getProductType());
            htmlContent.append("<div class=\"page-break\"></div>");
            htmlContent.append("<p>" + DPS_CONSTANTS.REPORT_GENERATED_ON.getHeaders() + currentDate + "</p>");
            if (!reportQueryElement.getPolicyNames().isEmpty()) {
                String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
                htmlContent.append("<p>" + DPS_CONSTANTS.POLICY_NAME.getHeaders() + escapeHtml(policyNames) + "</p>");
            }
            htmlContent.append("<p>No. of Days: " + reportQueryElement.getNoOfDays() + "</p>");
            HeaderOfPdfForDetailedViweofDPS(htmlContent,heading,reportQueryElement.getProductType());
            updatePdfForDetailedViweofDPS(cloud, backupOverviewElementList, htmlContent,heading,protectedUsersSet,reportQueryElement.getProductType());
        }
    }
    
    /**
     * Copies the displayed fields of each element into a new BackupOverviewElement, and passes
     * each column's value to setColspanForPdf under its column title, with the backup size
     * included only for the long-running heading. Returns the copies in input order.
     */
    private List<BackupOverviewElement> getCloudOverviewElementForDPSSharePointPdf(
            List<BackupOverviewElement> backupOverviewElementList, Map<String, Integer> pdfColSpanMap,String heading) {
        List<BackupOverviewElement> backupOverviewList = new ArrayList<>();
        for (BackupOverviewElement backupOverviewElement : backupOverviewElementList) {
            BackupOverviewElement bkpOverviewElement = new BackupOverviewElement();
            bkpOverviewElement.setDeviceName(backupOverviewElement.getDeviceName());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, DPS_CONSTANTS.SITE_NAME.getHeaders(),
                    backupOverviewElement.getDeviceName());

            bkpOverviewElement.setPolicyName(backupOverviewElement.getPolicyName());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "SharePoint Policy Name",
                    backupOverviewElement.getPolicyName());

            bkpOverviewElement.setFirstBkpStartTime(backupOverviewElement.getFirstBkpStartTime());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "First Backup Start Date",
                    backupOverviewElement.getFirstBkpStartTime());

            bkpOverviewElement.setFirstBkpEndTime(backupOverviewElement.getFirstBkpEndTime());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "First Backup End Date",
                    backupOverviewElement.getFirstBkpEndTime());

            bkpOverviewElement.setLastSuccessfulBackupStartTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "Most Recent Backup Start Date",
                    backupOverviewElement.getLastSuccessfulBackupStartTime());

            bkpOverviewElement.setLastSuccessfulBackupEndTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "Most Recent Backup End Date",
                    backupOverviewElement.getLastSuccessfulBackupEndTime());

            bkpOverviewElement.setStorageUtilized(backupOverviewElement.getStorageUtilized());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "Total Data Backed Up",
                    backupOverviewElement.getStorageUtilized());
            
            if (heading.equalsIgnoreCase("Long running backup details")) {
                pdfReportUtil.setColspanForPdf(pdfColSpanMap, "Most Recent Backup Size",
                        backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFiles());
                bkpOverviewElement.setCurrentlyRunningBkpTotalSizeOfFiles(backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFiles());
            }
               
            backupOverviewList.add(bkpOverviewElement);

        }

        return backupOverviewList;
    }
    /**
     * Writes the SHAREPOINT detail header: seven titles, or eight with the long-running size. They
     * must match the cells written per row in updatePdfForDetailedViweofDPSSharePoint, which adds
     * the rows and closes the table.
     */
    private void HeaderOfPdfForDetailedViweofDPSSharePoint(StringBuilder htmlContent,String heading) {
        
        htmlContent.append("<table>").append("<tr>");
        htmlContent.append("<th>Site Name</th>");
        
        htmlContent.append("<th>SharePoint Policy Name</th>");
        htmlContent.append("<th>First Backup Start Date</th>");
        htmlContent.append("<th>First Backup End Date</th>");
        htmlContent.append("<th>Most Recent Backup Start Date</th>");
        htmlContent.append("<th>Most Recent Backup End Date</th>");
        htmlContent.append("<th>Total Data Backed Up</th>");
    
        if (heading.equalsIgnoreCase("Long running backup details")) {
            htmlContent.append("<th>Most Recent Backup Size</th>");
        }
        
        htmlContent.append("</tr>");
    }
    /**
     * Writes one row per site in list order and closes the table. Every element goes through the
     * shared user-id set, so a site whose user id was already written, in this table or the
     * previous one, is skipped.
     */
    private void updatePdfForDetailedViweofDPSSharePoint(Cloud cloud,
            List<BackupOverviewElement> backupBatchelementList, StringBuilder htmlContent,
            String header, Set<String> protectedUsersSet) {

        long slno = 0L;
        for (BackupOverviewElement backupOverviewElement : backupBatchelementList) {
            if (protectedUsersSet.contains(backupOverviewElement.getUserId())) {
                // user already added, so no need to add user.
                logger.debug("user already added to the excel so skip this device...");
                continue;
            } else {
                protectedUsersSet.add(backupOverviewElement.getUserId());
                htmlContent.append("<tr>");
            }

            if (!StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
                htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getDeviceName()) + "</td>");
            }else{
                // SHAREPOINT rows use "_" rather than "-" for missing values throughout.
                htmlContent.append("<td>_</td>");
            }
            
            if (!StringUtils.isEmpty(backupOverviewElement.getSpPolicyName())) {
                htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getSpPolicyName()) + "</td>");
            }else{
                htmlContent.append("<td>_</td>");
            }
            long firstBkpStartTime = reportUtil.getFirstBkpStartTime(backupOverviewElement);
            if (!StringUtils.isEmpty(reportUtil.getDateInFormat(firstBkpStartTime, DD_MMM_YYYY))) {
                htmlContent.append(
                        "<td>" + reportUtil.getDateInFormat(firstBkpStartTime, DD_MMM_YYYY) + "</td>");
            }else{
                htmlContent.append("<td>_</td>");
            }
         
            long firstbackupEndTime = reportUtil.getTime(backupOverviewElement.getFirstBkpEndTime());
            if (!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
                htmlContent.append("<td>" + reportUtil.getDateInFormat(firstbackupEndTime, DD_MMM_YYYY) + "</td>");
            }else{
                htmlContent.append("<td>_</td>");
            }
            String lastSuccessfulBackupEndTime = backupOverviewElement.getLastSuccessfulBackupEndTime();
            String lastSuccessfulBackupEndDate = "";
            boolean isFirstBkpCompleted = !StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime()); 
            
            String lastSuccessBkpStartDate = "";
            
            // Same fallback as the Excel sheet: the element's success start is overwritten with
            // its last backup start when a success time is missing.
            if (isFirstBkpCompleted) {
                // if first bkp completed and last successfulbkpStart or endtime is empty, then assign last bkp Start.
                if (StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupStartTime())
                        || StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {     
                    backupOverviewElement.setLastSuccessfulBackupStartTime(backupOverviewElement.getLastBkpStartTime());
                    lastSuccessfulBackupEndTime = null;
                }

                long lstBkpStartTime = reportUtil.getTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
                if (StringUtils.isNotEmpty(lastSuccessfulBackupEndTime)) {
                    long lstBkpEndTime = reportUtil.getTime(lastSuccessfulBackupEndTime);
                    lastSuccessfulBackupEndDate = reportUtil.getDateInFormat(lstBkpEndTime, DD_MMM_YYYY);
                }
                lastSuccessBkpStartDate = reportUtil.getDateInFormat(lstBkpStartTime, DD_MMM_YYYY);
            }else {
                lastSuccessBkpStartDate = null;
                lastSuccessfulBackupEndDate = null;
            }
            if (!StringUtils.isEmpty(lastSuccessBkpStartDate)) {
                htmlContent.append("<td>" + lastSuccessBkpStartDate + "</td>");
            }else{
                htmlContent.append("<td>_</td>");
            }

            if (!StringUtils.isEmpty(lastSuccessfulBackupEndDate)) {
                htmlContent.append("<td>" + lastSuccessfulBackupEndDate + "</td>");
            }else{
                htmlContent.append("<td>_</td>");
            }
            htmlContent.append("<td>" + backupOverviewElement.getStorageUtilized() + "</td>");
            
            if (header.equalsIgnoreCase("Long running backup details")) {
                htmlContent.append("<td>" + backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFiles() + "</td>");
            }
            htmlContent.append("</tr>");
        }
        htmlContent.append("</table>");
    }

    /**
     * Like the SHAREPOINT version, but with a User Id column except for SERVER and a Last Heard
     * Date value except for ODB and EXCHANGE. lastAccessedTime is passed to setColspanForPdf as
     * its decimal string.
     */
    private List<BackupOverviewElement> getCloudOverviewElementForDPSPdf(
            List<BackupOverviewElement> backupOverviewElementList, Map<String, Integer> pdfColSpanMap,String heading, String productType) {
        List<BackupOverviewElement> backupOverviewList = new ArrayList<>();
        for (BackupOverviewElement backupOverviewElement : backupOverviewElementList) {
            BackupOverviewElement bkpOverviewElement = new BackupOverviewElement();
            if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                bkpOverviewElement.setUserId(backupOverviewElement.getUserId());
                pdfReportUtil.setColspanForPdf(pdfColSpanMap, "User Id", backupOverviewElement.getUserId());
            }
            bkpOverviewElement.setDeviceName(backupOverviewElement.getDeviceName());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "Asset Name", backupOverviewElement.getDeviceName());

            bkpOverviewElement.setPolicyName(backupOverviewElement.getPolicyName());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "Policy Name", backupOverviewElement.getPolicyName());

            bkpOverviewElement.setFirstBkpStartTime(backupOverviewElement.getFirstBkpStartTime());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "First Backup Start Date",
                    backupOverviewElement.getFirstBkpStartTime());

            bkpOverviewElement.setFirstBkpEndTime(backupOverviewElement.getFirstBkpEndTime());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "First Backup End Date",
                    backupOverviewElement.getFirstBkpEndTime());

            bkpOverviewElement.setLastSuccessfulBackupStartTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "Most Recent Backup Start Date",
                    backupOverviewElement.getLastSuccessfulBackupStartTime());

            bkpOverviewElement.setLastSuccessfulBackupEndTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "Most Recent Backup End Date",
                    backupOverviewElement.getLastSuccessfulBackupEndTime());

            if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType)) {
                bkpOverviewElement.setLastAccessedTime(backupOverviewElement.getLastAccessedTime());
                pdfReportUtil.setColspanForPdf(pdfColSpanMap, "Last Heard Date",
                        backupOverviewElement.getLastAccessedTime() + "");
            }

            bkpOverviewElement.setStorageUtilized(backupOverviewElement.getStorageUtilized());
            pdfReportUtil.setColspanForPdf(pdfColSpanMap, "Total Data Backed Up",
                    backupOverviewElement.getStorageUtilized());
            
            if (heading.equalsIgnoreCase("Long running backup details")) {
                pdfReportUtil.setColspanForPdf(pdfColSpanMap, "Most Recent Backup Size",
                        backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFiles());
                bkpOverviewElement.setCurrentlyRunningBkpTotalSizeOfFiles(backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFiles());
            }
               
            backupOverviewList.add(bkpOverviewElement);

        }

        return backupOverviewList;
    }
    
    /**
     * Header for non-SHAREPOINT detail tables: SERVER drops User Id, ODB and EXCHANGE drop Last
     * Heard Date, and the long-running heading adds Most Recent Backup Size.
     * updatePdfForDetailedViweofDPS applies the same three rules to each row so the cells line up.
     */
    private void HeaderOfPdfForDetailedViweofDPS(StringBuilder htmlContent, String heading,String productType ) {
        
        htmlContent.append("<table>").append("<tr>");
        if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
            htmlContent.append("<th>User Id</th>");
        }
        htmlContent.append("<th>Asset Name</th>");
        htmlContent.append("<th>Policy Name</th>");
        htmlContent.append("<th>First Backup Start Date</th>");
        htmlContent.append("<th>First Backup End Date</th>");
        htmlContent.append("<th>Most Recent Backup Start Date</th>");
        htmlContent.append("<th>Most Recent Backup End Date</th>");
        if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType)) {
            htmlContent.append("<th>Last Heard Date</th>");
        }
        htmlContent.append("<th>Total Data Backed Up</th>");
   
            if (heading.equalsIgnoreCase("Long running backup details")) {
                htmlContent.append("<th>Most Recent Backup Size</th>");
            }
        
        htmlContent.append("</tr>");
    }

    /**
     * Writes one row per element and closes the table. Non-SERVER rows are reduced to one per user
     * id through the shared set, while every SERVER row is written.
     */
    private void updatePdfForDetailedViweofDPS(Cloud cloud,
            List<BackupOverviewElement> backupBatchelementList, StringBuilder htmlContent,
            String header, Set<String> protectedUsersSet, String productType) {

        long slno = 0L;
        for (BackupOverviewElement backupOverviewElement : backupBatchelementList) {
            if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
                if (protectedUsersSet.contains(backupOverviewElement.getUserId())) {
                    // user already added, so no need to add user.
                    logger.debug("user already added to the excel so skip this device...");
                    continue;
                } else {
                    protectedUsersSet.add(backupOverviewElement.getUserId());
                    htmlContent.append("<tr>");
                    htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getUserId()) + "</td>");
                }
            } else {
                htmlContent.append("<tr>");
            }
            if (!StringUtils.isEmpty(backupOverviewElement.getDeviceName())) {
                htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getDeviceName()) + "</td>");
            }else{
                htmlContent.append("<td>-</td>");
            }
            // The policy cell prefers the OneDrive policy name, then the general policy name, then
            // "-".
            if (!StringUtils.isEmpty(backupOverviewElement.getOneDrivePolicyName())) {
                htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getOneDrivePolicyName()) + "</td>");
            } else if (!StringUtils.isEmpty(backupOverviewElement.getPolicyName())) {
                htmlContent.append("<td>" + escapeHtml(backupOverviewElement.getPolicyName()) + "</td>");
            }else{
                htmlContent.append("<td>-</td>");
            }

            long firstBkpStartTime = reportUtil.getFirstBkpStartTime(backupOverviewElement);
            if (!StringUtils.isEmpty(reportUtil.getDateInFormat(firstBkpStartTime, DD_MMM_YYYY))) {
                htmlContent.append(
                        "<td>" + reportUtil.getDateInFormat(firstBkpStartTime, DD_MMM_YYYY) + "</td>");
            }else{
                htmlContent.append("<td>-</td>");
            }
            
            long firstbackupEndTime = reportUtil.getTime(backupOverviewElement.getFirstBkpEndTime());
            if (!StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime())) {
                htmlContent.append("<td>" + reportUtil.getDateInFormat(firstbackupEndTime, DD_MMM_YYYY) + "</td>");
            }else{
                htmlContent.append("<td>-</td>");
            }
            
            String lastSuccessfulBackupEndTime = backupOverviewElement.getLastSuccessfulBackupEndTime();
            String lastSuccessfulBackupEndDate = "";
            boolean isFirstBkpCompleted = !StringUtils.isEmpty(backupOverviewElement.getFirstBkpEndTime()); 
            
            String lastSuccessBkpStartDate = "";
            
            if (isFirstBkpCompleted) {
                // if first bkp completed and last successfulbkpStart or endtime is empty, then assign last bkp Start.
                if (StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupStartTime())
                        || StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {     
                    backupOverviewElement.setLastSuccessfulBackupStartTime(backupOverviewElement.getLastBkpStartTime());
                    lastSuccessfulBackupEndTime = null;
                }

                long lstBkpStartTime = reportUtil.getTime(backupOverviewElement.getLastSuccessfulBackupStartTime());
                if (StringUtils.isNotEmpty(lastSuccessfulBackupEndTime)) {
                    long lstBkpEndTime = reportUtil.getTime(lastSuccessfulBackupEndTime);
                    lastSuccessfulBackupEndDate = reportUtil.getDateInFormat(lstBkpEndTime, DD_MMM_YYYY);
                }
                lastSuccessBkpStartDate = reportUtil.getDateInFormat(lstBkpStartTime, DD_MMM_YYYY);
            }else {
                lastSuccessBkpStartDate = null;
                lastSuccessfulBackupEndDate = null;
            }
            if (!StringUtils.isEmpty(lastSuccessBkpStartDate)) {
                htmlContent.append("<td>" + lastSuccessBkpStartDate + "</td>");
            }else{
                htmlContent.append("<td>-</td>");
            }

            if (!StringUtils.isEmpty(lastSuccessfulBackupEndDate)) {
                htmlContent.append("<td>" + lastSuccessfulBackupEndDate + "</td>");
            }else{
                htmlContent.append("<td>-</td>");
            }
            if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equals(productType) && !CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equals(productType)) {
                // Same last-heard rule as the Excel sheet, except that a parse failure here is
                // logged and leaves lastHeardDate empty instead of failing the report.
                String lastHeardDate = "";
                // either lastBkpEndTime ( batch details) or last accessed time ( LastHearDaterdeviceOverview)
                
                // we have to compare device with lastbackup batch entry and with last accessed time
                if (backupOverviewElement.getLastAccessedTime() <= 0 && !StringUtils.isNotEmpty(backupOverviewElement.getLastBkpEndTime()) && !StringUtils.isNotEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())
                        && !StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {
                    htmlContent.append("<td>-</td>");
                } else {
                    String lastAccessTime = reportUtil.getDateInFormat(backupOverviewElement.getLastAccessedTime(),
                            DD_MMM_YYYY_HH_MM_SS);

                    if (StringUtils.isEmpty(backupOverviewElement.getLastBkpEndTime())) {
                        lastHeardDate = lastAccessTime;
                    } else {
                        // no last accessed time, so use the last backup end time.
                        if (backupOverviewElement.getLastAccessedTime() <= 0) {
                            lastHeardDate = backupOverviewElement.getLastBkpEndTime();
                        } else {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);
                                Date bkpEndTime = sdf.parse(backupOverviewElement.getLastBkpEndTime());
                                Date lastAgentAccessTime = sdf.parse(lastAccessTime);
                                if (bkpEndTime.compareTo(lastAgentAccessTime) > 0) {
                                    lastHeardDate = backupOverviewElement.getLastBkpEndTime();
                                } else {
                                    lastHeardDate = lastAccessTime;
                                }
                            } catch (Exception e) {
                                logger.error("...unable to process date...... "+e.getMessage());
                                logger.trace("Excption e={}",e);
                            }
                           
                        }

                    }
                    long lastHeardDateTime = reportUtil.getTime(lastHeardDate);
                    if (!StringUtils.isEmpty(backupOverviewElement.getLastSuccessfulBackupEndTime())) {
                        long lstsuccessBkpEndTime = reportUtil.getTime(backupOverviewElement.getLastSuccessfulBackupEndTime());
                        if(lastHeardDateTime < lstsuccessBkpEndTime) {
                            lastHeardDate = reportUtil.getDateInFormat(lstsuccessBkpEndTime,DD_MMM_YYYY_HH_MM_SS);
                        }
                    }

                    long lastHeardTimeStamp = reportUtil.getTime(lastHeardDate);
                    // Only the date part of the chosen time is shown.
                    htmlContent.append("<td>" + reportUtil.getDateInFormat(lastHeardTimeStamp, DD_MMM_YYYY) + "</td>");
                }

            }

            htmlContent.append("<td>" + backupOverviewElement.getStorageUtilized() + "</td>");
            
            if (header.equalsIgnoreCase("Long running backup details")) {
                htmlContent.append("<td>" + backupOverviewElement.getCurrentlyRunningBkpTotalSizeOfFiles() + "</td>");
            }
            htmlContent.append("</tr>");
        }
        htmlContent.append("</table>");
    }

}
