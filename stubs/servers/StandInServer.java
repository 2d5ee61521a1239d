// Stand-in for the game's push server (the game's own server can't be had here), on this machine's
// loopback at the port of the manifest's "galtevel_push_server" setting. It runs in the process that
// starts it (the example or a test): /push keeps the latest token and values per usn and answers
// with what it stored. It also stands in for the ad-reward server ("adpopcorn_reward_server", same
// port): /reward/info answers a usn's pending rewards (added with addReward), /reward/confirm removes
// the reward it names and answers success, or failure for an unknown or already given reward.
package servers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class StandInServer {
	/** The push server's store: usn to the latest token and values. */
	public static final Map<String, Map<String, String>> pushTokens = new ConcurrentHashMap<>();
	/** The reward server's store: usn to its pending rewards, by id in order. */
	public static final Map<String, Map<String, Map<String, Object>>> rewards = new ConcurrentHashMap<>();
	private static HttpServer server;

	public static void addReward(String usn, String id, String name, int quantity) {
		rewards.computeIfAbsent(usn, key -> new ConcurrentSkipListMap<>())
				.put(id, Map.of("id", id, "name", name, "quantity", quantity));
	}

	public static synchronized void start(Context context) throws IOException, PackageManager.NameNotFoundException {
		if (server != null) {
			return;
		}
		int port = Uri.parse(context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("galtevel_push_server")).getPort();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/push", exchange -> {
			Map<String, String> values = query(exchange);
			pushTokens.put(values.get("usn"), values);
			reply(exchange, new JSONObject(values));
		});
		server.createContext("/reward/info", exchange -> {
			Map<String, String> values = query(exchange);
			String usn = values.get("usn");
			Map<String, Object> answer = new HashMap<>(Map.of("result", true, "code", 1, "message", "ok",
					"time", System.currentTimeMillis() / 1000, "market", values.get("market"), "usk", "usk-" + usn, "usn", usn));
			answer.put("items", new ArrayList<>(rewards.getOrDefault(usn, Map.of()).values()));
			reply(exchange, new JSONObject(answer));
		});
		server.createContext("/reward/confirm", exchange -> {
			Map<String, String> values = query(exchange);
			Map<String, ?> pending = rewards.get(values.get("usn"));
			boolean given = pending != null && pending.remove(values.get("reward")) != null;
			reply(exchange, new JSONObject(Map.of("result", given, "time", (int) (System.currentTimeMillis() / 1000),
					"message", given ? "ok" : "unknown or already given reward")));
		});
		server.start();
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
					keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		return values;
	}

	private static void reply(HttpExchange exchange, JSONObject answer) throws IOException {
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
