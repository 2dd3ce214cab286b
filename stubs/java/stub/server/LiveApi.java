// Part of the course-platform stand-in (see CourseServer): the live courses (list and player
// parameters) and the live-class SDK's HTTP calls: key verification, the proxy and media server
// lists (Base64 of the JSON list with every byte shifted up by the config's RandomKey, as the SDK
// decodes them), the log server (keeps the posted info lines), and the document page and head
// pictures. Data: live.json beside it.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class LiveApi {
	/** The SDK's RandomKey (assets/config.xml). */
	static final int RANDOM_KEY = 81;
	static final int CODE_NO_LIVE = 9404;

	static JsonObject live;
	/** The info lines posted to the log server. */
	public static final List<String> log = new CopyOnWriteArrayList<String>();

	static void register(final CourseServer s) throws IOException {
		live = JsonParser.parseReader(new InputStreamReader(LiveApi.class.getResourceAsStream("live.json"), "UTF-8"))
				.getAsJsonObject();
		s.post("live/courses", c -> {
			c.userId();
			int page = Integer.parseInt(c.param("page"));
			int size = Integer.parseInt(c.param("pageSize"));
			JsonArray season = new JsonArray();
			for (JsonElement e : live.getAsJsonArray("courses")) {
				if (e.getAsJsonObject().get("seasonId").getAsString().equals(c.param("seasonId"))) {
					season.add(e);
				}
			}
			JsonArray data = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(page * size, season.size()); i++) {
				data.add(season.get(i));
			}
			JsonObject obj = new JsonObject();
			obj.add("data", data);
			return CourseServer.ok(obj);
		});
		s.post("live/sdkParams", c -> {
			JsonObject user = s.user(c.userId());
			JsonObject unit = unit(c.param("knowledge_id"));
			if (unit == null) {
				return CourseServer.fail(CODE_NO_LIVE, "直播不存在");
			}
			String dbId = user.get("user_id").getAsString();
			String name = user.get("user_name").getAsString();
			JsonObject obj = new JsonObject();
			obj.addProperty("customer", unit.get("customer").getAsString());
			obj.addProperty("providerType", unit.get("providerType").getAsInt());
			obj.addProperty("providerId", unit.get("providerId").getAsString());
			obj.addProperty("p", unit.get("classKey").getAsString() + "|" + c.param("knowledge_id") + "|" + dbId + "|"
					+ name + "|" + c.param("user_type"));
			obj.addProperty("exStr", unit.get("classKey").getAsString() + "|" + dbId + "|" + name + "|"
					+ c.param("user_type"));
			return CourseServer.ok(obj);
		});
		s.get("live/entry/keyVerif", (exchange, path, query) -> {
			JsonObject reply = new JsonObject();
			reply.addProperty("code", classKnown(query.get("k")) ? 0 : 1);
			CourseServer.send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
		});
		s.get("live/proxylist", (exchange, path, query) -> servers(exchange, "proxies"));
		s.get("live/medialist", (exchange, path, query) -> servers(exchange, "media"));
		s.get("live/log", (exchange, path, query) -> {
			log.add(CourseServer.parseForm(new String(CourseServer.readAll(exchange.getRequestBody()), "UTF-8")).get("info"));
			CourseServer.send(exchange, 200, "text/plain", new byte[0]);
		});
		s.get("live/student/", (exchange, path, query) -> CourseServer.send(exchange, 200, "image/png", png(40, 40, 0x3C82C4)));
		s.get("live/doc/", (exchange, path, query) -> CourseServer.send(exchange, 200, "image/png", png(320, 240, 0xFAFAF0)));
		s.get("live/head.png", (exchange, path, query) -> CourseServer.send(exchange, 200, "image/png", png(40, 40, 0xE0A040)));
	}

	/** The live unit with this liveId, with its course's provider data. */
	static JsonObject unit(String liveId) {
		for (JsonElement c : live.getAsJsonArray("courses")) {
			for (JsonElement l : c.getAsJsonObject().getAsJsonArray("lives")) {
				if (l.getAsJsonObject().get("liveId").getAsString().equals(liveId)) {
					return l.getAsJsonObject();
				}
			}
		}
		return null;
	}

	static boolean classKnown(String classKey) {
		for (JsonElement c : live.getAsJsonArray("courses")) {
			for (JsonElement l : c.getAsJsonObject().getAsJsonArray("lives")) {
				if (l.getAsJsonObject().get("classKey").getAsString().equals(classKey)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void servers(com.sun.net.httpserver.HttpExchange exchange, String key) throws IOException {
		JsonObject list = new JsonObject();
		list.add("serverlist", live.getAsJsonObject("servers").getAsJsonArray(key));
		byte[] bytes = list.toString().getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (bytes[i] + RANDOM_KEY);
		}
		CourseServer.send(exchange, 200, "text/plain", Base64.getEncoder().encode(bytes));
	}

	/** A plain picture of one colour. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) {
			z.write(0);
			for (int x = 0; x < w; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w);
		i.writeInt(h);
		i.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", raw.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
