/*
 * Checks that PdfReportUtil.addWatermarkToPDF copies a two-page PDF to a new file with a watermark
 * on each page and deletes the source file. Cloud 61 is seeded with the mark "Acme Vault", and
 * cloud 62 with an empty mark, which must give "Examplesoft". Each page's text is pulled out on
 * its own and must still hold both its own "Page N" label and the watermark.
 */
package com.zallavia.report.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zallavia.report.ReportTestBase;

class PdfReportUtilTest extends ReportTestBase {

	@Autowired
	private PdfReportUtil pdfReportUtil;

	@Test
	void everyPageGetsTheCloudsWatermarkOrTheDefault() throws Exception {
		seedCloud(61, "pdfMarked", "Acme Vault");
		seedCloud(62, "pdfPlain", "");
		File dir = new File(MOUNT, "pdf");
		dir.mkdirs();

		// Each row pairs a cloud id with the watermark text expected for that cloud.
		for (Object[] c : new Object[][] { { 61, "Acme Vault" }, { 62, "Examplesoft" } }) {
			File src = twoPagePdf(new File(dir, "report" + c[0] + "temp.pdf"));
			File dest = new File(dir, "report" + c[0] + ".pdf");

			pdfReportUtil.addWatermarkToPDF(src.getPath(), dest.getPath(), (int) c[0]);

			assertThat(src).doesNotExist();
			try (PDDocument document = PDDocument.load(dest)) {
				assertThat(document.getNumberOfPages()).isEqualTo(2);
				// Setting the start page equal to the end page limits the stripper to one page, so
				// a watermark on only the first page would fail for page 2.
				for (int page = 1; page <= 2; page++) {
					PDFTextStripper stripper = new PDFTextStripper();
					stripper.setStartPage(page);
					stripper.setEndPage(page);
					// The watermark runs at 45 degrees, so the stripper breaks it over several lines.
					String text = stripper.getText(document).replaceAll("\\s", "");
					// Spaces are dropped from the expected text too, so "Acme Vault" is matched as
					// "AcmeVault" and "Page 1" as "Page1".
					assertThat(text).contains("Page" + page).contains(((String) c[1]).replace(" ", ""));
				}
			}
		}
	}

	/**
	 * Writes "Page 1" and "Page 2" in Helvetica 12 at (50, 700) on two pages, which gives each
	 * page a label that can be found in its text.
	 */
	private static File twoPagePdf(File file) throws Exception {
		try (PDDocument document = new PDDocument()) {
			for (int page = 1; page <= 2; page++) {
				PDPage pdPage = new PDPage();
				document.addPage(pdPage);
				try (PDPageContentStream content = new PDPageContentStream(document, pdPage)) {
					content.beginText();
					content.setFont(PDType1Font.HELVETICA, 12);
					content.newLineAtOffset(50, 700);
					content.showText("Page " + page);
					content.endText();
				}
			}
			document.save(file);
		}
		return file;
	}
}
