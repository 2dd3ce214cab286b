/*
 * Stand-in for red5's pending service call as the red5 Android client hands it to its callback:
 * the name of the method the server invoked (or "connect", or "Exception" for a dropped line) and
 * its arguments.
 */
package org.red5.server.service;

public interface IPendingServiceCall {

	String getServiceMethodName();

	Object[] getArguments();
}
