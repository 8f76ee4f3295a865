/*
 * Plumbing shared by the stand-in servers of this folder (CatalogServer, WalletServer,
 * SignInServer): reading a request's query, escaping XML text and sending an answer.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

final class Http {
	private Http() {
	}

	/** The query's parameters, names in lower case, values decoded. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			String value = pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// a bare % sign: keep the raw text
			}
			q.put(pair.substring(0, eq).toLowerCase(Locale.ROOT), value);
		}
		return q;
	}

	static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The {@code <result code desc>} answer of the account services. */
	static String result(String code, String desc) {
		return "<result code=\"" + code + "\" desc=\"" + esc(desc) + "\"/>";
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
