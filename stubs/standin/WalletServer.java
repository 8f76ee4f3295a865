/*
 * Stand-in for the billing/licence wallet (TransactionListener, URLutils.URL_TRANSACTION and
 * mWalletBaseURL): answers servicename=actunlockapp (wallet login for a paid book, JSON
 * resultcode/resultdesc), getlib (restore: <result code desc> and <lib contentids> XML) and
 * updatelib (purchase record, <result code desc> XML) in the forms the app reads. It is billing, so
 * it always refuses activation and reports nothing paid; it keeps no state.
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WalletServer {
	private final HttpServer server;

	private WalletServer(HttpServer server) {
		this.server = server;
	}

	public static WalletServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/wallet/TransactionListener", WalletServer::handle);
		server.start();
		return new WalletServer(server);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = Http.query(exchange.getRequestURI().getRawQuery());
		String service = q.getOrDefault("servicename", "");
		int status = 200;
		String type = "text/xml";
		String body;
		if (service.equals("actunlockapp")) {
			type = "application/json";
			String missing = firstMissing(q, "contentid", "deviceid", "userid", "password");
			if (missing != null) {
				body = json("2", "Missing " + missing);
			} else {
				body = json("0", "Activation refused: no payment found for content " + q.get("contentid")
						+ " and user " + q.get("userid"));
			}
		} else if (service.equals("getlib")) {
			String missing = firstMissing(q, "deviceid");
			if (missing != null) {
				body = Http.result("2", "Missing " + missing);
			} else {
				body = "<response>" + Http.result("1", "No purchases for device " + q.get("deviceid"))
						+ "<lib contentids=\"\"/></response>";
			}
		} else if (service.equals("updatelib")) {
			String missing = firstMissing(q, "contentid", "mtransid");
			body = Http.result(missing != null ? "2" : "0", missing != null ? "Missing " + missing
					: "Purchase not verified: transaction " + q.get("mtransid") + " unknown");
		} else {
			status = 400;
			body = Http.result("2", "Unknown servicename " + service);
		}
		Http.send(exchange, status, type, body);
	}

	private static String firstMissing(Map<String, String> q, String... names) {
		for (String name : names) {
			String value = q.get(name);
			if (value == null || value.trim().isEmpty())
				return name;
		}
		return null;
	}

	private static String json(String code, String desc) {
		return "{\"resultcode\":\"" + code + "\",\"resultdesc\":\"" + desc.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}
}
