/*
 * Binds on a free loopback port at construction and starts at once. Tests read port() to build
 * URLs, send requests, then inspect lastUri and lastHeaders, and must call stop() to free the
 * port.
 */
package lu.solronix.services.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP server, or proxy, on 127.0.0.1 for the tests: it keeps the last request
 * and answers 404 under /missing, 200 elsewhere.
 */
public class TestHttpServer implements HttpHandler {

	private final HttpServer server;
	/**
	 * volatile because handle runs on the server's own thread while the tests read these fields
	 * from theirs.
	 */
	public volatile URI lastUri;
	public volatile Headers lastHeaders;

	public TestHttpServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String port() {
		return String.valueOf(server.getAddress().getPort());
	}

	public void handle(HttpExchange exchange) throws IOException {
		lastHeaders = exchange.getRequestHeaders();
		lastUri = exchange.getRequestURI();
		// A length of -1 means the answer has no body.
		exchange.sendResponseHeaders(lastUri.getPath().startsWith("/missing") ? 404 : 200, -1);
		exchange.close();
	}

	public void stop() {
		server.stop(0);
	}
}
