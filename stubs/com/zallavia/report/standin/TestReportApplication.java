/*
 * Starts the program with the stand-ins (mvn spring-boot:test-run): the context of ReportApplication
 * plus StandInConfiguration. The module has no runner of its own, so once the context has started
 * it is closed again, which stops the stand-ins. Test classpath only.
 */
package com.zallavia.report.standin;

import org.springframework.boot.SpringApplication;

import com.zallavia.report.ReportApplication;

public class TestReportApplication {
	public static void main(String[] args) {
		SpringApplication.from(ReportApplication::main).with(StandInConfiguration.class).run(args)
				.getApplicationContext().close();
	}
}
