/*
 * Checks that ExcelReportUtil turns a list of rows into an .xlsx file in the cloud's folder under
 * /examplesoft/reports. It covers a query without a display name and a scheduled one. The same six
 * rows (two heading lines, a blank line, a header and two data rows) are written twice. Each file
 * is read back and compared cell for cell, and the merged ranges, bold fonts and fill colours of
 * the sheet are checked.
 */
package com.zallavia.report.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.FileSystemUtils;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.report.ReportTestBase;

class ExcelReportUtilTest extends ReportTestBase {

	private static final String CLOUD = "utilsExcelCloud";
	/**
	 * The same name is used for the sheet and as the prefix of the file name.
	 */
	private static final String NAME = Report.BACKUP_HISTORY.getFileName()[0];

	@Autowired
	private ExcelReportUtil excelReportUtil;

	@Test
	void workbookKeepsHeadingHeaderAndDataRowsUnderItsName() throws Exception {
		List<List> rows = new ArrayList<>();
		rows.add(Arrays.asList("Report Generated On : 01-Jan-2026"));
		rows.add(Arrays.asList("Policy Name : Sales   User Name : alice"));
		rows.add(Arrays.asList(""));
		rows.add(Arrays.asList("User Name", "Asset Name", "Remarks"));
		rows.add(Arrays.asList("alice", "alice-laptop", "Completed"));
		rows.add(Arrays.asList("bob", "bob-desktop", "Failed"));

		// The first report on a host without the reports folder creates it.
		FileSystemUtils.deleteRecursively(new File("/examplesoft/reports"));
		// Without a display name the file is named NAME, an underscore and digits. With display
		// name "Weekly" it is named NAME_From_Scheduler_Weekly.xlsx.
		String path = write(rows, new ReportQueryElement());
		String scheduled = write(rows, scheduledAs("Weekly"));

		assertThat(new File(path).getName()).matches(NAME + "_\\d+\\.xlsx");
		assertThat(path).startsWith("/examplesoft/reports/" + CLOUD + "/");
		assertThat(scheduled).isEqualTo("/examplesoft/reports/" + CLOUD + "/" + NAME + "_From_Scheduler_Weekly.xlsx");
		for (String file : List.of(path, scheduled)) {
			assertThat(rows(read(file), 0)).isEqualTo(rows);
			try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(file))) {
				XSSFSheet sheet = book.getSheet(NAME);
				// Rows 1 and 3 each hold one cell, so they are merged across the three columns of
				// the header row, A to C. Region index 1 is not checked here.
				assertThat(sheet.getMergedRegion(0).formatAsString()).isEqualTo("A1:C1");
				assertThat(sheet.getMergedRegion(2).formatAsString()).isEqualTo("A3:C3");
				assertThat(sheet.getRow(0).getCell(0).getCellStyle().getFont().getBold()).isTrue();
				// The header row is not bold but takes fill colour 51. The data row below it takes
				// a different fill, which is how the two are told apart.
				assertThat(sheet.getRow(3).getCell(1).getCellStyle().getFont().getBold()).isFalse();
				assertThat(sheet.getRow(3).getCell(1).getCellStyle().getFillForegroundColor()).isEqualTo((short) 51);
				assertThat(sheet.getRow(4).getCell(1).getCellStyle().getFillForegroundColor())
						.isNotEqualTo((short) 51);
			}
		}
	}

	/**
	 * The sheet is built in a new workbook and written out before try-with-resources closes the
	 * workbook. The first argument, 71, is passed through unchanged.
	 */
	private String write(List<List> rows, ReportQueryElement query) throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			excelReportUtil.createExcelSheet(rows, workbook, NAME);
			return excelReportUtil.writeExcelForXlsx(71, workbook, query, NAME, CLOUD);
		}
	}

	private static ReportQueryElement scheduledAs(String displayName) {
		ReportQueryElement query = new ReportQueryElement();
		query.setDisplayName(displayName);
		return query;
	}
}
