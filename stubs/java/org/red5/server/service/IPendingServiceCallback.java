/*
 * Stand-in for red5's callback interface: the red5 Android client calls it with every call that
 * arrives on the connection.
 */
package org.red5.server.service;

public interface IPendingServiceCallback {

	void resultReceived(IPendingServiceCall call);
}
