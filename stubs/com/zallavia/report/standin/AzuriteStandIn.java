/*
 * Stand-in for Azure blob storage: Azurite from the npm registry. On first use it is installed
 * with npm into the git-ignored folder .standins/azurite of the project; each start runs
 * azurite-blob on a free port of 127.0.0.1 with its data in a temporary folder, and stop ends that
 * process. Test classpath only.
 */
package com.zallavia.report.standin;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AzuriteStandIn {
	/** Azurite's published development account. */
	private static final String ACCOUNT = "devstoreaccount1";
	private static final String KEY = "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";

	private final Path home = Paths.get(".standins", "azurite").toAbsolutePath();
	private Process process;

	/** Starts azurite-blob and returns the connection string that reaches it. */
	public String start() throws IOException, InterruptedException {
		Path bin = home.resolve("node_modules/.bin/azurite-blob");
		if (!Files.isExecutable(bin)) {
			Files.createDirectories(home);
			run(new ProcessBuilder("npm", "install", "--prefix", home.toString(), "azurite@3", "--no-audit",
					"--no-fund").redirectErrorStream(true).redirectOutput(home.resolve("npm-install.log").toFile()));
		}
		int port = freePort();
		Path data = Files.createTempDirectory("azurite");
		process = new ProcessBuilder(bin.toString(), "--blobHost", "127.0.0.1", "--blobPort", String.valueOf(port),
				"--location", data.toString(), "--silent", "--disableTelemetry", "--skipApiVersionCheck")
				.redirectErrorStream(true).redirectOutput(new File(data.toFile(), "azurite.log")).start();
		long deadline = System.currentTimeMillis() + 60_000;
		while (!listening(port)) {
			if (!process.isAlive() || System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("azurite-blob did not start, see " + data.resolve("azurite.log"));
			}
			Thread.sleep(200);
		}
		return "DefaultEndpointsProtocol=http;AccountName=" + ACCOUNT + ";AccountKey=" + KEY
				+ ";BlobEndpoint=http://127.0.0.1:" + port + "/" + ACCOUNT + ";";
	}

	public void stop() {
		if (process != null) {
			process.destroy();
		}
	}

	private static void run(ProcessBuilder builder) throws IOException, InterruptedException {
		Process install = builder.start();
		if (install.waitFor() != 0) {
			throw new IllegalStateException("npm install of azurite failed, see .standins/azurite/npm-install.log");
		}
	}

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
