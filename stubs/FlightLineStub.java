/*
 * A STAND-IN for the FlightLine server (the flight line's scoring box that the Connections tab talks
 * to), for trying the program and for tests on this machine only; it is not that server.
 * It answers the requests ConnectionView and FlightLineOperation send, in their reply envelope
 * {"result","message","verboseMsgs":[...],"data"}, and keeps everything in memory:
 *   POST   B/?job=get_flightline_data  the flight line: uploaded pilots and the rounds
 *   GET    B/rounds                     the rounds
 *   POST   B/pilots, B/sequences        stores the uploaded lists (an entry with the same id is replaced)
 *                                       and replies with all it holds
 *   DELETE B/pilots, B/sequences        forgets them (sequences are refused while rounds exist); the
 *                                       pilots reply carries the pilots deleted
 *   DELETE B/results                    forgets the rounds and their sheets
 *   DELETE B/competition                forgets rounds, sequences and pilots
 * The rounds, with the judges' sheets, come from a JSON file (an array of sputnik Round) named on the
 * command line; a sheet's pilot is served as the uploaded pilot with the same pilotId when there is one.
 * The sample stubs/flightline-rounds.json holds Sportsman Known rounds 1 and 2 (3 figures) flown by
 * pilots 101 and 102 (primary ids 1 and 2): upload contest pilots with those comp ids (or have
 * primary ids 1 and 2) and a Sportsman Known sequence for those rounds before Import Scores.
 * Run: java -cp target/score-1.0.0.jar stubs/FlightLineStub.java 8090 stubs/flightline-rounds.json
 * and give the connection the URL http://127.0.0.1:8090 (API version 1, or none).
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import sputnik.flightline.core.Flight;
import sputnik.flightline.core.Pilot;
import sputnik.flightline.core.Round;
import sputnik.flightline.core.Sequence;
import sputnik.flightline.core.Sheet;

public class FlightLineStub {

	private static final ObjectMapper mapper = new ObjectMapper();

	private final List<Pilot> pilots = new ArrayList<>();
	private final List<Sequence> sequences = new ArrayList<>();
	private final List<Round> rounds = new ArrayList<>();

	/**
	 * Starts the stand-in on 127.0.0.1:port with the rounds of roundsFile (none when null).
	 */
	public static HttpServer start(int port, String roundsFile) throws IOException {
		FlightLineStub stub = new FlightLineStub();
		if (roundsFile != null) {
			stub.rounds.addAll(mapper.readValue(new File(roundsFile), new TypeReference<List<Round>>() {}));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", stub::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("FlightLine stand-in listening on http://127.0.0.1:" + args[0] + "/");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
		String query = ex.getRequestURI().getQuery();
		String request = ex.getRequestMethod() + " " + path.substring(path.lastIndexOf('/') + 1);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, Object> reply;
		int status = 200;
		try {
			if (query != null && query.contains("job=get_flightline_data")) {
				reply = reply("success", "Flight line data.", flightLine());
			} else {
				switch (request) {
				case "GET rounds":
					reply = reply("success", rounds.size() + " rounds.", rounds);
					break;
				case "POST pilots":
					reply = store(body, new TypeReference<List<Pilot>>() {}, pilots, Pilot::getPilotId, "pilots");
					break;
				case "POST sequences":
					reply = store(body, new TypeReference<List<Sequence>>() {}, sequences, Sequence::getSchedId, "sequences");
					break;
				case "DELETE pilots":
					reply = reply("success", "Pilots deleted.", new ArrayList<>(pilots));
					pilots.clear();
					break;
				case "DELETE sequences":
					if (!rounds.isEmpty()) {
						reply = reply("error", "There are " + rounds.size() + " rounds: delete the results first.", null);
					} else {
						sequences.clear();
						reply = reply("success", "Sequences deleted.", null);
					}
					break;
				case "DELETE results":
					rounds.clear();
					reply = reply("success", "Results deleted.", null);
					break;
				case "DELETE competition":
					rounds.clear();
					sequences.clear();
					pilots.clear();
					reply = reply("success", "Competition reset.", null);
					break;
				default:
					status = 404;
					reply = reply("error", "Unknown request: " + request, null);
				}
			}
		} catch (IOException e) {
			status = 400;
			reply = reply("error", "Could not read the request: " + e.getMessage(), null);
		}
		byte[] out = mapper.writeValueAsBytes(reply);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The reply envelope; data is left out when null (the string replies carry none). */
	private static Map<String, Object> reply(String result, String message, Object data) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("result", result);
		reply.put("message", message);
		reply.put("verboseMsgs", new ArrayList<String>());
		if (data != null) reply.put("data", data);
		return reply;
	}

	/** Stores an uploaded list, replacing the held entries that have the same id; replies with all held. */
	private static <T> Map<String, Object> store(String body, TypeReference<List<T>> type, List<T> held,
			Function<T, Object> id, String what) throws IOException {
		if (body.isBlank()) return reply("error", "No " + what + " in the request.", null);
		List<T> sent = mapper.readValue(body, type);
		for (T t : sent) {
			held.removeIf(h -> id.apply(h) != null && id.apply(h).equals(id.apply(t)));
			held.add(t);
		}
		return reply("success", sent.size() + " " + what + " stored, " + held.size() + " held.", held);
	}

	/** The FlightLine as a map: the program's FlightLine class is not needed to write it. */
	private Map<String, Object> flightLine() {
		for (Round r : rounds) {
			for (Flight f : r.getFlights()) {
				for (Sheet s : f.getSheets()) {
					for (Pilot p : pilots) {
						if (s.getPilot() != null && Objects.equals(p.getPilotId(), s.getPilot().getPilotId())) s.setPilot(p);
					}
				}
			}
		}
		Map<String, Object> fl = new LinkedHashMap<>();
		fl.put("flightLineId", 1);
		fl.put("flightLineName", "FlightLine stand-in");
		fl.put("pilots", pilots);
		fl.put("rounds", rounds);
		return fl;
	}
}
