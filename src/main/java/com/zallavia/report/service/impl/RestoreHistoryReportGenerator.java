/*
 * Builds the restore history report for one cloud. generateReport loads every RESTORE batch in the
 * requested day range and filters it by user and policy. It turns each batch into a
 * RestoreHistoryElement, using the batch's restore history record when one exists and its device
 * record otherwise. Depending on the operation type and what the product entry enables, the
 * elements are either returned as a view, or written as an Excel workbook or a watermarked PDF
 * that is uploaded to blob storage. The Excel and PDF builders read the same element fields, share
 * the header labels enum and print a dash wherever a value is missing.
 */
package com.zallavia.report.service.impl;

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.RestoreHistoryElement;
import com.zallavia.paracloud.element.RestoreHistoyResponse;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.RestoreHistory;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.util.ExcelReportUtil;
import com.zallavia.report.util.PdfReportUtil;
import com.zallavia.report.util.ReportUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Holds only collaborators; every list a report needs is created inside generateReport and passed
 * down to the Excel and PDF helpers as arguments, so calls share no report data.
 */
public class RestoreHistoryReportGenerator implements ReportGenerator<RestoreHistoyResponse> {
    /**
     * Date pattern passed to reportUtil.getDateInFormat; each start or end timestamp becomes two
     * cells, one formatted with this pattern and one with the time pattern below.
     */
    private static final String DD_MMM_YYYY = "dd-MMM-yyyy";

    private static final String HH_MM_SS = "HH:mm:ss";

    /**
     * Path segment placed between the cloud's mount point and the cloud name when
     * createPdfRestoreHistory builds its temp and final file paths.
     */
    private static final String REPORTS_PATH = "/reports/";

	private static final String PDF_EXTENSION = ".pdf";
	
   private static Logger logger = LogManager.getLogger();

   /**
    * Maps a cloud id to its configuration; only createPdfRestoreHistory reads it, to get the mount
    * point under which the PDF files are written.
    */
   @Autowired
   CloudConfigRegistry registry;
   
   /**
    * Uploads finished Excel and PDF files and returns the URL that is put into the signedUrl
    * response header.
    */
   @Autowired
	private BlobStorageHelper blobStorageHelper;

   private BackupBatchDao backupBatchDao;

   private UserDao userDao;

   private ReportUtil reportUtil;
   
   private DeviceDao deviceDao;
   
   private ExcelReportUtil excelReportUtil; 
   
   private PdfReportUtil pdfReportUtil;

   /**
    * The six collaborators used for queries and formatting come through the constructor; registry
    * and blobStorageHelper are field-injected and are only read on the file-writing paths, not on
    * the view path.
    */
   public RestoreHistoryReportGenerator(BackupBatchDao backupBatchDao, UserDao userDao, ReportUtil reportUtil, DeviceDao deviceDao,ExcelReportUtil excelReportUtil, PdfReportUtil pdfReportUtil) {
      this.backupBatchDao = backupBatchDao;
      this.userDao = userDao;
      this.reportUtil = reportUtil;
      this.deviceDao=deviceDao;
      this.excelReportUtil = excelReportUtil;
      this.pdfReportUtil=pdfReportUtil;
   }

   @Override
   public RestoreHistoyResponse generateReport(Cloud cloud, ReportQueryElement reportQueryElement, HttpServletResponse response) throws Exception {
      logger.debug("process=Inside RestoreHistoryReportGenerator, status started");
      RestoreHistoyResponse restoreHistoyResponse = new RestoreHistoyResponse();
      List<RestoreHistoryElement> restoreHistoryElements = new ArrayList<>();
      List<BackupBatch> backupBatchList = new ArrayList<>();
      int cloudId = cloud.getCloudId();
      List<String> userNameList = new ArrayList<>();
      try {
    	  // Defaults to the backup product type. This value only feeds the user lookup by policy;
    	  // the batch query and the output-mode lookup use the request's product type as sent.
    	  String productType =  CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType();
          if(!StringUtils.isEmpty(reportQueryElement.getProductType())) {
        	  productType =  reportQueryElement.getProductType();
          }
          // The user names collected here restrict rows whether or not the batch has a
          // RestoreHistory record. When the list stays empty, no user restriction is applied.
          if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
         	 logger.debug(".....getPolicyNames........"+backupBatchList.size());
         	 List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(), productType);
              for (User user : userList) {
             	 userNameList.add(user.getUserName());
              }
         }
         logger.debug("......all......."+backupBatchList.size());
         // Fetches every RESTORE batch for the cloud in one query, narrowed by device name and
         // product type. The range runs from the start of the start day to the end of the end day,
         // so the end date includes its whole last day.
         backupBatchList.addAll(backupBatchDao.getAllBackupBatchForJobTypeWOPagination(cloudId,
       		  reportQueryElement.getDeviceName(), "", "RESTORE", "",
       		  Long.valueOf(reportUtil.getStartOfDay(reportQueryElement.getStartDate())),
       		  Long.valueOf(reportUtil.getEndOfDay(reportQueryElement.getEndDate())),reportQueryElement.getProductType()));
         logger.debug(reportQueryElement.getProductType()+"............."+backupBatchList.size());
         for (BackupBatch backupBatch : backupBatchList) {
            // A batch with no user name or no device UUID never produces a row.
            if (backupBatch != null && !StringUtils.isEmpty(backupBatch.getUserName()) && !StringUtils.isEmpty(backupBatch.getDeviceUUID())) {
            	// A zero-of-zero file count is shown as plain 0. Other x/y counts stay as they are
            	// here and are cut to x when written to Excel or PDF; for example, 12/15 shows as
            	// 12.
            	if("0/0".equalsIgnoreCase(backupBatch.getUploadedFiles())) {
            		backupBatch.setUploadedFiles("0");
            	}
               // One lookup per batch by batch id; whether a record is found decides which of the
               // two branches below fills the element.
               RestoreHistory restoreHistory = backupBatchDao.getRestoreHistoryById(cloudId, backupBatch.getId());
               RestoreHistoryElement restoreHistoryElement = new RestoreHistoryElement();
               // With no RestoreHistory record, the row is built from the batch and its device
               // alone. The request's user and policy filters are checked against the device owner,
               // and a batch whose device is not found is skipped.
               if (restoreHistory == null) {
               	Device dev = deviceDao.getDeviceInfoByUUID(cloudId, "", backupBatch.getDeviceUUID());
               	if (dev == null) {
               		continue;
               	}
               	if ((!StringUtils.isEmpty(reportQueryElement.getUserName()) && !reportQueryElement.getUserName().equals(dev.getUserName()))
               			|| (userNameList.size() > 0 && !userNameList.contains(dev.getUserName()))) {
               		continue;
               	}
               	restoreHistoryElement.setRestoreByDeviceName(dev.getDeviceName());
               	// The batch's user is reported as the one who restored, while the owner comes from
               	// the device, so the two user columns can hold different names.
               	restoreHistoryElement.setRestoreByUserName(backupBatch.getUserName());
               	restoreHistoryElement.setDeviceName(dev.getDeviceName());
               	restoreHistoryElement.setUserName(dev.getUserName());
               	// In this branch, the display strings and the millisecond fields all come from the
               	// batch.
               	restoreHistoryElement.setRestoreTime(reportUtil.getDate(backupBatch.getBatchStartTimestamp()));
               	restoreHistoryElement.setRestoredFiles(backupBatch.getUploadedFiles());
               	restoreHistoryElement.setRestoreEndTime(reportUtil.getDate(backupBatch.getBatchEndTimestamp()));
               	restoreHistoryElement.setRestoreEndTimeInMillis(backupBatch.getBatchEndTimestamp());
               	restoreHistoryElement.setRestoreTimeInMillis(backupBatch.getBatchStartTimestamp());
               }else {
               	// The same user and policy filters as the other branch, but matched against the
               	// owner name stored in the history record.
               	if ((!StringUtils.isEmpty(reportQueryElement.getUserName()) && !reportQueryElement.getUserName().equals(restoreHistory.getUserName())) 
               			|| (userNameList.size() > 0 && !userNameList.contains(restoreHistory.getUserName()))) {
						continue;
               }
			
               deviceDao.getDeviceInfoByUUID(cloudId, "", restoreHistory.getRestoreByDeviceUUID());            
			
               // The device is looked up by the stored name and owner. When it is found, its
               // current name is shown; otherwise the name stored in the history record is kept.
               Device restoreDevice = deviceDao.getDeviceByName(cloudId, "", restoreHistory.getDeviceName(), restoreHistory.getUserName(),"");
												
               if(restoreDevice != null) {                  
                  logger.debug("restoreDevice..."+restoreDevice.getDeviceName());			
                  restoreHistoryElement.setDeviceName(restoreDevice.getDeviceName());
               } else { 
                 
                  restoreHistoryElement.setDeviceName(restoreHistory.getDeviceName());
			}
			restoreHistoryElement.setUserName(restoreHistory.getUserName());                  
               	restoreHistoryElement.setRestoreByUserName(restoreHistory.getRestoreByUserName());
            	restoreHistoryElement.setRestoreByDeviceName(restoreHistory.getRestoreByDeviceName());
               // Display times come from the history record, while the millisecond fields set
               // below come from the batch; the Excel and PDF cells are built from the millisecond
               // fields.
               restoreHistoryElement.setRestoreTime(reportUtil.getDate(restoreHistory.getBatchStartTimestamp()));
               restoreHistoryElement.setRestoredFiles(backupBatch.getUploadedFiles());
               restoreHistoryElement.setRestoreEndTime(reportUtil.getDate(restoreHistory.getBatchEndTimestamp()));
               restoreHistoryElement.setRestoredInDiffPath(restoreHistory.isRestoredInDiffPath());
               
               // Folders are stored Base64-encoded on the element, and the Excel and PDF writers
               // decode them again before showing them.
               if(StringUtils.isNotEmpty(restoreHistory.getRestoreFolder())) {
            	   restoreHistoryElement.setRestoreFolder(reportUtil.encodeUTFBase64(restoreHistory.getRestoreFolder()));
               }
               
               if(StringUtils.isNotEmpty(restoreHistory.getDestFolder())) {
            	   restoreHistoryElement.setDestFolder(reportUtil.encodeUTFBase64(restoreHistory.getDestFolder()));
               }
               
               restoreHistoryElement.setRestoreEndTimeInMillis(backupBatch.getBatchEndTimestamp());
               restoreHistoryElement.setRestoreTimeInMillis(backupBatch.getBatchStartTimestamp());
               // The restored size is integer-divided by 1024; for example, 5,000,000 gives 4882
               // KB, and a value under 1024 gives 0, which the writers show as a dash. A
               // non-numeric value throws NumberFormatException, which aborts the whole report.
               if (!StringUtils.isEmpty(restoreHistory.getRestoredSize())) {
            	   restoreHistoryElement.setRestoredSize(reportUtil.formatFileSizeIncludeKB(Long.parseLong(restoreHistory.getRestoredSize()) / 1024 ));
            	   restoreHistoryElement.setRestoredSizeInKB(Long.parseLong(restoreHistory.getRestoredSize()) / 1024 );
            	   
               }
               }
               // Status label derived from the batch error code, set for both branches; the
               // STARTED check that follows replaces it.
               restoreHistoryElement.setStatus(getCommentsForRestoreHistory(backupBatch.getErrorCode()));
               
               // A restore that is still running has no end. End time, size and file count become
               // dashes, end millis becomes 0 and status becomes Started; the writers test that
               // status by name to print dashes for files and size.
               if(backupBatch.getStatus().equalsIgnoreCase(CPHelperConstant.BACKUP_STATUS.STARTED.toString())) {
            	   restoreHistoryElement.setRestoreEndTime("-");
            	   restoreHistoryElement.setRestoreEndTimeInMillis(0);
            	   restoreHistoryElement.setRestoredSize("-"); 
                   restoreHistoryElement.setRestoredFiles("-"); 
            	   restoreHistoryElement.setStatus("Started");
               }
               
               // A row is kept unless its start and end millis are equal and the batch status is
               // not FAILED. For example, start 5000, end 5000, status COMPLETED is dropped, while
               // the same with FAILED is kept. A STARTED batch has end 0 by now, so it is kept
               // whenever its start is nonzero.
               if(!(restoreHistoryElement.getRestoreTimeInMillis() == restoreHistoryElement.getRestoreEndTimeInMillis() && !backupBatch.getStatus().equalsIgnoreCase("FAILED"))){
            	  logger.debug(backupBatch.isMsBatch()+"....errorcode for batch history..."+backupBatch.getErrorCode());  
                  // The flag is copied for every kept row, but the site URL only when the batch's
                  // isMsBatch flag is set.
                  restoreHistoryElement.setMsBatch(backupBatch.isMsBatch());                              
               if(backupBatch.isMsBatch()) {
            	  
            	   restoreHistoryElement.setMsSiteWebUrl(backupBatch.getMsSiteWebUrl());
               }             

                  restoreHistoryElements.add(restoreHistoryElement);
               }
            
            }
         }
         restoreHistoyResponse.setRestoreHistoryElement(restoreHistoryElements);
         // The product type as sent selects the product entry in Report.RESTORE_HISTORY, and a
         // branch runs only if that entry enables the requested operation. A mismatch falls
         // through to the next test, and when nothing matches, the invalid-operation exception is
         // thrown.
         if (Report.RESTORE_HISTORY.getProducts().get(reportQueryElement.getProductType()).isView() && ReportQueryElement.ReportOperation.GENERATE_VIEW.toString().equals(reportQueryElement.getOperationType().toString())) {
            logger.debug("Generated view as per operationType, status=completed");
         } else if (Report.RESTORE_HISTORY.getProducts().get(reportQueryElement.getProductType()).isExcel() && ReportQueryElement.ReportOperation.GENERATE_EXCEL.toString().equals(reportQueryElement.getOperationType().toString())) {
        	 if (restoreHistoryElements != null &&  restoreHistoryElements.size() > 0) {		
			   createExcelRestoreHistory(cloudId, restoreHistoryElements, reportQueryElement, cloud, response);
			   logger.debug("BackupOverview excel report generated successfully");
			   response.setStatus( HttpServletResponse.SC_OK);
        	 } else {
				logger.debug("No record found to create excel for restore history");
				// An empty result in Excel mode throws an exception whose message is the 403
				// status code as text; no file is written in that case.
				throw new Exception(Integer.toString(HttpServletResponse.SC_FORBIDDEN));
			}
			// File modes return null; the caller gets any file link through the signedUrl header
			// instead of the element list.
			restoreHistoyResponse = null;
		} else if (Report.RESTORE_HISTORY.getProducts().get(reportQueryElement.getProductType()).isPdf()
				&& ReportQueryElement.ReportOperation.GENERATE_PDF.toString()
						.equals(reportQueryElement.getOperationType().toString())) {
			if (restoreHistoryElements != null && restoreHistoryElements.size() > 0) {
				createPdfRestoreHistory(cloud, restoreHistoryElements, reportQueryElement, response);
				logger.debug("BackupOverview pdf report generated successfully");
			} else {
				logger.debug("No record found to create excel for restore history");
				throw new Exception(Integer.toString(HttpServletResponse.SC_FORBIDDEN));
			}
			restoreHistoyResponse = null;
		} else {
			throw new Exception("Not a valid operation Type");
		}
	} catch (Exception e) {
		logger.error("An error occurred during restore history report creation");
		throw e;
	}
	return restoreHistoyResponse;
}

   /**
    * Maps an error code to a label. Null or empty gives an empty string; 603 or 404 gives Failed;
    * 909, 200 or 0 gives Completed; 1207 or 429 gives lowercase cancelled; any other code gives a
    * dash. The code sets do not overlap, so the order of the checks does not change the result.
    */
   private String getCommentsForRestoreHistory(String errorCode) {

	   String comments = "-";
	   if (StringUtils.isEmpty(errorCode))
		   return "";

	   if ("603".equals(errorCode) || "404".equals(errorCode))
		   comments = "Failed";
	   if ("909".equals(errorCode) || "200".equals(errorCode) || "0".equals(errorCode))
		   comments = "Completed";
	   if ("1207".equals(errorCode) || "429".equals(errorCode))
		   comments = "cancelled";

	   return comments;
   }   

   /**
    * Label text for column headers, criteria lines and titles, shared by the Excel and PDF
    * builders. The criteria labels end in a colon or a space because their values are appended
    * directly after them.
    */
   private enum RESTORE_HISTORY_CONSTANT {
	    SOURCE_SITE_PATH("Source Site [Path]"), 
	    USER_NAME("User Name"), 
	    ASSET_NAME("Asset Name"),
	    RESTORE_BY("Restore By"), 
	    RESTORE_TO("Restore To"), 
	    RESTORE_START_DATE("Restore Start Date"), 
	    RESTORE_START_TIME("Restore Start Time"), 
	    RESTORE_END_DATE("Restore End Date"), 
	    RESTORE_END_TIME("Restore End Time"), 
	    FILES_RESTORED("Files Restored"),
	    RESTORED_SIZE("Restored Size"), 
	    STATUS("Status"),
	    REPORT_GENERATED_ON("Report generated on "),
	    POLICYNAME("Policy Name :"),
	    SITENAME("Site Name :"),
	    USERNAME("User ID :"),
	    ASSETNAME("Asset Name :"),
	    FROMDATE("From Date :"),
	    TODATE("To Date :"),
	    RESTORE_HISTORY("Restore History"),
	    SL_NO("SR. No.");
	    
	    private final String headers;

	    private RESTORE_HISTORY_CONSTANT(String headers) {
	        this.headers = headers;
	    }

	    public String getHeaders() {
	        return headers;
	    }
	}
   
   /**
    * Writes the sheet through writeExcelForXlsx. Only when the request has no display name is the
    * file uploaded and the signedUrl header set; with a display name the file is written but no
    * header is set. The workbook is closed by try-with-resources on every path.
    */
   private void createExcelRestoreHistory(int cloudId, List<RestoreHistoryElement> restoreHistoryElements,
		   ReportQueryElement reportQueryElement, Cloud cloud, HttpServletResponse response) throws Exception {
		if (!restoreHistoryElements.isEmpty()) {
			logger.debug("inside the Report for RestoreHistory");
			try (XSSFWorkbook workbook = new XSSFWorkbook()) {
				// The rows must be built and the sheet filled before writeExcelForXlsx saves the
				// workbook.
				List<List> recordToAdd = updateValuesToExcelRestoreHistory(restoreHistoryElements, reportQueryElement);
				excelReportUtil.createExcelSheet(recordToAdd, workbook, Report.RESTORE_HISTORY.getFileName()[0]);
				String file = excelReportUtil.writeExcelForXlsx(cloudId, workbook, reportQueryElement, Report.RESTORE_HISTORY.getFileName()[0], cloud.getCloudName());
				
				if (StringUtils.isEmpty(reportQueryElement.getDisplayName())){
					String url = blobStorageHelper.uploadreportsToBlob(cloud, file, Report.RESTORE_HISTORY.getFileName()[1], Report.RESTORE_HISTORY.getFileName()[0], false, 0);
					response.setHeader("signedUrl", url);
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

   	/**
   	 * Returns rows in this order: the generated-on line, one line of search criteria, the title,
   	 * the column headers, then one row per element. Non-SHAREPOINT reports have 11 columns: user,
   	 * asset, restore by, restore to, start date and time, end date and time, files, size and
   	 * status. SHAREPOINT replaces user and asset with a single source site path column, giving 10.
   	 */
   	private List<List> updateValuesToExcelRestoreHistory(List<RestoreHistoryElement> restoreHistoryElements, ReportQueryElement reportQueryElement) {
		logger.debug("inside the Report for RestoreHistory ");
		List<List> recordToAdd = new ArrayList<>();
		List<String> headerRow = new ArrayList<>();
		 String currentDate = reportUtil.getTimeZoneShortFormat(System.currentTimeMillis());
		 
		 if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(reportQueryElement.getProductType())) {
			 headerRow.add(RESTORE_HISTORY_CONSTANT.SOURCE_SITE_PATH.getHeaders());
		 }else {
			 headerRow.add(RESTORE_HISTORY_CONSTANT.USER_NAME.getHeaders());
			 headerRow.add(RESTORE_HISTORY_CONSTANT.ASSET_NAME.getHeaders());
		 }
		
		headerRow.add(RESTORE_HISTORY_CONSTANT.RESTORE_BY.getHeaders());
		headerRow.add(RESTORE_HISTORY_CONSTANT.RESTORE_TO.getHeaders());
		headerRow.add(RESTORE_HISTORY_CONSTANT.RESTORE_START_DATE.getHeaders());
		headerRow.add(RESTORE_HISTORY_CONSTANT.RESTORE_START_TIME.getHeaders());
		headerRow.add(RESTORE_HISTORY_CONSTANT.RESTORE_END_DATE.getHeaders());
		headerRow.add(RESTORE_HISTORY_CONSTANT.RESTORE_END_TIME.getHeaders());
		headerRow.add(RESTORE_HISTORY_CONSTANT.FILES_RESTORED.getHeaders());
		headerRow.add(RESTORE_HISTORY_CONSTANT.RESTORED_SIZE.getHeaders());
		headerRow.add(RESTORE_HISTORY_CONSTANT.STATUS.getHeaders());
		
		List<String> generatedOnRow = new ArrayList<>();
		generatedOnRow.add(RESTORE_HISTORY_CONSTANT.REPORT_GENERATED_ON.getHeaders()+currentDate);
		recordToAdd.add(generatedOnRow);
		
		List<String> userInputSRow = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		
		// SHAREPOINT criteria label the device name as the site name and leave out the user name;
		// other products list policy, user and asset. Each part ends with three spaces, which
		// separate the parts inside the single criteria cell.
		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
				.equals(reportQueryElement.getProductType())) {

			if (!reportQueryElement.getPolicyNames().isEmpty()) {
				String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
				sb.append(RESTORE_HISTORY_CONSTANT.POLICYNAME.getHeaders() + policyNames + "   ");
			}
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				sb.append(RESTORE_HISTORY_CONSTANT.SITENAME.getHeaders() + reportQueryElement.getDeviceName() + "   ");
			}

			// Dates appear only when both ends are given. Each is turned into start-of-day or
			// end-of-day millis and then printed as a date without time.
			if (StringUtils.isNotEmpty(reportQueryElement.getStartDate()) && StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
				sb.append(RESTORE_HISTORY_CONSTANT.FROMDATE.getHeaders() + reportUtil.getTimeZoneShortFormatwithoutTime(reportUtil.getStartOfDay(reportQueryElement.getStartDate())) + "   "
						+ RESTORE_HISTORY_CONSTANT.TODATE.getHeaders()
						+ reportUtil.getTimeZoneShortFormatwithoutTime(reportUtil.getEndOfDay(reportQueryElement.getEndDate())));
			}

		} else {

			if (!reportQueryElement.getPolicyNames().isEmpty()) {
				String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
				sb.append(RESTORE_HISTORY_CONSTANT.POLICYNAME.getHeaders() + policyNames + "   ");
			}
			if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
				sb.append(RESTORE_HISTORY_CONSTANT.USERNAME.getHeaders() + reportQueryElement.getUserName() + "   ");
			}
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				sb.append(RESTORE_HISTORY_CONSTANT.ASSETNAME.getHeaders() + reportQueryElement.getDeviceName() + "   ");
			}

			if (StringUtils.isNotEmpty(reportQueryElement.getStartDate()) && StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
				sb.append(RESTORE_HISTORY_CONSTANT.FROMDATE.getHeaders() + reportUtil.getTimeZoneShortFormatwithoutTime(reportUtil.getStartOfDay(reportQueryElement.getStartDate())) + "   "
						+ RESTORE_HISTORY_CONSTANT.TODATE.getHeaders()
						+ reportUtil.getTimeZoneShortFormatwithoutTime(reportUtil.getEndOfDay(reportQueryElement.getEndDate())));
			}


		}
		
		userInputSRow.add(sb.toString());
		recordToAdd.add(userInputSRow);
		
		List<String> titleRow = new ArrayList<>();
		titleRow.add(RESTORE_HISTORY_CONSTANT.RESTORE_HISTORY.getHeaders());
		recordToAdd.add(titleRow);
		recordToAdd.add(headerRow);

		for (RestoreHistoryElement restoreHistoryElement : restoreHistoryElements) {
			List<String> firstRow = new ArrayList<>();
			
			// The user cell is skipped for SHAREPOINT so that each row lines up with the 10-column
			// header.
			if(!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(reportQueryElement.getProductType())) {
				if (!StringUtils.isEmpty(restoreHistoryElement.getUserName())) {
					firstRow.add(restoreHistoryElement.getUserName());
				} else {
					firstRow.add("-");
				}
			}

			// The asset cell joins the device name and the decoded restore folder with a dash, for
			// example "laptop - /docs". With no device name the whole cell is a dash, even if a
			// folder is set.
			if (!StringUtils.isEmpty(restoreHistoryElement.getDeviceName())) {

				String folderPath=restoreHistoryElement.getDeviceName();
					
					if(!StringUtils.isEmpty(restoreHistoryElement.getRestoreFolder())) {
						folderPath = folderPath +" - "+new String(Base64.getDecoder().decode(restoreHistoryElement.getRestoreFolder()));
					}
				
				firstRow.add(folderPath);
			} else {
				firstRow.add("-");
			}
			if (!StringUtils.isEmpty(restoreHistoryElement.getRestoreByUserName())) {
				firstRow.add(restoreHistoryElement.getRestoreByUserName());
			} else {
				firstRow.add("-");
			}
			// The same join for the destination side, using the restoring device name and the
			// decoded destination folder.
			if (!StringUtils.isEmpty(restoreHistoryElement.getRestoreByDeviceName())) {
				
				String folderPath=restoreHistoryElement.getRestoreByDeviceName();
				
				if(!StringUtils.isEmpty(restoreHistoryElement.getDestFolder())) {
					folderPath = folderPath +" - "+new String(Base64.getDecoder().decode(restoreHistoryElement.getDestFolder()));
				}
				
				firstRow.add(folderPath);
			} else {
				firstRow.add("-");
			}
			
			// Zero millis means no timestamp, so both the date cell and the time cell become
			// dashes.
			if (restoreHistoryElement.getRestoreTimeInMillis() != 0) {
				firstRow.add(reportUtil.getDateInFormat(Long.valueOf(restoreHistoryElement.getRestoreTimeInMillis()),DD_MMM_YYYY));
				firstRow.add(reportUtil.getDateInFormat(Long.valueOf(restoreHistoryElement.getRestoreTimeInMillis()),HH_MM_SS));
			} else {
				firstRow.add("-");
				firstRow.add("-");
			}
			
			if (restoreHistoryElement.getRestoreEndTimeInMillis() != 0) {
				firstRow.add(reportUtil.getDateInFormat(Long.valueOf(restoreHistoryElement.getRestoreEndTimeInMillis()),DD_MMM_YYYY));
				firstRow.add(reportUtil.getDateInFormat(Long.valueOf(restoreHistoryElement.getRestoreEndTimeInMillis()),HH_MM_SS));
			} else {
				firstRow.add("-");
				firstRow.add("-");
			}
			// Started rows print a dash. For other rows, a count like 12/15 is cut to the part
			// before the slash.
			if(!restoreHistoryElement.getStatus().equalsIgnoreCase("Started")){
				firstRow.add(restoreHistoryElement.getRestoredFiles().contains("/") ? restoreHistoryElement.getRestoredFiles().split("/")[0] : restoreHistoryElement.getRestoredFiles());
			}else {
				firstRow.add("-");
			}
			// A size of 0 KB, which includes any restore under 1024 bytes, prints as a dash, as
			// does any Started row.
			if (restoreHistoryElement.getRestoredSizeInKB() != 0 && !restoreHistoryElement.getStatus().equalsIgnoreCase("Started")) {

				firstRow.add(reportUtil.formatFileSizeIncludeKB(restoreHistoryElement.getRestoredSizeInKB()));
			} else {
				firstRow.add("-");
			}
			String status = restoreHistoryElement
					.getStatus();
			firstRow.add(status);
			recordToAdd.add(firstRow);
		}
		return recordToAdd;
	 }

   	/**
   	 * Renders the report as HTML, converts it to a temporary PDF, writes a watermarked copy to the
   	 * final path and uploads that copy, putting the link in signedUrl. Both paths share one
   	 * millisecond suffix: with mount M, cloud c1 and suffix 123, the temp file is
   	 * M/reports/c1/<name>_123temp.pdf and the final one is M/reports/c1/<name>_123.pdf.
   	 */
   	private void createPdfRestoreHistory(Cloud cloud, List<RestoreHistoryElement> restoreHistoryElements, ReportQueryElement reportQueryElement,
			HttpServletResponse response) throws Exception {
		String cloudName = cloud.getCloudName();
		long millSec = System.currentTimeMillis(); // current time

		String tempFile = registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint() + REPORTS_PATH + cloudName + "/" + Report.RESTORE_HISTORY.getFileName()[0] + "_" + millSec + "temp" + PDF_EXTENSION; // path where the unwatermarked pdf is created
		String file = registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint() + REPORTS_PATH + cloudName + "/" + Report.RESTORE_HISTORY.getFileName()[0] + "_" + millSec + PDF_EXTENSION; // path of the final watermarked pdf

		StringBuilder htmlContent = new StringBuilder(); // for adding data in pdf
		String currentDate = reportUtil.getTimeZoneShortFormat(System.currentTimeMillis());

		// html tag
		htmlContent.append("<!DOCTYPE html>")
				.append("<html>")
				.append("<head>")
				.append("<style>")
				.append(" body {font-family: Arial, sans-serif;}")
				.append("table { width: 100%; border-collapse: collapse;table-layout: fixed }")
				.append("table, th, td { border: 1px solid black; }")
				.append("th, td { padding: 5px; text-align: left; word-wrap: break-word; }")
				.append("th { background-color: #f2f2f2; font-size: 10px; }")
				.append(".col-1 { max-width: 30px;width: 20px; }")
				.append("td { word-wrap: break-word; font-size: 10px; }")
				.append("</style>")
				.append("</head>")
				.append("<body>")
				.append("<p>"+RESTORE_HISTORY_CONSTANT.REPORT_GENERATED_ON.getHeaders() + currentDate + "</p>");

		// Criteria values are HTML-escaped before insertion. Unlike the Excel sheet, the user and
		// asset labels are used here for every product type, SHAREPOINT included.
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			htmlContent.append("<p>"+RESTORE_HISTORY_CONSTANT.POLICYNAME.getHeaders() + StringEscapeUtils.escapeHtml4(policyNames) + "</p>");
		}
		if (StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
			htmlContent.append("<p>"+RESTORE_HISTORY_CONSTANT.USERNAME.getHeaders() + StringEscapeUtils.escapeHtml4(reportQueryElement.getUserName()) + "</p>");
		}
		if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
			htmlContent.append("<p>"+RESTORE_HISTORY_CONSTANT.ASSETNAME.getHeaders() + StringEscapeUtils.escapeHtml4(reportQueryElement.getDeviceName()) + "</p>");
		}

		if (StringUtils.isNotEmpty(reportQueryElement.getStartDate()) && StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
			htmlContent.append("<p>"+RESTORE_HISTORY_CONSTANT.FROMDATE.getHeaders()+ reportUtil.getTimeZoneShortFormatwithoutTime(reportUtil.getStartOfDay(reportQueryElement.getStartDate())) + " "
					+ RESTORE_HISTORY_CONSTANT.TODATE.getHeaders()
					+ reportUtil.getTimeZoneShortFormatwithoutTime(reportUtil.getEndOfDay(reportQueryElement.getEndDate()))
					+ "</p>");
		}

		// The header must be appended before the rows, and the table is closed only after both, so
		// that the HTML handed to the renderer stays well formed.
		try {
			headerOfPdfForRestoreHistory(htmlContent, restoreHistoryElements, reportQueryElement); // restore history header of pdf
			updateRestoreHistoryOnPdf(restoreHistoryElements, htmlContent, reportQueryElement); // updating content of pdf

			htmlContent.append("</table>").append("</body>").append("</html>");
			logger.debug(htmlContent + "htmlContent............");
			// Creating the parent folder also covers the final file, which sits in the same
			// folder.
			excelReportUtil.createDirs(new File(tempFile).getParent()); // creating directory for tempfile
			// The stream is closed when rendering ends, whether or not the renderer throws.
			try (OutputStream outputStream = new FileOutputStream(new File(tempFile))) { // creating stream for tempfile
			// Use openhtmltopdf to render HTML to PDF
			PdfRendererBuilder builder = new PdfRendererBuilder();
			builder.withHtmlContent(htmlContent.toString(), null);
			// Every page is 700 mm wide and 841 mm tall.
			builder.useDefaultPageSize(700f, 841f, BaseRendererBuilder.PageSizeUnits.MM);
			builder.toStream(outputStream);
			builder.run();
			} // disconnecting stream

			logger.debug("PDF created successfully at " + tempFile);
			logger.debug("PDF created successfully.");
			// Watermarking reads the temp file, so it runs only after the rendering stream above
			// has been closed.
			pdfReportUtil.addWatermarkToPDF(tempFile, file, cloud.getCloudId()); // adding watermark to pdf

			String url = blobStorageHelper.uploadreportsToBlob(cloud, file, Report.RESTORE_HISTORY.getFileName()[1], Report.RESTORE_HISTORY.getFileName()[0], false, 0);
			response.setHeader("signedUrl", url);
		}  catch (Exception e) {
			logger.debug("Exception while creating the pdf sheet for restore history" + e.getMessage());
			logger.debug("Exception while creating the pdf sheet for restore history"+ e);
			throw e;
		}

	}

	/**
	 * Opens the table and writes the header row; the table stays open for
	 * updateRestoreHistoryOnPdf and is closed by createPdfRestoreHistory. A serial-number column
	 * comes first, followed by the same columns as the Excel header.
	 */
	private void headerOfPdfForRestoreHistory(StringBuilder htmlContent, List<RestoreHistoryElement> restoreHistoryElements, ReportQueryElement reportQueryElement) throws Exception {

		htmlContent.append("<table>")
				.append("<tr>")
				.append("<th class=\"col-1\">" + RESTORE_HISTORY_CONSTANT.SL_NO.getHeaders() + "</th>");

		if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(reportQueryElement.getProductType())) {
			htmlContent.append("<th>" + RESTORE_HISTORY_CONSTANT.SOURCE_SITE_PATH.getHeaders() + "</th>");

		} else {

			htmlContent.append("<th>" + RESTORE_HISTORY_CONSTANT.USER_NAME.getHeaders() + "</th>")
					.append("<th>" + RESTORE_HISTORY_CONSTANT.ASSET_NAME.getHeaders() + "</th>");
		}
	    htmlContent.append("<th>" + RESTORE_HISTORY_CONSTANT.RESTORE_BY.getHeaders() + "</th>")
				.append("<th>" + RESTORE_HISTORY_CONSTANT.RESTORE_TO.getHeaders() + "</th>")
				.append("<th>" + RESTORE_HISTORY_CONSTANT.RESTORE_START_DATE.getHeaders() + "</th>")
				.append("<th>" + RESTORE_HISTORY_CONSTANT.RESTORE_START_TIME.getHeaders() + "</th>")
				.append("<th>" + RESTORE_HISTORY_CONSTANT.RESTORE_END_DATE.getHeaders() + "</th>")
				.append("<th>" + RESTORE_HISTORY_CONSTANT.RESTORE_END_TIME.getHeaders() + "</th>")
				.append("<th>" + RESTORE_HISTORY_CONSTANT.FILES_RESTORED.getHeaders() + "</th>")
				.append("<th>" + RESTORE_HISTORY_CONSTANT.RESTORED_SIZE.getHeaders() + "</th>")
				.append("<th>" + RESTORE_HISTORY_CONSTANT.STATUS.getHeaders() + "</th>")
				.append("</tr>");
	}

	/**
	 * Appends one table row per element, numbered from 1 in list order, with the same dash rules
	 * as the Excel rows. Names and folder paths are HTML-escaped before insertion.
	 */
	private void updateRestoreHistoryOnPdf(List<RestoreHistoryElement> restoreHistoryElements, StringBuilder htmlContent, ReportQueryElement reportQueryElement) throws Exception {
		long i = 0;
		for (RestoreHistoryElement restoreHistoryElement : restoreHistoryElements) {
			i = i + 1;
            htmlContent.append("<tr>");
            htmlContent.append("<td>" + i + "</td>");

			if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(reportQueryElement.getProductType())) {
				if (!StringUtils.isEmpty(restoreHistoryElement.getUserName())) {
					htmlContent.append("<td>" + StringEscapeUtils.escapeHtml4(restoreHistoryElement.getUserName()) + "</td>");
				} else {
					htmlContent.append("<td>-</td>");
				}
			}

			// Unlike the Excel sheet, this cell shows only the device name, without the decoded
			// restore folder.
			if (!StringUtils.isEmpty(restoreHistoryElement.getDeviceName())) {
				htmlContent.append("<td>" + StringEscapeUtils.escapeHtml4(restoreHistoryElement.getDeviceName()) + "</td>");
			} else {
				htmlContent.append("<td>-</td>");
			}

			if (!StringUtils.isEmpty(restoreHistoryElement.getRestoreByUserName())) {
				htmlContent.append("<td>" + StringEscapeUtils.escapeHtml4(restoreHistoryElement.getRestoreByUserName()) + "</td>");
			} else {
				htmlContent.append("<td>-</td>");
			}
			if (!StringUtils.isEmpty(restoreHistoryElement.getRestoreByDeviceName())) {

				String folderPath = restoreHistoryElement.getRestoreByDeviceName();

				if (!StringUtils.isEmpty(restoreHistoryElement.getDestFolder())) {
					folderPath = folderPath + " - " + new String(Base64.getDecoder().decode(restoreHistoryElement.getDestFolder()));
				}

				htmlContent.append("<td>" + StringEscapeUtils.escapeHtml4(folderPath) + "</td>");

			} else {
				htmlContent.append("<td>-</td>");
			}

			if (restoreHistoryElement.getRestoreTimeInMillis() != 0) {
				htmlContent.append("<td>" + reportUtil.getDateInFormat(Long.valueOf(restoreHistoryElement.getRestoreTimeInMillis()), DD_MMM_YYYY) + "</td>");
				htmlContent.append("<td>" + reportUtil.getDateInFormat(Long.valueOf(restoreHistoryElement.getRestoreTimeInMillis()), HH_MM_SS) + "</td>");
			} else {
				htmlContent.append("<td>-</td>");
				htmlContent.append("<td>-</td>");
			}

			if (restoreHistoryElement.getRestoreEndTimeInMillis() != 0) {
				htmlContent.append("<td>" + reportUtil.getDateInFormat(Long.valueOf(restoreHistoryElement.getRestoreEndTimeInMillis()), DD_MMM_YYYY) + "</td>");
				htmlContent.append("<td>" + reportUtil.getDateInFormat(Long.valueOf(restoreHistoryElement.getRestoreEndTimeInMillis()), HH_MM_SS) + "</td>");
			} else {
				htmlContent.append("<td>-</td>");
				htmlContent.append("<td>-</td>");
			}
			// Computed for every row, including Started ones whose value is a dash; for Started
			// rows the cell below prints a dash instead.
			String restoredFiles = restoreHistoryElement.getRestoredFiles().contains("/") ? restoreHistoryElement.getRestoredFiles().split("/")[0] : restoreHistoryElement.getRestoredFiles();
			if(!restoreHistoryElement.getStatus().equalsIgnoreCase("Started")){
				htmlContent.append("<td>" + restoredFiles + "</td>");
			}else {
				htmlContent.append("<td>-</td>");
			}
			
			if (restoreHistoryElement.getRestoredSizeInKB() != 0 && !restoreHistoryElement.getStatus().equalsIgnoreCase("Started")) {
				htmlContent.append("<td>"+ reportUtil.formatFileSizeIncludeKB(restoreHistoryElement.getRestoredSizeInKB()) + "</td>");
			} else {
				htmlContent.append("<td>-</td>");
			}

			String status = restoreHistoryElement.getStatus();
			htmlContent.append("<td>" + status + "</td>");
			htmlContent.append("</tr>");
		}
	}

	
   
}
