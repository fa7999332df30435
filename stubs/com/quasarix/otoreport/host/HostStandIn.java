/*
 * Stand-in for the app's host, which is another program and not part of this project. It serves
 * the address that setting.hostURL names and does the host's work for real from its own data
 * file, stubs/host-data.json: a GET answers 200; a POST is checked for the API key (K0101) and
 * the member (1001, decrypted with MCrypt's app key), then answers the price-list command
 * (P1001) with the products, or the notification command (C1001) with the member's pending
 * notification, once. Any refusal is a "0001" code other than "00".
 */
package com.quasarix.otoreport.host;

import com.quasarix.otoreport.library.MCrypt;
import com.quasarix.otoreport.library.setting;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HostStandIn implements HttpHandler {
	private static final String[][] DEVICE_FIELDS = {{"1101", "deviceid"}, {"1110", "model"},
			{"0111", "cid"}, {"0011", "lac"}, {"0101", "mcc"}, {"1010", "mnc"}};

	private final MCrypt mcrypt = new MCrypt();
	private final JSONObject data;
	private final HttpServer server;
	/** The device and cell details each member sent, decrypted, by idmem. */
	public final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();

	public HostStandIn() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host-data.json")), "UTF-8"));
		URL url = new URL(new setting().hostURL);
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] reply = new byte[0];
		if ("POST".equals(exchange.getRequestMethod())) {
			try {
				reply = answer(form(exchange.getRequestBody())).toString().getBytes("UTF-8");
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
		OutputStream os = exchange.getResponseBody();
		os.write(reply);
		os.close();
	}

	private synchronized JSONObject answer(Map<String, String> form) throws Exception {
		JSONObject reply = new JSONObject();
		if (!data.getString("apiKey").equals(form.get("K0101")))
			return reply.put("0001", "91");
		String idmem = plain(form.get("1001"), "");
		JSONObject member = idmem == null ? null : data.getJSONObject("members").optJSONObject(idmem);
		if (member == null)
			return reply.put("0001", "92");

		if ("P1001".equals(form.get("N0001")))
			return reply.put("0001", "00").put("0101", data.getJSONArray("products"));
		if (!"C1001".equals(form.get("N0001")))
			return reply.put("0001", "93");

		if (!idmem.equals(plain(form.get("1011"), member.getString("kunci"))))
			return reply.put("0001", "94");
		Map<String, String> device = new HashMap<String, String>();
		for (String[] field : DEVICE_FIELDS)
			device.put(field[1], plain(form.get(field[0]), ""));
		devices.put(idmem, device);

		JSONObject notif = (JSONObject) member.remove("notif");
		if (notif == null)
			return reply.put("0001", "95");
		return reply.put("0001", "00")
				.put("0111", MCrypt.bytesToHex(mcrypt.encrypt(notif.getString("judul"), "")))
				.put("0101", MCrypt.bytesToHex(mcrypt.encrypt(notif.getString("pesan"), "")));
	}

	/** The text that hex decrypts to with key, or null when it doesn't decrypt. */
	private String plain(String hex, String key) {
		try {
			return new String(mcrypt.decrypt(hex, key), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			body.write(buffer, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
}
