package com.zallavia.pcbd.dao;

import java.util.List;

import com.zallavia.pcbd.domain.ReportConfig;

/**
 * Reads report configurations.
 */
public interface ReportConfigDao {

	/** Every report configuration record of the cloud. */
	List<ReportConfig> getReportConfig(int cloudId);
}
