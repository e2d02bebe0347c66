/*
 * Stand-in for the virus database update server (http://updates.example/mobile/ad/...): a small HTTP
 * server on the loopback address. It serves
 *   /mobile/ad/update.ver       the meta file (see update.download.MetaFile): "version=<minor>" read from
 *                               the database file's first line, and "url=" the database's address on
 *                               this server;
 *   /mobile/ad/<database file>  the database file itself, only to a request that carries HTTP Basic
 *                               credentials (a user and a password); otherwise 401 Authorization Required.
 * The database file is one in the engine stand-in's format (stubs/.../library/Native.java), given at start.
 * The app keeps its own URLs; the meta file is reached through the JVM settings
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>. The database URL in the meta file names this server
 * directly, as the download's HTTP client does not use those settings.
 * Start: java -cp target/classes com.quanorix.ems.stubs.UpdateServer <database file> [port]
 */
package com.quanorix.ems.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class UpdateServer implements HttpHandler {

	static final String META_PATH = "/mobile/ad/update.ver";

	private final HttpServer myServer;
	private final File myDatabase;

	/** Port 0 takes a free port. */
	public UpdateServer(int port, File database) throws IOException {
		myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		myServer.createContext("/mobile/ad/", this);
		myDatabase = database;
	}

	public void start() {
		myServer.start();
	}

	public void stop() {
		myServer.stop(0);
	}

	public int getPort() {
		return myServer.getAddress().getPort();
	}

	/** The minor version in the database file's first line ("<tag> <major> <minor>"). */
	int readDatabaseVersion() throws IOException {
		for (String line : Files.readAllLines(myDatabase.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0)
				return Integer.parseInt(line.trim().split(" +")[2]);
		}
		throw new IOException("empty database file " + myDatabase);
	}

	/** True if the request carries Basic credentials with a user and a password. */
	static boolean hasCredentials(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic "))
			return false;
		try {
			String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			return colon > 0 && colon < pair.length() - 1;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status;
		byte[] body;
		if (META_PATH.equals(path)) {
			String dbUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort() + "/mobile/ad/" + myDatabase.getName();
			status = 200;
			body = ("version=" + readDatabaseVersion() + "\nurl=" + dbUrl + "\n").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/mobile/ad/" + myDatabase.getName())) {
			if (hasCredentials(exchange)) {
				status = 200;
				body = Files.readAllBytes(myDatabase.toPath());
			} else {
				status = 401;
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"update\"");
				body = "<html><head><title>401 Authorization Required</title></head><body>Authorization Required</body></html>".getBytes(StandardCharsets.UTF_8);
			}
		} else {
			status = 404;
			body = "Not Found".getBytes(StandardCharsets.UTF_8);
		}
		System.out.println("UpdateServer: " + exchange.getRequestMethod() + " " + path + " -> " + status);
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.out.println("usage: UpdateServer <database file> [port]");
			return;
		}
		UpdateServer server = new UpdateServer(args.length > 1 ? Integer.parseInt(args[1]) : 8090, new File(args[0]));
		server.start();
		System.out.println("UpdateServer: listening on 127.0.0.1:" + server.getPort() + ", serving " + new File(args[0]).getAbsolutePath());
	}
}
