/*
 * Working replacement for the news site that JJNewsFetcher talks to, which can't be had here. It serves
 * the news feed (GET /newxml.php?limit=OFFSET,COUNT), the comment login (POST /newxml.php?login=1) and
 * comment posting (POST /kommentera.php) from the data in news.txt beside it, on port 80 of 127.0.0.1;
 * stubs/hosts points the site's host names at it. Posted comments are kept until the server stops.
 */
package newssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewsSite {
	private static class News {
		String id, published, title, link, content;
		Date date;
		List<String[]> comments = new ArrayList<>();
	}

	private final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.UK);
	private final List<News> news = new ArrayList<>();
	private final List<String[]> subscribers = new ArrayList<>();
	private final HttpServer server;
	private int lastCommentId = 0;

	public static NewsSite start() throws IOException, ParseException {
		return new NewsSite();
	}

	private NewsSite() throws IOException, ParseException {
		for (String line : Files.readAllLines(Paths.get("stubs/newssite/news.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split(" \\| ", -1);
			if (f[0].equals("subscriber")) {
				subscribers.add(f);
			} else if (f[0].equals("news")) {
				News item = new News();
				item.id = f[1];
				item.published = f[2];
				item.date = format.parse(f[2]);
				item.title = f[3];
				item.link = f[4];
				item.content = f[5];
				news.add(item);
			} else if (f[0].equals("comment")) {
				find(f[1]).comments.add(new String[] { f[2], f[3], f[4], f[5], f[6] });
				lastCommentId = Math.max(lastCommentId, Integer.parseInt(f[2]));
			}
		}
		news.sort(Comparator.comparing((News item) -> item.date).reversed());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/newxml.php", this::newxml);
		server.createContext("/kommentera.php", this::comment);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private News find(String id) {
		for (News item : news) {
			if (item.id.equals(id)) {
				return item;
			}
		}
		return null;
	}

	private void newxml(HttpExchange exchange) throws IOException {
		Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
		if ("1".equals(query.get("login"))) {
			String name = null;
			for (String[] subscriber : subscribers) {
				if (subscriber[1].equals(query.get("prennr")) && subscriber[2].equals(query.get("postnr"))) {
					name = subscriber[3];
				}
			}
			answer(exchange, 200, name != null ? "{\"status\":\"1\",\"name\":\"" + name + "\"}" : "{\"status\":\"0\"}");
			return;
		}
		String[] limit = query.getOrDefault("limit", "").split(",");
		int offset, count;
		try {
			offset = Integer.parseInt(limit[0]);
			count = Integer.parseInt(limit[1]);
		} catch (RuntimeException e) {
			answer(exchange, 400, "limit=OFFSET,COUNT");
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<newsxml>");
		xml.append("<ip>").append(caller(exchange)).append("</ip>\n");
		for (News item : news.subList(Math.min(offset, news.size()), Math.min(offset + count, news.size()))) {
			xml.append("<news><nid>").append(item.id).append("</nid><title>").append(escape(item.title))
				.append("</title><link>").append(escape(item.link)).append("</link><published>").append(item.published)
				.append("</published><newscontent>")
				// The feed sends the article markup with escaped angle brackets.
				.append(escape(item.content.replace("<", "&lt;").replace(">", "&gt;"))).append("</newscontent>");
			for (String[] c : item.comments) {
				xml.append("<comment><cid>").append(c[0]).append("</cid><ctitle>").append(escape(c[2]))
					.append("</ctitle><signature>").append(escape(c[3])).append("</signature><ccontent>")
					.append(escape(c[4])).append("</ccontent><cdate>").append(c[1]).append("</cdate></comment>");
			}
			xml.append("</news>\n");
		}
		answer(exchange, 200, xml.append("</newsxml>\n").toString());
	}

	private void comment(HttpExchange exchange) throws IOException {
		Map<String, String> form = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		News item = find(form.getOrDefault("id", ""));
		if (!exchange.getRequestMethod().equals("POST") || !md5(caller(exchange) + ":" + form.get("id")).equals(form.get("secure"))) {
			answer(exchange, 403, "Ogiltig kontrollsumma");
		} else if (item == null) {
			answer(exchange, 404, "Nyheten finns inte");
		} else {
			item.comments.add(new String[] { Integer.toString(++lastCommentId), format.format(new Date()),
					form.get("rubrik"), form.get("namn"), form.get("meddelande") });
			answer(exchange, 200, "OK");
		}
	}

	private static String caller(HttpExchange exchange) {
		return exchange.getRemoteAddress().getAddress().getHostAddress();
	}

	private static Map<String, String> fields(String encoded) {
		Map<String, String> fields = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
