// Stand-in for the timetable server: a small HTTP server that answers get_stacje.php, get_conn.php
// and get_changes.php under /valnovex/ as the app reads them, computed from timetable.txt beside it.
package timetable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TimetableServer {
	private static final int FEW = 5;

	static class Train {
		String name, group, note;
		int rate;
		List<String> stops = new ArrayList<String>();
		List<Integer> times = new ArrayList<Integer>();
	}

	/** One train ridden from stop index "from" to stop index "to". */
	static class Leg {
		final Train train;
		final int from, to;

		Leg(Train train, int from, int to) {
			this.train = train;
			this.from = from;
			this.to = to;
		}
	}

	private final List<Train> trains = new ArrayList<Train>();
	private final TreeSet<String> stations = new TreeSet<String>(Collator.getInstance(new Locale("pl")));
	private final Map<String, List<List<Leg>>> sessions = new ConcurrentHashMap<String, List<List<Leg>>>();
	private final AtomicInteger lastSession = new AtomicInteger();
	private HttpServer server;

	public TimetableServer(Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			Train t = new Train();
			t.name = f[0];
			t.group = f[1];
			t.rate = f[2].equals("-") ? -1 : Integer.parseInt(f[2]);
			t.note = f[3].equals("-") ? null : f[3];
			for (int i = 4; i < f.length; i++) {
				String[] stop = f[i].split("=");
				t.stops.add(stop[0]);
				t.times.add(minutes(stop[1]));
			}
			stations.addAll(t.stops);
			trains.add(t);
		}
	}

	/** Starts serving on 127.0.0.1; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/valnovex/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = new TimetableServer(Paths.get("stubs/timetable/timetable.txt"))
				.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Timetable stand-in on http://127.0.0.1:" + port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String path = exchange.getRequestURI().getPath();
		String reply;
		try {
			if (path.endsWith("/get_stacje.php"))
				reply = stations();
			else if (path.endsWith("/get_conn.php"))
				reply = connections(q);
			else if (path.endsWith("/get_changes.php"))
				reply = changes(sessions.get(q.get("ident")).get(Integer.parseInt(q.get("id"))));
			else
				reply = "error, error";
		} catch (RuntimeException e) {
			reply = "error, error";
		}
		// Polish letters travel as numeric entities, as the app decodes them.
		StringBuilder body = new StringBuilder();
		for (char c : reply.toCharArray())
			body.append(c < 128 ? String.valueOf(c) : "&#" + (int) c + ";");
		byte[] bytes = body.toString().getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String stations() {
		StringBuilder s = new StringBuilder("<br/>");
		for (String name : stations)
			s.append(name).append("</br>");
		return s.toString();
	}

	/** The app sends station names without their spaces. */
	private String station(String sent) {
		for (String name : stations)
			if (name.replace(" ", "").equalsIgnoreCase(sent))
				return name;
		return null;
	}

	private String connections(Map<String, String> q) {
		String from = station(q.get("start")), to = station(q.get("end"));
		if (from == null || to == null || from.equals(to))
			return "error, error";
		List<String> groups = new ArrayList<String>();
		for (String group : Arrays.asList("speed", "eic", "posp", "osob"))
			if (q.containsKey(group))
				groups.add(group);
		int time = Integer.parseInt(q.get("hour")) * 60 + Integer.parseInt(q.get("minute"));

		List<List<Leg>> found = new ArrayList<List<Leg>>();
		for (Train a : trains) {
			int i = a.stops.indexOf(from);
			if (i < 0 || !groups.contains(a.group))
				continue;
			int end = a.stops.indexOf(to);
			if (end > i)
				found.add(Arrays.asList(new Leg(a, i, end)));
			else if (q.get("direct").equals("0"))
				for (int x = i + 1; x < a.stops.size(); x++)
					for (Train b : trains) {
						int j = b.stops.indexOf(a.stops.get(x)), k = b.stops.indexOf(to);
						if (b != a && groups.contains(b.group) && j >= 0 && k > j
								&& b.times.get(j) >= a.times.get(x) && !b.stops.subList(0, j).contains(from))
							found.add(Arrays.asList(new Leg(a, i, x), new Leg(b, j, k)));
					}
		}

		// there=1: departing at or after the time; there=0: arriving at or before it.
		boolean departure = q.get("there").equals("1");
		List<List<Leg>> chosen = new ArrayList<List<Leg>>();
		for (List<Leg> c : found)
			if (departure ? departure(c) >= time : arrival(c) <= time)
				chosen.add(c);
		chosen.sort(departure ? Comparator.comparingInt(TimetableServer::departure)
				: Comparator.comparingInt(TimetableServer::arrival).reversed());
		chosen = new ArrayList<List<Leg>>(chosen.subList(0, Math.min(FEW, chosen.size())));
		chosen.sort(Comparator.comparingInt(TimetableServer::departure));
		if (chosen.isEmpty())
			return "error, error";

		String session = "S" + lastSession.incrementAndGet();
		sessions.put(session, chosen);
		StringBuilder s = new StringBuilder("+" + session + "|1|" + from + " -> " + to + "|"
				+ clock(time) + String.format(" (%s.%s.%s)|", q.get("day"), q.get("month"), q.get("year")));
		for (List<Leg> c : chosen) {
			s.append("=|").append(clock(departure(c))).append('|').append(clock(arrival(c))).append('|')
					.append(clock(arrival(c) - departure(c))).append('|').append(c.size() - 1).append("|=");
			for (Leg leg : c)
				s.append(leg.train.name).append('|');
		}
		return s.append("=|").toString();
	}

	private static String changes(List<Leg> connection) {
		StringBuilder s = new StringBuilder();
		List<String> notes = new ArrayList<String>();
		int price = 0;
		for (Leg leg : connection) {
			Train t = leg.train;
			s.append(t.stops.get(leg.from)).append('|').append(clock(t.times.get(leg.from))).append('|')
					.append(t.stops.get(leg.to)).append('|').append(clock(t.times.get(leg.to))).append('|');
			if (t.note != null)
				notes.add(t.note);
			price = price < 0 || t.rate < 0 ? -1 : price + t.rate * (t.times.get(leg.to) - t.times.get(leg.from));
		}
		if (!notes.isEmpty())
			s.append("Trouble:").append(String.join(", ", notes)).append('|');
		return s.append("Cena:").append(price < 0 ? "brak" : String.format("%d,%02d", price / 100, price % 100))
				.toString();
	}

	private static int departure(List<Leg> c) {
		Leg first = c.get(0);
		return first.train.times.get(first.from);
	}

	private static int arrival(List<Leg> c) {
		Leg last = c.get(c.size() - 1);
		return last.train.times.get(last.to);
	}

	private static int minutes(String clock) {
		String[] hm = clock.split(":");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	private static String clock(int minutes) {
		return String.format("%d:%02d", minutes / 60, minutes % 60);
	}
}
