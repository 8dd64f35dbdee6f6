/*
 * Stand-in for the MongoDB server: mongo-java-server with its in-memory backend, bound to a free
 * port on 127.0.0.1. Test classpath only.
 */
package com.zallavia.report.standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {
	private final MongoServer server = new MongoServer(new MemoryBackend());

	/** Starts the server and returns the MongoDB URI that reaches it. */
	public String start() {
		server.bind("127.0.0.1", 0);
		return server.getConnectionString() + "/report";
	}

	public void stop() {
		server.shutdownNow();
	}
}
