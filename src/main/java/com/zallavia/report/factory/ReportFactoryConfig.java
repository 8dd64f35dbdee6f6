/*
 * Builds the six report generator beans, each typed as ReportGenerator over its own response
 * element, from the DAOs and the report, Excel and PDF utilities injected into this configuration.
 * The two generators that share the BackupHistoryResponse type get explicit bean names so that
 * qualified injection can tell them apart. The other four are matched by their generic type alone.
 * Each generator receives a different subset of the DAOs, in the argument order its own
 * constructor expects.
 */
package com.zallavia.report.factory;

import com.zallavia.paracloud.element.AssignedDevicesReponse;
import com.zallavia.paracloud.element.BackupHistoryResponse;
import com.zallavia.paracloud.element.BackupoverviewResponse;
import com.zallavia.paracloud.element.CloudOverviewElement;
import com.zallavia.paracloud.element.RestoreHistoyResponse;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.report.service.ReportGenerator;
import com.zallavia.report.service.impl.AssetsNotProtectedReportGenerator;
import com.zallavia.report.service.impl.AssignedDevicesReportGenerator;
import com.zallavia.report.service.impl.BackupHistoryReportGenerator;
import com.zallavia.report.service.impl.BackupOverviewReportGenerator;
import com.zallavia.report.service.impl.DataProtectionScorecardReportGenerator;
import com.zallavia.report.service.impl.RestoreHistoryReportGenerator;
import com.zallavia.report.util.ExcelReportUtil;
import com.zallavia.report.util.PdfReportUtil;
import com.zallavia.report.util.ReportUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ReportFactoryConfig {

    @Autowired
    DeviceDao deviceDao;

    @Autowired
    UserDao userDao;

    @Autowired
    CloudDao cloudDao;

    @Autowired
    BackupBatchDao backupBatchDao;

    @Autowired
    ReportUtil reportUtil;

    @Autowired
    ExcelReportUtil excelReportUtil;

    @Autowired
    PdfReportUtil pdfReportUtil;

    @Bean
    public ReportGenerator<CloudOverviewElement> DataProtectionScorecardReportGenerator() {
        return new DataProtectionScorecardReportGenerator(deviceDao, userDao, reportUtil, excelReportUtil,
                pdfReportUtil);
    }

    @Bean
    public ReportGenerator<BackupoverviewResponse> BackupOverviewReportGenerator() {
        return new BackupOverviewReportGenerator(deviceDao, userDao, cloudDao, reportUtil, excelReportUtil,
                pdfReportUtil);
    }

    // Bean for BackupHistoryResponse
    @Bean("backupHistoryReportGenerator")
    public ReportGenerator<BackupHistoryResponse> BackupHistoryReportGenerator() {
        return new BackupHistoryReportGenerator(backupBatchDao, userDao, reportUtil, excelReportUtil,
                pdfReportUtil);
    }

    // Bean for BackupHistoryResponse for assets not protected
    @Bean("assetsNotProtectedReportGenerator")
    public ReportGenerator<BackupHistoryResponse> AssetsNotProtectedReportGenerator() {
        return new AssetsNotProtectedReportGenerator(deviceDao, userDao, reportUtil, excelReportUtil,
                pdfReportUtil);
    }

    @Bean
    public ReportGenerator<RestoreHistoyResponse> RestoreHistoryReportGenerator() {
        // This constructor takes deviceDao after reportUtil, unlike the others, because arguments
        // must follow the generator's constructor signature rather than the field order here.
        return new RestoreHistoryReportGenerator(backupBatchDao, userDao, reportUtil, deviceDao,
                excelReportUtil, pdfReportUtil);
    }

    @Bean
    public ReportGenerator<AssignedDevicesReponse> assignedDevicesReportGenerator() {
        return new AssignedDevicesReportGenerator(deviceDao, userDao, cloudDao, reportUtil, excelReportUtil,
                pdfReportUtil);
    }

}
