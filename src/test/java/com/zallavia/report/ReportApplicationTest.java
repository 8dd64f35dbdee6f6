/*
 * Runs ExternalApiService against the scheduler bean that StandInConfiguration adds to the
 * context. The first test updates one job and then deletes it, checking both the scheduler's job
 * map and the response text. The second test shows that a malformed base URL surfaces as a
 * RuntimeException with a fixed message for each call.
 */
package com.zallavia.report;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;

import com.zallavia.paracloud.element.SchedulerJobDeleteDto;
import com.zallavia.paracloud.element.SchedulerJobRequestDto;
import com.zallavia.report.service.ExternalApiService;
import com.zallavia.report.standin.SchedulerStandIn;
import com.zallavia.report.standin.StandInConfiguration;

class ReportApplicationTest extends ReportTestBase {

	@Autowired
	private ConfigurableApplicationContext context;

	@Autowired
	private ExternalApiService externalApiService;

	@Autowired
	private StandInConfiguration.StandIns standIns;

	@Test
	void schedulerJobIsUpdatedThenDeleted() {
		// The scheduler's base URL is published as an environment property, so it is read here
		// rather than hard-coded.
		String baseUrl = context.getEnvironment().getProperty(StandInConfiguration.SCHEDULER_URL);
		SchedulerStandIn scheduler = standIns.getScheduler();

		String updated = externalApiService.callUpdateScheduler("token", baseUrl, "weekly backups", true,
				new SchedulerJobRequestDto());
		// The job map is keyed by job name and holds the enable flag, so the update is seen as the
		// entry "weekly backups" mapped to true.
		assertThat(scheduler.getJobs()).containsEntry("weekly backups", true);
		assertThat(updated).isEqualTo("{\"name\":\"weekly backups\",\"enable\":true}");

		String deleted = externalApiService.callDeleteScheduler("token", baseUrl, "weekly backups",
				new SchedulerJobDeleteDto());
		// Deleting by the same name removes the key, so this test depends on the update above
		// having run first.
		assertThat(scheduler.getJobs()).doesNotContainKey("weekly backups");
		assertThat(deleted).contains("\"deleted\":true");
	}

	@Test
	void baseUrlThatIsNotHttpFails() {
		// An ftp URL and a string that is not a URL both fail before any request is made; each
		// call wraps the failure with its own message, which tells update failures from delete
		// failures.
		assertThatThrownBy(() -> externalApiService.callUpdateScheduler("token", "ftp://127.0.0.1", "job", false,
				new SchedulerJobRequestDto())).isInstanceOf(RuntimeException.class)
				.hasMessage("Exception calling external service");
		assertThatThrownBy(() -> externalApiService.callDeleteScheduler("token", "not a url", "job",
				new SchedulerJobDeleteDto())).isInstanceOf(RuntimeException.class)
				.hasMessage("Exception calling external delete service");
	}
}
