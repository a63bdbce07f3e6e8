package com.obvivio.testing;

import backend.Server;

/** The back-end stand-in, one for the JVM, and the setting that points the app at it. */
public final class Backend {

	private static Server server;

	private Backend() {
	}

	public static synchronized Server start() throws java.io.IOException {
		if (server == null) {
			server = Server.start(Integer.getInteger("backend.port", 0));
			System.setProperty("backend.url", server.url());
		}
		return server;
	}
}
