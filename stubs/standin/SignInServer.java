/*
 * Stand-in for the sign-in service (myact/ActionListener, settings biscoot.signin and
 * biscoot.signup read by LoginFragment and SignUpFragment): servicename=userregis registers an
 * email with its password and answers <result code desc> XML; servicename=login answers JSON
 * resultcode/resultdesc/tokenvalue and accepts only an email registered here in the same run, with
 * that password. Accounts live in memory for the life of the server.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SignInServer {
	private final HttpServer server;
	/** email -> { password, registration date yyyyMMdd } */
	private final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();

	private SignInServer(HttpServer server) {
		this.server = server;
	}

	public static SignInServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		SignInServer signIn = new SignInServer(server);
		server.createContext("/myact/ActionListener", signIn::handle);
		server.start();
		return signIn;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String service = q.getOrDefault("servicename", "");
		int status = 200;
		String type = "text/xml";
		String body;
		if (service.equals("login")) {
			type = "application/json";
			String email = q.getOrDefault("userid", "");
			String[] account = accounts.get(email);
			if (email.isEmpty() || q.getOrDefault("pwd", "").isEmpty()) {
				body = json("2", "Email and password are required.", "");
			} else if (account == null || !account[0].equals(q.get("pwd"))) {
				body = json("0", "Invalid email or password.", "");
			} else {
				// email$firstname$lastname$gender$country$$$dateofbirth$imageurl$date, as EBookUtils.getJsonResult splits it
				body = json("1", "success", email + "$$$$$$$$$" + account[1]);
			}
		} else if (service.equals("userregis")) {
			String email = q.getOrDefault("email", "");
			String pwd = q.getOrDefault("pwd", "");
			if (email.isEmpty() || pwd.isEmpty()) {
				body = result("2", "Email and password are required.");
			} else if (accounts.putIfAbsent(email, new String[] { pwd, new SimpleDateFormat("yyyyMMdd").format(new Date()) }) != null) {
				body = result("0", "EmailId already exists.");
			} else {
				body = result("1", "You have been successfully registered. Please sign in.");
			}
		} else {
			status = 400;
			body = result("2", "Unknown servicename " + service);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String json(String code, String desc, String token) {
		return "{\"resultcode\":\"" + code + "\",\"resultdesc\":\"" + desc + "\",\"tokenvalue\":\"" + escape(token) + "\"}";
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static String result(String code, String desc) {
		return "<result code=\"" + code + "\" desc=\"" + desc.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"/>";
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}
}
