// Part of the course-platform stand-in (see CourseServer): the core calls (login, user info, logout,
// subjects, course tree, progress, protocol, upgrade, feedback, head image) and the HLS playlist and
// segments of the video URL the app builds (com.ixleria.downloader.utils.SharkJoinPlayUrl).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class CoreApi {
	static final int CODE_BAD_USER = 9706;
	static final int CODE_BAD_ID_NUMBER = 9802;
	static final int CODE_BAD_NAME = 9730;
	/** Seconds of video per generated segment. */
	static final int SEGMENT_SECONDS = 10;
	/** Size of a generated segment: 16 MPEG-TS packets. */
	static final int SEGMENT_BYTES = 188 * 16;

	private static final String[] USER_FIELDS = {"email", "user_id", "user_name", "sex", "school", "role", "region1",
			"region2", "real_name", "mobile_number", "nick_name", "binding_email", "binding_mobile", "qq_number",
			"address", "company"};

	static void register(final CourseServer s) {
		s.post("user/login", c -> {
			String password;
			try {
				password = new String(Base64.getMimeDecoder().decode(c.param("password")), "UTF-8");
			} catch (IllegalArgumentException e) {
				password = null;
			}
			String sid = password == null ? null : s.login(c.param("username"), password);
			if (sid == null) {
				return CourseServer.fail(CODE_BAD_USER, "用户名或密码错误");
			}
			JsonObject u = s.user(c.param("username"));
			JsonObject reply = CourseServer.ok(null);
			reply.addProperty("sid", sid);
			reply.addProperty("userId", u.get("user_id").getAsString());
			reply.addProperty("userName", u.get("user_name").getAsString());
			return reply;
		});
		s.post("user/info", c -> CourseServer.ok(userInfo(s, c.userId())));
		s.post("user/logout", c -> {
			c.userId();
			s.sessions.remove(c.param("sid"));
			return CourseServer.ok(null);
		});
		s.post("course/subjects", c -> CourseServer.ok(subjects(s, c.userId(), c.param("seasonId"))));
		s.post("course/tree", c -> {
			c.userId();
			JsonObject subject = s.subjectOfNode(c.param("nodeId"));
			if (subject == null) {
				return CourseServer.fail(9404, "阶段不存在");
			}
			JsonObject stage = CourseServer.findNode(subject.getAsJsonArray("stageList"), c.param("nodeId"), "chapters");
			JsonObject obj = new JsonObject();
			obj.add("chapters", stage.has("chapters") ? stage.getAsJsonArray("chapters").deepCopy() : new JsonArray());
			return CourseServer.ok(obj);
		});
		s.post("course/process/get", c -> CourseServer.ok(s.progress.get(c.userId() + "/" + c.param("nodeId"))));
		s.post("course/process/save", c -> {
			String userId = c.userId();
			String key = userId + "/" + c.param("nodeId");
			JsonObject old = s.progress.get(key);
			String now = String.valueOf(System.currentTimeMillis());
			JsonObject record = new JsonObject();
			record.addProperty("id", old == null ? String.valueOf(s.progress.size() + 1) : old.get("id").getAsString());
			record.addProperty("userId", userId);
			record.addProperty("courseId", c.param("courseId"));
			record.addProperty("nodeId", c.param("nodeId"));
			JsonObject subject = s.subjectOfNode(c.param("nodeId"));
			JsonObject lesson = subject == null ? null
					: CourseServer.findNode(subject.getAsJsonArray("stageList"), c.param("nodeId"), "chapters");
			record.addProperty("cwCode", lesson != null && lesson.has("cwCode") ? lesson.get("cwCode").getAsString() : "");
			record.addProperty("timeRecord", c.param("videoTime"));
			record.addProperty("createTime", old == null ? now : old.get("createTime").getAsString());
			record.addProperty("updateTime", now);
			s.progress.remove(key);
			s.progress.put(key, record);
			return CourseServer.ok(record);
		});
		s.post("protocol/check", c -> {
			String userId = c.userId();
			JsonObject protocol = protocolOf(s, seasonOrFirst(s, c.param("seasonId")).get("id").getAsString());
			JsonObject obj = new JsonObject();
			boolean need = protocol != null && s.user(userId).get("needProtocol").getAsBoolean()
					&& !s.signedProtocols.contains(userId + "/" + protocol.get("protocolId").getAsString());
			obj.addProperty("needSign", need);
			obj.addProperty("name", protocol == null ? "" : protocol.get("name").getAsString());
			obj.addProperty("signURL", protocol == null ? "" : protocol.get("signURL").getAsString());
			obj.addProperty("protocolId", protocol == null ? "" : protocol.get("protocolId").getAsString());
			obj.addProperty("memberProductId", protocol == null ? "" : protocol.get("memberProductId").getAsString());
			return CourseServer.ok(obj);
		});
		s.post("protocol/sign", c -> {
			String userId = c.userId();
			if (c.param("name").trim().isEmpty()) {
				return CourseServer.fail(CODE_BAD_NAME, "姓名不能为空");
			}
			if (!isIdNumber(c.param("superId"))) {
				return CourseServer.fail(CODE_BAD_ID_NUMBER, "身份证号码格式不正确");
			}
			s.signedProtocols.add(userId + "/" + c.param("protocolId"));
			return CourseServer.ok(null);
		});
		// protocol/page/<protocolId>: the signURL's page, a plain page of the protocol's name and text
		s.get("protocol/page/", (ex, path, q) -> {
			for (JsonElement e : s.data.getAsJsonArray("protocols")) {
				JsonObject p = e.getAsJsonObject();
				if (path.equals("protocol/page/" + p.get("protocolId").getAsString())) {
					String page = "<html><head><meta charset=\"utf-8\"><title>" + p.get("name").getAsString() + "</title></head><body><h3>"
							+ p.get("name").getAsString() + "</h3><p>" + p.get("text").getAsString().replace("\n", "<br>") + "</p></body></html>";
					CourseServer.send(ex, 200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
					return;
				}
			}
			CourseServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
		});
		s.post("app/upgrade", c -> CourseServer.ok(s.data.getAsJsonObject("app").deepCopy()));
		s.post("user/feedback", c -> {
			String userId = c.userId();
			if (c.param("errorDescription").trim().isEmpty()) {
				return CourseServer.ok(new com.google.gson.JsonPrimitive(0));
			}
			JsonObject f = new JsonObject();
			f.addProperty("userId", userId);
			f.addProperty("errorDescription", c.param("errorDescription"));
			f.addProperty("time", System.currentTimeMillis());
			s.feedback.add(f);
			return CourseServer.ok(new com.google.gson.JsonPrimitive(1));
		});
		s.post("user/headImage", c -> {
			String userId = c.userId();
			JsonObject obj = new JsonObject();
			obj.addProperty("headImage1", s.baseUrl + "user/head/" + userId + ".png");
			obj.addProperty("courseCount", String.valueOf(s.data.getAsJsonArray("subjects").size()));
			obj.addProperty("status", "1");
			obj.addProperty("studentCount", String.valueOf(s.data.getAsJsonArray("users").size()));
			return CourseServer.ok(obj);
		});
		s.get("user/head/", (ex, path, q) -> {
			// a plain placeholder avatar: one solid square
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(new java.awt.Color(0x4A90D9));
			g.fillRect(0, 0, 96, 96);
			g.dispose();
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", png);
			CourseServer.send(ex, 200, "image/png", png.toByteArray());
		});
		s.get("class/video/get/m3u8/v2", (ex, path, q) -> playlist(s, ex, q));
		s.get("class/video/ts/", (ex, path, q) -> {
			// class/video/ts/<videoId>/<index>.ts
			String[] parts = path.substring("class/video/ts/".length()).split("/");
			JsonObject lesson = parts.length == 2 ? lessonByVideo(s, parts[0]) : null;
			int index = parts.length == 2 && parts[1].matches("\\d+\\.ts") ? Integer.parseInt(parts[1].replace(".ts", "")) : -1;
			if (lesson == null || index < 0 || index >= segments(lesson)) {
				CourseServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				return;
			}
			CourseServer.send(ex, 200, "video/mp2t", segment(Long.parseLong(parts[0]), index));
		});
	}

	static JsonObject userInfo(CourseServer s, String userId) {
		JsonObject u = s.user(userId);
		JsonObject obj = new JsonObject();
		for (String f : USER_FIELDS) {
			obj.add(f, u.get(f));
		}
		return obj;
	}

	static JsonObject seasonOrFirst(CourseServer s, String seasonId) {
		JsonArray seasons = s.data.getAsJsonArray("seasons");
		for (JsonElement e : seasons) {
			if (e.getAsJsonObject().get("id").getAsString().equals(seasonId)) {
				return e.getAsJsonObject();
			}
		}
		return seasons.get(0).getAsJsonObject();
	}

	static JsonObject protocolOf(CourseServer s, String seasonId) {
		for (JsonElement e : s.data.getAsJsonArray("protocols")) {
			if (e.getAsJsonObject().get("seasonId").getAsString().equals(seasonId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The home dashboard: seasons, and the season's subjects with the user's purchase and study state. */
	static JsonObject subjects(CourseServer s, String userId, String seasonId) {
		JsonObject season = seasonOrFirst(s, seasonId);
		JsonObject obj = new JsonObject();
		JsonArray seasons = new JsonArray();
		for (JsonElement e : s.data.getAsJsonArray("seasons")) {
			JsonObject se = new JsonObject();
			se.add("id", e.getAsJsonObject().get("id"));
			se.add("code", e.getAsJsonObject().get("code"));
			se.add("name", e.getAsJsonObject().get("name"));
			seasons.add(se);
		}
		obj.add("sesaons", seasons);
		JsonArray subjects = new JsonArray();
		int processSum = 0;
		for (JsonElement e : s.data.getAsJsonArray("subjects")) {
			JsonObject subject = e.getAsJsonObject();
			if (!subject.get("seasonId").getAsString().equals(season.get("id").getAsString())) {
				continue;
			}
			String courseId = subject.get("courseId").getAsString();
			int[] counts = new int[3];
			int[] watched = new int[1];
			JsonObject latest = null;
			String latestStage = "";
			JsonArray stageList = new JsonArray();
			for (JsonElement st : subject.getAsJsonArray("stageList")) {
				JsonObject stage = st.getAsJsonObject();
				JsonObject item = new JsonObject();
				item.add("isNew", stage.get("isNew"));
				item.add("name", stage.get("name"));
				item.add("nodeId", stage.get("nodeId"));
				stageList.add(item);
				for (JsonElement ch : stage.getAsJsonArray("chapters")) {
					counts[0]++;
					for (JsonElement un : ch.getAsJsonObject().getAsJsonArray("children")) {
						counts[1]++;
						for (JsonElement le : un.getAsJsonObject().getAsJsonArray("children")) {
							counts[2]++;
							JsonObject p = s.progress.get(userId + "/" + le.getAsJsonObject().get("nodeId").getAsString());
							if (p != null) {
								watched[0]++;
								if (latest == null || p.get("updateTime").getAsLong() > latest.get("updateTime").getAsLong()) {
									latest = p;
									latestStage = stage.get("nodeId").getAsString();
								}
							}
						}
					}
				}
			}
			int process = counts[2] == 0 ? 0 : watched[0] * 100 / counts[2];
			processSum += process;
			JsonObject item = new JsonObject();
			item.addProperty("courseId", courseId);
			item.addProperty("name", subject.get("name").getAsString());
			item.addProperty("available", s.isBought(userId, courseId) ? "1" : state(s, userId, "available", courseId));
			item.addProperty("expired", state(s, userId, "expired", courseId));
			item.addProperty("hasTry", subject.get("hasTry").getAsString());
			item.addProperty("isFinished", process == 100 ? "1" : "0");
			item.addProperty("process", String.valueOf(process));
			item.addProperty("onStageId", latestStage);
			JsonObject onLearning = new JsonObject();
			onLearning.addProperty("id", latest == null ? "" : latest.get("nodeId").getAsString());
			onLearning.addProperty("date", latest == null ? ""
					: new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(new Date(latest.get("updateTime").getAsLong())));
			item.add("onLearning", onLearning);
			JsonObject countMap = new JsonObject();
			countMap.addProperty("chapterCount", String.valueOf(counts[0]));
			countMap.addProperty("unitCount", String.valueOf(counts[1]));
			countMap.addProperty("classCount", String.valueOf(counts[2]));
			item.add("countMap", countMap);
			item.add("stageList", stageList);
			subjects.add(item);
		}
		obj.add("subjects", subjects);
		obj.addProperty("size", String.valueOf(subjects.size()));
		obj.addProperty("totalProcess", String.valueOf(subjects.size() == 0 ? 0 : processSum / subjects.size()));
		long days = 0;
		try {
			Date exam = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(season.get("examDate").getAsString());
			days = Math.max(0, TimeUnit.MILLISECONDS.toDays(exam.getTime() - System.currentTimeMillis()));
		} catch (java.text.ParseException e) {
			days = 0;
		}
		obj.addProperty("finalDays", String.valueOf(days));
		return obj;
	}

	/** The user's value in data.json under key ("available": "1" bought, "2" frozen, "3" refunded; "expired": "1") for the subject, or "0". */
	static String state(CourseServer s, String userId, String key, String courseId) {
		JsonObject values = s.user(userId).getAsJsonObject(key);
		return values != null && values.has(courseId) ? values.get(courseId).getAsString() : "0";
	}

	/** An 18-character resident ID number: 17 digits, then the ISO 7064 MOD 11-2 check character. */
	static boolean isIdNumber(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	static JsonObject lessonByVideo(CourseServer s, String videoId) {
		for (JsonElement e : s.data.getAsJsonArray("subjects")) {
			JsonObject found = findVideo(e.getAsJsonObject().getAsJsonArray("stageList"), videoId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static JsonObject findVideo(JsonArray list, String videoId) {
		if (list == null) {
			return null;
		}
		for (JsonElement e : list) {
			JsonObject n = e.getAsJsonObject();
			if (n.has("videoId") && n.get("videoId").getAsString().equals(videoId)) {
				return n;
			}
			JsonObject found = findVideo(n.has("chapters") ? n.getAsJsonArray("chapters") : n.getAsJsonArray("children"), videoId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static int segments(JsonObject lesson) {
		return (lesson.get("duration").getAsInt() + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS;
	}

	/**
	 * The lesson's HLS playlist: needs a valid sign and a live sid; a lesson that is not free plays only
	 * when the user has bought its subject.
	 */
	static void playlist(CourseServer s, HttpExchange ex, Map<String, String> q) throws IOException {
		String userId = s.sessions.get(q.get("sid"));
		JsonObject lesson = lessonByVideo(s, String.valueOf(q.get("videoId")));
		int status;
		if (!s.signed(q)) {
			status = 400;
		} else if (userId == null) {
			status = 401;
		} else if (lesson == null || !lesson.get("nodeId").getAsString().equals(q.get("nodeId"))) {
			status = 404;
		} else if (!"1".equals(lesson.get("isFree").getAsString())
				&& !s.isBought(userId, s.subjectOfNode(lesson.get("nodeId").getAsString()).get("courseId").getAsString())) {
			status = 403;
		} else {
			status = 200;
		}
		if (status != 200) {
			CourseServer.send(ex, status, "text/plain", ("refused " + status).getBytes("UTF-8"));
			return;
		}
		int n = segments(lesson);
		int duration = lesson.get("duration").getAsInt();
		StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
				+ "\n#EXT-X-MEDIA-SEQUENCE:0\n");
		for (int i = 0; i < n; i++) {
			int len = Math.min(SEGMENT_SECONDS, duration - i * SEGMENT_SECONDS);
			sb.append("#EXTINF:").append(len).append(".0,\n");
			sb.append(s.videoUrl).append("class/video/ts/").append(q.get("videoId")).append('/').append(i).append(".ts\n");
		}
		sb.append("#EXT-X-ENDLIST\n");
		CourseServer.send(ex, 200, "application/vnd.apple.mpegurl", sb.toString().getBytes("UTF-8"));
	}

	/** A generated segment: MPEG-TS null packets whose payload carries the video id and index. */
	static byte[] segment(long videoId, int index) {
		byte[] b = new byte[SEGMENT_BYTES];
		for (int p = 0; p < SEGMENT_BYTES; p += 188) {
			b[p] = 0x47;
			b[p + 1] = 0x1F;
			b[p + 2] = (byte) 0xFF;
			b[p + 3] = 0x10;
			for (int i = 4; i < 188; i++) {
				b[p + i] = (byte) ((videoId + index + i) & 0xFF);
			}
		}
		return b;
	}
}
