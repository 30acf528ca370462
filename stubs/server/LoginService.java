/*
 * Stand-in for the game's sign-in service, which can't be had here: HTTP on 127.0.0.1. A POST of
 * the form fields username and pw gets {"success":true,"session":"..."} when both are given, else
 * {"success":false,"message":"..."}. Alone: java stubs/server/LoginService.java PORT
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.UUID;

public class LoginService {

	private final HttpServer server;

	public LoginService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String form = read(exchange.getRequestBody());
				String username = field(form, "username"), pw = field(form, "pw");
				String reply;
				if (username.isEmpty() || pw.isEmpty()) {
					reply = "{\"success\":false,\"message\":\"User name and password are required.\"}";
				} else {
					reply = "{\"success\":true,\"session\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}";
				}
				byte[] body = reply.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) bytes.write(buf, 0, n);
		return bytes.toString("UTF-8");
	}

	/**
	 * The value of name in a url-encoded form, "" when it is missing.
	 */
	private static String field(String form, String name) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return "";
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new LoginService(Integer.parseInt(args[0]));
	}
}
