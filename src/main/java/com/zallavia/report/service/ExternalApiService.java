/*
 * Sends update and delete requests for a named scheduler job to a remote service through the
 * injected RestTemplate. Each request is authorised by a bearer token and carries a JSON body.
 * Both methods build the URL from a caller-supplied base, send the call and return the raw
 * response body as a string. Any failure, whether a bad URL, a transport error or a non-2xx
 * status, surfaces as a RuntimeException wrapping the cause.
 */
package com.zallavia.report.service;

import com.zallavia.paracloud.element.SchedulerJobDeleteDto;
import com.zallavia.paracloud.element.SchedulerJobRequestDto;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class ExternalApiService {
	private static final Logger logger = LogManager.getLogger(ExternalApiService.class);

	private final RestTemplate restTemplate;

	@Autowired
	public ExternalApiService(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Issues a PUT with the enable flag as a query parameter; for schedulerName job1 and enable
	 * true, the path appended to baseUrl is /schedulejob/update/job1?enable=true.
	 */
	public String callUpdateScheduler(String token, String baseUrl, String schedulerName, boolean enable,
			SchedulerJobRequestDto requestDto) {
		logger.debug("inside update scheduler call "+ baseUrl);
		try {
			// buildAndExpand fills the {schedulerName} placeholder, and fromHttpUrl throws
			// IllegalArgumentException if baseUrl is not an http or https URL, which the catch
			// below wraps.
			String url = UriComponentsBuilder.fromHttpUrl(baseUrl + "/schedulejob/update/{schedulerName}")
					.queryParam("enable", enable).buildAndExpand(schedulerName).toUriString();

			logger.debug("Full URL: {}", url);
			logger.debug("Request Body: {}", requestDto);

			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON);
			headers.setBearerAuth(token);
			HttpEntity<SchedulerJobRequestDto> entity = new HttpEntity<>(requestDto, headers);

			logger.debug("Sending PUT request to external API...");

			ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.PUT, entity, String.class);

			logger.debug("Received Response: {}", response);

			// This check sees only the statuses that the RestTemplate's error handler lets
			// through. The RuntimeException thrown here is itself caught below and wrapped again,
			// so callers find it as the cause.
			if (!response.getStatusCode().is2xxSuccessful()) {
				logger.warn("External API call failed. Status: {}", response.getStatusCode());
				throw new RuntimeException("Failed to call external service. Status: " + response.getStatusCode());
			}

			logger.info("External API call successful. Status: {}", response.getStatusCode());

			return response.getBody();

		} catch (Exception e) {
			// Every exception, including the status failure above, is rethrown wrapped, so callers
			// reach the original error through getCause().
			logger.debug("Exception occurred while calling external API: ", e);
			throw new RuntimeException("Exception calling external service", e);
		}
	}

	/**
	 * Same flow as the update call, but with DELETE, no query parameters and a delete DTO as the
	 * body.
	 */
	public String callDeleteScheduler(String token, String baseUrl, String schedulerName,
			SchedulerJobDeleteDto requestDto) {
		logger.debug("Inside delete scheduler call " + baseUrl);
		try {
			String url = UriComponentsBuilder
					.fromHttpUrl(baseUrl + "/schedulejob/delete/{schedulerName}")
					.buildAndExpand(schedulerName).toUriString();

			logger.debug("Full URL: {}", url);
			logger.debug("Request Body: {}", requestDto);

			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON);
			headers.setBearerAuth(token);
			HttpEntity<SchedulerJobDeleteDto> entity = new HttpEntity<>(requestDto, headers);

			logger.debug("Sending DELETE request to external API...");

			ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.DELETE, entity, String.class);

			logger.debug("Received Response: {}", response);

			if (!response.getStatusCode().is2xxSuccessful()) {
				logger.warn("External API delete call failed. Status: {}", response.getStatusCode());
				throw new RuntimeException("Failed to call external delete service. Status: " + response.getStatusCode());
			}

			logger.info("External API delete call successful. Status: {}", response.getStatusCode());

			return response.getBody();

		} catch (Exception e) {
			logger.error("Exception occurred while calling external delete API: ", e);
			throw new RuntimeException("Exception calling external delete service", e);
		}
	}

}
