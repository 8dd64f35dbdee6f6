/*
 * Stand-in for the scheduler service that ExternalApiService calls: a JDK HTTP server on a free
 * port of 127.0.0.1 that keeps the jobs in memory. PUT /schedulejob/update/{name}?enable= stores
 * the job with its flag and answers with it; DELETE /schedulejob/delete/{name} removes it.
 * Test classpath only.
 */
package com.zallavia.report.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SchedulerStandIn {
	private static final String UPDATE = "/schedulejob/update/";
	private static final String DELETE = "/schedulejob/delete/";

	private final Map<String, Boolean> jobs = new ConcurrentHashMap<>();
	private HttpServer server;

	/** Starts the server and returns its base URL. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/schedulejob/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** The jobs held now, by name, with their enable flag. */
	public Map<String, Boolean> getJobs() {
		return jobs;
	}

	private void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		if ("PUT".equals(method) && path.startsWith(UPDATE)) {
			String name = path.substring(UPDATE.length());
			String query = exchange.getRequestURI().getRawQuery();
			boolean enable = query != null && query.contains("enable=true");
			jobs.put(name, enable);
			answer(exchange, 200, "{\"name\":\"" + name + "\",\"enable\":" + enable + "}");
		} else if ("DELETE".equals(method) && path.startsWith(DELETE)) {
			String name = path.substring(DELETE.length());
			if (jobs.remove(name) == null) {
				answer(exchange, 404, "{\"error\":\"no job " + name + "\"}");
			} else {
				answer(exchange, 200, "{\"name\":\"" + name + "\",\"deleted\":true}");
			}
		} else {
			answer(exchange, 404, "{\"error\":\"not found\"}");
		}
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
