/*
 * Stand-in for the class playback server (the "vod" application of RoomServer). It serves the
 * recorded classes of its data file (vod.json, keyed by class id): on playNew the recording's
 * length, room information, documents, shapes, shape index, cut ranges and timeline; on shapesRq
 * the shape changes recorded on one page. HB is the client's heartbeat; a speed test is answered
 * like every application's. A class it has no recording of gets its connection dropped.
 */
package stub.room;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public final class PlayBackRoom {

	static final RoomServer.Application VOD = new RoomServer.Application() {
		@Override
		protected void connect(RoomServer.Connection connection, Object[] args) {
			if (args != null && args.length > 0 && args[0] instanceof Map) {
				connection.attachment = String.valueOf(((Map<?, ?>) args[0]).get("ClassID"));
			}
			connection.call("connect");
		}

		@Override
		protected void invoke(RoomServer.Connection connection, String method, Object[] args) {
			String classId = (String) connection.attachment;
			if (classId == null) {
				super.invoke(connection, method, args);
			} else if ("playNew".equals(method)) {
				playNew(connection, classId);
			} else if ("shapesRq".equals(method)) {
				String pageId = String.valueOf(args[0]);
				Object shapes = shapesOf(classId).get(pageId);
				connection.call("shapesRs", classId, pageId, shapes != null ? shapes : new ArrayList<Object>());
			}
		}
	};

	private static Map<String, Object> data;

	private PlayBackRoom() {
	}

	/** The recorded class, or null. */
	@SuppressWarnings("unchecked")
	public static synchronized Map<String, Object> recording(String classId) {
		if (data == null) {
			data = (Map<String, Object>) amf(new Gson().fromJson(new InputStreamReader(
					PlayBackRoom.class.getResourceAsStream("vod.json"), StandardCharsets.UTF_8), Map.class));
		}
		return (Map<String, Object>) data.get(classId);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> shapesOf(String classId) {
		return (Map<String, Object>) recording(classId).get("shapes");
	}

	private static void playNew(RoomServer.Connection connection, String classId) {
		Map<String, Object> rec = recording(classId);
		if (rec == null) {
			connection.drop();
			return;
		}
		connection.call("initRecord", classId, "", rec.get("total"));
		Map<String, Object> roomInfo = new LinkedHashMap<String, Object>();
		roomInfo.put("title", rec.get("title"));
		List<Object> users = new ArrayList<Object>();
		users.add(rec.get("teacher"));
		roomInfo.put("userInfoArray", users);
		connection.call("sendRoomInfo", classId, roomInfo);
		connection.call("docsAll", classId, rec.get("docs"));
		connection.call("shapesAll", classId, rec.get("shapesAll"));
		Map<String, Object> index = new LinkedHashMap<String, Object>();
		index.put("pageId", new ArrayList<Object>(shapesOf(classId).keySet()));
		connection.call("shapeIndex", classId, index);
		connection.call("playbackCutData", classId, rec.get("cutData"));
		connection.call("playBackInfo", classId, rec.get("timeline"));
	}

	/** JSON numbers as AMF3 sends them: whole numbers as Integer, others as Double. */
	@SuppressWarnings("unchecked")
	private static Object amf(Object value) {
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				map.put(e.getKey(), amf(e.getValue()));
			}
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object o : (List<Object>) value) {
				list.add(amf(o));
			}
			return list;
		}
		if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
			return ((Double) value).intValue();
		}
		return value;
	}
}
