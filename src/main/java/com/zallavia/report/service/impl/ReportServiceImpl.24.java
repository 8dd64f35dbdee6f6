/*
 * Builds a device heartbeat PDF report and manages stored report schedules. For the report, device
 * overviews are selected by policy, by user and device, or by product type. They are filtered to
 * devices whose last contact is older than a cutoff and rendered as an HTML table. The table is
 * converted to PDF, watermarked on every page, given read permissions and uploaded, and the
 * resulting URL goes back in a response header. The schedule methods convert between
 * ReportScheduler records and ReportSchedulerElement views. On save they turn a time plus date,
 * weekday or month choice into a six-field cron string, and on load they read hour and minute back
 * out of it. Saves reject duplicate names on create and record an audit entry.
 */
package com.zallavia.report.service.impl;

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.zallavia.bluvault.ah.service.AuditHistoryService;
import com.zallavia.bluvault.sas.helper.BlobStorageHelper;
import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.paracloud.constant.PCActionTypes;
import com.zallavia.paracloud.element.CloudPropertyElement;
import com.zallavia.paracloud.element.DevicePolicyDetailsElement;
import com.zallavia.paracloud.element.ReportSchedulerElement;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.ReportSchedulerDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.ReportScheduler;
import com.zallavia.pcbd.domain.User;
import com.zallavia.report.service.ReportService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.util.Matrix;
import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.util.HtmlUtils;

@Service
public class ReportServiceImpl implements ReportService {

	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	@Resource
	private ReportSchedulerDao reportSchedulerDao;

	@Resource
	private DeviceDao deviceDao;
	
	/**
	 * Supplies per-cloud properties; here it is read only for the watermark text.
	 */
	@Resource
	private LicenseService licenseService;
    /**
     * Records create and update events for schedules after each save.
     */
    @Autowired
    private AuditHistoryService auditHistoryService;
    @Autowired
    private BlobStorageHelper blobStorageHelper;
    
	/**
	 * Query choice is by precedence: a non-empty policy name list wins over a user name, and a
	 * user name with a device name narrows to that one device; otherwise every overview of the
	 * product type is read. Deleted devices, deleted users and blocked devices are then skipped.
	 * noOfDaysMilliSeconds is compared directly with the last-heard value, so it acts as a cutoff
	 * instant: only devices last heard strictly before it are returned, each with its formatted
	 * time.
	 */
	private List<DevicePolicyDetailsElement> getLastAgentServerConnectionDataForPdf(Cloud cloud,
			long noOfDaysMilliSeconds, ReportQueryElement reportQueryElement, String productType) {

		List<DevicePolicyDetailsElement> elementList = new ArrayList<>();
		List<DeviceBackupOverView> overViewList = new ArrayList<>();
		if (!CollectionUtils.isEmpty(reportQueryElement.getPolicyNames())) {
			overViewList = deviceDao.getDeviceBkpOverviewForPolicyNames(cloud.getCloudId(),
					reportQueryElement.getPolicyNames(), productType);
		} else if (!StringUtils.isEmpty(reportQueryElement.getUserName())) {
			if (StringUtils.isNotEmpty(reportQueryElement.getDeviceName())) {
				overViewList = deviceDao.getDeviceBkpOverviewForUserNameAndDeviceNameForProductType(cloud.getCloudId(),
						reportQueryElement.getUserName(), reportQueryElement.getDeviceName(), productType);
			} else {
				overViewList = deviceDao.getDeviceBkpOverviewForUserNameForProductType(cloud.getCloudId(),
						reportQueryElement.getUserName(),productType);
			}

		} else {
			overViewList = deviceDao.getAllOverviewsBasedOnProductType(cloud.getCloudId(), productType);
		}
		long slno = 0;
		for (DeviceBackupOverView deviceBackupOverView : overViewList) {
			// get last agent heard time and form object and add to list

			if (deviceBackupOverView != null && !deviceBackupOverView.isDeviceDeleted()
					&& !deviceBackupOverView.isUserDeleted() && !deviceBackupOverView.isDeviceBolcked()) {

				DevicePolicyDetailsElement devicePolicyDetailsElement = new DevicePolicyDetailsElement();
				long lastAgentHeard = deviceBackupOverView.getLastHeardTime();
				// devices that never reported fall back to their installation date
				if (lastAgentHeard == 0)
					deviceBackupOverView.setLastHeardTime(Long.parseLong(deviceBackupOverView.getEpaInstallationDate()));
				// The fallback is written back into the overview object itself, so this comparison
				// and the formatted time below both use it; a null or non-numeric installation
				// date makes parseLong throw out of this method.
				if (deviceBackupOverView.getLastHeardTime() < noOfDaysMilliSeconds) {
					slno = slno + 1;
					devicePolicyDetailsElement.setDeviceName(deviceBackupOverView.getDeviceName());
					devicePolicyDetailsElement.setUserName(deviceBackupOverView.getUserName());
					devicePolicyDetailsElement.setFormatedTime(getDate(deviceBackupOverView.getLastHeardTime()));
					elementList.add(devicePolicyDetailsElement);
				}
			}

		}
		return elementList;
	}
	
	/**
	 * Renders the heartbeat rows into a one-table HTML page, converts it to PDF, watermarks it
	 * into a second file and uploads that file. Returns true only when every step up to the upload
	 * succeeds; any exception, including a null policy name list at the isEmpty call, is logged
	 * and yields false.
	 */
	private boolean createPdfForLastAgentServerTimer(int cloudId,
			List<DevicePolicyDetailsElement> devicePolicyDetailsElements, ReportQueryElement reportQueryElement,
			Cloud cloud, HttpServletResponse response) {
		try {

			String cloudName = cloud.getCloudName();
			long millSec = System.currentTimeMillis();
			
			// the PDF is rendered to FILE first, then written watermarked to outPutFile
			String FILE = "/zallavia//reports/" + cloudName + "/Device_Heartbeat_Report1_" + millSec + ".pdf";

			// Both paths share millSec, so the unwatermarked and watermarked files of one run pair
			// up, and cloudName becomes a directory level.
			String outPutFile = "/zallavia//reports/" + cloudName + "/Device_Heartbeat_Report_" + millSec + ".pdf";
			
			StringBuilder htmlContent = new StringBuilder();

			String currentDate = getTimeZoneShortFormat(System.currentTimeMillis());

			// Fixed table layout with word-wrap makes long asset or user names wrap inside their
			// column instead of widening the table.
			htmlContent.append("<!DOCTYPE html>").append("<html>").append("<head>").append("<style>")
					.append(" body {font-family: Arial, sans-serif;}")
					.append("table { width: 100%; border-collapse: collapse;table-layout: fixed }")
					.append("table, th, td { border: 1px solid black; }")
					.append("th, td { padding: 5px; text-align: left; word-wrap: break-word; }")
					.append("th { background-color: #f2f2f2; font-size: 10px; }")
					.append(".col-1 { max-width: 30px;width: 20px; }")
					.append("td { word-wrap: break-word; font-size: 10px; }").append("</style>").append("</head>")
					.append("<body>").append("<p>Report generated on " + currentDate + "</p>");

			if (!reportQueryElement.getPolicyNames().isEmpty()) {
				String policyNames = String.join(", ", reportQueryElement.getPolicyNames());
				// Policy names come from the request, so they are HTML-escaped before going into
				// the markup the renderer parses.
				htmlContent.append("<p>Policy Name :" + HtmlUtils.htmlEscape(policyNames, "UTF-8") + "</p>");
			}

			htmlContent.append("<p>Number of days :" + reportQueryElement.getNoOfDays() + "</p>");
			// Order matters: the header call opens the table and its header row, the rows are
			// appended next, and the closing table tag comes only afterwards.
			HeaderOfPdfForLastAgentServerTimer(htmlContent);

			updateLastAgentServerTimerDataOnPdf(devicePolicyDetailsElements, htmlContent);

			htmlContent.append("</table>").append("</body>").append("</html>");
			
			logger.debug(htmlContent + "htmlContent............");
			
            // The parent is the per-cloud reports directory; mkdir creates only that last level,
            // and if it cannot be made the FileOutputStream below throws and the method returns
            // false.
            File decryptedDir = new File(new File(FILE).getParent());

			if (!decryptedDir.exists()) {
				decryptedDir.mkdir();
			}
 
			OutputStream outputStream = new FileOutputStream(new File(FILE));
			PdfRendererBuilder builder = new PdfRendererBuilder();
			// A null base URI is passed, and the page relies only on its inline style block.
			builder.withHtmlContent(htmlContent.toString(), null);
			// 594 by 420 mm is the A2 sheet in landscape, wide enough for the four columns at 10px
			// text.
			builder.useDefaultPageSize(594f, 420f, BaseRendererBuilder.PageSizeUnits.MM);
			builder.toStream(outputStream);
			builder.run();
			outputStream.close();
			logger.debug("PDF created successfully at " + outPutFile);
			logger.debug("PDF created successfully.");
			// Reads FILE and writes outPutFile; addWatermarkToPDF catches its own exceptions, so
			// the upload still runs if watermarking fails.
			addWatermarkToPDF(FILE, outPutFile,1);			
				// The caller receives the report location through the signedUrl response header
				// rather than the response body.
				String url=blobStorageHelper.uploadreportsToBlob(cloud,outPutFile,"Reports","Device_Heartbeat_Report",false,0L);
				response.setHeader("signedUrl", url);
			
			return true;
		} catch (Exception e) {
			logger.error("Exception:"+e.getMessage());
			logger.trace("Exception :"+e);
			return false;
		}
	}
	
	/**
	 * Takes the watermark text from the cloud properties and uses a fixed default when that text
	 * is empty. Each page gets an appended content stream, so existing content is kept and the
	 * graphics state is reset before drawing. The text is drawn in bold 30pt gray, rotated 45
	 * degrees about the page centre, and the result is saved to dest with read permissions added.
	 * The property lookup sits outside the try, so its failures reach the caller, while everything
	 * after it is only printed.
	 */
	private void addWatermarkToPDF(String src, String dest, int cloudId) {
		CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
		String watermarkText = "Zallavia";
        try {
        	if(StringUtils.isNotEmpty(cloudPropertyElement.getWaterMarkText()))
        		watermarkText=cloudPropertyElement.getWaterMarkText();
            // Load the source PDF document
            PDDocument document = PDDocument.load(new File(src));

            // Get the pages of the PDF
            PDPageTree pages = document.getPages();

            for (PDPage page : pages) {
                // Create a new content stream
                PDPageContentStream contentStream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true);

                // Set the font and color for the watermark text
                contentStream.setFont(PDType1Font.HELVETICA_BOLD, 30);
                // The integer overload takes 0 to 255 per channel, so 128 gives a mid gray fill
                // for the text.
                contentStream.setNonStrokingColor(128, 128, 128);


                // Get the size of the page
                PDRectangle pageSize = page.getMediaBox();
                // On the 594 by 420 mm page used above, the media box is about 1683.8 by 1190.6
                // points, giving a centre near (841.9, 595.3).
                float x = pageSize.getWidth() / 2;
                float y = pageSize.getHeight() / 2;

                // Draw the watermark text across the page
                contentStream.beginText();
                // The matrix both moves the text origin to the centre and rotates by 45 degrees,
                // so the string starts at the centre and runs diagonally up and to the right.
                contentStream.setTextMatrix(Matrix.getRotateInstance(Math.toRadians(45), x, y));
                contentStream.newLineAtOffset(0, 0);
                contentStream.showText(watermarkText);
                contentStream.endText();

                // Close the content stream
                contentStream.close();
            }

            // Save the watermarked document to the destination path
            document.save(dest);

            // Close the document
            document.close();
            // Permissions are set on the saved output so the uploaded report file is readable by
            // group and others.
            File f = new File(dest);
            SetPermission(f, Paths.get(f.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Reads the current permission set of folder and only adds bits to it, never removes any, then
	 * applies the result to p; both arguments refer to the same file here. For example, a file at
	 * 0600 ends at 0644. It needs a POSIX file system; otherwise reading PosixFileAttributes
	 * throws UnsupportedOperationException.
	 */
	public void SetPermission(File folder,Path p) throws IOException {
		Set<PosixFilePermission> perms = Files.readAttributes(Paths.get(folder.getAbsolutePath()),
				PosixFileAttributes.class).permissions();
		perms.add(PosixFilePermission.OWNER_WRITE);
		perms.add(PosixFilePermission.OWNER_READ);
		perms.add(PosixFilePermission.GROUP_READ);
		perms.add(PosixFilePermission.OTHERS_READ);
		Files.setPosixFilePermissions(p, perms);
	}
	
	/**
	 * Opens the table and writes the four-column header row; the narrow col-1 class applies to the
	 * serial-number column, and the caller must close the table.
	 */
	private void HeaderOfPdfForLastAgentServerTimer(StringBuilder htmlContent) {

		htmlContent.append("<table>").append("<tr>").append("<th class=\"col-1\">Sl No</th>")
				.append("<th>Asset Name</th>").append("<th>User Id</th>").append("<th>Last Server Connection Time</th>");

		htmlContent.append("</tr>");
	}
	
	/**
	 * Numbers rows from 1 in list order. Names pass through String.valueOf before escaping, so a
	 * null name prints as the text null. The formatted time is inserted as produced by getDate.
	 */
	private void updateLastAgentServerTimerDataOnPdf(List<DevicePolicyDetailsElement> devicePolicyDetailsElements,
			StringBuilder htmlContent) {
		
		long slno = 0;
		for (DevicePolicyDetailsElement devicePolicyElement : devicePolicyDetailsElements) {
			slno = slno + 1;
			htmlContent.append("<tr>");
			htmlContent.append("<td>" + slno + "</td>");
			htmlContent.append("<td>" + HtmlUtils.htmlEscape(String.valueOf(devicePolicyElement.getDeviceName()), "UTF-8") + "</td>");

			htmlContent.append("<td>" + HtmlUtils.htmlEscape(String.valueOf(devicePolicyElement.getUserName()), "UTF-8") + "</td>");
			htmlContent.append("<td>" + devicePolicyElement.getFormatedTime() + "</td>");

			htmlContent.append("</tr>");

		}

	}
	/**
	 * A non-empty id takes precedence and loads that single record; otherwise all records with the
	 * scheduler name are read. Returns null, not an empty list, when nothing is found or on any
	 * exception, such as an id that is not a valid ObjectId. A missing record by id leaves a null
	 * entry, which fails inside the loop and also gives null. Only time, name and id are set
	 * beyond the copied properties.
	 */
	@Override
	public List<ReportSchedulerElement> getReportConfigBySchedulerName(int cloudId, String schedulerName, String id) {
		logger.debug("schedulerName :" + schedulerName);
		List<ReportSchedulerElement> reportSchedulerElements = new ArrayList<ReportSchedulerElement>();
		try {
			List<ReportScheduler> reportSchedulers = new ArrayList<ReportScheduler>();
			if (!StringUtils.isEmpty(id)) {
				logger.debug("...Id..." + id);
				ReportScheduler reportSchedulerById = reportSchedulerDao.getReportSchedulerById(cloudId,
						new ObjectId(id));
				reportSchedulers.add(reportSchedulerById);
			} else {
				reportSchedulers = reportSchedulerDao.getReportScheduler(cloudId, schedulerName);
			}
			if (CollectionUtils.isEmpty(reportSchedulers))
				return null;

			for (ReportScheduler reportScheduler : reportSchedulers) {
				
				logger.debug("........"+reportScheduler.toString());
				ReportSchedulerElement element = new ReportSchedulerElement();
				BeanUtils.copyProperties(reportScheduler, element);
				// Hour and minute are rebuilt from the stored cron, because only the cron string
				// is persisted for the schedule time.
				element.setTime(getTimeFromCron(reportScheduler.getCronExprestion()));
				element.setSchedulerName(reportScheduler.getSchedulerName());
				logger.debug("......"+element.getDate());
				// The ObjectId is exposed as its hex string, the form the by-id lookups accept
				// back.
				element.setId(reportScheduler.getId().toString());
				reportSchedulerElements.add(element);
			}
		} catch (Exception e) {
			logger.trace("EXCEPTION"+e);
			logger.error("EXCEPTION"+e.getMessage());
			return null;
		}
		return reportSchedulerElements;
	}
	
	/**
	 * Has no try block, so an invalid id or a missing record surfaces as an exception to the
	 * caller. Each record ends up with either a weekday list or a date, never both.
	 */
	@Override
	public ReportSchedulerElement getReportConfigById(int cloudId, String id) {
		
		ReportScheduler reportSchedulerById = reportSchedulerDao.getReportSchedulerById(cloudId,
				new ObjectId(id));
		
		ReportSchedulerElement element = new ReportSchedulerElement();
		BeanUtils.copyProperties(reportSchedulerById, element);
		element.setTime(getTimeFromCron(reportSchedulerById.getCronExprestion()));
		element.setSchedulerName(reportSchedulerById.getSchedulerName());
		// getCronExpression writes the weekday list into the sixth field for weekly schedules and
		// a question mark for date and month schedules, which is what the branch below tests.
		String daysFromCron = getDaysFromCron(reportSchedulerById.getCronExprestion());
		
		// if the string returns as "?" then it means the entry is of month in a year.
		if (!StringUtils.isEmpty(daysFromCron) && !daysFromCron.equals("?"))
			element.setDays(daysFromCron);
		else
			element.setDate(getDateFromCron(reportSchedulerById.getCronExprestion()));
		  
		element.setId(reportSchedulerById.getId().toString());
		 
		return element;
	}
	/**
	 * Converts every schedule of the cloud in the same way as the by-id lookup. Returns null when
	 * there are none, and a single failing record discards the whole result.
	 */
	@Override
	public List<ReportSchedulerElement> getAllReportConfig(int cloudId) {
 
		List<ReportSchedulerElement> reportSchedulerElements = new ArrayList<ReportSchedulerElement>();
		try {
			List<ReportScheduler> reportSchedulers = new ArrayList<ReportScheduler>();
			

				reportSchedulers = reportSchedulerDao.getAllReportScheduler(cloudId);
			 
			if (CollectionUtils.isEmpty(reportSchedulers))
				return null;

			for (ReportScheduler reportScheduler : reportSchedulers) {
				
				logger.debug("........"+reportScheduler.toString());
				ReportSchedulerElement element = new ReportSchedulerElement();
				BeanUtils.copyProperties(reportScheduler, element);
				element.setTime(getTimeFromCron(reportScheduler.getCronExprestion()));
				element.setSchedulerName(reportScheduler.getSchedulerName());
				String daysFromCron = getDaysFromCron(reportScheduler.getCronExprestion());

				// if the string returns as "?" then it means the entry is of month in a year.
				if (!StringUtils.isEmpty(daysFromCron) && !daysFromCron.equals("?"))
					element.setDays(daysFromCron);
				else
					element.setDate(getDateFromCron(reportScheduler.getCronExprestion()));
				
				
				element.setId(reportScheduler.getId().toString());
				reportSchedulerElements.add(element);
			}
		} catch (Exception e) {
			logger.trace("EXCEPTION"+e);
			logger.error("EXCEPTION"+e.getMessage());
			return null;
		}
		return reportSchedulerElements;
	}

	/**
	 * Unlike the other lookups, returns an empty list rather than null. The inner try lets one bad
	 * record be logged and skipped while the rest are still returned.
	 */
	@Override
	public List<ReportSchedulerElement> getReportSchedulerNames(int cloudId, List<String> schedulerNames) {
		List<ReportSchedulerElement> reportSchedulerElements = new ArrayList<ReportSchedulerElement>();
		try {
			List<ReportScheduler> reportSchedulers = new ArrayList<ReportScheduler>();
			reportSchedulers = reportSchedulerDao.getReportSchedulerNames(cloudId, schedulerNames);
			 
			if (CollectionUtils.isEmpty(reportSchedulers))
				return reportSchedulerElements;

			for (ReportScheduler reportScheduler : reportSchedulers) {
				try {
					ReportSchedulerElement element = new ReportSchedulerElement();
					BeanUtils.copyProperties(reportScheduler, element);
					element.setTime(getTimeFromCron(reportScheduler.getCronExprestion()));
					element.setSchedulerName(reportScheduler.getSchedulerName());
					element.setId(reportScheduler.getId().toString());
					reportSchedulerElements.add(element);
				} catch (Exception e) {
					logger.trace("EXCEPTION"+e);
					logger.error("EXCEPTION"+e.getMessage());
				}
			}
		} catch (Exception e) {
			logger.trace("EXCEPTION"+e);
			logger.error("EXCEPTION"+e.getMessage());
			return reportSchedulerElements;
		}
		return reportSchedulerElements;
	}

	 
	/**
	 * An empty id means create: a record with the same scheduler and display name makes it return
	 * false without saving. Otherwise the stored record is updated in place from the element. In
	 * both paths the cron is rebuilt from the element's time and date fields, and the audit entry
	 * is written only after the DAO save. Any exception yields false, so false can mean either a
	 * duplicate or a failure.
	 */
	@Override
	public boolean saveReportConfigByScheduler(int cloudId, ReportSchedulerElement reportSchedulerElement,
			User user) {
 
		logger.debug("schedulerName :" + reportSchedulerElement.getSchedulerName());
		boolean isSaved = true;
		String schedulerName = reportSchedulerElement.getSchedulerName();
        // Done before the try, so a null scheduler name throws out of this method from the string
        // switch rather than returning false.
        String replacedSchedulerName = replaceSchedulerName(schedulerName);
		try {
			if (StringUtils.isEmpty(reportSchedulerElement.getId())) {
				
				// need to check whether records exists with with scheduler name and display name 
				// if exists return with false.
				ReportScheduler reportSchedulerByDisplyName=  reportSchedulerDao.getReportSchedulerByDisplyName(cloudId,reportSchedulerElement.getSchedulerName(),reportSchedulerElement.getDisplayName());
				
				if(reportSchedulerByDisplyName!=null) {
					logger.debug(".........already sheduler exists so return.....");
					return false;
				}
				StringBuilder cronExpresion = getCronExpression(reportSchedulerElement.getTime(), reportSchedulerElement.getDate(),
						reportSchedulerElement.getDays(),reportSchedulerElement.getMonths(),reportSchedulerElement.getDayOfMonth()) ;

				ReportScheduler reportScheduler = new ReportScheduler();
				BeanUtils.copyProperties(reportSchedulerElement, reportScheduler);
				reportScheduler.setCronExprestion(cronExpresion.toString());
				reportScheduler.setCreatedTimestamp(System.currentTimeMillis());
				reportScheduler.setCreatedBy(user.getUserName());
				
				reportSchedulerDao.saveReportScheduler(cloudId, reportScheduler);
				  // Runs after the save, so a failure here, such as null email ids in String.join,
				  // leaves the record stored but still returns false.
				  auditHistoryService.saveStatisticToDatabase(cloudId, user.getUserName(),replacedSchedulerName,
                          user.getUserName() + " created a scheduled report configuration for",
                          "Schedule Name: " + reportSchedulerElement.getDisplayName() + ", Product Type: " + reportSchedulerElement.getProductType() + ", Schedule Time: " + reportSchedulerElement.getTime() + ", Recipient Email IDs: " + String.join(", ", reportSchedulerElement.getEmailIds()),
                          "Portal", System.currentTimeMillis(),
                          PCActionTypes.CREATE_SCHEDULED_REPORT_CONFIGURATION.getActionTypeValue());
			} else {
				ReportScheduler reportSchedulerById = reportSchedulerDao.getReportSchedulerById(cloudId,
						new ObjectId(reportSchedulerElement.getId()));

				// The stored cron is put on the element so the bean copy below carries a value
				// into the entity; it is then replaced by the recomputed cron.
				reportSchedulerElement.setCronExprestion(reportSchedulerById.getCronExprestion());

				BeanUtils.copyProperties(reportSchedulerElement, reportSchedulerById);

				StringBuilder cronExpresion = getCronExpression(reportSchedulerElement.getTime(), reportSchedulerElement.getDate(),
						reportSchedulerElement.getDays(),reportSchedulerElement.getMonths(),reportSchedulerElement.getDayOfMonth());
				reportSchedulerById.setModifiedTimestamp(System.currentTimeMillis());
				
				reportSchedulerById.setCronExprestion(cronExpresion.toString());
				
				reportSchedulerDao.saveReportScheduler(cloudId, reportSchedulerById);
				
				  auditHistoryService.saveStatisticToDatabase(cloudId, user.getUserName(), replacedSchedulerName,
                          user.getUserName() + " updated scheduled report configuration for",
                          "Schedule Name: " + reportSchedulerElement.getDisplayName() + ", Product Type: " + reportSchedulerElement.getProductType() + ", Schedule Time: " + reportSchedulerElement.getTime() + ", Recipient Email IDs: " + String.join(", ", reportSchedulerElement.getEmailIds()),
                          "Portal", System.currentTimeMillis(),
                          PCActionTypes.UPDATE_SCHEDULED_REPORT_CONFIGURATION.getActionTypeValue());
			}
		} catch (Exception e) {
			logger.trace("EXCEPTION"+e);
			logger.error("EXCEPTION"+e.getMessage());
			isSaved = false;
		}
		
		 
		return isSaved;
	}
	
    /**
     * Maps internal timer names to the labels used in audit entries; unknown names pass through
     * unchanged, and a null name throws from the switch.
     */
    private String replaceSchedulerName(String originalName) {
        switch (originalName) {
            case "sendBackupOverviewReportTimer":
                return "Backup Overview";
            case "sendRestoreHistoryReportTimer":
                return "Restore History";
            case "sendBackupHistoryReportTimer":
                return "Backup History";
            case "sendDeviceHeartbeatReportTimer":
                return "Asset Heartbeat Report";
            case "sendBkpSummeryReportTimer":
                return "Data Protection Scorecard";
            case "sendSystemwithoutBkpReportTimer": 
                return "Assets not protected";
            default:
                return originalName;
        }
    }

	/**
	 * An invalid id or a DAO failure is only logged, so the caller gets no signal that nothing was
	 * deleted.
	 */
	@Override
	public void deleteReportSchedulerById(int cloudId, String id) {
		logger.debug("id :" + id);
 
		try {
			reportSchedulerDao.deleteReportSchedulerById(cloudId, new ObjectId(id));
		} catch (Exception e) {
			logger.trace("EXCEPTION" + e);
			logger.error("EXCEPTION" + e.getMessage());
		}
	}
	
	

	/**
	 * Builds a six-field cron of seconds, minutes, hours, day of month, month and day of week,
	 * with seconds fixed at 0 and a question mark marking the unused day field. time must be
	 * hours:minutes. A non-empty month list wins over date, and date is read as month/day.
	 * Examples for time 09:30: days MON,WED gives 0 30 09 ? * MON,WED; date 12/25 gives 0 30 09 25
	 * 12 ?; months 1 and 7 with dayOfMonth 15 give 0 30 09 15 1,7 ?. A time without a colon throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private StringBuilder getCronExpression(String time, String date, String days, List<String> munths, String dayOfMonth) {

		StringBuilder cronExpresion = new StringBuilder();

		String[] split = time.split(":");
		cronExpresion.append("0 ");
		cronExpresion.append(split[1] + " ");
		cronExpresion.append(split[0] + " ");
		
		if (!CollectionUtils.isEmpty(munths)) {
			cronExpresion.append(dayOfMonth + " ");
			cronExpresion.append(String.join(",",munths));
			cronExpresion.append(" ?");
		} else if (StringUtils.isEmpty(date)) {
			cronExpresion.append( "? ");
			cronExpresion.append( "* ");
			cronExpresion.append(days);
		} else {
			String[] split1 = date.split("/");
			cronExpresion.append(split1[1] + " ");
			cronExpresion.append(split1[0] + " ");
			cronExpresion.append("?");
		}
		logger.debug("....cronExpresion......."+cronExpresion);

		return cronExpresion;
	}

	/**
	 * Reverses the start of getCronExpression: the third field is hours and the second is minutes,
	 * so 0 30 09 ? * MON gives 09:30. A cron with fewer than three space-separated fields throws.
	 */
	private String getTimeFromCron(String cron) {
		String[] split = cron.split(" ");
		StringBuilder cronExpresion = new StringBuilder();
		cronExpresion.append(split[2] + ":" + split[1]);
		return cronExpresion.toString();
	}
}
