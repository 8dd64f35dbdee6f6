package com.zallavia.pcbd.dao;

import java.util.List;

import org.bson.types.ObjectId;

import com.zallavia.pcbd.domain.ReportScheduler;

/**
 * Reads and writes scheduled report configurations (ReportScheduler); every query is limited to
 * {@code cloudId}.
 */
public interface ReportSchedulerDao {

	/** Deletes the configuration with this id (nothing happens when there is none). */
	void deleteReportSchedulerById(int cloudId, ObjectId id);

	/** Every configuration of the cloud. */
	List<ReportScheduler> getAllReportScheduler(int cloudId);

	/** Configurations with this scheduler name. */
	List<ReportScheduler> getReportScheduler(int cloudId, String schedulerName);

	/** The configuration with this scheduler name and display name, or null. */
	ReportScheduler getReportSchedulerByDisplyName(int cloudId, String schedulerName, String displayName);

	/** The configuration with this id, or null. */
	ReportScheduler getReportSchedulerById(int cloudId, ObjectId id);

	/** Configurations whose scheduler name is one of {@code schedulerNames}. */
	List<ReportScheduler> getReportSchedulerNames(int cloudId, List<String> schedulerNames);

	/** Stores the configuration under the cloud (sets its cloudId): inserts it when its id is null, else replaces it. */
	void saveReportScheduler(int cloudId, ReportScheduler reportScheduler);
}
