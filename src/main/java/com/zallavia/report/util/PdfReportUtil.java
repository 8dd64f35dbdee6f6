package com.zallavia.report.util;

import com.zallavia.cloud.security.service.LicenseService;
import com.zallavia.paracloud.element.CloudPropertyElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.util.Matrix;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class PdfReportUtil {
	@Autowired
	LicenseService licenseService;

	public PdfReportUtil(LicenseService licenseService) {
		this.licenseService = licenseService;
	}

	/*
	 * Keeps in pdfColSpanMap the larger of the field name length and the
	 * longest value length seen so far for that field.
	 */
	public void setColspanForPdf(Map<String, Integer> pdfColSpanMap, String fieldName, String fieldNameValue) {
		Integer fieldNameColSpan = pdfColSpanMap.get(fieldName);
		
		// This is the first value for the field, so it is compared against the field name length
		// as well.
		if (fieldNameColSpan == null) {
			if (StringUtils.isEmpty(fieldNameValue)) {
				fieldNameValue = "";
			}
			
			if (fieldName.length() >= fieldNameValue.length()) {
				fieldNameColSpan = fieldName.length();
			} else {
				fieldNameColSpan = fieldNameValue.length();
			}
		} else {
			if (StringUtils.isEmpty(fieldNameValue)) {
				fieldNameValue = "";
			}

			if (fieldNameColSpan < fieldNameValue.length()) {
				fieldNameColSpan = fieldNameValue.length();
			}
		}
		pdfColSpanMap.put(fieldName, fieldNameColSpan);
	}
	
	/**
	 * Stamps the watermark text on every page of src and saves the result to dest. src is always
	 * deleted in the finally block, even when loading or saving fails, and the error is printed
	 * and rethrown unchecked. If cloudPropertyElement is null, the exception comes before the try block, and src
	 * is kept.
	 */
	public void addWatermarkToPDF(String src, String dest, int cloudId) {
		CloudPropertyElement cloudPropertyElement = licenseService.getCloudPropertyElement(cloudId);
		String watermarkText = 	"Examplesoft";
        try {
        	if(org.apache.commons.lang3.StringUtils.isNotEmpty(cloudPropertyElement.getWaterMarkText())) {
        		
        		watermarkText = cloudPropertyElement.getWaterMarkText();
        	}
            try (PDDocument document = PDDocument.load(new File(src))) {
            PDPageTree pages = document.getPages();
            
            for (PDPage page : pages) {
                // APPEND with compression and resetContext set to true draws the text over the
                // existing page content, and the page's earlier graphics state does not affect it.
                try (PDPageContentStream contentStream = new PDPageContentStream(document, page, 
                        PDPageContentStream.AppendMode.APPEND, true, true)) {
                contentStream.setFont(PDType1Font.HELVETICA_BOLD, 30); // Set the font and size
                contentStream.setNonStrokingColor(128, 128, 128); // Set the color to gray for the watermark
                PDRectangle pageSize = page.getMediaBox();
                float x = pageSize.getWidth() / 2;
                float y = pageSize.getHeight() / 2;
                contentStream.beginText();
                // Rotates the text 45 degrees around the page centre. The text starts at the
                // centre, so it is not centred. On a 612 x 792 page it starts at (306, 396).
                contentStream.setTextMatrix(Matrix.getRotateInstance(Math.toRadians(45), x, y));
                contentStream.newLineAtOffset(0, 0);
                contentStream.showText(watermarkText); // Set the watermark text here
                contentStream.endText();
                }
            }
            document.save(dest);
            // document is also closed when this block ends, including when an exception is thrown.
            document.close();
            }
            System.out.println("Watermark added successfully!");
            File f = new File(dest);
            SetPermission(f, Paths.get(f.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Could not add watermark to " + src, e);
        }finally {
        	File f = new File(src);
			if (f.exists()) {
				f.delete();
			}
        }
    }
	
	public void SetPermission(File folder, Path p) throws IOException {
		Set<PosixFilePermission> perms = Files.readAttributes(Paths.get(folder.getAbsolutePath()), PosixFileAttributes.class).permissions();
		perms.add(PosixFilePermission.OWNER_WRITE);
		perms.add(PosixFilePermission.OWNER_READ);
		perms.add(PosixFilePermission.GROUP_READ);
		perms.add(PosixFilePermission.OTHERS_READ);
		
		Files.setPosixFilePermissions(p, perms);
	}

	
}
