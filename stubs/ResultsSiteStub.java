/*
 * A STAND-IN for the results web site that receives the final results (Services > Publish, the
 * HTTP upload of score.util.services.ResultsUploadHTTP), for trying the program and for tests on
 * this machine only; it is not that site.
 * A POST to any path stores the request body under the folder at that path (HTTP basic
 * authentication with the user and password given, when given); a GET of the same path serves it
 * back. So upload.properties can name one URL for both, e.g.
 *   httpuploadurl=http://127.0.0.1:8092/results/<eventid>.xml
 *   httpresultsurl=http://127.0.0.1:8092/results/<eventid>.xml
 * Run: java -cp target/score-1.0.0.jar stubs/ResultsSiteStub.java 8092 /tmp/results-site user pass
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

public class ResultsSiteStub {

	/**
	 * Starts the stand-in on 127.0.0.1:port, storing into folder; user null means no authentication.
	 */
	public static HttpServer start(int port, String folder, String user, String pass) throws IOException {
		Path root = Files.createDirectories(Paths.get(folder)).toAbsolutePath().normalize();
		String auth = (user == null) ? null
				: "Basic " + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> handle(ex, root, auth));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : "");
		System.out.println("Results site stand-in listening on http://127.0.0.1:" + args[0] + "/, files in " + args[1]);
	}

	private static void handle(HttpExchange ex, Path root, String auth) throws IOException {
		Path file = root.resolve(ex.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
		String method = ex.getRequestMethod();
		if (!file.startsWith(root) || file.equals(root)) {
			send(ex, 404, "text/plain", "Not found.".getBytes(StandardCharsets.UTF_8));
		} else if ("POST".equals(method) || "PUT".equals(method)) {
			if (auth != null && !auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"results\"");
				send(ex, 401, "text/plain", "Wrong user or password.".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Files.createDirectories(file.getParent());
			try (InputStream in = ex.getRequestBody()) {
				Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
			}
			send(ex, 200, "text/plain", ("Stored " + root.relativize(file) + " (" + Files.size(file) + " bytes).")
					.getBytes(StandardCharsets.UTF_8));
		} else if ("GET".equals(method) && Files.isRegularFile(file)) {
			String type = URLConnection.guessContentTypeFromName(file.toString());
			send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
		} else {
			send(ex, 404, "text/plain", "Not found.".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
