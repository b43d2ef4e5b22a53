/*
 * Replacement of the file servers that the app names (the device-information and app-information
 * servers), which can't be had here. It is an HTTP proxy on this machine that answers a GET for
 * http://HOST/PATH with the file stubs/fileserver/HOST/PATH, or 404. The JVM's http.proxyHost and
 * http.proxyPort point the app's own URLs at it; nothing in the app changes.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileServer {
	static final Path ROOT = Paths.get("stubs/fileserver").toAbsolutePath();
	private static HttpServer sServer;

	/** Starts the server once and points the JVM's HTTP proxy at it. */
	public static synchronized void start() throws IOException {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			sServer.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					URI uri = exchange.getRequestURI();
					Path file = ROOT.resolve(uri.getHost() + uri.getPath()).normalize();
					byte[] body = file.startsWith(ROOT) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
					exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
					if (body != null) {
						try (OutputStream out = exchange.getResponseBody()) {
							out.write(body);
						}
					}
					exchange.close();
				}
			});
			sServer.start();
		}
		System.setProperty("http.proxyHost", sServer.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(sServer.getAddress().getPort()));
	}

	/** The server can't be reached: requests go to a port where nothing listens. */
	public static void unreachable() {
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", "9");
	}
}
