// Part of the course-platform stand-in (see CourseServer): the class playback server list (the live
// SDK's PlayBackMcuUrl, GET ?roomid=<class id>). It answers {"serverlist": ...} from data.json's
// "playback" key: the servers holding the recorded class (their "vod" application is
// stub.room.PlayBackRoom), or its status "0" (not recorded), "1" (expired), "2" (still recording);
// a class it does not know gets no serverlist.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class VodApi {

	static void register(final CourseServer s) {
		s.get("live/playbacklist", (ex, path, q) -> {
			JsonObject reply = new JsonObject();
			JsonElement list = s.data.getAsJsonObject("playback").get(String.valueOf(q.get("roomid")));
			if (list != null) {
				reply.add("serverlist", list);
			}
			CourseServer.send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
		});
	}
}
