/*
 * Computes per-cloud report figures: whether a cloud has the MSP environment setting, which users
 * have devices assigned and backup enabled for a product, which users were heard from recently,
 * and which users count as protected. Device backup overviews come from DeviceDao, either all
 * overviews for the cloud or overviews narrowed by a ReportQueryElement, and are then turned into
 * BackupOverviewElement rows. The two per-user methods share one pipeline: drop blocked devices
 * and inactive users, build the elements, then test each element's timestamps in parallel against
 * a window of noOfDays days. Results go into synchronized sets, so each user ID appears once
 * however many devices the user has.
 */
package com.zallavia.report.service.impl;
import com.zallavia.bluvault.udc.service.DeviceManagementService;
import com.zallavia.paracloud.element.BackupOverviewElement;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import java.text.DateFormat;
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
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {

  /**
   * Shared by all instances; used for debug traces of list sizes and for logging exceptions caught
   * in the report methods.
   */
  private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

  @Resource
  private DeviceDao deviceDao;

  @Resource
  private UserDao userDao;

  @Resource
  private DeviceManagementService deviceManagementService;

  @Resource
  private CloudDao cloudDao;

  @Override
  public boolean isMSPEnvEnabled(String cloudName) {
    // Stays false for a null or empty details list, so a cloud with no customisable details is
    // never treated as MSP.
    boolean isMSPEnvEnabled = false;
    List<CloudCustomisableDetails> cloudCustomisableDetails =
        cloudDao.getCloudCustomisableDetails(cloudName);
    if (cloudCustomisableDetails != null && cloudCustomisableDetails.size() > 0) {
      logger.debug(
          "process=Iterating through the cloudCustomisableDetails to check if MSP license is enabled");
      // This will get the cloudCustomisableDetails for the passed in cloud
      // object and check for MSP Enabled Env

      for (CloudCustomisableDetails clouCustomisableDetail : cloudCustomisableDetails) {
        // Only the entry's name is compared, and the match is exact and case-sensitive; the
        // entry's value is not read, so the presence of the entry alone turns the flag on.
        if ("MSP Environment Enabled".equals(clouCustomisableDetail.getName())) {
          isMSPEnvEnabled = true;
          break;
        }
      }
    }
    return isMSPEnvEnabled;
  }

  @Override
  public Set<String> getFullBkpCompletedByProductType(int cloudId, List<String> policyNameList,
      String productType) {
    return deviceDao.getFullBkpCompletedByProductType(cloudId, policyNameList, productType);
  }

  /**
   * To get the users whose count is atleast one device assigned
   * 
   * @param reportQueryElement
   * @param productType
   * @param cloud
   * @return
   */
  @Override
  public List<String> getUsersWithatLeastDeviceAssigned(ReportQueryElement reportQueryElement,
      String productType, Cloud cloud) {
    List<String> uniqueUserNamesInDevice = new ArrayList<>();

    // With no policy names, every device of the product type in the cloud is considered; otherwise
    // only devices under the given policies.
    if (CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
      uniqueUserNamesInDevice =
          deviceDao.getUniqueUserNamesInDeviceByProductType(cloud.getCloudId(), productType);
    } else {
      uniqueUserNamesInDevice = deviceDao.getUniqueUserNamesInDeviceByProductType(cloud.getCloudId(),
          reportQueryElement.getPolicyNames(), productType);
    }
    // Names are lowercased before the user lookup, so a device owner stored as "Alice" is matched
    // as "alice"; the original list is kept only for the debug count.
    List<String> userNames = uniqueUserNamesInDevice.stream().map(user -> user.toLowerCase())
        .collect(Collectors.toList());

    logger.debug(".......uniqueUserNamesInDevice......" + uniqueUserNamesInDevice.size());
    List<User> usersInNames = userDao.getUsersCountInNames(cloud.getCloudId(), userNames);
    List<String> usersCountInNames = null;
    // A null productType or "BACKUP" uses the backup-enabled flag, "ODB" the OneDrive flag and
    // "Exchange" the Exchange flag, all case-insensitive. Any other product type matches neither
    // inner branch, and the method returns null.
    if (productType != null && !productType.equalsIgnoreCase("BACKUP")) {
      if (productType.equalsIgnoreCase("ODB")) {
        usersCountInNames = usersInNames.stream().filter(user -> user.isOnedriveBkpEnabled())
            .map(user -> user.getUserName()).collect(Collectors.toList());
      } else if (productType.equalsIgnoreCase("Exchange")) {
        usersCountInNames = usersInNames.stream().filter(user -> user.isExchangeBkpEnabled())
            .map(user -> user.getUserName()).collect(Collectors.toList());
      }
    } else {
      usersCountInNames = usersInNames.stream().filter(user -> user.isBackupEnabled())
          .map(user -> user.getUserName()).collect(Collectors.toList());
    }
    return usersCountInNames;
  }


  /**
   * To get the users had heartbeat
   * 
   * @param reportQueryElement
   * @param productType
   * @param cloud
   * @return
   */
  @Override
  public Set<String> getUsersHadHeartBeat(ReportQueryElement reportQueryElement, String productType,
      Cloud cloud) {
    Set<String> usersHeardCountSet = Collections.synchronizedSet(new HashSet<String>());
    Set<String> usersProtectedSet = Collections.synchronizedSet(new HashSet<>());
    int cloudId = cloud.getCloudId();

    List<BackupOverviewElement> backupOverviewElementsList =
        Collections.synchronizedList(new ArrayList<>());
    List<DeviceBackupOverView> deviceOverviews = new ArrayList<DeviceBackupOverView>();
    // A null query means all backup overviews of the cloud and a default window of 7 days; the new
    // ReportQueryElement exists only to carry that default.
    if (reportQueryElement == null) {
      deviceOverviews = deviceDao.getAllBkpOverviews(cloud.getCloudId());
      reportQueryElement = new ReportQueryElement();
      reportQueryElement.setNoOfDays(7);
    } else {
      deviceOverviews = getBkpOverviewFromReportQuery(cloud, cloud.getCloudName(), reportQueryElement,
          productType);
    }
    try {
      logger.debug("...before removing blocked device size..." + deviceOverviews.size());
      // Blocked devices and devices of inactive users are removed before elements are built, so
      // they can never count a user as heard or protected.
      deviceOverviews = deviceOverviews.stream()
          .filter(overView -> (overView.isDeviceBolcked() == false && overView.isUserActive()))
          .collect(Collectors.toList());
      logger.debug("...after removing blocked device size..." + deviceOverviews.size());
      // The synchronized list passed in is replaced by whatever
      // getOverviewElementsForConnDeviceForDPS returns, and the parallel loop below iterates that
      // returned list.
      backupOverviewElementsList = getOverviewElementsForConnDeviceForDPS(cloudId,
          cloud.getCloudName(), backupOverviewElementsList, deviceOverviews);
      Comparator<BackupOverviewElement> comparator = Comparator
          .comparing(BackupOverviewElement::getUserId)
          .thenComparing((BackupOverviewElement ele) -> ele.getDeviceName());
      backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(comparator);
      int noOfDaysToQuery = reportQueryElement.getNoOfDays();
      // Elements are processed in parallel. The only shared state is the two sets, which are
      // synchronized, plus writes to each element's own fields.
      backupOverviewElementsList.parallelStream().forEach(element -> {
        // OneDrive and Outlook elements mark their user as heard without any time check; every
        // other device type must pass the last-heard test below.
        if (!(StringUtils.isEmpty(element.getDeviceType()))) {
          if (element.getDeviceType().equalsIgnoreCase("ONEDRIVE")
              || element.getDeviceType().equalsIgnoreCase(Device.TYPE.OUTLOOK.getProduct())) {
            usersHeardCountSet.add(element.getUserId());
          }
        }
        // A new SimpleDateFormat is made per element because the class is not thread-safe and this
        // lambda runs on several threads at once.
        DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

        DateTime dt1 = null;
        DateTime dt2 = new DateTime();
        Date yourDate = null;


        // for heartbeat check,
        if (!(StringUtils.isEmpty(element.getLastHeardTime()))) {
          try {
            yourDate = format.parse(element.getLastHeardTime());
          } catch (ParseException e1) {
            e1.printStackTrace();
          }

          // Hour and minute are set to zero, which moves the start earlier and can add a day. For
          // example, heard yesterday at 22:00 and checked today at 09:00 gives 11 hours, which is
          // 0 whole days. After truncation to 00:00 the gap is 33 hours, which is 1 day.
          yourDate.setHours(0);
          yourDate.setMinutes(0);
          dt1 = new DateTime(yourDate);
          dt2 = new DateTime();
          int daysDifference = Days.daysBetween(dt1, dt2).getDays();
          // With the default window of 7, a user last heard 6 whole days ago is counted and one
          // heard 7 days ago is not.
          if (daysDifference < noOfDaysToQuery) {
            usersHeardCountSet.add(element.getUserId());
          }
        }



        // 999 marks a timestamp that is empty on the element, so that field fails every "less than
        // window" test below.
        int lastBkpStartDiff = 999;
        int lastSuccessfulBkpEndDiff = 999;
        int firstBkpEndDiff = 999;
        int lastBkpEndDiff = 999;
        dt2 = new DateTime();

        // for Protected check,
        if (!(StringUtils.isEmpty(element.getCurrentBkpStartTime()))) {
          String currentBkpStarted = element.getCurrentBkpStartTime();
          try {
            yourDate = getDateByString(currentBkpStarted);
          } catch (ParseException e1) {
            e1.printStackTrace();
          }

          // 200 is used when getDateByString returns null for a non-empty string; with the default
          // 7-day window it behaves like a missing timestamp.
          if (yourDate == null) {
            lastBkpStartDiff = 200;
          } else {
            dt1 = new DateTime(yourDate);
            lastBkpStartDiff = Days.daysBetween(dt1, dt2).getDays();

          }
        }

        if (!(StringUtils.isEmpty(element.getLastSuccessfulBkp()))) {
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

        if (!(StringUtils.isEmpty(element.getLastBkpEndTime()))) {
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

        if (!(StringUtils.isEmpty(element.getFirstBkpEndTime()))) {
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

        // A user is protected if the last successful backup ended inside the window. Otherwise the
        // user is protected if the last backup ended inside the window while the current backup
        // start is older than the window. Failing that, the user is protected if the current
        // backup started inside the window or the first backup ended inside it. Example with a
        // window of 7: last successful absent (999), last end 2 days ago, current start absent
        // (999) gives protected through the second branch.
        if (lastSuccessfulBkpEndDiff < noOfDaysToQuery) {
          usersProtectedSet.add(element.getUserId());
        } else if (lastBkpEndDiff < noOfDaysToQuery && lastBkpStartDiff > noOfDaysToQuery) {
          usersProtectedSet.add(element.getUserId());
          // When protection comes from a backup other than the last successful one, the element's
          // last-successful start and end are cleared.
          element.setLastSuccessfulBackupStartTime(null);
          element.setLastSuccessfulBackupEndTime(null);
        } else if (lastBkpStartDiff < noOfDaysToQuery || firstBkpEndDiff < noOfDaysToQuery) {
          usersProtectedSet.add(element.getUserId());
          element.setLastSuccessfulBackupStartTime(null);
          element.setLastSuccessfulBackupEndTime(null);
        }

      });
    } catch (Exception e) {
      logger.debug("Exception......", e);
      logger.trace(" Exception :" + e);
      logger.error("Exception while getting " + " msg " + e.getMessage());
    }
    // Only the heard set is returned to the caller of this method.
    return usersHeardCountSet;
  }

  /**
   * To get the users had Protected
   * 
   * @param reportQueryElement
   * @param productType
   * @param cloud
   * @return
   */
  @Override
  public Set<String> getUsersProtect(ReportQueryElement reportQueryElement, String productType,
      Cloud cloud) {
    Set<String> usersHeardCountSet = Collections.synchronizedSet(new HashSet<String>());
    Set<String> usersProtectedSet = Collections.synchronizedSet(new HashSet<>());
    int cloudId = cloud.getCloudId();

    List<BackupOverviewElement> backupOverviewElementsList =
        Collections.synchronizedList(new ArrayList<>());
    List<DeviceBackupOverView> deviceOverviews = new ArrayList<DeviceBackupOverView>();
    // Uses the same default as the heartbeat method: a null query reads all overviews and uses a
    // 7-day window.
    if (reportQueryElement == null) {
      deviceOverviews = deviceDao.getAllBkpOverviews(cloud.getCloudId());
      reportQueryElement = new ReportQueryElement();
      reportQueryElement.setNoOfDays(7);
    } else {
      deviceOverviews = getBkpOverviewFromReportQuery(cloud, cloud.getCloudName(), reportQueryElement,
          productType);
    }
    try {
      logger.debug("...before removing blocked device size..." + deviceOverviews.size());
      // Blocked devices and inactive users are filtered out here too, so both report methods count
      // users from the same device population.
      deviceOverviews = deviceOverviews.stream()
          .filter(overView -> (overView.isDeviceBolcked() == false && overView.isUserActive()))
          .collect(Collectors.toList());
      logger.debug("...after removing blocked device size..." + deviceOverviews.size());
      backupOverviewElementsList = getOverviewElementsForConnDeviceForDPS(cloudId,
          cloud.getCloudName(), backupOverviewElementsList, deviceOverviews);
      Comparator<BackupOverviewElement> comparator = Comparator
          .comparing(BackupOverviewElement::getUserId)
          .thenComparing((BackupOverviewElement ele) -> ele.getDeviceName());
      backupOverviewElementsList.stream().filter(Objects::nonNull).sorted(comparator);
      int noOfDaysToQuery = reportQueryElement.getNoOfDays();
      // The heartbeat checks repeat here and fill usersHeardCountSet, while the protection tests
      // that follow fill usersProtectedSet.
      backupOverviewElementsList.parallelStream().forEach(element -> {
        if (!(StringUtils.isEmpty(element.getDeviceType()))) {
          if (element.getDeviceType().equalsIgnoreCase("ONEDRIVE")
              || element.getDeviceType().equalsIgnoreCase(Device.TYPE.OUTLOOK.getProduct())) {
            usersHeardCountSet.add(element.getUserId());
          }
        }
  // A format is created per element for the same reason as in the heartbeat method: the loop runs
  // on several threads and SimpleDateFormat is not thread-safe.
  DateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

        DateTime dt1 = null;
        DateTime dt2 = new DateTime();
        Date yourDate = null;

        // for heartbeat check,
        if (!(StringUtils.isEmpty(element.getLastHeardTime()))) {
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


        // 999 again stands for an empty timestamp, and 200 below for a string that getDateByString
        // turns into null.
        int lastBkpStartDiff = 999;
        int lastSuccessfulBkpEndDiff = 999;
        int firstBkpEndDiff = 999;
        int lastBkpEndDiff = 999;
        dt2 = new DateTime();

        // for Protected check,
        if (!(StringUtils.isEmpty(element.getCurrentBkpStartTime()))) {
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

        if (!(StringUtils.isEmpty(element.getLastSuccessfulBkp()))) {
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

        if (!(StringUtils.isEmpty(element.getLastBkpEndTime()))) {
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

        if (!(StringUtils.isEmpty(element.getFirstBkpEndTime()))) {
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

        // Uses the same three-step protection rule as the heartbeat method, so a user counted
        // protected here is counted by the same tests there.
        if (lastSuccessfulBkpEndDiff < noOfDaysToQuery) {
          usersProtectedSet.add(element.getUserId());
        } else if (lastBkpEndDiff < noOfDaysToQuery && lastBkpStartDiff > noOfDaysToQuery) {
          usersProtectedSet.add(element.getUserId());
          element.setLastSuccessfulBackupStartTime(null);
          element.setLastSuccessfulBackupEndTime(null);
        } else if (lastBkpStartDiff < noOfDaysToQuery || firstBkpEndDiff < noOfDaysToQuery) {
          usersProtectedSet.add(element.getUserId());
          element.setLastSuccessfulBackupStartTime(null);
          element.setLastSuccessfulBackupEndTime(null);
        }

      });
    } catch (Exception e) {
      logger.debug("Exception......", e);
      logger.trace(" Exception :" + e);
      logger.error("Exception while getting " + " msg " + e.getMessage());
    }
    // Returns the protected users; a user with several devices appears once if any one device
    // passes.
    return usersProtectedSet;
  }

  @Override
  public String getLastSuccessfullBAckup(int cloudId, String deviceUUID) {
    String lastSuccessfullBAckup;
    DeviceBackupOverView deviceBackupOverView =
        deviceManagementService.getDeviceBkpOverviewForDeviceUUID(cloudId, deviceUUID);
    // An end time of 0 means no successful backup is recorded, and the method returns "-" instead
    // of a formatted date.
    if (deviceBackupOverView.getLastSuccessfulBackupEndTime() != 0L) {
      // getDateInFormat renders the stored value in the same day-month-year pattern that the
      // last-heard time is parsed with above.
      lastSuccessfullBAckup = getDateInFormat(deviceBackupOverView.getLastSuccessfulBackupEndTime(),
          "dd-MMM-yyyy HH:mm:ss");
    } else {
      lastSuccessfullBAckup = "-";
    }
    return lastSuccessfullBAckup;
  }

}
