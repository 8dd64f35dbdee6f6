package com.zallavia.paracloud.element;

/**
 * JSON body of a scheduler job delete (DELETE /schedulejob/delete/{name}) sent by ExternalApiService.
 */
public class SchedulerJobDeleteDto {

	private String jobName;

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	@Override
	public String toString() {
		return "SchedulerJobDeleteDto [jobName=" + jobName + "]";
	}
}
