/*
 * Stand-in for the sign-in service (myact/ActionListener, settings biscoot.signin and
 * biscoot.signup read by LoginFragment and SignUpFragment): servicename=userregis registers an
 * email with its password and answers <result code desc> XML; servicename=login answers JSON
 * resultcode/resultdesc/tokenvalue and accepts only an email registered here in the same run, with
 * that password. Parameters are read from the query and from a form body (the app posts them in the
 * body). Accounts live in memory for the life of the server.
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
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
		Map<String, String> q = Http.query(exchange.getRequestURI().getRawQuery());
		q.putAll(Http.query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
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
				body = Http.result("2", "Email and password are required.");
			} else if (accounts.putIfAbsent(email, new String[] { pwd, new SimpleDateFormat("yyyyMMdd").format(new Date()) }) != null) {
				body = Http.result("0", "EmailId already exists.");
			} else {
				body = Http.result("1", "You have been successfully registered. Please sign in.");
			}
		} else {
			status = 400;
			body = Http.result("2", "Unknown servicename " + service);
		}
		Http.send(exchange, status, type, body);
	}

	private static String json(String code, String desc, String token) {
		return "{\"resultcode\":\"" + code + "\",\"resultdesc\":\"" + desc + "\",\"tokenvalue\":\"" + escape(token) + "\"}";
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
