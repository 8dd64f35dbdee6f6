/*
 * Turns backup-batch records and per-device overview rows into the display elements used by
 * reports, pulling missing details from the device, user, restore-history and policy DAOs given to
 * the constructor. getBkpOverviewFromReportQuery chooses which overview rows to load for a report
 * query, can add placeholder rows for users who have no device, and keeps only rows whose user
 * fits the product type. The getOverviewElements methods then turn those rows into formatted
 * BackupOverviewElement objects. Error codes become readable reasons through
 * getCommentsForBackupBatch, and timestamps are written with SimpleDateFormat patterns in the JVM
 * default time zone. Each call builds its own formatter, so no formatter state is shared between
 * calls.
 */
package com.zallavia.report.util;

import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.paracloud.element.DiskSpaceElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreHistory;
import com.zallavia.pcbd.domain.User;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ReportUtil {

  /**
   * Pattern for the report-range strings parsed by getStartOfDay and getEndOfDay: two-digit month,
   * then day, then four-digit year, separated by slashes.
   */
  private static final String MM_DD_YYYY = "MM/dd/yyyy";
  /**
   * Pattern for every full timestamp this class writes or parses. getDate and getTime use it in
   * opposite directions, and because it stops at seconds, a round trip drops the milliseconds.
   */
  public static final String DD_MMM_YYYY_HH_MM_SS = "dd-MMM-yyyy HH:mm:ss";
  /**
   * Date-only pattern with an abbreviated month name. Only getTimeZoneShortFormatwithoutTime uses
   * it.
   */
  private static final String DD_MM_YYYY = "dd-MMM-yyyy";
  private static final String PARSE_EXCEPTION = " ParseException  :";
  private static final String NUMBER_FORMAT_EXCEPTION = "NumberFormatException  ";
  private static final String EXCEPTION = "Exception :";
  /**
   * LogManager.getLogger() with no argument names the logger after the calling class, ReportUtil.
   */
  private static Logger logger = LogManager.getLogger();

  /**
   * Set once by the constructor. Looks up devices and loads the overview rows that drive the
   * report queries.
   */
  private DeviceDao deviceDao;
  private BackupBatchDao backupBatchDao;
  private UserDao userDao;
  private BackupPolicyDao backupPolicyDao;
  private CloudDao cloudDao;
  
  /**
   * Filled in by field injection after the constructor has run, so it cannot be used inside the
   * constructor.
   */
  @Autowired
  private BlobStorageHelper blobStorageHelper;

  /**
   * The only constructor, so Spring resolves all five DAOs from the context when it creates this
   * component.
   */
  public ReportUtil(DeviceDao deviceDao, BackupBatchDao backupBatchDao, UserDao userDao,
      BackupPolicyDao backupPolicyDao, CloudDao cloudDao) {
    this.deviceDao = deviceDao;
    this.backupBatchDao = backupBatchDao;
    this.userDao = userDao;
    this.backupPolicyDao = backupPolicyDao;
    this.cloudDao = cloudDao;
  }

  /**
   * Builds one history element per batch, in input order. Batches with an empty user name or
   * device UUID are dropped, so the result can be shorter than the input. The office flag, found
   * from the device name, changes which reason text getCommentsForBackupBatch returns.
   */
  public List<BackupHistoryElement> getBackupBatchElements(int cloudId,
      List<BackupBatch> backupBatchList) {
    List<BackupHistoryElement> backupHistoryElements = new ArrayList<>();
    for (BackupBatch backupBatch : backupBatchList) {
      // StringUtils.isEmpty treats null and "" the same, so either missing value skips the batch.
      if (StringUtils.isEmpty(backupBatch.getUserName())
          || StringUtils.isEmpty(backupBatch.getDeviceUUID())) {
        continue;
      }
      boolean officeProduct = false;
      // StringUtils.contains returns false for a null device name, so a batch with no name counts
      // as a non-office product.
      if (StringUtils.contains(backupBatch.getDeviceName(), "Microsoft Exchange")
          || StringUtils.contains(backupBatch.getDeviceName(), "Microsoft OneDrive")
          || StringUtils.contains(backupBatch.getDeviceName(), "Microsoft SharePoint")
          || StringUtils.contains(backupBatch.getDeviceName(), "Microsoft Exchange")) {
        officeProduct = true;
      }

      BackupHistoryElement backupHistoryElement =
          getBackupBatchHistoryElement(cloudId, backupBatch);

      // The action text comes only from error code, office flag and status. For example, code
      // "1992" gives the Admin wording when the flag is true and the User wording when it is
      // false.
      backupHistoryElement.setAction(
          getCommentsForBackupBatch(backupBatch.getErrorCode(), officeProduct,backupBatch.getStatus()));
      backupHistoryElements.add(backupHistoryElement);
    }
    logger.debug("last....." + backupHistoryElements.size());
    return backupHistoryElements;
  }

  /**
   * Copies one batch into a history element. It may fill in the device name on the batch itself
   * from a device lookup, so the caller's object is changed. The batch id must be non-null because
   * toString() is called on it.
   */
  public BackupHistoryElement getBackupBatchHistoryElement(int cloudId, BackupBatch backupBatch) {
    BackupHistoryElement backupHistoryElement = new BackupHistoryElement();
    backupHistoryElement.setBatchId(backupBatch.getId().toString());

    // The lookup uses the device UUID with an empty second argument. If nothing is found, the name
    // stays empty and the element gets that empty value.
    if (StringUtils.isEmpty(backupBatch.getDeviceName())) {
      Device device = deviceDao.getDeviceInfoByUUID(cloudId, "", backupBatch.getDeviceUUID());
      if (device != null) {
        backupBatch.setDeviceName(device.getDeviceName());
      }
    } else {
      backupBatch.setDeviceName(backupBatch.getDeviceName());
    }
    backupHistoryElement.setDeviceName(backupBatch.getDeviceName());
    backupHistoryElement.setUserName(backupBatch.getUserName());
    // The formatted strings and the raw millisecond values are both stored, so the text can be
    // shown while sorting or filtering still uses the numbers.
    backupHistoryElement.setStartTime(getDate(backupBatch.getBatchStartTimestamp()));
    backupHistoryElement.setEndTime(getDate(backupBatch.getBatchEndTimestamp()));
    backupHistoryElement.setStartTimeInMillis(backupBatch.getBatchStartTimestamp());
    backupHistoryElement.setEndTimeInMillis(backupBatch.getBatchEndTimestamp());
    backupHistoryElement.setUploadedSize(backupBatch.getUploadedSize());
    backupHistoryElement.setErrorCode(backupBatch.getErrorCode());
    // The configured folders are stored as one semicolon-separated string and become an array. For
    // example "a;b" gives two entries; an empty value leaves the field unset.
    if (!StringUtils.isEmpty(backupBatch.getConfiguredBackupFolder())) {
      backupHistoryElement.setConfiguredBackupFolder(backupBatch.getConfiguredBackupFolder().split(";"));
    }
    // equalsIgnoreCase on the literal is false for a null job type, so any job that is not BACKUP,
    // including one with no type, gets a restore-history lookup by batch id.
    if (!"BACKUP".equalsIgnoreCase(backupBatch.getJobType())) {
      RestoreHistory restoreHistory =
          backupBatchDao.getRestoreHistoryById(cloudId, backupBatch.getId());
      if (restoreHistory != null) {
        backupHistoryElement.setRestoredInDiffPath(restoreHistory.isRestoredInDiffPath());
      }
    }

    // Disk details have the form drive;total;used, with entries separated by '|'. For
    // "C:;500;200|D:;100" the second entry has only two fields and is skipped, so one
    // DiskSpaceElement results. Fields after the third are ignored.
    if (!StringUtils.isEmpty(backupBatch.getDiskSpaceDetails())) {
      List<String> diskElementStrings =
          Arrays.asList(backupBatch.getDiskSpaceDetails().split("\\|"));
      if (!CollectionUtils.isEmpty(diskElementStrings)) {
        List<DiskSpaceElement> diskSpaceElements = new ArrayList<>();
        for (String diskElementString : diskElementStrings) {
          DiskSpaceElement diskSpaceElement = new DiskSpaceElement();
          List<String> de = Arrays.asList(diskElementString.split(";"));
          if (!CollectionUtils.isEmpty(de) && de.size() > 2) {
            diskSpaceElement.setDrive(de.get(0));
            diskSpaceElement.setDiskSpace(de.get(1));
            diskSpaceElement.setUsedSpace(de.get(2));
            diskSpaceElements.add(diskSpaceElement);
          }
        }
        backupHistoryElement.setDiskSpaceDetails(diskSpaceElements);
      }
    }

    // Uploaded files are kept as "done/total". For "40/100", noOfFiles becomes 100 and
    // uploadedFiles becomes "40". parseInt normalises the text, so "007/10" gives "7".
    String uploadedFiles = backupBatch.getUploadedFiles();
    try {
      // A null value, a value without '/', or non-numeric parts throw here. The catch only logs,
      // so the fields set before the failing step stay set: totalNoOfFiles is always copied first.
      String[] parts = uploadedFiles.split("/");
      backupHistoryElement.setTotalNoOfFiles(backupBatch.getTotalNoOfFiles());
      backupHistoryElement.setNoOfFiles(Integer.parseInt(parts[1]));
      backupHistoryElement.setUploadedFiles("" + Integer.parseInt(parts[0]));
    } catch (Exception e) {
      logger.debug("  Error trying to split no of  files " + e);
    }
    return backupHistoryElement;
  }

  /**
   * Parses the month/day/year string in the default time zone and moves it to the last millisecond
   * of that day (23:59:59.999), giving an inclusive upper bound to pair with getStartOfDay.
   * SimpleDateFormat parses leniently by default, so an out-of-range month rolls into the next
   * year.
   */
  public long getEndOfDay(String endDate) {
    SimpleDateFormat sdf = new SimpleDateFormat(MM_DD_YYYY);
    Date date = null;
    try {
      date = sdf.parse(endDate);
    } catch (ParseException e) {
      logger.trace(PARSE_EXCEPTION + e);
      logger.error(PARSE_EXCEPTION + e.getMessage());
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    calendar.set(Calendar.HOUR_OF_DAY, 23);
    calendar.set(Calendar.MINUTE, 59);
    calendar.set(Calendar.SECOND, 59);
    calendar.set(Calendar.MILLISECOND, 999);

    return calendar.getTime().getTime();
  }

  /**
   * Same parsing as getEndOfDay, but it returns local midnight as epoch milliseconds, the
   * inclusive lower bound of a report range.
   */
  public long getStartOfDay(String startDate) {
    SimpleDateFormat sdf = new SimpleDateFormat(MM_DD_YYYY);
    Date date = null;
    try {
      date = sdf.parse(startDate);
    } catch (ParseException e) {
      logger.debug("........." + e.getMessage());
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 00);
    calendar.set(Calendar.MINUTE, 00);
    calendar.set(Calendar.SECOND, 00);
    calendar.set(Calendar.MILLISECOND, 000);

    return calendar.getTime().getTime();
  }

  /**
   * Maps a numeric error code, given as a string, to report text. An empty code gives "", a code
   * with no entry gives "", and codes match only as exact strings, so "00" does not match "0". The
   * office flag changes the wording for 909, 1992 and 1207.
   */
  public String getCommentsForBackupBatch(String errorCode, boolean officeProduct, String status) {
    logger.debug(".....errorcode...." + errorCode);
    String comments = "";
    if (StringUtils.isEmpty(errorCode)) {
      return "";
    }
	// Only non-office products show "-" for a zero code while the status is SCANNING. An office
	// product in the same state falls through and gets "Successfully Completed".
	if (!officeProduct) {
		if ("0".equals(errorCode) && "SCANNING".equalsIgnoreCase(status)) {
			return "-";
		}
	}

    // The checks are separate ifs, not else-ifs, but each tests a different code, so at most one
    // assignment runs for a given value.
    if ("0".equals(errorCode)) {
      comments = "Successfully Completed";
    }
    if ("909".equals(errorCode)) {
      if (!officeProduct) {
        comments = "Network disconnected or endpoint was shutdown during the backup";
      } else {
        comments = "Network disconnected during the backup";
      }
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
      if (officeProduct) {
        comments = "Admin paused BackUp manually";
      } else {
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
      if (officeProduct) {
        comments = "Admin stopped BackUp manually";
      } else {
        comments = "User stopped BackUp manually";
      }

    }
    if ("1208".equals(errorCode)) {
      comments = "Admin paused BackUp manually";
    }
    if ("1209".equals(errorCode)) {
      comments = "Admin stopped BackUp manually";
    }
    if ("1310".equals(errorCode)) {
      comments = "Admin stopped queue manually";
    }
    if ("1311".equals(errorCode)) {
      comments = "Admin stopped scanning manually";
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
    if ("546".equals(errorCode)) {
      comments = "Invalid OneDrive License";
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
      comments = "No Backup is allowed during this time.Please check your policy.";
    }
    if ("1216".equals(errorCode)) {
      comments = "Not connected to the selected Network";
    }
    // Comparing with String.valueOf(456) ignoring case is the same as an exact match, because the
    // digit strings have no letters.
    if (errorCode.equalsIgnoreCase(String.valueOf(456))) {
      comments = "user not present in group";
    }
    if (errorCode.equalsIgnoreCase(String.valueOf(457))) {
      comments = "user not part of the tenant";
    }   
    return comments;
  }

  /**
   * Formats epoch milliseconds as day-month-year time in the JVM default zone. A zero input gives
   * the epoch instant shown in that local zone, not an empty string.
   */
  public String getDate(long dateVal) {
    String date = "";
    try {
      SimpleDateFormat df2 = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);
      Date dateD = new Date(dateVal);
      date = df2.format(dateD);
    } catch (NumberFormatException e) {
      logger.trace(NUMBER_FORMAT_EXCEPTION + e);
      logger.error(NUMBER_FORMAT_EXCEPTION + e.getMessage());
    }
    return date;
  }

  /**
   * Reverses getDate. Any failure, including null or badly formatted input, is logged and returns
   * 0. Precision is whole seconds: getDate(1500) formats to the first second of the epoch, and
   * parsing that back gives 1000.
   */
  public Long getConvertedDate(String date) {
    SimpleDateFormat f = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);
    long milliseconds = 0;
    try {
      Date d = f.parse(date);
      milliseconds = d.getTime();
    } catch (Exception e) {
      logger.error("...unable to parse..... " + e.getMessage());
    }
    return milliseconds;
  }

  /**
   * Builds a placeholder overview row for a user who has no device. User fields are copied, with
   * "" for any empty text, and every device field is set to "", 0 or false so report code can read
   * them without null checks. If an exception occurs, for example with a null user, it is logged
   * and the partly filled object is still returned.
   */
  public DeviceBackupOverView setUserWithoutDeviceElementvalue(User user) {
    DeviceBackupOverView deviceBkpOverView = new DeviceBackupOverView();
    try {
      if (!StringUtils.isEmpty(user.getUserName())) {
        deviceBkpOverView.setUserName(user.getUserName());
      } else {
        deviceBkpOverView.setUserName("");
      }
      if (!StringUtils.isEmpty(user.getEmailId())) {
        deviceBkpOverView.setEmailId(user.getEmailId());
      } else {
        deviceBkpOverView.setEmailId("");
      }
      if (!StringUtils.isEmpty(user.getPolicyName())) {
        deviceBkpOverView.setPolicyName(user.getPolicyName());
      } else {
        deviceBkpOverView.setPolicyName("");
      }
      if (!StringUtils.isEmpty(user.getLocation())) {
        deviceBkpOverView.setLocation(user.getLocation());
      } else {
        deviceBkpOverView.setLocation("");
      }
      if (!StringUtils.isEmpty(user.getDepartment())) {
        deviceBkpOverView.setDepartment(user.getDepartment());
      } else {
        deviceBkpOverView.setDepartment("");
      }
      deviceBkpOverView.setAccountStatus(user.isAccountStatus());
      deviceBkpOverView.setUserActive(user.isActive());
      deviceBkpOverView.setUserDeleted(user.isDeleted());
      deviceBkpOverView.setDisplayName(user.getDisplayName());
      deviceBkpOverView.setPolicyUpdatedTime(user.getPolicyModifiedTime());

      deviceBkpOverView.setClientVersion("");
      deviceBkpOverView.setDeviceBolcked(false);
      deviceBkpOverView.setEpaInstallationDate("");
      deviceBkpOverView.setDeviceUUID("");
      deviceBkpOverView.setFirstBkpEndTime("");
      deviceBkpOverView.setTotalNoOfFiles("");
      deviceBkpOverView.setStorageUtilizedInCloud(0l);
      // The row id is the user id, since there is no device id to use.
      deviceBkpOverView.setId(user.getUserId());
      deviceBkpOverView.setLastBkpEndTime("");
      deviceBkpOverView.setLastSuccessfulBackupStartTime(0l);
      deviceBkpOverView.setLastSuccessfulBackupEndTime(0l);
      deviceBkpOverView.setReason("");
      deviceBkpOverView.setFirstBkpStartTime("");
      deviceBkpOverView.setDeviceName("");
      deviceBkpOverView.setLastBkpStartTime("");
      deviceBkpOverView.setLastBkpStatus("");
      deviceBkpOverView.setNoOfFilesRemaining("");
      deviceBkpOverView.setNoOfSuccessfulBackups(0l);
      deviceBkpOverView.setNoOfSuccessfulRestores(0l);
      deviceBkpOverView.setLastSuccessfulBkp("");
      deviceBkpOverView.setLastHeardTime(0l);
      deviceBkpOverView.setStorageUtilized(0l);
      deviceBkpOverView.setOneDrivePolicyName(user.getOneDrivePolicyName());
      deviceBkpOverView.setExchangePolicyName(user.getExchangePolicyName());
      deviceBkpOverView.setSpPolicyName(user.getSpPolicyName());

      deviceBkpOverView.setGdrivePolicyName(user.getGdrivePolicyName());
      deviceBkpOverView.setGmailPolicyName(user.getGmailPolicyName());
      deviceBkpOverView.setDeviceDeleted(false);
    } catch (Exception e) {
      logger.trace(EXCEPTION + e);
      logger.error(EXCEPTION + e.getMessage());
    }
    return deviceBkpOverView;
  }

  /**
   * Treats the input as kilobytes and picks the largest unit whose value is strictly above 1, with
   * two decimals. 1536 gives "1.50 MB", while exactly 1024 gives "1024.00 KB" because 1.0 is not
   * above 1. Negative sizes fall through to KB.
   */
  public String formatFileSizeIncludeKB(long size) {
    double k = (size);
    double m = ((size / 1024.0));
    double g = ((size / 1024.0) / 1024.0);
    double t = ((size / 1024.0) / 1024.0 / 1024.0);

    DecimalFormat dec = new DecimalFormat("0.00");
    String hrSize;
    if (t > 1) {
      hrSize = dec.format(t).concat(" TB");
    } else if (g > 1) {
      hrSize = dec.format(g).concat(" GB");
    } else if (m > 1) {
      hrSize = dec.format(m).concat(" MB");
    } else {
      hrSize = dec.format(k).concat(" KB");
    }
    return hrSize;
  }

  /**
   * getBytes() with no argument uses the platform default charset, so the encoded bytes depend on
   * the JVM settings. A null input throws inside the try, and the method returns that same null.
   */
  public String encodeUTFBase64(String input) {
    try {
      String encodedString = Base64.getEncoder().encodeToString(input.getBytes());
      return encodedString;
    } catch (Exception e) {
      logger.debug("UnsupportedEncodingException", e);
      return input;
    }
  }

  /**
   * Adds the default zone's short standard-time name to the timestamp. Because the daylight
   * argument is false, the standard abbreviation is used even for instants that fall in daylight
   * time.
   */
  public String getTimeZoneShortFormat(long milliSeonds) {
    TimeZone toTimeZone = TimeZone.getDefault();
    DateFormat sdf = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);
    Date resultdate = new Date(milliSeonds);
    String displayName = toTimeZone.getDisplayName(false, TimeZone.SHORT);
    return sdf.format(resultdate) + " " + displayName;

  }

  /**
   * Returns the first backup's start in epoch milliseconds, or 0 when the string is empty or
   * cannot be parsed. If the start comes after the recorded end, it is reset to 7,200,000 ms (two
   * hours) before the end. For example, a start at 10:00 with an end at 09:00 becomes 07:00.
   */
  public long getFirstBkpStartTime(BackupOverviewElement backupOverviewElement) {

    long firstBkpStartTime = getTime(backupOverviewElement.getFirstBkpStartTime());
    if (StringUtils.isNotEmpty(backupOverviewElement.getFirstBkpEndTime())) {
      long firstBkpEndTime = getTime(backupOverviewElement.getFirstBkpEndTime());
      if (firstBkpStartTime > firstBkpEndTime) {
        firstBkpStartTime = firstBkpEndTime - 7200000;
      }
    }

    return firstBkpStartTime;
  }

  /**
   * Null or zero gives "" rather than an epoch date. An invalid pattern makes the SimpleDateFormat
   * constructor throw IllegalArgumentException, which is caught and logged, and "" is returned.
   */
  public String getDateInFormat(Long deviceCreatedDate, String format) {
    String dateStringFormat = "";
    if (deviceCreatedDate == null || deviceCreatedDate == 0) {
      return dateStringFormat;
    }
    try {
      SimpleDateFormat df2 = new SimpleDateFormat(format);
      Date dateD = new Date(deviceCreatedDate);
      dateStringFormat = df2.format(dateD);
    } catch (Exception e) {
      logger.error("Invalid date ={}", deviceCreatedDate);
      logger.error("Invalid date ={}", e);

    }
    return dateStringFormat;
  }

  /**
   * Picks the overview rows for a report in three steps. First it collects the candidate users for
   * the product type. Then it loads rows by policy names, by user name, or for all devices, and
   * can add placeholder rows for users without devices. Finally it keeps only rows whose user is a
   * candidate that passes the product-specific enablement rule.
   */
  public List<DeviceBackupOverView> getBkpOverviewFromReportQuery(Cloud cloud, String cloudName,
      ReportQueryElement reportQueryElement, String productType) {

    int cloudId = cloud.getCloudId();
    List<DeviceBackupOverView> overViewList = new ArrayList<>();
    boolean isUserWithoutDeviceEnabled = reportQueryElement.isUserWithoutDeviceEnabled();

    // Candidate users, with guests and super admins left out. The final filter matches rows
    // against this list.
    List<User> users = new ArrayList<>();

    if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
      User user = userDao.getUserInfoByName(cloudId, cloudName, reportQueryElement.getUserName());
      // A user looked up by name who is a guest or super admin gives an empty candidate list, so
      // the final filter drops every row.
      if (!user.isGuest() && !user.isSuperAdmin()) {
        users.add(user);
      }
    } else {
      boolean site = false;
      // Only the SHAREPOINT product type asks getAllUsers for sites instead of ordinary users.
      if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
        site = true;
      }
      List<User> usersList = userDao.getAllUsers(cloudId, cloudName, site);
      for (User user : usersList) {
        if (!user.isGuest() && !user.isSuperAdmin())
          users.add(user);
      }
    }
    // Code to filter Users based on their Policy
    if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(productType)) {
      users = users.stream().filter(
          user -> user.getSpPolicyName() != null && !user.getSpPolicyName().isEmpty())
          .collect(Collectors.toList());
    } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType()
        .equals(productType)) {
      users = users.stream().filter(
          user -> user.getOneDrivePolicyName() != null && !user.getOneDrivePolicyName().isEmpty())
          .collect(Collectors.toList());
    } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType()
        .equals(productType)) {
      users = users.stream().filter(
          user -> user.getExchangePolicyName() != null && !user.getExchangePolicyName().isEmpty())
          .collect(Collectors.toList());
    } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType().equals(productType)) {
      users = users.stream().filter(user -> user.getPolicyName() != null
          && !user.getPolicyName().isEmpty() && StringUtils.isEmpty(user.getUserType()))
          .collect(Collectors.toList());
    } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType().equals(productType)) {
      users = users.stream()
          .filter(user -> user.getPolicyName() != null && !user.getPolicyName().isEmpty()
              && User.TYPE.SERVER.toString().equals(user.getUserType()))
          .collect(Collectors.toList());
    } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equals(productType)) {
      users = users.stream().filter(
          user -> user.getGmailPolicyName() != null && !user.getGmailPolicyName().isEmpty())
          .collect(Collectors.toList());
    } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()
        .equals(productType)) {
      users = users.stream().filter(
          user -> user.getGdrivePolicyName() != null && !user.getGdrivePolicyName().isEmpty())
          .collect(Collectors.toList());
    }

    // Policy names take priority over user name: if both are given, only the policy names are used
    // to load rows.
    if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
      logger.debug("Considering only policyNames for productType={}", productType);

      overViewList = deviceDao.getDeviceBkpOverviewForPolicyNames(cloudId,
          reportQueryElement.getPolicyNames(), productType);

      if (isUserWithoutDeviceEnabled) {
        List<String> bkpOverViewuserNames = new ArrayList<>();
        // User names in rows are matched with List.contains, which is case-sensitive, so a user
        // whose stored name differs only in case gets a placeholder next to the real row.
        if (!CollectionUtils.isEmpty(overViewList)) {
          bkpOverViewuserNames = overViewList.stream()
              .filter(line -> Objects.nonNull(line.getUserName())).map(line -> line.getUserName())
              .collect(Collectors.toList());
          List<User> usersByPolicyName = userDao.getAllUsersByPolicyNames(cloudId,
              reportQueryElement.getPolicyNames(), productType);

          for (int i = 0; i < usersByPolicyName.size(); i++) {
            if (!bkpOverViewuserNames.contains(usersByPolicyName.get(i).getUserName())) {
              DeviceBackupOverView deviceOver = new DeviceBackupOverView();
              User user = usersByPolicyName.get(i);
              if (user != null && !user.isGuest() && !user.isSuperAdmin()) {
                deviceOver = setUserWithoutDeviceElementvalue(user);
                overViewList.add(deviceOver);
              }
            }
          }
        } else {
          // No rows matched the policies, so every non-guest user under those policies gets a
          // placeholder row.
          List<User> usersList = userDao.getAllUsersByPolicyNames(cloudId,
              reportQueryElement.getPolicyNames(), productType);
          for (User userDetails : usersList) {
            DeviceBackupOverView deviceOver = new DeviceBackupOverView();
            if (userDetails != null && !userDetails.isGuest()) {

              deviceOver = setUserWithoutDeviceElementvalue(userDetails);
              overViewList.add(deviceOver);
            }
          }
        }
      }
    } else if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
      logger.debug(".....only username..." + productType);
      // A device name narrows the lookup only when a user name is also given. On this branch a
      // device name alone is never used.
      if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
        overViewList = deviceDao.getDeviceBkpOverviewForUserNameAndDeviceName(cloudId,
            reportQueryElement.getUserName(), reportQueryElement.getDeviceName());
      } else {
        overViewList = deviceDao.getDeviceBkpOverviewForUserName(cloudId,
            reportQueryElement.getUserName());
      }

      // The placeholder is added only when the user has no rows at all. users.get(0) is the named
      // user, if that user was kept as a candidate.
      if (isUserWithoutDeviceEnabled && CollectionUtils.isEmpty(overViewList)) {
        User user = users.isEmpty() ? null : users.get(0);
        DeviceBackupOverView deviceOver = new DeviceBackupOverView();
        if (user != null && !user.isGuest() && !user.isSuperAdmin()) {
          deviceOver = setUserWithoutDeviceElementvalue(user);
          overViewList.add(deviceOver);
        }
      }
    } else {
      logger.debug("Get all devices for productType={}", productType);

      // return all devices overview for given product type.
      overViewList = deviceDao.getAllOverviewsForProductType(cloudId, productType);
      // Every candidate with no overview row gets a placeholder, so users who never registered a
      // device still appear in the report.
      if (isUserWithoutDeviceEnabled) {
        List<String> bkpOverViewuserNames = new ArrayList<>();
        bkpOverViewuserNames = overViewList.stream()
            .filter(line -> Objects.nonNull(line.getUserName())).map(line -> line.getUserName())
            .collect(Collectors.toList());
        for (int i = 0; i < users.size(); i++) {
          if (!bkpOverViewuserNames.contains(users.get(i).getUserName())) {
            User user = users.get(i);
            DeviceBackupOverView deviceOver = new DeviceBackupOverView();
            if (user != null && !user.isGuest() && !user.isSuperAdmin()) {
              deviceOver = setUserWithoutDeviceElementvalue(user);
              overViewList.add(deviceOver);
            }
          }
        }
      }
    }

    // Keep only overviews whose user is enabled for the given product type
    List<DeviceBackupOverView> newOverViewList = new ArrayList<>();
    for (DeviceBackupOverView bkpOVerview : overViewList) {
      for(User user : users)
        if(user!=null) {
          if (bkpOVerview.getUserName().equalsIgnoreCase(user.getUserName())) {
                // BACKUP and SERVER rows are kept for users who have backup enabled or are
                // inactive, or whose user type meets the clause for that type. This lets rows of
                // deactivated users still be reported.
                if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType()
                        .equals(productType) && (user.isBackupEnabled() || !user.isActive()
                        || !StringUtils.isEmpty(user.getUserType()))) {
                  newOverViewList.add(bkpOVerview);
                } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
                .equals(productType) && (user.isSite() || !user.isActive())) {
                  newOverViewList.add(bkpOVerview);
                } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType()
                .equals(productType) && (user.isOnedriveBkpEnabled() || !user.isActive())) {
                  newOverViewList.add(bkpOVerview);
                } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType()
                .equals(productType) && (user.isExchangeBkpEnabled() || !user.isActive())) {
                  newOverViewList.add(bkpOVerview);
                } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SERVER.getProductType()
                .equals(productType)
                && (user.isBackupEnabled() || !user.isActive()
                || !User.TYPE.SERVER.toString().equals(user.getUserType()))) {
                  newOverViewList.add(bkpOVerview);
                } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType()
                .equals(productType) && user.isGmailBkpEnabled() && user.isActive()) {
                  newOverViewList.add(bkpOVerview);
                } else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()
                .equals(productType) && user.isGdriveBkpEnabled() && user.isActive()) {
                  newOverViewList.add(bkpOVerview);
                }
          }
        }
    }
    return newOverViewList;
  }

  /**
   * Adds one formatted element to the given list for each row whose device is not deleted and
   * whose user is active, and returns that same list. Rows are handled by a parallel stream, so
   * the appended elements do not follow the order of overViews. A row whose user cannot be found
   * by name is skipped.
   */
  public List<BackupOverviewElement> getOverviewElementsForConnDeviceForDPS(int cloudId,
      String cloudName, List<BackupOverviewElement> backupOverviewElementsList,
      List<DeviceBackupOverView> overViews) {
    if (!CollectionUtils.isEmpty(overViews)) {
      overViews.parallelStream().forEach(deviceBackupOverView -> {

        if (deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()
            && deviceBackupOverView.isUserActive()) {
          try {
            BackupOverviewElement element = new BackupOverviewElement();
            // copyProperties first copies every property with a matching name and compatible type.
            // The explicit setters below then replace the fields that need formatting or a
            // different source.
            BeanUtils.copyProperties(deviceBackupOverView, element);

            String userName = deviceBackupOverView.getUserName();
            String deviceCreatedDate = deviceBackupOverView.getEpaInstallationDate();
            // The install date is held as an epoch-millisecond string. getLongValue turns a
            // non-numeric value into 0, and getDateInFormat then gives "".
            String dateStringFormat =
                getDateInFormat(getLongValue(deviceCreatedDate), DD_MMM_YYYY_HH_MM_SS);
            element.setUserId(userName);
            element.setPolicyName(deviceBackupOverView.getPolicyName());
            element.setEpaInstallationDate(dateStringFormat);
            element.setEmailId(deviceBackupOverView.getEmailId());

            String deviceName = deviceBackupOverView.getDeviceName();

            User user = userDao.getUserInfoByName(cloudId, deviceBackupOverView.getUserName());

            if (user == null) {
              return;
            }
            element.setLastSuccessfulBkp(
                getDateInFormat(deviceBackupOverView.getLastSuccessfulBackupEndTime(),
                    DD_MMM_YYYY_HH_MM_SS));
            element.setLastSuccessfulBackupEndTime(
                getDateInFormat(deviceBackupOverView.getLastSuccessfulBackupEndTime(),
                    DD_MMM_YYYY_HH_MM_SS));
            element.setLastSuccessfulBackupStartTime(
                getDateInFormat(deviceBackupOverView.getLastSuccessfulBackupStartTime(),
                    DD_MMM_YYYY_HH_MM_SS));

            element.setFirstBkpStartTime(deviceBackupOverView.getFirstBkpStartTime());

            element.setLastBkpStartTime(deviceBackupOverView.getLastBkpStartTime());

            // The first backup counts as done if a first end time was recorded or any successful
            // backup has ended, so either source is enough.
            boolean isFirstBkpCompleted =
                !StringUtils.isEmpty(deviceBackupOverView.getFirstBkpEndTime())
                    || deviceBackupOverView.getLastSuccessfulBackupEndTime() != 0;

            element.setDeviceName(deviceName);

            element.setClientVersion(deviceBackupOverView.getClientVersion());
            // formatFileSize never goes below MB, so small stores show as fractions of a megabyte
            // instead of KB.
            String storageUtilized = formatFileSize(deviceBackupOverView.getStorageUtilized());
            element.setStorageUtilized(storageUtilized);
            element.setUserActive(deviceBackupOverView.isUserActive());
            element.setDeviceActive(!deviceBackupOverView.isDeviceBolcked());
            element.setFirstBackupCompleted(isFirstBkpCompleted);
            // When the heard time is zero, the value copied by copyProperties is left as it is.
            if (deviceBackupOverView.getLastHeardTime() != 0) {
              element.setLastHeardTime(getDateInFormat(deviceBackupOverView.getLastHeardTime(),
                  DD_MMM_YYYY_HH_MM_SS));
            }

            element.setCurrentBkpStartTime(deviceBackupOverView.getLastBkpStartTime());
            element.setUserId(deviceBackupOverView.getUserName());

            // A size of zero or less is shown as the fixed text "0 MB" instead of being passed to
            // formatFileSizeIncludeKB, which would give "0.00 KB".
            if (deviceBackupOverView.getCurrentlyRunningBkpTotalSizeOfFiles() > 0) {
              element
                  .setCurrentlyRunningBkpTotalSizeOfFiles(formatFileSizeIncludeKB(deviceBackupOverView.getCurrentlyRunningBkpTotalSizeOfFiles()));
            } else {
              element.setCurrentlyRunningBkpTotalSizeOfFiles("0 MB");
            }

            backupOverviewElementsList.add(element);
          } catch (Exception e) {
            throw e;
          }

        }
      });
    }
    return backupOverviewElementsList;
  }

  public long getTime(String strdate) {
    if (StringUtils.isEmpty(strdate)) {
      return 0;
    }
    long milliseconds = 0;
    SimpleDateFormat f = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);
    try {
      Date d = f.parse(strdate);
      milliseconds = d.getTime();
    } catch (ParseException e) {
      logger.trace(EXCEPTION + e);
      logger.error(EXCEPTION + e.getMessage());
    }
    return milliseconds;
  }

  /**
   * Filters the rows by deletion and blocked state, then formats each one using the cloud's ODB
   * setting, a map of users by name, and the policies that require consent. Elements are appended
   * to the given list in the filtered order, and any exception inside the loop propagates to the
   * caller.
   */
  public List<BackupOverviewElement> getOverviewElementsForExistingUsers(Cloud cloud,
      List<BackupOverviewElement> backupOverviewElementsList, List<DeviceBackupOverView> overViews,
      boolean showBlockedUsers, boolean showBlockedDevices, String productType) {
    logger.debug("...showBlockedDevices.." + showBlockedDevices + "...showBlockedUsers..."
        + showBlockedUsers);

    overViews = filterOverviews(overViews, showBlockedUsers, showBlockedDevices);
    boolean odbEnabled = isODBEnabled(cloud.getCloudCustomisableDetails());
    List<User> allUsers = userDao.getAllUsers(cloud.getCloudId());
    boolean officeProduct = false;

    // When several users share a name, the merge function keeps the first, so lookups by name
    // return one user.
    Map<String, User> userMap =
        allUsers.stream().collect(Collectors.toMap(User::getUserName, Function.identity(), (u1, u2) -> u1));
    List<BackupPolicy> backupPolicies = backupPolicyDao.getAllBackupPolicies(cloud.getCloudId());
    // Names of policies with user consent enabled. Consent values are reported only for users on
    // one of these policies.
    List<String> policyWithConsentEnabled =
        backupPolicies.stream().filter(policy -> policy.isUserConsentEnabled())
            .map(policyNameM -> policyNameM.getPolicyName()).collect(Collectors.toList());
    if (!CollectionUtils.isEmpty(overViews)) {

      for (DeviceBackupOverView deviceBackupOverView : overViews) {
        try {
          BackupOverviewElement element = new BackupOverviewElement();
          element.setDecoupled(deviceBackupOverView.isDecoupled());
          element.setUserId(deviceBackupOverView.getUserName());
          element.setPolicyName(deviceBackupOverView.getPolicyName());
          element.setAccountStatus(deviceBackupOverView.isAccountStatus());
          element.setLocation(deviceBackupOverView.getLocation());
          element.setDepartment(deviceBackupOverView.getDepartment());
          element.setDisplayName(deviceBackupOverView.getDisplayName());

          if (!StringUtils.isEmpty(deviceBackupOverView.getLastBkpStatus())
              && deviceBackupOverView.getLastBkpStatus().equalsIgnoreCase("COMPLETED")) {
            element.setLastBackupCompleted(true);
          } else {
            element.setLastBackupCompleted(false);
          }

          element.setEmailId(deviceBackupOverView.getEmailId());
          element.setUserActive(deviceBackupOverView.isUserActive());
          element.setDeviceActive(!deviceBackupOverView.isDeviceBolcked());

          String deviceCreatedDate = deviceBackupOverView.getEpaInstallationDate();
          String dateStringFormat = "";
          if (!StringUtils.isEmpty(deviceCreatedDate)) {
            dateStringFormat = getDateInFormat(getLongValue(deviceCreatedDate),
                DD_MMM_YYYY_HH_MM_SS);
          }
          element.setEpaInstallationDate(dateStringFormat);

          String deviceName = deviceBackupOverView.getDeviceName();
          element.setDeviceName(deviceName);
          element.setClientVersion(deviceBackupOverView.getClientVersion());

          User user = userMap.get(deviceBackupOverView.getUserName());
          // Backup-target fields are filled only when the cloud has ODB enabled and the row's user
          // exists in the map.
          if (odbEnabled && user != null) {
            element.setBackupTargetAssigned(user.isBackupTargetAssigned());
            element.setBackupTargetErrorCode(user.getBackupTargetErrorCode());
          }
          if(user.getPolicyName() != null && policyWithConsentEnabled.contains(user.getPolicyName())) {
            element.setConsentGiven(user.getConsentGiven());
            String dateConsentGiven = "";
            // A consent time of zero leaves the consent time text empty, while the consent value
            // itself is still copied.
            if (user.getConsentGivenTime() != 0l) {
              dateConsentGiven = getDateInFormat(getLongValue(String.valueOf(user.getConsentGivenTime())),
                  DD_MMM_YYYY_HH_MM_SS);
            }
            element.setConsentGivenTime(dateConsentGiven);
          } else {
            element.setConsentGiven("");
            element.setConsentGivenTime("");
          }
          element.setLastSuccessfulBkp(deviceBackupOverView.getLastSuccessfulBkp());
          element.setFirstBkpStartTime(deviceBackupOverView.getFirstBkpStartTime());

          element.setLastBkpStatus(deviceBackupOverView.getLastBkpStatus());

          // The flag is declared outside the loop. It is set to false for a null device name and
          // to true when the name has one of the office markers; otherwise it keeps the value from
          // the previous row.
          if (deviceBackupOverView.getDeviceName() == null) {
            officeProduct = false;
          } else if (deviceBackupOverView.getDeviceName().contains("Microsoft Exchange")
              || deviceBackupOverView.getDeviceName().contains("Microsoft OneDrive")
              || deviceBackupOverView.getDeviceName().contains("Microsoft SharePoint")) {
            officeProduct = true;
          }
          // While a backup is started, scanning or running its pre-scan command, the reason shows
          // "-" instead of text built from an error code that may be out of date.
          if (!StringUtils.isEmpty(deviceBackupOverView.getLastBkpStatus()) && (deviceBackupOverView
              .getLastBkpStatus().equalsIgnoreCase("STARTED") || deviceBackupOverView
            .getLastBkpStatus().equalsIgnoreCase("SCANNING")|| deviceBackupOverView
            .getLastBkpStatus()
            .equalsIgnoreCase("PRESCAN_COMMAND_EXECUTION"))) {
            element.setReason("-");
          } else {
            element.setReason(getCommentsForBackupBatch(deviceBackupOverView.getReason(),
                officeProduct, deviceBackupOverView.getLastBkpStatus()));
          }
          if (!StringUtils.isEmpty(deviceBackupOverView.getReason())) {
            // For a failed mailbox, a reason starting with 403 becomes the permission-denied text
            // and one starting with 404 becomes the not-found text. The first test catches every
            // 403, so only 404 reaches the second.
            if (deviceBackupOverView.getReason().startsWith("403")
                || deviceBackupOverView.getReason().startsWith("404")) {
              if (user.isFailedMailBox()) {
                if (!StringUtils.isEmpty(deviceBackupOverView.getReason())
                    && deviceBackupOverView.getReason().startsWith("403")) {
                  element.setReason("Device registration failed - Permission denied.");
                } else if (!StringUtils.isEmpty(deviceBackupOverView.getReason())
                    && (deviceBackupOverView.getReason().startsWith("403")
                        || deviceBackupOverView.getReason().startsWith("404"))) {
                  element.setReason(
                      "Device registration failed - User not found or license disabled.");
                }
              }
            }
          }
          element.setLastBkpStartTime(deviceBackupOverView.getLastBkpStartTime());
          element.setLastBkpEndTime(deviceBackupOverView.getLastBkpEndTime());

          // With no recorded end time, the element falls back to the last successful end, and if
          // there was none, to the last start, so the column is filled whenever any time exists.
          if (StringUtils.isEmpty(deviceBackupOverView.getLastBkpEndTime())) {
            if (deviceBackupOverView.getLastSuccessfulBackupEndTime() > 0) {
              element.setLastBkpEndTime(
                  getDateInFormat(deviceBackupOverView.getLastSuccessfulBackupEndTime(),
                      DD_MMM_YYYY_HH_MM_SS));
            } else if (StringUtils.isNotEmpty(deviceBackupOverView.getLastBkpStartTime())) {
              element.setLastBkpEndTime(deviceBackupOverView.getLastBkpStartTime());
            }
          }

          element.setTotalNoOfFiles(deviceBackupOverView.getTotalNoOfFiles());
          element.setNoOfFilesRemaining(deviceBackupOverView.getNoOfFilesRemaining());
          // Size is stored twice, formatted for display and raw in KB for sorting.
          element.setStorageUtilized(formatFileSize(deviceBackupOverView.getStorageUtilized()));

          element.setStorageUtilizedInKB(deviceBackupOverView.getStorageUtilized());


          element.setFirstBkpEndTime(deviceBackupOverView.getFirstBkpEndTime());
          if (deviceBackupOverView.getLastSuccessfulBackupEndTime() > 0) {
            element.setLastSuccessfulBackupEndTime(
                getDateInFormat(deviceBackupOverView.getLastSuccessfulBackupEndTime(),
                    DD_MMM_YYYY_HH_MM_SS));
            element
                .setLastSuccessfulBackupEndTimeInMillis(deviceBackupOverView.getLastSuccessfulBackupEndTime());
          } else {
            element.setLastSuccessfulBackupEndTime("");
          }

          if (deviceBackupOverView.getLastSuccessfulBackupStartTime() > 0) {
            element.setLastSuccessfulBackupStartTime(
                getDateInFormat(deviceBackupOverView.getLastSuccessfulBackupStartTime(),
                    DD_MMM_YYYY_HH_MM_SS));
            element
                .setLastSuccessfulBackupStartTimeInMillis(deviceBackupOverView.getLastSuccessfulBackupStartTime());
          } else {
            element.setLastSuccessfulBackupStartTime("");

          }

          // Last access falls back to the install date. That path uses Long.parseLong, so a
          // non-numeric install date throws NumberFormatException here instead of becoming 0.
          Long devAccessTime = deviceBackupOverView.getLastHeardTime();
          if (devAccessTime != null && devAccessTime > 0) {
            element.setLastAccessedTime(devAccessTime);
          } else if (StringUtils.isNotEmpty(deviceBackupOverView.getEpaInstallationDate())) {
            element.setLastAccessedTime(Long.parseLong(deviceBackupOverView.getEpaInstallationDate()));
          } else {
            element.setLastAccessedTime(0l);
          }
          element.setFirstFullBkpNoOfFiles(deviceBackupOverView.getFirstFullBkpNoOfFiles());
          element.setFirstFullBkpTotalSizeOfFiles(
              formatFileSizeIncludeKB(deviceBackupOverView.getFirstFullBkpTotalSizeOfFiles()));
          element.setFirstFullBkpTotalSizeOfFilesInKB(deviceBackupOverView.getFirstFullBkpTotalSizeOfFiles());
          element.setLastSucessfulBkpNoOfFiles(deviceBackupOverView.getLastSucessfulBkpNoOfFiles());
          element.setLastSucessfulBkpTotalSizeOfFiles(
              formatFileSizeIncludeKB(deviceBackupOverView.getLastSucessfulBkpTotalSizeOfFiles()));
          element
              .setLastSucessfulBkpTotalSizeOfFilesInKB(deviceBackupOverView.getLastSucessfulBkpTotalSizeOfFiles());
          element.setCurrentlyRunningBkpNoOfFiles(deviceBackupOverView.getCurrentlyRunningBkpNoOfFiles());
          element
              .setCurrentlyRunningBkpTotalSizeOfFiles(formatFileSizeIncludeKB(deviceBackupOverView.getCurrentlyRunningBkpTotalSizeOfFiles()));

          // Upload progress is filled only for a non-zero upload total and a status other than
          // COMPLETED. For example, 512 KB done of 2048 KB gives "25.00%". Otherwise both fields
          // are "".
          if (deviceBackupOverView.getTotalSizeToUpload() != 0
              && StringUtils.isNotEmpty("" + deviceBackupOverView.getTotalSizeToUpload())
              && !deviceBackupOverView.getLastBkpStatus().equalsIgnoreCase("COMPLETED")) {

            element
                .setTotalSizeToUpload(formatFileSizeIncludeKB(deviceBackupOverView.getTotalSizeToUpload()));
            element.setTotalSizeToUploadInKB(deviceBackupOverView.getTotalSizeToUpload());
            element
                .setCurrentlyRunningBkpTotalSizeOfFilesInKB(deviceBackupOverView.getCurrentlyRunningBkpTotalSizeOfFiles());
            element.setTotalCurrentlyRunningBkpSizeInPer(setCurrentlyRunningBkpSizeInPercentage(
                deviceBackupOverView.getCurrentlyRunningBkpTotalSizeOfFiles(),
                deviceBackupOverView.getTotalSizeToUpload()));
          } else {
            element.setTotalSizeToUpload("");
            element.setTotalCurrentlyRunningBkpSizeInPer("");
          }

          // Policy names from the user record replace the row's values only when they are
          // non-empty, so a blank user field keeps what the row had.
          if (!StringUtils.isEmpty(user.getOneDrivePolicyName())) {
            element.setOneDrivePolicyName(user.getOneDrivePolicyName());
          }

          if (!StringUtils.isEmpty(user.getExchangePolicyName())) {
            element.setExchangePolicyName(user.getExchangePolicyName());
          }

          if (!StringUtils.isEmpty(user.getSpPolicyName())) {
            element.setSpPolicyName(user.getSpPolicyName());
          }
          if (!StringUtils.isEmpty(user.getPolicyName())) {
            element.setPolicyName(user.getPolicyName());
          }

          if (!StringUtils.isEmpty(user.getGmailPolicyName())) {
            element.setGmailPolicyName(user.getGmailPolicyName());
          }
          if (!StringUtils.isEmpty(user.getGdrivePolicyName())) {
            element.setGdrivePolicyName(user.getGdrivePolicyName());
          }if (StringUtils.isNotEmpty(deviceBackupOverView.getOsType())) {
	          element.setOsType(deviceBackupOverView.getOsType());
          }
	      if (StringUtils.isNotEmpty(deviceBackupOverView.getOsVersion())) {
		      element.setOsVersion(deviceBackupOverView.getOsVersion());
	      }
          backupOverviewElementsList.add(element);
        } catch (Exception e) {

          throw e;
        }
      }
    }
    return backupOverviewElementsList;
  }

  /**
   * Returns remaining files as a whole-number percentage of the total. 50 remaining of 200 gives
   * 25, and integer division turns 1 of 3 into 33. Both zero gives 100. Otherwise a total or
   * remaining count of zero or less gives 0, so 10 total with 0 remaining gives 0.
   */
  public long getPercentageCompleted(long totalNoOfFiles, long noOfFilesRemaining) {
    if (totalNoOfFiles == 0 && noOfFilesRemaining == 0) {
      return 100;
    }
    long percentage = 100;
    if (totalNoOfFiles != 0) {
      percentage = (noOfFilesRemaining * 100) / totalNoOfFiles;
    }
    if (totalNoOfFiles <= 0) {
      percentage = 0;
    }
    if (noOfFilesRemaining <= 0) {
      percentage = 0;
    }
    return percentage;
  }

  /**
   * Returns a page of items.
   *
   * @param sourceList list of items
   * @param page 0-based page number
   * @param pageSize the desired page size
   * @return a page of items (a sublist of the source items)
   */
  public <T> List<T> getPage(List<T> sourceList, int page, int pageSize) {
    // A page size of zero or less is rejected before any index is computed.
    if (pageSize <= 0) {
      throw new IllegalArgumentException("invalid page size: " + pageSize);
    }

    int fromIndex = page * pageSize;
    // A list of 25 with page size 10 gives items 20 to 24 for page 2 and an empty list for page 3.
    // When the size equals fromIndex, subList gives an empty view. A negative page makes subList
    // throw IndexOutOfBoundsException.
    if (sourceList == null || sourceList.size() < fromIndex) {
      return Collections.emptyList();
    }

    // toIndex exclusive
    return sourceList.subList(fromIndex, Math.min(fromIndex + pageSize, sourceList.size()));
  }

  /**
   * StringUtils.isNumeric is false for null, empty, signed or decimal strings, and each of these
   * returns 0. Digit strings longer than a long can hold still throw NumberFormatException from
   * parseLong.
   */
  public long getLongValue(String deviceCreatedDate) {
    if (!StringUtils.isNumeric(deviceCreatedDate)) {
      return 0;
    }
    return Long.parseLong(deviceCreatedDate);
  }

  /**
   * Like formatFileSizeIncludeKB, the input is in KB, but the smallest unit is MB. 512 gives "0.50
   * MB", and zero or negative sizes give "0.00 MB".
   */
  private String formatFileSize(long size) {
    double m = ((size / 1024.0));
    double g = ((size / 1024.0) / 1024.0);
    double t = ((size / 1024.0) / 1024.0 / 1024.0);

    DecimalFormat dec = new DecimalFormat("0.00");
    String hrSize;
    if (t > 1) {
      hrSize = dec.format(t).concat(" TB");
    } else if (g > 1) {
      hrSize = dec.format(g).concat(" GB");
    } else {
      if (m <= 0) {
        m = 0;
      }
      hrSize = dec.format(m).concat(" MB");
    }
    return hrSize;
  }

  /**
   * Drops null rows and rows with a deleted user or device, then adds blocked rows back only when
   * asked. Rows added back go to the end, so order is not kept. A row that is both user-blocked
   * and device-blocked comes back if either flag is true, and contains stops it appearing twice.
   */
  private List<DeviceBackupOverView> filterOverviews(List<DeviceBackupOverView> overViews,
      boolean showBlockedUsers, boolean showBlockedDevices) {
    overViews =
        overViews.stream().filter(line -> line != null && !line.isUserDeleted()
            && !line.isDeviceDeleted()).collect(Collectors.toList());


    List<DeviceBackupOverView> blockedUsers =
        overViews.stream().filter(line -> !line.isUserActive()).collect(Collectors.toList());

    List<DeviceBackupOverView> blockedDevices =
        overViews.stream().filter(line -> line.isDeviceBolcked()).collect(Collectors.toList());

    // removeAll uses equals, so any row equal to a blocked one is also removed here.
    overViews.removeAll(blockedDevices);
    overViews.removeAll(blockedUsers);

    if (showBlockedDevices) {
      overViews.addAll(blockedDevices);
    }
    if (showBlockedUsers) {
      for (DeviceBackupOverView overView : blockedUsers) {
        if (!overViews.contains(overView)) {
          overViews.add(overView);
        }
      }
    }
    return overViews;
  }

  /**
   * True when any entry's name equals "ODB Enabled", ignoring case. An empty list gives false, and
   * null entries are skipped.
   */
  private static boolean isODBEnabled(List<CloudCustomisableDetails> licenseDetails) {
    boolean isODBEnabled = false;
    for (CloudCustomisableDetails license : licenseDetails) {
      if (license != null && "ODB Enabled".equalsIgnoreCase(license.getName())) {
        isODBEnabled = true;
        break;
      }
    }
    return isODBEnabled;
  }

  /**
   * Returns the done-to-total ratio as a percentage string with two decimals, dividing in float,
   * so 512 of 2048 gives "25.00%". A zero total gives "0.00%" rather than a division error.
   */
  private String setCurrentlyRunningBkpSizeInPercentage(long currentlyRunningBkpTotalSizeOfFiles,long totalSizeOfFiles) {
    String currentlyRunningBkpSizeInPercentage = "";
    DecimalFormat twoDecimalPoint = new DecimalFormat("0.00");
    try {
      if(totalSizeOfFiles!=0) {
        currentlyRunningBkpSizeInPercentage = twoDecimalPoint.format(((float)currentlyRunningBkpTotalSizeOfFiles/totalSizeOfFiles)*100.0) +"%";
      } else {
        currentlyRunningBkpSizeInPercentage="0.00%";
      }

    }
    catch(Exception e) {
      logger.debug("Exception:" + e.getMessage());
    }

    return currentlyRunningBkpSizeInPercentage;
  }

  /**
   * Same zone suffix as getTimeZoneShortFormat, but the date is written without the time of day.
   */
  public String getTimeZoneShortFormatwithoutTime(long milliSeonds) {
    TimeZone toTimeZone = TimeZone.getDefault();
    DateFormat sdf = new SimpleDateFormat(DD_MM_YYYY);
    Date resultdate = new Date(milliSeonds);
    String displayName = toTimeZone.getDisplayName(false, TimeZone.SHORT);
    return sdf.format(resultdate) + " " + displayName;

  }
  
  /**
   * Turns a flag into the report words "Enabled" or "Disabled".
   */
  public String getBooleanValue(boolean bool) {
	    if(bool) {
	    	return "Enabled";
	    	}
	    return "Disabled";
	  }
}
