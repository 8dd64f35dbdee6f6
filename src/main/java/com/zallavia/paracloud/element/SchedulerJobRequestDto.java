package com.zallavia.paracloud.element;

/**
 * JSON body of a scheduler job update (PUT /schedulejob/update/{name}) sent by ExternalApiService.
 */
public class SchedulerJobRequestDto {

	private String jobName;
	/** Cron expression the job runs on. */
	private String cronExpression;
	private boolean enabled;

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return "SchedulerJobRequestDto [jobName=" + jobName + ", cronExpression=" + cronExpression + ", enabled="
				+ enabled + "]";
	}
}
