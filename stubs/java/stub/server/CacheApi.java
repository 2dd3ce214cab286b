// Stand-in course server, offline-cache part: lets a test make one video's segments fail (HTTP 404 from a
// given index on) or come slowly, on top of the playlist and segments CoreApi serves.
package stub.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class CacheApi {
	/** videoId -> first segment index answered with 404. */
	private static final Map<String, Integer> failFrom = new HashMap<String, Integer>();
	/** videoId -> delay in ms before each segment. */
	private static final Map<String, Long> delay = new HashMap<String, Long>();

	private CacheApi() {
	}

	/** From now on the segments of this video from index on answer 404. */
	public static synchronized void failSegments(CourseServer s, String videoId, int index) {
		failFrom.put(videoId, index);
		route(s, videoId);
	}

	/** From now on each segment of this video is answered after the delay. */
	public static synchronized void slowSegments(CourseServer s, String videoId, long ms) {
		delay.put(videoId, ms);
		route(s, videoId);
	}

	/** Back to plain segments for every video. */
	public static synchronized void reset() {
		failFrom.clear();
		delay.clear();
	}

	/** The video's own prefix, longer than CoreApi's "class/video/ts/", so it is found first. */
	private static void route(CourseServer s, final String videoId) {
		s.get("class/video/ts/" + videoId + "/", (ex, path, q) -> {
			String name = path.substring(path.lastIndexOf('/') + 1);
			JsonObject lesson = CoreApi.lessonByVideo(s, videoId);
			int index = name.matches("\\d+\\.ts") ? Integer.parseInt(name.replace(".ts", "")) : -1;
			Integer fail;
			Long ms;
			synchronized (CacheApi.class) {
				fail = failFrom.get(videoId);
				ms = delay.get(videoId);
			}
			if (lesson == null || index < 0 || index >= CoreApi.segments(lesson) || (fail != null && index >= fail)) {
				CourseServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				return;
			}
			if (ms != null) {
				try {
					Thread.sleep(ms);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			CourseServer.send(ex, 200, "video/mp2t", CoreApi.segment(Long.parseLong(videoId), index));
		});
	}
}
