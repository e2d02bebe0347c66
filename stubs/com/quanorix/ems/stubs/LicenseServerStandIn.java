// Stand-in for the licence (activation) server: a small HTTP server on the loopback address. It
// reads each registration request that activation.core.RegistrationClient posts, keeps it, and
// always refuses it: the answer's ResultCode is 1 for a readable request and 2 for one it cannot
// read. It never grants a licence.
// Start: java -cp target/classes com.quanorix.ems.stubs.LicenseServerStandIn [port]
// (or LicenseServerStandIn.start(0) in a test), then point the app at the printed address with the
// system property ems.activation.url, e.g. -Dems.activation.url=http://127.0.0.1:<port>/register
package com.quanorix.ems.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class LicenseServerStandIn implements HttpHandler {
	static final int REFUSED = 1;
	static final int UNREADABLE_REQUEST = 2;

	private final HttpServer myServer;
	private final List<Map<String, String>> myRequests = new ArrayList<Map<String, String>>();

	private LicenseServerStandIn(int port) throws IOException {
		myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		myServer.createContext("/", this);
	}

	/**
	 * Starts the server on the given port (0 = any free port).
	 */
	public static LicenseServerStandIn start(int port) throws IOException {
		LicenseServerStandIn server = new LicenseServerStandIn(port);
		server.myServer.start();
		return server;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + myServer.getAddress().getPort() + "/register";
	}

	public void stop() {
		myServer.stop(0);
	}

	/**
	 * The nodes (NAME to VALUE) of each readable request received so far.
	 */
	public synchronized List<Map<String, String>> getRequests() {
		return new ArrayList<Map<String, String>>(myRequests);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		int numRead;
		while ((numRead = in.read(buffer)) >= 0) {
			body.write(buffer, 0, numRead);
		}
		int result = REFUSED;
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body.toByteArray()))
					.getElementsByTagName("REGISTERINGREQUEST");
			if (nodes.getLength() == 0) {
				result = UNREADABLE_REQUEST;
			} else {
				Map<String, String> request = new HashMap<String, String>();
				NodeList fields = ((Element) nodes.item(0)).getElementsByTagName("NODE");
				for (int i = 0; i < fields.getLength(); i++) {
					Element field = (Element) fields.item(i);
					request.put(field.getAttribute("NAME"), field.hasAttribute("VALUE")
							? field.getAttribute("VALUE") : field.getTextContent());
				}
				synchronized (this) {
					myRequests.add(request);
				}
			}
		} catch (Exception e) {
			result = UNREADABLE_REQUEST;
		}
		byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<REGISTERING>\n<SECTION ID=\"1000103\">\n"
				+ "<REGISTERINGRESPONSE>\n<NODE NAME=\"ResultCode\" VALUE=\"" + result + "\" TYPE=\"DWORD\" />\n"
				+ "</REGISTERINGRESPONSE>\n</SECTION>\n</REGISTERING>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		LicenseServerStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Licence server stand-in (refuses every request): " + server.getUrl());
	}
}
