/*
 * Stand-in for the support server (http://suppreq.vendor.example/...): a small HTTP server on the
 * loopback address that takes the posts of the feedback form and the password request
 * (/supportrequest/) and of the uninstall questionnaire (/uninstallfeedback/), answers 200 and
 * stores each post it gets: in memory (getPosts) and, when a folder is given, one file per post.
 * The app keeps its own URLs; a run reaches this server through the JVM settings
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Start: java -cp target/classes com.quanorix.ems.stubs.SupportServer [port [folder]]
 */
package com.quanorix.ems.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class SupportServer implements HttpHandler {

	/** One post as the server got it. */
	public static class Post {
		public final String path;
		public final String contentType;
		public final byte[] body;

		Post(String path, String contentType, byte[] body) {
			this.path = path;
			this.contentType = contentType;
			this.body = body;
		}

		public String text() {
			return new String(body, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	private final HttpServer myServer;
	private final File myFolder;
	private final List<Post> myPosts = new ArrayList<Post>();

	/** Port 0 takes a free port; folder may be null (posts kept in memory only). */
	public SupportServer(int port, File folder) throws IOException {
		myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		myServer.createContext("/supportrequest/", this);
		myServer.createContext("/uninstallfeedback/", this);
		myFolder = folder;
		if (myFolder != null)
			myFolder.mkdirs();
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

	public List<Post> getPosts() {
		synchronized (myPosts) {
			return new ArrayList<Post>(myPosts);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			body.write(buffer, 0, n);

		String path = exchange.getRequestURI().getPath();
		Post post = new Post(path, exchange.getRequestHeaders().getFirst("Content-Type"), body.toByteArray());
		int number;
		synchronized (myPosts) {
			myPosts.add(post);
			number = myPosts.size();
		}
		if (myFolder != null) {
			FileOutputStream out = new FileOutputStream(new File(myFolder, String.format("%04d%s.post", number, path.replace('/', '_'))));
			try {
				out.write(post.body);
			} finally {
				out.close();
			}
		}
		System.out.println("SupportServer: post " + number + " to " + path + " (" + post.body.length + " bytes)");

		byte[] answer = "OK".getBytes("UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File folder = new File(args.length > 1 ? args[1] : "support-posts");
		SupportServer server = new SupportServer(port, folder);
		server.start();
		System.out.println("SupportServer: listening on 127.0.0.1:" + server.getPort() + ", storing posts in " + folder.getAbsolutePath());
	}
}
