package com.zallavia.report;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the report module's Spring context. Callers take the report beans from it.
 */
@SpringBootApplication(scanBasePackages = "com.zallavia")
public class ReportApplication {

	public static void main(String[] args) {
		SpringApplication.run(ReportApplication.class, args);
	}

	/** The RestTemplate that ExternalApiService sends its scheduler calls through. */
	@Bean
	public RestTemplate restTemplate() {
		return new RestTemplate();
	}
}
