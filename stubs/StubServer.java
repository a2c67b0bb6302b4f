// A stand-in for the translation and speech services, which can't be had: translation transliterates
// letter by letter, Latin <-> Hebrew; speech is Debian's espeak-ng.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class StubServer {
	static final String LATIN = "abgdhvzxtyklmnsepcqrwjfioukmnpc";
	static final String HEBREW = "אבגדהוזחטיכלמנסעפצקרשתפיווךםןףץ";

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/translate", exchange -> {
			boolean toHebrew = param(exchange, "tl").equals("he");
			StringBuilder text = new StringBuilder();
			for (char c : param(exchange, "q").toLowerCase().toCharArray()) {
				int i = (toHebrew ? LATIN : HEBREW).indexOf(c);
				text.append(i < 0 ? c : (toHebrew ? HEBREW : LATIN).charAt(i));
			}
			reply(exchange, text.toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/speech", exchange -> reply(exchange,
			new ProcessBuilder("espeak-ng", "-v", param(exchange, "tl"), "--stdout", param(exchange, "q")).start().getInputStream().readAllBytes()));
		server.start();
		return server;
	}

	static String param(HttpExchange exchange, String name) {
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
