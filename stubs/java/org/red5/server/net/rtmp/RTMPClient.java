/*
 * Stand-in for the red5 Android RTMP client. No socket is opened: connect hands the connection to
 * the in-process stand-in class room (stub.room.RoomServer), which hosts the application named in
 * the connection parameters. Each invoke goes to the room; each call of the room reaches the
 * connect callback on the connection's own thread a moment after it was sent, as a socket's reader
 * would deliver it (so never inside the invoke that caused it), with its method name and arguments
 * ("connect" once connected, "Exception" with no arguments when the line drops). Arguments cross
 * as AMF gives them: objects as ObjectMap, arrays as ArrayList.
 */
package org.red5.server.net.rtmp;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.red5.io.utils.ObjectMap;
import org.red5.server.service.IPendingServiceCall;
import org.red5.server.service.IPendingServiceCallback;

import stub.room.RoomServer;

public class RTMPClient {

	private boolean encrypted;

	private RoomServer.Connection connection;

	public Map<String, Object> makeDefaultConnectionParams(String server, int port, String application) {
		return makeDefaultConnectionParams(server, port, application, encrypted ? "rtmpe" : "rtmp");
	}

	public Map<String, Object> makeDefaultConnectionParams(String server, int port, String application,
			String protocol) {
		Map<String, Object> params = new ObjectMap<String, Object>();
		params.put("app", application);
		params.put("tcUrl", protocol + "://" + server + ":" + port + "/" + application);
		return params;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public synchronized void connect(String server, int port, Map<String, Object> params,
			final IPendingServiceCallback callback, Object[] args) {
		disconnect();
		connection = RoomServer.connect(server, port, String.valueOf(params.get("app")), wire(args),
				new RoomServer.Client() {
					@Override
					public void deliver(String method, Object[] arguments) {
						callback.resultReceived(new Call(method, wire(arguments)));
					}
				});
	}

	public synchronized void invoke(String method, Object[] params, IPendingServiceCallback callback) {
		if (connection != null) {
			connection.receive(method, wire(params));
		}
	}

	public synchronized void disconnect() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	/** Copies values as they come out of AMF decoding on the other side. */
	private static Object[] wire(Object[] args) {
		if (args == null) {
			return null;
		}
		Object[] out = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			out[i] = amf(args[i]);
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static Object amf(Object value) {
		if (value instanceof Map) {
			ObjectMap<String, Object> map = new ObjectMap<String, Object>();
			for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
				map.put(String.valueOf(e.getKey()), amf(e.getValue()));
			}
			return map;
		}
		if (value instanceof Collection || (value != null && value.getClass().isArray())) {
			List<Object> list = new ArrayList<Object>();
			if (value instanceof Collection) {
				for (Object o : (Collection<Object>) value) {
					list.add(amf(o));
				}
			} else {
				for (int i = 0; i < Array.getLength(value); i++) {
					list.add(amf(Array.get(value, i)));
				}
			}
			return list;
		}
		return value;
	}

	private static class Call implements IPendingServiceCall {
		private final String method;
		private final Object[] arguments;

		Call(String method, Object[] arguments) {
			this.method = method;
			this.arguments = arguments;
		}

		@Override
		public String getServiceMethodName() {
			return method;
		}

		@Override
		public Object[] getArguments() {
			return arguments;
		}
	}
}
