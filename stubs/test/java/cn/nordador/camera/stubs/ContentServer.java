package cn.nordador.camera.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's content server (the cover, sticker, design and recommended-app feeds and
 * the images they name). Serves the data files under stubs/server/ on 127.0.0.1:80; the JVM's
 * hosts file (stubs/server/hosts) points the feed host names here.
 */
public class ContentServer {
	private static final File DATA = new File("stubs/server");
	private static HttpServer server;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", ContentServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		File file = fileFor(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery());
		if (file == null || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type",
				file.getName().endsWith(".png") ? "image/png" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The data file for a request, null when there is none. */
	private static File fileFor(String path, String query) {
		switch (path) {
			case "/album/appjson2.php":
				return new File(DATA, "covers.json");
			case "/album/appjson4.php":
				return new File(DATA, "stickers.json");
			case "/album/appjson3.php":
				// the layers of design N, one file per design
				if (query == null || !query.matches("id=\\d+")) {
					return null;
				}
				return new File(DATA, "layers/" + query.substring(3) + ".json");
			case "/apps/appinter.php":
				return new File(DATA, "apps.json");
		}
		if (path.matches("/images/[\\w.-]+\\.png")) {
			return new File(DATA, path.substring(1));
		}
		return null;
	}
}
