/*
 * Builds the row data for spreadsheet reports and the HTML fragments for policy documents. Each
 * updateValuesToExcel method returns a list of rows. The first row is a one-cell section title,
 * the second holds the column headers, and each later row is one element, sorted
 * case-insensitively by user or policy name. That two-header shape is also what CreateEmptyFile
 * passes to createExcelForXlsx. The createPdf methods fetch a policy through userDao by cloud id
 * and name and pass it to an overload that takes the policy object. The HTML helpers append to a
 * caller-owned StringBuilder and return that same builder, so calls can be chained.
 */
package com.zallavia.report.service.impl;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.NotificationElementList;
import com.zallavia.paracloud.element.NotificationHistoryElement;
import com.zallavia.paracloud.element.UserElement;
import com.zallavia.paracloud.element.bp.UserPolicyMappingElement;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportServiceImpl implements ReportService {
	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	/**
	 * Looks up backup, sync and office backup policies by cloud id and policy name for the
	 * createPdf methods.
	 */
	@Resource
	private UserDao userDao;

	/**
	 * Builds rows for the last-backup-status section: a title row, six headers, then one row per
	 * element. The input list is sorted in place, so the caller sees it reordered. Files Backed Up
	 * is the long count as text, for example 1250 becomes "1250".
	 */
	private List<List> updateValuesToExcelforBackupHistoryInProductOverview(List<BackupHistoryElement> backupHistoryElements) {
		logger.debug("inside the Report for BackupHistory ");
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		getTimeZoneShortFormat(System.currentTimeMillis());
		headerRow.add("User Name");
		headerRow.add("Asset Name");
		headerRow.add("Start Time");
		headerRow.add("End Time");
		headerRow.add("Files Backed Up");
		headerRow.add("Remarks");

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Last Backup Status");

		// The title row is added before the headers so the section name sits above the column
		// labels.
		recordToAdd.add(headerRow1);

		recordToAdd.add(headerRow);

		// Compares lower-cased user names, so "bob", "Alice" sorts as Alice, bob. If either
		// element or either name is null, the comparator returns -1.
		Collections.sort(backupHistoryElements, new Comparator<BackupHistoryElement>() {
			public int compare(BackupHistoryElement u1, BackupHistoryElement u2) {
				if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null) {
					return new CompareToBuilder().append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase()).toComparison();
				} else {
					return -1;
				}
			}
		});

		for (BackupHistoryElement backupHistoryElement : backupHistoryElements) {
			List<String> firstRow = new ArrayList<String>();
			firstRow.add(backupHistoryElement.getUserName());
			firstRow.add(backupHistoryElement.getDeviceName());
			firstRow.add(backupHistoryElement.getStartTime());
			firstRow.add(backupHistoryElement.getEndTime());
			firstRow.add(Long.toString(backupHistoryElement.getNoOfFiles()));
			firstRow.add(backupHistoryElement.getAction());

			recordToAdd.add(firstRow);

		}

		return recordToAdd;
	}

	/**
	 * Builds rows for the failed-backup section from the history elements inside the notification
	 * list, with the failure reason in the last column. The inner list is sorted in place, so the
	 * list held by notificationElementList is reordered.
	 */
	private List<List> updateValuesToExcelforFailedHistoryInProductOverview(NotificationElementList notificationElementList) {
		logger.debug("inside the Report for Failed Backup History ");
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		getTimeZoneShortFormat(System.currentTimeMillis());
		headerRow.add("User Name");
		headerRow.add("Asset Name");
		headerRow.add("Start Time");
		headerRow.add("End Time");
		headerRow.add("Reason");

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Failed Backup History");
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);

		List<NotificationHistoryElement> backupHistoryElementList = notificationElementList.getNotificationHistoryElementList();
		Collections.sort(backupHistoryElementList, new Comparator<NotificationHistoryElement>() {
			public int compare(NotificationHistoryElement u1, NotificationHistoryElement u2) {
				if (u1 != null && u2 != null && u1.getUserName() != null && u2.getUserName() != null) {
					return new CompareToBuilder().append(u1.getUserName().toLowerCase(), u2.getUserName().toLowerCase()).toComparison();
				} else {
					return -1;
				}
			}
		});

		for (NotificationHistoryElement backupHistoryElement : backupHistoryElementList) {
			List<String> firstRow = new ArrayList<String>();
			firstRow.add(backupHistoryElement.getUserName());
			firstRow.add(backupHistoryElement.getDeviceName());
			firstRow.add(backupHistoryElement.getStartTime());
			firstRow.add(backupHistoryElement.getStartTime());
			firstRow.add(backupHistoryElement.getFailedReason());

			recordToAdd.add(firstRow);

		}
		return recordToAdd;
	}

	/**
	 * Builds rows for blocked users with user id, display name and email id, after sorting the
	 * given list in place by lower-cased user name.
	 */
	private List<List> updateValuesToExcelforBlockedUsersInProductOverview(List<UserElement> allBlockedUsers) {
		logger.debug("inside the Report for blocked users.....");
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		headerRow.add("User Id");
		headerRow.add("Display Name");
		headerRow.add("Email Id");

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Blocked Users");
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);		
		
		Collections.sort(allBlockedUsers, new Comparator<UserElement>() {
			public int compare(UserElement u1, UserElement u2) {
				if(u1 != null && u2 !=null && u1.getUserName() !=null && u2.getUserName() !=null) {
					return new CompareToBuilder()
					.append(u1.getUserName().toLowerCase(),u2.getUserName().toLowerCase()).toComparison();
				} else {
					return -1;
				}
			}
		});
		
		for (UserElement backupHistoryElement : allBlockedUsers) {
			List<String> firstRow = new ArrayList<String>();
			firstRow.add(backupHistoryElement.getUserName());
			// A null or empty display name is written as "-" so the column is never blank. The
			// email id is added as it is.
			if (StringUtils.isNotEmpty(backupHistoryElement.getDisplayName())) {
				firstRow.add(backupHistoryElement.getDisplayName());
			} else {
				firstRow.add("-");
			}
			firstRow.add(backupHistoryElement.getEmailId());

			recordToAdd.add(firstRow);

		}

		return recordToAdd;
	}

	/**
	 * Builds rows for the policy-mapping section: policy name, product type and the mapped users
	 * joined into one cell. The list is sorted in place by lower-cased policy name.
	 */
	private List<List> updateValuesToExcelforPolicyMapInProductOverview(
			List<UserPolicyMappingElement> list) {
		logger.debug("inside the Report for policy mapping .......");
		List<List> recordToAdd = new ArrayList<List>();
		List<String> headerRow = new ArrayList<String>();
		headerRow.add("Backup Policy Name");
		headerRow.add("Product Type");
		headerRow.add("Mapped Users");

		List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Policy Mapping");
		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);

		Collections.sort(list, new Comparator<UserPolicyMappingElement>() {
			public int compare(UserPolicyMappingElement u1,UserPolicyMappingElement u2) {
				if(u1 !=null && u2!=null && u1.getPolicyName() !=null && u2.getPolicyName() !=null) {
					return new CompareToBuilder()
					.append(u1.getPolicyName().toLowerCase(),u2.getPolicyName().toLowerCase()).toComparison();
				} else {
					return -1;
				}
			}
		});

		
		for (UserPolicyMappingElement userPolicyMappingElement : list) {
			List<String> firstRow = new ArrayList<String>();
			firstRow.add(userPolicyMappingElement.getPolicyName());
			firstRow.add(userPolicyMappingElement.getProductType());
			// Joins the user names with commas and no spaces, for example [a, b, c] gives "a,b,c".
			// A null or empty name list gives "-".
			if (!CollectionUtils.isEmpty(userPolicyMappingElement.getUserNames())) {
				String userNames ="";
				for (String un : userPolicyMappingElement.getUserNames()) {
					// While userNames is still empty the next name is taken without a comma, so
					// leading empty names leave no separator; for example ["", "x"] gives "x".
					if (StringUtils.isNotEmpty(userNames)) {
						userNames = userNames + ","+un;	
					} else {
						userNames =un;
					}
					
				}
				firstRow.add(userNames);
			} else {
				firstRow.add("-");
			}

			recordToAdd.add(firstRow);

		}

		return recordToAdd;
	}

	/**
	 * Writes a workbook to f's path that holds only a row with the current generation time and a
	 * "No records found" row. Any existing file there is replaced. Exceptions are logged and not
	 * rethrown, so the caller gets no sign of failure.
	 */
	@Override
	public void CreateEmptyFile(File f) {
		try {
			XSSFWorkbook workbook = new XSSFWorkbook();
			List<List> recordToAdd = new ArrayList<List>();
			String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
			List<String> headerRow1 = new ArrayList<String>();
			headerRow1.add("REPORT_GENERATED_ON " + currentDate);
			recordToAdd.add(headerRow1);
			List<String> headerRow = new ArrayList<String>();
			headerRow.add("No records found");
			recordToAdd.add(headerRow);
			createExcelForXlsx(recordToAdd, workbook);

			// try-with-resources closes the stream even when the write throws.
			try (FileOutputStream fos = new FileOutputStream(new File(f.getPath()))) {
				XSSFCellStyle hsfstyle = workbook.createCellStyle();
				hsfstyle.setBorderBottom((short) 1);
				hsfstyle.setFillBackgroundColor((short) 245);
				workbook.write(fos);
			} catch (Exception e) {
				logger.error("error in CreateEmptyFile", e);
			}
		} catch (Exception e) {
			logger.error("error in CreateEmptyFile", e);
		}

	}

	/**
	 * Fetches the backup policy by the cloud's id and the given name, then passes it with the user
	 * and response to the overload that takes the policy object. The method always returns true.
	 */
	@Override
	  public boolean createPdfForPolicy(Cloud cloud, String policyName,User currentUser, HttpServletResponse response) {
	    BackupPolicy bkpPolicy = userDao.getBackupPolicyByPolicyName(cloud.getCloudId(), policyName);
	    createPdfForPolicy(cloud, bkpPolicy, currentUser, response);
	    return true;
	  }

	/**
	 * Same lookup-then-delegate pattern for a sync policy, with no user argument. It always
	 * returns true.
	 */
	@Override
	public boolean createPdfForSyncPolicy(Cloud cloud, String policyName, HttpServletResponse response) {
		SyncPolicy syncPolicy = userDao.getSyncPolicyByPolicyName(cloud.getCloudId(), policyName);
		createPdfForSyncPolicy(cloud, syncPolicy, response);
		return true;

	}

	/**
	 * Same pattern for an office backup policy, and it forwards produtName unchanged. It always
	 * returns true.
	 */
	@Override
	public boolean createPdfForOfficePolicy(Cloud cloud, String policyName,String produtName, HttpServletResponse response) {
		OfficeBackupPolicy OfficeBackupPolicypPolicy = userDao.getOfficeBackupPolicyByPolicyName(cloud.getCloudId(), policyName);
		createPdfForOfficePolicy(cloud, OfficeBackupPolicypPolicy,produtName, response);
		return true;

	}

	
	/**
	 * Starts the HTML document with the styles for the column, heading, subHeading, content and
	 * page-break classes. The body and the flex container div are left open here, so sections
	 * appended later fall inside the container.
	 */
	private StringBuilder pdfHeadingDetails(StringBuilder htmlContent) {
		
	    htmlContent.append("<!DOCTYPE html>")
	               .append("<html>")
	               .append("<head>")
	               .append("<style>")
	               .append("body { font-family: Arial, sans-serif;margin: 20px;}")
	               .append(".container {display: flex;flex-wrap: wrap;}")
	               .append(".column { flex: 1; padding: 10px; box-sizing: border-box;}")
	               .append(".heading {font-size: 13px; font-weight: bold; margin-bottom: 10px;color: gray; }")
	               .append(".subHeading {font-size:19px;font-weight: bold; margin-bottom: 10px;  color: orange; }")
	               .append(".content {font-size: 11px;padding-left: 20px;padding-bottom: 10px;}")
	               .append(".page-break { page-break-before: always;}")               
	               .append("</style>")
	               .append("</head>")
	               .append("<body>")
	               .append("<div class=\"container\">");
	    
	    return htmlContent;
	}

	/**
	 * Appends one column holding a gray label followed by " :" and an indented value. Name and
	 * Value are inserted as given, with no escaping.
	 */
	private StringBuilder addPolicyDetails(StringBuilder htmlContent, String Name,String Value) {
	    htmlContent
	       
	        .append("<div class=\"column\">")
	        .append("<div class=\"heading\">" + Name +" :</div>")
	        .append("<div class=\"content\">" + Value + "</div>")
	        .append("</div>");
	               
	    return htmlContent;
	}
	
/**
 * Label-only variant: one column with the heading text, no colon and no content div.
 */
private StringBuilder addPolicyDetails(StringBuilder htmlContent, String Name) {
	    htmlContent
	       
	        .append("<div class=\"column\">")
	        .append("<div class=\"heading\">" + Name + "</div>")
	       
	        .append("</div>");
	               
	    return htmlContent;
	}

/**
 * Appends a column whose single div uses the subHeading class, which renders as 19px bold orange
 * text.
 */
private StringBuilder addpolicyDetailssubheading(StringBuilder htmlContent, String Name) {
    htmlContent.append("<div class=\"column\">")
               .append("<div class=\"subHeading\">" + Name + "</div>")
               ;
    htmlContent.append("</div>");

    return htmlContent;
}

	
	
/******************************   For List  **********************************************************/
private StringBuilder addPolicyDetailsForList(StringBuilder htmlContent, String Name,List<String> list) {
    // Puts one heading and then one content div per list entry inside a single column. An empty
    // list yields just the heading, and a null list throws when iterated.
    htmlContent.append("<div class=\"column\">")
               .append("<div class=\"heading\">" + Name + "</div>");
    for (String Value : list) {
        htmlContent.append("<div class=\"content\">" + Value + "</div>");
    }
    htmlContent.append("</div>");

    return htmlContent;
}

}
