/*
 * Builds the assigned-devices report for one cloud. It reads every user-to-device access entry,
 * looks up each device and its user, and keeps the entries that match the requested product type.
 * The operation type then decides the output: the filled response object for a view, or an Excel
 * or PDF file. For Excel and PDF, the rows are sorted, the file is written to local storage and
 * uploaded to blob storage, and the upload's URL is returned in the "signedUrl" response header.
 * An empty result for Excel or PDF raises an exception whose message is "403".
 */
package com.zallavia.report.service.impl;

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.paracloud.constant.CPHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.Report;
import com.zallavia.paracloud.element.AssignedDevices;
import com.zallavia.paracloud.element.AssignedDevicesReponse;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserDeviceAccessControl;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.util.ExcelReportUtil;
import com.zallavia.report.util.PdfReportUtil;
import com.zallavia.report.util.ReportUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Report generator for assigned devices; the DAOs and report helpers come in through the
 * constructor, while the config registry and blob helper are field-injected.
 */
public class AssignedDevicesReportGenerator implements ReportGenerator<AssignedDevicesReponse>{
	@Autowired
	CloudConfigRegistry registry;
	private static final String DD_MMM_YYYY_HH_MM_SS = "dd-MMM-yyyy HH:mm:ss";
	public static final String DD_MMM_YYYY = "dd-MMM-yyyy";
	public final static String HH_MM_SS = "HH:mm:ss";
	private static final String REPORTS_PATH = "/reports/";
	private static final String PDF_EXTENSION = ".pdf";
	private static final String REPORTS = "Reports";
	/**
	    * Headers defined for reports.
	    */
	   private enum ASSIGNED_DEVICES_CONSTANTS {
	      SL_NO("Sr. No.") ,
	      USER_ID("User ID"),
	      ASSET_NAME("Asset Name"),
	      ASSIGNED_USER_NAME("Assigned User Name"),
	      /**
	       * The trailing space lets the formatted timestamp be appended directly to this caption.
	       */
	      REPORT_GENERATED_ON("Report generated on ");

	      private final String headers;

	      private ASSIGNED_DEVICES_CONSTANTS(String headers) {
	         this.headers = headers;
	      }

	      public String getHeaders() {
	         return headers;
	      }
	   }

	   private static Logger logger = LogManager.getLogger();
	   private DeviceDao deviceDao;
	   private UserDao userDao;
	   private CloudDao cloudDao;
	   private ReportUtil reportUtil;
	   private ExcelReportUtil excelReportUtil;
	   private PdfReportUtil pdfReportUtil;   
	   @Autowired
	   private BlobStorageHelper blobStorageHelper;
	   public AssignedDevicesReportGenerator(DeviceDao deviceDao, UserDao userDao, CloudDao cloudDao,
		      ReportUtil reportUtil, ExcelReportUtil excelReportUtil, PdfReportUtil pdfReportUtil) 
	   {
	      this.deviceDao = deviceDao;
	      this.userDao = userDao;
	      this.cloudDao = cloudDao;
	      this.reportUtil = reportUtil;
	      this.excelReportUtil = excelReportUtil;
	      this.pdfReportUtil = pdfReportUtil;
	   }
	@Override
	public AssignedDevicesReponse generateReport(Cloud cloud, ReportQueryElement reportQueryElement,HttpServletResponse response)
	            throws Exception{
		logger.debug("process=Inside AssignedDevicesReportGenerator, status started");
		 String productType=reportQueryElement.getProductType();
		 // Every access-control row for the cloud; each row pairs a device key with a user key and
		 // yields at most one report line.
		 List<UserDeviceAccessControl> userDeviceAccessControlList=deviceDao.getAllDeviceAccessControl(cloud.getCloudId());
		 AssignedDevicesReponse assignedDevicesReponse=new AssignedDevicesReponse();
		 List<AssignedDevices> assignedDevicesList=new ArrayList<AssignedDevices>();
		 if(userDeviceAccessControlList!=null && userDeviceAccessControlList.size()>0) {
			 for(UserDeviceAccessControl userDeviceAccessControl:userDeviceAccessControlList) {
				 // Entries whose device is no longer found are skipped silently.
				 Device device=deviceDao.getDeviceById(cloud.getCloudId(), userDeviceAccessControl.getDeviceFK());
				 if(device!=null) {
					 User user=userDao.getUserById(cloud.getCloudId(), userDeviceAccessControl.getUserFK());
					 AssignedDevices assignedDevice=new AssignedDevices();
					 assignedDevice.setUserName(device.getUserName());
					 assignedDevice.setDeviceName(device.getDeviceName());
					 assignedDevice.setAssignedUserName(user.getUserName());
					 // A device is kept outright when its type is blank or equals the requested
					 // product type ignoring case. Otherwise it is kept only through the
					 // product-specific aliases below. For example, product ODB with device type
					 // "ONEDRIVE" is kept, while ODB with "OUTLOOK" is dropped.
					 if(!StringUtils.isEmpty(device.getDeviceType()) && !productType.equalsIgnoreCase(device.getDeviceType())) {
						 if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.ODB.getProductType().equalsIgnoreCase(productType)) {
							 if(device.getDeviceType().equalsIgnoreCase("ONEDRIVE")) {
								 assignedDevicesList.add(assignedDevice);
							 }
						 }else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.EXCHANGE.getProductType().equalsIgnoreCase(productType)) {
							 if(device.getDeviceType().equalsIgnoreCase("OUTLOOK")) {
								 assignedDevicesList.add(assignedDevice);
							 }
						 }
						 else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType().equalsIgnoreCase(productType)) {
							 if(device.getDeviceType().equalsIgnoreCase(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GMAIL.getProductType())) {
								 assignedDevicesList.add(assignedDevice);
							 }
						 }
						 else if(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType().equalsIgnoreCase(productType)) {
							 if(device.getDeviceType().equalsIgnoreCase(CPHelperConstant.ZALLAVIA_PRODUCT_TYPE.GOOGLEDRIVE.getProductType())) {
								 assignedDevicesList.add(assignedDevice);
							 }
						 }
					 }else {
						assignedDevicesList.add(assignedDevice);
					 }
				 }
			 }
		 }
		 assignedDevicesReponse.setAssignedDevices(assignedDevicesList);
		 // The branches are tried in order view, Excel, PDF. Each needs both the product's
		 // capability flag in the report definition and a matching operation type, compared by its
		 // string form. Any other combination falls through to the "Not a valid operation Type"
		 // exception.
		 if (Report.ASSIGNED_DEVICES.getProducts().get(reportQueryElement.getProductType()).isView()
			        && ReportQueryElement.ReportOperation.GENERATE_VIEW.toString().equals(reportQueryElement.getOperationType().toString())) {
		       logger.debug("Generated view as per operationType, status=completed");
		       // The view path returns the unsorted list in access-control order.
		       return assignedDevicesReponse;
		 }else if (Report.ASSIGNED_DEVICES.getProducts().get(reportQueryElement.getProductType()).isExcel()
			        && ReportQueryElement.ReportOperation.GENERATE_EXCEL.toString().equals(reportQueryElement.getOperationType().toString())) 
		 {

			      if (assignedDevicesList != null && assignedDevicesList.size() > 0) 
			      {
			             // Sorts by user name, then device name, so the file lists each user's
			             // assets together.
			             Comparator<AssignedDevices> comparator = Comparator.comparing(AssignedDevices::getUserName).thenComparing(AssignedDevices::getDeviceName) ;
			         assignedDevicesList = assignedDevicesList.stream().filter(Objects::nonNull).sorted(comparator).collect(Collectors.toList());

			         createExcelForXlsx(cloud, assignedDevicesList,reportQueryElement, productType, response);
			         logger.debug("BackupOverview excel report generated successfully");
			         // The Excel path returns null; the caller reaches the file only through the
			         // signedUrl header set during creation.
			         response.setStatus(HttpServletResponse.SC_OK);
			         return null;
			      } 
			      else {
			         logger.debug("No record found to create excel for backup overview");
				      int errorCode = HttpServletResponse.SC_FORBIDDEN;
				      // The HTTP status code travels as the exception message, so the caller must
				      // read the message to map it back to 403.
				      throw new Exception(Integer.toString(errorCode));
			       
			      }
	
		 }else if(Report.ASSIGNED_DEVICES.getProducts().get(reportQueryElement.getProductType()).isPdf()
			        && ReportQueryElement.ReportOperation.GENERATE_PDF.toString().equals(reportQueryElement.getOperationType().toString())) 
		 {
			 
			 
			    if (assignedDevicesList != null && assignedDevicesList.size() > 0) 
			      {
			             Comparator<AssignedDevices> comparator = Comparator.comparing(AssignedDevices::getUserName).thenComparing(AssignedDevices::getDeviceName) ;
			         assignedDevicesList = assignedDevicesList.stream().filter(Objects::nonNull).sorted(comparator).collect(Collectors.toList());

			         // The PDF path also returns null and leaves the response status unset.
			         createPdfOfDeviceAssignedWithOpenPDF(cloud, assignedDevicesList,reportQueryElement, productType, response);
			         logger.debug("BackupOverview excel report generated successfully");
			         return null;
			      } 
			      else {
			         logger.debug("No record found to create excel for backup overview");
				      int errorCode = HttpServletResponse.SC_FORBIDDEN;
				      throw new Exception(Integer.toString(errorCode));
			       
			      }
			
			 
			 
		 }
		else
	       throw new Exception("Not a valid operation Type");
		 
		 
	}
	/**
	 * Writes the sorted rows into a fresh XLSX workbook, saves it through the Excel helper,
	 * uploads it to the REPORTS folder and exposes the URL. It does nothing on an empty list, and
	 * the workbook is closed by try-with-resources even when the upload fails.
	 */
	private void createExcelForXlsx(Cloud cloud, List<AssignedDevices> assignedDevicesList,ReportQueryElement reportQueryElement, String productType,HttpServletResponse response) throws Exception{
		// One timestamp is taken per call and feeds the "Report generated on" line.
		Long currentmills = System.currentTimeMillis();
	    if (!assignedDevicesList.isEmpty()) 
	    {
	      
	       try(XSSFWorkbook workbook = new XSSFWorkbook()) {
	    	 
	    	  AssignedDevices element = assignedDevicesList.get(0);

	         logger.debug(" Before creating excel for overview ...");
	         List<List> recordToAdd = updateValuesToExcel(cloud, assignedDevicesList, currentmills, reportQueryElement,
		    	         productType);
	         // The first entry of the report's file-name array serves as both sheet name and base
	         // file name.
	         excelReportUtil.createExcelSheet(recordToAdd, workbook, Report.ASSIGNED_DEVICES.getFileName()[0]);
	         String file = excelReportUtil.writeExcelForXlsx(cloud.getCloudId(), workbook, reportQueryElement, Report.ASSIGNED_DEVICES.getFileName()[0], cloud.getCloudName());
	         logger.debug(" After creating excel for overview ...");
	         String url = blobStorageHelper.uploadreportsToBlob(cloud, file, REPORTS, Report.ASSIGNED_DEVICES.getFileName()[0],false,0L);
	         // The caller receives the uploaded file's location in this header, not in the
	         // response body.
	         response.setHeader("signedUrl", url);
	       } catch (Exception e) {
	          throw e;
	       }
	    }
	    
		
	}
	/**
	 * Lays out the sheet as a list of rows, each a list of cell strings, in the order the Excel
	 * helper writes them.
	 */
	private List<List> updateValuesToExcel(Cloud cloud, List<AssignedDevices> assignedDevicesList, long reportDate,
		   ReportQueryElement reportQueryElement, String productType) throws Exception 
	{ 
		  List<List> recordToAdd = new ArrayList<List>();
		  List<String> headerRow = new ArrayList<String>();
		      headerRow.add(ASSIGNED_DEVICES_CONSTANTS.USER_ID.getHeaders());
		      headerRow.add(ASSIGNED_DEVICES_CONSTANTS.ASSET_NAME.getHeaders());
		      headerRow.add(ASSIGNED_DEVICES_CONSTANTS.ASSIGNED_USER_NAME.getHeaders());
		      
		    
		  List<String> headerRow1 = new ArrayList<String>();
		      headerRow1.add(ASSIGNED_DEVICES_CONSTANTS.REPORT_GENERATED_ON.getHeaders() + getTimeZoneShortFormat(
		            reportDate));
		      
		 
		    
		  // Row 1 holds the generation caption with the time and zone.
		  recordToAdd.add(headerRow1);

		  List<String> userInputsRow = new ArrayList<String>();
		      StringBuilder sb = new StringBuilder();

		      // Row 2 is a single empty cell, because the builder is never appended to.
		      userInputsRow.add(sb.toString());
		      recordToAdd.add(userInputsRow);
		   
		  List<String> headerRow3 = new ArrayList<String>();
		      headerRow3.add("Assigned Assets");
		  recordToAdd.add(headerRow3);
		  // Rows 3 and 4 are the "Assigned Assets" title and the column headers; data rows start
		  // at row 5 with one row per device.
		  recordToAdd.add(headerRow);

		  for (AssignedDevices assignedDevice : assignedDevicesList) {
			    List<String> firstRow = new ArrayList<String>();
		        firstRow.add(assignedDevice.getUserName());
		        firstRow.add(assignedDevice.getDeviceName());
		        firstRow.add(assignedDevice.getAssignedUserName());

		     recordToAdd.add(firstRow);
		  }
		  
		  return recordToAdd; 
		  
	}
	/**
	 * Renders the rows as an HTML table, converts it to PDF with openhtmltopdf, watermarks it into
	 * a second file and uploads that file.
	 */
	private void createPdfOfDeviceAssignedWithOpenPDF(Cloud cloud,List<AssignedDevices> assignedDevicesList, ReportQueryElement reportQueryElement, String productType,HttpServletResponse response) throws Exception {
				
	    String cloudName = cloud.getCloudName();
	    long millSec = System.currentTimeMillis();
	    // The temp and final paths share one millisecond stamp and differ only in "temp_" versus
	    // "_", so the two files of one run can be paired.
	    String tempFile = registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint()+REPORTS_PATH + cloudName + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + Report.ASSIGNED_DEVICES.getFileName()[0] + "temp_"
	  		      +millSec +PDF_EXTENSION;
	    String file = registry.get(cloud.getCloudId()).getPropertyFileValueParacloudMountPoint()+REPORTS_PATH + cloudName + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + Report.ASSIGNED_DEVICES.getFileName()[0] 
	  		      +"_" +millSec +PDF_EXTENSION;
	    
	    StringBuilder htmlContent = new StringBuilder();
		String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());
		htmlContent.append("<!DOCTYPE html>").append("<html>").append("<head>")
        .append("<style>").append(
              " body {font-family: Arial, sans-serif;}")
        .append("table { width: 100%; border-collapse: collapse;table-layout: fixed }")
        .append("table, th, td { border: 1px solid black; }").append(
              "th, td { padding: 5px; text-align: left; word-wrap: break-word; }")
        .append("th { background-color: #f2f2f2; font-size: 10px; }").append(
              ".col-1 { max-width: 30px;width: 20px; }")
        .append("td { word-wrap: break-word; font-size: 10px; }")
        .append("</style>").append("</head>").append("<body>");
		
		// Unlike the Excel path, the timestamp is taken again here, so it can differ slightly from
		// the file-name stamp.
		htmlContent.append("<p>"+ASSIGNED_DEVICES_CONSTANTS.REPORT_GENERATED_ON.getHeaders()+currentDate+"</p>");
		htmlContent.append("<table>").append("<tr>").append("<th class=\"col-1\">"+ASSIGNED_DEVICES_CONSTANTS.SL_NO.getHeaders()+"</th>"); // sl no.
		htmlContent.append("<th>"+ASSIGNED_DEVICES_CONSTANTS.USER_ID.getHeaders()+"</th>");
		htmlContent.append("<th>"+ASSIGNED_DEVICES_CONSTANTS.ASSET_NAME.getHeaders()+"</th>");
		htmlContent.append("<th>"+ASSIGNED_DEVICES_CONSTANTS.ASSIGNED_USER_NAME.getHeaders()+"</th>");
		htmlContent.append("</tr>");
		
		int slNoCount = 0;
		// Serial numbers start at 1 and follow the sorted order.
		for (AssignedDevices AssignedDevice : assignedDevicesList) {
	            // Add data row
	            	slNoCount = slNoCount + 1;
				    htmlContent.append("<tr>");
		            htmlContent.append("<td>" + slNoCount + "</td>");
		            // Cell text is XML-escaped so that names containing < or & keep the markup
		            // well-formed for the renderer.
		            htmlContent.append("<td>" + StringEscapeUtils.escapeXml10(AssignedDevice.getUserName()) + "</td>");
		            htmlContent.append("<td>" + StringEscapeUtils.escapeXml10(AssignedDevice.getDeviceName()) + "</td>");
		            htmlContent.append("<td>" + StringEscapeUtils.escapeXml10(AssignedDevice.getAssignedUserName()) + "</td>");
				   

		            htmlContent.append("</tr>");
	     
	        }
		htmlContent.append("</table>");
		htmlContent.append("</body>").append("</html>");
		logger.debug(htmlContent+"htmlContent............");
		 try {
	        	// Creates the mount-point report folder for this cloud if it is missing, before
	        	// the stream opens.
	        	excelReportUtil.createDirs(new File(tempFile).getParent());
	        	try (OutputStream outputStream = new FileOutputStream(new File(tempFile))) {
	            PdfRendererBuilder builder = new PdfRendererBuilder();
	            builder.withHtmlContent(htmlContent.toString(), null);
	            // The page is 594 by 420 millimetres, which gives the fixed-layout table room for
	            // long names.
	            builder.useDefaultPageSize(594f, 420f, BaseRendererBuilder.PageSizeUnits.MM); // A2 size
	            builder.toStream(outputStream);
	            builder.run();
	            outputStream.close();
	        	}
	           
	            logger.debug("PDF created successfully at " + tempFile);
	            logger.debug("PDF created successfully.");
	            // The watermark step reads the temp file and writes the final file; only the final
	            // file is uploaded.
	            pdfReportUtil.addWatermarkToPDF(tempFile, file, cloud.getCloudId());
	            // Unlike the Excel path, the upload folder here is the second entry of the
	            // report's file-name array.
	            String url=blobStorageHelper.uploadreportsToBlob(cloud, file, Report.ASSIGNED_DEVICES.getFileName()[1], Report.ASSIGNED_DEVICES.getFileName()[0] ,false,0L);
	            response.setHeader("signedUrl", url);
	        } catch (Exception e) {
	            e.printStackTrace();
	            throw e;
	        }
		
	}
	/**
	 * Formats the millis with the JVM default time zone as dd-MMM-yyyy HH:mm:ss, then appends that
	 * zone's short name. With daylight set to false, the name is always the standard-time
	 * abbreviation, for example "IST".
	 */
	private String getTimeZoneShortFormat(long milliSeonds) {
		TimeZone toTimeZone = TimeZone.getDefault();
		DateFormat sdf = new SimpleDateFormat(DD_MMM_YYYY_HH_MM_SS);

		Date resultdate = new Date(milliSeonds);
		String displayName = toTimeZone.getDisplayName(false, TimeZone.SHORT);
		return sdf.format(resultdate) + ' ' + displayName;
	}
	}
