package com.zallavia.pcbd.domain;

import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Stored scheduled report configuration (collection {@code reportScheduler}); the schedule time is kept
 * only in the cron expression.
 */
@Document
public class ReportScheduler {

	@Id
	private ObjectId id;
	/** Tenant the record belongs to; every DAO query filters on it. */
	private int cloudId;
	private String cronExprestion;
	private String schedulerName;
	private String createdBy;
	private long createdTimestamp;
	private long modifiedTimestamp;
	/** Name of the schedule as shown to the admin. */
	private String displayName;
	/** Product type the scheduled report is for. */
	private String productType;
	/** Recipients of the scheduled report. */
	private List<String> emailIds;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public String getCronExprestion() {
		return cronExprestion;
	}

	public void setCronExprestion(String cronExprestion) {
		this.cronExprestion = cronExprestion;
	}

	public String getSchedulerName() {
		return schedulerName;
	}

	public void setSchedulerName(String schedulerName) {
		this.schedulerName = schedulerName;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreatedTimestamp(long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public void setModifiedTimestamp(long modifiedTimestamp) {
		this.modifiedTimestamp = modifiedTimestamp;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public List<String> getEmailIds() {
		return emailIds;
	}

	public void setEmailIds(List<String> emailIds) {
		this.emailIds = emailIds;
	}
}
