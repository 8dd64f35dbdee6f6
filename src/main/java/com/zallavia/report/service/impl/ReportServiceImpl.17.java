/*
 * Turns lists of string rows into styled Apache POI sheets and saves whole workbooks as report
 * files under fixed directories. Data moves one way. A caller builds a List of string lists:
 * updateSyncValuesToExcel shows the shape, with a title row, a heading row, then one row per
 * element. A create method adds one sheet and styles only rows at set positions, and a write
 * method saves the finished workbook to a file named from the report kind and an optional
 * scheduler display name. Sheets must be created before the write call, because writing saves only
 * what the workbook holds at that moment. Work inside each try is logged, not rethrown, so a
 * failure leaves a partial sheet or no file with only a log entry.
 */
package com.zallavia.report.service.impl;
import com.zallavia.bluvault.sync.element.SyncOverviewExcelElement;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.service.ReportService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

// Helpers that compute percentages and write Excel workbooks and their sheets for the report files.
@Service
public class ReportServiceImpl implements ReportService {

	/**
	 * Shared by all instances; every catch block logs the exception at trace level and its message
	 * at error level.
	 */
	private static Logger logger = LogManager.getLogger(ReportServiceImpl.class);

	/**
	 * Parses both counts and returns (total - remaining) * 100 / total with integer division, e.g.
	 * "200" and "50" give 150 * 100 / 200 = 75. A remaining count of 0 returns 0 at once, even
	 * when total is positive, whether it was parsed, empty or unparseable.
	 */
	private static long getPercentageCompleted(String totalNoOfFiles, String noOfFilesRemaining) {
		long totalNoOfFilesValue = 0;
		long noOfFilesRemainingValue = 0;
		try {
			if (!StringUtils.isEmpty(totalNoOfFiles)) {
				totalNoOfFilesValue = Integer.parseInt(totalNoOfFiles);
			}

			if (!StringUtils.isEmpty(noOfFilesRemaining)) {
				noOfFilesRemainingValue = Integer.parseInt(noOfFilesRemaining);
			}
		} catch (final NumberFormatException e) {
			logger.trace("Exception :" + e);
			logger.error(" Exception in calculating percent  " + e.getMessage());
		}
		if (noOfFilesRemainingValue == 0) {
			return 0;
		}
		final long filesBackedup = totalNoOfFilesValue - noOfFilesRemainingValue;
		// 100 is only the fallback for a total of 0, and the total <= 0 check below turns that
		// case into 0 anyway.
		long percentage = 100;
		if (totalNoOfFilesValue != 0) {
			percentage = (filesBackedup * 100) / (totalNoOfFilesValue);
		}
		logger.debug(filesBackedup + "/" + totalNoOfFilesValue + "...getpercent...." + percentage);
		// Only the upper bound is clamped: a remaining count above total gives a negative result,
		// e.g. total 10 and remaining 20 give -10 * 100 / 10 = -100.
		if (percentage > 100) {
			percentage = 100;
		}
		// Runs after the clamp, so a zero or negative total always ends as 0, e.g. total -5 and
		// remaining 5 compute 200, clamp to 100, then become 0.
		if (totalNoOfFilesValue <= 0) {
			percentage = 0;
		}
		return percentage;

	}

	/**
	 * Builds the target file inside baseDir and rejects any name whose canonical path is not
	 * strictly below the base. Canonical paths resolve ".." and symbolic links, so a display name
	 * like "../x" inside the file name makes this throw IOException. Requiring the separator after
	 * the base path also rejects a sibling directory that only shares the base's prefix.
	 * getCanonicalPath may itself throw IOException, which the write methods catch and log.
	 */
	private static File resolveReportFile(String baseDir, String fileName) throws IOException {
		File base = new File(baseDir);
		File file = new File(base, fileName);
		String basePath = base.getCanonicalPath();
		if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
			throw new IOException("Invalid report file name: " + fileName);
		}
		return file;
	}

	/**
	 * Returns remaining * 100 / total truncated toward zero: total 40 and remaining 10 give 25,
	 * total 3 and remaining 1 give 33. Whenever total is 0 the result is 100 whatever remaining
	 * is, so the both-zero check only makes one of those cases explicit.
	 */
	private static long getPercentageCompleted(long totalNoOfFiles, long noOfFilesRemaining) {
		if ((totalNoOfFiles == 0) && (noOfFilesRemaining == 0)) {
			return 100;
		}
		long percentage = 100;
		if (totalNoOfFiles != 0) {
			percentage = ((noOfFilesRemaining * 100) / (totalNoOfFiles));
		}
		return percentage;
	}

	/**
	 * Returns uploadedFiles * 100 / totalNoOfFiles, e.g. 7 of 8 gives 87. Nothing clamps it, so
	 * more uploads than the total give over 100. The guard returns 100 whenever totalNoOfFiles is
	 * 0, so the division never has a zero divisor.
	 */
	private static long getPercentageCompleted1(long uploadedFiles, long totalNoOfFiles) {
		if ((totalNoOfFiles == 0) && (totalNoOfFiles == 0)) {
			return 100;
		}
		long percentage = 100;
		percentage = ((uploadedFiles * 100) / (totalNoOfFiles));
		logger.debug("..percentage.." + percentage + "....");
		return percentage;
	}

	/**
	 * Builds rows for a sync overview sheet: row 0 is one title cell with the formatted report
	 * date, row 1 holds the six column headings, then one row per element in list order. The
	 * create methods here style rows by position only, so this order decides which rows look like
	 * titles.
	 */
	private static List<List> updateSyncValuesToExcel(final List<SyncOverviewExcelElement> syncOverviewExcelList,
			long reportDate) {
		final List<List> recordToAdd = new ArrayList<List>();
		final List<String> headerRow = new ArrayList<String>();
		headerRow.add("User ID");
		headerRow.add("Email ID");
		headerRow.add("Backup Policy Name");
		headerRow.add("Total Data Backed Up");
		headerRow.add("User Active?");
		headerRow.add("Last Login Time");

		final List<String> headerRow1 = new ArrayList<String>();
		headerRow1.add("Report generated on " + getTimeZoneShortFormat(reportDate));

		recordToAdd.add(headerRow1);
		recordToAdd.add(headerRow);

		for (SyncOverviewExcelElement syncOverviewExcelElement : syncOverviewExcelList) {
			List<String> firstRow = new ArrayList<String>();

			firstRow.add(syncOverviewExcelElement.getUserId());
			firstRow.add(syncOverviewExcelElement.getEmailId());
			firstRow.add(syncOverviewExcelElement.getPolicyName());
			firstRow.add(syncOverviewExcelElement.getStorageUtilized());
			firstRow.add(Boolean.toString(syncOverviewExcelElement.isUserActive()));
			// Without a start time the row has only five cells and the last column stays blank. A
			// non-numeric value makes Long.valueOf throw NumberFormatException, which this method
			// does not catch.
			if (!StringUtils.isEmpty(syncOverviewExcelElement.getLastBkpStartTime())) {
				firstRow.add(getDateInFormat(Long.valueOf(syncOverviewExcelElement.getLastBkpStartTime()),
						"dd-MMM-yyyy HH:mm:ss"));
			}
			recordToAdd.add(firstRow);
		}

		return recordToAdd;
	}

	/**
	 * Saves the HSSF workbook to one fixed path, replacing any earlier file there, since
	 * FileOutputStream truncates. Try-with-resources closes the stream even when write fails, and
	 * any error is only logged.
	 */
	void writeExcelForXls(int cloudId, HSSFWorkbook workbook) {

		try (FileOutputStream fos = new FileOutputStream(
				new File("/zallavia//bkpOverview/Backup_OverviewStatus.xlsx"));) {
			HSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom((short) 1);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Uses the fixed overview name unless a non-null element has a display name, e.g. "Weekly"
	 * gives Backup_OverviewStatus_From_Scheduler_Weekly.xlsx. The name goes through
	 * resolveReportFile inside the try, so a name that leaves the directory is only logged and no
	 * file is written.
	 */
	void writeExcelForXlsx(int cloudId, XSSFWorkbook workbook, ReportQueryElement reportQueryElement) {
		String fileName = "Backup_OverviewStatus.xlsx";
		if (reportQueryElement != null && !StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
			fileName = "Backup_OverviewStatus_From_Scheduler_" + reportQueryElement.getDisplayName() + ".xlsx";
		}
		try (FileOutputStream fos = new FileOutputStream(resolveReportFile("/zallavia//bkpOverview/", fileName));) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom((short) 1);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * The name never varies, so each call replaces the previous product overview file; open and
	 * write errors are logged, not thrown.
	 */
	void writeExcelForXlsxForProductOverview(int cloudId, XSSFWorkbook workbook,
			ReportQueryElement reportQueryElement) {
		String fileName = "Product_OverviewStatus.xlsx";
		try (FileOutputStream fos = new FileOutputStream(new File("/zallavia//bkpOverview/" + fileName));) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom((short) 1);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * reportQueryElement must not be null: it is dereferenced before the try, so a null throws
	 * NullPointerException to the caller instead of being logged. With a display name the file
	 * becomes DataProtectionScorecard_From_Scheduler_<name>.xlsx in the reports directory, checked
	 * by resolveReportFile.
	 */
	void writeExcelForXlsxForSummary(int cloudId, XSSFWorkbook workbook, ReportQueryElement reportQueryElement) {
		String fileName = "DataProtectionScorecard.xlsx";
		if (!StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
			fileName = "DataProtectionScorecard_From_Scheduler_" + reportQueryElement.getDisplayName() + ".xlsx";
		}
		try (FileOutputStream fos = new FileOutputStream(resolveReportFile("/zallavia//reports/", fileName));) {

			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom((short) 1);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Each call replaces the sync user overview file at its fixed path; errors while opening or
	 * writing are logged only.
	 */
	void writeSyncUserExcelForXlsx(int cloudId, XSSFWorkbook workbook) {

		try (FileOutputStream fos = new FileOutputStream(
				new File("/zallavia//bkpOverview/Sync_User_OverviewStatus.xlsx"));) {
			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom((short) 1);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Picks the base name from the flag, adds the scheduler suffix, then the extension. For
	 * example, systemNotProtected false with display name "Daily" gives
	 * UsersWithoutAnySystemsProtected_From_Scheduler_Daily.xlsx. As in the scorecard writer,
	 * reportQueryElement is dereferenced outside the try and must be non-null.
	 */
	void writeExcelXlsx(int cloudId, XSSFWorkbook workbook, ReportQueryElement reportQueryElement,
			boolean systemNotProtected) {
		String fileName = "SystemNotProtected";
		if (!systemNotProtected) {
			fileName = "UsersWithoutAnySystemsProtected";
		}

		if (!StringUtils.isEmpty(reportQueryElement.getDisplayName())) {
			fileName = fileName + "_From_Scheduler_" + reportQueryElement.getDisplayName();
		}
		// The extension is added last so the scheduler suffix comes before ".xlsx".
		fileName = fileName + ".xlsx";
		try (FileOutputStream fos = new FileOutputStream(resolveReportFile("/zallavia//reports/", fileName));) {
			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom((short) 1);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Writes to the sync overview directory, not the backup overview one, replacing any file of
	 * that name; failures are logged only.
	 */
	void writeSyncExcelForXlsx(int cloudId, XSSFWorkbook workbook) {

		try (FileOutputStream fos = new FileOutputStream(
				new File("/zallavia//syncOverview/Sync_OverviewStatus.xlsx"));) {
			XSSFCellStyle hsfstyle = workbook.createCellStyle();
			hsfstyle.setBorderBottom((short) 1);
			hsfstyle.setFillBackgroundColor((short) 245);
			workbook.write(fos);
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Adds a sheet named "FIRST SHEET" and writes each inner list as one row, with cell k taken
	 * from element k; rownum always equals j. createSheet is outside the try, so an exception it
	 * raises, for example on a second call that reuses the name in one workbook, reaches the
	 * caller.
	 */
	void createExcelForXls(List<List> l1, HSSFWorkbook workbook) throws Exception {
		HSSFSheet firstSheet = workbook.createSheet("FIRST SHEET");
		int rownum = 0;

		try {
			for (int j = 0; j < l1.size(); j++) {

				HSSFRow row = firstSheet.createRow(rownum);
				// The raw lists are cast unchecked; a non-String element fails with
				// ClassCastException when read, and the catch logs it, leaving the sheet filled
				// only up to that cell.
				List<String> l2 = (List<String>) l1.get(j);
				for (int k = 0; k < l2.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(l2.get(k));

					// Rows 0 and 1 both get the 12-point fill style, the A1:C1 merge request and
					// the alignment call. A new style and font are made for every styled cell, so
					// each heading cell adds one style and one font to the workbook.
					if ((rownum == 0) || (rownum == 1)) {
						HSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 22);
						cellStyle.setFillPattern((short) 1);
						HSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						CellUtil.setAlignment(cell, workbook, (short) 2);
					}

					// Runs after the block above, so on row 0 cells this 10-point style replaces
					// the one just set, and only row 1 keeps the 12-point style.
					if (rownum == 0) {
						HSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 51);
						cellStyle.setFillPattern((short) 1);
						HSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}

				}
				rownum++;
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Same row loop as createExcelForXls with a three-row layout. Rows 0 and 1 are titles, each
	 * merged across columns A to C of its own row, row 2 holds the column headings, and later rows
	 * keep the default style. An empty outer list leaves an empty sheet.
	 */
	void createExcelForXlsx(List<List> l1, XSSFWorkbook workbook) throws Exception {
		XSSFSheet firstSheet = workbook.createSheet("FIRST SHEET");
		int rownum = 0;

		try {
			for (int j = 0; j < l1.size(); j++) {
				XSSFRow row = firstSheet.createRow(rownum);
				List<String> l2 = (List<String>) l1.get(j);

				for (int k = 0; k < l2.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(l2.get(k));

					if (rownum == 0) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 22);
						cellStyle.setFillPattern((short) 1);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						// The merge always covers the first three columns whatever the row length,
						// and is issued once per cell of the row.
						firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						CellUtil.setAlignment(cell, workbook, (short) 2);
					}

					if (rownum == 1) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 22);
						cellStyle.setFillPattern((short) 1);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						firstSheet.addMergedRegion(CellRangeAddress.valueOf("A2:C2"));
						CellUtil.setAlignment(cell, workbook, (short) 2);
					}
					// Row 2 gets the other fill and the 10-point heading font; every row from 3 on
					// is data and stays plain.
					if (rownum == 2) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 51);
						cellStyle.setFillPattern((short) 1);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}

				}
				rownum++;
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Uses the caller's sheet name, so several calls can add separate sheets to one workbook. Rows
	 * 0 to 2 are three bold title lines, each merged over columns A to C of its own row, row 3
	 * holds the column headings, and the rest is data.
	 */
	void createExcelSheetForDPS(List<List> l1, XSSFWorkbook workbook, String sheetName) throws Exception {
		XSSFSheet firstSheet = workbook.createSheet(sheetName);
		int rownum = 0;
		// Declared outside the loop only as a holder; each styled cell still gets a new font from
		// createFont.
		XSSFFont font = null;

		try {
			for (int j = 0; j < l1.size(); j++) {
				XSSFRow row = firstSheet.createRow(rownum);
				List<String> l2 = (List<String>) l1.get(j);

				for (int k = 0; k < l2.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(l2.get(k));
					if (rownum == 0) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 22);
						cellStyle.setFillPattern((short) 1);
						font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						font.setBold(true);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						CellUtil.setAlignment(cell, workbook, (short) 2);
					}
					if (rownum == 1) {

						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 22);
						cellStyle.setFillPattern((short) 1);
						font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						font.setBold(true);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						firstSheet.addMergedRegion(CellRangeAddress.valueOf("A2:C2"));
						CellUtil.setAlignment(cell, workbook, (short) 2);
					}
					if (rownum == 2) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 22);
						cellStyle.setFillPattern((short) 1);
						font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						font.setBold(true);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						firstSheet.addMergedRegion(CellRangeAddress.valueOf("A3:C3"));
						CellUtil.setAlignment(cell, workbook, (short) 2);
					}
					// Row 3 uses the other fill and a 10-point font without setBold, which sets
					// the heading row apart from the bold titles.
					if (rownum == 3) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 51);
						cellStyle.setFillPattern((short) 1);
						font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}

				}
				rownum++;
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Fixed-layout sheet named "License Information": row 0 is the merged title, rows 17 and 24
	 * get the title fill with a 10-point font, and row 18 gets the heading style. Styling is by
	 * position only, so the caller's list must put those rows at exactly these indices; all other
	 * rows stay plain.
	 */
	void createExcelForProductOverviewXlsx(List<List> l1, XSSFWorkbook workbook) throws Exception {
		XSSFSheet firstSheet = workbook.createSheet("License Information");
		int rownum = 0;

		try {
			for (int j = 0; j < l1.size(); j++) {
				XSSFRow row = firstSheet.createRow(rownum);
				List<String> l2 = (List<String>) l1.get(j);

				for (int k = 0; k < l2.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(l2.get(k));
					if (rownum == 0) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 22);
						cellStyle.setFillPattern((short) 1);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						CellUtil.setAlignment(cell, workbook, (short) 2);
					}
					if (rownum == 17) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 22);
						cellStyle.setFillPattern((short) 1);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						CellUtil.setAlignment(cell, workbook, (short) 2);
					}
					if (rownum == 18) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 51);
						cellStyle.setFillPattern((short) 1);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}
					if (rownum == 24) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 22);
						cellStyle.setFillPattern((short) 1);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						CellUtil.setAlignment(cell, workbook, (short) 2);
					}

				}
				rownum++;
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

	/**
	 * Two-row layout on a named sheet: row 0 is the title merged over columns A to C, row 1 holds
	 * the column headings, and every later row is plain data. An empty outer list still leaves a
	 * blank sheet with that name in the workbook.
	 */
	void createExcelForProductOverviewXlsx1(List<List> l1, XSSFWorkbook workbook, String sheetName) throws Exception {
		XSSFSheet firstSheet = workbook.createSheet(sheetName);
		int rownum = 0;

		try {
			for (int j = 0; j < l1.size(); j++) {
				XSSFRow row = firstSheet.createRow(rownum);
				List<String> l2 = (List<String>) l1.get(j);

				for (int k = 0; k < l2.size(); k++) {
					Cell cell = row.createCell(k);
					cell.setCellValue(l2.get(k));
					if (rownum == 0) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 22);
						cellStyle.setFillPattern((short) 1);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 12);
						font.setBoldweight((short) 11);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
						firstSheet.addMergedRegion(CellRangeAddress.valueOf("A1:C1"));
						CellUtil.setAlignment(cell, workbook, (short) 2);
					}

					if (rownum == 1) {
						XSSFCellStyle cellStyle = workbook.createCellStyle();
						cellStyle.setFillForegroundColor((short) 51);
						cellStyle.setFillPattern((short) 1);
						XSSFFont font = workbook.createFont();
						font.setFontName("Arial");
						font.setFontHeightInPoints((short) 10);
						font.setBoldweight((short) 10);
						cellStyle.setFont(font);
						cell.setCellStyle(cellStyle);
					}
				}
				rownum++;
			}
		} catch (Exception e) {
			logger.trace("Exception :" + e);
			logger.error("Exception :" + e.getMessage());
		}
	}

}
