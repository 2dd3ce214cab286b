/*
 * Stand-in for the live-class media and proxy servers, in process: it hosts applications by name
 * ("roomproxy": the class rooms, see ClassRoom; "mediaserver": the media servers, which only
 * answer speed tests; other areas host more, e.g. "vod") and carries calls between them and the
 * stand-in RTMP client. Each connection has its own delivery thread, as a network connection would,
 * so calls in both directions keep their order; a call of the server reaches the client a moment
 * after it was sent (WIRE_MS), as over a network, so never inside the invoke that caused it.
 */
package stub.room;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class RoomServer {

	/** How long a call of the server is on the wire. */
	static final long WIRE_MS = 20;

	/** The client side of a connection: receives the calls of the server. */
	public interface Client {
		void deliver(String method, Object[] args);
	}

	/** An application hosted by the server; every application answers speed tests. */
	public abstract static class Application {
		protected void connect(Connection connection, Object[] args) {
			connection.call("connect");
		}

		protected void invoke(Connection connection, String method, Object[] args) {
			if ("TestSpeed".equals(method)) {
				connection.call("TestSpeed", args);
			}
		}

		protected void disconnect(Connection connection) {
		}
	}

	private static final Map<String, Application> APPLICATIONS = new ConcurrentHashMap<String, Application>();

	static {
		host("roomproxy", ClassRoom.PROXY);
		host("vod", PlayBackRoom.VOD);
		host("mediaserver", new Application() {
		});
	}

	private RoomServer() {
	}

	public static void host(String name, Application application) {
		APPLICATIONS.put(name, application);
	}

	public static Connection connect(String host, int port, String app, final Object[] args, Client client) {
		final Connection connection = new Connection(host, port, APPLICATIONS.get(app), client);
		connection.queue(new Runnable() {
			@Override
			public void run() {
				if (connection.application == null) {
					connection.drop();
				} else {
					connection.application.connect(connection, args);
				}
			}
		});
		return connection;
	}

	public static final class Connection {
		public final String host;
		public final int port;
		private final Application application;
		private final Client client;
		private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "room-connection");
			t.setDaemon(true);
			return t;
		});
		private volatile boolean open = true;
		/** What the application keeps about this connection (e.g. the user). */
		public volatile Object attachment;

		Connection(String host, int port, Application application, Client client) {
			this.host = host;
			this.port = port;
			this.application = application;
			this.client = client;
		}

		public boolean isOpen() {
			return open;
		}

		/** An invoke of the client. */
		public void receive(final String method, final Object[] args) {
			queue(new Runnable() {
				@Override
				public void run() {
					application.invoke(Connection.this, method, args);
				}
			});
		}

		/** A call of the server to the client. */
		public void call(final String method, final Object... args) {
			queue(new Runnable() {
				@Override
				public void run() {
					if (open) {
						client.deliver(method, args);
					}
				}
			}, WIRE_MS);
		}

		/** The line drops: the client hears "Exception" without arguments. */
		public void drop() {
			queue(new Runnable() {
				@Override
				public void run() {
					if (open) {
						client.deliver("Exception", null);
					}
					end();
				}
			}, WIRE_MS);
		}

		/** The client disconnects. */
		public void close() {
			queue(new Runnable() {
				@Override
				public void run() {
					end();
				}
			});
		}

		private void end() {
			if (open) {
				open = false;
				if (application != null) {
					application.disconnect(this);
				}
				thread.shutdown();
			}
		}

		void queue(Runnable task) {
			queue(task, 0);
		}

		private void queue(Runnable task, long delay) {
			if (!thread.isShutdown()) {
				try {
					thread.schedule(task, delay, TimeUnit.MILLISECONDS);
				} catch (java.util.concurrent.RejectedExecutionException ignored) {
				}
			}
		}
	}
}
