/*
 * Builds backup-history reports for one cloud. It loads backup batches for a query, drops batches
 * that are still running, and maps them to history elements. The result is either returned as a
 * view, or written as an Excel workbook or a PDF that is uploaded to blob storage, with the upload
 * URL set in the "signedUrl" response header. generateReport is the entry point. It calls
 * getBackupBatchListFromReportQuery to fetch and narrow the batches, then one of two writers. The
 * Excel writer builds a list of rows. The PDF writer builds an HTML string, renders it to a temp
 * file and watermarks it into the final file.
 */
package com.zallavia.report.service.impl;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.BackupHistoryElement;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.Cloud;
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
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * The DAOs and utilities come in through the constructor, but registry and blobStorageHelper are
 * filled by field injection. An instance built by calling the constructor directly therefore has
 * them null, and both the PDF path and the uploads use them.
 */
public class BackupHistoryReportGenerator implements ReportGenerator<BackupHistoryResponse> {
	
	/**
	 * Looked up by cloud id to get the mount point under which PDF files are written.
	 */
	@Autowired
	CloudConfigRegistry registry;

	/**
	 * Uploads a finished report file and returns the URL that is put in the "signedUrl" response
	 * header.
	 */
	@Autowired
	private BlobStorageHelper blobStorageHelper;
	
	private BackupBatchDao backupBatchDao;
	private UserDao userDao;
	private ReportUtil reportUtil;
	private ExcelReportUtil excelReportUtil;
	private PdfReportUtil pdfReportUtil;

	/**
	 * Placed between the mount point and the cloud name, so mount "/mnt" and cloud "c1" give the
	 * folder "/mnt/reports/c1/".
	 */
	private static final String REPORTS_PATH = "/reports/";
	private static final String PDF_EXTENSION = ".pdf";
	
	private static Logger logger = LogManager.getLogger();

	/**
	 * The constructor only stores its arguments; no work happens until generateReport is called.
	 */
	public BackupHistoryReportGenerator(BackupBatchDao backupBatchDao, UserDao userDao, ReportUtil reportUtil,
			ExcelReportUtil excelReportUtil,       
			PdfReportUtil pdfReportUtil) {
		super();
		this.backupBatchDao = backupBatchDao;
		this.userDao = userDao;
		this.reportUtil = reportUtil;
		this.excelReportUtil = excelReportUtil;
		this.pdfReportUtil = pdfReportUtil;
		
	}

	/**
	 * Returns the response object only for a view request; the Excel and PDF paths return null and
	 * deliver the file through the response header. Each output branch needs the product entry in
	 * Report.BACKUP_HISTORY to allow that output, and the operation type to match it. A view
	 * request for a product not flagged for view therefore falls through both file checks and ends
	 * in the "Not a valid operation Type" exception.
	 */
	@Override
	public BackupHistoryResponse generateReport(Cloud cloud,final ReportQueryElement reportQueryElement,HttpServletResponse response2) throws Exception {
		logger.debug("process=Inside BackupHistoryReportGenerator, status started");
		BackupHistoryResponse backupHistoryResponse = new BackupHistoryResponse();
		try {
			List<BackupBatch> backupBatchList = getBackupBatchListFromReportQuery(cloud, reportQueryElement);
            logger.debug("before......."+backupBatchList.size());
            // Keeps only batches with a non-empty status that is not STARTED in any letter case,
            // so "started" and "Started" are dropped too, and so are null statuses.
            backupBatchList= backupBatchList.stream().filter(batch-> StringUtils.isNotEmpty(batch.getStatus()) && !batch.getStatus().equalsIgnoreCase("STARTED")).collect(Collectors.toList());
            logger.debug("after......."+backupBatchList.size());
           
            // Elements are built after filtering, so the view and both files only ever show
            // batches that are no longer running.
            List<BackupHistoryElement> backupHistoryElements = reportUtil
					.getBackupBatchElements(cloud.getCloudId(), backupBatchList);
			backupHistoryResponse.setBackupHistoryElement(backupHistoryElements);
			// Both sides are compared as strings, so the check depends only on the name of the
			// operation, not on the object type getOperationType returns.
			if (Report.BACKUP_HISTORY.getProducts()
					.get(reportQueryElement.getProductType()).isView()
					&& ReportQueryElement.ReportOperation.GENERATE_VIEW.toString()
							.equals(reportQueryElement.getOperationType().toString())) {
				logger.debug("generated view as per operationType, status=completed");
				return backupHistoryResponse;
			}
			if (Report.BACKUP_HISTORY.getProducts()
					.get(reportQueryElement.getProductType()).isExcel()
					&& ReportQueryElement.ReportOperation.GENERATE_EXCEL.toString()
							.equals(reportQueryElement.getOperationType().toString())) {
				// An empty result does not produce an empty file; it raises an exception whose
				// message is the number 403 as text.
				if (backupHistoryElements != null && backupHistoryElements.size() > 0) {
					createExcelBackupHistory(cloud.getCloudId(),backupHistoryElements,reportQueryElement,cloud,response2);
					logger.debug("Backup History excel report generated successfully");
					// Status 200 is set only after the workbook has been written and, when
					// uploaded, the header has been set.
					response2.setStatus(HttpServletResponse.SC_OK);
					return null;
				} else {
					logger.debug("No record found to create excel for Backup history ");
					throw new Exception(Integer.toString(HttpServletResponse.SC_FORBIDDEN));
				}	
						
					}
			else if (Report.BACKUP_HISTORY.getProducts()
					.get(reportQueryElement.getProductType()).isPdf()
					&& ReportQueryElement.ReportOperation.GENERATE_PDF.toString()
							.equals(reportQueryElement.getOperationType().toString())) {
				if (backupHistoryElements != null && backupHistoryElements.size() > 0) {
					createPdfOfBackupSummary(cloud,backupHistoryElements,reportQueryElement,response2);
					logger.debug("Data protection scorecard pdf report generated successfully");
				
				} else {
					logger.debug("No record found to create pdf for Backup history ");
					throw new Exception(Integer.toString(HttpServletResponse.SC_FORBIDDEN));
				}
				// Reached only after the PDF has been written and uploaded; the empty case has
				// already thrown above.
				return null;	
					}
			else {
				throw new Exception("Not a valid operation Type");			
			}
			
		} catch (Exception e) {
			logger.error("There is an exception during Backup history report creation");
			throw e;
		}
	}

    /**
     * Fetches batches from one of two sources, then narrows them by product type. With policy
     * names, it finds the users under those policies and makes one DAO call per user; without
     * them, it makes a single call filtered by user name and device name. Dates are widened to
     * whole days in both cases. A product type that matches none of the branches below, including
     * null, leaves the list unfiltered.
     */
    private List<BackupBatch> getBackupBatchListFromReportQuery(Cloud cloud, final ReportQueryElement reportQueryElement) {
        List<BackupBatch> backupBatchList = new ArrayList<>();
        int cloudId = cloud.getCloudId();
        // Default product type for the policy-user lookup, lowercased; a non-empty product type on
        // the query replaces it.
        String productType = CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType().toLowerCase();
        
        if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
        	if(StringUtils.isNotEmpty(reportQueryElement.getProductType())) {
            productType = reportQueryElement.getProductType();
        	}
            List<User> userList = userDao.getAllUsersByPolicyNames(cloudId, reportQueryElement.getPolicyNames(), productType);
            for (User user : userList) {
                // The empty string fills the device argument, so every device of each user is
                // fetched. Ten users mean ten DAO calls, and the results are appended in user
                // order.
                backupBatchList.addAll(backupBatchDao.getAllBackupBatch(cloudId, user.getUserName(), "",reportUtil.getStartOfDay(reportQueryElement.getStartDate()),
                        reportUtil.getEndOfDay(reportQueryElement.getEndDate())));
            }
        } else {
        	logger.debug("reportQueryElement.getStartDate()"+reportQueryElement.getStartDate() +".."+reportQueryElement.getEndDate());
        	logger.debug(reportUtil.getStartOfDay(reportQueryElement.getStartDate())+"..........."+reportUtil.getEndOfDay(reportQueryElement.getEndDate()));
        	
            // Fetches all matching batches at once with no paging, so the list size grows with the
            // date range.
            List<BackupBatch> backupBatchListNew = backupBatchDao.getAllBackupBatchForExcelWithoutPagination(cloudId,
                    reportQueryElement.getUserName(), reportQueryElement.getDeviceName(),reportUtil.getStartOfDay(reportQueryElement.getStartDate()),
                    reportUtil.getEndOfDay(reportQueryElement.getEndDate()));
            backupBatchList.addAll(backupBatchListNew);
        }
        logger.debug("backupBatchList count : "+backupBatchList.size());
        // The product filters compare on getDeviceName() with no null check, while the device
        // type checks allow a null device type. A batch with a null device name throws
        // NullPointerException. The EXCHANGE branch uses case-sensitive equals, while the others
        // ignore case.
        if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType()
				.equalsIgnoreCase(reportQueryElement.getProductType())) {
			// Keeps only batches whose device name contains the OneDrive device marker.
			backupBatchList = backupBatchList.stream()
					.filter(backupBatch -> backupBatch.getDeviceName()
							.contains(CPHelperConstant.MICROSOFT_ONEDRIVE_DEVICE))
					.collect(Collectors.toList());
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType()
				.equals(reportQueryElement.getProductType())) {
			// Keeps only batches whose device name contains the Exchange device marker.
			backupBatchList = backupBatchList.stream()
					.filter(backupBatch -> backupBatch.getDeviceName()
							.contains(CPHelperConstant.MICROSOFT_EXCHANGE_DEVICE))
					.collect(Collectors.toList());
		} else if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
				.equalsIgnoreCase(reportQueryElement.getProductType())) {
			// Keeps only batches whose device name contains the SharePoint device marker.
			backupBatchList = backupBatchList.stream()
					.filter(backupBatch -> backupBatch.getDeviceName()
							.contains(CPHelperConstant.MICROSOFT_SHAREPOINT_DEVICE))
					.collect(Collectors.toList());
		}else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.BACKUP.getProductType()
				.equalsIgnoreCase(reportQueryElement.getProductType())) {
			
			// For the plain BACKUP product, removes any batch that belongs to one of the other
			// products. Device names that contain any of the three device markers are removed, and
			// so are device types equal, ignoring case, to GMAIL or GOOGLEDRIVE. A batch with
			// device name "laptop-01" and a null device type is kept.
			backupBatchList =   backupBatchList.stream()
				.filter(backupBatch -> !backupBatch.getDeviceName()
				.contains(CPHelperConstant.MICROSOFT_SHAREPOINT_DEVICE) && 
				!backupBatch.getDeviceName()
								.contains(CPHelperConstant.MICROSOFT_EXCHANGE_DEVICE) &&
				!backupBatch.getDeviceName().contains(CPHelperConstant.MICROSOFT_ONEDRIVE_DEVICE) &&
				(backupBatch.getDeviceType()== null || (!backupBatch.getDeviceType().equalsIgnoreCase(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType()) &&
				!backupBatch.getDeviceType().equalsIgnoreCase(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()))))
				.collect(Collectors.toList());
		}
		else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType()
				.equalsIgnoreCase(reportQueryElement.getProductType())) {
			// The constant is the receiver of equalsIgnoreCase, so a batch with a null device type
			// gets false and is dropped rather than throwing.
			backupBatchList =  backupBatchList.stream()
				.filter(backupBatch-> CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equalsIgnoreCase(backupBatch.getDeviceType()))
				.collect(Collectors.toList());
		}
		else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType()
				.equalsIgnoreCase(reportQueryElement.getProductType())) {
			// Same rule as the GMAIL branch, using the GOOGLEDRIVE product type.
			backupBatchList =  backupBatchList.stream()
				.filter(backupBatch-> CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(backupBatch.getDeviceType()))
				.collect(Collectors.toList());
		}
        
		logger.debug(reportUtil.getStartOfDay(reportQueryElement.getStartDate())+"<<<<<<<<<<<<<<<<start:end>>>>>>>>>>>>>>>>>>>>>>>"+reportUtil.getEndOfDay(reportQueryElement.getEndDate()));
		logger.debug("backupBatchList count : "+backupBatchList.size());
        return backupBatchList;
    }
    
    /**
     * Display labels shared by the Excel and PDF layouts. Some labels end in a space or colon so
     * that a value can be joined straight after them: REPORT_GENERATED_ON plus a date gives
     * "Report generated on " followed by the date.
     */
    private enum BACKUP_HISTORY_CONSTANT {

        SL_NO("SR. No."),	
       SITE_NAME("Site Name"),	
       USER_NAME("User Name"),    
       ASSET_NAME("Asset Name"),
       START_TIME("Start Time"),
       END_TIME("End Time"),
       FILES_BACKED_UP("Files Backed Up"),
       REMARKS("Remarks"),
       REPORT_GENERATED_ON("Report generated on "),
       POLICYNAME("Policy Name :"),
       USERNAME("User ID :"),
       FROMDATE("From Date :"),
       TODATE("To Date :"),
       BACKUP_HISTORY("Backup History"),

        ;
       
       
		/**
		 * Holds the label text exactly as shown in the report, including any trailing space or
		 * colon.
		 */
		private final String headers;

		private BACKUP_HISTORY_CONSTANT(String headers) {
			this.headers = headers;
		}

		public String getHeaders() {
			return headers;
		}

    }
    /**
     * Builds the rows, writes them to a new sheet named after the first entry of the report file
     * names, and saves the workbook through ExcelReportUtil, which returns the file path. The
     * workbook is closed by try-with-resources on both success and failure. The file is uploaded
     * and the header set only when the query has no display name; otherwise no "signedUrl" header
     * is set.
     */
    private void createExcelBackupHistory(int cloudId,List<BackupHistoryElement> backupHistoryElements,final ReportQueryElement reportQueryElement,Cloud cloud,HttpServletResponse response2) throws Exception {
    	// An empty list skips everything, so no file is written and no header is set.
    	if(!backupHistoryElements.isEmpty()) {

    	    logger.debug("inside the createExcelBackupHistory ");

            try (XSSFWorkbook workbook = new XSSFWorkbook()) {

                List<List> recordToAdd = updateValuesToExcelforBackupHistory(backupHistoryElements,reportQueryElement);

                excelReportUtil.createExcelSheet(recordToAdd, workbook, Report.BACKUP_HISTORY.getFileName()[0]);

                String file= excelReportUtil.writeExcelForXlsx(cloudId,workbook,reportQueryElement,Report.BACKUP_HISTORY.getFileName()[0],cloud.getCloudName());
            	// A non-empty display name skips the upload, so the written file stays where
            	// writeExcelForXlsx put it.
            	if(StringUtils.isEmpty(reportQueryElement.getDisplayName())) {

                String url = blobStorageHelper.uploadreportsToBlob(cloud,file,Report.BACKUP_HISTORY.getFileName()[1],Report.BACKUP_HISTORY.getFileName()[0],false,0);
                response2.setHeader("signedUrl", url);

            	}
            } catch (Exception e) {
                logger.debug("Exception while creating the excel sheet for BackupHistory" + e.getMessage());
                logger.debug("Exception while creating the excel sheet for BackupHistory" + e);
                throw e;

            }


     }   
    }

    
    /**
     * Returns the sheet as a list of rows in a fixed order: a generated-on row, a single cell of
     * query filters, a title row, the column header row, then one row per element. Two elements
     * give six rows. The SHAREPOINT layout, chosen by case-sensitive equals, has five columns with
     * a site name; all others have six with user and asset.
     */
    private List<List> updateValuesToExcelforBackupHistory(List<BackupHistoryElement> backupHistoryElements,final ReportQueryElement reportQueryElement){
        logger.debug("inside the Report for BackupHistory ");

        List<List> recordToAdd = new ArrayList<>();

        List<String> headerRow = new ArrayList<>();
        // Taken once, so the whole sheet shows a single generation time.
        String currentDate=reportUtil.getTimeZoneShortFormat(System.currentTimeMillis());
        
        //Header Row
		   if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
					.equals(reportQueryElement.getProductType())) {
			   headerRow.add(BACKUP_HISTORY_CONSTANT.SITE_NAME.getHeaders());
		   }
		   else {
		        headerRow.add(BACKUP_HISTORY_CONSTANT.USER_NAME.getHeaders());
		        headerRow.add(BACKUP_HISTORY_CONSTANT.ASSET_NAME.getHeaders());
		        
		   }
             headerRow.add(BACKUP_HISTORY_CONSTANT.START_TIME.getHeaders());
             headerRow.add(BACKUP_HISTORY_CONSTANT.END_TIME.getHeaders());
             headerRow.add(BACKUP_HISTORY_CONSTANT.FILES_BACKED_UP.getHeaders());
             headerRow.add(BACKUP_HISTORY_CONSTANT.REMARKS.getHeaders());
        
        

		// The first row of the sheet: one cell with the label and the current time.
		List<String> headerRow1 = new ArrayList<>();
		// Collects every active filter into one cell, with each part followed by three spaces.
		StringBuilder sb = new StringBuilder();
		headerRow1.add(BACKUP_HISTORY_CONSTANT.REPORT_GENERATED_ON.getHeaders() + currentDate);
		recordToAdd.add(headerRow1);
		
		List<String> userInputsRow = new ArrayList<>();
		if (!reportQueryElement.getPolicyNames().isEmpty()) {
			// Policy names ["p1", "p2"] become "Policy Name :p1, p2" in the filter cell.
			String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
			sb.append(BACKUP_HISTORY_CONSTANT.POLICYNAME.getHeaders() + policyNames + "   ");
		}
		if(StringUtils.isNotEmpty(reportQueryElement.getUserName())) {

			sb.append(BACKUP_HISTORY_CONSTANT.USERNAME.getHeaders()+ reportQueryElement.getUserName()+"   ");
		}
		   if(StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
		  
		  sb.append(BACKUP_HISTORY_CONSTANT.ASSET_NAME.getHeaders()+ reportQueryElement.getDeviceName()+"   ");
		  
		  }
		// The date range is shown only when both dates are given, each widened to its day bound
		// and formatted without the time.
		if (StringUtils.isNotEmpty(reportQueryElement.getStartDate())
				&& StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
			sb.append(BACKUP_HISTORY_CONSTANT.FROMDATE.getHeaders() 
          +reportUtil.getTimeZoneShortFormatwithoutTime(reportUtil.getStartOfDay(reportQueryElement.getStartDate()))+"   "+ BACKUP_HISTORY_CONSTANT.TODATE.getHeaders()+ reportUtil.getTimeZoneShortFormatwithoutTime(reportUtil.getEndOfDay(reportQueryElement.getEndDate())));
		}
		// The filter row is added even when no filter was appended, in which case its single cell
		// is an empty string.
		userInputsRow.add(sb.toString());
		recordToAdd.add(userInputsRow);

		List<String> headerRow3 = new ArrayList<>();
		headerRow3.add(BACKUP_HISTORY_CONSTANT.BACKUP_HISTORY.getHeaders());
		recordToAdd.add(headerRow3);
		// The column headers are added after the title row, even though they were built first.
		recordToAdd.add(headerRow);

		// Each data row lists its values in the same order as the header columns chosen above, so
		// both SHAREPOINT checks must agree.
		for(BackupHistoryElement backupHistoryElement:backupHistoryElements){
            List<String> firstRow = new ArrayList<>();

		   if (CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
					.equals(reportQueryElement.getProductType())) {
			   firstRow.add(backupHistoryElement.getDeviceName()); 
			   firstRow.add(backupHistoryElement.getStartTime());
	            firstRow.add(backupHistoryElement.getEndTime());
	            firstRow.add(backupHistoryElement.getUploadedFiles());
	            firstRow.add(backupHistoryElement.getAction());
	            recordToAdd.add(firstRow); 
		   }else {
		   
            firstRow.add(backupHistoryElement.getUserName());
            firstRow.add(backupHistoryElement.getDeviceName());
            firstRow.add(backupHistoryElement.getStartTime());
            firstRow.add(backupHistoryElement.getEndTime());
            firstRow.add(backupHistoryElement.getUploadedFiles());
            firstRow.add(backupHistoryElement.getAction());
            recordToAdd.add(firstRow);       
		   }
        }
        return recordToAdd;
    }
    /**
     * Renders the report to a temp PDF, watermarks it into the final file, uploads that file and
     * sets the "signedUrl" header. With mount "/mnt", cloud "c1", base name "BH" and time 1000,
     * the temp file is "/mnt/reports/c1/BH_1000temp.pdf" and the final file is
     * "/mnt/reports/c1/BH_1000.pdf". The header paragraphs are built before the try block, the
     * table inside it.
     */
    private void createPdfOfBackupSummary(final Cloud cloud,List<BackupHistoryElement> backupHistoryElements,final ReportQueryElement reportQueryElement,HttpServletResponse response2	)
            throws Exception {

		String cloudName=cloud.getCloudName();
      // One timestamp is shared by both paths, so the temp file and the final file of a run always
      // form a matching pair.
      long millSec = System.currentTimeMillis();
			String tempFile=registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint()
					+ REPORTS_PATH + cloudName + "/"+Report.BACKUP_HISTORY.getFileName()[0]+"_"+millSec+"temp"+PDF_EXTENSION;
        String file=registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint()
				+ REPORTS_PATH + cloudName + "/"+Report.BACKUP_HISTORY.getFileName()[0]+"_"+millSec+PDF_EXTENSION;
       
		StringBuilder htmlContent = new StringBuilder();
		String currentDate=reportUtil.getTimeZoneShortFormat(System.currentTimeMillis());

		// Fixed table layout with word wrapping keeps long names inside their columns; col-1
		// narrows the serial-number column.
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
				.append("<p>" + BACKUP_HISTORY_CONSTANT.REPORT_GENERATED_ON.getHeaders() + currentDate + "</p>");
				if (!reportQueryElement.getPolicyNames().isEmpty()) {
					String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
					// Policy names, user name and device name come from the query and are escaped
					// before they go into the HTML.
					htmlContent.append("<p>" + BACKUP_HISTORY_CONSTANT.POLICYNAME.getHeaders() + escapeHtml(policyNames) + "</p>");
				}

			// The filter lines follow the table layout: non-SHAREPOINT reports show user and
			// asset, SHAREPOINT reports show the device name as the site.
			if (!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType()
					.equals(reportQueryElement.getProductType())) {
				if(StringUtils.isNotEmpty(reportQueryElement.getUserName())) {
					  
					  htmlContent.append("<p>" + BACKUP_HISTORY_CONSTANT.USERNAME.getHeaders() + escapeHtml(reportQueryElement.getUserName()) + "</p>");
					  }
					   if(StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
					  
					  htmlContent.append("<p>" + BACKUP_HISTORY_CONSTANT.ASSET_NAME.getHeaders() + escapeHtml(reportQueryElement.getDeviceName()) + "</p>");
					  
					  }
				}else {
					if(StringUtils.isNotEmpty( reportQueryElement.getDeviceName())) {
						htmlContent.append("<p>" + BACKUP_HISTORY_CONSTANT.SITE_NAME.getHeaders() + escapeHtml(reportQueryElement.getDeviceName()) + "</p>");
					}
				}
				// As in the Excel filter cell, the date range appears only when both dates are
				// non-empty.
				if (StringUtils.isNotEmpty(reportQueryElement.getStartDate()) && StringUtils.isNotEmpty(reportQueryElement.getEndDate())) {
					htmlContent.append("<p>" + BACKUP_HISTORY_CONSTANT.FROMDATE.getHeaders()
							+ reportUtil.getTimeZoneShortFormatwithoutTime(reportUtil.getStartOfDay(reportQueryElement.getStartDate()))+" "+BACKUP_HISTORY_CONSTANT.TODATE.getHeaders()
							+ reportUtil.getTimeZoneShortFormatwithoutTime(reportUtil.getEndOfDay(reportQueryElement.getEndDate())) + "</p>");
				}

    
        try {
			// Creates the report folder before anything opens a file there; the temp and final
			// files share that folder.
			excelReportUtil.createDirs(new File(tempFile).getParent());


				// The header method opens the table and its header row, the row method adds the
				// data rows, and the line below closes the table, body and document, so the three
				// calls must stay in this order.
				headerOfPdfForBackupHistory(htmlContent,backupHistoryElements,reportQueryElement);
				updateBackupHistoryOnPdf(backupHistoryElements,htmlContent,reportQueryElement);
			
	         htmlContent.append("</table>").append("</body>").append("</html>");
             logger.debug(htmlContent+"htmlContent............");
			// The stream is closed when the block ends, also when the renderer throws. The temp
			// file is separate from the final file because the watermark step reads tempFile and
			// writes file.
			try (OutputStream outputStream = new FileOutputStream(new File(tempFile))) {

			PdfRendererBuilder pdfBuilder = new PdfRendererBuilder();
			// The full HTML string is rendered in one pass; the second argument is the base URI,
			// here null.
			pdfBuilder.withHtmlContent(htmlContent.toString(), null);
			// 594 x 420 mm page
			pdfBuilder.useDefaultPageSize(594f, 420f, PdfRendererBuilder.PageSizeUnits.MM);
			pdfBuilder.toStream(outputStream);
			// run writes the whole PDF into the stream, which the try block then closes.
			pdfBuilder.run();
			}

            logger.debug("PDF created successfully at " + tempFile);

            logger.debug("PDF created successfully.");

        
	    	//adding watermark last
  		  pdfReportUtil.addWatermarkToPDF(tempFile,file,cloud.getCloudId());
		// Uploads the watermarked final file, not the temp file, and returns the URL that is set
		// as the header.
		String url = blobStorageHelper.uploadreportsToBlob(cloud, file,
				Report.BACKUP_HISTORY.getFileName()[1], Report.BACKUP_HISTORY.getFileName()[0], false, 0);
				response2.setHeader("signedUrl", url);

  		  

            
    } catch (Exception e) {

    	 // Logs the message and the exception, then rethrows it unchanged to generateReport.
    	 logger.debug("Exception while creating the pdf sheet for BackupHistory" + e.getMessage());
         logger.debug("Exception while creating the pdf sheet for BackupHistory" + e);
    	throw e;
    } 
	}
    
    /**
     * Opens the table and writes one header row: a serial column plus six columns, or plus five
     * for SHAREPOINT. The count must match the cells written per row in updateBackupHistoryOnPdf.
     * The table is left open for the data rows.
     */
    private void headerOfPdfForBackupHistory(StringBuilder htmlContent,List<BackupHistoryElement> backupHistoryElementList,
    		final ReportQueryElement reportQueryElement) throws Exception {
    	if(!CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(reportQueryElement.getProductType())) {
		   htmlContent.append("<table>").append("<tr>")
		       .append("<th class=\"col-1\">"+BACKUP_HISTORY_CONSTANT.SL_NO.getHeaders()+"</th>");    
		    htmlContent.append("<th>"+BACKUP_HISTORY_CONSTANT.USER_NAME.getHeaders()+"</th>"); 
		    htmlContent.append("<th>"+BACKUP_HISTORY_CONSTANT.ASSET_NAME.getHeaders()+"</th>"); 
		    htmlContent.append("<th>"+BACKUP_HISTORY_CONSTANT.START_TIME.getHeaders()+"</th>");
		    htmlContent.append("<th>"+BACKUP_HISTORY_CONSTANT.END_TIME.getHeaders()+"</th>"); 
		    htmlContent.append("<th>"+BACKUP_HISTORY_CONSTANT.FILES_BACKED_UP.getHeaders()+"</th>");
		    htmlContent.append("<th>"+BACKUP_HISTORY_CONSTANT.REMARKS.getHeaders()+"</th>");
    	}else {
 		   htmlContent.append("<table>").append("<tr>")
 	       .append("<th class=\"col-1\">"+BACKUP_HISTORY_CONSTANT.SL_NO.getHeaders()+"</th>");    

 		    htmlContent.append("<th>"+BACKUP_HISTORY_CONSTANT.SITE_NAME.getHeaders()+"</th>"); 
 		    htmlContent.append("<th>"+BACKUP_HISTORY_CONSTANT.START_TIME.getHeaders()+"</th>");
 		    htmlContent.append("<th>"+BACKUP_HISTORY_CONSTANT.END_TIME.getHeaders()+"</th>"); 
 		    htmlContent.append("<th>"+BACKUP_HISTORY_CONSTANT.FILES_BACKED_UP.getHeaders()+"</th>");
 		    htmlContent.append("<th>"+BACKUP_HISTORY_CONSTANT.REMARKS.getHeaders()+"</th>");
     	
    	}
		    htmlContent.append("</tr>");
		    
    }
    
    
    /**
     * Writes one table row per element, numbered from 1 in list order, so three elements get 1, 2
     * and 3. Every value is escaped, and the cell order follows the header row for the same
     * product type.
     */
    private void updateBackupHistoryOnPdf(List<BackupHistoryElement> backupBatchelementList, StringBuilder htmlContent,
            final ReportQueryElement reportQueryElement) throws Exception {
   	 	long slNo =0;
        for (BackupHistoryElement backupBatchelement : backupBatchelementList) {	
        	   slNo=slNo+1;
        	   htmlContent.append("<tr>");
        	   
        	   htmlContent.append("<td>"+slNo+"</td>");    
        	   if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.SHAREPOINT.getProductType().equals(reportQueryElement.getProductType())){
        	   htmlContent.append("<td>"+escapeHtml(backupBatchelement.getDeviceName())+"</td>"); 
        		   }else {
                  htmlContent.append("<td>"+escapeHtml(backupBatchelement.getUserName())+"</td>"); 
                  htmlContent.append("<td>"+escapeHtml(backupBatchelement.getDeviceName())+"</td>"); 
        		   }
        	   htmlContent.append("<td>"+escapeHtml(backupBatchelement.getStartTime())+"</td>");
        	   htmlContent.append("<td>"+escapeHtml(backupBatchelement.getEndTime())+"</td>"); 
        	   htmlContent.append("<td>"+escapeHtml(backupBatchelement.getUploadedFiles())+"</td>");
        	   htmlContent.append("<td>"+escapeHtml(backupBatchelement.getAction())+"</td>");
        	   htmlContent.append("</tr>");
		}
       
}

    /**
     * Converts any value with String.valueOf, so null becomes the text "null", and replaces the
     * five HTML-special characters with entities. For example, "a<b & 'c'" becomes "a&lt;b &amp;
     * &#39;c&#39;". Used only on the PDF path, since Excel cells are not parsed as HTML.
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    
}
