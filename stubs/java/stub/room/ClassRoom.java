/*
 * Stand-in for the live-class server's class room (the "roomproxy" application of RoomServer).
 * It answers the student's requests from their own arguments and from its state: the users who
 * joined, the chat it was sent, praise counts, hands up, the documents and shapes of its data file
 * (rooms.json, keyed by class id), the class mode. A test plays the teacher through the public
 * methods (enter, start or end the class, chat, show a page, draw, start a vote, open a student's
 * microphone, ...), each of which reaches every student as the server's broadcast.
 */
package stub.room;

import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.Gson;

public class ClassRoom {

	/** The "roomproxy" application: each connection joins the room of the ClassID it logs in with. */
	static final RoomServer.Application PROXY = new RoomServer.Application() {
		@Override
		protected void connect(RoomServer.Connection connection, Object[] args) {
			if (args == null) {
				// a speed test: no login
				super.connect(connection, args);
				return;
			}
			Map<?, ?> login = (Map<?, ?>) args[0];
			ClassRoom room = of(String.valueOf(login.get("ClassID")));
			connection.attachment = room.new Student(connection, login);
			room.connections.add(connection);
			connection.call("connect");
		}

		@Override
		protected void invoke(RoomServer.Connection connection, String method, Object[] args) {
			if (connection.attachment == null) {
				super.invoke(connection, method, args);
			} else {
				((Student) connection.attachment).invoke(method, args);
			}
		}

		@Override
		protected void disconnect(RoomServer.Connection connection) {
			if (connection.attachment != null) {
				((Student) connection.attachment).leave();
			}
		}
	};

	private static final Map<String, ClassRoom> ROOMS = new ConcurrentHashMap<String, ClassRoom>();

	private static Map<String, Map<String, Object>> data;

	/** The room of a class, made from its data the first time it is asked for. */
	@SuppressWarnings("unchecked")
	public static synchronized ClassRoom of(String classId) {
		if (data == null) {
			data = new Gson().fromJson(new InputStreamReader(ClassRoom.class.getResourceAsStream("rooms.json"),
					java.nio.charset.StandardCharsets.UTF_8), Map.class);
		}
		ClassRoom room = ROOMS.get(classId);
		if (room == null) {
			Map<String, Object> d = data.get(classId);
			room = new ClassRoom(classId, d != null ? d : new HashMap<String, Object>());
			ROOMS.put(classId, room);
		}
		return room;
	}

	/** Forgets every room, so the next test starts from the data file. */
	public static synchronized void reset() {
		ROOMS.clear();
	}

	public final String classId;
	private final Map<String, Object> info;
	private final List<RoomServer.Connection> connections = new CopyOnWriteArrayList<RoomServer.Connection>();
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> chat = new CopyOnWriteArrayList<Map<String, Object>>();
	private final Map<String, List<Object>> shapes = new HashMap<String, List<Object>>();
	private final Map<String, Integer> praise = new HashMap<String, Integer>();
	/** Calls the students sent that only the teacher reads (hands up, votes, mic answers, TransMsg). */
	public final List<Object[]> toTeacher = new CopyOnWriteArrayList<Object[]>();
	private boolean chatEnabled = true;
	private int classMode;
	private int classMediaType;
	private int nextUserId = 100;
	private String teacherId;

	private ClassRoom(String classId, Map<String, Object> info) {
		this.classId = classId;
		this.info = info;
		classMode = number(info.get("ClassMode"));
		classMediaType = number(info.get("classMediaType"));
	}

	private static int number(Object o) {
		return o == null ? 0 : ((Number) o).intValue();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> teacherInfo() {
		Object t = info.get("teacher");
		return t != null ? (Map<String, Object>) t : new HashMap<String, Object>();
	}

	/** A student's connection to this room. */
	private class Student {
		final RoomServer.Connection connection;
		final Map<?, ?> login;
		String userId;

		Student(RoomServer.Connection connection, Map<?, ?> login) {
			this.connection = connection;
			this.login = login;
		}

		void invoke(String method, Object[] args) {
			synchronized (ClassRoom.this) {
				answer(method, args);
			}
		}

		private void answer(String method, Object[] args) {
			if ("TestSpeed".equals(method)) {
				connection.call("TestSpeed", args);
			} else if ("GetFlexVerRq".equals(method)) {
				connection.call("GetFlexVerRs", "1.0");
			} else if ("UserRq".equals(method)) {
				userId = String.valueOf(nextUserId++);
				connection.call("UserRs", userId, connection.host);
			} else if ("UserEnterRq".equals(method)) {
				Map<String, Object> user = user(userId, String.valueOf(login.get("UserName")),
						String.valueOf(login.get("UserDBID")), String.valueOf(login.get("UserType")));
				Map<String, Object> enter = new HashMap<String, Object>();
				enter.put("ClassMode", String.valueOf(classMode));
				enter.put("classMediaType", String.valueOf(classMediaType));
				connection.call("EnableEnter", enter);
				connection.call("EnableChat", chatEnabled);
				for (Map<String, Object> other : users.values()) {
					connection.call("UserInNotify", other);
				}
				users.put(userId, user);
				for (RoomServer.Connection c : connections) {
					if (c != connection) {
						c.call("UserInNotify", user);
					}
				}
				broadcastUserNum();
			} else if ("DocsAllRq".equals(method)) {
				Object docs = info.get("docs");
				connection.call("DocsAllRs", docs != null ? docs : new ArrayList<Object>());
				if (!shapes.isEmpty()) {
					Map<String, Object> pages = new HashMap<String, Object>();
					pages.put("shapesPageArray", new ArrayList<Object>(shapes.keySet()));
					connection.call("ShapesPageAll", pages);
				}
			} else if ("GetChatMsgRq".equals(method)) {
				List<Object> history = new ArrayList<Object>();
				for (Map<String, Object> m : chat) {
					Map<String, Object> h = new HashMap<String, Object>();
					h.put("message", m.get("chatMsg"));
					h.put("userName", m.get("userName"));
					h.put("sendTime", m.get("sendTime"));
					h.put("userType", m.get("userType"));
					history.add(h);
				}
				connection.call("GetChatMsgACK", history);
			} else if ("GetRoomInfoRq".equals(method)) {
				Map<String, Object> teacher = new HashMap<String, Object>();
				teacher.put("name", teacherInfo().get("name"));
				teacher.put("headImg", teacherInfo().get("headImg"));
				List<Object> array = new ArrayList<Object>();
				array.add(teacher);
				Map<String, Object> room = new HashMap<String, Object>();
				room.put("title", info.containsKey("title") ? info.get("title") : classId);
				room.put("userInfoArray", array);
				connection.call("GetRoomInfoRs", room);
			} else if ("SendChat".equals(method)) {
				Map<?, ?> msg = (Map<?, ?>) args[0];
				say(userId, String.valueOf(login.get("UserName")), String.valueOf(login.get("UserType")),
						String.valueOf(msg.get("chatMsg")));
			} else if ("SendChatMsg".equals(method)) {
				broadcast("ChatMsgBC", args);
			} else if ("SetPraise".equals(method)) {
				String to = String.valueOf(args[0]);
				Integer count = praise.containsKey(to) ? praise.get(to) + 1 : 1;
				praise.put(to, count);
				Map<String, Object> rs = new HashMap<String, Object>();
				rs.put("result", "1");
				connection.call("SetPraiseRs", rs);
				broadcast("PraiseBC", to, count, String.valueOf(login.get("UserName")));
			} else if ("GetShapesRQ".equals(method)) {
				String pageId = String.valueOf(((Map<?, ?>) args[0]).get("PageID"));
				Map<String, Object> rs = new HashMap<String, Object>();
				rs.put("PageID", pageId);
				rs.put("ShapeArray", shapes.containsKey(pageId) ? shapes.get(pageId) : new ArrayList<Object>());
				connection.call("GetShapesRS", rs);
			} else if ("NotifySpeakStatusRq".equals(method)) {
				Map<String, Object> user = users.get(userId);
				if (user != null) {
					user.put("SpeakStatus", String.valueOf(args[1]));
					broadcast("NotifySpeakStatusRs", slots(user));
				}
			} else if ("HandUp".equals(method)) {
				toTeacher.add(new Object[] { method, userId, args[0] });
				broadcast("HandUpBC", args[0], userId);
			} else if ("voteDecide".equals(method)) {
				toTeacher.add(new Object[] { method, userId, args[1] });
				broadcast("voteDecide", args);
			} else if (!"HB".equals(method)) {
				// SendDeviceInfo, StudentForOpenMediaPermitRs, TransMsg, ...: for the teacher.
				toTeacher.add(new Object[] { method, userId, args });
			}
		}

		void leave() {
			synchronized (ClassRoom.this) {
				connections.remove(connection);
				if (userId != null && users.remove(userId) != null) {
					broadcast("UserOutNotify", userId);
					broadcastUserNum();
				}
			}
		}
	}

	private Map<String, Object> user(String id, String name, String dbId, String type) {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("UserID", id);
		user.put("UserName", name);
		user.put("UserDBID", dbId);
		user.put("UserType", type);
		user.put("mediaIndex", "000");
		user.put("SpeakStatus", "0");
		user.put("OpenCameraStatus", "0");
		user.put("AudioDeviceStatus", "1");
		user.put("VideoDeviceStatus", "1");
		return user;
	}

	/** The 8 slots of a user's media notices. */
	private static Object[] slots(Map<String, Object> u) {
		return new Object[] { u.get("UserID"), u.get("UserName"), u.get("mediaIndex"), u.get("SpeakStatus"),
				u.get("OpenCameraStatus"), u.get("UserType"), u.get("AudioDeviceStatus"), u.get("VideoDeviceStatus") };
	}

	private void say(String userId, String userName, String userType, String textFlow) {
		Map<String, Object> account = new HashMap<String, Object>();
		account.put("vip", 0);
		account.put("dev", "");
		Map<String, Object> msg = new HashMap<String, Object>();
		msg.put("chatMsg", textFlow);
		msg.put("userName", userName);
		msg.put("sendTime", new SimpleDateFormat("HH:mm:ss").format(new Date()));
		msg.put("userAccount", account);
		msg.put("userType", userType);
		msg.put("userId", userId);
		chat.add(msg);
		broadcast("ChatBC", msg);
	}

	private void broadcastUserNum() {
		Map<String, Object> num = new HashMap<String, Object>();
		num.put("listNum", users.size());
		num.put("webNum", 0);
		broadcast("UserNumBC", num);
	}

	/** A call of the server to every student in the room. */
	public synchronized void broadcast(String method, Object... args) {
		for (RoomServer.Connection c : connections) {
			c.call(method, args);
		}
	}

	/** The students in the room, by user id. */
	public synchronized List<String> students() {
		List<String> ids = new ArrayList<String>();
		for (RoomServer.Connection c : connections) {
			String id = ((Student) c.attachment).userId;
			if (id != null) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** The chat messages the room was sent, as broadcast. */
	public List<Map<String, Object>> chat() {
		return chat;
	}

	public synchronized int praiseCount(String teacherDbId) {
		return praise.containsKey(teacherDbId) ? praise.get(teacherDbId) : 0;
	}

	// ---- the teacher's side ----

	/** The teacher of the data file enters the room, camera and microphone off. */
	public synchronized void teacherEnter() {
		teacherId = String.valueOf(nextUserId++);
		Map<String, Object> teacher = user(teacherId, String.valueOf(teacherInfo().get("name")),
				String.valueOf(teacherInfo().get("dbId")), "1");
		users.put(teacherId, teacher);
		broadcast("UserInNotify", teacher);
		broadcastUserNum();
	}

	public synchronized void teacherLeave() {
		if (teacherId != null && users.remove(teacherId) != null) {
			broadcast("UserOutNotify", teacherId);
			broadcastUserNum();
		}
	}

	/** Turns the teacher's camera or microphone on or off. */
	public synchronized void teacherMedia(boolean camera, boolean on) {
		Map<String, Object> teacher = users.get(teacherId);
		teacher.put(camera ? "OpenCameraStatus" : "SpeakStatus", on ? "1" : "0");
		broadcast(camera ? "NotifyOpenCameraRs" : "NotifySpeakStatusRs", slots(teacher));
	}

	/** The teacher opens or closes the chat. */
	public synchronized void enableChat(boolean enabled) {
		chatEnabled = enabled;
		broadcast("EnableChat", enabled);
	}

	public synchronized void startClass() {
		classMode = 1;
		broadcast("StartClassBC", "1");
	}

	public synchronized void endClass() {
		classMode = 2;
		broadcast("EndClassBC", "2");
	}

	public synchronized void teacherChat(String text) {
		say(teacherId, String.valueOf(teacherInfo().get("name")), "1",
				"<TextFlow whiteSpaceCollapse=\"preserve\" version=\"3.0.0\" xmlns=\"http://ns.adobe.com/textLayout/2008\"><p><span>"
						+ text + "</span></p></TextFlow>");
	}

	/** A vote of the given type (1 A-D, 2 1-4, 3 right/wrong, 5 understood or not) starts. */
	public synchronized void startVote(String type) {
		broadcast("StartVoting", type);
	}

	public synchronized void stopVote() {
		broadcast("StopVoting", "");
	}

	public synchronized void showPage(String pageId) {
		broadcast("ShowPageBC", pageId);
	}

	/** A shape drawn, changed or removed on a page (eventType "shapeAdd", "shapeRemove", ...). */
	public synchronized void changeShape(String pageId, String eventType, Map<String, Object> sharp) {
		List<Object> page = shapes.get(pageId);
		if (page == null) {
			shapes.put(pageId, page = new ArrayList<Object>());
		}
		Map<String, Object> shape = new HashMap<String, Object>();
		shape.put("PageID", pageId);
		shape.put("meetBuddyID", teacherId);
		shape.put("eventType", eventType);
		shape.put("sharpID", sharp.get("shapeID"));
		shape.put("sharp", sharp);
		for (int i = page.size() - 1; i >= 0; i--) {
			if (((Map<?, ?>) page.get(i)).get("sharpID").equals(shape.get("sharpID"))) {
				page.remove(i);
			}
		}
		if (!"shapeRemove".equals(eventType)) {
			page.add(shape);
		}
		broadcast("ShapesChangeBC", shape);
	}

	public synchronized void clearPage(String pageId) {
		shapes.remove(pageId);
		Map<String, Object> page = new HashMap<String, Object>();
		page.put("PageID", pageId);
		broadcast("ClearShapesBC", page);
	}

	/** The teacher asks a student to open (status "1") or close ("0") the microphone. */
	public synchronized void permitStudentMedia(String userId, String status) {
		broadcast("OpenStudentMediaForPermitBC", "", userId, "1", status);
	}
}
