package com.zallavia.report.util;

import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.constant.Report;
import com.zallavia.pcbd.domain.ReportQueryElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExcelReportUtil {
	
	private static final String EXCEL_EXTENSION = ".xlsx";
	private static final String REPORT_PATH = "/reports/";
	private static final String BKP_OVERVIEW_PATH = "/bkpOverview/";
	@Autowired
	CloudConfigRegistry registry;
	
	/**
	 * Writes each inner list as one row, starting at row 0, and every value as a string cell. Rows
	 * 0 to 2 are styled as headings and each gets A1:C1, A2:C2 or A3:C3 merged, so those rows
	 * should show only their first value. Row 3 gets the column header style. All rows from index
	 * 4 on keep the default style.
	 */
	public void createExcelSheet(List<List> rows, XSSFWorkbook workbook, String sheetName) throws Exception{
		XSSFSheet firstSheet = workbook.createSheet(sheetName);
		int rownum = 0;
		try {
		for (int j=0; j< rows.size(); j++) {
			XSSFRow row = firstSheet.createRow(rownum);
			List<String> rowValues = rows.get(j);
			
			for (int k=0; k < rowValues.size(); k++) {
				
				Cell cell = row.createCell(k);
				cell.setCellValue(rowValues.get(k));
				
                // The merge is added only at the first cell of each heading row, so each region
                // is merged once.
                if (rownum == 0) {
        
                	// A new style and font are created per heading cell. Each call adds an entry
                	// to the workbook's style table, so the count grows with the cell count of
                	// rows 0 to 3.
                	XSSFCellStyle cellStyle = workbook.createCellStyle();  //Create new style
                	cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());//change the foreground color
                	cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);//Solid fill, only for heading
                	XSSFFont font = workbook.createFont();//Create font and style for cell
                	font.setFontName("Arial");
                	font.setFontHeightInPoints((short) 12);
                	font.setBoldweight((short) 11);
                    font.setBold(true);
                    cellStyle.setFont(font);                    
                	cell.setCellStyle(cellStyle);
                	if (k == 0) {
                		firstSheet .addMergedRegion(CellRangeAddress.valueOf("A1:C1")); //Merge the heading across columns A to C
                	}
                	CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);                	
                }
                if (rownum == 1) {
                	
                	XSSFCellStyle cellStyle = workbook.createCellStyle();  //Create new style
                	cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());//change the foreground color
                	cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);//Solid fill, only for heading
                	XSSFFont font = workbook.createFont();//Create font and style for cell
                	font.setFontName("Arial");
                	font.setFontHeightInPoints((short) 12);
                	font.setBoldweight((short) 11);
                    font.setBold(true);
                    cellStyle.setFont(font); 
                	cell.setCellStyle(cellStyle);                 	
                	if (k == 0) {
                		firstSheet .addMergedRegion(CellRangeAddress.valueOf("A2:C2")); //Merge the heading across columns A to C
                	}
                	CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
                }

                if (rownum == 2) {
                	
                	XSSFCellStyle cellStyle = workbook.createCellStyle();  //Create new style
                	cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());//change the foreground color
                	cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);//Solid fill, only for heading
                	XSSFFont font = workbook.createFont();//Create font and style for cell
                	font.setFontName("Arial");
                	font.setFontHeightInPoints((short) 12);
                	font.setBoldweight((short) 11);
                    font.setBold(true);
                    cellStyle.setFont(font); 
                	cell.setCellStyle(cellStyle);                 	
                	if (k == 0) {
                		firstSheet .addMergedRegion(CellRangeAddress.valueOf("A3:C3")); //Merge the heading across columns A to C
                	}
                	CellUtil.setAlignment(cell, workbook, CellStyle.ALIGN_CENTER);
                }
				
                 // Row 3 is the column header row. It uses a different fill and a smaller,
                 // non-bold font than the heading rows above it.
                 if (rownum == 3) {
                	
                 	XSSFCellStyle cellStyle = workbook.createCellStyle();  //Create new style
                 	cellStyle.setFillForegroundColor(IndexedColors.GOLD.getIndex());//change the foreground color
                 	cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);//Solid fill for the column header row
                 	XSSFFont font = workbook.createFont();//Create font and style for cell
                 	font.setFontName("Arial");
                 	font.setFontHeightInPoints((short) 10);
                 	font.setBoldweight((short) 10);
                    cellStyle.setFont(font); 
                 	cell.setCellStyle(cellStyle);                                         
                 }
				
			}
			// rownum always equals j, so sheet rows line up one-to-one with the input lists.
			rownum++;
		}
		} catch (Exception e) {
			throw e;
		}

	}
	
	public String writeExcelForXlsx(int cloudId,XSSFWorkbook workbook,ReportQueryElement reportQueryElement, String fileName,String cloudName)
			throws Exception {
		// Used only when there is no display name, so that repeated runs do not collide. A
		// scheduled report with the same display name overwrites its earlier file.
		long millSec = System.currentTimeMillis();
		if(!StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
			fileName = fileName +"_From_Scheduler_"+ reportQueryElement.getDisplayName() + EXCEL_EXTENSION;
		}else {
			fileName = fileName + "_"+millSec+EXCEL_EXTENSION;
		}
			
		// REPORT_PATH already has leading and trailing slashes, so the path holds a doubled slash,
		// which the file system accepts.
		String filePath = "/examplesoft/"+REPORT_PATH+cloudName+GeneralHelperConstant.CLOUD_PATH_SEPARATOR;
		if(fileName.contains(Report.BACKUP_OVERVIEW.getFileName()[0])||fileName.contains(Report.BACKUP_HISTORY.getFileName()[0])){
		}else if(fileName.contains(Report.RESTORE_HISTORY.getFileName()[0])) {
		}
		// mkdirs also creates any missing parent directories before the FileOutputStream below.
		createDirs(filePath);
	    
		try (FileOutputStream fos = new FileOutputStream(new File(filePath + fileName))) {
			// This style is created but never applied to a cell, and it is added after the sheets
			// were filled.
			XSSFCellStyle hsfstyle= workbook.createCellStyle();
			hsfstyle.setBorderBottom(CellStyle.BORDER_THIN);
			hsfstyle.setFillBackgroundColor((short)245);
			workbook.write(fos);
		
			// The file is reopened by name inside the try block, before fos is closed. Permissions
			// are then set on the path that was just written.
			File f = new File(filePath + fileName);
			SetPermission(f, Paths.get(f.getAbsolutePath()));

			return f.getAbsolutePath();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Adds owner read and write, plus group and others read, on top of the bits the file already
	 * has. Nothing is removed. This needs a POSIX file system; otherwise readAttributes throws.
	 * The permissions are read from folder but written to p.
	 */
	public void SetPermission(File folder, Path p) throws IOException {
		Set<PosixFilePermission> perms = Files.readAttributes(Paths.get(folder.getAbsolutePath()), PosixFileAttributes.class).permissions();
		perms.add(PosixFilePermission.OWNER_WRITE);
		perms.add(PosixFilePermission.OWNER_READ);
		perms.add(PosixFilePermission.GROUP_READ);
		perms.add(PosixFilePermission.OTHERS_READ);
		
		Files.setPosixFilePermissions(p, perms);
	}

	/**
	 * The return value of mkdirs is ignored, so a failure to create the directory only shows up
	 * later when the file is written.
	 */
	public void createDirs(String reportPaths) {
	
		File reportFolder = new File(reportPaths);
		if (!reportFolder.exists()) {
			reportFolder.mkdirs();			
		}
	}
}
