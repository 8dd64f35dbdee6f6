/*
 * Covers the factory's lookup of generators by report name, and the refusal that a generator gives
 * when the query matches no data.
 */
package com.zallavia.report.factory;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zallavia.paracloud.constant.Report;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ReportQueryElement;
import com.zallavia.pcbd.domain.ReportQueryElement.ReportOperation;
import com.zallavia.report.ReportTestBase;
import com.zallavia.report.service.ReportGenerator;

/**
 * The error paths shared by the factory's generators.
 */
class ReportGenerationFactoryTest extends ReportTestBase {

	@Test
	void anUnknownOrMissingReportNameHasNoGenerator() {
		assertThat(reportGenerationFactory.getReportGenerator("NO_SUCH_REPORT")).isNull();
		// The lookup is case-sensitive: the lower-case form of a known name finds nothing.
		assertThat(reportGenerationFactory.getReportGenerator(Report.ASSIGNED_DEVICES.toString().toLowerCase())).isNull();
		// A null name gives null instead of throwing, so callers must null-check the result.
		assertThat(reportGenerationFactory.getReportGenerator(null)).isNull();
	}

	@Test
	void anExcelOrPdfWithoutRowsIsRefusedWith403AndNoUrl() {
		Cloud cloud = seedCloud(1, "acme", "AcmeMark");
		// Only the cloud is seeded, with no users or devices, so the assigned-devices query finds
		// no rows.
		ReportGenerator<?> generator = reportGenerationFactory.getReportGenerator(Report.ASSIGNED_DEVICES.toString());
		for (ReportOperation operation : new ReportOperation[] { ReportOperation.GENERATE_EXCEL,
				ReportOperation.GENERATE_PDF }) {
			ReportQueryElement query = backupQuery(operation);
			MockHttpServletResponse http = new MockHttpServletResponse();

			// Both EXCEL and PDF fail with the message "403", and no signedUrl header is set on
			// the response.
			assertThatThrownBy(() -> generator.generateReport(cloud, query, http)).hasMessage("403");
			assertThat(http.getHeader("signedUrl")).isNull();
		}
	}
}
