/*
 * A STAND-IN for the NotauScore server (the contest site the Connections tab imports from), for
 * trying the program and for tests on this machine only; it is not that server.
 * It answers the one request ConnectionView sends, GET B/competitions/flights/?typeid=3, with
 * {"result","message","data":[Competition]} (lower-case keys, sputnik.notauscore.core), serving the
 * competitions of a JSON file (an array of Competition) named on the command line whose typeid is
 * the one asked for.
 * Run: java -cp target/score-1.0.0.jar stubs/NotauScoreStub.java 8091 stubs/notauscore-competitions.json
 * and give the connection the URL http://127.0.0.1:8091.
 */
package stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import sputnik.notauscore.core.Competition;

public class NotauScoreStub {

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Starts the stand-in on 127.0.0.1:port with the competitions of competitionsFile.
	 */
	public static HttpServer start(int port, String competitionsFile) throws IOException {
		List<Competition> competitions = mapper.readValue(new File(competitionsFile), new TypeReference<List<Competition>>() {});
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> handle(ex, competitions));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("NotauScore stand-in listening on http://127.0.0.1:" + args[0] + "/");
	}

	private static void handle(HttpExchange ex, List<Competition> competitions) throws IOException {
		Map<String, Object> reply = new LinkedHashMap<>();
		int status = 200;
		if ("GET".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().matches(".*/competitions/flights/?")) {
			Matcher m = Pattern.compile("(?:^|&)typeid=(\\d+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
			String typeId = m.find() ? m.group(1) : null;
			List<Competition> found = competitions.stream()
					.filter(c -> typeId == null || typeId.equals(String.valueOf(c.getTypeId())))
					.collect(Collectors.toList());
			reply.put("result", "success");
			reply.put("message", found.size() + " competitions.");
			reply.put("data", found);
		} else {
			status = 404;
			reply.put("result", "error");
			reply.put("message", "Unknown request: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
		}
		byte[] out = mapper.writeValueAsBytes(reply);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
